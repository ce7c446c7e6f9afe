/*
 * Screen for writing a reply to a message: the trimmed text is posted to /service/AddAnswer with
 * the current user ID and the newsId extra from the launching Intent, and the screen closes after
 * the server answers.
 */
package com.zenretix.likeStudy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.HashMap;

/**
 * 回复信件Activity
 *
 */
public class ReplyActivity extends BaseActivity{
	private EditText replyEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_activity);

		setActivity(this, getString(R.string.name_school_mail_reply), true, false);
		replyEditText = (EditText) findViewById(R.id.et_reply);

	}

	/**
	 * 回复信件
	 * 
	 * @param view
	 */
	public void reply(View view) {
		HashMap<String, String> params = new HashMap<String, String>();
		String newsId = this.getIntent().getStringExtra("newsId");
		String replyText = replyEditText.getText().toString().trim();
		// A blank reply, including one of spaces only, sends nothing and closes the screen with a
		// toast.
		if (replyText == null || replyText.isEmpty()) {
			Toast.makeText(this, getString(R.string.mail_no_reply), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			params.put("userId", AppContext.getCurrentUser().getUserID());
			params.put("newsId", newsId);
			params.put("content", replyText);
			HttpUtil.getInstance().PostData(this,null,params,"/service/AddAnswer",new ResponseCallBack() {
				@Override
				public void callBack(String response) {
					// Success is shown whenever the callback runs; the response body is not read.
					Toast.makeText(ReplyActivity.this, getString(R.string.mail_reply_success), Toast.LENGTH_SHORT).show();
					ReplyActivity.this.finish();
				}
			});
		}
	}
}
