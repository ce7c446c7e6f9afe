/*
 * Shows this week's lessons for one class: a class list beside a list of daily entries. The first
 * class from AppContext.mData is selected on start, and each class tap fetches
 * /service/DailyLessonGrid again for that class and the current week. Users of type 3 also get an
 * edit button that opens EditWorkActivity for the selected class, and the list refreshes when it
 * returns. classId and className hold the selection shared by the fetch, the edit intent and the
 * refresh.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.Course;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyExListView;
import com.zenretix.likeStudy.util.RequestUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每周课程
 */
public class WeekSyllabusActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced by a new list on every parsed response; MyWeekAdapter creates an empty one if the
	 * list asks for its count before the first fetch.
	 */
	private ArrayList<Course> course_list;

	private ListView clazz;
	private ListView course;
	private MyWeekAdapter adapter;
	private String classId, className;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weekcourse_fragment);

		// head
		setActivity(this, getString(R.string.contact_course), true, false);
		
		if (AppContext.getCurrentUser().getUserType() == 3) {
			// 园长才能编辑
			// 园长每周课程编辑
			ImageView img = (ImageView) findViewById(R.id.img_right);
			img.setBackgroundResource(R.drawable.headmaster_edit);
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(WeekSyllabusActivity.this,EditWorkActivity.class);// 编辑课表
					// Request code 100 ties this launch to the refresh in onActivityResult.
					intent.putExtra("type", 0);
					intent.putExtra("class", className);
					intent.putExtra("classid", classId);
					startActivityForResult(intent, 100);
				}
			});
		}

		clazz = (ListView) findViewById(R.id.list_class);
		HashMap<String, ArrayList<? extends MyClassTag>> hashMap = new HashMap<String, ArrayList<? extends MyClassTag>>();
		ArrayList<Clazz> clist = RequestUtil.getClass(AppContext.mData);
		hashMap.put("classes", clist);
		// With no classes, classId and className stay null and no fetch runs.
		if (clist != null && clist.size() > 0) {
			classId = clist.get(0).getClazzId();
			className = clist.get(0).getClazzName();
			getData(classId);
		}
		MyExListView exlist = new MyExListView(hashMap, clazz, this);
		exlist.showClassExpand(false);
		// 只需设置班级
		exlist.setClassOnClickListener(new MyExListView.MyClassOnClickListener() {

			@Override
			public void OnClassOnClick(Clazz cla) {
				if (cla != null) {
					classId = cla.getClazzId();
					className = cla.getClazzName();
					getData(classId);
				}
			}
		});

		course = (ListView) findViewById(R.id.list_course);
		adapter = new MyWeekAdapter();
		course.setAdapter(adapter);
	}

	private void getData(String classesId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		map.put("classesId", classesId);
		map.put("start", DateUtil.getFirstDayOfWeek());
		map.put("end", DateUtil.getLastDayOfWeek());
		HttpUtil.getInstance().PostData(this, getString(R.string.waitting), map, "/service/DailyLessonGrid", new ResponseCallBack() {
			@Override
			public void callBack(String response) {
				try {
					JSONArray jsonArray;
					// A response that is not an array throws JSONException, which is only printed,
					// so the list keeps the previous class's entries.
					jsonArray = new JSONArray(response);
					course_list = new ArrayList<Course>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject arr_item = jsonArray.getJSONObject(i);
						Course course = new Course();
						course.setContent(AppContext.getvalue(arr_item, "content", ""));
						course.setDetailUrl(AppContext.getvalue(arr_item, "detailUrl", ""));
						course.setImageUrl(AppContext.getvalue(arr_item, "imageUrl", ""));
						course.setTitle(AppContext.getvalue(arr_item, "title", ""));
						// newsId and Date fall back to 0 when absent; a value that is present but
						// not numeric throws NumberFormatException, which this catch does not
						// handle.
						course.setNewsId(Integer.parseInt(AppContext.getvalue(arr_item, "newsId", "0")));
						course.setDate(Long.parseLong(AppContext.getvalue(arr_item, "Date", "0")));
						course_list.add(course);
					}
					// Here course is the ListView field, not the loop's Course, which is out of
					// scope. A fresh adapter makes the list redraw from the new course_list.
					adapter = new MyWeekAdapter();
					course.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	class MyWeekAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			if (course_list == null) {
				course_list = new ArrayList<Course>();
			}
			return course_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse dailydiet_item. The Holder is stored in the view's tag when the row is
			// inflated and read back for recycled views.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = LayoutInflater.from(WeekSyllabusActivity.this).inflate(R.layout.dailydiet_item, null);
				holder.eat_time = (TextView) convertView.findViewById(R.id.tx_eat_time);
				holder.eat_food = (TextView) convertView.findViewById(R.id.tx_eat_food);
				holder.release_time = (TextView) convertView.findViewById(R.id.tx_release_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.eat_time.setBackgroundResource(R.drawable.week_bg);
			// The first column shows the weekday that DateUtil.getWeek computes from the entry's
			// Date, and the release-time text is hidden.
			holder.eat_time.setText(DateUtil.getWeek(course_list.get(position).getDate()));
			holder.eat_food.setText(course_list.get(position).getContent());
			holder.release_time.setVisibility(View.GONE);
			return convertView;
		}

	}

	class Holder {
		TextView eat_time;
		TextView eat_food;
		TextView release_time;
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 刷新
		if (requestCode == 100 && data != null && resultCode == 100) {
			getData(classId);

		}
	}

}
