/*
 * Holds an immutable snapshot of one buffering moment, built only through the nested Builder.
 * build derives the available video and audio buffer as content position minus player position and
 * classifies the stall type from the stall and content-ready flags. The instance keeps the raw
 * positions as well as the derived values, so reports can show both.
 */
package com.amazon.avod.playback;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Container for video and audio buffer metric information, player states and current positions.
 *
 * The class has a nested Builder to provide a convenient way to construct an instance.
 *
 */
public class BufferingAnalysis {

    /**
     * Inside this class, BufferType refers to the nested enum below, not to the top-level playback
     * BufferType with Video and Audio values. The value here is always chosen by Builder.build.
     */
    private final BufferType mBufferType;
    private final boolean mIsRendererStall;
    private final boolean mIsContentReady;

    private final long mPlayHeadNanos;

    /**
     * Content position minus player position, with no clamping, so the value is negative when the
     * player position is past the content position.
     */
    private final long mAvailVideoBufferNanos;
    private final long mAvailAudioBufferNanos;

    private final long mLastVideoPlayerPositionNanos;
    private final long mLastVideoContentPositionNanos;
    private final long mLastAudioPlayerPositionNanos;
    private final long mLastAudioContentPositionNanos;

    /**
     * Private, so instances come only from Builder.build, which keeps the buffer fields and
     * classification consistent with the positions.
     */
    private BufferingAnalysis(@Nonnull final BufferType bufferType,
                              final boolean isRendererStall,
                              final boolean isContentReady,
                              final long playHeadNanos,
                              final long availVideoBufferNanos,
                              final long availAudioBufferNanos,
                              final long lastVideoPlayerPositionNanos,
                              final long lastVideoContentPositionNanos,
                              final long lastAudioPlayerPositionNanos,
                              final long lastAudioContentPositionNanos) {
        // build always passes a value here, so the check only matters if another caller is ever
        // added inside this class.
        this.mBufferType = Preconditions.checkNotNull(bufferType, "bufferType");
        this.mIsRendererStall = isRendererStall;
        this.mIsContentReady = isContentReady;
        this.mPlayHeadNanos = playHeadNanos;
        this.mAvailVideoBufferNanos = availVideoBufferNanos;
        this.mAvailAudioBufferNanos = availAudioBufferNanos;
        this.mLastVideoPlayerPositionNanos = lastVideoPlayerPositionNanos;
        this.mLastVideoContentPositionNanos = lastVideoContentPositionNanos;
        this.mLastAudioPlayerPositionNanos = lastAudioPlayerPositionNanos;
        this.mLastAudioContentPositionNanos = lastAudioContentPositionNanos;
    }

    @Nonnull
    public BufferType getBufferType() {
        return mBufferType;
    }

    public boolean getIsRendererStall() {
        return mIsRendererStall;
    }

    public boolean getIsContentReady() {
        return mIsContentReady;
    }

    public long getPlayHeadNanos() {
        return mPlayHeadNanos;
    }

    public long getAvailVideoBufferNanos() {
        return mAvailVideoBufferNanos;
    }

    public long getAvailAudioBufferNanos() {
        return mAvailAudioBufferNanos;
    }

    public long getLastVideoPlayerPositionNanos() {
        return mLastVideoPlayerPositionNanos;
    }

    public long getLastVideoContentPositionNanos() {
        return mLastVideoContentPositionNanos;
    }

    public long getLastAudioPlayerPositionNanos() {
        return mLastAudioPlayerPositionNanos;
    }

    public long getLastAudioContentPositionNanos() {
        return mLastAudioContentPositionNanos;
    }

    @Override
    public String toString() {
        return "BufferingAnalysis{" +
                "mBufferType=" + mBufferType +
                ", mIsRendererStall=" + mIsRendererStall +
                ", mIsContentReady=" + mIsContentReady +
                ", mPlayHeadNanos=" + mPlayHeadNanos +
                ", mAvailVideoBufferNanos=" + mAvailVideoBufferNanos +
                ", mAvailAudioBufferNanos=" + mAvailAudioBufferNanos +
                ", mLastVideoPlayerPositionNanos=" + mLastVideoPlayerPositionNanos +
                ", mLastVideoContentPositionNanos=" + mLastVideoContentPositionNanos +
                ", mLastAudioPlayerPositionNanos=" + mLastAudioPlayerPositionNanos +
                ", mLastAudioContentPositionNanos=" + mLastAudioContentPositionNanos +
                '}';
    }

