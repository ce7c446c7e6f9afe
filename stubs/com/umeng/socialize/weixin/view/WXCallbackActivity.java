/*
 * Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity of the Umeng social SDK, which no
 * registry serves. WeChat opens the app's wxapi.WXEntryActivity (a subclass) to hand back the
 * result of a share or login, and the Umeng activity passes it on to the Umeng SDK and closes.
 * With neither WeChat nor the Umeng SDK here, there is nothing to pass on: the activity closes as
 * soon as it is opened, and again on each new intent.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		finish();
	}
}
