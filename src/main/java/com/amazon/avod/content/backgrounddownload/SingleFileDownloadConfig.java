package com.amazon.avod.content.backgrounddownload;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.util.DataUnit;

import java.util.concurrent.TimeUnit;

/**
 * Configuration parameters for single file downloads
 */
public class SingleFileDownloadConfig extends MediaConfigBase {

    // Number of audio downloaders connecting to server at the same time
    private final ConfigurationValue<Integer> mAudioConcurrentRequests = newIntConfigValue("playback_SingleFileDownloadAudioConcurrentRequests", 1);

    // Number of video downloaders connecting to server at the same time
    private final ConfigurationValue<Integer> mVideoConcurrentRequests = newIntConfigValue("playback_SingleFileDownloadVideoConcurrentRequests", 2);

    // Max chunk size for single request
    private final ConfigurationValue<Long> mMaxChunkSizeBytes = newLongConfigValue("playback_SingleFileDownloadMaxChunkSizeBytes", (long) DataUnit.MEGABYTES.toBytes(20.0F));

    // Frequency of on disk checkpoints
    private final ConfigurationValue<Long> mCheckPointStepBytes = newLongConfigValue("playback_SingleFileDownloadCheckPointStepBytes", (long) DataUnit.MEGABYTES.toBytes(5.0F));

    // Timeout for each download request to server
    private final TimeConfigurationValue mDonwloadRequestTimeout
            = newTimeConfigurationValue(
                "playback_SingleFileDownloadDownloadRequestTimeout",
                TimeSpan.fromSeconds(60 * 60),   /* 60 Minutes default download request timeout. */
                TimeUnit.SECONDS);

    // Amount of space in mega bytes that should not be used for downloads
    private final ConfigurationValue<Integer> mReservedSizeMegaBytes = newIntConfigValue("playback_SingleFileDownloadReseredSizeMegaBytes", 500);

    // If set to true, download to SD card would be done faster, meaning app would be less responsive
    // during the downloads to SD card
    private final ConfigurationValue<Boolean> mFasterSdCardDownload = newBooleanConfigValue("playback_SingleFileDownloadFasterSdCardDownload", true);

    // Max number of times we retry downloading when failure happens
    private final ConfigurationValue<Integer> mMaxDownloadRetries = newIntConfigValue("playback_SingleFileDownloadMaxRetries", 5);

    // If true, media file name would be appended with 4CC value
    private final ConfigurationValue<Boolean> mAppendFourCCToFileName = newBooleanConfigValue("playback_SingleFileDownloadAppendFourCCToFileName", true);

    /**
     * Singleton holder for this config file
     */
    private static class SingletonHolder {
        /**
         * Holder class idiom: the instance is created on the first getInstance call. JVM class
         * initialisation makes that creation happen once across threads.
         */
        private static final SingleFileDownloadConfig INSTANCE = new SingleFileDownloadConfig();
    }

    /**
     * @return a {@link SingleFileDownloadConfig} instance.
     */
    public static SingleFileDownloadConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public int getAudioConcurrentRequests() {
        return mAudioConcurrentRequests.getValue();
    }

    public int getVideoConcurrentRequests() {
        return mVideoConcurrentRequests.getValue();
    }

    public long getMaxChunkSizeBytes() {
        // Passed to each SingleFileDownloader as the cap on the bytes asked for in one request.
        // The default is 20 MB.
        return mMaxChunkSizeBytes.getValue();
    }

    public long getCheckPointStepBytes() {
        // Passed to each SingleFileDownloader as the checkpoint step. The default is 5 MB, so a 20
        // MB chunk spans four steps.
        return mCheckPointStepBytes.getValue();
    }

    public TimeSpan getDownloadRequestTimeout() {
        // The default is 60 * 60 = 3600 seconds. CompositeDownloader converts it to nanoseconds
        // before handing it to each file downloader.
        return mDonwloadRequestTimeout.getValue();
    }

    public int getReservedSizeMegaBytes() {
        // Megabytes, not bytes. The default is 500.
        return mReservedSizeMegaBytes.getValue();
    }

    public boolean getFasterSdCardDownload() {
        return mFasterSdCardDownload.getValue();
    }

    public int getMaxDownloadRetries() {
        return mMaxDownloadRetries.getValue();
    }

    /**
     * This decides the media file name used as the key into the download status. Switching it
     * while a download is under way makes that download look for its file and status entry under a
     * different name.
     */
    public boolean getShouldAppendFourCCToFileName() {
        return mAppendFourCCToFileName.getValue();
    }
}