    /**
     * The type of buffering that can occur
     */
    public enum BufferType implements MetricParameter {
        /**
         * Chosen when the renderer stalls even though content is ready.
         */
        RENDERER_UNDERRUN,
        /**
         * Chosen on a stall without ready content when the video buffer is smaller than or equal
         * to the audio buffer.
         */
        VIDEO_CONTENT_UNDERRUN,
        /**
         * Chosen on a stall without ready content when the audio buffer is strictly smaller.
         */
        AUDIO_CONTENT_UNDERRUN,
        /**
         * Chosen whenever no renderer stall was reported, whatever the other fields hold.
         */
        UNKNOWN;

        @Nonnull
        @Override
        public String toReportableString() {
            return this.name();
        }
    }

    /**
     * Nested builder class used to construct an instance of the outer {@link BufferingAnalysis} class
     */
    public static final class Builder {
        /**
         * Fields that are never set stay 0 or false, so build works with any subset of setters,
         * and an unset stall flag always yields UNKNOWN.
         */
        private long mPlayHeadNanos;

        private long mLastVideoPlayerPositionNanos;
        private long mLastVideoContentPositionNanos;
        private long mLastAudioPlayerPositionNanos;
        private long mLastAudioContentPositionNanos;

        private boolean mIsRendererStall;
        private boolean mIsContentReady;

        public Builder() {
        }

        public Builder setPlayHeadNanos(long playHeadNanos) {
            this.mPlayHeadNanos = playHeadNanos;
            return this;
        }

        public Builder setLastVideoPlayerPositionNanos(long lastVideoPlayerPositionNanos) {
            this.mLastVideoPlayerPositionNanos = lastVideoPlayerPositionNanos;
            return this;
        }

        public Builder setLastVideoContentPositionNanos(long lastVideoContentPositionNanos) {
            this.mLastVideoContentPositionNanos = lastVideoContentPositionNanos;
            return this;
        }

        public Builder setLastAudioPlayerPositionNanos(long lastAudioPlayerPositionNanos) {
            this.mLastAudioPlayerPositionNanos = lastAudioPlayerPositionNanos;
            return this;
        }

        public Builder setLastAudioContentPositionNanos(long lastAudioContentPositionNanos) {
            this.mLastAudioContentPositionNanos = lastAudioContentPositionNanos;
            return this;
        }

        public Builder setRendererStall(boolean rendererStall) {
            this.mIsRendererStall = rendererStall;
            return this;
        }

        public Builder setContentReady(boolean contentReady) {
            this.mIsContentReady = contentReady;
            return this;
        }

        /**
         * Builds and returns a {@link BufferingAnalysis}
         *
         * @return a valid {@link BufferingAnalysis}
         */
        public BufferingAnalysis build() {
            // Example: video content at 12 s and player at 10 s gives 2 s of video buffer; audio
            // content at 11 s and player at 10 s gives 1 s of audio buffer.
            final long availVideoBufferNanos = (mLastVideoContentPositionNanos - mLastVideoPlayerPositionNanos);
            final long availAudioBufferNanos = (mLastAudioContentPositionNanos - mLastAudioPlayerPositionNanos);

            BufferType bufferType = BufferType.UNKNOWN;
            // The content-ready flag only matters when there is a stall; without one the type
            // stays UNKNOWN.
            if (mIsRendererStall) {
                if (mIsContentReady) {
                    bufferType = BufferType.RENDERER_UNDERRUN;
                } else {
                    // Continuing the example, 2 s of video against 1 s of audio on a stall without
                    // ready content gives AUDIO_CONTENT_UNDERRUN. Equal buffers give
                    // VIDEO_CONTENT_UNDERRUN.
                    bufferType = (availVideoBufferNanos <= availAudioBufferNanos) ? BufferType.VIDEO_CONTENT_UNDERRUN : BufferType.AUDIO_CONTENT_UNDERRUN;
                }
            }
            return new BufferingAnalysis(bufferType,
                                         mIsRendererStall,
                                         mIsContentReady,
                                         mPlayHeadNanos,
                                         availVideoBufferNanos,
                                         availAudioBufferNanos,
                                         mLastVideoPlayerPositionNanos,
                                         mLastVideoContentPositionNanos,
                                         mLastAudioPlayerPositionNanos,
                                         mLastAudioContentPositionNanos);
        }
    }
}
