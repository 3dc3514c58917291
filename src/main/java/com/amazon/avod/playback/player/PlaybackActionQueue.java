/*
 * Holds pending playback actions in a thread-safe deque: producers append or push to the front,
 * and a consumer blocks in waitForNextAction until something is present. The consumer then drains
 * with getNextAction, which collapses a run of adjacent actions of the same type into the last of
 * them.
 */
package com.amazon.avod.playback.player;

import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import javax.annotation.Nonnull;

/**
 * A queue to maintain the set of pending playback actions.
 */
public class PlaybackActionQueue {
    private final BlockingDeque<Action> mActionsQueue = new LinkedBlockingDeque<>();

    public void enqueueAction(@Nonnull final Action newAction) {
        Preconditions.checkNotNull(newAction, "newAction");
        PlayerDLog.logf("Enqueue action: %s", newAction.getActionType());
        mActionsQueue.add(newAction);
    }

    public void enqueueActionToHead(@Nonnull final Action newAction) {
        Preconditions.checkNotNull(newAction, "newAction");
        PlayerDLog.logf("Enqueue action to the head: %s", newAction.getActionType());
        mActionsQueue.addFirst(newAction);
    }

    public Action getNextAction() {
        // Returns null on an empty queue. Example: A1, A2, B leaves B queued and returns A2, the
        // later of the two same-type actions.
        Action nextAction = mActionsQueue.poll();
        if (nextAction == null) {
            return null;
        }

        Action actionPeek = mActionsQueue.peek();
        while (actionPeek != null && actionPeek.getActionType() == nextAction.getActionType()) {
            PlayerDLog.logf("Skipping action due to duplication: %s", nextAction.getActionType());

            nextAction = mActionsQueue.poll();
            actionPeek = mActionsQueue.peek();
        }

        return nextAction;
    }

    public void waitForNextAction() {
        try {
            final Action action = mActionsQueue.takeFirst();
            // Put the taken action straight back at the head so the wait only signals
            // availability; the following getNextAction still receives it.
            mActionsQueue.addFirst(action);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            PlayerDLog.exceptionf(e, "Interrupted while waiting for the next action");
        }
    }
}
