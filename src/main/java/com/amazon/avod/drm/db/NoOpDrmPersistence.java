/*
 * Meets DrmPersistence without storing anything: writes are discarded and both lookups return an
 * empty set, never null, whatever was upserted before.
 */
package com.amazon.avod.drm.db;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A no-op implementation of the {@link DrmPersistence} interface.
 */
public class NoOpDrmPersistence implements DrmPersistence {

    @Override
    public void upsertToDrmPersistence(@Nonnull final String asin, @Nonnull final DrmRecord record) {
        // no-op
    }

    @Nonnull
    @Override
    public Set<DrmPersistenceInfo> getLicenseRecordsFromDrmPersistence(@Nonnull final String asin) {
        // Collections.emptySet is immutable, so a caller adding to the result gets
        // UnsupportedOperationException.
        return Collections.emptySet();
    }

    @Nonnull
    @Override
    public Set<DrmPersistenceInfo> getAllRecords() {
        return Collections.emptySet();
    }

}
