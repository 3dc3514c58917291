package com.amazon.avod.playback;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.error.MediaInternalErrorCode;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Base class for exceptions that occur during video playback.
 */
public class PlaybackException extends MediaException {

    /**
     * List of common playback errors
     */
    public enum PlaybackError implements MediaInternalErrorCode {
        /** When player can not play the content because the device has no data connection */
        CONTENT_BUFFERING_NO_DATA_CONNECTION(StandardErrorCode.DATA_CONNECTION_UNAVAILABLE),
        /** When player can not play the content because user requested only buffered content is played */
        PLAYBACK_CONTENT_BUFFERING_CONNECTION_RESTRICTED(StandardErrorCode.STREAMING_PLAYBACK_RESTRICTED_TO_BUFFERED_CONTENT),
        /** When player can not play the content because user requested only buffered content is played, and the content is being played from a download. */
        DOWNLOAD_CONTENT_BUFFERING_CONNECTION_RESTRICTED(StandardErrorCode.DOWNLOAD_PLAYBACK_RESTRICTED_TO_BUFFERED_CONTENT),
        /** When any unexpected internal error occurs */
        INTERNAL_FATAL_ERROR,
        /** When we hit an unhandled shutdown action in the FSM */
        UNHANDLED_SHUTDOWN_ACTION,
        /** When an error occurs starting/recovering the native playback loop. */
        NATIVE_PLAYBACK_ERROR(StandardErrorCode.NATIVE_PLAYBACK_ERROR),
        /** When an error occurs initializing a renderer */
        RENDERER_INITIALIZE_FAILED,
        /** When an error occurs initializing a renderer due to codec configuration failure */
        RENDERER_INITIALIZE_FAILED_CODEC_CONFIG,
        /** When renderer gets into an unexpected state - i.e. Not in running state as expected */
        UNEXPECTED_RENDERER_STATE,
        /**
         * When a timeout occurs initializing a renderer, such as due to the usage of
         * hardware components which did not respond (e.g. VPU during seeks).
         */
        RENDERER_INITIALIZE_TIMEOUT,
        /**
         * When a null surface is set while configuring a video renderer
         */
        RENDERER_INITIALIZE_NULL_SURFACE,
        /**
         * When a null surface is set while configuring a video upscaler
         */
        UPSCALER_INITIALIZE_NULL_SURFACE,
        /**
         * When a invalid surface is set while configuring a video renderer
         */
        RENDERER_INITIALIZE_INVALID_SURFACE,
        /**
         * When the SurfaceView is detached from its parent ViewGroup, which in turn,
         * is detached from its parent window.
         */
        RENDERER_INITIALIZE_PARENT_VIEWGROUP_DETACHED_FROM_WINDOW(
                StandardErrorCode.VIDEO_SURFACE_VIEW_ERROR
        ),
        /**
         * When the visibility of the parent ViewGroup is {@link View#GONE} during initialization
         * of the video renderer.
         */
        RENDERER_INITIALIZE_PARENT_VIEWGROUP_VISIBILITY_GONE(
                StandardErrorCode.VIDEO_SURFACE_VIEW_ERROR
        ),
        /**
         * If the playback was terminated before surface creation completes in the video renderer.
         */
        RENDERER_PLAYBACK_TERMINATED_BEFORE_SURFACE_CREATION_COMPLETE(
                StandardErrorCode.VIDEO_SURFACE_VIEW_ERROR
        ),
        /** When a renderer cannot properly decrypt protected samples */
        RENDERER_DECRYPTION_FAILURE(StandardErrorCode.DECRYPTION_FAILURE),
        /** When a renderer cannot properly decrypt protected samples because it is missing a DRM key */
        RENDERER_DECRYPTION_FAILURE_MISSING_KEY(StandardErrorCode.DECRYPTION_FAILURE_MISSING_KEY),
        /** When a renderer cannot properly decrypt protected samples because the DRM key has expired */
        RENDERER_DECRYPTION_FAILURE_EXPIRED_KEY(StandardErrorCode.DECRYPTION_FAILURE_EXPIRED_KEY),
        /** When a renderer cannot properly decrypt protected samples due to insufficient output protection */
        RENDERER_DECRYPTION_FAILURE_INSUFFICIENT_OUTPUT_PROTECTION(StandardErrorCode.DECRYPTION_FAILURE),
        /** When a renderer cannot properly decrypt protected samples because of unsupported operations */
        RENDERER_DECRYPTION_FAILURE_UNSUPPORTED_OPERATION(StandardErrorCode.DECRYPTION_FAILURE),
        /**
         * When we attempt to configure a video Renderer with a surface that is already shutdown or not attached to the
         * current playback session
         */
        RENDERER_CONFIGURE_WITH_INVALID_SURFACE,
        /** When the audio renderer detects that its underlying {@link android.media.AudioTrack} is dead */
        RENDERER_AUDIOTRACK_IS_DEAD,
        /** When the Android system destroys a {@link android.view.Surface} mid-playback. */
        RENDERER_SURFACE_DESTROYED_MIDSTREAM,
        /** When the video {@link android.view.Surface} is changed mid-playback. */
        RENDERER_VIDEO_SURFACE_RECREATED,
        /** When during restoring the video with new surface, an error occurs. */
        RENDERER_VIDEO_SURFACE_SWITCH_FAILED,
        /** When the audio renderer detects that its underlying {@link android.media.AudioTrack} is dead */
        RENDERER_AUDIOTRACK_DIED_RESTART_PLAYER,
        /** When the AudioTrack is dolby stream and the AudioTrack initial buffer size has an exception */
        RENDERER_AUDIOTRACK_DOLBY_OR_TUNNELED_INITIALIZE_FAILED,
        /** When the audio renderer unsuccessfully attempts to write audio to the AudioTrack */
        RENDERER_AUDIOTRACK_WRITE_FAILED,
        /** When the renderer gets unexpected state */
        RENDERER_DECODER_STALLED,
        /** When a fragment is deemed to be corrupt. */
        CORRUPT_FRAGMENT_ERROR(StandardErrorCode.SAMPLE_ERROR),
        /** When NAL Unit rewriting encounters a destination buffer smaller than the sample size. */
        SAMPLE_ADAPTION_FAILURE_DST_BUFFER_SIZE_TOO_SMALL(StandardErrorCode.SAMPLE_ERROR),
        /** When NAL Unit rewriting encounters a source buffer smaller than the sample size. */
        SAMPLE_ADAPTION_FAILURE_SRC_BUFFER_SIZE_TOO_SMALL(StandardErrorCode.SAMPLE_ERROR),
        /** When NAL Unit rewriting encounters a zero-sized source buffer. */
        SAMPLE_ADAPTION_FAILURE_SRC_BUFFER_SIZE_ZERO(StandardErrorCode.SAMPLE_ERROR),
        /** When NAL Unit rewriting encounters an empty NAL unit. */
        SAMPLE_ADAPTION_FAILURE_NAL_SIZE_EMPTY(StandardErrorCode.SAMPLE_ERROR),
        /** When NAL Unit rewriting encounters a NAL unit with a size larger than the sample size. */
        SAMPLE_ADAPTION_FAILURE_NAL_SIZE_GREATER_THAN_SAMPLE_SIZE(StandardErrorCode.SAMPLE_ERROR),
        /** When NAL Unit rewriting encounters a destination buffer smaller than the NAL unit. */
        SAMPLE_ADAPTION_FAILURE_NAL_SIZE_GREATER_THAN_DST_BUFFER_SIZE(StandardErrorCode.SAMPLE_ERROR),
        /** When NAL Unit rewriting takes multiple iterations to complete copying of NAL unit into decoder's buffer. */
        SAMPLE_ADAPTION_FAILURE_SIZE_AFTER_COPY_GREATER_THAN_DST_BUFFER_SIZE(StandardErrorCode.SAMPLE_ERROR),
        /**
         * When NAL Unit rewriting, after all NAL units in a sample are processed, the amount of data written into
         * decoder's input buffer is different from the amount of data read from source sample.
         */
        SAMPLE_ADAPTION_FAILURE_BYTES_COPIED_NOT_EQUAL_TO_SRC_BUFFER_SIZE(StandardErrorCode.SAMPLE_ERROR),
        /** When pushing a sample to the decoder fails where the only cause has SAMPLE_ERROR as external error code. */
        SAMPLE_ADAPTION_FAILURE(StandardErrorCode.SAMPLE_ERROR),
        /** When the auto evaluation canary fails continuously and meets the threshold */
        AUTO_EVAL_CANARY_FAILURE(StandardErrorCode.AUTO_EVAL_CANARY_FAILURE),
        /**
         * At the time of playback, we determined, generally during auto-evaluation, that this device has a poor playback
         * performance. Because of this, we must forgo playback in cases that would negatively impact playback
         * performance, such as Trickplay.
         */
        AUTO_EVAL_POOR_PLAYER_PERFORMANCE(StandardErrorCode.AUTO_EVAL_POOR_PLAYER_PERFORMANCE),
        /** Used internally to notify that hardware acceleration setting changed mid-playback */
        HARDWARE_ACCELERATION_TOGGLE,
        /** Used internally to notify that frame upscaling setting changed mid-playback */
        UPSCALER_TOGGLE,
        /** Used internally to notify that there is an excess buffer that hadn't been consumed */
        EXCESS_BUFFER,
        /**
         * When the media task restart limit is exceeded.
         */
        RESTART_LIMIT_EXCEEDED(StandardErrorCode.RESTART_LIMIT_EXCEEDED),
        /**
         * When the audio focus cannot acquired.
         */
        AUDIO_FOCUS_UNAVAILABLE(StandardErrorCode.AUDIO_FOCUS_UNAVAILABLE),
        /**
         * When a token exchange request to edge delivery receives an expired refresh token.
         */
        EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED,
        /**
         * When we are unable to get sye manifests or those manifests do not contain audio url.
         */
        MULTIVIEW_ERROR_SYE_URLS_UNAVAILABLE(StandardErrorCode.MULTIVIEW_ERROR_SYE_URLS_UNAVAILABLE),
        /**
         * When video does not show bad but doesn't progress ad infinitum
         */
        PLAYER_BLOCKED,
        /** When the renderer keeps looping on a seek */
        RENDERER_LOOPING_SEEK(StandardErrorCode.RENDERER_LOOPING_SEEK);

