/*
 * Handles DRM licensing across renderer schemes. Each call first resolves the DrmFramework of the
 * first renderer scheme of the requested type, then acquires, refreshes, deletes or shuts down
 * through that framework and the two licensing services. Resolving a framework also creates its
 * DrmAutoRecoveryManager once, and licensing failures during acquisition pass through that manager
 * before they reach the caller. Offline rights go to the DrmPersistence set by initialize, and a
 * counter tracks pairs of initializePlayback and shutdownPlayback calls. One mutex guards the
 * manager map, the observer set, the persistence reference and the counter.
 */
package com.amazon.avod.drm.playready;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.DrmStoredRightsOrError;
import com.amazon.avod.drm.autorecovery.DrmAutoRecoveryManager;
import com.amazon.avod.drm.db.DrmPersistence;
import com.amazon.avod.drm.db.DrmPersistenceInfo;
import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.drm.db.DrmStoredRights;
import com.amazon.avod.drm.db.DrmStoredRightsWithId;
import com.amazon.avod.drm.db.NoOpDrmPersistence;
import com.amazon.avod.drm.event.LicenseAcquisitionEventReporter;
import com.amazon.avod.drm.widevine.WidevineLicenseResponse;
import com.amazon.avod.drm.widevine.WidevineLicensingService;
import com.amazon.avod.drm.widevine.WidevineRightsParser;
import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.DrmFramework;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.playback.support.ResetObserver;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.google.common.base.Preconditions;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The DRM system: acquires Widevine and PlayReady licenses through the licensing services for the
 * DRM framework of the renderer scheme in use, reads the rights each license grants, keeps the
 * rights of offline licenses in the DRM persistence, and routes DRM failures through auto
 * recovery. Rights that a license does not grant are reported as errors, never as playable.
 */
@Singleton
public class DrmSystemImpl implements BaseDrmSystem {
    /**
     * Supplies the ordered renderer schemes; that order decides which scheme getDrmFramework picks
     * for a type and which schemes getMaxSessionCount scans.
     */
    private final RendererSchemeController mRendererSchemeController;
    private final EventReporterFactory mEventReporterFactory;
    private final ExecutorService mExecutorService;
    private final PlayReadyLicensingService mPlayReadyLicensingService;
    private final WidevineLicensingService mWidevineLicensingService;
    private final MediaProfiler mMediaProfiler;

    /**
     * Guards the four mutable fields below; it is held only briefly and never across a
     * licensing-service request.
     */
    private final Object mMutex = new Object();
    /**
     * Holds one manager per DrmFramework instance, created lazily by getDrmFramework and never
     * removed.
     */
    private final Map<DrmFramework, DrmAutoRecoveryManager> mAutoRecoveryManagers = new HashMap<>();
    /**
     * Keeps every observer ever added, so managers created later receive the same observers as the
     * existing ones.
     */
    private final Set<ResetObserver> mResetObservers = new HashSet<>();
    /**
     * Replaced by initialize; until then every record read and write goes to a NoOpDrmPersistence.
     */
    private DrmPersistence mPersistence = new NoOpDrmPersistence();
    /**
     * Counts initializePlayback calls not yet matched by shutdownPlayback; shutdownPlayback clamps
     * it so it never drops below zero.
     */
    private int mActivePlaybackCount;

    @Inject
    public DrmSystemImpl(@Nonnull final RendererSchemeController rendererSchemeController,
            @Nonnull final EventReporterFactory eventReporterFactory,
            @Nonnull final ExecutorService executorService,
            @Nonnull final PlayReadyLicensingService playReadyLicensingService,
            @Nonnull final WidevineLicensingService widevineLicensingService,
            @Nonnull final MediaProfiler mediaProfiler) {
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mEventReporterFactory = Preconditions.checkNotNull(eventReporterFactory, "eventReporterFactory");
        mExecutorService = Preconditions.checkNotNull(executorService, "executorService");
        mPlayReadyLicensingService = Preconditions.checkNotNull(playReadyLicensingService, "playReadyLicensingService");
        mWidevineLicensingService = Preconditions.checkNotNull(widevineLicensingService, "widevineLicensingService");
        mMediaProfiler = Preconditions.checkNotNull(mediaProfiler, "mediaProfiler");
        // Runs before any manager exists, so the Widevine service sits only in mResetObservers and
        // is handed to each manager as getDrmFramework creates it.
        addResetObserver(mWidevineLicensingService);
    }

