package com.amazon.video.sdk.download;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import com.amazon.avod.acos.SecondaryStorageUtils;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * A collection of utility routines for dealing with Android external storage.
 */
public class SDCardStorageUtils implements SecondaryStorageUtils {

    private final Context mContext;
    private final String mDeviceId;

    /**
     * Only ever set to true, by onSDCardMounted, and never reset here, so a reported mount keeps
     * the slot reported as present.
     */
    private boolean mSdCardDetected;

    public SDCardStorageUtils(@Nonnull final Context context, @Nonnull final String deviceId) {
        mContext = Preconditions.checkNotNull(context, "context");
        mDeviceId = Preconditions.checkNotNull(deviceId, "deviceId");

        mSdCardDetected = false;
    }

    /**
     * Returns the SD card storage path.
     * @return Path if an external storage is mounted otherwise absent.
     */
    @Override
    @Nonnull
    public Optional<File> getExternalStoragePath() {
        // The card directory is looked up on every call, so the result follows the current mount
        // state.
        Optional<File> externalStoragePathOpt = getCurrentSDCardFile();

        if (!externalStoragePathOpt.isPresent()) {
            return Optional.absent();
        }

        // Read access suffices here, so a card mounted read-only is still returned.
        return verifyStorageState(externalStoragePathOpt, true);
    }

    /**
     * Returns the external storage only if it's writable
     * @return Path if an external storage is mounted for read and write operations otherwise absent.
     */
    @Override
    @Nonnull
    public Optional<File> getExternalStoragePathIfWritable() {
        Optional<File> externalStoragePathOpt = getCurrentSDCardFile();

        if (!externalStoragePathOpt.isPresent()) {
            return Optional.absent();
        }

        // Only a fully mounted card qualifies; a read-only card yields absent.
        return verifyStorageState(externalStoragePathOpt, false);

    }

    private Optional<File> verifyStorageState(final Optional<File> externalStoragePathOpt, final boolean allowReadOnly) {
        String state = EnvironmentCompat.getStorageState(externalStoragePathOpt.get());

        if (isValidStorageState(state, allowReadOnly)) {
            return externalStoragePathOpt;
        }

        return Optional.absent();
    }

    // Optionally allows read only states for the storage if writing is not intended
    private boolean isValidStorageState(String state, final boolean allowReadOnly) {
        if (allowReadOnly) return state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the path for user downloads on an external storage
     */
    @Override
    @Nonnull
    public Optional<File> getExternalPathForUserDownload() {
        // First check that the storage is writable
        Optional<File> externalStoragePath = getExternalStoragePathIfWritable();
        if (!externalStoragePath.isPresent()) {
            return Optional.absent();
        }

        // Paths are <card>/<deviceId>/<partition>. Only File objects are built; nothing is created
        // on disk.
        final File deviceDir = new File(externalStoragePath.get(), mDeviceId);
        return Optional.of(new File(deviceDir, ContentSessionType.DOWNLOAD.getDataPartition()));
    }

    @Nonnull
    @Override
    public Optional<File> getExternalPathForPlaybackDownload() {
        // First check that the storage is writable
        Optional<File> externalStoragePath = getExternalStoragePathIfWritable();
        if (!externalStoragePath.isPresent()) {
            return Optional.absent();
        }

        final File deviceDir = new File(externalStoragePath.get(), mDeviceId);
        return Optional.of(new File(deviceDir, "playback_downloads"));
    }

    /**
     * Returns whether SD Card Slot is present on the device
     */
    @Override
    public boolean isSDCardSlotPresent() {
        // The environment variables are read but do not decide the result.
        String env = System.getenv("EXTERNAL_SDCARD_STORAGE");
        if (Strings.isNullOrEmpty(env)) {
            env = System.getenv("SECONDARY_STORAGE");
        }

        // The first entry is primary storage, so two or more entries mean at least one secondary
        // volume.
        boolean detectedByAndroid = ContextCompat.getExternalFilesDirs(mContext, null).length >= 2;

        // Either signal is enough, so a mount reported earlier keeps this true even if the
        // platform no longer lists the card.
        return mSdCardDetected || detectedByAndroid;
    }

    /**
     * Sets the presence of the SD card to true
     */
    @Override
    public void onSDCardMounted() {
        mSdCardDetected = true;
    }

    @Nonnull
    private Optional<File> getCurrentSDCardFile() {

        final File[] externalDirs = ContextCompat.getExternalFilesDirs(mContext, null);

        if(externalDirs == null || externalDirs.length == 0) return Optional.absent();

        return getCurrentSDCardFileLollipopPlus(externalDirs);
    }

    // Returns the first directory on storage that is removable and not emulated, i.e. a true SD card
    private Optional<File> getCurrentSDCardFileLollipopPlus(@Nonnull final File[] externalDirs) {
        Preconditions.checkNotNull(externalDirs, "externalDirs");

        EnvironmentProxyLollipop environmentProxy = new EnvironmentProxyLollipop();

        for (File file : externalDirs) {
            // getExternalFilesDirs returns null entries for volumes that are currently
            // unavailable.
            if (file != null) {
                try {
                    if (environmentProxy.isExternalStorageRemovable(file) && !environmentProxy.isExternalStorageEmulated(file)) {
                        // Removable storage and not Emulated == SD Card
                        return Optional.of(file);
                    }
                } catch (IllegalArgumentException e) {
                    // The platform throws IllegalArgumentException for a path it does not
                    // recognise as a storage device. The search then ends with absent instead of
                    // trying the remaining entries.
                    PlayerDLog.logf("Error verifying whether SD card on is Removable or Emulated on path %s. %s", PlayerDLog.maskString(file.getAbsolutePath()), e.getMessage());
                    return Optional.absent();
                }
            }
        }

        return Optional.absent();
    }

    static class EnvironmentProxyLollipop {

        boolean isExternalStorageRemovable(@Nonnull File file) {
            Preconditions.checkNotNull(file, "file");
            return Environment.isExternalStorageRemovable(file);
        }

        boolean isExternalStorageEmulated(@Nonnull File file) {
            Preconditions.checkNotNull(file, "file");
            return Environment.isExternalStorageEmulated(file);
        }
    }
}
