/*
 * Wraps a manifest so that a newer copy can be swapped in during playback while callers keep
 * holding one object. newManifest wraps each stream of the original manifest, in order, in a
 * refreshable stream index (image streams use the image variant), and the constructor points the
 * video, subtitle and image shortcuts at those wrappers. refresh takes the write lock, may
 * validate the new manifest, posts an event for the first new video period, stores the new
 * manifest, feeds each new stream into the existing wrapper at the same position, and releases
 * whichever manifest is not kept. Reads either hold the read lock, return values cached from the
 * first manifest, or go through getLatestManifest. The cached values (stream count, HD and HDR
 * flags, availability start, front margin and update period) are never updated by refresh.
 */
package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.QATriggerManifestSimulation;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Thin simple wrapper around a {@link Manifest} that exposes reading into the underlying object in a
 * thread-safe manner so that the underlying {@link Manifest} can be replaced on refresh.
 *
 * Underlying streams maintained in the refreshable manifest are wrapped and synced like {@link RefreshableStreamIndex} types.
 *
 */
public class RefreshableManifest implements Manifest {
    /**
     * Many readers may hold this lock at once, while refresh holds it alone; because it is
     * reentrant, the recursive retry in getAudioStream can take the read lock again on the same
     * thread.
     */
    private final ReadWriteLock mLock = new ReentrantReadWriteLock();

    /**
     * Each shortcut holds the last wrapper of its type found by refreshStreamIndexTypes, or null
     * if no wrapper of that type was ever seen; the getters read it without the lock.
     */
    private final AtomicReference<StreamIndex> mVideoStreamIndex = new AtomicReference<>(null);
    private final AtomicReference<StreamIndex> mSubtitleStreamIndex = new AtomicReference<>(null);
    private final AtomicReference<StreamIndex> mImageStreamIndex = new AtomicReference<>(null);

    /**
     * Wrappers in the same order as the streams of the first manifest; the list object is never
     * replaced, and refresh updates its entries by position.
     */
    private final List<RefreshableStreamIndex> mRefreshableStreamIndices;
    /**
     * The manifest currently in use; it is set only inside refresh, while the write lock is held.
     */
    private AtomicReference<Manifest> mLatestManifest;



    /**
     * Snapshot from the first manifest, so getNumStreams keeps returning this count even when a
     * refresh brings a different one.
     */
    private final int mNumStreams;
    private final boolean mIsHD;
    private final boolean mIsHdr;
    private final long mAvailabilityStartTimeMillis;
    private final TimeSpan mSuggestedFromMargin;
    private final TimeSpan mMinUpdatePeriod;
    private final ContentManagementEventBus mContentManagementEventBus;

    /*
     * Only used in debug configurations for simulating a stale manifest on refresh.
     */
    private final boolean mIsDebugConfigurationEnabled;
    /**
     * Consulted on each refresh, and only when the debug configuration flag was set at
     * construction.
     */
    private final QATriggerManifestSimulation mQATriggerManifestSimulation;

    /**
     * Whether {@link #mLock} read lock should be used while reading the latest manifest in
     * {@link #getLatestManifest()}.
     */
    private final boolean mShouldUseReadLockInRefreshableManifest;

    /**
     * Both configuration flags are read once here, so later configuration changes do not affect an
     * existing instance. The event bus is not checked here; newManifest checks it.
     */
    private RefreshableManifest(@Nonnull final Manifest originalManifest,
                                @Nonnull final List<RefreshableStreamIndex> refreshableStreamIndices,
                                @Nonnull final ContentManagementEventBus contentManagementEventBus) {

        this.mRefreshableStreamIndices = Preconditions.checkNotNull(refreshableStreamIndices, "refreshableStreamIndices");
        this.mLatestManifest = new AtomicReference<>(Preconditions.checkNotNull(originalManifest, "originalManifest"));
        this.mNumStreams = mLatestManifest.get().getNumStreams();
        this.mIsHD = mLatestManifest.get().isHD();
        this.mIsHdr = mLatestManifest.get().isHdr();
        this.mAvailabilityStartTimeMillis = mLatestManifest.get().getAvailabilityStartTimeMillis();
        this.mSuggestedFromMargin = mLatestManifest.get().getSuggestedFrontMargin();
        this.mMinUpdatePeriod = mLatestManifest.get().getMinimumUpdatePeriod();
        this.mContentManagementEventBus = contentManagementEventBus;
        this.mIsDebugConfigurationEnabled = Framework.isDebugConfigurationEnabled();
        this.mQATriggerManifestSimulation = QATriggerManifestSimulation.getInstance();
        this.mShouldUseReadLockInRefreshableManifest = SmoothStreamingPlaybackConfig.INSTANCE.shouldUseReadLockInRefreshableManifest();

        // Must run after mRefreshableStreamIndices is assigned, because it scans that list to fill
        // the type shortcuts.
        refreshStreamIndexTypes();
    }

