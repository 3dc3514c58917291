/*
 * Writes decoded PCM from the decoder's output buffers into a streaming AudioTrack without
 * blocking, and turns the track's playback head into clock time through its TimeSource. configure
 * stores the output format and builds a track through createAudioTrack; render then pushes each
 * buffer, resuming a partly written one, until the track has taken all of it. All track state and
 * counters sit behind mTrackLock, so the time source, render and the start, stop, flush and
 * release calls never see a half-replaced track. Played time survives flushes and rebuilds because
 * each track's head is folded into mPlayedUsBeforeTrack before that head is reset.
 */
package com.amazon.avod.media.playback.render;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.PlaybackParams;

import com.amazon.avod.media.playback.avsync.MediaClock;
import com.amazon.avod.media.playback.avsync.TimeSource;
import com.amazon.avod.media.playback.pipeline.MediaPipelineContext;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renders decoded PCM audio to an {@link AudioTrack}. The frames the track has played are the
 * {@link TimeSource} of the media clock, so video follows what is heard.
 */
public class AudioRenderer extends MediaRenderer {

    /**
     * The track buffer holds this many minimum buffers.
     */
    private static final int BUFFER_SIZE_MULTIPLIER = 4;

    /**
     * How long AudioTrack write failures are tolerated before the failure is reported.
     */
    private static final long WRITE_ERROR_THROW_DELAY_MS = 500L;

    /**
     * Stereo output when surround is off.
     */
    private static final int STEREO_CHANNEL_COUNT = 2;

    private final MediaCodecDeviceCapabilityDetector mCapabilityDetector;
    private final boolean mIsSurroundEnabled;
    /**
     * Read on each track build to decide on mono conversion, so a changed setting takes effect
     * with the next track.
     */
    private final AudioOutputSettings mAudioOutputSettings = AudioOutputSettings.getInstance();
    /**
     * Every failing render passes its failure here, and the next successful write or a flush
     * clears it, so only failures that last past the delay surface as an exception.
     */
    private final PendingExceptionHolder<PlaybackException> mWriteExceptionHolder =
            new PendingExceptionHolder<>(WRITE_ERROR_THROW_DELAY_MS);
    /**
     * Holds how many bytes of the partly written output buffer have already gone to the track; it
     * is zero whenever no buffer is partly written.
     */
    private final SubmitBufferResult mSubmitBufferResult = new SubmitBufferResult();
    /**
     * Guards the track, the format, the counters and the partial-buffer state; render, the time
     * source and every lifecycle call take it.
     */
    private final Object mTrackLock = new Object();

    /**
     * Null before configure, after release, while a track is being replaced, and after a failed
     * rebuild.
     */
    @Nullable private AudioTrackWrapper mAudioTrackWrapper;
    @Nullable private MediaFormat mOutputFormat;
    /**
     * Non-null selects hardware A/V sync: the track gets this session and the HW_AV_SYNC flag, and
     * every write carries a timestamp.
     */
    @Nullable private Integer mAudioSessionId;
    private int mSampleRate;
    private int mInputChannelCount;
    /**
     * Bytes per output frame: 2 channels of 16-bit PCM give 4, and mono conversion gives 2.
     */
    private int mOutputBytesPerFrame;
    private boolean mIsConvertedToMono;
    /**
     * Volume and speed are remembered so that each new track gets them when it is built.
     */
    private float mVolumeGain = 1.0f;
    private float mPlaybackSpeed = 1.0f;

    /**
     * Frames written to the current track, and the time played by the tracks before it.
     */
    private long mFramesWrittenToTrack = 0L;
    /**
     * Grows each time a track is flushed or released, by the time that track had played.
     */
    private long mPlayedUsBeforeTrack = 0L;
    /**
     * Cleared only by flush, so a marker that has arrived stays noted across track rebuilds.
     */
    private boolean mIsEndOfStreamQueued = false;

    /**
     * Output buffer whose bytes are partly written: its index and how many bytes are done.
     */
    private int mPartialBufferIndex = -1;

