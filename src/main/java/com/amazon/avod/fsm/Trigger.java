package com.amazon.avod.fsm;

/**
 * An event fired at a {@link StateMachine}: the machine looks up the transition registered for
 * the current state and the trigger's type, and moves to that transition's target state.
 *
 * @param <T> Type of the trigger type used to look up transitions.
 */
public interface Trigger<T> {
    /**
     * @return The type of this trigger, the key of the transition it causes.
     */
    T getType();
}
