/*
 * Holds the server-controlled settings for one Insights reporting stream. Each setting is a
 * ConfigurationValue keyed by the caller's configKey prefix plus a fixed name, with a default used
 * until the server supplies a value. The on/off switches come in prod and dev pairs, and every
 * read picks one of the pair through shouldReportToDevEndpoint, so the choice follows the current
 * build and QA mode. Batching limits are exposed through an inner BatchedEventConfig, which also
 * carries the event name, type and a force-process flag, and that same object backs the
 * BatchedEventHelper handed to event checkers.
 */
package com.amazon.avod.insights;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.core.Framework;
import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;
import com.amazon.avod.events.batch.BatchedEventConfig;
import com.amazon.avod.events.batch.BatchedEventHelper;
import com.amazon.avod.qahooks.QaSettings;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Server-side configuration of Insights reporting.
 */
public class InsightsConfig extends ServerConfigBase {
    private final String mEventName;
    private final EventType mEventType;
    /**
     * Written only through InsightsBatchedConfig.setForceProcess and read back by its
     * shouldForceProcess; it starts false on each new config.
     */
    private boolean mShouldForceProcess = false;

    private final InsightsBatchedConfig mBatchedConfig;
    private final BatchedEventHelper mBatchedHelper;

    private final ConfigurationValue<Boolean> mIsReportingEnabledProd;
    private final ConfigurationValue<Boolean> mIsReportingEnabledDev;
    private final ConfigurationValue<Boolean> mIsReportingToInsightsProd;
    private final ConfigurationValue<Boolean> mIsReportingToInsightsDev;
    private final ConfigurationValue<Boolean> mIsReportingToAndroidProd;
    private final ConfigurationValue<Boolean> mIsReportingToAndroidDev;
    private final ConfigurationValue<Set<String>> mLogTypeBlocklist;
    private final ConfigurationValue<Float> mMaxBatchUploadSizeKb;
    private final ConfigurationValue<Integer> mMaxBatchChildCount;
    private final ConfigurationValue<Long> mEventExpiryAgeMillis;
    private final ConfigurationValue<Long> mMaxBatchAgeMillis;
    private final ConfigurationValue<Long> mActiveReporterIntervalMillis;

    public InsightsConfig(@Nonnull final String eventName,
                          @Nonnull final EventType eventType,
                          @Nonnull final String configKey,
                          @Nonnull final Set<String> defaultLogTypeBlocklist) {
        mEventName = eventName;
        mEventType = eventType;
        mBatchedConfig = new InsightsBatchedConfig();
        // The helper wraps the same InsightsBatchedConfig that getBatchedConfig returns, so both
        // see identical batching values.
        mBatchedHelper = new BatchedEventHelper(mBatchedConfig);

        // All six switches default to true, so reporting to every destination stays on until the
        // server turns a switch off.
        mIsReportingEnabledProd = newBooleanConfigValue(configKey + "insights_isReportingEnabled_prod", true);
        mIsReportingEnabledDev = newBooleanConfigValue(configKey + "insights_isReportingEnabled_dev", true);

        mIsReportingToInsightsProd = newBooleanConfigValue(configKey + "insights_isReportingToInsightsProd", true);
        mIsReportingToInsightsDev = newBooleanConfigValue(configKey + "insights_isReportingToInsightsDev", true);
        mIsReportingToAndroidProd = newBooleanConfigValue(configKey + "insights_isReportingToAndroidProd", true);
        mIsReportingToAndroidDev = newBooleanConfigValue(configKey + "insights_isReportingToAndroidDev", true);

        // The default log type blocklist holds logs that should not be reported, joined into the config's string form
        mLogTypeBlocklist = newStringSetConfigValue(configKey + "insights_logTypeBlacklist",
                Joiner.on(",").join(defaultLogTypeBlocklist), ",");

        mMaxBatchUploadSizeKb = newFloatConfigValue(configKey + "insights_maxBatchUploadSizeKb", 450f); // 450 KB
        mMaxBatchChildCount = newIntConfigValue(configKey + "insights_maxBatchChildCount", 500);
        // Defaults are 30 days for child expiry and one day for maximum batch age, both held in
        // milliseconds.
        mEventExpiryAgeMillis = newLongConfigValue(configKey + "insights_eventExpiryAgeMillis", TimeUnit.DAYS.toMillis(30));
        mMaxBatchAgeMillis = newLongConfigValue(configKey + "insights_maxBatchAgeMillis", TimeUnit.DAYS.toMillis(1));
        // Unlike the other keys, this one has no configKey prefix, so every InsightsConfig
        // instance reads the same setting, which defaults to 30,000 ms.
        mActiveReporterIntervalMillis =
                newLongConfigValue("insights_activeReporterIntervalMillis", TimeUnit.SECONDS.toMillis(30));
    }

