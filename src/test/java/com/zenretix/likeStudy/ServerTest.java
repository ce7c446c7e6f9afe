package com.zenretix.likeStudy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

import server.SchoolServer;

/** Starts the stand-in school server for each test and points the app at it. */
public abstract class ServerTest {
	protected SchoolServer server;

	@Before
	public void startServer() {
		server = SchoolServer.start(0);
		Config.BASE_URL = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app answers on the main thread). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
