package com.amazon.avod.media.events;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Config class to define function on Aloysius reporting extensions
 */
public class AloysiusReportingExtensionsConfig extends MediaConfigBase {

    /**
     * Toggle REX
     */
    private final ConfigurationValue<Boolean> mREXEnabled = newBooleanConfigValue("rex_enabled", true);

    /**
     * Legacy reporting configurations: the event types and subtypes reported through the legacy
     * wrapped event path.
     */
    private final ConfigurationValue<Set<String>> mLegacyReportingWrappedEventTypeList = newSemicolonDelimitedStringSetConfigurationValue("rex_legacy_wrapped_reporting_event_type",
            new String[]{"Error"});
    /**
     * Values are semicolon-delimited sets. By default only "Error" types and "UserObservedTTFF"
     * subtypes use the wrapped path.
     */
    private final ConfigurationValue<Set<String>> mLegacyReportingEventWrappedSubtypeList = newSemicolonDelimitedStringSetConfigurationValue("rex_legacy_wrapped_reporting_event_subtype",
            new String[]{"UserObservedTTFF"});

    /**
     * Truncated reporting configurations: the event types and subtypes reported through the legacy
     * truncated reporting path.
     */
    private final ConfigurationValue<Set<String>> mTruncatedReportingTruncatedEventTypeList = newSemicolonDelimitedStringSetConfigurationValue("rex_legacy_truncated_reporting_event_type",
            new String[0]);
    /**
     * Both truncated lists default to empty, so nothing matches the truncated path unless
     * configured.
     */
    private final ConfigurationValue<Set<String>> mTruncatedReportingTruncatedEventSubtypeList = newSemicolonDelimitedStringSetConfigurationValue("rex_legacy_truncated_reporting_event_subtype",
            new String[0]);

    /**
     * Toggle reporting of caught crashes
     */
    private final ConfigurationValue<Boolean> mREXCrashReportingEnabled = newBooleanConfigValue("rex_crash_reporting_enabled", true);
    /**
     * Configurations for crash reporting
     */
    private final ConfigurationValue<Boolean> mShouldReportREXCrashAsFatal = newBooleanConfigValue("rex_should_report_crash_as_fatal", false);


    /**
     * @return an instance of {@link AloysiusReportingExtensionsConfig} object.
     */
    public static AloysiusReportingExtensionsConfig getInstance() {
        // The holder idiom gives one lazily created instance, made thread-safe by class
        // initialization.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final AloysiusReportingExtensionsConfig INSTANCE = new AloysiusReportingExtensionsConfig();
    }

    /**
     * Private, so getInstance is the only way to obtain the config.
     */
    private AloysiusReportingExtensionsConfig() {
    }

    /**
     * @return true if REX is enabled. False otherwise.
     */
    public boolean isREXEnabled() {
        return mREXEnabled.getValue();
    }

    /**
     * @param eventType the event type in question
     * @return true if the event type should be reported through the legacy wrapped event path. False otherwise.
     */
    public boolean shouldReportLegacyWrappedEventType(@Nullable final String eventType) {
        // Null never matches. The same check guards the other three lookups.
        if (eventType == null) {
            return false;
        }

        // The set is re-read on every call, so configuration updates take effect on the next
        // lookup.
        return mLegacyReportingWrappedEventTypeList.getValue().contains(eventType);
    }

    /**
     * @param eventSubtype the event subtype in question
     * @return true if the event subtype should be reported through the legacy wrapped event path. False otherwise.
     */
    public boolean shouldReportLegacyWrappedEventSubtype(@Nullable final String eventSubtype) {
        if (eventSubtype == null) {
            return false;
        }

        return mLegacyReportingEventWrappedSubtypeList.getValue().contains(eventSubtype);
    }

    /**
     * @param eventType the event type in question
     * @return true if the event type should be reported through the legacy truncated reporting path. False otherwise.
     */
    public boolean shouldReportLegacyTruncatedEventType(@Nullable final String eventType) {
        if (eventType == null) {
            return false;
        }

        return mTruncatedReportingTruncatedEventTypeList.getValue().contains(eventType);
    }

    /**
     * @param eventSubtype the event subtype in question
     * @return true if the event subtype should be reported through the legacy truncated reporting path. False otherwise.
     */
    public boolean shouldReportLegacyTruncatedEventSubtype(@Nullable final String eventSubtype) {
        if (eventSubtype == null) {
            return false;
        }

        return mTruncatedReportingTruncatedEventSubtypeList.getValue().contains(eventSubtype);
    }

    /**
     * @return true if caught exception that represent crashes should be reported. False otherwise.
     */
    public boolean isREXCrashReportingEnabled() {
        return mREXCrashReportingEnabled.getValue();
    }

    /**
     * @return true if caught exceptions that represent crashes should be reported as fatal, false otherwise
     */
    public boolean shouldReportREXCrashAsFatal() {
        return mShouldReportREXCrashAsFatal.getValue();
    }
}
