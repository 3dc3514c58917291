package com.amazon.avod.playback;

import com.amazon.avod.ads.api.live.LiveAdEndInfo;
import com.amazon.avod.ads.api.live.LiveAdStartInfo;

import javax.annotation.Nonnull;

/**
 * Listener for live ads.
 */
public interface LiveAdEventListener {
    /**
     * Callback for when a new ad start signal occurs.
     *
     * @param liveAdStartInfo the set of information regarding the start of this ad.
     */
    void onReceiveLiveAdStart(@Nonnull final LiveAdStartInfo liveAdStartInfo);

    /**
     * Callback for when a new ad end signal occurs.
     *
     * @param liveAdEndInfo the set of information regarding the end of this ad.
     */
    void onReceiveLiveAdEnd(@Nonnull final LiveAdEndInfo liveAdEndInfo);

    /**
     * Callback for when an AIS signal is received.
     */
    void onReceiveAisSignal();
}
