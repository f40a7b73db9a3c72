// Stand-in for the location library com.yayandroid.locationmanager 2.x (not served), from MainActivity's calls.
package com.yayandroid.locationmanager.configuration;

public class PermissionConfiguration {
    public static class Builder {
        public PermissionConfiguration build() {
            return new PermissionConfiguration();
        }
    }
}
