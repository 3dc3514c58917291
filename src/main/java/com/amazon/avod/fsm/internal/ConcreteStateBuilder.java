package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.amazon.avod.fsm.StateBuilder;
import com.google.common.base.Preconditions;

/**
 * An implementation of a {@link com.amazon.avod.fsm.StateBuilder}.
 * @param <S> Type of the state used to state a state.
 * @param <T> Type of {@link Trigger} used to transition between states.
 */
public class ConcreteStateBuilder<S, T> implements StateBuilder<S, T> {

    private final State<S, T> mState;
    private final TransitionTable<S, T> mTransitionTable;

    /**
     * Allocates the state builder.
     * @param state The state that the registered transitions are triggered from.
     * @param transitionTable Table to inject transitions into.
     */
    public ConcreteStateBuilder(final State<S, T> state, final TransitionTable<S, T> transitionTable) {
        this.mState = Preconditions.checkNotNull(state);
        this.mTransitionTable = Preconditions.checkNotNull(transitionTable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StateBuilder<S, T> registerTransition(final T trigger, final State<S, T> toState) {
        Preconditions.checkNotNull(trigger);
        Preconditions.checkNotNull(toState);

        // A second transition for the same state and trigger throws IllegalStateException from the
        // table. toState is not checked against the model here, so an undeclared target fails only
        // when the transition is taken.
        this.mTransitionTable.addTransition(this.mState, toState, trigger);

        // Returned so more transitions can be chained onto the same state.
        return this;
    }
}
