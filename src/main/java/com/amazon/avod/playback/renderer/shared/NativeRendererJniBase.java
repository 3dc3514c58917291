package com.amazon.avod.playback.renderer.shared;

import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

/**
 * Encapsulation of the native renderer functionality.
 */
public abstract class NativeRendererJniBase {

    /**
     * Ensures that there can only be one native renderer owner at a time.
     */
    private static final Semaphore SINGLE_ACCESS_SEMAPHORE = new Semaphore(1, true);

    /**
     * Used to acquire the single-access semaphore.
     *
     * @return True if the semaphore was acquired, otherwise false.
     */
    public static boolean acquireOwnership() {
        try {
            // Blocks until the single permit is free; the semaphore is fair, so waiters get it in
            // arrival order.
            SINGLE_ACCESS_SEMAPHORE.acquire();

            return true;
        } catch (final InterruptedException e) {
            PlayerDLog.exceptionf(e, "Acquiring the single-access semaphore");
            // Restores the interrupt flag for the caller. A false return means no permit is held
            // and releaseOwnership must not follow.
            Thread.currentThread().interrupt();
        }
        return false;
    }

    /**
     * Release the single-access semaphore. Note that this method should only be
     * called when {@link #acquireOwnership()} has been called previously and returned true.
     */
    public static void releaseOwnership() {
        // Semaphore.release does not check who acquired; an unmatched call raises the permit count
        // above one and lets two owners in at once.
        SINGLE_ACCESS_SEMAPHORE.release();
    }

    /**
     * Returns the value NativeRendererBase.initialize passes back as the renderer instance number.
     */
    protected abstract int createRenderer(long maxAudioSamples, long maxVideoSamples, int audioCodecType, int videoCodecType,
                                          boolean isDrmProtected)
                                          throws PlaybackException, OutOfMemoryError;

    /**
     * Check to see what version of the audio/video library you are running, and compare with what we are expecting.
     * <p>
     * @param libraryName Name of the .so library we're going to check
     * @throws IllegalStateException if the library versions do not match
     */
    protected void checkNativeLibraryVersion(final String libraryName) {
        final String nativeLibraryVersion = getNativeLibraryVersion();
        final String expectedLibraryVersion = getExpectedLibraryVersion();

        PlayerDLog.logf("%s library: version %s, compile time %s",
                libraryName, nativeLibraryVersion, getNativeCodeCompileTime());

        // Versions must match exactly. A mismatch throws IllegalStateException, and a null native
        // version throws NullPointerException.
        Preconditions.checkState(nativeLibraryVersion.equals(expectedLibraryVersion),
                "FATAL DEPLOYMENT ERROR: This AIV app is built to run with version %s of the lib%s.so library, but version %s was found on this device",
                expectedLibraryVersion, libraryName, nativeLibraryVersion);
    }

    /**
     * The native audio/video library version this app expects.
     *
     * @return expected native audio/video library version
     */
    protected abstract String getExpectedLibraryVersion();

    /**
     * Pull the currently loaded native audio/video library version.
     *
     * @return currently loaded native audio/video library version
     */
    protected abstract String getNativeLibraryVersion();

    /**
     * Pull the currently loaded native audio/video library compile time.
     *
     * @return currently loaded native audio/video library compile time
     */
    protected abstract String getNativeCodeCompileTime();

    /**
     * Receives the raw encryption bytes from configureDecryption, which calls waitForSetDrmHeader
     * right after.
     */
    public abstract void setDrmHeader(byte[] spcHeader) throws PlaybackException, OutOfMemoryError;

    public abstract ByteBuffer getStatisticsBuffer();

    public abstract ByteBuffer allocateCyclicAudioBuffer(int size) throws OutOfMemoryError;

    public abstract ByteBuffer allocateCyclicVideoBuffer(int size) throws OutOfMemoryError;

    /**
     * Called from dispose on the executor thread, after the stream handlers are flushed.
     */
    protected abstract void terminateRenderer();

    public abstract int getWritableAudioRegion(int size) throws PlaybackException;

    public abstract int getWritableVideoRegion(int size) throws PlaybackException;

    public abstract void queueSample(
            final boolean isLast,
            final int offset,
            final int size,
            final int numSamples,
            final int sampleIndex,
            final long presentationTimeout,
            final long decodeTimeNanos,
            final int rendererTrackFlags)
                throws PlaybackException;

    public abstract void queueToSampleMetaDataList(
            final SampleMetadata metaData,
            final boolean isLast,
            final int offset,
            final int size,
            final int numSamples,
            final long presentationTimeout,
            final long decodeTimeNanos,
            final int rendererTrackFlags)
                throws PlaybackException;

    public abstract void pauseRenderer() throws PlaybackException;

    public abstract void resumeRenderer() throws PlaybackException;

    public abstract void flushRenderer() throws PlaybackException;

    public abstract void setEndOfStream();

    public abstract void setVideoRegion(int fromLeft, int fromTop, int width, int height) throws PlaybackException;

    public abstract void waitForSetDrmHeader() throws PlaybackException;
}
