/*
 * Holds a snapshot of the player's media state, which is serialized to JSON for the IVA web
 * client. Values are first set on the chainable Builder; build() passes the builder to the
 * constructor, which copies each of its fields. The JSON property names come from the field
 * annotations. Current time, duration and ended stay mutable through setters after build, while
 * the other properties are fixed at construction.
 */
package com.amazon.avod.media.playback.iva;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * The current media state of the player, serialized as JSON for the IVA web client.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetMediaStateResponse {
    /**
     * This is the only reference-typed property, so under NON_NULL it is the only one that can be
     * left out of the JSON, when the builder never set a source.
     */
    @JsonProperty("currentSrc")
    private final String mCurrentSrc;

    /**
     * Not final, unlike most fields, so setCurrentTime can update the position after build without
     * rebuilding the whole response.
     */
    @JsonProperty("currentTime")
    private double mCurrentTime;

    @JsonProperty("duration")
    private double mDuration;

    @JsonProperty("muted")
    private final boolean mMuted;

    @JsonProperty("paused")
    private final boolean mPaused;

    @JsonProperty("volume")
    private final double mVolume;

    @JsonProperty("fullscreen")
    private final boolean mFullscreen;

    @JsonProperty("ended")
    private boolean mEnded;

    /**
     * Builder fields that were never set keep Java defaults, so an empty builder yields 0.0 time,
     * duration and volume, all flags false, and a null source.
     */
    public GetMediaStateResponse(@Nonnull final Builder builder) {
        mCurrentSrc = builder.mCurrentSrc;
        mCurrentTime = builder.mCurrentTime;
        mDuration = builder.mDuration;
        mMuted = builder.mMuted;
        mPaused = builder.mPaused;
        mVolume = builder.mVolume;
        mFullscreen = builder.mFullscreen;
        mEnded = builder.mEnded;
    }

    public String getCurrentSrc() {
        return mCurrentSrc;
    }

    public double getCurrentTime() {
        return mCurrentTime;
    }

    public void setCurrentTime(final double currentTime) {
        this.mCurrentTime = currentTime;
    }

    public double getDuration() {
        return mDuration;
    }

    public void setDuration(final double duration) {
        this.mDuration = duration;
    }

    public boolean isEnded() {
        return mEnded;
    }

    public void setIsEnded(final boolean ended) {
        this.mEnded = ended;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public double getVolume() {
        return mVolume;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    @Override
    @Nonnull
    public String toString() {
        // This debug text lists ended before muted. Jackson builds the JSON from the field
        // annotations and does not use this output.
        return MoreObjects.toStringHelper(this)
            .add("currentSrc", mCurrentSrc)
            .add("currentTime", mCurrentTime)
            .add("duration", mDuration)
            .add("ended", mEnded)
            .add("muted", mMuted)
            .add("paused", mPaused)
            .add("volume", mVolume)
            .add("fullscreen", mFullscreen)
            .toString();
    }

    /**
     * Each setter returns the same builder so calls chain. Values persist across calls, so every
     * build() makes a new response from whatever is currently set.
     */
    public static class Builder {
        private String mCurrentSrc;
        private double mCurrentTime;
        private double mDuration;
        private boolean mMuted;
        private boolean mPaused;
        private double mVolume;
        private boolean mFullscreen;
        private boolean mEnded;

        public Builder currentSrc(final String currentSrc) {
            this.mCurrentSrc = currentSrc;
            return this;
        }

        public Builder currentTime(final double currentTime) {
            this.mCurrentTime = currentTime;
            return this;
        }

        public Builder duration(final double duration) {
            this.mDuration = duration;
            return this;
        }

        public Builder isMuted(final boolean muted) {
            this.mMuted = muted;
            return this;
        }

        public Builder isPaused(final boolean paused) {
            this.mPaused = paused;
            return this;
        }

        public Builder volume(final double volume) {
            this.mVolume = volume;
            return this;
        }

        public Builder isFullscreen(final boolean fullscreen) {
            this.mFullscreen = fullscreen;
            return this;
        }

        public Builder isEnded(final boolean ended) {
            this.mEnded = ended;
            return this;
        }

        public GetMediaStateResponse build() {
            return new GetMediaStateResponse(this);
        }
    }
}
