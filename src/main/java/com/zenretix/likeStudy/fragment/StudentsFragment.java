/*
 * Shows the current user's students in a list, each row with photo, name, class, comment, health,
 * score and grade. onCreateView posts the user id to QueryStudentByParentGrid and turns each
 * returned student into a row map holding placeholder values. For each row it calls getData, whose
 * own request fills that row's detail fields and refreshes the adapter. The list field is shared
 * by both callbacks and the adapter, and rows are addressed by their index in it. Tapping a row's
 * health, score or grade text stores that student in GrowFragment's static fields before opening
 * the matching detail fragment.
 */
package com.zenretix.likeStudy.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyExListView;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentsFragment extends BaseFragment implements OnClickListener {

	private View view;
	private ListView listView;
	/**
	 * One map per student row, keyed by name, class, studentid, photo, coment, grade, result and
	 * health; both request callbacks write it and getView reads it by position.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private MyStudentsAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.students_fragment, null);
		TextView title = (TextView) view.findViewById(R.id.tx_title);
		title.setText(getResources().getString(R.string.me_student));
		ImageView back = (ImageView) view.findViewById(R.id.img_back);
		listView = (ListView) view.findViewById(R.id.list_students);
		back.setVisibility(View.VISIBLE);
		view.findViewById(R.id.rel_back).setOnClickListener(this);


		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		// No waiting text is passed here (null), and the callback runs once with the whole student
		// array.
		HttpUtil.getInstance().PostData(getActivity(), null, map, "/service/QueryStudentByParentGrid", new ResponseCallBack() {
			
			@Override
			public void callBack(String response) {
				try {
					JSONObject resobject = new JSONObject(response);
					JSONArray array = resobject.getJSONArray("students");
					// A repeated response reuses the same list object after clearing it, so rows
					// never pile up across responses.
					if (list==null) {
						list = new ArrayList<HashMap<String,Object>>();
					}else {
						list.clear();
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						final HashMap<String, Object> hashMap = new HashMap<String, Object>();
						
						// Missing fields fall back to the given defaults, so a row always has a
						// string for every key getView reads with toString.
						hashMap.put("name", AppContext.getvalue(object, "studentName", ""));
						hashMap.put("class", AppContext.getvalue(object, "className", "班级"));
						hashMap.put("studentid", AppContext.getvalue(object, "studentId", ""));
						hashMap.put("photo", AppContext.getvalue(object, "photo", ""));
						// Placeholders shown until this student's detail response arrives; a field
						// the detail response does not overwrite keeps its placeholder.
						hashMap.put("coment", "无");
						hashMap.put("grade", "无");
						hashMap.put("result", "无");
						hashMap.put("health", "无");
						list.add(hashMap);
						// The loop index i is passed along so the detail callback writes into the
						// row that was just added at that position.
						getData(AppContext.getvalue(object, "studentId", ""), 
								AppContext.getvalue(object, "studentNo", ""), i);
					}
					// The adapter is created only after all rows are added, so getCount sees the
					// full list on first layout.
					adapter = new MyStudentsAdapter();
					listView.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		return view;
	}
	/**
	 * Fetches one student's details for today's date and writes score, health, comment and grade
	 * into the row at position, then notifies the adapter so the row redraws.
	 */
	private void getData(String studentId,String studentNo, final int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		map.put("studentId", studentId);
		map.put("studentNo", studentNo);
		map.put("date", DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd"));
		HttpUtil.getInstance().PostData(getActivity(), null, map, "/service/QueryStudentDetailByIDGrid", new ResponseCallBack() {

			@Override
			public void callBack(String response) {
				try {
					JSONObject object = new JSONObject(response);
					JSONArray pointArray = object.getJSONArray("pointlist");
					if (pointArray.length()==0) {
						// With no point entries the score shows a single "/" instead of a number.
						list.get(position).put("result", "/");
					}else {
						// The points are summed as a float, so the text carries a decimal, for
						// example 3 + 4 gives "7.0分" and 3 + 1.5 gives "4.5分".
						float point = 0;
						for (int i = 0; i < pointArray.length(); i++) {
							JSONObject pointItem = pointArray.getJSONObject(i);
							point += Float.parseFloat(AppContext.getvalue(pointItem, "point", "0"));
						}
						list.get(position).put("result", point+"分");
					}
					// An empty health list leaves the placeholder in place.
					JSONArray healthArray = object.getJSONArray("healthlist");
					// only the first health entry is shown
					if (healthArray.length() > 0) {
						JSONObject health = healthArray.getJSONObject(0);
						list.get(position).put("health", Utils.switchEvaluate(AppContext.getvalue(health, "evaluate", "")));
					}
					JSONObject jsonObj = object.getJSONObject("coment");
					// The comment is read from the "commnet" key of the "coment" object,
					// defaulting to the placeholder.
					list.get(position).put("coment", AppContext.getvalue(jsonObj, "commnet", "无"));
					// A grade of "0" or a missing grade counts as none; any other value gets the
					// score suffix, so "8" becomes "8分".
					if (AppContext.getvalue(jsonObj, "grade", "0").equals("0")) {
						list.get(position).put("grade", "无");
					}else {
						list.get(position).put("grade", AppContext.getvalue(jsonObj, "grade", "0")+"分");
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_back:
			// fragmentback(this) supplies the fragment to return to.
			MainActivity.toFragment(AppContext.getInstance().fragmentback(this), true, true);
			break;

		default:
			break;
		}
	}

	class MyStudentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Creates an empty list when asked before any response, so the count is 0 instead of
			// failing.
			if (list==null) {
				list = new ArrayList<HashMap<String,Object>>();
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
			// A new holder is built on each call but replaced by the tagged one when a row view is
			// recycled.
			Holder holder = new Holder();
			if (convertView==null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.students_item, null);
				holder.student = (ImageView) convertView.findViewById(R.id.rimg_student);
				holder.name = (TextView) convertView.findViewById(R.id.tx_student_name);
				holder.clazz = (TextView) convertView.findViewById(R.id.tx_student_class);
				holder.sign = (TextView) convertView.findViewById(R.id.tx_student_sign);
				holder.health = (TextView) convertView.findViewById(R.id.tx_student_health);
				holder.result = (TextView) convertView.findViewById(R.id.tx_student_result);
				holder.discipline = (TextView) convertView.findViewById(R.id.tx_student_discipline);

				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			// The user_icon drawable is passed as the fallback image for the photo URL.
			MyImageLoader.setImage(list.get(position).get("photo").toString(), holder.student, R.drawable.user_icon);
			holder.name.setText(list.get(position).get("name").toString());
			holder.clazz.setText(list.get(position).get("class").toString());
			holder.sign.setText(list.get(position).get("coment").toString());
			holder.health.setText(list.get(position).get("health").toString());
			holder.health.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The three static fields and the MyExListView selection are set before
					// navigation so the opened fragment knows which student to show.
					GrowFragment.studentId = list.get(position).get("studentid").toString();
					GrowFragment.studentName = list.get(position).get("name").toString();
					GrowFragment.studentPhoto = list.get(position).get("photo").toString();
					MyExListView.setSelect(GrowFragment.studentId);
					MainActivity.toFragment(new HealthinfoFragment(), true, false);
				}
			});
			// The last character gets the branch style and the rest the number style; for "7.0分"
			// that splits "7.0" from "分", while a one-character "/" or placeholder gets only the
			// branch style.
			SpannableString resultText = new SpannableString(list.get(position).get("result").toString());
			resultText.setSpan(new TextAppearanceSpan(getActivity(), R.style.number), 0, resultText.length()-1, 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			resultText.setSpan(new TextAppearanceSpan(getActivity(), R.style.branch), resultText.length()-1, resultText.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.result.setText(resultText, TextView.BufferType.SPANNABLE);
			holder.result.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GrowFragment.studentId = list.get(position).get("studentid").toString();
					GrowFragment.studentName = list.get(position).get("name").toString();
					GrowFragment.studentPhoto = list.get(position).get("photo").toString();
					MyExListView.setSelect(GrowFragment.studentId);
					MainActivity.toFragment(new ResultsFragment(), true, false);
				}
			});
			// Styled the same way as the score: the last character apart from the rest, so "8分"
			// styles "8" and "分" separately.
			SpannableString gradeText = new SpannableString(list.get(position).get("grade").toString());
			gradeText.setSpan(new TextAppearanceSpan(getActivity(), R.style.number), 0, gradeText.length()-1, 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			gradeText.setSpan(new TextAppearanceSpan(getActivity(), R.style.branch), gradeText.length()-1, gradeText.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.discipline.setText(gradeText, TextView.BufferType.SPANNABLE);
			holder.discipline.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GrowFragment.studentId = list.get(position).get("studentid").toString();
					GrowFragment.studentName = list.get(position).get("name").toString();
					GrowFragment.studentPhoto = list.get(position).get("photo").toString();
					MyExListView.setSelect(GrowFragment.studentId);
					MainActivity.toFragment(new CommentFragment(), true, false);
				}
			});
			return convertView;
		}

	}
	/**
	 * Caches the row's views in the view tag so recycled rows skip findViewById.
	 */
	class Holder{
		ImageView student;
		TextView name,clazz,sign;
		TextView health,result,discipline;
	}
}
