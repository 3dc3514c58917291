package com.amazon.avod.media.contentcache;

import com.amazon.avod.download.Downloadable;
import com.amazon.avod.media.TimeSpan;
import com.amazon.video.sdk.content.CacheLevel;
import com.amazon.video.sdk.content.CachePriority;
import com.amazon.video.sdk.player.PlaybackEnvelope;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * A CacheRecord is an abstract representation of a cache item of video content, that has been fetched by the video cache. This content may have already been
 * partially cached (signified by {@link RecordState#IN_PROGRESS}) or fully cached (signified by {@link RecordState#FULLY_CACHED}).
 *
 */
public interface CacheRecord extends Downloadable {

    /**
     * Only IN_PROGRESS marks a record that may still grow. A FULLY_CACHED record is complete, and
     * NOT_STARTED has no cached content yet.
     */
    public enum RecordState {
        NOT_STARTED,
        IN_PROGRESS,
        FULLY_CACHED,
    }

    /**
     * @return The transition state for this Record. If IN_PROGRESS, the Record is growing (more bytes are being downloaded).
     */
    public RecordState getCacheState();

    /**
     * @return The size of the Record in seconds
     */
    public TimeSpan getLastCachedTime();

    /**
     * @return The priority for the download of the video.
     */
    public int getPriority();

    /**
     * @return The {@link PlaybackEnvelope} for this record, if any.
     */
    @Nullable
    public PlaybackEnvelope getPlaybackEnvelope();

    /**
     * @return The original source for the attempted download, if the file has been cached at least once.
     */
    public String getInitialSource();

    /**
     * @return The most recent source for the attempted download, if the file has been updated
     */
    public String getLatestSource();

    /**
     * @return A Set of all the sources from which content has been requested.
     */
    public Set<String> getAllSources();

    /**
     * @return a flag with true value if it is applicable to defer a more important request for this item. False otherwise.
     */
    boolean isDeferrable();

    /**
     * @return a Date when the item was last used.
     */
    @Nullable
    public Date getLastAccessedTime();

    /**
     * @return a Date when the item was first requested.
     */
    @Nullable
    public Date getDownloadTime();

    boolean isCurrentGeneration();

    /**
     * Returns the correlation context, if one was available at time of download.
     */
    @Nullable
    String getCorrelationId();

    /**
     * Returns the cacheing level for this attempted download.
     */
    @Nullable
    CacheLevel getCacheLevel();

    /**
     * Returns the CachePriority for this download.
     */
    @Nullable
    CachePriority getCachePriority();

    @Nullable
    TimeSpan getRequestSubmissionTime();

    /**
     * Returns the Heuristic profile for this attempted download.
     */
    @Nullable
    String getHeuristicProfile();

    /**
     * The argument is a position in the title as a TimeSpan, the same type that getLastCachedTime
     * returns.
     */
    boolean beginsAtTimestamp(TimeSpan timeSpan);

    /**
     * This is a separate check from beginsAtTimestamp; each implementation defines its own
     * boundary rules for the given position.
     */
    boolean coversTimestamp(TimeSpan timeSpan);
}
