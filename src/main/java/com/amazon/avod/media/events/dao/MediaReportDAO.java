package com.amazon.avod.media.events.dao;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * DAO for Aloysius reports
 */
public interface MediaReportDAO {
    /**
     * Creates a new {@link MediaReportRecord} in the database.
     * @return The new media report, with an assigned record ID.
     */
    @Nonnull
    MediaReportRecord insert(@Nonnull final MediaReportRecord mediaReportRecord);

    /**
     * @return The MediaReportRecord from the database, or null if not found
     */
    @Nullable
    MediaReportRecord getById(final long id);

    /**
     * @return The IDs of all records from the source table corresponding to this DAO
     */
    @Nonnull
    List<Long> getAllIds();

    /**
     * @return All records from the source table corresponding to this DAO
     */
    @Nonnull
    List<MediaReportRecord> getAll();

    /**
     * Clear all the records from the source table corresponding to this DAO
     */
    void clear();

    /**
     * Remove a record by id
     * @return True if the record was removed, false if it was not
     */
    boolean remove(final long id);

    /**
     * Clears the legacy media events table
     */
    void clearLegacyPersistedEventsTable();

    /**
     * Clears the legacy media events database
     */
    void clearLegacyDatabase();
}
