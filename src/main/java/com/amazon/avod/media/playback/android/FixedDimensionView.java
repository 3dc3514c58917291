package com.amazon.avod.media.playback.android;

/**
 * Interface implemented by views on which the video content is rendered by AndroidVideoSurface.
 */
public interface FixedDimensionView {
    /**
     * Maximum change in aspect ratio that can be involved in conforming the player presentation region
     * to the video aspect ratio, expressed as a fraction of the original value.
     */
    float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    /**
     * Sets the specified fixed dimensions (width and height) for the view.
     */
    void setFixedDimensions(final int width, final int height);

    /**
     * Instructs the view to fit the video, while ensuring the aspect ratio distortion is within the maximum allowed offset
     */
    void setFitToScreen(final boolean applyFitToScreen);
}
