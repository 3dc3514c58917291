package com.amazon.avod.media.downloadservice.internal;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Random;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * A representation of the Edge delivery token and corresponding expiration information.
 */
public class EdgeDeliveryToken {

    private static final String TAG = "EdgeDeliveryToken";

    /**
     * Configs related to token retry
     */
    private static class EdgeDeliveryTokenRetryConfig extends MediaConfigBase {
        /**
         * With these defaults, the backoff grows from 500 ms up to 500 * 2^4 = 8000 ms, plus up to
         * 100 ms of jitter, for at most 20 retries.
         */
        private static final int DEFAULT_MAX_RETRY = 20;
        private static final int DEFAULT_EXPONENTIAL_BACKOFF_CAP_COUNT = 4;
        private static final int DEFAULT_JITTER_BASE_MS = 100;
        private static final int DEFAULT_BACKOFF_BASE_MS = 500;
        private static final int DEFAULT_REFRESH_OFFSET_SECS = 60;

        private static final EdgeDeliveryTokenRetryConfig INSTANCE = new EdgeDeliveryTokenRetryConfig();
        public final ConfigurationValue<Integer> mMaxRetryCount = newIntConfigValue(
                "playback_EdgeDeliveryTokenRetryConfig_DefaultMaxRetry", DEFAULT_MAX_RETRY);
        public final ConfigurationValue<Integer> mExponentialBackoffCapCount = newIntConfigValue(
                "playback_EdgeDeliveryTokenRetryConfig_DefaultExponentialBackoffCapCount", DEFAULT_EXPONENTIAL_BACKOFF_CAP_COUNT);
        public final ConfigurationValue<Integer> mJitterBaseMs = newIntConfigValue(
                "playback_EdgeDeliveryTokenRetryConfig_DefaultJitterBaseMs", DEFAULT_JITTER_BASE_MS);
        public final ConfigurationValue<Integer> mBackoffBaseMs = newIntConfigValue(
                "playback_EdgeDeliveryTokenRetryConfig_DefaultBackoffBaseMs", DEFAULT_BACKOFF_BASE_MS);
        public final ConfigurationValue<Integer> mRefreshOffsetSecs = newIntConfigValue(
                "playback_EdgeDeliveryTokenRetryConfig_DefaultRefreshOffsetSecs", DEFAULT_REFRESH_OFFSET_SECS);
    }

    /**
     * Class abstraction of TokenExchange metrics
     */
    public static class TokenExchangeMetrics {
        private final EdgeDeliveryTokenAuthMetric metric;
        private final String value;

        public TokenExchangeMetrics(@Nonnull final EdgeDeliveryTokenAuthMetric metric, @Nullable final String value) {
            this.metric = Preconditions.checkNotNull(metric, "metric");
            this.value = value;
        }

        public TokenExchangeMetrics(@Nonnull final EdgeDeliveryTokenAuthMetric metric) {
            this(metric, null);
        }

        @Nonnull
        public EdgeDeliveryTokenAuthMetric getMetric() {
            return metric;
        }

        /**
         * A missing value is reported as "1".
         */
        @Nonnull
        public String getValue() {
            return value != null ? value : "1";
        }
    }

    private final Random mRandom;
    private final String mToken;
    private final long mExpirationUTCMillis;
    /**
     * This starts at 0, so the first scheduled refresh gets no backoff, only jitter.
     */
    private int mRetryCount = 0;
    /**
     * Once set to false by doRetry, nothing in this class sets it back to true.
     */
    private boolean mShouldRefresh = true;
    private long mNextRefreshTimeUTCMillis;
    private TokenExchangeMetrics mTokenExchangeMetrics;

