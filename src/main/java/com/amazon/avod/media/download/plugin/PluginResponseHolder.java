package com.amazon.avod.media.download.plugin;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.amazon.avod.media.download.plugin.PluginLoadStatus.Availability;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.CancellationReason;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.Source;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.Status;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds responses from each plugin lets us understand the state of the plugin so we can aggregate responses
 * from all plugins.
 */
public class PluginResponseHolder {
    /**
     * These load statuses are the ONLY ones a transition may target.
     */
    public static final Set<Status> ACCEPTED_LOAD_STATUSES = ImmutableSet.of(Status.UNKNOWN,
                                                                             Status.LOADING,
                                                                             Status.LOADED,
                                                                             Status.ERRORED,
                                                                             Status.CANCELLED);

    /**
     * These load statuses are the ONLY accepted exit states from the loading state.
     */
    public static final Set<Status> ACCEPTED_EXIT_STATUSES = ImmutableSet.of(Status.LOADED,
                                                                             Status.ERRORED,
                                                                             Status.CANCELLED);

    /**
     * Mutable state for a single plugin load, with no synchronization. reset() returns it to
     * UNKNOWN with no error type or reason.
     */
    private Availability mAvailability;
    private Status mLoadStatus;
    private Source mLoadSource;
    private PluginErrorType mErrorType;
    private CancellationReason mCancellationReason;

    /**
     * Starting through reset() guarantees a new holder matches a reset one.
     */
    public PluginResponseHolder() {
        reset();
    }

    /**
     * Resets all the values to the beginning of a state transition.
     */
    public void reset() {
        // This bypasses validateTransition, so it is the only way out of a terminal state.
        mLoadStatus = Status.UNKNOWN;
        mLoadSource = Source.UNKNOWN;
        mAvailability = Availability.UNKNOWN;
        mErrorType = null;
        mCancellationReason = null;
    }

    /**
     * @param availability Availability of the plugin.
     */
    public void setPluginAvailability(@Nonnull final Availability availability) {
        Preconditions.checkNotNull(availability);
        mAvailability = availability;
    }

    /**
     * @param loadSource Where is the Plugin being loaded from.
     */
    public void setPluginSource(@Nonnull final Source loadSource) {
        Preconditions.checkNotNull(loadSource);
        mLoadSource = loadSource;
    }

    /**
     * Transitions the plugin to a specific status. Cancelled and Errored state
     * transitions must use {@link #transitionToCancelled(CancellationReason)} and
     * {@link #transitionToError(PluginErrorType)}
     *
     * @param loadStatus status you want to transition it to.
     */
    public void transitionToStatus(@Nonnull final Status loadStatus) {
        // ERRORED and CANCELLED must carry an error type or reason, so they are reachable only
        // through the dedicated methods.
        checkArgument(Status.ERRORED != loadStatus,
                "Cannot transition to Errored state with this method. Use transitionToError instead");
        checkArgument(Status.CANCELLED != loadStatus,
                "Cannot transition to Cancelled state with this method. Use transitionToCancelled instead");

        transitionToStatusInner(loadStatus);
    }

    /**
     * Transitions the state of the plugin to cancelled.
     *
     * @param reason Reason why the plugin was cancelled
     */
    public void transitionToCancelled(@Nonnull final CancellationReason reason) {
        Preconditions.checkNotNull(reason);

        // The reason is stored before validation. If the transition then throws (for example from
        // UNKNOWN or a terminal state), the reason stays set while the status is unchanged.
        mCancellationReason = reason;
        transitionToStatusInner(Status.CANCELLED);
    }

    /**
     * Transitions the plugin to error state.
     *
     * @param errorType type of the error which occured.
     */
    public void transitionToError(@Nonnull final PluginErrorType errorType) {
        Preconditions.checkNotNull(errorType);

        mErrorType = errorType;
        transitionToStatusInner(Status.ERRORED);
    }

    /**
     * After validation transitions state of the plugin to the new status.
     *
     * @param loadStatus New status we are transitioning from current state.
     */
    private void transitionToStatusInner(@Nonnull final Status loadStatus) {
        // An unlisted target throws IllegalArgumentException. An illegal move from the current
        // state throws IllegalStateException in validateTransition.
        checkArgument(ACCEPTED_LOAD_STATUSES.contains(loadStatus), "Unexpected load status encountered %s",
                loadStatus);

        validateTransition(loadStatus);
        mLoadStatus = loadStatus;
    }

    //Ensures our transitions are what we expect and we are not doing any repeats.
    private void validateTransition(@Nonnull final Status loadStatus) {
        // The only legal path is UNKNOWN to LOADING, then LOADED, ERRORED or CANCELLED. Erroring
        // or cancelling straight from UNKNOWN, or repeating LOADING, throws.
        switch (mLoadStatus) {
            case UNKNOWN:
                checkState(Status.LOADING == loadStatus,
                        "Unknown state must transition to loading state, can't transition to %s", loadStatus);
                break;
            case LOADING: //Loading state can transition to another exit state.
                checkState(ACCEPTED_EXIT_STATUSES.contains(loadStatus),
                        "Loading must transition to an exit state, can't transition to %s", loadStatus);
                break;
            case LOADED: //terminal state
            case ERRORED: //terminal state
            case CANCELLED://terminal state
                checkState(false, "Can't transition away from %s", mLoadStatus);
                break;
            default:
        }
    }

    public Availability getAvailability() {
        return mAvailability;
    }

    public Status getLoadStatus() {
        return mLoadStatus;
    }

    public Source getLoadSource() {
        return mLoadSource;
    }

    public PluginErrorType getErrorType() {
        return mErrorType;
    }

    public CancellationReason getCancellationReason() {
        return mCancellationReason;
    }

    /**
     * The in-progress result reports the state as stored. The finished result forces any
     * non-completion status into an error.
     */
    protected final PluginLoadStatus deriveInProgressResult() {
        return deriveResult(false);
    }

    protected final PluginLoadStatus deriveFinishedResult() {
        return deriveResult(true);
    }

    private PluginLoadStatus deriveResult(final boolean finished) {

        return deriveLoadStatus(getLoadStatus(), getLoadSource(), getAvailability(), getErrorType(),
                getCancellationReason(), finished);
    }

    private PluginLoadStatus deriveLoadStatus(@Nonnull final Status status,
                                              @Nonnull final Source source,
                                              @Nonnull final Availability availability,
                                              @Nullable final PluginErrorType errorType,
                                              @Nullable final CancellationReason reason,
                                              final boolean isFinished) {
        // A finished plugin that never reached a completion status is reported as a runtime error
        boolean wontTeminateNormally = isFinished && !Status.isCompletionStatus(status);
        // For example, a finished holder whose status fails isCompletionStatus is reported as
        // ERRORED with RUNTIME, and any stored error type is discarded.
        Status newStatus = wontTeminateNormally ? Status.ERRORED : status;
        PluginErrorType newError = wontTeminateNormally ? PluginErrorType.RUNTIME : errorType;
        switch (newStatus) {
            case ERRORED:
                return PluginLoadStatusImpl.Factory.buildErrorStatus(availability, source, newError);
            case CANCELLED:
                // A stored CANCELLED status always comes with a reason, because
                // transitionToCancelled sets it first, so the builder's null check passes.
                return PluginLoadStatusImpl.Factory.buildCancelledStatus(availability, source, reason);
            default:
                // ERRORED and CANCELLED never reach this branch, so buildGenericStatus's argument
                // checks cannot fail here.
                return PluginLoadStatusImpl.Factory.buildGenericStatus(availability, newStatus, source);
        }
    }
}
