/*
 * Shows the shelf only at locations passed to initLocations: showPopup remembers the location and
 * forwards to the AppShelfService, and when the shelf reports its close, the remembered location
 * goes to the app's delegate.
 */
package com.privotec.publishingsdk.monetization.popupsmgr;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.utils.PopupsInternalDelegate;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.PopupsMgr;
import com.privotec.publishingsdk.services.PopupsMgrDelegate;

import java.util.List;

/**
 * Shows the app shelf at the locations the app set up, and tells the app when it was closed.
 */
public class PopupsMgrImpl implements PopupsMgr, PopupsInternalDelegate {
	private static final String TAG = PopupsMgrImpl.class.getSimpleName();

	private PopupsMgrDelegate mDelegate;
	private AppShelfService mAppShelfService;
	private List<String> mLocations;
	private String mLocation;

	public PopupsMgrImpl(AppLifeCycleMgr appLifeCycleMgr, PopupsMgrDelegate delegate) {
		mDelegate = delegate;
	}

	public void setAppshelfService(AppShelfService appShelfService) {
		mAppShelfService = appShelfService;
	}

	/**
	 * initLocations and setAppshelfService must both run before the first showPopup.
	 */
	public void initLocations(List<String> locations) {
		mLocations = locations;
	}

	@Override
	public boolean showPopup(String location) {
		if (!mLocations.contains(location)) {
			Log.e(TAG, "showPopup: unknown location " + location);
			return false;
		}
		// Recorded before showing so the close callback can name it; a later showPopup overwrites
		// it.
		mLocation = location;
		return mAppShelfService.show(location);
	}

	@Override
	public void onAppShelfClosed() {
		mDelegate.onPopupClosed(mLocation);
	}
}
