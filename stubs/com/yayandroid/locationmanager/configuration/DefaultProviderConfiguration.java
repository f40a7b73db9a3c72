// Stand-in for the location library com.yayandroid.locationmanager 2.x (not served), from MainActivity's calls.
package com.yayandroid.locationmanager.configuration;

/**
 * The GPS provider's update interval in milliseconds. No other provider is asked, so none is waited for.
 */
public class DefaultProviderConfiguration {
    private long requiredTimeInterval;

    public long requiredTimeInterval() {
        return requiredTimeInterval;
    }

    public static class Builder {
        private final DefaultProviderConfiguration configuration = new DefaultProviderConfiguration();

        public Builder requiredTimeInterval(long requiredTimeInterval) {
            configuration.requiredTimeInterval = requiredTimeInterval;
            return this;
        }

        /**
         * This stub drops the wait period, which the library stores for the given provider type.
         */
        public Builder setWaitPeriod(int providerType, long waitPeriod) {
            return this;
        }

        public DefaultProviderConfiguration build() {
            return configuration;
        }
    }
}
