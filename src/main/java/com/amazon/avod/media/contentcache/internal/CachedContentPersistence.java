package com.amazon.avod.media.contentcache.internal;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.download.Downloadable;
import com.amazon.avod.media.playback.VideoSpecification;

import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides a layer of abstraction over data layer, allowing to perform CRUD operations over
 * {@link WritableCacheRecord}s.
 */
public interface CachedContentPersistence {

    /**
     * Put one given {@link WritableCacheRecord}.
     * @param record Record to put.
     * @return true if success, false otherwise.
     */
    public boolean putRecord(WritableCacheRecord record);

    /**
     * Put a batch of {@link WritableCacheRecord}s.
     * @param records batch of records to insert.
     * @return true if success, false otherwise.
     */
    public boolean putRecordBatch(List<WritableCacheRecord> records);

    /**
     * Get the total number of records that are in cache DB.
     * @return number of records
     */
    public int getTotalRecords();

    /**
     * Return all {@link WritableCacheRecord}s which match the given spec, ignoring the start time.
     * @param videoSpecification video spec to match against.
     * @return non-null list of records.
     */
    @Nonnull
    public List<WritableCacheRecord> getRecordsIgnoringStartTime(
            VideoSpecification videoSpecification);

    /** 
     * Return the record keyed by the given {@link VideoSpecification}.
     * @param videoSpecification
     *            Video specification to be queried by.
     *
     * @return the record keyed by the given  {@link VideoSpecification} or null if none found.
     */
    public @Nullable
    WritableCacheRecord getRecordForSpec(VideoSpecification videoSpecification);

    /**
     * Never null; the list may be empty when the cache holds no records.
     */
    @Nonnull
    public List<WritableCacheRecord> getAllRecords();

    /**
     * Returns records of the given session type whose download time is before the given date. Both
     * arguments are non-null, and the result is non-null but may be empty.
     */
    @Nonnull
    public List<WritableCacheRecord> getAllRecordsOfTypeDownloadedBefore(
            @Nonnull Date downloadedDate,
            @Nonnull final ContentSessionType contentSessionType);

    /**
     * Return count of {@link WritableCacheRecord}s matching the provided state.
     * @param state {@link Downloadable.DownloadableState} to be used for checking.
     * @return number of records
     */
    public int getNumRecordsByState(final Downloadable.DownloadableState state);

    /**
     * Delete given {@link WritableCacheRecord} from cache DB.
     * @param record Record to be deleted.
     * @return true if success, false otherwise.
     */
    public boolean deleteRecord(WritableCacheRecord record);

    /**
     * Reported in kilobytes, the same unit as CacheConfig.getMaxCacheSizeInKb and
     * ClientCacheConfig.getMaxCacheSizeInKb.
     */
    public long getTotalCacheFilesizeKb();

    /**
     * Get {@link WritableCacheRecord} with cache priority set to minimum or maximum of all matching the given state
     * from the cache DB.
     * @param state the downloadable state of file being requested.
     * @param order priority ordering condition [minium | maximum].
     * @return A {@link WritableCacheRecord}, or null if one does not exist.
     */
    @Nullable
    public WritableCacheRecord getRecordByState(final Downloadable.DownloadableState state, final PriorityOrder order);

    /**
     * Get the least recently used {@link WritableCacheRecord} matching the given state from the cache DB.
     * @param state The current downloadable state to match.
     * @return A {@link WritableCacheRecord}, or null if one does not exist.
     */
    @Nullable
    public WritableCacheRecord getRecordByStateLRU(@Nonnull final Downloadable.DownloadableState state);

    /**
     * Get the {@link WritableCacheRecord} with the highest cache priority matching the given state.
     *
     * @param state the downloadable state of file being requested.
     * @return A {@link WritableCacheRecord}, or null if one does not exist.
     */
    WritableCacheRecord getHighestCachePriorityRecordByState(@Nonnull Downloadable.DownloadableState state);

    /**
     * Passed to getRecordByState. MAX selects the record with the highest cache priority among
     * those in the state, and MIN the one with the lowest.
     */
    public enum PriorityOrder { MAX, MIN }

}
