/*
 * Holds a three-state lifecycle flag that subclasses set as they configure, start, stop and
 * release, and that other code queries.
 */
package com.amazon.avod.media.playback.pipeline;

/**
 * Lifecycle state of a media component (a pipeline or a renderer): it starts unconfigured, is
 * idle once configured, runs between start and stop, and returns to unconfigured on release.
 */
public abstract class AbstractMediaComponent {
    private enum State {
        UNCONFIGURED,
        IDLE,
        RUNNING
    }

    /**
     * volatile makes each set visible to readers on other threads without a lock. The setters do
     * not check the current state, so callers keep the transition order.
     */
    private volatile State mState = State.UNCONFIGURED;

    public boolean isUnconfigured() {
        return mState == State.UNCONFIGURED;
    }

    public boolean isIdle() {
        return mState == State.IDLE;
    }

    public boolean isRunning() {
        return mState == State.RUNNING;
    }

    /**
     * Marks the component as configured and not running (after configure, stop or flush).
     */
    public void setIdle() {
        mState = State.IDLE;
    }

    /**
     * Marks the component as running (after start).
     */
    public void setRunning() {
        mState = State.RUNNING;
    }

    /**
     * Marks the component as unconfigured (after release).
     */
    public void setUnconfigured() {
        mState = State.UNCONFIGURED;
    }
}
