/*
 * Drives the account screens end to end with Robolectric against the test server. Each test signs
 * in or registers through the real activities, taps views by id, and reads results from toasts,
 * started intents, popup windows and list rows. Private helpers wait for asynchronous answers by
 * polling the main looper through waitFor, start whichever activity the last tap requested, and
 * post to the server's HTTP service directly to check what it stored. Static data in AppContext is
 * cleared before each sign-in, so the waits only end on the new user's data.
 */
package com.zenretix.likeStudy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.ServerTest;
import com.zenretix.likeStudy.activity.CheckActivity;
import com.zenretix.likeStudy.activity.ClassSelectActivity;
import com.zenretix.likeStudy.activity.LoginActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.activity.ParentsRegistActivity;
import com.zenretix.likeStudy.activity.RegistActivity;
import com.zenretix.likeStudy.activity.SchoolSelectActivity;
import com.zenretix.likeStudy.activity.SettingActivity;
import com.zenretix.likeStudy.activity.SignatureActivity;
import com.zenretix.likeStudy.fragment.FeedbackFragment;
import com.zenretix.likeStudy.fragment.StudentsFragment;
import com.zenretix.likeStudy.fragment.UpdatePSDFragment;
import com.zenretix.likeStudy.util.RequestUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in, register a parent, the main screen, the update check and the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ServerTest {

	/** Signs in after clearing the shared data, so the wait sees this user's data and teachers. */
	private MainActivity open(String account) throws Exception {
		// Both static stores are cleared first, so the two waits can only succeed once this
		// sign-in has filled them. Data left by an earlier user would otherwise end them at once.
		AppContext.mData.clear();
		AppContext.tlist.clear();
		MainActivity main = signIn(account);
		// signIn only waits for mData. The staff list is waited for too, because later assertions
		// read it.
		waitFor(() -> !AppContext.tlist.isEmpty());
		return main;
	}

	/** Opens the Me tab and returns its page. */
	private static View meTab(MainActivity main) throws Exception {
		main.findViewById(R.id.lin_me).performClick();
		waitFor(() -> true);
		// Position 4 of the pager is the Me page, found under the tag FragmentPagerAdapter gives
		// it.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mynewviewpager + ":4").getView();
	}

	/** The sub-page MainActivity.toFragment shows over the tabs, once its view is there. */
	private static View subPage(MainActivity main, Class<? extends Fragment> cls) throws Exception {
		Fragment[] f = new Fragment[1];
		// The container may first hold another fragment, or this one before its view exists, so
		// both are polled. The one-element array carries the found fragment out of the lambda.
		waitFor(() -> cls.isInstance(f[0] = main.getSupportFragmentManager().findFragmentById(R.id.fragment)) && f[0].getView() != null);
		return f[0].getView();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		// Searches the activity's decor view, so activity lookups and row lookups share one
		// helper.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void waitForToast(String text) throws Exception {
		// Only the latest toast is compared, so an earlier toast with the same text also satisfies
		// the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the activity the last tap asked for. */
	private static <T extends Activity> T next(Class<T> cls) throws Exception {
		Intent[] next = new Intent[1];
		// Uses the application-wide record of started activities, so starts requested by any
		// activity or fragment are seen. Each call consumes one intent.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Fails when the tap started a different screen than the one expected.
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** A call straight to the stand-in, to read what it stored. */
	private JSONObject call(String service, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Builds a form body from alternating keys and values, URL-encoding only the values. For
		// example, ("Login", "a", "1", "b", "2") gives a=1&b=2. An odd count throws on the missing
		// last value.
		for (int i = 0; i < keysAndValues.length; i += 2)
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		// Targets <server url>/service/<name>. setDoOutput makes HttpURLConnection send a POST
		// with the body.
		HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/service/" + service).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An error status makes getInputStream throw, so only successful answers reach the JSON
		// parser.
		return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private JSONObject login(String account, String password) throws Exception {
		// Used to read back what the server now holds for an account, such as a stored signature
		// or whether a password and audit state let it in.
		return call("Login", "userName", account, "passWord", password, "systemType", "2");
	}

	@Test
	public void signInAsEachUserTypeIsRememberedClearedAndAWrongPasswordStays() throws Exception {
		// Each row holds the account, its expected user type, and the single mData key that type's
		// data is stored under.
		String[][] users = { { "head", "2", "grades" }, { "teacher", "3", "classes" }, { "parent", "4", "students" } };
		AppContext.mData.clear();
		for (String[] u : users) {
			// each type's data replaces the last one's under its own single key
			signIn(u[0]);
			assertEquals(Integer.parseInt(u[1]), AppContext.getCurrentUser().getUserType());
			waitFor(() -> AppContext.mData.containsKey(u[2]));
			assertEquals(Collections.singleton(u[2]), AppContext.mData.keySet());
			assertEquals("小一班", RequestUtil.getFirstClazz(AppContext.mData).getClazzName());
		}
		// After the loop the saved userId belongs to the last account signed in, and it is checked
		// against 4.
		assertEquals("4", RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", null));

		// A fresh login screen refills account and password from what was saved.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("parent", text(login, R.id.ed_account));
		assertEquals("123456", text(login, R.id.ed_password));
		login.findViewById(R.id.img_password_clean).performClick();
		assertEquals("", text(login, R.id.ed_password));
		// Clearing the password also hides its own clear button.
		assertEquals(View.INVISIBLE, login.findViewById(R.id.img_password_clean).getVisibility());
		type(login, R.id.ed_password, "x");
		// The account's clear button empties the password as well, so the two fields joined are
		// empty.
		login.findViewById(R.id.img_account_clean).performClick();
		assertEquals("", text(login, R.id.ed_account) + text(login, R.id.ed_password));

		type(login, R.id.ed_account, "teacher");
		type(login, R.id.ed_password, "wrong");
		login.findViewById(R.id.tx_login).performClick();
		waitForToast("用户名或密码错误");
		// A wrong password starts no screen and leaves the login screen open.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aRegisteredParentWaitsForTheAuditOfTheChildsOtherParent() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tx_regist).performClick();
		RegistActivity regist = next(RegistActivity.class);
		// The form's checks come in order: school, then class, then student number, each reported
		// by toast.
		regist.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
		regist.findViewById(R.id.btn_select_class).performClick();
		assertEquals("请先选择学校哦", ShadowToast.getTextOfLatestToast());

		regist.findViewById(R.id.btn_select_school).performClick();
		SchoolSelectActivity school = next(SchoolSelectActivity.class);
		type(school, R.id.et_search_school, "阳光");
		school.findViewById(R.id.tx_search).performClick();
		ListView schools = school.findViewById(R.id.lv_school);
		waitFor(() -> schools.getAdapter().getCount() == 1);
		shadowOf(schools).performItemClick(0);
		// Robolectric does not pass results between activities by itself, so the picker's result
		// intent is handed to the registration screen by hand.
		shadowOf(regist).receiveResult(new Intent(regist, SchoolSelectActivity.class), Activity.RESULT_OK, shadowOf(school).getResultIntent());
		assertEquals("阳光幼儿园", text(regist, R.id.btn_select_school));

		regist.findViewById(R.id.btn_select_class).performClick();
		ClassSelectActivity clazz = next(ClassSelectActivity.class);
		ListView classes = clazz.findViewById(R.id.lv_classes);
		waitFor(() -> classes.getAdapter().getCount() == 3);
		// populateItems lays out the rows, so getChildAt returns them.
		shadowOf(classes).populateItems();
		assertEquals("小班(小一班)", text(classes.getChildAt(0), R.id.tx_class_name));
		shadowOf(classes).performItemClick(0);
		shadowOf(regist).receiveResult(new Intent(regist, ClassSelectActivity.class), Activity.RESULT_OK, shadowOf(clazz).getResultIntent());
		regist.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入学号", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.edit_input_student_id, "1001");
		type(regist, R.id.edit_input_student_name, "张小明");
		regist.findViewById(R.id.btn_next).performClick();

		ParentsRegistActivity parents = next(ParentsRegistActivity.class);
		type(parents, R.id.edit_parents_name, "张爷爷");
		type(parents, R.id.edit_relationship, "爷爷");
		type(parents, R.id.edit_telephone, "13911112222");
		type(parents, R.id.edit_password, "abc123");
		// The mismatching confirmation comes first, so the mismatch toast is seen before the form
		// succeeds.
		type(parents, R.id.edit_password_insure, "abc124");
		parents.findViewById(R.id.btn_confirm).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(parents, R.id.edit_password_insure, "abc123");
		((CheckBox) parents.findViewById(R.id.cb_card)).setChecked(true);
		parents.findViewById(R.id.btn_confirm).performClick();
		// Success opens a new login screen and finishes both registration screens.
		LoginActivity again = next(LoginActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(regist.isFinishing() && parents.isFinishing());

		// the new account is stored, and waits for the approved parent of 张小明
		type(again, R.id.ed_account, "13911112222");
		type(again, R.id.ed_password, "abc123");
		again.findViewById(R.id.tx_login).performClick();
		// The new account cannot sign in until it is approved.
		waitForToast("账号正在审核中");

		// The already approved parent of the same child finds the request in the audit list.
		View me = meTab(open("parent"));
		me.findViewById(R.id.lin_parents_check).performClick();
		CheckActivity check = next(CheckActivity.class);
		ListView list = check.findViewById(R.id.lv_check);
		waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		View row = list.getChildAt(0); // newest first
		assertEquals("张爷爷", text(row, R.id.tx_check_name));
		assertEquals("账号：13911112222", text(row, R.id.tx_check_account));
		assertEquals("审核状态：待审核", text(row, R.id.tx_check_state));
		assertEquals("是否发卡：是", text(row, R.id.tx_check_card));
		assertEquals(View.VISIBLE, row.findViewById(R.id.line_check_btn).getVisibility());
	}

	@Test
	public void tabsSetTheTitleAndMarkAndTheSecondBackExits() throws Exception {
		MainActivity main = open("teacher");
		assertEquals(3, AppContext.tlist.size()); // the school's staff, for every user type
		assertEquals("王园长", AppContext.tlist.get(0).getTeacherName());
		LinearLayout tabs = main.findViewById(R.id.lin_all);
		// The -1 fills position 3, which has no tab clicked here. Its title slot is never read.
		int[] ids = { R.id.lin_school, R.id.lin_calzz, R.id.lin_grow, -1, R.id.lin_me };
		String[] titles = { "学校", "班级", "成长", null, "个人中心" };
		// In the order 2, 4, 1, 0 every step moves to a different tab, and only tab 2 shows the
		// right-hand image.
		for (int i : new int[] { 2, 4, 1, 0 }) {
			main.findViewById(ids[i]).performClick();
			assertEquals(titles[i], text(main, R.id.tx_title));
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, main.findViewById(R.id.img_right).getVisibility());
			for (int j = 0; j < tabs.getChildCount(); j++) {
				LinearLayout tab = (LinearLayout) tabs.getChildAt(j);
				// Only the clicked tab's check box is checked and its label red. Every other tab
				// uses the main colour.
				assertEquals(i == j, ((CheckBox) tab.getChildAt(0)).isChecked());
				assertEquals(main.getResources().getColor(i == j ? R.color.red : R.color.main_color),
						((TextView) tab.getChildAt(1)).getCurrentTextColor());
			}
		}
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only warns, and a second one right after it finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewerVersionOffersTheDownloadAndStartsTheInstall() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// An installed versionCode of 0 makes any version the server reports newer, so the update
		// popup appears after sign-in.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		MainActivity main = open("teacher");
		assertEquals(server.url() + "/files/update.apk", LoginActivity.appLoadUrl);
		PopupWindow[] popup = new PopupWindow[1];
		waitFor(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && popup[0].isShowing());
		assertEquals("修复了一些问题", text(popup[0].getContentView(), R.id.tv_text));
		popup[0].getContentView().findViewById(R.id.tv_right_btn).performClick(); // cancel
		assertFalse(popup[0].isShowing());
		// Cancelling starts no install.
		assertNull(shadowOf(main).peekNextStartedActivity());

		// asked again from the Me tab, and accepted
		meTab(main).findViewById(R.id.lin_updateapp).performClick();
		// Waits for a popup other than the cancelled one.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup[0]);
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		dialog.findViewById(R.id.tv_left_btn).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The downloaded file must begin with the zip signature PK, as every APK does.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("PK"));
		waitForToast("下载完成，开始安装");
	}

	@Test
	public void meTabShowsTheUserAndSavesTheSignatureAndPicksAHeadPicture() throws Exception {
		MainActivity main = open("parent");
		View me = meTab(main);
		assertEquals("张伟", text(me, R.id.tx_name));
		ImageView photo = me.findViewById(R.id.rimg_user); // the server's 16x16 picture, not the 48x48 placeholder
		// The picture loads asynchronously. Polling until its width is 16 tells the server's
		// picture apart from the placeholder.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 16);
		me.findViewById(R.id.tx_sign).performClick();
		SignatureActivity sign = next(SignatureActivity.class);
		sign.findViewById(R.id.btn_submit).performClick();
		assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
		type(sign, R.id.et_signature, "快乐每一天");
		sign.findViewById(R.id.btn_submit).performClick();
		// The signature screen finishes only once its save has completed.
		waitFor(sign::isFinishing);
		// The result is handed back by hand, so the Me page shows the new signature.
		shadowOf(main).receiveResult(new Intent(main, SignatureActivity.class), shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		assertEquals("快乐每一天", text(me, R.id.tx_sign));
		// A fresh login reads the stored signature back from the server.
		assertEquals("快乐每一天", login("parent", "123456").getJSONObject("user").getString("signature"));

		String[] picks = { MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK };
		int[] buttons = { R.id.tv_middle_btn, R.id.tv_top_btn };
		// The middle popup button asks for the camera and the top one for the gallery.
		for (int i = 0; i < 2; i++) {
			me.findViewById(R.id.rimg_user).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttons[i]).performClick();
			assertEquals(picks[i], shadowOf(main).getNextStartedActivity().getAction());
		}
		// a later main screen shows a picker of its own, not the first screen's
		MainActivity again = open("parent");
		meTab(again).findViewById(R.id.rimg_user).performClick();
		// The picker popup's view is built with the newest main screen as its context.
		assertSame(again, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getContext());
	}

	@Test
	public void myChildrenShowTodaysPointsHealthAndComment() throws Exception {
		MainActivity main = open("parent");
		meTab(main).findViewById(R.id.lin_students).performClick();
		ListView list = subPage(main, StudentsFragment.class).findViewById(R.id.list_students);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The rows are laid out again on each poll until the score shows, because it fills in
		// after the list itself.
		waitFor(() -> {
			shadowOf(list).populateItems();
			return text(list.getChildAt(0), R.id.tx_student_result).equals("5.0分");
		});
		View row = list.getChildAt(0);
		assertEquals("张小明", text(row, R.id.tx_student_name));
		assertEquals("小一班", text(row, R.id.tx_student_class));
		assertEquals("本周表现很好，主动帮助同学。", text(row, R.id.tx_student_sign));
		assertEquals("良好", text(row, R.id.tx_student_health));
	}

	@Test
	public void theParentAuditApprovesAndRefusesRelatives() throws Exception {
		// Registers a second relative of the same child through the service directly, so the
		// parent has two requests to audit.
		call("UserRegist", "schoolId", "1", "classesId", "1", "studentNo", "1001", "studentName", "张小明",
				"mobile", "13922223333", "passWord", "x1", "realName", "张奶奶", "relationShip", "奶奶");
		MainActivity main = open("parent");
		meTab(main).findViewById(R.id.lin_parents_check).performClick();
		CheckActivity check = next(CheckActivity.class);
		ListView list = check.findViewById(R.id.lv_check);
		waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		assertEquals("张奶奶", text(list.getChildAt(0), R.id.tx_check_name));
		// The newest request, in row 0, is refused, and the older one in row 1 is approved.
		list.getChildAt(0).findViewById(R.id.btn_check_unconfirm).performClick();
		waitForToast("已经拒绝该用户！");
		list.getChildAt(1).findViewById(R.id.btn_check_confirm).performClick();
		waitForToast("审核通过");
		shadowOf(list).populateItems();
		assertEquals("审核状态：审核拒绝", text(list.getChildAt(0), R.id.tx_check_state));
		assertEquals("审核状态：审核通过", text(list.getChildAt(1), R.id.tx_check_state));
		// A decided row hides its approve and refuse buttons.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.line_check_btn).getVisibility());
		// Each account's sign-in now follows its audit: the refused one gets this error and the
		// approved one gets code 1.
		assertEquals("账号未通过审核", login("13922223333", "x1").getString("error"));
		assertEquals(1, login("13900000002", "123456").getInt("code"));
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordAndFeedbackIsSent() throws Exception {
		MainActivity main = open("teacher");
		View me = meTab(main);
		me.findViewById(R.id.lin_update).performClick();
		View page = subPage(main, UpdatePSDFragment.class);
		// An empty form fails first on the old password.
		page.findViewById(R.id.tx_update).performClick();
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.ed_oldpsd)).setText("bad");
		((EditText) page.findViewById(R.id.ed_psd)).setText("654321");
		((EditText) page.findViewById(R.id.ed_psd2)).setText("654320");
		page.findViewById(R.id.tx_update).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.ed_psd2)).setText("654321");
		page.findViewById(R.id.tx_update).performClick();
		// A wrong old password is reported only after the server answers, and the sub-page stays
		// open.
		waitForToast("原密码错误");
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment).getVisibility());
		((EditText) page.findViewById(R.id.ed_oldpsd)).setText("123456");
		page.findViewById(R.id.tx_update).performClick();
		waitForToast("密码修改成功");
		// Success pops the sub-page and shows the tabs again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.lin_page).getVisibility());
		// The new password now signs in against the server.
		assertEquals(1, login("teacher", "654321").getInt("code"));

		me.findViewById(R.id.lin_feedback).performClick();
		View feedback = subPage(main, FeedbackFragment.class);
		// The feedback page reuses the ids ed_psd2 and tx_update for its text box and send button,
		// and an empty text is refused first.
		feedback.findViewById(R.id.tx_update).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.ed_psd2)).setText("希望增加校车接送提醒");
		feedback.findViewById(R.id.tx_update).performClick();
		waitForToast("反馈成功");
		assertEquals(View.VISIBLE, main.findViewById(R.id.lin_page).getVisibility());
	}

	@Test
	public void settingsSwitchTheNoticeAndLogOut() throws Exception {
		MainActivity main = open("teacher");
		meTab(main).findViewById(R.id.tx_exit).performClick();
		SettingActivity setting = next(SettingActivity.class);
		// The receive-notice row is visible, and one tap turns its toggle on.
		assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_receive).getVisibility());
		setting.findViewById(R.id.togl_receive).performClick();
		assertTrue(((CompoundButton) setting.findViewById(R.id.togl_receive)).isChecked());
		setting.findViewById(R.id.btn_logout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("确定要退出登录吗？", text(popup.getContentView(), R.id.tv_text));
		// Confirming logout finishes both the settings and main screens. It removes the saved
		// userId but keeps the account name for the login screen.
		popup.getContentView().findViewById(R.id.tv_left_btn).performClick();
		LoginActivity login = next(LoginActivity.class);
		assertTrue(setting.isFinishing() && main.isFinishing());
		assertNull(login.getSharedPreferences("user", 0).getString("userId", null));
		assertEquals("teacher", text(login, R.id.ed_account));
	}
}
