/*
 * Carries four flags read from JSON that say which playback controls are enabled, built once
 * through the annotated constructor and never changed. Two policies are equal when all four flags
 * match, and hashCode hashes the same four flags, so the pair stays consistent for use in sets or
 * map keys. Unknown JSON fields are skipped, and the nested Constants holder gives the property
 * names used by both the constructor and toString.
 */
package com.amazon.avod.content.urlvending;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * Models the time shift policy of a returned title rendition.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeShiftPolicy {
    private final boolean mPlayerControlEnabled;
    private final boolean mPlayPauseControlEnabled;
    private final boolean mSeekBackwardEnabled;
    private final boolean mSeekForwardEnabled;

    /**
     * Parameters are primitive booleans, so no flag can be null once the object is built.
     */
    @JsonCreator
    public TimeShiftPolicy(@JsonProperty(Constants.PLAYER_CONTROL_ENABLED) final boolean playerControlEnabled,
                           @JsonProperty(Constants.PLAY_PAUSE_CONTROL_ENABLED) final boolean playPauseControlEnabled,
                           @JsonProperty(Constants.SEEK_BACKWARD_ENABLED) final boolean seekBackwardEnabled,
                           @JsonProperty(Constants.SEEK_FORWARD_ENABLED) final boolean seekForwardEnabled) {
        this.mPlayerControlEnabled = playerControlEnabled;
        this.mPlayPauseControlEnabled = playPauseControlEnabled;
        this.mSeekBackwardEnabled = seekBackwardEnabled;
        this.mSeekForwardEnabled = seekForwardEnabled;
    }

    public boolean isPlayerControlEnabled() {
        return mPlayerControlEnabled;
    }

    public boolean isPlayPauseControlEnabled() {
        return mPlayPauseControlEnabled;
    }

    public boolean isSeekBackwardEnabled() {
        return mSeekBackwardEnabled;
    }

    public boolean isSeekForwardEnabled() {
        return mSeekForwardEnabled;
    }

    @Override
    public String toString()  {
        // Keys match the JSON property names, so the output reads like the source fields.
        return MoreObjects.toStringHelper(this)
                .add(Constants.PLAYER_CONTROL_ENABLED, mPlayerControlEnabled)
                .add(Constants.PLAY_PAUSE_CONTROL_ENABLED, mPlayPauseControlEnabled)
                .add(Constants.SEEK_BACKWARD_ENABLED, mSeekBackwardEnabled)
                .add(Constants.SEEK_FORWARD_ENABLED, mSeekForwardEnabled)
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        // instanceof also rejects null, and lets a subclass instance compare equal when its flags
        // match.
        if(!(o instanceof TimeShiftPolicy)) {
            return false;
        }
        final TimeShiftPolicy other = (TimeShiftPolicy) o;
        return mPlayerControlEnabled == other.mPlayerControlEnabled &&
                mPlayPauseControlEnabled == other.mPlayPauseControlEnabled &&
                mSeekBackwardEnabled == other.mSeekBackwardEnabled &&
                mSeekForwardEnabled == other.mSeekForwardEnabled;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals; a field added to one must be added to the
        // other so that equal objects keep hashing alike.
        return Objects.hash(mPlayerControlEnabled, mPlayPauseControlEnabled, mSeekBackwardEnabled, mSeekForwardEnabled);
    }
    /**
     * Json properties
     */
    private static class Constants {
        private static final String PLAYER_CONTROL_ENABLED = "playerControlEnabled";
        private static final String PLAY_PAUSE_CONTROL_ENABLED = "playPauseControlEnabled";
        private static final String SEEK_BACKWARD_ENABLED = "seekBackwardEnabled";
        private static final String SEEK_FORWARD_ENABLED = "seekForwardEnabled";

        private Constants() {}
    }
}