    @Override
    public void initialize(@Nonnull final DrmPersistence persistence) {
        synchronized (mMutex) {
            // A null persistence throws before the assignment, so the previous persistence stays
            // in place.
            mPersistence = Preconditions.checkNotNull(persistence, "persistence");
        }
    }

    @Nonnull
    @Override
    public DrmStoredRightsWithId acquireLicense(@Nonnull final String titleId, @Nonnull final String encryptionHeader,
            @Nonnull final Map<String, String> headers, @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType, @Nonnull final ConsumptionType consType,
            @Nonnull final ContentType contentType, @Nonnull final LicenseAcquisitionEventReporter eventReporter,
            final boolean isDash, @Nullable final String offlineKeyId, final boolean offlineRequest,
            @Nullable final String consumptionId, @Nullable final String playbackToken,
            @Nullable final PlaybackEnvelope playbackEnvelope, final boolean isRapidRecapEnabled,
            @Nullable final String sessionHandoffToken, final boolean disableHdr, final boolean forceAvc,
            @Nullable final String playbackSessionToken) throws DrmLicensingException {
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(encryptionHeader, "encryptionHeader");
        // Resolved before the profiler starts and outside the try, so a missing framework throws
        // straight to the caller with no timing and no auto recovery.
        final DrmFramework drmFramework = getDrmFramework(drmScheme, rendererSchemeType);
        // The key combines scheme and title, so acquisitions for different titles are timed
        // separately, while two for the same title and scheme share one key.
        final String profilerKey = String.format("DrmSystem acquireLicense %s %s", drmScheme, titleId);
        mMediaProfiler.start(profilerKey);
        try {
            final String responseKeyId;
            final Map<String, Object> rights;
            if (drmScheme == DrmScheme.WIDEVINE) {
                // Besides offlineRequest, the service also receives two flags derived here:
                // whether an offline key id was given and whether the content is a trailer.
                final WidevineLicenseResponse response = mWidevineLicensingService.getLicenseResponse(drmFramework,
                        encryptionHeader, getDeviceId(), consType, null, contentType, offlineKeyId != null,
                        rendererSchemeType, ContentType.isTrailer(contentType), getDeviceTypeId(), false, eventReporter,
                        headers, playbackEnvelope, offlineRequest, consumptionId, false, isDash, null);
                // The license string is encoded as UTF-8 bytes before the framework processes it.
                responseKeyId = drmFramework.processLicenseResponse(encryptionHeader, drmScheme,
                        response.getWidevineLicense().getBytes(StandardCharsets.UTF_8), offlineRequest);
            } else if (drmScheme == DrmScheme.PLAYREADY) {
                // PlayReady identifies the content by the title, the header decoded from base64
                // and any offline key id.
                final PlayReadyContentIdentifier contentIdentifier = new PlayReadyContentIdentifier(titleId,
                        PlayReadyHeader.fromBase64(encryptionHeader), offlineKeyId);
                final PlayReadyLicenseResponse response = mPlayReadyLicensingService.getLicenseResponse(drmFramework,
                        contentIdentifier, consType, playbackToken, contentType, offlineRequest, false, rendererSchemeType,
                        offlineKeyId != null, consumptionId, ContentType.isTrailer(contentType), eventReporter, headers,
                        playbackEnvelope, true, null, false, false, null);
                // The service reports per-title failures in a map instead of throwing. Only this
                // title's entry matters, and rethrowing it inside the try sends it through auto
                // recovery like any other failure.
                final DrmLicensingException error = response.getErrorMap().get(titleId);
                if (error != null) {
                    throw error;
                }
                final String soapResponse = response.getResponseString();
                // A response with no string and no error for this title is treated as a parsing
                // failure.
                if (soapResponse == null) {
                    throw new DrmLicensingException(LicenseError.LICENSE_PARSING_FAILED, "Empty PlayReady license response", drmScheme);
                }
                responseKeyId = drmFramework.processLicenseResponse(encryptionHeader, drmScheme,
                        soapResponse.getBytes(StandardCharsets.UTF_8), offlineRequest);
            } else {
                // Reached only when the resolved framework lists some scheme other than these two
                // as supported, because getDrmFramework already rejects schemes the framework does
                // not support.
                throw new DrmLicensingException(LicenseError.UNKNOWN_PLAYREADY_ERROR, "Unsupported DRM scheme " + drmScheme, drmScheme);
            }
            // Prefers the id returned for the response and falls back to the caller's offline key
            // id. For a streaming request with no returned id, keyId stays null.
            final String keyId = responseKeyId != null ? responseKeyId : offlineKeyId;
            // Rights are read from the framework after it has processed the response, not from the
            // response itself.
            rights = drmFramework.getRights(encryptionHeader, keyId, drmScheme, offlineRequest);
            // Throws when the rights are missing or fail to parse, and the catch below routes that
            // exception through auto recovery.
            final DrmStoredRights storedRights = parseRights(drmScheme, rights);
            // Only offline requests are persisted; streaming rights are returned but not stored.
            if (offlineRequest) {
                persistRights(titleId, drmScheme, rendererSchemeType, keyId, storedRights);
            }
            return new DrmStoredRightsWithId(storedRights, keyId);
        } catch (final DrmLicensingException e) {
            // The framework's manager decides which exception reaches the caller. Exceptions of
            // other types bypass it.
            throw handleLicensingException(drmFramework, e);
        } finally {
            // Runs on success and on failure alike, but only once a framework was resolved and the
            // profiler started.
            mMediaProfiler.stop(profilerKey);
        }
    }

