// Stand-in for the location library com.yayandroid.locationmanager 2.x (not served), from MainActivity's calls.
package com.yayandroid.locationmanager.constants;

public class ProviderType {
    public static final int GPS = 1;
}
