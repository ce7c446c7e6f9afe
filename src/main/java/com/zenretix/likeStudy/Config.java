package com.zenretix.likeStudy;

/**
 * App settings.
 */
public class Config {
	/**
	 * The server every request goes to, without a trailing slash; endpoints are appended
	 * ("/service/Login"). Set with -Dlikestudy.base_url or by assigning it.
	 */
	public static String BASE_URL = System.getProperty("likestudy.base_url", "http://127.0.0.1:8080/app");
}
