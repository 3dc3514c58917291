/*
 * Moves a Sye player to the next CDN domain when playback fails over. failoverToNextCdn reads the
 * current domain from the shared SyeDomainVendingMachine and advances it once with nextSyeDomain.
 * Only when the result exists and carries a different consumption id does it do three things:
 * update the reporter's consumption id, point the player at a new SyeSystem built from the new
 * domain and token, and post a SyeFailoverMidStreamEvent. The outcome goes back as a
 * FailoverResult. Callers use it to see whether a domain came back and how long to wait before
 * using it. The wait is 2000 ms when the vending machine marks the returned domain as its first.
 */
package com.amazon.avod.playback.sye.domain;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.playback.sye.events.SyeFailoverMidStreamEvent;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.sye.PlayerError;
import com.amazon.sye.SyeSystem;
import com.amazon.sye.player.ISyePlayer;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SyeDomainSelector {
    private final SyeDomainVendingMachine mSyeDomainVendingMachine;
    private final PlaybackEventTransport mPlaybackEventBus;
    private final PlaybackMediaEventReporters mReporters;

    public SyeDomainSelector(@Nonnull final SyeDomainVendingMachine syeDomainVendingMachine,
                             @Nonnull final PlaybackEventTransport playbackEventBus,
                             @Nonnull final PlaybackMediaEventReporters reporters) {
        mSyeDomainVendingMachine = Preconditions.checkNotNull(syeDomainVendingMachine, "syeDomainVendingMachine");
        mPlaybackEventBus = Preconditions.checkNotNull(playbackEventBus, "playbackEventBus");
        mReporters = Preconditions.checkNotNull(reporters, "reporters");
    }

    /**
     * Call the SyeDomainVendingMachine's nextSyeDomain() method to get the next SyeDomain to use
     * @param syePlayer player whose SyeSystem is updated on a switch
     * @param syePlayerError error that caused the failover, if any
     * @return The result holding the previous and the new syeDomain
     */
    public FailoverResult failoverToNextCdn(@Nonnull ISyePlayer syePlayer, @Nullable PlayerError syePlayerError) {
        PlayerDLog.logf("syeDomainSelector - failoverToNextCdn");

        final SyeDomainHolder previousSyeDomain = mSyeDomainVendingMachine.currentSyeDomain();
        // The current domain must have a consumption id. Otherwise a NullPointerException is
        // thrown before the vending machine is advanced.
        final String prevConsumptionId = Preconditions.checkNotNull(previousSyeDomain.getConsumptionId(), "previousConsumptionId");

        // nextSyeDomain is called exactly once per failover and may return null. Both later checks
        // guard against that.
        final SyeDomainHolder newSyeDomain = mSyeDomainVendingMachine.nextSyeDomain();

        // Switch to the new syeDomain only if it exists and has a different consumption id
        if (newSyeDomain != null && !prevConsumptionId.equals(newSyeDomain.getConsumptionId())) {
            PlayerDLog.logf("FailoverDomainSelector#failoverToNextCdn, switching from SyeDomain %s (%s) to SyeDomain %s (%s), switching consumptionId from %s to %s",
                    previousSyeDomain.getDomainUrl(), previousSyeDomain.getDomainName(),
                    newSyeDomain.getDomainUrl(), newSyeDomain.getDomainName(),
                    prevConsumptionId, newSyeDomain.getConsumptionId());

            // The reporter's consumption id is changed before the player is switched, so reports
            // made after this point carry the new id.
            mReporters.getPlaybackReporter().updateConsumptionId(newSyeDomain.getConsumptionId());

            syePlayer.updateSyeSystem(new SyeSystem(newSyeDomain.getSyeDomain(), newSyeDomain.getToken()));

            // Announce the SyeDomain switch on the playback event bus
            mPlaybackEventBus.postEvent(new SyeFailoverMidStreamEvent(syePlayerError, previousSyeDomain.getDomainName(), newSyeDomain.getDomainName(), prevConsumptionId, newSyeDomain.getConsumptionId()));
        }

        // The result is returned even when nothing was switched. isFirstDomain is forced to false
        // when there is no new domain, so delayMs then gives 0.
        return new FailoverResult(previousSyeDomain, newSyeDomain,
                newSyeDomain != null && mSyeDomainVendingMachine.isFirstDomain(newSyeDomain));
    }

    public SyeDomainHolder currentSyeDomain() {
        return mSyeDomainVendingMachine.currentSyeDomain();
    }

    /**
     * An immutable outcome of one failover attempt. The previous domain is required, and the new
     * domain is null when the vending machine had none.
     */
    public static class FailoverResult {
        @Nonnull private final SyeDomainHolder mPreviousDomain;
        @Nullable private final SyeDomainHolder mNewDomain;
        private final boolean mIsFirstDomain;

        public FailoverResult(@Nonnull final SyeDomainHolder previousDomain, @Nullable final SyeDomainHolder newDomain, boolean isFirstDomain) {
            mPreviousDomain = Preconditions.checkNotNull(previousDomain, "previousDomain");
            mNewDomain = newDomain;
            mIsFirstDomain = isFirstDomain;
        }

        @Nonnull public SyeDomainHolder getPreviousDomain() { return mPreviousDomain; }
        @Nullable public SyeDomainHolder getNewDomain() { return mNewDomain; }

        /**
         * This is true whenever any new domain was returned, including one with the same
         * consumption id, for which failoverToNextCdn did not switch the player.
         */
        public boolean didSwitchDomain() {
            return mNewDomain != null;
        }

        /**
         * This is true only when both domains exist and their consumption ids differ. That is the
         * same condition under which failoverToNextCdn switched the player.
         */
        public boolean isNewDomain() {
            return mPreviousDomain != null && mNewDomain != null &&
                    !mPreviousDomain.getConsumptionId().equals(mNewDomain.getConsumptionId());
        }

        /**
         * @return delay to do before reaching for the next url.
         */
        public int delayMs() {
            // For example, when the vending machine has wrapped back to its first domain, the
            // caller waits 2000 ms. Any other domain gives 0.
            if (mIsFirstDomain) {
                return 2000;
            } else {
                return 0;
            }
        }
    }
}
