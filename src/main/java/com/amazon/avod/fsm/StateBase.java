package com.amazon.avod.fsm;

import com.google.common.base.Preconditions;

import java.util.Locale;

/**
 * The default implementation of {@link State}.  Implements {@link State} and provides a protected {@code
 * doTrigger} method to allow the subclass to trigger transitions for a state.
 * <p>
 * Likewise, also provides, a default {@code toString} implementation.
 *
 * @param <S> Type of the state used to state a state.
 * @param <T> Type of {@link Trigger} used to transition between states.
 */
public abstract class StateBase<S, T> implements State<S, T> {
    private final StateMachine<S, T> mOwingStateMachine;

    /**
     * Allocates a state owned by the given state machine.
     * @param owingStateMachine {@code StateMachine} that owns the construction of the current state.
     */
    public StateBase(final StateMachine<S, T> owingStateMachine) {
        this.mOwingStateMachine = owingStateMachine;
        // The check follows the assignment, but a null machine still fails construction with
        // NullPointerException.
        Preconditions.checkNotNull(mOwingStateMachine);
    }

    /**
     * This goes through the owning machine, so the trigger is matched against whatever state is
     * current there, not necessarily this one. The boolean result is dropped, so a trigger with no
     * matching transition goes unnoticed.
     */
    protected void doTrigger(final Trigger<T> trigger) {
        this.mOwingStateMachine.doTrigger(trigger);
    }

    /*
     * Below is default implementation of State. 
     * Customers shall override these methods if necessary
     */

    /**
     * Returns a string in the format "[State: getType().toString()]".
     *
     * @return {@inheritDoc}
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "[State: %s]", this.getType());
    }

    @Override
    public void enter(final Trigger<T> trigger) { /* do nothing by default */ }

    @Override
    public void exit(final Trigger<T> trigger) { /* do nothing by default */ }
}
