package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zenretix.likeStudy.R;

/**
 * 相册详情Activity
 * The page of one album item, from the extras the album lists send: title (the list's title, shown
 * in the bar), photoTitle, creUserName, creTime (already formatted) and detail (the item's HTML).
 */
public class PhotosWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_fragment);
		Intent intent = getIntent();
		setActivity(this, intent.getStringExtra("title"), true, false);

		WebView web = (WebView) findViewById(R.id.web);
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>"
				+ "<h3>" + TextUtils.htmlEncode(text(intent.getStringExtra("photoTitle"))) + "</h3>"
				+ "<p style=\"color:#999999\">" + TextUtils.htmlEncode(text(intent.getStringExtra("creUserName")))
				+ "&nbsp;&nbsp;" + TextUtils.htmlEncode(text(intent.getStringExtra("creTime"))) + "</p>"
				+ text(intent.getStringExtra("detail")) + "</body></html>";
		web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	private String text(String s) {
		return s == null ? "" : s;
	}
}
