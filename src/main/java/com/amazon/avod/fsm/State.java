package com.amazon.avod.fsm;

/**
 * A state of a {@link StateMachine}. The machine calls {@link #exit(Trigger)} on the state it
 * leaves and {@link #enter(Trigger)} on the state it moves to, with the trigger that caused the
 * transition.
 *
 * @param <S> Type of the state used to state a state.
 * @param <T> Type of {@link Trigger} used to transition between states.
 */
public interface State<S, T> {
    /**
     * @return Identifier of this state within its state machine.
     */
    S getType();

    /**
     * Called when the state machine moves into this state.
     *
     * @param trigger The trigger that caused the transition.
     */
    void enter(Trigger<T> trigger);

    /**
     * Called when the state machine leaves this state.
     *
     * @param trigger The trigger that caused the transition.
     */
    void exit(Trigger<T> trigger);
}
