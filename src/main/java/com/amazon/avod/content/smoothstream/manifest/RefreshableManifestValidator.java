package com.amazon.avod.content.smoothstream.manifest;

import amazon.android.config.ConfigurationValue;

import android.util.Pair;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.LiveManifestStatus;
import com.amazon.avod.content.event.StaleManifestErrorEvent;
import com.amazon.avod.content.event.StaleManifestRecoveredEvent;
import com.amazon.avod.content.smoothstream.PeriodAwareStreamIndex;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The responsible class for validating a refreshed manifest.
 */
public class RefreshableManifestValidator {
    /**
     * Counts ERROR and FATAL findings; it is raised in throwInvalidOperationException and cleared
     * only when a comparison pass over all streams finishes without rethrowing, so while
     * exceptions are rethrown it keeps growing across refreshes until a pass completes.
     */
    private int mErrorCounter;
    /**
     * Number of stale refreshes in a row; reset to zero by a non-stale refresh or when the cadence
     * is too short for stale detection.
     */
    private int mConsecutiveStaleManifestCount;

    @Nonnull
    private final PlaybackEventReporter mPlaybackEventReporter;

    @Nonnull
    private final RefreshableManifestValidatorConfig mConfig;

    /**
     * Started on the first stale refresh of a run and reset on the next non-stale one, so its
     * elapsed time is how long the manifest has stayed stale; the first stale report of a run
     * shows roughly zero.
     */
    @Nonnull
    private final Stopwatch mStopwatch;

    @Nonnull
    private final ContentManagementEventBus mContentManagementEventBus;

    private final VideoSpecification mVideoSpecification;

    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;

    /**
     * If enabled, we will use this class to detect near stale manifests
     */
    private final NearStaleManifestWatchDog mNearStaleManifestWatchDog;

    private final boolean mShouldReportRetriableManifestErrorToAloysius;

    private final AloysiusReportingExtensions mREX;

    /**
     * Minimum manifest refresh cadence below which stale manifest detection is skipped
     */
    private final TimeSpan mMinimumManifestRefreshCadenceToAllowStaleManifestDetection;

    /**
     * Pulls the config, metric reporter and reporting extensions from their singletons, builds a
     * near-stale watchdog with the configured window (default 10000 ms) and an unstarted stopwatch
     * on the Android ticker, then delegates to the full constructor.
     */
    public RefreshableManifestValidator(@Nonnull final PlaybackEventReporter playbackEventReporter,
                                        @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                        final VideoSpecification videoSpecification) {
        this(
            playbackEventReporter,
            RefreshableManifestValidatorConfig.getInstance(),
            videoSpecification,
            contentManagementEventBus,
            PlaybackPmetMetricReporter.getInstance(),
            new NearStaleManifestWatchDog(
                playbackEventReporter,
                videoSpecification,
                RefreshableManifestValidatorConfig.getInstance().getWindowSizeInMillis(),
                contentManagementEventBus,
                AloysiusConfig.getInstance().shouldReportRetriableManifestError()),
            Stopwatch.createUnstarted(Tickers.androidTicker()),
            AloysiusConfig.getInstance().shouldReportRetriableManifestError(),
            AloysiusReportingExtensions.getInstance(),
                RefreshableManifestValidatorConfig.getInstance().getMinimumManifestRefreshCadenceToAllowStaleManifestDetection());
    }

    /**
     * All collaborators are passed in rather than read from singletons; each object argument goes
     * through checkNotNull, so a null fails here with a NullPointerException naming that argument.
     */
    public RefreshableManifestValidator(@Nonnull final PlaybackEventReporter playbackEventReporter,
                                        @Nonnull final RefreshableManifestValidatorConfig config,
                                        @Nonnull final VideoSpecification videoSpecification,
                                        @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                        @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
                                        @Nonnull final NearStaleManifestWatchDog nearStaleManifestWatchDog,
                                        @Nonnull final Stopwatch stopwatch,
                                        final boolean truth,
                                        @Nonnull final AloysiusReportingExtensions rex,
                                        @Nonnull final TimeSpan minimumManifestRefreshCadenceToAllowStaleManifestDetection) {
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
        mConfig = Preconditions.checkNotNull(config, "config");
        mStopwatch = Preconditions.checkNotNull(stopwatch, "stopwatch");
        mContentManagementEventBus = Preconditions.checkNotNull(contentManagementEventBus, "contentManagementEventBus");
        mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");
        mNearStaleManifestWatchDog = Preconditions.checkNotNull(nearStaleManifestWatchDog, "nearStaleManifestWatchDog");
        mShouldReportRetriableManifestErrorToAloysius = truth;
        mREX = Preconditions.checkNotNull(rex, "rex");
        mMinimumManifestRefreshCadenceToAllowStaleManifestDetection = Preconditions.checkNotNull(
            minimumManifestRefreshCadenceToAllowStaleManifestDetection, "minimumManifestRefreshCadenceToAllowStaleManifestDetection");
    }

