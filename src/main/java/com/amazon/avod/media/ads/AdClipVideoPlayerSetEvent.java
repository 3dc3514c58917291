package com.amazon.avod.media.ads;

import javax.annotation.Nullable;

/**
 * Event emitted when an ad clip player is set.
 */
public class AdClipVideoPlayerSetEvent  {

    /**
     * Typed as Object, so receivers must cast it, and it may be null.
     */
    @Nullable
    private final Object mVideoPlayer;

    public AdClipVideoPlayerSetEvent(@Nullable final Object videoPlayer) {
        this.mVideoPlayer = videoPlayer;
    }

    @Nullable
    public Object getVideoPlayer() { return mVideoPlayer; }
}
