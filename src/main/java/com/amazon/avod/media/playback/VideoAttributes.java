package com.amazon.avod.media.playback;

import com.amazon.avod.media.DataRate;
import com.amazon.avod.media.VideoResolution;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * VideoAttributes define the attributes of a video.
 */
public class VideoAttributes {
    private final VideoResolution mResolution;
    private final DataRate mBitrate;

    /**
     * Creates a Builder for Video Attributes
     *
     * @return Builder for video attributes
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Either value is null when the matching builder setter was never called.
     */
    private VideoAttributes(@Nullable final VideoResolution resolution, @Nullable final DataRate bitrate) {
        mResolution = resolution;
        mBitrate = bitrate;
    }

    /**
     * Returns the video resolution
     *
     * @return The video resolution. Could return null, if the value isn't set
     */
    @Nullable
    public VideoResolution getResolution() {
        return mResolution;
    }

    /**
     * Returns the video bitrate
     *
     * @return The video bitrate. Could return null, if the value isn't set
     */
    @Nullable
    public DataRate getBitrate() {
        return mBitrate;
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(getClass());
        helper.add("resolution", getResolution());
        helper.add("bitrate", getBitrate());
        return helper.toString();
    }

    @Override
    public boolean equals(final Object other) {
        // Uses instanceof, so a subclass instance can compare equal when both fields match.
        if (other == null || !(other instanceof VideoAttributes)) {
            return false;
        }

        final VideoAttributes that = (VideoAttributes)other;
        return Objects.equal(this.getBitrate(), that.getBitrate()) && Objects.equal(this.getResolution(), that.getResolution());
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent.
        return Objects.hashCode(getBitrate(), getResolution());
    }

    /**
     * Builder for {@link VideoAttributes}.
     */
    public static final class Builder {
        /**
         * Fields stay null until set; the setters reject null, so a value once set cannot be
         * cleared through this builder.
         */
        private VideoResolution mResolution;
        private DataRate mBitrate;

        private Builder() {
        }

        /**
         * Sets the video resolution
         *
         * @param resolution video resolution
         * @return Builder
         */
        public Builder setResolution(@Nonnull final VideoResolution resolution) {
            mResolution = Preconditions.checkNotNull(resolution, "resolution");
            return this;
        }

        /**
         * Sets the video bitrate
         *
         * @param bitrate video bitrate
         * @return Builder
         */
        public Builder setBitrate(@Nonnull final DataRate bitrate) {
            mBitrate = Preconditions.checkNotNull(bitrate, "bitrate");
            return this;
        }
        
        /**
         * Creates the {@link VideoAttributes}. 
         * 
         * @return {@link VideoAttributes}
         */
        public VideoAttributes build(){
            // Each call builds a new instance from the current builder values, so the builder can
            // be reused.
            return new VideoAttributes(mResolution, mBitrate); 
        }
    }
}
