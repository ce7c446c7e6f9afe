package com.zenretix.likeStudy.bean;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zenretix.likeStudy.activity.ShowWebImageActivity;

/**
 * JavaScript object a web page reaches as "imagelistner"; view.MyWebViewClient makes the page's
 * pictures call openImage with their src.
 */
public class JsObject {

	private Context context;

	public JsObject(Context context) {
		this.context = context;
	}

	/**
	 * 全屏显示网页中点击的图片
	 */
	@JavascriptInterface
	public void openImage(String url) {
		Intent intent = new Intent(context, ShowWebImageActivity.class);
		intent.putExtra("image", url);
		context.startActivity(intent);
	}
}
