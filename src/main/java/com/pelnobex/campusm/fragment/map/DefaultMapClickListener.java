/*
 * Toggles whether this fragment's map is the app's default map. If startupData's defaultMapCode
 * equals this map's code, the entry is set to null and the tick is replaced by a transparent icon;
 * otherwise the entry is set to this code and a tick is shown. A minimum-priority background
 * thread then runs FragmentUpdateRunnable type 2.
 */
package com.pelnobex.campusm.fragment.map;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnobex.campusm.keele.R;

final class DefaultMapClickListener implements View.OnClickListener
{
	final CatalogListFragment fragment;
	DefaultMapClickListener(CatalogListFragment fragment){this.fragment=fragment;}
	
    @Override
    public final void onClick(View p1)
    {
      CatalogListFragment fragment=this.fragment;

      Drawable drawable;

      // The null check comes first, so a missing or null entry counts as no default and takes the
      // else branch.
      if (fragment.app.startupData.get("defaultMapCode")!=null&&fragment.app.startupData.get("defaultMapCode").equals(fragment.code))
      {
        drawable=fragment.getResources().getDrawable(R.drawable.transparent);
        // setCompoundDrawables draws nothing without bounds; 100 by 100 keeps both icons the same
        // size.
        drawable.setBounds(0,0,100,100);
        fragment.defaultMapButton.setCompoundDrawables(
          drawable,null,null,null
        );

        // Storing null makes the equality test above fail on the next click, so that click sets
        // the default again.
        fragment.app.startupData.put("defaultMapCode",null);
        fragment.defaultMapButton.setContentDescription("default_map_unchecked");
      }else{
        drawable=fragment.getResources().getDrawable(R.drawable.ic_black_tick);
        drawable.setBounds(0,0,100,100);
        fragment.defaultMapButton.setCompoundDrawables(
          drawable,null,null,null
        );

        fragment.app.startupData.put("defaultMapCode",fragment.code);
        fragment.defaultMapButton.setContentDescription("default_map_checked");
      }

      Thread thread=new Thread(null,new FragmentUpdateRunnable(this,2),"saveInBackground");
      // The lowest priority keeps the save from competing with UI work.
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
    }
}
