/*
 * Exposes the remotely tunable IVA settings: an on/off switch, the SIMID container address, the
 * container-load and creative-preload timeouts, the preload jitter bound, the media time update
 * interval, and whether IVA events go to REX. The constructor registers each setting as a
 * ConfigurationValue under a string key with a compiled default. Each getter reads the current
 * value on every call. Callers usually share the lazily built singleton, and the two setters swap
 * in a new ConfigurationValue rather than changing the existing one.
 */
package com.amazon.avod.playback.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

/**
 * Server side config for IVA.
 */
public class IvaServerConfig extends ServerConfigBase {
    /**
     * Compiled defaults passed in the constructor; the timeouts and jitter are whole seconds and
     * the update interval is milliseconds, so 250 gives four updates per second.
     */
    private static final String SIMID_CONTAINER_URL = "https://use1.simidcontainer.prod.interactive.advertising.amazon.dev/";
    private static final int IVA_CONTAINER_LOAD_TIMEOUT_IN_SECONDS = 5;
    private static final int IVA_CREATIVE_PRELOAD_TIMEOUT_IN_SECONDS = 3;
    private static final int IVA_CREATIVE_PRELOAD_MAX_JITTER_IN_SECONDS = 10;
    private static final long POST_MEDIA_TIME_UPDATE_FREQUENCY_IN_MS = 250;

    /**
     * Not final, unlike most fields here, because setEnableIVA replaces this object;
     * mReportIVAEventsToREX is non-final for the same reason.
     */
    private ConfigurationValue<Boolean> mEnableIVA;
    private final ConfigurationValue<String> mSimidContainerUrl;
    private final ConfigurationValue<Integer> mIvaContainerTimeoutInSeconds;
    private ConfigurationValue<Boolean> mReportIVAEventsToREX;
    private final ConfigurationValue<Integer> mIvaCreativePreloadTimeoutInSeconds;
    private final ConfigurationValue<Integer> mIvaCreativePreloadMaxJitterInSeconds;
    private final ConfigurationValue<Long> mPostMediaTimeUpdateFrequencyInMs;

    /**
     * Get the singleton instance.
     */
    public static IvaServerConfig getInstance() {
        // The JVM initializes the holder class only once, on the first call here, so the singleton
        // is built lazily without explicit locking.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds a separate object on each call; its setters leave the values seen through getInstance
     * untouched.
     */
    public static IvaServerConfig newInstance() {
        return new IvaServerConfig();
    }

    private IvaServerConfig() {
        mEnableIVA = newBooleanConfigValue(
                "iva_enableIVA_2",
                true);

        mSimidContainerUrl = newStringConfigValue(
                "iva_simidContainerUrl",
                SIMID_CONTAINER_URL);

        mIvaContainerTimeoutInSeconds = newIntConfigValue(
                "iva_containerLoadTimeoutInSeconds",
                IVA_CONTAINER_LOAD_TIMEOUT_IN_SECONDS);

        mReportIVAEventsToREX = newBooleanConfigValue(
                "iva_reportIVAEventsToREX",
                true);

        mIvaCreativePreloadTimeoutInSeconds = newIntConfigValue(
                "iva_creativePreloadTimeoutInSeconds",
                IVA_CREATIVE_PRELOAD_TIMEOUT_IN_SECONDS);

        mIvaCreativePreloadMaxJitterInSeconds = newIntConfigValue(
                "iva_creativePreloadMaxJitterInSeconds",
                IVA_CREATIVE_PRELOAD_MAX_JITTER_IN_SECONDS);

        mPostMediaTimeUpdateFrequencyInMs = newLongConfigValue(
                "iva_mediaEventingTimeUpdateFrequencyInMs",
                POST_MEDIA_TIME_UPDATE_FREQUENCY_IN_MS);
    }

    public boolean getEnableIVA() {
        return mEnableIVA.getValue();
    }

    /**
     * Replaces the enable IVA value with the given one.
     * @param enableIVA the new value
     */
    public void setEnableIVA(boolean enableIVA) {
        // Assigns a new ConfigurationValue with the given value as its default; getEnableIVA reads
        // whichever object this field holds at call time.
        mEnableIVA = newBooleanConfigValue(
                "iva_enableIVA",
                enableIVA);
    }

    public String getSimidContainerUrl() {
        return mSimidContainerUrl.getValue();
    }

    public Integer getIvaContainerTimeoutInSeconds() {
        return mIvaContainerTimeoutInSeconds.getValue();
    }

    public Integer getIvaCreativePreloadTimeoutInSeconds() {
        return mIvaCreativePreloadTimeoutInSeconds.getValue();
    }

    public Integer getIvaCreativePreloadMaxJitterInSeconds() {
        return mIvaCreativePreloadMaxJitterInSeconds.getValue();
    }

    public Long getMediaTimeUpdateFrequencyInMilliseconds() {
        return mPostMediaTimeUpdateFrequencyInMs.getValue();
    }

    public boolean getReportIVAEventsToREX() {
        return mReportIVAEventsToREX.getValue();
    }

    /**
     * Replaces the report IVA events to REX value with the given one.
     * @param reportIVAEventsToREX the new value
     */
    public void setReportIVAEventsToREX(boolean reportIVAEventsToREX) {
        mReportIVAEventsToREX = newBooleanConfigValue(
                "iva_reportIVAEventsToREX",
                reportIVAEventsToREX);
    }

    private static final class SingletonHolder {
        private static final IvaServerConfig INSTANCE = new IvaServerConfig();
    }
}
