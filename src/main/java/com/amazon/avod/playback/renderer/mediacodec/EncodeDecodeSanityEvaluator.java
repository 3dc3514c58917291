/*
 * Runs a round trip through the device's real codecs. `testEncodeDecodeVideoFromBufferToBuffer`
 * picks SD or HD size, `encode` fills a shared deque with encoded buffers and returns the
 * encoder's output format (the source of the codec-specific data), and `decode` drains that deque
 * and counts the frames that come back. `createCodec` makes each codec, and each is released in a
 * `finally`. Codec failures and a stalled encoder become `PlaybackException` with
 * `RENDERER_INITIALIZE_FAILED`. Too few decoded frames fail in the public method.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Checks that the device's codecs for a video MIME type really work: a few synthetic YUV 4:2:0 frames are encoded
 * buffer to buffer, and the encoded stream is decoded again, buffer to buffer. The check passes when the decoder
 * gives back as many frames as were encoded; anything else fails with a {@link PlaybackException}.
 */
class EncodeDecodeSanityEvaluator {
    /**
     * Any other MIME type is rejected by the precondition in the public method.
     */
    private static final ImmutableSet<String> SUPPORTED_MIME_TYPES = ImmutableSet.of(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            MediaFormat.MIMETYPE_VIDEO_HEVC);

    private static final int SD_WIDTH = 640;
    private static final int SD_HEIGHT = 360;
    private static final int HD_WIDTH = 1280;
    private static final int HD_HEIGHT = 720;
    private static final int BIT_RATE = 2_000_000;
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL_SECONDS = 1;
    /**
     * At 30 fps the ten frames get timestamps from 0 to 300000 µs, in steps of 33333 µs.
     */
    private static final int NUM_FRAMES = 10;
    /**
     * Each dequeue waits at most 10 ms. One attempt may wait on both an input and an output, so
     * one codec loop can block for up to about 2000 × 20 ms = 40 s.
     */
    private static final long TIMEOUT_US = 10_000;
    /** Upper bound of dequeue attempts per codec, so a stuck codec fails instead of hanging. */
    private static final int MAX_DEQUEUE_ATTEMPTS = 2_000;

    /**
     * @return whether this evaluator can test the given MIME type
     */
    static boolean isMimeTypeSupported(@Nonnull final String mimeType) {
        return SUPPORTED_MIME_TYPES.contains(mimeType);
    }

