/*
 * Shows the camera list for the class id passed in the "classId" intent extra, and opens the
 * real-time video screen for a tapped camera. onCreate requests the list from
 * /service/QueryCameraGrid; the reply fills cameraList and refreshes CameraAdapter. onCreate also
 * starts BridgeService and runs the native PPPPInitialOther call on a worker thread. For type 4
 * users a tap first posts to /service/VerifyCamera, and the video screen opens only when the
 * server time falls in one of the camera's two daily windows, with the milliseconds left passed
 * along. Other users open it directly with 0, and both onDestroy and finish release the native
 * layer.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.BridgeService;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.CameraInfo;
import com.zenretix.likeStudy.util.ClickUtil;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

public class CameraListActivity2 extends BaseActivity implements
		BridgeService.AddCameraInterface, BridgeService.CallBackMessageInterface {

	/**
	 * Reads cameraList through the enclosing activity, so it always shows whatever the last list
	 * reply stored.
	 */
	private CameraAdapter adapter;

	// 摄像头集合
	private ArrayList<CameraInfo> cameraList;
	/**
	 * Set by verifyCamera just before it is passed to the video screen; it stays 0 until a tap is
	 * verified inside a window.
	 */
	private long leftTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_activity);
		setActivity(this, getString(R.string.grow_real_time), true, false);
		ListView listView = (ListView) findViewById(R.id.lv_check);
		// Posts the class id; the reply later replaces the contents of cameraList and refreshes
		// the adapter.
		getCameraList(getIntent().getStringExtra("classId"));

		cameraList = new ArrayList<CameraInfo>();
		adapter = new CameraAdapter();
		listView.setAdapter(adapter);

		Intent mIntentService = new Intent();
		mIntentService.setClass(this, BridgeService.class);
		// Started here and stopped in onDestroy, so the service runs for as long as this screen
		// exists.
		this.startService(mIntentService);

		// The native init runs off the UI thread, and any exception it throws is swallowed, so a
		// failed init shows nothing on screen.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					NativeCaller
							.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
				} catch (Exception e) {
				}
			}
		}).start();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap is handled only when ClickUtil.isFastClick returns false; otherwise it
				// does nothing.
				if (!ClickUtil.isFastClick()) {
					// Type 4 users must pass the server-side window check; every other user type
					// opens the stream at once with leftTime 0.
					if (AppContext.getCurrentUser().getUserType() == 4) {
						verifyCamera(position);
					} else {
						toCameraActivity(position, 0L);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases the native layer before stopping the service started in onCreate; finish also
		// calls Free, so a normal close reaches it twice.
		NativeCaller.Free();
		Intent mIntentService = new Intent();
		mIntentService.setClass(this, BridgeService.class);
		this.stopService(mIntentService);
		super.onDestroy();
	}

	/**
	 * 验证摄像头
	 * 
	 * @param position
	 */
	private void verifyCamera(final int position) {
		// Sends the current user and the tapped camera's id; the reply carries the server time, so
		// the window check runs on the server's clock rather than the device's.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppContext.getCurrentUser().getUserID());
		params.put("cameraId", cameraList.get(position).getCameraId());
		HttpUtil.getInstance().PostData(CameraListActivity2.this, null, params,
				"/service/VerifyCamera", new ResponseCallBack(true) {
					@Override
					public void callBack(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// Code 0 means the request was refused; the reply's error text is
							// shown, with a fixed fallback message passed to AppContext.getvalue.
							if (object.getInt("code") == 0) {
								Toast.makeText(
										CameraListActivity2.this,
										AppContext
												.getvalue(object, "error", "勤，服务器出小差了哦。"),
										Toast.LENGTH_SHORT).show();
							} else {
								// currTime is treated as epoch milliseconds, since it is compared
								// directly with the Date.getTime values from getTimeLong.
								long currentTime = object
										.getJSONObject("camera").getLong(
												"currTime");
								String endTime1 = cameraList.get(position)
										.getEndTime1();
								String endTime2 = cameraList.get(position)
										.getEndTime2();
								// Each begin and end string becomes an absolute time on the day of
								// currTime, so both windows are checked against that single day.
								long endTime1L = getTimeLong(endTime1,
										currentTime);
								long endTime2L = getTimeLong(endTime2,
										currentTime);
								long beginTime1L = getTimeLong(cameraList.get(position)
										.getBeginTime1(), currentTime);
								long beginTime2L = getTimeLong(cameraList.get(position)
										.getBeginTime2(), currentTime);
								// The window that holds currTime sets leftTime, the milliseconds
								// to its end. For example, 09:00 with 08:00~10:30 gives 5,400,000.
								if (currentTime >= beginTime1L && currentTime < endTime1L) {
									leftTime = endTime1L - currentTime;
									toCameraActivity(position, leftTime);
								} else {
									// The second window is tried only when the first does not hold
									// currTime; begin is inclusive and end exclusive, so at
									// exactly 10:30 the window 08:00~10:30 no longer matches.
									if (currentTime >= beginTime2L && currentTime < endTime2L) {
										leftTime = endTime2L - currentTime;
										toCameraActivity(position, leftTime);
									} else {
										Toast.makeText(CameraListActivity2.this,
												"不在有效时间段内。",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						} catch (JSONException e) {
							// A malformed reply only prints a trace, and the tap then has no
							// visible effect.
							e.printStackTrace();
						}
					}
				});
	}

	private long getTimeLong(String date, long currentTime) {
		// Formats currTime only to take its day part, the text before the space.
		String currTimeStr = DateUtil.getTime(currentTime, "yyyy-MM-dd HH:mm");
		// A four-character time such as 8:00 is padded to 08:00 to fit the two-digit hour of
		// HH:mm.
		if (date.length() == 4) {
			date = "0" + date;
		}
		// Joins the day of currTime with the time, e.g. 08:00 becomes that day at 08:00, and
		// parses it back with the same pattern.
		date = currTimeStr.split(" ")[0] + " " + date;
		Date date1 = DateUtil.getDatefromString(date, new SimpleDateFormat(
				"yyyy-MM-dd HH:mm"));
		// Milliseconds, the same unit as currTime, so the caller can subtract the two directly.
		return date1.getTime();
	}

	private void toCameraActivity(int position, long leftTime) {
		// Everything RealTimeVedioActivity2 receives travels as extras: the description, the
		// remaining time and the camera's uid, pwd and account.
		Intent intent = new Intent(CameraListActivity2.this,
				RealTimeVedioActivity2.class);
		intent.putExtra("introduce", cameraList.get(position).getDepict());
		intent.putExtra("leftTime", leftTime);
		intent.putExtra("uid", cameraList.get(position).getUid());
		intent.putExtra("pwd", cameraList.get(position).getPwd());
		intent.putExtra("account", cameraList.get(position).getAccount());
		startActivity(intent);
	}

	/**
	 * 根据班级id获取对应的摄像头列表
	 * 
	 * @param classId
	 */
	private void getCameraList(String classId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The server expects the key classesId, while the intent extra is read as classId.
		params.put("classesId", classId);
		HttpUtil.getInstance().PostData(CameraListActivity2.this, null, params,
				"/service/QueryCameraGrid", new ResponseCallBack() {
					@Override
					public void callBack(String response) {
						try {
							JSONArray array = new JSONArray(response);
							// Cleared only after the reply parses as an array, so an unparsable
							// reply keeps the current rows.
							cameraList.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								CameraInfo cameraInfo = new CameraInfo();
								// Each field is read with an empty-string default.
								cameraInfo.setCameraId(AppContext.getvalue(
										object, "cameraId", ""));
								cameraInfo.setUid(AppContext.getvalue(object,
										"uid", ""));
								cameraInfo.setAccount(AppContext.getvalue(
										object, "account", ""));
								cameraInfo.setCameraName(AppContext.getvalue(
										object, "cameraName", ""));
								cameraInfo.setPwd(AppContext.getvalue(object,
										"pwd", ""));
								cameraInfo.setBeginTime1(AppContext.getvalue(
										object, "beginTime1", ""));
								cameraInfo.setEndTime1(AppContext.getvalue(
										object, "endTime1", ""));
								cameraInfo.setBeginTime2(AppContext.getvalue(
										object, "beginTime2", ""));
								cameraInfo.setEndTime2(AppContext.getvalue(
										object, "endTime2", ""));
								cameraInfo.setDepict(AppContext.getvalue(
										object, "depict", ""));
								cameraInfo.setClassesId(AppContext.getvalue(
										object, "classesId", ""));
								cameraInfo.setClassesName(AppContext.getvalue(
										object, "classesName", ""));
								cameraList.add(cameraInfo);
							}
							// The adapter reads cameraList directly, so this refresh is what makes
							// the new rows appear.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private class CameraAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cameraList == null ? 0 : cameraList.size();
		}

		@Override
		public Object getItem(int position) {
			return cameraList == null ? null : cameraList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewholder;
			// A row is inflated only when none can be recycled; its views are looked up once and
			// kept in the tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(CameraListActivity2.this)
						.inflate(R.layout.camera_item, null);
				viewholder.cameraName = (TextView) convertView
						.findViewById(R.id.tx_name);
				viewholder.time1 = (TextView) convertView
						.findViewById(R.id.tx_time1);
				viewholder.time2 = (TextView) convertView
						.findViewById(R.id.tx_time2);
				viewholder.introduce = (TextView) convertView
						.findViewById(R.id.tx_introduce);
				viewholder.timeLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_time);
				viewholder.className = (TextView) convertView
						.findViewById(R.id.tx_class);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Only type 4 users see the two windows, each as begin~end, e.g. 08:00~10:30;
			// visibility is set on every bind because recycled rows keep their last state.
			if (AppContext.getCurrentUser().getUserType() == 4) {
				viewholder.timeLayout.setVisibility(View.VISIBLE);
				viewholder.time1.setText(cameraList.get(position)
						.getBeginTime1()
						+ "~"
						+ cameraList.get(position).getEndTime1());
				viewholder.time2.setText(cameraList.get(position)
						.getBeginTime2()
						+ "~"
						+ cameraList.get(position).getEndTime2());
			} else {
				viewholder.timeLayout.setVisibility(View.GONE);
			}

			viewholder.cameraName.setText(cameraList.get(position)
					.getCameraName());
			viewholder.className
					.setText(cameraList.get(position).getClassesName());
			viewholder.introduce
					.setText(cameraList.get(position).getDepict());
			return convertView;
		}
	}

	/**
	 * Holds a row's looked-up views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView cameraName, time1, time2, className, introduce;
		LinearLayout timeLayout;
	}

	/**
	 * Required by the bridge interfaces; search results and status messages are ignored on this
	 * screen.
	 */
	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {

	}

	@Override
	public void CallBackGetStatus(String did, String resultPbuf, int cmd) {

	}

	@Override
	public void finish() {
		// Releases the native layer as soon as the screen closes, before onDestroy runs.
		NativeCaller.Free();
		super.finish();
	}
}
