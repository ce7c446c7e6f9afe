/*
 * Registration screen where a user picks a school and a class, then enters a student number and
 * name. The school comes from SchoolSelectActivity and the class from ClassSelectActivity; both
 * results arrive in onActivityResult. A school must be chosen before a class can be. Once the
 * input passes validation, it is posted to /service/VerifyStudent, and the callback forwards
 * everything to ParentsRegistActivity.
 */
package com.zenretix.likeStudy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.MyActivityManager;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.listener.MyTextWatcher;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyLog;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.HashMap;

/**
 * 注册界面
 *
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener{

	private TextView schoolBtn;
	private TextView classBtn;
	private String sId;   // 学校ID
	private String cId;	  // 班级ID
	/**
	 * Received with the school result and only passed on to ParentsRegistActivity; it is not part
	 * of the verification request.
	 */
	private String domainId;

	private Context mContext;
	private EditText inputStudentId;	// 输入学号
	private EditText inputStudentName;	// 输入学生姓名
	private ImageView clearStudentId;
	private ImageView clearStudentName;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult to tell the
	 * school result from the class result.
	 */
	public static final int SCHOOL = 1;
	public static final int CLASS = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		setActivity(this, getResources().getString(R.string.login_regist), true, false);

		mContext = this;

		inputStudentId = (EditText) findViewById(R.id.edit_input_student_id);
		inputStudentName = (EditText) findViewById(R.id.edit_input_student_name);

		classBtn=(TextView) findViewById(R.id.btn_select_class);
		classBtn.setOnClickListener(this);
		schoolBtn=(TextView) findViewById(R.id.btn_select_school);
		schoolBtn.setOnClickListener(this);

		findViewById(R.id.btn_next).setOnClickListener(this);
		clearStudentId = (ImageView) findViewById(R.id.img_clear_sdudent_id);
		clearStudentId.setOnClickListener(this);
		clearStudentName = (ImageView) findViewById(R.id.img_clear_sdudent_name);
		clearStudentName.setOnClickListener(this);

		// Each watcher is given the clear icon that belongs to its own field.
		inputStudentId.addTextChangedListener(new MyTextWatcher(clearStudentId));
		inputStudentName.addTextChangedListener(new MyTextWatcher(clearStudentName));
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_select_school:
				startActivityForResult(new Intent(this, SchoolSelectActivity.class), SCHOOL);
				// The class is reset as soon as the school picker opens, so a class of the earlier
				// school cannot be sent with a new one; it stays reset even if the picker is then
				// cancelled.
				classBtn.setText(getString(R.string.regist_select_class));
				cId="";
				break;

			case R.id.btn_select_class:
				// The class picker is sent the school ID, so it only opens after a school result
				// has set sId.
				if (TextUtils.isEmpty(sId)){
					Toast.makeText(this, "请先选择学校哦", Toast.LENGTH_SHORT).show();
				}else {
					Intent in = new Intent(this,ClassSelectActivity.class);
					in.putExtra("sId", sId);
					startActivityForResult(in,CLASS);
				}
				break;
			case R.id.img_clear_sdudent_id:		// 清空学号
				inputStudentId.setText("");
				break;
			case R.id.img_clear_sdudent_name:	// 清空学生姓名
				inputStudentName.setText("");
				break;
			case R.id.btn_next:
				verifyStudent();
				break;
		}
	}

	/**
	 * 验证学生信息
	 */
	private void verifyStudent() {
		// Checks run in the order school, class, number, name; only the first missing one is
		// reported and nothing is posted. Text is trimmed, so spaces alone count as empty.
		if (TextUtils.isEmpty(sId)){
			Toast.makeText(mContext, getString(R.string.regist_select_school), Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(cId)){
			Toast.makeText(mContext, getString(R.string.regist_select_class), Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(inputStudentId.getText().toString().trim())) {
			Toast.makeText(mContext, getString(R.string.regist_input_student_id), Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(inputStudentName.getText().toString().trim())) {
			Toast.makeText(mContext, getString(R.string.regist_input_student_name), Toast.LENGTH_SHORT).show();
		}else {
			HashMap<String,String> map=new HashMap<String, String>();
			map.put("schoolId", sId);
			map.put("classesId", cId);
			map.put("studentNo", inputStudentId.getText().toString().trim());
			// Only school, class and student number are posted; the name is checked above but only
			// handed on to the next screen.
			HttpUtil.getInstance().PostData(this,"", map,"/service/VerifyStudent",
					new ResponseCallBack() {
						@Override
						public void callBack(String response) {
							// The response is only logged before the parent screen opens. The
							// fields are read again at this point, so edits made while the request
							// runs are what get forwarded.
							MyLog.i("peach:---->response"+response);
							Intent in=new Intent(mContext,ParentsRegistActivity.class);
							in.putExtra("schoolId",sId);
							in.putExtra("classesId",cId);
							in.putExtra("studentNo", inputStudentId.getText().toString().trim());
							in.putExtra("studentName", inputStudentName.getText().toString().trim());
							in.putExtra("domainId",domainId);
							startActivity(in);
						}
					});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so earlier choices remain; unknown request codes reach
		// the base class only when the result is OK.
		if (resultCode==RESULT_OK){
			switch (requestCode) {
				case SCHOOL:
					sId = data.getStringExtra("sId");
					schoolBtn.setText(data.getStringExtra("sName"));
					domainId = data.getStringExtra("domainId");
					break;
				case CLASS:
					cId = data.getStringExtra("cId");
					classBtn.setText(data.getStringExtra("cName"));
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

}
