package cropper;

import android.app.Activity;
import android.os.Bundle;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.fragment.ImageCropFragment;

/**
 * Opens the crop screen (ImageCropFragment) on the main activity with the picked image and its
 * settings; run on the UI thread.
 */
public class CropperLauncher implements Runnable {

	private final int screenId;
	private final Activity activity;
	private final Bundle args;

	/**
	 * @param screenId the id the crop screen is opened under in FragmentHolder.navigate
	 */
	public CropperLauncher(int screenId, Activity activity, Bundle args) {
		this.screenId = screenId;
		this.activity = activity;
		this.args = args;
	}

	/**
	 * activity must be a FragmentHolder, or the cast throws ClassCastException. Run this on the UI
	 * thread, because it changes fragments.
	 */
	@Override
	public void run() {
		((FragmentHolder) activity).navigate(screenId, new ImageCropFragment(), args);
	}
}
