/*
 * Declares the downloader that fetches fragments for one stream, observing stream state and acting
 * as a fragment download controller. initialize receives the session context, stream index, stream
 * state and listener, with the bitrate selector and heuristics allowed to be null, while start,
 * stop and dispose control its lifetime. The default getDownloadType tags each requested URI as
 * either an init fragment or an ordinary fragment.
 */
package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.downloading.DownloadEventsListener;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelector;
import com.amazon.avod.content.smoothstream.streamstate.StreamDownloaderState;
import com.amazon.avod.content.smoothstream.streamstate.StreamStateObserver;
import com.amazon.avod.content.urlvending.DownloadType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Responsible for downloading Fragments for one stream.
 */
public interface ConcurrentFragmentDownloader extends StreamStateObserver, FragmentDownloadController {
    public abstract void initialize(
            ContentSessionContext contentSessionContext,
            StreamIndex streamIndex,
            StreamDownloaderState streamState,
            @Nullable StreamingBitrateSelector streamingBitrateSelector,
            DownloadEventsListener listener,
            @Nullable Heuristics heuristics
    );

    public abstract int getBandwidthBps();

    public abstract boolean hasUpdatesForContentView();

    public abstract boolean hasDownloadErrors();

    public abstract void start();

    public abstract void stop();

    public abstract void dispose();

    @Nonnull
    default DownloadType getDownloadType(@Nonnull final SmoothStreamingURI requestedURI) {
        // Decided only by isInitFragment on the URI; every other request, whatever its stream,
        // counts as a plain fragment.
        if (requestedURI.isInitFragment()) {
            return DownloadType.INIT_FRAGMENT;
        } else {
            return DownloadType.FRAGMENT;
        }
    }
}
