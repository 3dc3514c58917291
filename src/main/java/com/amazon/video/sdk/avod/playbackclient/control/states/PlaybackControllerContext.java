package com.amazon.video.sdk.avod.playbackclient.control.states;

import com.amazon.video.sdk.avod.playbackclient.control.PlaybackProgressEventListener;
import com.amazon.video.sdk.avod.playbackclient.control.PlaybackSpeedScrubResultListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shared playback state together with the progress and scrub listeners it notifies.
 */
public class PlaybackControllerContext {
    /**
     * The instance of value which means some property is absent.
     */
    public static final long INVALID_MILLIS_VALUE = -1;
    /**
     * Used only by toString() to tell instances apart.
     */
    private final String mName;

    @Nullable
    private PlaybackProgressEventListener mProgressEventListener;
    @Nullable
    private PlaybackSpeedScrubResultListener mPlaybackSpeedScrubResultListener;
    private boolean mIsPlaying = false;
    /**
     * Stays at INVALID_MILLIS_VALUE (-1) until setThumbPosition is called, so -1 means no thumb
     * position is known.
     */
    private long mThumbPosition = INVALID_MILLIS_VALUE;

    /**
     * Use this constructor if there are multiple {@link PlaybackControllerContext} instances; the name
     * distinguishes them in {@link #toString()}.
     */
    public PlaybackControllerContext(@Nonnull final String name) {
        // checkNotNull returns its argument, so this validates and assigns in one step. A null
        // name throws NullPointerException.
        mName = Preconditions.checkNotNull(name);
    }

    /**
     * Creates a context named "Unnamed".
     */
    public PlaybackControllerContext() {
        this("Unnamed");
    }

    /**
     * Sets the listener notified of progress, mode and speed changes.
     */
    public void setPlaybackProgressEventListener(@Nullable final PlaybackProgressEventListener listener) {
        // Passing null removes the listener. The progress, mode and speed notifications then do
        // nothing.
        mProgressEventListener = listener;
    }

    /**
     * Sets the listener notified of scrub and commit failures.
     */
    public void setPlaybackScrubEventListener(
            @Nullable final PlaybackSpeedScrubResultListener listener) {
        // Passing null removes the listener, and scrub and commit failures are then dropped
        // without notice.
        mPlaybackSpeedScrubResultListener = listener;
    }

    /**
     * Update the "IsPlaying" field.
     */
    public void setIsPlaying(final boolean isPlaying) {
        mIsPlaying = isPlaying;
    }

    /**
     * Get the value of field "IsPlaying"
     */
    public boolean getIsPlaying() {
        return mIsPlaying;
    }

    /**
     * Update the position thumb moves to.
     */
    public void setThumbPosition(final long position) {
        mThumbPosition = position;
    }

    /**
     * Get the value of field "ThumbPosition"
     */
    public long getThumbPosition() {
        return mThumbPosition;
    }

    /**
     * See {@link PlaybackProgressEventListener#onModeChanged(PlaybackProgressEventListener.Mode, PlaybackProgressEventListener.Mode)}
     */
    public void notifyModeChanged(
            @Nonnull final PlaybackProgressEventListener.Mode oldMode,
            @Nonnull final PlaybackProgressEventListener.Mode newMode) {
        // The field is read once into a local, so a null set between the check and the call cannot
        // cause a NullPointerException.
        final PlaybackProgressEventListener listener = mProgressEventListener;
        if (listener != null) {
            listener.onModeChanged(oldMode, newMode);
        }
    }

    /**
     * See {@link PlaybackProgressEventListener#onProgressChanged()}.
     */
    public void notifyProgressChanged() {
        final PlaybackProgressEventListener listener = mProgressEventListener;
        if (listener != null) {
            listener.onProgressChanged();
        }
    }

    /**
     * See {@link PlaybackProgressEventListener#onSpeedChanged(boolean, int, int)}.
     */
    public void notifySpeedChanged(final boolean isForward, final int oldSpeed, final int newSpeed) {
        final PlaybackProgressEventListener listener = mProgressEventListener;
        if (listener != null) {
            listener.onSpeedChanged(isForward, oldSpeed, newSpeed);
        }
    }


    /**
     * See {@link PlaybackSpeedScrubResultListener#onScrubFailed(PlaybackSpeedScrubResultListener.FailureReason)}.
     */
    public void notifyScrubFailed(@Nonnull final PlaybackSpeedScrubResultListener.FailureReason reason) {
        // With no listener set, the failure is dropped.
        final PlaybackSpeedScrubResultListener listener = mPlaybackSpeedScrubResultListener;
        if (listener != null) {
            listener.onScrubFailed(reason);
        }
    }

    /**
     * See {@link PlaybackSpeedScrubResultListener#onCommitFailed(PlaybackSpeedScrubResultListener.FailureReason)}.
     */
    public void notifyCommitFailed(@Nonnull final PlaybackSpeedScrubResultListener.FailureReason reason) {
        final PlaybackSpeedScrubResultListener listener = mPlaybackSpeedScrubResultListener;
        if (listener != null) {
            listener.onCommitFailed(reason);
        }
    }

    @Override
    public String toString() {
        // For example, a context named "Main" prints as "PlaybackControllerContext(Main)".
        // getClass() shows a subclass's own name.
        return getClass().getSimpleName() + "(" + mName + ")";
    }
}
