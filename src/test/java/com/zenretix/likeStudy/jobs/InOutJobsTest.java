/*
 * Robolectric tests that sign in under a role, open a sub-page from the class tab's grid, and
 * drive the in/out record screens, the day-count filter and the address book against the server
 * that ServerTest provides. Each test taps widgets and then hands waitFor a condition that holds
 * once the asynchronous answers have reached the adapters, before it reads text, colour filters or
 * started intents. pickRow and pickDate act on the application's latest popup window, so each must
 * run right after the tap that opened that popup. day builds yyyy-MM-dd strings relative to the
 * current clock, so the expected dates move with the day the tests run.
 */
package com.zenretix.likeStudy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.ServerTest;
import com.zenretix.likeStudy.activity.EnterFilterActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.bean.Teacher;
import com.zenretix.likeStudy.util.DateUtil;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** In/out-of-school records (staff grid, a parent's child, the day counts) and the address book. */
@RunWith(RobolectricTestRunner.class)
public class InOutJobsTest extends ServerTest {

	@Before
	public void freshSelection() {
		// statics of the screens outlive a test
		MainActivity.currentStudent = null;
		MainActivity.clickItemDate = null;
	}

	@Test
	public void staffPickClassAndDateThenOpenAStudentsRecords() throws Exception {
		// The teacher role sees a class's student grid at position 4 of the class tab, while the
		// parent role gets the child's record list at the same position.
		MainActivity main = signIn("teacher");
		// The class screen is opened only once RequestUtil finds a first student in
		// AppContext.mData, so the grid has a class to start from.
		waitFor(() -> firstClassLoaded());
		View screen = openClassItem(main, 4);
		GridView grid = (GridView) screen.findViewById(R.id.grid_student);
		TextView label = (TextView) screen.findViewById(R.id.tx_class);
		// names joins the names in adapter order, so this checks both who is listed and their
		// order.
		waitFor(() -> names(grid).equals("王小红,张小明"));
		assertEquals("小班小一班", label.getText().toString());

		// Tapping the class label opens a drop-down of classes, and pickRow taps the row with the
		// given class name.
		screen.findViewById(R.id.tx_class).performClick();
		pickRow("小班小二班");
		waitFor(() -> names(grid).equals("陈小华"));
		assertEquals("小班小二班", label.getText().toString());
		// A non-null colour filter on the avatar is what marks it grey; the one student of this
		// class has no record today.
		assertNotNull(avatar(grid, 0).getColorFilter()); // no record today: grey

		screen.findViewById(R.id.tx_class).performClick();
		pickRow("小班小一班");
		// today's answer lands first, so it cannot overwrite yesterday's
		waitFor(() -> names(grid).equals("王小红,张小明"));
		// The date label opens the wheel date picker, and pickDate submits the day before today.
		screen.findViewById(R.id.tx_selectdate).performClick();
		pickDate(day(-1));
		// yesterday: 张小明 came and left, 王小红 only came
		waitFor(() -> names(grid).equals("王小红,张小明") && ((Student) grid.getAdapter().getItem(1)).getInOutList().size() == 2);
		// For yesterday the first student only came and shows no filter, while the second came and
		// left and is greyed.
		assertNull(avatar(grid, 0).getColorFilter());
		assertNotNull(avatar(grid, 1).getColorFilter());

		// Position 1 is the second student; the click replaces the fragment, so the wait compares
		// screen(main) with the old view and needs both of that student's records in the list.
		grid.performItemClick(null, 1, 1);
		waitFor(() -> screen(main) != screen && ((ListView) screen(main).findViewById(R.id.list_enter)).getAdapter().getCount() == 2);
		View enter = screen(main);
		assertEquals("张小明", text(enter, R.id.tx_name));
		// The record screen keeps the date picked in the grid rather than resetting to today.
		assertEquals(day(-1), text(enter, R.id.tx_date));
		assertEquals("08:02:00", text(enter, R.id.tx_etime));
		assertEquals("16:40:00", text(enter, R.id.tx_ltime));
	}

	@Test
	public void gridPutsStudentsWhoseLatestRecordIsLeaveFirstAndGreysThem() throws Exception {
		// Under the head role the same grid loads with today's records.
		MainActivity main = signIn("head");
		waitFor(() -> firstClassLoaded());
		View screen = openClassItem(main, 4);
		GridView grid = (GridView) screen.findViewById(R.id.grid_student);
		// today: 张小明 only came (one record), 王小红 came and left (two records, latest 离校)
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2
				&& ((Student) grid.getAdapter().getItem(0)).getInOutList().size() > 0);
		// Today the student with two records, the latest a leave, is listed first and greyed, and
		// the one who only came is second with no filter.
		assertEquals("王小红,张小明", names(grid));
		assertNotNull(avatar(grid, 0).getColorFilter());
		assertNull(avatar(grid, 1).getColorFilter());

		screen.findViewById(R.id.tx_selectdate).performClick();
		// A future day is refused: a toast is shown and the date label keeps today's date.
		pickDate(day(1));
		assertEquals("不能选择今天以后的日期", ShadowToast.getTextOfLatestToast());
		assertEquals(DateUtil.getCurrentDateStr(), text(screen, R.id.tx_date));
	}

	@Test
	public void parentSeesTheChildsEntriesExitsAndPicturesForADate() throws Exception {
		// For a parent, position 4 opens the child's own record list directly, with no grid in
		// between.
		MainActivity main = signIn("parent");
		View screen = openClassItem(main, 4);
		ListView list = (ListView) screen.findViewById(R.id.list_enter);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("张小明", text(screen, R.id.tx_name));
		assertEquals("00:05:00", text(screen, R.id.tx_etime));
		// Each row reads the date, the time, two spaces and then the entry or leave label.
		assertEquals(DateUtil.getCurrentDateStr() + " 00:05:00  入校", rowText(list, 0, R.id.tv_date));

		screen.findViewById(R.id.tx_selectdate).performClick();
		pickDate(day(-1));
		// Yesterday has two records, an entry and a leave, so the list grows to two rows.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("16:40:00", text(screen, R.id.tx_ltime));
		ImageView picture = (ImageView) screen.findViewById(R.id.img_pictrue);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable); // the exit's gate picture
		// tv_out narrows the list to leave records only, so one of the two rows remains.
		screen.findViewById(R.id.tv_out).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(day(-1) + " 16:40:00  离校", rowText(list, 0, R.id.tv_date));

		// the filter screen hands back a day, which the screen then shows
		screen.findViewById(R.id.rel_right).performClick();
		// The filter screen is started with the child's studentId extra, here "1".
		Intent filter = shadowOf(main).getNextStartedActivity();
		assertEquals("1", filter.getStringExtra("studentId"));
		// The result is fed back as if the filter screen had returned today's date under the
		// "date" extra.
		shadowOf(main).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("date", DateUtil.getCurrentDateStr()));
		// Once the first row ends with the entry label, today's records have replaced yesterday's.
		waitFor(() -> rowText(list, 0, R.id.tv_date).endsWith("入校"));
		assertEquals(DateUtil.getCurrentDateStr(), text(screen, R.id.tx_date));
		// nothing of the other day's exit stays: no time, no grey head, no picture
		assertEquals("", text(screen, R.id.tx_ltime));
		assertNull(((ImageView) screen.findViewById(R.id.rimg_student)).getColorFilter());
		assertNull(picture.getDrawable());
	}

	@Test
	public void filterCountsEntriesAndExitsPerDayOnceBothDatesArePicked() throws Exception {
		MainActivity main = signIn("parent");
		// rel_right on the parent's record screen starts the filter screen, which is then built
		// from the intent that main started.
		openClassItem(main, 4).findViewById(R.id.rel_right).performClick();
		Activity filter = Robolectric.buildActivity(EnterFilterActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) filter.findViewById(R.id.list_in_out);
		// Search checks the start date first and then the end date, showing a toast for whichever
		// is missing first.
		filter.findViewById(R.id.btn_search).performClick();
		assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
		filter.findViewById(R.id.tv_start).performClick();
		pickDate(day(-3));
		filter.findViewById(R.id.btn_search).performClick();
		assertEquals("请选择结束日期", ShadowToast.getTextOfLatestToast());
		filter.findViewById(R.id.tv_end).performClick();
		// day(0) is today, so the range runs from three days ago up to today.
		pickDate(day(0));
		filter.findViewById(R.id.btn_search).performClick();
		// One row per day with records in the range; row 1 is yesterday, with one entry and one
		// leave.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(day(-1), rowText(list, 1, R.id.tv_date));
		assertEquals("入园：1次", rowText(list, 1, R.id.tv_in_count));
		assertEquals("离园：1次", rowText(list, 1, R.id.tv_out_count));

		// Tapping a day finishes the filter screen with RESULT_OK and that day under "date", the
		// same result the record screen takes in above.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		assertEquals(day(-1), shadowOf(filter).getResultIntent().getStringExtra("date"));
	}

	@Test
	public void addressBookShowsAPersonsCardAndDialsAContact() throws Exception {
		MainActivity main = signIn("parent");
		// The address book is opened only after AppContext.tlist holds entries, so the people list
		// is not empty.
		waitFor(() -> !com.zenretix.likeStudy.AppContext.tlist.isEmpty());
		View screen = openClassItem(main, 5);
		ListView people = (ListView) screen.findViewById(R.id.list_studentlist);
		// pick matches rows by the student or teacher name that the row's bean carries.
		pick(people, "张小明");
		assertEquals("张小明", text(screen, R.id.tx_name));
		assertEquals("小一班", text(screen, R.id.tx_class));
		assertEquals("学生", text(screen, R.id.tx_position));
		assertEquals("生日：2022-03-05", text(screen, R.id.tx_birthday));
		assertEquals("座右铭：天天向上", text(screen, R.id.tx_motto));
		assertEquals("地址：幸福小区3栋", text(screen, R.id.tx_address));
		// Each contact row shows the relation and name in tx_relatives and the number in tx_phone.
		ListView calls = (ListView) screen.findViewById(R.id.list_call);
		assertEquals("父亲 张伟", rowText(calls, 0, R.id.tx_relatives));
		assertEquals("13900000001", rowText(calls, 0, R.id.tx_phone));

		// Tapping a contact only starts ACTION_DIAL with a tel: URI, so the number is put into the
		// dialer and is not called.
		calls.performItemClick(null, 0, 0);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getData().toString());

		// Picking a teacher refills the same card; the position comes from the teacher's record,
		// and the contact list shrinks to that teacher's single number.
		pick(people, "李老师");
		assertEquals("李老师", text(screen, R.id.tx_name));
		assertEquals("班主任", text(screen, R.id.tx_position));
		assertEquals(1, calls.getAdapter().getCount());
		assertEquals("13800000002", rowText(calls, 0, R.id.tx_phone));
	}

	// ---- the screens as a user reaches them

	private static View screen(MainActivity main) {
		// The view of whatever fragment sits in R.id.fragment; it becomes a different object when
		// a sub-page replaces the fragment, which the record-screen wait relies on.
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
	}

	/** Class tab, then the grid item at position; returns the sub-page it opened. */
	private static View openClassItem(MainActivity main, int position) throws Exception {
		// lin_calzz switches to the class tab.
		main.findViewById(R.id.lin_calzz).performClick();
		// An always-true condition makes waitFor only a pause for pending work before the pager
		// page is looked up.
		waitFor(() -> true);
		// "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its pages;
		// index 1 is the class page here, and the school page is index 0.
		View page = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mynewviewpager + ":1").getView();
		GridView grid = (GridView) page.findViewById(R.id.grid_school);
		// A null view is enough for performItemClick, because only the position is used to choose
		// the sub-page.
		grid.performItemClick(null, position, position);
		// It waits until a fragment is in the container and its view has been created, since the
		// caller reads widgets from it straight away.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment) != null
				&& screen(main) != null);
		return screen(main);
	}

	private static boolean firstClassLoaded() {
		return com.zenretix.likeStudy.util.RequestUtil.getFirstStudent(com.zenretix.likeStudy.AppContext.mData) != null;
	}

	/** Taps the row of the latest drop-down picker that shows name. */
	private static void pickRow(String name) throws Exception {
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pick((ListView) content.findViewById(R.id.sliding_list), name);
	}

	/**
	 * The first row whose class, student or teacher name equals name is clicked; rows of any other
	 * type never match.
	 */
	private static void pick(ListView list, String name) throws Exception {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object row = a.getItem(i);
			String shown = row instanceof Clazz ? ((Clazz) row).getClazzName()
					: row instanceof Student ? ((Student) row).getStudentName()
					: row instanceof Teacher ? ((Teacher) row).getTeacherName() : null;
			if (name.equals(shown)) {
				list.performItemClick(null, i, i);
				waitFor(() -> true);
				return;
			}
		}
		// If nothing matches, the test fails with the missing name rather than with a later cast
		// or lookup error.
		throw new AssertionError(name + " not listed");
	}

	/** Sets the wheels of the latest date picker and submits. */
	private static void pickDate(String date) throws Exception {
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Each part is parsed as an int, so a month of "03" sets the wheel to 3; the month wheel
		// takes the month number counted from 1.
		String[] ymd = date.split("-");
		((NumberPicker) content.findViewById(R.id.year)).setValue(Integer.parseInt(ymd[0]));
		((NumberPicker) content.findViewById(R.id.month)).setValue(Integer.parseInt(ymd[1]));
		((NumberPicker) content.findViewById(R.id.day)).setValue(Integer.parseInt(ymd[2]));
		content.findViewById(R.id.tv_date_submit).performClick();
		waitFor(() -> true);
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries across month and year ends, so an offset of -1 on the first of a
		// month gives the last day of the month before.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return DateUtil.getTime(c.getTimeInMillis(), "yyyy-MM-dd");
	}

	private static String names(GridView grid) {
		StringBuilder b = new StringBuilder();
		// The adapter is checked on every pass, so a grid with no adapter yet yields "" and the
		// waits simply keep trying.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			b.append(i == 0 ? "" : ",").append(((Student) grid.getAdapter().getItem(i)).getStudentName());
		}
		return b.toString();
	}

	private static ImageView avatar(GridView grid, int i) {
		// A fresh row is built with no view to convert, so the avatar reflects the adapter's
		// current data and not a child the grid drew earlier.
		return (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.rimg_student);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String rowText(AdapterView<?> list, int i, int id) {
		TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
		// Null comes back when the row layout has no view with that id.
		return t == null ? null : t.getText().toString();
	}
}
