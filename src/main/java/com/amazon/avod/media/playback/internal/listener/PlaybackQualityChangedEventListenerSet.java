/*
 * Relays video quality, audio quality and dynamic range changes to each registered
 * PlaybackQualityChangedEventListener, so one set can stand in for many listeners. Each method
 * reads the listener set from the base class, locks it, and calls the matching method on every
 * member with the arguments unchanged.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;

import java.util.Set;

/**
 * This implements a set of {@link PlaybackQualityChangedEventListener} objects that can be
 * notified together and it implements PlaybackQualityChangedEventListener, so implements the
 * same interface.
 */
public class PlaybackQualityChangedEventListenerSet extends EventListenerSet<PlaybackQualityChangedEventListener> implements PlaybackQualityChangedEventListener {

    @Override
    public void onVideoQualityChanged(final int streamId,
                                      final VideoResolution resolution,
                                      final VideoResolution[] availableResolutions,
                                      final PlaybackEventContext playbackEventContext) {
        Set<PlaybackQualityChangedEventListener> listeners = this.getListeners();
        // The monitor is held across all listener calls, so other code locking this set object
        // waits until the whole broadcast is done.
        synchronized(listeners) {
            for (PlaybackQualityChangedEventListener listener : listeners) {
                // The same availableResolutions array and context object go to every listener, so
                // changes one listener makes to them are seen by listeners called later.
                listener.onVideoQualityChanged(streamId, resolution, availableResolutions, playbackEventContext);
            }
        }
    }

    @Override
    public void onAudioQualityChanged(final int streamId,
                                      final AudioFormat audioFormat,
                                      final PlaybackEventContext playbackEventContext) {
        Set<PlaybackQualityChangedEventListener> listeners = this.getListeners();
        synchronized(listeners) {
            for (PlaybackQualityChangedEventListener listener : listeners) {
                // An exception from one listener ends the loop, so later listeners keep the
                // previous audio format.
                listener.onAudioQualityChanged(streamId, audioFormat, playbackEventContext);
            }
        }
    }

    @Override
    public void onDynamicRangeChange(final boolean isInHdr) {
        Set<PlaybackQualityChangedEventListener> listeners = this.getListeners();
        synchronized(listeners) {
            for (PlaybackQualityChangedEventListener listener : listeners) {
                // The HDR flag is a primitive, so each listener receives its own copy of the
                // value.
                listener.onDynamicRangeChange(isInHdr);
            }
        }
    }

}