    @Override
    public void cancelDrmRequest(@Nonnull final String titleId, @Nonnull final String encryptionHeader,
            @Nonnull final Map<String, String> headers, @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType, @Nonnull final ConsumptionType consType,
            @Nonnull final ContentType contentType, @Nonnull final LicenseAcquisitionEventReporter eventReporter,
            final boolean isDash, @Nullable final String offlineKeyId, final boolean offlineRequest,
            @Nullable final String consumptionId, @Nullable final String playbackToken,
            @Nullable final PlaybackEnvelope playbackEnvelope, final boolean isRapidRecapEnabled,
            @Nullable final String sessionHandoffToken, final boolean disableHdr, final boolean forceAvc,
            @Nullable final String playbackSessionToken) {
        final DrmFramework drmFramework;
        try {
            // Cancelling is best effort: with no framework there is no request to cancel, so the
            // method only logs and returns.
            drmFramework = getDrmFramework(drmScheme, rendererSchemeType);
        } catch (final DrmLicensingException e) {
            PlayerDLog.warnf("No DRM framework to cancel the %s request for %s: %s", drmScheme, titleId, e.getMessage());
            return;
        }
        // Arguments are built exactly as in acquireLicense, so keep the two in step when either
        // changes. Schemes other than these two do nothing.
        if (drmScheme == DrmScheme.WIDEVINE) {
            mWidevineLicensingService.cancelRequest(drmFramework, encryptionHeader, getDeviceId(), consType, null,
                    contentType, offlineKeyId != null, rendererSchemeType, ContentType.isTrailer(contentType),
                    getDeviceTypeId(), false, eventReporter, headers, playbackEnvelope, offlineRequest, consumptionId,
                    false, isDash, null);
        } else if (drmScheme == DrmScheme.PLAYREADY) {
            mPlayReadyLicensingService.cancelLicenseRequest(drmFramework,
                    new PlayReadyContentIdentifier(titleId, PlayReadyHeader.fromBase64(encryptionHeader), offlineKeyId),
                    consType, playbackToken, contentType, offlineRequest, false, rendererSchemeType, offlineKeyId != null,
                    consumptionId, ContentType.isTrailer(contentType), eventReporter, headers, playbackEnvelope, true, null,
                    false, false, null);
        }
    }

    @Nonnull
    @Override
    public MediaException handlePossibleAutoResetException(@Nonnull final MediaException error) {
        Preconditions.checkNotNull(error, "error");
        final DrmAutoRecoveryManager manager;
        synchronized (mMutex) {
            // Takes whichever manager the map iterates first. When only one framework has been
            // resolved, that is its manager; when none has, the error is returned unchanged.
            manager = mAutoRecoveryManagers.isEmpty() ? null : mAutoRecoveryManagers.values().iterator().next();
        }
        // The manager is called after the lock is released.
        return manager == null ? error : manager.handleMediaException(error);
    }

    @Nullable
    @Override
    public DrmStoredRights getLicenseStatus(@Nonnull final String titleId) {
        // When a title has several records, the one refreshed most recently decides; with none the
        // result is null.
        final DrmRecord record = getLatestRecord(titleId);
        return record == null ? null : record.getDrmStoredRights();
    }

