/*
 * Launches ExampleActivity against a stub back end on a system-chosen port and drives it step by
 * step: splash, runtime config and level data, pause and resume, the shelf, then a switch to
 * French. Splash timers run on the paused main looper, so waitFor advances its clock by hand.
 * printAppLog keeps a running index so that each app log line prints once, in between the run's
 * own output. The back end is stopped at the end.
 */
package com.privotec.publishingsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.stubs.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Runs the example app under Robolectric, its host, against the stand-in back end, and prints what
 * the app gets. A run, not a test: `mvn -B -q test -Dtest=ExampleRun` starts it, the test command
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	/**
	 * This is the index of the next unprinted log item for the tag. It only grows, so it relies on
	 * the log list accumulating across one run.
	 */
	private int mPrinted;

	/** Prints the example app's log lines that came since the last call. */
	private void printAppLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ExampleActivity");
		for (; mPrinted < logs.size(); mPrinted++) {
			System.out.println("  app: " + logs.get(mPrinted).msg);
		}
	}

	private void waitFor(long ms) {
		// idleFor moves the main looper's clock forward and runs tasks that come due, so delayed
		// splash switches fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		printAppLog();
	}

	private static String shown(ImageView splash) {
		// Reads the top-left pixel and masks off alpha, so opaque red 0xFFFF0000 prints as
		// #FF0000.
		return String.format("#%06X", ((BitmapDrawable) splash.getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF);
	}

	/** Clicks "More games" until the shelf is loaded and shows, and prints its app names. */
	private AlertDialog clickMoreGames(View moreGames) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks every 50 ms, at most 100 times (about 5 s), until a dialog other than the earlier
		// latest one appears. Clicks made before the shelf has loaded show nothing.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			Thread.sleep(50);
			moreGames.performClick();
		}
		AlertDialog shelf = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter apps = shelf.getListView().getAdapter();
		for (int i = 0; i < apps.getCount(); i++) {
			System.out.println("shelf app " + (i + 1) + ": " + apps.getItem(i));
		}
		printAppLog();
		return shelf;
	}

	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick a free port, which getDomain then reports.
		StubBackend backend = new StubBackend(new File("stubs/backend"), 0);
		System.out.println("stand-in back end on " + backend.getDomain());
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra("domain", backend.getDomain());
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, launch).setup();
		ExampleActivity activity = controller.get();
		printAppLog();

		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Child 0 is the button from setContentView, and child 1 is taken to be the splash view.
		ImageView splash = (ImageView) content.getChildAt(1);
		System.out.println("splash image 1: " + shown(splash));
		// Waiting out the first image's 2000 ms should show the second image. A further 1500 ms
		// ends the splash, and a detached view has no parent.
		waitFor(2000);
		System.out.println("splash image 2: " + shown(splash));
		waitFor(1500);
		System.out.println("splash view still shown: " + (splash.getParent() != null));

		ServiceManager sdk = ServiceManager.instance();
		System.out.println("runtime config: welcome_message=" + sdk.getRuntimeConfig().getValue("welcome_message")
				+ ", daily_bonus=" + sdk.getRuntimeConfig().getValue("daily_bonus"));
		System.out.println("level 1: " + sdk.getGameLevelData().getLevelData(1));

		System.out.println("pause and resume:");
		controller.pause().resume();
		// Real time lets background work triggered by resume log before printing.
		Thread.sleep(500);
		printAppLog();

		View moreGames = content.getChildAt(0);
		System.out.println("click on " + ((Button) moreGames).getText() + ":");
		AlertDialog shelf = clickMoreGames(moreGames);
		System.out.println("tap on shelf app 2:");
		// Index 1 is the second app; the activity it starts carries the link as its data.
		shadowOf(shelf).clickOnItem(1);
		waitFor(0);
		System.out.println("opened: " + shadowOf(activity).getNextStartedActivity().getDataString());

		System.out.println("setLanguage(\"fr\"), then click on More games:");
		sdk.setLanguage("fr");
		// Dismissing fires the delegate's onPopupClosed log. Level 1 is printed again to compare
		// it with the one before the switch.
		clickMoreGames(moreGames).dismiss();
		waitFor(0);
		System.out.println("level 1: " + sdk.getGameLevelData().getLevelData(1));
		backend.stop();
	}
}
