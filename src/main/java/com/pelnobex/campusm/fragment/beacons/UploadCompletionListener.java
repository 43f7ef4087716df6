/*
 * Redraws the beacon register fragment when the upload queue service reports completion. It skips
 * the redraw once the fragment is detached, so updateView does not run without a host.
 */
package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.service.UploadQueueService;

final class UploadCompletionListener extends UploadQueueService.OnUploadServiceCompleteListener {
    final BeaconRegisterFragment fragment;

    UploadCompletionListener(BeaconRegisterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onCompletion() {
        BeaconRegisterFragment fragment = this.fragment;

        if (fragment.isAdded()) {
            fragment.updateView();
        }
    }

    // Upload errors are ignored here.
    @Override
    public final void onUploadError() {}
}
