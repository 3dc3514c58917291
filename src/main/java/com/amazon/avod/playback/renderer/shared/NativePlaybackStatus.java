/*
 * Reads and writes fixed 64-bit little-endian fields of a byte buffer laid out as the struct
 * described below. It exposes timestamps, queue depths, frame rates, bitrates, end-of-stream flags
 * and the latest error code. init must run before any accessor, because every access goes through
 * getValueFromBuffer or setValueToBuffer, and these throw IllegalStateException while no buffer is
 * set. init and both helpers lock the same mutex, so swapping the buffer cannot interleave with a
 * field access. Separate reads within one method, such as toString, are not taken as a single
 * snapshot.
 */
package com.amazon.avod.playback.renderer.shared;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.InvalidRendererTimestampException;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Reads sharable playback info from the source buffer.
 */
public final class NativePlaybackStatus {

    /*
       Layout of the source buffer (little-endian):
     {
         int64_t m_lastRenderedTimestampUs;                 // Last Buffer Rendered Timestamp (microseconds)
         int64_t m_lastRenderedAudioTimestampUs;            // Last Audio Buffer Passed To AudioRenderer (microseconds)
         int64_t m_lastRenderedVideoTimestampUs;            // Last Video Buffer Passed To VideoRenderer (microseconds)
         int64_t m_audioSampleCount;                        // Audio Samples in queue
         int64_t m_videoSampleCount;                        // Video Samples in queue
         int64_t m_audioBytesEnqueued;                      // Audio Bytes in queue
         int64_t m_videoBytesEnqueued;                      // Video Bytes in queue
         int64_t m_scaledAudioDeliveryFPS;                  // Audio fps entering the queue, scaled by 1e6
         int64_t m_scaledVideoDeliveryFPS;                  // Video fps entering the queue, scaled by 1e6
         int64_t m_scaledAudioRenderingFPS;                 // Audio fps being rendered, scaled by 1e6
         int64_t m_scaledVideoRenderingFPS;                 // Video fps being rendered, scaled by 1e6
         int64_t m_endOfStreamSeen;                         // End of stream flags (1 = audio, 2 = video)
         int64_t m_audioBitrate;                            // Audio bitrate
         int64_t m_videoBitrate;                            // Video bitrate

         // Error codes
         int64_t m_mostRecentErrorCode;
     };
     */

    private static final int LAST_RENDERED_TIMESTAMP = 0;
    /**
     * Each offset is the field's index in the struct times 8. END_OF_STREAM_STATUS is declared out
     * of order, but its 88 matches its twelfth slot, just before the bitrates at 96 and 104.
     */
    private static final int LAST_AUDIO_TIMESTAMP_PASSED_TO_RENDERER = 8;
    private static final int LAST_VIDEO_TIMESTAMP_PASSED_TO_RENDERER = 16;
    private static final int SAMPLES_IN_AUDIO_BUFFER = 24;
    private static final int SAMPLES_IN_VIDEO_BUFFER = 32;
    private static final int BYTES_IN_AUDIO_BUFFER = 40;
    private static final int BYTES_IN_VIDEO_BUFFER = 48;
    private static final int SCALED_AUDIO_DELIVERY_FPS = 56;
    private static final int SCALED_VIDEO_DELIVERY_FPS = 64;
    private static final int SCALED_AUDIO_RENDERING_FPS = 72;
    private static final int SCALED_VIDEO_RENDERING_FPS = 80;
    private static final int AUDIO_BITRATE = 96;
    private static final int VIDEO_BITRATE = 104;
    private static final int END_OF_STREAM_STATUS = 88;
    private static final int MOST_RECENT_ERROR_CODE = 112;

    /**
     * This is a sanity ceiling for the last rendered timestamp: 1,000,000 hours × 3,600 s ×
     * 1,000,000 gives 3.6e15 microseconds.
     */
    private static final long IMPOSSIBLY_LARGE_TIMESTAMP_US = TimeSpan.fromHours(1000000L).getTotalMicroseconds();

    /**
     * Stays null until init is called; init may later replace it.
     */
    private ByteBuffer mSourceBuffer;
    // Guards access to mSourceBuffer.
    private final Object mMutex = new Object();

    /**
     * This is the zero code that checkRendererError returns when the error field holds 0.
     */
    public static final int NATIVE_STATUS_OK = 0;


