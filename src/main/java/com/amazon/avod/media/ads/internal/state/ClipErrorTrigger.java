package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Indicates the currently playing clip is no longer able to play and needs to stop
 */
public class ClipErrorTrigger implements Trigger<PlayerTriggerType> {

    /**
     * All three fields are non-null, enforced by the constructor.
     */
    private final AdError mError;
    private final AdManagerBasedAdClip mClip;
    private final String mMessage;

    /**
     * Constructor.
     * @param clip The instance of AdClip whose state is being reported.
     * @param error The error.
     * @param message Additional information about the error.
     */
    public ClipErrorTrigger(final AdManagerBasedAdClip clip, final AdError error, final String message) {
        // A null clip, error or message throws NullPointerException here. This is why the getters
        // can promise non-null values.
        mClip = Preconditions.checkNotNull(clip);
        mError = Preconditions.checkNotNull(error);
        mMessage = Preconditions.checkNotNull(message);
    }

    @Nonnull
    public AdManagerBasedAdClip getClip() {
        return mClip;
    }

    @Nonnull
    public AdError getError() {
        return mError;
    }

    @Nonnull
    public String getMessage() {
        return mMessage;
    }

    @Override
    public PlayerTriggerType getType() {
        // The type is always AD_CLIP_ERROR whatever the error. States match on this one type and
        // read the details from the instance.
        return AdEnabledPlayerTriggerType.AD_CLIP_ERROR;
    }

    @Override
    public String toString() {
        // Includes error, clip and message so a logged trigger shows the full failure.
        return MoreObjects.toStringHelper(this.getClass())
                .add("error", getError()).add("clip", getClip()).add("message", getMessage())
                .toString();
    }

}
