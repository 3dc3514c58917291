package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;

import javax.annotation.Nullable;

/**
 * Adds the download side to StreamReaderState: picking the next fragment to fetch, recording
 * committed downloads and reporting obtained bitrates. A null from getNextRequest means nothing is
 * left at the present quality, not that the stream is complete on disk.
 */
public interface StreamDownloaderState extends StreamReaderState {
    /**
     * Returns the next URI needed for playback, contingent on their absence from the stream
     * (before even requesting them from the kernel) and the bitrate at which they can be downloaded.
     * If an existing URI is in the requested quality but is damaged, the URI is not recognized
     * as existing.
     *
     * @return The next SmoothStreamingURI that should be requested from the kernel.  If the object
     *         doesn't exist, it probably means that the given stream has no downloading left
     *         to do for the present quality level.
     */
    @Nullable
    SmoothStreamingURI getNextRequest();

    /**
     * Returns whether the given URI should be downloaded.
     *
     * @param uri
     *            The kernel URI that was most recently enqued.
     * @return Whether the content associated with uri should be downloaded.
     */
    boolean shouldDownloadUri(SmoothStreamingURI uri);

    /**
     * Returns the highest quality bitrate obtained for the given on-disk URI.
     *
     * @param onDiskUri The SmoothStreamingURI object to inspect.
     * @return The obtained quality bitrate, in bits per second.
     */
    int getHighestObtainedQualityBitrate(SmoothStreamingURI onDiskUri);

    /**
     * This should be called to notify that a given URI was downloaded and committed to disk.
     *
     * @param piece The smooth streaming URI request that was downloaded.
     */
    void onSuccessfulDownload(SmoothStreamingURI piece);

    /**
     * Returns whether the given URI has been downloaded.
     * @param onDiskUri The SmoothStreamingURI object that is currently considered
     *                  in the queue.
     * @return Whether the URI has been downloaded.
     */
    boolean isUriDownloaded(SmoothStreamingURI onDiskUri);

    /**
     * Release any resources held by this.
     */
    void dispose();
}
