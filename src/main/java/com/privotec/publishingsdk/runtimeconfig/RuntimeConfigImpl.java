/*
 * Holds the store's runtime config as a JSON object. initialize and each RESTART_APP resume run
 * fetch, which blocks its caller while a thread downloads the file into the cache folder, sorts
 * the result into ABORT, FAILED, UPTODATE or SUCCESS, and logs that outcome as one analytics
 * event.
 */
package com.privotec.publishingsdk.runtimeconfig;

import android.util.Log;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.Connector;
import com.privotec.publishingsdk.core.ConnectorStatus;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.RuntimeConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches <store>/runtimeconfig.json from the back end at start and on each app restart, and
 * answers its values.
 */
public class RuntimeConfigImpl implements RuntimeConfig, AppLifeCycleDelegate {
	private static final String TAG = RuntimeConfigImpl.class.getSimpleName();

	private Connector mConnector;
	private String mStore;
	private PublishingSDKAppInfo mAppInfo;
	private long mTimeout;
	/**
	 * Starts empty, so getValue gives null until a fetch parses a file; it is only ever replaced
	 * whole.
	 */
	private volatile JSONObject mValues = new JSONObject();

	public RuntimeConfigImpl(AppLifeCycleMgr appLifeCycleMgr) {
		appLifeCycleMgr.register(this);
	}

	public void initialize(Connector connector, String store, PublishingSDKAppInfo appInfo, long timeout) {
		mConnector = connector;
		mStore = store;
		mAppInfo = appInfo;
		mTimeout = timeout;
		fetch();
	}

	/**
	 * Waits at most mTimeout ms for the download. The values change only after Success or UpToDate.
	 */
	private synchronized void fetch() {
		final String cacheDir = mAppInfo.getCacheDir();
		File file = new File(cacheDir, "runtimeconfig.json");
		// Cached copy before the download, or null when none exists, used to tell an unchanged
		// file from a new one.
		String before = read(file);
		Thread download = new Thread(new Runnable() {
			@Override
			public void run() {
				mConnector.startDownload("/" + mStore + "/runtimeconfig.json", cacheDir);
			}
		});
		download.start();
		try {
			// A download still running after the wait keeps running; its thread is never stopped
			// here.
			download.join(mTimeout);
		} catch (InterruptedException e) {
			Log.e(TAG, "fetch interrupted");
		}
		String outcome;
		// ABORT and FAILED both leave mValues unchanged.
		if (download.isAlive()) {
			outcome = Analytics.ANALYTICS_RTC_PARAM_ABORT;
		} else if (mConnector.getStatus() == ConnectorStatus.Failed) {
			outcome = Analytics.ANALYTICS_RTC_PARAM_FAILED;
		} else {
			String text = read(file);
			// The same text as the snapshot is UPTODATE and anything else is SUCCESS, including a
			// first fetch where before is null, since equals(null) is false.
			outcome = text.equals(before) ? Analytics.ANALYTICS_RTC_PARAM_UPTODATE : Analytics.ANALYTICS_RTC_PARAM_SUCCESS;
			try {
				// Parsed again even when UPTODATE; malformed JSON keeps the previous values,
				// though the outcome is already chosen.
				mValues = new JSONObject(text);
			} catch (JSONException e) {
				Log.e(TAG, "fetch: " + e.getMessage());
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		// The outcome is the key and the store the value, for example {Success=<store>}.
		params.put(outcome, mStore);
		ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_RTC_EVENT_RUNTIME_CONFIG, params, false);
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getValue(String key) {
		// optString with a null fallback gives null for a missing key, as ConfigAndLevelsTest
		// checks.
		return mValues.optString(key, null);
	}

	@Override
	public void onPaused() {
	}

	@Override
	public void onResume(AppLifeCycleResumeState state) {
		if (state == AppLifeCycleResumeState.RESTART_APP) {
			fetch();
		}
	}
}
