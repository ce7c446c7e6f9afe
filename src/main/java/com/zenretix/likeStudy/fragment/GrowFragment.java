/*
 * Shows the selected student's name, class, photo, grade, comment, health and summed points, above
 * a banner that turns its own pages. The current student is kept in public static fields, so the
 * choice outlives any one instance of this fragment. onCreateView and handMessage fill those
 * fields: message 100 resolves the student from AppContext.mData, and message 200 takes a Student
 * from msg.obj. Both then call getData, whose callback passes the results to updateUI. The banner
 * list is fetched once into growImageList, with one indicator dot per entry in layout. A Timer
 * advances the pages every three seconds until onDestroy cancels it, and onClick opens the detail
 * screens.
 */
package com.zenretix.likeStudy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.CameraListActivity2;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.activity.PersonPhotosActivity;
import com.zenretix.likeStudy.adapter.MyPageAdapter;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.RequestUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.util.StringUtils;
import com.zenretix.likeStudy.util.Utils;
import com.zenretix.likeStudy.view.MyViewPage;
import com.zenretix.likeStudy.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * These are static, so they hold the selected student across every instance of this fragment
	 * for as long as the class stays loaded. onClick treats a null studentId as no student chosen.
	 */
	public static String studentId;
	public static String studentNo;
	public static String GCSName;
	public static String studentName;
	public static String studentPhoto;
	public static String studentClass;
	public static String studentClassId;

	/**
	 * Written only by updateUI, which turns a null argument into "", so after any call these are
	 * never null.
	 */
	public static String grade;
	public static String comment;
	public static String healths;
	public static String point;

	LinearLayout layout;
	private View view;
	private TextView result;
	private ImageView headRightBtn;
	private TextView health;
	private TextView discipline;
	private TextView studentname;
	private TextView studentclass;
	private TextView studentsign;
	private RoundImageView studenthead;
	private MyViewPage viewPager;

	/**
	 * The index of the page last reported by onPageSelected. The single-touch handler reads it to
	 * pick which banner url to open.
	 */
	private int positon;
	private MyPageAdapter pageAdapter;
	/**
	 * Each entry has a "photo" and a "url" key. This same list object is handed to MyPageAdapter,
	 * so entries appended after a fetch need notifyDataSetChanged to appear.
	 */
	private ArrayList<HashMap<String, String>> growImageList = new ArrayList<HashMap<String, String>>();
	/**
	 * Created at most once per instance by onCreateView and cancelled in onDestroy.
	 */
	private Timer timer;
	LinearLayout studentlin;

	@Override
	protected Message handMessage(Message msg) {
		// Message 100 keeps the current studentId when one is set and otherwise takes the first
		// student in AppContext.mData. When nothing is found, the student row is hidden.
		if (msg.what == 100) {

			Student st = null;
			if (studentId == null) {
				st = RequestUtil.getFirstStudent(AppContext.mData);
			} else {
				st = RequestUtil.getStudent(AppContext.mData, studentId);
			}
			if (st != null) {
				studentId = st.getStudentId();
				studentNo = st.getStudentNo();
				GCSName = StringUtils.show(st);
				studentName = st.getStudentName();
				studentPhoto = st.getPhoto();
				studentClassId = st.getClazzId();
				studentClass = st.getClazzName();
				getData(st.getStudentId(), st.getStudentNo());

				// The view fields are null until onCreateView has run, so each update is guarded.
				if (studentName != null && studentname != null) {
					studentname.setText(studentName);
				}
				if (studentClass != null && studentclass != null) {
					studentclass.setText(studentClass);
				}
				// A photo given as the literal text "null" is treated the same as a missing photo
				// and falls back to user_icon.
				if (st.getPhoto() != null && st.getPhoto().length() > 0
						&& !st.getPhoto().equals("null")) {
					MyImageLoader.setImage(st.getPhoto(), studenthead,
							R.drawable.user_icon);
				} else {
					studenthead.setImageResource(R.drawable.user_icon);
				}

			} else {
				if (studentlin != null) {
					studentlin.setVisibility(View.GONE);
				}

			}
		} else if (msg.what == 200) {
			// Message 200 requires a Student in msg.obj. It shows the student row again in case an
			// earlier lookup hid it.
			Student student = (Student) msg.obj;
			studentId = student.getStudentId();
			studentNo = student.getStudentNo();
			studentName = student.getStudentName();
			studentPhoto = student.getPhoto();
			studentClassId = student.getClazzId();
			studentClass = student.getClazzName();
			GCSName = StringUtils.show(student);
			studentlin.setVisibility(View.VISIBLE);
			studentname.setText(student.getStudentName());
			studentclass.setText(student.getClazzName());
			if (student.getPhoto() != null && student.getPhoto().length() > 0
					&& !student.getPhoto().equals("null")) {
				MyImageLoader.setImage(student.getPhoto(), studenthead,
						R.drawable.user_icon);
			} else {
				studenthead.setImageResource(R.drawable.user_icon);
			}
			getData(student.getStudentId(), student.getStudentNo());
		}
		return super.handMessage(msg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.grow_fragment, null);
		layout = (LinearLayout) view.findViewById(R.id.lin_count);
		studentlin = (LinearLayout) view.findViewById(R.id.lin_student);
		// The right header button is looked up in the host activity's views, not in this
		// fragment's layout.
		headRightBtn = (ImageView) getActivity().findViewById(R.id.img_right);
		result = (TextView) view.findViewById(R.id.tx_student_result);
		health = (TextView) view.findViewById(R.id.tx_student_health);
		discipline = (TextView) view.findViewById(R.id.tx_student_discipline);
		studentname = (TextView) view.findViewById(R.id.tx_student_name);
		studentclass = (TextView) view.findViewById(R.id.tx_student_class);
		studentsign = (TextView) view.findViewById(R.id.tx_student_sign);
		studenthead = (RoundImageView) view.findViewById(R.id.rimg_student);
		view.findViewById(R.id.layout_new_result).setOnClickListener(this);
		view.findViewById(R.id.layout_new_discipline).setOnClickListener(this);
		view.findViewById(R.id.layout_new_healthy).setOnClickListener(this);

		Student st = null;
		// Resolves the student the same way as message 100: the saved studentId if present,
		// otherwise the first student.
		if (studentId == null) {
			st = RequestUtil.getFirstStudent(AppContext.mData);
		} else {
			st = RequestUtil.getStudent(AppContext.mData, studentId);
		}
		if (st != null) {
			studentId = st.getStudentId();
			studentNo = st.getStudentNo();
			GCSName = StringUtils.show(st);
			studentName = st.getStudentName();
			studentPhoto = st.getPhoto();
			studentClass = st.getClazzName();
			studentClassId = st.getClazzId();
			getData(st.getStudentId(), st.getStudentNo());
			studentname.setText(studentName);
			studentclass.setText(studentClass);
			MyImageLoader.setImage(st.getPhoto(), studenthead);
		} else {
			studentlin.setVisibility(View.GONE);
		}

		// The pager height is the screen width divided by 2.2. For example, a width of 1080 px
		// gives (int) 490.9, which is 490 px.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		viewPager = (MyViewPage) view.findViewById(R.id.viewpage);
		viewPager.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				(int) (dm.widthPixels / 2.2f)));
		pageAdapter = new MyPageAdapter(growImageList, getActivity());
		viewPager.setAdapter(pageAdapter);
		
		// An empty list triggers the network fetch, which adds the dots itself. A list that is
		// already filled, from an earlier view of this instance, only needs its dots rebuilt, with
		// the first dot marked current.
		if(growImageList.size()==0){
			requestActionViewPage();
		}else{
			for (int i = 0; i < growImageList.size(); i++) {
				if (getActivity() != null) {
					ImageView iv = new ImageView(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(20, 0, 20, 0);
					iv.setLayoutParams(params);
					if (i > 0) {
						iv.setBackgroundResource(R.drawable.viewpage_number);
					} else {
						iv.setBackgroundResource(R.drawable.viewpage_current);
					}
					layout.addView(iv);
				}
			}
		}
		
		// Marks dot i as current when i equals the selected page. This relies on the dot count
		// matching the number of banner entries.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				positon = position;
				for (int i = 0; i < layout.getChildCount(); i++) {
					if (position == i) {
						layout.getChildAt(i).setBackgroundResource(
								R.drawable.viewpage_current);
					} else {
						layout.getChildAt(i).setBackgroundResource(
								R.drawable.viewpage_number);
					}

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		viewPager.setOnSingleTouchListener(new MyViewPage.OnSingleTouchListener() {

			@Override
			public void onSingleTouch() {
				// positon tracks only the last onPageSelected. Before any page change it stays 0;
				// with no banner loaded there is nothing to open.
				if (growImageList.isEmpty()) {
					return;
				}
				String url = growImageList.get(positon).get("url");

				Utils.openBrowser(getActivity(), url);

			}
		});
		view.findViewById(R.id.tx_healthinfo).setOnClickListener(this);
		view.findViewById(R.id.tx_healthy).setOnClickListener(this);
		view.findViewById(R.id.tx_morningcheck).setOnClickListener(this);
		view.findViewById(R.id.tx_results).setOnClickListener(this);
		view.findViewById(R.id.tx_clipping).setOnClickListener(this);
		view.findViewById(R.id.tx_comment).setOnClickListener(this);
		view.findViewById(R.id.tx_realtime).setOnClickListener(this);

		// TimerTask runs on a background thread, so each page change is posted to the UI thread.
		// Ticks that arrive after the fragment has detached find getActivity() null and do
		// nothing.
		if (timer == null) {
			timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Steps forward one page and wraps to 0 after the last. With 3
								// pages the order is 0, 1, 2, 0. With no pages, 0 < -1 is false,
								// so it stays at 0.
								if (viewPager.getCurrentItem() < pageAdapter.getCount() - 1) {
									viewPager.setCurrentItem(viewPager
											.getCurrentItem() + 1);
								} else {
									viewPager.setCurrentItem(0);
								}
							}
						});
					}
				}
			};
			// The first advance comes 3000 ms after scheduling and then again every 3000 ms.
			timer.schedule(task, 3000, 3000);
		}

		return view;
	}

	/**
	 * Fetches the banner entries with turnType "3". The response must be a JSON array whose
	 * objects each carry "image" and "url". A missing key throws JSONException and ends the loop:
	 * entries added before that point remain, but notifyDataSetChanged is skipped.
	 */
	private void requestActionViewPage() {
		HashMap<String, String> hashMap = new HashMap<String, String>();

		hashMap.put("userId", AppContext.getCurrentUser().getUserID());
		hashMap.put("turnType", "3");
		HttpUtil.getInstance().PostData(getActivity(), null,
				hashMap, "/service/QueryTurnImageGrid",
				new ResponseCallBack() {
					@Override
					public void callBack(String str) {
						try {

							JSONArray array = new JSONArray(str);
							HashMap<String, String> map;
							if (growImageList == null) {
								growImageList = new ArrayList<HashMap<String, String>>();
							}
							for (int i = 0; i < array.length(); i++) {
								map = new HashMap<String, String>();
								map.put("photo", array.getJSONObject(i)
										.getString("image"));
								map.put("url",
										array.getJSONObject(i).getString("url"));
								growImageList.add(map);

								// Dots are added only while the fragment is attached. The dot for
								// i == 0 starts as current.
								if (getActivity() != null) {
									ImageView iv = new ImageView(getActivity());
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									params.setMargins(20, 0, 20, 0);
									iv.setLayoutParams(params);
									if (i > 0) {
										iv.setBackgroundResource(R.drawable.viewpage_number);
									} else {
										iv.setBackgroundResource(R.drawable.viewpage_current);
									}
									layout.addView(iv);
								}
							}
							pageAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 comes from the photos screen started on tx_clipping. Result 100 carries
		// the new name and class as extras; message 100 then reloads the picked student's photo,
		// number, class id and details.
		if (requestCode == 100 && resultCode == 100) {
			// This runs the message-100 lookup, which reloads the photo, number, class id and
			// details for studentId.
			handle.sendEmptyMessage(100);
			studentName = data.getStringExtra("studentname");
			studentClass = data.getStringExtra("studentclass");
			studentname.setText(studentName);
			studentclass.setText(studentClass);
			// Here the label is class followed by name, so class "Class1" and name "Tom" give
			// "Class1Tom".
			GCSName = studentClass + studentName;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts userId, studentId, studentNo and today's date as yyyy-MM-dd. The reply is expected to
	 * hold "pointlist", "healthlist" and a "coment" object.
	 */
	public void getData(String studentId, String studentNo) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		map.put("studentId", studentId);
		map.put("studentNo", studentNo);
		map.put("date", DateUtil.getTime(System.currentTimeMillis(),
				"yyyy-MM-dd"));
		HttpUtil.getInstance().PostData(getActivity(), null, map,
				"/service/QueryStudentDetailByIDGrid",
				new ResponseCallBack() {
					@Override
					public void callBack(String str) {
						try {
							JSONObject jsob = new JSONObject(str);

							String point;
							JSONArray pointArray = jsob.getJSONArray("pointlist");
							// A slash is shown when there are no point records. Otherwise the
							// points are summed into a float, so entries of 3 and 4 show as "7.0"
							// and entries of 3 and 1.5 as "4.5".
							if (pointArray.length() == 0) {
								point = "/";
							} else {
								float p = 0;
								for (int i = 0; i < pointArray.length(); i++) {
									// An entry without "point" is passed to getvalue with "0" as
									// the fallback.
									p = p
											+ Float
													.parseFloat(AppContext
															.getvalue(
																	pointArray
																			.getJSONObject(i),
																	"point", "0"));
								}
								point = "" + p;
							}

							String healthText;
							JSONArray healthArray = jsob.getJSONArray("healthlist");
							// Only the first health entry is used, mapped through
							// Utils.switchEvaluate. An empty list shows "无".
							if (healthArray.length() > 0) {
								healthText = Utils.switchEvaluate(AppContext.getvalue(
										healthArray.getJSONObject(0), "evaluate",
										""));
							} else {
								healthText = "无";
							}
							// Within "coment", grade falls back to "A" and the "commnet" key falls
							// back to "无".
							jsob = jsob.getJSONObject("coment");
							updateUI(AppContext.getvalue(jsob, "grade", "A"),
									AppContext.getvalue(jsob, "commnet", "无"), healthText,
									point);
						} catch (JSONException e) {
							// On a parse failure the comment, grade, health and score views are
							// reset, so no earlier student's values stay.
							studentsign.setText("无");
							discipline.setText("A");
							health.setText("无");
							result.setText("/");
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The parameters share names with the static fields, so the stores are qualified with
	 * GrowFragment. Each view is set only when both the view and its value are non-null.
	 */
	public void updateUI(String grade, String comment, String healths,
			String point) {
		GrowFragment.grade = (grade == null) ? "" : grade;
		GrowFragment.comment = (comment == null) ? "" : comment;
		GrowFragment.healths = (healths == null) ? "" : healths;
		GrowFragment.point = (point == null) ? "" : point;

		if (health != null && healths != null) {
			health.setText(healths);
		}
		if (result != null && point != null) {
			result.setText(point);
		}
		if (comment != null && studentsign != null) {
			studentsign.setText(comment);
		}
		if (discipline != null && grade != null) {
			// The grade is set with a SPANNABLE buffer type.
			discipline.setText(grade, TextView.BufferType.SPANNABLE);
		}
	}

	@Override
	public void onClick(View view) {

		// Without a selected student, every entry except tx_healthy shows a toast and stops here.
		if (studentId == null && view.getId() != R.id.tx_healthy) {
			Toast.makeText(getActivity(), "请先选择学生", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (view.getId()) {
		case R.id.layout_new_result:
			MainActivity.toFragment(new ResultsFragment(), true, false);
			break;
		case R.id.layout_new_healthy:
			MainActivity.toFragment(new HealthinfoFragment(), true, false);
			break;
		case R.id.layout_new_discipline:
			MainActivity.toFragment(new CommentFragment(), true, false);
			break;
		case R.id.tx_comment:
			MainActivity.toFragment(new CommentFragment(), true, false);
			break;
		case R.id.tx_clipping:
			Intent intent = new Intent(getActivity(),
					PersonPhotosActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.grow_person_photo));
			// Request code 100 is the one onActivityResult checks for the photos screen.
			startActivityForResult(intent, 100);
			break;
		case R.id.tx_morningcheck:
			MainActivity.toFragment(new MorningCheckFragment(), true, false);
			break;
		case R.id.tx_healthinfo:
			MainActivity.toFragment(new HealthinfoFragment(), true, false);
			break;
		case R.id.tx_results:
			MainActivity.toFragment(new ResultsFragment(), true, false);
			break;
		case R.id.tx_realtime:
			Intent intent2 = new Intent(getActivity(), CameraListActivity2.class);
			// The camera list receives the class id and class name from the static fields.
			intent2.putExtra("classId", studentClassId);
			intent2.putExtra("className", studentClass);
			startActivity(intent2);
			
			break;
		case R.id.tx_healthy:
			MainActivity.toFragment(new HealthyFragment(), true, false);
			break;
		}

	}

	/**
	 * Waits 100 ms and then calls startCameraPPPP. Any exception is swallowed.
	 */
	class StartPPPPThread implements Runnable {
		public void run() {
			try {
				Thread.sleep(100);
				startCameraPPPP();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Waits another 100 ms, ignoring any interruption, then logs the result TextView through
	 * string concatenation.
	 */
	private void startCameraPPPP() {
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		Log.i("ip", "result:" + result);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further page advances. Setting the field to null lets the null check in
		// onCreateView schedule a fresh timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

}
