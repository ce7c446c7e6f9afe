/*
 * Shows a paged pull-to-refresh list of school activity posts, each with a title, time, like
 * count, description and a thumbnail. The thumbnail is the first image found in the post's HTML
 * detail. getData posts to /service/SchoolActivities, and lastid holds the newsId of the last row
 * received, with 0 meaning start over. A pull down replaces the list and a pull up appends the
 * next page. The adapter reads the shared list directly. Tapping a row opens the web detail,
 * tapping its thumbnail opens the photo viewer, and tapping its like area posts a like.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.Config;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.Photos;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HtmlImageUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校相册
 *
 */
public class SchoolPhotosActivity extends BaseActivity {
	/**
	 * Null until the first response arrives; a response fetched with lastid 0 replaces it, later
	 * ones append to it.
	 */
	private ArrayList<Photos> list;
	private MyPhotosAdapter adapter;
	/**
	 * newsId of the last row loaded, sent as lastNewsId to fetch the next page; 0 means load the
	 * first page.
	 */
	private Integer lastid = 0;
	private ListView listView;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolphotos_activity);

		title = getIntent().getStringExtra("title");
		setActivity(this, title, true, false);

		// Only users whose type is 2 get the edit button; its result comes back under request code
		// 100.
		if (AppContext.getCurrentUser().getUserType() == 2) {
			ImageView editPhotos = getRight();
			editPhotos.setBackgroundResource(R.drawable.headmaster_edit);
			editPhotos.setVisibility(View.VISIBLE);
			editPhotos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SchoolPhotosActivity.this, EditPhotoActivity.class);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 100);
				}
			});
		}

		PullToRefreshListView ptrlist = (PullToRefreshListView) findViewById(R.id.photos_ptrlist);
		// BOTH enables pull down, which reloads from the top, and pull up, which loads the next
		// page.
		ptrlist.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting lastid makes getData omit lastNewsId and makes the callback start a
				// new list.
				lastid = 0;
				getData(refreshView);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(refreshView);
			}
		});
		listView = ptrlist.getRefreshableView();
		listView.setPadding(10, 10, 10, 10);
		listView.setDividerHeight(10);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The refreshable ListView holds a header row above the data, so position 1 is
				// list index 0.
				position = position - 1;
				Intent in = new Intent(SchoolPhotosActivity.this, PhotosWebActivity.class);
				in.putExtra("title", title);
				in.putExtra("detail", list.get(position).getDetail());
				in.putExtra("photoTitle", list.get(position).getTitle());
				in.putExtra("creUserName", list.get(position).getCreUserName());
				in.putExtra("creTime",
						DateUtil.getTime(list.get(position).getTime(), getResources().getString(R.string.date_allyMdhm)));
				startActivity(in);
			}
		});
		getData(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result code must both be 100 before the list is reloaded from the first
		// page.
		if (requestCode == 100 && resultCode == 100) {
			lastid = 0;
			getData(null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void getData(final PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> object = new HashMap<String, String>();
		object.put("userId", AppContext.getCurrentUser().getUserID());
		// Example: after a page ending in newsId 57, the next pull up sends lastNewsId=57; on a
		// first load the key is absent.
		if (lastid != 0)
			object.put("lastNewsId", lastid + "");
		HttpUtil.getInstance().PostData(this,
										getString(R.string.waitting),
										object,"/service/SchoolActivities",
										new ResponseCallBack() {
											@Override
											public void callBack(String response) {
												try {
													JSONArray array = new JSONArray(response);
													// lastid still holds the value used for the request
													// here, so 0 means this response is a first page.
													if (lastid == 0){
														list = new ArrayList<Photos>();
													}
													JSONObject object;
													for (int i = 0; i < array.length(); i++) {
														object = array.getJSONObject(i);
														Photos photo = new Photos(object.getString("detail"),
																object.getLong("time"), object.getString("title"), object
																.getInt("supportCount"), object.getInt("newsId"));
														photo.setCreUserName(AppContext.getvalue(object, "creUserName", ""));
														// Image URLs are pulled out of the HTML detail;
														// their count is shown as "(n)" in the row and the
														// first one becomes the thumbnail.
														photo.setImageUrl(HtmlImageUtil.getImageUrlsFromHtml(photo.getDetail()));
														// Example: newsId 42 gives BASE_URL +
														// "/shareSchool.html?shareType=1&shareId=42", later
														// passed to the photo viewer as targetUrl.
														photo.setTargetUrl(Config.BASE_URL + "/shareSchool.html?shareType=1&shareId="
																+ photo.getNewsId());
														photo.setDescription(AppContext.getvalue(object, "description", ""));
														list.add(photo);
														// Only the last row of a page updates lastid; an
														// empty page leaves it unchanged, so the next pull
														// up asks with the same lastNewsId again.
														if (i == array.length() - 1)
															lastid = object.getInt("newsId");
													}
													// The adapter is created on the first successful
													// response; after that, changes only need a notify.
													if (adapter == null) {
														adapter = new MyPhotosAdapter();
														listView.setAdapter(adapter);
													} else {
														adapter.notifyDataSetChanged();
													}
													// refreshView is null for loads not started by a
													// pull gesture, namely the first load and the reload
													// after editing.
													if (refreshView != null)
														refreshView.onRefreshComplete();
												} catch (JSONException e) {
													// The rows read so far are shown and the refresh
													// spinner is stopped.
													if (adapter != null)
														adapter.notifyDataSetChanged();
													if (refreshView != null)
														refreshView.onRefreshComplete();
													e.printStackTrace();
												}

											}
										});

	}

	class MyPhotosAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Covers calls made before the first response has created the list.
			if (list == null) {
				list = new ArrayList<Photos>();
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh Holder is made on every call but is replaced by the tagged one when a
			// recycled view is reused.
			Holder holder = new Holder();

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.schoolphotos_item, null);
				holder.time = (TextView) convertView.findViewById(R.id.tx_time);
				holder.photo = (ImageView) convertView.findViewById(R.id.img_photo);
				holder.praise = (TextView) convertView.findViewById(R.id.tx_praise);
				holder.title = (TextView) convertView.findViewById(R.id.tx_title);
				holder.count = (TextView) convertView.findViewById(R.id.tx_count);
				holder.introduce = (TextView) convertView.findViewById(R.id.tx_introduce);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.title.setText(list.get(position).getTitle());
			holder.praise.setText(list.get(position).getSupportCount() + "");
			holder.count.setText("(" + list.get(position).getImageUrl().size() + ")");
			holder.time.setText(DateUtil.getTime(list.get(position).getTime(),
					getResources().getString(R.string.date_allyMdhm)));
			holder.introduce.setText(list.get(position).getDescription());
			if (list.get(position).getImageUrl().size() > 0) {
				MyImageLoader.setImage(list.get(position).getImageUrl().get(0), holder.photo);
			} else {
				holder.photo.setImageResource(R.drawable.viewpage_def1);
			}

			// Listeners are set on every call, not only on inflate, so a recycled row acts on its
			// current position.
			holder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posts whose detail holds no image get a toast instead of the viewer.
					if (list.get(position).getImageUrl().size() > 0) {
						Intent intent = new Intent(SchoolPhotosActivity.this, PhotosActivity.class);
						intent.putExtra("photoname", list.get(position).getTitle());
						intent.putExtra("description", list.get(position).getDescription());
						intent.putStringArrayListExtra("photos", list.get(position).getImageUrl());
						intent.putExtra("targetUrl", list.get(position).getTargetUrl());
						startActivity(intent);
					} else {
						Toast.makeText(SchoolPhotosActivity.this,
								getResources().getString(R.string.photos_no), Toast.LENGTH_SHORT).show();
					}
				}
			});
			// A like posts the row's newsId; on success the count is raised by one locally rather
			// than reloaded from the server.
			convertView.findViewById(R.id.lin_praise).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HashMap<String, String> object = new HashMap<String, String>();
					object.put("userId", AppContext.getCurrentUser().getUserID());
					object.put("newsId", list.get(position).getNewsId() + "");
					HttpUtil.getInstance().PostData(SchoolPhotosActivity.this,
													getString(R.string.waitting),
													object,"/service/SchoolActivitiesSupport",
													new ResponseCallBack() {
														@Override
														public void callBack(String response) {
															Toast.makeText(SchoolPhotosActivity.this.getApplication(),
																	getResources().getString(R.string.price_add), Toast.LENGTH_SHORT)
																	.show();
															list.get(position).setSupportCount(list.get(position).getSupportCount() + 1);
															adapter.notifyDataSetChanged();
														}
									});
								}
			});
					return convertView;
				}
	}


	class Holder {
		ImageView photo;
		TextView time;
		TextView praise;
		TextView title;
		TextView count;
		TextView introduce;
	}

}
