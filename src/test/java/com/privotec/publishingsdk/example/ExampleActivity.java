/*
 * Sets up the publishing SDK for a one-button app and hands it the activity's lifecycle. onCreate
 * first unpacks bundled files into the files folder, then shows a single "More games" button. It
 * then configures the ServiceManager singleton with a logging analytics delegate, a portrait
 * splash of the two unpacked images, and level data and an app shelf from the launching domain,
 * and starts it. onResume and onPause reach the SDK through ServiceManager.instance(), so they
 * rely on onCreate's setup having run first.
 */
package com.privotec.publishingsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.privotec.publishingsdk.core.AnalyticsDelegate;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.services.PopupsMgrDelegate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

/**
 * An example app: it does only an app's part, setting up the SDK's services and handing on its
 * lifecycle. The back end's domain comes from the launching intent's "domain" extra.
 */
public class ExampleActivity extends Activity {
	/**
	 * The simple name is "ExampleActivity", the tag string ExampleRun filters the log by, so
	 * renaming the class would silence the run's "app:" output.
	 */
	private static final String TAG = ExampleActivity.class.getSimpleName();

	/** The splash images and level files that ship with the app, unpacked into its files folder. */
	private static final String[] CONTENT = { "splash1.png", "splash2.png", "levels/en/1.json", "levels/en/2.json", "levels/fr/1.json", "levels/fr/2.json" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unpacking must come before setup, because addSplashImage below names the unpacked splash
		// files by path.
		unpackContent();
		Button moreGames = new Button(this);
		moreGames.setText("More games");
		moreGames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// "main_menu" is one of the locations handed to setupAppShelfService below.
				ServiceManager.instance().getPopupsMgr().showPopup("main_menu");
			}
		});
		setContentView(moreGames);

		// With no "domain" extra this is null, and it is passed on as is to the level data and
		// shelf setup.
		String domain = getIntent().getStringExtra("domain");
		ServiceManager manager = ServiceManager.setup("google", "en", this);
		manager.initializeAnalyticsWithDelegate(new AnalyticsDelegate() {
			@Override
			public void init(String apiKey) {
				Log.i(TAG, "analytics: session start " + apiKey);
			}

			@Override
			public void endSession() {
				Log.i(TAG, "analytics: session end");
			}

			@Override
			public void logEvent(String name, Map<String, String> params, boolean timedEvent) {
				Log.i(TAG, "analytics: " + name + " " + params + (timedEvent ? " (timed)" : ""));
			}

			@Override
			public void endLogEvent(String name, Map<String, String> params) {
				Log.i(TAG, "analytics: end " + name);
			}
		});
		manager.setupSplash(new StartupDelegate() {
			@Override
			public void onStartupFinished() {
				Log.i(TAG, "startup finished");
			}
		}, "portrait");
		// ExampleRun waits these same 2000 and 1500 ms between its splash checks.
		manager.addSplashImage(new File(getFilesDir(), "splash1.png").getPath(), 2000);
		manager.addSplashImage(new File(getFilesDir(), "splash2.png").getPath(), 1500);
		// "levels" matches the folder the level files were unpacked under.
		manager.setupGameLevelData(domain, "levels", 3000);
		manager.setupAppShelfService(domain, Arrays.asList("main_menu", "level_end"), new PopupsMgrDelegate() {
			@Override
			public void onPopupClosed(String location) {
				Log.i(TAG, "popup closed at " + location);
			}
		});
		// A false start is only logged; the activity stays up either way.
		if (!manager.start()) {
			Log.e(TAG, "the SDK's services did not start");
		}
	}

	private void unpackContent() {
		for (String name : CONTENT) {
			File file = new File(getFilesDir(), name);
			// This creates levels/en and levels/fr for the level files; for top-level names it is
			// the files folder itself.
			file.getParentFile().mkdirs();
			try {
				// A relative name is resolved against this class's package, so the resources sit
				// under com/privotec/publishingsdk/example.
				InputStream input = getClass().getResourceAsStream(name);
				Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				input.close();
			} catch (IOException e) {
				// A failed copy is logged, and the loop goes on with the next name.
				Log.e(TAG, "unpackContent " + name + ": " + e.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "resumed as " + ServiceManager.instance().getAppLifeCycleMgr().onResume());
		ServiceManager.instance().getAnalytics().startSession("example-key");
	}

	@Override
	protected void onPause() {
		ServiceManager.instance().getAppLifeCycleMgr().onPaused();
		ServiceManager.instance().getAnalytics().endSession();
		super.onPause();
	}
}
