/*
 * Records each analytics callback as one string, built from the name and the params' toString, in
 * a blocking queue. Tests then compare exact lines such as "event {a=b} true" in call order.
 */
package com.privotec.publishingsdk.core;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An app's AnalyticsDelegate that records each call as a line, for the tests to read in order.
 */
public class RecordingAnalytics implements AnalyticsDelegate {
	private final BlockingQueue<String> mCalls = new LinkedBlockingQueue<String>();

	@Override
	public void init(String apiKey) {
		mCalls.add("init " + apiKey);
	}

	@Override
	public void endSession() {
		mCalls.add("endSession");
	}

	@Override
	public void logEvent(String name, Map<String, String> params, boolean timedEvent) {
		// params print as null when none were passed, as in the usage event.
		mCalls.add(name + " " + params + " " + timedEvent);
	}

	@Override
	public void endLogEvent(String name, Map<String, String> params) {
		mCalls.add("end " + name + " " + params);
	}

	/** The next call, waiting for it up to ten seconds; null when none came. */
	public String next() throws InterruptedException {
		return mCalls.poll(10, TimeUnit.SECONDS);
	}

	/**
	 * True when every recorded call has been read.
	 */
	public boolean isEmpty() {
		return mCalls.isEmpty();
	}
}
