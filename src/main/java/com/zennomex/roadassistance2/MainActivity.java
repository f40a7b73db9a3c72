/*
 * Home screen that tracks the device location and builds an SMS help request from it. A location
 * manager is built in onCreate from getConfiguration, and the screen passes its pause, resume,
 * permission and activity results on to it. Each non-null fix stores latitude and longitude and
 * enables the send button. The button opens PermissionActivity with request code 1, and that
 * result's profile extras plus the stored coordinates make up the SMS body. The profile fields are
 * read from preferences in onCreate and written back in onStop. The GPS check runs in onStart, on
 * focus and on each location failure, and switches between the spinner and the disabled button.
 */
package com.zennomex.roadassistance2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.location.LocationRequest;
import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.configuration.PermissionConfiguration;
import com.yayandroid.locationmanager.constants.ProviderType;
import com.yayandroid.locationmanager.listener.LocationListener;

import java.util.Locale;

public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, LocationListener {
    private ProgressBar progressBar;
    private Button circle;
    private LocationManager locationManager;
    public double latitude, longitude;
    private Boolean gpsEnabled;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressBar = findViewById(R.id.progressBar);
        circle = findViewById(R.id.button_send_sms);

        // Must follow setContentView, because initBase looks up views in the inflated layout.
        initBase();

        // Runs after initBase, which sets sharedPreferences.
        loadPreferences();

        LocationManager.enableLog(false);

        locationManager = new LocationManager.Builder(getApplicationContext())
                .configuration(getConfiguration())
                .activity(this)
                .notify(this)
                .build();

    }

    @Override
    public void onPermissionGranted(boolean isOldPermissionListener) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the location request; fixes and failures then come back through onLocationChanged
        // and onLocationFailed.
        locationManager.get();
        gpsEnabled = checkGPSEnabled();
        if (gpsEnabled) {
            onWaitGPS();
        }
        else {
            onGPSTurnedOff();
        }
    }
    @CallSuper
    @Override
    public void onPause()
    {
        super.onPause();
        locationManager.onPause();
    }

    @CallSuper
    @Override
    public void onResume()
    {
        super.onResume();
        locationManager.onResume();
        // A "url" extra on the launching intent is passed on to WebActivity together with its
        // "clear" flag. The extra is removed first, so a later resume does not open the page
        // again.
        if (getIntent().hasExtra("url"))
        {
            Intent intent = new Intent(getApplicationContext(), WebActivity.class);
            intent.putExtra("url", getIntent().getStringExtra("url"));
            intent.putExtra("clear", getIntent().getBooleanExtra("clear", false));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getIntent().removeExtra("url");
            startActivity(intent);
        }
    }

    private void loadPreferences () {
        // The intro panel and its close button stay visible until button_close stores false under
        // this key.
        if (sharedPreferences.getBoolean("First_start", true))
        {
            findViewById(R.id.first_start_run).setVisibility(View.VISIBLE);
            findViewById(R.id.button_close).setVisibility(View.VISIBLE);
        }
        fieldName = sharedPreferences.getString("Name", "");
        fieldPhone = sharedPreferences.getString("Phone", "");
        fieldVehicleID = sharedPreferences.getString("Vehicle number", "");
        fieldVehicleMark = sharedPreferences.getString("Vehicle mark", "");
        fieldVehicleModel = sharedPreferences.getString("Vehicle model", "");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs the GPS check again each time the window regains focus, so a change to location
        // settings made outside this screen updates the button and spinner.
        if (hasFocus) {
            gpsEnabled = checkGPSEnabled();
            if (gpsEnabled) {
                onWaitGPS();
            }
            else {
                onGPSTurnedOff();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles request 0 (settings); that code also falls to the default branch
        // below.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data == null || resultCode == RESULT_CANCELED) return;
                // These locals shadow the static profile fields, so the SMS uses the values
                // PermissionActivity returned, not the stored profile.
                String fieldName = data.getStringExtra("Name"),
                    fieldPhone = data.getStringExtra("Phone"),
                    fieldVehicleID = data.getStringExtra("Vehicle number"),
                    fieldVehicleMark = data.getStringExtra("Vehicle mark"),
                    fieldVehicleModel = data.getStringExtra("Vehicle model");
                // Locale.US keeps the decimal point, and %f gives six decimals: 34.5 and 33.0
                // become "34.500000,33.000000". The second link takes longitude before latitude.
                String smsText = String.format(Locale.US,
                        "NEED HELP ON ROAD!\nGoogle location: https://www.google.com/maps?daddr=%f,%f\n" +
                                "2GIS location: dgis://2gis.ru/routeSearch/rsType/car/to/%f,%f\n" +
                                "Name: %s\nPhone: %s\nReg. number: %s\nBrand: %s\nModel: %s",
                        latitude, longitude, longitude, latitude, fieldName, fieldPhone, fieldVehicleID,
                        fieldVehicleMark, fieldVehicleModel);
                Intent sendSMSIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:+35799000000"));
                sendSMSIntent.putExtra("sms_body", smsText);
                startActivity(sendSMSIntent);
                break;
            // Other request codes, 0 among them, go to the location manager, which is asked for a
            // location again first.
            default:
                locationManager.get();
                locationManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onProcessTypeChanged(int processType) {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_send_sms:
                Intent intent = new Intent(getApplicationContext(), PermissionActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.button_close:
                // Stored as false, so the intro stays hidden on later launches.
                sharedPreferences.edit().putBoolean("First_start", false).apply();
                findViewById(R.id.first_start_run).setVisibility(View.GONE);
                findViewById(R.id.button_close).setVisibility(View.GONE);
                break;
            default: super.onClick(v);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the static profile, including values set by the base class's settings result, so
        // the next loadPreferences gets them back.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Name", fieldName);
        editor.putString("Phone", fieldPhone);
        editor.putString("Vehicle number", fieldVehicleID);
        editor.putString("Vehicle mark", fieldVehicleMark);
        editor.putString("Vehicle model", fieldVehicleModel);
        editor.apply();

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        locationManager.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
    }

    private boolean checkGPSEnabled(){
        // LOCATION_PROVIDERS_ALLOWED is a list of provider names; GPS counts as on when "gps"
        // appears in it.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).contains("gps");
    }

    private void onWaitGPS(){
        progressBar.setVisibility(ProgressBar.VISIBLE);
    }

    private void onGPSTurnedOff(){
        // The send button stays disabled until the next non-null fix enables it again.
        circle.setEnabled(false);
        progressBar.setVisibility(ProgressBar.GONE);
    }


    @Override
    public void onLocationChanged(Location location) {
        // A null fix keeps the button disabled and shows the spinner, and the previous coordinates
        // are kept.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            circle.setEnabled(true);
            progressBar.setVisibility(ProgressBar.GONE);
        }
        else {
            circle.setEnabled(false);
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
    }

    @Override
    public void onLocationFailed(int type) {
        // A failure does not clear the coordinates; it only updates the UI from the current GPS
        // setting.
        gpsEnabled = checkGPSEnabled();
        if (gpsEnabled) {
            onWaitGPS();
        }
        else {
            onGPSTurnedOff();
        }
    }


    /**
     * Keeps tracking after the first fix and uses the library's default permission request. It
     * asks Play Services for high-accuracy updates every 5000 ms, with fallback to the default
     * providers set up below, and every wait period is 0.
     */
    public LocationConfiguration getConfiguration()
    {
        return new LocationConfiguration.Builder()
                .keepTracking(true)
                .askForPermission(new PermissionConfiguration.Builder()
                        .build())
                .useGooglePlayServices(new GooglePlayServicesConfiguration.Builder()
                        .locationRequest(LocationRequest.create()
                                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                .setInterval(5000)
                        )
                        .fallbackToDefault(true)
                        .setWaitPeriod(0)
                        .build())
                .useDefaultProviders(new DefaultProviderConfiguration.Builder()
                        .requiredTimeInterval(5000)
                        .setWaitPeriod(ProviderType.GPS, 0)
                        .build())
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location manager's resources when the screen is destroyed.
        locationManager.onDestroy();
    }

}
