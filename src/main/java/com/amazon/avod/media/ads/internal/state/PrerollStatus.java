package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used to determine whether the player should "wait for preroll" or "skip preroll".
 * Additionally, returns a simple string value used for reporting.
 */
public enum PrerollStatus {
    /**
     * Indicates a preroll ad is cached.
     */
    CACHED(true, "cached"),

    /**
     * Indicates a preroll ad is not cached and should be played.
     */
    NOT_CACHED_REQUIRED(true, "not_cached_required"),

    /**
     * Indicates a preroll ad is not cached, but can be skipped.
     */
    NOT_CACHED_NOT_REQUIRED(false, "not_cached_not_required"),

    /**
     * Indicates a preroll ad is not available.
     */
    NOT_AVAILABLE(false, "not_available"),

    /**
     * Indicates this is not an offset=0 position.
     */
    RESUME_POINT(false, "resume_point"),
        /**
         * Ends the constant list. Nothing else is declared per constant.
         */
        ;

    /**
     * True only for CACHED and NOT_CACHED_REQUIRED.
     */
    private final boolean mIsPlayable;
    private final String mReportingName;

    /**
     * Constructor.
     * @param isPlayable True if the ad is playable, false otherwise.
     * @param reportingName The name for the preroll status, in string form.
     */
    PrerollStatus(final boolean isPlayable, @Nonnull final String reportingName) {
        mIsPlayable = isPlayable;
        mReportingName = Preconditions.checkNotNull(reportingName, "reportingName");
    }

    /**
     * @return True if the preroll should be played, false otherwise.
     */
    public boolean isAvailableForPlayback() {
        return mIsPlayable;
    }

    /**
     * Returns the name for this preroll status.
     *
     * @return The name for this preroll status.
     */
    @Nonnull
    public String getReportingName() {
        return mReportingName;
    }

    /**
     * Returns whether an ad is cached.
     * @param primaryContentStartTime The start time of the content.
     * @param firstAdBreak The ad break that will be played. Will be null if there is no ad break.
     * @param context The state machine context.
     * @return An instance of PrerollStatus, describing whether the ad has been fully cached.
     */
    @Nonnull
    public static PrerollStatus getPrerollStatus(
            @Nonnull final TimeSpan primaryContentStartTime,
            @Nullable final AdBreak firstAdBreak,
            @Nonnull final AdPlaybackStateMachineContext context)
    {
        Preconditions.checkNotNull(primaryContentStartTime, "primaryContentStartTime");
        Preconditions.checkNotNull(context, "context");

        // Checked first, so any nonzero start is a resume even when a break exists at zero.
        if (!primaryContentStartTime.isZero()) {
            return RESUME_POINT;
        }

        // Only a break starting exactly at zero is a preroll. A null break, or one at 5 seconds,
        // gives NOT_AVAILABLE.
        if (firstAdBreak == null || !firstAdBreak.getStartTime().equals(TimeSpan.ZERO)) {
            return NOT_AVAILABLE;
        }

        // An empty clip list is treated like no preroll, not as an error.
        final List<AdClip> clips = firstAdBreak.getClips();
        if (clips.isEmpty()) {
            // An ad break without clips is not expected, so it is logged.
            PlayerDLog.logf("CheckPrerollState - Ad services are vending manifests with an "
                    + "AdBreak and no clip. This is probably a bug.");
            return NOT_AVAILABLE;
        }

        // Read once, because the same offer type applies to every clip.
        final String offerType = context.getOfferType();
        // The first clip not fully cached decides the result. With three clips and the second
        // uncached, the third is never examined. CACHED needs every clip fully cached.
        for (final AdClip adClip : clips) {
            if (adClip.getCacheStatus().isFullyCached()) {
                continue;
            }

            // The ads config decides per offer type whether an uncached preroll may be skipped.
            if (context.getAdsConfig().shouldSkipAdIfNotReady(offerType)) {
                return NOT_CACHED_NOT_REQUIRED;
            }

            return NOT_CACHED_REQUIRED;
        }

        return CACHED;
    }

}
