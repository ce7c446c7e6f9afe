package com.zenretix.likeStudy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Utils {

	/**
	 * 安装apk. Called on the download thread, so the intent gets its own task.
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 网页地址的参数值，按UTF-8做URL编码，账号密码里的&、+、空格等原样到达.
	 */
	public static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 传给网页js的字符串：转成JSON字符串；loadUrl会对javascript:地址做百分号解码，故%写成%25.
	 */
	public static String jsString(String value) {
		return JSONObject.quote(value).replace("%", "%25");
	}

	/**
	 * 用浏览器打开链接. A banner without a link opens nothing.
	 */
	public static void openBrowser(Context context, String url) {
		if (url == null || url.trim().length() == 0 || url.trim().equals("null")) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The health record's "evaluate" value as shown: no value reads 无, any other value is shown as
	 * the server wrote it (no code table is known).
	 */
	public static String switchEvaluate(String code) {
		if (code == null || code.trim().length() == 0 || code.trim().equals("null")) {
			return "无";
		}
		return code.trim();
	}
}
