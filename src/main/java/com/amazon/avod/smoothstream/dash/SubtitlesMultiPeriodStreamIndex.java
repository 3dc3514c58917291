/*
 * Presents one subtitle track that spans several DASH periods as a single stream, addressed by
 * virtual segment indices that run across all periods. The factory method and applyPeriodView
 * rebuild a list of per-period DashStreamIndex objects from the native manifest handle, register
 * each with a PeriodView builder, and cache a JSON summary. In multi-period VOD mode, each
 * period's track is matched by stream type, language and label against an identity shared through
 * the period view's synchronizer; otherwise each period's first subtitle adaptation set is taken.
 * Most queries ask the PeriodView to map a virtual index to a per-period index and stream, then
 * delegate to that stream. When the lookup throws, they fall back to a default or to the first
 * stored period, and they need an initializer to have run first.
 */
package com.amazon.avod.smoothstream.dash;

import androidx.core.util.Pair;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.smoothstream.PeriodAwareStreamIndex;
import com.amazon.avod.content.smoothstream.manifest.CacheSupplementalProperties;
import com.amazon.avod.content.smoothstream.manifest.MultiPeriodStreamIndexSynchronizer;
import com.amazon.avod.content.smoothstream.manifest.PeriodView;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.RefreshableManifestValidator;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamIndexIdentity;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.smoothstream.DashManifestUtil;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A multi-period stream index implementation for subtitle streams.
 * <p>
 * This stream index is a list of single-period stream indexes (i.e. {@link DashStreamIndex}) for the subtitle stream,
 * one per period in which a matching subtitle adaptation set is found.
 * <p>
 * It wraps over the constituent (single-period) {@link DashStreamIndex} objects through its period view, delegating
 * each call to the stream index of the period the requested segment belongs to.
 */
class SubtitlesMultiPeriodStreamIndex implements PeriodAwareStreamIndex {

    /**
     * Substituted for a period id that the manifest reports as null, so the period view builder
     * always receives a non-null id.
     */
    private static final String NULL_PERIOD_ID = "";

    /**
     * Position in mDashStreamIndices, not a manifest period number: element 0 is the first period
     * in which a subtitle adaptation set was found. That may be manifest period 2 if periods 0 and
     * 1 have none.
     */
    private static final int FIRST_PERIOD_INDEX = 0;

    /**
     * Shared empty result that getSortedQualityLevels returns when no period has a subtitle
     * stream.
     */
    private static final QualityLevel[] BLANK_QUALITIES = {};

    /**
     * Holds one entry per period that has a usable subtitle adaptation set, in period order. Each
     * initialization clears and refills it, so periods without subtitles leave no gap in the list.
     */
    private final List<DashStreamIndex> mDashStreamIndices = Lists.newLinkedList();
    /**
     * Taken from AuxiliaryCardsConfig by the shorter constructor. Together with
     * mIsSegmentListBased and mIsDynamic it selects the initialization path, and it gates headers,
     * supplemental properties and the period offset added in getChunkTimeInNanos.
     */
    private final boolean mIsInBandSubtitleSupportEnabled;
    /**
     * Passed to the PeriodView builder in initialize. It is also required for the period offset in
     * getChunkTimeInNanos and for getPeriodStartTimeMillis to answer.
     */
    private final boolean mIsSegmentListBased;

    /**
     * Stream handle of the first stored per-period index. Only initializeMultiSubtitle assigns it,
     * so after initialize it keeps the Java default of 0.
     */
    private long mFirstPeriodHandle;
    /**
     * Native handle of the parsed manifest, passed to every DashManifestJni call that enumerates
     * periods and adaptation sets.
     */
    private final long mManifestHandle;
    /**
     * Ticks per second of the manifest. It converts period start times to nanoseconds and is
     * handed to each DashStreamIndex.
     */
    private final long mManifestTimescale;
    private final DashManifestJni mManifestJni;
    private final DrmScheme mDrmScheme;
    /**
     * Read once from the manifest at construction. When true, the chunk count and duration are
     * unbounded and the last-chunk checks work differently.
     */
    private final boolean mIsDynamic;
    /**
     * Adaptation set index of this track within the reference period. It is also the key for the
     * track's identity in the stream index synchronizer, and it is written to the initialization
     * logs.
     */
    private final int mIndex;
    /**
     * Period in which mIndex is looked up when the track's identity must be registered for the
     * first time.
     */
    private final int mRefPeriodIndex;
    @Nonnull
    private final RefreshableManifestValidator.RefreshableManifestValidatorConfig mRefreshableManifestValidatorConfig;

    /**
     * Period view over the wrapped single-period stream indices; rebuilt whenever a new period view is applied.
     */
    private PeriodView mPeriodView;
    /**
     * JSON with a single StreamIndices array holding each per-period index's JSON; null until an
     * initializer has run.
     */
    private JSONObject mJsonRepresentation;
    /**
     * Label of the target track, set as a side effect of getStreamIndexIdentity.
     */
    private String mLabel;

    /**
     * Stores the inputs and reads the dynamic flag from the manifest. It does not build the
     * per-period indices, so createMultiPeriodDashIndex or applyPeriodView must run before any
     * query reads mPeriodView.
     */
    SubtitlesMultiPeriodStreamIndex(@Nonnull final DashManifestJni manifestJni,
                                    final long manifestHandle,
                                    final int refPeriodIndex,
                                    final int manifestIndex,
                                    final boolean isSegmentListBased,
                                    final long manifestTimescale,
                                    @Nonnull final DrmScheme drmScheme,
                                    @Nonnull final RefreshableManifestValidator.RefreshableManifestValidatorConfig refreshableManifestValidatorConfig,
                                    final boolean shouldCacheSupplementalPropertiesForInBandSubtitlesAndRequestMultiPeriodSubtitles) {
        mManifestJni = Preconditions.checkNotNull(manifestJni, "manifestJni");
        mManifestHandle = manifestHandle;
        mRefPeriodIndex = refPeriodIndex;
        mIndex = manifestIndex;
        mManifestTimescale = manifestTimescale;
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        mIsDynamic = manifestJni.isDynamic(mManifestHandle);
        mRefreshableManifestValidatorConfig = Preconditions.checkNotNull(refreshableManifestValidatorConfig,
                "refreshableManifestValidatorConfig");
        mIsInBandSubtitleSupportEnabled = shouldCacheSupplementalPropertiesForInBandSubtitlesAndRequestMultiPeriodSubtitles;
        mIsSegmentListBased = isSegmentListBased;
    }

