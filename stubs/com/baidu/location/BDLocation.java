/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK, which no registry serves:
 * one location fix as LocationClient hands it out (latitude and longitude in degrees, and the city
 * when the address was asked for and could be found).
 */
package com.baidu.location;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final String mCity;

	BDLocation(double latitude, double longitude, String city) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** The city, or null when no address was asked for or none was found. */
	public String getCity() {
		return mCity;
	}
}
