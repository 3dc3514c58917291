package com.amazon.avod.content.smoothstream.manifest;

import androidx.core.util.Pair;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.qahook.PlaybackLiveDaiPeriodIdLogger;
import com.amazon.avod.content.smoothstream.manifest.RefreshableManifestValidator.RefreshableManifestValidatorConfig;
import com.amazon.avod.core.Framework;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A view on multi-period manifest, which maps: VirtualIndex -> StreamIndex and vice versa
 */
public class PeriodView {

    /**
     * Object represents a single Period in the resolved manifest
     */
    public static class Period {
        /**
         * Ranges: mIndexRange is closed and in manifest chunk indices. mVirtualIndexRange is
         * closed and has the same length. mTimeRangeInNanos is closed-open.
         * mEncodeTimeRangeInMillis is closed.
         */
        private final String mId;
        private final StreamIndex mStreamIndex;
        private final Range<Integer> mIndexRange;
        private final Range<Integer> mVirtualIndexRange;
        private final Range<Long> mTimeRangeInNanos;
        private final Range<Long> mEncodeTimeRangeInMillis;

        protected Period(final @Nonnull String id,
                         final @Nonnull StreamIndex streamIndex,
                         final @Nonnull Range<Integer> indexRange,
                         final @Nonnull Range<Integer> virtualIndexRange,
                         final @Nonnull Range<Long> timeRangeInNanos,
                         final @Nonnull Range<Long> encodeTimeRangeInMillis) {

            mId = checkNotNull(id, "id");
            mStreamIndex = checkNotNull(streamIndex, "streamIndex");
            mIndexRange = checkNotNull(indexRange, "indexRange");
            mVirtualIndexRange = checkNotNull(virtualIndexRange, "virtualIndexRange");
            mTimeRangeInNanos = checkNotNull(timeRangeInNanos, "timeRangeInNanos");
            mEncodeTimeRangeInMillis = checkNotNull(encodeTimeRangeInMillis, "encodeTimeRangeInMillis");
        }

        public @Nonnull String getId() {
            return mId;
        }

        public @Nonnull StreamIndex getStreamIndex() {
            return mStreamIndex;
        }

        public @Nonnull Range<Integer> getIndexRange() {
            return mIndexRange;
        }

        public @Nonnull Range<Integer> getVirtualIndexRange() {
            return mVirtualIndexRange;
        }

        public @Nonnull Range<Long> getTimeRangeInNanos() {
            return mTimeRangeInNanos;
        }

        public @Nonnull Range<Long> getEncodeTimeRangeInMillis() {
            return mEncodeTimeRangeInMillis;
        }
    }

    /**
     * Virtual index of the first chunk of the first period, when no earlier PeriodView supplies an
     * offset.
     */
    private static final int START_VIRTUAL_INDEX = 0;

    private final List<Period> mPeriods;

    /**
     * Keyed by each range's lower endpoint. A lookup takes floorEntry and then checks that the
     * entry's range contains the value, so gaps between periods find nothing. If two periods share
     * a lower endpoint, the later one in the list replaces the earlier.
     */
    private final NavigableMap<Integer, Period> mVirtualIndexRangeLowerToPeriodMap;

    private final NavigableMap<Long, Period> mTimeRangeLowerToPeriodMap;

    private final NavigableMap<Long, Period> mEncodeTimeRangeLowerToPeriodMap;

    private final Map<String, Period> mIdToPeriodMap;


    private final MultiPeriodStreamIndexSynchronizer mSynchronizer;

    /**
     * The upper virtual endpoint of the last period in the list, or -1 when there are no periods.
     */
    private final int mLatestVirtualIndex;

    /**
     * Flag indicating that we are dealing with multiple period Video-On-Demand content
     */
    private final boolean mIsMultiPeriodVOD;

    public static final class Builder {
        private int currentVirtualIndex = START_VIRTUAL_INDEX;
        /**
         * build() hands this same list to the PeriodView without copying it. Periods added after
         * build() show up in that view's getPeriods() but not in its lookup maps.
         */
        private final List<Period> mPeriods = Lists.newLinkedList();
        private final MultiPeriodStreamIndexSynchronizer mPreviousSynchronizer;
        private final PeriodView mPreviousPeriodView;

