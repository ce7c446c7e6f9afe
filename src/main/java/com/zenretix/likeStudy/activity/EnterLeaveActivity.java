/*
 * Shows a class's school entry and exit records as two lists behind two tabs, with pull-down
 * refresh and a class picker. initView takes the first class from AppContext.mData, attaches the
 * entry adapter and loads that class. The picker and the pull-down both reload through
 * getEnterLeaveList, keeping currentClassId up to date. One request fills both enterList and
 * leaveList, each held by reference by its own MyNoticeAdapter, so a tab switch only swaps which
 * adapter the list view shows, without a new request.
 */
package com.zenretix.likeStudy.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.EnterLeave;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.dialog.SlidingDialog;
import com.zenretix.likeStudy.util.DateUtil;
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

public class EnterLeaveActivity extends BaseActivity implements View.OnClickListener {
	private TextView enterNotice;
	private TextView leaveNotice;
	private TextView className;
	private PullToRefreshListView freshListview;
	private View enterView;
	private View leaveView;
	private ListView listView;
	private MyNoticeAdapter enterAdapter;
	private MyNoticeAdapter leaveAdapter;
	private LinearLayout layoutSelector;
	private Context mContext;
	private SlidingDialog slidingDialog;
	/**
	 * Id of the class whose records are shown; set from the first class or from the picker, and
	 * reused by pull-down refresh.
	 */
	private String currentClassId;

