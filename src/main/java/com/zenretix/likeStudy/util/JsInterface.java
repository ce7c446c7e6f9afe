package com.zenretix.likeStudy.util;

import android.webkit.JavascriptInterface;

/**
 * The "asx" object the shop and order pages call (ShopActivity, OrderCenterActivity). Each screen
 * implements it; the scan result goes back to the page through asxScanQRCallback(code, purseId).
 */
public interface JsInterface {

	/**
	 * The page asks for a QR code scan for the given purse.
	 */
	@JavascriptInterface
	void asxScanQRCode(String purseId);
}
