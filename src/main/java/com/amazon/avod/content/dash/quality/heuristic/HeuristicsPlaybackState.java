/*
 * Playback states, each fixed to an integer code from 0 to 3 that getValue exposes as a plain int.
 */
package com.amazon.avod.content.dash.quality.heuristic;

public enum HeuristicsPlaybackState {
    Playing(0),
    NotPlaying(1),
    Seeking(2),
    Buffering(3);

    private final int mValue;
    private HeuristicsPlaybackState(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return this.mValue;
    }
}
