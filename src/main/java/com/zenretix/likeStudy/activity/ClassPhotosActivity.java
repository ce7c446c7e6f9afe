/*
 * Shows a paged list of photo posts for one class, loaded from "/service/ClassActiveGrid".
 * onCreate starts with the first class in AppContext.mData. It then wires up the class picker,
 * pull-to-refresh in both directions and row clicks, and makes the first getData call. getData's
 * callback parses the JSON array into Photos objects. It replaces list when lastid is 0 and
 * appends otherwise, and stores the last item's newsId in lastid as the paging cursor. The
 * callbacks coordinate through the shared fields list, lastid, classId and adapter: picking a
 * class, pulling down and returning from editing all set lastid to 0 before fetching.
 * MyPhotosAdapter draws each entry and sends likes.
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
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.bean.Photos;
import com.zenretix.likeStudy.dialog.SlidingDialog;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HtmlImageUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.RequestUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级活动照片
 * 
 */
public class ClassPhotosActivity extends BaseActivity {

	private ListView listView;
	private MyPhotosAdapter adapter;
	/**
	 * Paging cursor: the newsId of the last item loaded, with 0 meaning the next reply starts a
	 * fresh list. After items with newsIds 50, 49 and 48 load, it holds 48, so a pull-up sends
	 * lastNewsId=48.
	 */
	private Integer lastid = 0;
	private String title;
	/**
	 * Created by the first-page callback, or as an empty list by getCount. Both the adapter and
	 * the row and like click handlers index into it.
	 */
	private ArrayList<Photos> list;
	private SlidingDialog slidingDialog;
	/**
	 * Stays null when AppContext.mData yields no class, and is sent as classesId on every fetch.
	 */
	private String classId;
	/**
	 * Holds the label of the class on screen, which is also passed as "name" to EditPhotoActivity.
	 */
	private TextView classname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolphotos_activity);
		title = getIntent().getStringExtra("title");

		// Defaults to the first class so the initial load in onCreate has a class to request.
		Clazz clazz = RequestUtil.getFirstClazz(AppContext.mData);
		if (clazz != null) {
			classId = clazz.getClazzId();
		}

		setActivity(this, title, true, false);
		findViewById(R.id.lin_selectclass).setVisibility(View.VISIBLE);

		// Only user type 3 gets the edit button. Its request code 100 is matched in
		// onActivityResult to reload the list after editing.
		if (AppContext.getCurrentUser().getUserType() == 3) {
			ImageView right = getRight();
			right.setBackgroundResource(R.drawable.headmaster_edit);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					Intent intent = new Intent(ClassPhotosActivity.this, EditPhotoActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("id", classId);
					// classname is assigned further down in onCreate, before any click can run, so
					// this reads the label shown at click time.
					intent.putExtra("name", classname.getText().toString());
					startActivityForResult(intent, 100);
				}
			});
		}

		classname = (TextView) findViewById(R.id.tx_selected);
		// User type 4 sees only StringUtils.show(clazz); other types get the grade name as a
		// prefix.
		if (AppContext.getCurrentUser().getUserType() == 4 && clazz != null) {
			classname.setText(StringUtils.show(clazz));
		} else if (clazz != null) {
			classname.setText(clazz.getGradeName() + StringUtils.show(clazz));
		}

		final PullToRefreshListView ptrlist = (PullToRefreshListView) findViewById(R.id.photos_ptrlist);
		findViewById(R.id.tx_select).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both branches build the dialog on the first click only and reuse it
						// afterwards. Choosing a class in either one resets the cursor and
						// reloads.
						if (AppContext.getCurrentUser().getUserType() == 4) {
							HashMap<String, ArrayList<? extends MyClassTag>> map = new HashMap<String, ArrayList<? extends MyClassTag>>();
							map.put("classes",
									RequestUtil.getClass(AppContext.mData));
							if (slidingDialog == null) {
								// The dialog's height is taken from the list's height at the first
								// click and kept for later clicks.
								slidingDialog = new SlidingDialog(
										ClassPhotosActivity.this,
										ptrlist.getHeight(), map);
								slidingDialog.setShowStudents(false);
								slidingDialog.setOnClassClickListener(new SlidingDialog.OnClassClickListener() {
									@Override
									public void onClassClick(Clazz clazz) {
										classId = clazz.getClazzId();
										// Resetting the cursor makes getData replace list instead
										// of appending the new class's items to the old class's.
										lastid = 0;
										classname.setText(StringUtils
												.show(clazz));
										getData(null, classId);
									}
								});
							}
							slidingDialog.show(v);
						} else {
							if (slidingDialog == null) {
								HashMap<String, ArrayList<? extends MyClassTag>> map = new HashMap<String, ArrayList<? extends MyClassTag>>();
								ArrayList<Clazz> clist = RequestUtil
										.getClass(AppContext.mData);
								map.put("classes", clist);
								slidingDialog = new SlidingDialog(
										ClassPhotosActivity.this,
										ptrlist.getHeight(), map);
								slidingDialog.show(v);
								slidingDialog.setShowStudents(false);
								slidingDialog
										.setOnClassClickListener(new SlidingDialog.OnClassClickListener() {
											@Override
											public void onClassClick(
													Clazz clazz) {
												classId = clazz.getClazzId();
												lastid = 0;
												classname
														.setText(StringUtils
																.show(clazz));
												getData(null, classId);
											}
										});
							} else {
								slidingDialog.show(v);
							}
						}
					}
				});

		// BOTH enables pull-down, which resets the cursor and reloads the first page, and pull-up,
		// which loads the page after lastid.
		ptrlist.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				lastid = 0;
				getData(refreshView, classId);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// lastid is left as it is, so the request asks for items after the last one
				// loaded.
				getData(refreshView, classId);
			}
		});

		listView = ptrlist.getRefreshableView();
		// Divider height and padding are given in pixels.
		listView.setDividerHeight(10);
		listView.setPadding(10, 10, 10, 10);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies the first row
				position = position - 1;
				Intent intent = new Intent(ClassPhotosActivity.this, PhotosWebActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("detail", list.get(position).getDetail());
				intent.putExtra("photoTitle", list.get(position).getTitle());
				intent.putExtra("creUserName", list.get(position).getCreUserName());
				// The creation time is formatted with the date_allyMdhm pattern before it is
				// passed on.
				intent.putExtra("creTime", DateUtil.getTime(list.get(position).getTime(), getResources().getString(R.string.date_allyMdhm)));
				startActivity(intent);
			}
		});

		// The first load passes a null refreshView because no pull gesture started it, so there is
		// no spinner to stop.
		getData(null, classId);
	}

	/**
	 * Builds the request from the current user, the given class and the cursor, and posts it. The
	 * callback turns the reply into Photos, updates list and lastid, and refreshes the view.
	 */
	private void getData(final PullToRefreshBase<ListView> refreshView,
			String classesId) {
		HashMap<String, String> object = new HashMap<String, String>();
		object.put("userId", AppContext.getCurrentUser().getUserID());
		// The cursor is omitted on the first page.
		if (lastid != 0) {
			object.put("lastNewsId", lastid + "");
		}
		object.put("classesId", classesId);
		// The waitting string is passed as the wait message, and the callback receives the raw
		// response text.
		HttpUtil.getInstance().PostData(this, getString(R.string.waitting),
				object, "/service/ClassActiveGrid", new ResponseCallBack() {

					@Override
					public void callBack(String response) {
						try {
							JSONArray array = new JSONArray(response);
							// A first-page reply starts a new list; later pages add to the current
							// one.
							if (lastid == 0) {
								list = new ArrayList<Photos>();
							}
							JSONObject o = null;
							for (int i = 0; i < array.length(); i++) {
								o = array.getJSONObject(i);
								Photos photo = new Photos();
								photo.setDetail(AppContext.getvalue(o,
										"detail", ""));
								photo.setTime(Long.parseLong(AppContext
										.getvalue(o, "time", "0")));
								photo.setTitle(AppContext.getvalue(o, "title",
										""));
								photo.setSupportCount(Integer.parseInt(AppContext.getvalue(o,
										"supportCount", "0")));
								photo.setNewsId(Integer.parseInt(AppContext
										.getvalue(o, "newsId", "0")));
								photo.setDescription(AppContext.getvalue(o,
										"description", ""));
								photo.setCreUserName(AppContext.getvalue(o,
										"creUserName", ""));
								// The share link joins Config.BASE_URL with the newsId; newsId 42
								// gives BASE_URL + "/shareSchool.html?shareType=2&shareId=42".
								photo.setTargetUrl(Config.BASE_URL + "/shareSchool.html?shareType=2&shareId="
										+ photo.getNewsId());
								// Only the last element moves the cursor, so an empty array leaves
								// lastid unchanged and the next pull-up repeats the same request.
								if (i == array.length() - 1) {
									lastid = Integer.parseInt(AppContext
											.getvalue(o, "newsId", "0"));
								}
								// The image URLs are pulled from the detail HTML. The row's count
								// and cover image come from this list.
								photo.setImageUrl(HtmlImageUtil.getImageUrlsFromHtml(photo.getDetail()));
								list.add(photo);
							}
							// The adapter is created and attached on the first successful reply;
							// later replies only notify it.
							if (adapter == null) {
								adapter = new MyPhotosAdapter();
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							if (refreshView != null) {
								refreshView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that fails to parse still redraws the rows read so far and
							// stops the pull-to-refresh spinner.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							if (refreshView != null) {
								refreshView.onRefreshComplete();
							}
						}
					}
				});
	}

	/**
	 * Reads the outer list directly. getCount creates an empty list when none exists, so the
	 * adapter works before any data arrives.
	 */
	class MyPhotosAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// When convertView is recycled, this fresh Holder is replaced by the one stored in its
			// tag.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.schoolphotos_item, null);
				holder.time = (TextView) convertView.findViewById(R.id.tx_time);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.img_photo);
				holder.praise = (TextView) convertView
						.findViewById(R.id.tx_praise);
				holder.title = (TextView) convertView
						.findViewById(R.id.tx_title);
				holder.count = (TextView) convertView
						.findViewById(R.id.tx_count);
				holder.introduce = (TextView) convertView
						.findViewById(R.id.tx_introduce);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.title.setText(list.get(position).getTitle());
			holder.praise.setText(list.get(position).getSupportCount() + "");
			// Shows how many images the post has in parentheses, for example "(3)".
			holder.count.setText("(" + list.get(position).getImageUrl().size()
					+ ")");
			holder.time.setText(DateUtil.getTime(list.get(position).getTime(),
					getResources().getString(R.string.date_allyMdhm)));
			holder.introduce.setText(list.get(position).getDescription());
			// The first extracted image is the cover; a post without images gets the default
			// drawable.
			if (list.get(position).getImageUrl().size() > 0) {
				MyImageLoader.setImage(list.get(position).getImageUrl().get(0),
						holder.photo);
			} else {
				holder.photo.setImageResource(R.drawable.viewpage_def1);
			}
			// Listeners are set again on every bind, so each one uses the position of the row
			// currently shown in this view.
			holder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list.get(position).getImageUrl().size() > 0) {
						Intent intent = new Intent(ClassPhotosActivity.this,
								PhotosActivity.class);
						intent.putExtra("photoname", list.get(position)
								.getTitle());
						intent.putExtra("description", list.get(position)
								.getDescription());
						intent.putExtra("targetUrl", list.get(position)
								.getTargetUrl());
						intent.putStringArrayListExtra("photos", list
								.get(position).getImageUrl());
						startActivity(intent);
					} else {
						Toast.makeText(ClassPhotosActivity.this,
								getResources().getString(R.string.photos_no),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Sends a like for this post. When any response arrives, the local supportCount is
			// raised by one and the list redrawn, without reading the count back from the server.
			convertView.findViewById(R.id.lin_praise).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HashMap<String, String> object = new HashMap<String, String>();
							object.put("userId", AppContext.getCurrentUser()
									.getUserID());
							object.put("newsId", list.get(position).getNewsId() + "");
							HttpUtil.getInstance().PostData(ClassPhotosActivity.this,
									getString(R.string.waitting), object,
									"/service/ClassActivitiesSupport",
									new ResponseCallBack() {
										@Override
										public void callBack(String response) {
											Toast.makeText(
													ClassPhotosActivity.this
															.getApplication(),
													getResources()
															.getString(
																	R.string.price_add),
													Toast.LENGTH_SHORT).show();
											list.get(position)
													.setSupportCount(
															list.get(position)
																	.getSupportCount() + 1);
											adapter.notifyDataSetChanged();
										}

									});
						}
					});
			return convertView;
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class Holder {
		TextView time, praise, title, count, introduce;
		ImageView photo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from the first page only when both the request code and the result code are 100.
		if (requestCode == 100 && resultCode == 100) {
			lastid = 0;
			getData(null, classId);
		}
	}

}
