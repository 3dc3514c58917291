/*
 * Resolves the app's internal files directory, the optional external files directory, and the
 * global, downloads and playback_downloads directories built under them. The factory constructs an
 * instance and then creates the four internal directories, throwing if any of them cannot be made.
 * During construction a sentinel file in the internal files directory is checked: if it is missing
 * it is created and the instance records a data-clear, which runIfClearedDataOnAppStartup uses to
 * decide whether to run its callback. The external-based getters return null when no external
 * directory was found, and requestStorage always refuses.
 */
package com.amazon.avod.acos.internal;

import android.content.Context;
import android.os.Environment;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Abstraction for creating/getting directories that are needed by the downloads API.
 */
public class GenericPlatformStorage implements PlatformStorage {
    // Directory where download files are located
    private static final String DOWNLOADS_DIRECTORY = "downloads";
    // Global directory, sits under the general file dir
    private static final String GLOBAL_DIR = "global";
    // Directory where playback download files are located
    public static final String PLAYBACK_DOWNLOADS_DIRECTORY = "playback_downloads";
    /**
     * This file lives inside the internal files directory, so finding it missing at startup means
     * that directory was wiped, or the app is newly installed, since the last run.
     */
    private static final String SENTINEL_FILE = "clearDataSentinel";
    private final File mGeneralFileDir;
    private final File mEmulatedFileDir;
    private final File mGlobalFileDir;
    /**
     * Set once in the constructor and never changed, so it reflects the state at construction for
     * the whole life of the instance.
     */
    private final boolean mWasClearDataInvoked;
    private final boolean mIsExternalStorageEmulated;
    private final Context mContext;

    /**
     * Instantiates an instance, and ensures that all required directories exist.
     * @param context Application Context
     * @return an instance of {@link GenericPlatformStorage}
     */
    public static PlatformStorage createPlatformStorage(final Context context) {
        Preconditions.checkNotNull(context, "context");
        final PlatformStorage asp = new GenericPlatformStorage(context);
        // Only internal directories are created here, and external ones are left as they are. A
        // failure in any of these calls throws a RuntimeException out of this factory.
        ensureFolderState(asp.getGeneralFileDir());
        ensureFolderState(asp.getGlobalFileDir());
        ensureFolderState(asp.getInternalDownloadDir());
        ensureFolderState(asp.getInternalPlaybackDownloadDir());
        return asp;
    }

    private GenericPlatformStorage(final Context context) {
        this.mContext = context;
        mGeneralFileDir = mContext.getFilesDir();
        File tempFile = null;
        // If the external directory cannot be found it stays null, and every external-based getter
        // below then returns null.
        try {
            // getExternalFilesDir(null) may throw; failing to find this file is treated the same as not
            //  being able to find an external storage
            tempFile = mContext.getExternalFilesDir(null);
        } catch (final ArrayIndexOutOfBoundsException e) {
            DLog.exceptionf(e, "ArrayIndexOutOfBoundsException while calling getExternalFilesDir");
        }
        mEmulatedFileDir = tempFile;
        // Produces <files dir>/global. The factory creates it later, not this constructor.
        mGlobalFileDir = new File(mGeneralFileDir.getAbsolutePath() + File.separator + GLOBAL_DIR);
        // Must run after mGeneralFileDir is assigned, because the sentinel path is built from
        // getGeneralFileDir().
        mWasClearDataInvoked = checkForSentinelFile();
        // A null external directory gives false without calling
        // Environment.isExternalStorageEmulated.
        mIsExternalStorageEmulated = mEmulatedFileDir == null
                ? false : Environment.isExternalStorageEmulated(mEmulatedFileDir);
    }

    @Override
    @Nonnull
    public File getGeneralFileDir() {
        return mGeneralFileDir;
    }

    @Override
    public File getEmulatedFileDir() {
        return mEmulatedFileDir;
    }

    @Override
    @Nonnull
    public File getGeneralFileRootDir() {
        // Returns the parent of the internal files directory, one level above downloads and
        // global.
        return getGeneralFileDir().getParentFile();
    }

    @Override
    public File getEmulatedFileRootDir() {
        return getEmulatedFileDir() == null ? null : getEmulatedFileDir().getParentFile();
    }

    @Override
    @Nonnull
    public File getGlobalFileDir() {
        return mGlobalFileDir;
    }

    @Override
    public File getInternalDownloadDir() {
        // Builds a new File object on each call; the directory itself is created only by the
        // factory.
        return new File(getGeneralFileDir(), DOWNLOADS_DIRECTORY);
    }

    @Override
    public File getEmulatedDownloadDir() {
        return getEmulatedFileDir() == null ? null : new File(getEmulatedFileDir(), DOWNLOADS_DIRECTORY);
    }

    @Override
    public File getInternalPlaybackDownloadDir() {
        return new File(getGeneralFileDir(), PLAYBACK_DOWNLOADS_DIRECTORY);
    }

    @Override
    public File getEmulatedPlaybackDownloadDir() {
        return getEmulatedFileDir() == null ? null : new File(getEmulatedFileDir(), PLAYBACK_DOWNLOADS_DIRECTORY);
    }

    @Override
    public boolean isExternalStorageEmulated() {
        return mIsExternalStorageEmulated;
    }

    @Override
    public void runIfClearedDataOnAppStartup(final Runnable runnable) {
        // Runs the callback synchronously on the calling thread, and again on every call while the
        // flag is true.
        if (mWasClearDataInvoked) {
            runnable.run();
        }
    }

    /**
     * Returns true only when the file was missing and has just been created. It returns false when
     * the file already existed, and also when creating it failed, which is logged, so a failed
     * creation never triggers the cleared-data callback.
     */
    private boolean checkForSentinelFile() {
        final File sentinelFile = getSentinelFile();
        if (!sentinelFile.exists()) {
            try {
                if (!sentinelFile.createNewFile()) {
                    throw new IOException("Could not create file");
                }
                // Returning true can give false positives
                // (e.g. app install - since no file present).
                return true;
            } catch (final IOException e) {
                DLog.errorf("Could not create file %s. It is unsafe to clear shared storage without this sentinel.",
                        sentinelFile.toString());
            }
        }
        return false;
    }

    private File getSentinelFile() {
        final String sentinelFilePath = getGeneralFileDir().getAbsolutePath() + File.separator + SENTINEL_FILE;
        return new File(sentinelFilePath);
    }

    /**
     * If the file-directory doesn't exist, attempt to create it.
     *
     * @param fileDir
     *            directory to check exists or create.
     * @return file-directory.
     */
    @Nonnull
    private static File ensureFolderState(@Nonnull final File fileDir) {
        Preconditions.checkNotNull(fileDir, "fileDir");
        // Because of the exists() check, mkdirs is attempted only for a path that is not already
        // there.
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            throw new RuntimeException(String.format(Locale.US, "Failed to create folder %s",
                    fileDir.getName()));
        }
        return fileDir;
    }

    @Override
    public boolean requestStorage(@Nonnegative long bytes, @Nonnull final StorageHelper.StorageLocation storageLocation) {
        // Returns false for every size and location.
        return false;
    }
}
