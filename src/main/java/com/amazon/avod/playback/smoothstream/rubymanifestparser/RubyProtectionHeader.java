package com.amazon.avod.playback.smoothstream.rubymanifestparser;

import com.amazon.avod.playback.smoothstream.ProtectionHeader;

/**
 * Implementation of {@link ProtectionHeader} read from the native manifest parser.
 */
class RubyProtectionHeader implements ProtectionHeader {
    private final String mSystemID;
    private final String mEncodedProtectionData;

    /**
     * Use static method newProtectionHeaderFromHandle instead.
     * @param systemID System ID determined in SmoothStreaming manifest.
     * @param encodedProtectionData Opaque encoded protection data.
     */
    RubyProtectionHeader(final String systemID, final String encodedProtectionData) {
        mSystemID = systemID;
        mEncodedProtectionData = encodedProtectionData;
    }

    /**
     * Metadata layout is [systemID, encodedProtectionData]. Both strings are stored as returned,
     * with no decoding.
     */
    static ProtectionHeader newProtectionHeaderFromHandle(final long handle,
                                                          final RubyManifestParserJni jni) {
        final String[] metaData = jni.getProtectionHeaderMetaData(handle);
        return new RubyProtectionHeader(metaData[0], metaData[1]);
    }

    @Override
    public String getSystemID() {
        return mSystemID;
    }

    @Override
    public String getEncodedProtectionData() {
        return mEncodedProtectionData;
    }
}
