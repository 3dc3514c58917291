package com.amazon.avod.userdownload;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Contains information on where a download is being stored.
 */
public enum UserDownloadLocation implements MetricParameter {
    /**
     * Persistence names are stored apart from the constant names, so renaming a constant does not
     * change what is written. Short names are only for logs.
     */
    INTERNAL_STORAGE(StorageHelper.StorageLocation.INTERNAL_STORAGE, "INTERNAL_STORAGE", "INTERNAL"),
    SD_CARD(StorageHelper.StorageLocation.SD_CARD, "SD_CARD", "SD"),
    EMULATED_STORAGE(StorageHelper.StorageLocation.EMULATED_STORAGE, "EMULATED_STORAGE", "EMULATED");


    private final String mPersistenceName;
    private final String mShortName;
    private final StorageHelper.StorageLocation mStorageLocation;

    private UserDownloadLocation(@Nonnull final StorageHelper.StorageLocation storageLocation, @Nonnull final String persistenceName,
                @Nonnull final String shortName) {
        this.mStorageLocation = Preconditions.checkNotNull(storageLocation, "location");
        this.mPersistenceName = Preconditions.checkNotNull(persistenceName, "persistenceName");
        this.mShortName = Preconditions.checkNotNull(shortName, "shortName");
    }

    @Nonnull
    public StorageHelper.StorageLocation getStorageLocation() {
        return mStorageLocation;
    }

    /**
     * @return The identifier used when persisting the specified UserDownloadLocation.
     */
    @Nonnull
    public String getPersistenceName() {
        return mPersistenceName;
    }

    /**
     * This should be used when examining log files (for example, in telemetry analysis).
     * <p>
     * Note that only {@link #fromPersistenceName(String)} has guaranteed backwards compatibility.
     *
     * @return A shorter name suitable for readability in logs.
     */
    @Nonnull
    public String getShortName() {
        return mShortName;
    }

    /**
     * The counterpart to {@link #getPersistenceName()}.
     *
     * @param persistenceName The identifier used when persisting the {@link UserDownloadLocation} instance.
     * @return Returns the corresponding UserDownloadLocation instance for the specified persisted ID.
     *
     * @throws IllegalArgumentException If the provided persistenceName does not map to a supported
     *         download location.
     */
    @Nonnull
    public static UserDownloadLocation fromPersistenceName(@Nonnull final String persistenceName) {
        // The match is case-sensitive, unlike UserDownloadState. An unknown name throws instead of
        // falling back to a default.
        Preconditions.checkNotNull(persistenceName, "persistenceName");

        for (final UserDownloadLocation downloadLocation : values()) {
            if (downloadLocation.getPersistenceName().equals(persistenceName)) {
                return downloadLocation;
            }
        }
        throw new IllegalArgumentException("Unsupported download location: " + persistenceName);
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return getPersistenceName();
    }
}
