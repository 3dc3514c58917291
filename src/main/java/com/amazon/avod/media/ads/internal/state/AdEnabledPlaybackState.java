/*
 * Base state for the ad-enabled playback state machine: it holds a fixed state type and the shared
 * context, and leaves enter and exit empty for subclasses to override. Its helpers read the
 * content session from the context's playback session context. When that session is absent, they
 * return null instead of failing. The period helpers turn the primary player's current position
 * into a period index with the session's MultiPeriodTimelineManager, then look that index up in
 * the session manifest.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ReturnedTitleRendition;
import com.amazon.avod.fsm.StateBase;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.playback.state.PlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.playback.MultiPeriodTimelineManager;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base state for playback with ads enabled.
 */
public class AdEnabledPlaybackState extends StateBase<PlayerStateType, PlayerTriggerType> {
    /**
     * Fixed at construction and returned by getType, so one state object always reports the same
     * type.
     */
    private final PlayerStateType mStateType;
    private final AdPlaybackStateMachineContext mContext;

    /**
     * @param state
     *     The {@link PlayerStateType} of this state
     */
    public AdEnabledPlaybackState(@Nonnull final PlayerStateType state,
                                  @Nonnull final AdPlaybackStateMachineContext context) {
        // The context is used here before it is null-checked, so a null context fails with a
        // NullPointerException from this call.
        super(context.getStateMachine());
        mStateType = Preconditions.checkNotNull(state);
        mContext = Preconditions.checkNotNull(context);
    }

    @Override
    public PlayerStateType getType() {
        return mStateType;
    }

    @Nonnull
    public AdPlaybackStateMachineContext getContext() {
        return mContext;
    }

    /**
     * No-op by default; subclasses such as the pause states override enter to act on the primary
     * player.
     */
    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
    }

    // Shortcut to get the consumption id from the playback context
    @Nullable
    protected String getConsumptionId() {
        // Null before a content session exists.
        final ContentSession contentSession = getContext().getPlaybackSessionContext().getContentSession();
        return contentSession != null ? contentSession.getConsumptionId() : null;
    }

    /**
     * @return the primary content id.
     */
    @Nullable
    public String getPrimaryContentId() {
        // The content id comes from the returned title rendition in the vended URLs when both are
        // present; otherwise it comes from the video specification.
        final AudioVideoUrls audioVideoUrls = getContext().getPlaybackSessionContext().getAudioVideoUrls();
        final ReturnedTitleRendition returnedTitleRendition =
                audioVideoUrls != null
                ? audioVideoUrls.getReturnedTitleRendition()
                : null;
                // If the rendition exists but has a null content id, null is returned and the
                // video specification is not consulted.
                return returnedTitleRendition != null ? returnedTitleRendition.getContentId()
                        : getContext().getVideoSpecification().getContentId();
    }

    /**
     * @return the content id of the current period.
     */
    @Nullable
    protected String getContentIdForCurrentPeriod() {
        final MultiPeriodTimelineManager multiPeriodTimelineManager = getMultiPeriodTimelineManager();
        final Manifest contentManifestInfo = getManifest();
        if (multiPeriodTimelineManager != null && contentManifestInfo != null) {
            // Both the timeline manager and the manifest must be present; if either is missing the
            // method returns null without reading the player position.
            final int currentPeriodIndex = multiPeriodTimelineManager
                    .getPeriodIndex(getContext().getPrimaryPlayer().getCurrentPosition());
            return contentManifestInfo.getContentIdForCurrentPeriod(currentPeriodIndex);
        }
        return null;
    }

    /**
     * @return the content type name of the current period.
     */
    @Nullable
    protected String getContentTypeForCurrentPeriod() {
        final MultiPeriodTimelineManager multiPeriodTimelineManager = getMultiPeriodTimelineManager();
        final Manifest contentManifestInfo = getManifest();
        if (multiPeriodTimelineManager != null && contentManifestInfo != null) {
            // Same position-to-period lookup as getContentIdForCurrentPeriod, but it returns the
            // raw type name.
            final int currentPeriodIndex = multiPeriodTimelineManager
                    .getPeriodIndex(getContext().getPrimaryPlayer().getCurrentPosition());
            return contentManifestInfo.getContentTypeForCurrentPeriod(currentPeriodIndex);
        }
        return null;
    }

    /**
     * @return the content type of the current period.
     */
    @Nullable
    protected ContentType getContentTypeForCurrentPeriodV2() {
        final MultiPeriodTimelineManager multiPeriodTimelineManager = getMultiPeriodTimelineManager();
        final Manifest contentManifestInfo = getManifest();
        if (multiPeriodTimelineManager != null && contentManifestInfo != null) {
            final int currentPeriodIndex = multiPeriodTimelineManager
                    .getPeriodIndex(getContext().getPrimaryPlayer().getCurrentPosition());
            final String contentTypeName = contentManifestInfo.getContentTypeForCurrentPeriod(currentPeriodIndex);
            // A null name gives null, but a name matching no ContentType constant makes valueOf
            // throw IllegalArgumentException.
            return contentTypeName == null ? null : ContentType.valueOf(contentTypeName);
        }
        return null;
    }

    /**
     * @return the manifest from the content session
     */
    @Nullable
    private Manifest getManifest() {
        final ContentSession contentSession = getContext().getPlaybackSessionContext().getContentSession();
        // Null when either the content session or its context is absent.
        return (contentSession != null
                && contentSession.getContext() != null) ? contentSession.getContext().getManifest() : null;
    }

    /**
     * @return the multi period timeline manager from the content session
     */
    @Nullable
    private MultiPeriodTimelineManager getMultiPeriodTimelineManager() {
        final ContentSession contentSession = getContext().getPlaybackSessionContext().getContentSession();
        return (contentSession != null) ? contentSession.getMultiPeriodTimelineManager() : null;
    }
}
