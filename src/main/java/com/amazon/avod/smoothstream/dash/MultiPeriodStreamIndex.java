/*
 * Presents every period of a native DASH manifest as one continuous stream index for a single
 * requested stream. Creation picks a stream identity from a reference period: type, language and
 * FourCC, plus an audio track id in the segment-list path. It stores that identity in the period
 * view's synchronizer. It then walks each period, finds the stream matching that identity, wraps
 * it in a per-period DashStreamIndex and registers it with a PeriodView builder. Queries that take
 * a virtual segment index ask the built PeriodView for the owning per-period index and the index
 * local to that period, then delegate to it. Several queries fall back to the first period when
 * the lookup throws IndexOutOfBoundsException. Per-period maxima, the first stream handle and a
 * JSON summary are cached during initialization, so accessors need one of the two initialize
 * methods to have completed.
 */
package com.amazon.avod.smoothstream.dash;

import androidx.core.util.Pair;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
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
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides access to a {@link StreamIndex} that spans all periods of a native manifest.
 *
 * Unlike {@link DashStreamIndex}, which covers a single period,
 * {@link MultiPeriodStreamIndex} wraps one {@link DashStreamIndex} per period, each matching
 * the requested stream's identity.
 *
 * The native manifest is represented by the low level {@link DashManifestJni} that exposes the JNI
 * methods to traverse the manifest.
 */
class MultiPeriodStreamIndex implements PeriodAwareStreamIndex {
    /**
     * Marks "no stream matched". The matching loops start from it, and callers test for a negative
     * result.
     */
    private static final int DEFAULT_INDEX = -1;
    /**
     * Holds one DashStreamIndex per period that yielded a nonzero stream handle, in period order.
     * Entry 0 backs every first-period fallback and every first-period-only accessor.
     */
    private final List<DashStreamIndex> mDashStreamIndices = Lists.newLinkedList();
    private final DashManifestJni mManifestJni;
    /**
     * Native manifest handle, passed unchanged to every JNI query.
     */
    private final long mManifestHandle;
    /**
     * The index the caller asked for. getIndex returns it, and it keys the identity in the
     * stream-index synchronizer. Per-period lookups use the adjusted or matched index instead.
     */
    private final int mRequestedStreamIndex;
    private final boolean mIsDynamic;
    /**
     * Timescale used to convert native period start times to nanoseconds.
     */
    private final long mManifestTimescale;
    private final DrmScheme mDrmScheme;
    /**
     * Default audio languages read from config. The VOD one applies to segment-list manifests and
     * the live one otherwise. They matter only when the requested stream is absent in the checked
     * period.
     */
    private final String mDefaultLiveAudioLanguageCode;
    private final String mDefaultVODAudioLanguageCode;
    private final boolean mIsSegmentListBased;
    private final boolean mIsAuxiliaryCardStitchingEnabled;
    private final AloysiusReportingExtensions mAloysiusReportingExtensions;
    /**
     * These three validation settings are read once in the constructor. They decide whether a
     * period without a matching stream is skipped with a warning or fails the period-0 build.
     */
    private final TimeSpan mMinPeriodDuration;
    private final boolean mShouldFailOnInvalidLastPeriod;
    private final boolean mShouldValidatePeriodsAgainstDuration;
    private final boolean mShouldUseRefPeriodIndexInAdjustmentIndex;
    private final boolean mShouldConsiderAudioTrackIdForStreamMatching;
    /**
     * Substring that hasSingleTrackAudioAuxCard looks for in lower-cased audio track ids.
     */
    private final String mSingleTrackAudioAuxCardAudioTrackIdLanCode;

    /**
     * The requested index after default-language audio substitution. It is -1 when substitution is
     * needed and no audio stream has the default language.
     */
    private int mAdjustedStreamIndex;
    /**
     * Position in mPeriodView's period list that getRefPeriodAudioTrackId reads.
     */
    private int mRefPeriodIndex;
    /**
     * Stream handle of the first per-period index, returned by getStreamHandle.
     */
    private long mFirstPeriodHandle;
    private PeriodView mPeriodView;
    /**
     * FourCC of the identity being tracked. It comes either from the reference stream's first
     * quality level or from an identity already stored in the synchronizer.
     */
    private String mFourCC;
    /**
     * These maxima start at zero, are only raised by the initialize methods and are never reset.
     * Each one is the largest value seen across all per-period indices.
     */
    private float mMaxFrameRate;
    private int mMaxWidth;
    private int mMaxHeight;
    /**
     * Built at the end of initialization. toJson and toString return it, and it stays null until
     * then.
     */
    private JSONObject mJsonRepresentation;

    /**
     * Only stores arguments and reads config; it builds no period data. The factory must therefore
     * run an initialize method before any accessor is used.
     */
    private MultiPeriodStreamIndex(@Nonnull final DashManifestJni manifestJni,
                                   final long manifestHandle,
                                   final int requestedStreamIndex,
                                   final boolean isDynamic,
                                   final long manifestTimescale,
                                   @Nonnull final DrmScheme drmScheme,
                                   final boolean isSegmentListBased,
                                   final boolean isAuxiliaryCardStitchingEnabled,
                                   final boolean shouldUseRefPeriodIndexInAdjustmentIndex,
                                   final boolean shouldConsiderAudioTrackIdForStreamMatching,
                                   final String singleTrackAudioAuxCardAudioTrackIdLanCode,
                                   @Nonnull final AloysiusReportingExtensions reportingExtensions,
                                   final int refPeriodIndex) {
        mManifestJni = Preconditions.checkNotNull(manifestJni, "manifestJni");
        mManifestHandle = manifestHandle;
        mRequestedStreamIndex = requestedStreamIndex;
        mIsDynamic = isDynamic;
        mManifestTimescale = manifestTimescale;
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        // Both default languages are read here. Each initialize call picks one of them through
        // mIsSegmentListBased.
        mDefaultLiveAudioLanguageCode = SmoothStreamingPlaybackConfig.INSTANCE.getDefaultLiveAudioLanguageForMultiPeriod();
        mDefaultVODAudioLanguageCode = SmoothStreamingPlaybackConfig.INSTANCE.getDefaultVODAudioLanguageForMultiPeriod();
        mIsSegmentListBased = isSegmentListBased;
        mIsAuxiliaryCardStitchingEnabled = isAuxiliaryCardStitchingEnabled;
        mAloysiusReportingExtensions = reportingExtensions;
        final RefreshableManifestValidator.RefreshableManifestValidatorConfig refreshableManifestValidatorConfig =
                RefreshableManifestValidator.RefreshableManifestValidatorConfig.getInstance();
        // checkNotNull makes construction fail with a NullPointerException if the validator config
        // has no minimum period duration.
        mMinPeriodDuration = Preconditions.checkNotNull(refreshableManifestValidatorConfig.getMinPeriodDuration());
        mShouldFailOnInvalidLastPeriod = refreshableManifestValidatorConfig.shouldFailOnInvalidLastPeriod();
        mShouldValidatePeriodsAgainstDuration = refreshableManifestValidatorConfig.shouldValidatePeriodsAgainstDuration();
        mShouldUseRefPeriodIndexInAdjustmentIndex = shouldUseRefPeriodIndexInAdjustmentIndex;
        mShouldConsiderAudioTrackIdForStreamMatching = shouldConsiderAudioTrackIdForStreamMatching;
        mRefPeriodIndex = refPeriodIndex;
        mSingleTrackAudioAuxCardAudioTrackIdLanCode = singleTrackAudioAuxCardAudioTrackIdLanCode;
    }