    /**
     * Reused scratch buffer for mono output; it is replaced only when a larger one is needed.
     */
    @Nullable private ByteBuffer mMonoBuffer;

    /**
     * Example: 2,000,000 us played before this track plus a head of 24,000 frames at 48,000 Hz
     * (500,000 us) gives 2,500,000 us. Taking the lock keeps the sum from mixing a new track's
     * head with an old total.
     */
    private final TimeSource mTimeSource = new TimeSource() {
        @Override
        public long getCurrentTimeUs() {
            synchronized (mTrackLock) {
                return mPlayedUsBeforeTrack + getPlayedUsOfTrack();
            }
        }
    };

    public AudioRenderer(@Nonnull final MediaPipelineContext mediaPipelineContext,
            @Nonnull final MediaCodecDeviceCapabilityDetector capabilityDetector,
            final boolean surroundEnabled) {
        super(mediaPipelineContext);
        mCapabilityDetector = Preconditions.checkNotNull(capabilityDetector, "capabilityDetector");
        mIsSurroundEnabled = surroundEnabled;
    }

    @Override
    public boolean isAudioRenderer() {
        return true;
    }

    /**
     * Without surround, the decoder is asked to down-mix to stereo.
     */
    @Override
    public void prepareInputFormat(@Nonnull final MediaFormat inputFormat) {
        PlayerDLog.logf("AudioRenderer: surround enabled %s, Dolby Digital Plus supported %s",
                mIsSurroundEnabled, mCapabilityDetector.isDolbyDigitalPlusSupported());
        if (!mIsSurroundEnabled) {
            // Both the general and the AAC-specific limits are set, capping the decoder's output
            // at 2 channels.
            inputFormat.setInteger(MediaFormat.KEY_MAX_OUTPUT_CHANNEL_COUNT, STEREO_CHANNEL_COUNT);
            inputFormat.setInteger(MediaFormat.KEY_AAC_MAX_OUTPUT_CHANNEL_COUNT, STEREO_CHANNEL_COUNT);
        }
    }

    @Override
    public void configure(@Nonnull final MediaFormat outputFormat, @Nullable final Integer audioSessionId)
            throws PlaybackException {
        Preconditions.checkNotNull(outputFormat, "outputFormat");
        synchronized (mTrackLock) {
            // The format is stored before createAudioTrack is called, because that method reads it
            // from the field.
            mOutputFormat = outputFormat;
            mAudioSessionId = audioSessionId;
            createAudioTrack();
        }
        // A new track for a changed format keeps the renderer running.
        if (isUnconfigured()) {
            // Only the first configure, or the first after release, moves the renderer from
            // unconfigured to idle; a running or idle renderer keeps its state.
            setIdle();
        }
    }