    /**
     * @return the BatchedEventConfig used to create the batch event.
     */
    @Nonnull
    public BatchedEventConfig getBatchedConfig() {
        return mBatchedConfig;
    }

    /**
     * @return the BatchedEventHelper to be used by EventCheckers.
     */
    @Nonnull
    public BatchedEventHelper getBatchedHelper() {
        return mBatchedHelper;
    }

    public boolean shouldReportToDevEndpoint() {
        // Returns true when a debug build is run or qa mode is enabled
        return Framework.isDebugConfigurationEnabled() || QaSettings.getInstance().getAppMode().supportsQa();
    }

    public String getReportingEndpoint(@Nonnull final String endpointBase) {
        // Example: with a debug build and endpointBase /path, the result is /path-dev; in a
        // release build with QA off it stays /path.
        if (shouldReportToDevEndpoint()) {
            return endpointBase + "-dev";
        }
        return endpointBase;
    }

    /**
     * @return the number of millis to wait before switching to active reporting.
     */
    public long getInsightsActiveReporterIntervalMillis() {
        return mActiveReporterIntervalMillis.getValue();
    }

    /**
     * @return whether or not reporting should occur.
     */
    public boolean isReportingEnabled() {
        // The dev or prod value is chosen afresh on every call, so the result can change if QA
        // mode changes while the app runs.
        return shouldReportToDevEndpoint() ? mIsReportingEnabledDev.getValue()
                : mIsReportingEnabledProd.getValue();
    }

    /**
     * @return whether or not Insights is the default endpoint
     */
    public boolean isInsightsDefault() {
        return shouldReportToDevEndpoint() ? mIsReportingToInsightsDev.getValue()
                : mIsReportingToInsightsProd.getValue();
    }

    /**
     * @return whether or not reporting to Android analytics should occur.
     */
    public boolean isAndroidLogEnabled() {
        return shouldReportToDevEndpoint() ? mIsReportingToAndroidDev.getValue()
                : mIsReportingToAndroidProd.getValue();
    }

    /**
     * @param logType the log to check
     * @return whether or not the logType is allowed to be reported.
     */
    public boolean isLogTypeEnabled(@Nonnull final InsightsEventType logType) {
        Preconditions.checkNotNull(logType, "logType");

        // Matching is by exact log type name against the comma-split server set. A type whose name
        // is in the set is reported as disabled, and any other name, including one the server does
        // not know, is enabled.
        return !mLogTypeBlocklist.getValue().contains(logType.getName());
    }

    /**
     * Adapts this config's ConfigurationValues to BatchedEventConfig; as an inner class it reads
     * the enclosing fields, so setForceProcess changes state shared with the outer instance.
     */
    private class InsightsBatchedConfig implements BatchedEventConfig {
        @Override
        public float getMaxBatchDataSizeKb() {
            return mMaxBatchUploadSizeKb.getValue();
        }

        @Override
        public int getMaxBatchChildCount() {
            // Defaults to 500 children per batch when the server sends no value.
            return mMaxBatchChildCount.getValue();
        }

        @Override
        public long getMaxBatchAgeMillis() {
            return mMaxBatchAgeMillis.getValue();
        }

        @Override
        public long getChildExpiryAgeMillis() {
            return mEventExpiryAgeMillis.getValue();
        }

        @Override
        public boolean shouldForceProcess() {
            return mShouldForceProcess;
        }

        @Override
        public void setForceProcess(final boolean forceProcess) {
            mShouldForceProcess = forceProcess;
        }

        @Override
        public EventType getEventType() {
            return mEventType;
        }

        @Override
        public String getEventName() {
            return mEventName;
        }

        @Override
        public EventPriority getEventPriority() {
            // Every Insights batch uses medium priority; the value is fixed in code, not server
            // controlled.
            return EventPriority.Medium;
        }
    }
}
