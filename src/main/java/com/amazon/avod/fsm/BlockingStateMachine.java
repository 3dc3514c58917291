package com.amazon.avod.fsm;

import com.amazon.avod.fsm.internal.AtomicStateTransitioner;
import com.amazon.avod.fsm.internal.StateMachineBase;
import com.amazon.avod.fsm.internal.StateModel;
import com.amazon.avod.fsm.internal.Transition;
import com.amazon.avod.fsm.internal.TransitionTable;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

/**
 * An implementation of a {@link StateMachine} that synchronizes transitions between states.  If
 * trying to do a transition while a current transition is being handled, it will block until
 * the current transition is complete, looking over both the triggers to switch states and
 * triggers within a state
 *
 * @param <S> Type of the state used in the machine.
 * @param <T> Type of the triggers used to transition the machine.
 */
public class BlockingStateMachine<S, T> extends StateMachineBase<S, T> {
    /**
     * Shared by every instance, so each machine gets a distinct ID in creation order, starting at
     * 0. The ID is only used to tell machines apart in logs.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(0);

    /**
     * ID of this {@link StateMachine} instance.  Purely used for debugging purposes.
     */
    private final int mStateMachineId = NEXT_ID.getAndIncrement();

    private final String mName;
    private final AtomicStateTransitioner<S, T> mTransitioner;

    /**
     * Constructor used by subclasses.
     */
    public BlockingStateMachine() {
        this.mName = this.getClass().getSimpleName();
        // The implicit super() has already built mStateModel, so the transitioner tracks the same
        // model that setupState fills in.
        this.mTransitioner = new AtomicStateTransitioner<>(this.mStateModel);
    }

    /**
     * Constructor used by internal builder.
     */
    /* package */ BlockingStateMachine(final AtomicStateTransitioner<S, T> transitioner,
                                       final TransitionTable<S, T> transitionTable,
                                       final StateModel<S, T> stateModel,
                                       final String name) {
        super(transitionTable, stateModel);
        this.mTransitioner = Preconditions.checkNotNull(transitioner);
        this.mName = (name == null) ? "Nameless" : name;
    }

    /**
     * Constructor provided to allow for ease of instantiation of the state machine.
     */
    public BlockingStateMachine(@Nonnull final String name) {
        this.mName = Preconditions.checkNotNull(name, "name");
        this.mTransitioner = new AtomicStateTransitioner<>(this.mStateModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(final State<S, T> initialState) {
        // Locking on the transitioner makes start, shutdown, doTrigger and getCurrentState on
        // other threads wait until a running transition has finished.
        synchronized (this.mTransitioner) {
            try {
                // setState throws NullPointerException when initialState is null. It is logged
                // here rather than passed to the caller.
                this.mTransitioner.setState(initialState, null);
            } catch (final NullPointerException e) {
                PlayerDLog.logf(
                        "Null Pointer Exception thrown while transitioning states.",
                        e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shutdown() {
        synchronized (this.mTransitioner) {
            try {
                // Exits the current state and then each of its ancestors, innermost first. With no
                // current state (never started, or already shut down) setState throws
                // NullPointerException before anything is queued, and it is only logged.
                this.mTransitioner.setState(null, null);
            } catch (NullPointerException e) {
                PlayerDLog.logf("Null Pointer Exception thrown while transitioning states.", e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean doTrigger(final Trigger<T> trigger) {
        synchronized (this.mTransitioner) {
            // Triggers fired before start or after shutdown find no current state and return
            // false.
            if (this.mTransitioner.getState() != null) {
                // Note: no error if transition isn't found.
                final Transition<S, T> transition = this.getTransition(this.mTransitioner.getState(), trigger.getType());
                if (transition != null) {
                    try {
                        if (doVerboseLogging()) {
                            PlayerDLog.logf("BSM %s:%s : %s->%s->%s", this.getClass().getSimpleName(), this.getStateMachineId(),
                                    transition.getFromState().getType(), transition.getTrigger(), transition.getToState().getType());
                        }
                        // The lock is reentrant, so a trigger fired from an enter or exit callback
                        // on this thread is not blocked here. setState rejects it only while
                        // states are still queued, and that rejection surfaces as the fatal
                        // exception below.
                        this.mTransitioner.setState(transition.getToState(), trigger);
                        return true;
                    } catch (final Exception e) {
                        // Any failure while transitioning is treated as fatal.
                        throw new IllegalStateException("Exception thrown while transitioning states. This is a fatal error.", e);
                    }
                }
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public State<S, T> getCurrentState() {
        synchronized (this.mTransitioner) {
            return this.mTransitioner.getState();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this.getClass())
                .add("name", this.mName)
                .toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getStateMachineId() {
        return this.mStateMachineId;
    }

    /**
     * @return True if verbose logging should be turned on, false otherwise.
     */
    public boolean doVerboseLogging() {
        // Subclasses override this to log every transition taken by doTrigger. It is checked on
        // each transition.
        return false;
    }
}