        private final boolean mIsPeriodViewDebugLogsEnabled;
        private final boolean mManifestFragmentContiguityValidationEnabled;
        private final boolean mIsMultiPeriodVOD;

        /**
         * Creates a new Builder for a PeriodView
         *
         * @param validatorConfig Manifest ValidatorConfig to check if we need to do validation
         * @param previousPeriodView the PeriodView from last refresh
         */
        public Builder(@Nonnull final RefreshableManifestValidatorConfig validatorConfig,
                       final PeriodView previousPeriodView) {
            this(validatorConfig, previousPeriodView, false);
        }

        public Builder(@Nonnull final RefreshableManifestValidatorConfig validatorConfig,
                       final PeriodView previousPeriodView,
                       final boolean isMultiPeriodVOD) {
            checkNotNull(validatorConfig, "validatorConfig");
            mPreviousPeriodView = previousPeriodView;
            // previousPeriodView is dereferenced here, so this constructor needs a non-null view.
            // Its synchronizer is carried over into the new view.
            mPreviousSynchronizer = previousPeriodView.getStreamIndexSynchronizer();
            currentVirtualIndex = previousPeriodView.getLatestVirtualIndex() + 1;

            mIsPeriodViewDebugLogsEnabled = validatorConfig.isPeriodViewDebugLogsEnabled();
            mManifestFragmentContiguityValidationEnabled = validatorConfig.getManifestFragmentContiguityValidationEnabled();
            mIsMultiPeriodVOD = isMultiPeriodVOD;
        }

        /**
         * Creates a new Builder for a PeriodView
         *
         * @param validatorConfig Manifest ValidatorConfig to check if we need to do validation
         */
        Builder(@Nonnull final RefreshableManifestValidatorConfig validatorConfig) {
            this(validatorConfig, false);
        }

        Builder(@Nonnull final RefreshableManifestValidatorConfig validatorConfig, final boolean isMultiPeriodVOD) {
            checkNotNull(validatorConfig, "validatorConfig");
            mPreviousPeriodView = null;
            // A first build has no previous view, so virtual indices start at START_VIRTUAL_INDEX
            // with a fresh synchronizer.
            mPreviousSynchronizer = new MultiPeriodStreamIndexSynchronizer();

            mIsPeriodViewDebugLogsEnabled = validatorConfig.isPeriodViewDebugLogsEnabled();
            mManifestFragmentContiguityValidationEnabled = validatorConfig.getManifestFragmentContiguityValidationEnabled();
            mIsMultiPeriodVOD = isMultiPeriodVOD;
        }

