package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Reports feature flag states as FeatureFlags media events. Each event carries the state of every
 * flag seen since the last reset, not just the flag that changed.
 */
public class AloysiusFeatureFlagsReporter implements MediaEventReporter {
    // The media event queue to update.
    private final MediaEventQueue mMediaEventQueue;

    /**
     * Keyed by the flags' reportable names. An entry appears only once a flag has been reported
     * enabled. The map is not synchronized, so reporting and reset are expected on one thread.
     */
    private final Map<String, FeatureFlagState> mFeatureFlagStateMap;

    /**
     * The string values become the keys in reported flag maps, so renaming a value changes what
     * downstream consumers see.
     */
    private enum SupportedFeatureFlags implements MetricParameter {
        AISR("AISR"),
        TIMEHOP("TimeHop"),
        DISABLE_HDR("DisableHDR"),
        XRAY_PORTRAIT("XrayPortrait"),
        SYE_FALLBACK("SyeFallback"),
        IVA_CTA_DISPLAYED("IvaShownInSession"),
        IVA_NATIVE_CTA_DISPLAYED("IvaNativeShownInSession"),
        IVA_NATIVE_BASELINE_CTA_DISPLAYED("InteractiveAdsBaselineCXShown"),
        IVA_SURFACEX_CTA_DISPLAYED("InteractiveAdsSurfaceXCTAShown"),
        AD_FEEDBACK_FEATURE_SHOWN("AdFeedbackEnabled"),
        LIVE_EXPLORE("LiveExplore"),
        LIVE_EXPLORE_STATS("LiveExploreStats"),
        LIVE_EXPLORE_KEY_MOMENTS("LiveExploreKeyMoments"),
        LIVE_EXPLORE_LINEUPS("LiveExploreLineups"),
        LIVE_EXPLORE_BETTING("LiveExploreBetting"),
        LIVE_EXPLORE_BETTING_ODDS_VIEW("LiveExploreBettingOddsView"),
        ;

        @Nonnull
        @Override
        public String toReportableString() {
            return mValue;
        }

        SupportedFeatureFlags(@Nonnull final String value) {
            mValue = Preconditions.checkNotNull(value, "value");
        }

        private final String mValue;
    }

