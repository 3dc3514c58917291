package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Responsible to select an AdBreak either at given TimeSpan or normal playback scenario
 */
public class AdBreakSelector {
    private final AdsConfig mAdsConfig;
    /**
     * Read once at construction, so later changes to AdsConfig do not affect this selector's
     * threshold.
     */
    private final TimeSpan mAdSelectionTimeSpan;
    private final boolean mShouldSwitchLayoutModeForCard;

    /**
     * Default constructor
     */
    public AdBreakSelector() {
        // Production path: both the ads config and the card layout flag come from the process-wide
        // config singletons.
        this(AdsConfig.getInstance(), PlaybackConfig.getInstance().shouldSwitchLayoutModeForCard());
    }

    /** Constructor visible for test.  Use AdsConfig for adSelectionTimeSpan */
    AdBreakSelector(@Nonnull final AdsConfig adsConfig, final boolean shouldSwitchLayoutModeForCard) {
        mAdsConfig = checkNotNull(adsConfig, "adsConfig");
        mAdSelectionTimeSpan = adsConfig.getAdSelectionTimeSpan();
        mShouldSwitchLayoutModeForCard = shouldSwitchLayoutModeForCard;
    }

    /**
     * Select a new AdBreak that is beyond the primary content time.
     *
     * @param adPlan The ad plan.
     * @param primaryContentTime Primary content position.
     * @return The new ad break.
     */
    public AdBreak selectNextBreak(@Nonnull final AdPlan adPlan,
                                   @Nonnull final TimeSpan primaryContentTime) {
        checkNotNull(adPlan, "plan");
        checkNotNull(primaryContentTime, "primaryContentTime");

        // Breaks are checked in plan order and the first eligible one wins, so the result depends
        // on the order getBreaks returns.
        for (final AdBreak adBreak : adPlan.getBreaks()) {
            PlayerDLog.devf("checking the relevant ad for adBreakId %s, adtime %d, primarycontenttime %d",
                        String.valueOf(adBreak.getId()), adBreak.getStartTime().getTotalMilliseconds(),
                        primaryContentTime.getTotalMilliseconds());

            if (isAdBreakEligible(adBreak, primaryContentTime)) {
                PlayerDLog.devf("found adbreak : %s", adBreak.getId());
                return adBreak;
            }
        }

        PlayerDLog.devf("found no ad break for primarycontenttime %d", primaryContentTime.getTotalMilliseconds());
        // Null when nothing is eligible, including an empty plan.
        return null;
    }

    /**
     * A played break is never eligible. A non-draper break is eligible when its start lies within
     * the selection threshold on either side of the position, even slightly behind it. Otherwise a
     * break must start at or after the position. For example, with a 2,000 ms threshold, a break
     * at 10,000 ms is eligible at position 11,500 ms (a gap of 1,500 ms).
     */
    private boolean isAdBreakEligible(@Nonnull final AdBreak adBreak,
                                      @Nonnull final TimeSpan primaryContentTime) {
        if (adBreak.isPlayed()) {
            return false;
        } else if (!mAdsConfig.isAdBreakDraper(adBreak)
                && isWithInThresholdOfAdSelectionTimeSpan(adBreak.getStartTime(), primaryContentTime)) {
            PlayerDLog.devf("adBreak = %s is eligible adtime = %d, primarytime = %d",
                    adBreak.getId(), adBreak.getStartTime().getTotalMilliseconds(),
                    primaryContentTime.getTotalMilliseconds());

            return true;
        } else if (adBreak.getStartTime().greaterThanEquals(primaryContentTime)) {
            return true;
        }

        return false;
    }

    /**
     * Returns a prior ad break if it is unplayed with the passed in seek target.
     *
     * @param adPlan the ad plan
     * @param seekTargetTimeSpan the seek target
     * @param currentPrimaryContentTime the current time
     * @return AdBreak, or null if one does not exist.
     */
    @Nullable
    public AdBreak selectPriorBreakIfUnPlayed(@Nonnull final AdPlan adPlan,
                                              @Nonnull final TimeSpan seekTargetTimeSpan,
                                              @Nonnull final TimeSpan currentPrimaryContentTime) {
        return selectPriorBreakIfUnPlayed(adPlan, seekTargetTimeSpan, currentPrimaryContentTime, true);
    }

