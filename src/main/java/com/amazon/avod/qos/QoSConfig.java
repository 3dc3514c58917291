package com.amazon.avod.qos;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.qos.metadata.QOSEventName;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Configurable values for reporting QOS events.
 */
public class QoSConfig extends MediaConfigBase {

    /**
     * Single shared instance; the constructor is private.
     */
    public static final QoSConfig INSTANCE = new QoSConfig();

    /**
     * Default 100 means fragment metrics are always batched. The 0–100 range is not enforced here.
     */
    private final ConfigurationValue<Integer> mBatchUploadProbability =
            newIntConfigValue("qos_fragmentBatchUploadProbability", 100);

    /**
     * At most 50 fragments per batch by default.
     */
    private final ConfigurationValue<Integer> mFragmentBatchSize =
            newIntConfigValue("qos_fragmentBatchSize", 50);

    /**
     * Default threshold is 100000 ms, i.e. 100 seconds.
     */
    private final TimeConfigurationValue mFragmentDownloadTimeReportingThreshold =
            newTimeConfigurationValue("qos_FragmentDownloadTimeThreshold",
                                      TimeSpan.fromMilliseconds(100000),
                                      TimeUnit.MILLISECONDS);

    /**
     * The key name says minutes, and the unit is TimeUnit.MINUTES. The default is 20 minutes.
     */
    private final TimeConfigurationValue mIntervalBetweenPlaybackSessionUploads =
            newTimeConfigurationValue("qos_intervalBetweenPlaybackSessionUploadsMinutes",
                                      TimeSpan.fromMinutes(20),
                                      TimeUnit.MINUTES);

    /**
     * "(default)" is returned when no configured value exists.
     */
    private final ConfigurationValue<String> mReportingConfigVersion =
            newStringConfigValue("qos_ReportingConfigVersion", "(default)");

    private final ConfigurationValue<Boolean> mReportPerFragmentMetricsOnDownload =
            newBooleanConfigValue("qos_ReportPerFragmentMetricsOnDownload", false);

    /**
     * Semicolon-delimited. "StartPlayback;StopPlayback" gives two entries. By default only
     * StartPlayback is uploaded immediately.
     */
    private final ConfigurationValue<Set<String>> mImmediateEvents =
            newSemicolonDelimitedStringSetConfigurationValue("qos_immediateUploadEvents",
                                                             new String[] {QOSEventName.StartPlayback.name()});

    /**
     * The key keeps the "Blacklisted" spelling. Renaming it would stop reading the values already
     * stored under that key.
     */
    private final ConfigurationValue<Set<String>> mBlocklistedGenericEvents =
            newSemicolonDelimitedStringSetConfigurationValue("qos_BlacklistedGenericEvents", new String[0]);

    private final ConfigurationValue<Boolean> mMultiSessionReportingEnabled =
            newBooleanConfigValue("qos_enableMultiSessionReporting", false);

    private final ConfigurationValue<Boolean> mShouldReportMetricsForCaching =
            newBooleanConfigValue("qos_shouldReportMetricsForCaching", true);

    /**
     * Whether playback performance events should be throttled.
     */
    private final ConfigurationValue<Boolean> mShouldThrottlePerformanceEvents =
            newBooleanConfigValue("qos_shouldThrottlePerformanceEvents", true);

    private final ConfigurationValue<Boolean> mShouldDropQoSEventsForSdkPlayer =
            newBooleanConfigValue("qos_shouldDropQoSEventsForSdkPlayer", true);

    /**
     * The only value here that passes an explicit ConfigType (SERVER). All the others use the base
     * default.
     */
    private final ConfigurationValue<Boolean> mShouldDropLegacyEventsOnInsufficientDiskSpace =
            newBooleanConfigValue("qos_shouldDropLegacyEventsOnInsufficientDiskSpace", true, ConfigType.SERVER);

    /**
     * Default 30 seconds.
     */
    private final TimeConfigurationValue mIntervalToEnsureStableBitrateInSeconds =
            newTimeConfigurationValue("qos_IntervalToEnsureStableBitrateInSecond", TimeSpan.fromSeconds(30.0), TimeUnit.SECONDS);

