/*
 * Loads the shelf on a background thread for each language and keeps the newest result in a
 * volatile field that show() reads. show() counts installed entries, logs a timed usage event and
 * an installed-count event, then builds a list dialog. A row click opens that entry's url;
 * dismissal ends the timed event, logs whether the list scrolled and tells the
 * PopupsInternalDelegate. Each entry is an object with name, package and url.
 */
package com.privotec.publishingsdk.monetization.appshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.AbsListView;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.PopupsInternalDelegate;
import com.privotec.publishingsdk.services.AppShelfService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the shelf of apps, /appshelf/<store>/<language>.json, from the back end and shows it as a
 * list dialog on the app's activity.
 */
public class AppShelfServiceImpl implements AppShelfService {
	private static final String TAG = AppShelfServiceImpl.class.getSimpleName();

	private String mStore;
	private String mDomain;
	private PublishingSDKAppInfo mAppInfo;
	private PopupsInternalDelegate mDelegate;
	/**
	 * Written by the loader thread and read by show(), hence volatile; a null mApps means the
	 * current language has no loaded shelf.
	 */
	private volatile String mLanguage;
	private volatile JSONArray mApps;
	/**
	 * Set by the list's scroll listener, read when the dialog is dismissed, and reset at each
	 * show.
	 */
	private boolean mScrolled;

	public AppShelfServiceImpl(AppLifeCycleMgr appLifeCycleMgr, String store, String domain, String language, PublishingSDKAppInfo appInfo, PopupsInternalDelegate delegate) {
		mStore = store;
		mDomain = domain;
		mAppInfo = appInfo;
		mDelegate = delegate;
		// Runs last because it starts the first load, which reads mDomain and mStore.
		setLanguage(language);
	}

	/**
	 * Loads the shelf in that language off the main thread. No shelf shows until it is loaded, and
	 * a load for a language that is no longer asked for is dropped.
	 */
	@Override
	public void setLanguage(final String language) {
		mLanguage = language;
		mApps = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The text form of startDownload returns null on failure, so a failed or malformed
				// download ends in the catch and mApps stays null.
				String shelf = new HttpConnector(mDomain).startDownload("/appshelf/" + mStore + "/" + language + ".json");
				try {
					JSONArray apps = new JSONArray(shelf);
					// Drops stale results: after setLanguage(en) then setLanguage(fr), an en load
					// that finishes last sees fr here and is discarded.
					if (language.equals(mLanguage)) {
						mApps = apps;
					}
				} catch (Exception e) {
					Log.e(TAG, "setLanguage " + language + ": no shelf, " + e.getMessage());
				}
			}
		}).start();
	}

	@Override
	public boolean show(String location) {
		// Read once, so names, counts and clicks all use one array even if a new load replaces
		// mApps.
		final JSONArray apps = mApps;
		if (apps == null) {
			Log.e(TAG, "show: the shelf is not loaded");
			return false;
		}
		final Activity activity = mAppInfo.getActivity();
		final Analytics analytics = ServiceManager.instance().getAnalytics();
		String[] names = new String[apps.length()];
		// Three entries with one installed log an installed count of 1.
		int installed = 0;
		for (int i = 0; i < names.length; i++) {
			JSONObject app = apps.optJSONObject(i);
			names[i] = app.optString("name");
			try {
				activity.getPackageManager().getPackageInfo(app.optString("package"), 0);
				installed++;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		// Timed, and ended in the dismiss listener, so its duration spans the time the shelf is
		// open.
		analytics.logEvent(Analytics.ANALYTICS_APPSHELF_EVENT_USAGE, null, true);
		Map<String, String> params = new HashMap<String, String>();
		params.put(Analytics.ANALYTICS_APPSHELF_PARAM_INSTALLED_APPS_NUM, String.valueOf(installed));
		params.put(Analytics.ANALYTICS_APPSHELF_PARAM_INSTALLED_LOCATION, location);
		analytics.logEvent(Analytics.ANALYTICS_APPSHELF_EVENT_INSTALLED_APPS_NUM, params, false);

		mScrolled = false;
		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				JSONObject app = apps.optJSONObject(which);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.optString("url"))));
				Map<String, String> params = new HashMap<String, String>();
				// which is the 0-based row and array index; the logged number is 1-based, so row 1
				// logs 2.
				params.put(Analytics.ANALYTICS_APPSHELF_PARAM_OPEN_APP_NUMBER, String.valueOf(which + 1));
				params.put(Analytics.ANALYTICS_APPSHELF_PARAM_OPEN_APP_NAME, app.optString("name"));
				analytics.logEvent(Analytics.ANALYTICS_APPSHELF_EVENT_OPEN, params, false);
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				analytics.endLogEvent(Analytics.ANALYTICS_APPSHELF_EVENT_USAGE, null);
				Map<String, String> params = new HashMap<String, String>();
				params.put(Analytics.ANALYTICS_APPSHELF_PARAM_CLOSED_SCROLL, String.valueOf(mScrolled));
				analytics.logEvent(Analytics.ANALYTICS_APPSHELF_EVENT_CLOSED, params, false);
				// PopupsMgrImpl then reports the close with the location it recorded.
				mDelegate.onAppShelfClosed();
			}
		}).show();
		dialog.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any non-idle state, a touch scroll or a fling, marks the shelf as scrolled.
				if (scrollState != SCROLL_STATE_IDLE) {
					mScrolled = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return true;
	}
}
