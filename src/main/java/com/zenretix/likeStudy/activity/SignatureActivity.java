/*
 * Lets the user edit their signature. The box is prefilled with the current signature. submit
 * cleans the text, posts it to /service/ModifySignature, and on success stores it on the current
 * user and returns it to the caller. The screen closes after any parsed server answer, success or
 * failure.
 */
package com.zenretix.likeStudy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.util.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改签名
 */
public class SignatureActivity extends BaseActivity {

	private Context mContext;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature_activity);

		mContext = this;

		setActivity(this, getString(R.string.me_signatrue_activity_title), true, true);

		init();
	}

	/**
	 * Has the public void (View) shape that a layout onClick attribute needs. The text is cleaned
	 * by StringUtils.deleteIllegalChar before the empty check, so text made only of removed
	 * characters is rejected like blank input and sends no request.
	 */
	public void submit(View view) {
		String signText = editText.getText().toString();
		final String data = StringUtils.deleteIllegalChar(signText);
		if (data.isEmpty()) {
			Toast.makeText(mContext, getString(R.string.me_signatrue_activity_toast_isnull), Toast.LENGTH_LONG).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppContext.getCurrentUser().getUserID());
		params.put("signature", data);
		String url = "/service/ModifySignature";
		HttpUtil.getInstance().PostData(this, getString(R.string.waitting), params, url, new ResponseCallBack() {
			@Override
			public void callBack(String response) {
				try {
					// An empty response shows the failure toast and closes without setting a
					// result, so the caller sees RESULT_CANCELED.
					if (response.isEmpty()) {
						Toast.makeText(mContext, getString(R.string.me_signatrue_activity_toast_failed),
								Toast.LENGTH_LONG).show();
						finish();
						return;
					}
					JSONObject json = new JSONObject(response);
					String code = json.getString("code");
					if (code.equals("1")) {
						Intent intent = new Intent();
						intent.putExtra("signature", data);
						setResult(RESULT_OK, intent);
						AppContext.getCurrentUser().setUserSign(data);
						Toast.makeText(mContext, getString(R.string.me_signatrue_activity_toast_success), Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(mContext, getString(R.string.me_signatrue_activity_toast_failed), Toast.LENGTH_LONG)
								.show();
					}
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void init() {
		editText = (EditText) findViewById(R.id.et_signature);
		String userSignature = AppContext.getCurrentUser().getUserSign();
		if (!userSignature.isEmpty()) {
			editText.setText(userSignature);
			
		}
	}
}
