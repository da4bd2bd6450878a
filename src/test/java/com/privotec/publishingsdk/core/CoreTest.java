/*
 * Covers the core with no services set up: the ServiceManager singleton and what start registers,
 * analytics forwarding to an app delegate, the resume states the life-cycle manager returns and
 * how they reach delegates and the log file, and HttpConnector upload and download against a
 * StubBackend serving a temporary folder.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.privotec.publishingsdk.stubs.StubBackend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.AssertionFailedError;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private Activity mActivity;

	@Before
	public void setUp() {
		// Reset so each test can call setup once.
		ServiceManager.mServiceManager = null;
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void setupMakesOneManagerAndStartRegistersTheLogger() {
		ServiceManager manager = ServiceManager.setup("google", "en", mActivity);
		assertSame(manager, ServiceManager.instance());
		try {
			// Only junit.framework.AssertionFailedError is caught, and org.junit fail() throws a
			// plain AssertionError, so an accepted second setup still fails the test.
			ServiceManager.setup("google", "en", mActivity);
			fail("a second setup must fail");
		} catch (AssertionFailedError expected) {
		}
		assertTrue(manager.start());
		// After start with no services, the logger is the only registered life-cycle delegate and
		// no runtime config exists.
		assertEquals(Collections.singletonList(manager.getLogger()), manager.getAppLifeCycleMgr().mDelegates);
		assertNull(manager.getRuntimeConfig());
	}

	@Test
	public void analyticsForwardsToTheDelegate() throws Exception {
		ServiceManager manager = ServiceManager.setup("google", "en", mActivity);
		// Logged before any delegate is set; it is not replayed, since the delegate's first line
		// is init.
		manager.getAnalytics().logEvent("before", null, false);
		RecordingAnalytics delegate = new RecordingAnalytics();
		manager.initializeAnalyticsWithDelegate(delegate);
		Analytics analytics = manager.getAnalytics();
		analytics.startSession("key");
		analytics.logEvent("event", Collections.singletonMap("a", "b"), true);
		analytics.endLogEvent("event", null);
		analytics.endSession();
		assertEquals("init key", delegate.next());
		assertEquals("event {a=b} true", delegate.next());
		assertEquals("end event null", delegate.next());
		assertEquals("endSession", delegate.next());
		assertTrue(delegate.isEmpty());
	}

	@Test
	public void resumeStatesReachDelegatesAndTheLog() throws Exception {
		ServiceManager manager = ServiceManager.setup("google", "en", mActivity);
		manager.start();
		AppLifeCycleMgr mgr = manager.getAppLifeCycleMgr();
		// Polled with a 10 s wait per line, so the check does not depend on when the delegate is
		// told.
		final BlockingQueue<String> told = new LinkedBlockingQueue<String>();
		mgr.register(new AppLifeCycleDelegate() {
			@Override
			public void onPaused() {
				told.add("paused");
			}

			@Override
			public void onResume(AppLifeCycleResumeState state) {
				told.add("resume " + state);
			}
		});
		// The first resume after start is NEW_SESSION; a pause and resume with default params is a
		// plain RESUME.
		assertEquals(AppLifeCycleResumeState.NEW_SESSION, mgr.onResume());
		mgr.onPaused();
		assertEquals(AppLifeCycleResumeState.RESUME, mgr.onResume());
		// The asserted states show that the params decide the kind: these give NEW_SESSION, and
		// the next pair gives RESTART_APP, with no pause between.
		mgr.setConfigParams(-1, 3600);
		assertEquals(AppLifeCycleResumeState.NEW_SESSION, mgr.onResume());
		mgr.setConfigParams(-2, -1);
		assertEquals(AppLifeCycleResumeState.RESTART_APP, mgr.onResume());
		String[] expected = { "resume NEW_SESSION", "paused", "resume RESUME", "resume NEW_SESSION", "resume RESTART_APP" };
		for (String line : expected) {
			assertEquals(line, told.poll(10, TimeUnit.SECONDS));
		}
		// One line per callback, each ending with the queue's text; the date prefix is not
		// compared.
		List<String> log = Files.readAllLines(new File(mActivity.getCacheDir(), "publishingsdk.log").toPath());
		assertEquals(expected.length, log.size());
		for (int i = 0; i < expected.length; i++) {
			assertTrue(log.get(i), log.get(i).endsWith(" " + expected[i]));
		}
	}

	@Test
	public void httpConnectorTalksToTheBackEnd() throws Exception {
		File served = mFolder.newFolder("served");
		StubBackend backend = new StubBackend(served, 0);
		try {
			HttpConnector connector = new HttpConnector(backend.getDomain());
			// postData to a full URL returns the HTTP status, and the StubBackend stores the body
			// in its served folder.
			assertEquals(200, connector.postData("http://" + backend.getDomain() + "/data/a.json", "{\"a\":1}"));
			assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(served, "data/a.json").toPath())));

			File dest = mFolder.newFolder("dest");
			// The folder form of startDownload saves the file under its own name and reports true,
			// Ready and 100 percent; the one-argument form returns the body.
			assertTrue(connector.startDownload("/data/a.json", dest.getPath()));
			assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(dest, "a.json").toPath())));
			assertEquals(ConnectorStatus.Ready, connector.getStatus());
			assertEquals(100, connector.getDownloadPercentage());
			assertEquals("{\"a\":1}", connector.startDownload("/data/a.json"));

			// A missing path gives false and Failed, or null from the text form.
			assertFalse(connector.startDownload("/data/missing.json", dest.getPath()));
			assertEquals(ConnectorStatus.Failed, connector.getStatus());
			assertNull(connector.startDownload("/data/missing.json"));

			// 3000 pairs of a 2-byte and a 3-byte UTF-8 character, about 15 000 bytes, so the
			// round trip checks the encoding on a large body.
			StringBuilder text = new StringBuilder("{\"a\":\"");
			for (int i = 0; i < 3000; i++) {
				text.append("\u00e9\u20ac");
			}
			String json = text.append("\"}").toString();
			assertEquals(200, connector.postData("http://" + backend.getDomain() + "/data/b.json", json));
			assertEquals(json, connector.startDownload("/data/b.json"));

			// Checks that the percentage ends at exactly 100 for a 22,000,000-byte download.
			Files.write(new File(served, "data/big.bin").toPath(), new byte[22000000]);
			assertTrue(connector.startDownload("/data/big.bin", dest.getPath()));
			assertEquals(100, connector.getDownloadPercentage());
		} finally {
			backend.stop();
		}
	}
}