    /**
     * manifestAcquisitionCadence is compared with a millisecond total, so it is expected in
     * milliseconds. The period comparison runs first, so a rethrown comparison error exits before
     * the stale check for that refresh.
     */
    public void validate(@Nonnull final Manifest previous,
                         @Nonnull final Manifest current,
                         final ContentUrl contentUrl,
                         final long manifestAcquisitionCadence) throws ContentException {
        if (mConfig.isManifestValidationEnabled()) {
            // Iterates the previous manifest's streams, so a stream present only in the current
            // manifest is never checked; streams that are neither video nor audio are skipped.
            for (StreamIndex previousStreamIndex : previous.getStreams()) {
                try {
                    if (previousStreamIndex.isVideo()) {
                        validate(previousStreamIndex, current.getVideoStream());
                    } else if (previousStreamIndex.isAudio()) {
                        // Audio is paired by FourCC and language, so a track whose codec or
                        // language changed counts as missing.
                        final StreamIndex currentAudio =
                                current.getAudioStream(previousStreamIndex.getFourCC(), previousStreamIndex.getLanguage());
                        if (currentAudio != null) {
                            validate(previousStreamIndex, currentAudio);
                        } else {
                            // This error type has no stream id suffix, unlike those built by
                            // createErrorType; ERROR level makes the helper throw, which lands in
                            // the catch below.
                            throwInvalidOperationException(
                                    String.format(Locale.US,
                                            "audio streamIndex is missing, fourCC: %s, language: %s",
                                            previousStreamIndex.getFourCC(),
                                            previousStreamIndex.getLanguage()),
                                    "MISSING_AUDIO_STREAM",
                                    ErrorLevel.ERROR);
                        }
                    }
                } catch (InvalidManifestRefreshOperationException ex) {
                    // re-throw the exception if the config is set
                    // otherwise swallow the exception and just log it
                    if (mConfig.isThrowExceptionEnabled()){
                        // Rethrowing leaves the remaining streams unchecked and skips the counter
                        // reset below; when swallowed, the loop moves on to the next stream, so
                        // one refresh can record one error per stream. The flag defaults to false.
                        throw ex;
                    }
                }
            }

            // When a manifest is successfully refreshed, reset the error counter
            // to ensure that errors are only counted within a manifest refresh.
            resetErrorCounter();
        }

        // Runs even when the comparison pass is disabled, and whatever that pass found when its
        // errors are swallowed.
        if (mConfig.isStaleManifestdetectionEnabled()) {
            // With the default minimum of 1000 ms, a refresh fetched 500 ms after the previous one
            // is not checked, while one fetched after 2000 ms is.
            if (manifestAcquisitionCadence >= mMinimumManifestRefreshCadenceToAllowStaleManifestDetection.getTotalMilliseconds()) {
                checkStaleManifest(previous.getVideoStream(), current.getVideoStream(), contentUrl);
            } else {
                PlayerDLog.devf("The manifest acquisition cadence is too short to validate staleness");
                // Only the count is cleared and no recovery event is posted; a running stopwatch
                // keeps running, so a later stale report measures time from that run's original
                // start.
                mConsecutiveStaleManifestCount = 0;
            }
        }
    }

