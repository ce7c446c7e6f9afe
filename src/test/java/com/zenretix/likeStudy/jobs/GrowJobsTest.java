/*
 * Robolectric tests that drive the app's Grow tab and the screens it opens, signing in as a
 * teacher, a second teacher or a parent. They assert on the texts, started intents and toasts that
 * the server's data produces. Each test signs in through the inherited signIn and opens the tab
 * with growTab once the first class's students are loaded. It then clicks views and polls with
 * waitFor until asynchronous loads show up. Robolectric records a startActivity call instead of
 * launching the activity, so a test reads the next started intent, builds that activity itself and
 * hands its result back with receiveResult. Sub-pages shown inside MainActivity are reached
 * through the last entry of AppContext's fragmentlist, and the sliding student picker through the
 * latest popup window.
 */
package com.zenretix.likeStudy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.ServerTest;
import com.zenretix.likeStudy.activity.EditCommentActivity;
import com.zenretix.likeStudy.activity.EditPhotoActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.activity.MorningCheckObserveActivity;
import com.zenretix.likeStudy.activity.PersonPhotosActivity;
import com.zenretix.likeStudy.adapter.MyHListAdapter;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.Student;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Grow tab (成长), from sign-in through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GrowJobsTest extends ServerTest {

	@Test
	public void headerShowsTheStudentAndFollowsTheSlidingDialogsPick() throws Exception {
		MainActivity main = signIn("teacher");
		View grow = growTab(main);
		tapBanner(grow); // before the banner has loaded: nothing to open
		// With nothing loaded yet, the tap must start no activity at all, so the recorded queue of
		// started intents is still empty.
		assertNull(shadowOf(main).getNextStartedActivity());
		// The result text is the last header field awaited; the name, class, discipline and health
		// fields are read right after it.
		waitFor(() -> "5.0".equals(text(grow, R.id.tx_student_result)));
		assertEquals("张小明", text(grow, R.id.tx_student_name));
		assertEquals("小一班", text(grow, R.id.tx_student_class));
		assertEquals("A", text(grow, R.id.tx_student_discipline));
		assertEquals("良好", text(grow, R.id.tx_student_health));
		// Once lin_count holds exactly one child, the same tap is expected to start an activity
		// whose data string is the banner's web address.
		waitFor(() -> ((LinearLayout) grow.findViewById(R.id.lin_count)).getChildCount() == 1);
		tapBanner(grow);
		assertEquals("https://www.example.com/grow", shadowOf(main).getNextStartedActivity().getDataString());

		// The right-hand title icon opens the sliding student picker as a popup, which slidingList
		// then finds.
		main.findViewById(R.id.img_right).performClick();
		// Picking the second student reloads the header, so the result switches from 5.0 to 4.0
		// and a sign line appears.
		pick(slidingList(), "王小红");
		waitFor(() -> "4.0".equals(text(grow, R.id.tx_student_result)));
		assertEquals("王小红", text(grow, R.id.tx_student_name));
		assertEquals("优秀", text(grow, R.id.tx_student_health));
		assertEquals("吃饭有进步，继续加油。", text(grow, R.id.tx_student_sign));
	}

	@Test
	public void personalAlbumListsLikesOpensPostsAndReturnsThePickedStudent() throws Exception {
		MainActivity main = signIn("teacher");
		View grow = growTab(main);
		grow.findViewById(R.id.tx_clipping).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The album activity is built from the exact intent the Grow tab started, so it sees the
		// same extras.
		PersonPhotosActivity album = Robolectric.buildActivity(PersonPhotosActivity.class, open).setup().get();
		assertEquals("成长相册", text(album.getWindow().getDecorView(), R.id.tx_title));
		ListView list = ((PullToRefreshListView) album.findViewById(R.id.photos_ptrlist)).getRefreshableView();
		// The first post is read at adapter position 1, not 0.
		View row = row(list, 1);
		assertEquals("小明的周末", text(row, R.id.tx_title));
		assertEquals("(1)", text(row, R.id.tx_count));

		row.findViewById(R.id.lin_praise).performClick();
		// The row is looked up again inside the wait because the list may rebuild its child views
		// after the like is saved.
		waitFor(() -> "1".equals(text(row(list, 1), R.id.tx_praise)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		list.performItemClick(row, 1, 0);
		// Tapping the row opens the post with its title passed as the photoTitle extra. Tapping
		// its photo instead passes a list of photo paths, here with one entry.
		assertEquals("小明的周末", shadowOf(album).getNextStartedActivity().getStringExtra("photoTitle"));
		row(list, 1).findViewById(R.id.img_photo).performClick();
		assertEquals(1, shadowOf(album).getNextStartedActivity().getStringArrayListExtra("photos").size());

		album.findViewById(R.id.img_right).performClick();
		Intent post = shadowOf(album).getNextStartedActivity();
		// The album passes the current student's id, "1" here, to the post editor.
		assertEquals("1", post.getStringExtra("id"));
		EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, post).setup().get();
		((EditText) edit.findViewById(R.id.ed_title)).setText("画画");
		((EditText) edit.findViewById(R.id.ed_description)).setText("我的画");
		((EditText) edit.findViewById(R.id.ed_body)).setText("画了一只猫");
		File png = File.createTempFile("cat", ".png");
		png.deleteOnExit();
		// The file gets only the four leading bytes of the PNG signature, enough to be a non-empty
		// file with a PNG name.
		Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		// The editor takes the picked image path from this static field when it receives the
		// request-1 OK result faked on the next line.
		MyHListAdapter.path = png.getPath();
		shadowOf(edit).callOnActivityResult(1, Activity.RESULT_OK, null);
		edit.findViewById(R.id.tx_send).performClick();
		waitFor(edit::isFinishing);
		// The album is handed result code 100 for the post intent. It then reloads, and the new
		// post is expected at position 1 with three entries in all.
		shadowOf(album).receiveResult(post, 100, null);
		waitFor(() -> list.getAdapter().getCount() == 3 && "画画".equals(text(row(list, 1), R.id.tx_title)));

		album.findViewById(R.id.tx_select).performClick();
		// Choosing another student from the album's own picker reloads the album, and that student
		// has a single entry.
		pick(slidingList(), "王小红");
		waitFor(() -> list.getAdapter().getCount() == 1);
		album.finish();
		// The album's own result code and intent are forwarded, so the Grow tab switches to the
		// student picked in the album.
		shadowOf(main).receiveResult(open, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		waitFor(() -> "4.0".equals(text(grow, R.id.tx_student_result)));
		assertEquals("王小红", text(grow, R.id.tx_student_name));
	}

	@Test
	public void teacherAddsAWeeklyCommentWithAGradeAndItShows() throws Exception {
		MainActivity main = signIn("teacher");
		growTab(main).findViewById(R.id.tx_comment).performClick();
		// Tapping tx_comment makes MainActivity show the comment sub-page, which becomes the last
		// entry of fragmentlist.
		View page = subPage(main);
		waitFor(() -> "总评：A".equals(text(page, R.id.tx_final_comment)));
		assertEquals("本周表现很好，主动帮助同学。", text(page, R.id.tx_comment));
		assertEquals("张小明", text(page, R.id.tx_name));

		page.findViewById(R.id.rel_right).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		// The add-comment screen opens from rel_right; grade index 2 is expected to show as an
		// overall B once it is saved.
		EditCommentActivity edit = Robolectric.buildActivity(EditCommentActivity.class, add).setup().get();
		((Spinner) edit.findViewById(R.id.tx_grade)).setSelection(2);
		((EditText) edit.findViewById(R.id.ed_comment)).setText("会自己穿衣服了。");
		edit.findViewById(R.id.tx_send).performClick();
		waitFor(edit::isFinishing);
		// Only the editor's result code is passed back, and that is enough for the comment page to
		// reload and show the new grade and text.
		shadowOf(main).receiveResult(add, shadowOf(edit).getResultCode(), null);
		waitFor(() -> "总评：B".equals(text(page, R.id.tx_final_comment)));
		assertEquals("会自己穿衣服了。", text(page, R.id.tx_comment));
	}

	@Test
	public void healthRecordAndTheForumPage() throws Exception {
		MainActivity main = signIn("teacher");
		growTab(main).findViewById(R.id.tx_healthinfo).performClick();
		View page = subPage(main);
		waitFor(() -> "105cm".equals(text(page, R.id.tx_height)));
		assertEquals("17.5kg", text(page, R.id.tx_weight));
		assertEquals("男", text(page, R.id.tx_sex));
		assertEquals("800", text(page, R.id.tx_lung_capacity));
		assertEquals("95次/分钟", text(page, R.id.tx_heart_rate));
		assertEquals("无", text(page, R.id.tx_color_blindness));
		assertEquals("良好", text(page, R.id.tx_comments));
		assertEquals("健康", text(page, R.id.tx_remark));

		// Going back and then waiting once lets the health page close before the Grow tab is read
		// again.
		page.findViewById(R.id.rel_back).performClick();
		waitFor(() -> true);
		View grow = growTab(main);
		grow.findViewById(R.id.tx_healthy).performClick();
		WebView web = (WebView) subPage(main).findViewById(R.id.web);
		// The healthy link opens a sub-page whose WebView loads the forum page. The shadow records
		// the last URL given to loadUrl.
		assertEquals("http://forum.example/forum.php", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void parentsChildrenShowPointsAndGradeAndOpenTheResults() throws Exception {
		MainActivity main = signIn("parent");
		main.findViewById(R.id.lin_me).performClick();
		// Index 4 is the Me tab's position in the main view pager.
		View me = tabPage(main, 4);
		me.findViewById(R.id.lin_students).performClick();
		View students = subPage(main);
		ListView list = (ListView) students.findViewById(R.id.list_students);
		// In the list of a parent's children, the score and discipline carry a 分 suffix that the
		// Grow header leaves off.
		waitFor(() -> list.getChildCount() == 1 && "5.0分".equals(text(list.getChildAt(0), R.id.tx_student_result)));
		assertEquals("张小明", text(list.getChildAt(0), R.id.tx_student_name));
		assertEquals("A分", text(list.getChildAt(0), R.id.tx_student_discipline));

		list.getChildAt(0).findViewById(R.id.tx_student_result).performClick();
		View results = subPage(main);
		ListView forms = (ListView) results.findViewById(R.id.resutlslist);
		// The results page is ready only when the adapter holds three forms and at least one row
		// has been laid out.
		waitFor(() -> forms.getAdapter().getCount() == 3 && forms.getChildCount() > 0);
		assertEquals("张小明", text(results, R.id.tx_name));
		assertEquals("5分", text(forms.getChildAt(0), R.id.tx_value));
	}

	@Test
	public void morningChecksListAndAParentsReminderIsStoredAndListed() throws Exception {
		MainActivity main = signIn("parent");
		growTab(main).findViewById(R.id.tx_morningcheck).performClick();
		View page = subPage(main);
		ListView list = (ListView) page.findViewById(R.id.resutlslist);
		// Both the adapter count and the laid-out child count must reach 2 before rows are read by
		// child index.
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals("体温：36.7℃", text(list.getChildAt(0), R.id.tv_temperature));
		assertEquals("送药：是", text(list.getChildAt(0), R.id.tv_take_pills));
		assertEquals("观察：否", text(list.getChildAt(1), R.id.tv_observe));

		page.findViewById(R.id.rel_right).performClick();
		Intent remind = shadowOf(main).getNextStartedActivity();
		MorningCheckObserveActivity observe = Robolectric.buildActivity(MorningCheckObserveActivity.class, remind).setup().get();
		((CheckBox) observe.findViewById(R.id.cbox_take_pills)).setChecked(true);
		((CheckBox) observe.findViewById(R.id.cbox_observe)).setChecked(true);
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		observe.findViewById(R.id.tv_date).performClick();
		// The date field opens a popup date picker. Setting year, month and day to tomorrow and
		// submitting writes it back in ISO form, for example 2-digit month and day.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((NumberPicker) picker.findViewById(R.id.year)).setValue(tomorrow.getYear());
		((NumberPicker) picker.findViewById(R.id.month)).setValue(tomorrow.getMonthValue());
		((NumberPicker) picker.findViewById(R.id.day)).setValue(tomorrow.getDayOfMonth());
		picker.findViewById(R.id.tv_date_submit).performClick();
		assertEquals(tomorrow.toString(), text(observe.getWindow().getDecorView(), R.id.tv_date));
		observe.findViewById(R.id.rel_right).performClick();
		waitFor(observe::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		shadowOf(main).receiveResult(remind, shadowOf(observe).getResultCode(), null);
		// The new reminder is expected first, with its time shown as the picked date at midnight.
		// It is marked as observed and taking pills, and it has no temperature.
		waitFor(() -> list.getAdapter().getCount() == 3 && (tomorrow + " 00:00").equals(text(row(list, 0), R.id.tv_time)));
		assertEquals("体温：无", text(list.getChildAt(0), R.id.tv_temperature));
		assertEquals("观察：是", text(list.getChildAt(0), R.id.tv_observe));
		assertEquals("送药：是", text(list.getChildAt(0), R.id.tv_take_pills));
		assertEquals("洗漱：否", text(list.getChildAt(0), R.id.tv_hygiene));
	}

	// ------------------------------------------------------------ rules the jobs rest on

	@Test
	public void pointsThatAreNotWholeNumbersAreSummed() throws Exception {
		// This account's first student has a fractional score, so the header shows 4.5 and the
		// first results form shows 4.5分.
		MainActivity main = signIn("teacher2");
		View grow = growTab(main);
		waitFor(() -> "4.5".equals(text(grow, R.id.tx_student_result)));
		assertEquals("刘小强", text(grow, R.id.tx_student_name));
		grow.findViewById(R.id.tx_results).performClick();
		ListView forms = (ListView) subPage(main).findViewById(R.id.resutlslist);
		waitFor(() -> forms.getAdapter().getCount() == 3 && forms.getChildCount() > 0);
		assertEquals("4.5分", text(forms.getChildAt(0), R.id.tx_value));
	}

	@Test
	public void aSwitchedStudentCarriesItsClassAndEmptyRecordsShowNone() throws Exception {
		MainActivity main = signIn("teacher");
		View grow = growTab(main);
		waitFor(() -> "5.0".equals(text(grow, R.id.tx_student_result)));
		main.findViewById(R.id.img_right).performClick();
		ListView sliding = slidingList();
		// The student is in the second class, so that class is expanded first and its student rows
		// loaded before the pick.
		pickClass(sliding, "小二班");
		pick(sliding, "陈小华");
		// A student without records shows "/" as the score and 无 (none) for health.
		waitFor(() -> "/".equals(text(grow, R.id.tx_student_result)));
		assertEquals("小二班", text(grow, R.id.tx_student_class));
		assertEquals("无", text(grow, R.id.tx_student_health));

		grow.findViewById(R.id.tx_realtime).performClick();
		// The real-time link passes the switched student's class name, not the first class's.
		assertEquals("小二班", shadowOf(main).getNextStartedActivity().getStringExtra("className"));

		// leaving the album without a pick keeps the student
		grow.findViewById(R.id.tx_clipping).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		PersonPhotosActivity album = Robolectric.buildActivity(PersonPhotosActivity.class, open).setup().get();
		album.finish();
		shadowOf(main).receiveResult(open, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// Finishing the album without a pick returns no student, so after one wait the header
		// still shows the student picked before.
		waitFor(() -> true);
		assertEquals("陈小华", text(grow, R.id.tx_student_name));
		assertEquals("小二班", text(grow, R.id.tx_student_class));

		grow.findViewById(R.id.tx_healthinfo).performClick();
		View page = subPage(main);
		// The health record of a student with no data shows 无 in every field.
		waitFor(() -> "无".equals(text(page, R.id.tx_height)));
		assertEquals("无", text(page, R.id.tx_sex));
		assertEquals("无", text(page, R.id.tx_lung_capacity));
		assertEquals("无", text(page, R.id.tx_comments));
	}

	@Test
	public void aCommentNeedsAGradeAndTextAndOnlyTeachersWriteOne() throws Exception {
		MainActivity main = signIn("teacher");
		growTab(main).findViewById(R.id.tx_comment).performClick();
		subPage(main).findViewById(R.id.rel_right).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		EditCommentActivity edit = Robolectric.buildActivity(EditCommentActivity.class, add).setup().get();
		((EditText) edit.findViewById(R.id.ed_comment)).setText("很好");
		edit.findViewById(R.id.tx_send).performClick();
		// If the grade spinner is left at its default, sending only raises a please-choose-a-grade
		// toast.
		assertEquals("请选择评价等级", ShadowToast.getTextOfLatestToast());
		((Spinner) edit.findViewById(R.id.tx_grade)).setSelection(1);
		((EditText) edit.findViewById(R.id.ed_comment)).setText(" ");
		edit.findViewById(R.id.tx_send).performClick();
		// A comment of a single space counts as empty: the toast says the comment can't be empty,
		// and the editor stays open.
		waitFor(() -> "点评内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		// The teacher's MainActivity is finished so that the parent's sign-in starts a fresh one.
		main.finish();

		MainActivity parent = signIn("parent");
		growTab(parent).findViewById(R.id.tx_comment).performClick();
		View page = subPage(parent);
		waitFor(() -> "总评：A".equals(text(page, R.id.tx_final_comment)));
		// For a parent, the comment page hides the add icon.
		assertEquals(View.GONE, page.findViewById(R.id.img_right).getVisibility());
	}

	@Test
	public void aSecondLikeIsRefusedAndNotCounted() throws Exception {
		MainActivity main = signIn("parent");
		growTab(main).findViewById(R.id.tx_clipping).performClick();
		PersonPhotosActivity album = Robolectric.buildActivity(PersonPhotosActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = ((PullToRefreshListView) album.findViewById(R.id.photos_ptrlist)).getRefreshableView();
		row(list, 1).findViewById(R.id.lin_praise).performClick();
		waitFor(() -> "1".equals(text(row(list, 1), R.id.tx_praise)));
		row(list, 1).findViewById(R.id.lin_praise).performClick();
		// The second like is refused with an already-liked toast, and the count stays at 1.
		waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(row(list, 1), R.id.tx_praise));
	}

	// ------------------------------------------------------------ helpers

	/** Opens the Grow tab once the first class's students have arrived, and returns its page. */
	private View growTab(MainActivity main) throws Exception {
		// The tab is opened only after the first class's students have arrived, so the header has
		// a student to load.
		waitFor(() -> firstStudents() > 0);
		main.findViewById(R.id.lin_grow).performClick();
		return tabPage(main, 2);
	}

	/**
	 * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so position 2
	 * finds the Grow page and position 4 the Me page. The one-slot array lets the lambda store the
	 * view it found, since a lambda can only read effectively final locals.
	 */
	private static View tabPage(MainActivity main, int i) throws Exception {
		View[] page = new View[1];
		waitFor(() -> (page[0] = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mynewviewpager + ":" + i).getView()) != null);
		return page[0];
	}

	/** The sub-page MainActivity.toFragment shows, once its view exists. */
	private static View subPage(MainActivity main) throws Exception {
		Fragment[] f = new Fragment[1];
		// The newest sub-page is the last element of fragmentlist. The wait lasts until that
		// element exists and its view has been created.
		waitFor(() -> (f[0] = AppContext.getInstance().fragmentlist.get(AppContext.getInstance().fragmentlist.size() - 1)) != null
				&& f[0].getView() != null);
		return f[0].getView();
	}

	/** The laid-out row of adapter position i, once it is shown. */
	private static View row(ListView list, int i) throws Exception {
		// Only laid-out rows exist as children, so the wait lasts until position i is visible. The
		// child index is i minus the first visible position; for example, position 1 with position
		// 0 on screen is child 1.
		waitFor(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= i && list.getLastVisiblePosition() >= i);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static int firstStudents() {
		// The first value of mData is read, and then that value's first element.
		Object first = AppContext.mData.values().iterator().next().get(0);
		// If that element isn't a Clazz, 1 is returned, so the wait in growTab ends at once.
		return first instanceof Clazz ? ((Clazz) first).getStudentsList().size() : 1;
	}

	private static ListView slidingList() {
		// The sliding picker is the most recently shown popup window. Its content view holds the
		// list of classes and students.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.sliding_list);
	}

	/** Taps the row of the named student in a MyExListView list. */
	private static void pick(ListView list, String name) throws Exception {
		// Rows are scanned on each poll because the student rows may not have loaded yet. The
		// click passes no view and uses the position as both position and id.
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object row = list.getAdapter().getItem(i);
				if (row instanceof Student && name.equals(((Student) row).getStudentName())) {
					list.performItemClick(null, i, i);
					return true;
				}
			}
			return false;
		});
		// The always-true wait is kept for its effect between checks, giving the pick's follow-up
		// work a turn before the caller asserts.
		waitFor(() -> true);
	}

	/** Taps a class row of a MyExListView list, then waits until its students are shown. */
	private static void pickClass(ListView list, String name) throws Exception {
		waitFor(() -> true);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof Clazz && name.equals(((Clazz) row).getClazzName())) {
				list.performItemClick(null, i, i);
				int at = i;
				// Each check idles the main looper for 200 ms. The class counts as expanded once a
				// Student sits right after it; for example, a class at 3 needs a Student at 4.
				waitFor(() -> {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
					return list.getAdapter().getCount() > at + 1 && list.getAdapter().getItem(at + 1) instanceof Student;
				});
				return;
			}
		}
		// Reaching here means no class row had that name, so the test fails with the name in its
		// message.
		throw new AssertionError("no class " + name);
	}

	/** A single tap (down and up in place) on the Grow tab's banner. */
	private static void tapBanner(View grow) {
		View banner = grow.findViewById(R.id.viewpage);
		// Down and up share time 0 and the point (5, 5), so the banner sees a tap with no
		// movement.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static String text(View root, int id) {
		// The found view must be a TextView or subclass; a missing id fails with a null pointer.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
