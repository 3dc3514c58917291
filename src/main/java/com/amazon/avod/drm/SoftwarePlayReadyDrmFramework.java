/*
 * Implements DrmFramework by forwarding license challenges, license responses, rights queries and
 * sample decryption to native methods, each of which reports failure as a nonzero status or a null
 * result. A single mutex guards two pieces of state: whether the native system has been
 * provisioned, and the latch of the latest header request. Every licensing call first rejects
 * schemes other than PLAYREADY, then provisions lazily through configure(). It then turns native
 * failures into DrmLicensingException, while the header and decryption helpers throw
 * PlayReadyException. Setting a header is split in two: setPlayReadyHeader hands the native call
 * to a single worker thread, and waitForSetPlayReadyHeader blocks until it finishes.
 */
package com.amazon.avod.drm;

import android.content.Context;

import com.amazon.avod.drm.playready.PlayReadyException;
import com.amazon.avod.drm.playready.SoftwarePlayReadyInitialization;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.playback.support.DrmFramework;
import com.amazon.avod.media.playback.support.LicenseChallenge;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The software PlayReady DRM framework: license challenges, license processing, rights queries and
 * sample decryption run in the native software PlayReady library (AIVPlayReadyLicensing), which
 * this class binds to. The DRM system is provisioned (system directory and license store) on the
 * first {@link #configureDrm()}.
 */
public class SoftwarePlayReadyDrmFramework implements DrmFramework {
    /**
     * Upper bound on how long waitForSetPlayReadyHeader blocks. After it expires the caller gets
     * an exception, but the worker may still be inside the native call.
     */
    private static final long SET_HEADER_TIMEOUT_SECONDS = 30;
    /**
     * Reported by getMaxSessionCount.
     */
    private static final int MAX_SESSION_COUNT = 1;

    private final Context mContext;
    private final FileSystem mFileSystem;
    private final PlaybackNativeLibrariesLoader mNativeLibrariesLoader;
    /**
     * A single thread runs header calls one at a time, in the order they were submitted.
     */
    private final ExecutorService mHeaderExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guards mIsConfigured and mSetHeaderLatch, and serializes provisioning so that concurrent
     * first callers initialize the native system only once.
     */
    private final Object mMutex = new Object();

    /** Read and written by the native library. */
    @SuppressWarnings("unused")
    private long mNativeContext;
    /**
     * Set only after native initialization returns 0, so a failed attempt is retried on the next
     * configureDrm call.
     */
    private boolean mIsConfigured;
    /**
     * Volatile because it is flipped and read from different threads without the mutex. It starts
     * out enabled.
     */
    private volatile boolean mAreDrmClientCallsEnabled = true;
    @Nullable
    private CountDownLatch mSetHeaderLatch;
    @Nullable
    private volatile PlayReadyException mSetHeaderError;

    public SoftwarePlayReadyDrmFramework(@Nonnull final Context context, @Nonnull final FileSystem fileSystem,
            @Nonnull final PlaybackNativeLibrariesLoader nativeLibrariesLoader) {
        mContext = Preconditions.checkNotNull(context, "context");
        mFileSystem = Preconditions.checkNotNull(fileSystem, "fileSystem");
        mNativeLibrariesLoader = Preconditions.checkNotNull(nativeLibrariesLoader, "nativeLibrariesLoader");
    }

    @Override
    public void initialize() {
        // The native DRM system is set up on the first configureDrm(), when playback needs it.
    }

    /**
     * Loads and provisions the native DRM system, once.
     *
     * @throws PlayReadyException if the native library is missing or provisioning fails
     */
    protected void configureDrm() throws PlayReadyException {
        // A second caller blocks here until the first finishes, then returns through the
        // mIsConfigured check. If the first caller failed, the second one retries.
        synchronized (mMutex) {
            if (mIsConfigured) {
                return;
            }
            // Provisioning cannot start until the native library loader reports success. A false
            // result fails this call without marking anything configured.
            if (!mNativeLibrariesLoader.waitForInitialization()) {
                throw new PlayReadyException("Software PlayReady native library not loaded",
                        LicenseError.SOFTWARE_PLAYREADY_INITIALIZATION);
            }
            final SoftwarePlayReadyInitialization initialization = SoftwarePlayReadyInitialization.initialize(mContext, mFileSystem);
            // Any nonzero status counts as failure. The status is only put into the message; the
            // error code is the fixed initialization error.
            final int status = nativeInitialize(initialization.getSystemDirectoryPath(), initialization.getLicenseStorePath());
            if (status != 0) {
                throw new PlayReadyException("Software PlayReady failed to initialize, status " + status,
                        LicenseError.SOFTWARE_PLAYREADY_INITIALIZATION);
            }
            mIsConfigured = true;
        }
    }

    /**
     * Starts binding the PlayReady header (the stream's init data) to the decryptor; the native
     * call runs on a worker thread and {@link #waitForSetPlayReadyHeader()} waits for it.
     */
    protected void setPlayReadyHeader(@Nonnull final byte[] header) throws PlayReadyException {
        Preconditions.checkNotNull(header, "header");
        // The latch is created before taking the lock and published under it, so a waiter always
        // sees either the previous latch or this complete one.
        final CountDownLatch latch = new CountDownLatch(1);
        synchronized (mMutex) {
            // The check and the latch swap happen under the same lock. A request made before
            // provisioning throws and leaves the previous latch and error untouched.
            if (!mIsConfigured) {
                throw new PlayReadyException("Software PlayReady is not configured", LicenseError.SOFTWARE_PLAYREADY_INITIALIZATION);
            }
            mSetHeaderLatch = latch;
            mSetHeaderError = null;
        }
        mHeaderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A nonzero status is recorded as an error whose code comes from
                    // LicenseError.fromErrorCode(status).
                    final int status = nativeSetPlayReadyHeader(header);
                    if (status != 0) {
                        mSetHeaderError = new PlayReadyException("Setting the PlayReady header failed, status " + status,
                                LicenseError.fromErrorCode(status));
                    }
                } catch (final RuntimeException | UnsatisfiedLinkError e) {
                    mSetHeaderError = new PlayReadyException(e.getMessage(), LicenseError.SOFTWARE_PLAYREADY_INITIALIZATION, e);
                } finally {
                    // Counting down in finally releases the waiter on every path. Because
                    // countDown happens after the error is written, the waiter's later read of
                    // mSetHeaderError sees that write.
                    latch.countDown();
                }
            }
        });
    }

    /**
     * @throws PlayReadyException if setting the header failed, timed out or was never started
     */
    protected void waitForSetPlayReadyHeader() throws PlayReadyException {
        final CountDownLatch latch;
        synchronized (mMutex) {
            // Only the latch reference is read under the lock. The wait itself happens outside the
            // lock, so setPlayReadyHeader and configureDrm are not blocked for up to 30 seconds.
            latch = mSetHeaderLatch;
        }
        if (latch == null) {
            throw new PlayReadyException("No PlayReady header was set", LicenseError.SOFTWARE_PLAYREADY_INITIALIZATION);
        }
        try {
            if (!latch.await(SET_HEADER_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new PlayReadyException("Timed out setting the PlayReady header", LicenseError.SOFTWARE_PLAYREADY_INITIALIZATION);
            }
        } catch (final InterruptedException e) {
            // Restores the interrupt flag that await cleared, so code further up the stack can
            // still see the interruption.
            Thread.currentThread().interrupt();
            throw new PlayReadyException("Interrupted setting the PlayReady header", LicenseError.SOFTWARE_PLAYREADY_INITIALIZATION, e);
        }
        // Reached only after the latch has been released, so this value is the worker's final
        // result for the latest header request.
        final PlayReadyException error = mSetHeaderError;
        if (error != null) {
            throw error;
        }
    }

    /**
     * @return a native (direct) buffer of at least the given size for a sample of the given type
     */
    @Nonnull
    public ByteBuffer getSampleBuffer(@Nonnull final SampleType sampleType, final int size) throws PlayReadyException {
        // The sample type crosses into native code as its ordinal, so the native side depends on
        // SampleType's declaration order. A null buffer means native allocation failed.
        final ByteBuffer buffer = nativeGetSampleBuffer(sampleType.ordinal(), size);
        if (buffer == null) {
            throw new PlayReadyException(String.format("No native buffer of size %d for %s", size, sampleType),
                    LicenseError.SOFTWARE_PLAYREADY_NATIVE_BUFFER_ALLOCATION_FAILURE);
        }
        return buffer;
    }

    /**
     * Decrypts, in place, the sample held in the native buffer (sample data, padding to the aligned
     * length, then the encryption metadata).
     */
    public void decrypt(@Nonnull final SampleType sampleType, @Nonnull final ByteBuffer nativeBuffer,
            final int alignedLength, final int size) throws PlayReadyException {
        // The buffer is decrypted in place; the caller keeps reading the same native buffer
        // afterwards.
        final int status = nativeDecrypt(sampleType.ordinal(), nativeBuffer, alignedLength, size);
        if (status != 0) {
            throw new PlayReadyException("Software PlayReady decryption failed, status " + status, LicenseError.fromErrorCode(status));
        }
    }

    @Nonnull
    @Override
    public LicenseChallenge generateLicenseChallenge(@Nonnull final String sessionId, @Nonnull final DrmScheme drmScheme,
            final boolean isOffline) throws DrmLicensingException {
        // The scheme is checked before configure(), so an unsupported scheme fails without
        // provisioning the native system.
        checkScheme(drmScheme);
        configure();
        final byte[] challenge = nativeGenerateLicenseChallenge(sessionId);
        // Both a null and a zero-length challenge are treated as the same failure.
        if (challenge == null || challenge.length == 0) {
            throw new DrmLicensingException(LicenseError.GENERATE_CHALLENGE_FAILURE, "Empty license challenge", drmScheme);
        }
        return new LicenseChallenge(challenge);
    }

    @Nullable
    @Override
    public String processLicenseResponse(@Nonnull final String sessionId, @Nonnull final DrmScheme drmScheme,
            @Nullable final byte[] response, final boolean isOffline) throws DrmLicensingException {
        checkScheme(drmScheme);
        configure();
        // This check runs after configure(), so even an empty response triggers provisioning
        // first.
        if (response == null || response.length == 0) {
            throw new DrmLicensingException(LicenseError.PROCESS_RESPONSE_FAILURE, "Empty license response", drmScheme);
        }
        // The response bytes are decoded as UTF-8 because the native call takes a String.
        final int status = nativeProcessLicenseResponse(new String(response, StandardCharsets.UTF_8));
        if (status != 0) {
            throw new DrmLicensingException(LicenseError.fromErrorCode(status), "Processing the license response failed", drmScheme);
        }
        // Software PlayReady keeps licenses in its own store; there is no key set id.
        return null;
    }

    @Nullable
    @Override
    public Map<String, Object> getRights(@Nonnull final String sessionId, @Nullable final String contentId,
            @Nonnull final DrmScheme drmScheme, final boolean isOffline) throws DrmLicensingException {
        checkScheme(drmScheme);
        configure();
        // Native rights arrive as a flat array that alternates keys and values.
        final String[] keysAndValues = nativeGetRights(sessionId);
        if (keysAndValues == null) {
            throw new DrmLicensingException(LicenseError.QUERY_RIGHTS_FAILURE, "No rights returned", drmScheme);
        }
        final Map<String, Object> rights = new HashMap<>();
        // The loop condition i + 1 < length drops an unpaired trailing key: ["a", "1", "b", "2",
        // "c"] becomes {a=1, b=2}. A repeated key keeps its later value, and an empty array gives
        // an empty map.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            rights.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return rights;
    }

    @Override
    public void removeRights(@Nonnull final String sessionId, @Nullable final String contentId,
            @Nonnull final DrmScheme drmScheme) throws DrmLicensingException {
        checkScheme(drmScheme);
        configure();
        final int status = nativeRemoveRights(sessionId);
        // Unlike the other native calls, every nonzero status maps to the same
        // LICENSE_DELETE_FAILURE, and the status appears only in the message.
        if (status != 0) {
            throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE, "Removing rights failed, status " + status, drmScheme);
        }
    }

    @Override
    public void removeAllRights(@Nonnull final Set<String> sessionIds) throws DrmLicensingException {
        // Stops at the first session whose removal throws, leaving the sessions after it, in the
        // set's iteration order, with their rights in place.
        for (final String sessionId : sessionIds) {
            removeRights(sessionId, null, DrmScheme.PLAYREADY);
        }
    }

    @Override
    public void enableDrmClientCalls() {
        // These three methods only store and report the volatile flag.
        mAreDrmClientCallsEnabled = true;
    }

    @Override
    public void disableDrmClientCalls() {
        mAreDrmClientCallsEnabled = false;
    }

    @Override
    public boolean areDrmClientCallsEnabled() {
        return mAreDrmClientCallsEnabled;
    }

    @Nonnull
    @Override
    public DrmSecurityLevel getDrmSecurityLevel() {
        // A fixed level, returned without any native query.
        return DrmSecurityLevel.SL_150;
    }

    @Override
    public int getMaxSessionCount() {
        return MAX_SESSION_COUNT;
    }

    @Nonnull
    @Override
    public List<DrmScheme> getSupportedDrmSchemes() {
        return ImmutableList.of(DrmScheme.PLAYREADY);
    }

    @Override
    public boolean supportsChallengeReplay() {
        // Reporting false tells callers not to replay an earlier challenge with this framework.
        return false;
    }

    @Nonnull
    @Override
    public DrmScheme getCurrentDrmScheme() {
        return DrmScheme.PLAYREADY;
    }

    /**
     * Adapts configureDrm for the DrmFramework methods: the PlayReadyException is logged and
     * rethrown as a DrmLicensingException that keeps its error code, message and cause.
     */
    private void configure() throws DrmLicensingException {
        try {
            configureDrm();
        } catch (final PlayReadyException e) {
            PlayerDLog.exceptionf(e, "Software PlayReady is unavailable");
            throw new DrmLicensingException(e.getErrorCode(), e.getMessage(), e, DrmScheme.PLAYREADY);
        }
    }

    private static void checkScheme(@Nonnull final DrmScheme drmScheme) throws DrmLicensingException {
        // Any scheme other than PLAYREADY, even one supported elsewhere, is rejected with
        // UNKNOWN_PLAYREADY_ERROR.
        if (drmScheme != DrmScheme.PLAYREADY) {
            throw new DrmLicensingException(LicenseError.UNKNOWN_PLAYREADY_ERROR,
                    "Software PlayReady does not support " + drmScheme, drmScheme);
        }
    }

    /**
     * The int-returning native methods report 0 for success. Callers treat any other value as a
     * failure, and nullable returns signal failure by null.
     */
    private native int nativeInitialize(@Nonnull String systemDirectoryPath, @Nonnull String licenseStorePath);

    private native int nativeSetPlayReadyHeader(@Nonnull byte[] header);

    @Nullable
    private native ByteBuffer nativeGetSampleBuffer(int sampleType, int size);

    private native int nativeDecrypt(int sampleType, @Nonnull ByteBuffer buffer, int alignedLength, int size);

    @Nullable
    private native byte[] nativeGenerateLicenseChallenge(@Nonnull String base64Header);

    private native int nativeProcessLicenseResponse(@Nonnull String response);

    @Nullable
    private native String[] nativeGetRights(@Nonnull String base64Header);

    private native int nativeRemoveRights(@Nonnull String sessionId);
}
