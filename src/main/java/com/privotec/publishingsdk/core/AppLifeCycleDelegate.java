/*
 * Callbacks told of each app pause, and of each resume with its kind.
 */
package com.privotec.publishingsdk.core;

public interface AppLifeCycleDelegate {
	void onPaused();

	void onResume(AppLifeCycleResumeState state);
}