        /**
         * External code reported for this internal error. Every constant ends up with a non-null
         * value, because constants without an argument take the no-argument constructor's default.
         */
        private final MediaErrorCode mErrorCode;

        /**
         * Constants declared without an argument all report PLAYBACK_RENDERER_ERROR externally.
         * This covers INTERNAL_FATAL_ERROR, the renderer initialization errors,
         * HARDWARE_ACCELERATION_TOGGLE, UPSCALER_TOGGLE, EXCESS_BUFFER, PLAYER_BLOCKED and others.
         * A new constant added without an argument is reported as a renderer error.
         */
        PlaybackError() {
            this(StandardErrorCode.PLAYBACK_RENDERER_ERROR);
        }

        /**
         * The mapping is many-to-one. For example, RENDERER_DECRYPTION_FAILURE,
         * RENDERER_DECRYPTION_FAILURE_INSUFFICIENT_OUTPUT_PROTECTION and
         * RENDERER_DECRYPTION_FAILURE_UNSUPPORTED_OPERATION all report DECRYPTION_FAILURE. Only
         * the constant name tells them apart.
         */
        PlaybackError(final MediaErrorCode errorCode) {
            mErrorCode = errorCode;
        }

        /**
         * Consumers of the external code cannot tell apart internal errors that share a code. Use
         * toReportableString when the exact constant matters.
         */
        @Override
        public MediaErrorCode getExternalCode() {
            return mErrorCode;
        }

