/*
 * Records life-cycle callbacks as date-stamped lines in a log file. Each callback opens the file
 * in append mode, writes one line and closes it, so earlier lines are kept and CoreTest can read
 * them back in order.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Appends one line to publishingsdk.log in the cache folder for each pause and resume.
 */
public class PublishingSDKAppLogger implements AppLifeCycleDelegate {
	private static final String TAG = PublishingSDKAppLogger.class.getSimpleName();

	private File mFile;

	public PublishingSDKAppLogger(String cacheDir) {
		mFile = new File(cacheDir, "publishingsdk.log");
	}

	@Override
	public void onPaused() {
		write("paused");
	}

	@Override
	public void onResume(AppLifeCycleResumeState state) {
		write("resume " + state);
	}

	/**
	 * synchronized so two callbacks never write at once; an I/O failure is only logged to logcat
	 * and that line is lost.
	 */
	private synchronized void write(String event) {
		try {
			FileWriter writer = new FileWriter(mFile, true);
			writer.write(new Date() + " " + event + "\n");
			writer.close();
		} catch (IOException e) {
			Log.e(TAG, "write: " + e.getMessage());
		}
	}
}
