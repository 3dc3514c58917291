package com.amazon.avod.drm.playready;

import android.content.Context;
import android.content.res.AssetManager;

import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Handles provisioning and initialization for the software PlayReady DRM sub system.
 * <p>
 * In particular, this copies the required files from the APK to a location that the PlayReady DRM library
 * can access in order to initialize itself, and it deletes the key file and license store found on disk.
 * </p>
 */
public class SoftwarePlayReadyInitialization {

    /**
     * Folder inside the APK assets; every file directly under it is copied into the system
     * directory.
     */
    static final String DRM_ASSET_PATH = "PlayReady";
    private static final String DRM_SYSTEM_DIRECTORY = "system";
    /**
     * Only its existence is checked. While it is absent, every call re-copies the assets and
     * deletes the key file and license store.
     */
    private static final String DRM_INITIALIZATION_SENTINEL_FILE = "prinit.dat";
    private static final String DRM_STORE_COMMON_DIRECTORY = "playready";
    private static final String DRM_KEY_FILE_NAME = "keyfile.dat";
    private static final String DRM_STORE_NAME = "aivdatastore.hds";

    private final String mSystemDirectoryPath;
    private final String mLicenseStorePath;

    private SoftwarePlayReadyInitialization(final String systemDirectoryPath, final String licenseStorePath) {
        this.mSystemDirectoryPath = systemDirectoryPath;
        this.mLicenseStorePath = licenseStorePath;
    }

    /**
     * Provisions the DRM sub system so it can be used to generate and persist PlayReady licenses.
     * The method will block until the system has been provisioned, not trivial operation so should
     * be invoked on a separate thread if needed. Exceptions thrown from this method should be
     * considered fatal.
     *
     * @param context The application context used to read the APK assets.
     * @param fileSystem Provides the root directory of the license store.
     * @return The initialization parameters
     * @throws PlayReadyException Any error happened while preparing the DRM sub system.
     */
    public static SoftwarePlayReadyInitialization initialize(
            @Nonnull final Context context,
            @Nonnull final FileSystem fileSystem) throws PlayReadyException {

        // Common top dir where the key files and the license store are kept
        final String licenseStoreRootPath = fileSystem.getLicenseStoreRootDir().getAbsolutePath();
        // The system directory and the license store share {rootDir}/playready, so creating the
        // system directory below also creates the store's parent.
        final String systemPath = getDrmSystemPath(licenseStoreRootPath);
        final String licenseStorePath = getLicensePath(licenseStoreRootPath);

        PlayerDLog.logf("DRM sub-system initializing with system path: %s", systemPath);
        PlayerDLog.logf("Initializing license store: %s", licenseStorePath);

        // The same object is returned whether or not provisioning runs, so callers always get both
        // paths.
        final SoftwarePlayReadyInitialization initialization = new SoftwarePlayReadyInitialization(systemPath, licenseStorePath);
        final File sentinelFile = new File(systemPath, DRM_INITIALIZATION_SENTINEL_FILE);
        if (!sentinelFile.exists()) {
            // We are in pre-provisioning mode
            try {

                // Creates the entire path to the sentinel file
                final File parentSentinelDirectory = sentinelFile.getParentFile();
                // mkdirs() creates missing intermediate directories, and a false result only
                // counts as failure if the directory still does not exist.
                if (parentSentinelDirectory != null && !parentSentinelDirectory.exists() && !parentSentinelDirectory.mkdirs()) {
                        throw new IOException(String.format(Locale.US, "Failed to create directory %s at path %s",
                                parentSentinelDirectory.getName(), parentSentinelDirectory.getAbsolutePath()));
                }

                // Create a local file from each APK asset
                final AssetManager assetManager = context.getAssets();
                // A null listing is skipped, so provisioning then only deletes the key file and
                // store.
                final String[] fileNames = assetManager.list(DRM_ASSET_PATH);
                if (null != fileNames) {
                    for (String fileName: fileNames) {
                        // Existing files with the same name are overwritten, because
                        // FileOutputStream truncates on open.
                        copyFile(systemPath, fileName, assetManager);
                    }
                }

                // Delete the key file and license store
                final File keyFile = new File(systemPath, DRM_KEY_FILE_NAME);
                // Deletion runs after the copy, so no key file survives, whether left from an
                // earlier run or copied from the assets under this name.
                if (keyFile.exists() && !keyFile.delete()) {
                        throw new IOException(String.format(Locale.US, "Failed to delete key file at %s",
                                keyFile.getAbsolutePath()));
                }

                final File licenseFile = new File(licenseStorePath);
                // File.delete() fails on a non-empty directory, which then aborts provisioning
                // with an IOException.
                if (licenseFile.exists() && !licenseFile.delete()) {
                        throw new IOException(String.format(Locale.US, "Failed to delete license file at %s",
                                licenseFile.getAbsolutePath()));
                }
            } catch (final IOException | SecurityException e) {
                // If any of the above steps fail, bail immediately.
                final PlayReadyException playReadyException = new PlayReadyException(e.getMessage(),
                        LicenseError.SOFTWARE_PLAYREADY_INITIALIZATION);
                PlayerDLog.exceptionf(playReadyException, "Failed to provision PlayReady DRM system.");
                // Every failure reaches the caller as a PlayReadyException tagged
                // SOFTWARE_PLAYREADY_INITIALIZATION, keeping the cause's message.
                throw playReadyException;
            }
        }
        // Holds the paths of the DRM system directory and the license store
        return initialization;
    }

    private static void copyFile(@Nonnull final String systemDirectoryPath,
                                 @Nonnull final String fileName,
                                 @Nonnull final AssetManager assetManager) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final String outputFilePath = new StringBuilder(systemDirectoryPath).append(File.separator).append(fileName).toString();

            // The output is opened before the asset, so if the asset cannot be opened, an empty or
            // truncated file is left at this path.
            out = new FileOutputStream(outputFilePath);
            in = assetManager.open(DRM_ASSET_PATH + File.separator + fileName);
            ByteStreams.copy(in, out);

            PlayerDLog.devf("Provisioning the DRM sub-system. Copied file %s", fileName);
        } finally {
            // Errors while closing the asset stream are ignored and never mask an earlier
            // exception.
            Closeables.closeQuietly(in);
            if (out != null) {
                try {
                    // If flush() throws, that exception leaves this method and replaces any
                    // exception from the copy, but the stream is still closed.
                    out.flush();
                } finally {
                    // Passing true makes a failing close() log and swallow its IOException instead
                    // of throwing.
                    Closeables.close(out, true);
                }
            }
        }
    }

    public String getSystemDirectoryPath() {
        return mSystemDirectoryPath;
    }

    public String getLicenseStorePath() {
        return mLicenseStorePath;
    }

    // {rootDir}/playready/aivdatastore.hds
    private static String getLicensePath(@Nonnull final String root) {
        return new StringBuilder(root)
                .append(File.separator)
                .append(DRM_STORE_COMMON_DIRECTORY)
                .append(File.separator)
                .append(DRM_STORE_NAME)
                .toString();
    }

    // {rootDir}/playready/system
    private static String getDrmSystemPath(@Nonnull final String root) {
        return new StringBuilder(root)
                .append(File.separator)
                .append(DRM_STORE_COMMON_DIRECTORY)
                .append(File.separator)
                .append(DRM_SYSTEM_DIRECTORY)
                .toString();
    }
}
