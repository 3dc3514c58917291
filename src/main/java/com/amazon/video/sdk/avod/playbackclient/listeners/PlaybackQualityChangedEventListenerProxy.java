/*
 * Fans each video quality, audio quality and dynamic range callback out to every listener returned
 * by getListeners() from the SetListenerProxy base, passing the arguments through unchanged.
 * Because the class implements the same listener interface it forwards to, one instance can be
 * registered wherever a single PlaybackQualityChangedEventListener is expected.
 */
package com.amazon.video.sdk.avod.playbackclient.listeners;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;

import javax.annotation.Nonnull;

/**
 * Proxy listener for {@link com.amazon.avod.playback.PlaybackQualityChangedEventListener}.
 */
public class PlaybackQualityChangedEventListenerProxy extends SetListenerProxy<PlaybackQualityChangedEventListener>
        implements PlaybackQualityChangedEventListener {

    @Override
    public void onVideoQualityChanged(final int bitrateNumber,
                                      @Nonnull final VideoResolution videoResolution,
                                      @Nonnull final VideoResolution[] allPossibleResolutions,
                                      final PlaybackEventContext context) {
        // An empty listener collection makes this a no-op, and an exception thrown by one listener
        // ends the loop, so listeners after it never see the event.
        for (PlaybackQualityChangedEventListener listener : getListeners()) {
            listener.onVideoQualityChanged(
                    bitrateNumber, videoResolution, allPossibleResolutions, context);
        }

    }

    @Override
    public void onAudioQualityChanged(final int indexBitrateForTrack,
                                      @Nonnull final AudioFormat audioFormat,
                                      final PlaybackEventContext context) {
        for (PlaybackQualityChangedEventListener listener : getListeners()) {
            listener.onAudioQualityChanged(indexBitrateForTrack, audioFormat, context);
        }
    }

    @Override
    public void onDynamicRangeChange(final boolean supportedDynamicRange) {
        // The flag is forwarded exactly as given, with no event context, unlike the video and
        // audio callbacks above.
        for (PlaybackQualityChangedEventListener listener : getListeners()) {
            listener.onDynamicRangeChange(supportedDynamicRange);
        }
    }
}
