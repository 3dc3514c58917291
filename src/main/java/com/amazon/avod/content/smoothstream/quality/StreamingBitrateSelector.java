/*
 * Receives buffer size, streaming state and bandwidth updates, and returns download parameters for
 * each fragment.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;

public interface StreamingBitrateSelector {
    FragmentDownloadParameters getDownloadParameters(SmoothStreamingURI currentFragmentUri, int chunkDuration);
    void updateBufferSizeInNanos(long infoSize);
    void updateStreamState(StreamingState streamState);
    void updateBandwidth(int bpsEntropy, int dspTimestamp);
}