    /**
     * Checks whether the last period of the video stream gained new fragments since the previous manifest
     * @param previousStreamIndex is {@link StreamIndex} of previously existing video stream
     * @param currentStreamIndex is {@link StreamIndex} of new manifest's video stream
     * @param contentUrl is the current content URL which is used for endpoint reporting
     * @throws ContentException is thrown when the manifest is stale, i.e. the last period is unchanged and the
     * number of new fragments added since previous download is zero or negative.
     */
    void checkStaleManifest(final StreamIndex previousStreamIndex,
                            final StreamIndex currentStreamIndex,
                            final ContentUrl contentUrl) throws ContentException {
        final List<PeriodView.Period> previousStreamIndexPeriodList = getPeriods(previousStreamIndex);
        final List<PeriodView.Period> currentStreamIndexPeriodList = getPeriods(currentStreamIndex);
        // If either video stream has no periods, including a missing or non-period-aware stream,
        // nothing is checked and the count and stopwatch are left as they are.
        if (previousStreamIndexPeriodList.size() != 0 && currentStreamIndexPeriodList.size() != 0) {
            final PeriodView.Period oldPeriod = previousStreamIndexPeriodList.get(previousStreamIndexPeriodList.size() - 1);
            final PeriodView.Period newPeriod = currentStreamIndexPeriodList.get(currentStreamIndexPeriodList.size() - 1);
            PlayerDLog.logf("previous period : current period  %d : %d", oldPeriod.getIndexRange().upperEndpoint(),
                    newPeriod.getIndexRange().upperEndpoint());
            // Both endpoints are widened to long before subtracting so the difference can't
            // overflow int. Example: previous last index 120 and current 125 give 5 new fragments;
            // 120 and 120 give 0.
            final long numNewFragments =
                    (long) newPeriod.getIndexRange().upperEndpoint() - (long) oldPeriod.getIndexRange().upperEndpoint();
            // If the last period is unchanged and gained no new fragments, the manifest is stale
            final boolean isManifestStale = oldPeriod.getId().equals(newPeriod.getId()) && numNewFragments <= 0L;
            // A new last period id is never stale, even when its index range ends lower than the
            // old one's.
            if (isManifestStale) {
                if (!mStopwatch.isRunning()) {
                    mStopwatch.start();
                }
                mConsecutiveStaleManifestCount++;
                final long timeElapsedNanos = mStopwatch.elapsed(TimeUnit.NANOSECONDS);
                final String formattedLogMessage = String.format(Locale.US,
                        "Stale manifest sequence, count:%d, timeElapsedMillis: %d, PeriodId: %s, Prev: %s, Current: %s, numNewFragments %d",
                        mConsecutiveStaleManifestCount,
                        TimeUnit.NANOSECONDS.toMillis(timeElapsedNanos),
                        newPeriod.getId(),
                        oldPeriod.getIndexRange(),
                        newPeriod.getIndexRange(),
                        numNewFragments);
                PlayerDLog.logf(formattedLogMessage);
                // A shrinking last period, for example 120 then 118 giving -2, is reported as
                // Negative; an unchanged one giving 0 is reported as Stale.
                final LiveManifestStatus errorType = numNewFragments < 0 ? LiveManifestStatus.Negative : LiveManifestStatus.Stale;

                reportNonFatalError(errorType.getStatusDescription(),
                     formattedLogMessage,
                     String.format(Locale.US, "Number of new fragments is %d", numNewFragments));
                mPlaybackPmetMetricReporter
                        .reportLivePlaybackStaleManifestErrorEvent(
                                numNewFragments,
                                contentUrl.getCdnName(),
                                contentUrl.getOrigin(),
                                mVideoSpecification.getTitleId());
                final ContentException exception =
                        new ContentException(ContentException.ContentError.LIVE_STALE_MANIFEST, formattedLogMessage);
                // The event carries the run count, the elapsed nanoseconds and the same exception
                // instance that is thrown next.
                mContentManagementEventBus.postEvent(
                        new StaleManifestErrorEvent(
                                new PlayableContent(mVideoSpecification.getTitleId(), mVideoSpecification.isTrailer(),
                                        mVideoSpecification.isRapidRecapRequest()),
                                ContentSessionType.STREAMING,
                                exception,
                                mConsecutiveStaleManifestCount,
                                timeElapsedNanos,
                                errorType));
                // Thrown regardless of isThrowExceptionEnabled, which governs only the period
                // comparison pass.
                throw exception;
            } else {
                // Any non-stale refresh ends the stale run; the recovery event is posted only if
                // at least one stale refresh came before it.
                mStopwatch.reset();
                if (mConsecutiveStaleManifestCount > 0) {
                    mConsecutiveStaleManifestCount = 0;
                    mContentManagementEventBus.postEvent(new StaleManifestRecoveredEvent());
                }
                // Near-stale watching, off by default, sees only refreshes that gained fragments
                // or changed their last period.
                if (mConfig.isNearStaleManifestDetectionEnabled()) {
                    mNearStaleManifestWatchDog.observeAndReport(oldPeriod, newPeriod, contentUrl.getCdnName(), contentUrl.getOrigin());
                }
            }
        }
    }

