/*
 * A collector that never fetches anything: each get returns one shared opted-out info with a
 * placeholder id, and sync requests do nothing.
 */
package com.amazon.avod.mobileads;

import javax.annotation.Nonnull;

public class NoopAdvertisingIdCollector implements AdvertisingIdCollector {

    /**
     * Because this info is marked opted out, AdvertisingIdCache stores DEFAULT_AD_ID and not this
     * placeholder id.
     */
    private static final AdvertisingInfo DEFAULT_AD_INFO = new AdvertisingInfo("DefaultAdId", true, null);

    @Nonnull
    @Override
    public AdvertisingInfo get(final long activityTimeOutMillis, final boolean refreshCachedValueIfExpired) {
        return DEFAULT_AD_INFO;
    }

    @Nonnull
    @Override
    public void requestSync(final long activityTimeOutMillis, final String requestingPartySignature) {
    }
}
