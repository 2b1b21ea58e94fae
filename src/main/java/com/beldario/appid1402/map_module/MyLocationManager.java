/*
 * Registers itself as a listener with the system LocationManager. startPeriodicUpdates subscribes
 * it to every enabled provider, onLocationChanged keeps the newest callback in lastLocation, and
 * getLastLocation compares that fix by time with each provider's cached fix. The updating flag
 * stops repeated resume calls from registering twice. pause, stop and disconnectClient all end in
 * stopPeriodicUpdates, while resume starts updates again.
 */
package com.beldario.appid1402.map_module;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The user's position from Android's LocationManager: the last known fix of any provider, kept
 * up to date while periodic updates run.
 */
public class MyLocationManager implements LocationListener {

    /**
     * Minimum time between updates in milliseconds. The distance argument passed with it is 0, so
     * only time limits the updates.
     */
    private static final long UPDATE_INTERVAL = 5000;

    LocationManager locationManager;
    Location lastLocation;
    String logTag;
    boolean updating = false;

    public MyLocationManager(Context context, String logTag) {
        this.logTag = logTag == null ? "MyLocationManager" : logTag;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest of the fix received here and the providers' last known fixes, or null.
     */
    public Location getLastLocation() {
        // Starts from the fix received here, so a callback newer than every cached fix wins. For
        // example, lastLocation at time 100, a GPS cache at 90 and a network cache at 120 give the
        // network fix.
        Location best = lastLocation;
        if (locationManager != null) {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        return best;
    }

    public void startPeriodicUpdates() {
        // Only the providers enabled at this moment are registered. A provider enabled later gets
        // no request until stopPeriodicUpdates and then startPeriodicUpdates run again.
        if (locationManager == null || updating) {
            return;
        }
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this);
        }
        updating = true;
        Log.d(logTag, "location updates started");
    }

    public void stopPeriodicUpdates() {
        if (locationManager != null && updating) {
            locationManager.removeUpdates(this);
        }
        updating = false;
    }

    /**
     * Stops the updates for good; the last fix stays readable.
     */
    public void disconnectClient() {
        stopPeriodicUpdates();
    }

    public void pause() {
        stopPeriodicUpdates();
    }

    public void resume() {
        startPeriodicUpdates();
    }

    public void stop() {
        disconnectClient();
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