    /**
     * Creates a new {@link RefreshableManifest} wrapping the supplied {@link Manifest} and initializing
     * internal refreshable stream indices as required.
     */
    @Nonnull
    public static RefreshableManifest newManifest(@Nonnull final Manifest originalManifest, @Nonnull final ContentManagementEventBus contentManagementEventBus) {
        // Both arguments are checked before any wrapper is built, so a null argument creates
        // nothing.
        Preconditions.checkNotNull(originalManifest, "originalManifest");
        Preconditions.checkNotNull(contentManagementEventBus, "contentManagementEventBus");

        // The ArrayList capacity is only a sizing hint; the list grows if getStreams returns more
        // entries.
        final List<RefreshableStreamIndex> wrappedStreamIndices = Lists.newArrayListWithCapacity(originalManifest.getNumStreams());

        for (final StreamIndex streamIndex : originalManifest.getStreams()) {
            // Image streams get the image wrapper so callers can use the image-specific reads;
            // every other type gets the general wrapper. The order of getStreams is kept, and
            // refresh relies on it when it matches streams by position.
            wrappedStreamIndices.add(streamIndex.getType() == StreamType.IMAGE
                    ? new RefreshableImageStreamIndex(streamIndex)
                    : new RefreshableStreamIndex(streamIndex));
        }

        return new RefreshableManifest(originalManifest, wrappedStreamIndices, contentManagementEventBus);
    }

    /**
     * Atomically refreshes the underlying {@link Manifest} and all of its underlying {@link RefreshableStreamIndex}
     * instances that this {@link RefreshableManifest} manifest maintains.
     */
    public void refresh(@Nonnull final Manifest updatedManifest, @Nullable final RefreshableManifestValidator manifestValidator,
            @Nonnull final ContentUrl updatedContentUrl, final long currentPlaybackPositionMillis)
            throws ContentException {
        // Passes false for isManifestHermesDio, so the validator is never run when refresh is
        // called through this overload.
        refresh(updatedManifest, manifestValidator, false, updatedContentUrl, currentPlaybackPositionMillis);
    }

