/*
 * Builds the playback ad plan from an AdManifest. initialize sorts the manifest's breaks by
 * resolved offset and has the factory create and initialize an AdManagerBasedAdBreak for each one,
 * passing in the ad time accepted so far. It keeps the breaks that start within the content length
 * plus a 2000 ms margin and reports the rest as duration errors. The getters only read state
 * filled in by initialize, so they return empty or zero values until it has run.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.ads.api.AdBreakInfo;
import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdManifest;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of {@link AdPlan} wrapping the Ad Manager signaling.
 */
class AdManagerBasedAdPlan implements AdPlan {
    /**
     * Filled only by initialize and exposed only as an unmodifiable view through getBreaks.
     */
    private final List<AdBreak> mBreaks = Lists.newLinkedList();
    private final String mOfferType;
    private final AdManagerBasedFactory mAdManagerBasedFactory;
    private final AdErrorReporter mAdErrorSender;
    private final boolean mShowCountdownTimer;
    @Nonnull
    private final QOSCommunicationService mQOSCommunicationService;
    /**
     * Tolerance past the end of content. For content of 600000 ms, a break at 601500 ms is kept,
     * and one at 602001 ms is rejected.
     */
    private static final TimeSpan OFFSET_MARGIN = TimeSpan.fromMilliseconds(2000);
    /**
     * Running sum of accepted break durations. It is passed into each later break's initialize, so
     * that break knows how much ad time precedes it.
     */
    private TimeSpan mAdPlanDuration = TimeSpan.ZERO;
    /**
     * Same running sum as mAdPlanDuration, but built from getDurationExcludingAux.
     */
    private TimeSpan mCumulativeAdClipDuration = TimeSpan.ZERO;
    /**
     * Set when any initialized break has IVA clips, including a break that is later rejected as
     * lying past the content.
     */
    private boolean mIsAdPlanContainsIva;
    private String mEncodedPauseBehavior;

    /**
     * Create instance of {@link AdManagerBasedAdPlan} using custom error sender executor.
     */
    AdManagerBasedAdPlan(final AdManagerBasedFactory adManagerBasedFactory,
                         final ExecutorService errorSenderExecutor,
                         final String offerType,
                         final boolean showCountdownTimer,
                         @Nonnull final QOSCommunicationService qosCommunicationService) {
        // Wraps the executor in a new AdErrorReporter, so the reports from this plan run on that
        // executor.
        this(adManagerBasedFactory, new AdErrorReporter(errorSenderExecutor), offerType, showCountdownTimer, qosCommunicationService);
    }

    /**
     * Create instance of {@link AdManagerBasedAdPlan} using the provided error sender.
     */
    AdManagerBasedAdPlan(@Nonnull final AdManagerBasedFactory adManagerBasedFactory,
                         @Nonnull final AdErrorReporter errorSender,
                         @Nullable final String offerType,
                         final boolean showCountdownTimer,
                         @Nonnull final QOSCommunicationService qosCommunicationService) {
        this.mAdManagerBasedFactory = Preconditions.checkNotNull(adManagerBasedFactory);
        this.mAdErrorSender = Preconditions.checkNotNull(errorSender);
        this.mOfferType = offerType;
        this.mShowCountdownTimer = showCountdownTimer;
        this.mQOSCommunicationService = Preconditions.checkNotNull(qosCommunicationService, "qosCommunicationService");
        this.mIsAdPlanContainsIva = false;
    }

    /**
     * Initializes video plan based on the given {@link AdManifest}.
     *
     * @param adManifest The ad manifest.
     * @param asset Main video duration. This value could be null.
     */
    public void initialize(final AdManifest adManifest, @Nullable final TimeSpan asset, @Nonnull final PlaybackEventReporter playbackEventReporter,
                           @Nonnull final String encodedPauseBehavior) {
        // Sort the manifest's ad breaks by their start offset
        final List<AdBreakInfo> adBreakInfoList = sortAdBreaks(adManifest.getAdBreaks(), asset);
        // Stored before the loop, so getPauseBehavior returns it even if every break fails.
        this.mEncodedPauseBehavior = encodedPauseBehavior;
        for (final AdBreakInfo adBreakInfo : adBreakInfoList) {
            try {
                final AdManagerBasedAdBreak adBreak = mAdManagerBasedFactory.newAdBreak();
                // The running totals passed here cover only the breaks accepted before this one in
                // sorted order. This is why the list is sorted first.
                adBreak.initialize(adBreakInfo, asset, mAdPlanDuration, mCumulativeAdClipDuration);
                if (!adBreak.getIvaClips().isEmpty()) {
                    mIsAdPlanContainsIva = true;
                }
                // In this class it returns asset unchanged and ignores the accumulated ad
                // duration. A subclass override changes the bound used by the check below and by
                // the rejection message.
                final TimeSpan absoluteVideoDuration = getAbsoluteVideoDuration(asset, mAdPlanDuration);
                if (isAdBreakWithinPrimaryContent(adBreakInfo, absoluteVideoDuration)) {
                    mBreaks.add(adBreak);
                    mAdPlanDuration = TimeSpan.add(mAdPlanDuration, adBreak.getDuration());
                    mCumulativeAdClipDuration = TimeSpan.add(mCumulativeAdClipDuration, adBreak.getDurationExcludingAux());
                } else {
                    reportAdBreakBeyondPrimaryContent(adBreakInfo, absoluteVideoDuration);
                }
            } catch (MediaException ex) {
                PlayerDLog.warnf("An ad break (%s) failed to initialize. Exception: %s", adBreakInfo.getId(), ex);
                final String reason = String.format(Locale.US, "Ad Break Id: %s", adBreakInfo.getId());
                playbackEventReporter.reportError("AdBreakInitializationError", ex.getMessage(), reason);
            }
        }

        // Sort ad breaks in Ad plan ascending by start timestamp
        Collections.sort(mBreaks, AdBreakTimeBasedComparator.INSTANCE);
    }

