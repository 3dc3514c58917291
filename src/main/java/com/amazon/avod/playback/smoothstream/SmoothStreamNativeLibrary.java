/*
 * Names the single native library, AIVSmoothStream, that the loadable-library base class loads for
 * smooth streaming.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibraryBase;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * The native smooth-streaming library (the manifest parser behind
 * {@link com.amazon.avod.playback.smoothstream.rubymanifestparser.RubyManifestParserJni}), loaded with the other
 * playback native libraries.
 */
public class SmoothStreamNativeLibrary extends LoadableNativeLibraryBase {
    public static final String SMOOTH_STREAM_NATIVE_LIBRARY_NAME = "AIVSmoothStream";

    @Override
    public List<String> getLibraryNames() {
        // A new one-element list is built on each call, so a caller that changes it does not
        // affect other callers.
        return Lists.newArrayList(SMOOTH_STREAM_NATIVE_LIBRARY_NAME);
    }
}
