/*
 * Lets a user post a daily lesson (type 0) or create or edit a homework entry (any other type,
 * default 1) for one class, on a date chosen from a dialog. The class id, class name, date in
 * milliseconds and, for an edit, the homework's title, content and newsId come in as intent
 * extras. The send handler validates the text and picks an endpoint from type and newsId. It then
 * posts the form through HttpUtil.PostData with a wait message, and on success sets result code
 * 100 and finishes.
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
import com.zenretix.likeStudy.fragment.HomeWorkFragment;
import com.zenretix.likeStudy.fragment.WeekCourseFragment;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.HashMap;

public class EditWorkActivity extends BaseActivity {

	private TextView date;
	private EditText title;
	private EditText body;
	/**
	 * 0 means a lesson, with the title field hidden; every other value means homework.
	 */
	private int type;
	private String classId;
	/**
	 * -1, the default, means a new homework entry; any other value is sent as "newsId" to edit
	 * that entry.
	 */
	private int newsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editwork_activity);
		type = getIntent().getIntExtra("type", 1);
		String name = getString(R.string.contact_course);
		if (type == 0) {
			name = getString(R.string.contact_course);
		} else if (type == 1) {
			name = getString(R.string.name_school_homework);
		}
		setActivity(this, name, true, false);
		newsId = getIntent().getIntExtra("newsId", -1);
		date = (TextView) findViewById(R.id.tx_date);
		TextView select = (TextView) findViewById(R.id.tx_selectdate);
		title = (EditText) findViewById(R.id.ed_title);
		body = (EditText) findViewById(R.id.ed_body);
		// This text is always overwritten just below; only the "yyyy-MM-dd" text set there
		// remains.
		date.setText(DateUtil.getTime(System.currentTimeMillis(), getString(R.string.date_ymd)));
		classId = getIntent().getStringExtra("classid");
		TextView clazz = (TextView) findViewById(R.id.tx_class);
		clazz.setText(getIntent().getStringExtra("class"));
		// The default applies only when the extra is absent; an explicit 0 also falls back to the
		// current time, so time 0 shows today's date.
		long time = getIntent().getLongExtra("time", System.currentTimeMillis());
		if (time != 0) {
			date.setText(DateUtil.getTime(time, "yyyy-MM-dd"));
		} else {
			date.setText(DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd"));
		}
		if (type == 0) {
			body.setHint(getResources().getString(R.string.course_hint));
			title.setVisibility(View.GONE);
		} else {
			// These extras prefill an edit; when they are absent, setText receives null and the
			// fields show empty.
			title.setText(getIntent().getStringExtra("title"));
			body.setText(getIntent().getStringExtra("content"));
		}

		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens on the date currently shown and writes the chosen string back
				// into the same view, and that text is what gets sent.
				SelectDateDialog selDialog = new SelectDateDialog(EditWorkActivity.this, date.getText().toString());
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

				// Both types check the body first, and a body made only of spaces is refused.
				if (body.getText() == null || body.getText().toString().trim().length() < 1) {
					Toast.makeText(EditWorkActivity.this, getString(R.string.school_contant), Toast.LENGTH_SHORT).show();
				} else {

					if (type == 0) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("userId", AppContext.getCurrentUser().getUserID());
						map.put("content", body.getText().toString().trim());
						// Lesson posts send trimmed content and date, with the date under the key
						// "date".
						map.put("date", date.getText().toString().trim());
						map.put("classesId", classId);
						HttpUtil.getInstance().PostData(EditWorkActivity.this, getString(R.string.waitting), map, "/service/AddDailyLesson", new ResponseCallBack() {

							@Override
							public void callBack(String response) {
								Toast.makeText(EditWorkActivity.this, getResources().getString(R.string.release_success), Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(EditWorkActivity.this, WeekCourseFragment.class);
								// The caller receives result code 100 together with this intent.
								setResult(100, intent);
								EditWorkActivity.this.finish();
							}
						});
					} else {
						// Unlike the body check, this check does not trim, so a title of only
						// spaces passes; title and body are both sent untrimmed, and the date goes
						// as "realTime".
						if (title.getText() == null || title.getText().toString().length() < 1) {
							Toast.makeText(EditWorkActivity.this, getString(R.string.school_title), Toast.LENGTH_SHORT).show();
						} else {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("userId", AppContext.getCurrentUser().getUserID());
							map.put("title", title.getText().toString());
							map.put("content", body.getText().toString());
							map.put("realTime", date.getText().toString());
							map.put("classesId", classId);
							if (newsId == -1) {
								HttpUtil.getInstance().PostData(EditWorkActivity.this, getString(R.string.waitting), map, "/service/AddDailyHomeWork", new ResponseCallBack() {

									@Override
									public void callBack(String response) {
										Toast.makeText(EditWorkActivity.this, getString(R.string.release_success), Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(EditWorkActivity.this, HomeWorkFragment.class);
										setResult(100, intent);
										EditWorkActivity.this.finish();
									}
								});
							} else {
								// newsId is sent as its decimal string, so 42 becomes "42".
								map.put("newsId", newsId + "");
								HttpUtil.getInstance().PostData(EditWorkActivity.this, getString(R.string.waitting), map, "/service/EditDailyHomeWork", new ResponseCallBack() {

									@Override
									public void callBack(String response) {
										Toast.makeText(EditWorkActivity.this, getString(R.string.edit_success), Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(EditWorkActivity.this, HomeWorkFragment.class);
										setResult(100, intent);
										EditWorkActivity.this.finish();
									}
								});
							}
						}
					}
				}
			}
		});
	}
}
