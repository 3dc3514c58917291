/*
 * Reports a new video aspect ratio along with the playback position at which it changed, which is
 * passed to the playback event base.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;

/**
 * Event that's fired when the video aspect ratio has been changed
 */
public class VideoAspectRatioChangeEvent extends PlaybackEvent {
    private final double mAspectRatio;

    public VideoAspectRatioChangeEvent(@Nonnull final TimeSpan playbackPosition, final double aspectRatio) {
        super(playbackPosition);
        // Stored as given, with no range or sign check.
        mAspectRatio = aspectRatio;
    }

    public double getAspectRatio() {
        return mAspectRatio;
    }
}