        /**
         * Adds a Period.
         * These lookup maps should be built just once at each manifest refresh time
         * and then reused for all manifest index --> stream index lookups
         *
         * @param periodId the id of the single period the in the resolved manifest
         * @param periodNumber the number of the period; if greater than zero, the end time of a multi-period VOD
         *                     period includes timeOffsetNanos
         * @param startIndex the start manifest chunk index of the single period in the resolved manifest
         * @param endIndex the end manifest chunk index of the single period in the resolved manifest
         * @param streamIndex the StreamIndex used to build the lookup maps
         * @param timeOffsetNanos the time offset of the period in nanoseconds, used for multi-period VOD
         * @throws ContentException if a re-added period's index range is not connected to the one from the
         *                          previous refresh and contiguity validation is enabled
         */
        public Builder withPeriod(@Nonnull final String periodId,
                                  final int periodNumber,
                                  final int startIndex,
                                  final int endIndex,
                                  @Nonnull final StreamIndex streamIndex,
                                  final long timeOffsetNanos) throws ContentException {
            checkNotNull(periodId, "periodId");
            checkNotNull(streamIndex, "streamIndex");
            final int streamNumber = streamIndex.getIndex();

            final Range<Integer> indexRange = Range.closed(startIndex, endIndex);
            // This is the offset of the last chunk, one less than the chunk count. For example,
            // start 10 and end 14 give 4, and the virtual range then spans 5 indices.
            final int numberOfChunks = endIndex - startIndex;

            final boolean isContigousWithPreviouslyAddedPeriod;
            if (mPreviousPeriodView != null) {
                final Pair<Range<Integer>, Range<Integer>> manifestAndVirtualRanges =
                        mPreviousPeriodView.lookupManifestToVirtualIndexRanges(periodId);
                if (manifestAndVirtualRanges != null) {
                    isContigousWithPreviouslyAddedPeriod = true;

                    // We've already seen this manifest before so we should have the same manifest ranges
                    // but we need to map to the new set of virtual indices.
                    final Range<Integer> previousIndexRange = checkNotNull(manifestAndVirtualRanges.first, "first");
                    final Range<Integer> previoudVirtualRange = checkNotNull(manifestAndVirtualRanges.second, "second");

                    // A period that was already known keeps its virtual numbering, so chunks
                    // present in both refreshes map to the same virtual index. For example,
                    // previous manifest [10,14] mapped to virtual [100,104]. A new manifest range
                    // [12,18] starts at 12 - 10 + 100 = 102 and becomes virtual [102,108].
                    currentVirtualIndex = indexRange.lowerEndpoint()
                            - previousIndexRange.lowerEndpoint()
                            + previoudVirtualRange.lowerEndpoint();

                    if (mManifestFragmentContiguityValidationEnabled) {
                        // the PeriodView depends on the returned Pair of manifest ranges to be generally
                        // mutually overlapping so that the Mapping of the manifest to virtual indices
                        // retains the same semantic between each indexed Manifest and its resolved
                        // virtual chunks. Throw an exception if that assumption is violated.
                        if (!previousIndexRange.isConnected(indexRange)) {
                            throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST,
                                    String.format(Locale.US, "Manifest indices are not connected: [%d,%d] and [%d,%d]",
                                            previousIndexRange.lowerEndpoint(),
                                            previousIndexRange.upperEndpoint(),
                                            indexRange.lowerEndpoint(),
                                            indexRange.upperEndpoint()));
                        }
                    }
                } else {
                    // we haven't seen this period before, so it continues from the current virtual index.
                    isContigousWithPreviouslyAddedPeriod = false;
                }
            } else {
                isContigousWithPreviouslyAddedPeriod = false;
            }

            // Java evaluates the lower argument before the compound assignment. The range is
            // therefore [old, old + numberOfChunks], and currentVirtualIndex is left on the upper
            // endpoint.
            final Range<Integer> virtualIndexRange = Range.closed(currentVirtualIndex, currentVirtualIndex += numberOfChunks);
            // The next period starts one past this period's last virtual index. For example, [0,4]
            // is followed by 5. A new period added after a re-seen one continues from the re-seen
            // period's end.
            currentVirtualIndex++;

            // In multi-period VOD the period's timeline is shifted by the given time offset
            final long startTimeNanos, endTimeNanos;
            // The start time always gets timeOffsetNanos. The end time gets it only when
            // periodNumber is above zero.
            if (mIsMultiPeriodVOD) {
                startTimeNanos = streamIndex.getChunkTimeInNanos(startIndex) + timeOffsetNanos;
                endTimeNanos = streamIndex.getChunkTimeInNanos(endIndex)
                        + streamIndex.getChunkDurationInNanos(endIndex)
                        + ( periodNumber > 0 ? timeOffsetNanos : 0 );
            } else {
                startTimeNanos = streamIndex.getChunkTimeInNanos(startIndex);
                endTimeNanos = streamIndex.getChunkTimeInNanos(endIndex)
                        + streamIndex.getChunkDurationInNanos(endIndex);
            }

            // The detailed mapping log is written only for periods already present in the previous
            // view.
            if (isContigousWithPreviouslyAddedPeriod && mIsPeriodViewDebugLogsEnabled) {
                PlayerDLog.logf("PeriodView Stream: %d :%-10s PeriodId: %-15s Virtual: %-15s Manifest: %-15s TimelineRange: %d ~ %d",
                        // Stream Info
                        streamNumber,
                        streamIndex.getType(),
                        // PeriodInfo
                        periodId,
                        virtualIndexRange,
                        indexRange,
                        startTimeNanos,
                        endTimeNanos);
            }

