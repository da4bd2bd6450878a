/*
 * Receives the analytics calls the SDK forwards: init with a key, session end, and events that may
 * be timed and later closed by endLogEvent.
 */
package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * Implemented by the app, which hands it to ServiceManager.initializeAnalyticsWithDelegate().
 */
public interface AnalyticsDelegate {
	void init(String apiKey);

	void endSession();

	void logEvent(String name, Map<String, String> params, boolean timedEvent);

	void endLogEvent(String name, Map<String, String> params);
}