    /**
     * Same as the main constructor, but reads the in-band subtitle flag from the
     * AuxiliaryCardsConfig singleton at construction time.
     */
    SubtitlesMultiPeriodStreamIndex(@Nonnull final DashManifestJni manifestJni,
                                    final long manifestHandle,
                                    final int refPeriodIndex,
                                    final int manifestIndex,
                                    final boolean isSegmentListBased,
                                    final long manifestTimescale,
                                    @Nonnull final DrmScheme drmScheme,
                                    @Nonnull final RefreshableManifestValidator.RefreshableManifestValidatorConfig refreshableManifestValidatorConfig) {
        this(manifestJni,
                manifestHandle,
                refPeriodIndex,
                manifestIndex,
                isSegmentListBased,
                manifestTimescale,
                drmScheme,
                refreshableManifestValidatorConfig,
                AuxiliaryCardsConfig.getInstance().shouldRequestInBandSubtitles());
    }

    /**
     * Initialize the stream index by adding single period stream index objects (for subtitles) to the list.
     *
     * @throws ContentException if the manifest has no periods
     */
    private void initializeMultiSubtitle(@Nonnull final PeriodView periodView) throws ContentException {
        // The synchronizer travels with the period view, so every rebuild resolves the same
        // language and label identity. The first call registers it from the reference period and
        // later calls reuse it.
        final MultiPeriodStreamIndexSynchronizer streamIndexSynchronizer = periodView.getStreamIndexSynchronizer();
        final StreamIndexIdentity targetStreamIndexIdentity = getStreamIndexIdentity(streamIndexSynchronizer);

        // Obtain handle for each period and create representation
        int periodCount = mManifestJni.getPeriodCount(mManifestHandle);
        // A manifest with no periods is rejected before the list is cleared, so the previous list
        // and period view stay intact.
        if (periodCount < 1) {
            throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST, "period count can't be zero or negative");
        }
        // The builder is seeded with the previous period view. The third argument is true here,
        // because both callers enter this method only in multi-period VOD mode.
        PeriodView.Builder periodViewBuilder = new PeriodView.Builder(
                RefreshableManifestValidator.RefreshableManifestValidatorConfig.getInstance(), periodView, isMultiPeriodVODManifest());
        // Rebuilt from scratch on every call, so indices from an earlier manifest snapshot do not
        // accumulate.
        this.mDashStreamIndices.clear();
        for (int i = 0; i < periodCount; i++) {
            // obtain period start time
            long periodHandle = mManifestJni.getPeriodHandle(mManifestHandle, i);
            String periodId = mManifestJni.getPeriodIdString(periodHandle);
            // The period start is converted from manifest timescale ticks to nanoseconds and
            // recorded with this period in the builder.
            long periodStartTimeStampNanos = TimeSpan.nanosecondsFromTimeScale(mManifestJni.getPeriodStartTime(periodHandle),
                    mManifestTimescale);

            // look for subtitle adaptation set with the same stream identity
            int manifestIndex = getMatchingStreamIndex(mManifestJni.getAvailableStreamCount(mManifestHandle, i),
                    i, (streamType, lang, label) ->
                            streamType == targetStreamIndexIdentity.getStreamType()
                                    && Objects.equal(lang, targetStreamIndexIdentity.getLanguage())
                                    && Objects.equal(label, targetStreamIndexIdentity.getLabel()));
            // Periods lacking a set with the same type, language and label are skipped, so only
            // periods that carry this track enter the view.
            if (manifestIndex < 0) {
                logStreamIndexInitialization("can't find matching subtitle adaptation set.", i, periodHandle, mIndex, periodId);
                continue;
            }

            // create dash index if an adaptation set is found
            long adaptationSetHandle = mManifestJni.getAvailableStream(mManifestHandle, i, manifestIndex);
            // A zero handle is treated as invalid, and the period is skipped the same way as a
            // period without a match.
            if (adaptationSetHandle == 0) {
                logStreamIndexInitialization("can't find subtitle adaptation set, due to invalid adaptationSetHandle", i, periodHandle, mIndex, periodId);
                continue;
            }
            logStreamIndexInitialization("find matching subtitle adaptation set", i, periodHandle, mIndex, periodId);

            // manifestIndex is this period's own adaptation set position and can differ from
            // mIndex. The loop counter i tells the per-period index which manifest period it
            // belongs to.
            DashStreamIndex streamIndex = DashStreamIndex.createDashIndex(mManifestJni, mManifestHandle, periodHandle,
                    adaptationSetHandle, manifestIndex, mIsDynamic, mManifestTimescale, mDrmScheme, i);
            this.mDashStreamIndices.add(streamIndex);

            // The period's first and last segment indices are registered with it, which lets the
            // period view route virtual indices into this stream.
            final int firstIndex = streamIndex.getFirstSegmentIndex();
            final int lastIndex = streamIndex.getLastSegmentIndex();

            if (periodId == null) {
                periodId = NULL_PERIOD_ID;
            }

            periodViewBuilder.withPeriod(periodId, i, firstIndex, lastIndex, streamIndex, periodStartTimeStampNanos);
        }

        // The view is built only after the loop, so the new view replaces the old one in a single
        // assignment.
        mPeriodView = periodViewBuilder.build();

