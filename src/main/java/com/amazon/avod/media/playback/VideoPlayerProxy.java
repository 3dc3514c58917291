/*
 * An abstract VideoPlayer that holds no state of its own and forwards every method shown here to
 * the player returned by getDelegate. getDelegate is called again on each call, so a subclass can
 * swap the delegate between calls, and each call then goes to whichever player is current at that
 * moment. Listener registration also lands on the delegate of that moment. A listener added before
 * a swap therefore stays on the old player, and a later removeListener reaches only the new one.
 * Arguments, return values and exceptions all pass through unchanged, with no checks or extra
 * steps added.
 */
package com.amazon.avod.media.playback;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.support.PlayerStatistics;
import com.amazon.avod.media.playback.support.RendererCapabilities;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.LiveAdEventListener;
import com.amazon.avod.playback.LiveAdMetadataListener;
import com.amazon.avod.playback.LiveEventStateListener;
import com.amazon.avod.playback.LiveTimeWindowEventListener;
import com.amazon.avod.playback.PlaybackAdStateChangeListener;
import com.amazon.avod.playback.PlaybackContentEventListener;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackPerformanceEventListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackRightsValidatedListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.PlaybackTimeDataEventListener;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Convenience base class for video player implementations that utilize a delegate video player.
 * <p>
 * Every {@link VideoPlayer} call is forwarded to the player returned by {@link #getDelegate()}.
 */
public abstract class VideoPlayerProxy implements VideoPlayer {

    /**
     * A MediaException from the delegate's prepare propagates unchanged to the caller.
     */
    @Override
    public void prepareAsync(final VideoSpecification videoSpec, final File eventDataStorage) throws MediaException {
        getDelegate().prepareAsync(videoSpec, eventDataStorage);
    }

    /**
     * Forwards unchanged; whether anything happens depends entirely on the delegate.
     */
    @Override
    public void cancelSurfaceCreation() {
        getDelegate().cancelSurfaceCreation();
    }

    /**
     * Only the delegate is terminated. No step runs before or after it here, and the delegate
     * reference itself is not cleared.
     */
    @Override
    public void terminate(final boolean flush, @Nullable final MediaException e) {
        getDelegate().terminate(flush, e);
    }

    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings rendering) {
        getDelegate().setRenderingSettings(rendering);
    }

    @Override
    public void notifyUserLaunchedPlayback() {
        getDelegate().notifyUserLaunchedPlayback();
    }

    /**
     * start and pause go to the delegate of the moment, so a swap between them would pause a
     * different player than the one started.
     */
    @Override
    public void start() {
        getDelegate().start();
    }

    @Override
    public void pause() {
        getDelegate().pause();
    }

    /**
     * The position in milliseconds is passed through unchanged, with no range check here.
     */
    @Override
    public void seekTo(final long seekPositionMillis) {
        getDelegate().seekTo(seekPositionMillis);
    }

    /**
     * The UTC target in milliseconds goes straight to the delegate's seekToUTC; the encode-time
     * variant below is a separate delegate call.
     */
    @Override
    public void seekToUTC(final long millisUTC) {
        getDelegate().seekToUTC(millisUTC);
    }

    @Override
    public void seekToUTCEncodeTime(final long millisUTC) {
        getDelegate().seekToUTCEncodeTime(millisUTC);
    }

    /**
     * Each position getter asks the delegate afresh, so two readings taken across a delegate swap
     * come from different players.
     */
    @Override
    public long getCurrentPosition() {
        return getDelegate().getCurrentPosition();
    }

    @Override
    public long getElapsedAuxDuration() {
        return getDelegate().getElapsedAuxDuration();
    }

    @Override
    public long getCurrentAbsolutePosition() {
        return getDelegate().getCurrentAbsolutePosition();
    }

    @Override
    public long getCurrentPositionUTC() {
        return getDelegate().getCurrentPositionUTC();
    }

    @Override
    public long getCurrentEncodeTimeUTCMillis() {
        return getDelegate().getCurrentEncodeTimeUTCMillis();
    }

    @Override
    public long getBufferPosition() {
        return getDelegate().getBufferPosition();
    }

    /**
     * The percentage is whatever the delegate reports, with no clamping here.
     */
    @Override
    public int getBufferPercentage() {
        return getDelegate().getBufferPercentage();
    }

    @Override
    public long getDuration() {
        return getDelegate().getDuration();
    }

    @Override
    public long getAuxContentDuration() {
        return getDelegate().getAuxContentDuration();
    }

    /**
     * The non-null result relies on the delegate's own contract.
     */
    @Nonnull
    @Override
    public PlayerStatistics getPlayerStatistics() {
        return getDelegate().getPlayerStatistics();
    }

    /**
     * Returns the delegate's controller object itself, not one belonging to the proxy.
     */
    @Nonnull
    @Override
    public PlaybackExperienceController getPlaybackExperienceController() {
        return getDelegate().getPlaybackExperienceController();
    }

    /**
     * Listeners are registered on the current delegate, not on the proxy, so they receive only
     * that player's events.
     */
    @Override
    public void addListener(@Nonnull final AudioTrackChangeListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackContentEventListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackEventListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackSessionBufferEventListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackQualityChangedEventListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackStateEventListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackPerformanceEventListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackAdStateChangeListener listener) {
        getDelegate().addListener(listener);
    }

    /**
     * These overloads use the imported names for the same listener types that VideoPlayerBase
     * writes out in full.
     */
    @Override
    public void addListener(@Nonnull final LiveTimeWindowEventListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackTimeDataEventListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final LiveEventStateListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final PlaybackRightsValidatedListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final LiveAdMetadataListener listener) {
        getDelegate().addListener(listener);
    }

    @Override
    public void addListener(@Nonnull final LiveAdEventListener listener) {
        getDelegate().addListener(listener);
    }

    /**
     * Removal reaches only the current delegate, so it must be the same player the listener was
     * added to.
     */
    @Override
    public void removeListener(@Nonnull final AudioTrackChangeListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackContentEventListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackEventListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackSessionBufferEventListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackQualityChangedEventListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackStateEventListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackPerformanceEventListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackAdStateChangeListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final LiveTimeWindowEventListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackTimeDataEventListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final LiveEventStateListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final PlaybackRightsValidatedListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final LiveAdMetadataListener listener) {
        getDelegate().removeListener(listener);
    }

    @Override
    public void removeListener(@Nonnull final LiveAdEventListener listener) {
        getDelegate().removeListener(listener);
    }

    /**
     * Clears only the current delegate's listeners; any player used before a swap keeps its own.
     */
    @Override
    public void clearAllListeners() {
        getDelegate().clearAllListeners();
    }

    /**
     * Null passes through when the delegate has no content session.
     */
    @Nullable
    @Override
    public ContentSession getContentSession() {
        return getDelegate().getContentSession();
    }

    @Nonnull
    @Override
    public RendererCapabilities getRendererCapabilities() {
        return getDelegate().getRendererCapabilities();
    }

    /**
     * Returns the delegate's id, so the proxy and its delegate report the same identity.
     */
    @Nullable
    @Override
    public String getPlayerInstanceId() {
        return getDelegate().getPlayerInstanceId();
    }

    /**
     * The UTC time in milliseconds goes through unchanged, and the delegate decides the content
     * type.
     */
    @Nonnull
    @Override
    public ContentType getContentType(final long utcMillis) {
        return getDelegate().getContentType(utcMillis);
    }

    /**
     * The delegate decides whether and how to project from the given timestamp.
     */
    @Override
    public long getProjectedCurrentAbsolutePositionMillis(final long timestampMillis) {
        return getDelegate().getProjectedCurrentAbsolutePositionMillis(timestampMillis);
    }

    /**
     * @return The delegate player that all calls are forwarded to.
     */
    protected abstract VideoPlayer getDelegate();

}
