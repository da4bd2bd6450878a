/*
 * PopupsMgrImpl answers it by telling its PopupsMgrDelegate the last shown location.
 */
package com.privotec.publishingsdk.core.utils;

/**
 * Lets the app shelf tell the popups manager that it was closed.
 */
public interface PopupsInternalDelegate {
	void onAppShelfClosed();
}
