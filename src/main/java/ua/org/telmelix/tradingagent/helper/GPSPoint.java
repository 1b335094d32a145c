/*
 * Tracks the device position through the GPS provider. When fine-location permission is granted,
 * the constructor seeds lastLocation with the provider's last known fix and registers this
 * listener for updates, and onLocationChanged then replaces the field with each new fix. Without
 * the permission nothing is registered and lastLocation stays null.
 */
package ua.org.telmelix.tradingagent.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Asks for GPS updates when the location permission is granted and keeps the last point.
 */
public class GPSPoint implements LocationListener {

    Location lastLocation;

    public GPSPoint(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Updates come at most once every 60000 ms (one minute), and only after a move of at
            // least 50 metres.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 50, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
