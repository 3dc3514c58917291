/*
 * Declares what a quality heuristic can ask of the player and tell it to do. Queries are keyed by
 * stream index and, where relevant, fragment index and quality: stream kind and behaviour,
 * fragment counts, sizes, bitrates and timing, buffer levels, the consumption head and average
 * bandwidth. Commands start and cancel fragment downloads and push config overrides.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public interface HeuristicsCallbacks {
    int streamBehavior(int streamIndex);
    int streamType(int streamIndex);

    int fragmentCount(int streamIndex);
    long fragmentSize(int streamIndex, int fragmentIndex, int quality);
    int fragmentQualityCount(int streamIndex, int fragmentIndex);
    int fragmentBitrate(int streamIndex, int fragmentIndex, int quality);

    long fragmentStartTime(int streamIndex, int fragmentIndex);
    long fragmentDurationTime(int streamIndex, int fragmentIndex);

    long bufferedDuration(int streamIndex);
    long availableBufferSize(int streamIndex);
    long maxAvailableBufferDuration(int streamIndex);

    int missingFragment(int streamIndex, int startFragmentIndex);

    int highestQualityObtained(int streamIndex, int fragmentIndex);

    /**
     * Returns a long handle for the started download; cancelDownload takes that handle back
     * together with the quality and fragment index.
     */
    long startDownload(
            int streamIndex,
            int fragmentIndex,
            int quality,
            long start,
            long end,
            FragmentType fragmentType);
    boolean cancelDownload(int quality, int fragmentIndex, long downloadHandle);

    int averageBandwidthBps();

    int consumptionHead(int streamIndex);

    List<Integer> filteredFragmentBitrates(final int fragmentIndex, final int streamIndex);

    void overridePlaybackConfigsCallback(@Nonnull final Map<String, String> newConfigs);

    // WARNING:
    // DO NOT transfer or use startDownload()'s return value. You must ALWAYS use this value
    // in cancelDownload() callback.
    long DOWNLOAD_HANDLE_VALUE_INTERNAL_ERROR = -2;
    /**
     * These handle codes are negative and distinct from each other, running from -2 down to -5
     * with the internal-error one above.
     */
    long DOWNLOAD_HANDLE_VALUE_FRAGMENT_DOWNLOADED = -3;
    long DOWNLOAD_HANDLE_VALUE_FRAGMENT_DOWNLOADING = -4;
    long DOWNLOAD_HANDLE_VALUE_CALLBACK_STOPPED = -5;

    int NOT_FOUND_BITRATE = 1;
}
