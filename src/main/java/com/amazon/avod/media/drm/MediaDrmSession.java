/*
 * Wraps a single Android MediaDrm instance to run offline DRM licensing for PlayReady and
 * Widevine. A license challenge is generated on a new session, and the server response is stored
 * as an offline key set whose Base64 id is returned. That id is later restored onto a session to
 * build a MediaCrypto for decryption, or to query and release rights. The session helpers insist
 * that mMutex is held, so the public operations take it before loading MediaDrm or opening and
 * closing sessions, and per-type trackers record every open session. Media server failures unload
 * the instance so that the next call recreates it.
 */
package com.amazon.avod.media.drm;

import android.media.DeniedByServerException;
import android.media.MediaCrypto;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.os.Build;

import com.amazon.avod.drm.widevine.WidevineHeader;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.pipeline.ConditionalLoggingTimer;
import com.amazon.avod.media.playback.support.LicenseChallenge;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.amazon.avod.util.Base64;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link DrmSession} implementation backed by the Android {@link MediaDrm} API, supporting the
 * PlayReady and Widevine DRM schemes.
 */
public class MediaDrmSession implements DrmSession {
    /**
     * Session cap used when multi-session is disabled and before any MediaDrm instance has
     * computed a real cap. computeMaxSessionCount falls back to one more than this value when the
     * device query fails.
     */
    private static final int DEFAULT_MAX_SESSION_COUNT = 1;
    /**
     * Guards the MediaDrm instance and every tracker below. closeSession, openSession and
     * ensureMediaDrmLoadedWithScheme check Thread.holdsLock on it and fail with
     * IllegalStateException when the caller has not taken it.
     */
    private final Object mMutex = new Object();
    /**
     * Shared timer around individual MediaDrm calls; each start() is followed by a stop() whose
     * label names the call being measured.
     */
    private final ConditionalLoggingTimer mTimer = ConditionalLoggingTimer.create();
    private final MediaDefaultConfiguration mMediaConfig;
    private final MediaDrmConfig mMediaDrmConfig;
    private final MediaSystemSharedDependencies mMediaSystemSharedDependencies;
    /**
     * Schemes found to be supported at construction time; computed once and returned as is by
     * getSupportedDrmSchemes.
     */
    private final List<DrmScheme> mSupportedDrmSchemes;
    /**
     * Session ids that openDrmCryptoSession has bound to a MediaCrypto. These are the sessions
     * that the eviction logic will not close, and the ones areDrmClientCallsEnabled counts. A
     * HashSet of byte[] compares array references, so a lookup only matches the very array object
     * that was added.
     */
    private final Set<byte[]> mActiveSessions = new HashSet<>();
    /**
     * Open session ids per SessionType. The constructor creates both sets, so get() never returns
     * null. Their combined size is the figure closeSessionIfLimitReached compares with
     * mMaxSessionCount.
     */
    private final EnumMap<SessionType, Set<byte[]>> mSessionTracker;
    /**
     * Per SessionType, maps a Base64 key set id to the session its keys are restored on. It is
     * filled only when sessions are kept alive. This lets getRights, openDrmCryptoSession and
     * shutdownSession reuse or find a session by key set id. closeSession drops the entry whose
     * value equals the closed id.
     */
    private final EnumMap<SessionType, Map<String, byte[]>> mRestoredKeyTracker;
    /**
     * These configuration flags are read once in the constructor, so later configuration changes
     * do not reach an existing instance.
     */
    private final boolean mIsMultiSessionEnabled;
    private final boolean mIsMediaDrmChallengeReplayEnabled;
    private final boolean mMediaDrmReturnNullRightsForIAE;
    private final boolean mKeepMediaDrmSessionsAlive;
    private final boolean mSeamlesslyHandleNotProvisionedException;
    private final boolean mForceWidevine;
    /**
     * Scheme of the loaded MediaDrm, or null when none is loaded. ensureMediaDrmLoadedWithScheme
     * compares it with each request's scheme to decide whether to swap instances.
     */
    private DrmScheme mCurrentDrmScheme;
    /**
     * Stays UNKNOWN until a MediaDrm is instantiated. unloadMediaDrm does not reset it, so it
     * keeps the level of the last loaded instance.
     */
    private DrmSecurityLevel mDrmSecurityLevel = DrmSecurityLevel.UNKNOWN;
    private MediaDrm mMediaDrm;
    private UUID mSchemeUUID;
    /**
     * Per-instance session cap, recomputed in instantiateMediaDrm and left unchanged by
     * unloadMediaDrm. A value of 1 or less also makes getSessionType map every request to
     * IMMEDIATE.
     */
    private int mMaxSessionCount = DEFAULT_MAX_SESSION_COUNT;

    /**
     * mMediaConfig is assigned first because populateSupportedDrmSchemes reads it. The trackers
     * and config flags are all in place before preLoadMediaDrm, since instantiating MediaDrm reads
     * the multi-session flag to size mMaxSessionCount. A MediaDrmResetException while populating
     * schemes calls unloadMediaDrm, which returns at once because no instance exists yet.
     */
    MediaDrmSession(final @Nonnull MediaDefaultConfiguration mediaConfig,
                    final @Nonnull MediaDrmConfig mediaDrmConfig,
                    final @Nonnull MediaSystemSharedDependencies mediaSystemSharedDependencies,
                    final boolean forceWidevine) {
        mMediaConfig = Preconditions.checkNotNull(mediaConfig, "mediaConfig");
        mSupportedDrmSchemes = populateSupportedDrmSchemes();
        mSessionTracker = new EnumMap<>(SessionType.class);
        mRestoredKeyTracker = new EnumMap<>(SessionType.class);
        // Each enum value gets a fresh set and map, so later lookups by SessionType are never
        // null.
        for (SessionType sessionType : SessionType.values()) {
            mSessionTracker.put(sessionType, new HashSet<byte[]>());
            mRestoredKeyTracker.put(sessionType, new HashMap<String, byte[]>());
        }
        mMediaDrmConfig = Preconditions.checkNotNull(mediaDrmConfig, "mediaDrmConfig");
        mMediaSystemSharedDependencies = Preconditions.checkNotNull(mediaSystemSharedDependencies, "mediaSystemSharedDependencies");
        mIsMultiSessionEnabled = mMediaDrmConfig.isMediaDrmMultiSessionEnabled();
        mIsMediaDrmChallengeReplayEnabled = mMediaDrmConfig.isMediaDrmChallengeReplayEnabled();
        mMediaDrmReturnNullRightsForIAE = mMediaDrmConfig.getMediaDrmReturnNullRightsForIAE();
        mKeepMediaDrmSessionsAlive = mMediaDrmConfig.shouldKeepMediaDrmSessionsAlive();
        mSeamlesslyHandleNotProvisionedException = mMediaDrmConfig.seamlesslyHandleNotProvisionedException();
        mForceWidevine = forceWidevine;
        // Runs last. A failed preload is only logged and leaves mMediaDrm null, so the first
        // licensing call instantiates it instead.
        preLoadMediaDrm();
    }

    /**
     * Nothing to do here: the constructor has already built the scheme list and, when configured,
     * preloaded MediaDrm.
     */
    @Override
    public void initialize() {
        // Initialization happens in the constructor.
    }

    /**
     * Convenience constructor that takes the three dependencies from their getInstance()
     * singletons.
     */
    public MediaDrmSession(boolean forceWidevine) {
        this(MediaDefaultConfiguration.getInstance(), MediaDrmConfig.getInstance(),
                MediaSystemSharedDependencies.getInstance(), forceWidevine);
    }

    /**
     * @return Drm schemes supported by the device.
     */
    @Nonnull
    private List<DrmScheme> populateSupportedDrmSchemes() {
        // For each DrmScheme, walks its configured crypto UUIDs and adds the scheme on the first
        // UUID the device reports as supported. The break stops further UUIDs of the same scheme
        // from adding duplicates. For example, a scheme with two UUIDs where only the second is
        // supported is still listed exactly once.
        final ImmutableList.Builder<DrmScheme> builder = ImmutableList.builder();
        try {
            for (final DrmScheme scheme : DrmScheme.values()) {
                for (final UUID schemeUUID : mMediaConfig.getCryptoSchemes(scheme)) {
                    if (MediaDrm.isCryptoSchemeSupported(schemeUUID)) {
                        builder.add(scheme);
                        PlayerDLog.logf("Adding %s to supported Drm scheme list", scheme);
                        break;
                    }
                }
            }
        } catch (final MediaDrmResetException ex) {
            // A reset ends the scan, so the returned list holds only the schemes found before it.
            PlayerDLog.warnf("Populating supported drm scheme list failed with: %s", ex);
            handleMediaDrmResetException(ex);
        }
        return builder.build();
    }

