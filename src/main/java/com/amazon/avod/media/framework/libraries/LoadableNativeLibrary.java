package com.amazon.avod.media.framework.libraries;

import java.util.List;

/**
 * A set of native libraries that the player loads together, in order.
 */
public interface LoadableNativeLibrary {
    /**
     * Called before any of the libraries is loaded.
     */
    void initialize();

    /**
     * @return the names of the native libraries (without "lib" prefix and ".so" suffix), in the
     *         order they have to be loaded
     */
    List<String> getLibraryNames();
}
