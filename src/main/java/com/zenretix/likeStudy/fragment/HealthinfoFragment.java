/*
 * Shows one student's health record and lets the user switch students from a list built from
 * AppContext.mData. Picking a student stores its id, number, name and photo in GrowFragment's
 * static fields, shows the name and photo, and calls getData; onCreateView also calls getData
 * straight away when GrowFragment.studentId is already set. getData posts the user, the student
 * and today's date, then parses the "healthlist" array into Healthy objects. Each object goes to
 * updateStudentHealthy, which writes into the TextView fields; showNoHealthy fills those fields
 * with 无 instead.
 */
package com.zenretix.likeStudy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.bean.Healthy;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyExListView;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.util.Utils;
import com.zenretix.likeStudy.view.RoundImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthinfoFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	/**
	 * Assigned in onCreateView and written only by updateStudentHealthy; color shows the 有/无 value
	 * derived from headgirth, and rate shows bust.
	 */
	private TextView name, sex, height, weight, rate, lung, color, remark,
			comment; // 身高、体重、心率、肺活量、色盲色弱、备注、评语
	private RoundImageView students; // 孩子头像

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.healthinfo_fragment, null);
		ListView listView = (ListView) view.findViewById(R.id.list_studentlist);
		MyExListView mylistView = new MyExListView(AppContext.mData, listView,
				getActivity());
		mylistView
				.setStudentOnClickListener(new MyExListView.MyStudentOnClickListener() {

					@Override
					public void OnStudentOnClick(Student student) {
						// Written to GrowFragment's static fields, so a later visit to this screen
						// starts with the student picked here.
						GrowFragment.studentId = student.getStudentId();
						GrowFragment.studentNo = student.getStudentNo();
						GrowFragment.studentName = student.getStudentName();
						GrowFragment.studentPhoto = student.getPhoto();
						// The name and photo are shown and the record is requested only when the
						// student has a name.
						if (student != null && student.getStudentName() != null) {
							name.setText(student.getStudentName());
							// A photo that is null, empty or the literal text "null" gets the
							// user_icon drawable; any other value is loaded as an image with
							// user_icon as its placeholder.
							if (student.getPhoto() == null
									|| student.getPhoto().length() <= 0
									|| student.getPhoto().equals("null")) {
								students.setImageResource(R.drawable.user_icon);
							} else {
								MyImageLoader.setImage(student.getPhoto(),
										students, R.drawable.user_icon);
							}
							getData(student.getStudentId(),
									student.getStudentNo());
						}
					}
				});

		TextView title = (TextView) view.findViewById(R.id.tx_title);
		title.setText(getResources().getString(R.string.grow_person_healthinfo));
		ImageView img_back = (ImageView) view.findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		view.findViewById(R.id.rel_back).setOnClickListener(this);

		// These lookups must stay before the getData call below, because its response callback
		// writes straight into these fields.
		students = (RoundImageView) view.findViewById(R.id.rimg_student);
		name = (TextView) view.findViewById(R.id.tx_name);
		sex = (TextView) view.findViewById(R.id.tx_sex);
		height = (TextView) view.findViewById(R.id.tx_height);
		weight = (TextView) view.findViewById(R.id.tx_weight);
		rate = (TextView) view.findViewById(R.id.tx_heart_rate);
		lung = (TextView) view.findViewById(R.id.tx_lung_capacity);
		color = (TextView) view.findViewById(R.id.tx_color_blindness);
		remark = (TextView) view.findViewById(R.id.tx_remark);
		comment = (TextView) view.findViewById(R.id.tx_comments);

		// Restores the last picked student; until a student is picked, the fields keep their
		// layout text.
		if (GrowFragment.studentId != null) {
			MyImageLoader.setImage(GrowFragment.studentPhoto, students);
			name.setText(GrowFragment.studentName);
			getData(GrowFragment.studentId, GrowFragment.studentNo);
		}
		return view;
	}

	/**
	 * The request is asynchronous, so the fields change only when callBack runs.
	 */
	private void getData(String studentId, String studentNo) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		map.put("studentId", studentId);
		map.put("studentNo", studentNo);
		map.put("date", DateUtil.getTime(System.currentTimeMillis(),
				"yyyy-MM-dd"));
		HttpUtil.getInstance().PostData(getActivity(), map,
				"/service/QueryStudentDetailByIDGrid", new ResponseCallBack() {

					@Override
					public void callBack(String response) {
						JSONArray array = null;
						try {
							array = new JSONObject(response)
									.getJSONArray("healthlist");
							// An empty list still sets every field to 无, so an earlier student's
							// values are cleared.
							if(array.length() == 0){
								showNoHealthy();
							}
							// Each entry overwrites the same TextViews, so when several entries
							// arrive, the last one stays on screen.
							for (int i = 0; i < array.length(); i++) {
								Healthy healthy = new Healthy();

								JSONObject jsonObject = array.getJSONObject(i);
								// The value is compared to the 无 default, so only a real value
								// gets a unit: "120" becomes "120cm", while a missing height stays
								// "无"; weight follows the same rule with "kg".
								healthy.setHeight(AppContext.getvalue(jsonObject,
										"height", "无").equals("无") ? "无"
										: AppContext.getvalue(jsonObject, "height",
												"无") + "cm");
								healthy.setWeight(AppContext.getvalue(jsonObject,
										"weight", "无").equals("无") ? "无"
										: AppContext.getvalue(jsonObject, "weight",
												"无") + "kg");
								healthy.setfDate(AppContext.getvalue(jsonObject,
										"fDate", "无"));
								// Only presence is shown: a headgirth of "0.0" (also the default)
								// becomes 无, and any other text becomes 有.
								healthy.setHeadgirth(AppContext.getvalue(
										jsonObject, "headgirth", "0.0").equals(
										"0.0") ? "无" : "有");
								healthy.setHealthDscrb(AppContext.getvalue(
										jsonObject, "healthDscrb", "无"));
								// Bust gets the 次/分钟 suffix and appears in the rate field.
								healthy.setBust(AppContext.getvalue(jsonObject,
										"bust", "无").equals("无") ? "无"
										: AppContext.getvalue(jsonObject, "bust",
												"无")
												+ "次/分钟");
								healthy.setSex(AppContext.getvalue(jsonObject,
										"sex", "无"));
								healthy.setCapacity(AppContext.getvalue(
										jsonObject, "capacity", "无"));
								// With no evaluate key, the empty string is passed to
								// Utils.switchEvaluate.
								healthy.setEvaluate(Utils.switchEvaluate(AppContext.getvalue(
										jsonObject, "evaluate", "")));
								updateStudentHealthy(healthy);
							}

						} catch (JSONException e) {
							// On a parse error every field shows 无, as for an empty list, so the
							// previously shown student's values don't stay.
							showNoHealthy();
							e.printStackTrace();
						}

					}
				});
	}

	/** Every field shows 无, so the previously shown student's values don't stay. */
	private void showNoHealthy() {
		// The constructor covers eight fields; sex, capacity and evaluate are set separately, so
		// all eleven displayed values read 无.
		Healthy healthy = new Healthy("无","无","无","无","无","无","无","无");
		healthy.setSex("无");
		healthy.setCapacity("无");
		healthy.setEvaluate("无");
		updateStudentHealthy(healthy);
	}

	/**
	 * Maps each Healthy getter to its TextView: bust goes to rate, headgirth goes to color, and
	 * evaluate goes to comment.
	 */
	private void updateStudentHealthy(Healthy healthy) {
		height.setText(healthy.getHeight());
		weight.setText(healthy.getWeight());
		rate.setText(healthy.getBust());
		color.setText(healthy.getHeadgirth());
		remark.setText(healthy.getHealthDscrb());
		comment.setText(healthy.getEvaluate());
		lung.setText(healthy.getCapacity());
		sex.setText(healthy.getSex());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_back:
			// Back goes to the fragment that AppContext.fragmentback returns for this one.
			MainActivity.toFragment(AppContext.getInstance()
					.fragmentback(this), true, false);
			break;

		}
	}
}
