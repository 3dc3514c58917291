package com.amazon.avod.media.framework;

/**
 * A part of the media system that is initialized once, while the media system initializes.
 */
public interface MediaComponent {
    /**
     * Called once by the media system during its initialization.
     */
    void initialize();
}
