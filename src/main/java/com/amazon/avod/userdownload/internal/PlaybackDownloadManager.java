/*
 * Coordinates user downloads by holding a download executor, a persistence store, a change
 * notifier, rights and license helpers, and exposing them through one object that also serves as
 * the player's download shim and as its DRM record store. Setup runs in two phases, each guarded
 * by its own latch: initialize() prepares persistence and the executor, and
 * initializeWithMediaComponents() later builds the license helper and hands media-dependent pieces
 * to the executor. Most mutating calls are wrapped in a Profiler trace and forwarded to the
 * executor, while reads of downloads go straight to persistence. License methods block on the
 * media latch before touching the license helper, since that helper only exists after the second
 * phase.
 */
package com.amazon.avod.userdownload.internal;

import android.content.Context;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.core.InitializationException;
import com.amazon.avod.download.DownloadLicenseManager;
import com.amazon.avod.download.PlaybackDownloadExecutorFactory;
import com.amazon.avod.drm.db.DrmPersistence;
import com.amazon.avod.drm.db.DrmPersistenceInfo;
import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.error.LicenseQueryException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.metrics.aloysius.AloysiusDownloadEventReporter;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.userdownload.DownloadQoSReporter;
import com.amazon.avod.userdownload.PVDownloadManagerPlayerShim;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.amazon.avod.userdownload.PauseToken;
import com.amazon.avod.userdownload.PlaybackDownload;
import com.amazon.avod.userdownload.PlaybackDownloadChangeListener;
import com.amazon.avod.userdownload.PlaybackDownloadErrorConverter;
import com.amazon.avod.userdownload.PlaybackDownloadEventReporter;
import com.amazon.avod.userdownload.PlaybackDownloadRequest;
import com.amazon.avod.userdownload.UserDownloadLocation;
import com.amazon.avod.userdownload.filter.PlaybackDownloadFilter;
import com.amazon.avod.userdownload.reporting.DeletionCause;
import com.amazon.avod.userdownload.reporting.LicenseOperationCause;
import com.amazon.avod.userdownload.reporting.MakeActiveCause;
import com.amazon.avod.userdownload.reporting.MarkAsErroredCause;
import com.amazon.avod.userdownload.reporting.PauseCause;
import com.amazon.avod.userdownload.reporting.QueueCause;
import com.amazon.avod.userdownload.reporting.RetryCause;
import com.amazon.avod.userdownload.reporting.RightsOperationCause;
import com.amazon.avod.userdownload.rights.RightsManager;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * Implements both DrmPersistence and the player-side download shim, so the same instance is handed
 * to the DRM layer and the player; several shim overrides here do nothing or return fixed values,
 * while the equivalent public SDK-named methods reach the executor.
 */
public class PlaybackDownloadManager implements DrmPersistence, PVDownloadManagerPlayerShim {

    /**
     * Latch for the first setup phase; callers of waitOnInitializationUninterruptibly block on it
     * until initialize() completes it.
     */
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    /**
     * Separate latch for the media phase, so code that only needs persistence does not wait for
     * media components to come up.
     */
    private final InitializationLatch mInitializationLatchMedia;
    /**
     * Source of the event reporter, the notifier and the location config, so those objects are the
     * same instances other holders of these shared components see.
     */
    private final PlaybackDownloadSharedComponents mSharedComponents;
    private final PlaybackDownloadPersistence mPlaybackDownloadPersistence;
    private final PlaybackDownloadEventReporter mDownloadEventReporter;
    private final PlaybackDownloadNotifier mPlaybackDownloadNotifier;
    private final PlaybackDownloadExecutor mPlaybackDownloadExecutor;
    private final RightsManager mRightsManager;
    private final PlaybackDownloadLicenseHelper.Factory mLicenseHelperFactory;
    private final Context mContext;

    // Initialized when PlaybackDownloadManager.initializeWithMediaComponents is called.
    @Nullable
    private PlaybackDownloadLicenseHelper mUserDownloadLicenseHelper;

