package com.talmerio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The device position from the enabled network or GPS provider: the last known fix at start, kept
 * current by location updates until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

	private final LocationManager locationManager;
	private Location location;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The GPS fix, asked for last, wins over the network one.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				// Updates come no more often than every 60000 ms or 10 m of movement.
				locationManager.requestLocationUpdates(provider, 60000, 10, this);
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					location = last;
				}
			}
		}
	}

	/**
	 * False until a provider has given a fix. Call this before getLatitude or getLongitude, which
	 * read a null location otherwise.
	 */
	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public void stopUsingGPS() {
		// The last fix stays readable but is no longer refreshed.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}
}
