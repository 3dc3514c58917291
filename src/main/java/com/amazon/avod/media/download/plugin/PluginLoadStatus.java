/*
 * Declares the read-only view of a plugin load through four nested enums and five getters; the
 * error type and the cancellation reason are only meaningful for the matching terminal status.
 */
package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;

import javax.annotation.Nullable;

/**
 * State of the load of a content fetcher plugin (subtitles, trickplay, ...): whether its data is
 * available, how far its load got, where the data came from, and why it failed or was cancelled.
 */
public interface PluginLoadStatus {
    /** Whether the plugin's data is available for the title. */
    enum Availability {
        AVAILABLE,
        UNAVAILABLE,
        /**
         * UPDATE_AVAILABLE and DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS are separate from AVAILABLE,
         * so a check for available data must decide whether to include them.
         */
        UPDATE_AVAILABLE,
        DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS,
        UNKNOWN
    }

    /** Progress of the plugin load. */
    enum Status {
        UNKNOWN,
        LOADING,
        LOADED,
        ERRORED,
        CANCELLED;

        /**
         * @return true for the statuses a load ends with: loaded, errored or cancelled
         */
        public static boolean isCompletionStatus(@Nullable final Status status) {
            // Identity comparisons make a null status return false, as do UNKNOWN and LOADING, so
            // only a finished load counts as complete.
            return status == LOADED || status == ERRORED || status == CANCELLED;
        }
    }

    /** Where the plugin's data was loaded from. */
    enum Source {
        DISK,
        NETWORK,
        UNKNOWN
    }

    /** Why a plugin load was cancelled. */
    enum CancellationReason {
        CONTENT_UNAVAILABLE,
        DISABLED_FROM_SERVER,
        NO_DATA_CONNECTION,
        NOT_APPLICABLE
    }

    Availability getAvailability();

    Status getStatus();

    Source getSource();

    /**
     * @return the error of an {@link Status#ERRORED} load, else null
     */
    @Nullable
    PluginErrorType getErrorType();

    /**
     * @return the reason of a {@link Status#CANCELLED} load, else null
     */
    @Nullable
    CancellationReason getCancellationReason();
}
