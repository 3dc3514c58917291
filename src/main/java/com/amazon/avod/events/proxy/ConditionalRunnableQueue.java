package com.amazon.avod.events.proxy;

import com.google.common.collect.Lists;

import java.util.Queue;

/**
 * Allows clients to submit {@link Runnable}s, and those {@link Runnable}s will be automatically executed when a condition is met.
 */
public class ConditionalRunnableQueue {

    private boolean mIsConditionMet;

    private boolean mIsShutDown;

    private final Queue<Runnable> mActions;

    public ConditionalRunnableQueue() {
        mIsConditionMet = false;
        mIsShutDown = false;
        mActions = Lists.newLinkedList();
    }

    /**
     * Allows the Runnables to be dispatched from the queue. Should only be called when a state change occurs that will
     * make it possible for the runnables to be successfully processed.
     * It is up to the outsider to know when this is true.
     */
    public void setConditionMet() {
        // Queued runnables run while this lock is held, so an addAction from another thread waits
        // until the backlog drains. Queued actions therefore always run before new ones, in
        // submission order.
        synchronized (mActions) {
            // Repeat calls and calls after destroy() do nothing. The condition can never be reset
            // to unmet.
            if (mIsConditionMet || mIsShutDown) {
                return;
            }
            mIsConditionMet = true;
            while (!mActions.isEmpty()) {
                mActions.poll().run();
            }
        }
    }

    /**
     * Adds a Runnable to be processed when the condition is met.
     * For this implementation, the condition is a simple boolean set via {@link #setConditionMet()}
     *
     * @param runnable The Runnable to process
     */
    public void addAction(final Runnable runnable) {
        synchronized (mActions) {
            if (mIsShutDown) {
                return;
            }
            // Once the condition is met, actions run synchronously on the caller's thread instead
            // of being queued.
            if (mIsConditionMet) {
                runnable.run();
            } else {
                mActions.add(runnable);
            }
        }
    }

    /**
     * Halts the processing of all Runnables. Queued Runnables are dropped and any Runnables added
     * afterwards are ignored.
     */
    public void destroy() {
        // Clearing and flagging under the same lock means no queued action can run after
        // destroy(), and later addAction calls are dropped.
        synchronized (mActions) {
            mActions.clear();
            mIsShutDown = true;
        }
    }
}
