package com.amazon.avod.media.ads;

import javax.annotation.Nullable;

/**
 * Event dispatched when ad clip player is unset.
 */

public class AdClipVideoPlayerUnsetEvent {

    /**
     * Typed as Object and possibly null, so receivers must check and cast it.
     */
    @Nullable
    private final Object mVideoPlayer;

    public AdClipVideoPlayerUnsetEvent(@Nullable final Object videoPlayer) {
        this.mVideoPlayer = videoPlayer;
    }

    @Nullable
    public Object getVideoPlayer() { return mVideoPlayer; }
}
