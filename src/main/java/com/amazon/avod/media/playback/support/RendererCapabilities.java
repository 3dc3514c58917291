/*
 * Holds four fixed flags describing what a renderer supports, and its constructor rejects an
 * inconsistent combination. NONE describes a renderer that supports none of the features.
 */
package com.amazon.avod.media.playback.support;

import com.google.common.base.Preconditions;

public class RendererCapabilities {

    /**
     * All flags are false, so this instance passes the background audio check in the constructor.
     */
    public static final RendererCapabilities NONE = new RendererCapabilities(false, false, false, false);
    
    private final boolean mIsAudioTrackRecreationSupported;
    private final boolean mIsVideoTrackRecreationSupported;
    private final boolean mIsBackgroundAudioPlaybackSupported;
    private final boolean mIsPlaybackSpeedAdjustmentSupported;
    
    
    public RendererCapabilities(final boolean isAudioTrackRecreationSupported,
            final boolean isVideoTrackRecreationSupported,
            final boolean isBackgroundAudioPlaybackSupported,
            final boolean isPlaybackSpeedAdjustmentSupported) {
        mIsAudioTrackRecreationSupported = isAudioTrackRecreationSupported;
        mIsVideoTrackRecreationSupported = isVideoTrackRecreationSupported;
        mIsBackgroundAudioPlaybackSupported = isBackgroundAudioPlaybackSupported;
        mIsPlaybackSpeedAdjustmentSupported = isPlaybackSpeedAdjustmentSupported;

        // Sanity check
        if (mIsBackgroundAudioPlaybackSupported) {
            // Background audio requires video track recreation. For example, the arguments (false,
            // false, true, false) make checkState throw IllegalStateException, so no such instance
            // can exist.
            Preconditions.checkState(mIsVideoTrackRecreationSupported,
                    "Background audio playback needs video track recreation support.");
        }
        
    }

    
    public boolean isAudioTrackRecreationSupported() {
        return mIsAudioTrackRecreationSupported;
    }
    
    public boolean isVideoTrackRecreationSupported() {
        return mIsVideoTrackRecreationSupported;
    }
    
    public boolean isBackgroundAudioPlaybackSupported() {
        return mIsBackgroundAudioPlaybackSupported;
    }
    
    public boolean isPlaybackSpeedAdjustmentSupported() {
        return mIsPlaybackSpeedAdjustmentSupported;
    }
}
