package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;

/**
 * One step of a {@link StreamingBitrateSelectionComponentSet}: given the state of the stream and the quality
 * suggested by the steps before it, it suggests the quality to download next.
 */
public interface StreamingBitrateSelectionComponent {

    /**
     * Prepares the component for the content session it selects qualities for.
     */
    void initialize(ContentSessionContext context);

    /**
     * @param state The state of the stream the fragment is selected for.
     * @param suggestion The quality suggested by the previous components.
     * @return The quality this component suggests.
     */
    QualityLevel selectQuality(StreamingBitrateSelectionState state, QualityLevel suggestion);
}
