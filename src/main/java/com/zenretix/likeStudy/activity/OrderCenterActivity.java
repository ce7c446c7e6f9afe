/*
 * Shows an order page in a WebView and lets that page start a QR scan through a JavaScript bridge.
 * onCreate sets up storage and caching, registers the bridge object as "asx", and loads a page
 * whose query carries the current user's mobile, password and school. When the page calls
 * asxScanQRCode, the given purseId is kept in a field and the scanner activity starts.
 * onActivityResult then hands the scanned text and that purseId back to the page's
 * asxScanQRCallback. The back key walks the WebView history before it closes the activity.
 */
package com.zenretix.likeStudy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.JsInterface;
import com.zenretix.likeStudy.util.MyLog;
import com.zenretix.likeStudy.util.Utils;
import com.zenretix.likeStudy.widget.zxing.android.CaptureActivity;

/**
 * 描述：订购商品界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class OrderCenterActivity extends BaseActivity{
	
	private WebView web;
	/**
	 * Request code that ties the scanner launch to its branch in onActivityResult.
	 */
	private final int FOR_SCAN_CODE = 1;
	/**
	 * Set by the bridge just before the scanner starts and read when the scan result returns. A
	 * second call before the result arrives overwrites the first value.
	 */
	private String purseId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_fragment);
		setActivity(this, "爱尚游", true, false);
		
		
		TextView title = (TextView)findViewById(R.id.tx_title);
		title.setText(getResources().getString(R.string.me_order));
		ImageView back = (ImageView)findViewById(R.id.img_back);
		back.setVisibility(View.VISIBLE);
		
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setDomStorageEnabled(true);//缓存数据
		web.getSettings().setDatabaseEnabled(true);//启用数据库存储
		
		web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //根据cache-control获取数据。
		
		String cacheDirPath = getCacheDir().getAbsolutePath()+"/webViewCache";//设置缓存路径
		//设置数据库路径
		web.getSettings().setDatabasePath(cacheDirPath);//设置数据库缓存路径
		
		
		
		web.getSettings().setAllowFileAccess(true);//允许访问文件
		
		//启用JavaScript
		web.getSettings().setJavaScriptEnabled(true);
		
		web.setWebChromeClient(new WebChromeClient());
		web.setWebViewClient(new WebViewClient());
		
		// Each user value is URL-encoded before it is appended, so characters such as & or =
		// inside it don't split the query.
		String url = "http://order.example/asy/appFree/user/getHomePage.do?type=1"
				   + "&platformType=0"
				   + "&deviceType=1"
				   + "&mobile=" + Utils.urlEncode(AppContext.getCurrentUser().getUserName())
				   + "&password=" + Utils.urlEncode(AppContext.getCurrentUser().getUserPassword())
				   + "&schoolId=" + Utils.urlEncode(AppContext.getCurrentUser().getSchoolID())	;
		
		MyLog.i("userName:" + AppContext.getCurrentUser().getUserName());
		
		//注册供网页调用扫码的js对象
		web.addJavascriptInterface(new JsInterface() {
				@Override
				@JavascriptInterface
				public void asxScanQRCode(final String purseId) {
					MyLog.i("asxScanQRCode purseId:"+purseId);
					// Kept on the activity because the scan result arrives later in
					// onActivityResult, which has no other link to the purse the scan was started
					// for.
					OrderCenterActivity.this.purseId = purseId;
					Intent intent = new Intent(OrderCenterActivity.this, CaptureActivity.class);
					startActivityForResult(intent, FOR_SCAN_CODE);
				}
				
			}, "asx");
		
		
		
		// Loaded after the bridge is added, because an interface added with addJavascriptInterface
		// is only visible to pages loaded afterwards.
		web.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back goes to the previous WebView page while one exists and closes the activity
				// only from the first page. In both cases the key is reported as handled.
				if(web.canGoBack()){
					web.goBack();
				}else{
					finish();
				}
				ret = true;
				break;
			default:
				ret= super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled scan gives no RESULT_OK, so the page gets no callback then. A null data
		// intent is skipped as well.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case FOR_SCAN_CODE:
					if(data != null){
						final String codeContent = data.getStringExtra("codedContent");
						MyLog.i("zxing codeContent:" + codeContent);
						// 扫码内容和purseId都作为js字符串传入
						final String safeCode = Utils.jsString(codeContent);
						final String safePurseId = Utils.jsString(purseId);
						// The JavaScript call is queued on the handler rather than run inline
						// here.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Runs the page's asxScanQRCallback with the scanned text as the
								// first argument and purseId as the second.
								web.loadUrl("javascript:asxScanQRCallback(" + safeCode + "," + safePurseId + ")");
							}
						});
					}
					break;
				default:
					break;
			}
		}
	}
}
