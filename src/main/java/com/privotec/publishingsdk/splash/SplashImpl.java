/*
 * Runs a timed slide show on the main looper. show sets the orientation, lays a black full-screen
 * ImageView over the content, and calls showImage, which chains itself through one Handler delay
 * per entry. After the last entry it removes the view and calls the delegate. setSplashScreens
 * must run before show.
 */
package com.privotec.publishingsdk.splash;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.services.Splash;

import java.util.List;

/**
 * Shows each splash image full screen over the activity for its time, then tells the app's
 * StartupDelegate that startup is finished.
 */
public class SplashImpl implements Splash {
	private Activity mActivity;
	private StartupDelegate mDelegate;
	private String mOrientation;
	private List<Pair<String, Long>> mSplashScreens;
	/**
	 * Bound to the main looper, so each step runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ImageView mView;

	public SplashImpl(Activity activity, AppLifeCycleMgr appLifeCycleMgr, StartupDelegate delegate, String orientation) {
		mActivity = activity;
		mDelegate = delegate;
		mOrientation = orientation;
	}

	/**
	 * Entries are (image file path, display time in ms), shown in this order.
	 */
	public void setSplashScreens(List<Pair<String, Long>> splashScreens) {
		mSplashScreens = splashScreens;
	}

	public void show() {
		// Any other orientation string, or null, leaves the activity's orientation as it is.
		if ("portrait".equals(mOrientation)) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("landscape".equals(mOrientation)) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mView = new ImageView(mActivity);
		mView.setBackgroundColor(Color.BLACK);
		mActivity.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		showImage(0);
	}

	private void showImage(final int index) {
		// Past the last entry; with an empty list this is reached at once, so the delegate fires
		// inside show().
		if (index == mSplashScreens.size()) {
			((ViewGroup) mView.getParent()).removeView(mView);
			mDelegate.onStartupFinished();
			return;
		}
		Pair<String, Long> screen = mSplashScreens.get(index);
		mView.setImageBitmap(BitmapFactory.decodeFile(screen.first));
		// Delays add up: with 1000 ms then 500 ms, the second image appears at 1000 ms and the
		// finish comes at 1500 ms, as SplashTest checks.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showImage(index + 1);
			}
		}, screen.second);
	}
}
