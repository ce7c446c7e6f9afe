/*
 * Lists the morning checks of one student, fetched from /service/QueryMorningCheckGrid, with a
 * picker of the user's students above the list. The selected student lives in GrowFragment's
 * static fields, which other screens share. So a student chosen elsewhere is shown and loaded as
 * soon as the view is created, and a pick made here changes it for them too. Each response refills
 * the list that MyCheckAdapter draws from. For user type 4 an edit button opens
 * MorningCheckObserveActivity, and a RESULT_OK from it reloads the same student.
 */
package com.zenretix.likeStudy.fragment;

import android.app.Activity;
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
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.activity.MorningCheckObserveActivity;
import com.zenretix.likeStudy.bean.MorningCheck;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyExListView;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>Title : MorningCheckFragment</strong>.<br>
 * <strong>Description : 晨检Fragment</strong><br>
 * The selected student's morning checks (time, temperature, observe, medicine, hygiene). A parent
 * sends a reminder for the student through MorningCheckObserveActivity, after which the list is
 * reloaded and shows the reminder as a row of its day.
 */
public class MorningCheckFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code for the reminder page; onActivityResult reloads only for this code.
	 */
	private static final int TO_OBSERVE = 100;
	private View view;
	private TextView name;
	private RoundImageView student;
	private ArrayList<MorningCheck> list = new ArrayList<MorningCheck>();
	private MyCheckAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.morningcheck_fragment, null);
		TextView title = (TextView) view.findViewById(R.id.tx_title);
		title.setText("晨检");
		ImageView back = (ImageView) view.findViewById(R.id.img_back);
		back.setVisibility(View.VISIBLE);
		view.findViewById(R.id.rel_back).setOnClickListener(this);
		// The right button and its listener exist only for type 4, so no other user reaches the
		// rel_right case in onClick.
		if (AppContext.getCurrentUser().getUserType() == 4) {
			ImageView right = (ImageView) view.findViewById(R.id.img_right);
			right.setVisibility(View.VISIBLE);
			right.setBackgroundResource(R.drawable.headmaster_edit);
			view.findViewById(R.id.rel_right).setOnClickListener(this);
		}
		student = (RoundImageView) view.findViewById(R.id.rimg_student);
		name = (TextView) view.findViewById(R.id.tx_name);
		ListView checkList = (ListView) view.findViewById(R.id.resutlslist);
		adapter = new MyCheckAdapter();
		checkList.setAdapter(adapter);

		ListView listView = (ListView) view.findViewById(R.id.list_studentlist);
		MyExListView mylistView = new MyExListView(AppContext.mData, listView, getActivity());
		mylistView.setStudentOnClickListener(new MyExListView.MyStudentOnClickListener() {

			@Override
			public void OnStudentOnClick(Student s) {
				// The pick is written to the shared fields first, because showStudent and later
				// reloads read from them, not from s.
				if (s != null) {
					GrowFragment.studentId = s.getStudentId();
					GrowFragment.studentNo = s.getStudentNo();
					GrowFragment.studentName = s.getStudentName();
					GrowFragment.studentPhoto = s.getPhoto();
					showStudent();
					getData(s.getStudentId());
				}
			}
		});

		// With no selection yet, the list stays empty and the header is left unset.
		if (GrowFragment.studentId != null) {
			showStudent();
			getData(GrowFragment.studentId);
		}
		return view;
	}

	private void showStudent() {
		// A null name leaves the layout's own text; an empty or "null" photo shows the default
		// icon.
		if (GrowFragment.studentName != null) name.setText(GrowFragment.studentName);
		String photo = GrowFragment.studentPhoto;
		if (photo != null && photo.length() > 0 && !photo.equals("null")) {
			MyImageLoader.setImage(photo, student, R.drawable.user_icon);
		} else {
			student.setImageResource(R.drawable.user_icon);
		}
	}

	/**
	 * Posts the user id and student id, passing the waiting text to PostData. The callback clears
	 * the list before parsing. A reply that is not a JSON array therefore leaves an empty list,
	 * and one that fails midway keeps the rows parsed before the failure.
	 */
	private void getData(String studentId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		map.put("studentId", studentId);
		HttpUtil.getInstance().PostData(getActivity(), getString(R.string.waitting), map, "/service/QueryMorningCheckGrid", new ResponseCallBack() {
			@Override
			public void callBack(String data) {
				list.clear();
				try {
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						// Missing flags default to "0", so they show as 否; a missing time or
						// temperature defaults to empty.
						list.add(new MorningCheck(AppContext.getvalue(o, "id", ""),
								AppContext.getvalue(o, "time", ""),
								AppContext.getvalue(o, "studentId", ""),
								AppContext.getvalue(o, "studentName", ""),
								AppContext.getvalue(o, "wzyk", "0"),
								AppContext.getvalue(o, "hygiene", "0"),
								AppContext.getvalue(o, "watch", "0"),
								AppContext.getvalue(o, "temperature", "")));
					}
				} catch (JSONException e) {
					// an object without "list" means no checks
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reminder sent from the observe page shows up only after this reload; a cancelled page
		// reloads nothing.
		if (requestCode == TO_OBSERVE && resultCode == Activity.RESULT_OK && GrowFragment.studentId != null) {
			getData(GrowFragment.studentId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_back:
			MainActivity.toFragment(AppContext.getInstance().fragmentback(this), true, false);
			break;
		case R.id.rel_right:
			Intent intent = new Intent(getActivity(), MorningCheckObserveActivity.class);
			intent.putExtra("studentId", GrowFragment.studentId);
			startActivityForResult(intent, TO_OBSERVE);
			break;
		default:
			break;
		}
	}

	/**
	 * "1" is yes for the observe, medicine and hygiene flags, as AddRemind sends them.
	 */
	private String flag(String value) {
		// Anything other than exactly "1", including "0", empty or null, reads 否.
		return "1".equals(value) ? "是" : "否";
	}

	class MyCheckAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_morning_check, null);
			}
			// Example: temperature "36.5" shows as 体温：36.5℃, and an empty one as 体温：无.
			MorningCheck check = list.get(position);
			String time = check.getTime();
			// a time in milliseconds is shown as a date, any other text as it is
			if (time.matches("\\d{10,}")) {
				// Example: a value of 13 digits passes the pattern and is formatted as
				// milliseconds. "08:30" contains a colon, fails the pattern and shows unchanged.
				time = DateUtil.getTime(Long.parseLong(time), "yyyy-MM-dd HH:mm");
			}
			((TextView) convertView.findViewById(R.id.tv_time)).setText(time);
			// a parent's reminder has no temperature until the check is made
			String temperature = check.getTemperature();
			((TextView) convertView.findViewById(R.id.tv_temperature)).setText("体温：" + (temperature.length() > 0 ? temperature + "℃" : "无"));
			((TextView) convertView.findViewById(R.id.tv_observe)).setText("观察：" + flag(check.getWatch()));
			((TextView) convertView.findViewById(R.id.tv_take_pills)).setText("送药：" + flag(check.getWzyk()));
			((TextView) convertView.findViewById(R.id.tv_hygiene)).setText("洗漱：" + flag(check.getHygiene()));
			return convertView;
		}
	}
}