    @Nonnull
    @Override
    public DrmStoredRightsOrError refreshLicense(@Nonnull final DrmPersistenceInfo persistenceInfo,
            @Nullable final String consumptionId) throws DrmLicensingException {
        Preconditions.checkNotNull(persistenceInfo, "persistenceInfo");
        final DrmRecord record = persistenceInfo.getDrmRecord().orNull();
        // A missing record, or a record with no offline key, comes back as an error value rather
        // than an exception.
        if (record == null || record.getOfflineKeyId() == null) {
            return new DrmStoredRightsOrError(LicenseError.DRM_E_LICENSENOTFOUND,
                    "No offline license to refresh for " + persistenceInfo.getAsin());
        }
        // The stored record's scheme and renderer type choose the framework, not those of any
        // current playback.
        final DrmFramework drmFramework = getDrmFramework(record.getDrmScheme(), record.getRendererSchemeType());
        // The DRM asset id goes in the position where acquireLicense passes the encryption header,
        // and the offline flag is set to true.
        final Map<String, Object> rights = drmFramework.getRights(persistenceInfo.getDrmAssetId(),
                record.getOfflineKeyId(), record.getDrmScheme(), true);
        final DrmStoredRightsOrError result = parseRightsOrError(record.getDrmScheme(), rights);
        // A failed refresh leaves the stored record untouched. A successful one overwrites it with
        // the new rights, stamped with the current time in seconds.
        if (!result.hasError()) {
            persistRights(persistenceInfo.getAsin(), record.getDrmScheme(), record.getRendererSchemeType(),
                    record.getOfflineKeyId(), result.getDrmStoredRights());
        }
        return result;
    }

    @Override
    public void refreshLicenses(@Nonnull final List<String> offlineKeyIdList) throws DrmLicensingException {
        Preconditions.checkNotNull(offlineKeyIdList, "offlineKeyIdList");
        final Set<DrmPersistenceInfo> records;
        synchronized (mMutex) {
            // Only the read is locked; each refresh then runs unlocked and takes the lock again to
            // persist.
            records = mPersistence.getAllRecords();
        }
        for (final DrmPersistenceInfo info : records) {
            final DrmRecord record = info.getDrmRecord().orNull();
            // A record with a null offline key matches only if the list contains null, and
            // refreshLicense then returns an error value for it.
            if (record != null && offlineKeyIdList.contains(record.getOfflineKeyId())) {
                // The returned error value is dropped, and a thrown exception stops the loop, so
                // later records are not refreshed.
                refreshLicense(info, null);
            }
        }
    }

    @Override
    public void shutdownDrmSession(@Nonnull final DrmScheme drmScheme, @Nonnull final RendererSchemeType rendererSchemeType,
            @Nullable final String encryptionHeader) throws DrmLicensingException {
        final DrmFramework drmFramework = getDrmFramework(drmScheme, rendererSchemeType);
        // Passes false as the last argument, the value shutdownPlayback uses for downloads.
        drmFramework.shutdownSession(null, encryptionHeader, false);
    }

    @Override
    public void initializePlayback(@Nonnull final DrmScheme drmScheme, @Nonnull final RendererSchemeType rendererSchemeType)
            throws DrmLicensingException {
        final DrmFramework drmFramework = getDrmFramework(drmScheme, rendererSchemeType);
        // Client calls are enabled before the counter rises; if the framework lookup throws, the
        // counter is unchanged.
        drmFramework.enableDrmClientCalls();
        synchronized (mMutex) {
            mActivePlaybackCount++;
        }
    }

    @Override
    public void shutdownPlayback(@Nonnull final String titleId, @Nonnull final String encryptionHeader,
            @Nonnull final ConsumptionType consumptionType, @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType) {
        synchronized (mMutex) {
            // Clamped, so an unmatched shutdown at count 0 leaves 0 rather than -1. The decrement
            // happens even if the framework lookup below fails.
            mActivePlaybackCount = Math.max(0, mActivePlaybackCount - 1);
        }
        try {
            // Streaming licenses end with the playback; offline ones stay in the store.
            getDrmFramework(drmScheme, rendererSchemeType).shutdownSession(null, encryptionHeader,
                    consumptionType != ConsumptionType.Download);
        } catch (final DrmLicensingException e) {
            // Shutdown never throws for a missing framework, and the count has already dropped by
            // this point.
            PlayerDLog.warnf("Unable to shut down the DRM session of %s: %s", titleId, e.getMessage());
        }
    }

    @Override
    public boolean isPlaybackActive() {
        synchronized (mMutex) {
            return mActivePlaybackCount > 0;
        }
    }

