package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Class used to keep track of the state of a state machine.
 * @param <S> Type of the state used to state a state.
 * @param <T> Type of {@link Trigger} used to transition between states.
 */
public class AtomicStateTransitioner<S, T> {

    /**
     * Guards mCurrentState and both queues. BlockingStateMachine also holds its own lock around
     * each call.
     */
    private final Object mStateMutex;
    private final List<State<S, T>> mEnterStates;
    private final List<State<S, T>> mExitStates;
    private final StateModel<S, T> mStateModel;
    private State<S, T> mCurrentState;

    /**
     * Allocates a new state transitioner with a reference to the state model.
     */
    public AtomicStateTransitioner(final StateModel<S, T> stateModel) {
        this.mStateModel = Preconditions.checkNotNull(stateModel);
        this.mStateMutex = new Object();
        this.mEnterStates = Lists.newLinkedList();
        this.mExitStates = Lists.newLinkedList();
        this.mCurrentState = null;
    }

    /**
     * Sets the current state to the {@code state} instance.  All of the logic
     * for setting the correct states (e.g. calling enter, exit etc).
     *
     * @param state The new state to set.
     * @param trigger The trigger the caused the state change.
     * @throws java.lang.NullPointerException If the state machine is already shutdown.
     */
    public void setState(final State<S, T> state, final Trigger<T> trigger)
            throws NullPointerException {

        synchronized (this.mStateMutex) {
            // Both queues are empty between transitions. If an exit or enter callback throws, the
            // remaining states stay queued and every later setState fails these checks.
            Preconditions.checkState(this.mEnterStates.isEmpty(),
                    "Cannot invoke a transition while another transition is in progress.");
            Preconditions.checkState(this.mExitStates.isEmpty(),
                    "Cannot invoke a transition while another transition is in progress.");

            // Fills the queues: exits run innermost state first, then enters run from the
            // outermost ancestor down to the target.
            this.mStateModel.getTransitionPath(this.mCurrentState, state, this.mExitStates, this.mEnterStates);
            
            while (!this.mExitStates.isEmpty()) {
                // While exiting, the current state is the one being exited. Between the two loops
                // it is null, and afterwards it is the last state entered, or null after a
                // shutdown.
                this.mCurrentState = this.mExitStates.remove(0);
                TraceKey exitTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "%s:exit:%s:%s", this.getClass().getSimpleName(), this.mCurrentState.getClass().getSimpleName(), trigger);
                this.mCurrentState.exit(trigger);
                Profiler.endTrace(exitTrace);
            }
            this.mCurrentState = null;
            while (!this.mEnterStates.isEmpty()) {
                this.mCurrentState = this.mEnterStates.remove(0);
                TraceKey enterTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "%s:enter:%s:%s", this.getClass().getSimpleName(), this.mCurrentState.getClass().getSimpleName(), trigger);
                this.mCurrentState.enter(trigger);
                Profiler.endTrace(enterTrace);
            }
        }
    }
    
    /**
     * Query for the current state.
     */
    public State<S, T> getState() {
        synchronized (this.mStateMutex) {
            return this.mCurrentState;
        }
    }
}
