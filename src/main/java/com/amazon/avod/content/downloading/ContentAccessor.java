package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.LocalContentState;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.playback.RendererLoopingMode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

// ContentAccessor abstracts the access of content (manifest and downloaded fragments) for playback.
public interface ContentAccessor extends LocalContentState {

    /** Gets the selector for the content URLs. */
    @Nonnull
    ContentUrlSelector getContentUrlSelector();

    /** The event dispatcher which is used to emit output events */
    EventDispatcher getEventDispatcher();

    /**
     * Start loading the content.
     * @throws ContentException thrown if the ContentAccessor cannot start.
     */
    void start(ContentSessionContext sessionContext) throws ContentException;

    /**
     * Stop loading the content.
     */
    void stop(boolean immediate);

    /**
     * Notifies the ContentAccessor that the content context has changed.
     */
    void onContentContextChanged();

    /**
     * Get the FragmentStream corresponding to the given URI.
     * @param smoothStreamingURI URI which indicates what kind of versioning, quality, timecode (or asset) is being requested
     * @return A {@link FragmentStreamRequestResult} or null if no fragment stream is available
     * @throws ContentException on downloading error
     */
    @Nullable
    FragmentStreamRequestResult getFragmentStream(SmoothStreamingURI smoothStreamingURI) throws ContentException;

    /**
     * Select and enable the stream for download.
     */
    void enableStream(@Nonnull final StreamType streamType, @Nonnull final StreamIndex streamIndex);

    /**
     * Disable download of a stream.
     */
    void disableStream(@Nonnull final StreamType streamType, @Nullable final StreamIndex streamIndex);

    /**
     * Restrict downloads to the given quality level.
     */
    void restrictToQuality(@Nonnull final QualityLevel quality,
                           @Nonnull final long bandwidth);

    /**
     * Set the looping mode used for rendering.
     */
    void setLoopingMode(@Nonnull final RendererLoopingMode mode);

    /**
     * Releases the given fragment stream.
     */
    void releaseFragment(@Nonnull final FragmentStreamRequestResult fragmentStreamRequestResult);

    /**
     * Seek to the given nanoseconds in playback time
     * @param nanos the nanoseconds into playback the seek should occur.
     */
    void seek(final long nanos);

    /**
     * Reports that the fragment stream for this URI was corrupt.
     */
    void notifyFragmentStreamCorrupt(SmoothStreamingURI uri);

    /**
     * Available time bounds are in nanoseconds. The stream type may be null.
     */
    long getLastAvailableTimeInNanos(@Nullable final StreamType streamType);
    long getFirstAvailableTimeInNanos(@Nullable final StreamType streamType);

    /**
     * Average video download bandwidth, in the Bps unit its name carries.
     */
    int getAverageVideoBandwidthBps();

    /**
     * Final teardown, separate from stop, which only halts loading.
     */
    void dispose();

    /**
     * Notify the content accessor that the "live point" has been updated.
     */
    void notifyLivePointUpdated(final long timestampNanos);

    boolean secondaryDownloadsAllowed();
}
