package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.AdPositionType;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class ServerInsertedTimelineManagerUtil {
    private static long DEFAULT_START_POSITION = 0;
    /**
     * Read once when the class loads, so a later config change does not switch range styles. When
     * it is enabled, MAIN ranges excluding ads are open at the start and closed at the end.
     */
    private static final boolean isOpenCloseRangeEnabled = AdsConfig.getInstance().isAdTimeManagerOpenClosedRangeEnabled();

    /**
     * Creates the "TimelineVectors" that relate the MediaPlayer position including ads to the position excluding ads
     * for the given Ad Plan.
     *
     * <p>Pre-roll clips are laid out one after another starting at DEFAULT_START_POSITION. For every mid-roll or post-roll
     * break a MAIN content vector is created from the end of the last vector up to the break start, followed by one vector
     * per clip of the break. Unless the plan has a post-roll, a last MAIN vector ends at {@code endTimeForAllAdBreaks}.</p>
     *
     * @param adPlan that has adBreaks and adClips.
     * @param endTimeForAllAdBreaks end position of the last MAIN vector.
     * @return the vectors keyed by their ranges including ads and excluding ads
     *
     */
    @Nonnull
    public static ServerInsertedTimelineManagerVectorMaps createTimelineVectorMaps(@Nonnull final AdPlan adPlan, final long endTimeForAllAdBreaks) {

        Preconditions.checkNotNull(adPlan, "adPlan");
        // This map will provide Vector corresponding to include Ads range to split content and Ads by which time needs to be adjusted.
        RangeMap<Long, ServerInsertedTimelineVector> vectorsIncludingAds = TreeRangeMap.create();
        // This map will provide Vector corresponding to exclude Ads range to split Ad type items by which time needs to be adjusted.
        RangeMap<Long, ServerInsertedTimelineVector> vectorsExcludingAds = TreeRangeMap.create();

        final List<AdBreak> adBreaks = adPlan.getBreaks();

        // An empty plan gives two empty maps, and lookups against them find no vector.
        if (adBreaks.size() == 0) {
            PlayerDLog.logf("ServerInsertedPlaybackSession: Cannot create TimelineVectors for empty adplan");
            return new ServerInsertedTimelineManagerVectorMaps(vectorsIncludingAds, vectorsExcludingAds);
        }

        // Sum of the break durations seen so far, pre-roll included. Subtracting it from a start
        // including ads gives the start excluding ads.
        long totalAdTimeInMain = 0;
        boolean shouldCreateExclusivePostrollVector = false;
        boolean isFirstMainAdBreak = true;
        for (int k = 0; k < adBreaks.size(); k++) {
            final AdBreak curAdBreak = adBreaks.get(k);
            long startTimeAbsoluteInNS = curAdBreak.getAbsoluteStartTime().getTotalNanoSeconds();
            long breakDurationInNS = curAdBreak.getDuration().getTotalNanoSeconds();
            AdPositionType breakPosition = curAdBreak.getAdPositionType();

            PlayerDLog.devf("ServerInsertedPlaybackSession: AdBreak: %s", curAdBreak.toString());

            // Pre-roll clips go only into the including-ads map. Their range excluding ads is the
            // single closed point 0.
            if (breakPosition == AdPositionType.PRE_ROLL) { // create Vector for preroll ad clip.

                long startPreroll = DEFAULT_START_POSITION;
                for (final AdClip clip : curAdBreak.getClips()) {
                    ServerInsertedTimelineVector prerollAdVector = createVector(startPreroll, startPreroll + clip.getDuration().getTotalNanoSeconds(),
                                TimeSpan.ZERO.getTotalNanoSeconds(), TimeSpan.ZERO.getTotalNanoSeconds(), true,
                                    ServerInsertedTimelineVectorType.fromString(clip.getContentType()));
                    vectorsIncludingAds.put(prerollAdVector.getVectorRangeIncludingAds(), prerollAdVector);
                    startPreroll += clip.getDuration().getTotalNanoSeconds();
                }

            } else { // make Vector for Content + Ad pods in mid/post-roll

                // See the commentary of getLastVectorEndPositionIncludingAds to learn why the end of the last vector is used to create a new vector.
                final long newContentStartInclAds = getLastVectorEndPositionIncludingAds(vectorsIncludingAds);
                // See the same commentary to learn when the start excluding ads can be negative.
                final long newContentStartExclAds = Math.max(0 , newContentStartInclAds - totalAdTimeInMain);
                // Example with a 30s pre-roll break and a 20s mid-roll at 130s: this vector spans
                // [30,130) including ads and 0 to 100 excluding ads. Range throws
                // IllegalArgumentException if the break starts before the last vector's end. In
                // open-closed mode only the first MAIN vector gets both ends closed, so position 0
                // excluding ads stays mapped.
                final ServerInsertedTimelineVector newContentVector = createVector(newContentStartInclAds, startTimeAbsoluteInNS , newContentStartExclAds,
                        newContentStartExclAds + (startTimeAbsoluteInNS - newContentStartInclAds), (isOpenCloseRangeEnabled && isFirstMainAdBreak) ? true : false, ServerInsertedTimelineVectorType.MAIN);
                // A zero-length vector, as when a break directly follows the previous one, is an
                // empty range, and TreeRangeMap.put ignores it.
                vectorsIncludingAds.put(newContentVector.getVectorRangeIncludingAds(), newContentVector);
                vectorsExcludingAds.put(newContentVector.getVectorRangeExcludingAds(), newContentVector);
                // This is the end excluding ads of the content before this break. span() throws
                // NoSuchElementException on an empty map, so a vector excluding ads must already
                // be present.
                final long newAdStartExclAds = getLastVectorEndPositionExcludingAds(vectorsExcludingAds);

                // Every clip of the break is pinned to the same point excluding ads, for example
                // 100 for clips at [130,150).
                for (final AdClip clip : curAdBreak.getClips()) {
                    ServerInsertedTimelineVector adVector = createVector(startTimeAbsoluteInNS, startTimeAbsoluteInNS + clip.getDuration().getTotalNanoSeconds(),
                            newAdStartExclAds, newAdStartExclAds, true, ServerInsertedTimelineVectorType.fromString(clip.getContentType()));
                    vectorsIncludingAds.put(adVector.getVectorRangeIncludingAds(), adVector);
                    startTimeAbsoluteInNS += clip.getDuration().getTotalNanoSeconds();
                }

                // A post-roll ends the timeline, so no trailing MAIN vector is added after the
                // loop.
                if (breakPosition == AdPositionType.POST_ROLL) {
                    shouldCreateExclusivePostrollVector = true;
                }
                isFirstMainAdBreak = false;
            }
            // This adds the break's declared duration rather than its clip sum. If the declared
            // duration exceeds the clip sum, start minus this total can drop below 0, which is why
            // the starts are clamped.
            totalAdTimeInMain += breakDurationInNS;
        }

        // The trailing MAIN vector runs up to endTimeForAllAdBreaks and has its end excluding ads
        // closed in both modes. In the example it starts at 150 including ads and 100 excluding
        // ads. endTimeForAllAdBreaks must not precede the last vector's end, or Range throws
        // IllegalArgumentException.
        if(!shouldCreateExclusivePostrollVector) {
            final long lastVectorIncludingAdsEndTime = getLastVectorEndPositionIncludingAds(vectorsIncludingAds);
          // See the commentary of getLastVectorEndPositionIncludingAds to learn why the start excluding ads can be negative.
            final long lastVectorExclAdsStart = Math.max(0, lastVectorIncludingAdsEndTime - totalAdTimeInMain);
            final ServerInsertedTimelineVector lastAuxilaryVector = createVector(lastVectorIncludingAdsEndTime, endTimeForAllAdBreaks,
                lastVectorExclAdsStart, lastVectorExclAdsStart + (endTimeForAllAdBreaks - lastVectorIncludingAdsEndTime),
                     (isOpenCloseRangeEnabled && !isFirstMainAdBreak) ? false : true, ServerInsertedTimelineVectorType.MAIN);
            vectorsIncludingAds.put(lastAuxilaryVector.getVectorRangeIncludingAds(), lastAuxilaryVector);
            vectorsExcludingAds.put(lastAuxilaryVector.getVectorRangeExcludingAds(), lastAuxilaryVector);
        }

        return new ServerInsertedTimelineManagerVectorMaps(vectorsIncludingAds, vectorsExcludingAds);
    }

    /**
     * Returns the end of the last vector including ads, or DEFAULT_START_POSITION if there is none yet.
     * New vectors start where the last one ended, so the start excluding ads derived from it by subtracting
     * the ad time so far can become negative; callers therefore clamp it to 0.
     */

    private static long getLastVectorEndPositionIncludingAds(@Nonnull RangeMap<Long, ServerInsertedTimelineVector> vectors) {
        // Guarded because span() throws NoSuchElementException on an empty map.
        if (vectors.asDescendingMapOfRanges().size() > 0) {
            return vectors.span().upperEndpoint();
        }
        return DEFAULT_START_POSITION;
    }

    /**
     * There is no empty check here, so span() throws NoSuchElementException if no vector excluding
     * ads exists yet.
     */
    private static long getLastVectorEndPositionExcludingAds(@Nonnull RangeMap<Long,ServerInsertedTimelineVector> vectors) {
        return vectors.span().upperEndpoint();
    }

    /**
     * Creates a vector from its start and end positions including ads and excluding ads.
     */
    private static ServerInsertedTimelineVector createVector(final long vectorStartIncludingAds, final long vectorEndIncludingAds,
            final long vectorStartExclusingAds, final long vectorEndExclusingAds, final boolean isExclusingAdsVectorEndClosed, final ServerInsertedTimelineVectorType timelineItemType) {
        // In open-closed mode a MAIN range owns its end point, so a break's point excluding ads
        // maps to the content before the break. In closed-open mode that point maps to the content
        // after the break.
        Range<Long> vectorRangeExclusiveAds = (isOpenCloseRangeEnabled) ? Range.openClosed(vectorStartExclusingAds,vectorEndExclusingAds) : Range.closedOpen(vectorStartExclusingAds, vectorEndExclusingAds);
        // Ranges including ads are always closed-open, so adjacent vectors never share a position.
        Range<Long> vectorRangeIncludingAds = Range.closedOpen(vectorStartIncludingAds,vectorEndIncludingAds);
        // When requested, both end points of the range excluding ads are included, e.g. for ad vectors whose range excluding ads is a single point.
        if(isExclusingAdsVectorEndClosed) {
            vectorRangeExclusiveAds = Range.closed(vectorStartExclusingAds,vectorEndExclusingAds);
        }
        return new ServerInsertedTimelineVector(vectorRangeIncludingAds, vectorRangeExclusiveAds, timelineItemType);
    }

    /**
     * Maps a position that excludes ads to the position that includes ads, for a vector of the given item type.
     * To map a position including ads to one excluding ads use {@code getPositionExcludingAdsInNanos}.
     *
     **/
    public static long getPositionIncludingAdsFromPositionExcludingAdsInNanos(@Nonnull final ServerInsertedTimelineManagerVectorMaps serverInsertedTimelineParser,final long positionExcludingAds, final ServerInsertedTimelineVectorType itemType) {
        // For maps built by createTimelineVectorMaps the excluding-ads map holds only MAIN
        // vectors, so any other itemType throws here. lowerEndpoint gives the bound's value even
        // when the range is open there.
        Map.Entry<Range<Long>, ServerInsertedTimelineVector> timeEntry = serverInsertedTimelineParser.getVectorsExcludingAds().getEntry(positionExcludingAds);
        ServerInsertedTimelineVector itemVector = timeEntry != null ? timeEntry.getValue() : null;
        if (itemVector == null || itemVector.getTimelineItemType() != itemType) {
            final String errorMessage = String.format("getPositionIncludingAdsFromPositionExcludingAds: " +
                    "Encountered invalid playback position %s, that's not part of any scale excluding ads", new TimeSpan(positionExcludingAds));
            throw new IllegalArgumentException(errorMessage);
        }
        long offsetFromItemRangeStart = positionExcludingAds - itemVector.getVectorRangeExcludingAds().lowerEndpoint();
        long positionIncludingAds = offsetFromItemRangeStart +  itemVector.getVectorRangeIncludingAds().lowerEndpoint();
        return positionIncludingAds;
    }

    /**
     * Walks vectors in ascending order including ads. Returns the start including ads of the first
     * AUX vector whose range excluding ads holds the position. Those ranges are single points, so
     * the position must equal the point of the AUX vector's break.
     */
    public static long getFirstAuxClipStartPositionInNanos(@Nonnull final ServerInsertedTimelineManagerVectorMaps serverInsertedTimelineParser,final long positionExcludingAds) {
        final Map<Range<Long>, ServerInsertedTimelineVector> timeEntries = serverInsertedTimelineParser.getVectorsIncludingAds().asMapOfRanges();
        for(Map.Entry<Range<Long>, ServerInsertedTimelineVector> timeEntry : timeEntries.entrySet()) {
            ServerInsertedTimelineVector itemVector = timeEntry.getValue();
            if(itemVector.getVectorRangeExcludingAds().contains(positionExcludingAds)) {
                if(itemVector.getTimelineItemType() == ServerInsertedTimelineVectorType.AUX) {
                    return itemVector.getVectorRangeIncludingAds().lowerEndpoint();
                }
            }
        }
        final String errorMessage = String.format("getPositionIncludingAdsFromPositionExcludingAds: " +
            "Encountered invalid playback position %s, that's not part of any scale excluding ads", new TimeSpan(positionExcludingAds));
        throw new IllegalArgumentException(errorMessage);
    }

    /**
     * Maps a position that includes AUX but not AD time to the equivalent position that includes both AD and AUX time.
     */
    public static long getPositionIncludingAdsAndAuxFromPositionIncludingAuxInNanos(@Nonnull final ServerInsertedTimelineManagerVectorMaps serverInsertedTimelineParser,@Nonnull final long positionIncludingAux) {
        // Rebuilds each non-AD vector's range on a timeline that keeps AUX time by subtracting the
        // AD time before it. Both ends are inclusive, so at a boundary the earlier vector wins.
        // Example: AD [0,30), MAIN [30,130), AD [130,150), MAIN [150,250). Position 110 falls in
        // the second MAIN at 100 to 200 and maps to 160.
        long totalAdTime = 0;
        final Map<Range<Long>, ServerInsertedTimelineVector> timeEntries = serverInsertedTimelineParser.getVectorsIncludingAds().asMapOfRanges();
        for(Map.Entry<Range<Long>, ServerInsertedTimelineVector> timeEntry : timeEntries.entrySet()) {
            ServerInsertedTimelineVector itemVector = timeEntry.getValue();
            if(itemVector.getTimelineItemType() != ServerInsertedTimelineVectorType.AD) {
                final long itemRangeStartExcludingAds = Math.max(0, itemVector.getVectorRangeIncludingAds().lowerEndpoint() - totalAdTime);
                final long itemRangeEndExcludingAds = Math.max(0, itemVector.getVectorRangeIncludingAds().upperEndpoint() - totalAdTime);
                if(itemRangeStartExcludingAds <= positionIncludingAux && itemRangeEndExcludingAds >= positionIncludingAux) {
                    final long offsetFromItemRangeStartPosition = positionIncludingAux - itemRangeStartExcludingAds;
                    final long normalisedPositionExcludingAds = itemVector.getVectorRangeIncludingAds().lowerEndpoint() + offsetFromItemRangeStartPosition;
                    return normalisedPositionExcludingAds;
                }

            }
            // AD time is added after the check, so an AD vector shifts only the vectors that
            // follow it.
            if (itemVector.getTimelineItemType() == ServerInsertedTimelineVectorType.AD) {
                totalAdTime += itemVector.getVectorRangeIncludingAds().upperEndpoint() - itemVector.getVectorRangeIncludingAds().lowerEndpoint();
            }
        }
        final String errorMessage = String.format("getPositionIncludingAdsAndAuxFromPositionIncludingAuxInNanos: " +
                "Encountered invalid playback position %s, that's not part of any scale including ads and aux", new TimeSpan(positionIncludingAux));
        throw new IllegalArgumentException(errorMessage);
    }

    /**
     * Maps MediaPlayer position which can indicate ad / main content at any player position to normalised position that excludes ads.
     * Positions inside an ad map to the end of the ad's range excluding ads.
     *
     * <p>E.g. {@literal Assume ad time manager represents the map as follows:}
     * <ul>
     * <li>C1: {@literal [0, 10)}
     * <li>AD1: {@literal [10,20)}
     * <li>C2: {@literal [20,30)}
     * </ul>
     * </p>
     *
     * <li>{@code getPositionExcludingAdsInNanos(0))} will return 0</li>
     * <li>{@code getPositionExcludingAdsInNanos(5))} will return 5</li>
     * <li>{@code getPositionExcludingAdsInNanos(10))} will return 10</li>
     * <li>{@code getPositionExcludingAdsInNanos(20))} will return 10</li>
     * <li>{@code getPositionExcludingAdsInNanos(25))} will return 15</li>
     *
     */
    public static long getPositionExcludingAdsInNanos(final ServerInsertedTimelineManagerVectorMaps serverInsertedTimelineParser,final long positionIncludingAds) {
        // Every position inside an AD or AUX vector maps to the upper end of its range excluding
        // ads.
        Map.Entry<Range<Long>, ServerInsertedTimelineVector> timeEntry = serverInsertedTimelineParser.getVectorsIncludingAds().getEntry(positionIncludingAds);
        ServerInsertedTimelineVector itemVector = timeEntry != null ? timeEntry.getValue() : null;
        if (itemVector == null) {
            final String errorMessage = String.format("getNormalisedPositionExcludingAdsInNanos: " +
                    "Encountered invalid playback position %s, that's not part of any scale including ads", new TimeSpan(positionIncludingAds));
            throw new IllegalArgumentException(errorMessage);
        } else if (itemVector.getTimelineItemType() != ServerInsertedTimelineVectorType.MAIN) {
            return itemVector.getVectorRangeExcludingAds().upperEndpoint();
        }
        long offsetFromItemRangeStart = positionIncludingAds - itemVector.getVectorRangeIncludingAds().lowerEndpoint();
        long normalisedPosition = offsetFromItemRangeStart +  itemVector.getVectorRangeExcludingAds().lowerEndpoint();
        return normalisedPosition;
    }

    /**
     * True only if both positions fall in the same vector including ads. False when the target
     * lies outside every vector.
     */
    public static boolean areInSameChapter(final ServerInsertedTimelineManagerVectorMaps serverInsertedTimelineParser,final long targetPositionInNanos, final long referencePositionInNanos)
    {
        Map.Entry<Range<Long>, ServerInsertedTimelineVector> timeEntry = serverInsertedTimelineParser.getVectorsIncludingAds().getEntry(targetPositionInNanos);
        ServerInsertedTimelineVector itemVector = timeEntry != null ? timeEntry.getValue() : null;
        return (itemVector != null && itemVector.getVectorRangeIncludingAds().contains(referencePositionInNanos));
    }

    /**
     * Sums the durations of AUX vectors before the one holding the position, plus the offset into
     * that one when it is AUX. Example: AUX [0,10), MAIN [10,50), AUX [50,65) at 55 gives 10 + 5 =
     * 15.
     */
    public static long getElapsedAuxContentDurationInNanos(@Nonnull final ServerInsertedTimelineManagerVectorMaps serverInsertedTimelineParser, final long positionIncudingAds) {
       long auxContentDuration=0;
        final Map<Range<Long>, ServerInsertedTimelineVector> timeEntries = serverInsertedTimelineParser.getVectorsIncludingAds().asMapOfRanges();
        for(Map.Entry<Range<Long>, ServerInsertedTimelineVector> timeEntry : timeEntries.entrySet()) {
            ServerInsertedTimelineVector itemVector = timeEntry.getValue();
            if(itemVector.getVectorRangeIncludingAds().contains(positionIncudingAds)) {
                long offsetFromAuxStart = itemVector.getTimelineItemType() == ServerInsertedTimelineVectorType.AUX ? (positionIncudingAds - itemVector.getVectorRangeIncludingAds().lowerEndpoint()) : 0;
                return auxContentDuration + Math.max(0, offsetFromAuxStart);
            }else if (itemVector.getTimelineItemType() == ServerInsertedTimelineVectorType.AUX) {
                auxContentDuration += itemVector.getDurationIncludingAds();
            }
        }
        final String errorMessage = String.format("getElapsedAuxContentDurationInNanos: " +
                "Encountered invalid playback position %s, that's not part of any scale including ads", new TimeSpan(positionIncudingAds));
        throw new IllegalArgumentException(errorMessage);
    }

    @Nonnull
    public static ContentType getContentType(@Nonnull final ServerInsertedTimelineManagerVectorMaps serverInsertedTimelineParser, final long positionIncludingAuxInNanos) {
        // Same walk as the AD-and-AUX mapping above. AD vectors are never matched, so the result
        // comes from an AUX or MAIN type name, or is UNSUPPORTED when nothing covers the position.
        long totalAdTime = 0;
        final Map<Range<Long>, ServerInsertedTimelineVector> timeEntries = serverInsertedTimelineParser.getVectorsIncludingAds().asMapOfRanges();
        for(Map.Entry<Range<Long>, ServerInsertedTimelineVector> timeEntry : timeEntries.entrySet()) {
            ServerInsertedTimelineVector itemVector = timeEntry.getValue();
            if(itemVector.getTimelineItemType() != ServerInsertedTimelineVectorType.AD) {
                final long itemRangeStartExcludingAds = Math.max(0, itemVector.getVectorRangeIncludingAds().lowerEndpoint() - totalAdTime);
                final long itemRangeEndExcludingAds = Math.max(0, itemVector.getVectorRangeIncludingAds().upperEndpoint() - totalAdTime);
                if(itemRangeStartExcludingAds <= positionIncludingAuxInNanos && itemRangeEndExcludingAds >= positionIncludingAuxInNanos) {
                    return ContentType.fromString(itemVector.getTimelineItemType().name());
                }
            }
            if (itemVector.getTimelineItemType() == ServerInsertedTimelineVectorType.AD) {
                totalAdTime += itemVector.getVectorRangeIncludingAds().upperEndpoint() - itemVector.getVectorRangeIncludingAds().lowerEndpoint();
            }
        }
        return ContentType.UNSUPPORTED;
    }

    /**
     * The position is on the timeline with AUX time but without AD time. A position inside AUX
     * adds the offset into that vector, one inside MAIN adds nothing, and one past every vector
     * returns the full AUX total.
     */
    public static long getElapsedAuxContentDurationInNanos(@Nonnull final ServerInsertedTimelineManagerVectorMaps serverInsertedTimelineParser,final long normalisedPosIncludingAuxInNanos,@Nonnull final TimeCodePositionType positionType) {
        long adTime = 0;
        long elapsedAuxContentDuration=0;
        final Map<Range<Long>, ServerInsertedTimelineVector> timeEntries = serverInsertedTimelineParser.getVectorsIncludingAds().asMapOfRanges();

        for(Map.Entry<Range<Long>, ServerInsertedTimelineVector> timeEntry : timeEntries.entrySet()) {
            ServerInsertedTimelineVector itemVector = timeEntry.getValue();
            switch(itemVector.getTimelineItemType()){
                case AD:
                    adTime += itemVector.getVectorRangeIncludingAds().upperEndpoint() - itemVector.getVectorRangeIncludingAds().lowerEndpoint();
                    break;
                case AUX:
                    final long itemRangeStartExcludingAds = Math.max(0, itemVector.getVectorRangeIncludingAds().lowerEndpoint() - adTime);
                    final long itemRangeEndExcludingAds = Math.max(0, itemVector.getVectorRangeIncludingAds().upperEndpoint() - adTime);
                    if(itemRangeStartExcludingAds <= normalisedPosIncludingAuxInNanos && itemRangeEndExcludingAds >= normalisedPosIncludingAuxInNanos) {
                        long offsetFromAuxStart = Math.max(0, (normalisedPosIncludingAuxInNanos - itemRangeStartExcludingAds));
                        return elapsedAuxContentDuration+offsetFromAuxStart;
                    }
                    elapsedAuxContentDuration += itemVector.getVectorRangeIncludingAds().upperEndpoint() - itemVector.getVectorRangeIncludingAds().lowerEndpoint();
                    break;
                case MAIN:
                    final long mainContentStartExclAds = Math.max(0, itemVector.getVectorRangeIncludingAds().lowerEndpoint() - adTime);
                    final long mainContentEndExclAds = Math.max(0, itemVector.getVectorRangeIncludingAds().upperEndpoint() - adTime);
                    if(mainContentStartExclAds <= normalisedPosIncludingAuxInNanos && mainContentEndExclAds >= normalisedPosIncludingAuxInNanos) {
                        return elapsedAuxContentDuration;
                    }
                    break;
                // Reached only for an enum value not handled above. The vector is then skipped.
                default:
                    PlayerDLog.logf("ServerInsertedPlaybackSession: Encountered in valid vector type: %s", itemVector.getTimelineItemType().name());
            }
        }
        return elapsedAuxContentDuration;
    }
}