        /**
         * Locale.US keeps the output independent of the device locale. CORRUPT_FRAGMENT_ERROR
         * produces "PlaybackError:CORRUPT_FRAGMENT_ERROR", so renaming a constant changes every
         * reported string for it.
         */
        @Override
        @Nonnull
        public String toReportableString() {
            return String.format(Locale.US, "PlaybackError:%s", name());
        }
    }

    /** Serialization id. */
    private static final long serialVersionUID = -5088581197616114693L;
    /** The media time at which the error occurred. */
    private final long mMediaTimeUs;

    /** Construct a fatal, internal playback error with the given message. */
    public PlaybackException(final String message) {
        // A message-only exception is always INTERNAL_FATAL_ERROR, which is reported externally as
        // PLAYBACK_RENDERER_ERROR. Pass an explicit PlaybackError to report anything else.
        this(PlaybackError.INTERNAL_FATAL_ERROR, message);
    }

    /**
     * Construct a fatal, internal playback error that wraps the given cause.
     */
    public PlaybackException(final Throwable cause) {
        // A cause-only exception is always INTERNAL_FATAL_ERROR, with a null message and media
        // time 0.
        this(PlaybackError.INTERNAL_FATAL_ERROR, cause);
    }

    /** Construct a playback error of the given type without a cause. */
    public PlaybackException(final PlaybackError errorCode, final String message) {
        // Media time defaults to 0 here. A stored 0 cannot be told apart from an error that really
        // happened at media time 0.
        this(errorCode, message, null, 0);
    }

    /** Construct a playback error of the given type without a cause, at the given media time. */
    public PlaybackException(final PlaybackError errorCode, final String message,
                             final long mediaTimeUs) {
        // Passes no cause; the given media time is stored unchanged, with no range check.
        this(errorCode, message, null, mediaTimeUs);
    }

    /**
     * Construct a playback error of the given type with the given cause.
     */
    public PlaybackException(final PlaybackError errorCode, final Throwable cause) {
        // Passes a null message, so any text comes from MediaException's handling of the cause.
        this(errorCode, null, cause, 0);
    }

    /**
     * Construct a playback error of the given type with the given cause and message.
     */
    public PlaybackException(final PlaybackError errorCode, final String message,
                             final Throwable cause) {
        // Media time defaults to 0, as in the other constructors that take no time.
        this(errorCode, message, cause, 0);
    }

    /**
     * Construct a playback error of the given type with the given cause and message at the given media time.
     */
    public PlaybackException(final PlaybackError errorCode, final String message, final Throwable cause,
                             final long mediaTimeUs) {
        // Every constructor ends here. The error code, message and cause go to MediaException,
        // while the media time is kept only in this class.
        super(errorCode, message, cause);
        // Stored as given, so negative values are kept.
        this.mMediaTimeUs = mediaTimeUs;
    }

    /**
     * Get media time at which the exception occurred.
     */
    public long getMediaTimeUs() {
        // Returns 0 for exceptions built through any constructor that takes no media time.
        return this.mMediaTimeUs;
    }
}
