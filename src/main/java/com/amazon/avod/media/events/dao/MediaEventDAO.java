package com.amazon.avod.media.events.dao;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * DAO for Aloysius MediaEvents table
 */
public interface MediaEventDAO {
    /**
     * Creates a new {@link MediaEventRecord} in the database.
     */
    @Nonnull
    MediaEventRecord insert(@Nonnull final MediaEventRecord mediaEventRecord);

    /**
     * Remove a list of entries from database with the specified sequenceNumbers and appId.
     * @param appInstanceId The appInstanceId as filter
     * @param sequenceNumbers List of sequenceNumbers to remove from database
     * @return Number of entries removed
     */
    int remove(@Nonnull final String appInstanceId, @Nonnull final List<Long> sequenceNumbers);

    /**
     * Clear all the records from the source table corresponding to this DAO.
     */
    int clear();

    /**
     * @return The latest ID.
     */
    long getLatestId();

    /**
     * Used to get a rough estimate of the current database size.
     *
     * @param sampledRowSizeBytes  Sampled size of the row to use in calculation for database size
     * @param onlyWant50thPercentData The flag of the request data type
     *
     * @return Calculated database size
     */
    long fastGetDBSize(final long sampledRowSizeBytes, final boolean onlyWant50thPercentData);

    /**
     * Queries oldest media events according to passed in size
     * @param limit Size to query for
     * @return List of queried records
     */
    @Nonnull
    List<MediaEventRecord> getOldestEvents(long limit);

    /**
     * Queries events records where appInstanceId is not NULL.
     *
     * @return List of queried records whose appInstanceId is not null
     */
    @Nonnull
    List<MediaEventRecord> getNonNullAppInstanceId();

    /**
     * Backfill appInstanceId to the nullified appInstanceId col
     *
     * @param latestAppId new appInstanceId to update with
     * @return The records that are updated
     */
    @Nonnull
    List<MediaEventRecord> backfillAppInstanceId(@Nonnull final String latestAppId);
}