    /**
     * Instantiates MediaDrm with the current DRM scheme ahead of use, if enabled by configuration.
     */
    private void preLoadMediaDrm() {
        // Preloads with the preferred scheme from getCurrentDrmScheme, not with a requested one.
        // If a later request uses the other scheme, ensureMediaDrmLoadedWithScheme unloads this
        // instance and builds a new one.
        if (mMediaDrmConfig.shouldPreLoadMediaDrmOnStartup() && mMediaDrm == null) {
            final DrmScheme preferredScheme = getCurrentDrmScheme();
            try {
                instantiateMediaDrm(preferredScheme);
            } catch (final UnsupportedSchemeException ex) {
                // An unsupported scheme is only logged, and nothing is loaded.
                PlayerDLog.warnf("Pre-loading MediaDrm with scheme %s failed with: %s", preferredScheme, ex);
            } catch (final MediaDrmResetException ex) {
                PlayerDLog.warnf("Pre-loading MediaDrm with scheme %s failed with: %s", preferredScheme, ex);
                handleMediaDrmResetException(ex);
            }
        }
    }

    @Nonnull
    private Set<byte[]> getSessionsSet(final @Nonnull SessionType sessionType) {
        // Never null, because the constructor put a set for every SessionType.
        return mSessionTracker.get(sessionType);
    }

    @Nonnull
    private Map<String, byte[]> getRestoredKeyTracker(final @Nonnull SessionType sessionType) {
        return mRestoredKeyTracker.get(sessionType);
    }

    /**
     * Counts open sessions of both types, whether or not they are active; this is the figure the
     * session cap applies to.
     */
    private int getTotalSessions() {
        return mSessionTracker.get(SessionType.IMMEDIATE).size() + mSessionTracker.get(SessionType.CACHE).size();
    }

    @Nonnull
    @Override
    public List<DrmScheme> getSupportedDrmSchemes() {
        return mSupportedDrmSchemes;
    }

    @Nonnull
    private SessionType getSessionType(final boolean isImmediateMediaDrmSession) {
        // With a cap of one or less, the cache/immediate split is dropped and every session is
        // IMMEDIATE. For example, with mMaxSessionCount = 1, a request with
        // isImmediateMediaDrmSession = false still yields IMMEDIATE; with a cap of 4 it yields
        // CACHE.
        if (mMaxSessionCount <= 1) {
            return SessionType.IMMEDIATE;
        }
        return isImmediateMediaDrmSession ? SessionType.IMMEDIATE : SessionType.CACHE;
    }

    @Override
    public void shutdownSession(@Nullable final byte[] sessionId,
                                @Nullable final String offlineKeySetId,
                                final boolean isImmediateMediaDrmSession) throws DrmLicensingException {
        // Resolves the session type the same way the opening call did, so the lookup and the close
        // use the same tracker. A caller passing a different isImmediateMediaDrmSession than at
        // open time will look in the other set.
        synchronized (mMutex) {
            final SessionType sessionType = getSessionType(isImmediateMediaDrmSession);
            // Without a session id, look up the kept-alive session holding the given key set id.
            final byte[] safeSessionId = sessionId == null && offlineKeySetId != null && mKeepMediaDrmSessionsAlive
                    ? getRestoredKeyTracker(sessionType).get(offlineKeySetId)
                    : sessionId;
            // closeSession returns quietly when the resolved id is null (no id was given and no
            // kept-alive entry matched) or when no MediaDrm is loaded. It throws if asked to close
            // a CACHE session that is active.
            closeSession(MediaDrmOperation.SESSION_SHUTDOWN, safeSessionId, sessionType);
        }
    }

    @Override
    public boolean supportsChallengeReplay() {
        // True only when replay is enabled by config, the loaded MediaDrm is PlayReady, and the
        // player is not the SDK player. With nothing loaded, mCurrentDrmScheme is null and the
        // answer is false.
        return mIsMediaDrmChallengeReplayEnabled && mCurrentDrmScheme == DrmScheme.PLAYREADY && !mMediaSystemSharedDependencies.isSDKPlayer();
    }

    private void logMediaDrmOperation(final @Nonnull MediaDrmOperation operationType,
                                      final @Nonnull String message,
                                      final @Nullable byte[] sessionId,
                                      final @Nonnull SessionType sessionType) {
        // Session ids are raw bytes, rendered as a UTF-8 string for the log. Open counts both
        // tracked types and Active counts mActiveSessions, both read at call time, so a log line
        // written after a close already reflects it.
        PlayerDLog.logf("MediaDrm Operation: %s | SessionId: %s | Type: %s | Open: %d | Active: %d | Note: %s | Scheme: %s",
                operationType,
                sessionId == null ? null : new String(sessionId, StandardCharsets.UTF_8),
                sessionType,
                getTotalSessions(),
                mActiveSessions.size(),
                message,
                mCurrentDrmScheme);
    }

