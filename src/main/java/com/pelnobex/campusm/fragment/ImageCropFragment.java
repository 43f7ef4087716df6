/*
 * Lets the user position a bitmap under a crop frame for a requested output size. onCreateView
 * reads the crop size and metadata from the arguments, halves oversized bitmaps until both sides
 * are under 2048, enlarges bitmaps that are smaller than the crop in both dimensions, and hands
 * the result to the pinch-zoom view. getCropRect sizes the highlighted frame against the laid-out
 * views, and applyMinScale derives a minimum zoom from that frame and fits the image around it. A
 * configuration change repeats this sizing. The done and discard action bar buttons are installed
 * on resume and removed on pause, and the bitmap is recycled on destroy.
 */
package com.pelnobex.campusm.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.GUIElement.CropMarker;
import com.pelnobex.campusm.GUIElement.IImagecropListener;
import com.pelnobex.campusm.GUIElement.PinchZoomImageView;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ImageCropFragment extends Fragment {
    View rootView;
    private PinchZoomImageView imageView;
    private CropMarker cropMarker;

    private Bitmap bitmap;
    public static final String ARG_PENDING_CROP_IMAGE = "pendImageUri";
    public static final String ARG_IMAGE_CROP_LISTENER = "cropperListener";
    /**
     * Requested output size in pixels, raised to at least 100 on each side, or 500 by 500 when
     * parsing fails.
     */
    float cropWidth;
    float cropHeight;
    Bundle paramBundle;
    public static final String ARG_IMAGE_PARAM_BUNDLE = "image_param_bundle";
    String overlayUrl;
    ImageLoader imageLoader;
    Bitmap thumbnailBitmap;

    ImageView overlayImageView;

    double latitude;
    double longitude;

    String createDate ;
    String format ;
    String quality ;

    IImagecropListener cropListener;

    /**
     * cropWidth divided by cropHeight; getCropRect keeps this ratio when it has to shrink the
     * frame.
     */
    private float aspectRatio = 1.0f;

    /**
     * Cleared on creation and on configuration change; createInitialRect sets it.
     */
    boolean sizingDone = false;

    /**
     * Registered in onCreateView and removed in onStop.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener
            = new OverlayLayoutListener(this);

    /**
     * Both buttons share one listener class and are told apart by its second argument.
     */
    private View.OnClickListener discardListener = new CropButtonClickListener(this, 0);

    private View.OnClickListener doneListener = new CropButtonClickListener(this, 1);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Dbg.d("ImageCropper","Start Image crop fragment");

        sizingDone = false;

        rootView = inflater.inflate(R.layout.fragment_image_crop, null);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        imageView = (PinchZoomImageView) rootView.findViewById(R.id.touchImageView);

        cropMarker = (CropMarker) rootView.findViewById(R.id.cropMarker);

        // Any failure here, such as a missing key (parseFloat(null) throws), a bad number or null
        // arguments, falls back to 500 by 500. paramBundle then stays null because it is assigned
        // after the parsing.
        try{
            cropWidth = Float.parseFloat(getArguments().getString(ImagePicker.TAG_EXTRA_WIDTH));
            cropHeight = Float.parseFloat(getArguments().getString(ImagePicker.TAG_EXTRA_HEIGHT));

            // Example: a request of 80 by 300 becomes 100 by 300.
            cropWidth = cropWidth < 100 ? 100 : cropWidth;
            cropHeight = cropHeight < 100 ? 100 : cropHeight;

            paramBundle = getArguments().getBundle(ARG_IMAGE_PARAM_BUNDLE);

        }catch(Exception e){
            cropWidth = 500;
            cropHeight = 500;
        }

        latitude = getArguments().getDouble("lat");
        longitude = getArguments().getDouble("lon");

        cropListener = (IImagecropListener) getArguments().getSerializable(ARG_IMAGE_CROP_LISTENER);

        createDate = getArguments().getString("createDate");
        format = getArguments().getString(ImagePicker.TAG_EXTRA_FORMAT);
        quality = getArguments().getString(ImagePicker.TAG_EXTRA_QUALITY);
        String sizing = getArguments().getString(ImagePicker.TAG_EXTRA_SIZING);

        // Example: 400 by 300 gives about 1.333.
        aspectRatio = (float)cropWidth/(float)cropHeight;

        // The bitmap argument is required; without it, getWidth below throws NullPointerException.
        bitmap = ((Bitmap)getArguments().getParcelable(ARG_PENDING_CROP_IMAGE));

        // The size is halved until both sides are under 2048. Example: 5000 by 3000 goes to 2500
        // by 1500, then 1250 by 750, so scaleFactor is 0.25. The ≥1 guard stops the loop for
        // degenerate sizes.
        if (bitmap.getWidth()>=2048 || bitmap.getHeight()>=2048){

        float scaleFactor = 1;
            float originalWidth = bitmap.getWidth();
            float originalHeight = bitmap.getHeight();
            while ((originalWidth>=2048.0f || originalHeight>=2048.0f) && (originalWidth>=1.0f && originalHeight>=1.0f)){
                scaleFactor = scaleFactor/2;
                originalWidth = originalWidth/2.0f;
                originalHeight= originalHeight/2.0f;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*scaleFactor), (int)(bitmap.getHeight()*scaleFactor),  true);
        }

        // Enlarges only when the bitmap is smaller in both dimensions, using the larger ratio so
        // that both sides reach the crop size. Example: 200 by 100 with a 500 by 500 crop uses
        // max(2.5, 5) = 5, giving 1000 by 500. Integer truncation can leave a side one pixel
        // short.
        if (bitmap.getWidth()<cropWidth && bitmap.getHeight()<cropHeight){
            float scaleFactor = Math.max(this.cropWidth/(float)bitmap.getWidth(), this.cropHeight/(float)bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*scaleFactor), (int)(bitmap.getHeight()*scaleFactor),  true);

        }

        imageView.setImageBitmap(bitmap);

        // Tells the zoom view the final bitmap size after any rescaling above.
        imageView.srcImageWidth = bitmap.getWidth();
        imageView.srcImageHeight = bitmap.getHeight();

        overlayImageView = (ImageView) rootView.findViewById(R.id.overlayImageView);
        overlayUrl = getArguments().getString(ImagePicker.TAG_EXTRA_OVERLAY);

        // An ImageLoader is created only when an overlay URL is given. The URL is decoded once if
        // it contains "%"; the overlay itself is loaded later from applyMinScale.
        if(overlayUrl != null && !overlayUrl.isEmpty()){
            imageLoader = new ImageLoader(getActivity(),320);

            if(overlayUrl.contains("%")){
                try{
                   overlayUrl = URLDecoder.decode(overlayUrl,"UTF-8");
                }catch(UnsupportedEncodingException e){
                   // the encoded URL is kept
                }
            }
        }

        return rootView;
    }



    /**
     * Resets the zoom, then grows the crop rect vertically by half the extra height on each side.
     * Example: a 300-high rect with newHeight 500 gets padding 100 above and below. The padded box
     * is centred in the view and the scale that results is returned.
     */
    private float fitScaleToHeight(float newHeight, Rect rect) {

        imageView.resetMatrix();

        int padding = (int)((newHeight-rect.height())/2.0f);
        int left = rect.left;
        int right = rect.right;
        int top = rect.top - padding;
        int bottom = rect.bottom+padding;

        Rect zoomedRect = new Rect(left, top,right, bottom);
        imageView.setImageRect(zoomedRect);

        imageView.setCropRect(rect);
        imageView.adjustToViewCenter(new RectF(zoomedRect));

        return imageView.getScale();
    }

    /**
     * Horizontal counterpart of fitScaleToHeight: the crop rect is padded left and right up to
     * newWidth, centred, and the resulting scale is returned.
     */
    private float fitScaleToWidth(float newWidth, Rect rect) {

        imageView.resetMatrix();

        int padding = (int)((newWidth-rect.width())/2.0f);
        int top = rect.top;
        int bottom = rect.bottom;
        int left = rect.left - padding;
        int right = rect.right+padding;

        Rect zoomedRect = new Rect(left, top,right, bottom);
        imageView.setImageRect(zoomedRect);

        imageView.setCropRect(rect);
        imageView.adjustToViewCenter(new RectF(zoomedRect));

        return imageView.getScale();
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getFormat() {
        return format;
    }

    public String getQuality() {
        return quality;
    }

    final Rect getCropRect(){
        Rect res = new Rect(4,4,4,4);

        int padding = 4;

        float scale = 1.0f;


        float rectWidth = 100.0f;
        float rectHeight = 100.0f;
        int x = padding;
        int y = padding;

        // When the crop fits inside the root view in both dimensions, the frame is the crop size,
        // centred in the image view. Example: a 1080 by 1920 view with a 500 by 500 crop gives x
        // 290 and y 710.
        if (cropWidth<rootView.getWidth() && cropHeight<rootView.getHeight()){

            rectWidth = cropWidth*scale;
            rectHeight= cropHeight*scale;

            x = (int)(((float)imageView.getWidth()-rectWidth)/2.0f);
            y = (int)(((float)imageView.getHeight()-rectHeight)/2.0f);

        }
        else{
            // the crop size does not fit, so fill the view keeping the aspect ratio
            x=padding;
            y=padding;

            // In a tall view the width is filled minus padding and the height follows from the
            // aspect ratio; if that is too tall, the height is filled instead. Example: root 1080
            // by 1920 with aspect 3 gives 1072 by 357, centred at x 4 and y 781.
            if (rootView.getWidth()<rootView.getHeight()){
                rectWidth = rootView.getWidth()-2*padding;
                rectHeight= (int)(rectWidth/aspectRatio);

                if (rectHeight>rootView.getHeight()){
                    rectHeight= rootView.getHeight()-2*padding;
                    rectWidth = (int)(rectHeight*aspectRatio);
                }

                y = (rootView.getHeight() - (int)(rectHeight))/2;
                x = (rootView.getWidth() - (int)(rectWidth))/2;

            }
            else{
                // In a wide view the height is filled first. If that is too wide, the full root
                // width is used with no padding and the height is recomputed.
                rectHeight= rootView.getHeight()-2*padding;
                rectWidth = (int)(rectHeight*aspectRatio);

                if (rectWidth>rootView.getWidth()){
                    rectWidth = rootView.getWidth();
                    rectHeight= (int)(rectWidth/aspectRatio);
                }

                x = (rootView.getWidth() - (int)(rectWidth))/2;
                y = (rootView.getHeight() - (int)(rectHeight))/2;

            }
        }

        // Math.abs keeps every edge non-negative.
        res = new Rect(Math.abs(x), Math.abs(y), Math.abs(x + (int)(rectWidth)), Math.abs(y+(int)(rectHeight)));

        return res;
    }

    // The first layout places the crop area; later layouts keep the user's zoom and position
    final void createInitialRect(){
        // Only places the frame and marks sizing done; the image matrix is not touched here.
        cropMarker.setHightLightRect(getCropRect());
        cropMarker.invalidate();
        sizingDone = true;
    }

    final void applyMinScale(){
        // The zoom is reset before the frame is recomputed, so the minimum scale is derived from
        // an unzoomed image.
        imageView.resetMatrix();
        Rect newRect = getCropRect();

        cropMarker.setHightLightRect(newRect);

        // The overlay is shown half transparent above the image and handed, with the frame rect,
        // to DispatchRunnable2 on a new thread.
        if (overlayUrl != null && !overlayUrl.isEmpty()){
            overlayImageView.setVisibility(View.VISIBLE);
            overlayImageView.setAlpha(0.5f);
            overlayImageView.bringToFront();
            new Thread(new DispatchRunnable2(7, this, newRect)).start();

        }

        Rect highlightRect = cropMarker.getHightLightRect();

        float scale = 1.0f;
        float sizeFactor = 1.0f;

        // View size over drawable size on each axis, inverted when above 1 so that neither factor
        // exceeds 1; the smaller one is used. Example: a 1080 by 1920 view and a 1250 by 750
        // drawable give 0.864 and 1/2.56 = 0.391, so the fit is 0.391.
        float bitmapFitToWidthFactor = sizeFactor * (1.0f*imageView.getWidth()/imageView.getDrawable().getIntrinsicWidth());
        float bitmapFitToHeightFactor = sizeFactor * (1.0f*imageView.getHeight()/imageView.getDrawable().getIntrinsicHeight());

        // portrait is true when the bitmap is wider than it is tall. If the scaled view box has
        // the other orientation, its sides are swapped. Example: 421.9 by 750 becomes 750 by 421.9
        // for a 1250 by 750 bitmap.
        boolean portrait = bitmap.getWidth()>bitmap.getHeight() ? true : false;


        bitmapFitToWidthFactor = bitmapFitToWidthFactor > 1.0f ? 1.0f/bitmapFitToWidthFactor : bitmapFitToWidthFactor;
        bitmapFitToHeightFactor = bitmapFitToHeightFactor > 1.0f ? 1.0f/bitmapFitToHeightFactor : bitmapFitToHeightFactor;

        float bitmapFitFactor = Math.min(bitmapFitToWidthFactor, bitmapFitToHeightFactor);

        float bitmapScaledWidth = imageView.getWidth() * bitmapFitFactor;
        float bitmapScaledHeight = imageView.getHeight() * bitmapFitFactor;

        boolean scaledPortrait = bitmapScaledWidth>bitmapScaledHeight ? true : false;
        if (portrait != scaledPortrait){
            bitmapScaledWidth = imageView.getHeight() * bitmapFitFactor;
            bitmapScaledHeight = imageView.getWidth() * bitmapFitFactor;
        }


        // Frame size over the scaled box on each axis; the larger ratio becomes the first minimum
        // scale. Example: a 500 by 500 frame against 750 by 421.9 gives 0.667 and 1.185, so the
        // scale is 1.185.
        float croppedScaleX = (1.0f *cropMarker.getHightLightRect().width()/bitmapScaledWidth);
        float croppedScaleY = (1.0f * cropMarker.getHightLightRect().height()/bitmapScaledHeight);

        scale = Math.max(croppedScaleX,croppedScaleY);

        imageView.setMinScale(scale);

            bitmapScaledWidth = imageView.getWidth() * scale;
            bitmapScaledHeight = imageView.getHeight() * scale;

            // Both fits reset the matrix, so the one that gives the larger scale is run again last
            // to leave the view in that state, and its scale replaces the minimum.
            float scaleW = fitScaleToWidth(bitmapScaledWidth, highlightRect);
            float scaleH = fitScaleToHeight(bitmapScaledHeight, highlightRect);
            if (scaleW-scaleH>0){
                scale = fitScaleToWidth(bitmapScaledWidth, highlightRect);
                imageView.setMinScale(scale);
            }
            else{
                scale = fitScaleToHeight(bitmapScaledHeight, highlightRect);
                imageView.setMinScale(scale);
            }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sizing is redone against the new configuration: the bitmap is re-set on the view and
        // applyMinScale recomputes the frame and minimum zoom.
        sizingDone = false;
        imageView.setImageBitmap(bitmap);
        imageView.srcImageWidth = bitmap.getWidth();
        imageView.srcImageHeight = bitmap.getHeight();

        applyMinScale();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Called on every resume, together with installing the done and discard buttons that
        // onPause removes.
        setHasOptionsMenu(true);
        ((FragmentHolder) getActivity()).setDoneDiscardActionBar(doneListener,discardListener);

    }

    @Override
    public void onPause() {

        super.onPause();
        ((FragmentHolder) getActivity()).resetActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the bitmap must not be drawn or rescaled. Clearing the arguments drops their
        // reference to it.
        bitmap.recycle();
        getArguments().clear();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The listener is added only in onCreateView, so after a stop it returns only when the
        // view is recreated.
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setImageCropListener(IImagecropListener cropper) {
        // Replaces the listener that onCreateView read from the arguments.
        this.cropListener = cropper;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

}