    /**
     * Returns a prior ad break if it is unplayed with the passed in seek target.
     *
     * @param adPlan the ad plan
     * @param seekTargetTimeSpan the seek target
     * @param currentPrimaryContentTime the current time
     * @param considerAuxClip should consider unplayed aux clips
     * @return AdBreak, or null if one does not exist.
     */
    @Nullable
    public AdBreak selectPriorBreakIfUnPlayed(@Nonnull final AdPlan adPlan,
                                              @Nonnull final TimeSpan seekTargetTimeSpan,
                                              @Nonnull final TimeSpan currentPrimaryContentTime,
                                              final boolean considerAuxClip) {
        // An empty plan returns null before the two time arguments are null-checked.
        List<AdBreak> adBreaks = checkNotNull(adPlan, "AdPlan").getBreaks();
        if (adBreaks.size() == 0) {
            return null;
        }
        checkNotNull(seekTargetTimeSpan, "seekTargetTime");
        checkNotNull(currentPrimaryContentTime, "currentPrimaryContentTime");

        // Get the prior unplayed breaks at the seek target and current time. Seek target is the new seek
        // time which is not yet set to hardwarepipeline position, Current time is the hardwarepipeline's
        // current position.
        AdBreak adBreakAtSeekTarget = getPriorBreakIfUnPlayed(adPlan, seekTargetTimeSpan, considerAuxClip);
        final AdBreak adBreakAtCurrentTime =
                getPriorBreakIfUnPlayed(adPlan, currentPrimaryContentTime, considerAuxClip);

        // When either lookup finds nothing, the seek target's result (possibly null) is the
        // answer.
        if (adBreakAtCurrentTime == null || adBreakAtSeekTarget == null) {
            return adBreakAtSeekTarget;
        }

        // When watching from the beginning with a single ad break, a seek to zero selects the
        // ad break at the seek target even if it is the same as the one at the current time.
        if (mAdsConfig.shouldEnableDraperForWatchFromBeginning()
                && adBreaks.size() == 1
                && seekTargetTimeSpan.isZero()) {
            return adBreakAtSeekTarget;
        }
        // Ids are compared as strings, ignoring case. String.valueOf turns a null id into "null",
        // so two null ids count as the same break.
        if (!String.valueOf(adBreakAtSeekTarget.getId())
                .equalsIgnoreCase(String.valueOf(adBreakAtCurrentTime.getId()))) {
            return adBreakAtSeekTarget;
        }
        // If we switched layout mode for this ad break previously, we want to re-queue it to allow switching again.
        if (mShouldSwitchLayoutModeForCard && adBreakAtSeekTarget.isPlayed() && adBreakAtSeekTarget.containAuxClips()
                && adBreakAtSeekTarget.getStartTime().equals(TimeSpan.ZERO)) {
            // Reaching here means the same break governs both positions. It is returned again only
            // for a played break at zero that has aux clips.
            return adBreakAtSeekTarget;
        }
        // Seeking within the region of the break already governing the current position does not
        // queue it again.
        return null;
    }

    /**
     * The latest break starting at or before the given time decides the result. A played break
     * stops the search with null, unless considerAuxClip, the card layout flag and aux clips all
     * hold; then the played break itself is returned.
     */
    @Nullable
    private AdBreak getPriorBreakIfUnPlayed(final AdPlan adPlan, final TimeSpan adSelectionTimeSpan,
                                            final boolean considerAuxClip) {
        // now get the ad break prior to the selected one which hasn't been played yet.
        for (final AdBreak adBreak : Lists.reverse(adPlan.getBreaks())) {
            // Walking the reversed list finds the latest qualifying break only if getBreaks is
            // ordered by start time.
            if (adBreak.getRelativeStartTime().lessThanEquals(adSelectionTimeSpan)) {
                if (adBreak.isPlayed() && (!considerAuxClip || !mShouldSwitchLayoutModeForCard
                        || !adBreak.containAuxClips())) {
                    // if the ad break has been played, don't return one after it.
                    return null;
                } else {
                    // return the prior unplayed ad-break
                    return adBreak;
                }
            }
        }
        // No break starts at or before the given time.
        return null;
    }

