package com.telderio.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.telderio.logs.VSTLogger;

/**
 * Reads from the system LocationManager whether a location source is switched on, and the last
 * location it knows.
 */
public class GPSTracker {
	private static final String TAG = "GPSTracker";

	private boolean canGetLocation;
	private Location location;

	/**
	 * Checks the GPS and network location providers once, when constructed.
	 *
	 * @param context
	 *            any context; the location service is looked up through it
	 */
	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			canGetLocation = false;
			return;
		}
		boolean isGPSEnabled = false;
		boolean isNetworkEnabled = false;
		try {
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			// a device without GPS has no such provider
			VSTLogger.i(TAG, "::GPSTracker() GPS provider unavailable " + e.getMessage());
		}
		try {
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			VSTLogger.i(TAG, "::GPSTracker() network provider unavailable " + e.getMessage());
		}
		canGetLocation = isGPSEnabled || isNetworkEnabled;
		try {
			// the newer of the two providers' last fixes
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		} catch (Exception e) {
			// without the location permission there is no fix to read
			VSTLogger.i(TAG, "::GPSTracker() no last location " + e.getMessage());
		}
	}

	/**
	 * @return the last location known at construction, or null when there is none
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * @return true when the GPS or the network location provider was enabled at construction
	 */
	public boolean canGetLocation() {
		return canGetLocation;
	}
}