    /**
     * Creates a {@link MultiPeriodStreamIndex}.
     * @param manifestJni The manifest representing the native period.
     * @param manifestHandle The manifest handle.
     * @param requestedStreamIndex The stream index of the construct.
     * @param isDynamic True if the stream is a dynamic stream.
     * @param manifestTimescale The manifest timescale.
     * @param drmScheme The provided drm scheme.
     * @param refPeriodIndex The ref period index in the period view.
     * @return A MultiPeriodStreamIndex.
     * @throws ContentException
     */
    // CHECKSTYLE:OFF ParameterNumber
    static MultiPeriodStreamIndex createMultiPeriodDashIndex(@Nonnull final DashManifestJni manifestJni,
                                                             final long manifestHandle,
                                                             final int refPeriodIndex,
                                                             final int requestedStreamIndex,
                                                             final boolean isDynamic,
                                                             final boolean isSegmentListBased,
                                                             final long manifestTimescale,
                                                             @Nonnull final DrmScheme drmScheme)
            throws ContentException {

        // Feature switches are copied from the AuxiliaryCardsConfig singleton into final fields at
        // creation, so this instance keeps the values it saw at that moment.
        final MultiPeriodStreamIndex multiPeriodStreamIndex =
                new MultiPeriodStreamIndex(
                        manifestJni,
                        manifestHandle,
                        requestedStreamIndex,
                        isDynamic,
                        manifestTimescale,
                        drmScheme,
                        isSegmentListBased,
                        AuxiliaryCardsConfig.getInstance().shouldRequestMultiPeriod(),
                        AuxiliaryCardsConfig.getInstance().shouldUseRefPeriodIndexInAdjustmentIndex(),
                        AuxiliaryCardsConfig.getInstance().shouldConsiderAudioTrackIdForStreamMatching(),
                        AuxiliaryCardsConfig.getInstance().singleTrackAudioAuxCardAudioTrackIdLanCode(),
                        AloysiusReportingExtensions.getInstance(), refPeriodIndex);

        // Segment-list manifests take the reference-period path, which uses audio-track-aware
        // matching and fails on any unmatched period. Other manifests use period 0 and may
        // tolerate unmatched periods. Both paths start from a fresh empty PeriodView.
        if (isSegmentListBased) {
            multiPeriodStreamIndex.initializeSegmentListBasedIndex(PeriodView.createEmptyPeriod(), refPeriodIndex);
        } else {
            multiPeriodStreamIndex.initialize(PeriodView.createEmptyPeriod());
        }

        return multiPeriodStreamIndex;
    }
    // CHECKSTYLE:ON

    private void initialize(@Nonnull final PeriodView periodView) throws ContentException {
        // The synchronizer comes from the supplied period view. An identity already stored there
        // for mRequestedStreamIndex is reused instead of being read again from the manifest.
        final MultiPeriodStreamIndexSynchronizer streamIndexSynchronizer = periodView.getStreamIndexSynchronizer();
        final String defaultAudioLanguageCode = mIsSegmentListBased ? mDefaultVODAudioLanguageCode : mDefaultLiveAudioLanguageCode;

        // Period 0 is passed, so both the missing-stream check and the language scan look at the
        // first period. If no default-language audio exists, the -1 result becomes the stream
        // position queried just below.
        mAdjustedStreamIndex = getAdjustedIndexIfMissingAudio(
                mRequestedStreamIndex, mManifestJni, mManifestHandle, 0,
                defaultAudioLanguageCode);

        final StreamIndexIdentity streamIndexIdentity;
        // Only a build with no stored identity for this requested index reads type, language and
        // FourCC from the manifest. The FourCC comes from quality level 0 of the adjusted stream.
        if (!streamIndexSynchronizer.containsIndex(mRequestedStreamIndex)) {
            final long defaultStreamHandle = mManifestJni.getAvailableStream(mManifestHandle,
                    0, mAdjustedStreamIndex);
            final long defaultQualityLevelHandle = mManifestJni.getStreamQualityLevel(defaultStreamHandle, 0);
            mFourCC = mManifestJni.getQualityLevelFourCC(defaultQualityLevelHandle);
            final StreamType streamType = mManifestJni.getStreamIndexType(defaultStreamHandle);
            final String lang = mManifestJni.getStreamLanguage(defaultStreamHandle);
            streamIndexIdentity = new StreamIndexIdentity(streamType, lang, mFourCC);
            // Storing the identity under the requested index lets later builds through this
            // synchronizer match against the same type, language and FourCC.
            streamIndexSynchronizer.putIdentityAtIndex(streamIndexIdentity, mRequestedStreamIndex);
        } else {
            streamIndexIdentity = streamIndexSynchronizer.getStreamIndexId(mRequestedStreamIndex);
            // mFourCC is set on both branches because getFourCC returns it directly.
            mFourCC = streamIndexIdentity.getFourCC();
        }

        final int numPeriods = mManifestJni.getPeriodCount(mManifestHandle);
        // A zero or negative period count is rejected as a malformed manifest before any period
        // handle is read.
        if (numPeriods < 1) {
            throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST, "period count can't be zero or negative");
        }
        final RefreshableManifestValidator.RefreshableManifestValidatorConfig config =
                RefreshableManifestValidator.RefreshableManifestValidatorConfig.getInstance();
        // The false flag tells the builder this is not multi-period VOD. The segment-list path
        // passes isMultiPeriodVODManifest instead.
        final PeriodView.Builder periodViewBuilder = new PeriodView.Builder(config, periodView, false);

