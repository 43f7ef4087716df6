/*
 * Handles a postcode picked in PostcodeDialog by passing the chosen address and string, with the
 * GetLocalInformation activity, to applyAddressRoles, exactly as the single-result listener does.
 */
package com.pelnobex.campusm.activity.profile;

import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.object.CouncilAddress;

final class PostcodeSelectedListener extends
PostcodeDialog.OnPostcodeSelectedListener
{
    final GetLocalInformation information;
    
    PostcodeSelectedListener(final GetLocalInformation information) {
        this.information = information;
    }
    
    @Override
    public final void onPostcodeSelected(final CouncilAddress councilAddress, final String s) {
        GetLocalInformation.applyAddressRoles(this.information, councilAddress, s);
    }
}
