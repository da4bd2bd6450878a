/*
 * Wraps the host Activity for the services, and gives its cache folder path, where
 * RuntimeConfigImpl keeps runtimeconfig.json.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;

public class PublishingSDKAppInfo {
	private Activity mActivity;

	public PublishingSDKAppInfo(Activity activity) {
		mActivity = activity;
	}

	public String getCacheDir() {
		return mActivity.getCacheDir().getAbsolutePath();
	}

	public Activity getActivity() {
		return mActivity;
	}
}
