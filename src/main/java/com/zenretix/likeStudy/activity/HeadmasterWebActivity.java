/*
 * Shows one headmaster-mailbox letter by reusing NoticeWebActivity's layout and its media helpers.
 * NoticeWebActivity.onCreate calls the overridden showPage, which reads the Notice from the
 * intent, builds an HTML page from its fields and picture paths, wires the voice and video through
 * showMedia, and shows the reply button only to user type 2. Every onResume fetches the replies
 * from QueryAnswer into the replies list, which ReplyAdapter draws. The lifecycle runs onCreate
 * before onResume, so notice is already set when getReplies reads it.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.Notice;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校长信箱信件详情Activity
 * One letter (the Parcelable Notice under HeadmasterActivity.MAIL_CONTENT): its description, body and pictures,
 * its voice and video, and the replies (QueryAnswer). The headmaster answers it in ReplyActivity.
 */
public class HeadmasterWebActivity extends NoticeWebActivity {
	private Notice notice;
	/**
	 * The replies as string maps with the keys userName, content and time; each successful
	 * response replaces the whole list.
	 */
	private ArrayList<HashMap<String, String>> replies = new ArrayList<HashMap<String, String>>();
	private ReplyAdapter adapter;

	@Override
	protected void showPage() {
		String title = getIntent().getStringExtra("title");
		setActivity(this, title == null ? getString(R.string.name_school_mail) : title, true, false);
		notice = getIntent().getParcelableExtra(HeadmasterActivity.MAIL_CONTENT);

		// detail is a comma-separated list of media paths; the entry after an mp4 is its cover
		// (as HeadmasterActivity reads it), the png/jpg/jpeg entries are the pictures.
		StringBuilder pictures = new StringBuilder();
		// A null detail gives no entries. Example: with detail "a.mp4, c.jpg, b.png" and an empty
		// videoUrl, "a.mp4" becomes the video, "c.jpg" is skipped as its cover, and only "b.png"
		// becomes a picture.
		String[] details = notice.getDetail() == null ? new String[0] : notice.getDetail().split(",");
		String video = notice.getVideoUrl();
		for (int j = 0; j < details.length; j++) {
			String d = details[j].trim();
			if (d.endsWith("mp4")) {
				if (TextUtils.isEmpty(video)) {
					video = d;
				}
				// Skips the next entry, the video's cover, so the cover is never added as a
				// picture, even when it ends in jpg.
				j++;
			} else if (d.endsWith("png") || d.endsWith("jpeg") || d.endsWith("jpg")) {
				// Each path is HTML-escaped, so a quote or an ampersand in it cannot break the src
				// attribute.
				pictures.append("<p><img src=\"").append(TextUtils.htmlEncode(d)).append("\"/></p>");
			}
		}
		WebView web = (WebView) findViewById(R.id.web_publish);
		// The text is escaped before newlines become <br/>, so the inserted tags are kept while
		// any markup in the letter shows as plain text; the pictures string is already escaped
		// path by path.
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>"
				+ "<h3>" + TextUtils.htmlEncode(text(notice.getTitle())) + "</h3>"
				+ "<p style=\"color:#999999\">" + getString(R.string.mail_reply_from) + TextUtils.htmlEncode(text(notice.getSource()))
				+ "&nbsp;&nbsp;" + DateUtil.getTime(notice.getTime(), "yyyy-MM-dd HH:mm") + "</p>"
				+ "<p>" + TextUtils.htmlEncode(text(notice.getDescription())).replace("\n", "<br/>") + "</p>"
				+ "<p>" + TextUtils.htmlEncode(text(notice.getContent())).replace("\n", "<br/>") + "</p>"
				+ pictures + "</body></html>";
		web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		// The video may come from detail when the Notice's own videoUrl is empty.
		showMedia(notice.getAudioUrl(), video);
		// The cover is loaded only when there is a video and a non-empty cover url, and the url is
		// trimmed first.
		if (!TextUtils.isEmpty(video) && !TextUtils.isEmpty(notice.getVideoImageUrl())) {
			MyImageLoader.setImage(notice.getVideoImageUrl().trim(), (ImageView) findViewById(R.id.img_video));
		}

		ListView replyList = (ListView) findViewById(R.id.list_reply);
		adapter = new ReplyAdapter();
		replyList.setAdapter(adapter);
		// Letters are answered by the headmaster, who reads them all.
		Button reply = (Button) findViewById(R.id.btn_reply);
		if (AppContext.getCurrentUser().getUserType() == 2) {
			reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HeadmasterWebActivity.this, ReplyActivity.class);
					// ReplyActivity reads the id as a String
					intent.putExtra("newsId", "" + notice.getNewsId());
					startActivity(intent);
				}
			});
		} else {
			reply.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// also after coming back from ReplyActivity
		getReplies();
	}

	/**
	 * Posts userId and newsId to /service/QueryAnswer and expects a JSON array of objects. The
	 * list is cleared only after the response has parsed as an array, so a response that is not an
	 * array leaves the shown replies as they were.
	 */
	private void getReplies() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppContext.getCurrentUser().getUserID());
		params.put("newsId", notice.getNewsId() + "");
		HttpUtil.getInstance().PostData(this, null, params, "/service/QueryAnswer", new ResponseCallBack() {
			@Override
			public void callBack(String response) {
				try {
					JSONArray array = new JSONArray(response);
					replies.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("userName", AppContext.getvalue(o, "userName", ""));
						map.put("content", AppContext.getvalue(o, "content", ""));
						// Defaults to "0" so that a missing time still passes the all-digits check
						// in getView.
						map.put("time", AppContext.getvalue(o, "time", "0"));
						replies.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so both texts are set again on every call.
				convertView = getLayoutInflater().inflate(R.layout.reply_item, null);
			}
			HashMap<String, String> map = replies.get(position);
			// A non-empty name is put in front with a full-width colon:
			// {"userName":"A","content":"ok"} shows "A：ok", and a reply with no name shows only
			// "ok".
			String name = map.get("userName");
			((TextView) convertView.findViewById(R.id.tv_reply_text)).setText(
					(name.length() > 0 ? name + "：" : "") + map.get("content"));
			String time = map.get("time");
			((TextView) convertView.findViewById(R.id.tv_reply_date)).setText(
					time.matches("\\d+") ? DateUtil.getTime(Long.parseLong(time), "yyyy-MM-dd HH:mm") : time);
			return convertView;
		}
	}
}
