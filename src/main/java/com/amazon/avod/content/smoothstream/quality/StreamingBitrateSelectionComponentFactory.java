/*
 * Creates the component sets that pick qualities for streamed and downloaded video and audio, each
 * told whether frames are dropped during startup.
 */
package com.amazon.avod.content.smoothstream.quality;

public interface StreamingBitrateSelectionComponentFactory {

    StreamingBitrateSelectionComponentSet newVideoComponentSet(boolean dropFramesDuringStartup);

    StreamingBitrateSelectionComponentSet newAudioComponentSet(boolean dropFramesDuringStartup);

    StreamingBitrateSelectionComponentSet newDownloadVideoComponentSet(boolean dropFramesDuringStartup);

    StreamingBitrateSelectionComponentSet newDownloadAudioComponentSet(boolean dropFramesDuringStartup);

}