    /**
     * Walks the two period lists in lockstep from their first shared period. Example: previous
     * [A,B,C] and current [B,C,D] intersect at (1,0); B is compared as the first period with the
     * lenient start check, C as the previous list's last period whose end may grow, and D is only
     * checked for a time gap after C. WARN findings are logged and the walk goes on; ERROR and
     * FATAL ones throw and end it.
     */
    private void validate(@Nonnull final StreamIndex previous,
                          @Nonnull final StreamIndex current) throws ContentException {
        final String streamIndexId = createStreamIndexId(previous);
        PlayerDLog.devf("validating a new manifest, streamIndexId: %s", streamIndexId);

        final List<PeriodView.Period> previousPeriods = getPeriods(previous);
        final List<PeriodView.Period> currentPeriods = getPeriods(current);
        // Throws when the lists share no period id, so the returned pair is non-null from here on.
        final Pair<Integer, Integer> intersectionIndex =
                checkPeriodIntersections(previousPeriods, currentPeriods, streamIndexId);
        // Periods before the first shared one are not compared in either list.
        final Iterator<PeriodView.Period> previousPeriodIt = createSubListIterator(previousPeriods, intersectionIndex.first);
        final Iterator<PeriodView.Period> currentPeriodIt = createSubListIterator(currentPeriods, intersectionIndex.second);

        // Only the first matched pair gets the lenient start check in checkPeriodsLowerBound.
        boolean isFirstPeriod = true;
        // Holds the last current-manifest period checked for gaps; it is carried into the trailing
        // loop so the first extra period is compared with the last matched one.
        PeriodView.Period previousPreviousPeriod = null;
        while (previousPeriodIt.hasNext()) {
            final PeriodView.Period previousPeriod = previousPeriodIt.next();
            if (currentPeriodIt.hasNext()) {
                final PeriodView.Period currentPeriod = currentPeriodIt.next();
                // Ids must match pairwise, so a period inserted into or removed from the middle of
                // the current list is reported here as missing.
                if (previousPeriod.getId().equals(currentPeriod.getId())) {
                    checkPeriodsLowerBound(previousPeriod, currentPeriod, isFirstPeriod, streamIndexId);
                    // Only the previous list's last period may change its end; !hasNext() is true
                    // only on the final pass of the outer loop.
                    checkPeriodsUpperBound(previousPeriod, currentPeriod, !previousPeriodIt.hasNext(), streamIndexId);
                    previousPreviousPeriod =
                            checkTimeGapAcrossPeriods(previousPreviousPeriod, currentPeriod, streamIndexId);

                    isFirstPeriod = false;
                } else {
                    throwInvalidOperationException(String.format(Locale.US,
                        "missing period on the refreshed version, streamIndexId: %s, previous period: %s",
                            streamIndexId,
                            previousPeriod.getId()),
                        createErrorType("CURRENT_MISSING_PERIOD", streamIndexId), ErrorLevel.ERROR);
                }
            } else {
                // The previous version of the manifest has more periods than the current version.
                throwInvalidOperationException(String.format(Locale.US,
                    "current manifest has less periods than the previous one, streamIndexId: %s, missing period: %s, previous periods: %s, current periods: %s",
                        streamIndexId,
                        previousPeriod.getId(),
                        Joiner.on(",").join(getPeriodIds(previousPeriods)).toString(),
                        Joiner.on(",").join(getPeriodIds(currentPeriods)).toString()),
                    createErrorType("CURRENT_HAS_LESS_PERIODS", streamIndexId), ErrorLevel.ERROR);
            }
        }

        // Check any extra periods at the end of the current Manifest for time gaps between them
        while (currentPeriodIt.hasNext()) {
            // Extra periods appended in the current manifest are accepted; only gaps between
            // consecutive ones are checked.
            previousPreviousPeriod =
                    checkTimeGapAcrossPeriods(previousPreviousPeriod, currentPeriodIt.next(), streamIndexId);
        }
    }

    @Nonnull
    private String createStreamIndexId(final StreamIndex streamIndex) {
        // Video is identified by type name alone, as validate pairs it with the single current
        // video stream; audio ids add language and FourCC in the form type-language-FourCC.
        if (streamIndex.isVideo()) {
            return streamIndex.getType().name();
        } else {
            return String.format(Locale.US, "%s-%s-%s",
                    streamIndex.getType(),
                    streamIndex.getLanguage(),
                    streamIndex.getFourCC());
        }
    }

    @Nonnull
    private String createErrorType(@Nonnull final String errorType,
                                   @Nonnull final String streamIndexId) {
        // Joins base type and stream id with an underscore, e.g. PERIOD_GAP and stream id s give
        // PERIOD_GAP_s.
        return String.format(Locale.US, "%s_%s", errorType, streamIndexId);
    }

    @Nonnull
    private Pair<Integer, Integer> checkPeriodIntersections(@Nonnull final List<PeriodView.Period> previousPeriods,
                                                            @Nonnull final List<PeriodView.Period> currentPeriods,
                                                            @Nonnull final String streamIndexId)
            throws ContentException {
        final Pair<Integer, Integer> intersectionIndex = getFirstIntersectionIndex(previousPeriods, currentPeriods);
        // Both branches use ERROR or FATAL, so a missing intersection always throws and this
        // method only returns a non-null pair.
        if (intersectionIndex == null) {
            // A current manifest starting at or after the previous one yet sharing no period is
            // the only FATAL case; one starting earlier is treated as stale at ERROR level. Empty
            // lists land in the second branch because the helper returns false for them.
            if (isCurrentPeriodAfterPreviousPeriod(previousPeriods, currentPeriods)){
                throwInvalidOperationException(String.format(Locale.US,
                        "no intersection across manifests, streamIndexId: %s, previous periods: %s, current periods: %s",
                        streamIndexId,
                        Joiner.on(",").join(getPeriodIds(previousPeriods)).toString(),
                        Joiner.on(",").join(getPeriodIds(currentPeriods)).toString()),
                        createErrorType("NO_INTERSECTION", streamIndexId), ErrorLevel.FATAL);
            } else {
                throwInvalidOperationException(String.format(Locale.US,
                        "no intersection across manifests but current start period is before than previous start period (manifest stale), streamIndexId: %s, previous periods: %s, current periods: %s",
                        streamIndexId,
                        Joiner.on(",").join(getPeriodIds(previousPeriods)).toString(),
                        Joiner.on(",").join(getPeriodIds(currentPeriods)).toString()),
                        createErrorType("NO_INTERSECTION_STALE_MANIFEST", streamIndexId), ErrorLevel.ERROR);
            }
        }
        return intersectionIndex;
    }

