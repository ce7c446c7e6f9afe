/*
 * Walks the Class tab's entries through the real screens for the "teacher" and "head" accounts.
 * classTab clicks the tab and returns the pager page at position 1; tapEntry clicks one of its
 * grid entries and returns any intent that click started. Started activities are built explicitly
 * with Robolectric, and an editor's result is handed back with receiveResult so the list screen
 * can reload. The week course and homework entries instead swap a fragment into MainActivity,
 * reached through subPage. rows, row and rowText index data rows only, skipping header views, and
 * all list checks go through waitFor because answers arrive asynchronously.
 */
package com.zenretix.likeStudy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenretix.likeStudy.Config;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.ServerTest;
import com.zenretix.likeStudy.activity.ClassPhotosActivity;
import com.zenretix.likeStudy.activity.EditNoticeActivity;
import com.zenretix.likeStudy.activity.EditPhotoActivity;
import com.zenretix.likeStudy.activity.EditWorkActivity;
import com.zenretix.likeStudy.activity.EnterLeaveActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.activity.NoticeActivity;
import com.zenretix.likeStudy.activity.PhotosActivity;
import com.zenretix.likeStudy.activity.PhotosWebActivity;
import com.zenretix.likeStudy.adapter.MyHListAdapter;
import com.zenretix.likeStudy.fragment.HomeWorkFragment;
import com.zenretix.likeStudy.fragment.WeekCourseFragment;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.view.HorizontalListView;
import com.zenretix.likeStudy.view.MyViewPage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Class tab's jobs, from sign-in through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest extends ServerTest {

	/** Signs in and opens the Class tab; returns its page view. */
	private View classTab(MainActivity main) throws Exception {
		// The tab's button id is used as the layout spells it.
		main.findViewById(R.id.lin_calzz).performClick();
		waitFor(() -> true);
		// Pager position 1 is the Class page under FragmentPagerAdapter's tag scheme.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mynewviewpager + ":1").getView();
	}

	/** Taps a grid entry of the Class tab and returns the intent it started. */
	private Intent tapEntry(MainActivity main, View page, int position) {
		GridView grid = (GridView) page.findViewById(R.id.grid_school);
		// Passes a freshly built entry view with id 0, the way a real click reaches the grid's
		// listener.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		// Entries that swap a sub-page into MainActivity start no activity, so callers opening
		// those ignore this return value.
		return shadowOf(main).getNextStartedActivity();
	}

	/** The sub-page (MainActivity.toFragment) now shown, once its view is there. */
	private static View subPage(MainActivity main, Class<?> type) throws Exception {
		// Both the fragment type and its view are waited for, since the fragment can be attached
		// before its view is created.
		waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment))
				&& main.getSupportFragmentManager().findFragmentById(R.id.fragment).getView() != null);
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
	}

	private static int rows(ListView list) {
		// Counts data rows only: 0 when no adapter is set yet, otherwise the adapter count minus
		// headers and footers, so a footer such as load-more is not counted.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row whose view with this id shows the text, or -1. */
	private static int rowWith(ListView list, int id, String text) {
		// Linear scan over data rows; the first match wins.
		for (int i = 0; i < rows(list); i++)
			if (rowText(list, i, id).equals(text))
				return i;
		return -1;
	}

	/** The buttons of a homework row's swipe menu (shown by swiping the row to the left). */
	private static ViewGroup swipeMenu(ListView list, int row) {
		// The swipe menu's buttons sit in the row view's second child; an empty menu means no
		// action is allowed on that row.
		return (ViewGroup) ((ViewGroup) row(list, row)).getChildAt(1);
	}

	/** A finger pulled down from the top of the view. */
	private static void pullDown(View v) {
		// One gesture that starts 20 px from the top and moves to 340 px over 150 ms, far enough
		// to trigger a pull-to-refresh.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 80, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 340, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 340, 0));
	}

	private static String today() {
		// ISO date text such as 2024-03-05, the form the screens print for dates.
		return LocalDate.now(ZoneId.systemDefault()).toString();
	}

	private static View row(ListView list, int row) {
		AdapterView<?> parent = list;
		// Offsets by the header count so row 0 is the first data row.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, parent);
	}

	private static String rowText(ListView list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	private static PopupWindow latestPopup() {
		// The class picker is a popup window, found as the latest popup shown in the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks a class in the class picker (SlidingDialog) the view opens. */
	private static void pickClass(View select, int position) {
		select.performClick();
		ListView classes = (ListView) latestPopup().getContentView().findViewById(R.id.sliding_list);
		// Picks the class with a freshly built row view, as a real tap would deliver it.
		classes.performItemClick(classes.getAdapter().getView(position, null, classes), position, 0);
	}

	@Test
	public void bannersAdvancePastTheThirdAndUnreadClassNewsShowsTheBadge() throws Exception {
		// The tab asks for the badge when its page is built with the classes already loaded, as on signing in again.
		signIn("teacher");
		View page = classTab(signIn("teacher"));
		MyViewPage pager = (MyViewPage) page.findViewById(R.id.viewpage);
		// Waits for four banners, then checks one indicator dot per banner.
		waitFor(() -> pager.getAdapter().getCount() == 4);
		assertEquals(4, ((LinearLayout) page.findViewById(R.id.lin_count)).getChildCount());
		GridView grid = (GridView) page.findViewById(R.id.grid_school);
		// Grid entry 1 is class news; its badge shows once the unread check has answered.
		waitFor(() -> grid.getChildCount() > 1
				&& grid.getChildAt(1).findViewById(R.id.img_has).getVisibility() == View.VISIBLE);
		// the user turns to the third banner (settled: the pager keeps only its neighbours attached);
		// the next tick goes on to the fourth
		pager.setCurrentItem(2, false);
		waitFor(() -> pager.getCurrentItem() != 2);
		// The automatic tick moves the pager on by exactly one, from index 2 to 3.
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void classAlbumListsLikesOpensSharesAndATeacherPosts() throws Exception {
		MainActivity main = signIn("teacher");
		Intent open = tapEntry(main, classTab(main), 0);
		assertEquals(ClassPhotosActivity.class.getName(), open.getComponent().getClassName());
		ClassPhotosActivity album = Robolectric.buildActivity(ClassPhotosActivity.class, open).setup().get();
		assertEquals("班级相册", ((TextView) album.findViewById(R.id.tx_title)).getText().toString());
		assertEquals("小班小一班", ((TextView) album.findViewById(R.id.tx_selected)).getText().toString());
		ListView list = (ListView) album.findViewById(android.R.id.list);
		// The teacher's first class has one album post in the seeded data.
		waitFor(() -> rows(list) == 1);
		assertEquals("小一班手工课", rowText(list, 0, R.id.tx_title));
		assertEquals("(1)", rowText(list, 0, R.id.tx_count));

		// like: counted once by the server and on the row
		row(list, 0).findViewById(R.id.lin_praise).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row's like counter goes from none to 1 after the server accepts the like.
		assertEquals("1", rowText(list, 0, R.id.tx_praise));

		// open the post, then its pictures with the share link on BASE_URL
		list.performItemClick(row(list, 0), 1, 0);
		// Opening the post starts the web view screen with the post's title as an extra.
		Intent web = shadowOf(album).getNextStartedActivity();
		assertEquals(PhotosWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("小一班手工课", web.getStringExtra("photoTitle"));
		Robolectric.buildActivity(PhotosWebActivity.class, web).setup();
		row(list, 0).findViewById(R.id.img_photo).performClick();
		Intent photos = shadowOf(album).getNextStartedActivity();
		assertEquals(PhotosActivity.class.getName(), photos.getComponent().getClassName());
		// The picture list holds full links ending in the album file's path.
		assertTrue(photos.getStringArrayListExtra("photos").get(0).endsWith("/files/album3.png"));
		Robolectric.buildActivity(PhotosActivity.class, photos).setup();
		String share = photos.getStringExtra("targetUrl");
		assertTrue(share.startsWith(Config.BASE_URL + "/shareSchool.html?shareType=2&shareId="));
		// Opens the share link over real HTTP; the page it serves must contain the post title.
		try (InputStream in = new URL(share).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("小一班手工课"));
		}

		// the teacher posts to the class shown, with a picture from the camera
		album.findViewById(R.id.img_right).performClick();
		Intent editIntent = shadowOf(album).getNextStartedActivity();
		// The album editor is opened with type 2.
		assertEquals(2, editIntent.getIntExtra("type", 0));
		EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, editIntent).setup().get();
		assertEquals("小班小一班", ((TextView) edit.findViewById(R.id.tx_class)).getText().toString());
		((EditText) edit.findViewById(R.id.ed_title)).setText("小一班画画");
		((EditText) edit.findViewById(R.id.ed_description)).setText("我们的画");
		((EditText) edit.findViewById(R.id.ed_body)).setText("今天画了大树。");
		HorizontalListView pictures = (HorizontalListView) edit.findViewById(R.id.hlist_pictrue);
		// Tapping the first picture slot opens a popup; its middle button starts the camera.
		pictures.getAdapter().getView(0, null, pictures).performClick();
		latestPopup().getContentView().findViewById(R.id.tv_middle_btn).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivity();
		// Writes a small file at MyHListAdapter.path, where the camera's picture is expected,
		// before reporting RESULT_OK, so the editor finds a picture to send.
		Files.write(new File(MyHListAdapter.path).toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		edit.findViewById(R.id.tx_send).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Hands the editor's result back to the album, which reloads and lists the new post first.
		shadowOf(album).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> rows(list) == 2);
		assertEquals("小一班画画", rowText(list, 0, R.id.tx_title));

		// another class from the picker: its own (empty) album
		pickClass(album.findViewById(R.id.tx_select), 1);
		// The picker's second class replaces the selection text and reloads the list.
		assertEquals("小班小二班", ((TextView) album.findViewById(R.id.tx_selected)).getText().toString());
		waitFor(() -> rows(list) == 0);
	}

	@Test
	public void classNewsOfThePickedClassAndATeacherPostsOne() throws Exception {
		MainActivity main = signIn("teacher");
		Intent open = tapEntry(main, classTab(main), 1);
		NoticeActivity news = Robolectric.buildActivity(NoticeActivity.class, open).setup().get();
		assertEquals("班级新闻", ((TextView) news.findViewById(R.id.tx_title)).getText().toString());
		ListView list = (ListView) news.findViewById(android.R.id.list);
		waitFor(() -> rows(list) == 2);
		assertEquals("春游报名", rowText(list, 0, R.id.tx_title));
		assertEquals("手工课材料", rowText(list, 1, R.id.tx_title));

		news.findViewById(R.id.img_right).performClick();
		Intent editIntent = shadowOf(news).getNextStartedActivity();
		// The news editor is opened with type 15.
		assertEquals(15, editIntent.getIntExtra("type", 0));
		EditNoticeActivity edit = Robolectric.buildActivity(EditNoticeActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.ed_title)).setText("家长会");
		((EditText) edit.findViewById(R.id.ed_description)).setText("周五开家长会");
		((EditText) edit.findViewById(R.id.ed_body)).setText("周五下午四点在小一班开家长会。");
		edit.findViewById(R.id.tx_send).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		shadowOf(news).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> rows(list) == 3 && rowText(list, 0, R.id.tx_title).equals("家长会"));

		// the other class has no news
		pickClass(news.findViewById(R.id.tx_select), 1);
		// Unlike the album, news shows the class name without the grade.
		assertEquals("小二班", ((TextView) news.findViewById(R.id.tx_selected)).getText().toString());
		waitFor(() -> rows(list) == 0);
	}

	@Test
	public void weekCourseShowsThisWeeksLessonsAndATeacherAddsOneOnItsDay() throws Exception {
		MainActivity main = signIn("teacher");
		tapEntry(main, classTab(main), 2);
		View page = subPage(main, WeekCourseFragment.class);
		assertEquals("每周课程", ((TextView) page.findViewById(R.id.tx_title)).getText().toString());
		ListView list = (ListView) page.findViewById(R.id.list_course);
		// 小一班 has a lesson on each of the days -3..3 around today: those of this week show
		LocalDate today = LocalDate.now(ZoneId.systemDefault()), monday = today.with(DayOfWeek.MONDAY);
		// Clamps the range to the week: on a Wednesday first is Monday (today-3 is Sunday) and
		// last is Saturday, so week is 6; on a Monday it runs Monday to Thursday, so week is 4.
		LocalDate first = today.minusDays(3).isBefore(monday) ? monday : today.minusDays(3);
		LocalDate last = today.plusDays(3).isAfter(monday.plusDays(6)) ? monday.plusDays(6) : today.plusDays(3);
		int week = (int) (last.toEpochDay() - first.toEpochDay()) + 1;
		waitFor(() -> rows(list) == week);
		long firstDay = first.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// The first row's label is the weekday DateUtil gives for the range's first day.
		assertEquals(DateUtil.getWeek(firstDay), rowText(list, 0, R.id.tx_eat_time));

		page.findViewById(R.id.img_right).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		// The course editor is opened with type 0, preset to the shown class and today's date.
		assertEquals(0, add.getIntExtra("type", -1));
		EditWorkActivity edit = Robolectric.buildActivity(EditWorkActivity.class, add).setup().get();
		assertEquals("小班小一班", ((TextView) edit.findViewById(R.id.tx_class)).getText().toString());
		assertEquals(today(), ((TextView) edit.findViewById(R.id.tx_date)).getText().toString());
		// Courses have no title field; sending with an empty body only toasts the prompt for
		// content.
		assertEquals(View.GONE, edit.findViewById(R.id.ed_title).getVisibility());
		edit.findViewById(R.id.tx_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.ed_body)).setText("上午：唱新歌");
		edit.findViewById(R.id.tx_send).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		shadowOf(main).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> rows(list) == week + 1);
		int added = rowWith(list, R.id.tx_eat_food, "上午：唱新歌");
		// The added lesson is labelled with today's weekday.
		assertEquals(DateUtil.getWeek(System.currentTimeMillis()), rowText(list, added, R.id.tx_eat_time));

		// 小二班 has no lessons
		ListView classes = (ListView) page.findViewById(R.id.list_class);
		// Picking the second class in the side list reloads the course list for that class.
		classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 0);
		waitFor(() -> rows(list) == 0);
	}

	@Test
	public void homeworkListsATeacherAddsOneAndEditsHisOwnThroughTheSwipeMenu() throws Exception {
		MainActivity main = signIn("teacher");
		tapEntry(main, classTab(main), 3);
		View page = subPage(main, HomeWorkFragment.class);
		assertEquals("每日作业", ((TextView) page.findViewById(R.id.tx_title)).getText().toString());
		ListView list = (ListView) page.findViewById(R.id.slist_course);
		// The first page must be full before the header-row texts are compared.
		waitFor(() -> rows(list) == 10); // a page: whole days, newest first
		assertEquals("亲子阅读", rowText(list, 0, R.id.tx_eat_time));
		assertEquals("读一本绘本，说说故事内容。", rowText(list, 0, R.id.tx_eat_food));
		assertEquals(today(), rowText(list, 0, R.id.tx_release_time));

		page.findViewById(R.id.img_right).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		EditWorkActivity edit = Robolectric.buildActivity(EditWorkActivity.class, add).setup().get();
		((EditText) edit.findViewById(R.id.ed_body)).setText("观察月亮的形状。");
		edit.findViewById(R.id.tx_send).performClick();
		// Homework needs a title; a body alone is refused with a prompt.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.ed_title)).setText("看月亮");
		edit.findViewById(R.id.tx_send).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		shadowOf(main).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> rowWith(list, R.id.tx_eat_time, "看月亮") >= 0);

		// his own row's swipe menu edits it
		int row = rowWith(list, R.id.tx_eat_time, "看月亮");
		// For a row this teacher created, the first swipe button is edit.
		TextView editButton = (TextView) swipeMenu(list, row).getChildAt(0);
		assertEquals("编辑", editButton.getText().toString());
		editButton.performClick();
		Intent change = shadowOf(main).getNextStartedActivity();
		EditWorkActivity edit2 = Robolectric.buildActivity(EditWorkActivity.class, change).setup().get();
		// The edit screen opens with the saved title filled in.
		assertEquals("看月亮", ((EditText) edit2.findViewById(R.id.ed_title)).getText().toString());
		((EditText) edit2.findViewById(R.id.ed_body)).setText("观察月亮，画下来。");
		edit2.findViewById(R.id.tx_send).performClick();
		waitFor(() -> edit2.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		shadowOf(main).receiveResult(change, shadowOf(edit2).getResultCode(), shadowOf(edit2).getResultIntent());
		waitFor(() -> rowWith(list, R.id.tx_eat_food, "观察月亮，画下来。") >= 0);
		// The edit replaces the old body rather than adding a row.
		assertEquals(-1, rowWith(list, R.id.tx_eat_food, "观察月亮的形状。"));
	}

	@Test
	public void homeworkLoadMoreGoesOnFromTheLastDayShownAndRefreshOrAnotherClassStartsOver() throws Exception {
		MainActivity main = signIn("teacher");
		tapEntry(main, classTab(main), 3);
		View page = subPage(main, HomeWorkFragment.class);
		ListView list = (ListView) page.findViewById(R.id.slist_course);
		waitFor(() -> rows(list) == 10);
		assertEquals("洗手练习", rowText(list, 9, R.id.tx_eat_time));
		// The adapter's last item is the load-more footer; this same view object is clicked again
		// later and its label read.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		more.performClick();
		// The next page starts after the last day shown and adds the two oldest entries, leaving
		// the first row unchanged.
		waitFor(() -> rows(list) == 12);
		assertEquals("亲子阅读", rowText(list, 0, R.id.tx_eat_time));
		assertEquals("种豆芽", rowText(list, 11, R.id.tx_eat_time));
		more.performClick(); // nothing older: the list stays
		// Waits until the footer's label returns to load-more, showing the request has finished,
		// before checking that nothing was added.
		waitFor(() -> "加载更多".equals(((TextView) more).getText().toString()));
		assertEquals(12, rows(list));

		pullDown(page.findViewById(R.id.pullrefreshlayout));
		// A pull refresh discards the extra rows and shows the first page again.
		waitFor(() -> rows(list) == 10);

		more.performClick();
		waitFor(() -> rows(list) == 12);
		ListView classes = (ListView) page.findViewById(R.id.list_class);
		classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 0);
		// Switching to the second class empties the list, and switching back starts again from the
		// first page of 10.
		waitFor(() -> rows(list) == 0);
		classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void onlyATeacherPostsToTheClassAndOnlyTheCreatorMayEditAHomework() throws Exception {
		MainActivity main = signIn("head");
		View tab = classTab(main);
		// The head sees six grid entries, including index 5 used by the pickup-notice test.
		assertEquals(6, ((GridView) tab.findViewById(R.id.grid_school)).getAdapter().getCount());
		tapEntry(main, tab, 3);
		View homework = subPage(main, HomeWorkFragment.class);
		ListView list = (ListView) homework.findViewById(R.id.slist_course);
		waitFor(() -> rows(list) == 10);
		// No add button for the head, and the empty swipe menu means he may not edit a row he did
		// not create.
		assertEquals(View.GONE, homework.findViewById(R.id.img_right).getVisibility());
		assertEquals(0, swipeMenu(list, 0).getChildCount());
		// The back key leaves the homework sub-page so the next entry can swap in the course page.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tapEntry(main, tab, 2);
		View course = subPage(main, WeekCourseFragment.class);
		assertEquals(View.GONE, course.findViewById(R.id.img_right).getVisibility());
		// Entries 0 and 1 start activities, so the album and news screens are built from
		// tapEntry's intent.
		ClassPhotosActivity album = Robolectric.buildActivity(ClassPhotosActivity.class, tapEntry(main, tab, 0)).setup().get();
		assertEquals(View.GONE, album.findViewById(R.id.img_right).getVisibility());
		NoticeActivity news = Robolectric.buildActivity(NoticeActivity.class, tapEntry(main, tab, 1)).setup().get();
		assertEquals(View.GONE, news.findViewById(R.id.img_right).getVisibility());
	}

	@Test
	public void pickUpNoticesOfTodayInTwoTabsWithPullRefresh() throws Exception {
		MainActivity main = signIn("teacher");
		Intent open = tapEntry(main, classTab(main), 5);
		EnterLeaveActivity notices = Robolectric.buildActivity(EnterLeaveActivity.class, open).setup().get();
		assertEquals("接送通知", ((TextView) notices.findViewById(R.id.tx_title)).getText().toString());
		assertEquals("小班小一班", ((TextView) notices.findViewById(R.id.tx_selected)).getText().toString());
		assertEquals("入园通知", ((TextView) notices.findViewById(R.id.tx_school)).getText().toString());
		ListView list = (ListView) notices.findViewById(android.R.id.list);
		// The arrival tab lists the class's two pickup records for today.
		waitFor(() -> rows(list) == 2);
		assertEquals("张小明", rowText(list, 0, R.id.tx_student_name));
		assertEquals("接送人：张伟", rowText(list, 0, R.id.tx_receiver));
		assertEquals("关系：爸爸", rowText(list, 0, R.id.tx_relationship));
		notices.findViewById(R.id.tx_teacher).performClick();
		// Switching to the second tab is checked without waiting, so its one row is shown from
		// data already loaded.
		assertEquals(1, rows(list));
		assertEquals("王小红", rowText(list, 0, R.id.tx_student_name));

		View ptr = notices.findViewById(R.id.notice_ptrlist);
		pullDown(ptr);
		// During a refresh the layout stays scrolled above the top, and returns to 0 once the
		// answer arrives.
		assertTrue(ptr.getScrollY() < 0); // refreshing until the answer comes
		waitFor(() -> ptr.getScrollY() == 0);
		assertEquals(1, rows(list));

		pickClass(notices.findViewById(R.id.tx_select), 1);
		assertEquals("小班小二班", ((TextView) notices.findViewById(R.id.tx_selected)).getText().toString());
		// Another class has no pickup records, so the list empties.
		waitFor(() -> rows(list) == 0);
	}
}
