package com.amazon.avod.content.dash.quality.downloading.downloadsynchronizer;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;

/**
 * Keeps the audio and video downloads of a session close to each other in time: a stream that got too far ahead of
 * the other is held back.
 */
public interface DownloadSynchronizer {

    /**
     * Called when playback seeked, so both streams restart from the given time.
     */
    void onSeeked(long toTimeInNanos);

    /**
     * Called when a fragment finished downloading.
     */
    void onFragmentDownloaded(SmoothStreamingURI uri);

    /**
     * @return Whether the fragment may be downloaded now, without its stream getting too far ahead of the other.
     */
    boolean shouldDownload(SmoothStreamingURI uri);
}
