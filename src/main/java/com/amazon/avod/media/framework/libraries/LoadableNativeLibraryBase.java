/*
 * Supplies an empty initialize, so a subclass only has to list its libraries in load order.
 */
package com.amazon.avod.media.framework.libraries;

/**
 * Base of the {@link LoadableNativeLibrary} implementations that need no preparation before
 * their libraries are loaded.
 */
public abstract class LoadableNativeLibraryBase implements LoadableNativeLibrary {
    @Override
    public void initialize() {
        // Nothing to prepare.
    }
}
