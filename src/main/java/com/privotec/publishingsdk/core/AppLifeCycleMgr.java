package com.privotec.publishingsdk.core;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppLifeCycleMgr {
	
	private long mSessionTime = DEFAULT_SESSION_TIME;
	private long mRestartTime = DEFAULT_RESTART_TIME;
	
	List<AppLifeCycleDelegate> mDelegates;
	
	public AppLifeCycleMgr() {
		mDelegates = new ArrayList<AppLifeCycleDelegate>();
	}
	
	/**
	 * The first varargs element selects the callback: a non-null state means resume, and null
	 * means pause.
	 */
	private class AppLifeCycleMgrAsyncTask extends AsyncTask<AppLifeCycleResumeState, Void, Void> {
		AppLifeCycleMgr mAppLifeCycleMgr;
		
		AppLifeCycleMgrAsyncTask(AppLifeCycleMgr mgr) {
			mAppLifeCycleMgr = mgr;
		}

		@Override
		protected Void doInBackground(AppLifeCycleResumeState... state) {
			if (state[0] != null) {
				mAppLifeCycleMgr.onResume(state[0]);
			} else {
				mAppLifeCycleMgr.onPause();
			}
			return null;
		}
		
	}
	
	private static final long DEFAULT_SESSION_TIME = 10;
	private static final long DEFAULT_RESTART_TIME = 3600;
	
	/**
	 * Epoch seconds of the last pause, stored as an int; -1 means no pause has been seen yet.
	 */
	private int mGoToBackgroundTime = -1;
	
	private void onPause() {
		synchronized (mDelegates) {
			for (AppLifeCycleDelegate delegate : mDelegates) {
				delegate.onPaused();
			}
		}
	}
	
	private void onResume(AppLifeCycleResumeState state) {
		synchronized (mDelegates) {
			for (AppLifeCycleDelegate delegate : mDelegates) {
				delegate.onResume(state);
			}
		}
	}

	/* 
	 * Sets the background durations, in seconds, after which a resume
	 * counts as a new session or as an app restart.
	 */	
	public void setConfigParams(long sessionTime, long restartTime) {
			mSessionTime = sessionTime;
			mRestartTime = restartTime;
	}
	// Un-register is not supported.
	public void register(AppLifeCycleDelegate delegate) {
		synchronized (mDelegates) {
			mDelegates.add(delegate);
		}
	}

	public AppLifeCycleResumeState onResume() {
		
		AppLifeCycleResumeState state = AppLifeCycleResumeState.RESUME;
		AppLifeCycleMgrAsyncTask asyncTask = new AppLifeCycleMgrAsyncTask(this);

		// Before any pause the value is -1, so the first resume always reports NEW_SESSION.
		if (mGoToBackgroundTime > 0) {			
			Date now = new Date();
			// With the defaults, a 5-second absence gives RESUME, 20 seconds gives NEW_SESSION and
			// 4000 seconds gives RESTART_APP; the restart check comes first, so it wins when both
			// limits are exceeded.
			int timeDiffSec = ((int) (now.getTime() / 1000) - mGoToBackgroundTime);
			if (timeDiffSec > mRestartTime) {
				state = AppLifeCycleResumeState.RESTART_APP;
			} else if (timeDiffSec > mSessionTime) {
				state = AppLifeCycleResumeState.NEW_SESSION;
			}
		} else {
			state = AppLifeCycleResumeState.NEW_SESSION;
		}

		// state is never null here, so the task takes the resume branch.
		asyncTask.execute(state, null);
		
		return state;
	}

	public void onPaused() {
		Date now = new Date();
		mGoToBackgroundTime = (int) (now.getTime() / 1000);

		// Delegates are notified asynchronously.
		AppLifeCycleMgrAsyncTask asyncTask = new AppLifeCycleMgrAsyncTask(this);
		// The null first element routes the task to the pause branch.
		asyncTask.execute(null, null);
	}
}