	/**
	 * Filled in place by the response callback; the adapters hold these same list objects, so the
	 * fields must not be reassigned.
	 */
	private ArrayList<EnterLeave> enterList;
	private ArrayList<EnterLeave> leaveList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_activity);
		setActivity(this, getIntent().getStringExtra("title"), true, false);
		mContext = this;
		initView();
	}

	private void initView() {
		className = (TextView) findViewById(R.id.tx_selected);
		// With no classes, the label and currentClassId stay unset and no initial request is made.
		Clazz firstClass = RequestUtil.getFirstClazz(AppContext.mData);
		if (firstClass != null) {
			className.setText(firstClass.getGradeName() + firstClass.getClazzName());
			currentClassId = firstClass.getClazzId();
		}
		layoutSelector = (LinearLayout) findViewById(R.id.layout_selector);
		findViewById(R.id.tx_select).setOnClickListener(this);
		
		layoutSelector.setVisibility(View.VISIBLE);
		
		enterNotice = (TextView) findViewById(R.id.tx_school);
		enterNotice.setOnClickListener(this);
		enterNotice.setText(getResources().getString(
				R.string.notice_enter_school));
		leaveNotice = (TextView) findViewById(R.id.tx_teacher);
		leaveNotice.setOnClickListener(this);
		leaveNotice.setText(getResources().getString(
				R.string.notice_leave_school));
		// The entry tab starts selected: only the leave label is set to main_color here, and the
		// entry label keeps its layout color until a tab is tapped.
		leaveNotice.setTextColor(getResources().getColor(R.color.main_color));
		enterView = findViewById(R.id.view_school);
		leaveView = findViewById(R.id.view_teacher);
		freshListview = (PullToRefreshListView) findViewById(R.id.notice_ptrlist);
		freshListview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		freshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Reloads the class currently shown and passes the refresh view so the callback
				// can stop the spinner.
				getEnterLeaveList(currentClassId, refreshView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

			}
		});
		listView = freshListview.getRefreshableView();
		// The divider height is given in pixels.
		listView.setDividerHeight(15);
		enterList = new ArrayList<EnterLeave>();
		leaveList = new ArrayList<EnterLeave>();
		enterAdapter = new MyNoticeAdapter(enterList);
		leaveAdapter = new MyNoticeAdapter(leaveList);
		// The entry list is shown first, matching the entry tab's initial state.
		listView.setAdapter(enterAdapter);
		if (firstClass != null)
			getEnterLeaveList(firstClass.getClazzId(), null);
	}

	/**
	 * 获取进出校列表
	 * 
	 * @param classId
	 * @param refreshView
	 */
	private void getEnterLeaveList(String classId,
			final PullToRefreshBase refreshView) {
		// Only user and class are sent; the callback reads both the entry and the exit arrays from
		// the one response, so a single call refreshes both tabs.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppContext.getCurrentUser().getUserID());
		params.put("classId", classId);
		HttpUtil.getInstance().PostData(this, null, params,
				"/service/QueryInOutSchoolInform", new ResponseCallBack() {

					@Override
					public void callBack(String result) {
						// The spinner is stopped before parsing, so it ends even if the JSON
						// fails; refreshView is null for the initial load and for reloads from the
						// class picker.
						if (refreshView != null)
							refreshView.onRefreshComplete();
						try {
							JSONObject obj = new JSONObject(result);
							JSONArray inJson = obj.getJSONArray("in_list");
							JSONArray outJson = obj.getJSONArray("out_list");
							// Both arrays are fetched before clearing, so a response missing
							// either key throws before either list is touched and the old rows
							// stay.
							enterList.clear();
							leaveList.clear();
							for (int i = 0; i < inJson.length(); i++) {
								JSONObject object = inJson.getJSONObject(i);
								EnterLeave enterLeave = new EnterLeave();
								enterLeave.setStudentId(AppContext.getvalue(object, "studentId", ""));
								enterLeave.setStudentName(AppContext.getvalue(object, "studentName", ""));
								enterLeave.setStudentNo(AppContext.getvalue(object, "studentNo", ""));
								enterLeave.setRelName(AppContext.getvalue(object, "relName", ""));
								enterLeave.setRelation(AppContext.getvalue(object, "relation", ""));
								enterLeave.setClassId(AppContext.getvalue(object, "classId", ""));
								// A missing time falls back to "0", so the record is kept with
								// time 0.
								enterLeave.setTime(Long.parseLong(AppContext.getvalue(object, "time", "0")));
								enterLeave.setUserPhoto(AppContext.getvalue(object, "userPhoto", ""));
								enterList.add(enterLeave);
							}
							for (int i = 0; i < outJson.length(); i++) {
								JSONObject object = outJson.getJSONObject(i);
								EnterLeave enterLeave = new EnterLeave();
								enterLeave.setStudentId(AppContext.getvalue(object, "studentId", ""));
								enterLeave.setStudentName(AppContext.getvalue(object, "studentName", ""));
								enterLeave.setStudentNo(AppContext.getvalue(object, "studentNo", ""));
								enterLeave.setRelName(AppContext.getvalue(object, "relName", ""));
								enterLeave.setRelation(AppContext.getvalue(object, "relation", ""));
								enterLeave.setTime(Long.parseLong(AppContext.getvalue(object, "time", "0")));
								enterLeave.setUserPhoto(AppContext.getvalue(object, "userPhoto", ""));
								leaveList.add(enterLeave);
							}
							// Both adapters are notified even though only one is attached, so
							// whichever tab is shown next already reflects the new rows.
							enterAdapter.notifyDataSetChanged();
							leaveAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_school:
			setEnterSelected();
			break;
		case R.id.tx_teacher:
			setLeaveSelected();
			break;
		case R.id.tx_select:
			// The picker is built on the first tap, using the list view's height at that moment
			// and the classes from AppContext.mData under the "classes" key; later taps just show
			// the same dialog again.
			if (slidingDialog == null) {
				HashMap<String, ArrayList<? extends MyClassTag>> hashMap = new HashMap<String, ArrayList<? extends MyClassTag>>();
				ArrayList<Clazz> clist = RequestUtil.getClass(AppContext.mData);
				hashMap.put("classes", clist);
				slidingDialog = new SlidingDialog(this, listView.getHeight(),
						hashMap);
				slidingDialog.show(v);
				// Only classes are offered in the picker, not students.
				slidingDialog.setShowStudents(false);
				slidingDialog
						.setOnClassClickListener(new SlidingDialog.OnClassClickListener() {

							@Override
							public void onClassClick(
									Clazz clazz) {
								// Picking a class records it for later pull-down refreshes,
								// retitles the label, reloads without a refresh view and closes
								// the dialog.
								currentClassId = clazz.getClazzId();
								className.setText(StringUtils.show(clazz));
								getEnterLeaveList(clazz.getClazzId(), null);
								slidingDialog.dismiss();
							}
						});
			} else
				slidingDialog.show(v);
			break;
		default:
			break;
		}
	}

	private void setEnterSelected() {
		enterNotice.setTextColor(getResources().getColor(R.color.red));
		leaveNotice.setTextColor(getResources().getColor(R.color.main_color));
		enterView.setVisibility(View.VISIBLE);
		leaveView.setVisibility(View.INVISIBLE);
		// Switching tabs swaps the adapter instead of reloading, because both lists already hold
		// the last response.
		listView.setAdapter(enterAdapter);
		enterAdapter.notifyDataSetChanged();
	}

	private void setLeaveSelected() {
		leaveNotice.setTextColor(getResources().getColor(R.color.red));
		enterNotice.setTextColor(getResources().getColor(R.color.main_color));
		leaveView.setVisibility(View.VISIBLE);
		enterView.setVisibility(View.INVISIBLE);
		listView.setAdapter(leaveAdapter);
		leaveAdapter.notifyDataSetChanged();
	}

	private class MyNoticeAdapter extends BaseAdapter {
		private ArrayList<EnterLeave> mList;

		MyNoticeAdapter(ArrayList<EnterLeave> list) {
			// Keeps the caller's list by reference, so rows that the callback clears and refills
			// in that list appear here after notifyDataSetChanged.
			mList = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, and getView then leaves the row unfilled.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView headView;
			TextView studentName;
			TextView time;
			TextView receiveName;
			TextView relationship;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			ViewHolder viewHolder = null;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.receive_notice_item, null);

				viewHolder.headView = (ImageView) convertView
						.findViewById(R.id.img_headimg);
				viewHolder.studentName = (TextView) convertView
						.findViewById(R.id.tx_student_name);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tx_time);
				viewHolder.receiveName = (TextView) convertView
						.findViewById(R.id.tx_receiver);
				viewHolder.relationship = (TextView) convertView
						.findViewById(R.id.tx_relationship);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (null != mList) {
				MyImageLoader.setImage(mList.get(position).getUserPhoto(),viewHolder.headView);
				viewHolder.studentName.setText(mList.get(position).getStudentName());
				// The time is shown with a two-digit year and seconds, unlike the day-only format
				// used elsewhere.
				viewHolder.time.setText(DateUtil.getTime(mList.get(position)
						.getTime(), "yy-MM-dd HH:mm:ss"));
				// The receiver and relation get fixed Chinese label prefixes written in the code
				// (meaning pick-up person and relationship), not string resources.
				viewHolder.receiveName.setText("接送人："+mList.get(position).getRelName());
				viewHolder.relationship.setText("关系："+mList.get(position).getRelation());
			}
			return convertView;
		}

	}
}
