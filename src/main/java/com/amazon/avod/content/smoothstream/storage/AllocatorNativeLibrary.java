/*
 * Supplies the one native library name, NATIVE_ALLOCATOR_LIBRARY, through getLibraryNames, which
 * builds a new single-item list on every call.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibraryBase;
import com.google.common.collect.Lists;

import java.util.List;

public class AllocatorNativeLibrary extends LoadableNativeLibraryBase {
    public static final String NATIVE_ALLOCATOR_LIBRARY = "AIVMemoryAllocator";
    
    @Override
    public List<String> getLibraryNames() {
        return Lists.newArrayList(NATIVE_ALLOCATOR_LIBRARY);
    }
}
