package com.amazon.avod.content.smoothstream.manifest.acquisition;

import amazon.android.config.ConfigurationValue;

import android.os.Environment;

import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.util.BetaConfig;
import com.amazon.avod.util.BetaConfigProvider;
import com.amazon.avod.util.PlayerDLog;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Config for manifest capture and upload
 */
public class ManifestCapturerConfig extends MediaConfigBase {

    public static final String AD_MANIFEST_S3_IDENTIFIER = "AdManifest";

    /**
     * Single shared instance; the constructor is private, so every caller reads the same config
     * values.
     */
    public static final ManifestCapturerConfig INSTANCE = new ManifestCapturerConfig();

    private final ConfigurationValue<Integer> mMaxHistorialManifestsToUpload = newIntConfigValue(
            "manifest_maxHistorialUploads", 2);

    private final ConfigurationValue<Boolean> mIsManifestCaptureEnabled = newBooleanConfigValue(
            "manifest_isCaptureEnabled_4", true);

    private final ConfigurationValue<Boolean> mIsCrashboardsUploadEnabled = newBooleanConfigValue(
            "manifest_isCrashboardsUploadEnabled_2", false);

    private final ConfigurationValue<Boolean> mIsKinesisUploadEnabled = newBooleanConfigValue(
            "manifest_isKinesisUploadEnabled", true);

    /**
     * The default of 270 seconds is held in milliseconds, so it reads back as 270000 ms.
     */
    private final TimeConfigurationValue mManifestCaptureTimeWindow = newTimeConfigurationValue(
            "manifest_captureTimeWindowMillis", TimeSpan.fromSeconds(270), TimeUnit.MILLISECONDS);

    private final ConfigurationValue<Boolean> mIsExternalStorageDownloadEnabled = newBooleanConfigValue(
            "manifest_isExternalStorageDownloadEnabled", false);

    private final ConfigurationValue<Boolean> mUploadAllManifests = newBooleanConfigValue(
            "manifest_uploadAllManifests", true);

