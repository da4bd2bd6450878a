/*
 * Forwards analytics session and event calls to an AnalyticsDelegate supplied at construction, so
 * callers never reach the delegate directly. Each public method checks the delegate first. When it
 * is null, the call is logged as an error and dropped instead of throwing, so with no delegate all
 * session and event data is silently lost.
 */
package com.privotec.publishingsdk.core;

import android.util.Log;

import java.util.Map;

public class Analytics {
	private static final String TAG = Analytics.class.getSimpleName();
	
	/**
	 * Set once by the constructor and never reassigned; it may be null, which every method checks
	 * before forwarding.
	 */
	private AnalyticsDelegate mDelegate;
	
	/**
	 * Event names and parameter keys, meant as the name argument and as keys of the params map for
	 * logEvent and endLogEvent.
	 */
	public static final String ANALYTICS_APPSHELF_EVENT_USAGE = "Application Shelf Usage / Duration";
	public static final String ANALYTICS_APPSHELF_EVENT_OPEN = "Application Shelf - Open App";
	public static final String ANALYTICS_APPSHELF_PARAM_OPEN_APP_NUMBER = "App Number";
	public static final String ANALYTICS_APPSHELF_PARAM_OPEN_APP_NAME	 = "App Name";
	public static final String ANALYTICS_APPSHELF_EVENT_CLOSED = "AppShelf Closed";
	public static final String ANALYTICS_APPSHELF_PARAM_CLOSED_SCROLL  = "Scroll";
	public static final String ANALYTICS_APPSHELF_EVENT_INSTALLED_APPS_NUM = "Number Of Installed Apps";
	public static final String ANALYTICS_APPSHELF_PARAM_INSTALLED_APPS_NUM = "Apps Num";
	public static final String ANALYTICS_APPSHELF_PARAM_INSTALLED_LOCATION = "Location";
	public static final String ANALYTICS_RTC_EVENT_RUNTIME_CONFIG = "runtimeconfig";
	public static final String ANALYTICS_RTC_PARAM_ABORT = "Abort";
	public static final String ANALYTICS_RTC_PARAM_FAILED = "Failed";
	public static final String ANALYTICS_RTC_PARAM_SUCCESS = "Success";
	public static final String ANALYTICS_RTC_PARAM_UPTODATE = "UpToDate";
	
	public Analytics(AnalyticsDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * The key goes unchanged to the delegate's init; when the call is dropped, the key still
	 * appears in the error log.
	 */
	public void startSession(String apiKey) {
		if (mDelegate == null) {
			Log.e(TAG, "startSession key: " + apiKey + ", mDelegate not initialized");
			return;
		}
		mDelegate.init(apiKey);
	}

	public void endSession() {
		if (mDelegate == null) {
			Log.e(TAG, "endSession, mDelegate not initialized");
			return;
		}
		mDelegate.endSession();
	}
	
	/**
	 * The name, params and timedEvent flag are passed through unchanged; what a timed event means
	 * is left to the delegate, which endLogEvent reaches with the same name.
	 */
	public void logEvent(String name, Map<String, String> params, boolean timedEvent) {
		if (mDelegate == null) {
			Log.e(TAG, "logEvent log: " + name + ", mDelegate not initialized");
			return;
		}
		mDelegate.logEvent(name, params, timedEvent);
	}
	
	public void endLogEvent(String name, Map<String, String> params) {
		if (mDelegate == null) {
			Log.e(TAG, "endLogEvent log: " + name + ", mDelegate not initialized");
			return;
		}
		mDelegate.endLogEvent(name, params);
	}
}