            // Log the period id of saved stream index
            if (Framework.isDebugConfigurationEnabled()) {
                PlaybackLiveDaiPeriodIdLogger.INSTANCE.onPlayback(periodId);
            }

            // Nanoseconds are truncated to whole milliseconds before the encode-time conversion.
            final long startEncodeTimeInMillis = streamIndex.getEncodeTimeMillis(
                    TimeUnit.NANOSECONDS.toMillis(startTimeNanos));
            final long endEncodeTimeInMillis = streamIndex.getEncodeTimeMillis(
                    TimeUnit.NANOSECONDS.toMillis(endTimeNanos));

            PlayerDLog.devf("PeriodView  Stream: %d :%-10s PeriodId: %-15s EncodeTimelineRange(ms): %d ~ %d",
                    // Stream Info
                    streamNumber,
                    streamIndex.getType(),
                    // PeriodInfo
                    periodId,
                    startEncodeTimeInMillis,
                    endEncodeTimeInMillis);

            // The time range is closed-open, so a time equal to one period's end and the next
            // period's start matches only the next period. The encode range is closed, so a shared
            // boundary millisecond can lie in both periods; floorEntry then picks the
            // later-starting one.
            mPeriods.add(new Period(periodId,
                    streamIndex,
                    indexRange,
                    virtualIndexRange,
                    Range.closedOpen(startTimeNanos, endTimeNanos),
                    Range.closed(startEncodeTimeInMillis, endEncodeTimeInMillis)));
            return this;
        }

