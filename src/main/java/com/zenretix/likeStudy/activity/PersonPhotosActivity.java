/*
 * Lists a chosen student's activity posts page by page. The user can switch student, open a post
 * or its images, like a post, and, for some user types, edit posts. The selected student is read
 * from static fields on GrowFragment and written back there when another student is picked.
 * getData posts the student id, and lastid, the newsId of the last item loaded, decides whether a
 * response starts a new list or extends the current one. Pull-down and a change of student reset
 * lastid to 0, while pull-up keeps it. finish hands the chosen student's name and class back as
 * the result.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.dialog.DialogHelper;
import com.zenretix.likeStudy.dialog.SlidingDialog;
import com.zenretix.likeStudy.fragment.GrowFragment;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HtmlImageUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonPhotosActivity extends BaseActivity {
	private ListView listView;
	private MyPhotosAdapter adapter;
	private String studentId;//用于获取校园风采数据的studentid
	private ArrayList<Photos> list;
	/**
	 * 0 means no page has been loaded for the current student yet; getData then omits lastNewsId
	 * and the callback replaces list. Example: a page whose last item has newsId 28 sets this to
	 * 28, and the next pull-up sends lastNewsId=28 and appends to list.
	 */
	private Integer lastid=0;
	private String title;
	private TextView studentname;
	/**
	 * The name and class returned in finish. They change only when a student is picked in the
	 * dialog.
	 */
	private String student,clazz;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolphotos_activity);
		studentId=GrowFragment.studentId;
		// the student shown on the grow page goes back unchanged when none is picked here
		student=GrowFragment.studentName;
		clazz=GrowFragment.studentClass;
		title = getIntent().getStringExtra("title");
		studentname=(TextView)findViewById(R.id.tx_selected);
		// The stored name is shown unless it is empty or contains the text "null"; in either of
		// those cases the prompt is shown instead.
		if (!TextUtils.isEmpty(GrowFragment.GCSName) && !GrowFragment.GCSName.contains("null")) {
			studentname.setText(GrowFragment.GCSName);
		}else {
			studentname.setText("请选择学生");
		}
		setActivity(this, title, true, false);
		// The edit button appears for every user type except 2.
		if (AppContext.getCurrentUser().getUserType()!=2) {
			ImageView right = getRight();
			right.setBackgroundResource(R.drawable.headmaster_edit);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 编辑风采
					Intent intent = new Intent(PersonPhotosActivity.this, EditPhotoActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("id", studentId);
					intent.putExtra("name", studentname.getText().toString());
					// Request code 100. onActivityResult reloads the first page only when the
					// editor also answers with result code 100.
					startActivityForResult(intent, 100);
				}
			});
		}

		findViewById(R.id.lin_selectclass).setVisibility(View.VISIBLE);
		final TextView select=(TextView) findViewById(R.id.tx_select);
		select.setText(getString(R.string.select_student));
		final PullToRefreshListView ptrlist=(PullToRefreshListView) findViewById(R.id.photos_ptrlist);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SlidingDialog dialog=DialogHelper.showSlidingMenu(PersonPhotosActivity.this, ptrlist.getHeight(),v);
				dialog.setOnStudentClickListener(new SlidingDialog.OnStudentClickListener() {
					@Override
					public void onStudentClick(Student student) {
						if (student!=null) {
							// The pick is also written to GrowFragment's static fields, so the
							// grow page reads the same student.
							GrowFragment.studentId=student.getStudentId();
							GrowFragment.studentNo=student.getStudentNo();
                           PersonPhotosActivity.this.student=student.getStudentName();
						   PersonPhotosActivity.this.clazz=student.getClazzName();
							studentname.setText(StringUtils.show(student));
							studentId=student.getStudentId();
							// Reset before loading so the new student's first page replaces the
							// old student's posts instead of being appended to them.
							lastid=0;
							getData(null, studentId);
						}
					}
				});
			}
		});

		// BOTH turns on pull-down to reload and pull-up to fetch the next page.
		ptrlist.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				lastid=0;
				getData(refreshView,studentId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// lastid is left as the previous response set it, so this asks for posts after the
				// last one loaded. An empty response leaves both lastid and list unchanged.
				getData(refreshView,studentId);
			}
		});
		listView = ptrlist.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions are shifted by one against list, so position 1 maps to list item
				// 0.
				int pos=position-1;
				// 跳转风采详情
				Intent intent = new Intent(PersonPhotosActivity.this, PhotosWebActivity.class);
				intent.putExtra("photoTitle", list.get(pos).getTitle());
				intent.putExtra("detail",list.get(pos).getDetail());
				intent.putExtra("creUserName", list.get(pos).getCreUserName());
				intent.putExtra("creTime", DateUtil.getTime(list.get(pos).getTime(),getResources().getString(R.string.date_allyMdhm)));
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});

		getData(null,GrowFragment.studentId);
	}

	@Override
	public void finish() {
		// Sets result 100 with the current name and class however the activity closes; the intent
		// only carries these extras. setResult has to come before super.finish for the result to
		// be delivered.
		Intent intent=new Intent(this,GrowFragment.class);
		intent.putExtra("studentname",student);
		intent.putExtra("studentclass",clazz);
		setResult(100, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==100&&resultCode==100) {
			lastid=0;
			getData(null,studentId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void getData(final PullToRefreshBase<ListView> refreshView,String studentid) {
		HashMap<String, String> object = new HashMap<String, String>();
		object.put("userId", AppContext.getCurrentUser().getUserID());
		if (lastid!=0) {
			object.put("lastNewsId", "" + lastid);
		}
		object.put("studentId", studentid);
		HttpUtil.getInstance().PostData(this, getString(R.string.waitting), object, "/service/StudentActivitiesGrid", new ResponseCallBack() {
			/**
			 * 返回数组中每项用到的字段：
			 * "title" 标题
			 * "detail" 内容
			 * "supportCount" 点赞数量
			 * "newsId" 新闻编号
			 * "time" 发布时间
			 * "description" 摘要
			 * "creUserName" 发布人
			 */
			@Override
			public void callBack(String response) {
				try {
					JSONArray array=new JSONArray(response);
					// Only a first-page response replaces list. Later responses are appended to
					// the existing list.
					if (lastid==0) {
						list = new ArrayList<Photos>();
					}

					for (int i = 0; i <array.length() ; i++) {
						JSONObject object=array.getJSONObject(i);
						// getString, getLong and getInt throw JSONException when a field is
						// missing, which ends the loop at that item. Items added before it stay in
						// list.
						Photos photos =new Photos(object.getString("detail"),object.getLong("time"), object.getString("title"),object.getInt("supportCount"), object.getInt("newsId"));
						// The share link is built from Config.BASE_URL and the newsId; for
						// example, newsId 28 gives .../shareSchool.html?shareType=3&shareId=28.
						photos.setTargetUrl(Config.BASE_URL+"/shareSchool.html?shareType=3&shareId=" +photos.getNewsId());
						// description is optional and defaults to an empty string.
						photos.setDescription(AppContext.getvalue(object, "description", ""));
						// The last item's newsId becomes the paging key for the next pull-up.
						if (i==array.length()-1) {
							lastid=photos.getNewsId();
						}
						// Image URLs are taken from the detail HTML. The row thumbnail, the image
						// count and the image viewer all read this list.
						photos.setImageUrl(HtmlImageUtil.getImageUrlsFromHtml(photos.getDetail()));
						photos.setCreUserName(object.getString("creUserName"));
						list.add(photos);
					}

					// The adapter is created on the first response and only notified after that,
					// because it reads list directly.
					if (adapter == null) {
						adapter = new MyPhotosAdapter();
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even after a parse error, so the pull indicator stops. The initial load
					// and reloads pass null and have no indicator to stop.
					if (refreshView != null) {
						refreshView.onRefreshComplete();
					}
				}
			}
		});
	}

	class MyPhotosAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Creating an empty list here lets the adapter report zero rows before any response
			// has arrived.
			if (list == null) {
				list=new ArrayList<>();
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
			// This fresh holder is replaced by the tagged one when a row view is reused. Only
			// newly inflated rows look up their child views.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.schoolphotos_item, null);
				holder.time=(TextView)convertView.findViewById(R.id.tx_time);
				holder.photo=(ImageView)convertView.findViewById(R.id.img_photo);
				holder.praise=(TextView)convertView.findViewById(R.id.tx_praise);
				holder.title=(TextView)convertView.findViewById(R.id.tx_title);
				holder.count=(TextView)convertView.findViewById(R.id.tx_count);
				holder.introduce=(TextView)convertView.findViewById(R.id.tx_introduce);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			holder.title.setText(list.get(position).getTitle());
			holder.praise.setText(""+list.get(position).getSupportCount());
			// Shows the number of extracted images in parentheses, for example "(3)".
			holder.count.setText("("+list.get(position).getImageUrl().size()+")");
			holder.time.setText(DateUtil.getTime(list.get(position).getTime(),getResources().getString(R.string.date_allyMdhm)));
			holder.introduce.setText(list.get(position).getDescription());

			// The first image URL becomes the thumbnail; posts without images get the default
			// picture.
			if (list.get(position).getImageUrl().size() > 0) {
				MyImageLoader.setImage(list.get(position).getImageUrl().get(0), holder.photo);
			} else {
				holder.photo.setImageResource(R.drawable.viewpage_def1);
			}
			// Listeners are bound again on every call, so a reused row acts on its current
			// position.
			holder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list.get(position).getImageUrl().size() > 0) {
						Intent intent = new Intent(PersonPhotosActivity.this, PhotosActivity.class);
						intent.putExtra("photoname", list.get(position).getTitle());
						intent.putExtra("description", list.get(position).getDescription());
						intent.putExtra("targetUrl", list.get(position).getTargetUrl());
						intent.putStringArrayListExtra("photos", list.get(position).getImageUrl());
						startActivity(intent);
					}else {
						Toast.makeText(PersonPhotosActivity.this,getResources().getString(R.string.photos_no), Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Each successful like adds one to the local count and redraws the list, without
			// reloading the post from the server.
			convertView.findViewById(R.id.lin_praise).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//点赞
					HashMap<String, String> object = new HashMap<String, String>();
					object.put("userId", AppContext.getCurrentUser().getUserID());
					object.put("newsId", ""+list.get(position).getNewsId());
					HttpUtil.getInstance().PostData(PersonPhotosActivity.this, getString(R.string.waitting), object, "/service/StudentActivitiesSupport", new ResponseCallBack() {
						@Override
						public void callBack(String response) {
							Toast.makeText(getApplication(), getResources().getString(R.string.price_add),Toast.LENGTH_SHORT).show();
							list.get(position).setSupportCount(list.get(position).getSupportCount()+1);
							adapter.notifyDataSetChanged();
						}
					});
				}
			});
			return convertView;
		}

	}

	/**
	 * Child views of one row, stored as the row's tag so reused rows skip the lookups.
	 */
	class Holder {
		TextView praise,title,count,introduce,time;
		ImageView  photo;
	}
}
