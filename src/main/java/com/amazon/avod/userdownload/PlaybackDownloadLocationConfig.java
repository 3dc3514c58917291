package com.amazon.avod.userdownload;

import amazon.android.config.ConfigBase;

import android.util.Pair;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * For UserDownloadService to handle configuration items relating to file storage location for downloaded assets.
 * </p>
 */
public class PlaybackDownloadLocationConfig extends ConfigBase {
    private final StorageHelper mStorageHelper;
    private UserDownloadLocation mDownloadLocation;
    private String mPlaybackDownloadRootPrefix;

    public PlaybackDownloadLocationConfig(@Nonnull final StorageHelper storageHelper) {
        super("com.amazon.avod.userdownload.DownloadLocationConfig");
        this.mStorageHelper = Preconditions.checkNotNull(storageHelper, "storageHelper");
        // The defaults are internal storage and an empty prefix, which rootPrefixAnnotate treats
        // as no extra directory.
        mDownloadLocation = UserDownloadLocation.INTERNAL_STORAGE;
        mPlaybackDownloadRootPrefix = "";
    }

    /**
     * <p>
     * Convert a given download title ID to the relative path for where the download related files are stored.
     * </p>
     *
     * @param titleId The ID for the title to be downloaded
     * @return The relative path
     */
    @Nonnull
    public File getRelativePathFromTitleId(@Nonnull final String titleId) {
        Preconditions.checkNotNull(titleId, "titleId");
        // The cast selects the File(String, String) constructor; with a null parent the result is
        // just the child as a relative path. The random UUID makes every call return a new name,
        // such as "B0ABC-<uuid>", so callers must store the result rather than recompute it.
        return new File((String) null, titleId + "-" + UUID.randomUUID());
    }

    /**
     * <p>
     * Used to to derive the title ID given a download file path, on a best-effort basis.
     * </p>
     *
     * @param relativePath The relative path for the download file location
     * @return The best-effort title ID
     */
    @Deprecated
    @Nonnull
    public static String getBestEffortTitleIdFromRelativePath(@Nonnull final String relativePath) {
        Preconditions.checkNotNull(relativePath, "relativePath");
        final String[] downloadLocationTokens = relativePath.split("-");
        // The last five dash-separated tokens are dropped; anything shorter is returned unchanged
        final int indexOfTitleId = downloadLocationTokens.length - 5;
        // With five or fewer tokens there is nothing before a UUID suffix, so the input is
        // returned whole.
        if (indexOfTitleId <= 0) {
            return relativePath;
        }
        return Joiner.on('-').join(Lists.newArrayList(downloadLocationTokens).subList(0, indexOfTitleId));
    }

    /**
     * <p>
     * Return the absolute path, if available, given a download location and a relative path.
     * </p>
     *
     * @param location {@link UserDownloadLocation} representing where a {@link PlaybackDownload} is stored on disk
     * @param relativePath Relative path to storage location for episode for episode on given {@link UserDownloadLocation}
     * @return The absolute path to download location if it is available, else {@link Optional#absent()}
     */
    @Nonnull
    public Optional<File> getAbsoluteStoragePathIfAvailable(@Nonnull final UserDownloadLocation location,
            @Nullable final File relativePath) {
        if (relativePath == null) {
            return Optional.absent();
        }
        // An absolute path is returned as is, without looking at location, which may then be null.
        if (relativePath.isAbsolute()) {
            return Optional.of(relativePath);
        }

        Preconditions.checkNotNull(location, "location");

        // The root is absent when the location has no directory on this device, for example
        // SD_CARD with no external download directory.
        final File downloadRoot = getDownloadRoot(location).orNull();
        if (downloadRoot == null) {
            PlayerDLog.warnf("DWNLD_SDK Unable to get absolute storage path for a download on %s", location.getPersistenceName());
            return Optional.absent();
        }
        return Optional.of(new File(downloadRoot, relativePath.getPath()));
    }

    /**
     * <p>
     * Return the absolute path and location for a download based on what storage locations are available to write to
     * the given relative path.
     * </p>
     *
     * @param location Preferred {@link UserDownloadLocation} where the download is ideally stored.
     * @param relativePath Path for storage directory relative to download root
     * @return Resolved absolute path and {@link UserDownloadLocation} available on the current device
     */
    @Nonnull
    public Pair<UserDownloadLocation, File> getBestAvailableAbsolutePath(final @Nonnull UserDownloadLocation location,
            final @Nonnull File relativePath) {
        Preconditions.checkNotNull(location, "location");
        Preconditions.checkNotNull(relativePath, "relativePath");
        final UserDownloadLocation targetLocation = getBestAvailableLocation(location);
        // If the root is absent, this falls back to the internal download directory without the
        // root prefix. The returned location is still targetLocation.
        final File downloadRoot = getDownloadRoot(targetLocation).or(mStorageHelper.getInternalPlaybackDownloadDir());

        return Pair.create(targetLocation, new File(downloadRoot, relativePath.getPath()));
    }

