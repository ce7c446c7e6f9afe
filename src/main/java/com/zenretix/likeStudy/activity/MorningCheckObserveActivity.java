/*
 * Records a morning-check reminder for one student. Three checkboxes set 0/1 flags for observing,
 * medicine delivery and hygiene, and the date comes from a bottom date popup, starting as today's
 * date string from DateUtil. The title bar's right text submits everything to /service/AddRemind.
 * On code 1 the activity returns RESULT_OK and closes; on any other code it shows the server's
 * "error" text.
 */
package com.zenretix.likeStudy.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.dialog.SelectDateDialog;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MorningCheckObserveActivity extends BaseActivity implements
										View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private Context mContext;
	private CheckBox cboxObserver, cboxTakePills, cboxHygiene;
	private TextView tvDate;
	private SelectDateDialog dateDialog;
	
	/*是否观察*/
	private int isObserve = 0;
	/*是否已送药*/
	private int isTakePills = 0;
	/*是否洗漱*/
	private int isHygiene = 0;
	/**
	 * Read from the "studentId" intent extra; it is null when the caller does not supply it.
	 */
	private String studentId;
	/*提醒时间*/
	private String remindDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_morning_check_observe);
		
		setActivity(this, getString(R.string.check_title), true, true);
		TextView tvRight = getRightTextView();
		tvRight.setText(getString(R.string.check_commit));
		// Turns the title bar's right text into the submit button.
		setOnRightClickListener(new OnRightClickListener() {
			@Override
			public void onRightClick(View v) {
				commit();
			}
		});
		
		studentId = getIntent().getStringExtra("studentId");
		// Used until the user picks another date in the dialog.
		remindDate = DateUtil.getCurrentDateStr();
		
		findView();
	}
	
	/**
	 * 提交请求
	 */
	private void commit() {
		// The flags are sent as the strings "0" or "1", and the medicine flag goes under the key
		// "wzyk".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("studentId", studentId);
		params.put("userId", AppContext.getCurrentUser().getUserID());
		params.put("wzyk", "" + isTakePills);
		params.put("observe", "" + isObserve);
		params.put("hygiene", "" + isHygiene);
		params.put("remindDate", remindDate);
		
		HttpUtil.getInstance().PostData(this, getString(R.string.common_waiting), params, "/service/AddRemind", new ResponseCallBack() {
			@Override
			public void callBack(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// The toast prefers the server's "error" field, falling back to the default
					// text when it is absent.
					if (obj.getInt("code") == 1) {
						Toast.makeText(mContext, AppContext.getvalue(obj,
								"error", "提交成功"),
								Toast.LENGTH_SHORT).show();
						// Lets the calling activity know that the reminder was saved.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(mContext, AppContext.getvalue(obj,
								"error", "提交失败"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void findView() {
		cboxObserver = (CheckBox) findViewById(R.id.cbox_observe);
		cboxTakePills = (CheckBox) findViewById(R.id.cbox_take_pills);
		cboxHygiene = (CheckBox) findViewById(R.id.cbox_hygiene);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvDate.setOnClickListener(this);
		
		cboxObserver.setOnCheckedChangeListener(this);
		cboxTakePills.setOnCheckedChangeListener(this);
		cboxHygiene.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date:
			// The dialog is built once and reused. Its submit callback updates both the value that
			// gets sent and the date shown on screen.
			if (dateDialog == null) {
				dateDialog = new SelectDateDialog(this);
				dateDialog.setOnSubmitClickListener(new SelectDateDialog.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(String date) {
						remindDate = date;
						tvDate.setText(date);
					}
				});
			}
			dateDialog.showAtLocation(findViewById(android.R.id.content),
					Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox sets its own flag to 1 when checked and to 0 when unchecked; commit reads
		// the flags when it runs.
		switch (buttonView.getId()) {
		case R.id.cbox_observe:
			if (isChecked) {
				isObserve = 1;
			} else {
				isObserve = 0;
			}
			break;
		case R.id.cbox_take_pills:
			if (isChecked) {
				isTakePills = 1;
			} else {
				isTakePills = 0;
			}
			break;
		case R.id.cbox_hygiene:
			if (isChecked) {
				isHygiene = 1;
			} else {
				isHygiene = 0;
			}
			break;
		default:
			break;
		}
	}
}
