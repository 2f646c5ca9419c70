/*
 * Stand-in for the old AMap SDK's LocationManagerProxy, which can't be had here. It hands every
 * call on to android.location.LocationManager; Locations and their extras (the callers read
 * "desc", e.g. "广东省 深圳市 南山区") pass through as the provider gives them.
 */
package com.amap.mapapi.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	private final LocationManager locationManager;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return locationManager.getBestProvider(criteria, enabledOnly);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			LocationListener listener) {
		locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
		listeners.add(listener);
	}

	public void removeUpdates(LocationListener listener) {
		locationManager.removeUpdates(listener);
		listeners.remove(listener);
	}

	public Location getLastKnownLocation(String provider) {
		return locationManager.getLastKnownLocation(provider);
	}

	public boolean isProviderEnabled(String provider) {
		return locationManager.isProviderEnabled(provider);
	}

	/** Removes every listener still registered through this proxy. */
	public void destory() {
		for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
			removeUpdates(listener);
		}
	}
}
