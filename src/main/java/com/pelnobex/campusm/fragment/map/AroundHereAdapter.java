/*
 * Binds the around-here results held by AroundHereFragment to list rows. Counts and items are read
 * straight from the fragment's results list, so they show whatever AroundHereSearchTask and its
 * posted runnables have put there. Each getView call re-sorts that list and fills a recycled row
 * through a view holder. It then formats the item's distance, in metres, as feet, miles, metres or
 * kilometres according to the unit setting, and blanks it unless fine-location permission is held.
 */
package com.pelnobex.campusm.fragment.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.DataHelper;

import java.text.DecimalFormat;
import java.util.Collections;

final class AroundHereAdapter extends BaseAdapter {
   final AroundHereFragment fragment;

   AroundHereAdapter(AroundHereFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public final int getCount() {
      return this.fragment.results.size();
   }

   public final Object getItem(int i) {
      return fragment.results.get(i);
   }

   public final long getItemId(int i) {
      return (long) i;
   }

   public final View getView(int i, View convertView, ViewGroup android) {
      AroundHereFragment owner = fragment;
      MapItemViewHolder viewHolder;

      // A new row is inflated only when none is recycled. The holder stored as its tag saves
      // repeated findViewById calls when the row is reused.
      if (convertView == null) {
         viewHolder = new MapItemViewHolder();
         convertView = fragment.layoutInflater.inflate(R.layout.listitem_around_here, (ViewGroup)null);
         viewHolder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
         viewHolder.subtitleView = (TextView)convertView.findViewById(R.id.tvSubTitle);
         viewHolder.valueView = (TextView)convertView.findViewById(R.id.tvDistance);
         convertView.setTag(viewHolder);
      } else {
         viewHolder = (MapItemViewHolder)convertView.getTag();
      }

      // The list is sorted before index i is read, so each row shows the item at i in
      // LocationComparator's order. If sorting throws, the error is logged and the list is used as
      // it stands.
      try {
         if (owner.results.size() > 0) {
            Collections.sort(fragment.results, new LocationComparator(this, 0));
         }
      } catch (Exception e) {
         CodeHelpers.logError(e, new StringBuilder(""), "AroundHereAdapter : sorting Locations : ");
      }

      AroundHereItem itemData = (AroundHereItem)fragment.results.get(i);
      viewHolder.titleView.setText(itemData.getTitle());
      String itemRangeToString;
      if (itemData.getSubtitle() != null && !itemData.getSubtitle().equals("")) {
         viewHolder.subtitleView.setText(itemData.getSubtitle());
         // An empty or null subtitle takes no space.
         viewHolder.subtitleView.setVisibility(View.VISIBLE);
      } else {
         viewHolder.subtitleView.setVisibility(View.GONE);
      }

      // The distance is rounded up to whole metres and carried as text: 250.3 becomes "251.0",
      // which the branches below parse back.
      itemRangeToString = String.valueOf(Math.ceil((double) itemData.getDistance()));
      String mileSetting = fragment.app.defaults.getProperty("distanceSetting", "distanceUnit");

        // When the distanceSetting lookup returns a value containing "distanceUnit", as its
        // fallback argument does, the distanceUnit property is read instead, with "Miles" as its
        // fallback.
        if (mileSetting.contains("distanceUnit")) {
          mileSetting = fragment.app.defaults.getProperty("distanceUnit","Miles");
        }

      // the distance is in metres
      String finalValue;
      // Any unit other than miles, in any letter case, gives metric output. For miles, 251 m is
      // under 1609, so 251 × 3.28084 ≈ 823.5 shows as "823" with the feet label. 2000 m shows as
      // 2000 / 1000 × 0.621371 ≈ 1.24, formatted "1.2" with the miles label.
      if (mileSetting.equalsIgnoreCase("miles")) {
         if (Double.parseDouble(itemRangeToString) < 1609.0D) {
            finalValue = new DecimalFormat("0").format(Double.parseDouble(itemRangeToString) * 3.2808399200439453D) + DataHelper.getDatabaseString(owner.getString(R.string.lp_feet));
         } else {
            finalValue = new DecimalFormat("0.0").format(Double.parseDouble(itemRangeToString) / 1000.0D * 0.6213712096214294D) + DataHelper.getDatabaseString(owner.getString(R.string.lp_miles));
         }
      } else if (Double.parseDouble(itemRangeToString) < 1000.0D) {
         finalValue = new DecimalFormat("0").format(Double.parseDouble(itemRangeToString)) + DataHelper.getDatabaseString(owner.getString(R.string.lp_m));
      } else {
         finalValue = new DecimalFormat("0.0").format(Double.parseDouble(itemRangeToString) / 1000.0D) + DataHelper.getDatabaseString(owner.getString(R.string.lp_km));
      }

      // Without fine-location permission the distance text is set empty, so a recycled row keeps
      // no earlier value.
      if (Boolean.valueOf(PermissionsHelper.checkPermissionsNoPrompt(fragment.getActivity(), "android.permission.ACCESS_FINE_LOCATION"))) {
         viewHolder.valueView.setText(finalValue);
      } else {
         viewHolder.valueView.setText("");
      }

      // Content descriptions carry the row index, so the fourth row's cell is "position_cell_3".
      convertView.setContentDescription("position_cell_" + i);
      viewHolder.titleView.setContentDescription("position_name_" + i);
      viewHolder.subtitleView.setContentDescription("position_category_" + i);
      viewHolder.valueView.setContentDescription("position_distance_" + i);
      return convertView;
   }
}