    /**
     * Returns a prior ad break if it is unplayed with the passed in seek target.
     *
     * @param adPlan the ad plan
     * @param seekTargetTimeSpan the seek target
     * @param currentPrimaryContentTime the current time
     * @return AdBreak, or null if one does not exist.
     */
    @Nullable
    public AdBreak selectPriorBreakIfUnPlayedExcludingAux(@Nonnull final AdPlan adPlan,
                                              @Nonnull final TimeSpan seekTargetTimeSpan,
                                              @Nonnull final TimeSpan currentPrimaryContentTime) {
        List<AdBreak> adBreaks = checkNotNull(adPlan, "AdPlan").getBreaks();
        if (adBreaks.size() == 0) {
            return null;
        }
        checkNotNull(seekTargetTimeSpan, "seekTargetTime");
        checkNotNull(currentPrimaryContentTime, "currentPrimaryContentTime");

        // Get the prior unplayed breaks at the seek target and current time. Seek target is the new seek
        // time which is not yet set to hardwarepipeline position, Current time is the hardwarepipeline's
        // current position.
        AdBreak adBreakAtSeekTarget = getPriorBreakIfUnPlayedExcludingAux(adPlan, seekTargetTimeSpan);
        final AdBreak adBreakAtCurrentTime =
                getPriorBreakIfUnPlayedExcludingAux(adPlan, currentPrimaryContentTime);

        if (adBreakAtCurrentTime == null || adBreakAtSeekTarget == null) {
            return adBreakAtSeekTarget;
        }

        // When watching from the beginning with a single ad break, a seek to zero selects the
        // ad break at the seek target even if it is the same as the one at the current time.
        if (mAdsConfig.shouldEnableDraperForWatchFromBeginning()
                && adBreaks.size() == 1
                && seekTargetTimeSpan.isZero()) {
            return adBreakAtSeekTarget;
        }
        if (!String.valueOf(adBreakAtSeekTarget.getId())
                .equalsIgnoreCase(String.valueOf(adBreakAtCurrentTime.getId()))) {
            return adBreakAtSeekTarget;
        }
        // If we switched layout mode for this ad break previously, we want to re-queue it to allow switching again.
        if (mShouldSwitchLayoutModeForCard && adBreakAtSeekTarget.isPlayed() && adBreakAtSeekTarget.containAuxClips()
                && adBreakAtSeekTarget.getStartTime().equals(TimeSpan.ZERO)) {
            return adBreakAtSeekTarget;
        }
        return null;
    }

    /**
     * Same as getPriorBreakIfUnPlayed, but it compares start times that exclude aux clips, and any
     * played break ends the search with null.
     */
    @Nullable
    private AdBreak getPriorBreakIfUnPlayedExcludingAux(final AdPlan adPlan, final TimeSpan adSelectionTimeSpan) {
        // now get the ad break prior to the selected one which hasn't been played yet.
        for (final AdBreak adBreak : Lists.reverse(adPlan.getBreaks())) {
            if (adBreak.getRelativeStartTimeExcludingAux().lessThanEquals(adSelectionTimeSpan)) {
                if (adBreak.isPlayed()) {
                    // if the ad break has been played, don't return one after it.
                    return null;
                } else {
                    // return the prior unplayed ad-break
                    return adBreak;
                }
            }
        }
        return null;
    }


    /**
     * Select exact ad break at given time span
     * @param plan AdPlan
     * @param timeSpan time span
     * @return ad break
     */
    public AdBreak selectExactBreak(final AdPlan plan, final TimeSpan timeSpan) {
        for (final AdBreak adBreak : plan.getBreaks()) {
            // Matches the start time exactly, with no threshold, and returns the first unplayed
            // match in plan order.
            if (!adBreak.isPlayed() && adBreak.getStartTime().equals(timeSpan)) {
                return adBreak;
            }
        }
        return null;
    }

    /**
     * Inclusive on both sides. For example, with a 2,000 ms threshold, times 8,000 and 10,000 ms
     * are within it.
     */
    private boolean isWithInThresholdOfAdSelectionTimeSpan(final TimeSpan adtime, final TimeSpan primaryContentTime) {
        return Math.abs(adtime.getTotalMilliseconds() - primaryContentTime.getTotalMilliseconds())
                <= mAdSelectionTimeSpan.getTotalMilliseconds();
    }

}
