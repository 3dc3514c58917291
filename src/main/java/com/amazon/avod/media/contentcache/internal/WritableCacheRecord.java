/*
 * Holds the mutable metadata for one fragmented content-cache entry: the video specification,
 * where requests for it came from, how far it has been cached, timing, priority and licensing
 * details. The constructor starts the cached range at the content's start, and setEndTime moves
 * its end forward. getCacheState, coversTimestamp and beginsAtTimestamp derive answers from the
 * specification's start and duration together with that end. The session type comes from the
 * stream kind and the cache level, and it in turn picks the storage directory, so both values
 * shape where getStoragePath points.
 */
package com.amazon.avod.media.contentcache.internal;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.download.Downloadable;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.userdownload.PVDownloadsPlayerShim;
import com.amazon.video.sdk.content.CacheLevel;
import com.amazon.video.sdk.content.CachePriority;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WritableCacheRecord implements CacheRecord {

    private VideoSpecification mSpecification;
    private String mInitialSource;
    private String mLatestSource;
    /**
     * Starts as an empty HashSet; setAllSources replaces the set object itself, so later addSource
     * calls go into whatever set was passed in.
     */
    private Set<String> mAllSources;
    @Nullable
    private AudioVideoUrls mAudioVideoUrls;
    /** The last time the URL request was submitted */
    private TimeSpan mRequestSubmittedTime;
    /**
     * This is the end time of the range cached on disk.
     */
    private TimeSpan mLastCachedTime;
    /**
     * Defaults to CacheLevel.MAX; together with the stream kind it decides the session type and
     * therefore the storage path.
     */
    private CacheLevel mCacheLevel;
    private Date mDownloadTime;
    private Date mLastAccessedTime;
    private Map<String, String> mSessionContext;
    private Downloadable.DownloadableState  mState;
    private CachePriority mCachePriority;
    private String mHeuristicProfile;
    private int mPriority;
    /**
     * Raised by incrementAttemptCount and overwritten by setNumberOfAttempts.
     */
    private int mAttempts;
    /**
     * Size in kilobytes, kept as given by setFilesizeKb.
     */
    private long mFilesizeKb;
    private boolean mIsLicensable;
    private boolean mIsDeferrable;
    private String mOfflineKeyId;
    private String mCorrelationId;
    private PlaybackEnvelope mPlaybackEnvelope;

    /**
     * Used only by toString to render the download and last-access dates.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    public WritableCacheRecord(@Nonnull VideoSpecification videoSpecification, 
                               @Nonnull Map<String, String> sessionContext) {
        mAllSources = new HashSet<>();
        mCacheLevel = CacheLevel.MAX;
        // mSpecification must be assigned before setEndTime below, because setEndTime reads the
        // specification's start time for its precondition.
        mSpecification = videoSpecification;
        mSessionContext = sessionContext;
        
        // Nothing is cached yet, so the cached range ends where the content starts.
        setEndTime(videoSpecification.getStartTime());
    }
    
    @Override
    public String toString() {
        // The two date fields are formatted only when set, and appear as null otherwise.
        return MoreObjects.toStringHelper(this)
                .add("titleId", mSpecification.getTitleId())
                .add("isTrailer", mSpecification.isTrailer())
                .add("initialSource", mInitialSource)
                .add("latestSource", mLatestSource)
                .add("startTime", mSpecification.getStartTime())
                .add("endTime", mLastCachedTime)
                .add("downloadtime", mDownloadTime != null ? dateFormat.format(mDownloadTime) : null)
                .add("lastAccessTime", mLastAccessedTime != null ? dateFormat.format(mLastAccessedTime) : null)
                .add("isCurrentGeneration", isCurrentGeneration())
                .add("priority", mPriority)
                .add("isLicensable", mIsLicensable)
                .add("audioTrackIds", mSpecification.getAudioTrackIds())
                .add("allSources", mAllSources)
                .add("isDeferrable", mIsDeferrable)
                .add("cacheLevel", mCacheLevel)
                .add("offlineKeyId", mOfflineKeyId)
                .add("audioVideoUrls", mAudioVideoUrls)
                .add("filesizeKb", mFilesizeKb)
                .add("correlationId", mCorrelationId)
                .add("cachePriority", mCachePriority)
                .add("heuristicProfile", mHeuristicProfile)
                .toString();
    }
    
    @Override
    @Nonnull
    public VideoSpecification getSpecification() {
        return mSpecification;
    }
    
    @Override
    @Nonnull
    public Map<String, String> getSessionContext() {
        return mSessionContext;
    }
    
    public void setSpecification(@Nonnull final VideoSpecification videoSpecification) {
        // A null specification throws NullPointerException and leaves the current one in place.
        mSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
    }
    
    @Override
    @Nullable
    public DrmScheme getDrmScheme() {
        return null;
    }

    @Override
    @Nullable
    public RendererSchemeType getRendererSchemeType() {
        return null;
    }
    
    @Override
    @Nonnull
    public File getStoragePath() {
        // The path is built as global shared dir / data partition of the current session type /
        // specification's unique identifier, so it changes if the cache level or specification
        // changes later.
        StorageHelper storageHelper = PVDownloadsPlayerShim.getInstance().getStorageHelper();
        final File sessionPath = new File(storageHelper.getGlobalSharedDir(), getSessionType().getDataPartition());
        return new File(sessionPath, getSpecification().getUniqueIdentifier());
    }

    @Override
    @Nullable
    public Date getDownloadTime() {
        return mDownloadTime;
    }

    @Override
    @Nullable
    public Date getLastAccessedTime() {
        return mLastAccessedTime;
    }


    @Override
    @Nonnull
    public ContentSessionType getSessionType() {
        // A live stream goes to the live cache unless the level is ULTRA_DATA_SAVER, in which case
        // it is treated like ordinary content.
        if (mSpecification.isLiveStream()
                && mCacheLevel != CacheLevel.ULTRA_DATA_SAVER) {
            return ContentSessionType.LIVE_CACHE;
        }
        return ContentSessionType.CONTENT_CACHE;
    }

    @Override
    public AudioVideoUrls getAudioVideoUrls() {
        return mAudioVideoUrls;
    }
    
    @Override
    @Nonnull
    public Downloadable.DownloadableState getDownloadableState() {
        return mState;
    }

    @Override
    @Nonnull
    public DownloadStoreType getDownloadStoreType() {
        return DownloadStoreType.FRAGMENTED;
    }

    @Override
    public TimeSpan getLastCachedTime() {
        return mLastCachedTime;
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public String getInitialSource() {
        return mInitialSource;
    }

    @Override
    public String getLatestSource() {
        return mLatestSource;
    }

    @Override
    @Nonnull
    public Set<String> getAllSources() {
        // Returns the live set rather than a copy, so callers that change it change this record.
        return mAllSources;
    }

    @Override
    public boolean isDeferrable() {
        return mIsDeferrable;
    }

    @Override
    @Nullable
    public CacheLevel getCacheLevel() {
        return mCacheLevel;
    }

    @Override
    @Nullable
    public String getCorrelationId() {
        return mCorrelationId;
    }

    @Override
    @Nullable
    public PlaybackEnvelope getPlaybackEnvelope() {
        return mPlaybackEnvelope;
    }
    
    @Override
    @Nullable
    public CachePriority getCachePriority() {
        return mCachePriority;
    }

    @Override
    @Nullable
    public TimeSpan getRequestSubmissionTime() {
        return mRequestSubmittedTime;
    }
    
    @Override
    @Nullable
    public String getHeuristicProfile() {
        return mHeuristicProfile;
    }
    
    @Override
    public boolean coversTimestamp(final TimeSpan timestamp) {
        // The covered range is half-open [start, start + duration): with start 60s and duration
        // 120s, timestamps 60s and 179s are covered but 180s is not.
        final TimeSpan offset = getSpecification().getStartTime();
        final Range<TimeSpan> offsetRange = Range.closedOpen(
                offset, TimeSpan.add(offset, getSpecification().getDuration()));
        return offsetRange.contains(timestamp);
    }

    @Override
    public boolean beginsAtTimestamp(final TimeSpan timestamp) {
        // Compares only the total seconds of the specification's start time and the given
        // timestamp.
        return getSpecification().getStartTime().getTotalSeconds() == timestamp.getTotalSeconds();
    }
    
    @Override
    public RecordState getCacheState() {
        final TimeSpan startTime = getSpecification().getStartTime();
        final TimeSpan endTime = TimeSpan.add(startTime, getSpecification().getDuration());
        // Falls back to the start time if no end has been recorded, which reads as NOT_STARTED.
        final TimeSpan lastCachedTime = MoreObjects.firstNonNull(mLastCachedTime, startTime);
        
        // With start 0s and duration 600s, a last cached time of 600s or more is FULLY_CACHED,
        // 300s is IN_PROGRESS and 0s is NOT_STARTED.
        if (lastCachedTime.greaterThanEquals(endTime)) {
            return RecordState.FULLY_CACHED;
        }
        if (lastCachedTime.greaterThan(startTime)) {
            return RecordState.IN_PROGRESS;
        }
        return RecordState.NOT_STARTED;
    }

    @Override
    public boolean isCurrentGeneration() {
        // Every state except TOMBSTONED counts as current, including a state that was never set.
        return getDownloadableState() != Downloadable.DownloadableState.TOMBSTONED;
    }

    @Override
    public boolean isLicensable() {
        return mIsLicensable;
    }
    
    @Override
    public String getQosNote() {
        // Uses Locale.US so the text does not vary with the device locale; an unset latest source
        // prints as "null".
        return String.format(Locale.US, "Latest request source: %s", mLatestSource);
    }
    
    public int getNumberOfAttempts() {
        return mAttempts;
    }
    
    public long getFilesizeKB() {
        return mFilesizeKb;
    }
    
    public void setEndTime(final TimeSpan endTime) {
        // Rejects an end before the specification's start with IllegalArgumentException; an end
        // equal to the start is allowed and means nothing is cached.
        Preconditions.checkArgument(endTime.greaterThanEquals(mSpecification.getStartTime()));
        mLastCachedTime = endTime;
    }

    public void setAudioVideoUrls(@Nullable final AudioVideoUrls urls) {
        mAudioVideoUrls = urls;
    }

    public void setState(final Downloadable.DownloadableState state) {
        mState = state;
    }

    public void setPriority(final int priority) {
        mPriority = priority;
    }

    public void setInitialSource(final String initialSource) {
        mInitialSource = initialSource;
    }

    public void setLatestSource(final String latestSource) {
        mLatestSource = latestSource;
    }

    public void addSource(final String source) {
        // A source already in the set is not added again.
        mAllSources.add(source);
    }

    public void setAllSources(final Set<String> allSources) {
        mAllSources = allSources;
    }

    public void setNumberOfAttempts(final int attempts) {
        mAttempts = attempts;
    }

    public void setFilesizeKb(final long filesizeKb) {
        mFilesizeKb = filesizeKb;
    }
    
    public void setIsLicensable(final boolean isLicensable) {
        mIsLicensable = isLicensable;
    }

    public void setDownloadTime(@Nullable final Date downloadTime) {
        mDownloadTime = downloadTime;
    }

    public void setLastAccessedTime(@Nullable final Date lastAccessedTime) {
        mLastAccessedTime = lastAccessedTime;
    }

    public void incrementAttemptCount() {
        // No upper bound is applied here.
        mAttempts++;
    }

    @Override
    public boolean isEquivalent(Downloadable other) {
        // Since equals is not overridden here, this uses Object identity, so a record is
        // equivalent only to itself.
        return equals(other);
    }

    public void setDeferrable(boolean isDeferrable) {
        mIsDeferrable = isDeferrable;
    }

    public void setCacheLevel(@Nonnull final CacheLevel level) {
        // The level can never become null, so getSessionType can always compare it.
        mCacheLevel = Preconditions.checkNotNull(level, "cacheLevel cannot be null");
    }

    public void setCorrelationId(@Nullable final String id) {
        mCorrelationId = id;
    }

    public void setPlaybackEnvelope(@Nullable final PlaybackEnvelope playbackEnvelope) {
        mPlaybackEnvelope = playbackEnvelope;
    }

    public void setCachePriority(@Nullable final CachePriority priority) {
        mCachePriority = priority;
    }

    public void setRequestSubmittedTime(@Nullable final TimeSpan requestSubmittedTime) {
        mRequestSubmittedTime = requestSubmittedTime;
    }
    
    public void setHeuristicProfile(@Nullable final String heuristicProfile) {
        mHeuristicProfile = heuristicProfile;
    }

    @Override
    @Nullable
    public String getOfflineKeyId() {
        return mOfflineKeyId;
    }

    public void setOfflineKeyId(@Nullable final String keyId) {
        mOfflineKeyId = keyId;
    }
}
