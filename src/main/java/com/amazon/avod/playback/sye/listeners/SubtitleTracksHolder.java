/*
 * Records whether SYE has ever reported at least one closed caption channel.
 */
package com.amazon.avod.playback.sye.listeners;

import com.amazon.sye.ChannelIndex;
import com.amazon.sye.player.playerListeners.OnAvailableClosedCaptionChannels;

import java.util.Set;

/**
 * A simple holder to store the subtitle tracks
 */
public class SubtitleTracksHolder implements OnAvailableClosedCaptionChannels {

    private boolean mHasSubtitle = false;

    @Override
    public void onAvailableClosedCaptionChannels(final Set<ChannelIndex> set) {
        // Only sets the flag; a later null or empty set leaves a true value unchanged.
        if (set != null && !set.isEmpty()) {
            mHasSubtitle = true;
        }
    }

    public boolean hasSubtitle() {
        return mHasSubtitle;
    }
}
