package com.amazon.avod.playback.player.actions;

/**
 * Signals the playback engine to shut down, optionally retaining its reusable components.
 */
public class ShutdownAction extends Action {
    /**
     * Fixed at construction and read through shouldRetainReusableComponents().
     */
    final boolean mShouldRetainReusableComponents;

    public ShutdownAction(final boolean shouldRetainReusableComponents) {
        mShouldRetainReusableComponents = shouldRetainReusableComponents;
    }

    public boolean shouldRetainReusableComponents() {
        return mShouldRetainReusableComponents;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.Shutdown;
    }
}
