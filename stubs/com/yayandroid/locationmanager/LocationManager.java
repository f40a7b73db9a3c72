// Stand-in for the location library com.yayandroid.locationmanager 2.x (not served), from MainActivity's calls.
package com.yayandroid.locationmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

/**
 * Asks for the location permission if allowed, then hands each fix of the platform's GPS provider to
 * the listener.
 */
public class LocationManager {
    private static final int FAIL_PERMISSION_DENIED = 1;
    private static final int FAIL_GPS_DISABLED = 2;
    private static final int PERMISSION_REQUEST_CODE = 23;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Context context;
    private LocationConfiguration configuration;
    private Activity activity;
    private LocationListener listener;
    private boolean tracking;

    private final android.location.LocationListener platformListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!configuration.keepTracking())
                stop();
            listener.onLocationChanged(location);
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
            listener.onLocationFailed(FAIL_GPS_DISABLED);
        }
    };

    private LocationManager(Context context) {
        this.context = context;
    }

    // The stand-in writes no log.
    public static void enableLog(boolean enable) {
    }

    public void get() {
        if (ContextCompat.checkSelfPermission(context, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED)
            start();
        else if (configuration.permissionConfiguration() != null && activity != null)
            ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
        else
            listener.onLocationFailed(FAIL_PERMISSION_DENIED);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE)
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(false);
            start();
        } else
            listener.onLocationFailed(FAIL_PERMISSION_DENIED);
    }

    // The stand-in opens no screen for a result.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
        platform().removeUpdates(platformListener);
    }

    public void onResume() {
        if (tracking)
            request();
    }

    public void onDestroy() {
        stop();
        activity = null;
        listener = null;
    }

    private void start() {
        tracking = true;
        // A provider that is off at registration is reported through onProviderDisabled.
        request();
    }

    /**
     * Only the platform GPS provider is asked here; the library's default providers also fall back
     * to the network provider after the GPS wait period.
     */
    private void request() {
        platform().requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
                configuration.defaultProviderConfiguration().requiredTimeInterval(), 0, platformListener);
    }

    private void stop() {
        tracking = false;
        platform().removeUpdates(platformListener);
    }

    private android.location.LocationManager platform() {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static class Builder {
        private final LocationManager manager;

        public Builder(Context context) {
            manager = new LocationManager(context);
        }

        public Builder configuration(LocationConfiguration configuration) {
            manager.configuration = configuration;
            return this;
        }

        public Builder activity(Activity activity) {
            manager.activity = activity;
            return this;
        }

        public Builder notify(LocationListener listener) {
            manager.listener = listener;
            return this;
        }

        public LocationManager build() {
            return manager;
        }
    }
}
