/*
 * Forwards SIMID media events to an ad clip player, doing nothing when the player is null. It also
 * throttles time updates against the last time posted. The current time is set on the player on
 * every call, but a time update is posted only when the time has moved by at least the configured
 * frequency; resetLastIvaTimeUpdateInMs sets that baseline back to 0.
 */
package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.playback.config.IvaServerConfig;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidPlayer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class IvaLiveEventing {

    private final long mIvaLiveTimeUpdateInMs;
    /**
     * Ad-relative time, in milliseconds, of the last posted time update. It is 0 after
     * construction or reset.
     */
    private long mLastIvaTimeUpdateInMs;

    public IvaLiveEventing() {
        mIvaLiveTimeUpdateInMs = IvaServerConfig.getInstance().getMediaTimeUpdateFrequencyInMilliseconds();
        mLastIvaTimeUpdateInMs = 0L;
    }

    public void resetLastIvaTimeUpdateInMs() {
        mLastIvaTimeUpdateInMs = 0L;
    }

    public void postMediaPause(@Nullable final AdClipSimidPlayer player) {
        if (player != null) {
            player.postMediaPause();
        }
    }

    public void postMediaPlay(@Nullable final AdClipSimidPlayer player) {
        if (player != null) {
            player.postMediaPlay();
        }
    }

    public void postMediaPlaying(@Nullable final AdClipSimidPlayer player) {
        if (player != null) {
            player.postMediaPlaying();
        }
    }
    /**
     * The check uses the absolute change, so a jump backward also posts. For example, with a
     * frequency of 250 and a last post at 1000, a call at 1200 only sets 1.2 seconds, while a call
     * at 1250 posts 1.25 seconds and moves the baseline to 1250.
     */
    public void postMediaTimeUpdate(@Nullable final AdClipSimidPlayer player, final long adRelChildTimeInMs) {
        final long currentTimeDelta = Math.abs(adRelChildTimeInMs - mLastIvaTimeUpdateInMs);

        if (player != null) {
            final double adClipCurrentTimeInSecs = ((double) adRelChildTimeInMs) / 1000.0;
            player.setAdRelativeCurrentTime(adClipCurrentTimeInSecs);

            if (currentTimeDelta >= mIvaLiveTimeUpdateInMs) {
                player.postMediaTimeUpdate(adClipCurrentTimeInSecs);
                mLastIvaTimeUpdateInMs = adRelChildTimeInMs;
            }
        }
    }

    public void postMediaStalled(@Nullable final AdClipSimidPlayer player) {
        if (player != null) {
            player.postMediaStalled();
        }
    }

    public void postMediaEnded(@Nullable final AdClipSimidPlayer player) {
        if (player != null) {
            player.postMediaEnded();
        }
    }

    public void playerLog(@Nullable final AdClipSimidPlayer player, @Nonnull final String msg) {
        if (player != null) {
            player.playerLog(msg);
        }
    }

    public void fatalError(@Nullable final AdClipSimidPlayer player, @Nonnull final AdInfoErrorCode error) {
        if (player != null) {
            player.fatalError(error);
        }
    }
}
