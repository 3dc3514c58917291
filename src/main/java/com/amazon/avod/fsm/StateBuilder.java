package com.amazon.avod.fsm;

/**
 * Describes the transitions out of one state of a {@link StateMachine}; returned by
 * {@link StateMachine#setupState(State)}.
 *
 * @param <S> Type of the state used to state a state.
 * @param <T> Type of {@link Trigger} used to transition between states.
 */
public interface StateBuilder<S, T> {
    /**
     * Registers a transition from the built state to {@code toState}, taken when a trigger of type
     * {@code trigger} is fired.
     *
     * @return This builder, to chain further transitions.
     */
    StateBuilder<S, T> registerTransition(T trigger, State<S, T> toState);
}
