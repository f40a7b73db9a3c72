// Stand-in for the location library com.yayandroid.locationmanager 2.x (not served), from MainActivity's calls.
package com.yayandroid.locationmanager.configuration;

import com.google.android.gms.location.LocationRequest;

/**
 * Google Play services is not on this host: LocationManager falls back to the platform provider.
 */
public class GooglePlayServicesConfiguration {
    /**
     * Every setting is dropped here, while the library's builder keeps each one.
     */
    public static class Builder {
        public Builder locationRequest(LocationRequest locationRequest) {
            return this;
        }

        public Builder fallbackToDefault(boolean fallbackToDefault) {
            return this;
        }

        public Builder setWaitPeriod(long waitPeriod) {
            return this;
        }

        public GooglePlayServicesConfiguration build() {
            return new GooglePlayServicesConfiguration();
        }
    }
}
