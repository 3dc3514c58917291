package com.amazon.avod.userdownload;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Download feature flags, each read through MediaConfigBase. The second argument of each
 * newBooleanConfigValue call is the default used when no value is configured.
 */
public class GeneralDownloadConfig extends MediaConfigBase {
    
    /**
     * On by default. The key name is used as it stands, so changing the string changes which
     * stored value is read.
     */
    private final ConfigurationValue<Boolean> mSingleFileDownloadEnabled = newBooleanConfigValue(
            "download_singleFileDownloadEnabled_2", true);
    /**
     * On by default.
     */
    private final ConfigurationValue<Boolean> mRecoverSessionContextIfMissing = newBooleanConfigValue(
            "download_recoverSessionContextIfMissing", true);
    
    /**
     * Config flag that governs whether "external" orphaned downloads should be deleted.
     */
    private final ConfigurationValue<Boolean> mExternalOrphanedDownloadDeletion = newBooleanConfigValue(
            "download_externalOrphanedDownloadDeletion", true);

    /**
     * Config flag that governs whether "internal" orphaned downloads should be deleted.
     */
    private final ConfigurationValue<Boolean> mInternalOrphanedDownloadDeletion = newBooleanConfigValue(
            "download_internalOrphanedDownloadDeletion", true);
    
    /**
     * Config flag that governs whether "emulated" orphaned downloads should be deleted.
     */
    private final ConfigurationValue<Boolean> mEmulatedOrphanedDownloadDeletion = newBooleanConfigValue(
            "download_emulatedOrphanedDownloadDeletion", false);
    
    /**
     * Config flag that governs whether downloads should be made to the emulated storage.
     */
    private final ConfigurationValue<Boolean> mShouldDownloadToEmulatedStorage = newBooleanConfigValue(
            "download_shouldDownloadToEmulatedStorage", false);
    
    /**
     * Config flag that governs whether the emulated storage should be force cleared.
     */
    private final ConfigurationValue<Boolean> mShouldForceClearEmulatedStorage = newBooleanConfigValue(
            "download_shouldForceClearEmulatedStorage", false);
    
    /**
     * Config flag that governs whether audio track ids should be retrieved from PRS.
     */
    private final ConfigurationValue<Boolean> mShouldRetrieveAudioTrackIdsFromPRS = newBooleanConfigValue(
            "download_shouldRetrieveAudioTrackIdsFromPRS", false);

    /**
     * Each call returns the same instance.
     */
    public static GeneralDownloadConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final GeneralDownloadConfig INSTANCE = new GeneralDownloadConfig();
    }
    
    /**
     * @return Whether single file download is enabled
     */
    public boolean isSingleFileDownloadEnabled() {
        // Read on every call and not cached here, so each caller sees the value current at that
        // moment.
        return mSingleFileDownloadEnabled.getValue();
    }

    public boolean recoverSessionContextIfMissing() {
        return mRecoverSessionContextIfMissing.getValue();
    }
    /**
     * External and internal orphan deletion are on by default; emulated orphan deletion is off.
     */
    public boolean isExternalOrphanedDownloadDeletionEnabled() {
        return mExternalOrphanedDownloadDeletion.getValue();
    }

    public boolean isInternalOrphanedDownloadDeletionEnabled() {
        return mInternalOrphanedDownloadDeletion.getValue();
    }
    
    public boolean isEmulatedOrphanedDownloadDeletionEnabled() {
        return mEmulatedOrphanedDownloadDeletion.getValue();
    }

    /**
     * Off by default, so writing to emulated storage has to be switched on.
     */
    public boolean shouldDownloadToEmulatedStorage() {
        return mShouldDownloadToEmulatedStorage.getValue();
    }
    
    /**
     * Off by default.
     */
    public boolean shouldForceClearEmulatedStorage() {
        return mShouldForceClearEmulatedStorage.getValue();
    }
    
    public boolean shouldRetrieveAudioTrackIdsFromPRS() {
        return mShouldRetrieveAudioTrackIdsFromPRS.getValue();
    }
}
