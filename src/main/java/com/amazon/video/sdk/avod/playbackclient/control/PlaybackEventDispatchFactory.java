/*
 * Builds a playback event dispatch by creating one relay proxy per event type and connecting each
 * one to its source. Buffer, state, quality, audio-track and ad-state relays are wrapped in
 * UI-thread proxies and registered on the player. Progress and scrub relays are set directly on
 * the controller context. The returned dispatch holds the relays, and its initialize method starts
 * dispatching on the five UI proxies at most once.
 */
package com.amazon.video.sdk.avod.playbackclient.control;

import com.amazon.avod.events.proxy.EventListenerProxy;
import com.amazon.avod.events.proxy.HandlerBasedListenerProxyFactory;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackAdStateChangeListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.video.sdk.avod.playbackclient.control.states.PlaybackControllerContext;
import com.amazon.video.sdk.avod.playbackclient.listeners.AudioTrackChangeListenerProxy;
import com.amazon.video.sdk.avod.playbackclient.listeners.PlaybackAdStateChangeListenerProxy;
import com.amazon.video.sdk.avod.playbackclient.listeners.PlaybackQualityChangedEventListenerProxy;
import com.amazon.video.sdk.avod.playbackclient.listeners.PlaybackSessionBufferEventListenerProxy;
import com.amazon.video.sdk.avod.playbackclient.listeners.PlaybackStateEventListenerProxy;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Creates and attaches a {@link com.amazon.video.sdk.avod.playbackclient.control.PlaybackEventDispatch}
 * to a {@link VideoPlayer}. This allows for receiving {@link VideoPlayer} listener events together
 * with the progress and scrub events of a {@link PlaybackControllerContext}.
 */
public class PlaybackEventDispatchFactory {

    /**
     * A single proxy factory, reused for every dispatch this instance creates.
     */
    private final HandlerBasedListenerProxyFactory mProxyFactory = new HandlerBasedListenerProxyFactory();

    /**
     * Each call builds a fresh set of proxies, so calling twice with the same player registers two
     * independent sets of listeners on it.
     */
    @Nonnull
    public PlaybackEventDispatch createAndAttachDispatch(
            @Nonnull final VideoPlayer videoPlayer, @Nonnull final PlaybackControllerContext context) {
        Preconditions.checkNotNull(videoPlayer, "videoPlayer");
        Preconditions.checkNotNull(context, "context");

        // Relay objects that hand the events on to the dispatch's listeners.
        final PlaybackSessionBufferEventListenerProxy bufferListenerProxy =
                new PlaybackSessionBufferEventListenerProxy();
        final PlaybackStateEventListenerProxy playbackStateListenerProxy =
                new PlaybackStateEventListenerProxy();
        final PlaybackQualityChangedEventListenerProxy playbackQualityChangedEventListenerProxy =
                new PlaybackQualityChangedEventListenerProxy();
        // Progress and scrub relays get no UI proxy: the context's notify methods call them
        // directly on whatever thread calls those methods.
        final PlaybackProgressEventListenerProxy progressEventListenerProxy =
                new PlaybackProgressEventListenerProxy();
        final AudioTrackChangeListenerProxy audioTrackChangeListenerProxy = new AudioTrackChangeListenerProxy();
        final PlaybackSpeedScrubResultListenerProxy scrubResultListenerProxy =
                new PlaybackSpeedScrubResultListenerProxy();
        final PlaybackAdStateChangeListenerProxy playbackAdStateChangeListenerProxy = new PlaybackAdStateChangeListenerProxy();

        // UI proxies so the player's events are delivered on the UI thread.
        final PlaybackSessionBufferEventListener bufferEventListenerUiThreadProxy
                = mProxyFactory.createUiProxy(PlaybackSessionBufferEventListener.class, bufferListenerProxy);
        final PlaybackStateEventListener playbackStateEventListenerUiThreadProxy
                = mProxyFactory.createUiProxy(PlaybackStateEventListener.class, playbackStateListenerProxy);
        final PlaybackQualityChangedEventListener playbackQualityChangedEventListenerUiThreadProxy
                = mProxyFactory.createUiProxy(PlaybackQualityChangedEventListener.class, playbackQualityChangedEventListenerProxy);
        final AudioTrackChangeListener audioTrackChangeListenerUiThreadProxy =
                mProxyFactory.createUiProxy(AudioTrackChangeListener.class, audioTrackChangeListenerProxy);
        // Only these five wrappers are passed to addListener and to startDispatchingEvents. A new
        // player listener type has to be added in both places as well as to the dispatch
        // constructor.
        final PlaybackAdStateChangeListener playbackAdStateChangeListenerUiThreadProxy = mProxyFactory.createUiProxy(PlaybackAdStateChangeListener.class, playbackAdStateChangeListenerProxy);

        // Kept as a Runnable so the returned dispatch can start dispatching later, from
        // initialize, instead of right away.
        final Runnable startDispatchRunnable = new Runnable() {
            @Override
            public void run() {
                EventListenerProxy.startDispatchingEvents(
                        bufferEventListenerUiThreadProxy, playbackStateEventListenerUiThreadProxy, playbackQualityChangedEventListenerUiThreadProxy,
                        audioTrackChangeListenerUiThreadProxy, playbackAdStateChangeListenerUiThreadProxy);
            }

        };

        // Registration finishes before the dispatch is returned, so every listener is already on
        // the player by the time a caller can reach initialize.
        videoPlayer.addListener(bufferEventListenerUiThreadProxy);
        videoPlayer.addListener(playbackStateEventListenerUiThreadProxy);
        videoPlayer.addListener(playbackQualityChangedEventListenerUiThreadProxy);
        videoPlayer.addListener(audioTrackChangeListenerUiThreadProxy);
        videoPlayer.addListener(playbackAdStateChangeListenerUiThreadProxy);
        // Progress and scrub events reach the dispatch through the controller context.
        context.setPlaybackProgressEventListener(progressEventListenerProxy);
        // The context holds one listener of each kind, so these calls replace any progress or
        // scrub listener it already had.
        context.setPlaybackScrubEventListener(scrubResultListenerProxy);
        // The dispatch is given the inner relay proxies rather than the UI wrappers.
        return new PlaybackEventDispatch(
                bufferListenerProxy, playbackStateListenerProxy,
                playbackQualityChangedEventListenerProxy,
                progressEventListenerProxy,
                audioTrackChangeListenerProxy,
                scrubResultListenerProxy,
                playbackAdStateChangeListenerProxy) {
            // Belongs to this dispatch instance, so each dispatch created here keeps its own
            // once-only guard.
            private final AtomicBoolean mInitialized = new AtomicBoolean(false);

            @Override
            public void initialize() {
                // getAndSet(true) reads and sets the flag in one atomic step, so repeated or
                // concurrent initialize calls start dispatching once. For example, a second call
                // reads true and does nothing.
                if (!mInitialized.getAndSet(true)) {
                    startDispatchRunnable.run();
                }
            }
        };
    }
}