    @Override
    public boolean isLicensingEnabled(@Nullable final DrmScheme drmScheme, @Nullable final RendererSchemeType rendererSchemeType) {
        // Null inputs and unknown frameworks both read as disabled. The lookup may create an
        // auto-recovery manager as a side effect.
        if (drmScheme == null || rendererSchemeType == null) {
            return false;
        }
        try {
            return getDrmFramework(drmScheme, rendererSchemeType).areDrmClientCallsEnabled();
        } catch (final DrmLicensingException e) {
            return false;
        }
    }

    @Override
    public void addResetObserver(final ResetObserver resetObserver) {
        Preconditions.checkNotNull(resetObserver, "resetObserver");
        synchronized (mMutex) {
            mResetObservers.add(resetObserver);
            // The observer is also added to the existing managers, so every manager ends up with
            // every observer whatever the order of creation and registration.
            for (final DrmAutoRecoveryManager manager : mAutoRecoveryManagers.values()) {
                manager.addResetObserver(resetObserver);
            }
        }
    }

    @Override
    public void deleteLicense(@Nonnull final String titleId, @Nullable final String key, @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType) {
        try {
            // Rights are removed first, and only if that succeeds is the title's record replaced
            // by a missing-rights one.
            getDrmFramework(drmScheme, rendererSchemeType).removeRights(titleId, key, drmScheme);
            persistMissing(titleId, drmScheme, rendererSchemeType);
        } catch (final DrmLicensingException e) {
            // Any DrmLicensingException from the lookup or the removal is logged, and persistence
            // is left as it was.
            PlayerDLog.warnf("Unable to delete the license of %s: %s", titleId, e.getMessage());
        }
    }

    @Override
    public void deleteExpiredLicenses() {
        final Set<DrmPersistenceInfo> records;
        synchronized (mMutex) {
            // Only the read is locked; deleteLicense takes the lock again for each upsert.
            records = mPersistence.getAllRecords();
        }
        for (final DrmPersistenceInfo info : records) {
            final DrmRecord record = info.getDrmRecord().orNull();
            // Entries without a DrmRecord are skipped.
            if (record != null && record.getDrmStoredRights().isExpired()) {
                deleteLicense(info.getAsin(), record.getOfflineKeyId(), record.getDrmScheme(), record.getRendererSchemeType());
            }
        }
    }

    @Override
    public void deleteAllLicenses() {
        final Set<DrmPersistenceInfo> records;
        synchronized (mMutex) {
            records = mPersistence.getAllRecords();
        }
        for (final DrmPersistenceInfo info : records) {
            final DrmRecord record = info.getDrmRecord().orNull();
            if (record != null) {
                // Every entry with a DrmRecord is deleted, expired or not. A failure on one entry
                // is logged inside deleteLicense and the loop goes on.
                deleteLicense(info.getAsin(), record.getOfflineKeyId(), record.getDrmScheme(), record.getRendererSchemeType());
            }
        }
    }

    @Override
    public int getMaxSessionCount() {
        int max = 0;
        // Scans every renderer scheme rather than one type, skips those without a framework and
        // creates no managers. Frameworks reporting 2 and 8 give 8, and no frameworks give 0.
        for (final RendererScheme scheme : mRendererSchemeController.getOrderedRendererSchemes()) {
            final DrmFramework framework = scheme.getDrmFramework();
            if (framework != null) {
                max = Math.max(max, framework.getMaxSessionCount());
            }
        }
        return max;
    }

    @Nonnull
    private DrmFramework getDrmFramework(@Nonnull final DrmScheme drmScheme, @Nonnull final RendererSchemeType rendererSchemeType)
            throws DrmLicensingException {
        // Only the first scheme of the requested type is tried. If it has no framework, or its
        // framework lacks the DRM scheme, the loop breaks and later schemes of the same type are
        // never checked.
        for (final RendererScheme scheme : mRendererSchemeController.getOrderedRendererSchemes()) {
            if (scheme.getSchemeType() != rendererSchemeType) {
                continue;
            }
            final DrmFramework framework = scheme.getDrmFramework();
            if (framework == null || !framework.getSupportedDrmSchemes().contains(drmScheme)) {
                break;
            }
            synchronized (mMutex) {
                // Creating the manager under the lock yields exactly one manager per framework.
                // Copying the current observers here, together with addResetObserver, keeps every
                // manager's observer list complete.
                if (!mAutoRecoveryManagers.containsKey(framework)) {
                    final DrmAutoRecoveryManager manager = new DrmAutoRecoveryManager(framework, mEventReporterFactory);
                    for (final ResetObserver observer : mResetObservers) {
                        manager.addResetObserver(observer);
                    }
                    mAutoRecoveryManagers.put(framework, manager);
                }
            }
            return framework;
        }
        // Thrown both when no scheme has the requested type and when the DRM scheme is
        // unsupported, with the same error code in either case.
        throw new DrmLicensingException(LicenseError.UNKNOWN_PLAYREADY_ERROR,
                String.format("No DRM framework for %s on renderer scheme %s", drmScheme, rendererSchemeType), drmScheme);
    }

