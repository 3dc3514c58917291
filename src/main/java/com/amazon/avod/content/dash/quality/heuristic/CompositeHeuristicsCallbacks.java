/*
 * Lets one Heuristics engine serve several streams. The engine calls back with a stream index, and
 * each per-stream query is routed to the HeuristicsCallbacks registered for that index. An
 * unregistered index logs a warning and returns a fixed fallback value instead of throwing.
 * setDownloadTaskAdapters must run before any other method, because it creates the routing map
 * that every lookup and addDownloadTaskAdapter use. start and cancel tie the engine's lifecycle to
 * the download tasks held by the parent class.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.dash.quality.downloading.ConcurrentFragmentDownloaderDash;
import com.amazon.avod.content.smoothstream.downloading.CompositeDownloadTask;
import com.amazon.avod.content.smoothstream.downloading.DownloadTaskAdapter;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Drives a single {@link Heuristics} instance and forwards its callbacks to the {@link HeuristicsCallbacks}
 * registered for each stream index.
 */
public class CompositeHeuristicsCallbacks extends CompositeDownloadTask implements HeuristicsCallbacks {
    private final Heuristics mHeuristics;
    /**
     * Null until setDownloadTaskAdapters replaces it with a copy of the caller's map, so later
     * changes to the caller's map do not affect routing.
     */
    private Map<Integer, HeuristicsCallbacks> mCompositeFragmentDownloader;
    /**
     * Serves the queries that take no stream index, averageBandwidthBps and
     * overridePlaybackConfigsCallback. It stays null until setDownloadTaskAdapters runs.
     */
    private HeuristicsCallbacks mFirstCallbacks = null;

    public CompositeHeuristicsCallbacks(@Nonnull final  Heuristics heuristics) {
        mHeuristics = Preconditions.checkNotNull(heuristics, "heuristics");
    }

    /**
     * Adds one stream after setup. It registers the index with the engine, then routes it.
     * Re-adding an index replaces its earlier callbacks.
     */
    public void addDownloadTaskAdapter(@Nonnull final StreamIndex streamIndex,
                                       @Nonnull final ConcurrentFragmentDownloaderDash fragmentDownloaderDashHeuristics
    ) throws ContentException {
        int streamIndexValue = streamIndex.getIndex();
        mHeuristics.setStreamIndex(streamIndexValue, 0);
        // Dereferences the routing map, so this needs setDownloadTaskAdapters to have run first.
        mCompositeFragmentDownloader.put(streamIndexValue, fragmentDownloaderDashHeuristics);
    }

    public void setDownloadTaskAdapters(@Nonnull final List<DownloadTaskAdapter> downloadTaskAdapters,
                                        @Nonnull final Map<Integer, HeuristicsCallbacks> haStreamHandleToDownloadTaskAdapter) throws ContentException {
        // The task list goes to the parent class. The callbacks map below is kept separately, so
        // routing depends only on that map.
        super.setDownloadTasks(downloadTaskAdapters);

        // store the map used to get HeuristicsCallbacks from a stream index
        mCompositeFragmentDownloader = new HashMap<>(Preconditions.checkNotNull(haStreamHandleToDownloadTaskAdapter, "callbacks"));
        // HashMap iteration order is unspecified, so which stream's callbacks become the shared
        // ones is not fixed by index. An empty map makes next() throw NoSuchElementException after
        // the map has already been replaced.
        mFirstCallbacks = mCompositeFragmentDownloader.values().iterator().next();
        
        // register every stream index with the heuristics engine
        for (int streamIndex: mCompositeFragmentDownloader.keySet()) {
            // Every routed stream is registered with the engine, with 0 as the second argument, as
            // in addDownloadTaskAdapter.
            mHeuristics.setStreamIndex(streamIndex, 0);
        }
    }

