/*
 * Wraps a native manifest handle and exposes it as a Manifest. Version, duration and time scale
 * are copied out once in the constructor. Stream indices and the protection header are fetched
 * through JNI on first request and cached after that. The handle is released in finalize, so it
 * stays valid while this object is reachable.
 */
package com.amazon.avod.playback.smoothstream.rubymanifestparser;

import com.amazon.avod.playback.smoothstream.Manifest;
import com.amazon.avod.playback.smoothstream.ProtectionHeader;
import com.amazon.avod.playback.smoothstream.StreamIndex;

/**
 * Implementation of a Manifest backed by the native manifest parser.
 */
class RubyManifest implements Manifest {
    private final long mManifestHandle;
    private final RubyManifestParserJni mJni;
    private final int mMajorVersion;
    private final int mMinorVersion;
    private final long mDuration;
    /**
     * Null until the first getAvailableStreams call fills it; later calls return the same array.
     */
    private StreamIndex[] mStreamIndices = null;
    private ProtectionHeader mProtectionHeader = null;
    private final long mTimeScale;

    /**
     * Creates an instance of Manifest.
     *
     * @param manifestHandle handle to manifest in native memory.
     * @param jni JNI to access native library.
     */
    RubyManifest(final long manifestHandle, final RubyManifestParserJni jni) {
        super();
        mManifestHandle = manifestHandle;
        mJni = jni;

        // Metadata order is major version, minor version, duration, time scale; the versions are
        // narrowed from long to int.
        final long[] manifestMetaData = mJni.getManifestMetaData(manifestHandle);
        mMajorVersion = (int)manifestMetaData[0];
        mMinorVersion = (int)manifestMetaData[1];
        mDuration = manifestMetaData[2];
        mTimeScale = manifestMetaData[3];
    }

    @Override
    public int getMajorVersion() {
        return mMajorVersion;
    }

    @Override
    public int getMinorVersion() {
        return mMinorVersion;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public StreamIndex[] getAvailableStreams() {
        // Lazy and unsynchronized: the first call builds one RubyStreamIndex per native stream. A
        // stream count of zero gives an empty, non-null array that is still cached.
        if (mStreamIndices == null) {
            final int numAvailableStreams = mJni.getNumAvailableStreams(mManifestHandle);
            mStreamIndices = new StreamIndex[numAvailableStreams];

            for (int i = 0; i < numAvailableStreams; i++) {
                final long indexHandle = mJni.getStreamIndexHandleAtIndex(mManifestHandle, i);
                // Every stream index gets the manifest-level time scale; it is not read per
                // stream.
                mStreamIndices[i] = new RubyStreamIndex(indexHandle, mJni, mTimeScale);
            }
        }
        return mStreamIndices;
    }

    @Override
    public ProtectionHeader getProtectionHeader() {
        // Lazily built on first call from the native protection header handle and then reused.
        if (mProtectionHeader == null) {
            final long protectionHeaderHandle = mJni.getProtectionHeaderHandle(mManifestHandle);
            mProtectionHeader = RubyProtectionHeader.newProtectionHeaderFromHandle(
                    protectionHeaderHandle, mJni);
        }
        return mProtectionHeader;
    }

    @Override
    public long getTimeScale() {
        return mTimeScale;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs after super.finalize, when the garbage collector reclaims this object; this is the
        // only place the manifest handle is released.
        mJni.release(mManifestHandle);
    }
}