    private boolean isCurrentPeriodAfterPreviousPeriod(@Nonnull final List<PeriodView.Period> previousPeriods,
                                                       @Nonnull final List<PeriodView.Period> currentPeriods){
        // Returning false for an empty list sends non-period-aware streams, whose period list is
        // empty, to the stale-manifest branch.
        if (previousPeriods.isEmpty() || currentPeriods.isEmpty()) {
            return false;
        }
        final long currentPeriodStartTime = currentPeriods.get(0).getTimeRangeInNanos().lowerEndpoint();
        final long previousPeriodStartTime = previousPeriods.get(0).getTimeRangeInNanos().lowerEndpoint();
        // Compares the nanosecond start times of the two first periods; equal starts count as
        // after.
        return currentPeriodStartTime >= previousPeriodStartTime;
    }

    private void checkPeriodsLowerBound(@Nonnull final PeriodView.Period previous,
                                        @Nonnull final PeriodView.Period current,
                                        final boolean isFirst,
                                        @Nonnull final String streamIndexId) throws ContentException {
        // For the first compared period a current start index at or above the previous one passes,
        // e.g. previous 40 and current 45; previous 45 and current 40 logs a warning. Later
        // periods must start at the same index or a warning is logged. Neither case throws, since
        // WARN only logs.
        if (isFirst) {
            if (previous.getIndexRange().lowerEndpoint() > current.getIndexRange().lowerEndpoint()){
                throwInvalidOperationException(String.format(Locale.US,
                        "current first period starts before than the previous period, "
                        + "streamIndexId: %s, periodId: %s, previous index: %d, current index: %d",
                        streamIndexId,
                        previous.getId(),
                        previous.getIndexRange().lowerEndpoint(),
                        current.getIndexRange().lowerEndpoint()),
                    createErrorType("CURRENT_FIRST_PERIOD_STARTS_AFTER_PREVIOUS", streamIndexId), ErrorLevel.WARN);
            }
        } else if (!previous.getIndexRange().lowerEndpoint().equals(current.getIndexRange().lowerEndpoint())) {
            throwInvalidOperationException(String.format(Locale.US,
                    "manifests have different start indexes, "
                    + "streamIndexId: %s, periodId: %s, previous index: %d, current index: %d",
                    streamIndexId,
                    previous.getId(),
                    previous.getIndexRange().lowerEndpoint(),
                    current.getIndexRange().lowerEndpoint()),
                createErrorType("PERIOD_START_TIME_MISMATCH", streamIndexId), ErrorLevel.WARN);
        }
    }

    private void checkPeriodsUpperBound(@Nonnull final PeriodView.Period previous,
                                        @Nonnull final PeriodView.Period current,
                                        final boolean isLast,
                                        @Nonnull final String streamIndexId) throws ContentException {
        // For the previous list's last period the current end index may be equal or larger; a
        // smaller one, e.g. 120 then 118, is an ERROR. Every other period must end at exactly the
        // same index, also at ERROR level.
        if (isLast) {
            if (previous.getIndexRange().upperEndpoint() > current.getIndexRange().upperEndpoint()) {
                throwInvalidOperationException(String.format(Locale.US,
                        "previous last period ends after than the current period, "
                        + "streamIndexId: %s, periodId: %s, previous index: %d, current index: %d",
                        streamIndexId,
                        previous.getId(),
                        previous.getIndexRange().upperEndpoint(),
                        current.getIndexRange().upperEndpoint()),
                    createErrorType("CURRENT_LAST_PERIOD_ENDS_BEFORE_PREVIOUS", streamIndexId), ErrorLevel.ERROR);
            }
        } else if (!previous.getIndexRange().upperEndpoint().equals(current.getIndexRange().upperEndpoint())) {
            throwInvalidOperationException(String.format(Locale.US,
                "manifests have different end indexes, "
                + "streamIndexId: %s, periodId: %s, previous index: %d, current index: %d",
                streamIndexId,
                previous.getId(),
                previous.getIndexRange().upperEndpoint(),
                current.getIndexRange().upperEndpoint()),
                createErrorType("PERIOD_END_TIME_MISMATCH", streamIndexId),
                ErrorLevel.ERROR);
        }
    }

