package com.pelnobex.campusm.GUIElement;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Gets the result of the crop screen (fragment/ImageCropFragment), which receives it as a
 * Serializable argument.
 */
public abstract class IImagecropListener implements Serializable {

    public abstract void cancelCropping();

    public abstract void finishCroppingWithImage(byte[] imageData, double lat, double lon, String createDate, Bundle imageParaBundle);
}
