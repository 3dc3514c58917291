package com.amazon.avod.media.playback.reporting.aloysius.state;

import com.amazon.avod.fsm.StateBase;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A state implementation for an {@code InteractionEventStateMachine}. Each state has a {@link #getType()},
 * which is the {@link AloysiusInteractionReporter.Type} of player media interaction it represents.
 * Entering and exiting a state is logged.
 */
public class InteractionEventState extends StateBase<AloysiusInteractionReporter.Type, AloysiusInteractionReporter.Type> {

    private final AloysiusInteractionReporter.Type mType;

    /**
     * Base constructor for an InteractionEventState.
     * 
     * @param machine
     *            interaction event state machine this state belongs to.
     * @param type
     *            defines the type of the state.
     */
    InteractionEventState(@Nonnull final InteractionEventStateMachine machine, final AloysiusInteractionReporter.Type type) {
        // The null check is evaluated as the super argument, so a null machine fails before the
        // base state is built.
        super(Preconditions.checkNotNull(machine, "interactionEventStateMachine"));
        mType = type;
    }

    @Override
    public final void enter(final Trigger<AloysiusInteractionReporter.Type> trigger) {
        // The base entry runs before any trigger check. A null or wrong-typed trigger still enters
        // the state; only the logging differs.
        super.enter(trigger);

        if (trigger == null) {
            PlayerDLog.devf("Null trigger received, this is only expected during startup");
            return;
        }
        // Fails with IllegalStateException after the base entry has already happened. A non-null
        // trigger of another Trigger type is never accepted silently.
        Preconditions.checkState(trigger instanceof InteractionEventTrigger,
                "Triggers into the InteractionEventStateMachine must be InteractionEventTriggers");
        logStateChange(trigger, "entering");
    }

    @Override
    public final void exit(final Trigger<AloysiusInteractionReporter.Type> trigger) {
        // The base exit runs before any trigger check, so a bad trigger still leaves the state
        // before the exception.
        super.exit(trigger);

        if (trigger == null) {
            PlayerDLog.devf("Null trigger received, this is only expected during shutdown");
            return;
        }
        Preconditions.checkState(trigger instanceof InteractionEventTrigger,
                        "Triggers into the InteractionEventStateMachine must be InteractionEventTriggers");
        logStateChange(trigger, "exiting");
    }

    @Override
    public AloysiusInteractionReporter.Type getType() {
        return mType;
    }

    /**
     * Example log line: "received a Play trigger and is entering PlayState".
     */
    private void logStateChange(final Trigger<AloysiusInteractionReporter.Type> trigger, final String action) {
        PlayerDLog.logf(
                "InteractionEventState: received a %s trigger and is %s %sState",
                trigger.getType(),
                action,
                mType);
    }
}
