/*
 * Holds the HTTP settings under the core.httpRequestConfig namespace as typed configuration values
 * with defaults, and exposes them through getters that HttpRequestBuilder reads when it builds a
 * request. Timeouts and retry intervals are in milliseconds. A single shared instance is created
 * lazily through a holder class.
 */
package com.amazon.avod.http;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.core.Framework;
import com.amazon.avod.util.DLog;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Configuration for building and executing http requests.
 */
public class HttpRequestConfig extends ConfigBase {
    /**
     * Defaults are 5000, 7000 and 15000 ms for connectivity, connection and socket timeouts.
     */
    private final ConfigurationValue<Long> mConnectivityTimeout =
            newLongConfigValue("ConnectivityTimeout", TimeUnit.SECONDS.toMillis(5), ConfigType.SERVER);

    private final ConfigurationValue<Long> mConnectionTimeout =
            newLongConfigValue("ConnectionTimeout", TimeUnit.SECONDS.toMillis(7), ConfigType.SERVER);

    private final ConfigurationValue<Long> mSocketTimeout =
            newLongConfigValue("SocketTimeout", TimeUnit.SECONDS.toMillis(15), ConfigType.SERVER);

    /**
     * Becomes the attempt count of the default response retry policy, bounded in time by the
     * duration below, which is 30000 ms by default.
     */
    private final ConfigurationValue<Integer> mMaxRequestRetryAttempts =
            newIntConfigValue("maxRequestRetryAttempts", 2, ConfigType.SERVER);

    private final ConfigurationValue<Long> mMaxRequestRetryDuration =
            newLongConfigValue("maxRequestRetryDuration", TimeUnit.SECONDS.toMillis(30), ConfigType.SERVER);

    private final ConfigurationValue<Long> mBaseRequestRetryIntervalBackoff =
            newLongConfigValue("requestRetryBaseIntervalBackoff", 500, ConfigType.SERVER);

    private final ConfigurationValue<Long> mRequestRetryJitterBackoff =
            newLongConfigValue("requestRetryJitterBackoff", 200, ConfigType.SERVER);

    /**
     * Only takes effect on debug configurations; see isRequestResponseLoggingEnabled.
     */
    private final ConfigurationValue<Boolean> mEnableRequestResponseLogging =
            newBooleanConfigValue("enableRequestResponseLogging", false, ConfigType.INTERNAL);

    private final ConfigurationValue<String> mFallbackUserAgent =
            newStringConfigValue("fallbackUserAgent", "AivAndroidPlayer/1.0 (AndroidDevice)", ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldUseHostHeader =
            newBooleanConfigValue("shouldUseHostHeader", true, ConfigType.SERVER);

    private final ConfigurationValue<String> mSoftwareVersionHeaderKey =
            newStringConfigValue("softwareVersionHeaderKey", "softwareVersion", ConfigType.SERVER);

    /**
     * When true, HttpRequestBuilder drops the page id and page type headers from every request it
     * builds.
     */
    private final ConfigurationValue<Boolean> mEnableAndromedaCRCHeaderStripping =
            newBooleanConfigValue("enableAndromedaCRCHeaderStripping", false, ConfigType.SERVER);

    /**
     * The instance is built on the first getInstance call, and JVM class initialization runs that
     * creation once even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final HttpRequestConfig INSTANCE = new HttpRequestConfig();
    }

    public static HttpRequestConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    HttpRequestConfig() {
        super("core.httpRequestConfig");
    }

    public long getConnectivityTimeout() {
        return mConnectivityTimeout.getValue();
    }

    /**
     * Narrows the stored long to int with a plain cast, as the timeout policy takes an int.
     */
    public int getSocketTimeout() {
        return (int)mSocketTimeout.getValue().longValue();
    }

    public int getConnectionTimeout() {
        return (int)mConnectionTimeout.getValue().longValue();
    }

    public int getMaxRequestRetryAttempts() {
        return mMaxRequestRetryAttempts.getValue();
    }

    public long getMaxRequestRetryDuration() {
        return mMaxRequestRetryDuration.getValue();
    }

    public long getBaseRequestRetryIntervalBackoff() {
        return mBaseRequestRetryIntervalBackoff.getValue();
    }

    public long getRequestRetryJitterBackoff() {
        return mRequestRetryJitterBackoff.getValue();
    }

    /**
     * Logs the change, then updates the stored value; on release builds it has no visible effect,
     * because isRequestResponseLoggingEnabled stays false.
     */
    public void setEnableRequestResponseLogging(final boolean value) {
        DLog.logf("Setting request/response logging to %b", value);
        mEnableRequestResponseLogging.updateValue(value);
    }

    /**
     * Both a debug configuration and the flag must be on.
     */
    public boolean isRequestResponseLoggingEnabled() {
        return Framework.isDebugConfigurationEnabled() && mEnableRequestResponseLogging.getValue();
    }

    @Nonnull
    public String getFallbackUserAgent() {
        return mFallbackUserAgent.getValue();
    }

    public boolean shouldUseHostHeader() {
        return mShouldUseHostHeader.getValue();
    }

    public String getSoftwareVersionHeaderKey() {
        return mSoftwareVersionHeaderKey.getValue();
    }

    public boolean shouldStripAndromedaCRCHeaders() {
        return mEnableAndromedaCRCHeaderStripping.getValue();
    }
}