    /**
     * Atomically refreshes the underlying {@link Manifest} and all of its underlying {@link RefreshableStreamIndex}
     * instances that this {@link RefreshableManifest} manifest maintains.
     */
    public void refresh(@Nonnull final Manifest updatedManifest, @Nullable final RefreshableManifestValidator manifestValidator,
            final boolean isManifestHermesDio, @Nonnull final ContentUrl updatedContentUrl, final long currentPlaybackPositionMillis)
            throws ContentException {
        // A null manifest or URL fails here, before the lock is taken.
        Preconditions.checkNotNull(updatedManifest, "manifest");
        // Wait to acquire the lock as late as possible so as to expose the smallest possible window
        // of time for competing reads
        Preconditions.checkNotNull(updatedContentUrl, "currentContentUrl");
        // From here on, reads that take the read lock wait until the finally block unlocks.
        mLock.writeLock().lock();
        // Remembered so that the finally block can tell which of the two manifests is no longer
        // used.
        Manifest originalManifest = mLatestManifest.get();
        Manifest manifestToBeUsed = originalManifest;

        // In debug builds, the QA simulation can keep the current manifest in place of the new
        // one, so the refresh behaves as if the server had returned a stale manifest; outside
        // debug, the updated manifest is always used.
        if (mIsDebugConfigurationEnabled) {
            if (mQATriggerManifestSimulation.shouldEnableManifestStore()) {
                PlayerDLog.logf("manifestToUse: Replace the actual manifest with previous manifest in order to simulate "
                        + "stale manifest");
                manifestToBeUsed = originalManifest;
            } else {
                manifestToBeUsed = updatedManifest;
            }
        } else {
            manifestToBeUsed = updatedManifest;
        }

        try {
            // Validation runs only when a validator is given, the caller marks the manifest as
            // Hermes Dio, and the current manifest is dynamic. If it throws a ContentException,
            // mLatestManifest is still the original, so the finally block releases updatedManifest
            // and keeps the original in use.
            if (manifestValidator != null && isManifestHermesDio && mLatestManifest.get().isDynamic()) {
                manifestValidator.validate(mLatestManifest.get(), manifestToBeUsed, updatedContentUrl,
                        currentPlaybackPositionMillis);
            }

            // triggerNewVideoPeriodEvents must be triggered before any state change to our original manifest/streams
            triggerNewVideoPeriodEventsBasedOnManifestRefresh(mLatestManifest.get(), manifestToBeUsed, mContentManagementEventBus);
            // After this set, every mLatestManifest.get() in this method returns the new manifest.
            mLatestManifest.set(manifestToBeUsed);

            // Update the existing refreshable stream indices
            final int numStreamIndexRefresh = Math.min(mLatestManifest.get().getNumStreams(), mRefreshableStreamIndices.size());
            // Stream i of the new manifest refreshes wrapper i. With 4 wrappers and a new manifest
            // of 5 streams, the fifth stream is ignored; with a new manifest of 3 streams, the
            // fourth wrapper keeps its previous index.
            for (int streamIndex = 0; streamIndex < numStreamIndexRefresh; ++streamIndex) {
                mRefreshableStreamIndices.get(streamIndex).refresh(mLatestManifest.get().getStreams().get(streamIndex));
            }

            // The wrappers may report different types after the refresh, so the shortcuts are
            // pointed again.
            refreshStreamIndexTypes();
        } finally {
            /*
             * Check if the manifest was reassigned to updated manifest or simulated old manifest, we simply release manifest object
             * we are not using.
             */
            if (mLatestManifest.get() != originalManifest) {
                // the updatedmanifest is used, so release original manifest
                originalManifest.release();
            } else {
                // the simulatedManifest is used, so release updated manifest
                updatedManifest.release();
            }
            // Unlocking comes last, so it happens even when validation, event posting or a stream
            // refresh throws.
            mLock.writeLock().unlock();
        }
    }

    /**
     * Only the first Manifest's and the updated one's own video streams are compared. Nothing is
     * posted when the original handle is 0 or either manifest has no video stream.
     */
    private static void triggerNewVideoPeriodEventsBasedOnManifestRefresh(@Nonnull final Manifest originalManifest,
            @Nonnull final Manifest updatedManifest, @Nonnull final ContentManagementEventBus contentManagementEventBus) {
        if (originalManifest.getManifestHandle() != 0L && originalManifest.getVideoStream() != null && updatedManifest.getVideoStream() != null){
            triggerNewVideoPeriodEventsBasedOnManifestRefresh(originalManifest.getVideoStream(), updatedManifest.getVideoStream(), contentManagementEventBus);
        }
    }


