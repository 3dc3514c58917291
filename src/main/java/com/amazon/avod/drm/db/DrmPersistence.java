package com.amazon.avod.drm.db;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Store of DRM records keyed by asin. Reads never return null: when nothing is stored, both
 * getters give an empty set, as the no-op implementation does.
 */
public interface DrmPersistence {
    /**
     * Inserts or updates, and parameter validation is left to the
     * implementation.
     */
    void upsertToDrmPersistence(@Nonnull String asin, @Nonnull DrmRecord record);

    /**
     * @param asin
     *            A String representing the content asin, passed by the caller.
     * @return - a Set of DrmPersistenceInfo if the persistence service has any records regardless of DRM
     *         scheme. If there are no records we don't return null.
     */
    @Nonnull
    Set<DrmPersistenceInfo> getLicenseRecordsFromDrmPersistence(@Nonnull String asin);

    /**
     * Get all records from persistence.
     *
     * @return A {@link Set} of {@link DrmPersistenceInfo}s in the persistence store.
     */
    @Nonnull
    Set<DrmPersistenceInfo> getAllRecords();
}
