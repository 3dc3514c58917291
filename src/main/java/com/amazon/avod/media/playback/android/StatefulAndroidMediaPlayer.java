package com.amazon.avod.media.playback.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.GenericMediaException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.util.UrlUtils;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.internal.GenericVideoPlayerState;
import com.amazon.avod.media.playback.internal.GenericVideoPlayerStateTracker;
import com.amazon.avod.media.playback.internal.GenericVideoPlayerStateTracker.StateChangeListener;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.io.Closeables;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnegative;
import javax.annotation.Nullable;

/**
 * Wraps a {@link MediaPlayer}, which does not expose its internal state, and tracks that state
 * with a {@link GenericVideoPlayerStateTracker}.
 */
public class StatefulAndroidMediaPlayer implements
    OnCompletionListener,
    OnErrorListener,
    OnPreparedListener,
    OnBufferingUpdateListener,
    OnInfoListener,
    OnSeekCompleteListener {
    /**
     * Underlying {@link MediaPlayer} for this class to wrap up and manage.
     */
    private final MediaPlayer mMediaPlayer;

    /**
     * Where we expect the {@link MediaPlayer} to be sourcing data from.
     */
    private PlaybackDataSource mInitialDataSource;

    /**
     * Our source of truth for the state of the player.
     */
    private final GenericVideoPlayerStateTracker mStateTracker;

    /**
     * The current buffer percentage of the video. Updated through
     * {@link #onBufferingUpdate(MediaPlayer, int)}.
     */
    private int mBufferedPercentage = 0;
    private @Nullable OnBufferingUpdateListener mOnBufferingUpdateListener;

    // Used when setting a streaming data source
    private final Context mContext;

    private int mCachedPosition = 0;

    /**
     * Optional communication service used to post QOS events.
     */
    private @Nullable QOSCommunicationService mQOSCommunicationService;

    /**
     * Constructor for this media player
     *
     * @param context Context used when setting a streaming data source
     * @param qosCommunicationService Optional {@code QOSCommunicationService} instance used for
     *                               publishing QOS events.
     */
    public StatefulAndroidMediaPlayer(
        final Context context,
        final @Nullable QOSCommunicationService qosCommunicationService) {
        // Creates its own player and state tracker.
        this(context, new MediaPlayer(), new GenericVideoPlayerStateTracker(), qosCommunicationService);
    }

    /**
     * Constructor for this media player.
     *
     * @param context Context used when setting a streaming data source
     * @param mediaPlayer Internal {@code MediaPlayer} wrapped by this stateful media player
     * @param stateTracker {@code GenericVideoPlayerStateTracker} used to track player state
     * @param qosCommunicationService Optional {@code QOSCommunicationService} instance used for
     *                               publishing QOS events.
     */
    StatefulAndroidMediaPlayer(
        final Context context,
        final MediaPlayer mediaPlayer,
        final GenericVideoPlayerStateTracker stateTracker,
        final @Nullable QOSCommunicationService qosCommunicationService) {

       mContext = context;
        mStateTracker = stateTracker;

        mMediaPlayer = mediaPlayer;
        mQOSCommunicationService = qosCommunicationService;

        // This object receives six player callbacks itself. Video size changes are passed straight
        // through by setOnVideoSizeChangedListener.
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        // Until a listener is set, buffering updates only update mBufferedPercentage.
        mOnBufferingUpdateListener = null;
    }

    public void setStateChangeListener(final StateChangeListener listener) {
        mStateTracker.setListener(listener);
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    /**
     * Returns the data source chosen by {@link #prepareAsync(Uri)}. Null is returned if it
     * hasn't been called yet.
     */
    public PlaybackDataSource getPlaybackStatus() {
        return mInitialDataSource;
    }

    /**
     * Asynchronously prepares a video for playback. Local content is read through a file
     * descriptor, anything else is streamed.
     *
     * @param videoUri The video {@code Uri} to prepare for playback.
     */
    public void prepareAsync(final Uri videoUri) throws MediaException {

        Closeable closeMe = null;

        try {
            // PREPARING is set before touching the player, so a failure in any later step moves
            // PREPARING to ERRORED.
            mStateTracker.changeState(GenericVideoPlayerState.PREPARING);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);

            if (UrlUtils.isLocal(videoUri)) {
                // The source is recorded before setDataSource, so getPlaybackStatus reports it
                // even if preparation then fails.
                mInitialDataSource = PlaybackDataSource.DOWNLOADED;
                final FileInputStream inputStream = new FileInputStream(new File(videoUri.getPath()));
                closeMe = inputStream;

                mMediaPlayer.setDataSource(inputStream.getFD());
            } else {
                mInitialDataSource = PlaybackDataSource.STREAMING;
                mMediaPlayer.setDataSource(mContext, videoUri);
            }

            // Asynchronous prepare will trigger the OnPreparedListener
            mMediaPlayer.prepareAsync();
        } catch (final Exception ex) {
            // Any failure while setting up, including an unreadable local file, moves the tracker
            // to ERRORED. It posts a retriable QOS event stamped at position zero and rethrows as
            // a MediaException, so callers see one exception type.
            PlayerDLog.exceptionf(ex, "Exception calling prepareAsync on android MediaPlayer");
            mStateTracker.changeState(GenericVideoPlayerState.ERRORED);
            final MediaException mediaException = GenericMediaException.wrapIfNeeded(ex, StandardErrorCode.ANDROID_MEDIAPLAYER_ERROR);
            final RetriablePlaybackErrorEvent event = new RetriablePlaybackErrorEvent(TimeSpan.ZERO, mediaException);
            tryPostQOSEvent(event);
            throw mediaException;
        } finally {
            try {
                // Runs on success and on failure. closeMe stays null on the streaming path, and
                // passing true makes an IOException from close be logged and swallowed rather than
                // thrown, so the catch below only guards the checked signature. MediaPlayer does
                // not need the stream open once setDataSource has returned.
                Closeables.close(closeMe, true);
            } catch (final IOException swallow) {
                //Ignore failures.
            }
        }
    }

    public int getBufferPercentage() {
        return mBufferedPercentage;
    }

    public GenericVideoPlayerState getState() {
        return mStateTracker.getState();
    }

    public void seekTo(final int locationInMilliseconds) {

        // Kept so the tracker can return to it if the player rejects the seek in its current
        // state.
        GenericVideoPlayerState currentState = mStateTracker.getState();
        try {
            mStateTracker.changeState(GenericVideoPlayerState.SEEKING);
            // Updated before the seek so getCurrentPosition reports the target while the player
            // cannot be queried.
            mCachedPosition = locationInMilliseconds;
            mMediaPlayer.seekTo(locationInMilliseconds);
        } catch (final IllegalStateException e) {
            PlayerDLog.exceptionf(e);
            mStateTracker.changeState(currentState);
        }

    }

    public void start() {
        try {
            GenericVideoPlayerState currentState = mStateTracker.getState();
            // Resuming a pause taken during buffering only returns the tracked state to BUFFERING.
            // The underlying player is not started here.
            if (currentState == GenericVideoPlayerState.PAUSED_DURING_BUFFERING) {
                mStateTracker.changeState(GenericVideoPlayerState.BUFFERING);
            } else if (currentState.isPlayback()) {
                mMediaPlayer.start();
                mStateTracker.changeState(GenericVideoPlayerState.PLAYING);
            } else {
                // Thrown only to share the catch below, so a caller starting from a non-playback
                // state gets a log entry, not an exception.
                throw new IllegalStateException("Not able to start from state: " + currentState);
            }
        } catch (final IllegalStateException e) {
            PlayerDLog.exceptionf(e);
        }
    }

    public void pause() {
        try {
            // Pausing while buffering is tracked as its own state
            if (mStateTracker.getState() == GenericVideoPlayerState.BUFFERING) {
                mStateTracker.changeState(GenericVideoPlayerState.PAUSED_DURING_BUFFERING);
            } else if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mStateTracker.changeState(GenericVideoPlayerState.PAUSED);
            }
        } catch (final IllegalStateException e) {
            PlayerDLog.exceptionf(e);
        }
    }

    public void stop() {
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (final IllegalStateException e) {
            PlayerDLog.exceptionf(e);
        }

        // These run even if stop threw. After release the wrapped player cannot be used again, and
        // since it is final, this instance cannot be reused either.
        mStateTracker.changeState(GenericVideoPlayerState.TERMINATED);
        mMediaPlayer.release();
    }

    public boolean isPlaying() {
        try {
            // The player is only queried in playback states, where its getters are expected not to
            // throw IllegalStateException.
            if (mStateTracker.getState().isPlayback()) {
                return mMediaPlayer.isPlaying();
            }
        } catch (final IllegalStateException e) {
            PlayerDLog.exceptionf(e);
        }

        return false;
    }

    @Nonnegative
    public int getCurrentPosition() {
        try {
            if (mStateTracker.getState().isPlayback()) {
                // Clamped to the duration, e.g. position 60100 with duration 60000 gives 60000.
                // Outside playback states the last cached or seek value is returned instead.
                mCachedPosition = Math.min(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
            }
        } catch (final IllegalStateException e) {
            PlayerDLog.exceptionf(e);
        }

        // MediaPlayer.getCurrentPosition() can return a negative value
        if (mCachedPosition < 0) {
            PlayerDLog.warnf("MediaPlayer returns negative playback position: %s", mCachedPosition);
            // Keeps the @Nonnegative contract.
            mCachedPosition = 0;
        }

        return mCachedPosition;
    }

    public int getBufferPosition() {
        // Dividing by 100.0 avoids integer truncation to zero. E.g. duration 120000 ms at 25%
        // gives 30000 ms. This is 0 whenever getDuration is 0.
        return (int)(getDuration() * (mBufferedPercentage / 100.0));
    }

    public int getDuration() {
        try {
            if (mStateTracker.getState().isPlayback()) {
                return mMediaPlayer.getDuration();
            }
        } catch (final IllegalStateException e) {
            PlayerDLog.exceptionf(e);
        }

        // 0 is also returned for any non-playback state.
        return 0;
    }

    public void setDisplay(final SurfaceHolder holder) {
        try {
            mMediaPlayer.setDisplay(holder);
        } catch (final IllegalStateException e) {
            // This surface holder is no longer valid, ignore command
        }
    }

    public void setSurface(final Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Set the video player size changed listener
     * @param listener Callback invoked when the video size changes
     */
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    // OnErrorListener
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        PlayerDLog.logf("onError invoked: %d,%d", what, extra);
        mStateTracker.changeState(GenericVideoPlayerState.ERRORED);

        final ContentException internalException = new ContentException(
            ContentError.UNKNOWN_ERROR,
            String.format(Locale.US, "onError invoked. what: %d extra: %d", what, extra)
        );

        // The event is stamped with the position from getCurrentPosition, read after the state has
        // already changed to ERRORED.
        final RetriablePlaybackErrorEvent event = new RetriablePlaybackErrorEvent(TimeSpan.fromMilliseconds(getCurrentPosition()), internalException);
        tryPostQOSEvent(event);

        // Return true to indicate that the error was handled and the OnCompletionListener should
        // not be notified
        return true;
    }

    // OnCompletionListener
    @Override
    public void onCompletion(final MediaPlayer mp) {
        PlayerDLog.logf("onCompletion invoked.");
        mStateTracker.changeState(GenericVideoPlayerState.COMPLETED);
    }

    // OnPreparedListener
    @Override
    public void onPrepared(final MediaPlayer mp) {
        PlayerDLog.logf("onPrepared invoked.");
        mStateTracker.changeState(GenericVideoPlayerState.PREPARED);
    }

    // OnSeekCompleteListener
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        PlayerDLog.logf("onSeekComplete invoked.");
        // Always moves to PLAYING, whatever the state was before seekTo.
        mStateTracker.changeState(GenericVideoPlayerState.PLAYING);
    }

    // OnBufferingUpdateListener
    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percentage) {
        PlayerDLog.devf("onBufferingUpdate received: %d%%", percentage);
        mBufferedPercentage = percentage;

        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(mp, percentage);
        }
    }

    //OnInfoListener
    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        PlayerDLog.logf("onInfo received: %d,%d", what, extra);

        // When the config flag is set, BUFFERING_START is ignored while the tracker is in a
        // pre-playback state. BUFFERING_END is still handled whatever the state.
        final boolean doNotShowBufferingWhilePreparing =
              AndroidVideoPlayerConfig.INSTANCE.shouldPreventBufferBeforePrepare()
            && mStateTracker.getState().isPrePlayback();
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && !doNotShowBufferingWhilePreparing) {
            PlayerDLog.logf("MediaPlayer beginning buffering");
            mStateTracker.changeState(GenericVideoPlayerState.BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            PlayerDLog.logf("MediaPlayer ending buffering");
            if (mStateTracker.getState() == GenericVideoPlayerState.PAUSED_DURING_BUFFERING) {
                // At this point pause() sees PAUSED_DURING_BUFFERING, not BUFFERING. It pauses the
                // player and moves to PAUSED only if the player reports it is playing; otherwise
                // the state is left as it is.
                pause();
            } else {
                mStateTracker.changeState(GenericVideoPlayerState.PLAYING);
            }
        }

        // false reports the info as not handled here.
        return false;
    }

    /**
     * Post the specified object as an event using the event transport on the {@code
     * QOSCommunicationService} instance configured with this object. This method will do nothing
     * if no {@code QOSCommunicationService} was configured.
     *
     * @param object The QOS event to be posted.
     */
    private void tryPostQOSEvent(final Object object) {
        if (mQOSCommunicationService != null) {
            mQOSCommunicationService.getEventTransport().postEvent(object);
        }
    }

}
