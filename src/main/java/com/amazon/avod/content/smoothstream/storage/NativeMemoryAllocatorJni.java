/*
 * JNI bridge to a native memory allocator. begin first waits for the playback native libraries,
 * then initializes the native library, checks that its reported version matches
 * EXPECTED_LIBRARY_VERSION, and only then creates the native heap through initialize. end checks
 * the allocator, wiping freed allocations, and releases the heap. Allocation, freeing, mapping and
 * size queries are native calls that act on that heap. mHeapVersion rises on every begin and end,
 * so a caller holding an earlier value can tell the heap has since been restarted or shut down.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.inject.Inject;

public class NativeMemoryAllocatorJni implements MemoryAllocator {

    // Version of the native library this class is built against
    private static String EXPECTED_LIBRARY_VERSION = "2.5";
    private static native String getNativeLibraryVersion();
    private static native String getNativeCodeCompileTime();

    // Native context of this instance, managed by native code
    @SuppressWarnings("unused")
    private long mNativeContext;

    private final AtomicInteger mHeapVersion = new AtomicInteger(0);

    private static native void initNativeLibrary() throws MediaException;

    private final PlaybackNativeLibrariesLoader mLibraryLoader;

    @Inject
    public NativeMemoryAllocatorJni(final @Nonnull PlaybackNativeLibrariesLoader loader) {
        mLibraryLoader = Preconditions.checkNotNull(loader);
    }

    @Override
    public void begin(final int targetMemoryHeapSizeInBytes,
                      final float percentageHeapSize,
                      final int minHeapSizeInBytes,
                      final int maxHeapSizeInBytes,
                      final boolean debug) throws MediaException {
        // Incremented before anything that can throw, so the version changes even when begin then
        // fails. Example: a new instance reports 0, begin makes it 1, end makes it 2, and a second
        // begin makes it 3.
        mHeapVersion.incrementAndGet();

        // No native method can run until its library is loaded. A failed load therefore ends begin
        // with a ContentException before any native call is made.
        if (!mLibraryLoader.waitForInitialization()) {
            throw new ContentException(ContentException.ContentError.ERROR_LOADING_NATIVE_LIBRARIES, "Failed to load the playback native libraries!");
        }

        try {
            initNativeLibrary();
        } catch (MediaException e) {
            // A failure here is only logged, and begin still continues to the version check below.
            PlayerDLog.errorf("Native library initialization failed with: %s", e);
        }

        final String nativeVersion = getNativeLibraryVersion();
        PlayerDLog.logf("%s library: version %s, compile time %s", "AIVMemoryAllocator", nativeVersion, getNativeCodeCompileTime());
        // A version string other than the expected one makes checkState throw
        // IllegalStateException, and the heap is then not initialized.
        Preconditions.checkState(nativeVersion.equals(EXPECTED_LIBRARY_VERSION),
                "FATAL DEPLOYMENT ERROR: This AIV app is built to run with version %s of the lib%s.so library, but version %s was found on this device",
                EXPECTED_LIBRARY_VERSION, "AIVMemoryAllocator", nativeVersion);

        // The sizing arguments go straight to native code, which decides how the target,
        // percentage, minimum and maximum combine.
        this.initialize(targetMemoryHeapSizeInBytes, percentageHeapSize, minHeapSizeInBytes, maxHeapSizeInBytes, debug);
    }

    @Override
    public void end() throws MediaException {
        mHeapVersion.incrementAndGet();
        // The allocator check, with wiping of freed allocations, runs while the heap still exists,
        // before release tears it down.
        debugCheckAllocator(true);
        this.release();

    }

    @Override
    public int getHeapVersion() {
        return mHeapVersion.get();
    }

    private native void initialize(int targetMemoryHeapSizeInBytes,
                                   float percentageHeapSize,
                                   int minHeapSizeInBytes,
                                   int maxHeapSizeInBytes,
                                   boolean debug)
        throws MediaException;

    @Override
    public native long allocate(int size) throws MediaException;

    @Override
    public native void free(long handle) throws MediaException;

    private native void release() throws MediaException;

    @Override
    public native ByteBuffer map(long handle) throws MediaException;

    @Override
    public native void unmap(ByteBuffer buffer) throws MediaException;

    @Override
    public native int getAvailableSizeInBytes() throws MediaException;

    @Override
    public native int getHeapAllocatedSizeInBytes() throws MediaException;

    @Override
    public native int getHeapUsedSizeInBytes() throws MediaException;

    public native int debugCheckAllocator(boolean wipeFreedAllocations);
}
