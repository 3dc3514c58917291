/*
 * Forwards one media sample per call from a playback session protocol to a video renderer and
 * reports the outcome as a ForwardSampleReturnCode. submitSample picks the sample type to read and
 * checks that the renderer has room and is healthy. readNextSample then fills one reused
 * SampleHolder from the protocol and hands it to the renderer. initialize must run before
 * submitSample, because reading uses the protocol and session state it stores. Read errors become
 * buffering, are rethrown, or become playback exceptions. Render errors are rethrown with the
 * fragment URL added.
 */
package com.amazon.avod.playback.player;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.exceptions.StreamSeekOverException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.playback.AVSyncDebugReporter;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackException.PlaybackError;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.player.states.PlaybackState;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.playback.sampling.SampleReadResult;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RendererSampleReceiver {

    /**
     * The interface contract to communicate processing status.
     */
    public enum ForwardSampleReturnCode {
        SUCCESS,
        /**
         * Returned both when the protocol is waiting for I/O and when a read failed with a
         * MediaException that was not rethrown.
         */
        CONTENT_BUFFERING,
        /**
         * Returned when the protocol reports NO_MORE_DATA for the requested sample type.
         */
        NO_SAMPLES_AVAILABLE,
        /**
         * Returned when the renderer names no next sample type or has no room for one of that
         * type.
         */
        RENDERER_BUFFER_FULL,
        STREAM_SEEK_OVER_EXCEPTION,
        /** This state indicates that the end of the playback loop has been detected. */
        RENDERER_LOOP_END,
        /** This state indicates that the audio track is dead. */
        AUDIO_TRACK_IS_DEAD_ERROR,
        /** This state indicates that the video surface has been recreated. */
        VIDEO_SURFACE_RECREATED,
    }

    private final VideoRenderer mRenderer;
    /**
     * Set by initialize, not by the constructor, so it is null until initialize is called.
     */
    private PlaybackSessionProtocol mSessionProtocol;
    private ContentSessionState mSessionState;
    /**
     * The one holder reused for every read. getNextSample fills it, and releaseSample empties it
     * after each successful forward.
     */
    private final SampleHolder mSampleHolder = new SampleHolder();
    private final boolean mShouldReportAVSyncInfo;
    private final AVSyncDebugReporter mAVSyncDebugReporter;
    /**
     * When true, corrupt-sample errors on live streams are thrown as playback exceptions instead
     * of being reported as buffering.
     */
    private final boolean mShouldRestartOnCorruptFragment;

    /**
     * Takes the two flags directly; the public constructor reads them from PlaybackConfig and
     * delegates here.
     */
    RendererSampleReceiver(@Nonnull final VideoRenderer renderer, @Nonnull final AVSyncDebugReporter avSyncDebugReporter,
            final boolean shouldReportAVSyncInfo, final boolean shouldRestartOnCorruptFragment) {
        mRenderer = Preconditions.checkNotNull(renderer, "renderer");
        mAVSyncDebugReporter = Preconditions.checkNotNull(avSyncDebugReporter);
        mShouldReportAVSyncInfo = shouldReportAVSyncInfo;
        mShouldRestartOnCorruptFragment = shouldRestartOnCorruptFragment;
    }

    public RendererSampleReceiver(@Nonnull VideoRenderer renderer, @Nonnull final PlaybackConfig playbackConfig,
            @Nonnull final AVSyncDebugReporter avSyncDebugReporter) {
        this(renderer, avSyncDebugReporter, playbackConfig.isAVSyncStatsReportingEnabled(), playbackConfig.shouldRestartOnCorruptFragment());
    }

    /**
     * Perform additional setup that CANNOT be performed immediately after construction.
     */
    public void initialize(@Nonnull PlaybackSessionProtocol sessionProtocol, @Nonnull final ContentSessionState sessionState) {
        // Checks both arguments for null, so a null argument throws NullPointerException here
        // rather than during a later read.
        mSessionProtocol = Preconditions.checkNotNull(sessionProtocol, "protocol");
        mSessionState = Preconditions.checkNotNull(sessionState, "state");
    }

    /**
     * Submits a sample for playback.
     *
     * @param state The current play back state.
     * @param videoException The current video exception if any.
     * @param audioException The current audio exception if any.
     * @return The status of submission.
     * @throws MediaException
     */
    @Nonnull
    public ForwardSampleReturnCode submitSample(@Nonnull final PlaybackState state, @Nullable final StreamSeekOverException videoException,
            @Nullable final StreamSeekOverException audioException) throws MediaException {
        Preconditions.checkNotNull(state, "state");

        final SampleType nextSampleType;

        // Prioritize consumption of StreamSeekOverExceptions before getting into forwarding samples.
        if (videoException != null) {
            // Video wins when both exceptions are passed, so a pending audio exception is handled
            // on a later call.
            nextSampleType = SampleType.VIDEO_SAMPLE;
        } else if (audioException != null) {
            nextSampleType = SampleType.AUDIO_SAMPLE;
        } else {
            nextSampleType = mRenderer.getRequiredNextSampleType();
        }

        // A null type counts as full, so readNextSample never receives a null type.
        final boolean rendererBufferFull = (nextSampleType == null || !mRenderer.hasSpaceForMoreSamples(nextSampleType));

        // Check on the renderer health.
        mRenderer.checkRendererError(rendererBufferFull);

        // Nothing to read while the renderer has no room for another sample.
        if (rendererBufferFull) {
            return ForwardSampleReturnCode.RENDERER_BUFFER_FULL;
        }

        // Example: with no exceptions, the renderer asks for AUDIO_SAMPLE and has space, so an
        // audio sample is read and forwarded.
        return readNextSample(nextSampleType);
    }

    /**
     * Reads the next sample of the given type into mSampleHolder and submits it to the renderer.
     * It then releases the fragment after its last sample and clears the holder.
     */
    @Nonnull
    private ForwardSampleReturnCode readNextSample(@Nonnull final SampleType nextSampleType) throws MediaException {
        final SampleReadResult nextSampleReadResult;
        try {
            nextSampleReadResult = mSessionProtocol.getNextSample(nextSampleType, mSampleHolder);
        } catch (final StreamSeekOverException exception) {
            // Handle caught StreamSeekOverException in state objects.
            throw exception;
        } catch (final MediaException exception) {
            // Logs every MediaException that reaches here; the catch above rethrows seek-over
            // exceptions without logging.
            PlayerDLog.exceptionf(exception, "content exception: ");
            if (exception instanceof ContentException) {
                final ContentException contentException = (ContentException) exception;
                switch (contentException.getErrorCode()) {
                    // A seek target outside the available stream range is rethrown to the caller.
                    case VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE:
                        PlayerDLog.exceptionf(exception, "Re-throwing PeriodView crash: ");
                        throw exception;
                    // For live streams, convert to a playback exception when restarting on corrupt fragments is enabled.
                    case UNKNOWN_ERROR:
                    case SAMPLE_TOO_LARGE:
                        // Converts only when the flag is set and the session's video specification
                        // is live; otherwise control falls into default and the method returns
                        // CONTENT_BUFFERING.
                        if (mShouldRestartOnCorruptFragment && mSessionState.getVideoSpecification().isLiveStream()) {
                            PlayerDLog.exceptionf(exception, "Convert content exception to playback exception: ");
                            throw new PlaybackException(PlaybackError.CORRUPT_FRAGMENT_ERROR, exception.getMessage());
                        }
                    default:
                        // Do nothing, fall through.
                }
            }
            // Any other content error, and any non-content MediaException, is reported as
            // buffering instead of being thrown.
            return ForwardSampleReturnCode.CONTENT_BUFFERING;
        }

        if (nextSampleReadResult == SampleReadResult.NO_MORE_DATA) {
            return ForwardSampleReturnCode.NO_SAMPLES_AVAILABLE;
        }
        if (nextSampleReadResult == SampleReadResult.WAITING_FOR_IO) {
            return ForwardSampleReturnCode.CONTENT_BUFFERING;
        }
        try {
            // The presentation time goes to the reporter before the sample goes to the renderer,
            // so it is recorded even if submitting fails.
            if (mShouldReportAVSyncInfo) {
                if (nextSampleType == SampleType.AUDIO_SAMPLE) {
                    mAVSyncDebugReporter.updateFirstAudioSamplePTS(mSampleHolder.getPresentationTime());
                } else if (nextSampleType == SampleType.VIDEO_SAMPLE) {
                    mAVSyncDebugReporter.updateFirstVideoSamplePTS(mSampleHolder.getPresentationTime());
                }
            }
            mRenderer.submitSample(mSampleHolder);
            QATriggerPlaybackFatal.getInstance().triggerFatalIfEnabled();
        } catch (final PlaybackException exception) {
            final PlaybackError playbackError = CastUtils.castTo(exception.getErrorCode(), PlaybackError.class);
            // Appends the URL of the fragment being rendered, giving for example "decode failed:
            // FragmentUrl: " followed by that URL.
            final String errorMessage = String.format(Locale.US, "%s: FragmentUrl: %s", exception.getMessage(), mSampleHolder.getFragmentUrl());
            // If the cast yields no PlaybackError, INTERNAL_FATAL_ERROR is used.
            final PlaybackError errorCode = playbackError != null ? playbackError : PlaybackError.INTERNAL_FATAL_ERROR;
            // Keeps the original exception as the cause and carries over its media time.
            throw new PlaybackException(errorCode, errorMessage, exception, exception.getMediaTimeUs());
        }

        // Hands the fragment back to the protocol once its final sample has been submitted.
        if (mSampleHolder.getIsLastinFragment()) {
            mSessionProtocol.releaseFragment(mSampleHolder.getType(), mSampleHolder);
        }
        // Clears the holder so the next call can refill it.
        mSampleHolder.releaseSample();
        return ForwardSampleReturnCode.SUCCESS;
    }

    public void flush() {
        // Only flushes the AV sync reporter; the sample holder and protocol are left as they are.
        mAVSyncDebugReporter.flush();
    }
}
