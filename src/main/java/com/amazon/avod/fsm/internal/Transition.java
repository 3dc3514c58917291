package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.google.common.base.Preconditions;

import java.util.Locale;

/**
 * A POJO class used to describe a transition related to the state machine.
 *
 * @param <S> Type of the state used to state a state.
 * @param <T> Type of {@link Trigger} used to transition between states.
 */
public class Transition<S, T> {
    /**
     * There is no equals or hashCode override. The table is keyed by state and trigger, not by
     * Transition instances.
     */
    private final State<S, T> mFromState;
    private final State<S, T> mToState;
    private final T mTrigger;

    /**
     * Allocate the current transition given the {@code fromState}, {@code toState}
     * and the {@code trigger}.
     * @param fromState The state to transition from.
     * @param toState The state to transition to.
     * @param trigger The trigger that causes the transition from {@code fromState}.
     */
    public Transition(final State<S, T> fromState, final State<S, T> toState, final T trigger) {
        // All three parts are required. TransitionTable checks them first with named messages.
        this.mFromState = Preconditions.checkNotNull(fromState);
        this.mToState = Preconditions.checkNotNull(toState);
        this.mTrigger = Preconditions.checkNotNull(trigger);
    }

    /**
     * @return The state to transition from.
     */
    public State<S, T> getFromState() {
        return this.mFromState;
    }

    /**
     * @return The state to transition to.
     */
    public State<S, T> getToState() {
        return this.mToState;
    }

    /**
     * @return The trigger that causes the transition from {@code fromState}.
     */
    public T getTrigger() {
        return this.mTrigger;
    }

    @Override
    public String toString() {
        // Locale.US keeps the text the same whatever the device locale is.
        return String.format(Locale.US, "[from:%s, to:%s, trigger:%s]",
                this.getFromState(), this.getToState(), this.getTrigger());
    }

}
