package com.amazon.avod.media.framework.libraries;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Copies the native libraries from the application apk to a library path at runtime.
 */
@Deprecated
public class PlaybackNativeLibrariesCopier {
    private static final Charset UTF_8_CHARSET = Charset.forName("UTF8");
    private static final String RELEASE_NUMBER_FILE = "release_number";
    private static final String DEFAULT_LIB_ARCH_NAME = "armeabi-v7a";
    private static final String LIB_SENTINEL_FILE = "libInit.so";
    private static final String LIB_DIRECTORY_NAME = "lib";

    private final Context mContext;
    private final LibraryPathResolver mLibraryPathResolver;
    /**
     * After initialize, this holds one chosen path. On Amazon devices it holds every resolved
     * path.
     */
    private final List<String> mInitializedLibraryPaths;

    /**
     * initialize sets this on every return, including failure. After a failed run the getter
     * returns an empty list instead of throwing.
     */
    private boolean mIsInitialized = false;

    public PlaybackNativeLibrariesCopier(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context, "context");
        mLibraryPathResolver = LibraryPathResolver.createResolver(mContext);
        mInitializedLibraryPaths = new ArrayList<String>();
    }

    /**
     * Each of the library paths computed in LibraryPathResolver is taken into consideration
     * (from highest to lowest priority), until a suitable candidate is identified (i.e. one that
     * already contains the binaries or one that can be initialized with binaries successfully).
     * If no such path is found, the method returns false.
     *
     * A library path X needs copying if either of the following are true:
     *
     * {@code X/libInit.so} doesn't exist, OR
     * {@code X/libInit.so}'s content (which is expected to be a version string) doesn't start with
     * the version string read from the {@code release_number} asset
     *
     * The libraries are extracted from the apk entries under {@code lib/ARCH_NAME}, where
     * {@code ARCH_NAME} is the device's preferred ABI.
     *
     * @param deviceIdentity Used to check for Amazon devices (which do not need binaries to be copied)
     * @return True if a suitable library path was identified and the path is ready for use, false otherwise
     */
    public boolean initialize(@Nonnull final DeviceIdentity deviceIdentity) {
        Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
        final List<String> orderedLibraryPaths = mLibraryPathResolver.getOrderedLibraryPaths();

        // Amazon devices don't need binary copying; all resolved paths are used as they are
        if (deviceIdentity.isAmazonDevice()) {
            // No version check or extraction happens on this branch. Every resolved path counts as
            // ready.
            mInitializedLibraryPaths.addAll(orderedLibraryPaths);
            mIsInitialized = true;
            return true;
        }

        // This is read once per call. If the asset cannot be read, it is "unknown", and sentinels
        // are then compared against that string.
        final String libVersionId = getVersionId(mContext);

        // Try to identify a path that already contains the expected binaries (evidenced by a sentinel file).
        for (final String libraryPath : orderedLibraryPaths) {
            // Every path is checked before any extraction. An up-to-date lower-priority path is
            // therefore chosen over wiping and refilling a higher-priority one.
            if (libraryPath != null && !needsInitialization(libraryPath, libVersionId)) {
                PlayerDLog.logf("PlaybackNativeLibrariesCopier: No initialization needed for path %s", libraryPath);
                mInitializedLibraryPaths.add(libraryPath);
                mIsInitialized = true;
                return true;
            }
        }

        // Try to extract the libraries to the list of paths according to the LibraryPathResolver's
        // ordering - at each step, if there's a problem, the next path is tried
        for (final String libraryPath : orderedLibraryPaths) {
            // A failed attempt may leave that path emptied or half-filled. Its sentinel is not
            // written, so the next run will not treat it as ready.
            if (initializePath(mContext, libraryPath, libVersionId)) {
                PlayerDLog.logf("PlaybackNativeLibrariesCopier: Successfully initialized path %s", libraryPath);
                mInitializedLibraryPaths.add(libraryPath);
                mIsInitialized = true;
                return true;
            }
        }

        PlayerDLog.warnf("PlaybackNativeLibrariesCopier: No path could be initialized.");
        mIsInitialized = true;
        return false;
    }

    /**
     * @return a list of fully qualified library paths, or an empty list if no suitable
     * path is identified.  This method must be called only after calling {@link #initialize(DeviceIdentity)}.
     */
    @Nonnull
    public List<String> getInitializedLibraryPaths() {
        Preconditions.checkState(mIsInitialized, "PlaybackNativeLibrariesCopier.getInitializedLibraryPath() called before initialization!");
        return mInitializedLibraryPaths;
    }

    /**
     * Cleans existing artifacts under the supplied path, extracts the libraries and writes the sentinel file.
     *
     * Returns {@code false} if any of these steps fails.
     */
    private boolean initializePath(@Nonnull final Context context,
                                   @Nullable final String libraryPath,
                                   @Nonnull final String libVersionId) {
        if (libraryPath == null) {
            return false;
        }
        // Optimistically try to create the new directory and extract the library
        if (!createNewDirectory(libraryPath)) {
            return false;
        }
        // Update libraries
        final String libArchDirectory = LIB_DIRECTORY_NAME + File.separator + getPreferredAbi();
        if (!updateLibraries(context, libraryPath, libArchDirectory)) {
            return false;
        }
        // Create the sentinel file
        if (!createSentinelFile(libraryPath, libVersionId)) {
            return false;
        }
        return true;
    }

    @Nonnull
    private String getPreferredAbi() {
        // Build.SUPPORTED_ABIS is ordered by preference, so index 0 is the device's preferred ABI.
        if (Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        // return the default abi
        return DEFAULT_LIB_ARCH_NAME;
    }

    /** Removes any existing files under the library path and recreates the path directories. */
    private boolean createNewDirectory(@Nullable final String libraryPath) {
        if (libraryPath == null) {
            return false;
        }
        final File destPath = new File(libraryPath);
        // Passing false removes only the contents and keeps the root directory.
        if (!removeFile(destPath, false)) {
            // Just log the warning
            PlayerDLog.warnf("PlaybackNativeLibrariesCopier: Failed to remove the directory %s", libraryPath);
        }
        // Attempt to create even if remove fails as some of the files could've been cleaned up but not all
        if (destPath.exists() || destPath.mkdirs()) {
            return true;
        }
        PlayerDLog.warnf("PlaybackNativeLibrariesCopier: Failed to create a directory path %s", libraryPath);
        return false;
    }

    /** Returns the release number stored in the assets, or "unknown" if it cannot be read. */
    @Nonnull
    private String getVersionId(@Nonnull final Context context) {
        final AssetManager assetManager = context.getAssets();
        InputStreamReader inputStreamReader = null;
        String versionId = "unknown";
        try {
            inputStreamReader = new InputStreamReader(assetManager.open(RELEASE_NUMBER_FILE), UTF_8_CHARSET);
            versionId = CharStreams.toString(inputStreamReader);
        } catch (final IOException e) {
            PlayerDLog.errorf("PlaybackNativeLibrariesCopier: Failed to read the version id from assets: %s", e);
        } finally {
            Closeables.closeQuietly(inputStreamReader);
        }
        return versionId;
    }

    /* Creates the sentinel file containing the version id of the libraries installed.  The
     * sentinel file will be read during a subsequent initialize call to determine if that
     * library needs to be re-extracted or not. */
    private boolean createSentinelFile(@Nonnull final String libraryPath,
                                       @Nonnull final String versionId) {
        final File sentinelFile = new File(libraryPath, LIB_SENTINEL_FILE);
        try {
            // This overwrites any earlier sentinel.
            Files.write(versionId.getBytes(UTF_8_CHARSET), sentinelFile);
            return true;
        } catch (final IOException e) {
            PlayerDLog.errorf("PlaybackNativeLibrariesCopier: Failed to create the sentinel file with: %s", e);
        }
        return false;
    }

    /* Walks the application apk and copies all the files under the given library directory. */
    private boolean updateLibraries(@Nonnull final Context context,
                                    @Nonnull final String libraryPath,
                                    @Nonnull final String libArchDirectory) {
        final String apkFilePath = context.getApplicationInfo().sourceDir;

        boolean ok = true;
        boolean found = false;
        ZipInputStream apkInputStream = null;
        try {
            apkInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(apkFilePath)));
            ZipEntry nextEntry;
            while ((nextEntry = apkInputStream.getNextEntry()) != null) {
                final String entryName = nextEntry.getName();
                // This is a plain prefix match on the entry name. Directory entries are skipped.
                if (entryName.startsWith(libArchDirectory) && !nextEntry.isDirectory()) {
                    found = true;
                    // Only the last name component is kept, so nested entries land directly in
                    // libraryPath. A later entry with the same file name overwrites an earlier
                    // one.
                    final String newFilePath = libraryPath + File.separator + getFileName(entryName);
                    final File newFile = new File(newFilePath);
                    final File newFileParentDir = newFile.getParentFile();
                    // Because names are flattened, the parent here is always libraryPath.
                    if (!newFileParentDir.exists() && !newFileParentDir.mkdirs()) {
                        final String errMsg = String.format(Locale.US,
                                "PlaybackNativeLibrariesCopier: Failed creating directory at %s",
                                newFileParentDir.getAbsolutePath());
                        // Unlike a copy failure, this aborts the whole walk. The catch below
                        // records it as a failure.
                        throw new IOException(errMsg);
                    }

                    PlayerDLog.logf("PlaybackNativeLibrariesCopier: Updating file %s", entryName);
                    BufferedOutputStream bufferedOutputStream = null;
                    try {
                        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                        // ZipInputStream signals end of stream at the end of the current entry, so
                        // only this entry's bytes are copied.
                        ByteStreams.copy(apkInputStream, bufferedOutputStream);
                        bufferedOutputStream.flush();
                    } catch (final IOException e) {
                        // A failed copy is recorded, but the remaining entries are still
                        // extracted.
                        PlayerDLog.warnf("PlaybackNativeLibrariesCopier: Failed copying library %s with %s",
                                newFile, e);
                        ok = false;
                    } finally {
                        // The true argument swallows and logs an IOException thrown on close, so a
                        // close failure does not set ok to false.
                        Closeables.close(bufferedOutputStream, true);
                    }
                }
            }
        } catch (final IOException e) {
            PlayerDLog.errorf("PlaybackNativeLibrariesCopier: Failed extracting libraries with %s", e);
            ok = false;
        } finally {
            Closeables.closeQuietly(apkInputStream);
        }
        // A package with no entries for the preferred ABI leaves nothing to load from this path.
        return ok && found;
    }

    private String getFileName(@Nonnull final String filePath) {
        final File file = new File(filePath);
        return file.getName();
    }

    /**
     * @param removeSelf If delete directory once it is empty.
     * @return A boolean value indicating whether the removal process was successful. True if the file was successfully removed, false otherwise.
     */
    private boolean removeFile(@Nonnull final File file, final boolean removeSelf) {
        boolean success = true;
        if (file.exists()) {
            // Anything that is not a regular file is treated as a directory. listFiles returns
            // null when the directory cannot be listed.
            if (!file.isFile()) {
                final File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        // Descendants are always deleted along with their own directories. Only
                        // the top-level call can keep its root.
                        if (!removeFile(child, true)) {
                            success = false;
                        }
                    }
                }
                if (removeSelf && !file.delete()) {
                    success = false;
                }
            } else {
                // A regular file is deleted, and the result of the delete is the result.
                success = file.delete();
            }
        }
        return success;
    }

    /** Returns true if the library needs updating. */
    private boolean needsInitialization(@Nonnull final String libraryPath,
                                        @Nonnull final String preferredVersionId) {
        boolean needsInit = true;
        try {
            final File sentinelFile = new File(libraryPath, LIB_SENTINEL_FILE);
            if (sentinelFile.exists()) {
                final String versionRead = Files.toString(sentinelFile, UTF_8_CHARSET);
                // The library needs update iff the version Id read from the sentinel file
                // doesn't start with that of the apk.
                needsInit = versionRead != null
                        && !versionRead.toLowerCase(Locale.US).startsWith(preferredVersionId.toLowerCase(Locale.US));
                if (needsInit) {
                    PlayerDLog.warnf("PlaybackNativeLibrariesCopier: Found sentinel file: %s which contains version %s that's"
                            + " different from the expected version %s",
                            sentinelFile.getAbsoluteFile(), versionRead, preferredVersionId);
                }
            }
            // If the sentinel file doesn't exist, we need to extract the libraries
        } catch (final IOException e) {
            // A read failure leaves needsInit true, so the path is treated as stale and
            // re-extracted.
            PlayerDLog.errorf("PlaybackNativeLibrariesCopier: Failed to read the sentinel file: %s", e);
        }
        return needsInit;
    }
}
