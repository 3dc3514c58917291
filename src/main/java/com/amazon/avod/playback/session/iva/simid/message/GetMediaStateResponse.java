package com.amazon.avod.playback.session.iva.simid.message;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Response for a getMediaState message.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetMediaStateResponse extends MessageArgs {

    /**
     * Field names are defined by the SIMID spec.
     */
    @JsonProperty("currentSrc")
    private final String mCurrentSrc;

    /**
     * Primitive fields always appear in the JSON, so NON_NULL inclusion can only omit currentSrc.
     */
    @JsonProperty("currentTime")
    private final double mCurrentTime;

    @JsonProperty("duration")
    private final double mDuration;

    @JsonProperty("ended")
    private final boolean mEnded;

    @JsonProperty("muted")
    private final boolean mMuted;

    @JsonProperty("paused")
    private final boolean mPaused;

    @JsonProperty("volume")
    private final double mVolume;

    @JsonProperty("fullscreen")
    private final boolean mFullscreen;

    /**
     * Copies the builder's current values, so later builder calls do not change a response already
     * built, and one builder can produce several responses.
     */
    public GetMediaStateResponse(@Nonnull final Builder builder) {
        mCurrentSrc = builder.mCurrentSrc;
        mCurrentTime = builder.mCurrentTime;
        mDuration = builder.mDuration;
        mEnded = builder.mEnded;
        mMuted = builder.mMuted;
        mPaused = builder.mPaused;
        mVolume = builder.mVolume;
        mFullscreen = builder.mFullscreen;
    }

    /**
     * @return The current media source.
     */
    @Nullable
    public String getCurrentSrc() {
        return this.mCurrentSrc;
    }

    /**
     * @return The current playback time.
     */
    public double getCurrentTime() {
        return this.mCurrentTime;
    }

    /**
     *
     * @return The duration of the media.
     */
    public double getDuration() {
        return this.mDuration;
    }

    /**
     *
     * @return Whether or not the media has completed playback.
     */
    public boolean isEnded() {
        return this.mEnded;
    }

    /**
     *
     * @return Whether or not the player is muted.
     */
    public boolean isMuted() {
        return this.mMuted;
    }

    /**
     *
     * @return Whether or not the media is paused.
     */
    public boolean isPaused() {
        return this.mPaused;
    }

    /**
     *
     * @return The volume.
     */
    public double getVolume() {
        return this.mVolume;
    }

    /**
     *
     * @return Whether or not the player is in fullscreen.
     */
    public boolean isFullscreen() {
        return this.mFullscreen;
    }

    @Override
    @Nonnull
    public String toString() {
        // This gives a debug string such as GetMediaStateResponse{currentSrc=null,
        // currentTime=0.0, ...}, not the JSON form that EndCreativeArgs and the other message
        // arguments return.
        return MoreObjects.toStringHelper(this)
                .add("currentSrc", this.mCurrentSrc)
                .add("currentTime", this.mCurrentTime)
                .add("duration", this.mDuration)
                .add("ended", this.mEnded)
                .add("muted", this.mMuted)
                .add("paused", this.mPaused)
                .add("volume", this.mVolume)
                .add("fullscreen", this.mFullscreen)
                .toString();
    }

    /**
     * Builder for GetMediaStateResponse.
     */
    public static class Builder {
        /**
         * Fields left unset keep Java defaults: currentSrc is null, currentTime, duration and
         * volume are 0.0, and every flag is false. A response built from a fresh builder therefore
         * reports zero duration and unmuted, unpaused playback.
         */
        private String mCurrentSrc;
        private double mCurrentTime;
        private double mDuration;
        private boolean mEnded;
        private boolean mMuted;
        private boolean mPaused;
        private double mVolume;
        private boolean mFullscreen;

        /**
         * @param currentSrc The current media source.
         * @return The builder, for method chaining.
         */
        @Nonnull
        public Builder currentSrc(@Nullable final String currentSrc) {
            // Null is allowed and leaves currentSrc out of the serialized JSON.
            this.mCurrentSrc = currentSrc;
            return this;
        }

        /**
         * @param currentTime The current playback time.
         * @return The builder, for method chaining.
         */
        @Nonnull
        public Builder currentTime(final double currentTime) {
            // There is no range check. Negative or NaN times, durations and volumes are passed
            // through unchanged.
            this.mCurrentTime = currentTime;
            return this;
        }

        /**
         *
         * @param duration The duration of the media.
         * @return The builder, for method chaining.
         */
        @Nonnull
        public Builder duration(final double duration) {
            this.mDuration = duration;
            return this;
        }

        /**
         *
         * @param ended Whether or not the media has completed playback.
         * @return The builder, for method chaining.
         */
        @Nonnull
        public Builder isEnded(final boolean ended) {
            this.mEnded = ended;
            return this;
        }

        /**
         *
         * @param muted Whether or not the player is muted.
         * @return The builder, for method chaining.
         */
        @Nonnull
        public Builder isMuted(final boolean muted) {
            this.mMuted = muted;
            return this;
        }

        /**
         *
         * @param paused Whether or not the media is paused.
         * @return The builder, for method chaining.
         */
        @Nonnull
        public Builder isPaused(final boolean paused) {
            this.mPaused = paused;
            return this;
        }

        /**
         *
         * @param volume The volume.
         * @return The builder, for method chaining.
         */
        @Nonnull
        public Builder volume(final double volume) {
            this.mVolume = volume;
            return this;
        }

        /**
         *
         * @param fullscreen Whether or not the player is in fullscreen.
         * @return The builder, for method chaining.
         */
        @Nonnull
        public Builder isFullscreen(final boolean fullscreen) {
            this.mFullscreen = fullscreen;
            return this;
        }

        /**
         * @return The built response.
         */
        @Nonnull
        public GetMediaStateResponse build() {
            // Each call creates a new response from the builder's state at that moment.
            return new GetMediaStateResponse(this);
        }
    }
}
