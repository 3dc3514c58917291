package com.amazon.avod.fsm;

/**
 * The base interface that all {@link StateMachine}s inherit from
 *
 * @param <S> Type of the state used in the machine.
 * @param <T> Type of the triggers used to transition the machine.
 */
public interface StateMachine<S, T> {

    /**
     * Starts the state machine on the specified state
     *
     * @param initialState The state to start the machine on
     */
    void start(State<S, T> initialState);

    /**
     * Shut-down the state machine, invoking necessary callbacks
     */
    void shutdown();

    /**
     * Do a transition with the given trigger
     *
     * @return True if the transition was handled, false if there are no transitions for the current state that correspond to the {@code trigger} parameter.
     */
    boolean doTrigger(Trigger<T> trigger);

    /**
     * Gets the current state
     */
    State<S, T> getCurrentState();

    /**
     * Method to query for a {@link StateBuilder} instance that can be used to describe the additional transitions
     * out of the provided {@link State} and additionally allow for building out the state model.
     * <p>
     * The state machine also needs to be aware of the state, so it can properly transition between states.
     *
     * @param state The state to describe the additional transitions out of.
     * @return A {@link StateBuilder} instance that can be used to describe transitions out of the provided state.
     */
    StateBuilder<S, T> setupState(State<S, T> state);

    /**
     * Provide a description for the state that also describes transitions for that state.  Note the provided
     * {@code parentState} must have been added to the state machine prior to description.
     *
     * @param state The state to describe the additional transitions out of.
     * @param parentState The parent state to relate this state to with respect to hierarchical state machines.
     * @return A {@link StateBuilder} instance that can be used to describe transitions out of the provided state.
     */
    StateBuilder<S, T> setupState(State<S, T> state, State<S, T> parentState);

    /**
     * Gets the transient ID of this state machine
     */
    default int getStateMachineId() {
        // Implementations that don't override this all report 0. The ID therefore only tells
        // instances apart for machines that override it, such as BlockingStateMachine.
        return 0;
    }
}
