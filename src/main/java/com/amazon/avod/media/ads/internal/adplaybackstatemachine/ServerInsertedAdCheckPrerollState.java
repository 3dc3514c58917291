package com.amazon.avod.media.ads.internal.adplaybackstatemachine;

import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.ads.internal.state.AdBreakTrigger;
import com.amazon.avod.media.ads.internal.state.PrerollStatus;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusContentReporter;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;
import com.amazon.avod.playback.event.PlaybackContentEvent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * State machine state which checks for a server inserted preroll at the start of playback.
 */
public class ServerInsertedAdCheckPrerollState extends CheckPrerollState {

    private final AloysiusContentReporter mAloysiusContentReporter;
    private final AdsConfig mAdsConfig;

    /**
     * @param context the state machine context
     * @param breakSelector the ad break selector to be used for the {@link #enter(Trigger)} implementation
     * @param aloysiusContentReporter the aloysius content reporter
     */
    public ServerInsertedAdCheckPrerollState(@Nonnull final AdPlaybackStateMachineContext context,
                                             @Nonnull final AdBreakSelector breakSelector,
                                             @Nonnull final AloysiusContentReporter aloysiusContentReporter,
                                             @Nonnull final AdsConfig adsConfig) {
        super(context, breakSelector);
        mAloysiusContentReporter = Preconditions.checkNotNull(aloysiusContentReporter, "aloysiusContentReporter");
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "adsConfig");
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final AdBreak triggeredBreak;
        // The break search starts from the requested start time, not from position zero.
        final TimeSpan startTime = getContext().getVideoSpecification().getStartTime();

        // Look for the next ad break from the start time
        triggeredBreak = mBreakSelector.selectNextBreak(getContext().getPlan(), startTime);

        // The status is computed before any trigger fires. It is reported at the end in both
        // branches.
        final PrerollStatus prerollStatus = PrerollStatus.getPrerollStatus(startTime, triggeredBreak, getContext());

        // Since playback has not actually started, manually trigger the Play event so the player can transition to Started
        doTrigger(PlayerTriggers.PLAY);

        // Play the ad break if available, otherwise report primary content
        if (prerollStatus.isAvailableForPlayback()) {
            // The trigger carries the break selected from the start time.
            doTrigger(new AdBreakTrigger(triggeredBreak));
        } else {
            // Primary content is reported here only when no playable preroll exists. Otherwise no
            // content report is made in this state.
            if (mAdsConfig.useContentReportingV2()) {
                final ContentType contentType = getContentTypeForCurrentPeriodV2();
                // An unknown or missing content type maps to null, which is reported as Feature.
                final PlaybackContentEvent.ContentTypeEnum reportingContentType = (contentType != null) ? PlaybackContentEvent.MANIFEST_CONTENT_TYPE_TO_ENUM.get(contentType) : null;
                mAloysiusContentReporter.handlePlaybackContentEvent(
                    new PlaybackContentEvent(getContentIdForCurrentPeriod() != null ? getContentIdForCurrentPeriod() : getPrimaryContentId(),
                        getContext(),
                        reportingContentType == null ? PlaybackContentEvent.ContentTypeEnum.Feature : reportingContentType)
                );
            } else {
                // The legacy fallback here is the video specification's content id, while
                // PrimaryContentState falls back to its unique identifier.
                mAloysiusContentReporter.handlePlaybackContentEvent(
                    PlaybackContentEvent.fromLegacy(getContentIdForCurrentPeriod() != null ? getContentIdForCurrentPeriod()
                            : getContext().getVideoSpecification().getContentId(),
                        getContext(), getContentTypeForCurrentPeriod() != null ? getContentTypeForCurrentPeriod()
                            : "Feature")
                );
            }
        }

        // This runs after PLAY and any ad break trigger have already fired.
        reportPrerollStatus(prerollStatus);
    }
}