    /**
     * Builds a new track for the current output format; the time played so far is kept.
     */
    private void createAudioTrack() throws PlaybackException {
        final MediaFormat outputFormat = mOutputFormat;
        if (outputFormat == null) {
            return;
        }
        // Any old track is released first, which also folds its played time into
        // mPlayedUsBeforeTrack.
        releaseAudioTrack();

        mSampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        mInputChannelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // A format without a PCM encoding key is taken to be 16-bit.
        final int encoding = outputFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)
                ? outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING) : AudioFormat.ENCODING_PCM_16BIT;
        // Mono conversion is done here on 16-bit PCM only.
        mIsConvertedToMono = mAudioOutputSettings.isAudioConvertedToMono()
                && encoding == AudioFormat.ENCODING_PCM_16BIT && mInputChannelCount > 1;
        final int outputChannelCount = mIsConvertedToMono ? 1 : mInputChannelCount;
        // Channel counts other than 1, 2, 4, 6 and 8 get the stereo mask from getChannelMask.
        final int channelMask = getChannelMask(outputChannelCount);
        // Example: 6 channels of 16-bit PCM make 12 bytes per frame; after mono conversion, 2.
        mOutputBytesPerFrame = outputChannelCount * getBytesPerSample(encoding);

        final int minBufferSize = AudioTrack.getMinBufferSize(mSampleRate, channelMask, encoding);
        // getMinBufferSize reports an unsupported combination as zero or a negative value, so no
        // track is attempted.
        if (minBufferSize <= 0) {
            throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                    String.format("Unsupported audio output: sampleRate %s channels %s encoding %s",
                            mSampleRate, outputChannelCount, encoding));
        }
        // Example: a minimum of 3,840 bytes gives a 15,360-byte track buffer.
        final int bufferSizeBytes = minBufferSize * BUFFER_SIZE_MULTIPLIER;

        final AudioAttributes.Builder attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE);
        if (mAudioSessionId != null) {
            attributes.setFlags(AudioAttributes.FLAG_HW_AV_SYNC);
        }
        final AudioTrack audioTrack;
        try {
            audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(attributes.build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(mSampleRate)
                            .setChannelMask(channelMask)
                            .setEncoding(encoding)
                            .build())
                    .setBufferSizeInBytes(bufferSizeBytes)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setSessionId(mAudioSessionId != null ? mAudioSessionId : AudioManager.AUDIO_SESSION_ID_GENERATE)
                    .build();
        } catch (final IllegalArgumentException | UnsupportedOperationException e) {
            // When a session is given, the failure is reported as the Dolby-or-tunneled error;
            // otherwise it is a plain initialize failure.
            throw new PlaybackException(mAudioSessionId != null
                    ? PlaybackException.PlaybackError.RENDERER_AUDIOTRACK_DOLBY_OR_TUNNELED_INITIALIZE_FAILED
                    : PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED, "AudioTrack creation failed", e);
        }
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            // The half-built track is released before throwing, so its native resources are not
            // kept.
            audioTrack.release();
            throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                    "AudioTrack not initialized");
        }
        // Example: 15,360 bytes at 4 bytes per frame are 3,840 frames, and 3,840,000,000 / 48,000
        // gives 80,000 us. Multiplying before dividing keeps the fraction of a second, and the max
        // keeps the result at least 1 us.
        final long bufferSizeUs = TimeUnit.SECONDS.toMicros(bufferSizeBytes / mOutputBytesPerFrame) / mSampleRate;
        mAudioTrackWrapper = new AudioTrackWrapper(audioTrack, Math.max(bufferSizeUs, 1L), bufferSizeBytes, encoding,
                outputChannelCount);
        // The new track's head starts at zero, so the frame count and the partial-buffer progress
        // restart; the next buffer is written from its first byte.
        mFramesWrittenToTrack = 0L;
        mPartialBufferIndex = -1;
        mSubmitBufferResult.setBytesRead(0);
        // Carries the remembered volume and speed over to the new track.
        audioTrack.setVolume(mVolumeGain);
        applyPlaybackSpeed(audioTrack);
        // A track rebuilt during playback starts at once; otherwise start plays it later.
        if (isRunning()) {
            audioTrack.play();
        }
        PlayerDLog.logf("AudioRenderer created AudioTrack: sampleRate %s channels %s encoding %s buffer %s bytes, session %s",
                mSampleRate, outputChannelCount, encoding, bufferSizeBytes, mAudioSessionId);
    }

    @Nonnull
    @Override
    public RendererResult render(@Nonnull final MediaCodec codec, final int bufferIndex,
            @Nonnull final MediaCodec.BufferInfo bufferInfo, @Nonnull final MediaClock mediaClock) throws PlaybackException {
        synchronized (mTrackLock) {
            // The end-of-stream buffer goes back to the decoder unwritten; only the flag is kept,
            // for hasRenderedEndOfStream.
            if (isEndOfStream(bufferInfo)) {
                mIsEndOfStreamQueued = true;
                codec.releaseOutputBuffer(bufferIndex, false);
                return RendererResult.SKIP;
            }
            // Codec-config and empty buffers carry no samples to play.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || bufferInfo.size == 0) {
                codec.releaseOutputBuffer(bufferIndex, false);
                return RendererResult.SKIP;
            }
            final AudioTrackWrapper wrapper = mAudioTrackWrapper;
            // Nothing is written while stopped, while the pipeline is stalled or before the track
            // exists: the buffer waits.
            if (wrapper == null || !isRunning() || mMediaPipelineContext.isAudioPipelineStalled()) {
                // DELAY leaves the buffer with the caller, so the same index comes back on a later
                // call.
                return RendererResult.DELAY;
            }
            final ByteBuffer outputBuffer = codec.getOutputBuffer(bufferIndex);
            if (outputBuffer == null) {
                codec.releaseOutputBuffer(bufferIndex, false);
                return RendererResult.SKIP;
            }
            // A different index means a new buffer, so the progress of any earlier buffer is
            // dropped.
            if (mPartialBufferIndex != bufferIndex) {
                mPartialBufferIndex = bufferIndex;
                mSubmitBufferResult.setBytesRead(0);
            }
            final int alreadyRead = mSubmitBufferResult.getBytesRead();
            // Example: offset 0, size 4,096 and 1,024 bytes already written give a window from
            // 1,024 to 4,096, so 3,072 bytes remain.
            outputBuffer.position(bufferInfo.offset + alreadyRead);
            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

            // In mono, bytesToWrite counts mono bytes, and only whole input frames are taken.
            final ByteBuffer toWrite = mIsConvertedToMono ? downmixToMono(outputBuffer) : outputBuffer;
            final int bytesToWrite = toWrite.remaining();
            final int written = write(wrapper.getAudioTrack(), toWrite, bytesToWrite, bufferInfo.presentationTimeUs);
            if (written < 0) {
                // Negative results are error codes, and a dead track is reported apart from other
                // failures. DELAY retries the same bytes on the next call until the deadline
                // passes.
                mWriteExceptionHolder.throwExceptionIfDeadlineIsReached(new PlaybackException(
                        written == AudioTrack.ERROR_DEAD_OBJECT
                                ? PlaybackException.PlaybackError.RENDERER_AUDIOTRACK_IS_DEAD
                                : PlaybackException.PlaybackError.RENDERER_AUDIOTRACK_WRITE_FAILED,
                        String.format("AudioTrack write failed: %s", written), bufferInfo.presentationTimeUs));
                return RendererResult.DELAY;
            }
            // Any successful write, even of 0 bytes, restarts the failure deadline.
            mWriteExceptionHolder.clear();
            // Example: 4,000 bytes written at 4 bytes per frame add 1,000 frames.
            mFramesWrittenToTrack += written / mOutputBytesPerFrame;
            // Bytes consumed from the decoder's buffer: twice the mono bytes written.
            final int consumed = mIsConvertedToMono ? written * mInputChannelCount : written;
            // Example: with 6 input channels, 2,000 mono bytes written mean 12,000 input bytes
            // consumed.
            mSubmitBufferResult.setBytesRead(alreadyRead + consumed);
            if (written < bytesToWrite) {
                // The track is full; the rest of this buffer is written on a later call.
                return RendererResult.DELAY;
            }
            // The buffer is finished, so its progress is reset before it goes back to the decoder.
            mPartialBufferIndex = -1;
            mSubmitBufferResult.setBytesRead(0);
            codec.releaseOutputBuffer(bufferIndex, false);
            // Only fully written buffers update the last rendered time.
            setLastRenderedPresentationTimeUs(bufferInfo.presentationTimeUs);
            mMediaPipelineContext.getRendererDebugTracker().track("audioPtsUs", bufferInfo.presentationTimeUs);
            return RendererResult.RENDER;
        }
    }

    private int write(@Nonnull final AudioTrack audioTrack, @Nonnull final ByteBuffer buffer, final int size,
            final long presentationTimeUs) {
        // Non-blocking writes return at once with the bytes the track accepted, possibly 0 when it
        // is full. With a session, the timestamp goes in nanoseconds, so 1,500,000 us is passed as
        // 1,500,000,000 ns.
        if (mAudioSessionId != null) {
            // Tunneled playback: the hardware syncs video to the timestamps of the audio.
            return audioTrack.write(buffer, size, AudioTrack.WRITE_NON_BLOCKING,
                    TimeUnit.MICROSECONDS.toNanos(presentationTimeUs));
        }
        return audioTrack.write(buffer, size, AudioTrack.WRITE_NON_BLOCKING);
    }

    /**
     * Averages the channels of each 16-bit frame into one sample. Only whole frames are taken.
     */
    @Nonnull
    private ByteBuffer downmixToMono(@Nonnull final ByteBuffer source) {
        // Example: 4,098 bytes of stereo input give 1,024 frames; the last 2 bytes are not read.
        final int inputFrameBytes = mInputChannelCount * 2;
        final int frames = source.remaining() / inputFrameBytes;
        if (mMonoBuffer == null || mMonoBuffer.capacity() < frames * 2) {
            mMonoBuffer = ByteBuffer.allocateDirect(frames * 2).order(ByteOrder.nativeOrder());
        }
        final ByteBuffer mono = mMonoBuffer;
        mono.clear();
        // A duplicate leaves the decoder buffer's position unchanged; progress is tracked through
        // the bytes read instead.
        final ByteBuffer input = source.duplicate().order(ByteOrder.nativeOrder());
        for (int frame = 0; frame < frames; frame++) {
            // An int sum cannot overflow: even 8 channels at 32,767 add up to only 262,136.
            int sum = 0;
            for (int channel = 0; channel < mInputChannelCount; channel++) {
                sum += input.getShort();
            }
            // Integer division truncates toward zero, so (1,000 + 1,003) / 2 gives 1,001.
            mono.putShort((short) (sum / mInputChannelCount));
        }
        mono.flip();
        return mono;
    }

    @Override
    public void start() {
        synchronized (mTrackLock) {
            // The running state and the track's play change together under the lock, so render
            // never sees one without the other.
            super.start();
            if (mAudioTrackWrapper != null) {
                mAudioTrackWrapper.getAudioTrack().play();
            }
        }
    }

    @Override
    public void stop() {
        synchronized (mTrackLock) {
            // Pause keeps the queued audio in the track, so start resumes where playback stopped.
            super.stop();
            if (mAudioTrackWrapper != null) {
                mAudioTrackWrapper.getAudioTrack().pause();
            }
        }
    }

    @Override
    public void flush() {
        synchronized (mTrackLock) {
            super.flush();
            if (mAudioTrackWrapper != null) {
                // The played time is kept, as the track's head returns to zero on flush.
                mPlayedUsBeforeTrack += getPlayedUsOfTrack();
                final AudioTrack audioTrack = mAudioTrackWrapper.getAudioTrack();
                // The track is paused before flush so that its unplayed audio is dropped.
                audioTrack.pause();
                audioTrack.flush();
            }
            // Counts restart with the empty track, and the end-of-stream flag and any pending
            // write failure are cleared too.
            mFramesWrittenToTrack = 0L;
            mIsEndOfStreamQueued = false;
            mPartialBufferIndex = -1;
            mSubmitBufferResult.setBytesRead(0);
            mWriteExceptionHolder.clear();
        }
    }

    @Override
    public void release() {
        synchronized (mTrackLock) {
            releaseAudioTrack();
            // With the format cleared, no track can be rebuilt until configure is called again.
            mOutputFormat = null;
            super.release();
        }
    }

    private void releaseAudioTrack() {
        final AudioTrackWrapper wrapper = mAudioTrackWrapper;
        if (wrapper != null) {
            // Played time is folded in before the wrapper is nulled, because getPlayedUsOfTrack
            // returns 0 once the wrapper is null.
            mPlayedUsBeforeTrack += getPlayedUsOfTrack();
            mAudioTrackWrapper = null;
            final AudioTrack audioTrack = wrapper.getAudioTrack();
            // A failing pause or flush is only logged, so the track is still released.
            try {
                audioTrack.pause();
                audioTrack.flush();
            } catch (final IllegalStateException e) {
                PlayerDLog.warnf("AudioRenderer: AudioTrack could not be stopped before release: %s", e);
            }
            audioTrack.release();
        }
        mFramesWrittenToTrack = 0L;
    }

    @Override
    public void setVolume(final float volumeGain) {
        synchronized (mTrackLock) {
            // Stored first, so a track built later gets the same gain.
            mVolumeGain = volumeGain;
            if (mAudioTrackWrapper != null) {
                mAudioTrackWrapper.getAudioTrack().setVolume(volumeGain);
            }
        }
    }

    @Override
    public void setPlaybackSpeed(final float playbackSpeed) {
        synchronized (mTrackLock) {
            // Stored even if the current track rejects it, and applied again to the next track.
            mPlaybackSpeed = playbackSpeed;
            if (mAudioTrackWrapper != null) {
                applyPlaybackSpeed(mAudioTrackWrapper.getAudioTrack());
            }
        }
    }

    private void applyPlaybackSpeed(@Nonnull final AudioTrack audioTrack) {
        // A rejected speed is only logged, and the track keeps its current speed.
        try {
            audioTrack.setPlaybackParams(new PlaybackParams().setSpeed(mPlaybackSpeed));
        } catch (final IllegalArgumentException | IllegalStateException e) {
            PlayerDLog.warnf("AudioRenderer: playback speed %s not applied: %s", mPlaybackSpeed, e);
        }
    }

    @Nullable
    @Override
    public TimeSource getTimeSource() {
        return mTimeSource;
    }

    /**
     * The end of stream is rendered once its marker has arrived and the track has played every
     * frame written to it.
     */
    @Override
    public boolean hasRenderedEndOfStream() {
        synchronized (mTrackLock) {
            // Example: with 96,000 frames written and the head at 95,000, playback is not done
            // yet. Once the head reaches 96,000 the flag is set, and it stays set until flush.
            // With no track, the queued marker alone is enough.
            if (!super.hasRenderedEndOfStream() && mIsEndOfStreamQueued
                    && (mAudioTrackWrapper == null || getPlaybackHeadPosition() >= mFramesWrittenToTrack)) {
                setRenderedEndOfStream();
            }
            return super.hasRenderedEndOfStream();
        }
    }

    /**
     * @return the microseconds played by the current track
     */
    private long getPlayedUsOfTrack() {
        // The sample rate check avoids dividing by zero before the first track is built.
        if (mAudioTrackWrapper == null || mSampleRate <= 0) {
            return 0L;
        }
        // Example: 72,000 frames at 48,000 Hz give 1,500,000 us.
        return TimeUnit.SECONDS.toMicros(getPlaybackHeadPosition()) / mSampleRate;
    }

    /**
     * The head position is an unsigned 32-bit frame count.
     */
    private long getPlaybackHeadPosition() {
        // Example: a raw head of -1 masks to 4,294,967,295, and the count wraps after 2^32 frames.
        return mAudioTrackWrapper == null ? 0L : 0xFFFFFFFFL & mAudioTrackWrapper.getAudioTrack().getPlaybackHeadPosition();
    }

    private static int getChannelMask(final int channelCount) {
        switch (channelCount) {
            case 1:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return AudioFormat.CHANNEL_OUT_STEREO;
            case 4:
                return AudioFormat.CHANNEL_OUT_QUAD;
            case 6:
                return AudioFormat.CHANNEL_OUT_5POINT1;
            case 8:
                return AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
            default:
                return AudioFormat.CHANNEL_OUT_STEREO;
        }
    }

    private static int getBytesPerSample(final int encoding) {
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_FLOAT:
            case AudioFormat.ENCODING_PCM_32BIT:
                return 4;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 3;
            // 16-bit PCM and any encoding not listed take 2 bytes per sample.
            default:
                return 2;
        }
    }
}