    public PlaybackDownloadManager(@Nonnull final PlaybackDownloadSharedComponents sharedComponents,
                                   @Nonnull final PlaybackDownloadPersistence playbackDownloadPersistence,
                                   @Nonnull final PlaybackDownloadExecutor playbackDownloadExecutor,
                                   @Nonnull final RightsManager rightsManager,
                                   @Nonnull final PlaybackDownloadLicenseHelper.Factory licenseHelperFactory,
                                   @Nonnull final Context context) {
        // The latch name is the runtime class's simple name plus ":Media", for example
        // "PlaybackDownloadManager:Media" for an instance of this exact class; a subclass would
        // put its own name first.
        mInitializationLatchMedia = new InitializationLatch(String.format(Locale.US, "%s:%s", getClass().getSimpleName(), "Media"));
        mSharedComponents = Preconditions.checkNotNull(sharedComponents, "sharedComponents");
        mPlaybackDownloadPersistence = Preconditions.checkNotNull(playbackDownloadPersistence, "PlaybackDownloadPersistence");
        // Reporter and notifier are taken from the shared components once here, after the null
        // check above, and are not checked for null themselves.
        mDownloadEventReporter = mSharedComponents.getPlaybackDownloadEventReporter();
        mPlaybackDownloadNotifier = mSharedComponents.getPlaybackDownloadNotifier();
        mPlaybackDownloadExecutor = Preconditions.checkNotNull(playbackDownloadExecutor, "baseDownloadExecutor");
        mRightsManager = Preconditions.checkNotNull(rightsManager, "rightsManager");
        mLicenseHelperFactory = Preconditions.checkNotNull(licenseHelperFactory, "licenseHelperFactory");
        mContext = Preconditions.checkNotNull(context, "context");
    }

    /**
     * Sets up critical structures that don't have any dependencies on Media SDK.
     */
    public void initialize() throws InitializationException {
        // Marks the start of the first phase with a 120 second limit given to the latch;
        // complete() below is reached only if both initialize calls return normally, so an
        // InitializationException leaves waiters blocked on an incomplete latch.
        mInitializationLatch.start(120, TimeUnit.SECONDS);

        // Persistence is set up before the executor, and both get the application context and
        // shared components only through this call order.
        mPlaybackDownloadPersistence.initialize(mContext, mSharedComponents);
        mPlaybackDownloadExecutor.initialize();

        mInitializationLatch.complete();
    }

    /**
     * Sets up critical structures that require media components to be initialized. This should
     * be called once when media components are also initialized.
     */
    public void initializeWithMediaComponents(final @Nonnull EventReporterFactory eventReporterFactory,
                                              final @Nonnull DownloadLicenseManager downloadLicenseManager,
                                              final @Nonnull PlaybackDownloadExecutorFactory executorFactory,
                                              final @Nonnull ImmutableList<Provider<? extends ContentFetcherPlugin>> processingPlugins,
                                              final @Nonnull AloysiusDownloadEventReporter aloysiusDownloadEventReporter) throws InitializationException {
        // Same 120 second limit as the first phase, but on the media latch, which is independent
        // of whether initialize() has run.
        mInitializationLatchMedia.start(120, TimeUnit.SECONDS);

        // Wires the shared event reporter to a QoS reporter built from a standalone event reporter
        // created with a null argument and tagged as a player SDK download event.
        mSharedComponents.getPlaybackDownloadEventReporter().initialize(
                new DownloadQoSReporter(
                        eventReporterFactory.newStandaloneEventReporter(null),
                        DownloadQoSReporter.DownloadQoSEventType.PLAYER_SDK_DOWNLOAD_EVENT));

        // Assigns the nullable helper field; until this line runs, license methods that
        // dereference it would fail, which is why they wait on the media latch first.
        mUserDownloadLicenseHelper = mLicenseHelperFactory.createHelper(downloadLicenseManager, mRightsManager);

        // The executor receives the very helper instance stored above, so license handling inside
        // the executor and in this class share state through it.
        mPlaybackDownloadExecutor.initializeWithMediaComponents(executorFactory, processingPlugins, mUserDownloadLicenseHelper);
        // The media latch is completed before the two calls below, so threads waiting on it may
        // resume while the current task is still being refreshed and before the Aloysius reporter
        // is attached.
        mInitializationLatchMedia.complete();

        // Refreshes the executor's current task now that it has its media-dependent components.
        mPlaybackDownloadExecutor.refreshCurrentTask();
        this.mDownloadEventReporter.setAloysiusDownloadReporter(aloysiusDownloadEventReporter);
    }

