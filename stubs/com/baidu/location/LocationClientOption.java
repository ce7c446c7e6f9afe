/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK, which no registry
 * serves: the settings a LocationClient works with. The setters the app calls are here; each value
 * is kept. LocationClient uses openGps (whether the GPS provider may be asked) and isNeedAddress
 * (whether to look up the city); the others are kept only (see LocationClient).
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	boolean isNeedAddress;
	boolean openGps;
	boolean locationNotify;
	boolean ignoreKillProcess;
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setIsNeedAddress(boolean need) {
		isNeedAddress = need;
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setLocationNotify(boolean notify) {
		locationNotify = notify;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		ignoreKillProcess = ignore;
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}
}