    /**
     * Posts a {@link ManifestRefreshFoundNewPeriodEvent} for the first period ID that is present in the updated
     * video stream index but not in the original one.
     */
    protected static  void triggerNewVideoPeriodEventsBasedOnManifestRefresh(@Nonnull final StreamIndex originalVideoStreamIndex,
            @Nonnull final StreamIndex updatedVideoStreamIndex, @Nonnull final ContentManagementEventBus contentManagementEventBus) {
        Preconditions.checkNotNull(contentManagementEventBus, "contentManagementEventBus");
        Preconditions.checkNotNull(originalVideoStreamIndex, "oldIndex");
        Preconditions.checkNotNull(updatedVideoStreamIndex, "newIndex");
        Preconditions.checkNotNull(originalVideoStreamIndex.getType(), "oldIndex.getType()");
        Preconditions.checkNotNull(updatedVideoStreamIndex.getType(), "newIndex.getType()");
        // A non-video index on either side throws IllegalStateException out of refresh, before the
        // new manifest is stored.
        Preconditions.checkState(originalVideoStreamIndex.getType().equals(StreamType.VIDEO), "we only test on video indexes");
        Preconditions.checkState(updatedVideoStreamIndex.getType().equals(StreamType.VIDEO), "we only test on video indexes");

        // The period IDs are copied into TreeSets, so first() later yields the smallest new ID in
        // string order. For example, "p10" sorts before "p2".
        final TreeSet<String> originalPeriodIds = new TreeSet(RefreshableManifestValidator.getPeriodIds(originalVideoStreamIndex));
        final TreeSet<String> newPeriodIds = new TreeSet(RefreshableManifestValidator.getPeriodIds(updatedVideoStreamIndex));

        if (originalVideoStreamIndex.getType() != null && updatedVideoStreamIndex.getType() != null) {
            Preconditions.checkState(originalVideoStreamIndex.getType().equals(updatedVideoStreamIndex.getType()));
        }
        // Languages are compared only when both sides have one. A mismatch throws
        // IllegalStateException, which leaves the manifest unchanged, because this runs before the
        // swap in refresh.
        if (originalVideoStreamIndex.getLanguage() != null && updatedVideoStreamIndex.getLanguage() != null) {
            Preconditions.checkState(originalVideoStreamIndex.getLanguage().equals(updatedVideoStreamIndex.getLanguage()));
        }

        // Example: original periods {p1, p2} and updated periods {p1, p2, p3, p4} give {p3, p4},
        // so a single event is posted for p3. Only one event is posted per refresh, however many
        // periods appear.
        final TreeSet<String> newPeriodIdsToEvent = findNewPeriodEventsBasedOnManifestRefresh(originalPeriodIds, newPeriodIds);
        if (!newPeriodIdsToEvent.isEmpty()) {
            final String firstNewPeriodId = newPeriodIdsToEvent.first();
            final ManifestRefreshFoundNewPeriodEvent manifestRefreshFoundNewPeriodEvent = new ManifestRefreshFoundNewPeriodEvent(
                    firstNewPeriodId, updatedVideoStreamIndex.getType(), updatedVideoStreamIndex.getLanguage());
            contentManagementEventBus.postEvent(manifestRefreshFoundNewPeriodEvent);
        }
    }

    /**
     * A null set counts as empty. The difference is taken on a copy, so neither argument is
     * modified, and the result may be empty.
     */
    private static TreeSet<String> findNewPeriodEventsBasedOnManifestRefresh(@Nullable TreeSet<String> originalPeriodIds, @Nullable TreeSet<String> newPeriodIds) {
        originalPeriodIds = originalPeriodIds == null ? new TreeSet<String>() : originalPeriodIds;
        newPeriodIds = newPeriodIds == null ? new TreeSet<String>() : newPeriodIds;

        TreeSet<String> newPeriodIdsToEvent =  new TreeSet<>(newPeriodIds);
        newPeriodIdsToEvent.removeAll(originalPeriodIds);
        return newPeriodIdsToEvent;
    }

    @Override
    public TimeSpan getDuration() {
        // Delegates to whichever manifest is current when getLatestManifest returns; the lock, if
        // taken at all, is already released when getDuration runs.
        return getLatestManifest().getDuration();
    }

    @Override
    public int getNumStreams() {
        // Returns the count cached at construction, not the current manifest's count.
        return mNumStreams;
    }

    @Nonnull
    @Override
    public List<StreamIndex> getStreams() {
        readLock();
        try {
            // Returns the wrapper list itself, through an unchecked cast. The lock covers only
            // handing out the reference; the caller iterates it after unlock, and sees the same
            // wrapper objects across refreshes.
            return (List<StreamIndex>) (List<? extends StreamIndex>) mRefreshableStreamIndices;
        } finally {
            unlock();
        }
    }

    @Nullable
    @Override
    public StreamIndex getVideoStream() {
        // No lock is needed here: the AtomicReference makes the latest shortcut visible to this
        // thread.
        return mVideoStreamIndex.get();
    }

