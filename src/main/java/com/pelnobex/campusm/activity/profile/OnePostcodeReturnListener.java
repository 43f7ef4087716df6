/*
 * Forwards the address and string returned when a postcode lookup gives one result to
 * GetLocalInformation.applyAddressRoles, passing the activity along with them.
 */
package com.pelnobex.campusm.activity.profile;

import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.object.CouncilAddress;

final class OnePostcodeReturnListener extends
PostcodeDialog.OnOnePostcodeReturnListener
{
    final GetLocalInformation information;
    
    OnePostcodeReturnListener(final GetLocalInformation information) {
        this.information = information;
    }
    
    @Override
    public final void onOnPostcodeReturn(final CouncilAddress councilAddress, final String s) {
        GetLocalInformation.applyAddressRoles(this.information, councilAddress, s);
    }
}
