/*
 * Holds two server keys for the file backed store: whether manifests are written compressed, and
 * how a download's files are deleted. Both live on one shared INSTANCE and are read through
 * getValue on every call.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Settings of the file backed content store.
 */
public class FileBackedContentStoreConfig extends MediaConfigBase {

    /**
     * The singleton instance of this class.
     */
    public static final FileBackedContentStoreConfig INSTANCE = new FileBackedContentStoreConfig();

    /**
     * By default manifests are stored uncompressed (false), and deleting the whole folder is on
     * (true).
     */
    private final ConfigurationValue<Boolean> mShouldStoreCompressedManifest =
            newBooleanConfigValue("fileBackedContentStore_shouldStoreCompressedManifest", false);
    private final ConfigurationValue<Boolean> mShouldDownloadDeleteEntireFolder =
            newBooleanConfigValue("fileBackedContentStore_shouldDownloadDeleteEntireFolder", true);

    /**
     * Private so INSTANCE stays the only object.
     */
    private FileBackedContentStoreConfig() {
    }

    /**
     * @return true to store manifests compressed on disk
     */
    public boolean shouldStoreCompressedManifest() {
        return mShouldStoreCompressedManifest.getValue();
    }

    /**
     * @return true to delete a download's whole folder when its content is deleted, rather than
     *         its files one by one
     */
    public boolean shouldDownloadDeleteEntireFolder() {
        return mShouldDownloadDeleteEntireFolder.getValue();
    }
}