    @Nullable
    @Override
    public StreamIndex getAudioStream(@Nonnull final String fourCC, @Nullable final String language) {
        readLock();
        try {
            Preconditions.checkNotNull(fourCC, "fourCC");

            // The sentinels make the first matching stream always win both comparisons; an index
            // of -1 means no stream matched.
            int highestAvailableBitrateIndex = -1;
            int highestAvailableBitrate = Integer.MIN_VALUE;

            int lowestAvailableBitRateIndex = -1;
            int lowestAvailableBitRate = Integer.MAX_VALUE;

            // The loop bound is the stream count cached at construction, used as an index into the
            // wrapper list.
            for (int i = 0; i < getNumStreams(); i++) {
                final StreamIndex currStreamIndex = mRefreshableStreamIndices.get(i);
                if (currStreamIndex.getType() == StreamType.AUDIO) {
                    final QualityLevel[] audioQualityLevels = currStreamIndex.getSortedQualityLevels(0);
                    if (audioQualityLevels.length <= 0) {
                        continue;
                    }

                    // Only element 0's FourCC is checked, case-insensitively. The code treats
                    // element 0 as the lowest bitrate and the last element as the highest.
                    if (fourCC.equalsIgnoreCase(audioQualityLevels[0].getFourCC())) {
                        if (language == null || language.equalsIgnoreCase(currStreamIndex.getLanguage())) {
                            final QualityLevel lowestAudioQualityLevel = audioQualityLevels[0];
                            final QualityLevel highestAudioQualityLevel = audioQualityLevels[audioQualityLevels.length - 1];

                            // Example: matching streams A (96k to 192k) and B (64k to 128k). The
                            // highest-bitrate pick is A, at 192k, and the lowest-bitrate pick is
                            // B, at 64k. Because the comparisons are strict, a tie keeps the
                            // earlier stream.
                            if (lowestAudioQualityLevel.getBitrate() < lowestAvailableBitRate) {
                                // Track the lowest-bit rate audio index (that supports the specified fourCC)
                                lowestAvailableBitRateIndex = i;
                                lowestAvailableBitRate = lowestAudioQualityLevel.getBitrate();
                            }

                            if (highestAudioQualityLevel.getBitrate() > highestAvailableBitrate) {
                                // Track the highest-bit rate audio index (that supports the specified fourCC)
                                highestAvailableBitrateIndex = i;
                                highestAvailableBitrate = highestAudioQualityLevel.getBitrate();
                            }
                        }
                    }
                }
            }

            // When this config is set, the lowest-bitrate pick replaces the highest one; with the
            // example above, B is returned.
            if (SmoothStreamingPlaybackConfig.INSTANCE.shouldSelectLowerAudioBitrates()) {
                highestAvailableBitrateIndex = lowestAvailableBitRateIndex;
            }

            // The retry passes a null language, so it recurses at most once. It re-takes the
            // reentrant read lock on the same thread. If no stream has the FourCC at all, the
            // result is null.
            if (highestAvailableBitrateIndex < 0 && language != null) {
                // Failed to find an audio stream with the requested language -> retry without
                // restricting the language
                return getAudioStream(fourCC, null);
            }

            return (highestAvailableBitrateIndex >= 0) ? mRefreshableStreamIndices.get(highestAvailableBitrateIndex)
                : null;
        } finally {
            unlock();
        }
    }

    @Nullable
    @Override
    public StreamIndex getSubtitleStream() {
        return mSubtitleStreamIndex.get();
    }

    @Nullable
    @Override
    public List<StreamIndex> getSubtitleStreamList() {
        readLock();
        try {
            // Collects every SUBTITLES wrapper in list order, whereas getSubtitleStream gives only
            // the last one. The result is an immutable list, possibly empty, and never null.
            final ImmutableList.Builder<StreamIndex> streamIndices = ImmutableList.builder();

            for (final StreamIndex streamIndex : mRefreshableStreamIndices) {
                if (streamIndex.getType() == StreamType.SUBTITLES) {
                    streamIndices.add(streamIndex);
                }
            }

            return streamIndices.build();
        } finally {
            unlock();
        }
    }

    @Nullable
    @Override
    public StreamIndex getImageStream() {
        return mImageStreamIndex.get();
    }

    @Override
    public boolean isHD() {
        return mIsHD;
    }

    @Override
    public boolean isHdr() {
        return mIsHdr;
    }

    @Override
    public boolean isEncrypted() {
        // Like the other delegating getters, this reads the current manifest rather than a cached
        // value.
        return getLatestManifest().isEncrypted();
    }

    @Nullable
    @Override
    public ProtectionHeader getProtectionHeader() {
        return getLatestManifest().getProtectionHeader();
    }

    @Override
    public void release() {
        readLock();
        try {
            // The read lock keeps refresh from swapping the manifest during the release. Only the
            // current manifest is released; the wrappers are left as they are.
            mLatestManifest.get().release();
        } finally {
            unlock();
        }
    }

    @Nullable
    @Override
    public TimeSpan getTimeshiftBufferDuration() {
        return getLatestManifest().getTimeshiftBufferDuration();
    }

