/*
 * Holds one listener proxy per kind of playback event and offers registration for three of them:
 * state, progress and audio track changes. Each add or remove goes straight to the matching proxy,
 * which fans an event out to every listener it holds. Subclasses supply initialize, which decides
 * how the player's events reach the proxies; the fields are private, so a subclass cannot reach
 * them through this class.
 */
package com.amazon.video.sdk.avod.playbackclient.control;

import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.video.sdk.avod.playbackclient.listeners.AudioTrackChangeListenerProxy;
import com.amazon.video.sdk.avod.playbackclient.listeners.PlaybackAdStateChangeListenerProxy;
import com.amazon.video.sdk.avod.playbackclient.listeners.PlaybackQualityChangedEventListenerProxy;
import com.amazon.video.sdk.avod.playbackclient.listeners.PlaybackSessionBufferEventListenerProxy;
import com.amazon.video.sdk.avod.playbackclient.listeners.PlaybackStateEventListenerProxy;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * One place to register for a player's events and a playback controller's progress and scrub
 * events. Built by {@link PlaybackEventDispatchFactory}; events flow only after
 * {@link #initialize()}.
 */
public abstract class PlaybackEventDispatch {
    /**
     * Final and set once in the constructor, so the same proxy keeps its listeners for the whole
     * life of the dispatch, before and after initialize.
     */
    private final PlaybackSessionBufferEventListenerProxy mBufferListenerProxy;
    private final PlaybackStateEventListenerProxy mPlaybackStateListenerProxy;
    private final PlaybackQualityChangedEventListenerProxy mPlaybackQualityChangedListenerProxy;
    private final PlaybackProgressEventListenerProxy mProgressListenerProxy;
    private final AudioTrackChangeListenerProxy mAudioTrackChangeListenerProxy;
    private final PlaybackSpeedScrubResultListenerProxy mScrubResultListenerProxy;
    private final PlaybackAdStateChangeListenerProxy mPlaybackAdStateChangeListenerProxy;

    /**
     * Protected, so only subclasses build a dispatch; every proxy is required and a null one
     * throws NullPointerException with the parameter's name as message.
     */
    protected PlaybackEventDispatch(
            @Nonnull final PlaybackSessionBufferEventListenerProxy bufferListenerProxy,
            @Nonnull final PlaybackStateEventListenerProxy playbackStateListenerProxy,
            @Nonnull final PlaybackQualityChangedEventListenerProxy playbackQualityChangedListenerProxy,
            @Nonnull final PlaybackProgressEventListenerProxy progressListenerProxy,
            @Nonnull final AudioTrackChangeListenerProxy audioTrackChangeListenerProxy,
            @Nonnull final PlaybackSpeedScrubResultListenerProxy scrubResultListenerProxy,
            @Nonnull final PlaybackAdStateChangeListenerProxy playbackAdStateChangeListenerProxy) {
        mBufferListenerProxy = Preconditions.checkNotNull(bufferListenerProxy, "bufferListenerProxy");
        mPlaybackStateListenerProxy = Preconditions.checkNotNull(playbackStateListenerProxy, "playbackStateListenerProxy");
        mPlaybackQualityChangedListenerProxy = Preconditions.checkNotNull(playbackQualityChangedListenerProxy, "playbackQualityChangedListenerProxy");
        mProgressListenerProxy = Preconditions.checkNotNull(progressListenerProxy, "progressListenerProxy");
        mAudioTrackChangeListenerProxy = Preconditions.checkNotNull(audioTrackChangeListenerProxy, "audioTrackChangeListenerProxy");
        mScrubResultListenerProxy = Preconditions.checkNotNull(scrubResultListenerProxy, "scrubResultListenerProxy");
        mPlaybackAdStateChangeListenerProxy = Preconditions.checkNotNull(playbackAdStateChangeListenerProxy, "playbackAdStateChangeListenerProxy");
    }

    /**
     * Starts the delivery of the player's events to the registered listeners.
     */
    public abstract void initialize();

    /**
     * Registering before initialize is allowed, because the listener only joins the proxy and
     * receives events once they flow.
     */
    public void addPlaybackStateEventListener(@Nonnull final PlaybackStateEventListener listener) {
        mPlaybackStateListenerProxy.addListener(listener);
    }

    /**
     * Removal also goes only to the proxy, so a removed listener misses events sent after this
     * call.
     */
    public void removePlaybackStateEventListener(@Nonnull final PlaybackStateEventListener listener) {
        mPlaybackStateListenerProxy.removeListener(listener);
    }

    /**
     * Progress listeners hear onProgressChanged, onSpeedChanged and onModeChanged through this one
     * proxy.
     */
    public void addPlaybackProgressEventListener(@Nonnull final PlaybackProgressEventListener listener) {
        mProgressListenerProxy.addListener(listener);
    }

    public void removePlaybackProgressEventListener(@Nonnull final PlaybackProgressEventListener listener) {
        mProgressListenerProxy.removeListener(listener);
    }

    /**
     * Audio track listeners get both the start and the completion of a change from the same proxy.
     */
    public void addAudioTrackChangeListener(@Nonnull final AudioTrackChangeListener listener) {
        mAudioTrackChangeListenerProxy.addListener(listener);
    }

    public void removeAudioTrackChangeListener(@Nonnull final AudioTrackChangeListener listener) {
        mAudioTrackChangeListenerProxy.removeListener(listener);
    }
}
