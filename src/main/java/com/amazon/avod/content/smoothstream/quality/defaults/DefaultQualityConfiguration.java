package com.amazon.avod.content.smoothstream.quality.defaults;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;

/**
 * Gives the quality levels a content session starts its streams with.
 */
public interface DefaultQualityConfiguration {

    /**
     * @return The quality the given audio stream starts with.
     */
    AudioQualityLevel getAudioQuality(ContentSessionContext sessionContext, StreamIndex audioStreamIndex);

    /**
     * @return The quality the session's video stream starts with.
     */
    VideoQualityLevel getVideoQuality(ContentSessionContext sessionContext);

    /**
     * @return The quality the given stream starts with: the video quality for a video stream, the audio quality
     *         for an audio stream.
     */
    QualityLevel getDefaultQualityLevel(ContentSessionContext sessionContext, StreamIndex streamIndex);
}
