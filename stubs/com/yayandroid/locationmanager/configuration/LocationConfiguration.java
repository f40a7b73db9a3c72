// Stand-in for the location library com.yayandroid.locationmanager 2.x (not served), from MainActivity's calls.
package com.yayandroid.locationmanager.configuration;

public class LocationConfiguration {
    private boolean keepTracking;
    private PermissionConfiguration permissionConfiguration;
    private DefaultProviderConfiguration defaultProviderConfiguration;

    public boolean keepTracking() {
        return keepTracking;
    }

    public PermissionConfiguration permissionConfiguration() {
        return permissionConfiguration;
    }

    public DefaultProviderConfiguration defaultProviderConfiguration() {
        return defaultProviderConfiguration;
    }

    public static class Builder {
        private final LocationConfiguration configuration = new LocationConfiguration();

        public Builder keepTracking(boolean keepTracking) {
            configuration.keepTracking = keepTracking;
            return this;
        }

        public Builder askForPermission(PermissionConfiguration permissionConfiguration) {
            configuration.permissionConfiguration = permissionConfiguration;
            return this;
        }

        /**
         * The argument is dropped here, unlike the library, which keeps it and tries Play services
         * before the default providers.
         */
        public Builder useGooglePlayServices(GooglePlayServicesConfiguration googlePlayServicesConfiguration) {
            return this;
        }

        public Builder useDefaultProviders(DefaultProviderConfiguration defaultProviderConfiguration) {
            configuration.defaultProviderConfiguration = defaultProviderConfiguration;
            return this;
        }

        public LocationConfiguration build() {
            return configuration;
        }
    }
}
