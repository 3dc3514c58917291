package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of {@link PluginLoadStatus} that offers instance creation via {@link Factory}.
 */
public class PluginLoadStatusImpl implements PluginLoadStatus {

    private final Availability mAvailability;
    private final Status mStatus;
    private final Source mSource;
    private final PluginErrorType mErrorType;
    private final CancellationReason mCancellationReason;

    /**
     * Only the Factory methods build instances, so an error type appears only with ERRORED and a
     * cancellation reason only with CANCELLED.
     */
    private PluginLoadStatusImpl(@Nonnull final Availability availability,
                                 @Nonnull final Status status,
                                 @Nonnull final Source source,
                                 @Nullable final PluginErrorType errorType,
                                 @Nullable final CancellationReason cancellationReason) {

        // Availability, status and source are never null; a null argument throws
        // NullPointerException here.
        mAvailability = Preconditions.checkNotNull(availability);
        mStatus = Preconditions.checkNotNull(status);
        mSource = Preconditions.checkNotNull(source);
        // Error type and cancellation reason may be null. They are set only by buildErrorStatus
        // and buildCancelledStatus respectively.
        mErrorType = errorType;
        mCancellationReason = cancellationReason;
    }

    @Override
    public Availability getAvailability() {
        return mAvailability;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public Source getSource() {
        return mSource;
    }

    @Override
    public PluginErrorType getErrorType() {
        return mErrorType;
    }

    @Override
    public CancellationReason getCancellationReason() {
        return mCancellationReason;
    }

    @Override
    public String toString() {
        // Locale.US keeps the output the same whatever the device locale. The cancellation reason
        // is not part of this string.
        return String.format(Locale.US, "PluginLoadStatus(Availability=%s,Status=%s,Source=%s,Error=%s)",
                mAvailability, mStatus, mSource, mErrorType);
    }

    /** Guides the instantiation of the different subtypes of {@link PluginLoadStatus} objects. */
    public static class Factory {

        /**
         * Common method to build all {@link PluginLoadStatus} objects which are NOT
         * for errored or cancelled state.
         *
         * @param availability Availability state of the plugin
         * @param status Plugin status
         * @param source Source of plugin load.
         * @return Build {@link PluginLoadStatus} object for the specific state.
         */
        public static PluginLoadStatus buildGenericStatus(@Nonnull final Availability availability,
                                                          @Nonnull final Status status,
                                                          @Nonnull final Source source) {
            // Rejecting these two states means an ERRORED or CANCELLED status can never be built
            // without its error type or reason.
            Preconditions.checkArgument(Status.CANCELLED != status, "Cancellation needs to be built using buildCancelledStatus");
            Preconditions.checkArgument(Status.ERRORED != status, "Error needs to be built using buildErroredStatus");
            return new PluginLoadStatusImpl(availability, status, source, null, null);
        }

        /**
         * Builds {@link PluginLoadStatus} for plugin which is in error state.
         *
         * @param availability Availability of the Plugin which is given in input
         * @param source Source of the plugin
         * @param errorType Type of error that occurred.
         * @return Built {@link PluginLoadStatus} for the plugin in error state.
         */
        public static PluginLoadStatus buildErrorStatus(@Nonnull final Availability availability,
                                                        @Nonnull final Source source,
                                                        @Nonnull final PluginErrorType errorType) {
            // The constructor accepts a null error type, so this check is what guarantees an
            // ERRORED status always carries one.
            Preconditions.checkNotNull(errorType);
            return new PluginLoadStatusImpl(availability, Status.ERRORED, source, errorType, null);
        }

        /**
         * Builds {@link PluginLoadStatus} for plugin which is in Cancelled state.
         *
         * @param availability Availability of the Plugin which is given in input.
         * @param source Source of the plugin
         * @param reason Reason why the plugin was cancelled
         * @return Built {@link PluginLoadStatus} for the plugin in Cancelled state.
         */
        public static PluginLoadStatus buildCancelledStatus(@Nonnull final Availability availability,
                                                            @Nonnull final Source source,
                                                            @Nonnull final CancellationReason reason) {
            // Same rule as for errors: a CANCELLED status always carries a non-null reason.
            Preconditions.checkNotNull(reason);
            return new PluginLoadStatusImpl(availability, Status.CANCELLED, source, null, reason);
        }
    }
}
