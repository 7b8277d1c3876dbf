/*
 * Stand-in for the AMap location SDK's LocationManagerProxy over the platform android.location.LocationManager
 * (a device service). requestLocationUpdates asks the platform for network fixes (and GPS fixes when GPS is
 * enabled) and hands each fix on as an AMapLocation on the main looper. A missing provider or permission
 * only means no fixes come.
 */
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationManagerProxy {
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/** provider（如 "lbs"）只作标记：用网络定位，GPS 打开时再加 GPS */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (locationManager == null || listener == null) {
			return;
		}
		removeUpdates(listener);
		LocationListener platformListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, platformListener);
		request(LocationManager.NETWORK_PROVIDER, minTime, minDistance, platformListener);
		if (gpsEnable) {
			request(LocationManager.GPS_PROVIDER, minTime, minDistance, platformListener);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null && locationManager != null) {
			try {
				locationManager.removeUpdates(platformListener);
			} catch (RuntimeException e) {
				// 没有权限等：没有可取消的
			}
		}
	}

	public void destroy() {
		for (AMapLocationListener listener : listeners.keySet().toArray(new AMapLocationListener[0])) {
			removeUpdates(listener);
		}
	}

	private void request(String provider, long minTime, float minDistance, LocationListener platformListener) {
		try {
			if (locationManager.getAllProviders().contains(provider)) {
				// A minTime of -1 is raised to 0 here, so the platform keeps sending fixes, unlike
				// the AMap SDK, which treats a minTime of -1 as a request for a single fix.
				locationManager.requestLocationUpdates(provider, Math.max(0, minTime), Math.max(0, minDistance),
						platformListener, Looper.getMainLooper());
			}
		} catch (RuntimeException e) {
			// 没有该定位源或没有定位权限：不出定位结果
		}
	}
}
