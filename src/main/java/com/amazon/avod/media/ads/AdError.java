package com.amazon.avod.media.ads;

import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Enum representing different AdError codes.
 */
public enum AdError {
    /**
     * Streaming is spending excessive time waiting for data from the stream
     * during playback of the clip.
     */
    EXCESSIVE_BUFFERING,

    /**
     * Couldn't download the clip from the server.
     */
    FILE_NOT_AVAILABLE,

    /**
     * An error occurred and the player can't handle this kind of error.
     */
    PLAYBACK_ERROR,

    /**
     * Error getting VAST response code for ad tracking request
     */
    LIVE_TEVS_TRACKING_REQUEST_ERROR,

    /**
     * Error from the VAST server for getting the avails for Live content requests.
     */
    LIVE_TEVS_RESPONSE_ERROR,

    /** Error thrown when VAST Server Uri is malformed. */
    LIVE_TEVS_MALFORMED_URI_ERROR,

    /** Error when the Advertising ID is missing from the VAST server URI*/
    LIVE_TEVS_ADVERTISING_ID_ERROR,

    /** Error thrown when VAST server returns empty ad file */
    LIVE_TEVS_EMPTY_AVAILS_RESPONSE,

    /**
     * Error pinging Audit Service due to network issues
     */
    AUDIT_PING_NETWORK_ERROR,

    /**
     * An play head position is out of bound.
     */
    PLAYBACK_PLAY_HEAD_OUT_OF_BOUNDS;

    /**
     * Built once from values(), so every constant's name is included and a new constant is picked
     * up without editing this set.
     */
    private static final Set<String> ERROR_NAMES;

    static {
        ERROR_NAMES = new HashSet<>();
        for (final AdError error : values()) {
            ERROR_NAMES.add(error.name());
        }
    }

    /**
     * Get a {@link ReportableString} representation of an {@link AdError}.
     * Names outside the known error names are reported as "UNKNOWN_ERROR".
     *
     * @param error   error used to generate the {@link ReportableString}
     * @return A {@link ReportableString} instance.
     */
    public static ReportableString toReportableString(@Nonnull final AdError error) {
        // Guava's checkNotNull throws NullPointerException with the message "error" when null is
        // passed.
        Preconditions.checkNotNull(error, "error");
        // error.name() is always one of ERROR_NAMES, so the UNKNOWN_ERROR fallback applies only to
        // names from outside this enum.
        return new ReportableString(error.name(), ERROR_NAMES, "UNKNOWN_ERROR");
    }

}
