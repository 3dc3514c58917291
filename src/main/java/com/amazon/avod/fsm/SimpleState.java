package com.amazon.avod.fsm;

import com.google.common.base.Preconditions;

import java.util.Locale;

/**
 * An implemenation of {@link State} that "do nothing" for the enter and exit for a state and
 * additionally relies on the state having a type that already provides a meaningful
 * {@code toString()} method.
 *
 * @param <S> Type of the state used to state a state.
 * @param <T> Type of {@link Trigger} used to transition between states.
 */
public final class SimpleState<S, T> implements State<S, T> {
    /**
     * There is no equals or hashCode override, so the model and transition table key this state by
     * instance. Two SimpleStates with equal types are distinct states.
     */
    private final S mStateType;

    /**
     * Allocates an simple, generic state with the state of the type described by the {@code stateType}
     * parmaeter.
     * @param stateType Unique identifier for the state within a state machine.
     */
    public SimpleState(final S stateType) {
        // A null type is rejected at construction, so getType never returns null.
        this.mStateType = Preconditions.checkNotNull(stateType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public S getType() {
        return this.mStateType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enter(final Trigger<T> trigger) {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exit(final Trigger<T> trigger) { /* do nothing by default */ }

    /**
     * Returns a string in the format "[State: getType().toString()]".
     *
     * @return {@inheritDoc}
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "[State: %s]", this.getType());
    }
}
