/*
 * Bundles an Android AudioTrack with its buffer size in bytes, output encoding and channel count,
 * fixed at construction and read back only through getters. The constructor rejects a null track
 * and non-positive buffer sizes, so no instance exists without them.
 */
package com.amazon.avod.media.playback.render;

import android.media.AudioTrack;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Wraps an {@link AudioTrack} object along with its buffer size and output format info.
 */
public class AudioTrackWrapper {

    private final AudioTrack mAudioTrack;
    private final int mAudioTrackBufferSizeBytes;
    /**
     * Encoding and channel count are stored exactly as given, with no range or validity check.
     */
    private final int mOutputEncoding;
    private final int mChannelCount;

    public AudioTrackWrapper(final @Nonnull AudioTrack audioTrack,
            final long audioTrackBufferSizeUs,
            final int audioTrackBufferSizeBytes,
            final int outputEncoding,
            final int channelCount) {
        mAudioTrack = Preconditions.checkNotNull(audioTrack, "audioTrack");
        // Both buffer sizes must be positive; checkState throws IllegalStateException rather than
        // IllegalArgumentException, with the failing parameter's name as the message.
        Preconditions.checkState(audioTrackBufferSizeUs > 0, "audioTrackBufferSizeUs");
        Preconditions.checkState(audioTrackBufferSizeBytes > 0, "audioTrackBufferSizeBytes");
        mAudioTrackBufferSizeBytes = audioTrackBufferSizeBytes;
        mOutputEncoding = outputEncoding;
        mChannelCount = channelCount;
    }

    @Nonnull
    public AudioTrack getAudioTrack() {
        return mAudioTrack;
    }

    public int getAudioTrackBufferSizeBytes() {
        return mAudioTrackBufferSizeBytes;
    }

    public int getOutputEncoding() {
        return mOutputEncoding;
    }

    public int getChannelCount() {
        return mChannelCount;
    }
}