    /**
     * Initializes the playback status with the given source buffer, read in little-endian order.
     */
    public void init(final ByteBuffer sourceBuffer) {
        // The byte order is set inside the lock, so no reader can use the new buffer while it
        // still has ByteBuffer's default big-endian order. The order is applied to the passed
        // buffer object itself.
        synchronized(mMutex) {
            mSourceBuffer = Preconditions.checkNotNull(sourceBuffer);
            mSourceBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /**
     * Returns true only when both the audio bit (1) and the video bit (2) are set.
     */
    public boolean haveStreamsReachedEnd() {
        final long endOfStreamStatus = getValueFromBuffer(END_OF_STREAM_STATUS);
        // Any bit outside the low two is logged as invalid, and the method then returns false. For
        // example, 4 gives ~3 & 4 = 4.
        if ((~3L & endOfStreamStatus) != 0L) {
            PlayerDLog.errorf("INVALID STREAM STATUS FLAGS: 0x%x read from the source buffer",
                    endOfStreamStatus);
        } else if (endOfStreamStatus != 0L) {
            // Partial or full EOS states are logged at dev level on every call, not just once.
            PlayerDLog.devf(endOfStreamStatus == 1L ? "Audio stream has reached EOS"
                    : endOfStreamStatus == 2L ? "Video stream has reached EOS"
                            : "Audio and video streams have both reached EOS");
        }
        return endOfStreamStatus == 3L;
    }

    /**
     * Zero, negative and over-ceiling values all throw. For example, 2,500,000 µs is valid and
     * returns 2,500,000,000 ns.
     */
    public long getLastRenderedTimeStampInNanos() throws InvalidRendererTimestampException {
        long lastRenderedTimestampInUs = getValueFromBuffer(LAST_RENDERED_TIMESTAMP);

        if (lastRenderedTimestampInUs <= 0 || lastRenderedTimestampInUs > IMPOSSIBLY_LARGE_TIMESTAMP_US) {
            throw new InvalidRendererTimestampException(
                    String.format(Locale.US, "Invalid last rendered timestamp: %d microseconds", lastRenderedTimestampInUs));
        }
        return TimeUnit.MICROSECONDS.toNanos(lastRenderedTimestampInUs);
    }

    public long getLastTimeStampPassedToRendererInNanos(final SampleType sampleType) {
        // Any sample type other than VIDEO_SAMPLE reads the audio slot.
        long lastBufferTimesstampInUs = getValueFromBuffer(sampleType == SampleType.VIDEO_SAMPLE ?
                LAST_VIDEO_TIMESTAMP_PASSED_TO_RENDERER : LAST_AUDIO_TIMESTAMP_PASSED_TO_RENDERER);
        // Negative stored values are clamped to 0 instead of raising an error.
        return TimeUnit.MICROSECONDS.toNanos(Math.max(0, lastBufferTimesstampInUs));
    }

    public void setLastTimeStampPassedToRenderInNanos(final SampleType sampleType, final long timestamp) {
        // Nanoseconds are truncated to microseconds, so 1,999 ns is stored as 1 µs, and a later
        // read returns 1,000 ns. Negative input is clamped to 0.
        setValueToBuffer(sampleType == SampleType.VIDEO_SAMPLE ?
                LAST_VIDEO_TIMESTAMP_PASSED_TO_RENDERER : LAST_AUDIO_TIMESTAMP_PASSED_TO_RENDERER, TimeUnit.NANOSECONDS.toMicros(Math.max(0, timestamp)));
    }

    /**
     * Non-video sample types read the audio byte count.
     */
    public long getNumberOfBytesInQueue(final SampleType sampleType) {
        return getValueFromBuffer(sampleType == SampleType.VIDEO_SAMPLE ?
                BYTES_IN_VIDEO_BUFFER : BYTES_IN_AUDIO_BUFFER);
    }

    /**
     * Non-video sample types read the audio sample count.
     */
    public long getNumberOfSamplesInQueue(final SampleType sampleType) {
        return getValueFromBuffer(sampleType == SampleType.VIDEO_SAMPLE ?
                SAMPLES_IN_VIDEO_BUFFER : SAMPLES_IN_AUDIO_BUFFER);
    }

    /**
     * Stored rates are scaled by 1e6, so 29,970,000 becomes 29.97.
     */
    public double getDeliveryFPS(final SampleType sampleType) {
        return (double) getValueFromBuffer(sampleType == SampleType.VIDEO_SAMPLE ?
                SCALED_VIDEO_DELIVERY_FPS : SCALED_AUDIO_DELIVERY_FPS) / 1000000.0;
    }

    public double getRenderingFPS(final SampleType sampleType) {
        return (double) getValueFromBuffer(sampleType == SampleType.VIDEO_SAMPLE ?
                SCALED_VIDEO_RENDERING_FPS : SCALED_AUDIO_RENDERING_FPS) / 1000000.0;
    }

    /**
     * The cast to int keeps only the low 32 bits of the stored 64-bit value.
     */
    public int getBitrate(final SampleType sampleType) {
        return (int)getValueFromBuffer(sampleType == SampleType.VIDEO_SAMPLE ?
                VIDEO_BITRATE : AUDIO_BITRATE);
    }

    /**
     * getLong uses an absolute index, so the buffer's position is not moved and concurrent
     * relative reads elsewhere are unaffected. The lock only orders callers inside this class.
     */
    private long getValueFromBuffer(final int offset) {
        synchronized(mMutex) {
            Preconditions.checkState(mSourceBuffer != null);
            return mSourceBuffer.getLong(offset);
        }
    }

    /**
     * putLong at an absolute index overwrites exactly 8 bytes at the offset without moving the
     * buffer's position.
     */
    private void setValueToBuffer(final int offset, final long value) {
        synchronized(mMutex) {
            Preconditions.checkState(mSourceBuffer != null);
            mSourceBuffer.putLong(offset, value);
        }
    }

    /**
     * The 64-bit code is narrowed to int and returned without interpretation.
     */
    public int checkRendererError() {
        return (int)getValueFromBuffer(MOST_RECENT_ERROR_CODE);
    }

    @Override
    public String toString() {
        // Stays "INVALID" when the last rendered timestamp fails validation.
        String lastRenderedTime = "INVALID";
        try {
            // Converting to milliseconds before dividing by 1000 gives seconds with millisecond
            // precision. For example, 2,500,400,000 ns becomes 2500 ms, which prints as "2.500s".
            lastRenderedTime = String.format(Locale.US, "%.03fs", (float) TimeUnit.NANOSECONDS.toMillis(getLastRenderedTimeStampInNanos()) / 1000.f);
        } catch (final InvalidRendererTimestampException e) {
            // Not important to alarm on this, use INVALID instead.
        }

        String endOfStreamStatus = "INVALID";
        // The raw field is read directly instead of through haveStreamsReachedEnd, so formatting
        // does not trigger its logging. Values above 3 leave the label as "INVALID".
        final long endOfStreamStatusRaw = getValueFromBuffer(END_OF_STREAM_STATUS);
        if (endOfStreamStatusRaw == 0L) {
            endOfStreamStatus = "false";
        } else if (endOfStreamStatusRaw == 1L) {
            endOfStreamStatus = "audio";
        } else if (endOfStreamStatusRaw == 2L) {
            endOfStreamStatus = "video";
        } else if (endOfStreamStatusRaw == 3L) {
            endOfStreamStatus = "audio and video";
        }

        // Each pair is ordered as audio first, then video.
        return String.format(Locale.US, "LastSubmitted=(%.03fs,%.03fs) LastRendered=%s "
                        + "BufferedSamples=(%d,%d) BufferedBytes=(%d,%d) "
                        + "DeliveryFPS=(%.03f,%.03f) RenderingFPS=(%.03f,%.03f) "
                        + "Bitrate=(%d,%d) ReachedEndOfStream: %s",
                (float) TimeUnit.NANOSECONDS.toMillis(getLastTimeStampPassedToRendererInNanos(SampleType.AUDIO_SAMPLE)) / 1000.0f,
                (float) TimeUnit.NANOSECONDS.toMillis(getLastTimeStampPassedToRendererInNanos(SampleType.VIDEO_SAMPLE)) / 1000.0f,
                lastRenderedTime,
                getNumberOfSamplesInQueue(SampleType.AUDIO_SAMPLE),
                getNumberOfSamplesInQueue(SampleType.VIDEO_SAMPLE),
                getNumberOfBytesInQueue(SampleType.AUDIO_SAMPLE),
                getNumberOfBytesInQueue(SampleType.VIDEO_SAMPLE),
                getDeliveryFPS(SampleType.AUDIO_SAMPLE),
                getDeliveryFPS(SampleType.VIDEO_SAMPLE),
                getRenderingFPS(SampleType.AUDIO_SAMPLE),
                getRenderingFPS(SampleType.VIDEO_SAMPLE),
                getBitrate(SampleType.AUDIO_SAMPLE),
                getBitrate(SampleType.VIDEO_SAMPLE),
                endOfStreamStatus);
    }
}
