/*
 * Entered once primary content has finished. It asks the AdBreakSelector for a break in the
 * context's ad plan at the primary content's duration. It then fires at once either an
 * AdBreakTrigger for that post-roll break or PlayerTriggers.COMPLETED.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;
import com.amazon.avod.util.PlayerDLog;

public class PostPrimaryContentState extends AdEnabledPlaybackState {
    private final AdBreakSelector mBreakSelector;

    public PostPrimaryContentState(final AdPlaybackStateMachineContext context,
            final AdBreakSelector adBreakSelector) {
        super(AdEnabledPlayerStateType.POST_PRIMARY_STATE, context);
        mBreakSelector = adBreakSelector;
    }

    @Override
    public void enter(Trigger<PlayerTriggerType> trigger) {
        final TimeSpan primaryContentDuration =
                TimeSpan.fromMilliseconds(getContext().getPrimaryPlayer().getDuration());
        final AdBreak postRollBreak = mBreakSelector.selectNextBreak(
                getContext().getPlan(),
                primaryContentDuration);
        // A null break means the plan has no post-roll, so playback completes.
        if (postRollBreak != null) {
            PlayerDLog.logf("Primary content finished - found post-roll ad break at %s.",
                    postRollBreak.getStartTime());
            // The transition happens inside enter, so the machine leaves this state right away.
            doTrigger(new AdBreakTrigger(postRollBreak));
        } else {
            doTrigger(PlayerTriggers.COMPLETED);
        }
    }
}
