/*
 * Shows the school mailbox as a pull-to-refresh list of letters loaded from the QueryNews service
 * with news type 16, and lets users open a letter, mark it read or write a new one. getData fills
 * the shared list field, either replacing it on a fresh load or appending after mLastId when
 * paging, then calls requestReplyList for each new letter. MyMailAdapter renders that same list,
 * reading the reply list, cover image and read flag stored on each Notice. Returning to the screen
 * reloads the list in onRestart and, in onResume, re-requests replies for the letter last opened.
 */
package com.zenretix.likeStudy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.MailReply;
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

public class HeadmasterActivity extends BaseActivity {

	/**
	 * Letters in display order, shared by the network callbacks and the adapter; a non-paging load
	 * replaces it with a new list.
	 */
	private ArrayList<Notice> list;
	private Context mContext;
	public static final String MAIL_CONTENT = "mail_content";
	private MyMailAdapter adapter;
	/**
	 * newsId of the last letter in the most recent non-empty response, sent as lastNewsId when the
	 * user pulls up for the next page.
	 */
	private String mLastId;
	private ListView listView;
	private ArrayList<MailReply> mReplyList;
	/**
	 * Index into list of the letter last tapped, so onResume can refresh its reply count.
	 */
	private int replyIndex =0 ;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolphotos_activity);
		setActivity(this, getResources().getString(R.string.name_school_mail), true, true);
		mContext = this;
		final ImageView edit = (ImageView) findViewById(R.id.img_right);
		edit.setBackgroundResource(R.drawable.headmaster_edit);
		
		// User type 2 gets no compose button, and the adapter shows the read controls only to that
		// same type.
		if (AppContext.getCurrentUser().getUserType() != 2) {
			edit.setVisibility(View.VISIBLE);
		} else {
			edit.setVisibility(View.GONE);
		}
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HeadmasterActivity.this, EditNoticeActivity.class);
				// 16 is the same value sent as newsType in getData and in the SNoticeRead request.
				intent.putExtra("type", 16);
				startActivityForResult(intent, 100);
			}
		});
		PullToRefreshListView ptrlist = (PullToRefreshListView) findViewById(R.id.photos_ptrlist);
		// BOTH enables pull-down, which reloads from the start with a null lastId, and pull-up,
		// which fetches the next page after mLastId.
		ptrlist.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(refreshView, null);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(refreshView, mLastId);
			}
		});
		listView = ptrlist.getRefreshableView();
		listView.setDividerHeight(30);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HeadmasterActivity.this, HeadmasterWebActivity.class);
				// Row positions in the refreshable list view are one ahead of list indexes, so
				// position - 1 picks the tapped letter.
				intent.putExtra(MAIL_CONTENT, list.get(position - 1));
				intent.putExtra("title", HeadmasterActivity.this.getResources().getString(R.string.name_school_mail));
				replyIndex = position-1;
				startActivity(intent);
			}

		});
		// The first load passes no refresh view, because there is no spinner to stop.
		getData(null, null);
	}

	/**
	 * Posts the query with the current user id and, when lastId is non-null, the paging cursor.
	 * The callback turns each JSON object into a Notice, and AppContext.getvalue supplies defaults
	 * for missing fields. A null lastId starts a new list; otherwise results are appended to the
	 * existing one. The adapter is created on the first successful response and only notified
	 * after that.
	 */
	private void getData(final PullToRefreshBase<ListView> refreshView, final String lastId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		if (lastId != null) {
			map.put("lastNewsId", lastId);
		}
		map.put("newsType", "" + 16);
		HttpUtil.getInstance().PostData(this, null, map, "/service/QueryNews", new ResponseCallBack() {
			
			@Override
			public void callBack(String response) {
				try {
					JSONArray jsa = new JSONArray(response);
					// The list is replaced inside the callback, not before the request, so the old
					// rows stay visible until new data arrives.
					if (lastId == null) {
						list = new ArrayList<Notice>();
					}
					for (int i = 0; i < jsa.length(); i++) {
						JSONObject jso = jsa.getJSONObject(i);
						Notice notice = new Notice();
						notice.setNewsId(Integer.parseInt(AppContext.getvalue(jso, "newsId", "0")));
						notice.setTitle(AppContext.getvalue(jso, "title", ""));
						notice.setType(Integer.parseInt(AppContext.getvalue(jso, "type", "0")));
						notice.setContentType(AppContext.getvalue(jso, "contentType", "0"));
						notice.setIsRead(Integer.parseInt(AppContext.getvalue(jso, "isRead", "0")));
						notice.setDetail(AppContext.getvalue(jso, "detail", ""));
						notice.setDescription(AppContext.getvalue(jso, "description", ""));
						notice.setContent(AppContext.getvalue(jso, "content", ""));
						notice.setTime(Long.parseLong(AppContext.getvalue(jso, "time", "0")));
						notice.setReadNum(Integer.parseInt(AppContext.getvalue(jso, "readNum", "0")));
						notice.setAudioUrl(AppContext.getvalue(jso, "audioPath", ""));
						notice.setVideoUrl(AppContext.getvalue(jso, "videoPath", ""));
						notice.setUserName(AppContext.getvalue(jso, "userName", ""));
						// The entry following an mp4 path is taken as the video cover; otherwise the first image is used
						String detail = notice.getDetail();
						// For detail "a.jpg,b.mp4,c.jpg,d.png": a.jpg becomes img, and c.jpg, the
						// entry after b.mp4, becomes video. That entry is blanked so it is not
						// checked again, and d.png is ignored because img is already set.
						String[] details = detail.split(",");
						String img = "";
						String video = "";
						for (int j=0;j<details.length;j++) {
							if(details[j].endsWith("mp4")){
								if(j+1 < details.length){
									video = details[j+1];
									details[j+1] = "";
								}
							}else if(details[j].endsWith("png")||details[j].endsWith("jpeg")||details[j].endsWith("jpg")){
								if(img.length() ==0){
									img = details[j];
						}
					}
				}
				notice.setVideoImageUrl(video);
						notice.setImageUrl(img);
						ArrayList<String> strList = new ArrayList<String>();
						// The raw, unsplit detail string is stored as the only element of the
						// image URL list.
						strList.add(detail);
						notice.setImageUrls(strList);
						notice.setSource(AppContext.getvalue(jso, "userName", "老师"));
						list.add(notice);
						// Each appended letter gets its own reply request, using its index just
						// after it is added.
						requestReplyList(list.size() - 1);
						// Only the last object of the batch sets the cursor, so an empty page
						// leaves mLastId unchanged.
						if (i == jsa.length() - 1) {
							mLastId = AppContext.getvalue(jso, "newsId", "0");
						}
					}
					if (adapter == null) {
						adapter = new MyMailAdapter();
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					if (refreshView != null) {
						refreshView.onRefreshComplete();
					}
				} catch (JSONException e) {
					// A malformed response still stops the refresh indicator, so the pull gesture
					// is not left spinning.
					if (refreshView != null) {
						refreshView.onRefreshComplete();
					}
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches the answers for the letter at index and stores them on that Notice. Only the number
	 * of array entries is kept, as empty MailReply objects, and getView turns that number into the
	 * reply count. The size check keeps an empty list from being indexed.
	 */
	private void requestReplyList(final int index) {
		if (list.size() > 0) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", AppContext.getCurrentUser().getUserID());
			// The letter is taken now: a reload may replace the list before the answer lands.
			final Notice notice = list.get(index);
			params.put("newsId", notice.getNewsId() + "");
			HttpUtil.getInstance().PostData(this, null, params, "/service/QueryAnswer", new ResponseCallBack() {
				
				@Override
				public void callBack(String response) {
					try {
						JSONArray jsaArray = new JSONArray(response);
						ArrayList<MailReply> mailReplyList = new ArrayList<MailReply>();
						for (int i = 0; i < jsaArray.length(); i++) {
							MailReply mailReply = new MailReply();
							mailReplyList.add(mailReply);
						}
						notice.setReplyList(mailReplyList);
						// Rows are redrawn so the new reply count appears without another load.
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	class MyMailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Creating an empty list here lets the adapter report zero rows before any load has
			// finished.
			if (list == null) {
				list = new ArrayList<Notice>();
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MailViewHolder viewholder;
			if (convertView == null) {
				viewholder = new MailViewHolder();
				// Each inflated row keeps its holder in the view tag, so recycled rows skip the
				// findViewById lookups.
				convertView = getLayoutInflater().inflate(R.layout.headmaster_item, null);
				viewholder.editMail = (RelativeLayout) convertView.findViewById(R.id.edit_mail);
				viewholder.time = (TextView) convertView.findViewById(R.id.tx_time);
				viewholder.read_i = (ImageView) convertView.findViewById(R.id.img_read);
				viewholder.read = (TextView) convertView.findViewById(R.id.tx_read);
				viewholder.body = (TextView) convertView.findViewById(R.id.tx_body);
				viewholder.title = (TextView) convertView.findViewById(R.id.tx_title);
				viewholder.source = (TextView) convertView.findViewById(R.id.tx_source);
				viewholder.readBg = (LinearLayout) convertView.findViewById(R.id.read_bg);
				viewholder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
				viewholder.replyCount = (TextView) convertView.findViewById(R.id.tv_reply_count);
				viewholder.videoTag = (ImageView)convertView.findViewById(R.id.iv_video_tag);
				convertView.setTag(viewholder);
			} else {
				viewholder = (MailViewHolder) convertView.getTag();
			}
			viewholder.source.setText(getString(R.string.mail_reply_from) + list.get(position).getSource());
			viewholder.title.setText(list.get(position).getTitle());
			viewholder.body.setText(list.get(position).getDescription());
			viewholder.time.setText(DateUtil.getTime(list.get(position).getTime(), "yyyy-MM-dd"));
			// A reply list not yet fetched (null) and one that came back empty both show as no
			// replies.
			if (list.get(position).getReplyList() == null || list.get(position).getReplyList().size() == 0) {
				viewholder.replyCount.setText("无回复");
			} else {
				viewholder.replyCount.setText(list.get(position).getReplyList().size() + "条回复");
			}
			// Unlike the compose button, the edit area and read toggle appear only for user type
			// 2.
			if (2 == AppContext.getCurrentUser().getUserType()) {
				viewholder.editMail.setVisibility(View.VISIBLE);
				viewholder.readBg.setVisibility(View.VISIBLE);
			} else {
				viewholder.editMail.setVisibility(View.GONE);
				viewholder.readBg.setVisibility(View.GONE);
			}

			// A video cover is shown in preference to the first image, and the play tag appears
			// only with a cover. The image view is hidden when neither URL is set.
			if (0 != list.get(position).getVideoImageUrl().trim().length()) {
				viewholder.ivImage.setVisibility(View.VISIBLE);
				MyImageLoader.setImage(list.get(position).getVideoImageUrl().trim(), viewholder.ivImage);
				viewholder.videoTag.setVisibility(View.VISIBLE);
			} else {
				if (0 != list.get(position).getImageUrl().trim().length()) {
					viewholder.ivImage.setVisibility(View.VISIBLE);
					MyImageLoader.setImage(list.get(position).getImageUrl().trim(), viewholder.ivImage);
					viewholder.videoTag.setVisibility(View.GONE);
				}else{
					viewholder.ivImage.setVisibility(View.GONE);
					viewholder.videoTag.setVisibility(View.GONE);
				}
			}
			// A new listener is bound on each call so that it captures this row's position.
			viewholder.readBg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userId", AppContext.getCurrentUser().getUserID());
					params.put("newsType", 16 + "");
					params.put("newsId", list.get(position).getNewsId() + "");
					HttpUtil.getInstance().PostData(HeadmasterActivity.this, null, params, "/service/SNoticeRead", new ResponseCallBack() {
						
						@Override
						public void callBack(String response) {
							// The row is marked read whenever the service answers, without looking
							// at the response body.
							list.get(position).setIsRead(1);
							notifyDataSetChanged();
						}
					});
				}
			});
			if (list.get(position).getIsRead() == 1) {
				viewholder.read.setText(getResources().getString(R.string.news_read_success));
				viewholder.read.setTextColor(getResources().getColor(R.color.main_color));
				viewholder.read_i.setBackgroundResource(R.drawable.read);
			} else {
				viewholder.read.setText(getResources().getString(R.string.news_read_flag));
				viewholder.read.setTextColor(getResources().getColor(R.color.red));
				viewholder.read_i.setBackgroundResource(R.drawable.unread);
			}
			return convertView;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A matching result reloads from the first page by passing no cursor and no refresh view.
		if (requestCode == 275 && resultCode == 100) {
			getData(null, null);
		}
	}

	/**
	 * Holds the views of one inflated headmaster_item row between bindings.
	 */
	private class MailViewHolder {
		LinearLayout readBg;
		ImageView ivImage;
		RelativeLayout editMail;
		TextView read;
		TextView source;
		TextView replyCount;
		ImageView videoTag;
		ImageView read_i;
		TextView title;
		TextView body;
		TextView time;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refresh the reply count of the last opened mail
		if(adapter!=null){
			// The adapter check means this runs only after at least one load has succeeded.
			requestReplyList(replyIndex);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onRestart() {
		// Coming back to the screen reloads from the start. onRestart runs before onResume, so
		// both the reload and the reply refresh are requested.
		getData(null, null);
		super.onRestart();
	}
}
