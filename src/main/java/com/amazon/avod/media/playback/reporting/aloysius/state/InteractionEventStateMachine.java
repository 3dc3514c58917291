package com.amazon.avod.media.playback.reporting.aloysius.state;

import com.amazon.avod.fsm.BlockingStateMachine;
import com.amazon.avod.fsm.State;
import com.amazon.avod.fsm.StateBuilder;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A {@code BlockingStateMachine} that defines all of the states of player media interactions and processes
 * {@code Trigger}s.
 */
public class InteractionEventStateMachine extends
    BlockingStateMachine<AloysiusInteractionReporter.Type, AloysiusInteractionReporter.Type> {

    /**
     * The first call builds every state, registers all transitions and starts the machine in Stop.
     */
    @Nonnull
    public static InteractionEventStateMachine getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * {@link #getInstance()} for usage.
     */
    InteractionEventStateMachine() {
        super("InteractionEventStateMachine");
        // Setup ends by calling start, so a newly constructed machine is already running in Stop.
        setupStateMachine();
    }

    /**
     * Starts the {@code StateMachine} to the given state.
     */
    @Override
    public void start(@Nonnull final State<AloysiusInteractionReporter.Type, AloysiusInteractionReporter.Type> initialState) {
        // A null initial state fails here, before the base machine starts.
        Preconditions.checkNotNull(initialState, "initialState");
        super.start(initialState);
        PlayerDLog.logf(
                "IESM has been started and is entering %s state",
                initialState.getType());
    }

    /**
     * Sets up the entire state machine. Triggers are not determined by a user's position in the StateMachine but rather
     * the user's interaction. As such, StateMachine looks fully connected in order to account for every trigger. The
     * exception to this rule is the Stop state, which a user cannot interact with until a Play interaction has took
     * place.
     */
    private void setupStateMachine() {
        // Each Type has exactly one state instance. Transitions are keyed by the target state's
        // Type, so a trigger's Type alone picks the next state. A new Type needs a state here, an
        // entry in concreteStates and an entry in one group; otherwise nothing can enter or leave
        // it.
        final InteractionEventState stopState =
                new InteractionEventState(this, AloysiusInteractionReporter.Type.Stop);
        final InteractionEventState playState = new InteractionEventState(this, AloysiusInteractionReporter.Type.Play);
        final InteractionEventState pauseState =
                new InteractionEventState(this, AloysiusInteractionReporter.Type.Pause);
        final InteractionEventState nextState = new InteractionEventState(this, AloysiusInteractionReporter.Type.Next);
        final InteractionEventState previousState = new InteractionEventState(this,
                AloysiusInteractionReporter.Type.Previous);
        final InteractionEventState timedTextOnState = new InteractionEventState(this,
                AloysiusInteractionReporter.Type.TimedTextOn);
        final InteractionEventState timedTextOffState = new InteractionEventState(this,
                AloysiusInteractionReporter.Type.TimedTextOff);
        final InteractionEventState fullscreenOnState = new InteractionEventState(this,
                AloysiusInteractionReporter.Type.FullscreenOn);
        final InteractionEventState fullscreenOffState = new InteractionEventState(this,
                AloysiusInteractionReporter.Type.FullscreenOff);
        final InteractionEventState seekForwardState = new InteractionEventState(this,
                AloysiusInteractionReporter.Type.SeekForward);
        final InteractionEventState seekBackwardState = new InteractionEventState(this,
                AloysiusInteractionReporter.Type.SeekBackward);
        final InteractionEventState showControlState = new InteractionEventState(this,
                AloysiusInteractionReporter.Type.ShowControls);
        final InteractionEventState trackChangeState = new InteractionEventState(this,
                AloysiusInteractionReporter.Type.TrackChange);
        final InteractionEventState navigateState = new InteractionEventState(this,
                AloysiusInteractionReporter.Type.Navigation);

        /*
         * This group of player media interactions may flow instantaneously to any one of the other interactions
         */
        final List<InteractionEventState> abstractInstantaneousStateGroup = ImmutableList
                .of(
                        playState,
                        pauseState,
                        nextState,
                        previousState,
                        timedTextOnState,
                        timedTextOffState,
                        fullscreenOnState,
                        fullscreenOffState);

        /*
         * This group may transition to any state, including itself
         */
        final List<InteractionEventState> abstractDurationStateGroup =
                ImmutableList.of(seekForwardState, seekBackwardState, showControlState, trackChangeState, navigateState);

        /*
         * The Stop state and both abstract groups combined. These are the transition targets of both groups.
         */
        final List<InteractionEventState> concreteStates = ImmutableList.of(
                stopState,
                playState,
                pauseState,
                nextState,
                previousState,
                timedTextOnState,
                timedTextOffState,
                fullscreenOnState,
                fullscreenOffState,
                seekForwardState,
                seekBackwardState,
                showControlState,
                trackChangeState,
                navigateState);

        /*
         * Stop has only one transition, into Play
         */
        setupState(stopState).registerTransition(AloysiusInteractionReporter.Type.Play, playState);

        /*
         * Any abstract instantaneous state can transition to any other concrete state
         */
        for (final InteractionEventState abstractInstantaneousState : abstractInstantaneousStateGroup) {
            // Each instantaneous state gets 13 transitions, one to every concrete state except
            // itself. A repeated trigger, such as Play while in Play, has no registered
            // transition.
            final StateBuilder<AloysiusInteractionReporter.Type, AloysiusInteractionReporter.Type> stateBuilder = setupState(abstractInstantaneousState);
            for (final InteractionEventState concreteState : concreteStates) {
                if (abstractInstantaneousState.getType() != concreteState.getType()) {
                    stateBuilder.registerTransition(concreteState.getType(), concreteState);
                }
            }
        }

        /*
         * Any abstract duration state can transition to any concrete state
         */
        for (final InteractionEventState abstractDurationState : abstractDurationStateGroup) {
            // Each duration state gets all 14 transitions, including one back to itself. A second
            // SeekForward while seeking therefore re-enters the same state.
            final StateBuilder<AloysiusInteractionReporter.Type, AloysiusInteractionReporter.Type> stateBuilder = setupState(abstractDurationState);
            for (final InteractionEventState concreteState : concreteStates) {
                stateBuilder.registerTransition(concreteState.getType(), concreteState);
            }
        }

        // Must run after every transition is registered. Starting in Stop means only a Play
        // trigger can move the machine.
        start(stopState);
    }

    /*
     * Thread-safe singleton with initialization on demand style.
     */
    static class SingletonHolder {
        /**
         * The holder class is loaded only when getInstance first reads this field, so the machine
         * is built lazily. JVM class initialisation ensures it is constructed once.
         */
        private static volatile InteractionEventStateMachine sInstance = new InteractionEventStateMachine();
    }
}
