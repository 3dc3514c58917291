/*
 * Turns rebuffer data from a MetricsBuilder into a broadcast Intent carrying string extras, sent
 * only when platform metrics are enabled and the throttle allows it. reportBufferingMetric copies
 * each field as a string, with null written as "null". sendMetricsIntent then checks canReportNow,
 * adds the runtime and method name, broadcasts through the Context and marks the throttle. The
 * nested config is a lazily created singleton. Metrics are enabled if either the server config
 * value or the Knobs flag under the same key is true, and the throttle period defaults to 120
 * seconds.
 */
package com.amazon.avod.qos.reporter.internal;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.avod.qos.EventThrottle;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.sequence.ConstantIntSequence;
import com.amazon.cloud9.android.knobs.Knobs;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Broadcasts platform metrics as intents, subject to configuration and throttling.
 */
public class PlatformMetricsEventSender {

    /**
     * Action string of every intent this sender broadcasts; receivers match on it.
     */
    static final String METRICS_INTENT_NAME = "com.amazon.intent.action.RECORD_METRICS";
    static final String BUNDLE_RUNTIME_KEY = "runtime";
    static final String BUNDLE_METHOD_NAME_KEY = "methodName";

    @Nonnull
    private final Context mContext;
    @Nonnull
    private final PlatformMetricsConfig mConfig;
    @Nonnull
    private final EventThrottle mThrottle;

    /**
     * Uses the shared config singleton.
     */
    public PlatformMetricsEventSender(@Nonnull final Context context) {
        this(context, PlatformMetricsConfig.getInstance());
    }

    /**
     * The throttle period is read only here, so a later config change does not alter the
     * throttling of a sender that already exists.
     */
    private PlatformMetricsEventSender(@Nonnull final Context context, @Nonnull final PlatformMetricsConfig config) {
        this(context,
                 config,
                 new EventThrottle(new ConstantIntSequence(config.getThrottlePeriodSeconds()), TimeUnit.SECONDS));
    }

    /**
     * Package-visible so a throttle can be supplied directly instead of one built from config.
     */
    PlatformMetricsEventSender(@Nonnull final Context context,
                               @Nonnull final PlatformMetricsConfig config,
                               @Nonnull final EventThrottle throttle) {
        mContext = Preconditions.checkNotNull(context, "context");
        mConfig = Preconditions.checkNotNull(config, "config");
        mThrottle = Preconditions.checkNotNull(throttle, "throttle");
    }

    /**
     * @return true iff we are enabled and not currently throttled
     */
    public boolean canReportNow() {
        // The && short-circuits, so the throttle is not consulted at all while metrics are
        // disabled.
        return mConfig.isPlatformMetricsEnabled() && mThrottle.shouldSendEvent();
    }

    /**
     * Consumes a rebuffer event and broadcasts it as a metrics intent.
     *
     * @param builder {@link MetricsBuilder} containing rebuffer info
     */
    public void reportBufferingMetric(@Nonnull MetricsBuilder builder) {
        final Bundle bundle = new Bundle();
        bundle.putString("bufferCount", nullSafeToString(builder.bufferCount));
        bundle.putString("timeSpentBuffering", nullSafeToString(builder.timeSpentBuffering));
        bundle.putString("avgBandwidth", nullSafeToString(builder.avgBandwidth));
        bundle.putString("stddevBandwidth", nullSafeToString(builder.stddevBandwidth));
        // The bandwidth and bitrate keys prefixed "last" come from downloadBandwidth and
        // streamingBitRate, not from fields with matching names.
        bundle.putString("lastBandwidth", nullSafeToString(builder.downloadBandwidth));
        bundle.putString("avgFragmentBitrate", nullSafeToString(builder.avgFragmentBitrate));
        bundle.putString("stddevFragmentBitrate", nullSafeToString(builder.stddevFragmentBitrate));
        bundle.putString("lastFragmentBitrate", nullSafeToString(builder.streamingBitRate));
        bundle.putString("connectionType", nullSafeToString(builder.connectionType));
        bundle.putString("signalStrength", nullSafeToString(builder.signalStrength));
        sendMetricsIntent("immediate", "recordVideoRebuffer", bundle);
    }

    //Returns the object toString() (or "null" for null objects) to distinguish between nulls and empty strings
    @Nonnull
    private static String nullSafeToString(@Nullable final Object o) {
        // Writing "null" keeps an absent value distinct from an empty string; a null bufferCount
        // becomes "null", while 3 becomes "3".
        if (o == null) {
            return "null";
        } else {
            return o.toString();
        }
    }

    private void sendMetricsIntent(@Nonnull final String runtime,
                                   @Nonnull final String methodName,
                                   @Nonnull final Bundle extras) {
        // Disabled or throttled events are dropped silently, without a log line.
        if (!canReportNow()) {
            return;
        }

        // These keys are written after the caller's fields, so they replace any caller entry that
        // uses the same keys.
        extras.putString(BUNDLE_RUNTIME_KEY, runtime);
        extras.putString(BUNDLE_METHOD_NAME_KEY, methodName);

        final Intent intent = new Intent(METRICS_INTENT_NAME);
        intent.putExtras(extras);

        PlayerDLog.logf("Broadcasting metrics intent %s with runtime=%s, methodName=%s, extras=%s",
                        intent.getAction(),
                        runtime,
                        methodName,
                        intent.getExtras());

        mContext.sendBroadcast(intent);
        // The throttle is marked only after a broadcast, so dropped calls do not restart the
        // throttle period.
        mThrottle.onEvent();
    }

    static class PlatformMetricsConfig extends ServerConfigBase {

        private static final boolean IS_ENABLED_DEFAULT_VALUE = false;

        @Nonnull
        private final ConfigurationValue<Boolean> mIsPlatformMetricsEnabled =
                newBooleanConfigValue(IS_ENABLED_KEY, IS_ENABLED_DEFAULT_VALUE);
        /**
         * Minimum gap between broadcasts, 120 seconds unless the server config sets another value.
         */
        @Nonnull
        private final ConfigurationValue<Integer> mPlatformMetricsThrottlePeriodSeconds =
                newIntConfigValue("platformMetrics_throttlePeriodSeconds", 120);

        public static final PlatformMetricsConfig getInstance() {
            return SingletonHolder.INSTANCE;
        }

        /**
         * The holder class delays creating the instance until the first getInstance call.
         */
        private static final class SingletonHolder {
            private static final PlatformMetricsConfig INSTANCE =
                    new PlatformMetricsConfig();
        }

        private PlatformMetricsConfig() {
        }

        /**
         * A compile-time constant, which is why the field initializer above may use it before this
         * declaration.
         */
        private static final String IS_ENABLED_KEY = "platformMetrics_isEnabled";

        public boolean isPlatformMetricsEnabled() {
            // Either source alone enables broadcasting; both default to false.
            return mIsPlatformMetricsEnabled.getValue() || Knobs.get(IS_ENABLED_KEY, IS_ENABLED_DEFAULT_VALUE);
        }

        public int getThrottlePeriodSeconds() {
            return mPlatformMetricsThrottlePeriodSeconds.getValue();
        }
    }
}