    /**
     * "HttpError" and "HTTPError" are separate entries. Dropping one stops logging of events that
     * use that spelling.
     */
    private final ConfigurationValue<Set<String>> mShouldLogLegacyEventTypeList =
            newSemicolonDelimitedStringSetConfigurationValue("qos_ShouldLogLegacyEventTypeList",
                    new String[] {
                    "Error",
                    "HttpError",
                    "HTTPError",
                    "Warning",
                    "AppLoad",
                    "DownloadEvent",
                    "AdEvent",
                    "DRMLicense",
                    "StartPlayback",
                    "StopPlayback",
                    "CDNSwitch",
                    "ReadyToWatch",
                    "WhisperCache"});

    /**
     * Empty by default, so no subtypes are listed unless configured.
     */
    private final ConfigurationValue<Set<String>> mShouldLogLegacyEventSubtypeList =
            newSemicolonDelimitedStringSetConfigurationValue("qos_ShouldLogLegacyEventSubtypeList",
                    new String[0]);

    /** Private Constructor. */
    private QoSConfig() {
        super();
    }

    /**
     * Returns the percentage probability of batching the fragment metrics during upload.
     *
     * @return an integer value between 0 and 100
     */
    public int getFragmentBatchUploadProbability() {
        return mBatchUploadProbability.getValue();
    }

    /**
     * Returns the maximum fragment size for batching.
     *
     * @return an integer value
     */
    public int getFragmentBatchSize() {
        return mFragmentBatchSize.getValue();
    }

    /**
     * Returns the TimeSpan beyond which fragment download time is reported.
     * @return TimeSpan for threshold
     */
    public TimeSpan getFragmentDownloadTimeThreshold() {
        return mFragmentDownloadTimeReportingThreshold.getValue();
    }

    /**
     * Returns the time interval between two uploads of playback session on the device.
     *
     * @return TimeSpan defining the minimum interval between uploads
     */
    public TimeSpan getIntervalBetweenPlaybackSessionUploads() {
        return mIntervalBetweenPlaybackSessionUploads.getValue();
    }

    /**
     * Whether or not metrics should be reported for every fragment download.
     *
     * @return true only when metrics must be reported for every fragment that is downloaded.
     */
    public boolean reportPerFragmentMetricsOnDownload() {
        return mReportPerFragmentMetricsOnDownload.getValue();
    }

    /**
     * Returns the list of blocklisted generic events.
     *
     * @return String set of generic events that shouldn't be reported
     */
    public Set<String> getBlocklistedGenericEvents() {
        return mBlocklistedGenericEvents.getValue();
    }

    /**
     * Returns the list of events that must be uploaded immediately upon recording.
     *
     * @return String set of events that should be uploaded immediately
     */
    public Set<String> getImmediateUploadEvents() {
        return mImmediateEvents.getValue();
    }

    /**
     * Returns the reporting config version.
     * @return String version string
     */
    public String getReportingConfigVersion() {
        return mReportingConfigVersion.getValue();
    }

    /**
     * Returns the multi session reporting pass through flag.
     * @return multi session reporting pass through flag
     */
    public boolean getMultiSessionReportingEnabled() {
        return mMultiSessionReportingEnabled.getValue();
    }

    /** @return true if cache-related metrics should be reported */
    public boolean shouldReportMetricsForCaching() {
        return mShouldReportMetricsForCaching.getValue();
    }

    /** @return If performance should be throttled for playback performance events. */
    public boolean shouldThrottlePerformanceEvents() {
        return mShouldThrottlePerformanceEvents.getValue();
    }

    /** @return True if we should drop QoS events for SDK player. */
    public boolean shouldDropQoSEventsForSdkPlayer() {
        return mShouldDropQoSEventsForSdkPlayer.getValue();
    }

    /**
     * Returns the time in seconds interval to ensure stable bitrate.
     *
     * @return the time in seconds interval to ensure stable bitrate
     */
    public TimeSpan getTimeIntervalToEnsureStableBitrate() {
        return mIntervalToEnsureStableBitrateInSeconds.getValue();
    }

    /** @return If we should drop legacy non-QoS events if there isn't sufficient disk space. */
    public boolean shouldDropLegacyEventsOnInsufficientDiskSpace() {
        return mShouldDropLegacyEventsOnInsufficientDiskSpace.getValue();
    }

    /**
     * @return Returns the list of allowed legacy event types.
     */
    public final Set<String> getLogLegacyEventTypeList() {
        return mShouldLogLegacyEventTypeList.getValue();
    }

    /**
     * @return The accepted legacy event sub-type list.
     */
    public final Set<String> getLogLegacyEventSubtypeList() {
        return mShouldLogLegacyEventSubtypeList.getValue();
    }
}
