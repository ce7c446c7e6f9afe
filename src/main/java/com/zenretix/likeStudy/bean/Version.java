/*
 * Parses a server JSON reply into a version string and a download URL, and returns null when the
 * reply is missing, malformed or not a success.
 */
package com.zenretix.likeStudy.bean;

import android.content.Context;

import org.json.JSONObject;

public class Version {
	
	private String version;
	private String url;
	
	public static Version getVersion(Context context,
			String response){
		Version version = null;
		if(response!=null){
			version = new Version();
			try {
				JSONObject json = new JSONObject(response);
				if(json.has("code")){
					int code = json.getInt("code");
					// Only code 1 counts as success; any other code gives null.
					if(code==1){
						JSONObject jv = json.getJSONObject("version");
						version.setVersion(jv.getString("version"));
						version.setUrl(jv.getString("url"));
					}else{
						version = null;
					}
				}else{
					version = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// This also covers a missing version object or key, so a caller gets null rather
				// than a half-filled Version.
				version = null;
			}
		}
		return version;
	}
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