    @Nonnull
    public UserDownloadLocation getPreferredDownloadLocation() {
        return mDownloadLocation;
    }

    /**
     * <p>
     * Set the desired download location. If not available, another location will be used.
     * </p>
     *
     * @param preferredDownloadLocation The preferred {@link UserDownloadLocation}
     */
    public void setPreferredDownloadLocation(final UserDownloadLocation preferredDownloadLocation) {
        // This is only a preference; getBestAvailableLocation decides the location actually used.
        this.mDownloadLocation = preferredDownloadLocation;
    }

    @Nonnull
    public String getDownloadLocationRootPrefix() {
        return mPlaybackDownloadRootPrefix;
    }

    public void setDownloadLocationRootPrefix(@Nonnull final String rootPrefix) {
        // An empty prefix means no subdirectory is added under each base directory.
        mPlaybackDownloadRootPrefix = Preconditions.checkNotNull(rootPrefix, "rootPrefix");
    }

    /**
     * <p>
     * Gets the best available location given the preferred location and availability of storage.
     * </p>
     *
     * @param preferredLocation Preferred {@link UserDownloadLocation}
     * @return Available {@link UserDownloadLocation}
     */
    @Nonnull
    private UserDownloadLocation getBestAvailableLocation(@Nonnull final UserDownloadLocation preferredLocation) {
        Preconditions.checkNotNull(preferredLocation, "preferredLocation");
        // SD card is used only when it is preferred and its directory exists. Otherwise emulated
        // storage wins whenever it is enabled, even over a preferred internal location.
        if (preferredLocation == UserDownloadLocation.SD_CARD && mStorageHelper.getExternalPlaybackDownloadDir().isPresent()) {
            return UserDownloadLocation.SD_CARD;
        }
        if (shouldDownloadToEmulatedStorage()) {
            return UserDownloadLocation.EMULATED_STORAGE;
        }
        return UserDownloadLocation.INTERNAL_STORAGE;
    }

    /**
     * <p>
     * Gets the absolute path serving as the root for a download of a particular {@link UserDownloadLocation}
     * </p>
     *
     * @param location The {@link UserDownloadLocation}
     * @return Greatest common ancestor directory for the Download location
     */
    @Nonnull
    private Optional<File> getDownloadRoot(@Nonnull final UserDownloadLocation location) {
        if (location == UserDownloadLocation.INTERNAL_STORAGE) {
            return rootPrefixAnnotate(mStorageHelper.getInternalPlaybackDownloadDir());
        }
        if (location == UserDownloadLocation.EMULATED_STORAGE) {
            return rootPrefixAnnotate(mStorageHelper.getEmulatedPlaybackDownloadDir());
        }
        if (location == UserDownloadLocation.SD_CARD) {
            return rootPrefixAnnotate(mStorageHelper.getExternalPlaybackDownloadDir().orNull());
        }
        // Any other location has no root.
        return Optional.absent();
    }

    /**
     * <p>
     * Appends the root prefix to the base directory
     * </p>
     *
     * @param baseDirectory Base root directory absolute path
     * @return Greatest common ancestor directory for the Download location
     */
    private Optional<File> rootPrefixAnnotate(@Nullable final File baseDirectory) {
        if (baseDirectory == null) {
            return Optional.absent();
        }
        if (Strings.isNullOrEmpty(mPlaybackDownloadRootPrefix)) {
            return Optional.of(baseDirectory);
        }
        // For example, base /data/dl with prefix "p" gives /data/dl/p.
        return Optional.of(new File(baseDirectory, mPlaybackDownloadRootPrefix));
    }

    /**
     * Determines whether we should store downloads on emulated storage based on user settings and device capability.
     *
     * @return true if the app should store downloads on emulated storage, false otherwise.
     */
    private boolean shouldDownloadToEmulatedStorage() {
        // This needs both the general config setting and a device whose external storage is
        // emulated.
        return GeneralDownloadConfig.getInstance().shouldDownloadToEmulatedStorage() && mStorageHelper.isExternalStorageEmulated();
    }

}