    @Nonnull
    private DrmLicensingException handleLicensingException(@Nonnull final DrmFramework drmFramework,
            @Nonnull final DrmLicensingException e) {
        final DrmAutoRecoveryManager manager;
        synchronized (mMutex) {
            // getDrmFramework creates a manager for every framework it returns and none is ever
            // removed, so the null branch is a guard only.
            manager = mAutoRecoveryManagers.get(drmFramework);
        }
        return manager == null ? e : manager.handleLicensingException(e);
    }

    @Nonnull
    private static DrmStoredRightsOrError parseRightsOrError(@Nonnull final DrmScheme drmScheme,
            @Nullable final Map<String, Object> rights) {
        if (rights == null) {
            return new DrmStoredRightsOrError(LicenseError.INVALID_RIGHTS_MAP, "The DRM framework returned no rights");
        }
        // The parsers may remove keys, so they get a copy.
        final Map<String, Object> rightsCopy = new HashMap<>(rights);
        // Any scheme other than WIDEVINE goes to PlayReadyRightsParser.
        return drmScheme == DrmScheme.WIDEVINE ? WidevineRightsParser.parse(rightsCopy) : PlayReadyRightsParser.parse(rightsCopy);
    }

    @Nonnull
    private static DrmStoredRights parseRights(@Nonnull final DrmScheme drmScheme, @Nullable final Map<String, Object> rights)
            throws DrmLicensingException {
        // Turns an error value into a DrmLicensingException carrying its error code and message.
        final DrmStoredRightsOrError result = parseRightsOrError(drmScheme, rights);
        if (result.hasError()) {
            throw new DrmLicensingException(result.getLicenseError(), result.getErrorMessage(), drmScheme);
        }
        return result.getDrmStoredRights();
    }

    private void persistRights(@Nonnull final String titleId, @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType, @Nullable final String offlineKeyId,
            @Nonnull final DrmStoredRights rights) {
        synchronized (mMutex) {
            // The current time is truncated to whole seconds (5,999 ms gives 5 s) and passed with
            // the rights to DrmRecord.forRightsWithExpiryCheck.
            mPersistence.upsertToDrmPersistence(titleId,
                    DrmRecord.forRightsWithExpiryCheck(drmScheme, rendererSchemeType, offlineKeyId, rights,
                            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
        }
    }

    private void persistMissing(@Nonnull final String titleId, @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType) {
        synchronized (mMutex) {
            // Upserts rather than deletes, so the title keeps a record marked
            // OFFLINE_LICENSE_MISSING instead of having none.
            mPersistence.upsertToDrmPersistence(titleId,
                    DrmRecord.forMissingRights(drmScheme, rendererSchemeType, DrmErrorCode.OFFLINE_LICENSE_MISSING));
        }
    }

    @Nullable
    private DrmRecord getLatestRecord(@Nonnull final String titleId) {
        final Set<DrmPersistenceInfo> records;
        synchronized (mMutex) {
            records = mPersistence.getLicenseRecordsFromDrmPersistence(titleId);
        }
        DrmRecord latest = null;
        for (final DrmPersistenceInfo info : records) {
            final DrmRecord record = info.getDrmRecord().orNull();
            // The strict comparison keeps the first of equal refresh times, entries without a
            // DrmRecord are skipped, and an empty set yields null.
            if (record != null && (latest == null || record.getLastLicenseRefreshSecs() > latest.getLastLicenseRefreshSecs())) {
                latest = record;
            }
        }
        return latest;
    }

    @Nullable
    private static String getDeviceId() {
        // Read from the shared media-system singleton on every call, so the device identity in
        // effect at that moment is used.
        return MediaSystemSharedDependencies.getInstance().getDeviceIdentity().getDeviceId();
    }

    @Nullable
    private static String getDeviceTypeId() {
        return MediaSystemSharedDependencies.getInstance().getDeviceIdentity().getDeviceTypeId();
    }
}