    /**
     * Sorts the manifest's own list in place and returns the same list. When timeSpan is null,
     * each offset gives its own duration. Otherwise the offset is resolved against the content
     * length in milliseconds.
     */
    private List<AdBreakInfo> sortAdBreaks(@Nonnull final List<AdBreakInfo> adBreaks,
                                           @Nullable final TimeSpan timeSpan) {

        //Sort ad breaks based on ad break start timestamp
        Collections.sort(adBreaks, new Comparator<AdBreakInfo>() {
            @Override
            public int compare(final AdBreakInfo o1, final AdBreakInfo o2) {
                final long timeSpanA;
                final long timeSpanB;

                if (timeSpan == null) {
                    timeSpanA = o1.getOffset().getDuration().getTotalMilliseconds();
                    timeSpanB = o2.getOffset().getDuration().getTotalMilliseconds();
                } else {
                    timeSpanA = o1.getOffset().getDuration(timeSpan.getTotalMilliseconds()).getTotalMilliseconds();
                    timeSpanB = o2.getOffset().getDuration(timeSpan.getTotalMilliseconds()).getTotalMilliseconds();
                }
                return Long.compare(timeSpanA, timeSpanB);
            }
        });
        return adBreaks;
    }

    /**
     * Sends PLAYER_EXPECTING_DIFFERENT_DURATION for the pod and for every ad in the buffet. It
     * also posts a retriable playback error at time zero that carries the same message.
     */
    private void reportAdBreakBeyondPrimaryContent(final AdBreakInfo adBreakInfo, final TimeSpan timeSpan) {
        final String adBreakExtendedPastContentMessage = String.format(Locale.US,
                "adBreak (%s) was not added to addPlan because it extended past primaryContent "
                + "length %s, AdBreakPosition: %s.",
                adBreakInfo.getId(),
                timeSpan,
                adBreakInfo.getOffset().getDuration(timeSpan.getTotalMilliseconds()));

        PlayerDLog.logf(adBreakExtendedPastContentMessage);
        mAdErrorSender.sendError(adBreakInfo.getAdPod(), AdInfoErrorCode.PLAYER_EXPECTING_DIFFERENT_DURATION);
        mQOSCommunicationService.getEventTransport().postEvent(new RetriablePlaybackErrorEvent(TimeSpan.ZERO,
                new ContentException(ContentException.ContentError.UNKNOWN_ERROR, adBreakExtendedPastContentMessage)));
        for (final AdInfo adInfo : adBreakInfo.getAdBuffet()) {
            mAdErrorSender.sendError(adInfo, AdInfoErrorCode.PLAYER_EXPECTING_DIFFERENT_DURATION);
        }
    }

    /**
     * @return true if the ad break's position is within the given duration plus {@link #OFFSET_MARGIN}.
     */
    private boolean isAdBreakWithinPrimaryContent(final AdBreakInfo adBreakInfo, final TimeSpan timeSpan) {
        //Allow a small margin past the end of the given duration.
        final TimeSpan positionWithinTimeSpan = TimeSpan.fromMilliseconds(adBreakInfo.getOffset()
                                       .getDuration(timeSpan.getTotalMilliseconds()).getTotalMilliseconds());
        // The comparison is inclusive, so a break exactly at content length plus margin is kept.
        return positionWithinTimeSpan.lessThanEquals(TimeSpan.add(timeSpan, OFFSET_MARGIN));
    }

    /**
     * @return The encoded pause behavior.
     */
    @Override
    public String getPauseBehavior() {
        return mEncodedPauseBehavior;
    }

    @Nonnull
    @Override
    public List<AdBreak> getBreaks() {
        return Collections.unmodifiableList(mBreaks);
    }

    @Override
    public boolean isDraper() {
        // Returns true for every offer type other than exactly "AD_SUPPORTED", including null.
        return !"AD_SUPPORTED".equals(mOfferType);
    }

    @Override
    public boolean hasPlayableAds() {
        // Returns true as soon as one break has clips. An empty plan, or one whose breaks all have
        // no clips, returns false.
        for (final AdBreak ab : mBreaks) {
            if (!ab.getClips().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean showCountdownTimer() {
        return mShowCountdownTimer;
    }

    @Nonnull
    @Override
    public TimeSpan getDuration() {
        // Sum of the accepted breaks' durations. It is ZERO before initialize runs or when no
        // break was accepted.
        return mAdPlanDuration;
    }

    @Override
    public boolean isAdPlanContainsIva() {
        return mIsAdPlanContainsIva;
    }

    protected TimeSpan getAbsoluteVideoDuration(
        @Nonnull final TimeSpan primaryVideoDuration, @Nonnull final TimeSpan plannedAdBreaksDuration) {
        return primaryVideoDuration;
    }
}
