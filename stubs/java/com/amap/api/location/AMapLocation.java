/*
 * Stand-in for the AMap location SDK's AMapLocation: a platform android.location.Location fix handed on by
 * LocationManagerProxy. The device gives no street address, so getAddress() is the fix's "latitude,longitude"
 * text and getRoad() is empty. The error object (AMapLocException in the SDK) is nested here; its code is 0
 * for a fix.
 */
package com.amap.api.location;

import java.util.Locale;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException exception;

	public AMapLocation(Location location) {
		super(location);
		exception = new AMapLocException(0);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getAddress() {
		return String.format(Locale.US, "%.6f,%.6f", getLatitude(), getLongitude());
	}

	public String getRoad() {
		return "";
	}

	public static class AMapLocException {
		private final int errorCode;

		public AMapLocException(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}
}
