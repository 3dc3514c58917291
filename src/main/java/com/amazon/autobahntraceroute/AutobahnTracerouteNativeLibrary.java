package com.amazon.autobahntraceroute;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibraryBase;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Native library for autobahn traceroute native code library.
 */
public class AutobahnTracerouteNativeLibrary extends LoadableNativeLibraryBase {

    /**
     * Autobahn traceroute native library name.
     */
    public static final String AUTOBAHN_TRACEROUTE_NATIVE_LIBRARY_NAME = "AutobahnTraceroute";

    /**
     * A new mutable list is built on each call, so a caller that changes it does not affect later
     * calls.
     */
    @Override
    public List<String> getLibraryNames() {
        return Lists.newArrayList(AUTOBAHN_TRACEROUTE_NATIVE_LIBRARY_NAME);
    }
}
