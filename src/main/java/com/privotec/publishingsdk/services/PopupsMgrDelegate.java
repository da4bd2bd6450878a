/*
 * Told, with the location given to showPopup, when that popup closes.
 */
package com.privotec.publishingsdk.services;

/**
 * Implemented by the app, which hands it to ServiceManager.setupAppShelfService().
 */
public interface PopupsMgrDelegate {
	void onPopupClosed(String location);
}
