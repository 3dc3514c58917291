package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.amazon.avod.fsm.StateBuilder;
import com.amazon.avod.fsm.StateMachine;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * A class that provides an easy implementation of important state machine
 * properties common to all state machines.
 *
 * @param <S> Type of the state used in the machine.
 * @param <T> Type of the triggers used to transition the machine.
 */
public abstract class StateMachineBase<S, T> implements StateMachine<S, T> {
    protected final TransitionTable<S, T> mTransitionTable;
    protected final StateModel<S, T> mStateModel;

    /**
     * Constructs a new {@link StateMachineBase} instance.
     */
    public StateMachineBase() {
        // Each machine gets its own empty table and model.
        this(new TransitionTable<S, T>(), new StateModel<S, T>());
    }

    /**
     * Constructs a new {@link StateMachineBase}s state machine instance.
     * @param transitionTable Table used to store all registered transitions for a state.
     * @param stateModel The state model that contains all of the defined states.
     */
    public StateMachineBase(final TransitionTable<S, T> transitionTable, final StateModel<S, T> stateModel) {
        this.mTransitionTable = Preconditions.checkNotNull(transitionTable);
        this.mStateModel = Preconditions.checkNotNull(stateModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StateBuilder<S, T> setupState(final State<S, T> state) {
        // A state already in the model throws IllegalStateException, so each state can be set up
        // only once.
        this.mStateModel.addState(state);
        return new ConcreteStateBuilder<>(state, this.mTransitionTable);
    }

    @Override
    public StateBuilder<S, T> setupState(State<S, T> state, State<S, T> parentState) {
        // parentState must already be set up, or IllegalStateException is thrown.
        this.mStateModel.addState(parentState, state);
        return new ConcreteStateBuilder<>(state, this.mTransitionTable);
    }

    /**
     * Utility function that resolves the transition for a state and a trigger.
     *
     * @return The transition or {@code null} if the transition isn't defined.
     */
    protected Transition<S, T> getTransition(final State<S, T> fromState, final T trigger) {
        // getAncestors returns a new list, so inserting fromState leaves the model untouched.
        // Searching innermost first lets a state override its ancestors. With C inside B inside A,
        // a trigger registered on both C and A resolves to C's transition. fromState must be
        // declared.
        List<State<S, T>> parentStates = this.mStateModel.getAncestors(fromState);
        parentStates.add(0, fromState);  // Add myself to the beginning of the list.
        for (State<S, T> state : parentStates) {
            Transition<S, T> transition = this.mTransitionTable.getTransition(state, trigger);
            if (transition != null) {
                return transition;
            }
        }
        return null;
    }

    /**
     * Method used by subclasses to do error handling.  The default
     * implementation is to do nothing.
     *
     * @param e Exception thrown from the state enter or exit method.
     */
    protected void handleException(final Exception e, final State<S, T> whichState) {
    }
}