    /**
     * Verify there is no discontinuity across one period and its previous one.
     * If both periods exist and their time ranges are not connected, there is a time gap between the two periods.
     * The gap threshold decides which error level is used.
     * Returns the current period.
     */
    private PeriodView.Period checkTimeGapAcrossPeriods(@Nullable final PeriodView.Period previousPeriod,
                                                        @Nullable final PeriodView.Period currentPeriod,
                                                        @Nonnull final String streamIndexId) throws ContentException {
        // The first period of a walk has nothing before it; returning it makes it the predecessor
        // for the next call.
        if (previousPeriod == null) {
            return currentPeriod;
        }

        // A null current period returns null, which clears the predecessor so the next call does
        // no gap check.
        if (currentPeriod == null) {
            return currentPeriod;
        }
        // Guava ranges are connected when they overlap or are adjacent, so back-to-back periods
        // pass and only a real gap is reported.
        if (!previousPeriod.getTimeRangeInNanos().isConnected(currentPeriod.getTimeRangeInNanos())) {
            // Nanosecond gap from the previous period's end to this one's start. Example: previous
            // ends at 10,000,000,000 and current starts at 10,250,000,000, giving 250,000,000,
            // above the default 100 ms threshold of 100,000,000, so ERROR; a 50 ms gap would be
            // WARN. A current period that begins before the previous one gives a negative delta
            // and so WARN.
            final long delta =
                    currentPeriod.getTimeRangeInNanos().lowerEndpoint() - previousPeriod.getTimeRangeInNanos().upperEndpoint();
            final ErrorLevel errorLevel = (delta > getGapPeriodThresholdTimeInNanos()) ? ErrorLevel.ERROR : ErrorLevel.WARN;

            final String errorDetails = "streamIndex: %s, last id: %s, current id: %s, last range: %s, current range: %s, delta: %d";
            final String exceptionMessage =
                    String.format(Locale.US, errorDetails,
                            streamIndexId,
                            previousPeriod.getId(),
                            currentPeriod.getId(),
                            previousPeriod.getTimeRangeInNanos(),
                            currentPeriod.getTimeRangeInNanos(),
                            delta);
            final String detailsMessage = "there is a time gap between periods on the current manifest, %s";

            // The detail report is sent for WARN and ERROR alike, before the helper decides
            // whether to throw.
            this.reportQoSError("INVALID_MANIFEST_REFRESH_DETAILS", exceptionMessage);
            mREX.report(AloysiusReportingExtensions.REXType.InvalidManifestRefreshDetails, exceptionMessage);
            throwInvalidOperationException(String.format(Locale.US, detailsMessage, exceptionMessage),
                        createErrorType("PERIOD_GAP", streamIndexId), errorLevel);
        }

        return currentPeriod;
    }

    @Nonnull
    private long getGapPeriodThresholdTimeInNanos() {
        // Converts the configured millisecond threshold, default 100, to nanoseconds to match the
        // period time ranges.
        return TimeUnit.MILLISECONDS.toNanos(mConfig.getGapBetweenPeriodsThresholdInMillis());
    }

    @Nonnull
    private Iterator<PeriodView.Period> createSubListIterator(@Nonnull final List<PeriodView.Period> list,
                                                              final int fromIndex) {
        // Iterates a view of the list from fromIndex to its end; a fromIndex equal to the size
        // gives an empty iterator.
        return list.subList(fromIndex, list.size()).iterator();
    }

    /**
     * Get the periods of a particular {@link StreamIndex} if it is a {@link PeriodAwareStreamIndex}
     * @param streamIndex to get periods for
     * @return List of periods
     */
    @Nonnull
    private static List<PeriodView.Period> getPeriods(final StreamIndex streamIndex) {
        // A stream that is not period-aware yields an empty list: stale detection then skips, and
        // the period comparison finds no intersection.
        if (!(streamIndex instanceof PeriodAwareStreamIndex)) {
            return Lists.newLinkedList();
        }
        return ((PeriodAwareStreamIndex) streamIndex).getPeriodView().getPeriods();
    }

    @Nonnull
    private static List<String> getPeriodIds(@Nullable final List<PeriodView.Period> periods) {
        // A null list gives an empty result.
        final List<String> ids = Lists.newLinkedList();

        if (periods != null) {
            for (final PeriodView.Period period : periods) {
                ids.add(period.getId());
            }
        }

        return ids;
    }

    @Nonnull
    public static List<String> getPeriodIds(@Nonnull final StreamIndex streamIndex) {
        // Period ids of any stream, empty for one that is not period-aware.
        return getPeriodIds(getPeriods(streamIndex));
    }

    @Nullable
    private Pair<Integer, Integer> getFirstIntersectionIndex(@Nonnull final List<PeriodView.Period> previousPeriods,
                                                             @Nonnull final List<PeriodView.Period> currentPeriods) {
        // find the first intersection, or return null if there is no intersection
        for (int previousIndex = 0; previousIndex < previousPeriods.size(); previousIndex++) {
            // The outer loop runs over previous periods, so the result is the earliest previous
            // period found anywhere in the current list; cost is the product of the two list
            // sizes.
            for (int currentIndex = 0; currentIndex < currentPeriods.size(); currentIndex++) {
                if (previousPeriods.get(previousIndex).getId().equals(currentPeriods.get(currentIndex).getId())) {
                    return new Pair<>(previousIndex, currentIndex);
                }
            }
        }
        return null;
    }

    private void throwInvalidOperationException(@Nonnull final String msg,
                                                @Nonnull final String errorType,
                                                @Nonnull final ErrorLevel errorLevel) throws ContentException {
        // WARN only logs and returns, so callers carry on; ERROR and FATAL always throw.
        if (errorLevel == ErrorLevel.WARN) {
            PlayerDLog.warnf("invalid manifest, " + msg);
        } else {
            // The counter is incremented inside the log call, and the QoS note on the next line
            // uses the new value.
            PlayerDLog.errorf("invalid manifest, %s, error counter: %d", msg, increaseErrorCounter());
            final String qosNote = createQoSNote(errorType, mErrorCounter);
            this.reportQoSError("INVALID_MANIFEST_REFRESH", qosNote);
            mREX.report(AloysiusReportingExtensions.REXType.InvalidManifestRefresh, qosNote);
            // Only FATAL sets isFatal; no URL is attached.
            throw new InvalidManifestRefreshOperationException(msg,
                    errorType,
                    mErrorCounter,
                    errorLevel == ErrorLevel.FATAL,
                    null);
        }
    }

