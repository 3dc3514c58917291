/*
 * Base for states in a hierarchical state machine. Each instance tracks a SubState and a display
 * name, and each public lifecycle call delegates to a protected hook that subclasses can override.
 * The default hooks move the SubState and log every change under one shared tag. Starting, pausing
 * and resuming always succeed, but stopping, finishing and failing succeed only from certain sub
 * states and otherwise return false. Callers check that result before doing more.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Logger;

/**
 * LifecycleState is the base class for all states in the lifecycle state machine
 * state hierarchy.
 * <p>
 *     A state moves through a sequence of sub states
 * </p>
 *
 */
public abstract class LifecycleState {

    public static final String BASE_LOG_TAG = "l0";

    protected final String logTag = getClass().getSimpleName();

    public enum SubState {
        IDLE,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        FINISHED,
        FAILED;

        @Override
        public String toString() {
            // Right-aligns the name in 16 characters and cuts anything longer. IDLE becomes twelve
            // spaces followed by IDLE, so log columns line up.
            return String.format("%16s",
                    name().substring(0, Math.min(name().length(), 16)));
        }
    }

    public String stateName = getClass().getSimpleName();
    public SubState subState = SubState.IDLE;

    public String getStateNameString() {
        // Left-aligns the class name in 30 characters and truncates longer names, giving the
        // second fixed-width column of each log line.
        return String.format("%-30s", stateName.substring(0, Math.min(stateName.length(), 30)));
    }

    // ------------------------------------------------------------
    // HierarchicalState flow lifecycle
    // ------------------------------------------------------------

    public void setSubState(SubState s) {
        subState = s;
        // Logs on every call, including a set to the sub state already held.
        Logger.d(BASE_LOG_TAG, String.format("%s %s", subState.toString(), getStateNameString()));
    }

    public boolean start() {
        return doStart();
    }

    public boolean stop() {
        return doStop();
    }

    public boolean pause() {
        return doPause();
    }

    public boolean resume() { return doResume(); }

    public boolean onFinish() {
        return doFinish();
    }

    public boolean onFailure() {
        return doFail();
    }

    public boolean isStateStartedOrResumed() {
        return (subState == SubState.STARTED ||
                subState == SubState.RESUMED);
    }

    public boolean isStateStartedOrPausedOrStopped() {
        return (subState == SubState.STARTED ||
                subState == SubState.PAUSED ||
                subState == SubState.STOPPED);
    }

    public boolean isStateStartedOrResumedOrStopped() { return isStateStartedOrResumed() || (subState == SubState.STOPPED);}

    protected boolean doStart() {
        setSubState(SubState.STARTED);
        return true;
    }

    protected boolean doStop() {
        // Only STARTED or RESUMED can stop. PAUSED, IDLE or an ended state returns false and
        // leaves the sub state as it was.
        if (isStateStartedOrResumed()) {
            setSubState(SubState.STOPPED);
            return true;
        }
        return false;
    }

    protected boolean doPause() {
        setSubState(SubState.PAUSED);
        return true;
    }

    protected boolean doResume() {
        setSubState(SubState.RESUMED);
        return true;
    }

    protected boolean doFinish() {
        // Finishing is allowed from STARTED, RESUMED or STOPPED but not from PAUSED. A second
        // finish returns false because FINISHED is not in that set.
        if (isStateStartedOrResumedOrStopped()) {
            setSubState(SubState.FINISHED);
            return true;
        }
        return false;
    }

    protected boolean doFail() {
        if (isStateStartedOrResumed()) {
            setSubState(SubState.FAILED);
            return true;
        }
        return false;
    }

}
