/*
 * Handles a button in the rating dialog. Position 0 just dismisses the dialog, and any other
 * position opens the app's store address from cmApp with an ACTION_VIEW intent and then dismisses.
 */
package com.pelnobex.campusm.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelnobex.campusm.cmApp;

final class PlayStoreRatingClickListener implements View.OnClickListener
  {
  public final int position;
  final PlayStoreRatingDialog dialog;
  
  public PlayStoreRatingClickListener(final PlayStoreRatingDialog dialog, final int position)
    {super();
    this.position = position;
    this.dialog = dialog;
    }

  @Override
  public final void onClick(final View view)
    {
    switch(this.position)
      {
      case 0:
        dialog.getDialog().dismiss();
        break;
        
      default:
        final String androidMarketplaceUrl=((cmApp)dialog.getActivity().getApplication()).androidMarketplaceUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidMarketplaceUrl));
        // If no installed app handles the intent, startActivity throws ActivityNotFoundException
        // and the dismiss below is not reached.
        dialog.getActivity().startActivity(intent);
        dialog.getDialog().dismiss();
        break;

      }
    }

  }
