package com.pelnobex.campusm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, run by the README's start command (not part of the test run): Robolectric plays
 * the device. It starts the backend stand-in on this machine, sends the launcher intent to the
 * manifest's MAIN/LAUNCHER activity, and starts each next activity the app asks for, as Android
 * would, until the app waits for the user. It prints each screen it passes and saves a PNG of the
 * last one (target/start-screen.png). It taps and types nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// the device has its storage mounted, as Main checks
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// and is online: an active network with validated internet
		android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
		android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		// Set on the active network, the one the app asks about.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		// Started before the launch, so the first screens can call the backend at once.
		backend.BackendServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolved from the manifest, so no activity name is written here. The first match is
		// taken; an empty list throws IndexOutOfBoundsException.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		ResolveInfo info = found.get(0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity current = launch(launcher);
		// At most 10 hops, so an app that keeps starting activities still ends.
		for (int hops = 0; hops < 10; hops++) {
			Intent next = settle(current);
			// An intent without a component is not launched. The run stays on the current screen.
			if (next == null || next.getComponent() == null) {
				break;
			}
			current = launch(next);
		}
		describe(current);
		screenshot(current, new File("target/start-screen.png"));
	}

	@SuppressWarnings("unchecked")
	private Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		// setup() runs create, start, postCreate, resume and visible, so the screen is laid out as
		// a user would see it.
		controller.setup();
		System.out.println("START: screen " + type.getName());
		return controller.get();
	}

	/** Lets the app's threads and posted work run until it starts another activity or stays put. */
	private Intent settle(Activity activity) throws InterruptedException {
		// 50 quiet rounds of 200 ms: the app gets about 10 s without starting anything before it
		// counts as waiting for the user.
		int quiet = 0;
		while (quiet < 50) {
			shadowOf(Looper.getMainLooper()).idle();
			// Starts from the application context are recorded on the application, not the
			// activity, so both places are checked.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next != null) {
				return next;
			}
			// The pause lets work on other threads finish and post back to the main looper.
			Thread.sleep(200);
			quiet++;
		}
		return null;
	}

	private void describe(Activity activity) {
		System.out.println("START: ends on " + activity.getClass().getName());
		if (activity instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				System.out.println("START: fragment " + f.getClass().getName());
			}
		}
		List<String> texts = new ArrayList<>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		// The latest dialog may already be closed; isShowing keeps its texts out.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("START: dialog");
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		for (String t : texts) {
			System.out.println("START: text \"" + t + "\"");
		}
	}

	private void collectTexts(View view, List<String> texts) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Math.max(1, ...) because createBitmap throws on a width or height of 0, which an unlaid
		// view has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/ on the first run.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("START: screenshot " + file.getAbsolutePath());
	}
}
