/*
 * Login screen. It pre-fills saved credentials, shows clear icons for non-empty fields, and posts
 * userName, passWord and systemType "2" to /service/Login. The response's "version" object is
 * compared with the installed versionCode to set appLoadUrl. Its "user" object becomes a
 * UserEntity that is stored in AppContext. Credentials and userId are saved, MainActivity is
 * started, and JPush tags are set. The activity then finishes and resets GrowFragment.studentId.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.UserEntity;
import com.zenretix.likeStudy.fragment.GrowFragment;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyLog;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText account, password;
	private ImageView account_clean, password_clean;
	private SharedPreferences sp;
	/**
	 * Static, set during login parsing. It holds the server's url when the server version is
	 * higher than the installed one, and "" otherwise. It keeps its previous value if package info
	 * cannot be read.
	 */
	public static String appLoadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		
		findViewById(R.id.tx_regist).setOnClickListener(this);
		account = (EditText) findViewById(R.id.ed_account);
		password = (EditText) findViewById(R.id.ed_password);
		// The "user" preferences hold userName, passWord and userId, written after a successful
		// login.
		sp = getSharedPreferences("user", MODE_PRIVATE);
		account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The watchers use account_clean and password_clean, which are looked up further
				// down. That is soon enough because the first text change, the prefill, comes
				// after the lookup.
				if (account.getText().toString().length() > 0) {
					account_clean.setVisibility(View.VISIBLE);
				} else {
					account_clean.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (password.getText().toString().length() > 0) {
					password_clean.setVisibility(View.VISIBLE);
				} else {
					password_clean.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		account_clean = (ImageView) findViewById(R.id.img_account_clean);
		password_clean = (ImageView) findViewById(R.id.img_password_clean);
		account_clean.setOnClickListener(this);
		password_clean.setOnClickListener(this);
		findViewById(R.id.tx_login).setOnClickListener(this);
		// The prefill fires the watchers, so the clear icons appear for saved values.
		account.setText(sp.getString("userName", ""));
		password.setText(sp.getString("passWord", ""));
		

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Clearing the account also clears the password. The password icon is hidden here directly
		// as well.
		case R.id.img_account_clean:
			account.setText("");
			password.setText("");
			password_clean.setVisibility(View.INVISIBLE);
			break;
		case R.id.img_password_clean:
			password.setText("");
			break;
		case R.id.tx_login:
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userName", account.getText().toString());
			params.put("passWord", password.getText().toString());
			params.put("systemType", "2");
			HttpUtil.getInstance().PostData(LoginActivity.this,
					getString(R.string.logining), params, "/service/Login",
					new ResponseCallBack() {

						@Override
						public void callBack(String response) {

							try {
								UserEntity user = new UserEntity();
								JSONObject version = new JSONObject(response)
										.getJSONObject("version");
								// versionCode stays 0 when the value is missing or not numeric, so
								// appLoadUrl becomes "". For example, server "12" against
								// installed 10 sets the url, while "10" gives "".
								int versionCode = 0;
								try {
									versionCode = Integer.parseInt(AppContext
											.getvalue(version, "version", ""));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} 
								PackageManager manager = getPackageManager();
								try {
									PackageInfo info = manager
											.getPackageInfo(getPackageName(), 0);
									if (versionCode > info.versionCode) {
										appLoadUrl = AppContext.getvalue(
												version, "url", "");
									}else{
									    appLoadUrl = "";
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}

								// The response is parsed a second time here. If "version" or
								// "user" is not an object, a JSONException skips everything after
								// it, nothing is saved and the screen stays open.
								JSONObject object = new JSONObject(response)
										.getJSONObject("user");
								// Missing fields fall back to userId "1", userType "1" and
								// schoolId "0".
								user.setUserID(AppContext.getvalue(object,
										"userId", "1"));
								user.setUserType(Integer.parseInt(AppContext
										.getvalue(object, "userType", "1")));
								user.setUserName(AppContext.getvalue(object,
										"userName", ""));
								user.setUserRealName(AppContext.getvalue(object,
										"realName", ""));
								user.setUserSign(AppContext.getvalue(object,
										"signature", ""));
								user.setUserPhoto(AppContext.getvalue(object,
										"userPhoto", ""));
								user.setSchoolID(AppContext.getvalue(object,
										"schoolId", "0"));
								// The password is taken from the field, not from the response.
								user.setUserPassword(password.getText()
										.toString());
								user.setBarcode(AppContext.getvalue(object,
										"Barcode", ""));

								// The user is stored before MainActivity starts and before the
								// preferences are written.
								AppContext.setUser(user);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("userName", account.getText()
										.toString());
								editor.putString("passWord", password.getText()
										.toString());
								editor.putString("userId", user.getUserID());
								editor.commit();
								Intent intent = new Intent(LoginActivity.this,
										MainActivity.class);
								startActivity(intent);

								// The tags are "schoolId" plus the school id, and the user id. The
								// alias is null. In the callback, 0 is logged as success and 6002
								// as timeout.
								Set<String> set = new LinkedHashSet<String>();
								set.add("schoolId" + user.getSchoolID());
								set.add(user.getUserID());
								JPushInterface.setAliasAndTags(
										getApplicationContext(), null, set,
										new TagAliasCallback() {

											@Override
											public void gotResult(int code,
													String alias,
													Set<String> tags) {
												switch (code) {
												case 0:
													MyLog.i("success");
													break;
												case 6002:
													MyLog.i("timeout");
													break;
												default:
													MyLog.i("Failed with errorCode = "
															+ code);
												}
											}
										});

								// Clears any student selection GrowFragment still holds
								// statically.
								LoginActivity.this.finish();
								if(GrowFragment.studentId != null){
									GrowFragment.studentId = null;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			break;
		// This case has no break and falls into default, which only breaks.
		case R.id.tx_regist:
			startActivity(new Intent(LoginActivity.this,RegistActivity.class));
		default:
			break;
		}
	}
}
