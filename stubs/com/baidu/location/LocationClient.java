/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK, which no registry
 * serves and whose service this machine cannot reach. It asks Android's LocationManager instead
 * (so under Robolectric the test's location is the one handed out).
 *
 * start() hands the newest last known location of the LocationManager's providers (the GPS
 * provider only when setOpenGps(true)) to every registered listener, posted to the main thread.
 * With no last known location it asks the enabled providers for updates and hands out the first
 * fix that comes. One fix per start(), as the app's scan span 0 asks; stop() cancels what is
 * pending. The coordinates are Android's as they are (no conversion into the coordinate type set
 * with setCoorType). With setIsNeedAddress(true) the city is looked up with Android's Geocoder,
 * when one is present; otherwise getCity() is null. The other options are kept only.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mUpdateListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (mStarted) {
				mLocationManager.removeUpdates(this);
				deliver(location);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		try {
			final Location last = newestLastKnown();
			if (last != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mStarted) {
							deliver(last);
						}
					}
				});
				return;
			}
			for (String provider : mLocationManager.getProviders(true)) {
				if (usable(provider)) {
					mLocationManager.requestLocationUpdates(provider, 0, 0, mUpdateListener,
							Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// No location permission: like the SDK without a fix, no result is handed out.
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
		mLocationManager.removeUpdates(mUpdateListener);
	}

	private boolean usable(String provider) {
		return mOption.openGps || !LocationManager.GPS_PROVIDER.equals(provider);
	}

	private Location newestLastKnown() {
		Location newest = null;
		for (String provider : mLocationManager.getAllProviders()) {
			if (!usable(provider)) {
				continue;
			}
			Location l = mLocationManager.getLastKnownLocation(provider);
			if (l != null && (newest == null || l.getTime() > newest.getTime())) {
				newest = l;
			}
		}
		return newest;
	}

	private void deliver(Location location) {
		mStarted = false;
		String city = null;
		if (mOption.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(mContext, Locale.getDefault())
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					city = found.get(0).getLocality();
				}
			} catch (IOException e) {
				// No geocoder service: the fix goes out without a city.
			}
		}
		BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(), city);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(bd);
		}
	}
}
