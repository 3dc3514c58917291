/*
 * Native library descriptor whose getLibraryNames builds a new one-element list naming the
 * heuristics library on every call, so callers can modify it freely.
 */
package com.amazon.avod.playerheuristics;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibraryBase;
import com.google.common.collect.Lists;

import java.util.List;

public class PlayerHeuristicsNativeLibrary extends LoadableNativeLibraryBase {
    public static final String HEURISTICS_NATIVE_LIBRARY_NAME = "AIVHeuristics";

    @Override
    public List<String> getLibraryNames() {
        return Lists.newArrayList(HEURISTICS_NATIVE_LIBRARY_NAME);
    }
}
