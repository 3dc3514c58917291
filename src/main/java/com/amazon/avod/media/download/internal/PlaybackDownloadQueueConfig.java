package com.amazon.avod.media.download.internal;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Configuration for the PlaybackDownloadQueue
 */
public class PlaybackDownloadQueueConfig extends MediaConfigBase {
    /**
     * Parsed from a semicolon-delimited value. It defaults to an empty set, so out of the box no
     * error name forces deletion of the download.
     */
    private final ConfigurationValue<Set<String>> mMarkErroredMustDeleteDownload =
            newSemicolonDelimitedStringSetConfigurationValue("playback_download_markErroredMustDeleteDownload", new String[0]);

    /**
     * Defaults to false.
     */
    private final ConfigurationValue<Boolean> mDeleteOnDownloadNotOwned =
            newBooleanConfigValue("playback_download_deleteOnDownloadNotOwned", false);

    /**
     * Defaults to true.
     */
    private final ConfigurationValue<Boolean> mShouldCheckInternalDownloadAvailability =
            newBooleanConfigValue("playback_download_shouldCheckInternalDownloadAvailability", true);

    /**
     * Semicolon-delimited, and empty by default, so no event subtype is blocked unless configured.
     */
    private final ConfigurationValue<Set<String>> mQosReportingEventSubtypeBlocklist =
            newSemicolonDelimitedStringSetConfigurationValue("playback_download_qosReportingEventSubtypeBlocklist", new String[0]);

    /**
     * Defaults to 10 minutes (600000 ms). ContentFetcherPluginExecutor.waitForPluginsToFinish uses
     * it as its upper bound on waiting.
     */
    private final ConfigurationValue<Long> mPluginDownloadTimeoutMillis =
            newLongConfigValue("playback_download_pluginTimeoutMillis", TimeUnit.MINUTES.toMillis(10L));

    /**
     * @return the names of the error codes that should cause the downloaded content to be deleted
     */
    @Nonnull
    public Set<String> getMarkErroredMustDeleteDownload() {
        return mMarkErroredMustDeleteDownload.getValue();
    }

    /**
     * Whether or not we should delete a download that is not owned
     */
    public boolean shouldDeleteOnDownloadNotOwned() {
        return mDeleteOnDownloadNotOwned.getValue();
    }

    /**
     * Whether or not we should check the Internal Download Availability when deciding if the
     * download is playable
     *
     * @return Whether or not we should check the Internal Download Availability when deciding if
     *         the download is playable
     */
    public boolean shouldCheckInternalDownloadAvailability() {
        return mShouldCheckInternalDownloadAvailability.getValue();
    }

    /**
     * The event types that shall not be reported by plugins
     * @return A set of blocked event subtypes
     */
    @Nonnull
    public Set<String> getQosReportingEventSubtypeBlocklist() {
        return mQosReportingEventSubtypeBlocklist.getValue();
    }

    public long getPluginDownloadTimeoutMillis() { return  mPluginDownloadTimeoutMillis.getValue(); }
}
