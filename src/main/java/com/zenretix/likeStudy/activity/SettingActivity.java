/*
 * Settings screen with a morning-check notice toggle and a logout button. The toggle and its two
 * divider lines are shown only when the current user's type is 3, and are hidden otherwise. Each
 * toggle tap is sent to the server at once. Logout asks for confirmation, then clears the saved
 * userId and closes every activity registered with MyActivityManager. This activity registers
 * itself there in onCreate and removes itself in onDestroy.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.MyActivityManager;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.dialog.DialogHelper;
import com.zenretix.likeStudy.dialog.SimpleDialog;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.HashMap;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private Button logoutBtn;
	private ToggleButton receiveToglBtn;//接受晨检

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		// head
		setActivity(this, getResources().getString(R.string.publish_setting), true ,false);

		// content
		receiveToglBtn = (ToggleButton) findViewById(R.id.togl_receive);
		receiveToglBtn.setOnClickListener(this);
		
		logoutBtn = (Button) findViewById(R.id.btn_logout);
		logoutBtn.setOnClickListener(this);
		
		LinearLayout receiveLayout = (LinearLayout) findViewById(R.id.layout_receive);
		
		if (AppContext.getCurrentUser().getUserType() == 3) {
			// headmaster
			receiveLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.divider_line_receive1).setVisibility(View.VISIBLE);
			findViewById(R.id.divider_line_receive2).setVisibility(View.VISIBLE);
		} else {
			receiveLayout.setVisibility(View.GONE);
			findViewById(R.id.divider_line_receive1).setVisibility(View.GONE);
			findViewById(R.id.divider_line_receive2).setVisibility(View.GONE);
		}
		
		// 保存activity，方便结束
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.togl_receive:
			//发送服务
			boolean isCheck = receiveToglBtn.isChecked();
			String isOpen = null;
			if (isCheck) {
				isOpen = "1";
			} else {
				isOpen = "0";
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", AppContext.getCurrentUser().getUserID() );
			params.put("type", "attendance");
			params.put("flag", isOpen);
			// The callback ignores the response, so the toggle keeps its new state whatever the
			// server answers.
			HttpUtil.getInstance().PostData(this, null, params, "/service/SetNoticeFlag", new ResponseCallBack(true) {
				@Override
				public void callBack(String response) {
				}
			});
			break;
		case R.id.btn_logout:
			// The left button carries the confirm text, and only that button gets a listener here.
			SimpleDialog dialog = DialogHelper.showSimpleDialog(this, getString(R.string.me_logout_prompt),
					getString(R.string.confirm), getString(R.string.cancel), getWindow().getDecorView().findViewById(android.R.id.content));
			dialog.setOnLeftBtnClickListener(new SimpleDialog.OnLeftBtnClickListener() {
				
				@Override
				public void onLeftBtnClick() {
					// 确认退出
					SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
					// Writing null for userId removes the key from the user preferences, and
					// commit writes the change synchronously.
					sp.edit().putString("userId", null).commit();
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					
					// Along with finishing the tracked activities, this clears the shared fragment
					// list and the static MainActivity.currentStudent, which would otherwise keep
					// the previous session's values across activities.
					AppContext.getInstance().fragmentlist.clear();
					MyActivityManager.getInstance().finishAllActivity();
					MainActivity.currentStudent = null;
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager.getInstance().popOneActivity(this);
	}

}
