/*
 * Shows a school-affairs web page: the caller passes a header title and a relative path in the
 * intent, and the page is loaded from Config.BASE_URL plus that path with JavaScript enabled.
 */
package com.zenretix.likeStudy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenretix.likeStudy.Config;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.JsObject;
import com.zenretix.likeStudy.view.MyWebViewClient;

/**
 * 校务Activity类
 */
@SuppressLint("SetJavaScriptEnabled")
public class SchoolinfoActivity extends BaseActivity {
	
	private String title;
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.order_fragment);
		
		title = this.getIntent().getStringExtra("title");
		setActivity(this, title, true, false);
		
		web = (WebView) findViewById(R.id.web);
		
		web.getSettings().setJavaScriptEnabled(true);
		JsObject jsObject = new JsObject(this);
		// Page scripts reach JsObject under the name imagelistner, so that name must match what
		// the page's scripts call.
		web.addJavascriptInterface(jsObject, "imagelistner");
		
		MyWebViewClient client = new MyWebViewClient();
		client.addImageClickListner(web);
		web.setWebViewClient(client);
		String url=this.getIntent().getStringExtra("url");
		// If the url extra is missing, string concatenation appends the text null to the base.
		web.loadUrl(Config.BASE_URL + url);
	}

}