    @Override
    public boolean cancelDownload(final int streamIndex, final int fragmentIndex, final long sequenceId) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            // An unknown stream reports false without forwarding anything.
            return false;
        }

        return inner.cancelDownload(streamIndex, fragmentIndex, sequenceId);
    }

    @Override
    public long startDownload(final int streamIndex, final int fragmentIndex, final int qualityIndex, final long bytesInPacket, final long packetId, final FragmentType fragmentType) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            // Unknown streams get -2L here, which differs from the -1L returned by the time and
            // size queries below.
            return -2L;
        }

        return inner.startDownload(streamIndex, fragmentIndex, qualityIndex, bytesInPacket, packetId, fragmentType);
    }

    @Override
    public long bufferedDuration(final int streamIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            // The buffer queries fall back to 0 for an unknown stream, not -1.
            return 0;
        }

        return inner.bufferedDuration(streamIndex);
    }

    @Override
    public long maxAvailableBufferDuration(final int streamIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            return 0;
        }

        return inner.maxAvailableBufferDuration(streamIndex);
    }

    @Override
    public long availableBufferSize(final int streamIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            return 0;
        }

        return inner.availableBufferSize(streamIndex);
    }

    @Override
    public int missingFragment(final int streamIndex, final int fragmentIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            // The int-valued fragment and stream queries fall back to -1 for an unknown stream.
            return -1;
        }

        return inner.missingFragment(streamIndex, fragmentIndex);
    }

    @Override
    public int highestQualityObtained(final int streamIndex, final int fragmentIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            return -1;
        }

        return inner.highestQualityObtained(streamIndex, fragmentIndex);
    }

    @Override
    public int consumptionHead(final int streamIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            return -1;
        }

        return inner.consumptionHead(streamIndex);
    }

    @Override
    public int streamBehavior(final int streamIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            return -1;
        }

        return inner.streamBehavior(streamIndex);
    }

    @Override
    public long fragmentStartTime(final int streamIndex, final int fragmentIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            // fragmentStartTime, fragmentDurationTime and fragmentSize return -1L for an unknown
            // stream. For fragmentSize, this equals Heuristics.INVALID_FRAGMENT_SIZE.
            return -1L;
        }

        return inner.fragmentStartTime(streamIndex, fragmentIndex);
    }

    @Override
    public long fragmentDurationTime(final int streamIndex, final int fragmentIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            return -1L;
        }

        return inner.fragmentDurationTime(streamIndex, fragmentIndex);
    }

    @Override
    public int fragmentQualityCount(final int streamIndex, final int fragmentIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            return -1;
        }

        return inner.fragmentQualityCount(streamIndex, fragmentIndex);
    }

    @Override
    public int fragmentBitrate(final int streamIndex, final int fragmentIndex, final int qualityIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            return -1;
        }

        return inner.fragmentBitrate(streamIndex, fragmentIndex, qualityIndex);
    }

    @Override
    public List<Integer> filteredFragmentBitrates(final int streamIndex, final int fragmentIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            // Returns an empty list, never null, so callers can iterate over it without a check.
            return Collections.emptyList();
        }

        return inner.filteredFragmentBitrates(streamIndex, fragmentIndex);
    }

    @Override
    public long fragmentSize(final int streamIndex, final int fragmentIndex, final int qualityIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            return -1L;
        }

        return inner.fragmentSize(streamIndex, fragmentIndex, qualityIndex);
    }

    @Override
    public int fragmentCount(final int streamIndex) {
        HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            return -1;
        }

        return inner.fragmentCount(streamIndex);
    }

    @Override
    public int averageBandwidthBps() {
        // Bandwidth is not tracked per stream, so the shared first callbacks answer. Before setup,
        // the result is -1.
        if (mFirstCallbacks == null) {
            PlayerDLog.warnf("No callback found. Callbacks might not be initialized");
            return -1;
        }
        return mFirstCallbacks.averageBandwidthBps();
    }

    @Override
    public int streamType(final int streamIndex) {
         HeuristicsCallbacks inner = mCompositeFragmentDownloader.get(streamIndex);
        if (inner == null) {
            PlayerDLog.warnf("Unexpected streamIndex: %s", streamIndex);
            return -1;
        }

        return inner.streamType(streamIndex);
    }

    @Override
    public void overridePlaybackConfigsCallback(@Nonnull final Map<String, String> config) {
        // A config override reaches only the shared first callbacks. Before setup, it is dropped
        // with a warning.
        if (mFirstCallbacks == null) {
            PlayerDLog.warnf("No callback found. Callbacks might not be initialized");
            return;
        }
        mFirstCallbacks.overridePlaybackConfigsCallback(config);
    }

    @Override
    public void start() {
        // The parent's tasks start before the engine is resumed.
        super.start();

        try {
            mHeuristics.resume();
        } catch (ContentException e) {
            // The failure is logged and not rethrown, so start returns normally after super.start
            // has run.
            PlayerDLog.exceptionf(e, "Failed to start the heuristics engine");
        }
    }

    @Override
    public void cancel() {
        try {
            // The engine is paused and released before the parent cancels its tasks. If pause
            // throws, release is skipped, but super.cancel still runs.
            mHeuristics.pause();
            mHeuristics.release();
        } catch (ContentException e) {
            PlayerDLog.exceptionf(e, "Failed to stop the heuristics engine");
        }

        super.cancel();
    }
}
