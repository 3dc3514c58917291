package com.amazon.video.sdk.avod.playbackclient.trickplay;

import android.content.Context;

import com.amazon.avod.content.image.TrickplayIndex;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.video.sdk.avod.playbackclient.activity.feature.PlaybackTrickplayFeature;
import com.amazon.video.sdk.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.video.sdk.avod.playbackclient.control.PlaybackProgressEventListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A class used to coordinate control events/progress change and Image Loading for the Trickplay feature.
 */
public class TrickplayController {

    private final VideoPlayer mVideoPlayer;
    private final PlaybackEventDispatch mPlaybackEventDispatch;
    /**
     * A handler for the Trickplay seek thumb image
     */
    private final PlaybackTrickplayFeature.TrickplaySeekThumbHandler mSeekThumbHandler;
    private final TrickplayImageLoader.ImageLoaderListener mTrickplayImageLoaderListener;
    @Nonnull
    private final Context mContext;
    /**
     * The loader that syncs and loads the image in a BACKGROUND thread
     */
    private TrickplayImageLoader mTrickplayImageLoader;

    /**
     * Listener for Player progress updates. Listens to scrubbing/seek events and modifies the trickplay
     * image loader.
     */
    private final PlaybackProgressEventListener mProgressListener = new PlaybackProgressEventListener() {

        @Override
        public void onProgressChanged() {
            if (mVideoPlayer != null && mSeekThumbHandler != null) {
                // Negative thumb positions load nothing. Nothing loads until
                // registerForImageUpdates has created a loader.
                long thumbPosition = mSeekThumbHandler.getThumbPositionForScrubbing();
                //load image in background thread
                if (thumbPosition >= 0 && mTrickplayImageLoader != null) {
                    mTrickplayImageLoader.loadImageAsync(thumbPosition);
                }
            }
        }

        @Override
        public void onSpeedChanged(final boolean isPlaying, final int trickPlaySpeed, final int playbackRate) {
            // no-op
        }

        @Override
        public void onModeChanged(final Mode mode, final Mode oldMode) {
            // no-op
        }
    };

    /**
     * Only the context is checked for null; every other argument is stored as given.
     */
    public TrickplayController(final TrickplayImageLoader.ImageLoaderListener trickplayImageLoaderListener,
                               final VideoPlayer videoPlayer,
                               final PlaybackEventDispatch playbackEventDispatch,
                               final PlaybackTrickplayFeature.TrickplaySeekThumbHandler seekThumbHandler,
                               @Nonnull final Context context) {
        mTrickplayImageLoaderListener = trickplayImageLoaderListener;
        mVideoPlayer = videoPlayer;
        mPlaybackEventDispatch = playbackEventDispatch;
        mSeekThumbHandler = seekThumbHandler;
        mContext = Preconditions.checkNotNull(context, "context");
    }

    /**
     * Registers the progress listener with the dispatch. From then on every progress event may
     * start an image load.
     */
    public void enable() {
        mPlaybackEventDispatch.addPlaybackProgressEventListener(mProgressListener);
    }

    public void disable() {
        mPlaybackEventDispatch.removePlaybackProgressEventListener(mProgressListener);
    }

    /**
     * Each call builds a new loader for the given index and replaces the previous reference. It
     * then turns on progress events and asks for an image at once.
     */
    public void registerForImageUpdates(@Nonnull final TrickplayIndex trickplayData) {
        //create a new loader with the trickplay data
        mTrickplayImageLoader = new TrickplayImageLoader(trickplayData, mTrickplayImageLoaderListener, mContext);
        //make sure events are enabled
        enable();
        // The handler gets the new index before the first load below, so the thumb position that
        // load reads is taken after initialization.
        if (mSeekThumbHandler != null) {
            mSeekThumbHandler.initialize(trickplayData);
        }
        // Requests an image for the current thumb position right away instead of waiting for the
        // next progress event.
        mProgressListener.onProgressChanged();
    }
}
