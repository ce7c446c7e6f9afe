/*
 * Robolectric tests for the School tab: each one signs in under a role, taps a named entry of the
 * tab's grid and builds the activity from the intent that was started, instead of letting
 * Robolectric launch it. Screens that return results are chained by hand: the child's result code
 * and intent are passed to the parent with receiveResult, and the parent then reloads from the
 * server. call posts form data straight to the server's /service/ endpoints, either to seed rows
 * before a test or to look at what the app stored. pull drives the pull-to-refresh parent of a
 * list with touch events, and row and rowText build fresh row views offset by the header count.
 * One test points the shared static Config.BASE_URL at a closed port and then sets it back to the
 * server's URL before posting again.
 */
package com.zenretix.likeStudy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenretix.likeStudy.Config;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.ServerTest;
import com.zenretix.likeStudy.activity.DailyDietActivity;
import com.zenretix.likeStudy.activity.EditDietActivity;
import com.zenretix.likeStudy.activity.EditNoticeActivity;
import com.zenretix.likeStudy.activity.EditPhotoActivity;
import com.zenretix.likeStudy.activity.HeadmasterActivity;
import com.zenretix.likeStudy.activity.HeadmasterWebActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.activity.MyVideoActivity;
import com.zenretix.likeStudy.activity.NoticeActivity;
import com.zenretix.likeStudy.activity.NoticeWebActivity;
import com.zenretix.likeStudy.activity.PhotosActivity;
import com.zenretix.likeStudy.activity.PhotosWebActivity;
import com.zenretix.likeStudy.activity.ReplyActivity;
import com.zenretix.likeStudy.activity.SchoolPhotosActivity;
import com.zenretix.likeStudy.activity.SchoolinfoActivity;
import com.zenretix.likeStudy.activity.ShowWebImageActivity;
import com.zenretix.likeStudy.bean.JsObject;
import com.zenretix.likeStudy.bean.Notice;
import com.zenretix.likeStudy.adapter.MyHListAdapter;
import com.zenretix.likeStudy.view.HorizontalListView;
import com.zenretix.likeStudy.view.MyViewPage;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The School tab, from sign-in through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SchoolJobsTest extends ServerTest {

	// ------------------------------------------------------------------ jobs

	@Test
	public void bannerShowsDotsAdvancesAndOpensTheLinkOfThePageShown() throws Exception {
		// The parent role sees the banner pager at the top of the School tab.
		MainActivity main = signIn("parent");
		View page = schoolTab(main);
		MyViewPage pager = (MyViewPage) page.findViewById(R.id.viewpage);
		LinearLayout dots = (LinearLayout) page.findViewById(R.id.lin_count);
		// There is one dot per banner page, so the pager and the dot row both reach two.
		waitFor(() -> pager.getAdapter().getCount() == 2 && dots.getChildCount() == 2);
		waitFor(() -> pager.getCurrentItem() == 1); // auto-advance every 3 s
		// Only the dot of the current page uses viewpage_current, and the other dots use
		// viewpage_number.
		assertEquals(R.drawable.viewpage_current, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.viewpage_number, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// A tap on the pager opens the link of the page it is showing, here page 1, through
		// ACTION_VIEW.
		tap(pager);
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://www.example.com/open-day", browse.getDataString());
	}

	@Test
	public void headmasterReadsAndPostsASchoolNoticeWithPictureVoiceAndVideo() throws Exception {
		MainActivity main = signIn("head");
		// tapEntry returns the intent that the grid cell started, and start builds that activity
		// with a full setup.
		Intent open = tapEntry(main, "学校新闻");
		NoticeActivity notices = start(NoticeActivity.class, open);
		ListView list = (list(notices));
		// rows leaves out the header view, so these are the two notices the server holds.
		waitFor(() -> rows(list) == 2);
		assertEquals("冬季安全提示", rowText(list, 0, R.id.tx_title));
		assertEquals("未读", rowText(list, 0, R.id.tx_read));

		// post: title, description, body, a picture from the camera, a recorded voice, a video
		notices.findViewById(R.id.img_right).performClick();
		// The editor intent is kept because its result is handed back to the notice list at the
		// end.
		Intent editIntent = shadowOf(notices).getNextStartedActivity();
		EditNoticeActivity edit = start(EditNoticeActivity.class, editIntent);
		type(edit, R.id.ed_title, "运动会通知");
		type(edit, R.id.ed_description, "周五开运动会");
		type(edit, R.id.ed_body, "周五上午九点在操场开运动会。");

		addCameraPicture(edit);

		TextView label = (TextView) edit.findViewById(R.id.tx_filepath);
		// The label has no width until layout has run, and its position is needed for the touch
		// coordinates.
		waitFor(() -> label.getWidth() > 0);
		int[] at = new int[2];
		label.getLocationInWindow(at);
		// The centre of the label is taken in window coordinates, because the events are sent to
		// the activity's window and not to the label.
		float x = at[0] + label.getWidth() / 2f, y = at[1] + label.getHeight() / 2f;
		// Both the real clock and the main looper's clock move on 1100 ms, so the hold is over a
		// second whichever clock the press handling reads.
		touch(edit, MotionEvent.ACTION_DOWN, x, y); // press and hold the label for over a second
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		touch(edit, MotionEvent.ACTION_UP, x, y);
		// After the long press the label holds the name of the recorded .mp3 file, which sits in
		// the external cache dir.
		assertTrue(label.getText().toString().endsWith(".mp3"));
		// the recorder's output (a stand-in MediaRecorder writes none)
		Files.write(new File(edit.getExternalCacheDir(), label.getText().toString()).toPath(), "ID3 voice".getBytes("UTF-8"));

		HorizontalListView videos = (HorizontalListView) edit.findViewById(R.id.hlist_vedio);
		// Cell 0 of the video list starts the recorder screen.
		videos.getAdapter().getView(0, null, videos).performClick();
		Intent videoIntent = shadowOf(edit).getNextStartedActivity();
		// External storage is reported as mounted before the recorder starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyVideoActivity recorder = start(MyVideoActivity.class, videoIntent);
		// The first click starts recording and the second stops it; the recorder then finishes
		// with the clip's path under "fileurl".
		recorder.findViewById(R.id.record).performClick();
		recorder.findViewById(R.id.record).performClick();
		assertTrue(recorder.isFinishing());
		String clip = shadowOf(recorder).getResultIntent().getStringExtra("fileurl");
		// The clip file is written and a frame is registered for its path, so the editor can take
		// an 8×8 thumbnail from it.
		new File(clip).getParentFile().mkdirs();
		Files.write(new File(clip).toPath(), "mp4 clip".getBytes("UTF-8"));
		ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(edit).receiveResult(videoIntent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

		// a send while the server is out of reach fails; the voice and video stay out of the pictures
		int closed;
		// Binding port 0 gets a free port from the system, and closing the socket leaves nothing
		// listening there, so the first send is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		Config.BASE_URL = "http://127.0.0.1:" + closed + "/app";
		edit.findViewById(R.id.tx_send).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络连接失败"));
		// The real server URL goes back before the second send; the picture list still holds only
		// the camera picture and the add cell.
		Config.BASE_URL = server.url();
		HorizontalListView pictures = (HorizontalListView) edit.findViewById(R.id.hlist_pictrue);
		assertEquals(2, pictures.getAdapter().getCount()); // the picture and the add cell
		edit.findViewById(R.id.tx_send).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The editor's result goes back to the notice list, which then reloads with the new notice
		// on top.
		shadowOf(notices).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> rows(list) == 3 && rowText(list, 0, R.id.tx_title).equals("运动会通知"));

		// open it: its page carries the stored picture, voice and video, served by the server
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent web = shadowOf(notices).getNextStartedActivity();
		assertEquals(NoticeWebActivity.class.getName(), web.getComponent().getClassName());
		// The first img src in the detail HTML is the stored picture's URL.
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(web.getStringExtra("detail"));
		assertTrue(img.find());
		// The served picture has the length of the bytes that addCameraPicture wrote, and the
		// audio and video URLs serve the files written above.
		assertEquals(png().length, fetch(img.group(1)).length);
		assertEquals("ID3 voice", new String(fetch(web.getStringExtra("audioUrl")), "UTF-8"));
		assertEquals("mp4 clip", new String(fetch(web.getStringExtra("videoUrl")), "UTF-8"));
		// Opening the notice marks it read for this user.
		assertEquals("已读", rowText(list, 0, R.id.tx_read));
	}

	@Test
	public void schoolAlbumLikesOncePerUserOpensSharesAndPosts() throws Exception {
		MainActivity main = signIn("head");
		Intent open = tapEntry(main, "学校动态");
		SchoolPhotosActivity album = start(SchoolPhotosActivity.class, open);
		ListView list = list(album);
		waitFor(() -> rows(list) == 2);
		assertEquals("新年联欢会", rowText(list, 0, R.id.tx_title));
		// row builds a fresh view with its listeners bound, so the click reaches the like handler
		// of data row 0.
		row(list, 0).findViewById(R.id.lin_praise).performClick();
		waitFor(() -> rowText(list, 0, R.id.tx_praise).equals("1"));
		// A second like by the same user is refused with a toast, and the count stays at 1.
		row(list, 0).findViewById(R.id.lin_praise).performClick();
		waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", rowText(list, 0, R.id.tx_praise));

		// open the second item: its page, then its two pictures and its share link
		list.performItemClick(null, 2, 0);
		Intent page = shadowOf(album).getNextStartedActivity();
		assertEquals(PhotosWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("秋季运动会", page.getStringExtra("photoTitle"));
		WebView web = (WebView) start(PhotosWebActivity.class, page).findViewById(R.id.web);
		// Splitting on "<img " gives one more piece than there are images, so 3 means the page
		// carries two pictures.
		assertEquals(3, shadowOf(web).getLastLoadDataWithBaseURL().data.split("<img ").length);
		// Tapping the item's photo opens the viewer on the first of its two pictures.
		row(list, 1).findViewById(R.id.img_photo).performClick();
		PhotosActivity photos = start(PhotosActivity.class, shadowOf(album).getNextStartedActivity());
		assertEquals("1/2", ((TextView) photos.findViewById(R.id.tx_count)).getText().toString());
		photos.findViewById(R.id.img_more).performClick();
		// img_more starts a chooser, and the share intent is wrapped in it as EXTRA_INTENT.
		Intent share = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String link = share.getStringExtra(Intent.EXTRA_TEXT);
		// The link is built from the server URL with shareType=1 and the item's id, and the page
		// it serves names the item.
		assertEquals(server.url() + "/shareSchool.html?shareType=1&shareId=1", link);
		assertTrue(new String(fetch(link), "UTF-8").contains("秋季运动会"));

		// post a new item with a picture; it heads the reloaded list
		album.findViewById(R.id.img_right).performClick();
		Intent editIntent = shadowOf(album).getNextStartedActivity();
		EditPhotoActivity edit = start(EditPhotoActivity.class, editIntent);
		type(edit, R.id.ed_title, "植树节");
		type(edit, R.id.ed_description, "一起种树");
		type(edit, R.id.ed_body, "孩子们种下了小树苗。");
		// a gallery pick that the media store has no row for adds no picture
		HorizontalListView pictures = (HorizontalListView) edit.findViewById(R.id.hlist_pictrue);
		pictures.getAdapter().getView(0, null, pictures).performClick();
		// tv_top_btn is the gallery choice in the popup, and tv_middle_btn (in addCameraPicture)
		// is the camera.
		latestPopup().getContentView().findViewById(R.id.tv_top_btn).performClick();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		// Only the add cell remains, because the picked URI yields no picture.
		assertEquals(1, pictures.getAdapter().getCount());
		addCameraPicture(edit);
		edit.findViewById(R.id.tx_send).performClick();
		waitFor(() -> edit.isFinishing());
		// The album reloads on the result code alone, so no result intent is passed.
		shadowOf(album).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		waitFor(() -> rows(list) == 3 && rowText(list, 0, R.id.tx_title).equals("植树节"));
		// tx_count shows the number of pictures of the new item in brackets.
		assertEquals("(1)", rowText(list, 0, R.id.tx_count));
	}

	@Test
	public void parentWritesToTheHeadmasterWhoMarksReadOpensAndReplies() throws Exception {
		MainActivity main = signIn("parent");
		HeadmasterActivity box = start(HeadmasterActivity.class, tapEntry(main, "园长信箱"));
		ListView list = list(box);
		// The parent's mailbox holds one seeded letter that already has one reply.
		waitFor(() -> rows(list) == 1 && rowText(list, 0, R.id.tv_reply_count).equals("1条回复"));
		box.findViewById(R.id.img_right).performClick();
		EditNoticeActivity edit = start(EditNoticeActivity.class, shadowOf(box).getNextStartedActivity());
		type(edit, R.id.ed_title, "接送时间");
		type(edit, R.id.ed_description, "希望延长接送时间");
		type(edit, R.id.ed_body, "下午接送时间能否延长到五点半？");
		// an audio file picked with 添加音频; a pick that the media store has no row for adds none
		HorizontalListView audios = (HorizontalListView) edit.findViewById(R.id.hlist_audio);
		// Cell 0 of the audio list starts the audio picker.
		audios.getAdapter().getView(0, null, audios).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/audio/media/9")));
		assertEquals(1, audios.getAdapter().getCount());
		HorizontalListView pictures = (HorizontalListView) edit.findViewById(R.id.hlist_pictrue); // and a picture likewise
		pictures.getAdapter().getView(0, null, pictures).performClick();
		latestPopup().getContentView().findViewById(R.id.tv_top_btn).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(1, pictures.getAdapter().getCount());
		// A file: URI pointing at a real file in the cache dir is accepted as the letter's audio.
		audios.getAdapter().getView(0, null, audios).performClick();
		File picked = new File(edit.getExternalCacheDir(), "picked.mp3");
		Files.write(picked.toPath(), "ID3 picked".getBytes("UTF-8"));
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		edit.findViewById(R.id.tx_send).performClick();
		waitFor(() -> edit.isFinishing());

		// The head signs in during the same test and sees the parent's letter.
		main = signIn("head");
		// The controller is kept so that pause and resume can be driven later to make the list
		// reload.
		ActivityController<HeadmasterActivity> c = Robolectric.buildActivity(HeadmasterActivity.class, tapEntry(main, "园长信箱")).setup();
		HeadmasterActivity head = c.get();
		ListView mails = list(head);
		// The new letter heads the list of three, with no replies and unread.
		waitFor(() -> rows(mails) == 3 && rowText(mails, 0, R.id.tx_title).equals("接送时间"));
		assertEquals("无回复", rowText(mails, 0, R.id.tv_reply_count));
		assertEquals("未读", rowText(mails, 0, R.id.tx_read));
		// read_bg on a row marks that letter read.
		row(mails, 0).findViewById(R.id.read_bg).performClick();
		waitFor(() -> rowText(mails, 0, R.id.tx_read).equals("已读"));

		mails.performItemClick(null, 1, 0);
		ActivityController<HeadmasterWebActivity> w = Robolectric.buildActivity(HeadmasterWebActivity.class,
				shadowOf(head).getNextStartedActivity()).setup();
		WebView letter = (WebView) w.get().findViewById(R.id.web_publish);
		assertTrue(shadowOf(letter).getLastLoadDataWithBaseURL().data.contains("下午接送时间能否延长到五点半？"));
		// The letter is passed to the web screen as a Notice under MAIL_CONTENT, and its audio URL
		// serves the picked file's bytes.
		Notice mail = w.get().getIntent().getParcelableExtra(HeadmasterActivity.MAIL_CONTENT);
		assertEquals("ID3 picked", new String(fetch(mail.getAudioUrl()), "UTF-8"));
		w.get().findViewById(R.id.btn_reply).performClick();
		ReplyActivity reply = start(ReplyActivity.class, shadowOf(w.get()).getNextStartedActivity());
		type(reply, R.id.et_reply, "可以，下周起延长。");
		// reply is called directly as a click handler, with no view.
		reply.reply(null);
		waitFor(() -> reply.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the letter screen reloads its replies, so the new one appears.
		w.pause().resume();
		ListView replies = (ListView) w.get().findViewById(R.id.list_reply);
		waitFor(() -> replies.getAdapter().getCount() == 1);
		assertTrue(((TextView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.tv_reply_text))
				.getText().toString().endsWith("可以，下周起延长。"));
		// Resuming the mailbox reloads it, and row 0 now counts one reply.
		c.pause().resume();
		waitFor(() -> rowText(mails, 0, R.id.tv_reply_count).equals("1条回复"));
	}

	@Test
	public void headmasterAddsADaysMenuWhichShowsInTheDiet() throws Exception {
		MainActivity main = signIn("head");
		DailyDietActivity diet = start(DailyDietActivity.class, tapEntry(main, "每日食谱"));
		ListView list = list(diet);
		// Three seeded menus are shown, newest day first.
		waitFor(() -> rows(list) == 3);
		assertTrue(rowText(list, 0, R.id.tx_eat_food).contains("小米粥"));
		diet.findViewById(R.id.img_right).performClick();
		EditDietActivity edit = start(EditDietActivity.class, shadowOf(diet).getNextStartedActivity());
		// Unlike the in/out screens, the diet editor accepts a future date; the label shows it in
		// the yyyy-MM-dd form of LocalDate.toString.
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		edit.findViewById(R.id.tx_selectdate).performClick();
		View picker = latestPopup().getContentView();
		((NumberPicker) picker.findViewById(R.id.year)).setValue(tomorrow.getYear());
		((NumberPicker) picker.findViewById(R.id.month)).setValue(tomorrow.getMonthValue());
		((NumberPicker) picker.findViewById(R.id.day)).setValue(tomorrow.getDayOfMonth());
		picker.findViewById(R.id.tv_date_submit).performClick();
		assertEquals(tomorrow.toString(), ((TextView) edit.findViewById(R.id.tx_date)).getText().toString());
		type(edit, R.id.ed_body, "午餐：饺子、紫菜汤");
		edit.findViewById(R.id.tx_send).performClick();
		waitFor(() -> edit.isFinishing());
		// When it finishes, the editor starts a new diet list; that list is built and shows four
		// rows with tomorrow first.
		DailyDietActivity again = start(DailyDietActivity.class, shadowOf(edit).getNextStartedActivity());
		ListView list2 = list(again);
		waitFor(() -> rows(list2) == 4);
		assertEquals("午餐：饺子、紫菜汤", rowText(list2, 0, R.id.tx_eat_food));
		assertTrue(rowText(list2, 0, R.id.tx_eat_time).startsWith(tomorrow.toString()));
	}

	@Test
	public void schoolInfoPageOpensATappedPictureFullScreen() throws Exception {
		MainActivity main = signIn("teacher");
		SchoolinfoActivity info = start(SchoolinfoActivity.class, tapEntry(main, "校务"));
		WebView web = (WebView) info.findViewById(R.id.web);
		// The info screen loads /schoolinfo.html from the server URL and not from local data.
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.url() + "/schoolinfo.html", url);
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(new String(fetch(url), "UTF-8"));
		assertTrue(img.find());
		// the page's picture calls the "imagelistner" object with its src
		((JsObject) shadowOf(web).getJavascriptInterface("imagelistner")).openImage(img.group(1));
		// openImage starts ShowWebImageActivity with the picture's URL under "image".
		Intent show = shadowOf(info).getNextStartedActivity();
		assertEquals(img.group(1), show.getStringExtra("image"));
		ShowWebImageActivity picture = start(ShowWebImageActivity.class, show);
		ImageView view = (ImageView) picture.findViewById(R.id.show_webimage_imageview);
		// The picture loads asynchronously, and a tap on it closes the screen.
		waitFor(() -> view.getDrawable() != null);
		view.performClick();
		assertTrue(picture.isFinishing());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void noticesPageByTheLastNewsIdAndPullDownStartsAgain() throws Exception {
		// With the two seeded school notices this makes 13, newest first.
		for (int i = 1; i <= 11; i++)
			call("AddNewsInfo", "userId", "1", "newsType", "1", "title", "通知" + i, "description", "d", "content", "c");
		MainActivity main = signIn("parent");
		NoticeActivity notices = start(NoticeActivity.class, tapEntry(main, "学校新闻"));
		ListView list = list(notices);
		// Pages are 10 rows long, so the first page ends at the fourth-oldest notice.
		waitFor(() -> rows(list) == 10);
		assertEquals("通知11", rowText(list, 0, R.id.tx_title));
		// Pulling up at the end loads the rows older than the last one shown, which leaves the two
		// oldest added notices and then the seeds at rows 9 to 12.
		pull(list, true);
		waitFor(() -> rows(list) == 13);
		assertEquals("通知2", rowText(list, 9, R.id.tx_title));
		assertEquals("通知1", rowText(list, 10, R.id.tx_title));
		assertEquals("元旦放假通知", rowText(list, 12, R.id.tx_title));
		pull(list, true); // nothing older: the list stays
		// A scrollY of 0 means the refresh has finished, after which the list still has 13 rows.
		waitFor(() -> ((View) list.getParent()).getScrollY() == 0);
		assertEquals(13, rows(list));
		// Pulling down at the top reloads the first page only.
		pull(list, false);
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void staffSeeTeacherNoticesAndReadFlagsArePerUser() throws Exception {
		MainActivity main = signIn("teacher");
		// Staff reach teacher notices from their own grid entry.
		ListView staff = list(start(NoticeActivity.class, tapEntry(main, "教师通知")));
		waitFor(() -> rows(staff) == 1);
		assertEquals("教师例会", rowText(staff, 0, R.id.tx_title));
		GridView grid = (GridView) schoolTab(main).findViewById(R.id.grid_school);
		// img_has on the first grid cell is visible while school news is unread for this user.
		waitFor(() -> grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_has).getVisibility() == View.VISIBLE);
		NoticeActivity notices = start(NoticeActivity.class, tapEntry(main, "学校新闻"));
		ListView list = list(notices);
		waitFor(() -> rows(list) == 2);
		assertEquals("未读", rowText(list, 0, R.id.tx_read));
		assertEquals("已读", rowText(list, 1, R.id.tx_read));
		// Position 1 is data row 0, the unread notice, and setting up its web screen marks it read
		// on the server.
		list.performItemClick(null, 1, 0);
		Robolectric.buildActivity(NoticeWebActivity.class, shadowOf(notices).getNextStartedActivity()).setup();
		// The server's unread count for user 2 is checked until it drops to 0.
		waitFor(() -> call("SchoolNoticeCount", "userId", "2", "newsType", "1").contains("\"count\":0"));
		pull(list, false); // reloaded from the server
		waitFor(() -> ((View) list.getParent()).getScrollY() == 0);
		assertEquals("已读", rowText(list, 0, R.id.tx_read));
		notices.findViewById(R.id.tx_teacher).performClick(); // the other tab: the list view is told its rows went
		// Straight after the tab switch, the ListView's count matches its adapter.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitFor(() -> rows(list) == 1 && rowText(list, 0, R.id.tx_title).equals("教师例会"));

		// Another user still sees both notices unread, so read flags are kept per user.
		main = signIn("parent");
		NoticeActivity other = start(NoticeActivity.class, tapEntry(main, "学校新闻"));
		ListView list2 = list(other);
		waitFor(() -> rows(list2) == 2);
		assertEquals("未读", rowText(list2, 0, R.id.tx_read));
		assertEquals("未读", rowText(list2, 1, R.id.tx_read));
	}

	@Test
	public void aMailsReplyCountLandsOnThatMailAlsoOnALaterPage() throws Exception {
		// Eleven letters are added by user 4, so the head's mailbox runs onto a second page.
		for (int i = 1; i <= 11; i++)
			call("AddNewsInfo", "userId", "4", "newsType", "16", "title", "来信" + i, "description", "d", "content", "c");
		MainActivity main = signIn("head");
		ActivityController<HeadmasterActivity> c = Robolectric.buildActivity(HeadmasterActivity.class, tapEntry(main, "园长信箱")).setup();
		ListView list = list(c.get());
		waitFor(() -> rows(list) == 10);
		pull(list, true);
		// page 2: 来信1, 教具申请 (no reply), 关于午餐的建议 (one reply, seed)
		waitFor(() -> rows(list) == 13 && rowText(list, 12, R.id.tv_reply_count).equals("1条回复"));
		// The extra 500 ms lets late reply-count answers land before rows 0 to 11 are checked for
		// "no reply".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		for (int i = 0; i < 12; i++)
			assertEquals(rowText(list, i, R.id.tx_title), "无回复", rowText(list, i, R.id.tv_reply_count));
		// open the last letter of page 2 and come back: the list starts again from page 1
		list.performItemClick(null, 13, 0);
		// The full lifecycle round trip brings the list back to the first page of 10.
		c.pause().stop().restart().resume();
		waitFor(() -> rows(list) == 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void dietPagesByTheEarliestDayShown() throws Exception {
		// Eleven menus are added for 3 to 13 days ago; with the seeded rows (today and the two
		// days before) that makes 14 days in a row.
		for (int d = 3; d <= 13; d++)
			call("AddDailyFood", "userId", "1", "content", "菜单" + d, "date", LocalDate.now().minusDays(d).toString());
		MainActivity main = signIn("parent");
		DailyDietActivity diet = start(DailyDietActivity.class, tapEntry(main, "每日食谱"));
		ListView list = list(diet);
		waitFor(() -> rows(list) == 10);
		// The next page is the days before the earliest one shown, so row i is dated i days before
		// today.
		pull(list, true);
		waitFor(() -> rows(list) == 14);
		for (int i = 0; i < 14; i++)
			assertTrue(rowText(list, i, R.id.tx_eat_time).startsWith(LocalDate.now().minusDays(i).toString()));
	}

	@Test
	public void editorsRefuseEmptyFieldsInTheirOrder() throws Exception {
		MainActivity main = signIn("parent");
		HeadmasterActivity box = start(HeadmasterActivity.class, tapEntry(main, "园长信箱"));
		box.findViewById(R.id.img_right).performClick();
		EditNoticeActivity edit = start(EditNoticeActivity.class, shadowOf(box).getNextStartedActivity());
		View send = edit.findViewById(R.id.tx_send);
		// The fields are checked in order: title, then description, then body, each with its own
		// toast.
		send.performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.ed_title, "t");
		send.performClick();
		assertEquals("请输入描述", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.ed_description, "d");
		send.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// A refused send leaves the editor open.
		assertTrue(!edit.isFinishing());

		ReplyActivity reply = start(ReplyActivity.class, new Intent().putExtra("newsId", "5"));
		// A reply of spaces only counts as empty.
		type(reply, R.id.et_reply, "   ");
		reply.reply(null);
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		// The reply screen finishes even when it refuses to send.
		assertTrue(reply.isFinishing());
		// There is one more piece than there are "answerId" matches, so 2 means the seeded reply
		// is still the only one.
		assertEquals(2, call("QueryAnswer", "userId", "4", "newsId", "5").split("answerId").length); // still one reply
	}

	// ------------------------------------------------------------------ helpers

	/** The School tab's page. */
	private View schoolTab(MainActivity main) throws Exception {
		main.findViewById(R.id.lin_school).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Index 0 of the pager's fragment tags is the School page.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mynewviewpager + ":0").getView();
	}

	/** Taps the School tab's grid entry of that name; returns the screen's intent. */
	private Intent tapEntry(MainActivity main, String name) throws Exception {
		GridView grid = (GridView) schoolTab(main).findViewById(R.id.grid_school);
		Adapter a = grid.getAdapter();
		// Every cell whose label matches is clicked; if none matches, nothing is clicked and the
		// intent returned is whatever main started next, possibly null.
		for (int i = 0; i < a.getCount(); i++) {
			View item = a.getView(i, null, grid);
			if (((TextView) item.findViewById(R.id.tx_name)).getText().toString().equals(name))
				grid.performItemClick(item, i, 0);
		}
		return shadowOf(main).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** A fresh row view of the list (its listeners bound), row 0 being the first data row. */
	private static View row(ListView list, int row) {
		// Data row n is adapter position n plus the header count; the view is built fresh, not
		// taken from the screen.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	/** Adds a picture to an editor from its "add" cell through the camera choice. */
	private static void addCameraPicture(Activity edit) throws Exception {
		HorizontalListView pictures = (HorizontalListView) edit.findViewById(R.id.hlist_pictrue);
		// The last cell of the picture list is the add cell, so its position shifts as pictures
		// are added.
		pictures.getAdapter().getView(pictures.getAdapter().getCount() - 1, null, pictures).performClick();
		latestPopup().getContentView().findViewById(R.id.tv_middle_btn).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivity();
		// The camera result carries no data, so the picture has to be at MyHListAdapter.path
		// before the result is delivered.
		Files.write(new File(MyHListAdapter.path).toPath(), png());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Drags the list's pull-to-refresh view down at its top (false) or up at its end (true). */
	private static void pull(ListView list, boolean up) throws Exception {
		View ptr = (View) list.getParent();
		waitFor(() -> ptr.getScrollY() == 0); // no refresh under way
		if (up)
			list.setSelection(list.getAdapter().getCount() - 1);
		// A downward pull needs the list at its top; it scrolls back 100 px at a time until the
		// first row is flush, for at most 50 steps.
		for (int i = 0; !up && i < 50 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++)
			list.scrollListBy(-100);
		// Measuring and laying out again at the current size applies the selection or scroll
		// before the touches arrive.
		ptr.measure(View.MeasureSpec.makeMeasureSpec(ptr.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(ptr.getHeight(), View.MeasureSpec.EXACTLY));
		ptr.layout(ptr.getLeft(), ptr.getTop(), ptr.getRight(), ptr.getBottom());
		// d is -1 for up, so the finger moves toward the top of the screen, and +1 for down.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, d = up ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + d * 40, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + d * 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + d * 300, 0));
		// A non-zero scrollY after the gesture shows the refresh header or footer has been pulled
		// out.
		assertTrue("pull started", ptr.getScrollY() != 0);
	}

	/** Calls the stand-in server directly (setup data, or a look at what it stored). */
	private String call(String service, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// kv holds key and value pairs, and only the values are URL-encoded; an odd count throws
		// on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// setDoOutput together with writing the body makes HttpURLConnection send a POST to
		// /service/<service>.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/service/" + service).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static int rows(ListView list) {
		// Header views are left out, and a list with no adapter yet counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static String rowText(ListView list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The up event follows the down by 50 ms at the same point, so it counts as a tap and not
		// a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static void touch(Activity a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The event goes to the activity, which routes it by window coordinates to whatever view
		// is under the point.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static android.widget.PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static byte[] png() {
		// The same bytes are written as the camera picture and used as the expected length when
		// that picture is fetched back.
		return new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
	}

	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
