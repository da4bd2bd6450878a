/*
 * Called after the splash view is removed, and at once when no images were added.
 */
package com.privotec.publishingsdk.core;

/**
 * Implemented by the app. The splash calls it when its last image is done.
 */
public interface StartupDelegate {
	void onStartupFinished();
}