    /**
     *
     * @param token URL token.
     * @param expirationUTCMillis epoch timestamp, in UTC millis, of expiration time.
     */
    public EdgeDeliveryToken(@Nonnull final String token, final long expirationUTCMillis,
                             @Nonnull final Random random) {
        mToken = Preconditions.checkNotNull(token, "token");
        mRandom = Preconditions.checkNotNull(random, "random");
        mExpirationUTCMillis = expirationUTCMillis;
        DateTime expirationDateTime = new DateTime(expirationUTCMillis);
        // With the default offset, the first refresh falls 60 s before expiry plus a jitter of 0
        // to 99 ms.
        DateTime refreshDateTime = expirationDateTime.minusSeconds(EdgeDeliveryTokenRetryConfig.INSTANCE.mRefreshOffsetSecs.getValue());
        // Set the refresh time to the configured offset before the expiration time, plus jitter
        mNextRefreshTimeUTCMillis = calculateNextRetryTime(refreshDateTime);
    }

    public EdgeDeliveryToken(final String token, final long expirationUTCMillis) {
        this(token, expirationUTCMillis, new Random());
    }

    /** @return the URL token. */
    @Nonnull
    public synchronized String getToken() {
        return mToken;
    }

    /** @return epoch time representing when this token expires, in UTC millis. */
    public synchronized long getExpirationTime() {
        return mExpirationUTCMillis;
    }

    /** @return epoch time representing the next time we should refresh this token, in UTC millis. */
    public synchronized long getNextRefreshTime() {
        return mNextRefreshTimeUTCMillis;
    }

    public synchronized boolean getShouldRefresh() {
        return mShouldRefresh;
    }

    public synchronized void setMetrics(@Nonnull final TokenExchangeMetrics metrics) {
        mTokenExchangeMetrics = metrics;
    }

    @Nullable
    public synchronized TokenExchangeMetrics getMetrics() {
        return mTokenExchangeMetrics;
    }

    /**
     * Each call pushes the refresh time further out. The call after mMaxRetryCount retries stops
     * refreshing instead of scheduling another retry.
     */
    public synchronized void doRetry() {
        // If the token refresh is cancelled, we should not update the retry time
        if (!mShouldRefresh) {
            PlayerDLog.devf("%s Retry attempt ignored, token refresh disabled", TAG);
            return;
        }

        if (mRetryCount >= EdgeDeliveryTokenRetryConfig.INSTANCE.mMaxRetryCount.getValue()) {
            mShouldRefresh = false;
            PlayerDLog.logf("%s Token exchange failed, exceeded max retry count. Stopping retry.", TAG);
        } else {
            // The count is incremented before calculateNextRetryTime, so the first retry uses the
            // base backoff rather than zero.
            PlayerDLog.devf("%s Scheduling retry attempt %d", TAG, ++mRetryCount);
            // The next retry is measured from the previously scheduled time, not from now. If that
            // time has already passed, the new time may already be due.
            DateTime nextRefreshTime = new DateTime(mNextRefreshTimeUTCMillis);
            mNextRefreshTimeUTCMillis = calculateNextRetryTime(nextRefreshTime);
            PlayerDLog.devf("%s Scheduling next retry for epoch time %d", TAG, mNextRefreshTimeUTCMillis);
        }
    }

    private synchronized long calculateNextRetryTime(final DateTime lastRetryTime) {
        // Define the backoff and jitter parameters
        final int base = EdgeDeliveryTokenRetryConfig.INSTANCE.mBackoffBaseMs.getValue();
        final int cap = EdgeDeliveryTokenRetryConfig.INSTANCE.mExponentialBackoffCapCount.getValue();
        final int jitter = EdgeDeliveryTokenRetryConfig.INSTANCE.mJitterBaseMs.getValue();
        final int backoff;
        final int retryCount = mRetryCount;
        // Make sure that the first retry is basically now
        if (retryCount == 0) {
            backoff = 0;
        } else {
            // NOTE: Using retryCount - 1 here ensures that the time to first retry will be close to the base backoff jitter
            backoff = base * (int) Math.pow(2, Math.min(retryCount - 1, cap));
        }

        // Calculate a random jitter in milliseconds
        final int jitteredTime = (int) Math.floor(mRandom.nextDouble() * jitter);
        // Apply the jittered timer on top of the last retry time
        final DateTime computedRetryTime = lastRetryTime.plusMillis(backoff + jitteredTime);
        return computedRetryTime.getMillis();
    }
}
