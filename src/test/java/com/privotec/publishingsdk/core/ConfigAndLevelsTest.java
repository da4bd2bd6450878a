/*
 * Checks runtime config fetching and level reading through ServiceManager. setUp copies the
 * runtimeconfig.json from stubs/backend into a temporary folder that a StubBackend serves, so a
 * test can delete the file to make the next fetch fail. Each test then checks the outcome events
 * and the values.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privotec.publishingsdk.stubs.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndLevelsTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private StubBackend mBackend;
	private File mServed;
	private Activity mActivity;
	private ServiceManager mManager;
	private RecordingAnalytics mAnalytics = new RecordingAnalytics();

	@Before
	public void setUp() throws Exception {
		mServed = mFolder.newFolder();
		new File(mServed, "google").mkdir();
		Files.copy(new File("stubs/backend/google/runtimeconfig.json").toPath(), new File(mServed, "google/runtimeconfig.json").toPath());
		mBackend = new StubBackend(mServed, 0);
		ServiceManager.mServiceManager = null;
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mManager = ServiceManager.setup("google", "en", mActivity);
		mManager.initializeAnalyticsWithDelegate(mAnalytics);
	}

	@After
	public void tearDown() {
		mBackend.stop();
	}

	/**
	 * With these params the next pause and resume is a RESTART_APP, which triggers another runtime
	 * config fetch.
	 */
	private AppLifeCycleResumeState restart() {
		AppLifeCycleMgr mgr = mManager.getAppLifeCycleMgr();
		mgr.setConfigParams(-2, -1);
		mgr.onPaused();
		return mgr.onResume();
	}

	@Test
	public void runtimeConfigFetchesAtStartAndOnRestart() throws Exception {
		mManager.setupRuntimeConfig(mBackend.getDomain(), 3000);
		assertTrue(mManager.start());
		// The first fetch has no cached copy, so it counts as Success.
		assertEquals("runtimeconfig {Success=google} false", mAnalytics.next());
		assertEquals("50", mManager.getRuntimeConfig().getValue("daily_bonus"));
		assertEquals("Welcome back!", mManager.getRuntimeConfig().getValue("welcome_message"));
		assertNull(mManager.getRuntimeConfig().getValue("missing"));

		assertEquals(AppLifeCycleResumeState.RESTART_APP, restart());
		// The same file is served again, so the download equals the cached copy: UpToDate.
		assertEquals("runtimeconfig {UpToDate=google} false", mAnalytics.next());

		// Without the file the download fails and the old values stay, so daily_bonus is still 50.
		new File(mServed, "google/runtimeconfig.json").delete();
		restart();
		assertEquals("runtimeconfig {Failed=google} false", mAnalytics.next());
		assertEquals("50", mManager.getRuntimeConfig().getValue("daily_bonus"));
	}

	@Test
	public void runtimeConfigAbortsWhenTheBackEndDoesNotAnswer() throws Exception {
		// A listening socket that never answers, so the download outlasts the 300 ms wait, the
		// fetch reports Abort and no values are loaded.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		try {
			mManager.setupRuntimeConfig("127.0.0.1:" + silent.getLocalPort(), 300);
			assertTrue(mManager.start());
			assertEquals("runtimeconfig {Abort=google} false", mAnalytics.next());
			assertNull(mManager.getRuntimeConfig().getValue("daily_bonus"));
		} finally {
			silent.close();
		}
	}

	@Test
	public void gameLevelDataReadsTheLevelInTheLanguage() throws Exception {
		File levels = new File(mActivity.getFilesDir(), "levels");
		new File(levels, "en").mkdirs();
		new File(levels, "fr").mkdirs();
		Files.write(new File(levels, "en/1.json").toPath(), "{\"name\":\"One\"}".getBytes());
		Files.write(new File(levels, "fr/1.json").toPath(), "{\"name\":\"Un\"}".getBytes());
		// The runtime config value asserted below shows that this setup also fetches the config;
		// levels come from the files folder, not the back end.
		mManager.setupGameLevelData(mBackend.getDomain(), "levels", 3000);
		assertTrue(mManager.start());
		assertEquals("50", mManager.getRuntimeConfig().getValue("daily_bonus"));

		assertEquals("{\"name\":\"One\"}", mManager.getGameLevelData().getLevelData(1));
		// No 2.json exists, so null.
		assertNull(mManager.getGameLevelData().getLevelData(2));
		// setLanguage reaches the level data, which now reads fr/1.json.
		mManager.setLanguage("fr");
		assertEquals("{\"name\":\"Un\"}", mManager.getGameLevelData().getLevelData(1));
	}
}
