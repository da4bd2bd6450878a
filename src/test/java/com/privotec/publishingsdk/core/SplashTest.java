/*
 * Runs SplashImpl through ServiceManager on a Robolectric activity. With no images, the startup
 * callback is expected at once. The other test writes two 4x4 single-color PNGs and advances the
 * main looper to check the landscape orientation, each image's timing and the view's removal.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * Count of startup callbacks; JUnit makes a new instance per test, so it starts at 0.
	 */
	private int mFinished;

	private String writeImage(Activity activity, String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(activity.getCacheDir(), name);
		FileOutputStream output = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		output.close();
		return file.getPath();
	}

	private int shownColor(ImageView view) {
		// Samples one pixel, since each test image is a single color.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
	}

	private ServiceManager setupSplash(Activity activity) {
		// Cleared so setup succeeds in every test.
		ServiceManager.mServiceManager = null;
		ServiceManager manager = ServiceManager.setup("google", "en", activity);
		manager.setupSplash(new StartupDelegate() {
			@Override
			public void onStartupFinished() {
				mFinished++;
			}
		}, "landscape");
		return manager;
	}

	@Test
	public void splashWithNoImagesFinishesAtOnce() {
		// start shows the splash right away, so with no images the callback has already run.
		assertTrue(setupSplash(Robolectric.buildActivity(Activity.class).setup().get()).start());
		assertEquals(1, mFinished);
	}

	@Test
	public void splashShowsEachImageInTurnThenFinishes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ServiceManager manager = setupSplash(activity);
		manager.addSplashImage(writeImage(activity, "red.png", Color.RED), 1000);
		manager.addSplashImage(writeImage(activity, "blue.png", Color.BLUE), 500);
		assertTrue(manager.start());

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The splash view is the last child added to the content frame.
		ImageView view = (ImageView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(Color.RED, shownColor(view));
		// After 999 ms the 1000 ms red image is still shown; one more ms brings blue.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(Color.RED, shownColor(view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Color.BLUE, shownColor(view));
		// Blue's 500 ms ends at 1500 ms in total: at 1499 ms nothing has finished and the view is
		// still attached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(0, mFinished);
		assertEquals(content, view.getParent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, mFinished);
		assertEquals(null, view.getParent());
	}
}
