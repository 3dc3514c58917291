/*
 * Mutable holder for one playback state, starting at NotPlaying. The setter stores whatever it
 * gets, null included, with no synchronization.
 */
package com.amazon.avod.content.dash.quality.heuristic;

@Deprecated
public class HeuristicsSharedInfo {
    private HeuristicsPlaybackState mPlaybackState = HeuristicsPlaybackState.NotPlaying;

    public HeuristicsPlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    public void setPlaybackState(HeuristicsPlaybackState playbackState) {
        this.mPlaybackState = playbackState;
    }
}
