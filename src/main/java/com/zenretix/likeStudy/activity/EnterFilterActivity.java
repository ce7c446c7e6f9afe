/*
 * Lets the user pick a start and end date, fetches per-day entry and exit counts for one student
 * over that range, and lists them; tapping a row returns that row's day to the caller. onCreate
 * wires the views and reads the student id from the launching intent. The two date labels open
 * date pickers that are built on first use and refuse days after the current moment, and the
 * search button sends the range once both labels have been changed. The network callback refills
 * inOutList in place and the adapter reads straight from it, so the list and adapter must stay the
 * same objects.
 */
package com.zenretix.likeStudy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.StudentInOut;
import com.zenretix.likeStudy.dialog.SelectDateDialog;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterFilterActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvStart;
	private TextView tvEnd;
	private Button btnSearch;
	private ListView lvInOut;
	private InOutAdapter inOutAdapter;
	private Context mContext;
	/**
	 * Rows shown by InOutAdapter; created once in findView and afterwards only cleared and
	 * refilled, never replaced.
	 */
	private ArrayList<StudentInOut> inOutList;
	/**
	 * Each picker is built on its first tap and then reused, so its submit listener is registered
	 * only once.
	 */
	private SelectDateDialog selStartDialog, selEndDialog;
	/**
	 * Taken from the "studentId" intent extra; it is read only when a search is sent, so setting
	 * it after findView is harmless.
	 */
	private String studentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_enter_filter);
		setActivity(this, getString(R.string.enter_filter_title), true, false);
		findView();
		studentId = getIntent().getStringExtra("studentId");
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView studentPhoto;
		TextView date;
		TextView inCount;
		TextView outCount;
	}

	private void findView() {
		tvStart = (TextView) findViewById(R.id.tv_start);
		tvEnd = (TextView) findViewById(R.id.tv_end);
		btnSearch = (Button) findViewById(R.id.btn_search);
		lvInOut = (ListView) findViewById(R.id.list_in_out);
		// The list must exist before the adapter is attached, because getCount reads it directly.
		inOutList = new ArrayList<StudentInOut>();
		inOutAdapter = new InOutAdapter();
		lvInOut.setAdapter(inOutAdapter);
		lvInOut.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the day is handed back: the row's millisecond time is formatted as
				// year-month-day and returned as the "date" extra with RESULT_OK, then the screen
				// closes.
				String date = DateUtil.getTime(inOutList.get(position)
						.getTime(), "yyyy-MM-dd");
				Intent intent = new Intent();
				intent.putExtra("date", date);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		tvStart.setOnClickListener(this);
		tvEnd.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
	}

	private void getInOutListData(String startDate, String endDate) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppContext.getCurrentUser().getUserID());
		// Both dates are sent as the exact label text chosen in the pickers; the start date goes
		// under the "starDate" key.
		params.put("studentId", studentId);
		params.put("starDate", startDate);
		params.put("endDate", endDate);
		HttpUtil.getInstance().PostData(this, params,
				"/service/InAndOutCountByStudent", new ResponseCallBack() {

					@Override
					public void callBack(String result) {
						try {
							JSONArray array = new JSONObject(result)
									.getJSONArray("in_out_list");
							// Cleared before refilling, so a new search replaces the previous
							// results instead of appending to them.
							inOutList.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String studentId = AppContext.getvalue(obj,
										"studentId", "");
								String studentName = AppContext.getvalue(obj,
										"studentName", "");
								// A missing or non-numeric "time" leaves 0 here, because the empty
								// default fails parseLong and that exception is only logged; the
								// row is still added with time 0.
								long time = 0;
								try {
									time = Long.parseLong(AppContext.getvalue(
											obj, "time", ""));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								String studentPhoto = AppContext.getvalue(obj,
										"studentPhoto", "");
								String InCount = AppContext.getvalue(obj,
										"InCount", "");
								String OutCount = AppContext.getvalue(obj,
										"OutCount", "");
								StudentInOut inOut = new StudentInOut(
										studentId, studentName, time,
										studentPhoto, InCount, OutCount);
								inOutList.add(inOut);
							}
							// Reached only when the whole array parsed; a JSONException skips this
							// refresh and just prints the stack trace.
							inOutAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	class InOutAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return inOutList.size();
		}

		@Override
		public Object getItem(int position) {
			return inOutList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; otherwise its holder comes
			// back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_student_inout, null);
				holder.studentPhoto = (ImageView) convertView
						.findViewById(R.id.img_photo);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.inCount = (TextView) convertView
						.findViewById(R.id.tv_in_count);
				holder.outCount = (TextView) convertView
						.findViewById(R.id.tv_out_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyImageLoader.setImage(
					inOutList.get(position).getStudentPhoto(),
					holder.studentPhoto, R.drawable.user_icon, 0);
			holder.date.setText(DateUtil.getTime(inOutList.get(position)
					.getTime(), "yyyy-MM-dd"));
			// The counts arrive as strings from the response and are formatted into the
			// enter_filter_in and enter_filter_out resource templates.
			holder.inCount.setText(getString(R.string.enter_filter_in,
					inOutList.get(position).getInCount()));
			holder.outCount.setText(getString(R.string.enter_filter_out,
					inOutList.get(position).getOutCount()));
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start:
			if (null == selStartDialog) {
				selStartDialog = new SelectDateDialog(this);
				selStartDialog
						.setOnSubmitClickListener(new SelectDateDialog.OnSubmitClickListener() {

							@Override
							public void onSubmitClick(String date) {
								Date selectTime = DateUtil
										.getDatefromString(date);
								// A picked date later than the current moment is rejected with a
								// toast and the label keeps its previous text; a past or present
								// date replaces the label. Start and end are checked independently
								// of each other.
								int result = selectTime.compareTo(new Date(
										System.currentTimeMillis()));
								if (result <= 0) {
									tvStart.setText(date);
								} else {
									Toast.makeText(
											mContext,
											getString(R.string.in_out_school_date_tips),
											Toast.LENGTH_LONG).show();
								}
							}
						});
			}
			selStartDialog.showAtLocation(findViewById(android.R.id.content),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tv_end:
			if (null == selEndDialog) {
				selEndDialog = new SelectDateDialog(this);
				selEndDialog
						.setOnSubmitClickListener(new SelectDateDialog.OnSubmitClickListener() {

							@Override
							public void onSubmitClick(String date) {
								Date selectTime = DateUtil
										.getDatefromString(date);
								int result = selectTime.compareTo(new Date(
										System.currentTimeMillis()));
								if (result <= 0) {
									tvEnd.setText(date);
								} else {
									Toast.makeText(
											mContext,
											getString(R.string.in_out_school_date_tips),
											Toast.LENGTH_LONG).show();
								}
							}
						});
			}
			selEndDialog.showAtLocation(findViewById(android.R.id.content),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_search:
			String startDate = tvStart.getText().toString();
			String endDate = tvEnd.getText().toString();
			// An untouched label still equals its placeholder resource, so no date was picked; the
			// placeholder itself is toasted as a prompt and break skips the request.
			if(getString(R.string.enter_filter_start).equals(startDate)){
				Toast.makeText(mContext, getString(R.string.enter_filter_start), Toast.LENGTH_SHORT).show();
				break;
			}
			if(getString(R.string.enter_filter_end).equals(endDate)){
				Toast.makeText(mContext, getString(R.string.enter_filter_end), Toast.LENGTH_SHORT).show();
				break;
			}
			getInOutListData(startDate, endDate);
			break;
		}
	}
}
