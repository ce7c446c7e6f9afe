/*
 * Form for publishing a daily food entry, with a date and body text. The date defaults to today as
 * yyyy-MM-dd and can be changed through SelectDateDialog. Sending checks the text, posts userId,
 * content and date to /service/AddDailyFood, and finishes when the response arrives. finish is
 * overridden to reopen DailyDietActivity, so every call to finish leads back to a freshly loaded
 * list.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.dialog.SelectDateDialog;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.HashMap;

/**
 * 编辑每日果食
 * 
 */
public class EditDietActivity extends BaseActivity {
	private TextView date;
	private EditText body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editdeit_activity);
		setActivity(this, getString(R.string.name_school_cooking), true, false);
		date = (TextView) findViewById(R.id.tx_date);
		date.setText(DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd"));
		TextView select = (TextView) findViewById(R.id.tx_selectdate);
		body = (EditText) findViewById(R.id.ed_body);
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog starts from the date currently shown, and its submitted string
				// replaces that date as given; the send handler later posts it trimmed.
				SelectDateDialog selDialog = new SelectDateDialog(EditDietActivity.this, date.getText().toString());
				selDialog.setOnSubmitClickListener(new SelectDateDialog.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(String dates) {
						date.setText(dates);
					}

				});
				selDialog.showAtLocation(findViewById(R.id.layout), Gravity.BOTTOM, 0, 0);
			}
		});
		findViewById(R.id.tx_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is checked as it is sent, trimmed, so whitespace-only text is refused.
				if (body.getText() == null || body.getText().toString().trim().length() <= 0) {
					Toast.makeText(EditDietActivity.this, getString(R.string.school_daily_contant),
							Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", AppContext.getCurrentUser().getUserID());
				map.put("content", body.getText().toString().trim());
				map.put("date", date.getText().toString().trim());
				HttpUtil.getInstance().PostData(EditDietActivity.this, getString(R.string.waitting), map,
						"/service/AddDailyFood", new ResponseCallBack() {

							@Override
							public void callBack(String response) {
								Toast.makeText(EditDietActivity.this,
										getResources().getString(R.string.release_success), Toast.LENGTH_SHORT)
										.show();
								finish();
							}
						});
			}
		});
	}

	@Override
	public void finish() {
		// DailyDietActivity closes itself when it opens this editor, so it is started again here
		// to bring the list back and reload it, both after a successful post and on any other call
		// to finish.
		Intent intent = new Intent(this, DailyDietActivity.class);
		startActivity(intent);
		super.finish();
	}
}
