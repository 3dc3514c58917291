/*
 * Handles a clip failure: it takes the failing clip and AdError from the ClipErrorTrigger, logs
 * them with the current break, and passes the error to the context as a break error. It then fires
 * NO_MORE_ADS from within enter.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

public class AdBreakErrorState extends AdEnabledPlaybackState {

    /**
     * Constructs a new {@link AdBreakErrorState}.
     * @param context the shared state necessary for the {@link AdEnabledPlaybackState} to handle calls.
     */
    public AdBreakErrorState(final AdPlaybackStateMachineContext context) {
        super(AdEnabledPlayerStateType.CLIP_ERROR_STATE, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final ClipErrorTrigger errorTrigger = CastUtils.castTo(trigger, ClipErrorTrigger.class);
        // Any trigger that castTo does not yield as a ClipErrorTrigger fails here with
        // IllegalArgumentException, before anything is logged or reported.
        Preconditions.checkArgument(errorTrigger != null, "Only ClipErrorTrigger triggers are handled.");
        final AdError error = errorTrigger.getError();
        final AdManagerBasedAdClip clip = errorTrigger.getClip();

        PlayerDLog.logf("Handle error %s for break %s due to clip %s", error, getContext().getCurrentAdBreak(),
                clip);

        getContext().notifyAdBreakError(errorTrigger.getError());

        doTrigger(AdEnabledPlayerTriggers.NO_MORE_ADS);
    }

}
