package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibraryBase;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Provides the names of the DASH native libraries.
 */
public class DashNativeLibrary extends LoadableNativeLibraryBase {
    /**
     * Name of the Dash native library.
     */
    public static final String DASH_NATIVE_LIBRARY_NAME = "AIVDash";

    @Override
    public List<String> getLibraryNames() {
        // Returns a new list on each call, so callers may change it.
        return Lists.newArrayList(DASH_NATIVE_LIBRARY_NAME);
    }

}