    private void reportQoSError(@Nonnull final String errorType,
                                @Nonnull final String errorDetails) {
        if (mPlaybackEventReporter != null) {
            mPlaybackEventReporter.reportMetric(QOSEventName.Information.name(), errorType, null, errorDetails, null);
        }
    }

    private void reportNonFatalError(@Nonnull final String errorType,
                                     @Nonnull final String errorDetails,
                                     @Nonnull final String exceptionDetails) {
        if (mPlaybackEventReporter != null) {
            // Reported with the title id and the false flag that marks it non-fatal.
            mPlaybackEventReporter.reportError(errorType, errorDetails, exceptionDetails, mVideoSpecification.getTitleId(), false);
        }
    }

    @Nonnull
    private String createQoSNote(final String errorType, final int errorCounter) {
        // With exceptions enabled the note gains a bucket of the error count, e.g. PERIOD_GAP_s
        // with counter 7 becomes PERIOD_GAP_s__[6-9]; otherwise it is the bare error type.
        return mConfig.isThrowExceptionEnabled()
                ? String.format(Locale.US, "%s__[%s]", errorType, getErrorCountBucket(errorCounter))
                : errorType;
    }

    @Nonnull
    private String getErrorCountBucket(final int errorCounter) {
        // Buckets are 1 to 5, 6 to 9, and 10 or more; zero and negative values fall through to
        // non-positive.
        return (errorCounter >= 1 && errorCounter < 6)
                ? "1-5"
                : (errorCounter >= 6 && errorCounter < 10)
                    ? "6-9"
                    : (errorCounter >= 10)
                        ? "10+"
                        : "non-positive";
    }

    private void resetErrorCounter() {
        mErrorCounter = 0;
    }

    private int increaseErrorCounter() {
        return ++mErrorCounter;
    }

    /**
     * WARN only logs; ERROR throws a non-fatal InvalidManifestRefreshOperationException; FATAL
     * throws one flagged fatal.
     */
    private enum ErrorLevel { WARN, ERROR, FATAL }

    /**
     * Thrown for ERROR and FATAL period findings; carries the MALFORMED_MANIFEST content error,
     * the error type string and the error counter value at the time it was raised.
     */
    public static class InvalidManifestRefreshOperationException extends ContentException {
        private final String mErrorType;
        private final int mErrorCounter;
        private final boolean mIsFatal;

        public InvalidManifestRefreshOperationException(@Nonnull final String msg,
                                                        @Nonnull final String errorType,
                                                        final int errorCounter,
                                                        final boolean isFatal,
                                                        @Nullable final URL url) {
            super(ContentException.ContentError.MALFORMED_MANIFEST, Preconditions.checkNotNull(msg, "msg"), null, url);
            mErrorType = Preconditions.checkNotNull(errorType, "errorCode");
            mErrorCounter = errorCounter;
            mIsFatal = isFatal;
        }

        public String getErrorType() {
            return mErrorType;
        }

        public int getErrorCounter() {
            return mErrorCounter;
        }

        public boolean isFatal() {
            return mIsFatal;
        }
    }

