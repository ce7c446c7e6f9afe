/*
 * Screen that shows one class's students in a grid for one date and marks who is in school, using
 * the entry and leaving records the server returns. It starts from the class and date kept in
 * MainActivity's static fields, or from the first student in AppContext.mData. It posts them to
 * the grid service and rebuilds inOutStudents from the response in three passes: the class roster,
 * then merged entry and leaving times, then a reorder. Picking a class in the sliding dialog, or a
 * date that is not in the future in the date dialog, reruns that request. Tapping a student
 * fetches that student's full record list for the date, stores it in MainActivity and opens
 * EnterFragment.
 */
package com.zenretix.likeStudy.activity;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.InOutRecord;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.dialog.SelectDateDialog;
import com.zenretix.likeStudy.dialog.SlidingDialog;
import com.zenretix.likeStudy.fragment.EnterFragment;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.RequestUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入校选择
 * 
 */
public class EnterActivity1 extends BaseActivity implements View.OnClickListener {
	/**
	 * Shows the picked class or the select-class prompt; the date submit handler compares this
	 * text with the prompt to tell whether a class has been chosen.
	 */
	private TextView classView;
	/**
	 * 班级学生列表
	 */
	private LinkedList<Student> inOutStudents;
	private GridView gridView;
	/* 年级 */
	private String gradeName;
	/* 在校学生列表 */
	private ArrayList<Student> inStudents;
	/* 离校学生列表 */
	private ArrayList<Student> outStudents;
	/**
	 * Its text is the date sent with every grid request and every per-student request.
	 */
	private TextView dateView;
	private LinearLayout layoutSelect;
	/**
	 * Both dialogs are created on the first tap and reused after that.
	 */
	private SelectDateDialog selDialog;
	private SlidingDialog slidingDialog;
	/**
	 * 选中班级的id
	 */
	private String selectedClassId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterschool_fragment);
		setActivity(this, getString(R.string.name_enter), true, false);
		layoutSelect = (LinearLayout) findViewById(R.id.layout_select);
		classView = (TextView) findViewById(R.id.tx_class);
		classView.setOnClickListener(this);
		dateView = (TextView) findViewById(R.id.tx_date);
		// A date left in MainActivity by an earlier visit takes precedence over today's date.
		if (MainActivity.clickItemDate != null && !MainActivity.clickItemDate.isEmpty()) {
			dateView.setText(MainActivity.clickItemDate);
		} else {
			dateView.setText(DateUtil.getCurrentDateStr());
		}
		TextView selectdate = (TextView) findViewById(R.id.tx_selectdate);
		selectdate.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.grid_student);
		if (MainActivity.currentStudent != null) {
			// The label is grade name plus class name, while a class picked later in the dialog
			// shows only the class name.
			classView.setText(MainActivity.currentStudent.getGradeName() + MainActivity.currentStudent.getClazzName());
		} else {
			classView.setText(getString(R.string.in_out_school_select_class));
		}
		initData();
	}

	/**
	 * Finds the starting student and grade, requests the grid for that student's class, and
	 * installs the tap handler. With no current student it falls back to the first student in
	 * AppContext.mData and records the shown date as the click date, so the request condition
	 * below can hold on first launch. If no student is found, no request is made and the grid
	 * stays empty until a class is picked.
	 */
	private void initData() {
		inOutStudents = new LinkedList<Student>();
		inStudents = new ArrayList<Student>();
		outStudents = new ArrayList<Student>();
		if (MainActivity.currentStudent == null) {
			MainActivity.currentStudent = RequestUtil.getFirstStudent(AppContext.mData);
			MainActivity.clickItemDate = dateView.getText().toString().trim();
			if (MainActivity.currentStudent != null) {
				gradeName = MainActivity.currentStudent.getGradeName();
				classView.setText(MainActivity.currentStudent.getGradeName() + MainActivity.currentStudent.getClazzName());
			}
		} else {
			gradeName = MainActivity.currentStudent.getGradeName();
		}

		if (MainActivity.currentStudent != null && MainActivity.clickItemDate != null) {
			requestInOutList(MainActivity.currentStudent.getClazzId(), MainActivity.clickItemDate);
		}

		// On a tap the student becomes MainActivity's current student, so the same class and date
		// are loaded again when this screen is next created.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				final Student student = (Student) parent.getAdapter().getItem(position);
				MainActivity.currentStudent = student;
				MainActivity.clickItemDate = dateView.getText().toString();
				String studentNo = student.getStudentNo();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", AppContext.getCurrentUser().getUserID());
				params.put("studentNo", studentNo);
				params.put("date", dateView.getText().toString());
				HttpUtil.getInstance().PostData(EnterActivity1.this, EnterActivity1.this.getString(R.string.waitting), params,
						"/service/InAndOutLogByStudent", new ResponseCallBack() {
							@Override
							public void callBack(String response) {
								try {
									JSONObject jsobj = new JSONObject(response);
									JSONArray jsArray = jsobj.getJSONArray("in_out_list");

									// The student is read again from the grid's adapter at the
									// tapped position once the response arrives.
									Student student = (Student) parent.getAdapter().getItem(position);
									ArrayList<InOutRecord> inOutList = new ArrayList<InOutRecord>();
									for (int i = 0; i < jsArray.length(); i++) {
										JSONObject jsonObject = jsArray.getJSONObject(i);
										String studentId = AppContext.getvalue(jsonObject, "studentId", "000");
										String studentName = AppContext.getvalue(jsonObject, "studentName", "name");
										String age = AppContext.getvalue(jsonObject, "age", "0");
										String birthday = AppContext.getvalue(jsonObject, "birthday", "000");
										String photo = AppContext.getvalue(jsonObject, "photo", "000");
										String marking = AppContext.getvalue(jsonObject, "MARKING", "000");
										// Missing fields fall back to placeholder values, and a
										// missing inOutTime parses as 0. A non-numeric time throws
										// NumberFormatException, which this catch block does not
										// handle.
										long inOutTime = Long.parseLong(AppContext.getvalue(jsonObject, "inOutTime", "000"));
										String picture = AppContext.getvalue(jsonObject, "picture", null);
										InOutRecord inOutRecord = new InOutRecord(marking, inOutTime, photo, studentId, studentName, age,
												picture, birthday);
										inOutList.add(inOutRecord);
									}
									student.setInOutList(inOutList);
									// The student, now holding its records, is appended to
									// MainActivity's shared inOutList before EnterFragment is
									// shown.
									MainActivity.inOutList.add(student);
									MainActivity.toFragment(new EnterFragment(), true, true);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
	}

	/**
	 * Posts the user id, class id and date to the grid service and replaces the grid's contents in
	 * the callback. Every Student starts with an empty record list, and the in_list and out_list
	 * passes each add or raise only one record per student, so every list ends with at most two
	 * records. Only JSONException is caught, so a non-numeric age or time escapes the callback.
	 */
	private void requestInOutList(String classId, String date) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		map.put("classId", classId);
		map.put("date", date);
		HttpUtil.getInstance().PostData(this, getString(R.string.waitting), map, "/service/InAndOutLogGrid", new ResponseCallBack() {
			@Override
			public void callBack(String result) {
				// A fresh adapter is attached and the list is cleared before parsing, so the
				// previous class's students are gone even if parsing then fails.
				final MyAdapter myAdapter = new MyAdapter();
				gridView.setAdapter(myAdapter);
				try {
					JSONObject jsobj = new JSONObject(result);

					inOutStudents.clear();
					myAdapter.notifyDataSetChanged();
					// 该班级所有学生
					JSONArray jsArray = jsobj.getJSONArray("class_student_list");
					for (int i = 0; i < jsArray.length(); i++) {
						JSONObject jsobj1 = jsArray.getJSONObject(i);
						String classesId = AppContext.getvalue(jsobj1, "classesId", "0");
						String classesName = AppContext.getvalue(jsobj1, "classesName", "");
						JSONArray studentList = jsobj1.getJSONArray("list");
						for (int j = 0; j < studentList.length(); j++) {
							JSONObject student = studentList.getJSONObject(j);
							String studentId = AppContext.getvalue(student, "studentId", "0");
							String studentNo = AppContext.getvalue(student, "studentNo", "0");
							String studentName = AppContext.getvalue(student, "studentName", "0");
							String age = AppContext.getvalue(student, "age", "0");
							String birthday = AppContext.getvalue(student, "birthday", "2011-1-1");
							Student studentBean = new Student();
							studentBean.setStudentId(studentId);
							studentBean.setStudentNo(studentNo);
							studentBean.setStudentName(studentName);
							studentBean.setAge(Integer.parseInt(age));
							studentBean.setBirthday(birthday);
							studentBean.setClazzId(classesId);
							studentBean.setClazzName(classesName);
							// gradeName comes from the last class pick or the current student;
							// it is null if neither exists.
							studentBean.setGradeName(gradeName);
							studentBean.setInOutList(new ArrayList<InOutRecord>());
							inOutStudents.add(studentBean);
						}
						// After the loop this holds the id of the last class in the response; with
						// an empty class list the earlier id stays.
						selectedClassId = classesId;
					}

					// 进校
					JSONArray inJson = jsobj.getJSONArray("in_list");
					// Each entry leaves the matching student with a single 入校 record that holds
					// the latest time seen. If the student has other records but no 入校 one, a
					// record is appended at the last index; the scan then reaches it, finds equal
					// times and breaks. For example, [离校 900] with an entry at 800 becomes [离校
					// 900, 入校 800], and a later entry at 850 raises the 入校 record to 850.
					for (int i = 0; i < inJson.length(); i++) {
						JSONObject jsobj1 = inJson.getJSONObject(i);
						String studentId = AppContext.getvalue(jsobj1, "studentId", "000");
						long time = Long.parseLong(AppContext.getvalue(jsobj1, "inOutTime", "0"));
						inLoop: for (int j = 0; j < inOutStudents.size(); j++) {
							if (studentId.equals(inOutStudents.get(j).getStudentId())) {
								if (inOutStudents.get(j).getInOutList().size() > 0) {
									for (int k = 0; k < inOutStudents.get(j).getInOutList().size(); k++) {
										if (inOutStudents.get(j).getInOutList().get(k).getMarking().equals("入校")) {
											if (inOutStudents.get(j).getInOutList().get(k).getInOutTime() < time) {
												inOutStudents.get(j).getInOutList().get(k).setInOutTime(time);
											}
											break inLoop;
										} else if (k == inOutStudents.get(j).getInOutList().size() - 1) {
											// 没有入校记录时补上一条
											InOutRecord inOutRecord = new InOutRecord();
											inOutRecord.setMarking("入校");
											inOutRecord.setInOutTime(time);
											inOutStudents.get(j).getInOutList().add(inOutRecord);
										}
									}
								} else {
									InOutRecord inOutRecord = new InOutRecord();
									inOutRecord.setMarking("入校");
									inOutRecord.setInOutTime(time);
									inOutStudents.get(j).getInOutList().add(inOutRecord);
								}
							}
						}
					}
					// 出校
					JSONArray outJson = jsobj.getJSONArray("out_list");
					// Mirrors the entry pass with 离校 records, so a list holds at most one record
					// of each kind.
					for (int i = 0; i < outJson.length(); i++) {
						JSONObject jsobj2 = outJson.getJSONObject(i);
						String studentId = AppContext.getvalue(jsobj2, "studentId", "000");
						long inOutTime = Long.parseLong(AppContext.getvalue(jsobj2, "inOutTime", "0"));
						outLoop: for (int j = 0; j < inOutStudents.size(); j++) {
							if (studentId.equals(inOutStudents.get(j).getStudentId())) {
								if (inOutStudents.get(j).getInOutList().size() > 0) {
									for (int k = 0; k < inOutStudents.get(j).getInOutList().size(); k++) {
										if (inOutStudents.get(j).getInOutList().get(k).getMarking().equals("离校")) {
											if (inOutStudents.get(j).getInOutList().get(k).getInOutTime() < inOutTime) {
												inOutStudents.get(j).getInOutList().get(k).setInOutTime(inOutTime);
											}
											break outLoop;
										} else if (k == inOutStudents.get(j).getInOutList().size() - 1) {
											// 没有离校记录时补上一条
											InOutRecord inOutRecord = new InOutRecord();
											inOutRecord.setMarking("离校");
											inOutRecord.setInOutTime(inOutTime);
											inOutStudents.get(j).getInOutList().add(inOutRecord);
										}
									}
								} else {
									InOutRecord inOutRecord = new InOutRecord();
									inOutRecord.setMarking("离校");
									inOutRecord.setInOutTime(inOutTime);
									inOutStudents.get(j).getInOutList().add(inOutRecord);
								}
							}
						}
					}
					// Students with only an entry record, or whose latest record is a leaving one, are
					// moved to the front of the grid.
					// addFirst shifts every index by one, so the moved element's old slot becomes
					// i + 1 and is removed there. For example, moving C in [A, B, C] at i = 2
					// gives [C, A, B, C], then remove(3) leaves [C, A, B].
					for (int i = 0; i < inOutStudents.size(); i++) {
						// When both times are equal, the second record decides. Indices after i
						// are untouched by a move and the loop resumes at i + 1, so each student
						// is checked once, and students that qualify end up in reverse order: [A,
						// B, C] with A and B qualifying becomes [B, A, C].
						switch (inOutStudents.get(i).getInOutList().size()) {
						case 1:
							if ("入校".equals(inOutStudents.get(i).getInOutList().get(0).getMarking())) {
								inOutStudents.addFirst(inOutStudents.get(i));
								inOutStudents.remove(i + 1);
							}
							break;

						case 2:
							InOutRecord first = inOutStudents.get(i).getInOutList().get(0);
							InOutRecord second = inOutStudents.get(i).getInOutList().get(1);
							if (first.getInOutTime() > second.getInOutTime()) {
								if ("离校".equals(first.getMarking())) {
									inOutStudents.addFirst(inOutStudents.get(i));
									inOutStudents.remove(i + 1);
								}
							} else {
								if ("离校".equals(second.getMarking())) {
									inOutStudents.addFirst(inOutStudents.get(i));
									inOutStudents.remove(i + 1);
								}
							}
							break;

						default:
							break;
						}
					}
					// Redraws the grid once the list has been merged and reordered.
					myAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_class:
			final HashMap<String, ArrayList<? extends MyClassTag>> map = new HashMap<String, ArrayList<? extends MyClassTag>>();
			ArrayList<Clazz> clist = RequestUtil.getClass(AppContext.mData);
			map.put("classes", clist);
			// The dialog is built once, sized to the grid's current height and shown collapsed
			// with students hidden so that only a class can be picked; later taps show the same
			// instance again.
			if (slidingDialog == null) {
				slidingDialog = new SlidingDialog(this, gridView.getHeight(), map);
				slidingDialog.show(findViewById(R.id.rel_pop));
				slidingDialog.collapse();
				slidingDialog.setShowStudents(false);
				slidingDialog.setOnClassClickListener(new SlidingDialog.OnClassClickListener() {

					@Override
					public void onClassClick(Clazz clazz) {
						// A class without an id is only logged, and the dialog stays open.
						if (clazz.getClazzId() == null) {
							Log.e("EnterSchoolFragment", "班级ID为空");
						} else {
							classView.setText(clazz.getClazzName());
							selectedClassId = clazz.getClazzId();
							slidingDialog.dismiss();
							// Set before the request so that every rebuilt Student carries the
							// grade of the picked class.
							gradeName = clazz.getGradeName();
							requestInOutList(selectedClassId, dateView.getText().toString().trim());
						}
					}
				});
			} else {
				slidingDialog.show(findViewById(R.id.rel_pop));
			}
			break;

		case R.id.tx_selectdate:
			// The dialog opens on today's date the first time and keeps its instance after that.
			if (selDialog == null) {
				selDialog = new SelectDateDialog(this, DateUtil.getCurrentDateStr());
				selDialog.setOnSubmitClickListener(new SelectDateDialog.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(String date) {
						Date selectTime = DateUtil.getDatefromString(date);

						// compareTo returns 0 or less when the picked date is not after the
						// current moment; a later date is refused with a tip and leaves the shown
						// date unchanged.
						int result = selectTime.compareTo(new Date(System.currentTimeMillis()));
						if (result <= 0) {

							dateView.setText(date);
							// If the label still shows the prompt, no class has been picked: the
							// new date is shown but nothing is requested.
							if (classView.getText().toString().trim().equals(getString(R.string.in_out_school_select_class).trim())) {
								Toast.makeText(EnterActivity1.this, getString(R.string.in_out_school_select_class), Toast.LENGTH_LONG)
										.show();
							} else {
								// selectedClassId is set only by a class pick or by a finished
								// grid response, so it can still be null while the first request
								// is pending.
								if (selectedClassId == null) {
									Log.e("EnterSchoolFragment", "班级ID为空");
								} else {
									requestInOutList(selectedClassId, date);
								}
							}
						} else {
							Toast.makeText(EnterActivity1.this, getString(R.string.in_out_school_date_tips), Toast.LENGTH_LONG).show();
						}
					}
				});
				selDialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			} else {
				selDialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads inOutStudents directly, so each change made in requestInOutList appears once
	 * notifyDataSetChanged runs; item ids are simply positions.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return inOutStudents.size();
		}

		@Override
		public Object getItem(int position) {
			return inOutStudents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {

			// A new row is inflated on every call and contentView is not reused, so no colour
			// filter carries over from another student's row.
			View view = LayoutInflater.from(EnterActivity1.this).inflate(R.layout.enterschool_item, null);
			ImageView student = (ImageView) view.findViewById(R.id.rimg_student);
			TextView name = (TextView) view.findViewById(R.id.tx_name);
			name.setText(inOutStudents.get(position).getStudentName());
			// 加载图片
			MyImageLoader.setImage(inOutStudents.get(position).getPhoto(), student, R.drawable.user_icon, 0);
			// 设置灰色
			switch (inOutStudents.get(position).getInOutList().size()) {
			// The photo is greyed (saturation 0) when the student has no record, has only a 离校
			// record, or when the later of two records is 离校. A single 入校 record, or a later 入校,
			// keeps full colour, and on equal times the second record decides.
			case 0:
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				student.setColorFilter(filter);
				break;

			case 1:
				if ("离校".equals(inOutStudents.get(position).getInOutList().get(0).getMarking())) {
					ColorMatrix matrix1 = new ColorMatrix();
					matrix1.setSaturation(0);
					ColorMatrixColorFilter filter1 = new ColorMatrixColorFilter(matrix1);
					student.setColorFilter(filter1);
				}
				break;

			case 2:
				InOutRecord first = inOutStudents.get(position).getInOutList().get(0);
				InOutRecord second = inOutStudents.get(position).getInOutList().get(1);
				if (first.getInOutTime() > second.getInOutTime()) {
					if ("离校".equals(first.getMarking())) {
						ColorMatrix matrix1 = new ColorMatrix();
						matrix1.setSaturation(0);
						ColorMatrixColorFilter filter1 = new ColorMatrixColorFilter(matrix1);
						student.setColorFilter(filter1);
					}
				} else {
					if ("离校".equals(second.getMarking())) {
						ColorMatrix matrix1 = new ColorMatrix();
						matrix1.setSaturation(0);
						ColorMatrixColorFilter filter1 = new ColorMatrixColorFilter(matrix1);
						student.setColorFilter(filter1);
					}
				}
				break;

			default:
				break;
			}
			return view;
		}
	}
}
