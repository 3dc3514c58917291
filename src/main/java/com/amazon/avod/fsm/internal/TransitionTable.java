package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A class that stores all {@link Transition}s defined in a state machine.
 *
 * @param <S> Type of the state used to state a state.
 * @param <T> Type of {@link Trigger} used to transition between states.
 */
public class TransitionTable<S, T> {

    /**
     * Holds at most one transition per state-and-trigger pair. Ancestors are not searched here;
     * StateMachineBase does that.
     */
    private final Map<Key, Transition<S, T>> mTransitions;

    /**
     *  Allocates the table.
     */
    public TransitionTable() {
        this.mTransitions = Maps.newHashMap();
    }

    /**
     * Add a {@link Transition} for a given {@code fromState} state.
     *
     * @param fromState The state when a transition is triggered.
     * @param trigger The trigger.
     * @param toState The state to transition to when a {@code trigger} occurs when in {@code fromState}.
     */
    public void addTransition(@Nonnull final State<S, T> fromState, @Nonnull final State<S, T> toState, @Nonnull final T trigger) {
        Preconditions.checkNotNull(fromState, "fromState");
        Preconditions.checkNotNull(toState, "toState");
        Preconditions.checkNotNull(trigger, "trigger");
        Key key = new Key(fromState, trigger);
        // Duplicates throw instead of replacing, so registering the same trigger twice from one
        // state fails at setup.
        Preconditions.checkState(!this.mTransitions.containsKey(key),
                "Transition already exists for %s", key);
        Transition<S, T> transition = new Transition<>(fromState, toState, trigger);
        this.mTransitions.put(key, transition);
    }

    /**
     * Query for a {@link Transition} given the {@code currentState} and the {@code trigger}.
     *
     * @param currentState The state of the state machine.
     * @param trigger And event that occurred.
     * @return The transition, {@code null} if no state exists.
     */
    public Transition<S, T> getTransition(@Nonnull final State<S, T> currentState, @Nonnull final T trigger) {
        Preconditions.checkNotNull(currentState, "fromState");
        Preconditions.checkNotNull(trigger, "trigger");
        Key key = new Key(currentState, trigger);
        // Returns null when this exact pair is absent, even if an ancestor of currentState has the
        // trigger.
        return this.mTransitions.get(key);
    }

    /**
     * Internal class that stores the state and trigger pairs so that
     * the state machine can resolve the current {@link Transition}.
     */
    private final class Key {

        private final State<S, T> mState;
        private final T mTrigger;

        public Key(@Nonnull final State<S, T> state, @Nonnull final T trigger) {
            this.mState = state;
            this.mTrigger = trigger;
        }

        /**
         * @return The hash code defined by the trigger and state of the machine
         */
        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal keys hash equally. State equality is
            // whatever the State implementation defines, which is identity for SimpleState.
            return Objects.hashCode(this.mTrigger, this.mState);
        }

        /**
         * @return True if this state is the same as another
         */
        @Override
        public boolean equals(final Object other) {
            if (other == null) {
                return false;
            } else if (other == this) {
                return true;
            } else if (other.getClass() != this.getClass()) {
                return false;
            }
            // The class check above guarantees this cast succeeds.
            Key key = (Key) other;
            return Objects.equal(this.mState, key.mState)
                    && Objects.equal(this.mTrigger, key.mTrigger);
        }

        /**
         * @return A struct-based string representation of this state
         */
        @Override
        public String toString() {
            // Locale.US keeps the text the same whatever the device locale is.
            return String.format(Locale.US, "[State:%s, Trigger:%s]", this.mState, this.mTrigger);
        }
    }
}
