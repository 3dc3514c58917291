/*
 * Turns PlaybackEventListener callbacks from a player into VideoPresentationEventListener
 * callbacks, adding the presentation set through setPresentation. addConcreteListener and every
 * callback run under one lock, so adding a listener and dispatching an event never interleave.
 * Events that arrive before setPresentation is called carry a null presentation.
 */
package com.amazon.avod.media.playback;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.internal.listener.VideoPresentationEventListenerSet;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class VideoPlayerLifecyleEventHandler implements PlaybackEventListener {

    /**
     * Null until setPresentation is called.
     */
    private VideoPresentation mPresentation;

    /**
     * The single lock shared by listener additions and all six callbacks.
     */
    private final Object mMutex = new Object();
    private final VideoPresentationEventListenerSet mListenerSet;

    /**
     * Package-private, so code in this package can supply its own listener set.
     */
    VideoPlayerLifecyleEventHandler(final VideoPresentationEventListenerSet listenerSet) {
        mListenerSet = listenerSet;
    }

    public VideoPlayerLifecyleEventHandler() {
        this(new VideoPresentationEventListenerSet());
    }

    public void setPresentation(final VideoPresentation presentation) {
        // Rejects null; calling it again replaces the presentation for later events.
        mPresentation = Preconditions.checkNotNull(presentation);
    }

    public void addConcreteListener(@Nonnull final VideoPresentationEventListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        synchronized (mMutex) {
            mListenerSet.addListener(listener);
        }
    }

    /**
     * Forwards the event with whatever presentation is current when it arrives.
     */
    @Override
    public void onCompletion() {
        synchronized (mMutex) {
            mListenerSet.onCompletion(mPresentation);
        }
    }

    @Override
    public void onError(final MediaErrorCode error) {
        synchronized (mMutex) {
            mListenerSet.onError(mPresentation, error);
        }
    }

    @Override
    public void onPrepared(final PlaybackDataSource playbackDataSource) {
        synchronized (mMutex) {
            mListenerSet.onPrepared(mPresentation, playbackDataSource);
        }
    }

    /**
     * The target callback takes no presentation, so only the resources are passed.
     */
    @Override
    public void onPlaybackResourcesAvailable(final PlaybackResourcesInterface playbackResources) {
        synchronized (mMutex) {
            mListenerSet.onPlaybackResourcesAvailable(playbackResources);
        }
    }

    @Override
    public void onStarted(@Nonnull final PlaybackDataSource playbackDataSource) {
        synchronized (mMutex) {
            mListenerSet.onStarted(mPresentation, playbackDataSource);
        }
    }

    /**
     * Also carries no presentation, matching the listener interface.
     */
    @Override
    public void onTerminated() {
        synchronized (mMutex) {
            mListenerSet.onTerminated();
        }
    }

}
