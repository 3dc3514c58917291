package com.amazon.avod.drm;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.os.SystemClock;

import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.config.LicensingConfig;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.DrmFramework;
import com.amazon.avod.media.playback.support.LicenseChallenge;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides access to the PlayReady license acquisition capabilities of the Android
 * DRM framework.
 */
public class AndroidDrmFramework implements
    DrmFramework,
    DrmManagerClient.OnEventListener,
    DrmManagerClient.OnInfoListener,
    DrmManagerClient.OnErrorListener {

    /**
     * Name of the trace section representing the creation of the DRM manager
     * client object.
     */
    public static final String DRM_CREATE_LICENSE_MANAGER = "drmCreateLicenseManager";

    /**
     * License challenges of this size or smaller are treated as encoded error codes.
     */
    private static final int MINIMUM_LICENSE_CHALLENGE_SIZE = 32;

    /**
     * Provides access to the DRM client to perform licensing operations.
     */
    private DrmManagerClient mDrmClient = null;

    /**
     * Background thread pool for delegating work from the main thread.
     */
    private final ExecutorService mExecutorService;

    /**
     * Synchronization object for protecting the PlayReady API event notification state.
     */
    private final Object mProcessDrmInfoSyncObject = new Object();

    /**
     * State that threads waiting for notification that PlayReady has
     * delivered the event check.
     */
    private LicenseAcquisitionState mLicenseAcquisitionState = LicenseAcquisitionState.IDLE;

    /**
     * Since the DRM client framework's callback mechanism doesn't allow any way of
     * passing any info about the specific error that occured, store that information
     * in our own retrievable state instead.
     */
    private LicenseError mMostRecentLicenseError = null;

    /**
     * Whether this implementation can safely suport challenge replay.
     */
    private boolean mIsChallengeReplaySupported;

    /**
     * Whether the DRM manager client has been created yet.
     */
    private boolean mIsDrmManagerClientCreated = false;

    /**
     * Synchronization object for synchronizing access to the PlayReady DRM library.
     */
    private final Object mDrmLock = new Object();

    /**
     * Dependency injection overrides for internal PlayReady functionality.
     */
    private final DrmManagerClientFactory mDrmManagerClientFactory;
    private final DrmInfoRequestFactory mDrmInfoRequestFactory;
    private final DrmInfoFactory mDrmInfoFactory;

    /**
     * Verifies we aren't hijacking the drm service from people other than the player
     * by disabling calls to it.
     */
    volatile private boolean mDrmCallsDisabled = false;

    private final MediaProfiler mMediaProfiler;
    private final Context mContext;
    private final LicensingConfig mLicensingConfig;

    /**
     * The MediaSystem configuration object.
     */
    private final MediaSystemSharedDependencies mMediaSystemSharedDependencies;

    /**
     * The session ID for continuously used PlayReady sessions.
     */
    private String mPlayReadySessionId;

    /**
     * Possible states involving license acquisition via the PlayReady APIs
     * {@link #processLicenseResponse(String, DrmScheme, byte[], boolean)} and
     * {@link #onEvent(DrmManagerClient, DrmEvent)}.
     */
    private enum LicenseAcquisitionState {
        /**
         * No license acquisition attempt is currently in progress.
         */
        IDLE,

        /**
         * The {@link AndroidDrmFramework#processLicenseResponse(String, DrmScheme, byte[], boolean)}
         * method is waiting for the callback indicating license acquisition success.
         */
        WAITING_FOR_RESPONSE,

        /**
         * PlayReady has processed the license response and stored it in the drm store.
         */
        PROCESSED_RESPONSE,

        /**
         * PlayReady encountered an error processing the license response.
         */
        FAILED_TO_PROCESS_RESPONSE
    }

    /**
     * This constructor is package-private so the DRM factories, config and shared dependencies can
     * be replaced. The public constructor uses the default factories and singletons.
     */
    AndroidDrmFramework(
            @Nonnull final Context context,
            @Nonnull final MediaProfiler mediaProfiler,
            @Nonnull final ExecutorService executorService,
            @Nonnull final LicensingConfig licensingConfig,
            @Nonnull final DrmManagerClientFactory drmManagerClientFactory,
            @Nonnull final DrmInfoRequestFactory drmInfoRequestFactory,
            @Nonnull final DrmInfoFactory drmInfoFactory,
            @Nonnull final MediaSystemSharedDependencies sharedDependencies) {
        mDrmManagerClientFactory = Preconditions.checkNotNull(drmManagerClientFactory, "drmManagerClientFactory");
        mDrmInfoRequestFactory = Preconditions.checkNotNull(drmInfoRequestFactory, "drmInfoRequestFactory");
        mDrmInfoFactory = Preconditions.checkNotNull(drmInfoFactory, "drmInfoFactory");
        mContext = Preconditions.checkNotNull(context, "context");
        mLicensingConfig = Preconditions.checkNotNull(licensingConfig, "licensingConfig");
        mMediaProfiler = Preconditions.checkNotNull(mediaProfiler, "mediaProfiler");
        mExecutorService = Preconditions.checkNotNull(executorService, "executorService");
        mMediaSystemSharedDependencies = Preconditions.checkNotNull(sharedDependencies, "mediaSystemSharedDependencies");
    }

    public AndroidDrmFramework(
            @Nonnull final Context context,
            @Nonnull final MediaProfiler mediaProfiler,
            @Nonnull final ExecutorService executorService) {
        this(context,
                mediaProfiler,
                executorService,
                LicensingConfig.getInstance(),
                new DrmManagerClientFactory(),
                new DrmInfoRequestFactory(),
                new DrmInfoFactory(),
                MediaSystemSharedDependencies.getInstance());
    }

    /**
     * Calls the given callable only if DRM calls are enabled.
     */
    private <T> T callHoldingDrmLock(final DrmCallable<T> drmCallable) throws DrmLicensingException {

        // Java monitors are reentrant, so the nested callHoldingDrmLock and runHoldingDrmLock
        // calls in getRights, removeRights and generateLicenseChallenge run on the same thread
        // without deadlocking. Each nested call repeats the disabled check and the client check.
        synchronized (mDrmLock) {
            if (mDrmCallsDisabled) {
                throw new DrmLicensingException(LicenseError.AIV_DRM_FRAMEWORK_BUSY,
                        "Playback is currently in progress, so the DRM framework plugin cannot be used.");
            }
            // The client is created lazily under the lock. A DRM call made before the background
            // creation from initialize has run pays the creation cost itself.
            ensureDrmClientAvailable();
            return drmCallable.call();
        }
    }

    /**
     * Runs the given runnable only if DRM calls are enabled.
     */
    private void runHoldingDrmLock(final DrmRunnable drmRunnable) throws DrmLicensingException {

        synchronized (mDrmLock) {
            if (mDrmCallsDisabled) {
                throw new DrmLicensingException(LicenseError.AIV_DRM_FRAMEWORK_BUSY,
                        "Playback is currently in progress, so the DRM framework plugin cannot be used.");
            }
            ensureDrmClientAvailable();
            drmRunnable.run();
        }
    }

    @Override
    public void initialize() {
        // Replay support is known only after initialize; before that, supportsChallengeReplay
        // reports false.
        mIsChallengeReplaySupported = mLicensingConfig.isAndroidDrmFrameworkChallengeReplaySupported()
            && !mMediaSystemSharedDependencies.isSDKPlayer();
        PlayerDLog.logf("AndroidDrmFramework: Challenge replay support=%s", mIsChallengeReplaySupported);
        // The client is created on the executor so its cost stays off the calling thread. If calls
        // are disabled by then, creation waits for the first DRM call after re-enabling.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized(mDrmLock) {
                    if (mDrmCallsDisabled) {
                        return;
                    }
                    ensureDrmClientAvailable();
                }
            }
        });
    }

    @Override
    public void disableDrmClientCalls() throws DrmLicensingException {
        // This needs mDrmLock, so it blocks until any in-flight DRM call has finished, including a
        // pending license-response wait.
        synchronized (mDrmLock) {
            // Reset the acquisition state even if calls were already disabled.
            mLicenseAcquisitionState = LicenseAcquisitionState.IDLE;
            if (mDrmCallsDisabled) {
                // A second disable throws, so each successful disable must be paired with one
                // enableDrmClientCalls.
                throw new DrmLicensingException(LicenseError.AIV_DRM_FRAMEWORK_BUSY, "DRM calls were already disabled!");
            }
            mDrmCallsDisabled = true;
        }
    }

    @Override
    public void enableDrmClientCalls() {
        synchronized (mDrmLock) {
            // Enabling when calls are already enabled only logs. It does not reset the acquisition
            // state.
            if (mDrmCallsDisabled) {
                mLicenseAcquisitionState = LicenseAcquisitionState.IDLE;
                mDrmCallsDisabled = false;
            } else {
                PlayerDLog.warnf("Trying to realease lock when drm calls are already enabled");
            }
        }
    }

    @Override
    public boolean areDrmClientCallsEnabled() {
        // This reads the volatile flag without mDrmLock, so the answer can change right after it
        // is returned.
        return !mDrmCallsDisabled;
    }

    /**
     * @see DrmFramework#getCurrentDrmScheme()
     */
    @Nonnull
    @Override
    public DrmScheme getCurrentDrmScheme() {
        return DrmScheme.PLAYREADY;
    }

    /**
     * @see DrmFramework#getDrmSecurityLevel()
     */
    @Nonnull
    @Override
    public DrmSecurityLevel getDrmSecurityLevel() {
        return DrmSecurityLevel.SL_2000;
    }

    /**
     * @see DrmFramework#getSupportedDrmSchemes()
     */
    @Nonnull
    @Override
    public List<DrmScheme> getSupportedDrmSchemes() {
        return ImmutableList.of(DrmScheme.PLAYREADY);
    }

    @Nullable
    @Override
    public Map<String, Object> getRights(@Nonnull final String uri,
                                         @Nullable final String userId,
                                         @Nonnull final DrmScheme scheme,
                                         final boolean forceLicenseDownload) throws DrmLicensingException {
        Preconditions.checkNotNull(uri, "uri");

        return callHoldingDrmLock(new DrmCallable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() throws DrmLicensingException {

                PlayerDLog.logf("AndroidDrmFramework.getRights URI = %s", uri);

                final ContentValues constraints = callHoldingDrmLock(new DrmCallable<ContentValues>() {

                    @Override
                    public ContentValues call() throws DrmLicensingException {

                        return mDrmClient.getConstraints(
                                buildRequestXmlString(uri),
                                0);
                    }
                });

                // A null constraints result is passed on as null, not as an empty map.
                if (constraints == null) {
                    return null;
                }

                // The values are copied into a plain map so callers get a Map instead of
                // ContentValues.
                final Map<String, Object> returnMap = new HashMap<>();
                for (String key : constraints.keySet()) {
                    returnMap.put(key, constraints.get(key));
                }

                return returnMap;
            }
        });
    }

    @Override
    public void removeRights(@Nonnull final String uri, @Nullable final String userId, @Nonnull final DrmScheme scheme)
            throws DrmLicensingException {
        Preconditions.checkNotNull(uri, "uri");
        runHoldingDrmLock(new DrmRunnable() {
            @Override
            public void run() throws DrmLicensingException {

                PlayerDLog.logf("AndroidDrmFramework.removeRights URI = %s", uri);
                AndroidDrmFramework.this.runHoldingDrmLock(new DrmRunnable() {

                    @Override
                    public void run() throws DrmLicensingException {
                        int ret = mDrmClient.removeRights(buildRequestXmlString(uri));

                        if (ret != 0) {
                            PlayerDLog.errorf("DrmManagerClient.removeRights(\"%s\") returned %s", uri, getErrorName(ret));
                            // Failures are only logged here, not thrown.
                        }
                    }
                });
            }
        });
    }

    @Override
    public void removeAllRights(@Nonnull final Set<String> allowedUris) throws DrmLicensingException {
        // Currently we do not need to do anything here.
    }


    @Override
    public boolean supportsChallengeReplay() {
        return mIsChallengeReplaySupported;
    }

    @Nonnull
    @Override
    public LicenseChallenge generateLicenseChallenge(@Nonnull final String header, @Nonnull final DrmScheme scheme,
                                                     final boolean forceLicenseDownload) throws DrmLicensingException {

        Preconditions.checkNotNull(header, "header");

        return callHoldingDrmLock(
                new DrmCallable<LicenseChallenge>() {
                    @Override
                    public LicenseChallenge call() throws DrmLicensingException {

                        PlayerDLog.logf("PlayReady header = %s", header);
                        final byte[] challenge = callHoldingDrmLock(
                                new DrmCallable<byte[]>() {
                                    @Override
                                    public byte[] call() throws DrmLicensingException {
                                        DrmInfoRequest drmInfoRequest = mDrmInfoRequestFactory.createDrmInfoRequest(
                                                DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO,
                                                "application/vnd.ms-playready.media.pyv");
                                        drmInfoRequest.put("Header",
                                                buildRequestXmlString(header));
                                        DrmInfo drmInfo = mDrmClient.acquireDrmInfo(drmInfoRequest);

                                        if (drmInfo == null) {
                                            PlayerDLog.errorf("DrmManagerClient.acquireDrmInfo() returned a null value.");
                                            fail(LicenseError.GENERATE_CHALLENGE_FAILURE);
                                            return null;
                                        }

                                        byte[] data = drmInfo.getData();

                                        // An empty challenge from the client is an error here,
                                        // unlike the empty array that validateLicenseChallenge
                                        // returns for an existing license.
                                        if (data == null || data.length == 0) {
                                            final String error = (String) drmInfo.get("error");

                                            PlayerDLog.errorf("DrmManagerClient.acquireDrmInfo() returned a null or empty challenge. %s",
                                                    error == null ? "" : error);
                                            //There's no hope of continuing if we encounter a bad challenge.
                                            fail(LicenseError.GENERATE_CHALLENGE_FAILURE);
                                            return null;
                                        } else {
                                            data = validateLicenseChallenge(data);
                                        }

                                        return data;
                                    }
                                });

                        // The challenge may be empty when validateLicenseChallenge found the
                        // license already present.
                        return new LicenseChallenge(challenge);
                    }
                });
    }

    /**
     * PlayReady can return a "challenge" that is actually a tiny byte array that encodes
     * only an error code.  This is problematic because that fact is not bubbled up, so we
     * need to detect it and fail fast.
     */
    private byte[] validateLicenseChallenge(final byte[] challenge) throws DrmLicensingException {
        // Only challenges longer than 32 bytes pass through untouched. A challenge of 32 bytes or
        // less is always decoded as a status, and either yields an empty challenge or throws.
        if (challenge.length > MINIMUM_LICENSE_CHALLENGE_SIZE) {
            return challenge;
        }
        PlayerDLog.warnf("Invalid %s-byte license challenge: 0x%s", challenge.length, Arrays.toString(challenge));
        LicenseError error;
        // A four-byte challenge is read as a numeric status code. Any other short length is read
        // as text.
        if (challenge.length == 4) {
            int errorCode = littleEndianBytesToInt(challenge);
            // Status 0 is the one short challenge that is not an error. It returns an empty array,
            // meaning no license request is needed.
            if (errorCode == 0) {
                PlayerDLog.logf("License already present");
                // An empty challenge signals that no license request is needed.
                return new byte[0];
            }
            error = LicenseError.fromErrorCode(errorCode);
        } else {
            // The bytes are decoded with the platform default charset.
            String errorString = new String(challenge);
            error = LicenseError.fromErrorString(errorString);
        }

        // fail() throws in both branches. The method therefore returns normally only with the
        // original challenge or the empty "already present" array.
        if (error == LicenseError.UNKNOWN_PLAYREADY_ERROR) {
            PlayerDLog.warnf("Failed to interpret the invalid license challenge as an error code");
            fail(LicenseError.GENERATE_CHALLENGE_FAILURE);
        } else {
            PlayerDLog.logf("Interpreted the challenge as %s", error);
            fail(error);
        }
        return new byte[0];
    }

    @Nullable
    @Override
    public
    String processLicenseResponse(@Nonnull final String licenseResponse, @Nonnull final DrmScheme scheme,
                                  @Nullable final byte[] initializationData,
                                  final boolean forceLicenseDownload) throws DrmLicensingException {
        return callHoldingDrmLock(new DrmCallable<String>() {
            @Override
            public String call() throws DrmLicensingException {

                PlayerDLog.logf("Processing license response");
                DrmInfo drmInfo = mDrmInfoFactory.createDrmInfo(
                        DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO,
                        new byte[1],
                        "application/vnd.ms-playready.media.pyv");
                drmInfo.put("Response", buildRequestXmlString(licenseResponse));

                // Setting WAITING_FOR_RESPONSE and calling processDrmInfo while holding this
                // monitor means onEvent and onError cannot change the state until
                // waitForPlayReadyCallback releases it in wait(). A callback that arrives before
                // the wait starts is therefore not lost.
                synchronized (mProcessDrmInfoSyncObject) {
                    mLicenseAcquisitionState = LicenseAcquisitionState.WAITING_FOR_RESPONSE;
                    // This is cleared for each request, so a failure recorded by an earlier
                    // request is never reported for this one.
                    mMostRecentLicenseError = null;
                    int ret = mDrmClient.processDrmInfo(drmInfo);
                    // A non-zero status fails at once, without waiting for any callback.
                    if (ret != 0) {
                        PlayerDLog.warnf("DrmManagerClient.processDrmInfo() returned %s", getErrorName(ret));
                        fail(LicenseError.PROCESS_RESPONSE_FAILURE);
                    }
                    // mDrmLock stays held during this wait, so every other DRM call and
                    // disableDrmClientCalls block for up to the configured call timeout. The
                    // callbacks take only mProcessDrmInfoSyncObject, so they can still get
                    // through.
                    waitForPlayReadyCallback();
                    switch (mLicenseAcquisitionState) {
                        case PROCESSED_RESPONSE:
                            PlayerDLog.logf("License processed and stored");
                            break;
                        case FAILED_TO_PROCESS_RESPONSE:
                            PlayerDLog.errorf("PlayReady failed to process license response");
                            if (mMostRecentLicenseError == null) {
                                fail(LicenseError.PROCESS_RESPONSE_FAILURE);
                            } else {
                                fail(mMostRecentLicenseError);
                            }
                            break;
                        // The state is still WAITING_FOR_RESPONSE only when the wait ended on the
                        // timeout without either callback arriving.
                        case WAITING_FOR_RESPONSE:
                            PlayerDLog.errorf("PlayReady timed out processing license response");
                            fail(LicenseError.PLAYREADY_PROCESS_RESPONSE_TIMEOUT);
                            break;
                        case IDLE:
                        default:
                            PlayerDLog.errorf("Impossible license acquisition state: %s", mLicenseAcquisitionState);
                    }
                    // This is reached only on success or the impossible-state branch. Every other
                    // branch leaves through fail(), which also resets the state to IDLE.
                    mLicenseAcquisitionState = LicenseAcquisitionState.IDLE;
                }
                return null;
            }
        });
    }

    private interface DrmCallable<T> {

        T call() throws DrmLicensingException;
    }

    private interface DrmRunnable {

        void run() throws DrmLicensingException;
    }

    /**
     * Creates a {@link DrmManagerClient} instance if there isn't already one.
     */
    private void ensureDrmClientAvailable() {
        // The client and its fields are guarded only by mDrmLock. Calling this without holding it
        // throws IllegalStateException.
        Preconditions.checkState(Thread.holdsLock(mDrmLock), "Must call holding mDrmLock!");
        if (mIsDrmManagerClientCreated) {
            return;
        }
        PlayerDLog.logf("Creating DrmManagerClient...");
        mMediaProfiler.start(DRM_CREATE_LICENSE_MANAGER);

        // Get a DrmManagerClient for PlayReady interaction
        mDrmClient = mDrmManagerClientFactory.createDrmManagerClientUsingContext(mContext);
        mDrmClient.setOnEventListener(this);
        mDrmClient.setOnInfoListener(this);
        mDrmClient.setOnErrorListener(this);
        mMediaProfiler.stop(DRM_CREATE_LICENSE_MANAGER);

        PlayerDLog.logf("DrmManagerClient created successfully");
        // This is set only after the client is built and its listeners are registered. If the
        // factory throws, the next call tries again.
        mIsDrmManagerClientCreated = true;
        // A new client starts without a session. preloadPlayReady sets the id only if the engine
        // returns one, and buildRequestXmlString wraps requests only while it is non-null.
        mPlayReadySessionId = null;
        // This runs while mDrmLock is still held, so no licensing call can use the new client
        // before the session id is settled.
        preloadPlayReady();
    }

    /**
     * Follows the pattern of methods such as Object.wait(long), in which the current
     * thread waits until the PlayReady callback indicates it has processed the license
     * response or the specified timeout expires, as opposed to waiting indefinitely
     * for that callback.
     *
     * Must be called from within a synchronized block for mProcessDrmInfoSyncObject.
     */
    private void waitForPlayReadyCallback() {
        // Capture time once at the start.
        final long callTimeoutMillis = mLicensingConfig.getCallTimeout().getTotalMilliseconds();
        // elapsedRealtime is monotonic, so wall-clock changes cannot shorten or stretch the wait.
        final long startTimeMillis = SystemClock.elapsedRealtime();
        final long endTimeMillis = startTimeMillis + callTimeoutMillis;
        PlayerDLog.devf("Waiting for %dms for PlayReady to process the license response", callTimeoutMillis);
        long currentTimeMillis = startTimeMillis;
        boolean wasInterrupted = false;

        // This loops instead of waiting once because wait() can return early on a spurious wakeup,
        // an interrupt, or a notifyAll that left the state unchanged. The deadline is fixed, so
        // retries never extend the total wait. With a timeout of 0 the loop does not run and the
        // request is reported as timed out.
        while (mLicenseAcquisitionState == LicenseAcquisitionState.WAITING_FOR_RESPONSE
            && currentTimeMillis < endTimeMillis) {
            try {
                // Since currentTimeMillis is always between startTimeMillis and endTimeMillis,
                // this is guaranteed to be > 0.
                final long waitMillis = endTimeMillis - currentTimeMillis;
                // The loop condition keeps waitMillis at 1 or more. Passing 0 to Object.wait would
                // block with no timeout at all.
                mProcessDrmInfoSyncObject.wait(waitMillis);
            } catch (final InterruptedException ie) {
                PlayerDLog.devf("%s: ignoring, but preserving thread's interrupted state", ie.getMessage());
                wasInterrupted = true;
            }
            currentTimeMillis = SystemClock.elapsedRealtime();
        }

        // If we exited the loop when we were still in waiting-for-response state, it
        // indicates the thread waited the maximum time without receiving a notification
        // from PlayReady.
        if (mLicenseAcquisitionState == LicenseAcquisitionState.WAITING_FOR_RESPONSE) {
            PlayerDLog.logf("PlayReady did not process license response within %sms",
                callTimeoutMillis);
        }

        // Make sure that we maintain the thread's 'interrupted' status.
        if (wasInterrupted) {
            // The interrupt is deferred so the wait runs until a callback or the deadline. The
            // flag is then restored for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Internal error handler to centralize code that writes to the reported error state.
     */
    private void fail(LicenseError error) throws DrmLicensingException {
        // The state is reset before throwing, so no failing path leaves WAITING_FOR_RESPONSE
        // behind for a later callback to act on. This method always throws, so statements after a
        // call to it never run.
        mLicenseAcquisitionState = LicenseAcquisitionState.IDLE;
        throw new DrmLicensingException(error, "error from PlayReady DRM Framework");
    }

    private String getErrorName(int errorCode) {

        if (errorCode == DrmManagerClient.ERROR_NONE) {
            return "ERROR_NONE";
        } else if (errorCode == DrmManagerClient.ERROR_UNKNOWN) {
            return "ERROR_UNKNOWN";
        } else {
            return String.format(Locale.US, "unexpected error code %s", errorCode);
        }
    }

    /**
     * This is a factory method which creates a {@link DrmManagerClient} instance
     * using given {@link Context}.
     */
    static class DrmManagerClientFactory {

        public DrmManagerClient createDrmManagerClientUsingContext(Context context) {
            return new DrmManagerClient(context);
        }
    }

    /**
     * This represents a DRMInfoRequest factory which creates a DRMInfoRequest instance by
     * using given drmInfoType and mimeType.
     */
    static class DrmInfoRequestFactory {

        public DrmInfoRequest createDrmInfoRequest(int drmInfoType, String mimeType) {
            return new DrmInfoRequest(drmInfoType, mimeType);
        }
    }

    /**
     * This represents DRM Info factory that allows you to create instance of DRM Info using
     * various parameters such as drmInfoType, drmBuffer and mimeType.
     */
    static class DrmInfoFactory {

        public DrmInfo createDrmInfo(int drmInfoType, byte[] drmBuffer, String mimeType) {
            return new DrmInfo(drmInfoType, drmBuffer, mimeType);
        }
    }

    @Override
    public void onEvent(final DrmManagerClient client, final DrmEvent event) {
        PlayerDLog.logf("Received DRM manager event: %s %s", getEventTypeString(event), event.getMessage());
        switch (event.getType()) {
            case DrmEvent.TYPE_DRM_INFO_PROCESSED:
                synchronized (mProcessDrmInfoSyncObject) {
                    // Only a request that is still waiting moves forward. An event that arrives
                    // after a timeout or failure has reset the state to IDLE is logged and
                    // dropped.
                    if (mLicenseAcquisitionState == LicenseAcquisitionState.WAITING_FOR_RESPONSE) {
                        mLicenseAcquisitionState = LicenseAcquisitionState.PROCESSED_RESPONSE;
                        mProcessDrmInfoSyncObject.notifyAll();
                    } else {
                        PlayerDLog.warnf("DRM_INFO_PROCESSED event unexpected at this time");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(DrmManagerClient client, DrmErrorEvent event) {
        final String message = event.getMessage();
        PlayerDLog.warnf("Received DRM manager error %s with message \"%s\"",
            getErrorTypeString(event), message);

        switch (event.getType()) {
            case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                synchronized (mProcessDrmInfoSyncObject) {
                    // This is the same guard as in onEvent. A failure reported after the waiter
                    // has given up does not touch the state or the stored error.
                    if (mLicenseAcquisitionState == LicenseAcquisitionState.WAITING_FOR_RESPONSE) {
                        mLicenseAcquisitionState = LicenseAcquisitionState.FAILED_TO_PROCESS_RESPONSE;
                        // The error is recorded before notifyAll. The waiting thread reads it
                        // under the same monitor, so it sees it once it wakes in
                        // FAILED_TO_PROCESS_RESPONSE.
                        mMostRecentLicenseError = LicenseError.fromErrorString(message);
                        mProcessDrmInfoSyncObject.notifyAll();
                    } else {
                        PlayerDLog.warnf("PROCESS_DRM_INFO_FAILED error unexpected at this time");
                    }
                }
                break;
            default:
                //There's not much to do.  An error occured not from processing directly.
                break;
        }
    }

    @Override
    public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
        PlayerDLog.logf("Received DRM manager info: %s %s", getInfoTypeString(event), event.getMessage());
    }

    /**
     * Some PlayReady engines don't support session-aware initialization.
     * In this case we would try to run session unaware initialization.
     */
    private void preloadPlayReady() {
        final DrmInfo initializeResponse = preloadPlayReadySession(true /* should retry */);

        if (initializeResponse != null) {
            final Object sessionIdObj = initializeResponse.get("sessionid");  // DrmInfo.KEY_SESSION_ID doesn't exist.
            if (sessionIdObj != null) {
                // The value must be a String; any other type throws ClassCastException here.
                mPlayReadySessionId = (String) sessionIdObj;
                PlayerDLog.logf("New session %s is created.", mPlayReadySessionId);
            } else {
                PlayerDLog.logf("Preloaded PlayReady engine succeeded but no session information is returned."
                    + " The underlying DRM sub-system doesn't support sessions.");
            }
        }
    }

    /**
     * The first call passes true, which sends "GetPersistentLicSession". On a non-positive
     * ten-byte status it calls itself once with false, which sends "EnterPersistentTZMode" and
     * never recurses, so there are at most two attempts. Returns null when no usable response was
     * obtained.
     */
    @Nullable
    private DrmInfo preloadPlayReadySession(final boolean retryWithoutSessionAwareness) {
        final DrmInfoRequest initializationRequest =
            new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO,
                "application/vnd.ms-playready.media.pyv");

        initializationRequest.put("Header",
            retryWithoutSessionAwareness ? "GetPersistentLicSession" : "EnterPersistentTZMode");

        final DrmInfo initializeResponse = mDrmClient.acquireDrmInfo(initializationRequest);

        // A null response leaves the client without a session, and client creation still
        // completes.
        if (initializeResponse == null) {
            PlayerDLog.logf("Failed to acquire PlayReady session; normal on TI platforms");
            return null;
        }

        final String error = (String) initializeResponse.get("error");
        if (error != null) {
            // A returned error represents a general failure.
            PlayerDLog.logf("Failed to acquire PlayReady session. Error returned: %s", error);
            return null;
        }

        final byte[] responseData = initializeResponse.getData();
        if (responseData != null) {
            // A ten-byte response is a status code in text. A positive parsed code falls through,
            // and the response is treated as success.
            if (responseData.length == 10) {
                // The response data is the string of the failure code. If it is a
                // session-aware failure, we try the session-unaware version if we have not.
                final String errorCodeString = new String(responseData);
                final int errorCode = LicenseError.errorCodeFromString(errorCodeString);

                if (errorCode <= 0) {
                    if (!retryWithoutSessionAwareness) {
                        // The session-unaware attempt failed as well. Just log it and move on.
                        PlayerDLog.warnf("PlayReady engine failed session-unaware initialization."
                            + " Status: 0x%x. This is not a critical failure.", errorCode);
                        return null;
                    }

                    // This is a session-awareness failure. We try the session-unaware version.
                    PlayerDLog.logf("PlayReady engine doesn't support session-aware initialization."
                        + " Status: 0x%x. This is normal on session unaware platforms.", errorCode);
                    PlayerDLog.logf("Trying session-unaware initialization");
                    return preloadPlayReadySession(false);
                }
            } else if (responseData.length == 4) {
                // The response data is a pre-initialization status. If the
                // pre-initialization fails, we simply ignore it.
                final int errorCode = littleEndianBytesToInt(responseData);

                // A four-byte response is a numeric status. 0 is success and falls through.
                if (errorCode != 0) {  // errorCode == 0 means success
                    PlayerDLog.warnf("PlayReady engine doesn't support pre-initialization."
                        + " Status: 0x%x. This is not a critical failure.", errorCode);
                    return null;
                }
            }
        }

        // This is reached for null data, for any other data length, and for the non-failing status
        // cases above.
        PlayerDLog.logf("Preloaded PlayReady engine to optimize license operations.");
        return initializeResponse;
    }

    /**
     * bytes[0] is taken as the most significant byte, so {0x00, 0x00, 0x01, 0x02} gives 0x0102 =
     * 258. Only the first four bytes are read, and callers pass arrays of exactly four.
     */
    private static int littleEndianBytesToInt(final byte[] bytes) {
        return ((0xFF & bytes[0]) << 24) | ((0xFF & bytes[1]) << 16)
                | ((0xFF & bytes[2]) << 8) | (0xFF & bytes[3]);
    }

    private String getErrorTypeString(DrmErrorEvent event) {
        switch (event.getType()) {
            case DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED:
                return "TYPE_ACQUIRE_DRM_INFO_FAILED";
            case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                return "TYPE_NOT_SUPPORTED";
            case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                return "TYPE_NO_INTERNET_CONNECTION";
            case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
                return "TYPE_OUT_OF_MEMORY";
            case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                return "TYPE_PROCESS_DRM_INFO_FAILED";
            case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
                return "TYPE_REMOVE_ALL_RIGHTS_FAILED";
            case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                return "TYPE_RIGHTS_NOT_INSTALLED";
            case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
                return "TYPE_RIGHTS_RENEWAL_NOT_ALLOWED";
            default:
                return Integer.toString(event.getType());
        }
    }

    private String getInfoTypeString(DrmInfoEvent event) {
        switch (event.getType()) {
            case DrmInfoEvent.TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT:
                return "TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT";
            case DrmInfoEvent.TYPE_REMOVE_RIGHTS:
                return "TYPE_REMOVE_RIGHTS";
            case DrmInfoEvent.TYPE_RIGHTS_INSTALLED:
                return "TYPE_RIGHTS_INSTALLED";
            case DrmInfoEvent.TYPE_WAIT_FOR_RIGHTS:
                return "TYPE_WAIT_FOR_RIGHTS";
            case DrmInfoEvent.TYPE_ACCOUNT_ALREADY_REGISTERED:
                return "TYPE_ACCOUNT_ALREADY_REGISTERED";
            default:
                return Integer.toString(event.getType());
        }
    }

    private String getEventTypeString(DrmEvent event) {
        switch (event.getType()) {
            case DrmEvent.TYPE_ALL_RIGHTS_REMOVED:
                return "TYPE_ALL_RIGHTS_REMOVED";
            case DrmEvent.TYPE_DRM_INFO_PROCESSED:
                return "TYPE_DRM_INFO_PROCESSED";
            default:
                return Integer.toString(event.getType());
        }
    }

    /**
     * Helper method which inserts the playready session id into the xml tree.
     * @param data original xml string to insert the playready session id.
     */
    private String buildRequestXmlString(String data) {
        // Null data throws NullPointerException instead of putting "null" into a request.
        Preconditions.checkNotNull(data);
        if (mPlayReadySessionId == null) {
            return data;
        } else {
            // With data "H" and session "S" the result is
            // "<data>H</data><sessionid>S</sessionid>.playready". Without a session the data is
            // sent unchanged.
            return String.format(Locale.US, "<data>%s</data><sessionid>%s</sessionid>.playready", data, mPlayReadySessionId);
        }
    }

    @Override
    public int getMaxSessionCount() {
        // This matches the single PlayReady session id this class holds per client.
        return 1;
    }
}
