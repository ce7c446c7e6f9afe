/*
 * Drives the live class camera feature end to end under Robolectric. cameraList signs in as the
 * given account, opens the Grow tab's live-video entry and waits until the camera list holds three
 * rows. tap clicks a row and returns the intent for RealTimeVedioActivity2, which each test then
 * builds itself. The live screen is judged by its caption text, by the renderer's private video
 * size read through reflection, and by bytes written to ShadowAudioTrack. setHours edits the
 * server's in-memory camera table through reflection before the list loads, which is how the
 * parent test sets viewing windows relative to the current time.
 */
package com.zenretix.likeStudy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.ServerTest;
import com.zenretix.likeStudy.activity.CameraListActivity2;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.activity.RealTimeVedioActivity2;
import com.zenretix.likeStudy.bean.Clazz;

import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import vstc2.nativecaller.NativeCaller;

/** The live class camera: Grow tab -> camera list -> live screen, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest extends ServerTest {

	@Test
	public void aCameraRowOpensTheLiveScreenWhichConnectsAndStreams() throws Exception {
		ListView list = cameraList("teacher");
		// Row 0 is the classroom camera; a teacher's rows hide the viewing-time layout.
		assertEquals("小一班教室", text(row(list, 0), R.id.tx_name));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_time).getVisibility());
		Intent intent = tap(list, 0);
		// A teacher's intent carries leftTime 0; -1 as the fallback shows the extra is actually
		// set.
		assertEquals(0L, intent.getLongExtra("leftTime", -1));

		AtomicInteger audio = new AtomicInteger();
		// Sums the bytes every AudioTrack writes, so the test can tell that sound, not just video,
		// reached the player.
		ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, data, format) -> audio.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(ear);
		// The listener is static in ShadowAudioTrack, so finally removes it even when an assertion
		// fails, keeping it out of later tests.
		try {
			ActivityController<RealTimeVedioActivity2> c = Robolectric.buildActivity(RealTimeVedioActivity2.class, intent).setup();
			RealTimeVedioActivity2 live = c.get();
			// The caption switches to the connected form once the native connection succeeds; play
			// is only clicked after that.
			waitFor(() -> "教室全景(已连接)".equals(text(live.getWindow().getDecorView(), R.id.tx_introduce)));
			live.findViewById(R.id.img_play).performClick();
			Object render = ReflectionHelpers.getField(live, "myRender");
			// Waits until the renderer has received 320-pixel-wide frames and some audio has been
			// written, then checks the matching 240 height.
			waitFor(() -> (int) ReflectionHelpers.getField(render, "mVideoWidth") == 320 && audio.get() > 0);
			assertEquals(240, (int) ReflectionHelpers.getField(render, "mVideoHeight"));

			c.pause().stop().destroy();
			// Once the screen is paused, stopped and destroyed, starting a live stream on the same
			// uid again returns 0.
			assertEquals(0, NativeCaller.StartPPPPLivestream(intent.getStringExtra("uid"), 10, 1));
		} finally {
			ShadowAudioTrack.removeAudioDataListener(ear);
		}
	}

	@Test
	public void aCameraWhoseStoredPasswordIsWrongRefusesTheConnection() throws Exception {
		// Row 2 is the camera whose connection fails: the caption shows the failed form and play
		// only toasts that the camera is not connected.
		Intent intent = tap(cameraList("teacher"), 2);
		RealTimeVedioActivity2 live = Robolectric.buildActivity(RealTimeVedioActivity2.class, intent).setup().get();
		waitFor(() -> "午睡时间(连接失败)".equals(text(live.getWindow().getDecorView(), R.id.tx_introduce)));
		live.findViewById(R.id.img_play).performClick();
		assertEquals("摄像头未连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aParentWatchesOnlyInsideTheViewingHoursUntilTheCountdownEnds() throws Exception {
		// Camera 2: one window that has ended and one that has not begun.
		LocalTime now = LocalTime.now();
		// Camera 2 gets a first window from now+2 to now+3 minutes and a second from now-3 to
		// now-2, so the current time is inside neither; at 10:30 these are 10:32–10:33 and
		// 10:27–10:28.
		setHours(2, hm(now.plusMinutes(2)), hm(now.plusMinutes(3)), hm(now.minusMinutes(3)), hm(now.minusMinutes(2)));
		ListView list = cameraList("parent");
		// For a parent the row shows its viewing-time layout.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.layout_time).getVisibility());
		// Clicking the out-of-hours camera starts nothing and only toasts the out-of-time message.
		list.performItemClick(null, 1, 1);
		waitFor(() -> "不在有效时间段内。".equals(ShadowToast.getTextOfLatestToast()));

		// Camera 1 is open all day in two windows; the rest of the current one is the viewing time.
		Thread.sleep(800);
		Intent intent = tap(list, 0);
		long left = intent.getLongExtra("leftTime", 0);
		// The remaining time of the current window is positive and at most 12 hours, the bound the
		// test allows for a window.
		assertTrue(left > 0 && left <= 12 * 3600 * 1000L);

		// leftTime is overwritten with 2.5 seconds so the countdown runs out within the test; the
		// screen is then expected to finish by itself.
		intent.putExtra("leftTime", 2500L);
		ActivityController<RealTimeVedioActivity2> c = Robolectric.buildActivity(RealTimeVedioActivity2.class, intent).setup();
		RealTimeVedioActivity2 live = c.get();
		waitFor(() -> "教室全景(已连接)".equals(text(live.getWindow().getDecorView(), R.id.tx_introduce)));
		// The countdown bar is visible when leftTime is positive.
		assertEquals(View.VISIBLE, live.findViewById(R.id.lin_time).getVisibility());
		waitFor(live::isFinishing);
		c.pause().stop().destroy();
	}

	// ------------------------------------------------------------ helpers

	/** Signs in, opens the Grow tab, taps its live-video item and returns the loaded camera list. */
	private ListView cameraList(String account) throws Exception {
		MainActivity main = signIn(account);
		waitFor(() -> {
			// Waits until the signed-in user's first data entry is not a class, or is a class
			// whose students have loaded, so the camera list is built from complete data.
			Object first = AppContext.mData.values().iterator().next().get(0);
			return !(first instanceof Clazz) || ((Clazz) first).getStudentsList().size() > 0;
		});
		main.findViewById(R.id.lin_grow).performClick();
		View[] grow = new View[1];
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; position 2
		// is the Grow page, and its view exists only once the page is created.
		waitFor(() -> (grow[0] = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mynewviewpager + ":2").getView()) != null);
		grow[0].findViewById(R.id.tx_realtime).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The live-video entry must start the camera list screen, which is then built explicitly
		// because Robolectric does not launch started activities.
		assertEquals(CameraListActivity2.class.getName(), next.getComponent().getClassName());
		CameraListActivity2 cameras = Robolectric.buildActivity(CameraListActivity2.class, next).setup().get();
		ListView list = (ListView) cameras.findViewById(R.id.lv_check);
		// All three cameras must be listed before rows are read or tapped.
		waitFor(() -> list.getAdapter().getCount() == 3);
		return list;
	}

	/** Taps a camera row and returns the intent of the live screen it starts. */
	private static Intent tap(ListView list, int position) throws Exception {
		// The row position doubles as the item id.
		list.performItemClick(null, position, position);
		Intent[] next = new Intent[1];
		// Reads the next started activity from the activity that owns the list, retrying until the
		// click has started one.
		waitFor(() -> (next[0] = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity()) != null);
		assertEquals(RealTimeVedioActivity2.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a freshly built row view, so rows can be read without the list
		// being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Sets a camera's viewing hours in the stand-in server's store, as the school would. */
	@SuppressWarnings("unchecked")
	private void setHours(int cameraId, String begin1, String end1, String begin2, String end2) throws Exception {
		// Reflection reaches the server's private table map; each camera JSON object is changed in
		// place, so later requests see the new hours.
		Map<String, List<? extends JSONObject>> tables = ReflectionHelpers.getField(server, "tables");
		for (JSONObject c : tables.get("cameras")) {
			if (c.getInt("id") == cameraId) {
				c.put("beginTime1", begin1).put("endTime1", end1).put("beginTime2", begin2).put("endTime2", end2);
			}
		}
	}

	private static String hm(LocalTime t) {
		// Hours are unpadded and minutes padded to two digits, for example 9:05 or 14:30.
		return t.getHour() + ":" + String.format("%02d", t.getMinute());
	}

	private static String text(View root, int id) {
		// Reads a TextView's current text under root; callers pass a row view or the window's
		// decor view.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
