package com.zenretix.likeStudy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zenretix.likeStudy.activity.LoginActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.util.ClickUtil;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import server.SchoolServer;

/** Starts the stand-in school server for each test and points the app at it. */
public abstract class ServerTest {
	protected SchoolServer server;

	@Before
	public void startServer() {
		// The app's class data and last tap time are static: a new test starts as a new process would.
		AppContext.mData.clear();
		ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
		server = SchoolServer.start(0);
		Config.BASE_URL = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs in from the launcher with a seeded account (password 123456) and opens the main screen. */
	protected MainActivity signIn(String account) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_account)).setText(account);
		((EditText) login.findViewById(R.id.ed_password)).setText("123456");
		login.findViewById(R.id.tx_login).performClick();
		ShadowActivity shadow = shadowOf(login);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		waitFor(() -> !AppContext.mData.isEmpty());
		return main;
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