    /**
     * Configuration keys with their defaults; each getter returns the current value of its entry.
     */
    public static class RefreshableManifestValidatorConfig extends MediaConfigBase {
        private final ConfigurationValue<Boolean> mManifestValidationEnabled
            = newBooleanConfigValue("playback.refreshablemanifest.validations.enabled", true);
        private final ConfigurationValue<Boolean> mStaleManifestdetectionEnabled
            = newBooleanConfigValue("playback.refreshablemanifest.staleManifestdetection.enabled", true);
        private final ConfigurationValue<Float> mAggressiveManifestReDownloadFactor =
                newFloatConfigValue("playback.refreshablemanifest.staleManifest.redownload.factor", 0.9f);
        /**
         * Defaults to false, so comparison findings are logged and reported but do not propagate
         * out of validate.
         */
        private final ConfigurationValue<Boolean> mThrowException
                = newBooleanConfigValue("playback.refreshablemanifest.validations.throw_exception", false);
        /**
         * Gaps between periods longer than this many milliseconds are ERROR; gaps up to it are
         * WARN.
         */
        private final ConfigurationValue<Long> mGapBetweenPeriodsThresholdInMillis =
                newLongConfigValue("playback.refreshablemanifest.validations.gapBetweenPeriodsThresholdInMillis", 100L);
        private final ConfigurationValue<Boolean> mManifestFragmentContiguityValidationEnabled
                = newBooleanConfigValue("playback.refreshablemanifest.fragmentcontinuityvalidation.enabled", true);
        private final ConfigurationValue<Boolean> mIsPeriodViewDebugLogsEnabled
                = newBooleanConfigValue(("playback.isPeriodViewDebugLogsEnabled"), true);
        private final ConfigurationValue<Float> mSlowManifestThresholdFactor =
                newFloatConfigValue("playback.refreshablemanifest.slowManifest.decision.threshold", 0.95f);
        private final ConfigurationValue<Boolean> mNearStaleManifestDetectionEnabled
                = newBooleanConfigValue("playback.refreshablemanifest.nearStaleManifestdetection.enabled", false);
        private final ConfigurationValue<Long> mWindowSizeInMillis
                = newLongConfigValue("playback.refreshablemanifest.validations.windowSizeInMillis", 10000L);
        private final ConfigurationValue<Boolean> mRestartOnStaleManifestEnabled =
                newBooleanConfigValue("playback.refreshablemanifest.restartOnStaleManifest.enabled", true);
        private final ConfigurationValue<Boolean> mCdnSwitchOnStaleManifestEnabled =
                newBooleanConfigValue("playback.refreshablemanifest.cdnSwitchOnStaleManifest.enabled", true);
        private final ConfigurationValue<Integer> mMaxNumberOfConsecutiveStaleManifestPerCdn =
                newIntConfigValue("playback.refreshablemanifest.maxNumberOfConsecutiveStaleManifestPerCdn", 3);
        private final TimeConfigurationValue mMinPeriodDuration = newTimeConfigurationValue(
                "playback_minPeriodDurationMs", TimeSpan.fromMilliseconds(100), TimeUnit.MILLISECONDS);
        private final ConfigurationValue<Boolean> mShouldFailOnInvalidLastPeriod =
                newBooleanConfigValue("playback_shouldFailOnInvalidLastPeriod", false);
        private final ConfigurationValue<Boolean> mShouldValidatePeriodsAgainstDuration =
                newBooleanConfigValue("playback_shouldValidatePeriodsAgainstDuration", true);
        /**
         * Refresh cadences below this, default 1000 ms, skip stale detection and reset the
         * consecutive stale count.
         */
        private final TimeConfigurationValue mMinimumManifestRefreshCadenceToAllowStaleManifestDetection = newTimeConfigurationValue(
                "playback.minimumManifestRefreshCadenceToAllowStaleManifestDetection", TimeSpan.fromMilliseconds(1000),
                TimeUnit.MILLISECONDS);

        /**
         * Holder idiom: the instance is created when InstanceHolder is first initialized on the
         * first call, and JVM class initialization runs that only once.
         */
        public static RefreshableManifestValidatorConfig getInstance() {
            return InstanceHolder.INSTANCE;
        }

        private RefreshableManifestValidatorConfig() { }

        public boolean isThrowExceptionEnabled() {
            return mThrowException.getValue();
        }

        public boolean isManifestValidationEnabled() {
            return mManifestValidationEnabled.getValue();
        }

        public boolean isStaleManifestdetectionEnabled() {
            return mStaleManifestdetectionEnabled.getValue();
        }

        public boolean isRestartOnStaleManifestEnabled() {
            return mRestartOnStaleManifestEnabled.getValue();
        }

        public float getManifestReDownloadFactor() {
            return mAggressiveManifestReDownloadFactor.getValue();
        }

        public Long getGapBetweenPeriodsThresholdInMillis() {
            return mGapBetweenPeriodsThresholdInMillis.getValue();
        }

        public Boolean getManifestFragmentContiguityValidationEnabled() {
            return mManifestFragmentContiguityValidationEnabled.getValue();
        }

        public boolean isPeriodViewDebugLogsEnabled() {
            return mIsPeriodViewDebugLogsEnabled.getValue();
        }

        public float getSlowManifestThresholdFactor () {
            return mSlowManifestThresholdFactor.getValue();
        }

        public boolean isNearStaleManifestDetectionEnabled() {
            return mNearStaleManifestDetectionEnabled.getValue();
        }

        public Long getWindowSizeInMillis() {
            return mWindowSizeInMillis.getValue();
        }

        public boolean isCdnSwitchOnStaleManifestEnabled() {
            return mCdnSwitchOnStaleManifestEnabled.getValue();
        }

        public int getMaxNumberOfConsecutiveStaleManifestPerCdn() {
            return mMaxNumberOfConsecutiveStaleManifestPerCdn.getValue();
        }

        @Nonnull
        public TimeSpan getMinPeriodDuration() {
            return mMinPeriodDuration.getValue();
        }

        public boolean shouldFailOnInvalidLastPeriod() {
            return mShouldFailOnInvalidLastPeriod.getValue();
        }

        public boolean shouldValidatePeriodsAgainstDuration() {
            return mShouldValidatePeriodsAgainstDuration.getValue();
        }

        @Nonnull
        public TimeSpan getMinimumManifestRefreshCadenceToAllowStaleManifestDetection() {
            return mMinimumManifestRefreshCadenceToAllowStaleManifestDetection.getValue();
        }

        private static final class InstanceHolder {
            private static final RefreshableManifestValidatorConfig INSTANCE = new RefreshableManifestValidatorConfig();
        }
    }
}
