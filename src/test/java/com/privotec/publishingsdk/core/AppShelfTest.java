/*
 * Drives the shelf through ServiceManager against a StubBackend that serves stubs/backend. setUp
 * builds a manager for language en with a recording analytics delegate and two allowed locations,
 * then starts it. The tests check the listed names, the exact analytics sequence, the opened
 * intent, the close callback and a language switch.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;

import com.privotec.publishingsdk.services.PopupsMgr;
import com.privotec.publishingsdk.services.PopupsMgrDelegate;
import com.privotec.publishingsdk.stubs.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppShelfTest {
	private StubBackend mBackend;
	private Activity mActivity;
	private ServiceManager mManager;
	private RecordingAnalytics mAnalytics = new RecordingAnalytics();
	private List<String> mClosed = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		mBackend = new StubBackend(new File("stubs/backend"), 0);
		// Cleared so setup can run in each test; a second setup fails otherwise, as CoreTest
		// shows.
		ServiceManager.mServiceManager = null;
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mManager = ServiceManager.setup("google", "en", mActivity);
		mManager.initializeAnalyticsWithDelegate(mAnalytics);
		mManager.setupAppShelfService(mBackend.getDomain(), Arrays.asList("main_menu", "level_end"), new PopupsMgrDelegate() {
			@Override
			public void onPopupClosed(String location) {
				mClosed.add(location);
			}
		});
		assertTrue(mManager.start());
	}

	@After
	public void tearDown() {
		mBackend.stop();
	}

	/**
	 * Builds the expected params as a HashMap, the map type the shelf logs, so their printed forms
	 * can be compared.
	 */
	private static Map<String, String> map(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** Shows the popup once the shelf is loaded, and gives the names it lists. */
	private List<String> showNames(String location) throws Exception {
		PopupsMgr popups = mManager.getPopupsMgr();
		// showPopup returns false until the background load fills the shelf, so it retries every
		// 50 ms for up to about 5 s.
		for (int i = 0; i < 100 && !popups.showPopup(location); i++) {
			Thread.sleep(50);
		}
		// Reads the newest dialog's rows through its adapter, in shelf order.
		ListAdapter adapter = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).toString());
		}
		return names;
	}

	@Test
	public void shelfShowsOpensAndCloses() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.privotec.tilerush";
		shadowOf(mActivity.getPackageManager()).installPackage(installed);

		// This location was not given in setUp, so it is refused before the shelf is touched.
		assertFalse(mManager.getPopupsMgr().showPopup("pause_menu"));
		assertEquals(Arrays.asList("Word Garden", "Tile Rush", "Star Puzzle"), showNames("main_menu"));
		// The timed usage event with no params comes first, then the installed count, which is 1
		// because one listed package was installed above.
		assertEquals("Application Shelf Usage / Duration null true", mAnalytics.next());
		assertEquals("Number Of Installed Apps " + map("Apps Num", "1", "Location", "main_menu") + " false", mAnalytics.next());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking row 1, the second app, must open its url and log it as app number 2.
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/apps/tilerush", intent.getDataString());
		assertEquals("Application Shelf - Open App " + map("App Number", "2", "App Name", "Tile Rush") + " false", mAnalytics.next());

		// The click closes the dialog, so the dismiss events and a close callback naming main_menu
		// follow.
		assertFalse(dialog.isShowing());
		assertEquals("end Application Shelf Usage / Duration null", mAnalytics.next());
		assertEquals("AppShelf Closed {Scroll=false} false", mAnalytics.next());
		assertEquals(Arrays.asList("main_menu"), mClosed);
	}

	@Test
	public void setLanguageBringsTheOtherShelf() throws Exception {
		// Loads the en shelf first; setLanguage then clears it, and showNames waits until the fr
		// shelf arrives.
		showNames("main_menu");
		mManager.setLanguage("fr");
		assertEquals(Arrays.asList("Jardin de mots", "Course de tuiles", "Puzzle des étoiles"), showNames("level_end"));
	}
}