        // Takes the handle from list position 0, the first period in which the track was found.
        mFirstPeriodHandle = mDashStreamIndices.get(FIRST_PERIOD_INDEX).getStreamHandle();

        // The JSON summary is rebuilt from the fresh list; toJson and toString return it
        // unchanged.
        JSONArray streamIndices = new JSONArray();
        for (DashStreamIndex streamIndex : mDashStreamIndices) {
            streamIndices.put(streamIndex.toJson());
        }
        mJsonRepresentation = new JSONObject(Collections.singletonMap("StreamIndices", streamIndices));
    }

    /**
     * Path for non-VOD or non-segment-list manifests. Instead of matching an identity, each period
     * contributes its first adaptation set whose type is SUBTITLES, whatever its language or
     * label. Unlike initializeMultiSubtitle, it leaves mFirstPeriodHandle untouched.
     */
    private void initialize(@Nonnull final PeriodView periodView) throws ContentException {
        // Obtain handle for each period and create representation
        int periodCount = mManifestJni.getPeriodCount(mManifestHandle);
        // As in the multi-period path, zero periods raise MALFORMED_MANIFEST before the list is
        // cleared.
        if (periodCount < 1) {
            throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST, "period count can't be zero or negative");
        }
        // Uses the configuration passed to the constructor and the segment-list flag, rather than
        // the singleton config.
        PeriodView.Builder periodViewBuilder = new PeriodView.Builder(
                mRefreshableManifestValidatorConfig, periodView, mIsSegmentListBased);
        this.mDashStreamIndices.clear();
        for (int i = 0; i < periodCount; i++) {
            int adaptationSetCount = mManifestJni.getAvailableStreamCount(mManifestHandle, i);

            // obtain period start time
            long periodHandle = mManifestJni.getPeriodHandle(mManifestHandle, i);
            String periodId = mManifestJni.getPeriodIdString(periodHandle);
            long periodStartTimeStampNanos = TimeSpan.nanosecondsFromTimeScale(mManifestJni.getPeriodStartTime(periodHandle),
                    mManifestTimescale);

            // look for the first subtitle adaptation set
            for (int j = 0; j < adaptationSetCount; j++) {
                long adaptationSetHandle = mManifestJni.getAvailableStream(mManifestHandle, i, j);
                StreamType streamType = mManifestJni.getStreamIndexType(adaptationSetHandle);
                // Only the first SUBTITLES set counts: the break at the end of this block stops
                // the inner loop, so one period never adds two indices.
                if (streamType == StreamType.SUBTITLES) {
                    logStreamIndexInitialization("found matching subtitle adaptation set.", i, periodHandle, mIndex, periodId);
                    adaptationSetHandle = mManifestJni.getAvailableStream(mManifestHandle, i, j);
                    // On a zero handle the break abandons the whole period rather than trying a
                    // later subtitle set.
                    if (adaptationSetHandle == 0) {
                        logStreamIndexInitialization("can't find matching subtitle adaptation set due to invalid adaptationSetHandle", i, periodHandle, mIndex, periodId);
                        break;
                    }

                    // Here j, the set's position among this period's adaptation sets, becomes the
                    // manifest index of the per-period index.
                    DashStreamIndex streamIndex = DashStreamIndex.createDashIndex(mManifestJni, mManifestHandle, periodHandle,
                            adaptationSetHandle, j, mIsDynamic, mManifestTimescale, mDrmScheme, i);

                    this.mDashStreamIndices.add(streamIndex);
                    final int firstIndex = streamIndex.getFirstSegmentIndex();
                    final int lastIndex = streamIndex.getLastSegmentIndex();

                    if (periodId == null) {
                        periodId = NULL_PERIOD_ID;
                    }

                    periodViewBuilder.withPeriod(periodId, i, firstIndex, lastIndex, streamIndex, periodStartTimeStampNanos);
                    break;
                }
            }
        }
        mPeriodView = periodViewBuilder.build();

        JSONArray streamIndices = new JSONArray();
        for (DashStreamIndex streamIndex : mDashStreamIndices) {
            streamIndices.put(streamIndex.toJson());
        }
        mJsonRepresentation = new JSONObject(Collections.singletonMap("StreamIndices", streamIndices));
    }

    /**
     * Scans every adaptation set of the period and overwrites the result on each match, so it
     * returns the last match, not the first. With sets 0 to 3 where sets 1 and 3 match, it returns
     * 3. It returns -1 when nothing matches or the count is zero or negative.
     */
    private int getMatchingStreamIndex(final int availableStreamCount, final int periodIndex,
                                       @Nonnull final SubtitleStreamMatcher streamMatcher) {
        int matchingStreamIndex = -1;
        for (int i = 0; i < availableStreamCount; i++) {
            final long streamHandle = mManifestJni.getAvailableStream(mManifestHandle, periodIndex, i);
            boolean isMatch = streamMatcher.match(mManifestJni.getStreamIndexType(streamHandle),
                    mManifestJni.getStreamLanguage(streamHandle), mManifestJni.getLabel(streamHandle));
            if (!isMatch) {
                continue;
            }
            matchingStreamIndex = i;
        }
        return matchingStreamIndex;
    }

    /**
     * Looks up the identity keyed by mIndex, registering it if absent. A new identity takes its
     * language and label from adaptation set mIndex of period mRefPeriodIndex, and later rebuilds
     * that share the synchronizer reuse it. Either way, mLabel is updated to the identity's label.
     */
    @Nonnull
    private StreamIndexIdentity getStreamIndexIdentity(@Nonnull final MultiPeriodStreamIndexSynchronizer streamIndexSynchronizer) {
        // register the identity of the target stream in the synchronizer if it isn't there yet
        final StreamIndexIdentity streamIndexId;
        if (!streamIndexSynchronizer.containsIndex(mIndex)) {
            long streamHandle = mManifestJni.getAvailableStream(mManifestHandle, mRefPeriodIndex, mIndex);
            mLabel = mManifestJni.getLabel(streamHandle);
            streamIndexId = new StreamIndexIdentity(
                    mManifestJni.getStreamLanguage(streamHandle), mLabel);
            streamIndexSynchronizer.putIdentityAtIndex(streamIndexId, mIndex);
        } else {
            streamIndexId = streamIndexSynchronizer.getStreamIndexId(mIndex);
            mLabel = streamIndexId.getLabel();
        }
        return streamIndexId;
    }

    /**
     * The message is concatenated into the format string, so it must not contain a percent sign.
     * The content type is fetched from the native layer for each log line.
     */
    private void logStreamIndexInitialization(@Nullable final String message, final int index, final long periodHandle,
                                              final int manifestIndex, String periodId) {
        PlayerDLog.devf("SubtitlesMultiPeriodStreamIndex: " + message + " periodIndex: %d, contentType: %s, mIndex: %d, periodId: %s",
                index, mManifestJni.getPeriodPrimeVideoContentType(periodHandle), manifestIndex, periodId);
    }

    /**
     * @param manifestJni Wrapper over the native manifest parser
     * @param manifestHandle Handle for the manifest parsed and represented in native layer
     * @param index Index for the current stream
     * @return the initialized {@link SubtitlesMultiPeriodStreamIndex}
     * @throws ContentException Exception indicating errors in content, manifest or library itself
     */
    static SubtitlesMultiPeriodStreamIndex createMultiPeriodDashIndex(@Nonnull final DashManifestJni manifestJni, final long manifestHandle,
                                                                      final int refPeriodIndex, final int index,
                                                                      final boolean isSegmentListBased,
                                                                      final long manifestTimescale,
                                                                      @Nonnull final DrmScheme drmScheme)
            throws ContentException {
        SubtitlesMultiPeriodStreamIndex ssi = new SubtitlesMultiPeriodStreamIndex(manifestJni, manifestHandle,
                refPeriodIndex, index, isSegmentListBased, manifestTimescale, drmScheme,
                RefreshableManifestValidator.RefreshableManifestValidatorConfig.getInstance());
        // Always starts from an empty period view. The mode check picks the identity-matching path
        // for multi-period VOD and the first-subtitle path otherwise.
        if (ssi.isMultiPeriodVODManifest()) {
            ssi.initializeMultiSubtitle(PeriodView.createEmptyPeriod());
        } else {
            ssi.initialize(PeriodView.createEmptyPeriod());
        }
        return ssi;
    }

    /**
     * Rebuilds the per-period list and the period view against the supplied view, using the same
     * mode choice as the factory. A ContentException for a manifest with no periods leaves the
     * previous state unchanged.
     */
    @Override
    public void applyPeriodView(@Nonnull final PeriodView periodView) throws ContentException {
        Preconditions.checkNotNull(periodView, "periodView");
        if (isMultiPeriodVODManifest()) {
            initializeMultiSubtitle(periodView);
        } else {
            initialize(periodView);
        }
    }

    @Nonnull
    @Override
    public PeriodView getPeriodView() {
        Preconditions.checkNotNull(mPeriodView, "mPeriodView");
        return mPeriodView;
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    /**
     * With no subtitle periods, returns the shared empty array. Otherwise the virtual index is
     * mapped to its period's stream and local index. An index outside the view falls back to the
     * first stored period, which receives the unmapped virtual index. The null checks throw
     * NullPointerException, which the catch does not handle.
     */
    @Override
    public QualityLevel[] getSortedQualityLevels(final int virtualIndex) {
        if (mDashStreamIndices.size() == 0) {
            return BLANK_QUALITIES;
        }
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream = mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getSortedQualityLevels(manifestIndexAndDashStream.first);
        } catch (IndexOutOfBoundsException e) {
            // If the chunk segment index is invalid then fall back to the first period's stream index.
            return mDashStreamIndices.get(FIRST_PERIOD_INDEX).getSortedQualityLevels(virtualIndex);
        }
    }

    /**
     * Uses virtual index 0: the qualities of whichever period holds the first virtual segment, or
     * of the first stored period through the fallback.
     */
    @Override
    public QualityLevel[] getAllSortedQualityLevels() {
        return getSortedQualityLevels(0);
    }

    /**
     * This method does no empty check first. With no periods, the fallback's get on the empty list
     * throws IndexOutOfBoundsException from inside the catch block.
     */
    @Override
    public QualityLevel getQualityLevel(final int virtualIndex, final int bitrate) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getQualityLevel(manifestIndexAndDashStream.first, bitrate);
        } catch (IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(FIRST_PERIOD_INDEX).getQualityLevel(virtualIndex, bitrate);
        }
    }

    /**
     * Same lookup and fallback as the bitrate overload, but matches against a given quality level.
     */
    @Override
    public QualityLevel getQualityLevel(final int virtualIndex, final QualityLevel quality) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getQualityLevel(manifestIndexAndDashStream.first, quality);
        } catch (IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(FIRST_PERIOD_INDEX).getQualityLevel(virtualIndex, quality);
        }
    }

    /**
     * The empty check runs first, so with no periods this throws UnsupportedOperationException
     * instead of reaching the fallback.
     */
    @Override
    public QualityLevel getQualityLevelLessThanEqual(final int virtualIndex, final int bitrate) {
        checkIfAtLeastOnePeriodHasSubtitleStream();
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getQualityLevelLessThanEqual(manifestIndexAndDashStream.first, bitrate);
        } catch (IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(FIRST_PERIOD_INDEX).getQualityLevelLessThanEqual(virtualIndex, bitrate);
        }
    }

    /**
     * Same guard, lookup and fallback as the less-than-or-equal variant; the greater-than-or-equal
     * search is delegated to the period's stream.
     */
    @Override
    public QualityLevel getQualityLevelGreaterThanEqual(final int virtualIndex, final int bitrate) {
        checkIfAtLeastOnePeriodHasSubtitleStream();
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getQualityLevelGreaterThanEqual(manifestIndexAndDashStream.first, bitrate);
        } catch (IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(FIRST_PERIOD_INDEX).getQualityLevelGreaterThanEqual(virtualIndex, bitrate);
        }
    }

    /**
     * Same guard, lookup and fallback pattern, delegating the closest-bitrate search to the
     * period's stream.
     */
    @Override
    public QualityLevel getClosestQualityLevel(final int virtualIndex, final int bitrate) {
        checkIfAtLeastOnePeriodHasSubtitleStream();
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getClosestQualityLevel(manifestIndexAndDashStream.first, bitrate);
        } catch (IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(FIRST_PERIOD_INDEX).getClosestQualityLevel(virtualIndex, bitrate);
        }
    }

    /**
     * The resolution cap is passed to the period's stream unchanged, and the fallback also uses
     * the first stored period.
     */
    @Override
    public VideoQualityLevel getClosestQualityLevelWithResolutionCap(final int virtualIndex, final int bitrate, @Nonnull final VideoResolution cap) {
        checkIfAtLeastOnePeriodHasSubtitleStream();
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getClosestQualityLevelWithResolutionCap(
                    manifestIndexAndDashStream.first, bitrate, cap);
        } catch (IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(FIRST_PERIOD_INDEX)
                    .getClosestQualityLevelWithResolutionCap(virtualIndex, bitrate, cap);
        }
    }

    /**
     * When in-band support and segment lists are both on, the lower time bound of the period
     * holding the index is added to the stream's time. For example, a chunk at 2 s in a period
     * starting at 600 s yields 602 s. Otherwise the stream's time is returned unchanged, and -1
     * marks a virtual index outside the view.
     */
    @Override
    public long getChunkTimeInNanos(final int virtualIndex) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            long chunkTimeInNanos =
                    manifestIndexAndDashStream.second.getChunkTimeInNanos(manifestIndexAndDashStream.first);

            return mIsInBandSubtitleSupportEnabled && mIsSegmentListBased?
                    chunkTimeInNanos + mPeriodView.getPeriodTimeRangeLowerEndpointInNanos(virtualIndex)
                    : chunkTimeInNanos;
        } catch (IndexOutOfBoundsException e) {
            PlayerDLog.devf("Encountered IOB exception while fetching getChunkTimeInNanos for virtualSegmentIndex: %d, " +
                    "ExceptionMessage: %s", virtualIndex, e.getMessage());

            return -1L;
        }
    }

    /**
     * Delegates to the period's stream; an index outside the view yields 0, meaning no offset.
     */
    @Override
    public long getChunkTimeOffsetInNanos(final int virtualIndex) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getChunkTimeOffsetInNanos(manifestIndexAndDashStream.first);
        } catch (IndexOutOfBoundsException e) {
            PlayerDLog.devf("Encountered IOB exception while fetching getChunkTimeOffsetInNanos for virtualSegmentIndex: %d, " +
                    "ExceptionMessage: %s", virtualIndex, e.getMessage());

            return 0L;
        }
    }

    @Override
    public int getChunkIndexFromNanos(long timeInNanoseconds) {
        // When the lookup fails, multi-period VOD falls back to the first chunk;
        // otherwise the index following the latest known one is returned.
        try {
            return mPeriodView.lookupVirtualIndex(timeInNanoseconds);
        } catch (IndexOutOfBoundsException | IllegalStateException | IllegalArgumentException e) {
            if (isMultiPeriodVODManifest()) {
                PlayerDLog.devf("Encountered exception while fetching getChunkIndexFromNanos for timeInNanoseconds: %d, " +
                        "ExceptionMessage: %s hence return the first chunk index: 0", timeInNanoseconds, e.getMessage());
                return 0;
            } else {
                // For example, if the latest known virtual index is 41, a time the view cannot
                // place maps to 42.
                return mPeriodView.getLatestVirtualIndex() + 1;
            }
        }
    }

    /**
     * Subtracts the start chunk's time from the end chunk's time, each as its period's stream
     * reports it and without the period offset that getChunkTimeInNanos can add. The end chunk's
     * own length is excluded: indices 3 and 5 cover chunks 3 and 4. Any lookup failure gives 0.
     */
    @Override
    public long getChunksDurationInNanos(final int virtualSegmentIndex, final int endVirtualSegmentIndex) {
        try {
            final Pair<Integer, StreamIndex> startManifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualSegmentIndex);
            Preconditions.checkNotNull(startManifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(startManifestIndexAndDashStream.second, "streamIndex");

            final long chunkTimeStart = startManifestIndexAndDashStream.second.getChunkTimeInNanos(startManifestIndexAndDashStream.first);

            final Pair<Integer, StreamIndex> endManifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(endVirtualSegmentIndex);
            Preconditions.checkNotNull(endManifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(endManifestIndexAndDashStream.second, "streamIndex");

            final long chunkTimeEnd = endManifestIndexAndDashStream.second.getChunkTimeInNanos(endManifestIndexAndDashStream.first);
            return chunkTimeEnd - chunkTimeStart;
        } catch (IndexOutOfBoundsException | IllegalStateException | IllegalArgumentException e) {
            PlayerDLog.devf("Encountered exception while fetching getChunksDurationInNanos for virtualSegmentIndex: %d, " +
                    "virtualSegmentIndex: %d ExceptionMessage: %s", virtualSegmentIndex, endVirtualSegmentIndex, e.getMessage());

            return 0;
        }
    }

    /**
     * Any lookup failure, including IllegalStateException and IllegalArgumentException, gives a
     * duration of 0.
     */
    @Override
    public long getChunkDurationInNanos(final int virtualIndex) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getChunkDurationInNanos(manifestIndexAndDashStream.first);
        } catch (IndexOutOfBoundsException | IllegalStateException | IllegalArgumentException e) {
            PlayerDLog.devf("Encountered exception while fetching getChunkDurationInNanos for virtualSegmentIndex: %d, " +
                    "ExceptionMessage: %s", virtualIndex, e.getMessage());

            return 0;
        }
    }

    /**
     * A dynamic stream never has a last playable chunk. For a static one, the last playable chunk
     * is the latest virtual index in the view.
     */
    @Override
    public boolean isLastPlayableChunk(final int index) {
        return !mIsDynamic && mPeriodView.getLatestVirtualIndex() == index;
    }

    /**
     * For dynamic manifests this probes index + 1. If the view cannot map it, no later chunk is
     * known yet, so this one is the last downloadable chunk.
     */
    @Override
    public boolean isLastDownloadableChunk(final int index) {
        if (mIsDynamic) {
            try {
                mPeriodView.lookupManifestIndexAndStream(index + 1);
            } catch (IndexOutOfBoundsException e) {
                return true;
            }
            return false;
        } else {
            return isLastPlayableChunk(index);
        }
    }

    /**
     * Dynamic streams report Integer.MAX_VALUE as an unbounded count. Static ones sum the
     * per-period counts: periods of 10 and 25 chunks give 35. Periods without subtitles add
     * nothing, since they have no entry.
     */
    @Override
    public int getNumChunks() {
        if (mIsDynamic) {
            return Integer.MAX_VALUE;
        } else {
            int numChunks = 0;
            for (final DashStreamIndex streamIndex : mDashStreamIndices) {
                numChunks += streamIndex.getNumChunks();
            }
            return numChunks;
        }
    }

    /**
     * This method, getInitUrl and getUrl have no catch, so a lookup's IndexOutOfBoundsException
     * reaches the caller.
     */
    @Override
    public long getChunkTimestamp(final int virtualIndex) {
        final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                mPeriodView.lookupManifestIndexAndStream(virtualIndex);
        Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
        Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

        return manifestIndexAndDashStream.second.getChunkTimestamp(manifestIndexAndDashStream.first);
    }

    /**
     * The period's stream receives the local index rather than the virtual index, so URLs are
     * resolved within that period.
     */
    @Override
    public String getInitUrl(final String baseUrl, final QualityLevel quality, final int virtualIndex) {
        final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                mPeriodView.lookupManifestIndexAndStream(virtualIndex);
        Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
        Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

        return manifestIndexAndDashStream.second.getInitUrl(baseUrl, quality, manifestIndexAndDashStream.first);
    }

    @Nullable
    @Override
    public String getUrl(final String baseUrl, final QualityLevel quality, final int virtualIndex) {
        final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                mPeriodView.lookupManifestIndexAndStream(virtualIndex);
        Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
        Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

        return manifestIndexAndDashStream.second.getUrl(baseUrl, quality, manifestIndexAndDashStream.first);
    }

    /**
     * Init headers always come from the first stored period. The empty check throws
     * UnsupportedOperationException when no period has subtitles.
     */
    @Nonnull
    @Override
    public Map<String, String> getInitHeaders(@Nonnull final QualityLevel quality) {
        checkIfAtLeastOnePeriodHasSubtitleStream();
        return mDashStreamIndices.get(FIRST_PERIOD_INDEX).getInitHeaders(quality);
    }

    @Nonnull
    @Override
    public Map<String, String> getHeaders(@Nonnull final QualityLevel quality, final int virtualIndex) {
        // Headers are only provided when in-band subtitle support is enabled.
        if (mIsInBandSubtitleSupportEnabled) {
            try {
                final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                        mPeriodView.lookupManifestIndexAndStream(virtualIndex);

                // A lookup that yields null entries is logged and answered with an empty map,
                // instead of throwing NullPointerException as the other methods do.
                if (manifestIndexAndDashStream.first == null || manifestIndexAndDashStream.second == null) {
                    PlayerDLog.warnf("Encountered null segmentIndex entries for virtualSegmentIndex: %d while fetching headers for subtitle fragments", virtualIndex);
                    return Collections.emptyMap();
                }

                return manifestIndexAndDashStream.second.getHeaders(quality, manifestIndexAndDashStream.first);
            } catch (IndexOutOfBoundsException e) {
                PlayerDLog.devf("Encountered IOB exception while fetching getHeaders for virtualSegmentIndex: %d, " +
                        "ExceptionMessage: %s", virtualIndex, e.getMessage());
            }
        }
        // Reached when in-band support is off or the lookup threw IndexOutOfBoundsException.
        return Collections.emptyMap();
    }

    /**
     * Always answered by the first stored period's stream, whatever the period, and with no empty
     * check.
     */
    @Override
    public long getExpectedInitChunkSizeInBytes(final QualityLevel quality) {
        return mDashStreamIndices.get(FIRST_PERIOD_INDEX).getExpectedInitChunkSizeInBytes(quality);
    }

    /**
     * An index outside the view yields an expected size of 0 bytes.
     */
    @Override
    public long getExpectedChunkSizeInBytes(final QualityLevel quality, final int virtualIndex) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getExpectedChunkSizeInBytes(quality,
                    manifestIndexAndDashStream.first);
        } catch (IndexOutOfBoundsException e) {
            PlayerDLog.devf("Encountered IOB exception while fetching getExpectedChunkSizeInBytes for virtualSegmentIndex: %d, " +
                    "ExceptionMessage: %s", virtualIndex, e.getMessage());

            return 0;
        }
    }

    /**
     * The quality is checked inside the try, so a null quality throws NullPointerException, which
     * the catch does not handle. An index outside the view yields -1.0.
     */
    @Override
    public double getChunkQualityScore(@Nonnull final QualityLevel quality, final int virtualIndex) {
        try {
            Preconditions.checkNotNull(quality, "quality");

            final Pair<Integer, StreamIndex> manifestIndexAndDashStream =
                    mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getChunkQualityScore(quality, manifestIndexAndDashStream.first);
        } catch (IndexOutOfBoundsException e) {
            PlayerDLog.devf("Encountered IOB exception while fetching getExpectedChunkSizeInBytes for virtualSegmentIndex: %d, " +
                    "ExceptionMessage: %s", virtualIndex, e.getMessage());

            return -1.0;
        }
    }

    @Override
    public StreamType getType() {
        return StreamType.SUBTITLES;
    }

    /**
     * Answers only when in-band subtitle support is on, and the stream receives the virtual index
     * itself, not the per-period index. Disabled support or a failed lookup gives UNAVAILABLE.
     */
    @Nonnull
    @Override
    public CacheSupplementalProperties getSupplementalProperties(final int virtualIndex) {
        if (mIsInBandSubtitleSupportEnabled) {
            try {
                final Pair<Integer, StreamIndex> manifestIndexAndDashStream
                        = mPeriodView.lookupManifestIndexAndStream(virtualIndex);
                Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
                Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

                return manifestIndexAndDashStream.second.getSupplementalProperties(virtualIndex);
            } catch (IndexOutOfBoundsException e) {
                PlayerDLog.devf("Encountered IOB exception while fetching SupplementalProperties for virtualSegmentIndex: %d, " +
                        "ExceptionMessage: %s", virtualIndex, e.getMessage());
            }
        }
        return CacheSupplementalProperties.UNAVAILABLE;
    }

    /**
     * Dynamic streams report the maximum TimeSpan. For static ones, both timestamp getters in this
     * class return 0, so the difference is 0.
     */
    @Override
    public long getStreamDurationInNanos() {
        if (mIsDynamic) {
            return TimeSpan.MAX_VALUE.getTotalNanoSeconds();
        } else {
            return getStreamEndTimestampNanos() - getStreamStartTimestampNanos();
        }
    }

    /**
     * Tries up to three sources, each only when the previous one gave null or empty. First, in
     * multi-period VOD mode, a code parsed from the first period's representation id. Next, the
     * first stored period's own language. Last, a fixed default: empty for multi-period VOD and
     * "eng" otherwise.
     */
    @Override
    public String getLanguage() {
        String language = null;
        if (isMultiPeriodVODManifest()) {
            language = DashManifestUtil.getLanguageCode(getRepresentationId());
        }
        if (Strings.isNullOrEmpty(language) && !mDashStreamIndices.isEmpty()) {
            language = mDashStreamIndices.get(FIRST_PERIOD_INDEX).getLanguage();
        }
        if (Strings.isNullOrEmpty(language)) {
            return isMultiPeriodVODManifest() ? "" : "eng";
        }
        return language;
    }

    @Override
    public String getAudioTrackId(final int virtualIndex) {
        return "";
    }

    @Override
    public long getStreamHandle() {
        return mFirstPeriodHandle;
    }

    /**
     * A virtual index the view cannot map, or a lookup that throws IllegalStateException, is
     * reported as out of window.
     */
    @Override
    public boolean isOutOfWindow(final int virtualSegmentIndex) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream
                    = mPeriodView.lookupManifestIndexAndStream(virtualSegmentIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.isOutOfWindow(manifestIndexAndDashStream.first);
        } catch (IndexOutOfBoundsException | IllegalStateException e) {
            PlayerDLog.warnf("Encountered IndexOutOfBoundsException or IllegalStateException for virtualSegmentIndex: %d when checking isOutOfWindow for subtitle fragments - %s",
                    virtualSegmentIndex, e.getMessage());
            return true;
        }
    }

    /**
     * The fixed answers from here to getMaxFrameRate describe a subtitle stream: no init
     * fragments, no video or audio, no HDR, zero dimensions and frame rate, and STEREO as the
     * reported audio format.
     */
    @Override
    public boolean requiresInitFragments() {
        return false;
    }

    @Nonnull
    @Override
    public AudioFormat getAudioFormat() {
        return AudioFormat.STEREO;
    }

    @Override
    public boolean isHdr() {
        return false;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public boolean isAudio() {
        return false;
    }

    @Override
    public int getMaxWidth() {
        return 0;
    }

    @Override
    public int getMaxHeight() {
        return 0;
    }

    @Override
    public float getMaxFrameRate() {
        return 0.0f;
    }

    @Nonnull
    @Override
    public String getFourCC() {
        if (mDashStreamIndices.size() > 0) {
            return mDashStreamIndices.get(FIRST_PERIOD_INDEX).getFourCC();
        } else {
            return "sstp";
        }
    }

    @Override
    @Nullable
    public byte[] getDefaultKeyId() {
        return null;
    }

    /**
     * Releases each per-period index but keeps it in the list. A later applyPeriodView clears the
     * list and rebuilds it.
     */
    @Override
    public void release() {
        for (final DashStreamIndex streamIndex : mDashStreamIndices) {
            streamIndex.release();
        }
    }

    @Override
    public double getDisplayAspectRatio(int virtualIndex) {
        return -1.0;
    }

    /**
     * Encode-time conversions are not available for subtitles, so both this method and the next
     * one throw UnsupportedOperationException.
     */
    @Override
    public long getEncodeTimeMillis(long virtualStreamPositionInMs) {
        throw new UnsupportedOperationException("getEncodeTimeMillis is not supported for subtitle streams");
    }

    @Override
    public long getMediaTimeFromEncodeTimeMillis(long encodeTimeMillis) {
        throw new UnsupportedOperationException("getMediaTimeFromEncodeTimeMillis is not supported for subtitle streams");
    }

    @Override
    public long getStreamStartTimestampNanos() {
        return 0l;
    }

    @Override
    public long getStreamEndTimestampNanos() {
        return 0l;
    }

    /**
     * Only static segment-list manifests answer; all others get -1. The view finds the period
     * holding the timestamp, and the timestamp is converted to milliseconds first, so
     * 5,500,000,000 ns becomes 5500 ms. A timestamp outside every period also gives -1.
     */
    @Override
    public long getPeriodStartTimeMillis(long startTimeNanos) {
        if (mIsDynamic || !mIsSegmentListBased) {
            return -1L;
        }
        try {
            return mPeriodView.lookupPeriodWithTimestamp(startTimeNanos)
                    .getPeriodStartTimeMillis(TimeUnit.NANOSECONDS.toMillis(startTimeNanos));
        } catch (IndexOutOfBoundsException e) {
            PlayerDLog.devf("Encountered IOB exception while fetching PeriodStartTimeMillis for fragmentStartTimeInNanos: %d, " +
                    "ExceptionMessage: %s", startTimeNanos, e.getMessage());
            return -1L;
        }

    }

    @Override
    public boolean hasSingleTrackAudioAuxCard() {
        return false;
    }

    /**
     * Unlike getPeriodStartTimeMillis, this does not require segment lists. Only dynamic manifests
     * get -1 before the lookup.
     */
    @Override
    public long getPresentationTimeOffsetMillis(long endTimeNanos) {
        if (mIsDynamic) {
            return -1L;
        }
        try {
            return mPeriodView.lookupPeriodWithTimestamp(endTimeNanos)
                    .getPresentationTimeOffsetMillis(TimeUnit.NANOSECONDS.toMillis(endTimeNanos));
        } catch (IndexOutOfBoundsException e) {
            PlayerDLog.devf("Encountered IOB exception while fetching PresentationTimeOffsetMillis for fragmentEndTimeInNanos: %d, " +
                    "ExceptionMessage: %s", endTimeNanos, e.getMessage());
            return -1L;
        }
    }

    /**
     * Guard used by the threshold-based quality lookups and getInitHeaders, so an empty list
     * raises UnsupportedOperationException before anything calls get on it.
     */
    private void checkIfAtLeastOnePeriodHasSubtitleStream() {
        if (mDashStreamIndices.size() == 0) {
            throw new UnsupportedOperationException("There is no subtitle stream in any period!");
        }
    }

    /**
     * Identifies the period, a segment belongs to, using the virtual segment index of that segment.
     * @param virtualSegmentIndex A segment-wise unique identifier assigned to every segment in the subtitle
     *                     stream of this manifest.
     * @return The index of the period that this segment belongs to, as per the manifest.
     */
    @Override
    public int getPeriodIndex(int virtualSegmentIndex) {
        // The period's stream receives the virtual index itself; -1 means the view could not map
        // it.
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream
                    = mPeriodView.lookupManifestIndexAndStream(virtualSegmentIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getPeriodIndex(virtualSegmentIndex);
        } catch (IndexOutOfBoundsException e) {
            PlayerDLog.devf("Encountered IOB exception while getPeriodIndex for virtualSegmentIndex: %d, " +
                    "ExceptionMessage: %s", virtualSegmentIndex, e.getMessage());
            return -1;
        }
    }

    /**
     * Gets the representation id of the first period's stream index.
     * @return Representation id that matches the stream index, or null if there is none.
     */
    @Nullable
    @Override
    public String getRepresentationId() {
        if (mDashStreamIndices.size() > 0) {
            return mDashStreamIndices.get(FIRST_PERIOD_INDEX).getRepresentationId();
        }
        return null;
    }

    /**
     * Like getSubtitleType and getLabel below, passes the virtual index unchanged to the period's
     * stream and returns null when the view cannot map it.
     */
    @Nullable
    @Override
    public String getSubtitleSubType(final int segmentIndex) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream
                    = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getSubtitleSubType(segmentIndex);
        } catch (IndexOutOfBoundsException e) {
            PlayerDLog.devf("Encountered exception while fetching subtitleSubType for chunkIndex: %d, " +
                    "ExceptionMessage: %s", segmentIndex, e.getMessage());
            return null;
        }
    }

    @Nullable
    @Override
    public String getSubtitleType(final int segmentIndex) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream
                    = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getSubtitleType(segmentIndex);
        } catch (IndexOutOfBoundsException e) {
            PlayerDLog.devf("Encountered IOB exception while fetching subtitleType for chunkIndex: %d, " +
                    "ExceptionMessage: %s", segmentIndex, e.getMessage());
            return null;
        }
    }

    @Nullable
    @Override
    public String getLabel(int virtualIndex) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndDashStream
                    = mPeriodView.lookupManifestIndexAndStream(virtualIndex);
            Preconditions.checkNotNull(manifestIndexAndDashStream.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndDashStream.second, "streamIndex");

            return manifestIndexAndDashStream.second.getLabel(virtualIndex);
        } catch (IndexOutOfBoundsException e) {
            PlayerDLog.devf("Encountered IOB exception while fetching label for chunkIndex: %d, " +
                    "ExceptionMessage: %s", virtualIndex, e.getMessage());
            return null;
        }
    }

    /**
     * True only with in-band support, segment lists and a static manifest. It selects
     * initializeMultiSubtitle, makes a failed getChunkIndexFromNanos return 0, and changes
     * getLanguage's sources and default.
     */
    private boolean isMultiPeriodVODManifest() {
        return mIsInBandSubtitleSupportEnabled && mIsSegmentListBased && !mIsDynamic;
    }

    /**
     * Returns the cached object built at the end of the last initialization, not a fresh copy.
     */
    @Override
    public JSONObject toJson() {
        return mJsonRepresentation;
    }

    /**
     * Throws NullPointerException before the first initialization, while the cached JSON is still
     * null.
     */
    @Override
    public String toString() {
        return mJsonRepresentation.toString();
    }

}
