package com.amazon.avod.content.smoothstream.quality;

/**
 * Notified when the quality cap that a {@link HighFrameRateQualityHolderInterface} holds changes.
 */
public interface QualityCappingUpdateListener {

    /**
     * Called after the quality cap changed.
     */
    void update();
}