    @Nonnull
    @Override
    public Set<String> getAvailableAudioLanguages(String fourCC) {
        return getLatestManifest().getAvailableAudioLanguages(fourCC);
    }

    @Nonnull
    @Override
    public Set<String> getAvailableAudioLanguagesAcrossAudioStreams() {
        return getLatestManifest().getAvailableAudioLanguagesAcrossAudioStreams();
    }

    @Override
    public long getAvailabilityStartTimeMillis() {
        return mAvailabilityStartTimeMillis;
    }

    @Nonnull
    @Override
    public TimeSpan getManifestStartTime() {
        return getLatestManifest().getManifestStartTime();
    }

    @Nonnull
    @Override
    public TimeSpan getManifestEndTime() {
        return getLatestManifest().getManifestEndTime();
    }

    @Nonnull
    @Override
    public TimeSpan getSuggestedFrontMargin() {
        // Cached from the first manifest, as are the minimum update period and the availability
        // start time.
        return mSuggestedFromMargin;
    }

    @Nonnull
    @Override
    public TimeSpan getMinimumUpdatePeriod() {
        return mMinUpdatePeriod;
    }

    @Nonnull
    @Override
    public List<StreamIndex> getSupportedAudioStreams(@Nullable final String preferredAudioLanguage, @Nonnull final List<String> supportedCodecs) {
        readLock();
        try {
            // Codec matching uses List.contains, so unlike getAudioStream it is case-sensitive.
            // The language filter is case-insensitive.
            Preconditions.checkNotNull(supportedCodecs, "supportedCodecs");

            final ImmutableList.Builder<StreamIndex> streamIndicesBuilder = ImmutableList.builder();
            for (final StreamIndex streamIndex : mRefreshableStreamIndices) {
                if (streamIndex.getType() != StreamType.AUDIO) {
                    continue;
                }

                final QualityLevel[] qualityLevels = streamIndex.getSortedQualityLevels(0);
                if (qualityLevels.length <= 0) {
                    continue;
                }

                if (supportedCodecs.contains(qualityLevels[0].getFourCC())) {
                    if (preferredAudioLanguage == null || preferredAudioLanguage.equalsIgnoreCase(streamIndex.getLanguage())) {
                        streamIndicesBuilder.add(streamIndex);
                    }
                }
            }

            final List<StreamIndex> streamIndices = streamIndicesBuilder.build();
            final List<StreamIndex> localAudioStreamIndices;
            // Example: with preferred language "de" and no German stream in a supported codec, the
            // method retries with a null language and returns every supported audio stream. An
            // empty list is returned only when no audio stream uses a supported codec.
            if (!streamIndices.isEmpty() || preferredAudioLanguage == null) {
                localAudioStreamIndices = streamIndices;
            } else {
                localAudioStreamIndices = getSupportedAudioStreams(null, supportedCodecs);
            }

            return localAudioStreamIndices;
        } finally {
            unlock();
        }
    }

    @Override
    @Nonnull
    public List<StreamIndex> getSupportedAudioStreamsWithFallback(@Nullable final String preferredAudioLanguage,
                                                                  @Nullable final String fallbackAudioLanguage,
                                                                  @Nonnull final List<String> supportedCodecs) {
        readLock();
        try {
            Preconditions.checkNotNull(supportedCodecs, "supportedCodecs");

            final ImmutableList.Builder<StreamIndex> streamIndicesBuilder = ImmutableList.builder();
            for (final StreamIndex streamIndex : mRefreshableStreamIndices) {
                if (streamIndex.getType() != StreamType.AUDIO) {
                    continue;
                }

                final QualityLevel[] qualityLevels = streamIndex.getSortedQualityLevels(0);
                if (qualityLevels.length <= 0) {
                    continue;
                }

                if (supportedCodecs.contains(qualityLevels[0].getFourCC())) {
                    if (preferredAudioLanguage == null || preferredAudioLanguage.equalsIgnoreCase(streamIndex.getLanguage())) {
                        streamIndicesBuilder.add(streamIndex);
                    }
                }
            }

            // If no preferred audio language has been specified, all audio streams should be returned
            final List<StreamIndex> streamIndices = streamIndicesBuilder.build();
            // With no preferred language, the list built above is returned as it is, even when it
            // is empty.
            if (preferredAudioLanguage == null) {
                return streamIndices;
            }

            // If preferred audio language is available, return streams with the same language. Otherwise, fall back to
            // the fallback language, or to any language if both are the same
            if (!streamIndices.isEmpty()) {
                return streamIndices;
            } else {
                // The comparison ignores case and is false for a null fallback. Preferred "en"
                // with fallback "EN" goes to any language. Preferred "de" with a null fallback
                // logs, then calls getSupportedAudioStreams(null), which also gives any language.
                // Preferred "de" with fallback "fr" tries French, then any language.
                if (!preferredAudioLanguage.equalsIgnoreCase(fallbackAudioLanguage)) {
                    PlayerDLog.logf("Live audio language %s isn't available. Fallback to %s.",
                            preferredAudioLanguage, fallbackAudioLanguage);
                    return getSupportedAudioStreams(fallbackAudioLanguage, supportedCodecs);
                } else {
                    return getSupportedAudioStreams(null, supportedCodecs);
                }
            }
        } finally {
            unlock();
        }
    }

