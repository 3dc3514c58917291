package com.amazon.avod.playback;

import com.amazon.avod.media.VideoResolution;

/**
 * PlaybackContentEventListener is a listener for events about the content being played.
 */
public interface PlaybackContentEventListener {

    /**
     * Called when the content's metadata becomes available.
     *
     * @param availableResolutions The resolutions the content is available in.
     * @param bitrateBpsSinceTitlePlaybackStart The bitrate in bits per second since the title's playback started.
     */
    void onContentMetadataAvailable(VideoResolution[] availableResolutions, double bitrateBpsSinceTitlePlaybackStart);

    /**
     * Called when the content is fully downloaded.
     */
    void onContentDownloaded();
}
