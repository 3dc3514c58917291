/*
 * Tracks the one spinner the listener proxy is showing and pairs each onBufferStart with a
 * matching onBufferEnd. showSpinner starts INITIAL_LOADING for RESUME or SEEK for SEEK, only while
 * hidden. hideSpinner ends whichever type is showing and returns to HIDE. Both stamp their event
 * with the timeline holder's current position, which prefers a pending seek position.
 */
package com.amazon.avod.playback.sye.listeners;

import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class SyePlaybackSpinnerHandler {

    enum Type {
        HIDE,
        SHOW_INITIAL_LOADING,
        SHOW_SEEK
    }

    private final PlaybackListenerProxy mPlaybackListenerProxy;
    private final SyeTimelineHolder mTimelineHolder;

    /**
     * HIDE means no onBufferStart is outstanding; any other value names the buffer type that
     * hideSpinner must end.
     */
    private Type mCurrentType = Type.HIDE;

    public SyePlaybackSpinnerHandler(@Nonnull final PlaybackListenerProxy playbackListenerProxy,
                                     @Nonnull final SyeTimelineHolder timelineHolder) {
        mPlaybackListenerProxy = Preconditions.checkNotNull(playbackListenerProxy, "playbackListenerProxy");
        mTimelineHolder = Preconditions.checkNotNull(timelineHolder, "timelineHolder");
    }

    public void showSpinner(@Nonnull final SyePlaybackStateChangeListener.Action action) {
        long posUtcMillis = mTimelineHolder.getCurrentPosUtcMillis();

        // A second show while a spinner is up is dropped, so a seek during initial loading still
        // ends as INITIAL_LOADING.
        if (mCurrentType != Type.HIDE) {
            return;
        }

        switch (action) {
            case RESUME:
                mPlaybackListenerProxy.onBufferStart(PlaybackBufferEventType.INITIAL_LOADING, new PlaybackEventContext(posUtcMillis), null);
                mCurrentType = Type.SHOW_INITIAL_LOADING;
                break;
            case SEEK:
                mPlaybackListenerProxy.onBufferStart(PlaybackBufferEventType.SEEK, new PlaybackEventContext(posUtcMillis), null);
                mCurrentType = Type.SHOW_SEEK;
                break;
            // NONE and PAUSE show nothing and leave the state at HIDE.
            default:
                break;
        }
    }

    public void hideSpinner() {
        long posUtcMillis = mTimelineHolder.getCurrentPosUtcMillis();

        switch (mCurrentType) {
            case SHOW_INITIAL_LOADING:
                mPlaybackListenerProxy.onBufferEnd(PlaybackBufferEventType.INITIAL_LOADING, new PlaybackEventContext(posUtcMillis));
                break;
            case SHOW_SEEK:
                mPlaybackListenerProxy.onBufferEnd(PlaybackBufferEventType.SEEK, new PlaybackEventContext(posUtcMillis));
                break;
            // When hidden, no onBufferEnd is sent, so repeated hide calls send nothing more.
            default:
                break;
        }

        mCurrentType = Type.HIDE;
    }
}