    /**
     * Encodes {@link #NUM_FRAMES} frames at SD (or HD when required) size and decodes them again.
     *
     * @throws PlaybackException when a codec can't be created or configured, or the frames don't come back
     */
    void testEncodeDecodeVideoFromBufferToBuffer(@Nonnull final String mimeType, final boolean requiresHdSupport)
            throws PlaybackException {
        Preconditions.checkNotNull(mimeType, "mimeType");
        // Throws `IllegalArgumentException`, not `PlaybackException`, for an unsupported type.
        Preconditions.checkArgument(isMimeTypeSupported(mimeType), "Unsupported mimeType %s", mimeType);
        final int width = requiresHdSupport ? HD_WIDTH : SD_WIDTH;
        final int height = requiresHdSupport ? HD_HEIGHT : SD_HEIGHT;

        // Filled in order by `encode` and emptied in order by `decode`, so it is used for one run
        // only.
        final Deque<EncodedSample> encodedSamples = new ArrayDeque<>();
        final MediaFormat outputFormat = encode(mimeType, width, height, encodedSamples);
        final int decodedFrames = decode(mimeType, outputFormat, width, height, encodedSamples);
        // Only a shortfall fails. Decoding more than `NUM_FRAMES` outputs still passes.
        if (decodedFrames < NUM_FRAMES) {
            throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                    String.format(Locale.US, "Encode/decode of %s decoded %d of %d frames", mimeType, decodedFrames, NUM_FRAMES));
        }
        PlayerDLog.logf("EncodeDecodeSanityEvaluator: %s %dx%d encoded and decoded %d frames", mimeType, width, height, decodedFrames);
    }

    @Nonnull
    private static MediaFormat encode(@Nonnull final String mimeType, final int width, final int height,
            @Nonnull final Deque<EncodedSample> encodedSamples) throws PlaybackException {
        final MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // Asks for flexible YUV 4:2:0 input. `fillFrame` writes the frame as a planar buffer: the
        // full luma plane, then the chroma bytes.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SECONDS);

        final MediaCodec encoder = createCodec(mimeType, true);
        // Stays null if the encoder never reports `INFO_OUTPUT_FORMAT_CHANGED`. The plain input
        // format is then returned, and it carries no csd keys.
        MediaFormat codecConfigFormat = null;
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int framesQueued = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            // Each attempt queues at most one input buffer and takes at most one output buffer.
            // The loop stops when an output carries end-of-stream or after `MAX_DEQUEUE_ATTEMPTS`.
            for (int attempt = 0; !outputDone && attempt < MAX_DEQUEUE_ATTEMPTS; attempt++) {
                if (!inputDone) {
                    final int inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        // For example, frame 3 gives 3 × 1000000 / 30 = 100000 µs. The
                        // end-of-stream buffer gets frame 10's time, 333333 µs.
                        final long presentationTimeUs = framesQueued * 1_000_000L / FRAME_RATE;
                        // After ten frames, the next input buffer is queued empty, carrying only
                        // the end-of-stream flag.
                        if (framesQueued == NUM_FRAMES) {
                            encoder.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            final ByteBuffer input = encoder.getInputBuffer(inputIndex);
                            // Can be less than a full frame when the input buffer is smaller. The
                            // byte count queued is exactly what was written.
                            final int size = fillFrame(input, width, height, framesQueued);
                            encoder.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, 0);
                            framesQueued++;
                        }
                    }
                }
                final int outputIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // This format holds the csd entries that `decode` copies into the decoder's
                    // format.
                    codecConfigFormat = encoder.getOutputFormat();
                } else if (outputIndex >= 0) {
                    // Empty outputs, such as a bare end-of-stream buffer, are not stored.
                    // Codec-config outputs are kept with their flags, so the decoder receives them
                    // as config buffers.
                    if (info.size > 0) {
                        final ByteBuffer output = encoder.getOutputBuffer(outputIndex);
                        final byte[] data = new byte[info.size];
                        // Copies `info.size` bytes from `info.offset` into a new array, because
                        // the codec buffer is handed back to the codec right after.
                        output.position(info.offset);
                        output.get(data);
                        encodedSamples.add(new EncodedSample(data, info.presentationTimeUs, info.flags));
                    }
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // `false` because no surface was configured and nothing is rendered.
                    encoder.releaseOutputBuffer(outputIndex, false);
                }
            }
            // Reached only when the attempt cap ended the loop before end-of-stream arrived.
            if (!outputDone) {
                throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                        "Encoder did not reach end of stream for " + mimeType);
            }
        } catch (final IllegalStateException | IllegalArgumentException e) {
            // Platform codec state and argument errors become the same error type, so callers
            // handle one exception.
            throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED, "Encoder failed for " + mimeType, e);
        } finally {
            // Runs on success, on the throws above and on any other exception, so the encoder is
            // never left allocated.
            encoder.release();
        }
        // Falls back to the input format when no output format was reported. `decode` then finds
        // no csd keys in it.
        return codecConfigFormat != null ? codecConfigFormat : format;
    }

    private static int decode(@Nonnull final String mimeType, @Nonnull final MediaFormat encoderOutputFormat,
            final int width, final int height, @Nonnull final Deque<EncodedSample> encodedSamples) throws PlaybackException {
        // A fresh format with only the MIME type, size and copied csd entries. The encoder's
        // bitrate and frame-rate keys are not carried over.
        final MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // The codec-specific data (csd-0, csd-1) comes from the encoder's output format.
        for (final String csdKey : new String[] {"csd-0", "csd-1", "csd-2"}) {
            if (encoderOutputFormat.containsKey(csdKey)) {
                format.setByteBuffer(csdKey, encoderOutputFormat.getByteBuffer(csdKey));
            }
        }

        final MediaCodec decoder = createCodec(mimeType, false);
        int decodedFrames = 0;
        try {
            // Flag 0 configures a decoder. With no surface, the decoded frames stay in the output
            // buffers.
            decoder.configure(format, null, null, 0);
            decoder.start();
            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            for (int attempt = 0; !outputDone && attempt < MAX_DEQUEUE_ATTEMPTS; attempt++) {
                if (!inputDone) {
                    final int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        // Takes samples in encode order. Once the deque is empty, an empty buffer
                        // carrying only end-of-stream is queued, once.
                        final EncodedSample sample = encodedSamples.poll();
                        if (sample == null) {
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            final ByteBuffer input = decoder.getInputBuffer(inputIndex);
                            // Resets position and limit so the sample is written from byte 0.
                            input.clear();
                            input.put(sample.mData);
                            // Strips end-of-stream from the stored flags, so end-of-stream reaches
                            // the decoder only through the separate empty buffer after all
                            // samples. Codec-config flags pass through.
                            decoder.queueInputBuffer(inputIndex, 0, sample.mData.length, sample.mPresentationTimeUs,
                                    sample.mFlags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                }
                final int outputIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative return codes, such as try-again or format-changed, are skipped, and the
                // loop just tries again.
                if (outputIndex >= 0) {
                    if (info.size > 0) {
                        // Only outputs with data count as frames, so the empty end-of-stream
                        // output adds nothing.
                        decodedFrames++;
                    }
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    decoder.releaseOutputBuffer(outputIndex, false);
                }
            }
        } catch (final IllegalStateException | IllegalArgumentException e) {
            throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED, "Decoder failed for " + mimeType, e);
        } finally {
            decoder.release();
        }
        // Unlike `encode`, a decoder that never reaches end-of-stream does not throw here. The
        // short count is caught by the caller's frame check.
        return decodedFrames;
    }

    @Nonnull
    private static MediaCodec createCodec(@Nonnull final String mimeType, final boolean encoder) throws PlaybackException {
        try {
            return encoder ? MediaCodec.createEncoderByType(mimeType) : MediaCodec.createDecoderByType(mimeType);
        } catch (final IOException | IllegalArgumentException e) {
            throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                    String.format(Locale.US, "Unable to create %s for %s", encoder ? "encoder" : "decoder", mimeType), e);
        }
    }

    /**
     * Writes one planar YUV 4:2:0 frame: a luma gradient that moves with the frame index, and flat chroma.
     *
     * @return the number of bytes written
     */
    private static int fillFrame(@Nonnull final ByteBuffer buffer, final int width, final int height, final int frameIndex) {
        // Puts position at 0 and limit at capacity before writing.
        buffer.clear();
        // At SD, 640 × 360 gives 230400 luma bytes and a 345600-byte frame. At HD, 1280 × 720
        // gives 921600 and 1382400.
        final int lumaSize = width * height;
        final int frameSize = lumaSize * 3 / 2;
        // Clamped to capacity, so a smaller buffer gets a truncated frame rather than an overflow.
        final int size = Math.min(frameSize, buffer.capacity());
        for (int i = 0; i < size; i++) {
            if (i < lumaSize) {
                final int x = i % width;
                final int y = i / width;
                // For example, pixel x = 10, y = 2 in frame 3 gets (10 + 2 + 24) & 0xFF = 36. Each
                // frame shifts the pattern by 8, so consecutive frames differ.
                buffer.put((byte) ((x + y + frameIndex * 8) & 0xFF));
            } else {
                // 128 is mid-range chroma, which gives a colourless image.
                buffer.put((byte) 128);
            }
        }
        return size;
    }

    /**
     * One encoder output buffer: a private copy of its bytes, its timestamp and its flags as the
     * encoder set them.
     */
    private static final class EncodedSample {
        private final byte[] mData;
        private final long mPresentationTimeUs;
        private final int mFlags;

        EncodedSample(@Nonnull final byte[] data, final long presentationTimeUs, final int flags) {
            mData = data;
            mPresentationTimeUs = presentationTimeUs;
            mFlags = flags;
        }
    }
}
