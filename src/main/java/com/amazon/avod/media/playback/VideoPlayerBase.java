/*
 * An abstract VideoPlayer that sends every listener registration and lifecycle event through the
 * one PlaybackListenerProxy given to its constructor, and gives each instance a random id.
 * Subclasses do the actual playback, call the protected notify methods to fire events on that
 * proxy, and implement terminatePlayback. The final terminate method fixes the teardown order:
 * subclass teardown, then a reset of the shared QATriggerLiveEventEndFeature singleton, then
 * onTerminated. The constructor hands the proxy to the same singleton through prepare, so
 * construction and terminate bracket that shared state.
 */
package com.amazon.avod.media.playback;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.LiveAdEventListener;
import com.amazon.avod.playback.LiveAdMetadataListener;
import com.amazon.avod.playback.LiveEventStateListener;
import com.amazon.avod.playback.LiveTimeWindowEventListener;
import com.amazon.avod.playback.PlaybackAdStateChangeListener;
import com.amazon.avod.playback.PlaybackContentEventListener;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playback.PlaybackPerformanceEventListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackRightsValidatedListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.PlaybackTimeDataEventListener;
import com.amazon.avod.qahooks.QATriggerLiveEventEndFeature;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Convenience base class for basic video player functionality.
 */
public abstract class VideoPlayerBase implements VideoPlayer {
    /**
     * Every add, remove, clear and notify method reaches this proxy only through getEventProxy, so
     * a subclass that overrides getEventProxy redirects all of them together.
     */
    @Nonnull
    private final PlaybackListenerProxy mEventListenerProxy;
    /**
     * Set once in the constructor from a random UUID (a 36-character hyphenated string) and never
     * changed, so it stays the same for the player's whole life.
     */
    @Nonnull
    private final String mPlayerInstanceId;

    protected VideoPlayerBase(@Nonnull final PlaybackListenerProxy eventListenerProxy) {
        // checkNotNull throws NullPointerException on null, so the non-null field holds before the
        // QA hook below ever sees the proxy.
        mEventListenerProxy = Preconditions.checkNotNull(eventListenerProxy);
        mPlayerInstanceId = UUID.randomUUID().toString();
        // This runs inside the base constructor, before any subclass constructor body, and it is
        // paired with the reset in terminate.
        QATriggerLiveEventEndFeature.INSTANCE.prepare(mEventListenerProxy);
    }

    /**
     * Each addListener overload passes the listener unchanged to the proxy; Java picks the
     * overload at compile time from the argument's declared type.
     */
    @Override
    public void addListener(@Nonnull final AudioTrackChangeListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackContentEventListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackEventListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackQualityChangedEventListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackSessionBufferEventListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackStateEventListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackPerformanceEventListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackAdStateChangeListener listener) {
        getEventProxy().addListener(listener);
    }

    /**
     * The fully qualified name is the same interface as the import, so this overload behaves like
     * the others.
     */
    @Override
    public void addListener(@Nonnull final com.amazon.avod.playback.LiveTimeWindowEventListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final com.amazon.avod.playback.PlaybackTimeDataEventListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final com.amazon.avod.playback.LiveEventStateListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackRightsValidatedListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final LiveAdMetadataListener listener) {
        getEventProxy().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final LiveAdEventListener listener) {
        getEventProxy().addListener(listener);
    }

    /**
     * Each removeListener overload mirrors its addListener and removes the listener from the same
     * proxy that holds it.
     */
    @Override
    public void removeListener(@Nonnull final AudioTrackChangeListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackEventListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackContentEventListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackQualityChangedEventListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackSessionBufferEventListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackStateEventListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackPerformanceEventListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackAdStateChangeListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final com.amazon.avod.playback.LiveTimeWindowEventListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final com.amazon.avod.playback.PlaybackTimeDataEventListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final com.amazon.avod.playback.LiveEventStateListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackRightsValidatedListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final LiveAdMetadataListener listener) {
        getEventProxy().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final LiveAdEventListener listener) {
        getEventProxy().removeListener(listener);
    }

    /**
     * Order matters: subclass teardown runs first, so events it fires through the notify methods
     * still reach listeners before onTerminated. The QA reset and onTerminated follow. An
     * exception from terminatePlayback propagates and skips both later steps. Because the method
     * is final, subclasses can change only the first step.
     */
    @Override
    public final void terminate(final boolean flush, @Nullable final MediaException e) {
        terminatePlayback(flush, e);
        QATriggerLiveEventEndFeature.INSTANCE.reset();
        notifyTerminated();
    }

    /**
     * Acts on the same proxy that the notify methods and terminate use, so it affects who receives
     * every later event from this player.
     */
    @Override
    public void clearAllListeners() {
        getEventProxy().clearAllListeners();
    }

    @Nonnull
    @Override
    public String getPlayerInstanceId() {
        return mPlayerInstanceId;
    }

    /**
     * No-op by default; subclasses that need the signal override it.
     */
    @Override
    public void notifyUserLaunchedPlayback() {
        // do nothing
    }

    /**
     * No-op by default, because the base class creates no surface.
     */
    @Override
    public void cancelSurfaceCreation() {
        // do nothing
    }

    /**
     * The base player has no content session, so callers must handle null unless a subclass
     * overrides this.
     */
    @Nullable
    @Override
    public ContentSession getContentSession() {
        return null;
    }

    /**
     * No projection is done: the timestamp is ignored and the current absolute position is
     * returned, so any timestamp yields the same value as getCurrentAbsolutePosition at the moment
     * of the call.
     */
    @Override
    public long getProjectedCurrentAbsolutePositionMillis(long timestamp) {
        return getCurrentAbsolutePosition();
    }

    /**
     * Each notify helper logs and then forwards one event to the proxy. They are protected so that
     * only subclasses fire events.
     */
    protected void notifyCompleted() {
        PlayerDLog.logf("Notifying completion.");
        getEventProxy().onCompletion();
    }

    /**
     * The error code is written into the log through %s, which calls its toString.
     */
    protected void notifyError(@Nonnull final MediaErrorCode error) {
        PlayerDLog.logf("Notifying error %s.", error);
        getEventProxy().onError(error);
    }

    /**
     * The data source is passed to listeners unchanged.
     */
    protected void notifyPrepared(@Nonnull final PlaybackDataSource playbackDataSource) {
        PlayerDLog.logf("Notifying prepared.");
        getEventProxy().onPrepared(playbackDataSource);
    }

    protected void notifyStarted(@Nonnull final PlaybackDataSource playbackDataSource) {
        PlayerDLog.logf("Notifying started.");
        getEventProxy().onStarted(playbackDataSource);
    }

    /**
     * Private and called only from terminate, so listeners get onTerminated only through the
     * terminate sequence.
     */
    private void notifyTerminated() {
        PlayerDLog.logf("Notifying terminated.");
        getEventProxy().onTerminated();
    }

    protected PlaybackListenerProxy getEventProxy() {
        return mEventListenerProxy;
    }

    /**
     * Terminates the player implementation.
     *
     * @param flush flag passed through from {@link #terminate(boolean, MediaException)}
     * @param e the media exception passed to {@link #terminate(boolean, MediaException)}, if any
     */
    protected abstract void terminatePlayback(final boolean flush, @Nullable MediaException e);

}
