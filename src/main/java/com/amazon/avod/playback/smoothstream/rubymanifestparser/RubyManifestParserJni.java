package com.amazon.avod.playback.smoothstream.rubymanifestparser;

import com.amazon.avod.content.ContentException;

/**
 * JNI class for the native manifest parser library.
 */
class RubyManifestParserJni {

    // Make sure to update this value whenever you update the version of the native library.
    static final String EXPECTED_LIBRARY_VERSION = "1.3";

    /**
     * Compared exactly against EXPECTED_LIBRARY_VERSION before the first parse.
     */
    native String getLibraryVersion();

    /**
     * Returns a native manifest handle. The parser treats 0 as failure.
     */
    native long parseBufferModed(byte[] buffer, int bufferIndex, int length, boolean useNativeMemory) throws ContentException;

    // Manifest APIs
    native long[] getManifestMetaData(long handle);

    native int getNumAvailableStreams(long handle);

    native long getStreamIndexHandleAtIndex(long handle, int index);

    native long getProtectionHeaderHandle(long handle);

    /**
     * Frees the native manifest. It is called only from RubyManifest.finalize, after which that
     * handle and any handles derived from it must not be used.
     */
    native void release(long handle);

    // StreamIndex APIs
    native String[] getStreamIndexMetaData(long handle);

    native int getNumChunks(long handle);

    /**
     * Returns [timeStamp, duration] for the chunk at index.
     */
    native long[] getChunkMetaData(long handle, int index);

    native int getNumQualityLevels(long handle);

    native long getQualityLevelHandleAtIndex(long handle, int index);

    native int getDisplayWidth(long handle);

    native int getDisplayHeight(long handle);

    // QualityLevel APIs
    native int[] getQualityLevelIntMetaData(long handle);

    native String[] getQualityLevelStrMetaData(long handle);

    native int[] getAudioQualityLevelIntMetaData(long handle);

    native boolean[] getAudioQualityLevelBooleanMetadata(long handle);

    native int[] getVideoQualityLevelMetaData(long handle);

    // Protection header APIs
    native String[] getProtectionHeaderMetaData(long handle);

}