        // Clearing lets applyPeriodView rebuild without keeping per-period indices from an earlier
        // build. The running maxima, however, are not cleared.
        mDashStreamIndices.clear();
        for (int i = 0; i < numPeriods; ++i) {
            final long periodHandle = mManifestJni.getPeriodHandle(mManifestHandle, i);
            final String periodId = mManifestJni.getPeriodIdString(periodHandle);
            // The native start time is in manifest timescale units and is converted to nanoseconds
            // for the period view.
            final long startTimeAsNanos = TimeSpan.nanosecondsFromTimeScale(
                    mManifestJni.getPeriodStartTime(periodHandle),
                    mManifestTimescale);

            // Need to figure out what the stream index is for this period based on matching
            // language/fourcc/type of the requested stream identity.
            int derivedStreamIndex = DEFAULT_INDEX;
            // Each period may list its streams in a different order, so the stream's position is
            // found per period rather than reused from period 0.
            final int numStreamsAvailable = mManifestJni.getAvailableStreamCount(mManifestHandle, i);

            // The loop has no break, so when several streams match type, language and FourCC, the
            // last one wins. For example, if positions 1 and 4 both match, derivedStreamIndex ends
            // as 4.
            for (int j = 0; j < numStreamsAvailable; ++j) {
                final long streamHandle = mManifestJni.getAvailableStream(mManifestHandle, i, j);
                final long qualityLevelHandle = mManifestJni.getStreamQualityLevel(streamHandle, 0);
                final StreamType streamType = mManifestJni.getStreamIndexType(streamHandle);
                final String lang = mManifestJni.getStreamLanguage(streamHandle);
                final String fourCC = mManifestJni.getQualityLevelFourCC(qualityLevelHandle);

                if (streamType == streamIndexIdentity.getStreamType()
                        && Objects.equal(lang, streamIndexIdentity.getLanguage())
                        && Objects.equal(fourCC, streamIndexIdentity.getFourCC())) {
                    // Since this is not requesting all content from this period, we only a create
                    // a DashStreamIndex representation corresponding to one stream per period,
                    // and for for a single stream there may be 0 or 1 stream index that matches
                    derivedStreamIndex = j;
                }
            }

            // Handling of an unmatched period depends on its position. A non-last period throws
            // unless it is short enough to drop. The last period throws only when
            // mShouldFailOnInvalidLastPeriod is set.
            if (derivedStreamIndex < 0) {
                final String errorMsg = String.format(Locale.US,
                        "Period: %s stream index not found for %s", periodId, streamIndexIdentity);

                if (i + 1 < numPeriods) {
                    // If the current period is not the last one and matching stream index is not
                    // found, throw an exception only if 1) the feature flag to validate periods
                    // against duration is off, or 2) the period duration is not available, or 3) the
                    // period duration is not less than minPeriodDuration. Otherwise,
                    // the current period is discarded from manifest.
                    if (!mShouldValidatePeriodsAgainstDuration) {
                        // With duration validation off, any unmatched non-last period fails the
                        // whole build.
                        throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST, errorMsg);
                    }
                    final long durationInNanos = mManifestJni.getPeriodDurationInNanos(mManifestHandle, i);
                    // A non-last period is tolerated only when its duration is positive and below
                    // the minimum. With a 2 s minimum, a 1.5 s period only logs. A duration of 0
                    // or 3 s throws.
                    if (durationInNanos <= 0 || durationInNanos >= mMinPeriodDuration.getTotalNanoSeconds()) {
                        throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST, errorMsg);
                    }
                    // After the warning, derivedStreamIndex is still -1 and the loop continues to
                    // the stream lookup below with that value.
                    PlayerDLog.warnf(errorMsg);
                } else {
                    // If the current period is the last one and matching stream index is not found,
                    // throw an exception only if we set the flag to fail.
                    if (mShouldFailOnInvalidLastPeriod) {
                        throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST, errorMsg);
                    }
                    PlayerDLog.warnf(errorMsg);
                }
            }

            final long streamHandle = mManifestJni.getAvailableStream(mManifestHandle, i, derivedStreamIndex);

            // Only a nonzero handle produces a per-period index. A zero handle leaves this period
            // out of both mDashStreamIndices and the period view.
            if (streamHandle != 0) {
                // The period position i is handed to the per-period index so it can later report
                // its period through getPeriodIndex.
                final DashStreamIndex dashStreamIndex = DashStreamIndex.createDashIndex(mManifestJni, mManifestHandle,
                        periodHandle, streamHandle, derivedStreamIndex, mIsDynamic,
                        mManifestTimescale, mDrmScheme, i);

                // Taking the maximum over periods means a high-resolution period raises these
                // values for the whole stream. For example, widths 1280 then 1920 give 1920.
                mMaxFrameRate = Math.max(mMaxFrameRate, dashStreamIndex.getMaxFrameRate());
                mMaxWidth = Math.max(mMaxWidth, dashStreamIndex.getMaxWidth());
                mMaxHeight = Math.max(mMaxHeight, dashStreamIndex.getMaxHeight());
                mDashStreamIndices.add(dashStreamIndex);
                // The per-period first and last segment indices let the builder map a contiguous
                // range of virtual indices onto this period.
                final int firstSegmentIndex = dashStreamIndex.getFirstSegmentIndex();
                final int lastSegmentIndex = dashStreamIndex.getLastSegmentIndex();
                // A null period id is replaced by an empty string here. The segment-list path
                // passes the id unchanged.
                periodViewBuilder.withPeriod(periodId != null ? periodId : "",
                        i, firstSegmentIndex, lastSegmentIndex, dashStreamIndex, startTimeAsNanos);
            }
        }

        // At this point we should make sure no period builder construction errors occur prior to generating a distinct json object
        mPeriodView = periodViewBuilder.build();

        // get(0) throws IndexOutOfBoundsException when no period produced an index. Otherwise it
        // records the first period's stream handle.
        mFirstPeriodHandle = mDashStreamIndices.get(0).getStreamHandle();

        final JSONArray jsonArray = new JSONArray();
        for (final DashStreamIndex dashStreamIndex : mDashStreamIndices) {
            jsonArray.put(dashStreamIndex.toJson());
        }
        // The JSON has the shape {"StreamIndices": [...]}, with one entry per per-period index in
        // period order.
        mJsonRepresentation = new JSONObject(Collections.singletonMap("StreamIndices", jsonArray));
    }

    /**
     * Segment-list counterpart of initialize. The reference period supplies the identity, audio
     * track id is part of matching, aux periods get a looser match, and any unmatched period
     * fails. Only the factory runs it, on a freshly built instance.
     */
    private void initializeSegmentListBasedIndex(@Nonnull final PeriodView idleReferencePeriodView, final int refPeriodIndex) throws ContentException {
        final MultiPeriodStreamIndexSynchronizer streamIndexSynchronizer = idleReferencePeriodView.getStreamIndexSynchronizer();
        final String defaultAudioLanguageCode = mIsSegmentListBased ? mDefaultVODAudioLanguageCode : mDefaultLiveAudioLanguageCode;

        // With mShouldUseRefPeriodIndexInAdjustmentIndex set, the missing-stream check looks at
        // refPeriodIndex instead of period 0. The default-language scan inside
        // getAdjustedIndexIfMissingAudio still reads period 0.
        mAdjustedStreamIndex = getAdjustedIndexIfMissingAudio(mRequestedStreamIndex, mManifestJni, mManifestHandle,
                mShouldUseRefPeriodIndexInAdjustmentIndex ? refPeriodIndex : 0, defaultAudioLanguageCode);

        final StreamIndexIdentity streamIndexIdentity;
        if (!streamIndexSynchronizer.containsIndex(mRequestedStreamIndex)) {
            // The identity is read from refPeriodIndex at the adjusted position, not from period
            // 0.
            final long defaultStreamHandle = mManifestJni.getAvailableStream(mManifestHandle, refPeriodIndex, mAdjustedStreamIndex);
            final long defaultQualityLevelHandle = mManifestJni.getStreamQualityLevel(defaultStreamHandle, 0);
            mFourCC = mManifestJni.getQualityLevelFourCC(defaultQualityLevelHandle);
            final StreamType streamType = mManifestJni.getStreamIndexType(defaultStreamHandle);
            final String lang = mManifestJni.getStreamLanguage(defaultStreamHandle);
            // The audio track id joins the identity so isStrongMatch can tell apart streams that
            // share type, language and FourCC.
            final String audioTrackId = mManifestJni.getStreamAudioTrackId(defaultStreamHandle);
            streamIndexIdentity = new StreamIndexIdentity(streamType, lang, mFourCC, audioTrackId);
            streamIndexSynchronizer.putIdentityAtIndex(streamIndexIdentity, mRequestedStreamIndex);
        } else {
            streamIndexIdentity = streamIndexSynchronizer.getStreamIndexId(mRequestedStreamIndex);
            mFourCC = streamIndexIdentity.getFourCC();
        }

        final int numPeriods = mManifestJni.getPeriodCount(mManifestHandle);
        if (numPeriods < 1) {
            throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST, "period count can't be zero or negative");
        }
        final RefreshableManifestValidator.RefreshableManifestValidatorConfig config =
                RefreshableManifestValidator.RefreshableManifestValidatorConfig.getInstance();
        // This flag goes to the builder here and also switches on the period-offset addition in
        // getChunkTimeInNanos.
        final boolean isMultiPeriodVODManifest = isMultiPeriodVODManifest();
        final PeriodView.Builder periodViewBuilder = new PeriodView.Builder(config, idleReferencePeriodView, isMultiPeriodVODManifest);

        for (int i = 0; i < numPeriods; ++i) {
            final long periodHandle = mManifestJni.getPeriodHandle(mManifestHandle, i);
            final String periodId = mManifestJni.getPeriodIdString(periodHandle);
            final long startTimeAsNanos = TimeSpan.nanosecondsFromTimeScale(mManifestJni.getPeriodStartTime(periodHandle), mManifestTimescale);
            final int numStreamsAvailable = mManifestJni.getAvailableStreamCount(mManifestHandle, i);
            // isAuxPeriod comes from the native period. It allows the type-and-FourCC fallback in
            // getMatchingStreamIndex when language does not match.
            final int derivedStreamIndex = getMatchingStreamIndex(numStreamsAvailable, i, streamIndexIdentity,
                    mManifestJni.isAuxPeriod(periodHandle));

            // There is no duration-based tolerance in this path. A period without a match,
            // including the last one, fails the build with MALFORMED_MANIFEST.
            if (derivedStreamIndex < 0) {
                final String errorMsg = String.format(Locale.US,
                        "Period: %s stream index not found for %s", periodId, streamIndexIdentity);

                throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST, errorMsg);
            }

            final long streamHandle = mManifestJni.getAvailableStream(mManifestHandle, i, derivedStreamIndex);

            // As in initialize, a zero handle leaves the period out of both the list and the
            // period view.
            if (streamHandle != 0) {
                final DashStreamIndex dashStreamIndex = DashStreamIndex.createDashIndex(mManifestJni, mManifestHandle,
                        periodHandle, streamHandle, derivedStreamIndex, mIsDynamic,
                        mManifestTimescale, mDrmScheme, i);

                mMaxFrameRate = Math.max(mMaxFrameRate, dashStreamIndex.getMaxFrameRate());
                mMaxWidth = Math.max(mMaxWidth, dashStreamIndex.getMaxWidth());
                mMaxHeight = Math.max(mMaxHeight, dashStreamIndex.getMaxHeight());
                mDashStreamIndices.add(dashStreamIndex);
                final int firstSegmentIndex = dashStreamIndex.getFirstSegmentIndex();
                final int lastSegmentIndex = dashStreamIndex.getLastSegmentIndex();
                // The period id is passed as read, so a null id reaches the builder unchanged.
                periodViewBuilder.withPeriod(periodId, i, firstSegmentIndex, lastSegmentIndex, dashStreamIndex, startTimeAsNanos);
            }
        }

        // Building only after every period has been added means a builder error leaves the
        // previous mPeriodView and JSON untouched.
        mPeriodView = periodViewBuilder.build();

        mFirstPeriodHandle = mDashStreamIndices.get(0).getStreamHandle();

        final JSONArray jsonArray = new JSONArray();
        for (final DashStreamIndex dashStreamIndex : mDashStreamIndices) {
            jsonArray.put(dashStreamIndex.toJson());
        }
        mJsonRepresentation = new JSONObject(Collections.singletonMap("StreamIndices", jsonArray));
    }

    /**
     * Picks the stream for one period in three tiers. A strong match, which also compares track
     * id, returns immediately. Otherwise the last weak match on type, language and FourCC is used.
     * Only failing both, and only in aux periods, the last stream with the same type and FourCC is
     * used. The result is -1 when no tier matches.
     */
    private int getMatchingStreamIndex(final int numStreamsAvailable,
                                       final int periodIndex,
                                       @Nonnull final StreamIndexIdentity streamIndexIdentity,
                                       final boolean isAuxPeriod) {
        int derivedStreamIndex = DEFAULT_INDEX;
        // Holds the aux-period fallback separately so that it never overrides a weak match found
        // anywhere in the period.
        int streamIndexFromPeriodId = DEFAULT_INDEX;
        for (int j = 0; j < numStreamsAvailable; ++j) {
            final long streamHandle = mManifestJni.getAvailableStream(mManifestHandle, periodIndex, j);
            final long qualityLevelHandle = mManifestJni.getStreamQualityLevel(streamHandle, 0);
            final StreamType streamType = mManifestJni.getStreamIndexType(streamHandle);
            final String lang = mManifestJni.getStreamLanguage(streamHandle);
            final String fourCC = mManifestJni.getQualityLevelFourCC(qualityLevelHandle);

            // Attempt to match the streamIndexIdentity.trackId to a stream's audioTrackId
            if (isStrongMatch(streamIndexIdentity, streamType, lang, fourCC, mManifestJni.getStreamAudioTrackId(streamHandle))) {
                // A strong match ends the scan at once, so it beats weak matches both before and
                // after it. For example, with the track-id feature on, if position 0 is a weak
                // match and position 2 a strong one, the result is 2.
                derivedStreamIndex = j;
                break;
            }

            // Attempt to match on stream type, language and fourcc
            if (isMatch(streamIndexIdentity, streamType, lang, fourCC)) {
                // Weak matches keep scanning, so the last one wins unless a strong match appears
                // later. With the feature off, two weak matches at 0 and 1 give 1.
                derivedStreamIndex = j;
            } else if (isAuxPeriod && streamType == streamIndexIdentity.getStreamType() && Objects.equal(fourCC, streamIndexIdentity.getFourCC())) {
                // There's time where the language of the auxiliary content (ear-marked with explicit periods) may not be available in base content
                // In those cases we at-least try to match content on basis of type and fourCC and move on
                streamIndexFromPeriodId = j;
            }
        }

        // DEFAULT_INDEX is -1, so any real weak or strong match, including position 0, takes
        // priority over the fallback.
        if (derivedStreamIndex != DEFAULT_INDEX) {
            return derivedStreamIndex;
        }
        // This fallback is -1 unless the period is aux and some stream shares type and FourCC
        // while its language differs.
        return streamIndexFromPeriodId;
    }

    /**
     * Returns false whenever the track-id feature is off, which leaves matching to isMatch.
     * Guava's Objects.equal treats two nulls as equal, so a null track id in the identity matches
     * a stream without one.
     */
    private boolean isStrongMatch(@Nonnull final StreamIndexIdentity streamIndexIdentity, @Nonnull StreamType streamType, @Nullable String lang,
                                  @Nullable String fourCC, @Nullable String audioTrackId) {
        return mShouldConsiderAudioTrackIdForStreamMatching &&
                streamType == streamIndexIdentity.getStreamType() &&
                Objects.equal(lang, streamIndexIdentity.getLanguage()) &&
                Objects.equal(fourCC, streamIndexIdentity.getFourCC()) &&
                Objects.equal(audioTrackId, streamIndexIdentity.getTrackId());
    }

    /**
     * Compares type by identity, and language and FourCC null-safely through Objects.equal. A null
     * language therefore matches only another null language.
     */
    private boolean isMatch(@Nonnull final StreamIndexIdentity streamIndexIdentity, @Nonnull StreamType streamType, @Nullable String lang,
                            @Nullable String fourCC) {
        return streamType == streamIndexIdentity.getStreamType() &&
                Objects.equal(lang, streamIndexIdentity.getLanguage()) &&
                Objects.equal(fourCC, streamIndexIdentity.getFourCC());
    }

    /**
     * If the requested stream index is missing, get the actual corresponding stream index of the
     * default audio language in the first period. For example, if the requested index is 2 but the
     * 2nd index is missing, and the default language audio stream is actually at index 3, then this
     * method returns 3.
     * @param requestedStreamIndex The requested stream index of the construct.
     * @param manifestJni The manifest representing the native period.
     * @param manifestHandle The manifest handle.
     * @param periodIndex The period index in periodView.
     * @param defaultAudioLanguageCode The provided default audio language code.
     * @return The adjusted index, or requestedStreamIndex if the stream is not missing.
     */
    private int getAdjustedIndexIfMissingAudio(int requestedStreamIndex, DashManifestJni manifestJni,
                                               long manifestHandle, int periodIndex, String defaultAudioLanguageCode) {
        // check if requested stream index is missing
        if (manifestJni.getAvailableStream(manifestHandle, periodIndex, requestedStreamIndex) == 0) {
            // find out the real corresponding stream index of requested stream index and modify int
            final int numStreamsAvailable = manifestJni.getAvailableStreamCount(manifestHandle, 0);
            // The loop has no break, so the last default-language audio stream in period 0 wins.
            // -1 is returned when none matches.
            int realIndex = DEFAULT_INDEX;
            for (int i = 0; i < numStreamsAvailable; i++) {
                final long streamHandle = manifestJni.getAvailableStream(manifestHandle, 0, i);
                final StreamType streamType = manifestJni.getStreamIndexType(streamHandle);
                final String lang = manifestJni.getStreamLanguage(streamHandle);

                // The type is compared through its string form, ignoring case. String.valueOf
                // turns a null language into text instead of throwing.
                if ("AUDIO".equalsIgnoreCase(String.valueOf(streamType)) && defaultAudioLanguageCode.equalsIgnoreCase(String.valueOf(lang))) {
                    realIndex = i;
                }
            }
            return realIndex;
        }
        // When the checked period has a stream at the requested position, that position is kept
        // even if the stream is not audio.
        return requestedStreamIndex;
    }

    /**
     * True only when aux-card stitching is enabled and the manifest is segment-list based. It
     * selects the builder's VOD mode and the period offset in getChunkTimeInNanos.
     */
    private boolean isMultiPeriodVODManifest() {
        return mIsAuxiliaryCardStitchingEnabled && mIsSegmentListBased;
    }

    /**
     * Apply a period view.
     * @param periodView The provided period view to be applied to the stream index.
     * @throws ContentException
     */
    @Override
    public void applyPeriodView(@Nonnull final PeriodView periodView) throws ContentException {
        Preconditions.checkNotNull(periodView, "periodView");
        // Always rebuilds through initialize, the period-0 path with duration tolerance, including
        // on an instance first built by initializeSegmentListBasedIndex.
        initialize(periodView);
    }

    @Nonnull
    @Override
    public PeriodView getPeriodView() {
        // mPeriodView stays null until an initialize method completes. checkNotNull turns early
        // use into a NullPointerException.
        Preconditions.checkNotNull(mPeriodView, "mPeriodView");
        return mPeriodView;
    }

    @Override
    public int getIndex() {
        // Returns the requested index, not the adjusted or per-period matched one.
        return mRequestedStreamIndex;
    }

    @Override
    public boolean isAudio() {
        // Matching always requires the identity's stream type, so every per-period index has the
        // same type and the first one answers for all. An empty list makes get(0) throw.
        return mDashStreamIndices.get(0).isAudio();
    }

    @Override
    public boolean isVideo() {
        return mDashStreamIndices.get(0).isVideo();
    }

    /**
     * Per-segment delegates follow this pattern. The period view maps a virtual index to a pair of
     * the index inside its period and that period's StreamIndex. On IndexOutOfBoundsException, the
     * unchanged virtual index goes to the first period's index instead.
     */
    @Override
    public QualityLevel[] getSortedQualityLevels(int segmentIndex) {
        try {
            final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
            Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");
            return indexAndStreamPair.second.getSortedQualityLevels(indexAndStreamPair.first);
        } catch (final IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(0).getSortedQualityLevels(segmentIndex);
        }
    }

    /**
     * Returns the sorted quality levels across all streams in all periods. ASSUMPTION: For a given
     * quality level, the attributes of the quality levels across all streams is the same and
     * therefore is not checked or filtered here.
     */
    @Override
    public QualityLevel[] getAllSortedQualityLevels() {
        final List<QualityLevel> qualityLevelList = new ArrayList<>();

        // Iterates over the periods registered in the period view, not over mDashStreamIndices.
        for (final PeriodView.Period period : mPeriodView.getPeriods()) {
            qualityLevelList.addAll(Arrays.asList(period.getStreamIndex().getAllSortedQualityLevels()));
        }

        // Levels from all periods are concatenated with duplicates kept, then sorted by ascending
        // bitrate. Collections.sort is stable, so equal bitrates keep period order.
        Collections.sort(qualityLevelList, (o1, o2) -> Ints.compare(o1.getBitrate(), o2.getBitrate()));

        return qualityLevelList.toArray(new QualityLevel[0]);
    }

    @Override
    public QualityLevel getQualityLevel(int segmentIndex, int level) {
        // Same lookup-then-fallback pattern. level is passed through unchanged as a position among
        // that period's levels.
        try {
            final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
            Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");
            return indexAndStreamPair.second.getQualityLevel(indexAndStreamPair.first, level);
        } catch (final IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(0).getQualityLevel(segmentIndex, level);
        }
    }

    @Override
    public QualityLevel getQualityLevel(int segmentIndex, QualityLevel iQl) {
        // Resolves the given quality level against the owning period's own level set.
        try {
            final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
            Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");
            return indexAndStreamPair.second.getQualityLevel(indexAndStreamPair.first, iQl);
        } catch (final IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(0).getQualityLevel(segmentIndex, iQl);
        }
    }

    @Override
    public QualityLevel getQualityLevelLessThanEqual(int segmentIndex, int bitrate) {
        // The bitrate bound is applied within the owning period's levels only.
        try {
            final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
            Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");
            return indexAndStreamPair.second.getQualityLevelLessThanEqual(indexAndStreamPair.first, bitrate);
        } catch (final IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(0).getQualityLevelLessThanEqual(segmentIndex, bitrate);
        }
    }

    @Override
    public QualityLevel getQualityLevelGreaterThanEqual(int segmentIndex, int bitrate) {
        // As above, but selects from the owning period's levels at or above the bitrate.
        try {
            final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
            Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");
            return indexAndStreamPair.second.getQualityLevelGreaterThanEqual(indexAndStreamPair.first, bitrate);
        } catch (final IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(0).getQualityLevelGreaterThanEqual(segmentIndex, bitrate);
        }
    }

    @Override
    public QualityLevel getClosestQualityLevel(int segmentIndex, int closestBitrate) {
        // The closest bitrate is searched only among the owning period's levels.
        try {
            final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
            Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");
            return indexAndStreamPair.second.getClosestQualityLevel(indexAndStreamPair.first, closestBitrate);
        } catch (final IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(0).getClosestQualityLevel(segmentIndex, closestBitrate);
        }
    }

    @Override
    public VideoQualityLevel getClosestQualityLevelWithResolutionCap(int segmentIndex, int closestBitrate, @Nonnull VideoResolution resolution) {
        // The resolution cap is applied by the owning period's index; this method adds no
        // filtering of its own.
        try {
            final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
            Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");
            return indexAndStreamPair.second.getClosestQualityLevelWithResolutionCap(indexAndStreamPair.first, closestBitrate, resolution);
        } catch (final IndexOutOfBoundsException e) {
            return mDashStreamIndices.get(0).getClosestQualityLevelWithResolutionCap(segmentIndex, closestBitrate, resolution);
        }
    }

    @Override
    public long getChunkTimeInNanos(int segmentIndex) {
        // There is no IndexOutOfBoundsException fallback here, so an unknown virtual index throws
        // to the caller.
        final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
        Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
        Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");
        final long originalChunkTimeInNanos = indexAndStreamPair.second.getChunkTimeInNanos(indexAndStreamPair.first);
        // In multi-period VOD mode, the lower end of the period's time range is added to the
        // period-local chunk time. For example, a chunk at 4 s in a period starting at 60 s yields
        // 64 s. Otherwise the period-local value is returned.
        if (isMultiPeriodVODManifest()) {
            return originalChunkTimeInNanos + mPeriodView.getPeriodTimeRangeLowerEndpointInNanos(segmentIndex);
        }
        return originalChunkTimeInNanos;
    }

    @Override
    public long getChunkTimeOffsetInNanos(int segmentIndex) {
        // Returns the owning period's offset without the VOD period shift used in
        // getChunkTimeInNanos.
        final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
        Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
        Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");
        return indexAndStreamPair.second.getChunkTimeOffsetInNanos(indexAndStreamPair.first);
    }

    @Override
    public int getChunkIndexFromNanos(long chunkTimeInNanos) {
        // Time-to-index mapping is answered entirely by the period view, across all periods.
        return mPeriodView.lookupVirtualIndex(chunkTimeInNanos);
    }

    @Override
    public long getChunksDurationInNanos(int firstIndex, int lastIndex) {
        // This is the difference between the start times of the first and last chunks, so the last
        // chunk's own duration is excluded. Starts at 0 s and 8 s give 8 s. It uses per-period
        // times directly, without the offset added by getChunkTimeInNanos.
        final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(firstIndex);
        Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
        Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");
        final long firstChunkTimeInNanos = indexAndStreamPair.second.getChunkTimeInNanos(indexAndStreamPair.first);

        final Pair<Integer, StreamIndex> lastIndexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(lastIndex);
        Preconditions.checkNotNull(lastIndexAndStreamPair.first, "manifestIndex");
        Preconditions.checkNotNull(lastIndexAndStreamPair.second, "streamIndex");
        final long lastChunkTimeInNanos = lastIndexAndStreamPair.second.getChunkTimeInNanos(lastIndexAndStreamPair.first);

        return lastChunkTimeInNanos - firstChunkTimeInNanos;
    }

    @Override
    public long getChunkDurationInNanos(int segmentIndex) {
        try {
            final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
            Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");

            return indexAndStreamPair.second.getChunkDurationInNanos(indexAndStreamPair.first);
        } catch (final IndexOutOfBoundsException e) {
            PlayerDLog.warnf("Encountered IOB exception while getChunkDurationInNanos for virtualSegmentIndex: %d, ExceptionMessage: %s",
                    segmentIndex, e.getMessage());
            // An unknown virtual index logs a warning and reports zero duration instead of
            // throwing.
            return 0;
        }
    }

    @Override
    public boolean isLastPlayableChunk(int segmentIndex) {
        // Only static streams have a last playable chunk: the period view's latest virtual index.
        // Dynamic streams always return false.
        return !mIsDynamic && (mPeriodView.getLatestVirtualIndex() == segmentIndex);
    }

    @Override
    public boolean isLastDownloadableChunk(int segmentIndex) {
        if (!mIsDynamic) {
            return isLastPlayableChunk(segmentIndex);
        }

        try {
            // For dynamic streams, a chunk is the last downloadable one when the next virtual
            // index is not yet mapped by the period view.
            mPeriodView.lookupManifestIndexAndStream(segmentIndex + 1);
            return false;
        } catch (final IndexOutOfBoundsException e) {
            // IndexOutOfBounds indicates that we have not yet seen next segment in the
            // manifest and therefore this is the last downloadable chunk
            return true;
        }
    }

    @Override
    public int getNumChunks() {
        if (mIsDynamic) {
            // Dynamic streams report Integer.MAX_VALUE as their chunk count.
            return Integer.MAX_VALUE;
        }

        // Static streams sum chunk counts over all per-period indices. For example, periods with
        // 10 and 15 chunks give 25.
        int numChunks = 0;
        for (final DashStreamIndex dashStreamIndex : mDashStreamIndices) {
            numChunks += dashStreamIndex.getNumChunks();
        }

        return numChunks;
    }

    @Override
    public long getChunkTimestamp(int segmentIndex) {
        final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
        Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
        Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");

        return indexAndStreamPair.second.getChunkTimestamp(indexAndStreamPair.first);
    }

    @Override
    public boolean requiresInitFragments() {
        // Init fragments are required if any period needs them, not only the first.
        for (final DashStreamIndex dashStreamIndex : mDashStreamIndices) {
            if (dashStreamIndex.requiresInitFragments()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getInitUrl(String baseUrl, QualityLevel qualityLevel, int segmentIndex) {
        final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
        Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
        Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");

        // The init URL is built by the period owning the segment, so each period can supply its
        // own init segment.
        return indexAndStreamPair.second.getInitUrl(baseUrl, qualityLevel, indexAndStreamPair.first);
    }

    @Nullable
    @Override
    public String getUrl(String baseUrl, QualityLevel playbackQuality, int segmentIndex) {
        final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
        Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
        Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");

        // May return null, as the per-period index's result is passed through unchanged.
        return indexAndStreamPair.second.getUrl(baseUrl, playbackQuality, indexAndStreamPair.first);
    }

    @Nonnull
    @Override
    public Map<String, String> getInitHeaders(@Nonnull QualityLevel playbackQuality) {
        // Init headers come from the first period's index only, regardless of segment.
        return mDashStreamIndices.get(0).getInitHeaders(playbackQuality);
    }

    @Nonnull
    @Override
    public Map<String, String> getHeaders(@Nonnull QualityLevel playbackQuality, int segmentIndex) {
        // Dynamic streams get an empty map without any period lookup.
        if (mIsDynamic) {
            return Collections.emptyMap();
        }

        final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
        Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
        Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");

        return indexAndStreamPair.second.getHeaders(playbackQuality, indexAndStreamPair.first);
    }

    @Override
    public long getExpectedInitChunkSizeInBytes(@Nonnull QualityLevel qualityLevel) {
        // The expected init size is taken from the first period only.
        return mDashStreamIndices.get(0).getExpectedInitChunkSizeInBytes(qualityLevel);
    }

    @Override
    public long getExpectedChunkSizeInBytes(QualityLevel playbackQuality, int segmentIndex) {
        final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
        Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
        Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");

        // The size estimate comes from the owning period at the period-local index.
        return indexAndStreamPair.second.getExpectedChunkSizeInBytes(playbackQuality, indexAndStreamPair.first);
    }

    @Override
    public double getChunkQualityScore(@Nonnull QualityLevel playbackQuality, int segmentIndex) {
        final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(segmentIndex);
        Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
        Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");

        return indexAndStreamPair.second.getChunkQualityScore(playbackQuality, indexAndStreamPair.first);
    }

    /**
     * Type comes from the first period, which shares the identity's type with all others.
     */
    @Override
    public StreamType getType() {
        return mDashStreamIndices.get(0).getType();
    }

    @Nonnull
    @Override
    public CacheSupplementalProperties getSupplementalProperties(final int virtualSegmentIndex) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndStreamPair =
                    mPeriodView.lookupManifestIndexAndStream(virtualSegmentIndex);
            Preconditions.checkNotNull(manifestIndexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndStreamPair.second, "streamIndex");

            // Unlike most delegates here, this passes the virtual index itself, not the
            // period-local one.
            return manifestIndexAndStreamPair.second.getSupplementalProperties(virtualSegmentIndex);
        } catch (final IndexOutOfBoundsException e) {
            PlayerDLog.warnf("Encountered IOB exception while fetching SupplementalProperties for virtualSegmentIndex: " +
                    "%d, ExceptionMessage: %s", virtualSegmentIndex, e.getMessage());
            // An unknown index logs a warning and returns UNAVAILABLE instead of throwing.
            return CacheSupplementalProperties.UNAVAILABLE;
        }
    }

    @Override
    public long getStreamDurationInNanos() {
        // Dynamic streams report TimeSpan.MAX_VALUE. Static length is the end timestamp minus the
        // first period's start.
        if (mIsDynamic) {
            return TimeSpan.MAX_VALUE.getTotalNanoSeconds();
        }
        return getStreamEndTimestampNanos() - getStreamStartTimestampNanos();
    }

    @Override
    public String getLanguage() {
        long streamHandle = 0;

        // Scans periods in order and stops at the first where mRequestedStreamIndex exists. It
        // uses the requested position, not the adjusted or matched one.
        for (int i = 0; i < mManifestJni.getPeriodCount(mManifestHandle); ++i) {
            streamHandle = mManifestJni.getAvailableStream(mManifestHandle, i, mRequestedStreamIndex);
            if (streamHandle != 0) {
                break;
            }
        }

        // checkArgument throws IllegalArgumentException when no period has a stream at the
        // requested position.
        Preconditions.checkArgument(streamHandle != 0, "no language found");

        return mManifestJni.getStreamLanguage(streamHandle);
    }

    @Nullable
    @Override
    public String getAudioTrackId(int virtualSegmentIndex) {
        try {
            final Pair<Integer, StreamIndex> manifestIndexAndStreamPair =
                    mPeriodView.lookupManifestIndexAndStream(virtualSegmentIndex);
            Preconditions.checkNotNull(manifestIndexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(manifestIndexAndStreamPair.second, "streamIndex");

            // The virtual index is passed unchanged to the owning period's index.
            return manifestIndexAndStreamPair.second.getAudioTrackId(virtualSegmentIndex);
        } catch (final IndexOutOfBoundsException e) {
            // An unknown index falls back to the first period's track id at index 0.
            return mDashStreamIndices.get(0).getAudioTrackId(0);
        }
    }

    @Nullable
    @Override
    public String getRefPeriodAudioTrackId() {
        try {
            // Reads the track id at index 0 of the period at mRefPeriodIndex in the period view. A
            // position past the list yields null.
            return mPeriodView.getPeriods().get(mRefPeriodIndex).getStreamIndex().getAudioTrackId(0);
        } catch (final IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public long getStreamHandle() {
        return mFirstPeriodHandle;
    }

    @Override
    public boolean isOutOfWindow(int virtualSegmentIndex) {
        try {
            final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(virtualSegmentIndex);
            Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");
            // The out-of-window test runs on the owning period's index at the period-local
            // position.
            return indexAndStreamPair.second.isOutOfWindow(indexAndStreamPair.first);
        } catch (final IndexOutOfBoundsException e) {
            // No StreamIndex is known for this segment index, so it is reported as out of window.
            return true;
        }
    }

    @Override
    public double getDisplayAspectRatio(int virtualSegmentIndex) {
        try {
            final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(virtualSegmentIndex);
            Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
            Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");

            return indexAndStreamPair.second.getDisplayAspectRatio(indexAndStreamPair.first);
        } catch (final IndexOutOfBoundsException e) {
            // -1 is returned when no period owns the index, since a real aspect ratio is never
            // negative.
            return -1;
        }
    }

    @Override
    public boolean isHdr() {
        // Check HDR by looping all DashStreamIndices, not only the first period
        for (final DashStreamIndex dashStreamIndex : mDashStreamIndices) {
            if (dashStreamIndex.isHdr()) {
                return true;
            }
        }

        return false;
    }

    @Nonnull
    @Override
    public AudioFormat getAudioFormat() {
        // Audio format is taken from the first period only.
        return mDashStreamIndices.get(0).getAudioFormat();
    }

    @Nonnull
    @Override
    public String getFourCC() {
        // Returns the identity's FourCC, which is set by either initialize path.
        return mFourCC;
    }

    @Nullable
    @Override
    public byte[] getDefaultKeyId() {
        // Periods are scanned in order. The result stays null when no per-period index carries a
        // key id.
        byte[] keyId = null;

        // Loop through all DashStreamIndices and return the first key ID found.
        for (final DashStreamIndex dashIndex : mDashStreamIndices) {
            keyId = dashIndex.getDefaultKeyId();
            if (keyId != null) {
                break;
            }
        }

        return keyId;
    }

    @Override
    public void release() {
        // Releases every per-period index in period order.
        for (DashStreamIndex dashStreamIndex : mDashStreamIndices) {
            dashStreamIndex.release();
        }
    }

    @Override
    public long getStreamEndTimestampNanos() {
        // The end is the chunk time plus the duration of the latest virtual index. In multi-period
        // VOD mode the chunk time includes the period offset.
        int segmentIndex = mPeriodView.getLatestVirtualIndex();

        return getChunkTimeInNanos(segmentIndex) + getChunkDurationInNanos(segmentIndex);
    }

    @Override
    public long getStreamStartTimestampNanos() {
        // The start comes from the first period's index, without any period offset.
        return mDashStreamIndices.get(0).getStreamStartTimestampNanos();
    }

    @Override
    public long getEncodeTimeMillis(final long encodeTimeMillis) {
        // The conversion is done entirely by the period view.
        return mPeriodView.convertMediaTimeToEncodeTimeMillis(encodeTimeMillis);
    }

    @Override
    public long getMediaTimeFromEncodeTimeMillis(final long mediaTimeMillis) {
        // This reverse conversion is likewise delegated to the period view.
        return mPeriodView.convertEncodeTimeToMediaTimeMillis(mediaTimeMillis);
    }

    @Override
    public float getMaxFrameRate() {
        return mMaxFrameRate;
    }

    @Override
    public JSONObject toJson() {
        return mJsonRepresentation;
    }

    @Override
    public String toString() {
        return mJsonRepresentation.toString();
    }

    @Nullable
    @Override
    public String getPeriodIdWithTimestampNanos(final long timestampNanos) {
        // The timestamp-to-period-id lookup is answered by the period view; null is allowed.
        return mPeriodView.lookupPeriodIdWithTimestamp(timestampNanos);
    }

    @Override
    public int getMaxWidth() {
        return mMaxWidth;
    }

    @Override
    public int getMaxHeight() {
        return mMaxHeight;
    }

    @Override
    public int getPeriodIndex(final int virtualSegmentIndex) {
        // The period view finds the owning period, then that index reports its own period position
        // from the virtual index.
        final Pair<Integer, StreamIndex> indexAndStreamPair = mPeriodView.lookupManifestIndexAndStream(virtualSegmentIndex);
        Preconditions.checkNotNull(indexAndStreamPair.first, "manifestIndex");
        Preconditions.checkNotNull(indexAndStreamPair.second, "streamIndex");

        return indexAndStreamPair.second.getPeriodIndex(virtualSegmentIndex);
    }

    @Override
    public boolean hasSingleTrackAudioAuxCard() {
        // Each period's track id at index 0 is lower-cased with Locale.US and searched for the
        // configured code. The code itself is not lower-cased, so it must already be lower case to
        // match.
        for (final DashStreamIndex dashStreamIndex : mDashStreamIndices) {
            final String audioTrackId = dashStreamIndex.getAudioTrackId(0);
            if (audioTrackId != null &&
                    audioTrackId.toLowerCase(Locale.US).contains(mSingleTrackAudioAuxCardAudioTrackIdLanCode)) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    @Override
    public String getRepresentationId() {
        // No representation id exists at this multi-period level, so null is returned.
        return null;
    }

    @Nullable
    @Override
    public String getSubtitleSubType(int virtualIndex) {
        // Always returns null, whatever the virtual index.
        return null;
    }
}