    /**
     * Constructs a {@link AloysiusFeatureFlagsReporter} object.
     *
     * @param mediaEventQueue the media event queue to report the events.
     */
    public AloysiusFeatureFlagsReporter(@Nonnull final MediaEventQueue mediaEventQueue) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mFeatureFlagStateMap = new HashMap<>();
    }

    @Override
    public void initialize() {
        // Do nothing
    }

    @Override
    public void terminate() {
        // Do nothing
    }

    /**
     * Generate HDR usage informative event.
     * @param isHDROn status of HDR being on or off.
     */
    public final void reportDisableHDRStatus(final boolean isHDROn) {
        reportFeatureFlags(isHDROn, SupportedFeatureFlags.DISABLE_HDR.toReportableString());
    }
    /**
     * Generate upscaler usage informative event.
     * @param isUpscalerOn status of Upscaler being on or off.
     */
    public final void reportUpscalerStatus(final boolean isUpscalerOn) {
        reportFeatureFlags(isUpscalerOn, SupportedFeatureFlags.AISR.toReportableString());
    }
    /**
     * Generate time hop usage informative event.
     * @param isTimeHopOn status of Timehop being on or off.
     */
    public void reportTimeHopStatus(final boolean isTimeHopOn) {
        reportFeatureFlags(isTimeHopOn, SupportedFeatureFlags.TIMEHOP.toReportableString());
    }

    /**
     * Generate IVA CTA usage informative event.
     * @param isIvaOn status of IVA CTA being on or off.
     */
    public void reportIvaCTAStatus(final boolean isIvaOn) {
        reportFeatureFlags(isIvaOn, SupportedFeatureFlags.IVA_CTA_DISPLAYED.toReportableString());
    }

    /**
     * Generate IvaNative CTA (old, baseline, or surfaceX) usage informative event.
     * @param isIvaNativeOn status of IvaNative CTA being on or off.
     * @param isNewBaselineCTA whether the new baseline CX CTA ad creative is shown.
     * @param isSurfaceX whether the surfaceX CTA ad creative is shown.
     */
    public void reportIvaNativeCTAStatus(final boolean isIvaNativeOn, final boolean isNewBaselineCTA, final boolean isSurfaceX) {
        // Only one flag is updated per call. surfaceX takes precedence over the new baseline CTA,
        // and the old CTA flag is used only when neither is set.
        if (isSurfaceX) {
            PlayerDLog.devf("IVA reportIvaNativeCTAStatus surface CTA");
            reportFeatureFlags(isIvaNativeOn, SupportedFeatureFlags.IVA_SURFACEX_CTA_DISPLAYED.toReportableString());
        } else if (isNewBaselineCTA) {
            PlayerDLog.devf("IVA reportIvaNativeCTAStatus baseline CX CTA");
            reportFeatureFlags(isIvaNativeOn, SupportedFeatureFlags.IVA_NATIVE_BASELINE_CTA_DISPLAYED.toReportableString());
        } else {
            PlayerDLog.devf("IVA reportIvaNativeCTAStatus old CTA");
            reportFeatureFlags(isIvaNativeOn, SupportedFeatureFlags.IVA_NATIVE_CTA_DISPLAYED.toReportableString());
        }
    }

    /**
     * Generate sye fallback usage informative event.
     * @param isSyeOn status of sye fallback being on or off.
     */
    public void reportSyeFallback(final boolean isSyeOn) {
        reportFeatureFlags(isSyeOn, SupportedFeatureFlags.SYE_FALLBACK.toReportableString());

    }

    /**
     * Generate Xray Portrait usage informative event.
     * @param isUXRDOn status of Xray Portrait being on or off.
     */
    public void reportXrayUXRDStatus(final boolean isUXRDOn) {
        reportFeatureFlags(isUXRDOn, SupportedFeatureFlags.XRAY_PORTRAIT.toReportableString());

    }

    /**
     * Generate Ad Feedback usage informative event.
     * @param isAdFeedbackShown status of Ad Feedback being on or off.
     */
    public void reportAdFeedbackStatus(final boolean isAdFeedbackShown) {
        reportFeatureFlags(isAdFeedbackShown, SupportedFeatureFlags.AD_FEEDBACK_FEATURE_SHOWN.toReportableString());
    }

    public void reportLiveExploreStatus(final boolean isLiveExploreEnabled) {
        reportFeatureFlags(isLiveExploreEnabled, SupportedFeatureFlags.LIVE_EXPLORE.toReportableString());
    }

    public void reportLiveExploreStatsStatus(final boolean isStatsEnabled) {
        reportFeatureFlags(isStatsEnabled, SupportedFeatureFlags.LIVE_EXPLORE_STATS.toReportableString());
    }

    public void reportLiveExploreKeyMomentsStatus(final boolean isKeyMomentsEnabled) {
        reportFeatureFlags(isKeyMomentsEnabled, SupportedFeatureFlags.LIVE_EXPLORE_KEY_MOMENTS.toReportableString());
    }

    public void reportLiveExploreLineupsStatus(final boolean isLineupsEnabled) {
        reportFeatureFlags(isLineupsEnabled, SupportedFeatureFlags.LIVE_EXPLORE_LINEUPS.toReportableString());
    }

    public void reportLiveExploreBettingStatus(final boolean isBettingEnabled) {
        reportFeatureFlags(isBettingEnabled, SupportedFeatureFlags.LIVE_EXPLORE_BETTING.toReportableString());
    }

    public void reportLiveExploreBettingOddsViewStatus(final boolean isBettingOddsEnabled) {
        reportFeatureFlags(isBettingOddsEnabled, SupportedFeatureFlags.LIVE_EXPLORE_BETTING_ODDS_VIEW.toReportableString());
    }

    /**
     * With an empty map, (false, "AISR") queues nothing. (true, "AISR") queues {AISR=Enabled}. A
     * later (false, "AISR") queues {AISR=Disabled}.
     */
    private void reportFeatureFlags(final boolean enabled, final String featName) {
        // A disabled flag is only reported once it has been seen before
        if (enabled || mFeatureFlagStateMap.containsKey(featName)) {
            // Overwrites any earlier state. Reporting the same state again still queues another
            // event.
            mFeatureFlagStateMap.put(featName, (enabled ? FeatureFlagState.Enabled : FeatureFlagState.Disabled));

            final MediaEvent mediaEvent =
                    new FeatureFlagsMediaEvent.Builder().setFlags(ImmutableMap.copyOf(mFeatureFlagStateMap)).build();
            mMediaEventQueue.add(mediaEvent);
        }
    }

    /**
     * Reset the feature flags state.
     */
    public void reset() {
        // Logged before clearing so that the final state is still visible.
        PlayerDLog.devf("AloysiusFeatureFlagsReporter: clear the FeatureFlagStateMap = %s", mFeatureFlagStateMap);
        // After this, disabled reports are dropped again until the flag is next reported enabled.
        mFeatureFlagStateMap.clear();
    }

    static enum FeatureFlagState {
        Enabled, Disabled
    }

    /**
     * Carries an immutable snapshot of all flag states at the time of one report.
     */
    static class FeatureFlagsMediaEvent implements MediaEvent {
        private final ImmutableMap<String, FeatureFlagState> mFeatureFlagStateMap;

        private FeatureFlagsMediaEvent(@Nonnull final Builder builder) {
            mFeatureFlagStateMap = builder.mFlags;
        }

        @Override
        @Nonnull
        public MediaEventType getMediaEventType() {
            return MediaEventType.FeatureFlags;
        }

        @Nonnull
        public ImmutableMap<String, FeatureFlagState> getFlags() {
            return mFeatureFlagStateMap;
        }

        private static class Builder {
            private ImmutableMap<String, FeatureFlagState> mFlags;

            public Builder setFlags(ImmutableMap<String, FeatureFlagState> flags) {
                mFlags = flags;
                return this;
            }

            public MediaEvent build() {
                return new FeatureFlagsMediaEvent(this);
            }

        }
    }

}
