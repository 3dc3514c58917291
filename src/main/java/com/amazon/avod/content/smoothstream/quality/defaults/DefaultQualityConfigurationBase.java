/*
 * Routes a stream to the video or audio getter that subclasses implement, so subclasses supply
 * only those two methods and inherit the dispatch.
 */
package com.amazon.avod.content.smoothstream.quality.defaults;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;

/**
 * Base of the {@link DefaultQualityConfiguration}s: picks the default level of a stream by its type.
 */
public abstract class DefaultQualityConfigurationBase implements DefaultQualityConfiguration {

    @Override
    public QualityLevel getDefaultQualityLevel(final ContentSessionContext sessionContext, final StreamIndex streamIndex) {
        // Video is tested before audio. A stream that is neither throws IllegalArgumentException
        // naming its type rather than returning null.
        if (streamIndex.isVideo()) {
            return getVideoQuality(sessionContext);
        }
        if (streamIndex.isAudio()) {
            return getAudioQuality(sessionContext, streamIndex);
        }
        throw new IllegalArgumentException("No default quality level for stream type " + streamIndex.getType());
    }
}
