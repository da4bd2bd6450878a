/*
 * Kind of resume passed to onResume; RESTART_APP makes RuntimeConfigImpl fetch again.
 */
package com.privotec.publishingsdk.core;

public enum AppLifeCycleResumeState {
	RESUME, NEW_SESSION, RESTART_APP
}
