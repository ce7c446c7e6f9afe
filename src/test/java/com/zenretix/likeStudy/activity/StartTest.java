/*
 * Two Robolectric checks run against the test server after a teacher signs in. The first checks
 * that the class tab sets the title and fills its school grid with seven items. The second checks
 * that back first pops the sub-page stack and then only warns rather than finishing.
 */
package com.zenretix.likeStudy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.ServerTest;
import com.zenretix.likeStudy.fragment.HomeWorkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The program's start: sign-in opens the main screen, its tabs and the sub-page stack. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

	@Test
	public void signInOpensTheMainScreenAndTheClassTabsGrid() throws Exception {
		MainActivity main = signIn("teacher");
		main.findViewById(R.id.lin_calzz).performClick();
		waitFor(() -> true);
		assertEquals("班级", ((TextView) main.findViewById(R.id.tx_title)).getText().toString());
		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so position
		// 1 is the class tab's page.
		View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mynewviewpager + ":1").getView();
		assertEquals(7, ((GridView) page.findViewById(R.id.grid_school)).getAdapter().getCount());
	}

	@Test
	public void backWalksTheSubPageStackThenAsksAgainBeforeExit() throws Exception {
		MainActivity main = signIn("teacher");
		MainActivity.toFragment(new HomeWorkFragment(), true, true);
		waitFor(() -> true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment).getVisibility());
		// The first back removes the one sub-page pushed above and shows the tab pages again.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, AppContext.getInstance().fragmentlist.size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lin_page).getVisibility());
		// With the stack empty, a second back shows the confirmation toast and leaves the activity
		// running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
	}
}
