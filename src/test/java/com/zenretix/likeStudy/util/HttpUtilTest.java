/*
 * Tests of HttpUtil.PostData against the school server. Each post uses a fresh Activity, and the
 * ResponseCallBack stores the answer in answer[0], which the test polls for. A failed login is
 * expected to show the server's message as a toast without calling the callback.
 */
package com.zenretix.likeStudy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.zenretix.likeStudy.ServerTest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The request path every job rests on: HttpUtil to the school server, answered through ResponseCallBack. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest extends ServerTest {
	/**
	 * This holds the last answer given to callBack. It stays null until one arrives and is reset
	 * to null between posts in the same test.
	 */
	private final String[] answer = new String[1];

	private void post(HashMap<String, String> map, String url) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The second argument is passed as null in both tests here.
		HttpUtil.getInstance().PostData(activity, null, map, url, new ResponseCallBack() {
			@Override
			public void callBack(String result) {
				answer[0] = result;
			}
		});
	}

	private static HashMap<String, String> login(String password) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userName", "teacher");
		map.put("passWord", password);
		// systemType "2" is sent with every login these tests make.
		map.put("systemType", "2");
		return map;
	}

	@Test
	public void loginHandsTheUserOnAndAWrongPasswordShowsTheServersError() throws Exception {
		post(login("123456"), "/service/Login");
		waitFor(() -> answer[0] != null);
		// The "teacher" account is expected to come back with userType "3".
		assertEquals("3", new JSONObject(answer[0]).getJSONObject("user").getString("userType"));

		answer[0] = null;
		post(login("wrong"), "/service/Login");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// An answer carrying the server's error does not reach callBack.
		assertNull(answer[0]);
	}

	@Test
	public void aListAnswerReachesTheCallBackAsTheArray() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		// An empty sName still returns a list, here holding the one school.
		map.put("sName", "");
		post(map, "/service/QuerySchoolNameGrid");
		waitFor(() -> answer[0] != null);
		assertEquals(1, new JSONArray(answer[0]).length());
	}
}