    /**
     * Opens a fresh session, decodes the Base64 init data and asks MediaDrm for an offline key
     * request. On success the session stays open and tracked, and its id travels inside the
     * LicenseChallenge so that processLicenseResponse can finish it. Any failure leaves
     * sessionHandledProperly false, so the finally block closes the session. That includes the
     * case where openSession itself failed and sessionId is still null, which closeSession
     * ignores.
     */
    @Nonnull
    @Override
    public LicenseChallenge generateLicenseChallenge(final @Nonnull String initData,
                                                     final @Nonnull DrmScheme drmScheme,
                                                     final boolean isImmediateMediaDrmSession) throws DrmLicensingException {
        // These null checks run before the lock is taken, so bad arguments fail at once with
        // NullPointerException.
        Preconditions.checkNotNull(initData, "header");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        synchronized (mMutex) {
            final SessionType sessionType = getSessionType(isImmediateMediaDrmSession);
            boolean sessionHandledProperly = false;
            byte[] sessionId = null;
            try {
                // May first unload a MediaDrm of another scheme, closing all of its sessions,
                // before the new session is opened.
                ensureMediaDrmLoadedWithScheme(drmScheme);
                sessionId = openSession(MediaDrmOperation.GENERATE_CHALLENGE, sessionType);
                final byte[] decodedInitData = Base64.decode(initData);
                // KEY_TYPE_OFFLINE asks for a persistable license, so the response yields a key
                // set id that can later be restored on other sessions.
                final MediaDrm.KeyRequest keyRequest = mMediaDrm.getKeyRequest(sessionId, decodedInitData, null, MediaDrm.KEY_TYPE_OFFLINE, null);
                final byte[] rawLicenseChallenge = keyRequest.getData();

                // An empty challenge is read as a dead media server. The instance is unloaded
                // before throwing, which closes tracked sessions including this one. The close in
                // the finally block then does nothing, because mMediaDrm is null.
                if (rawLicenseChallenge.length == 0) {
                    PlayerDLog.warnf("We think the MediaServer has died because the generated challenge was empty, unloading MediaDrm.");
                    unloadMediaDrm();
                    throw new DrmLicensingException(LicenseError.GENERATE_CHALLENGE_FAILURE,
                            "MediaDrm generated empty license challenge, perhaps mediaserver died", null, mCurrentDrmScheme);
                }

                logMediaDrmOperation(MediaDrmOperation.GENERATE_CHALLENGE, String.format(Locale.US, "Challenge length: %d",
                                rawLicenseChallenge.length), sessionId, sessionType);
                sessionHandledProperly = true;
                return new LicenseChallenge(sessionId, rawLicenseChallenge);

            } catch (final UnsupportedSchemeException ex) {
                throw new DrmLicensingException(LicenseError.GENERATE_CHALLENGE_FAILURE,
                        "UnsupportedSchemeException: Failed to instantiate MediaDrm object", ex, mCurrentDrmScheme);
            } catch (final NotProvisionedException ex) {
                // For Widevine this provisions the device, and the caller is told to retry. For
                // PlayReady it throws its own FIELD_PROVISIONING_FAILURE, which replaces the
                // exception built below.
                handleNotProvisionedException();
                throw new DrmLicensingException(LicenseError.GENERATE_CHALLENGE_FAILURE,
                        "NotProvisionedException: Provisioning complete, try again", ex, mCurrentDrmScheme);
            } catch (final MediaDrmResetException ex) {
                handleMediaDrmResetException(ex);
                throw new DrmLicensingException(LicenseError.GENERATE_CHALLENGE_FAILURE,
                        "MediaDrm threw unexpected MediaDrmResetException generating license challenge", ex, mCurrentDrmScheme);
            } catch (final IllegalStateException ex) {
                // Unloads MediaDrm, treating the exception as a media server failure, so the next
                // call builds a new instance.
                handleIllegalStateException(ex);
                throw new DrmLicensingException(LicenseError.GENERATE_CHALLENGE_FAILURE,
                        "MediaDrm threw unexpected IllegalStateException generating license challenge", ex, mCurrentDrmScheme);
            } catch (final IOException ex) {
                throw new DrmLicensingException(LicenseError.GENERATE_CHALLENGE_FAILURE,
                        "IOException: Failed to decode initialization data from Base64", ex, mCurrentDrmScheme);
            } catch (final IllegalArgumentException ex) {
                throw new DrmLicensingException(LicenseError.GENERATE_CHALLENGE_FAILURE,
                        "IllegalArgumentException: Failed to decode keySetId from Base64", ex, mCurrentDrmScheme);
            } catch (final ResourceBusyException ex) {
                throw new DrmLicensingException(LicenseError.GENERATE_CHALLENGE_FAILURE,
                        "ResourceBusyException: Failed to open MediaDrm session", ex, mCurrentDrmScheme);
            } catch (final Exception ex) {
                // Other exceptions are rethrown unchanged. The one exception is that, from API
                // level Q on, a SessionException reporting resource contention is wrapped as a
                // licensing failure.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ex instanceof MediaDrm.SessionException) {
                    MediaDrm.SessionException sessionException = (MediaDrm.SessionException) ex;

                    if (sessionException.getErrorCode() == MediaDrm.SessionException.ERROR_RESOURCE_CONTENTION) {
                        throw new DrmLicensingException(LicenseError.GENERATE_CHALLENGE_FAILURE,
                                "SessionException: Resource contention", ex, mCurrentDrmScheme);
                    }
                }

                throw ex;
            } finally {
                if (!sessionHandledProperly) {
                    closeSession(MediaDrmOperation.GENERATE_CHALLENGE, sessionId, sessionType);
                }
            }
        }
    }

    /**
     * Feeds the server response into the session opened by generateLicenseChallenge and returns
     * the resulting key set id in Base64. That id is the handle that openDrmCryptoSession,
     * getRights and the remove calls take later. When sessions are not kept alive, the session is
     * closed after success, since the offline keys can be restored by id. When they are kept
     * alive, it stays open and is indexed by that id in the restored-key tracker.
     */
    @Nonnull
    @Override
    public String processLicenseResponse(final @Nonnull String licenseResponse,
                                         final @Nonnull DrmScheme drmScheme,
                                         @Nullable final byte[] sessionId,
                                         final boolean isImmediateMediaDrmSession) throws DrmLicensingException {
        Preconditions.checkNotNull(licenseResponse, "licenseResponse");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        final SessionType sessionType = getSessionType(isImmediateMediaDrmSession);
        if (sessionId == null || sessionId.length == 0) {
            closeSession(MediaDrmOperation.PROCESS_RESPONSE, sessionId, sessionType);
            throw new DrmLicensingException(LicenseError.PROCESS_RESPONSE_FAILURE,
                    "MediaDrm processing license response failed, null or empty session id!");
        }
        synchronized (mMutex) {
            final String keySetIdAsBase64;
            try {
                try {
                    ensureMediaDrmLoadedWithScheme(drmScheme);
                    // Widevine responses arrive Base64 encoded and are decoded. Other schemes use
                    // the string's bytes in the platform default charset.
                    final byte[] rawLicenseResponse = drmScheme == DrmScheme.WIDEVINE
                            ? Base64.decode(licenseResponse)
                            : licenseResponse.getBytes();
                    final byte[] keySetId = mMediaDrm.provideKeyResponse(sessionId, rawLicenseResponse);
                    // A missing key set id counts as failure, because the caller would have
                    // nothing to restore later; the outer catch then closes the session.
                    if (keySetId == null || keySetId.length == 0) {
                        throw new DrmLicensingException(LicenseError.PROCESS_RESPONSE_FAILURE,
                                "MediaDrm returned null or empty keySetId on processing license response!");
                    }

                    keySetIdAsBase64 = Base64.encodeBytes(keySetId);
                    logMediaDrmOperation(MediaDrmOperation.PROCESS_RESPONSE, String.format("Returned keySetId: %s", keySetIdAsBase64), sessionId, sessionType);
                    // Recording the id-to-session mapping lets a later getRights or
                    // openDrmCryptoSession for this key set reuse the open session instead of
                    // restoring keys again.
                    if (mKeepMediaDrmSessionsAlive) {
                        getRestoredKeyTracker(sessionType).put(keySetIdAsBase64, sessionId);
                    }
                } catch (final UnsupportedSchemeException ex) {
                    throw new DrmLicensingException(LicenseError.PROCESS_RESPONSE_FAILURE,
                            "UnsupportedSchemeException: Failed to instantiate MediaDrm object", ex, mCurrentDrmScheme);
                } catch (final NotProvisionedException ex) {
                    handleNotProvisionedException();
                    throw new DrmLicensingException(LicenseError.PROCESS_RESPONSE_FAILURE,
                            "NotProvisionedException: Provisioning complete, try again", ex, mCurrentDrmScheme);
                } catch (final DeniedByServerException ex) {
                    throw new DrmLicensingException(LicenseError.PROCESS_RESPONSE_FAILURE,
                            "DeniedByServerException: Failed to process MediaDrm key response", ex, mCurrentDrmScheme);
                } catch (final MediaDrmResetException ex) {
                    handleMediaDrmResetException(ex);
                    throw new DrmLicensingException(LicenseError.PROCESS_RESPONSE_FAILURE,
                            "MediaDrm threw unexpected MediaDrmResetException processing license response", ex, mCurrentDrmScheme);
                } catch (final IllegalStateException ex) {
                    handleIllegalStateException(ex);
                    throw new DrmLicensingException(LicenseError.PROCESS_RESPONSE_FAILURE,
                            "MediaDrm threw unexpected IllegalStateException processing license response", ex, mCurrentDrmScheme);
                } catch (final IOException ex) {
                    throw new DrmLicensingException(LicenseError.PROCESS_RESPONSE_FAILURE,
                            "IOException: Failed to decode license response from Base64", ex, mCurrentDrmScheme);
                } catch (final ResourceBusyException ex) {
                    throw new DrmLicensingException(LicenseError.PROCESS_RESPONSE_FAILURE,
                            "ResourceBusyException: Failed to open MediaDrm session", ex, mCurrentDrmScheme);
                } catch (final IllegalArgumentException ex) {
                    throw new DrmLicensingException(LicenseError.PROCESS_RESPONSE_FAILURE,
                            "IllegalArgumentException: Failed to process MediaDrm key response", ex, mCurrentDrmScheme);
                }
            } catch (final Throwable ex) {
                // A failed response always releases its session.
                closeSession(MediaDrmOperation.PROCESS_RESPONSE, sessionId, sessionType);
                throw ex;
            }
            // Reached only after success. With keep-alive off the session is closed here, and the
            // returned id is enough to restore its keys later.
            if (!mKeepMediaDrmSessionsAlive) {
                closeSession(MediaDrmOperation.PROCESS_RESPONSE, sessionId, sessionType);
            }
            return keySetIdAsBase64;
        }
    }

    /**
     * Builds a MediaCrypto over a session that holds the keys of keySetId, and wraps it together
     * with the key ids used to decrypt samples. It always uses the IMMEDIATE tracker. A kept-alive
     * session already restored with this key set is reused; otherwise a new session is opened and
     * the keys are restored onto it. On success the session joins mActiveSessions, so the eviction
     * logic will not close it. MediaCryptoSession receives this object and the session id.
     */
    @Nonnull
    @Override
    public DrmCryptoSession openDrmCryptoSession(final @Nonnull byte[] encryptionInitData,
                                                 @Nullable final byte[] drmKeyIdLow,
                                                 @Nullable final byte[] drmKeyIdHigh,
                                                 @Nullable final String keySetId,
                                                 final @Nonnull DrmScheme drmScheme) throws DrmLicensingException {
        Preconditions.checkNotNull(encryptionInitData, "encryptionInitData");
        Preconditions.checkNotNull(drmScheme, "drmScheme");

        // Checked before the lock is taken. Without a key set id there is nothing to restore, so
        // no session is opened.
        if (Strings.isNullOrEmpty(keySetId)) {
            throw new DrmLicensingException(LicenseError.OPEN_DRM_CRYPTO_FAILURE,
                    "Cannot instantiate MediaCrypto with a null or empty keySetId!");
        }
        synchronized (mMutex) {
            final SessionType sessionType = SessionType.IMMEDIATE;
            boolean sessionHandledProperly = false;
            byte[] sessionId = null;
            try {
                ensureMediaDrmLoadedWithScheme(drmScheme);
                // Reuse checks only the IMMEDIATE map, so keys restored on a CACHE session by
                // getRights are not reused here.
                if (mKeepMediaDrmSessionsAlive && getRestoredKeyTracker(sessionType).containsKey(keySetId)) {
                    sessionId = getRestoredKeyTracker(sessionType).get(keySetId);
                    logMediaDrmOperation(MediaDrmOperation.OPEN_DRM_CRYPTO,
                            String.format("KeySetId: %s already restored", keySetId), sessionId, sessionType);
                } else {
                    sessionId = openSession(MediaDrmOperation.OPEN_DRM_CRYPTO, sessionType);
                    restoreKeySetId(MediaDrmOperation.OPEN_DRM_CRYPTO, keySetId, sessionId, sessionType);
                }
                final byte[] decryptionDrmKeyIdLow;
                final byte[] decryptionDrmKeyIdHigh;
                final MediaCrypto mediaCrypto;
                mTimer.start();
                // MediaCrypto binds to the session by id, under the scheme UUID chosen when
                // MediaDrm was instantiated.
                mediaCrypto = new MediaCrypto(mSchemeUUID, sessionId);
                mTimer.stop(String.format("new MediaCrypto %s", mCurrentDrmScheme));
                // Widevine uses the caller's low and high key ids only when multi-key decryption
                // is enabled and a low id is given; otherwise both halves are the first key id of
                // the CENC header. PlayReady derives a single key id from the header for both
                // halves. Any other scheme is rejected, and the finally block closes the session.
                if (drmScheme == DrmScheme.WIDEVINE) {
                    if (mMediaConfig.isWidevineMultiKeyDecryptionEnabled() && drmKeyIdLow != null) {
                        decryptionDrmKeyIdLow = drmKeyIdLow;
                        decryptionDrmKeyIdHigh = drmKeyIdHigh;
                    } else {
                        decryptionDrmKeyIdLow = decryptionDrmKeyIdHigh = getWidevineKeyId(encryptionInitData);
                    }
                } else {
                    if (drmScheme == DrmScheme.PLAYREADY) {
                        decryptionDrmKeyIdLow = decryptionDrmKeyIdHigh = getPlayReadyKeyId(encryptionInitData);
                    } else {
                        throw new DrmLicensingException(LicenseError.AIV_DRM_SCHEME_NOT_SUPPORTED,
                                String.format("Unsupported Drm Scheme: %s!", drmScheme));
                    }
                }
                // Marks the session as open under IMMEDIATE. Setting sessionHandledProperly right
                // after means an exception from this point on no longer closes the session.
                getSessionsSet(sessionType).add(sessionId);
                sessionHandledProperly = true;
                final MediaCryptoSession mediaCryptoSession = new MediaCryptoSession(this,
                        sessionId,
                        decryptionDrmKeyIdLow,
                        decryptionDrmKeyIdHigh,
                        mediaCrypto,
                        mMediaDrmConfig.shouldGenerateCryptoInfoForClearSamples());
                return mediaCryptoSession;
            } catch (final IOException ex) {
                throw new DrmLicensingException(LicenseError.OPEN_DRM_CRYPTO_FAILURE,
                        "IOException: Failed to decode offline keySetId or decryption KeyId", ex, mCurrentDrmScheme);
            } catch (final IllegalArgumentException ex) {
                throw new DrmLicensingException(LicenseError.OPEN_DRM_CRYPTO_FAILURE,
                        "IllegalArgumentException: Failed to decode keySetId from Base64", ex, mCurrentDrmScheme);
            } catch (final UnsupportedSchemeException ex) {
                throw new DrmLicensingException(LicenseError.OPEN_DRM_CRYPTO_FAILURE,
                        "UnsupportedSchemeException: Failed to instantiate MediaDrm object", ex, mCurrentDrmScheme);
            } catch (final NotProvisionedException ex) {
                handleNotProvisionedException();
                throw new DrmLicensingException(LicenseError.OPEN_DRM_CRYPTO_FAILURE,
                        "NotProvisionedException: Provisioning complete, try again", ex, mCurrentDrmScheme);
            } catch (final MediaDrmResetException ex) {
                handleMediaDrmResetException(ex);
                throw new DrmLicensingException(LicenseError.OPEN_DRM_CRYPTO_FAILURE,
                        "MediaDrm threw unexpected MediaDrmResetException", ex, mCurrentDrmScheme);
            } catch (final IllegalStateException ex) {
                handleIllegalStateException(ex);
                throw new DrmLicensingException(LicenseError.OPEN_DRM_CRYPTO_FAILURE,
                        "MediaDrm threw unexpected IllegalStateException", ex, mCurrentDrmScheme);
            } catch (final MediaCryptoException ex) {
                throw new DrmLicensingException(LicenseError.OPEN_DRM_CRYPTO_FAILURE,
                        "MediaCryptoException: Failed to open MediaDrm session", ex, mCurrentDrmScheme);
            } catch (final ResourceBusyException ex) {
                throw new DrmLicensingException(LicenseError.OPEN_DRM_CRYPTO_FAILURE,
                        "ResourceBusyException: Failed to open MediaDrm session", ex, mCurrentDrmScheme);
            } finally {
                if (!sessionHandledProperly) {
                    closeSession(MediaDrmOperation.OPEN_DRM_CRYPTO, sessionId, sessionType);
                } else {
                    // Once MediaCrypto is set up the session counts as active, even if wrapping it fails.
                    mActiveSessions.add(sessionId);
                    logMediaDrmOperation(MediaDrmOperation.OPEN_DRM_CRYPTO, "Instantiated new MediaCrypto", sessionId, sessionType);
                }
            }
        }
    }

    /**
     * Releases the native MediaDrm and its sessions when the object is garbage collected, unless
     * an earlier failure already unloaded it.
     */
    @Override
    protected void finalize() {
        synchronized (mMutex) {
            unloadMediaDrm();
        }
    }

    /**
     * Keeps at most one MediaDrm loaded. For example, with PlayReady loaded and a Widevine
     * request, the PlayReady instance is unloaded, its tracked sessions are closed and both
     * trackers are cleared, and a Widevine instance is built. With the same scheme already loaded,
     * nothing happens.
     */
    private void ensureMediaDrmLoadedWithScheme(final @Nonnull DrmScheme drmScheme) throws UnsupportedSchemeException, ResourceBusyException,
            IllegalStateException {
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        Preconditions.checkState(Thread.holdsLock(mMutex),
                "MediaDrm ensureMediaDrmLoadedWithScheme() can be called only after " + "locking the mutex!");

        if (mCurrentDrmScheme != null && mCurrentDrmScheme != drmScheme) {
            unloadMediaDrm();
        }

        // This also covers the state after any unload path, such as a media server reset, so the
        // next operation recreates the instance lazily.
        if (mMediaDrm == null) {
            instantiateMediaDrm(drmScheme);
        }
    }

    /**
     * @param drmScheme the desired {@link DrmScheme} to initialize MediaDrm with
     * @throws UnsupportedSchemeException if none of the scheme's crypto UUIDs is supported by the device
     */
    private void instantiateMediaDrm(final @Nonnull DrmScheme drmScheme) throws UnsupportedSchemeException {
        // Picks the first UUID, in configured order, that the device supports, so the config order
        // decides preference when a scheme has several UUIDs.
        UUID schemeUUID = null;
        for (final UUID supportedScheme : mMediaConfig.getCryptoSchemes(drmScheme)) {
            if (MediaDrm.isCryptoSchemeSupported(supportedScheme)) {
                schemeUUID = supportedScheme;
                break;
            }
        }

        if (schemeUUID == null) {
            throw new UnsupportedSchemeException("No supported scheme found for MediaDrm!");
        }

        // mSchemeUUID is stored before MediaDrm is constructed, while mCurrentDrmScheme is set
        // only after the constructor succeeds. A failed construction therefore records no scheme,
        // and the next call tries again.
        mSchemeUUID = schemeUUID;
        mTimer.start();
        mMediaDrm = new MediaDrm(mSchemeUUID);
        mCurrentDrmScheme = drmScheme;
        mTimer.stop(String.format("New MediaDrm %s", drmScheme));

        // Widevine reports its level through the securityLevel property string, which
        // DrmSecurityLevel maps to an enum value.
        if (mCurrentDrmScheme == DrmScheme.WIDEVINE) {
            final String securityLevel = mMediaDrm.getPropertyString("securityLevel");
            PlayerDLog.logf("MediaDrm Widevine Security Level: %s", securityLevel);
            mDrmSecurityLevel = DrmSecurityLevel.fromSecurityLevelString(securityLevel);
        } else {
            // PlayReady reports no security level, so SL2000 is assumed.
            mDrmSecurityLevel = DrmSecurityLevel.SL_2000;
            PlayerDLog.logf("MediaDrm assumed PlayReady Security Level: %s", mDrmSecurityLevel);
        }

        // Must follow the assignment of mMediaDrm, because computeMaxSessionCount queries the new
        // instance.
        mMaxSessionCount = computeMaxSessionCount();
        PlayerDLog.logf("Instantiated new MediaDrm %s, Scheme: %s SchemeUUID: %s MaxSessionCount: %d",
                mMediaDrm, mCurrentDrmScheme, mSchemeUUID, mMaxSessionCount);
    }

    /**
     * Returns 1 when multi-session is off. Otherwise it asks the device: below API level P by
     * parsing the maxNumberOfSessions property, and from P on through getMaxSessionCount(). Any
     * failure, such as a property that does not parse as an integer, yields 2, which is enough for
     * getSessionType to keep the cache/immediate split.
     */
    private int computeMaxSessionCount() {
        if (!mIsMultiSessionEnabled) {
            PlayerDLog.warnf("MediaDrm multi session is disabled, defaulting to %d sessions", DEFAULT_MAX_SESSION_COUNT);
            return DEFAULT_MAX_SESSION_COUNT;
        }

        try {
            final int sdkInt = Build.VERSION.SDK_INT;
            final MediaDrm mediaDrm = mMediaDrm;
            return sdkInt < Build.VERSION_CODES.P
                    // Below API level P only the "maxNumberOfSessions" property is available.
                    ? Integer.parseInt(mediaDrm.getPropertyString("maxNumberOfSessions"))
                    : mediaDrm.getMaxSessionCount();
        } catch (final Throwable ex) {
            PlayerDLog.warnf("Failed to get MediaDrm max session count %s, defaulting to %d", ex, DEFAULT_MAX_SESSION_COUNT + 1);
            return DEFAULT_MAX_SESSION_COUNT + 1;
        }
    }

    /**
     * Open a session with MediaDrm and return a reference to its id.
     *
     * @return The session id of the opened MediaDrm session.
     */
    @Nonnull
    private byte[] openSession(final @Nonnull MediaDrmOperation operationType, final @Nonnull SessionType sessionType)
            throws NotProvisionedException, ResourceBusyException, DrmLicensingException {
        // Opens a session on the loaded MediaDrm, so ensureMediaDrmLoadedWithScheme must already
        // have run under the same lock; otherwise mMediaDrm would be null.
        Preconditions.checkState(Thread.holdsLock(mMutex),
                "MediaDrm session can be opened only after locking the mutex!");

        // Makes room first: this may evict a session or throw SESSION_LIMIT_EXCEEDED before
        // MediaDrm is asked for a new session.
        closeSessionIfLimitReached(operationType, sessionType);

        mTimer.start();
        byte[] sessionId;

        try {
            sessionId = mMediaDrm.openSession();
        } catch (NotProvisionedException e) {
            // Without seamless handling, the exception goes back to the caller, whose catch block
            // provisions and asks for a retry. With it, provisioning happens here and opening is
            // retried once; a second NotProvisionedException propagates.
            if (!mSeamlesslyHandleNotProvisionedException) {
                throw e;
            }

            PlayerDLog.warnf("MediaDrm.openSession() for %s encountered %s, attempting field provisioning.",
                    operationType, e);
            handleNotProvisionedException();
            PlayerDLog.warnf("MediaDrm.openSession() for %s field provisioning " +
                    "successful, retrying opening session.", operationType);

            sessionId = mMediaDrm.openSession();
        }

        mTimer.stop(String.format("MediaDrm.openSession() %s for %s", mCurrentDrmScheme, operationType));

        // Checked before tracking, so an empty id, read as a dead media server, is never recorded;
        // the unload also clears the existing trackers.
        validateSession(sessionId);

        // From here the session counts toward the cap until closeSession or an unload removes it.
        getSessionsSet(sessionType).add(sessionId);
        logMediaDrmOperation(operationType, "Opened new session", sessionId, sessionType);
        return sessionId;
    }

    private void closeSessionIfLimitReached(final MediaDrmOperation operationType, final SessionType sessionType) throws DrmLicensingException {
        // Under the cap, nothing happens. At the cap, an IMMEDIATE request evicts a CACHE session
        // if any exist, and otherwise the first IMMEDIATE session not in mActiveSessions. A CACHE
        // request, or an IMMEDIATE one with nothing to evict, throws SESSION_LIMIT_EXCEEDED. For
        // example, with a cap of 2, one CACHE session and one active IMMEDIATE session, an
        // IMMEDIATE request closes the CACHE session, while a CACHE request fails.
        if (getTotalSessions() < mMaxSessionCount) {
            return;
        }

        // If this request is for an immediate session, close a cache session or an unused immediate session in lieu to allow new immediate session
        // to be opened.
        if (sessionType == SessionType.IMMEDIATE) {
            if (!mSessionTracker.get(SessionType.CACHE).isEmpty()) {
                logMediaDrmOperation(operationType,
                        String.format(Locale.US, "Max session count %d reached, closing cache session to service immediate request!",
                                mMaxSessionCount),
                        null,
                        SessionType.CACHE);
                // Which CACHE session is closed depends on HashSet iteration order. closeSession
                // throws if that session is active, and the exception reaches the caller.
                closeSession(operationType, mSessionTracker.get(SessionType.CACHE).iterator().next(), SessionType.CACHE);
                return;
            }
            // Close an unused immediate session to service immediate session request
            for (final byte[] immediateSessionId : mSessionTracker.get(SessionType.IMMEDIATE)) {
                if (!mActiveSessions.contains(immediateSessionId)) {
                    logMediaDrmOperation(operationType,
                            String.format(Locale.US, "Max session count %d reached, closing immediate " +
                                    "non-active session to service immediate request!", mMaxSessionCount),
                            null,
                            SessionType.IMMEDIATE);
                    // Closing inside the for-each works only because the method returns right
                    // after; continuing the loop after the removal would raise a
                    // ConcurrentModificationException.
                    closeSession(operationType, immediateSessionId, SessionType.IMMEDIATE);
                    return;
                }
            }
        }
        throw new DrmLicensingException(LicenseError.SESSION_LIMIT_EXCEEDED,
                String.format(Locale.US, "Open session for %s failed, exceeded max session limit %d",
                        operationType, mMaxSessionCount));
    }

    /**
     * Attempts to ensure session is valid before attempting to use it.
     */
    private void validateSession(final @Nullable byte[] sessionId) throws DrmLicensingException {
        // A null id passes; only a zero-length id is rejected. Unloading here closes every other
        // tracked session too, and the error raised is OPEN_DRM_CRYPTO_FAILURE whichever operation
        // opened the session.
        if (sessionId != null && sessionId.length == 0) {
            PlayerDLog.warnf("Newly opened MediaDrm session is invalid! MediaServer probably died, unloading MediaDrm.");
            unloadMediaDrm();
            throw new DrmLicensingException(LicenseError.OPEN_DRM_CRYPTO_FAILURE,
                    "Newly opened MediaDrm session is invalid! MediaServer probably died, unloading MediaDrm.");
        }
    }

    /**
     * Returns at once when nothing is loaded, so repeated calls from several failure paths do
     * nothing after the first.
     */
    private void unloadMediaDrm() {
        if (mMediaDrm == null) {
            return;
        }

        // Sessions are closed while mMediaDrm is still set, because closeSession skips everything
        // once it is null.
        for (final SessionType sessionType : SessionType.values()) {
            releaseSessions(sessionType);
        }

        try {
            mTimer.start();
            mMediaDrm.release();
            mTimer.stop("MediaDrm.release()");
        } catch (final IllegalStateException ex) {
            // Abandon any further attempts to release and ensure the attributes
            // are nulled below (denoted by the 'finally' keyword)
            PlayerDLog.warnf("MediaDrm threw unexpected IllegalStateException calling release(): %s", ex.getMessage());
        } finally {
            // Cleared even if release() threw, so ensureMediaDrmLoadedWithScheme sees no instance
            // and builds a new one. mDrmSecurityLevel and mMaxSessionCount keep their old values.
            mSchemeUUID = null;
            mMediaDrm = null;
            mCurrentDrmScheme = null;
        }
    }

    private void releaseSessions(final @Nonnull SessionType sessionType) {
        // Iterate over a copy, closeSession() removes entries from the tracked set.
        for (final byte[] sessionId : new HashSet<>(getSessionsSet(sessionType))) {
            try {
                closeSession(MediaDrmOperation.UNLOAD, sessionId, sessionType);
            } catch (DrmLicensingException ex) {
                // A failed close is logged and the loop goes on. The set is cleared afterwards
                // regardless, so an active CACHE session that closeSession refused is dropped from
                // tracking anyway.
                PlayerDLog.warnf("MediaDrm failed to close session %s, %s", sessionId, ex);
            }
        }
        getSessionsSet(sessionType).clear();
    }

    /**
     * Returns contents of &lt;KID&gt; in the WRMHEADER XML.
     */
    @Nonnull
    private byte[] getPlayReadyKeyId(final @Nonnull byte[] initData) throws IOException, IllegalArgumentException {
        // Little-endian UTF-16 to ASCII.
        final StringBuilder stringBuilder = new StringBuilder();
        // Taking every second byte keeps the low byte of each UTF-16LE code unit, which is the
        // whole character for ASCII XML. A trailing odd byte is still read as one character.
        for (int i = 0; i < initData.length; i += 2) {
            stringBuilder.append((char) initData[i]);
        }

        // Drop everything but contents of <KID> </KID>
        final String asciiString = stringBuilder.toString();
        final int startTagLength = "<KID>".length();
        // Slices the text between the end of the first <KID> tag and the start of the first
        // </KID>, then Base64 decodes that slice into the key id bytes.
        final byte[] keyId = Base64.decode(asciiString.substring(asciiString.indexOf("<KID>") + startTagLength, asciiString.indexOf("</KID>")));

        // Reorder the first three GUID fields from little-endian to big-endian byte order.
        swap(keyId, 0, 3);
        swap(keyId, 1, 2);
        swap(keyId, 4, 5);
        swap(keyId, 6, 7);

        // Example: decoded bytes 00 01 02 03 04 05 06 07 08 .. 0F come out as 03 02 01 00 05 04 07
        // 06 08 .. 0F; the bytes from index 8 on are left in place.
        return keyId;
    }

    /**
     * Swaps in place; both indices must lie inside the array.
     */
    private void swap(final byte[] array, final int i, final int j) {
        final byte temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    /**
     * Returns the first KeyId of the Widevine CENC header.
     *
     * @return the key id for decryption of media data.
     * @throws IOException if parsing of the header with
     * {@link WidevineHeader.WidevineCencHeader#parseFrom(byte[])} fails.
     */
    @Nonnull
    private byte[] getWidevineKeyId(final @Nonnull byte[] keyIdData) throws IOException {
        // Parses the init data into a WidevineCencHeader and takes the key id at index 0; any
        // further key ids in the header are not read.
        final WidevineHeader.WidevineCencHeader cencHeader = WidevineHeader.WidevineCencHeader.parseFrom(keyIdData);
        return cencHeader.getKeyId(0).toByteArray();

    }

    /**
     * Restores the keys of an offline key set id on an already opened session. Prior to calling this method,
     * {@link #openSession(MediaDrmOperation, SessionType)} should already be called to provide the sessionId.
     *
     * @param midOperationType The operation performing the restore.
     * @param keySetIdAsBase64 The Base64 encoded keySetId to be restored.
     * @param sessionId        The id of the session on which the keySetId will be restored.
     */
    private void restoreKeySetId(final MediaDrmOperation midOperationType,
                                 final @Nonnull String keySetIdAsBase64,
                                 final @Nonnull byte[] sessionId,
                                 final @Nonnull SessionType sessionType) throws IOException {
        // The state check requires the session to be tracked under this type, which holds right
        // after openSession was called with the same type.
        Preconditions.checkNotNull(midOperationType, "operation");
        Preconditions.checkNotNull(keySetIdAsBase64, "keySetIdAsBase64");
        Preconditions.checkNotNull(sessionId, "sessionId");
        Preconditions.checkState(getSessionsSet(sessionType).contains(sessionId),
                "MediaDrm session must be opened before calling restoreKeySetId()");

        // Decoding comes before any MediaDrm call, so a bad Base64 id fails without touching the
        // session; the callers' finally blocks then close it.
        final byte[] keySetId = Base64.decode(keySetIdAsBase64);
        logMediaDrmOperation(midOperationType, String.format("Attempting to restore keySetId: %s", keySetIdAsBase64), sessionId, sessionType);
        mTimer.start();
        // restoreKeys loads the offline license saved by processLicenseResponse into this session,
        // which is what lets queryKeyStatus and MediaCrypto see the keys.
        mMediaDrm.restoreKeys(sessionId, keySetId);
        mTimer.stop(String.format("MediaDrm.restoreKeys for %s | %s", midOperationType, mCurrentDrmScheme));
        logMediaDrmOperation(midOperationType, String.format("Restored keySetId: %s", keySetIdAsBase64), sessionId, sessionType);
        // The mapping is recorded only after restoreKeys has returned, so a failed restore never
        // leaves an entry pointing at a session that lacks the keys.
        if (mKeepMediaDrmSessionsAlive) {
            getRestoredKeyTracker(sessionType).put(keySetIdAsBase64, sessionId);
        }
    }

    /**
     * Reports the key status of an offline license as a map of MediaDrm's status strings. With no
     * key set id it returns null without loading MediaDrm. Otherwise it reuses a kept-alive
     * session holding those keys, or opens one and restores them. It then queries the status and
     * copies the String values into an Object map. Null is also returned on IllegalStateException,
     * and on IllegalArgumentException when configured; other failures become QUERY_RIGHTS_FAILURE.
     */
    @Nullable
    @Override
    public Map<String, Object> getRights(final @Nonnull String initData,
                                         final @Nullable String offlineKeySetId,
                                         final @Nonnull DrmScheme drmScheme,
                                         final boolean isImmediateMediaDrmSession) throws DrmLicensingException {
        Preconditions.checkNotNull(initData, "uri");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        byte[] sessionId = null;
        if (Strings.isNullOrEmpty(offlineKeySetId)) {
            // mCurrentDrmScheme in this message may be null or a different scheme, because nothing
            // has been loaded for drmScheme yet.
            PlayerDLog.logf("MediaDrm no license available in the %s license store, keySetId is null, returning null rights.", mCurrentDrmScheme);
            return null;
        }

        synchronized (mMutex) {
            final SessionType sessionType = getSessionType(isImmediateMediaDrmSession);
            boolean rightsQueried = false;
            try {
                ensureMediaDrmLoadedWithScheme(drmScheme);
                if (mKeepMediaDrmSessionsAlive && getRestoredKeyTracker(sessionType).containsKey(offlineKeySetId)) {
                    sessionId = getRestoredKeyTracker(sessionType).get(offlineKeySetId);
                    logMediaDrmOperation(MediaDrmOperation.GET_RIGHTS, String.format("KeySetId: %s already restored", offlineKeySetId), sessionId, sessionType);
                } else {
                    sessionId = openSession(MediaDrmOperation.GET_RIGHTS, sessionType);
                    restoreKeySetId(MediaDrmOperation.GET_RIGHTS, offlineKeySetId, sessionId, sessionType);
                }
                mTimer.start();
                final Map<String, String> keyStatusMap = mMediaDrm.queryKeyStatus(sessionId);
                mTimer.stop(String.format("MediaDrm.queryKeyStatus Scheme: %s SessionId: %s KeySetId: %s",
                        mCurrentDrmScheme, new String(sessionId, StandardCharsets.UTF_8), offlineKeySetId));
                // A null key status map is a failure; the finally block still closes the session,
                // since rightsQueried is false.
                if (keyStatusMap == null) {
                    throw new DrmLicensingException(LicenseError.QUERY_RIGHTS_FAILURE,
                            "MediaDrm returned null on querying key status for the current session.");
                }
                final Map<String, Object> rightsMap = new HashMap<>(keyStatusMap.size());
                for (final Map.Entry<String, String> entry : keyStatusMap.entrySet()) {
                    rightsMap.put(entry.getKey(), entry.getValue());
                }
                rightsQueried = true;
                return rightsMap;
            } catch (final IOException ex) {
                throw new DrmLicensingException(LicenseError.QUERY_RIGHTS_FAILURE,
                        "IOException: Failed to decode MediaDrm keySetId data from Base64", ex, mCurrentDrmScheme);
            } catch (final ResourceBusyException ex) {
                throw new DrmLicensingException(LicenseError.QUERY_RIGHTS_FAILURE,
                        "ResourceBusyException: Failed to open MediaDrm session", ex, mCurrentDrmScheme);
            } catch (final IllegalArgumentException ex) {
                if (mMediaDrmReturnNullRightsForIAE) {
                    PlayerDLog.warnf("IllegalArgumentException: %s when querying key status from MediaDrm, returning null", ex);
                    return null;
                }
                throw new DrmLicensingException(LicenseError.QUERY_RIGHTS_FAILURE,
                        "IllegalArgumentException: Failed to decode keySetId from Base64", ex, mCurrentDrmScheme);
            } catch (final UnsupportedSchemeException ex) {
                throw new DrmLicensingException(LicenseError.QUERY_RIGHTS_FAILURE,
                        "UnsupportedSchemeException: Failed to instantiate MediaDrm object", ex, mCurrentDrmScheme);
            } catch (final NotProvisionedException ex) {
                handleNotProvisionedException();
                throw new DrmLicensingException(LicenseError.QUERY_RIGHTS_FAILURE,
                        "NotProvisionedException: Provisioning complete, try again", ex, mCurrentDrmScheme);
            } catch (final MediaDrmResetException ex) {
                handleMediaDrmResetException(ex);
                throw new DrmLicensingException(LicenseError.QUERY_RIGHTS_FAILURE,
                        "MediaDrm threw unexpected MediaDrmResetException querying key status", ex, mCurrentDrmScheme);
            } catch (final IllegalStateException ex) {
                // Unlike the other operations, an IllegalStateException here does not unload
                // MediaDrm. The rights are reported as null, and the finally block closes the
                // session.
                PlayerDLog.warnf("IllegalStateException: %s when querying key status from MediaDrm, returning null", ex);
                return null;
            } finally {
                // On failure the session is always closed; on success only cache sessions, or any when not kept alive.
                if (!rightsQueried || sessionType == SessionType.CACHE || !mKeepMediaDrmSessionsAlive) {
                    // Example: a kept-alive IMMEDIATE query that succeeded keeps its session for
                    // openDrmCryptoSession to reuse, while the same query as CACHE closes its
                    // session and drops its restored-key entry.
                    closeSession(MediaDrmOperation.GET_RIGHTS, sessionId, sessionType);
                }
            }
        }
    }

    /**
     * Deletes one stored offline license by asking MediaDrm for a KEY_TYPE_RELEASE request scoped
     * to the key set id; no session is opened. It returns without action for an empty id, for the
     * two PlayReady wildcard URIs, and for a key set currently restored on a kept-alive IMMEDIATE
     * session.
     */
    @Override
    public void removeRights(final @Nonnull String initData, final @Nullable String offlineKeySetId, final @Nonnull DrmScheme drmScheme)
            throws DrmLicensingException {
        Preconditions.checkNotNull(initData, "keyIdUri");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        if (Strings.isNullOrEmpty(offlineKeySetId)) {
            PlayerDLog.logf("Cannot remove rights through MediaDrm without a keySetId, returning.");
            return;
        }

        if (initData.equals("playready://AllLicenses.playready") || initData.equals("playready://AllExpiredLicenses.playready")) {
            // Wildcard removal requests are ignored, MediaDrm can only release individual key set ids.
            PlayerDLog.warnf("MediaDrm doesn't support bulk deleting all/expired licenses though wildcards, returning.");
            return;
        }

        if (mKeepMediaDrmSessionsAlive && getRestoredKeyTracker(SessionType.IMMEDIATE).containsKey(offlineKeySetId)) {
            PlayerDLog.logf("Skipping remove rights for keySetId %s currently restored in immediate session %s",
                    offlineKeySetId, getRestoredKeyTracker(SessionType.IMMEDIATE).get(offlineKeySetId));
            return;
        }

        synchronized (mMutex) {
            try {
                ensureMediaDrmLoadedWithScheme(drmScheme);
                byte[] keySetId = Base64.decode(offlineKeySetId);
                logMediaDrmOperation(MediaDrmOperation.REMOVE_RIGHTS,
                        String.format("Removing stored license for keySetId: %s", offlineKeySetId),
                        null,
                        SessionType.IMMEDIATE);
                mTimer.start();
                // For KEY_TYPE_RELEASE, MediaDrm takes the key set id in place of a session id.
                mMediaDrm.getKeyRequest(keySetId, null, null, MediaDrm.KEY_TYPE_RELEASE, null);
                mTimer.stop(String.format("MediaDrm removeRights %s", mCurrentDrmScheme));
            } catch (final NotProvisionedException ex) {
                handleNotProvisionedException();
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "NotProvisionedException: Provisioning complete, try again", ex, mCurrentDrmScheme);
            } catch (final UnsupportedSchemeException ex) {
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "UnsupportedSchemeException: Failed to instantiate MediaDrm object", ex, mCurrentDrmScheme);
            } catch (final IOException ex) {
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "IOException: Failed to decode the Base64 keySetId", ex, mCurrentDrmScheme);
            } catch (final IllegalArgumentException ex) {
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "IllegalArgumentException: Failed to decode keySetId from Base64", ex, mCurrentDrmScheme);
            } catch (final MediaDrmResetException ex) {
                handleMediaDrmResetException(ex);
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "MediaDrm threw unexpected MediaDrmResetException", ex, mCurrentDrmScheme);
            } catch (final IllegalStateException ex) {
                handleIllegalStateException(ex);
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "IllegalStateException: Failed to execute getKeyRequest", ex, mCurrentDrmScheme);
            } catch (final ResourceBusyException ex) {
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "ResourceBusyException: Failed to open MediaDrm session", ex, mCurrentDrmScheme);
            }
        }
    }

    /**
     * Releases each stored license in the set the same way as removeRights, skipping empty ids and
     * ids restored on a kept-alive IMMEDIATE session. It loads MediaDrm with the configured scheme
     * from getCurrentDrmScheme rather than a scheme given by the caller. The first failure aborts
     * the loop, so later ids are left untouched.
     */
    @Override
    public void removeAllRights(final @Nonnull Set<String> offlineKeyIdSet) throws DrmLicensingException {
        Preconditions.checkNotNull(offlineKeyIdSet, "offlineKeyIdSet");
        if (offlineKeyIdSet.isEmpty()) {
            PlayerDLog.logf("Mediadrm removeAllRights passed an empty offline KeySetId Set, returning.");
            return;
        }
        synchronized (mMutex) {
            final DrmScheme drmScheme = getCurrentDrmScheme();
            try {
                for (final String offlineKeySetId : offlineKeyIdSet) {
                    if (Strings.isNullOrEmpty(offlineKeySetId)) {
                        continue;
                    }

                    if (mKeepMediaDrmSessionsAlive && getRestoredKeyTracker(SessionType.IMMEDIATE).containsKey(offlineKeySetId)) {
                        PlayerDLog.logf("Skipping remove rights for keySetId %s currently restored in immediate session %s",
                                offlineKeySetId, getRestoredKeyTracker(SessionType.IMMEDIATE).get(offlineKeySetId));
                        continue;
                    }

                    // Loading happens inside the loop, after the skip checks, so a set made only
                    // of skipped ids never loads MediaDrm. Calls after the first do nothing while
                    // the scheme still matches.
                    ensureMediaDrmLoadedWithScheme(drmScheme);
                    byte[] keySetId = Base64.decode(offlineKeySetId);
                    logMediaDrmOperation(MediaDrmOperation.REMOVE_RIGHTS,
                            String.format("Removing stored license for keySetId: %s", offlineKeySetId),
                            null,
                            SessionType.IMMEDIATE);
                    mMediaDrm.getKeyRequest(keySetId, null, null, MediaDrm.KEY_TYPE_RELEASE, null);
                }
                PlayerDLog.logf("MediaDrm removed %d licenses from the license store.", offlineKeyIdSet.size());
            } catch (final NotProvisionedException ex) {
                handleNotProvisionedException();
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "NotProvisionedException: Provisioning complete, try again", ex, mCurrentDrmScheme);
            } catch (final UnsupportedSchemeException ex) {
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "UnsupportedSchemeException: Failed to instantiate MediaDrm object", ex, mCurrentDrmScheme);
            } catch (final IOException ex) {
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "IOException: Failed to decode the Base64 keySetId", ex, mCurrentDrmScheme);
            } catch (final IllegalArgumentException ex) {
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "IllegalArgumentException: Failed to decode keySetId from Base64", ex, mCurrentDrmScheme);
            } catch (final MediaDrmResetException ex) {
                handleMediaDrmResetException(ex);
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "MediaDrm threw unexpected MediaDrmResetException", ex, mCurrentDrmScheme);
            } catch (final IllegalStateException ex) {
                handleIllegalStateException(ex);
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "IllegalStateException: Failed to execute getKeyRequest", ex, mCurrentDrmScheme);
            } catch (final ResourceBusyException ex) {
                throw new DrmLicensingException(LicenseError.LICENSE_DELETE_FAILURE,
                        "ResourceBusyException: Failed to open MediaDrm session", ex, mCurrentDrmScheme);
            }
        }
    }

    /**
     * Both toggles leave state unchanged; areDrmClientCallsEnabled answers from session counts
     * alone.
     */
    @Override
    public void disableDrmClientCalls() {
    }

    @Override
    public void enableDrmClientCalls() {
    }

    @Override
    public boolean areDrmClientCallsEnabled() {
        synchronized (mMutex) {
            // True while fewer sessions are bound to a MediaCrypto than the cap allows. For
            // example, with a cap of 2, one active session gives true and two give false. Open but
            // inactive sessions do not count.
            return mActiveSessions.size() < mMaxSessionCount;
        }
    }

    @Nonnull
    @Override
    public DrmScheme getCurrentDrmScheme() {
        // Derived only from the force flag and configuration, not from the loaded instance:
        // WIDEVINE when forced or enabled, otherwise PLAYREADY. mCurrentDrmScheme can differ after
        // a request for the other scheme.
        return mForceWidevine || mMediaConfig.isWidevineEnabled() ? DrmScheme.WIDEVINE : DrmScheme.PLAYREADY;
    }

    /**
     * Closes one session and removes it from its type's tracker, from mActiveSessions when
     * IMMEDIATE, and from the restored-key map when sessions are kept alive. A null id or an
     * unloaded MediaDrm makes it a no-op, which the failure paths rely on when a session was never
     * opened. An active CACHE session is refused with CLOSE_SESSION_FAILURE.
     */
    private void closeSession(final @Nonnull MediaDrmOperation operationType,
                              final @Nullable byte[] sessionId,
                              final @Nonnull SessionType sessionType) throws DrmLicensingException {
        // The lock check comes before the null checks, so even a call that ends up doing nothing
        // requires mMutex.
        Preconditions.checkState(Thread.holdsLock(mMutex),
                "MediaDrm closeDrmSession() should be called only after locking the mutex!");

        if (mMediaDrm == null || sessionId == null) {
            return;
        } else if (sessionType == SessionType.CACHE && mActiveSessions.contains(sessionId)) {
            // A cache session in use by playback must not be closed.
            logMediaDrmOperation(operationType, "Close session failed: session in use by a playback session!", sessionId, sessionType);
            throw new DrmLicensingException(LicenseError.CLOSE_SESSION_FAILURE,
                    String.format(Locale.US, "Close session failed during %s: session in use by a playback session!", operationType));
        }

        try {
            mTimer.start();
            mMediaDrm.closeSession(sessionId);
            mTimer.stop(String.format("MediaDrm.closeSession() %s", mCurrentDrmScheme));
            // Tracker updates happen only after MediaDrm.closeSession returns; if it throws
            // IllegalStateException, the session stays tracked and still counts toward the cap.
            // Both set removals match by array reference, unlike the Arrays.equals search below.
            getSessionsSet(sessionType).remove(sessionId);
            if (sessionType == SessionType.IMMEDIATE) {
                mActiveSessions.remove(sessionId);
            }

            // The restored-key map is searched by value with Arrays.equals, so any array with the
            // same bytes matches; only the first matching entry is removed.
            if (mKeepMediaDrmSessionsAlive) {
                String offlineKeySetToRemove = null;
                for (final Map.Entry<String, byte[]> entry : getRestoredKeyTracker(sessionType).entrySet()) {
                    if (Arrays.equals(entry.getValue(), sessionId)) {
                        offlineKeySetToRemove = entry.getKey();
                        break;
                    }
                }
                if (offlineKeySetToRemove != null) {
                    getRestoredKeyTracker(sessionType).remove(offlineKeySetToRemove);
                }
            }

            logMediaDrmOperation(operationType, "Closed session", sessionId, sessionType);
        } catch (final IllegalStateException ex) {
            // A failed close is only logged.
            logMediaDrmOperation(operationType, String.format("Close session failed: %s", ex), sessionId, sessionType);
        }

    }

    @Nonnull
    @Override
    public DrmSecurityLevel getDrmSecurityLevel() {
        // UNKNOWN until the first instantiation, and afterwards the level of the most recently
        // loaded instance.
        return mDrmSecurityLevel;
    }

    @Override
    public int getMaxSessionCount() {
        // Read under the lock, because instantiateMediaDrm rewrites this value whenever a new
        // instance is built.
        synchronized (mMutex) {
            return mMaxSessionCount;
        }
    }

    /**
     * Field provisioning is done only for Widevine, through WidevineFieldProvisioner with the
     * loaded instance. For PlayReady, or when nothing is loaded and mCurrentDrmScheme is null, it
     * throws FIELD_PROVISIONING_FAILURE.
     */
    private void handleNotProvisionedException() throws DrmLicensingException {
        if (mCurrentDrmScheme != DrmScheme.WIDEVINE) {
            PlayerDLog.warnf("Device is not provisioned and field provisioning for Playready is unsupported!");
            throw new DrmLicensingException(LicenseError.FIELD_PROVISIONING_FAILURE,
                    "Device is not provisioned and field provisioning for Playready is unsupported!");
        }

        WidevineFieldProvisioner.handleNotProvisionedException(mMediaDrm);
    }

    private void handleMediaDrmResetException(final MediaDrmResetException ex) {
        // Dispose of MediaDrm so that a later attempt starts with a new instance.
        PlayerDLog.warnf("MediaServer died: %s! Unloading MediaDrm.", ex);
        unloadMediaDrm();
    }

    /**
     * Same recovery as for a reset: an IllegalStateException from MediaDrm drops the instance
     * along with all tracked sessions.
     */
    private void handleIllegalStateException(final IllegalStateException ex) {
        PlayerDLog.warnf("We think the MediaServer might have died because MediaDrm threw ISE %s, unloading MediaDrm.", ex);
        unloadMediaDrm();
    }

    /**
     * Labels for log lines and error messages; closeSession also uses them to say which operation
     * asked for the close.
     */
    private enum MediaDrmOperation {
        GENERATE_CHALLENGE,
        PROCESS_RESPONSE,
        GET_RIGHTS,
        OPEN_DRM_CRYPTO,
        REMOVE_RIGHTS,
        SESSION_SHUTDOWN,
        UNLOAD
    }

    /**
     * IMMEDIATE is used for every MediaCrypto session and may evict CACHE sessions at the cap.
     * CACHE requests fail once the cap is reached, and CACHE is chosen only when the cap is above
     * one.
     */
    private enum SessionType {
        IMMEDIATE,
        CACHE
    }
}
