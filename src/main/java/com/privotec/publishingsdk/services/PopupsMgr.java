/*
 * showPopup returns whether a popup was shown for that location.
 */
package com.privotec.publishingsdk.services;

public interface PopupsMgr {
	boolean showPopup(String location);
}
