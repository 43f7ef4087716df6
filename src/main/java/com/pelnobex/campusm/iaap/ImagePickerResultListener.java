/*
 * Activity-result listener that ProductsWebviewClient registers for image picking. A successful
 * result for request code 30 or 40 goes to ImagePickerUtil, with a flag that is set only for 40,
 * and with an ImagePickerUrlCallback that loads the resulting URL.
 */
package com.pelnobex.campusm.iaap;

import android.app.Activity;
import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.util.ImagePickerUtil;

final class ImagePickerResultListener extends FragmentHolder.OnActivityResultListener
{
    final ProductsWebviewClient client;
    ImagePickerResultListener(final ProductsWebviewClient client)
    {
        super();
        this.client = client;
    }

    @Override
    public final void onActiviyResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Cancelled results and other request codes are ignored.
        if(resultCode == Activity.RESULT_OK && (requestCode == ProductsWebviewClient.IMAGE_PICKER_TAKE_PICTURE || requestCode == ProductsWebviewClient.IMAGE_PICKER_USE_EXISTING))
            ImagePickerUtil.INSTANCE.onImagePickerResult(this.client.activity, data, (requestCode == ProductsWebviewClient.IMAGE_PICKER_USE_EXISTING), new ImagePickerUrlCallback(this));
    }
}