    @Override
    public long getManifestHandle() {
        // The handle comes from the current manifest, so it can change after a refresh.
        return getLatestManifest().getManifestHandle();
    }

    @Override
    public boolean isDynamic() {
        return getLatestManifest().isDynamic();
    }

    @Override
    public boolean isMultiPeriod() {
        return getLatestManifest().isMultiPeriod();
    }

    @Override
    public boolean isPatternTemplateManifest() {
        return getLatestManifest().isPatternTemplateManifest();
    }

    @Nullable
    @Override
    public QualityLevel getHighestVideoQualityLevel() {
        return getLatestManifest().getHighestVideoQualityLevel();
    }

    @Override
    public boolean hasStitchedAds() {
        return getLatestManifest().hasStitchedAds();
    }

    @Override
    public int getNumPeriods() {
        // Period data follows the current manifest, while getNumStreams stays at the first
        // manifest's count.
        return getLatestManifest().getNumPeriods();
    }

    @Nonnull
    @Override
    public List<Long> getPeriodDurationsInMs() {
        return getLatestManifest().getPeriodDurationsInMs();
    }

    @Nullable
    @Override
    public String getContentIdForCurrentPeriod(final int periodIndex) {
        return getLatestManifest().getContentIdForCurrentPeriod(periodIndex);
    }

    @Nullable
    @Override
    public String getContentTypeForCurrentPeriod(final int periodIndex) {
        return getLatestManifest().getContentTypeForCurrentPeriod(periodIndex);
    }

    @Nullable
    @Override
    public String getCacheBreadthForCurrentPeriod(final int periodIndex) {
        return getLatestManifest().getCacheBreadthForCurrentPeriod(periodIndex);
    }

    @Nullable
    @Override
    public String getCacheDurationForCurrentPeriod(final int periodIndex) {
        return getLatestManifest().getCacheDurationForCurrentPeriod(periodIndex);
    }

    private Manifest getLatestManifest() {
        // The flag is fixed at construction. Without it, the atomic read still sees the latest
        // stored manifest but does not wait for a refresh in progress; with it, the read waits for
        // the write lock to be released. In both cases the caller uses the returned manifest after
        // any lock is dropped.
        if (!mShouldUseReadLockInRefreshableManifest) {
            return mLatestManifest.get();
        }

        readLock();
        try {
            return mLatestManifest.get();
        } finally {
            unlock();
        }
    }

    // Acquires the refreshable manifest's read lock
    private void readLock() {
        mLock.readLock().lock();
    }

    // Releases the refreshable manifest's read lock
    private void unlock() {
        // Releases only the read lock; every readLock call in this class is paired with this in a
        // finally block.
        mLock.readLock().unlock();
    }

    /**
     * For each type, the last matching wrapper in list order wins. A type with no match leaves its
     * previous shortcut in place rather than resetting it to null.
     */
    private void refreshStreamIndexTypes() {
        // Refresh any stream index type specific references that are provided by this manifest
        for (final RefreshableStreamIndex refreshStreamIndex : mRefreshableStreamIndices) {
            if (refreshStreamIndex.getType() == StreamType.VIDEO) {
                mVideoStreamIndex.set(refreshStreamIndex);
            }

            if (refreshStreamIndex.getType() == StreamType.SUBTITLES) {
                mSubtitleStreamIndex.set(refreshStreamIndex);
            }

            if (refreshStreamIndex.getType() == StreamType.IMAGE) {
                mImageStreamIndex.set(refreshStreamIndex);
            }
        }
    }
}
