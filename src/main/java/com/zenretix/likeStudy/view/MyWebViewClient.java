package com.zenretix.likeStudy.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * After each page load, makes every picture in the page call the "imagelistner" JavaScript object's
 * openImage(src) when tapped (see bean.JsObject).
 */
public class MyWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		addImageClickListner(view);
	}

	/**
	 * 给页面中的图片加上点击事件。页面未加载完时调用不起作用，所以onPageFinished会再调用一次
	 */
	public void addImageClickListner(WebView webView) {
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\");"
				+ "for(var i=0;i<objs.length;i++){"
				+ "objs[i].onclick=function(){window.imagelistner.openImage(this.src);};"
				+ "}})()");
	}
}
