package com.amazon.avod.mobileads;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.os.AsyncTask;

import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Caches/persists the advertising id.
 */
public class AdvertisingIdCache extends ConfigBase {
    private final ConfigurationValue<String> mAdvertisingId =
            newStringConfigValue("AdvertisingId", "null", ConfigType.INTERNAL);
    /**
     * Timeout in milliseconds, used for both the sync request and the get call; defaults to 10,000
     * ms (10 s).
     */
    private final ConfigurationValue<Long> mTimeOut =
            newLongConfigValue("adsCollectorTimeOutInMillis", 10_000, ConfigType.SERVER);
    /**
     * Exposed through getPeriodicSyncMinutes; defaults to 15 minutes.
     */
    private final ConfigurationValue<Long> mPeriodicSyncRefreshTimerMinutes =
            newLongConfigValue("adsCollectorPeriodicSyncRefreshTimerMinutes", 15, ConfigType.SERVER);

    private AdvertisingIdCollector mAdvertisingIdCollector;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees there is only one.
     */
    private static final class SingletonHolder {
        private static final AdvertisingIdCache INSTANCE = new AdvertisingIdCache();
    }

    public static AdvertisingIdCache getInstance() {
        return AdvertisingIdCache.SingletonHolder.INSTANCE;
    }

    protected AdvertisingIdCache() {
        super("aiv.advertisingIdConfig");
    }

    /**
     * Returns optional with string value of the advertising id.
     *
     * @return Optional<String>
     */
    @Nonnull
    public Optional<String> getAdvertisingId() {
        // Optional.of means the result is never absent; before any update the stored default,
        // equal to DEFAULT_AD_ID, is returned.
        return Optional.of(mAdvertisingId.getValue());
    }

    private void setAdvertisingId(@Nonnull final AdvertisingIdCollector.AdvertisingInfo advertisingInfo) {
        // Opted-out users are stored as DEFAULT_AD_ID rather than the id the collector returned.
        if (advertisingInfo.isOptOut()) {
            mAdvertisingId.updateValue(AdvertisingIdCollector.DEFAULT_AD_ID);
        } else {
            mAdvertisingId.updateValue(advertisingInfo.getAdId());
        }
    }

    /**
     * Returns the advertising id collector.
     *
     * @return AdvertisingIdCollector
     */
    public AdvertisingIdCollector getAdvertisingIdCollector() {
        return mAdvertisingIdCollector;
    }

    /**
     * Returns the ad id time out limit.
     *
     * @return Long
     */
    public long getTimeOut() {
        return mTimeOut.getValue();
    }

    /**
     * Returns the periodic sync minutes.
     *
     * @return Long
     */
    public long getPeriodicSyncMinutes() {
        return mPeriodicSyncRefreshTimerMinutes.getValue();
    }

    /**
     * Updates the advertising id using the specified advertising collector.
     *
     * @param advertisingIdCollector AdvertisingIdCollector
     */
    public void updateAdvertisingId(@Nonnull final AdvertisingIdCollector advertisingIdCollector) {
        // The collector is kept so getAdvertisingIdCollector can return it.
        mAdvertisingIdCollector = advertisingIdCollector;
        // Runs off the calling thread because get may wait up to the timeout; getAdvertisingId
        // returns the previous value until this task finishes.
        AsyncTask.execute(() -> {
            mAdvertisingIdCollector.requestSync(getTimeOut(), "AdvertisingIdCache-update");
            // Note: refreshCachedValueIfExpired = false below will cause the current cached value
            // to be reported back no matter what. requestSync call above is just a hint to the
            // collector, an optimization to request refresh of the cache when there is no active
            // collection happening. This avoids this unnecessary call from updating the cached value
            setAdvertisingId(mAdvertisingIdCollector.get(getTimeOut(), /*refreshCachedValueIfExpired*/false));
        });
    }
}
