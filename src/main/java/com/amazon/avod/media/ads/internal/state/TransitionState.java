package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

/**
 * A state that A&V plays so as to fade into the content viewing experience.
 */
public class TransitionState extends AdEnabledPlaybackState {

    /** 
     * The transition type defining what sort of transition we should be playing.
     */
    public enum TransitionType {
        /** A transition that is animating into the content viewing experience. */
        TRANSITION_IN,
    }

    private final TransitionType mTransitionType;
    private final TimeSpan mDuration;

    /**
     * Creates a new transition state that can be entered right away.
     * @param context Media player context for ads
     * @param type The type of transition to be played.
     * @param duration The duration of time that this transition state should last for.
     */
    public TransitionState(final AdPlaybackStateMachineContext context, final TransitionType type, final TimeSpan duration) {
        super(AdEnabledPlayerStateType.TRANSITION_STATE, context);
        this.mTransitionType = type;
        this.mDuration = duration;
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        // The task wraps the incoming trigger so that it can be fired back into the state machine
        // once the transition has started.
        final TriggerTask triggerTask = new TriggerTask(trigger);

        final AdPlaybackStateMachineContext context = this.getContext();
        switch (mTransitionType) {
            case TRANSITION_IN:
                final TimeSpan startTime;
                // With no preroll, the transition starts at the configured duration and not at
                // zero.
                if (context.isPrerollPlaying()) {
                    // While a preroll is playing, fade into the main content immediately.
                    startTime = TimeSpan.ZERO;
                } else {
                    startTime = mDuration;
                }
                // The transition is only started here and is not awaited.
                context.getAdTransitioner().transitionIn(startTime, null);
                // Runs on the calling thread, so the trigger fires before enter() returns and the
                // machine moves on right away.
                triggerTask.run(); // Immediate callback
                break;
            default:
                // Only reached if a TransitionType constant is added without a case here. A null
                // type fails earlier with a NullPointerException from the switch.
                throw new IllegalStateException("Unknown transition state.");
        }
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        // Entering does all the work, so leaving this state needs no cleanup.
        return; // No-op
    }

    /**
     * Utility {@link Runnable} for triggers.
     */
    private class TriggerTask implements Runnable {
        private final Trigger<PlayerTriggerType> mTrigger;

        public TriggerTask(final Trigger<PlayerTriggerType> trigger) {
            this.mTrigger = trigger;
        }

        @Override
        public void run() {
            doTrigger(mTrigger);
        }
    }
}
