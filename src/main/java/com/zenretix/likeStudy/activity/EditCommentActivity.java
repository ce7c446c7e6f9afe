/*
 * Lets the user pick a grade and write a weekly comment for the student whose id is held in
 * GrowFragment.studentId, then posts both to /service/AddCommentInfo. When the response arrives it
 * reports success, sets result code 100 for the screen that launched it and closes.
 */
package com.zenretix.likeStudy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.fragment.GrowFragment;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.HashMap;

/**
 * 添加每周评价
 * 
 */
public class EditCommentActivity extends BaseActivity implements View.OnClickListener {
	private Spinner grade;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editcommemt_activity);
		setActivity(this, "每周评价", true, false);
		grade = (Spinner) findViewById(R.id.tx_grade);
		content = (EditText) findViewById(R.id.ed_comment);
		findViewById(R.id.tx_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_send:
			// Any selection longer than one character after trimming is refused with a prompt, so
			// only single-character grades are sent. The comment text is sent trimmed, with no
			// length check.
			if (grade.getSelectedItem().toString().trim().length() > 1) {
				Toast.makeText(EditCommentActivity.this, "请选择评价等级", Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", AppContext.getCurrentUser().getUserID());
			map.put("studentId", GrowFragment.studentId);
			map.put("comment", content.getText().toString().trim());
			map.put("grade", grade.getSelectedItem().toString().trim());
			HttpUtil.getInstance().PostData(this, getString(R.string.waitting), map, "/service/AddCommentInfo",
					new ResponseCallBack() {

						@Override
						public void callBack(String response) {
							Toast.makeText(EditCommentActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
							// Result code 100 is set before finish so the launching screen can
							// tell a comment was added.
							setResult(100);
							finish();
						}
					});
			break;
		default:
			break;
		}
	}
}
