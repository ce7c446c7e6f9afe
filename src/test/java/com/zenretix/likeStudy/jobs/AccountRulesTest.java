/*
 * Checks three pieces of shared account logic under Robolectric. The first is how ResponseCallBack
 * unwraps a server answer that reaches it as a Handler message. The second is how
 * AppContext.getvalue reads a JSON field with a fallback. The third is how the RequestUtil lookups
 * walk a map that holds one of the keys "students", "classes" or "grades". The callbacks made here
 * all write into the one-slot got array, which answer clears before each message, so a result must
 * be read as soon as answer returns.
 */
package com.zenretix.likeStudy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.ServerTest;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.Grade;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.RequestUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: the answer envelope, getvalue's defaults and the class/student map. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends ServerTest {

	/**
	 * One-slot box that every callback built by callBack writes its delivered string into; after
	 * answer, null means the callback was not called at all.
	 */
	private final String[] got = new String[1];

	private ResponseCallBack callBack(boolean needErrorCode) {
		return new ResponseCallBack(needErrorCode) {
			@Override
			public void callBack(String result) {
				got[0] = result;
			}
		};
	}

	/**
	 * Calls handleMessage directly instead of sending the message, so the callback has run by the
	 * time this returns; what picks RESPONSE or FAILURE, and body becomes the message's obj.
	 */
	private String answer(ResponseCallBack cb, int what, int arg1, String body) {
		got[0] = null;
		cb.handleMessage(cb.obtainMessage(what, arg1, 0, body));
		return got[0];
	}

	@Test
	public void theEnvelopePassesCodeOneAndCodeZeroOnlyWhenAskedElseToastsTheError() throws Exception {
		ResponseCallBack plain = callBack(false), withError = callBack(true);
		// With code 1 and a list, only the list's JSON text is delivered, not the envelope around
		// it.
		assertEquals("[{\"a\":1}]", answer(plain, HttpUtil.RESPONSE, 0, "{\"code\":1,\"list\":[{\"a\":1}]}"));
		// When list is null the whole answer object is delivered instead, so other fields such as
		// n stay readable.
		assertEquals(2, new JSONObject(answer(plain, HttpUtil.RESPONSE, 0, "{\"code\":1,\"list\":null,\"n\":2}")).getInt("n"));
		String refused = "{\"code\":0,\"error\":\"没有可审核的申请\"}";
		// Code 0 on a callback built without needErrorCode: nothing is delivered and the server's
		// error text is toasted.
		assertNull(answer(plain, HttpUtil.RESPONSE, 0, refused));
		assertEquals("没有可审核的申请", ShadowToast.getTextOfLatestToast());
		// Built with needErrorCode, the refused answer is delivered raw, and the toast count
		// staying at 1 shows no second toast for it.
		assertEquals(refused, answer(withError, HttpUtil.RESPONSE, 0, refused));
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(answer(plain, HttpUtil.RESPONSE, 1, refused)); // arg1 != 0: no toast
		// A FAILURE message delivers nothing, and the count check below shows it adds no toast
		// either.
		assertNull(answer(plain, HttpUtil.FAILURE, 0, "java.net.ConnectException"));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void getvalueGivesTheDefaultOnlyForAMissingKey() throws Exception {
		// Covers a number, an empty string and a JSON null, all present keys, against two absent
		// keys.
		JSONObject o = new JSONObject("{\"userType\":3,\"signature\":\"\",\"photo\":null}");
		// A numeric value comes back as its string form, not the default.
		assertEquals("3", AppContext.getvalue(o, "userType", "1"));
		assertEquals("", AppContext.getvalue(o, "signature", "无"));
		// A JSON null is present, so it yields the text "null" rather than the empty default.
		assertEquals("null", AppContext.getvalue(o, "photo", ""));
		assertEquals("0", AppContext.getvalue(o, "schoolId", "0"));
		// An absent key returns the default as given, even when that default is null.
		assertNull(AppContext.getvalue(o, "mobile", null));
	}

	/**
	 * Builds a Student whose number and name follow from id, for example id "2" gives "no2" and
	 * "s2"; only the class id and name vary between calls.
	 */
	private static Student student(String id, String classId, String className) {
		return new Student(id, "no" + id, "s" + id, 4, "", classId, className, false, "", "", "", "", "", null, "",
				new ArrayList<>());
	}

	@Test
	public void theMapsOneKeyAnswersTheFirstClassFirstStudentAndLookups() {
		Student a = student("1", "c1", "小一班"), b = student("2", "c1", "小一班"), c = student("3", "c2", "小二班");
		HashMap<String, ArrayList<? extends MyClassTag>> m = new HashMap<>();

		// a parent's children, one entry per student
		m.put("students", new ArrayList<>(Arrays.asList(a, b, c)));
		// b is selected beforehand so the next call can show that getFirstStudent moves the
		// selection to the first student and clears the others.
		b.setSelected(true);
		assertSame(a, RequestUtil.getFirstStudent(m));
		assertTrue(a.isSelected());
		assertFalse(b.isSelected());
		assertEquals("小一班", RequestUtil.getFirstClazz(m).getClazzName());
		// From students, classes are collected once per class id: a, b, c in c1, c1, c2 give 2
		// classes, and only the first is marked expanded.
		ArrayList<Clazz> shown = RequestUtil.getClass(m);
		assertEquals(2, shown.size());
		assertTrue(shown.get(0).isExpand());
		assertEquals("小二班", RequestUtil.getClass(m, "c2").getClazzName());
		assertSame(c, RequestUtil.getStudent(m, "3"));

		// a teacher's classes
		Clazz k1 = new Clazz("c1", "小一班", "g1", "小班", new ArrayList<>(Arrays.asList(a, b)));
		Clazz k2 = new Clazz("c2", "小二班", "g1", "小班", new ArrayList<>(Arrays.asList(c)));
		m.clear();
		m.put("classes", new ArrayList<>(Arrays.asList(k1, k2)));
		b.setSelected(true);
		assertSame(a, RequestUtil.getFirstStudent(m));
		assertFalse(b.isSelected());
		assertSame(k1, RequestUtil.getFirstClazz(m));
		// From classes, the list built for display names each class by grade name plus class name,
		// so k2 shows "小班小二班".
		assertEquals("小班小二班", RequestUtil.getClass(m).get(1).getClazzName());
		assertSame(k2, RequestUtil.getClass(m, "c2"));
		assertSame(c, RequestUtil.getStudent(m, "3"));

		// the headmaster's grades
		Clazz k3 = new Clazz("c3", "中一班", "g2", "中班", new ArrayList<>());
		m.clear();
		m.put("grades", new ArrayList<>(Arrays.asList(new Grade("g1", "小班", new ArrayList<>(Arrays.asList(k1, k2))),
				new Grade("g2", "中班", new ArrayList<>(Arrays.asList(k3))))));
		assertSame(a, RequestUtil.getFirstStudent(m));
		// Under grades, the first class of the first grade is the one left expanded.
		assertTrue(k1.isExpand() && !k2.isExpand());
		assertEquals(3, RequestUtil.getClass(m).size());
		assertSame(k3, RequestUtil.getClass(m, "c3"));
		assertSame(c, RequestUtil.getStudent(m, "3"));
		// An unknown class id returns an empty Clazz with a null id, while an empty id returns
		// null.
		assertNull(RequestUtil.getClass(m, "c9").getClazzId());
		assertNull(RequestUtil.getClass(m, ""));

		// With none of the three keys present, the first-item lookups return null and the class
		// list is empty.
		m.clear();
		assertNull(RequestUtil.getFirstClazz(m));
		assertNull(RequestUtil.getFirstStudent(m));
		assertTrue(RequestUtil.getClass(m).isEmpty());
	}
}
