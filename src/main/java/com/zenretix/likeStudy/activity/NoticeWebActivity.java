/*
 * Shows one notice. onCreate sets the shared headmasterweb_activity layout and calls showPage,
 * which subclasses override. The default version builds an HTML page from the intent extras, shows
 * the voice and video through showMedia, and reports an unread notice as read. showMedia and text
 * are helpers that HeadmasterWebActivity also uses. The single AudioPlayer is created on the first
 * play tap and stopped in onDestroy.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.AudioPlayer;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.HashMap;

/**
 * 通知详情Activity
 * One notice from the extras NoticeActivity sends (detail, title, toptitle, newsId, userName,
 * isread, newsType, audioUrl, videoUrl, time): its page, its voice and its video. An unread notice
 * is marked read on the server.
 */
public class NoticeWebActivity extends BaseActivity {
	/**
	 * Null until the first play tap, then kept and reused for later plays on this screen.
	 */
	private AudioPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headmasterweb_activity);
		// Must run after setContentView, because showPage looks up views in that layout.
		showPage();
	}

	/** Fills the page of this screen's item; HeadmasterWebActivity shows a letter instead. */
	protected void showPage() {
		Intent intent = getIntent();
		setActivity(this, intent.getStringExtra("toptitle"), true, false);
		// The reply area is hidden here; only the letter screen uses it.
		findViewById(R.id.reply_layout).setVisibility(View.GONE);

		WebView web = (WebView) findViewById(R.id.web_publish);
		// The title and author are escaped, but detail is inserted as it is because it is the
		// notice's own HTML.
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>"
				+ "<h3>" + TextUtils.htmlEncode(text(intent.getStringExtra("title"))) + "</h3>"
				+ "<p style=\"color:#999999\">" + TextUtils.htmlEncode(text(intent.getStringExtra("userName")))
				+ "&nbsp;&nbsp;" + DateUtil.getTime(intent.getLongExtra("time", 0), "yyyy-MM-dd HH:mm") + "</p>"
				+ text(intent.getStringExtra("detail")) + "</body></html>";
		web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		showMedia(intent.getStringExtra("audioUrl"), intent.getStringExtra("videoUrl"));

		// Any isread other than 1, including a missing extra (default 0), sends the read report.
		// newsType defaults to 1 and newsId to 0, and the response is ignored.
		if (intent.getIntExtra("isread", 0) != 1) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", AppContext.getCurrentUser().getUserID());
			map.put("newsType", "" + intent.getIntExtra("newsType", 1));
			map.put("newsId", "" + intent.getIntExtra("newsId", 0));
			HttpUtil.getInstance().PostData(this, null, map, "/service/SNoticeRead", new ResponseCallBack() {
				@Override
				public void callBack(String response) {
				}
			});
		}
	}

	/**
	 * The voice plays here; the video opens in the device's player. Each shows only when given.
	 */
	protected void showMedia(final String audioUrl, final String videoUrl) {
		if (!TextUtils.isEmpty(audioUrl)) {
			findViewById(R.id.audio_layout).setVisibility(View.VISIBLE);
			final TextView state = (TextView) findViewById(R.id.tv_audio);
			((Button) findViewById(R.id.btn_audio_play)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Built on the first tap and kept, so later taps play the same player again.
					if (player == null) {
						player = new AudioPlayer(audioUrl);
						player.setOnCompletionListener(new AudioPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(AudioPlayer p) {
								// Resets the label once playback finishes by itself.
								state.setText("语音");
							}
						});
					}
					player.play();
					state.setText("播放中");
				}
			});
			((Button) findViewById(R.id.btn_audio_stop)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (player != null) {
						player.stop();
					}
					// The label is reset even when nothing was playing.
					state.setText("语音");
				}
			});
		}

		if (!TextUtils.isEmpty(videoUrl)) {
			View video = findViewById(R.id.rel_vedio);
			video.setVisibility(View.VISIBLE);
			video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// played by the device's video player
					Intent play = new Intent(Intent.ACTION_VIEW);
					play.setDataAndType(Uri.parse(videoUrl), "video/*");
					startActivity(play);
				}
			});
		}
	}

	/**
	 * Turns null into "" so the page never shows "null" and htmlEncode always gets a string.
	 */
	protected String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	protected void onDestroy() {
		// Stops the voice so it does not keep playing after the screen is gone.
		if (player != null) {
			player.stop();
		}
		super.onDestroy();
	}
}