    /**
     * The default path is built when INSTANCE is created, from the external storage directory at
     * that moment.
     */
    private final ConfigurationValue<String> mExternalStorageDownloadPath = newStringConfigValue(
            "manifests_externalStorageDownloadPath",
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/tmp/com.amazon.avod/saved_manifests/");

    private final ConfigurationValue<String> mFirehoseManifestsDatastreamName =
            newStringConfigValue("manifest_firehoseManifestsDatastreamName", "postmanifest-manifests-west-2");

    private final ConfigurationValue<String> mFirehoseLogsDatastreamName =
            newStringConfigValue("manifest_firehoseLogsDatastreamName", "postmanifest-logs");

    private final ConfigurationValue<Boolean> mPostManifestReplayEnabled = newBooleanConfigValue(
            "manifest_manifestReplayEnabled", false);

    private final ConfigurationValue<String> mPostManifestInputFolder = newStringConfigValue(
            "manifest_postManifestInputFolder",
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/tmp/com.amazon.avod/postmanifest");

    private final ConfigurationValue<Boolean> mKinesisServiceEnabled = newBooleanConfigValue(
            "manifest_KinesisServiceEnabled", false);

    private final ConfigurationValue<String> mKinesisAccessKeyBase64 = newStringConfigValue(
            "manifest_KinesisServiceAccessKeyBase64", "");

    private final ConfigurationValue<String> mKinesisAccessSecretBase64 = newStringConfigValue(
            "manifest_KinesisServiceAccessSecretBase64", "");

    /**
     * The default is 500 * 1024 = 512000 bytes per record.
     */
    private final ConfigurationValue<Integer> mMaxBytesPerKinesisRecord = newIntConfigValue(
            "manifest_MaxBytesPerKinesisRecord", 500 * 1024);

    private final ConfigurationValue<Boolean> mContinuousUploadEnabledForDAI = newBooleanConfigValue(
            "manifest_ContinuousUploadEnabledForDAI", true);

    private final ConfigurationValue<Boolean> mExceptionUploadEnabledForDAI = newBooleanConfigValue(
            "manifest_ExceptionUploadEnabledForDAI", true);

    private final ConfigurationValue<Boolean> mContinuousUploadEnabledForMultiPeriod =
            newBooleanConfigValue("manifest_ContinuousUploadEnabledForMultiPeriod", false);

    private final ConfigurationValue<Boolean> mExceptionUploadEnabledForMultiPeriod =
            newBooleanConfigValue("manifest_ExceptionUploadEnabledForMultiPeriod", true);

    private final ConfigurationValue<Boolean> mContinuousUploadEnabledForLiveLinear =
            newBooleanConfigValue("manifest_ContinuousUploadEnabledForLiveLinear", false);

    private final ConfigurationValue<Boolean> mExceptionUploadEnabledForLiveLinear =
            newBooleanConfigValue("manifest_ExceptionUploadEnabledForLiveLinear", true);

    /**
     * The default of 60 seconds is held in milliseconds, so it reads back as 60000 ms.
     */
    private final TimeConfigurationValue mKinesisPostTimeWindow = newTimeConfigurationValue(
            "manifest_KinesisPostTimeWindowMillis", TimeSpan.fromSeconds(60), TimeUnit.MILLISECONDS);

    private final ConfigurationValue<Boolean> mIsUploadManifestsWhenBufferEnabled =
            newBooleanConfigValue("manifest_isUploadManifestsWhenBufferEnabled", false);

    private final ConfigurationValue<Integer> mErrorSeverityLevelToUploadManifest =
            newIntConfigValue("manifest_errorSeverityLevelToUploadManifest", 3);

    private final ConfigurationValue<Boolean> mIsUploadManifestsWhenFatalEnabled =
            newBooleanConfigValue("manifest_isUploadManifestsWhenFatalEnabled", false);

    private final ConfigurationValue<Boolean> mShouldEnableAdManifestCapturer =
            newBooleanConfigValue("manifest_shouldEnableAdManifestCapturer", false);

    private final ConfigurationValue<Boolean> mShouldEnableAdManifestCapturerInBeta =
            newBooleanConfigValue("manifest_shouldEnableAdManifestCapturerInBeta", true);

    private final ConfigurationValue<Boolean> mShouldCaptureSSAIManifests =
            newBooleanConfigValue("manifest_shouldCaptureSSAIManifests", true);
    
    private final ConfigurationValue<Boolean> mExceptionUploadEnabledForAd =
            newBooleanConfigValue("manifest_exceptionUploadEnabledForAd", true);

    private final ConfigurationValue<Boolean> mShouldUploadAllAdManifests =
            newBooleanConfigValue("manifest_shouldUploadAllAdManifests", false);

    private final ConfigurationValue<Boolean> mShouldCleanupExternalStorageDownloadPath =
            newBooleanConfigValue("manifest_shouldCleanupExternalStorageDownloadPath", true);

    private final ConfigurationValue<Boolean> mGetInsightsServiceEnabled =
            newBooleanConfigValue("manifest_insightsServiceEnabled", true);

    private ManifestCapturerConfig() {
        // singleton, private constructor
    }

    /**
     * @return the maximum number of historical manifests we will upload
     */
    public int getMaxHistoricalManifestsToUpload() {
        return mMaxHistorialManifestsToUpload.getValue();
    }

    /**
     * @return whether the capturing of manifests is enabled
     */
    public boolean isManifestCaptureEnabled() {
        return mIsManifestCaptureEnabled.getValue();
    }

    /**
     * @return whether the uploading of manifests to Crashboards is enabled
     */
    public boolean isCrashboardsUploadEnabled() {
        return mIsCrashboardsUploadEnabled.getValue();
    }

    /**
     * @return the time window of manifest capture
     */
    public TimeSpan getManifestCaptureTimeWindow() {
        return mManifestCaptureTimeWindow.getValue();
    }

    /**
     * @return whether the uploading of manifests to Kinesis is enabled
     */
    public boolean isKinesisUploadEnabled() {
        return mIsKinesisUploadEnabled.getValue();
    }

    /**
     * @return whether the downloading of PostManifest into external storage is enabled
     */
    public boolean isExternalStorageDownloadEnabled() {
        return mIsExternalStorageDownloadEnabled.getValue();
    }

    /**
     * @return whether to upload all manifest history or only the most recent one during record
     */
    public boolean uploadAllManifests() {
        return mUploadAllManifests.getValue();
    }

    /**
     * @return path to store stored manifests
     */
    public String getExternalStorageDownloadPath() {
        return mExternalStorageDownloadPath.getValue();
    }

    /**
     * @return The name of the firehose that will process the manifests being written.
     */
    public String getFirehoseManifestsDatastreamName() {
        return mFirehoseManifestsDatastreamName.getValue();
    }

    /**
     * @return The name of the firehose that will process the log metadata being written.
     */
    public String getFirehoseLogsDatastreamName() {
        return mFirehoseLogsDatastreamName.getValue();
    }

    /**
     * Should we enable PostManifestReplay, replaying a dataset of stored manifests.
     */
    public boolean getManifestReplayEnabled() {
        return mPostManifestReplayEnabled.getValue();
    }

    /**
     * @return where should we get the data for PostManifestReplay?
     */
    public String getPostManifestInputFolder() {
        return mPostManifestInputFolder.getValue();
    }

    /**
     * @return whether upload of PostManifest to Kinesis is enabled
     */
    public boolean getKinesisServiceEnabled() {
        return mKinesisServiceEnabled.getValue();
    }

    /**
     * @return string encoded in base64 which equals to the access key id for kinesis stream
     */
    @Nonnull
    public String getKinesisAccessKeyBase64() {
        return mKinesisAccessKeyBase64.getValue();
    }

    /**
     * @return string encoded in base64 which equals to the secret access key for kinesis stream
     */
    @Nonnull
    public String getKinesisAccessSecretBase64() {
        return mKinesisAccessSecretBase64.getValue();
    }

    /**
     * @return maximum number of bytes that a single Kinesis record can have before we split it.
     */
    public int getMaxBytesPerKinesisRecord() {
        return mMaxBytesPerKinesisRecord.getValue();
    }

    /**
     * @return time window for sending post records to Kinesis
     */
    public TimeSpan getKinesisPostTimeWindow() {
        return mKinesisPostTimeWindow.getValue();
    }

    /**
     * @return whether continuous upload is enabled for DAI sessions
     */
    public boolean getContinuousUploadEnabledForDAI() {
        return mContinuousUploadEnabledForDAI.getValue();
    }

    /**
     * @return whether upload on exception is enabled by configurations or if beta
     */
    public boolean isExceptionUploadEnabled(
            final boolean isLiveLinear, final boolean isMultiPeriod, final boolean isDai, final boolean isAd) {
        // A beta build enables exception upload for every session, whatever the per-type flags
        // say.
        BetaConfig betaConfig = BetaConfigProvider.getInstance().provideBetaConfig();
        if (betaConfig.isBeta()) {
            return true;
        }

        // Each type counts only when its config flag and the session's own flag are both true;
        // with all session flags false the result is false.
        boolean isExceptionEnabledForLiveLinear = getExceptionUploadEnabledForLiveLinear() && isLiveLinear;
        boolean isExceptionEnabledForMultiPeriod = getExceptionUploadEnabledForMultiPeriod() && isMultiPeriod;
        boolean isExceptionEnabledForDai = getExceptionUploadEnabledForDAI() && isDai;
        boolean isExceptionEnabledForAd = getExceptionUploadEnabledForAd() && isAd;

        // Exception on any of above is enabled, then proceed
        return isExceptionEnabledForLiveLinear
                || isExceptionEnabledForMultiPeriod
                || isExceptionEnabledForDai
                || isExceptionEnabledForAd;
    }

    /**
     * @return Whether continuous upload of manifests is enabled
     */
    public boolean isContinuousUploadEnabled(final boolean isLiveLinear, final boolean isMultiPeriod, final boolean isDai) {
        // A beta build enables continuous upload for every session, whatever the per-type flags
        // say.
        BetaConfig betaConfig = BetaConfigProvider.getInstance().provideBetaConfig();
        if (betaConfig.isBeta()) {
            return true;
        }

        // Unlike exception upload, there is no ad branch here; only live linear, multi-period and
        // DAI sessions can turn this on.
        boolean isContinuousUploadEnabledForLiveLinear = getContinuousUploadEnabledForLiveLinear() && isLiveLinear;
        boolean isContinuousUploadEnabledForMultiPeriod = getContinuousUploadEnabledForMultiPeriod() && isMultiPeriod;
        boolean isContinuousUploadEnabledForDai = getContinuousUploadEnabledForDAI() && isDai;

        // Continuous upload on any of above is enabled, then proceed
        return isContinuousUploadEnabledForLiveLinear
                || isContinuousUploadEnabledForMultiPeriod
                || isContinuousUploadEnabledForDai;
    }

    /**
     * @return whether data should be uploaded to Kinesis when an exception occurs
     */
    public boolean getExceptionUploadEnabledForDAI() {
        return mExceptionUploadEnabledForDAI.getValue();
    }

    /**
     * @return whether continuous upload is enabled for multi-period sessions
     */
    public boolean getContinuousUploadEnabledForMultiPeriod() {
        return mContinuousUploadEnabledForMultiPeriod.getValue();
    }

    /**
     * @return whether data should be uploaded to Kinesis when an exception occurs
     */
    public boolean getExceptionUploadEnabledForMultiPeriod() {
        return mExceptionUploadEnabledForMultiPeriod.getValue();
    }

    /**
     * @return whether continuous upload is enabled for live linear sessions
     */
    public boolean getContinuousUploadEnabledForLiveLinear() {
        return mContinuousUploadEnabledForLiveLinear.getValue();
    }

    /**
     * @return whether data should be uploaded to Kinesis when an exception occurs
     */
    public boolean getExceptionUploadEnabledForLiveLinear() {
        return mExceptionUploadEnabledForLiveLinear.getValue();
    }

    /**
     * @return whether to add buffer level to post manifest when major buffer level drop occurs
     */
    public boolean isUploadManifestsWhenBufferEnabledViaConfig() {
        return mIsUploadManifestsWhenBufferEnabled.getValue();
    }

    /**
     * @return whether to add buffer level to post manifest when major buffer level drop occurs
     */
    public boolean isUploadManifestsWhenBufferEnabled() {
        // A T1 treatment turns this on regardless of config; any other treatment defers to the
        // config flag.
        MobileWeblab clientPlayerBufferLevelManifestWeblab =
                PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_243004");
        if (WeblabTreatment.T1.equals(clientPlayerBufferLevelManifestWeblab.getCurrentTreatment())) {
            PlayerDLog.logf("Buffering based PostManifest enabled by weblab %s",
                    "AIVPLAYERS_243004");
            return true;
        }
        PlayerDLog.logf("Buffering based PostManifest %s by config",
                isUploadManifestsWhenBufferEnabledViaConfig() ? "enabled" : "disabled");
        return isUploadManifestsWhenBufferEnabledViaConfig();
    }

    /**
     * @return the error severity level to upload manifest
     */
    public int getErrorSeverityLevelToUploadManifest() {
        return mErrorSeverityLevelToUploadManifest.getValue();
    }

    /**
     * @return whether to add fatal error level to post manifest when an exception occurs
     */
    public boolean isUploadManifestsWhenFatalEnabledViaConfig() {
        return mIsUploadManifestsWhenFatalEnabled.getValue();
    }

    /**
     * @return whether to add fatal error level to post manifest when an exception occurs
     */
    public boolean isUploadManifestsWhenFatalEnabled() {
        // A missing weblab falls through to the config flag instead of failing.
        MobileWeblab clientPlayerPostOnFatalWeblab =
                PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_250630");
        if (clientPlayerPostOnFatalWeblab != null && WeblabTreatment.T1.equals(clientPlayerPostOnFatalWeblab.getCurrentTreatment())) {
            PlayerDLog.logf("Fatal based PostManifest enabled by weblab %s",
                    "AIVPLAYERS_250630");
            return true;
        }
        PlayerDLog.logf("Fatal based PostManifest %s by config",
                isUploadManifestsWhenFatalEnabledViaConfig() ? "enabled" : "disabled");
        return isUploadManifestsWhenFatalEnabledViaConfig();
    }

    /**
     * @return whether Ad ManifestCapturer should be enabled or not
     */
    public boolean shouldEnableAdManifestCapturer() {
        // True if the config flag is on, or if the beta flag is on and this is a beta build.
        return mShouldEnableAdManifestCapturer.getValue() || shouldEnableAdManifestCapturerInBeta();
    }

    /**
     * @return whether Ad manifestCapturer should be enabled in beta code or not
     */
    public boolean shouldEnableAdManifestCapturerInBeta() {
        // The beta flag defaults to true but only takes effect on beta builds.
        return mShouldEnableAdManifestCapturerInBeta.getValue() &&
                BetaConfigProvider.getInstance().provideBetaConfig().isBeta();
    }

    /**
     * @return whether SSAI manifests should be captured or not
     */
    public boolean shouldCaptureSSAIManifests() {
        return mShouldCaptureSSAIManifests.getValue();
    }

    /**
     * @return whether data should be uploaded to Postmanifest when an exception occurs in Ad flow
     */
    public boolean getExceptionUploadEnabledForAd() {
        return mExceptionUploadEnabledForAd.getValue();
    }

    /**
     * @return whether to upload all Ad manifests or the last Ad manifest to PostManifest
     */
    public boolean shouldUploadAllAdManifest() {
        return mShouldUploadAllAdManifests.getValue();
    }

    public boolean getShouldCleanupExternalStorageDownloadPath() {
        return mShouldCleanupExternalStorageDownloadPath.getValue();
    }

    /**
     * @return whether client side insights service is enabled in post manifest
     */
    public boolean getInsightsServiceEnabled() {
        return mGetInsightsServiceEnabled.getValue();
    }
}
