/*
 * Supplies app storage locations and disk-space checks by delegating every call to the
 * StorageHelper singleton captured at construction. The no-argument space query and a null target
 * both fall back to the general files directory. The license store root is that same directory
 * unless a subclass overrides it.
 */
package com.amazon.avod.media.framework.platform;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.inject.Inject;

public class AndroidPlatform implements FileSystem {
    private final StorageHelper mStorageHelper = StorageHelper.getInstance();

    @Inject
    public AndroidPlatform() { }

    @Override
    public File getFilesDir() {
        return mStorageHelper.getGeneralFileDir();
    }

    @Override
    public File getGlobalSharedFileDir() {
        return mStorageHelper.getGlobalSharedDir();
    }

    @Override
    public long getRemainingDiskSpaceInBytes() {
        return getRemainingDiskSpaceInBytes(null);
    }

    @Override
    public long getRemainingDiskSpaceInBytes(final File targetFile) {
        // A null target means the general files directory, so both space queries measure the same
        // location by default.
        File location = targetFile == null
                ? getFilesDir()
                : targetFile;
        return mStorageHelper.getAvailableStorageInBytes(location);
    }

    @Override
    public boolean requestStorage(@Nonnegative final long bytes, @Nonnull final File location) {
        Preconditions2.checkNonNegative(bytes, "Cannot request a negative amount of storage");
        Preconditions.checkNotNull(location, "location");
        return mStorageHelper.requestStorage(bytes, location);
    }

    @Override
    public File getLicenseStoreRootDir() {
        return getFilesDir();
    }

}
