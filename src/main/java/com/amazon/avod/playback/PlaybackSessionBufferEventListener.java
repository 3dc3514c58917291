package com.amazon.avod.playback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Listener interface to listen to buffering related events. Note that these events are best effort. */
public interface PlaybackSessionBufferEventListener {
    
    /** Callback indicating playback is buffering */
    void onBufferStart(@Nonnull final PlaybackBufferEventType playbackBufferEventType,
                       @Nonnull final PlaybackEventContext eventContext,
                       @Nullable final BufferingAnalysis bufferingAnalysis);
    /** Callback indicating buffering is ongoing */
    void onBufferProgress(float timeTakenToBuffer);
    /** Callback indicating buffering has ended */
    void onBufferEnd(PlaybackBufferEventType playbackBufferEventType, PlaybackEventContext eventContext);

}
