package com.amazon.avod.content.smoothstream.streamstate;

/**
 * Observes the state of a stream registered through {@link StreamReaderState#registerObserver}. Callbacks run
 * without the stream state's lock held.
 */
public interface StreamStateObserver {

    /**
     * Called when the state of the stream changed, e.g. fragments were downloaded or released.
     */
    void onStreamStateChanged();

    /**
     * Called when the consumption position of the stream changed immediately, e.g. after a seek.
     */
    void onStreamPositionChanged();
}