        /**
         * Builds a PeriodView instance
         * @return A PeriodView instance, on which client can do easy StreamIndex -> Index lookups
         */
        public @Nonnull PeriodView build() {
            return new PeriodView(mPeriods, mPreviousSynchronizer, mIsMultiPeriodVOD);
        }
    }

    /**
     * With no periods, getLatestVirtualIndex() is -1. Index and time lookups throw, and
     * encode-time and period-id lookups return -1 or null.
     */
    public static @Nonnull PeriodView createEmptyPeriod() {
        return new PeriodView(Collections.<Period>emptyList(), new MultiPeriodStreamIndexSynchronizer(), false);
    }

    protected PeriodView(
            @Nonnull final List<Period> periods,
            @Nonnull final MultiPeriodStreamIndexSynchronizer synchronizer,
            final boolean isMultiPeriodVOD) {

        // The list is stored as given; the maps below are built once from it.
        mPeriods = periods;

        mVirtualIndexRangeLowerToPeriodMap = new TreeMap<>();
        mTimeRangeLowerToPeriodMap = new TreeMap<>();
        mEncodeTimeRangeLowerToPeriodMap = new TreeMap<>();
        mIdToPeriodMap = new HashMap<>();
        // If period ids repeat, the later period wins in mIdToPeriodMap.
        for (final Period period : periods) {
            mVirtualIndexRangeLowerToPeriodMap.put(period.getVirtualIndexRange().lowerEndpoint(), period);
            mTimeRangeLowerToPeriodMap.put(period.getTimeRangeInNanos().lowerEndpoint(), period);
            mEncodeTimeRangeLowerToPeriodMap.put(period.getEncodeTimeRangeInMillis().lowerEndpoint(), period);
            mIdToPeriodMap.put(period.getId(), period);
        }

        mSynchronizer = synchronizer;

        if (mPeriods.isEmpty()) {
            mLatestVirtualIndex = -1;
        } else {
            // This takes the last list element, not the largest endpoint. Periods must be in
            // ascending virtual order.
            mLatestVirtualIndex = mPeriods.get(mPeriods.size() - 1).getVirtualIndexRange().upperEndpoint();
        }

        mIsMultiPeriodVOD = isMultiPeriodVOD;
    }

    /**
     * Lookup the resolved StreamIndex and the mapped index in the corresponding stream
     *
     * @param virtualIndex Index value in resolved stream index
     * @throws IndexOutOfBoundsException if the requested stream index for a virtual Index is out of the stored window
     * @return Returned the pair as <mapped StreamIndex value, corresponding StreamIndex>
     */
    public @Nonnull Pair<Integer, StreamIndex> lookupManifestIndexAndStream(final int virtualIndex) {
        final NavigableMap.Entry<Integer, Period> entry =
                mVirtualIndexRangeLowerToPeriodMap.floorEntry(virtualIndex);

        // A null entry means virtualIndex lies before the first period. A failed contains() means
        // it falls past that period's end.
        if (entry == null || !entry.getValue().getVirtualIndexRange().contains(virtualIndex)) {
            PlayerDLog.devf("warning! cannot find requested StreamIndex for virtualIndex " + virtualIndex);
            logPeriodOnError();
            throw new IndexOutOfBoundsException(String.format(Locale.US,
                    "Requested streamIndex for virtual segmentIndex: %s not found", virtualIndex));
        } else {
            final StreamIndex streamIndex = entry.getValue().getStreamIndex();

            // Given the the chunk index (mIndexRange) and the virtualIndexRange map the given virtual chunk index into
            // the range of the current stream index
            int mappedIndex = entry.getValue().getIndexRange().upperEndpoint()
                    - (entry.getValue().getVirtualIndexRange().upperEndpoint() - virtualIndex);

            return Pair.create(mappedIndex, streamIndex);
        }
    }

    /**
     * Return the time range lower endpoint of the period which the given streamIndex belongs to
     *
     * @param virtualIndex Index value in resolved stream index
     * @return long value of the lower endpoint of this period's time range (in nanoseconds)
     */
    public long getPeriodTimeRangeLowerEndpointInNanos(final int virtualIndex) {
        final NavigableMap.Entry<Integer, Period> entry =
                mVirtualIndexRangeLowerToPeriodMap.floorEntry(virtualIndex);
        if (entry == null || !entry.getValue().getVirtualIndexRange().contains(virtualIndex)) {
            PlayerDLog.logf("PeriodView: Failed to map the virtualIndex %d to any Period in PeriodView",
                    virtualIndex);
            // Returns 0 instead of throwing. Callers cannot tell this apart from a period whose
            // time range starts at 0.
            return 0;
        } else {
            return entry.getValue().getTimeRangeInNanos().lowerEndpoint();
        }
    }

    /**
     * Builds only the exception message. It assumes periods are in ascending time order and
     * reports either the gap holding the time or that the time is outside the whole timeline.
     */
    private @Nonnull String buildInvalidSegmentTimeQos(final long segmentTimeInNanos) {
        final ListIterator<Period> periodListIterator = mPeriods.listIterator();
        Period prevPeriod = null;
        if (mPeriods.isEmpty()) {
            return String.format(Locale.US, "Requested virtual Index for segmentTimeInNanos: %s Period List is empty!", segmentTimeInNanos);
        }
        final long startTime = mPeriods.get(0).getTimeRangeInNanos().lowerEndpoint();
        final long endTime = mPeriods.get(mPeriods.size() - 1).getTimeRangeInNanos().upperEndpoint();
        while(periodListIterator.hasNext()) {
            final Period curPeriod = periodListIterator.next();
            if (prevPeriod == null) {
                prevPeriod = curPeriod;
                continue;
            }
            // A gap is a time at or after the previous period's exclusive end and before the
            // current period's start.
            if (segmentTimeInNanos < curPeriod.getTimeRangeInNanos().lowerEndpoint() &&
                    segmentTimeInNanos >= prevPeriod.getTimeRangeInNanos().upperEndpoint()) {
                return String.format(Locale.US, "Requested virtual Index for segmentTimeInNanos: %s not found in timeline: %s -> %s " +
                                "gap range: (%s, %s) between periods: (%s, %s)",
                        segmentTimeInNanos,
                        startTime,
                        endTime,
                        prevPeriod.getTimeRangeInNanos().upperEndpoint(),
                        curPeriod.getTimeRangeInNanos().lowerEndpoint(),
                        curPeriod.getId(),
                        prevPeriod.getId());
            }
            prevPeriod = curPeriod;
        }
        return String.format(Locale.US, "Requested virtual Index for segmentTimeInNanos: %s is outside the timeline: %s -> %s ",
                segmentTimeInNanos,
                startTime,
                endTime);
    }

    /**
     * Lookup the virtual index of a timestamp
     *
     * @param segmentTimeInNanos time stamp in nanoseconds
     * @throws IndexOutOfBoundsException if the requested virtual Index for given timestamp is out of window
     * @return virtual index of the resolved stream index
     */
    public int lookupVirtualIndex(final long segmentTimeInNanos) {
        final NavigableMap.Entry<Long, Period> entry =
                mTimeRangeLowerToPeriodMap.floorEntry(segmentTimeInNanos);

        if (entry == null || !entry.getValue().getTimeRangeInNanos().contains(segmentTimeInNanos)) {
            PlayerDLog.devf("warning! cannot find virtual Index for segmentTimeInNanos " + segmentTimeInNanos);
            logPeriodOnError();
            throw new IndexOutOfBoundsException(buildInvalidSegmentTimeQos(segmentTimeInNanos));
        } else {
            // Given the chunk index (segmentTimeInNanos) and the virtualIndexRange map the given chunk index into
            // the range of the current stream index
            final Period curPeriod = entry.getValue();
            final Range<Integer> streamIndexRange = curPeriod.getIndexRange();
            final Range<Integer> virtualIndexRange = curPeriod.getVirtualIndexRange();

            // For single: We have kept the period continuous in multi-period, so only need temporal offset conversion
            // We need to change the time to the period starting from ZERO to get the correct chunkIndex
            final long segmentTimeFromStartInNanos = mIsMultiPeriodVOD ? segmentTimeInNanos - curPeriod.getTimeRangeInNanos().lowerEndpoint()
                    : segmentTimeInNanos;
            int segmentIndex = curPeriod.getStreamIndex().getChunkIndexFromNanos(segmentTimeFromStartInNanos);

            // This is the inverse of lookupManifestIndexAndStream. With virtual [102,108] and
            // manifest [12,18], chunk 15 gives 108 - (18 - 15) = 105.
            return virtualIndexRange.upperEndpoint() - (streamIndexRange.upperEndpoint() - segmentIndex);
        }
    }


    /**
     * Lookup the StreamIndex for a give timestamp
     *
     * @param timestampNanos stamp timestamp in nanoseconds
     * @throws IndexOutOfBoundsException if no period covers the given timestamp
     * @return the stream index of the period covering the timestamp
     */
    public StreamIndex lookupPeriodWithTimestamp(final long timestampNanos) {
        final NavigableMap.Entry<Long, Period> entry =
                mTimeRangeLowerToPeriodMap.floorEntry(timestampNanos);
        if (entry == null || !entry.getValue().getTimeRangeInNanos().contains(timestampNanos)) {
            PlayerDLog.devf("warning! cannot find stream index for segmentTimeInNanos " + timestampNanos);
            logPeriodOnError();
            throw new IndexOutOfBoundsException(String.format(Locale.US,
                    "Requested stream index for segmentTimeInNanos: %s is out of window", timestampNanos));
        } else {
            return entry.getValue().getStreamIndex();
        }
    }

    /**
     * Convert SMF media time to the encoding time in milliseconds
     *
     * @param mediaTimeMillis input media timestamp in milliseconds
     * @return the encoding time in millis, or -1 if no period covers the media time
     */
    public long convertMediaTimeToEncodeTimeMillis(final long mediaTimeMillis) {
        long encodeTimeInMillis;
        try {
            // Period time ranges are in nanoseconds, while the conversion on the found StreamIndex
            // takes the original milliseconds.
            final long mediaTimeInNanos = TimeUnit.MILLISECONDS.toNanos(mediaTimeMillis);
            encodeTimeInMillis = lookupPeriodWithTimestamp(mediaTimeInNanos)
                    .getEncodeTimeMillis(mediaTimeMillis);
        } catch (IndexOutOfBoundsException ex) {
            // -1 is the failure value. convertEncodeTimeToMediaTimeMillis passes it straight back,
            // so a failed round trip stays -1.
            encodeTimeInMillis = -1L;
        }
        return encodeTimeInMillis;
    }

    /**
     * Convert encoding time in milliseconds to SMF media time
     *
     * @param encodeTimeMillis input encoding timestamp in millis
     * @return the media time in millis, or -1 if it cannot be determined
     */
    public long convertEncodeTimeToMediaTimeMillis(final long encodeTimeMillis) {
        if (encodeTimeMillis == -1L) {
            return -1L;
        }

        StreamIndex streamIndex = lookupPeriodWithEncodeTimestamp(encodeTimeMillis);

        if (streamIndex == null) {
            return -1L;
        }
        return streamIndex.getMediaTimeFromEncodeTimeMillis(encodeTimeMillis);
    }

    /**
     * Lookup the StreamIndex which covers the given encoding timestamp
     *
     * @param encodeTimeInMillis encoding timestamp in millis
     * @return the lookup stream index, or null if no period covers the timestamp
     */
    private @Nullable StreamIndex lookupPeriodWithEncodeTimestamp(final long encodeTimeInMillis) {

        final NavigableMap.Entry<Long, Period> entry =
                mEncodeTimeRangeLowerToPeriodMap.floorEntry(encodeTimeInMillis);

        // Encode ranges are closed, so the exact end millisecond of a period still matches.
        if (entry != null && entry.getValue().getEncodeTimeRangeInMillis().contains(encodeTimeInMillis)) {
            return entry.getValue().getStreamIndex();
        }

        PlayerDLog.devf("Warning! cannot find stream index for encode time for segmentEncodeTimeInMillis %d", encodeTimeInMillis);
        return null;
    }

    /**
     * Lookup the mapping between manifest index and the virtual index of given Period Id.
     *
     * <p>If the given periodId does not exist in this {@link PeriodView} then null will be returned.
     *
     * @param periodId the id of the manifest period to lookup
     * @return the pair of the ranges corresponding to given periodId, of the form [<manifest>, <virtual>]. null is returned if periodId is not in this {@link PeriodView}
     */
    private @Nullable Pair<Range<Integer>, Range<Integer>> lookupManifestToVirtualIndexRanges(final String periodId) {
        final Period period = mIdToPeriodMap.get(periodId);
        if (period == null) {
            return null;
        } else {
            return new Pair<>(period.getIndexRange(), period.getVirtualIndexRange());
        }
    }

    /**
     * Gets the latest virtual index, i.e. the index of the last resolved chunk which have been added for all
     * previous Periods of the manifest.
     */
    public int getLatestVirtualIndex() {
        return mLatestVirtualIndex;
    }

    /**
     * The {@link MultiPeriodStreamIndexSynchronizer} bound to this {@link PeriodView}.
     *
     * @return the {@link MultiPeriodStreamIndexSynchronizer} bound to this {@link PeriodView}
     */
    public @Nonnull MultiPeriodStreamIndexSynchronizer getStreamIndexSynchronizer() {
        return mSynchronizer;
    }

    /**
     * Gets List of Periods of the {@link PeriodView}
     *
     * @return the list of {@link PeriodView} periods
     */
    public @Nonnull List<Period> getPeriods() {
        // The stored list itself is returned, in the order the periods were added.
        return mPeriods;
    }

    /**
     * Returns the period id corresponding to a timestamp
     *
     * @param timestampNanos stamp timestamp in nanoseconds
     * @return    the id of the matching period of null in the event that {@code timestampNanos} is out of range of all periods
     */
    public @Nullable String lookupPeriodIdWithTimestamp(final long timestampNanos) {
        // Unlike lookupPeriodWithTimestamp, a miss returns null instead of throwing.
        final NavigableMap.Entry<Long, Period> entry = mTimeRangeLowerToPeriodMap.floorEntry(timestampNanos);
        if (entry != null && entry.getValue().getTimeRangeInNanos().contains(timestampNanos)) {
            return entry.getValue().getId();
        }

        PlayerDLog.devf("warning! Cannot find period for timestampNanos " + timestampNanos);
        logPeriodOnError();
        return null;
    }

    private void logPeriodOnError() {
        for (final Period period : mPeriods) {
            PlayerDLog.devf("warning! PeriodRange StreamType:%10s periodId:%s -> %d : %d",
                            period.getStreamIndex().getType(),
                            period.getId(),
                            period.getTimeRangeInNanos().lowerEndpoint(),
                            period.getTimeRangeInNanos().upperEndpoint());

        }
    }
}
