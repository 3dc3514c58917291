package com.amazon.avod.media.playback.internal;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

/**
 * Keeps track of playback state.
 */
public class GenericVideoPlayerStateTracker {

    private final Object mStateMutex = new Object();
    private GenericVideoPlayerState mState = GenericVideoPlayerState.UNINITIALIZED;
    private StateChangeListener mListener;

    /**
     * Gives current state.
     */
    public GenericVideoPlayerState getState() {
        return mState;
    }

    /**
     * Defines listener interface for receiving player state transitions.
     */
    public interface StateChangeListener {
        /**
         * Receives "State Changed" events of the video player.
         *
         * @param oldState The old state the player is transitioning away from
         * @param newState The new state the player is transitioning to
         */
        void onStateChange(GenericVideoPlayerState oldState, GenericVideoPlayerState newState);
    }

    /**
     * Attaches StateChangeListener to this tracker.
     */
    public void setListener(final StateChangeListener listener) {
        // Passing null detaches the listener, and changeState then only logs transitions.
        mListener = listener;
    }

    /**
     * Helper method to change the player state. This method enforces valid transitions between
     * states and notifies the listener of state changes.
     */
    public void changeState(final GenericVideoPlayerState newState) {
        synchronized (mStateMutex) {
            final GenericVideoPlayerState oldState = mState;
            // A request for the current state is ignored silently, so the listener never sees a
            // transition from a state to itself.
            if (oldState == newState) {
                return;
            }
            // An invalid move is logged and dropped, not thrown, and the state stays as it was.
            if (!oldState.canTransitionTo(newState)) {
                PlayerDLog.warnf("There is no valid transition from state %s to %s", oldState, newState);
                return;
            }
            mState = newState;
            // The listener is read once into a local so the null check and the call use the same
            // reference.
            final StateChangeListener listener = mListener;
            PlayerDLog.logf("Player state transition %s --> %s", oldState, newState);
            if (listener != null) {
                // This runs while the mutex is held and after mState has been updated. A slow
                // listener therefore delays every other transition, and an exception it throws
                // leaves the new state in place.
                listener.onStateChange(oldState, newState);
            }
        }
    }

    /**
     * Delegate listener that passes transitions to another StateChangeListener on the given executor.
     */
    public static class AsynchronousStateChangeListenerDelegate implements StateChangeListener {
        private final ExecutorService mExecutor;
        private final StateChangeListener mDelegate;

        /**
         * @param executor executor service that runs the delegate listener.
         * @param delegate StateChangeListener which actually handles the player call backs
         */
        public AsynchronousStateChangeListenerDelegate(
                final ExecutorService executor,
                final StateChangeListener delegate) {
            mExecutor = Preconditions.checkNotNull(executor);
            mDelegate = Preconditions.checkNotNull(delegate);
        }

        @Override
        public void onStateChange(final GenericVideoPlayerState oldState,
                                  final GenericVideoPlayerState newState) {
            // Each transition is queued as a separate task. Delivery order then depends on the
            // executor, and a rejected task makes execute throw back into changeState after the
            // state has already changed.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mDelegate.onStateChange(oldState, newState);
                }
            });
        }
    }
}
