/*
 * Collects a parent's registration details and checks that the two password entries match. It then
 * posts them, together with the student data passed in by the previous screen, to the registration
 * service. Six text fields each have a clear icon; findView wires them by index through parallel
 * id arrays. onClick either clears the field for the tapped icon or submits. When the post
 * succeeds, the registered activities are closed and the login screen opens.
 */
package com.zenretix.likeStudy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenretix.likeStudy.MyActivityManager;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.listener.MyTextWatcher;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyLog;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.HashMap;

public class ParentsRegistActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;

	private EditText parentName,relationship,telephone,email,password,passwordInsure;
	private CheckBox isCard;
	private ImageView clearParentName,clearRelationship,clearTelephone,clearEmail,clearPassWord,clearPasswordInsure;
	
	/**
	 * The id arrays and the view arrays share one order: 0 name, 1 relationship, 2 telephone, 3
	 * email, 4 password, 5 password confirmation. onClick and submit use these indexes directly.
	 */
	private int[] imageViewIds = {R.id.img_clear_parents_name,R.id.img_clear_relationship,R.id.img_clear_telephone,R.id.img_clear_email,R.id.img_clear_password,R.id.img_clear_password_insure};
	private int[] editTextIds = {R.id.edit_parents_name,R.id.edit_relationship,R.id.edit_telephone,R.id.edit_email,R.id.edit_password,R.id.edit_password_insure};
	/**
	 * These arrays copy the field values at construction, when every field is still null. findView
	 * later fills the array slots, but the named fields stay null, so the views can only be
	 * reached through the arrays.
	 */
	private EditText[] editTexts = {parentName,relationship,telephone,email,password,passwordInsure};
	private ImageView[] imageViews = {clearParentName,clearRelationship,clearTelephone,clearEmail,clearPassWord,clearPasswordInsure};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parents_info_activity);
		setActivity(this, getResources().getString(R.string.regist_parent_info), true, false);
		
		mContext = this;
		
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		
		findView();
		
		// Registering here lets finishAllActivity close this screen after a successful
		// registration.
		MyActivityManager.getInstance().pushOneActivity(this);	
	}

	private void findView() {
		isCard = (CheckBox) findViewById(R.id.cb_card);
		// Loops over imageViewIds.length. All four arrays hold six entries, so the index stays in
		// range for each of them.
		for(int i = 0; i < imageViewIds.length; i++){
			editTexts[i] = (EditText) findViewById(editTextIds[i]);
			imageViews[i] = (ImageView) findViewById(imageViewIds[i]);
			editTexts[i].addTextChangedListener(new MyTextWatcher(imageViews[i]));
			imageViews[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.img_clear_parents_name://清空姓名
			editTexts[0].setText("");
			break;
			
		case  R.id.img_clear_relationship://清空关系
			editTexts[1].setText("");
			break;
			
		case  R.id.img_clear_telephone://清空电话
			editTexts[2].setText("");
			break;
			
		case  R.id.img_clear_email://清空邮箱
			editTexts[3].setText("");
			break;
			
		case  R.id.img_clear_password://清空密码
			editTexts[4].setText("");
			break;
			
		case  R.id.img_clear_password_insure://清空确认密码
			editTexts[5].setText("");
			break;
			
		case R.id.btn_confirm://确认提交
			submit();
			break;
			
		default:
				break;
		}
	}

	private void submit() {
		//是否办卡
		String isCheckedStr;
		if(isCard.isChecked())isCheckedStr = "1";
		else isCheckedStr = "0";
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("deviceToken", JPushInterface.getUdid(mContext));
		map.put("realName", editTexts[0].getText().toString().trim());
		map.put("passWord", editTexts[4].getText().toString().trim());
		map.put("userType", "4");//注册用户类型
		map.put("relationShip", editTexts[1].getText().toString().trim());
		map.put("isCard", isCheckedStr);//是否办卡
		map.put("systemType", "2");//系统类型
		map.put("email", editTexts[3].getText().toString().trim());
		map.put("mobile", editTexts[2].getText().toString().trim());
		// These are extras the earlier screen put in the intent. An absent extra puts a null value
		// in the map.
		map.put("domainId", getIntent().getStringExtra("domainId"));//域id
		map.put("schoolId", getIntent().getStringExtra("schoolId"));//学校id
		map.put("classesId", getIntent().getStringExtra("classesId"));
		map.put("studentNo", getIntent().getStringExtra("studentNo"));
		map.put("studentName", getIntent().getStringExtra("studentName"));
		
		String passwordInsure = editTexts[5].getText().toString().trim();
		// Both entries are trimmed before they are compared, so "abc " and "abc" match. On a
		// mismatch only a toast shows and nothing is sent.
		if(!passwordInsure.equals(map.get("passWord"))){
			Toast.makeText(this,getString(R.string.me_update_pwd_nosome), Toast.LENGTH_SHORT).show();
		}else {
			//注册
			HttpUtil.getInstance().PostData(this, "提交中，请稍后", map , "/service/UserRegist", new ResponseCallBack() {
				
				@Override
				public void callBack(String response) {
					// The response text is logged but not parsed. Reaching this callback is what
					// the code treats as a successful registration.
					MyLog.i("tester:---->response:" + response);
					
					Toast.makeText(mContext, "注册成功", Toast.LENGTH_LONG).show();
					
					// Closes the activities held by MyActivityManager, this one included, before
					// the login screen is started.
					MyActivityManager.getInstance().finishAllActivity();
					
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				}
			});
		}
		
	}
	
}
