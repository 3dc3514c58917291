/*
 * Connects Java callers to a native MP4/DASH fragment parser. Each public method locks one shared
 * object, passes the buffer and its limit() to a static native method, and returns or converts the
 * result. The two parse overloads load and version-check the native library on first use, run the
 * native parse, and then wrap the buffer in a DashFragment that is given this instance for later
 * per-sample queries. The query methods only check that the buffer is non-null and never
 * initialize, so a parse must have run first. Encryption info arrives as raw bytes and is decoded
 * here into an IV and a list of encrypted regions.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.EventMessage;
import com.amazon.avod.content.smoothstream.Fragment;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.memory.DirectBuffer;
import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Mp4FragmentJni {

    /**
     * Becomes true only after initialize passes both the library-load wait and the version check.
     * It is read and written only under mSyncObject. If initialize throws, it stays false and the
     * next parse tries again.
     */
    private boolean mInitialized = false;
    /**
     * Lock taken by every public call on this instance, so its native parse and native queries
     * never overlap.
     */
    private final Object mSyncObject = new Object();

    private final PlaybackNativeLibrariesLoader mLibraryLoader;

    /**
     * Bit values that are OR'd into the trackStructure or behaviorFlags int given to the native
     * methods. For example, FLAGS_ADAPT_NALS | FLAGS_FAIL_CLOSED_ON_UNRECOGNIZED_BOXES is 3.
     */
    public static class BehaviorFlags {
        public static final int FLAGS_NONE = 0;
        public static final int FLAGS_ADAPT_NALS = 1;
        public static final int FLAGS_FAIL_CLOSED_ON_UNRECOGNIZED_BOXES = 2;
    }

    /**
     * initialize requires getNativeLibraryVersion() to equal this string exactly.
     */
    private static final String EXPECTED_LIBRARY_VERSION = "1.8";
    /**
     * Number of IV bytes read from the start of every encryption-info buffer, also passed on to
     * SampleEncryptionInfo.
     */
    private static final int INITIALIZATION_VECTOR_LENGTH_IN_BYTES = 8;

    public Mp4FragmentJni(@Nonnull final PlaybackNativeLibrariesLoader libraryLoader) {
        mLibraryLoader = Preconditions.checkNotNull(libraryLoader);
    }

    public void release() {
    }

    public void releaseFragment() {
    }

    /**
     * Parses the fragment natively and wraps it in a DashFragment.
     * @param bufferToParse DASH fragment
     * @param isSampleDataEncrypted passed through to the native parser and the fragment
     * @param trackStructure behavior flags passed to the native parser
     * @param clearTheDirectBuffer passed through to the created fragment
     * @return A fragment that you can get samples from.
     */
    public Fragment parse(@Nonnull DirectBuffer bufferToParse,
                          boolean isSampleDataEncrypted,
                          int trackStructure,
                          boolean clearTheDirectBuffer)
            throws ContentException{
        // A null buffer fails here, before the lock is taken and before any native call.
        Preconditions.checkNotNull(bufferToParse, "DirectBuffer can not be null");

        synchronized (mSyncObject) {
            // Lazy one-time setup. The first parse pays for waiting on library load and the
            // version check.
            if (!mInitialized) {
                initialize();
            }

            final ByteBuffer localBuffer = bufferToParse.getByteBufferForReading();
            // The native parser reads the buffer only up to limit(), not capacity().
            parse(localBuffer, localBuffer.limit(), isSampleDataEncrypted, trackStructure);

            // The fragment receives both the parsed ByteBuffer and its owning DirectBuffer
            // together with clearTheDirectBuffer, and its initialize() runs while the lock is
            // still held.
            return new DashFragment(this, localBuffer, isSampleDataEncrypted, trackStructure, bufferToParse, clearTheDirectBuffer).initialize();
        }
    }

    /**
     * Same steps as the DirectBuffer overload, except that there is no owning DirectBuffer, so
     * null is passed to DashFragment in its place.
     */
    public Fragment parse(@Nonnull ByteBuffer bufferToParse,
                          boolean isSampleDataEncrypted,
                          int trackStructure,
                          boolean clearTheDirectBuffer)
            throws ContentException {
        Preconditions.checkNotNull(bufferToParse, "ByteBuffer can not be null");

        synchronized (mSyncObject) {
            if (!mInitialized) {
                initialize();
            }
            parse(bufferToParse, bufferToParse.limit(), isSampleDataEncrypted, trackStructure);

            return new DashFragment(this, bufferToParse, isSampleDataEncrypted, trackStructure, null, clearTheDirectBuffer).initialize();
        }
    }

    public int getSampleCount(@Nonnull ByteBuffer data, int representation) {
        synchronized(mSyncObject) {
            // This only rejects null and cannot tell whether parse was run on this buffer. The
            // representation argument is passed as the native trackIndex.
            Preconditions.checkNotNull(data, "Need to call parse function first.");
            return getSampleCount(data, data.limit(), representation);
        }
    }

    public int getSampleSize(@Nonnull ByteBuffer data, int representation, int sampleIndex) {
        synchronized(mSyncObject) {
            Preconditions.checkNotNull(data, "Need to call parse function first.");
            return getSampleSize(data, data.limit(), representation, sampleIndex);
        }
    }

    public long getSampleDuration(@Nonnull ByteBuffer data, int representation, int sampleIndex) {
        synchronized(mSyncObject) {
            Preconditions.checkNotNull(data, "Need to call parse function first.");
            return getSampleDuration(data, data.limit(), representation, sampleIndex);
        }
    }

    public long getFragmentPresentationTime(@Nonnull final ByteBuffer data, int representation) {
        synchronized(mSyncObject) {
            Preconditions.checkNotNull(data, "Need to call parse function first.");
            return getFragmentPresentationTime(data, data.limit(), representation);
        }
    }

    public long getPresentationTime(@Nonnull final ByteBuffer data, int representation, int sampleIndex) {
        synchronized(mSyncObject) {
            Preconditions.checkNotNull(data, "Need to call parse function first.");
            return getPresentationTime(data, data.limit(), representation, sampleIndex);
        }
    }

    @Nullable
    public ByteBuffer getSampleData(@Nonnull ByteBuffer data, int representation, int sampleIndex) {
        synchronized(mSyncObject) {
            Preconditions.checkNotNull(data, "Need to call parse function first.");
            return getSampleData(data, data.limit(), representation, sampleIndex);
        }
    }

    @Nullable
    public SampleEncryptionInfo getEncryptionInfo(@Nonnull ByteBuffer data,
                                                  int representation,
                                                  int sampleIndex) {
        synchronized (mSyncObject) {
            Preconditions.checkNotNull(data, "Need to call parse function first.");
            // The native side returns null when the sample has no encryption info, and null is
            // then returned unchanged.
            final ByteBuffer directBuffer = getSampleEncryptionInfo(data, data.limit(), representation, sampleIndex);

            return directBuffer == null ? null : createSampleEncryptionInfo(directBuffer);
        }
    }

    public boolean isSampleRandomAccessPoint(@Nonnull ByteBuffer data, int representation, int sampleIndex) {
        synchronized(mSyncObject) {
            Preconditions.checkNotNull(data, "Need to call parse function first.");
            return isSampleRandomAccessPoint(data, data.limit(), representation, sampleIndex);
        }
    }

    @Nullable
    public ByteBuffer getPssh(@Nonnull ByteBuffer data, final boolean isSampleDataEncrypted, final int trackStructure) {
        synchronized(mSyncObject) {
            Preconditions.checkNotNull(data, "Need to call parse function first.");
            return getPssh(data, data.limit(), isSampleDataEncrypted, trackStructure);
        }
    }

    @Nullable
    public String getCodecPrivateData(@Nonnull final ByteBuffer data, final boolean isSampleDataEncrypted, final int trackStructure) {
        synchronized(mSyncObject) {
            Preconditions.checkNotNull(data, "Need to call parse function first.");
            // FLAGS_ADAPT_NALS is always added here. For example, trackStructure 2 becomes 3 and 0
            // becomes 1.
            return getCodecPrivateData(data, data.limit(), isSampleDataEncrypted, trackStructure | BehaviorFlags.FLAGS_ADAPT_NALS);
        }
    }

    @Nonnull
    public Collection<EventMessage> getEventMessages(@Nonnull final ByteBuffer data, final int trackStructure) {
        synchronized(mSyncObject) {
            Preconditions.checkNotNull(data, "Need to call parse function first.");
            EventMessage[] emsgs = getEventMessages(data, data.limit(), trackStructure);
            // A null native array becomes an empty list, so callers never get null. A non-null
            // array is wrapped as a fixed-size list backed by that array.
            if (emsgs == null) {
                return Collections.emptyList();
            }
            return Arrays.asList(emsgs);
        }
    }

    private void initialize() throws ContentException {
        // wait until the native libraries have been loaded
        if(!mLibraryLoader.waitForInitialization()) {
            // The flag stays false, so a later parse waits and checks again.
            throw new ContentException(ContentException.ContentError.ERROR_LOADING_NATIVE_LIBRARIES, "Failed to load the playback native libraries!");
        }

        // Make sure the version of the binary matches the version expected by the Java code
        final String nativeCodeVersion = getNativeLibraryVersion();
        PlayerDLog.logf("%s library: version %s, compile time %s", "AIVDash", nativeCodeVersion, getNativeCodeCompileTime());

        // A mismatch throws IllegalStateException after the versions are logged. mInitialized
        // stays false, so every later parse repeats the check.
        Preconditions.checkState(nativeCodeVersion.equals(EXPECTED_LIBRARY_VERSION),
                "FATAL DEPLOYMENT ERROR: This AIV app is built to run with version %s of the lib%s.so library, but version %s was found on this device",
                EXPECTED_LIBRARY_VERSION, "AIVDash", nativeCodeVersion);

        mInitialized = true;
    }

    /**
     * Returns null or an already-direct buffer as it is. A heap buffer is copied into a new direct
     * buffer of the same capacity. put copies from position to limit and leaves both buffers'
     * positions advanced. For example, a heap buffer with capacity 100, position 0 and limit 60
     * gives a direct buffer with capacity 100 and position 60, and the source position also ends
     * at 60.
     */
    public static ByteBuffer getDirectByteBuffer(ByteBuffer srcBuffer) {
        if (srcBuffer == null || srcBuffer.isDirect()) {
            return srcBuffer;
        }

        final ByteBuffer directBuffer = ByteBuffer.allocateDirect(srcBuffer.capacity());
        directBuffer.put(srcBuffer);
        return directBuffer;
    }

    /**
     * Expected layout: an 8-byte IV, then optionally an unsigned 16-bit region count, then 6-byte
     * entries, each holding a 16-bit clear count and a 32-bit encrypted count.
     */
    private static SampleEncryptionInfo createSampleEncryptionInfo(final ByteBuffer cencInfoBytes) {
        ((Buffer) cencInfoBytes).rewind();
        // Capacity, not limit, decides whether anything follows the IV.
        final int dataLength = cencInfoBytes.capacity();

        // Read the IV
        final byte[] ivBytes = new byte[INITIALIZATION_VECTOR_LENGTH_IN_BYTES] ;
        EncryptedBufferRegion[] encryptedBufferRegions = new EncryptedBufferRegion[0];
        // This throws BufferUnderflowException if fewer than 8 bytes are available.
        cencInfoBytes.get(ivBytes) ;

        // Reverse the byte order of the 8-byte IV
        for(int i = 0 ; i < 4 ; ++i) {
            byte byte1 = ivBytes[i] ;
            byte byte2 = ivBytes[7 - i] ;

            ivBytes[i] = byte2 ;
            ivBytes[7 - i] = byte1 ;
        }

        // Optional region list: a count followed by (clear bytes, encrypted bytes) pairs
        if (dataLength > INITIALIZATION_VECTOR_LENGTH_IN_BYTES && cencInfoBytes.remaining() >= 2) {
            // The mask reads the count as unsigned, so 0xFFFF gives 65535 rather than -1.
            final int declaredRegions = cencInfoBytes.getShort() & 0xFFFF;
            // Each region entry is a 2-byte clear count followed by a 4-byte encrypted count
            final int numRegions = Math.min(declaredRegions, cencInfoBytes.remaining() / 6);
            encryptedBufferRegions = new EncryptedBufferRegion[numRegions];

            int regionOffset = 0;
            int regionSize = 0;
            for (int i = 0; i < numRegions; i++) {
                int clear = cencInfoBytes.getShort() & 0xFFFF;
                int encrypted = cencInfoBytes.getInt();
                // The offset accumulates the clear bytes plus all earlier regions. For example,
                // entries (10,100) and (5,50) give regions at offset 10 with size 100 and at
                // offset 115 with size 50.
                regionOffset += clear;
                regionSize = encrypted;
                encryptedBufferRegions[i] = new EncryptedBufferRegion(regionOffset, regionSize);
                regionOffset += regionSize;
            }
        }

        // When there is no region list, the empty array from the start is passed.
        return new SampleEncryptionInfo(
                encryptedBufferRegions,
                ivBytes,
                INITIALIZATION_VECTOR_LENGTH_IN_BYTES);
    }

    /**
     * Failures in the native parse are reported as ContentException and reach the public parse
     * callers.
     */
    private static native void parse(ByteBuffer fragmentData, int limit, boolean isSampleDataEncrypted, int trackStructure) throws ContentException;

    private static native int getSampleCount(ByteBuffer fragmentData, int limit, int trackIndex);

    private static native int getSampleSize(ByteBuffer fragmentData, int limit, int trackIndex, int sampleIndex);

    private static native long getSampleDuration(ByteBuffer fragmentData, int limit, int trackIndex, int sampleIndex);

    private static native long getFragmentPresentationTime(ByteBuffer fragmentData, int limit, int trackIndex);

    private static native long getPresentationTime(ByteBuffer fragmentData, int limit, int trackIndex, int samleIndex);

    @Nullable
    private static native ByteBuffer getSampleData(ByteBuffer fragmentData, int limit, int trackIndex, int sampleIndex);

    @Nullable
    private static native ByteBuffer getSampleEncryptionInfo(final ByteBuffer data, int limit, int trackIndex, int sampleIndex);

    private static native boolean isSampleRandomAccessPoint(ByteBuffer fragmentData, int limit, int trackIndex, int sampleIndex);

    @Nullable
    private static native ByteBuffer getPssh(final ByteBuffer data, int limit, final boolean isSampleDataEncrypted, final int behaviorFlags);

    @Nullable
    private static native String getCodecPrivateData(final ByteBuffer data, int limit, final boolean isSampleDataEncrypted, final int behaviorFlags);

    @Nullable
    private static native EventMessage[] getEventMessages(final ByteBuffer data, int limit, final int behaviorFlags);

    private static native String getNativeLibraryVersion();

    private static native String getNativeCodeCompileTime();

}
