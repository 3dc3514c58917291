package com.amazon.avod.media.framework.libraries;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for figuring out the native library paths that should be used.
 */
public final class LibraryPathResolver {
    private static final String LIB_DIRECTORY_NAME = "lib";
    private static final String PRIV_LIB_DIRECTORY_NAME = "priv-lib";

    /**
     * These four fields are null when the package lookup failed. The canonical path alone is also
     * null when only canonicalization failed.
     */
    private final String mNativeLibPath;
    private final String mDataLibPath;
    private final String mCanonicalLibPath;
    private final String mPrivLibPath;
    private final List<String> mOrderedLibraryPaths;

    /**
     * Should use {@link #createResolver(Context)} instead of constructing this directly.
     */
    private LibraryPathResolver(@Nullable final String nativeLibPath,
                                @Nullable final String dataLibPath,
                                @Nullable final String canonicalLibPath,
                                @Nullable final String privLibPath,
                                @Nonnull final List<String> orderedLibraryPaths) {
        mNativeLibPath = nativeLibPath;
        mDataLibPath = dataLibPath;
        mCanonicalLibPath = canonicalLibPath;
        mPrivLibPath = privLibPath;
        mOrderedLibraryPaths = Preconditions.checkNotNull(orderedLibraryPaths, "orderedLibraryPaths");
    }

    /**
     * Use this factory method to construct resolver.
     *
     * @return A {@code LibraryPathResolver} instance.
     */
    public static LibraryPathResolver createResolver(@Nonnull final Context context) {
        // Checked once up front. Lookup failures below are only logged and never thrown.
        Preconditions.checkNotNull(context);

        String nativeLibPath = null;
        String dataLibPath = null;
        String canonicalLibPath = null;
        String privLibPath = null;

        // A NameNotFoundException leaves all four paths null. An IOException from getCanonicalPath
        // happens after the other three are set, so only the canonical path stays null.
        try {
            final PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            nativeLibPath = packageInfo.applicationInfo.nativeLibraryDir;
            // For a dataDir of "<data>", this gives "<data>/lib" and, on the next line,
            // "<data>/priv-lib".
            dataLibPath = packageInfo.applicationInfo.dataDir + File.separator + "lib";
            privLibPath = packageInfo.applicationInfo.dataDir + File.separator + "priv-lib";

            final File parentDir = new File(dataLibPath);
            // The canonical form resolves symlinks and "..", so it can differ from dataLibPath
            // even though both name the same directory.
            canonicalLibPath = parentDir.getCanonicalPath();

        } catch (final PackageManager.NameNotFoundException e) {
            PlayerDLog.warnf("LibraryPathResolver: Failed to get the package native library path: %s", e);
        } catch (final IOException e) {
            PlayerDLog.warnf("LibraryPathResolver: Failed to get the canonical path to native library: %s", e);
        }

        /**
         * Add the library paths in prioritized order:
         *
         * #1: data lib
         * #2: canonical data lib path
         * #3: native lib path (from package info)
         * #4: priv-lib path
         */
        final List<String> orderedLibraryPaths = new ArrayList<String>();
        if (dataLibPath != null) {
            orderedLibraryPaths.add(dataLibPath);
        }
        // The contains checks keep the list free of duplicates. For example, when the canonical
        // path equals dataLibPath, only the first entry is kept.
        if (canonicalLibPath != null && !orderedLibraryPaths.contains(canonicalLibPath)) {
            orderedLibraryPaths.add(canonicalLibPath);
        }
        if (nativeLibPath != null && !orderedLibraryPaths.contains(nativeLibPath)) {
            orderedLibraryPaths.add(nativeLibPath);
        }
        if (privLibPath != null && !orderedLibraryPaths.contains(privLibPath)) {
            orderedLibraryPaths.add(privLibPath);
        }

        // The list is empty only when the package lookup threw before any path was assigned.
        if (orderedLibraryPaths.isEmpty()) {
            PlayerDLog.warnf("LibraryPathResolver: OrderedLibraryPaths empty, failed to resolve any path");
        }

        return new LibraryPathResolver(nativeLibPath, dataLibPath, canonicalLibPath, privLibPath, orderedLibraryPaths);
    }

    /**
     * Returns the path that represents the package installed native library path. This might not exist on the file system.
     */
    @Nullable
    public String getNativeLibraryPath() {
        return mNativeLibPath;
    }

    /**
     * Returns <code>&lt;data&gt;/lib</code> path. This does not necessarily exist on the file system.
     */
    @Nullable
    public String getDataLibraryPath() {
        return mDataLibPath;
    }

    /**
     * Returns the canonical form of the <code>&lt;data&gt;/lib</code> path.
     */
    @Nullable
    public String getCanonicalLibraryPath() {
        return mCanonicalLibPath;
    }

    /**
     * Returns <code>&lt;data&gt;/priv-lib</code> path. This does not necessarily exist on the file system.
     */
    @Nullable
    public String getPrivateLibraryPath() {
        return mPrivLibPath;
    }

    /**
     * @return the ordered list of library paths, in descending order of priority.
     */
    @Nonnull
    public List<String> getOrderedLibraryPaths() {
        // This returns the internal list itself, so changes made by the caller change this
        // resolver's list.
        return mOrderedLibraryPaths;
    }
}
