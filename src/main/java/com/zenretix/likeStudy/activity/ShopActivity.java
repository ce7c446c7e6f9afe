/*
 * Hosts a shop web app in a WebView whose home page loads only after a one-shot location fix
 * arrives. The page URL carries the current user's name, password, school id and coordinates. Page
 * scripts can call asx.asxScanQRCode to open the QR scanner. The scan result comes back through
 * onActivityResult and is passed to the page's asxScanQRCallback along with the purseId saved on
 * the way out. Leaving the screen returns lastPage to the caller.
 */
package com.zenretix.likeStudy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.JsInterface;
import com.zenretix.likeStudy.util.MyLog;
import com.zenretix.likeStudy.util.Utils;
import com.zenretix.likeStudy.widget.zxing.android.CaptureActivity;

/**
 * 爱尚游
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class ShopActivity extends BaseActivity {

	private WebView web;
	// Page index passed in by the caller, 2 when absent, and sent back unchanged in the result on
	// both back paths.
	private int lastPage;

	// 扫一扫
	private String purseId;
	private final int FOR_SCAN_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_fragment);

		setActivity(this, "爱尚游", true, false);
		web = (WebView) findViewById(R.id.web);
		lastPage = getIntent().getIntExtra("lastPage", 2);
		// The header back button only sets the result here; onKeyDown sets the same extra, so the
		// caller receives lastPage from either back path.
		setOnBackClickListener(new OnBackClickListener() {
			@Override
			public void onBackClick(View view) {
				// 返回 webview
				Intent data = new Intent();
				data.putExtra("lastPage", lastPage);
				setResult(RESULT_OK, data);
			}
		});

		web = (WebView) findViewById(R.id.web);

		web.getSettings().setDomStorageEnabled(true);
		web.getSettings().setDatabaseEnabled(true);

		web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		String cacheDirPath = getCacheDir().getAbsolutePath() + "/webViewCache";
		// Database storage for page scripts lives in the webViewCache folder under the app cache
		// directory.
		web.getSettings().setDatabasePath(cacheDirPath);

		web.getSettings().setAllowFileAccess(true);

		web.getSettings().setJavaScriptEnabled(true);

		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient());
		
		JsInterface asx = new JsInterface() {
			@Override
			@JavascriptInterface
			public void asxScanQRCode(String purseId) {
				MyLog.i("asxScanQRCode purseId:" + purseId);
				ShopActivity.this.purseId = purseId;
				
				Intent intent = new Intent(ShopActivity.this, CaptureActivity.class);
				startActivityForResult(intent, FOR_SCAN_CODE);
			}
		};
		
		web.addJavascriptInterface(asx, "asx");
		
		initLocation();
	}

	private void initLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("gcj02");// 可选，默认gcj02，设置返回的定位结果坐标系
		// 是否需要地址信息
		option.setIsNeedAddress(true);
		// 是否打开GPS
		option.setOpenGps(true);
		// GPS有效时是否输出GPS结果
		option.setLocationNotify(true);
		// stop时不杀死定位服务进程
		option.setIgnoreKillProcess(true);
		// 仅定位一次/连续定位间隔时间
		option.setScanSpan(0);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new MyLocationListener());
		locationClient.start();
	}

	LocationClient locationClient;
	// 记录位置
	private Double latitude, longitude;
	// 接收定位数据
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			latitude = location.getLatitude();// 获取纬度信息
			longitude = location.getLongitude();// 获取经度信息
			// The client is stopped on the first fix, so the home page loads only once per start.
			locationClient.stop();
			Log.e("tag", "city=" + location.getCity() + " latitude = "
					+ String.valueOf(latitude) + " longitude=" + String.valueOf(longitude));

			// Values taken from the user record are URL-encoded, while the coordinates are
			// appended as plain decimal text; for example, a latitude of 31.2 becomes
			// latitude=31.2.
			String url = "http://a1.shop.example/asy/appFree/user/getHomePage.do?type=" + "0"
					+ "&platformType=0&deviceType=1"
						+ "&mobile=" + Utils.urlEncode(AppContext.getCurrentUser().getUserName())
						+ "&password=" + Utils.urlEncode(AppContext.getCurrentUser().getUserPassword())
						+ "&longitude="
						+ String.valueOf(longitude) + "&latitude="
						+ String.valueOf(latitude) + "&schoolId=" + Utils.urlEncode(AppContext.getCurrentUser().getSchoolID());
			

			MyLog.i("userName:" + AppContext.getCurrentUser().getUserName());
			web.loadUrl(url);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FOR_SCAN_CODE:
				if (data != null) {
					// 扫一扫的结果
					final String codeContent = data.getStringExtra("codedContent");
					MyLog.i("zxing codeContent:" + codeContent);
					// Posting queues the JavaScript call on the WebView's thread. Utils.jsString
					// wraps each value for the javascript: URL, so codeContent becomes the first
					// argument and purseId the second.
					web.post(new Runnable() {
						@Override
						public void run() {
							// 扫码内容和purseId都作为js字符串传入
							String url = "javascript:asxScanQRCallback(" + Utils.jsString(codeContent)
									+ "," + Utils.jsString(purseId) + ")";
							web.loadUrl(url);
						}
					});
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the WebView history. Only when there is no history left does it
			// finish with lastPage as the result. Returning true consumes the key in both cases.
			if (web.canGoBack()) {
				web.goBack();
			} else {
				// 返回 webview
				Intent data = new Intent();
				data.putExtra("lastPage", lastPage);
				setResult(RESULT_OK, data);
				finish();
			}
			return true;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// 关闭页面时停止定位，之后的定位结果不再加载到已销毁的网页
		locationClient.stop();
		super.onDestroy();
	}
}