    /**
     * Waits for completion of {@link #initialize()} without throwing {@link InterruptedException}.
     */
    public void waitOnInitializationUninterruptibly() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
    }

    /**
     * Waits for completion of Media component {@link #initializeWithMediaComponents} without throwing {@link InterruptedException}.
     */
    public void waitOnMediaInitializationUninterruptibly() {
        mInitializationLatchMedia.waitOnInitializationUninterruptibly();
    }

    /**
     * Public pass-through that lets callers ask the executor to re-evaluate its current task at
     * any time after setup.
     */
    public void refreshCurrentTask() {
        mPlaybackDownloadExecutor.refreshCurrentTask();
    }

    @Override
    public void registerStreamingDownloadEventListener(@Nonnull final PVDownloadPlayerShim streamingDownload,
                                                       @Nonnull final ContentSession contentSession) {
        Preconditions.checkNotNull(streamingDownload, "download");
        Preconditions.checkNotNull(contentSession, "session");
        // The shim must actually be a PlaybackDownload; any other implementation of the shim
        // interface makes this cast throw ClassCastException.
        mPlaybackDownloadExecutor.registerStreamingDownloadEventListener((PlaybackDownload) streamingDownload, contentSession);
    }

    @Nonnull
    @Override
    public Optional<PVDownloadPlayerShim> getOfflineDownloadIfPresent(final VideoSpecification specification,
            final String correlationId) {
        // This overload returns absent for every input, so lookups by specification and
        // correlation id never find an offline download.
        return Optional.absent();
    }

    @Nonnull
    @Override
    public Optional<PVDownloadPlayerShim> getOfflineDownloadIfPresent(final VideoSpecification specification,
                                                                      final Map<String, String> params) {
        // A null specification, a trailer or a live stream never maps to an offline download, so
        // these return absent without touching persistence.
        if (specification == null || specification.isTrailer() || specification.isLiveStream()) {
            return Optional.absent();
        }
        // Looks up by the specification's title id with an accept-all filter; the
        // orNull/fromNullable pair converts Optional<PlaybackDownload> into
        // Optional<PVDownloadPlayerShim>, which Guava's Optional cannot do by assignment. The
        // params map is not read.
        return Optional.<PVDownloadPlayerShim>fromNullable(getDownloadForAsin(
                specification.getTitleId(), PlaybackDownloadFilter.acceptAll()).orNull());
    }

    @Nonnull
    @Override
    public Optional<PVDownloadPlayerShim> getOfflineDownloadIfPresent(final String asin, final Map<String, String> params) {
        // Unlike the specification overload, this one applies no trailer or live-stream check; it
        // looks up the asin directly and ignores params.
        return Optional.<PVDownloadPlayerShim>fromNullable(getDownloadForAsin(asin, PlaybackDownloadFilter.acceptAll()).orNull());
    }

    @Nonnull
    public ImmutableList<PlaybackDownload> queue(@Nonnull final ImmutableSet<PlaybackDownloadRequest> request,
                                                 @Nonnull final QueueCause queueCause)
            throws PlaybackDownloadRequest.IllegalPlaybackDownloadRequestException,
                   PlaybackDownloadRequest.DuplicatePlaybackDownloadRequestException {
        Preconditions.checkNotNull(request, "request");
        Preconditions.checkNotNull(queueCause, "cause");

        // The trace is ended in finally, so it is closed even when the executor throws the
        // illegal-request or duplicate-request exception, which then propagates to the caller
        // unchanged.
        TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO,
                "%s:queue", getClass().getSimpleName());
        try {
            return mPlaybackDownloadExecutor.queue(request, queueCause);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    /**
     * Single-request form of the batch queue above, with the same checks, trace and delegation,
     * returning the one created download instead of a list.
     */
    @Nonnull
    public PlaybackDownload queue(@Nonnull final PlaybackDownloadRequest request, @Nonnull final QueueCause queueCause)
            throws PlaybackDownloadRequest.IllegalPlaybackDownloadRequestException,
                   PlaybackDownloadRequest.DuplicatePlaybackDownloadRequestException {
        Preconditions.checkNotNull(request, "request");
        Preconditions.checkNotNull(queueCause, "cause");

        TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO,
                "%s:queue", getClass().getSimpleName());
        try {
            return mPlaybackDownloadExecutor.queue(request, queueCause);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    @Nonnull
    public void makeActiveSDK(@Nonnull final PVDownloadPlayerShim streamingDownload, @Nonnull final MakeActiveCause cause) {
        Preconditions.checkNotNull(streamingDownload, "download");
        Preconditions.checkNotNull(cause, "cause");

        final TraceKey traceKey =
                Profiler.beginTrace(Profiler.TraceLevel.INFO, "%s:makeActive", getClass().getSimpleName());
        try {
            mPlaybackDownloadExecutor.makeActive((PlaybackDownload) streamingDownload, cause);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    /**
     * Calls made through the shim interface stop here; only makeActiveSDK forwards activation to
     * the executor.
     */
    @Override
    public void makeActive(@Nonnull final PVDownloadPlayerShim streamingDownload, @Nonnull final MakeActiveCause cause) {
        // Intentionally a no-op.
    }

    /**
     * Returns whatever Optional the executor produces for the deletion; the null checks run before
     * the trace starts, so a null argument throws without a trace being opened.
     */
    @Nonnull
    public Optional<PlaybackDownload> delete(@Nonnull final PlaybackDownload streamingDownload,
                                             @Nonnull final DeletionCause cause) {
        Preconditions.checkNotNull(streamingDownload, "download");
        Preconditions.checkNotNull(cause, "cause");

        TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO,
                "%s:delete", getClass().getSimpleName());
        try {
            return mPlaybackDownloadExecutor.delete(streamingDownload, cause);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    /**
     * Same shape as delete, forwarding the retry and its cause to the executor and returning its
     * Optional result.
     */
    @Nonnull
    public Optional<PlaybackDownload> retry(@Nonnull final PlaybackDownload streamingDownload,
                                            @Nonnull final RetryCause cause) {
        Preconditions.checkNotNull(streamingDownload, "download");
        Preconditions.checkNotNull(cause, "cause");

        TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO,
                "%s:retry", getClass().getSimpleName());
        try {
            return mPlaybackDownloadExecutor.retry(streamingDownload, cause);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    @Nonnull
    public ImmutableSet<PlaybackDownload> getAllDownloadsForAllUsers() {
        // User not required because this actually gets all downloads regardless of user making the request.
        TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG,
                "%s:getAllDownloadsForAllUsers", getClass().getSimpleName());
        try {
            // Reads straight from persistence rather than through the executor, so the result
            // reflects what is stored, with no user filtering.
            return mPlaybackDownloadPersistence.getAllDownloads();
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    @Nonnull
    public ImmutableSet<PlaybackDownload> getDownloads(@Nonnull final PlaybackDownloadFilter filter) {
        Preconditions.checkNotNull(filter, "filter");
        // The trace name includes the filter's class simple name, for example
        // "PlaybackDownloadManager:getAllDownloads:SomeFilter"; for an anonymous filter class the
        // simple name is empty.
        TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG,
                "%s:getAllDownloads:%s", getClass().getSimpleName(), filter.getClass().getSimpleName());
        try {
            return mPlaybackDownloadPersistence.getAllDownloads(filter);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    @Nonnull
    public Optional<PlaybackDownload> getDownload(@Nonnull final PlaybackDownloadFilter filter) {
        Preconditions.checkNotNull(filter, "filter");
        TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG,
                "%s:getDownload:%s", getClass().getSimpleName(), filter.getClass().getSimpleName());
        try {
            // Reuses getDownloads, so this call opens a nested trace inside its own.
            ImmutableSet<PlaybackDownload> filtered = getDownloads(filter);
            // Zero or one match is expected; two or more matches are reported through
            // checkStateWeakly, and if that call returns, the method still goes on to pick one
            // result.
            Preconditions2.checkStateWeakly(filtered.size() < 2, "More than one download matched filter %s"
                    + " when only 0 or 1 are allowed to match", filter.getClass().getSimpleName());
            // Returns absent for an empty set, otherwise the first download in the set's iteration
            // order, for example the earlier of two matches when the check above did not stop the
            // call.
            return FluentIterable.from(filtered).first();
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    /**
     * @param asin the assetId of the PlaybackDownload
     * @param filter {@link PlaybackDownloadFilter} to filter downloads by
     * @return a download for the specified ASIN if available
     */
    @Nonnull
    public Optional<PlaybackDownload> getDownloadForAsin(@Nonnull final String asin,
                                                   @Nonnull final PlaybackDownloadFilter filter) {
        Preconditions.checkNotNull(asin, "asin");
        Preconditions.checkNotNull(filter, "filter");
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG,
                "%s:getDownloadForAsin:filter", getClass().getSimpleName());
        try {
            // Narrows to the downloads stored for this asin before filtering, rather than scanning
            // every download with the filter.
            final ImmutableSet<PlaybackDownload> downloads = mPlaybackDownloadPersistence.getAllDownloads(asin);
            // tryFind returns the first download in iteration order that the filter accepts, or
            // absent if none do; later matches are ignored without any check.
            return Iterables.tryFind(downloads, filter);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    /**
     * After the null check this always reports the path as available, whatever the download's
     * location.
     */
    public boolean isDownloadPathAvailable(@Nonnull final PlaybackDownload playbackDownload) {
        Preconditions.checkNotNull(playbackDownload, "playbackDownload");
        return true;
    }

    public void addDownloadChangeListener(@Nonnull final PlaybackDownloadChangeListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        final TraceKey traceKey = Profiler.beginTrace(
                Profiler.TraceLevel.INFO, "%s:addDownloadChangeListener", getClass().getSimpleName());
        try {
            // Registers with the notifier taken from the shared components, so the listener hears
            // changes reported through that shared notifier.
            mPlaybackDownloadNotifier.addListener(listener);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    public void removeDownloadChangeListener(@Nonnull final PlaybackDownloadChangeListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        final TraceKey traceKey = Profiler.beginTrace(
                Profiler.TraceLevel.INFO, "%s:removeDownloadChangeListener", getClass().getSimpleName());
        try {
            mPlaybackDownloadNotifier.removeListener(listener);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    public void pauseSDK(@Nonnull final PlaybackDownload playbackDownload) {
        Preconditions.checkNotNull(playbackDownload, "download");

        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "%s:pauseSDK", getClass().getSimpleName());
        try {
            // Pausing goes through the executor's SDK pause path; the shim pause(PauseCause) below
            // does not reach the executor.
            mPlaybackDownloadExecutor.pausePlaybackSDK(playbackDownload);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    public void resumeSDK(@Nonnull final PlaybackDownload playbackDownload) {
        Preconditions.checkNotNull(playbackDownload, "download");

        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "%s:resumeSDK", getClass().getSimpleName());
        try {
            // Counterpart of pauseSDK, forwarding to the executor's SDK resume path.
            mPlaybackDownloadExecutor.resumePlaybackSDK(playbackDownload);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    /**
     * A token from pause(PauseCause) has no effect here, because no pause was recorded when it was
     * issued.
     */
    @Override
    public void resume(@Nonnull final PauseToken pauseToken) {
        // Intentionally a no-op.
    }

    /**
     * Each call builds a new token around a fresh Object, so two calls with the same cause give
     * tokens with distinct identities; nothing is stored and no download is paused.
     */
    @Override
    @Nonnull
    public PauseToken pause(@Nonnull final PauseCause cause) {
        // return the unique pause token for the PauseCause
        return new PauseToken(new Object(), cause);
    }

    @Nonnull
    public ImmutableSet<PauseCause> getDownloadWaitingCauses() {
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "%s:getDownloadWaitingCause", getClass().getSimpleName());
        try {
            // The waiting causes are the executor's current pause status, not tokens issued by
            // pause() above.
            return mPlaybackDownloadExecutor.getPauseStatus();
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    /**
     * @return true if user download subsystem is set up to refresh licenses
     */
    public boolean canRefreshLicenses() {
        // Blocks until the media phase completes so the helper field below is set before it is
        // dereferenced.
        waitOnMediaInitializationUninterruptibly();

        return mUserDownloadLicenseHelper.isLicensingEnabled();
    }

    /**
     * Called when the player layer receives a license error for a playback.
     *
     * @param download The download for which the error occurred
     * @param ex Query exception encountered while reading license
     * @param cause for the License Operation
     */
    @Override
    public void onPlaybackLicenseError(
            @Nonnull final PVDownloadPlayerShim download,
            @Nonnull final LicenseQueryException ex,
            @Nonnull final LicenseOperationCause cause) {
        Preconditions.checkNotNull(download, "download");
        Preconditions.checkNotNull(ex, "ex");
        Preconditions.checkNotNull(cause, "cause");

        // The error code is read once and used both for the executor's handling and for deciding
        // whether to sync.
        final MediaErrorCode mediaErrorCode = ex.getErrorCode();

        // The executor handles every license error first, whatever the code, before any store sync
        // is tried.
        mPlaybackDownloadExecutor.handleLicenseError((PlaybackDownload) download, mediaErrorCode);

        // If the offline license is missing or expired, we should sync with the store.
        if ((mediaErrorCode == DrmErrorCode.OFFLINE_LICENSE_MISSING)
                || PlaybackDownloadErrorConverter.getBaseLicenseExpiryCodes().contains(mediaErrorCode)) {
            // A failed sync is logged and swallowed, so the player caller never sees the sync's
            // LicenseQueryException.
            try {
                mPlaybackDownloadExecutor.syncLicenseState((PlaybackDownload) download, cause);
            } catch (final LicenseQueryException e) {
                PlayerDLog.warnf("DWNLD_SDK Sync with store failed: %s", e);
            }
        }
    }

    /**
     * Refresh the offline license for this user download if we're allowed to.
     *
     * @param download Download for which the license needs to be refreshed.
     * @param licenseOperationCause operation requesting license refresh
     */
    public boolean refreshLicenseIfAllowed(@Nonnull final PlaybackDownload download, @Nonnull final LicenseOperationCause licenseOperationCause)
            throws LicenseQueryException {
        // Waits for the media phase so the license helper exists before use.
        waitOnMediaInitializationUninterruptibly();

        try {
            // The helper decides whether a refresh is allowed and returns its boolean result
            // unchanged.
            return mUserDownloadLicenseHelper.refreshLicenseIfAllowed(download, licenseOperationCause);
        } catch (final LicenseQueryException ex) {
            // Let the executor handle the license error before rethrowing.
            mPlaybackDownloadExecutor.handleLicenseError(download, ex.getErrorCode());
            // Rethrows the same exception after the executor has recorded the error, so the caller
            // still sees the failure with its original code.
            throw ex;
        }
    }

    /**
     * Refresh the offline license for this user download if we have no existing license for this download.
     *
     * @param download The download for which we need to fetch a new license.
     * @param licenseOperationCause operation requesting license refresh
     */
    public boolean refreshLicenseIfMissing(@Nonnull final PlaybackDownload download, @Nonnull final LicenseOperationCause licenseOperationCause)
            throws LicenseQueryException {
        // Same wait as refreshLicenseIfAllowed, for the same reason.
        waitOnMediaInitializationUninterruptibly();

        try {
            // Refresh happens only when the helper finds no existing license; its boolean result
            // is returned as is.
            return mUserDownloadLicenseHelper.refreshLicenseIfMissing(download, licenseOperationCause);
        } catch (final LicenseQueryException ex) {
            // Let the executor handle the license error before rethrowing.
            mPlaybackDownloadExecutor.handleLicenseError(download, ex.getErrorCode());
            // As above, the executor sees the error code before the exception reaches the caller.
            throw ex;
        }
    }

    /**
     * Hands the download, its error code and the cause to the executor and returns the executor's
     * Optional result.
     */
    public Optional<PlaybackDownload> markAsErrored(@Nonnull final PlaybackDownload download,
                                                    @Nonnull final MediaErrorCode mediaErrorCode,
                                                    @Nonnull final MarkAsErroredCause cause) {
        Preconditions.checkNotNull(download, "download");
        Preconditions.checkNotNull(mediaErrorCode, "mediaErrorCode");
        Preconditions.checkNotNull(cause, "cause");
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO,
                                                       "%s:markAsErrored", getClass().getSimpleName());
        try {
            return mPlaybackDownloadExecutor.markAsErrored(download, mediaErrorCode, cause);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    /**
     *
     * @param performFullBaseline whether or not to perform a full baseline rather than a partial one.
     */
    public void performAvailabilityBaseline(final boolean performFullBaseline) {
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO,
            "%s:performAvailabilityBaseline", getClass().getSimpleName());
        try {
            // The flag is passed through unchanged; choosing between a full and a partial baseline
            // is left to the executor.
            mPlaybackDownloadExecutor.performAvailabilityBaseline(performFullBaseline);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    /**
     * Syncs the license state of the given download.
     *
     * @param download Download for which we're syncing
     * @param licenseOperationCause operation requesting license sync
     * @return the result of the sync
     * @throws LicenseQueryException if the sync fails
     */
    public boolean syncLicenseState(@Nonnull final PlaybackDownload download,
                                    @Nonnull final LicenseOperationCause licenseOperationCause)
            throws LicenseQueryException {
        Preconditions.checkNotNull(download, "download");
        Preconditions.checkNotNull(licenseOperationCause, "cause");

        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO,
                "%s:syncLicenseState", getClass().getSimpleName());
        try {
            return mPlaybackDownloadExecutor.syncLicenseState(download, licenseOperationCause);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    @Override
    public boolean syncLicenseState(@Nonnull final PVDownloadPlayerShim download,
                                    @Nonnull final LicenseOperationCause licenseOperationCause)
            throws LicenseQueryException {
        // The shim overload always returns false without syncing or calling the executor.
        return false;
    }

    /**
     * Release the rights and scrub the persisted DRM data that's associated with the given
     * playback download.
     *
     * @param download Download for which the license is to be released
     * @param licenseOperationCause operation requesting release of rights
     * @param rightsOperationCause higher level container operation which asked for rights release
     */
    public void releaseRightsAndDisableDownload(@Nonnull final PlaybackDownload download,
                                                @Nonnull final LicenseOperationCause licenseOperationCause,
                                                @Nonnull final RightsOperationCause rightsOperationCause) {

        // Passes every stored download, not just this one, to the helper alongside both causes, so
        // the helper has the full download set in view when releasing rights.
        mUserDownloadLicenseHelper.releaseRights(download,
                mPlaybackDownloadPersistence.getAllDownloads(),
                licenseOperationCause, rightsOperationCause);

        // Builds a copy with the DRM asset id and DRM record cleared; the original object is kept
        // so the report below can compare old and new.
        final PlaybackDownload updatedDownload = PlaybackDownload.newBuilder(download)
                .setDrmAssetId(Optional.absent())
                .setDrmRecord(Optional.absent())
                .build();

        // Update the persisted storage.
        mPlaybackDownloadPersistence.update(updatedDownload);

        // Report the DRM record as removed.
        mDownloadEventReporter.reportDrmRecordRemoved(download, updatedDownload);
    }

    /**
     * Tells us that the right for this playback has been consumed, so we can perform the necessary
     * actions if needed.
     *
     * @param download Download for which the right has been consumed.
     */
    @Override
    public void consumeRightIfNeeded(@Nonnull final PVDownloadPlayerShim download) {
        // Waits for the media phase so the license helper is set before use.
        waitOnMediaInitializationUninterruptibly();

        // Casts the shim to PlaybackDownload, which throws ClassCastException for any other
        // implementation.
        mUserDownloadLicenseHelper.consumeRightIfNeeded((PlaybackDownload) download);
    }

    public void updateDownloadsWithPreferredDownloadLocation() {
        // Forwards to the executor, which applies the preferred location to the downloads.
        mPlaybackDownloadExecutor.updateDownloadsWithPreferredDownloadLocation();
    }

    @Nonnull
    public UserDownloadLocation getPreferredDownloadLocation() {
        // Reads the preferred location from the shared location config each time, so it reflects
        // that config at the moment of the call.
        return mSharedComponents.getLocationConfig().getPreferredDownloadLocation();
    }

    @Override
    public void upsertToDrmPersistence(@Nonnull String drmAssetId, @Nonnull DrmRecord drmRecord) {

        // DrmPersistence writes go to the executor rather than to the download persistence held
        // here.
        mPlaybackDownloadExecutor.upsertToDrmPersistence(drmAssetId, drmRecord);
    }

    @Nonnull
    @Override
    public Set<DrmPersistenceInfo> getLicenseRecordsFromDrmPersistence(@Nullable String drmAssetId) {

        // A null asset id is passed through to the executor as is; the result is logged with its
        // size and contents at dev level before being returned.
        final Set<DrmPersistenceInfo> drmInfo =
                mPlaybackDownloadExecutor.getFromDrmPersistence(drmAssetId);
        PlayerDLog.devf("DWNLD_SDK DrmPersistence.getLicenseRecordsFromDrmPersistence(%s) returning %d entries: %s",
                drmAssetId, drmInfo.size(), drmInfo);
        return drmInfo;
    }

    @Nonnull
    @Override
    public Set<DrmPersistenceInfo> getAllRecords() {

        // Returns the executor's full record set after logging its count and contents at dev
        // level.
        final Set<DrmPersistenceInfo> drmInfo = mPlaybackDownloadExecutor.getAllRecords();
        PlayerDLog.devf("DWNLD_SDK DrmPersistence.getAllRecords() returning %d entries: %s", drmInfo.size(), drmInfo);
        return drmInfo;
    }
}
