/*
 * Runs the lifecycle of user downloads. It owns the state machine that moves each PlaybackDownload
 * between UserDownloadState values, saves each change through the persistence layer and tells
 * listeners through the notifier. Public calls (queue, delete, retry, markAsErrored, pause and
 * resume, storage mount events, DRM record updates) and callbacks from the queue downloader all
 * take the single ProfiledLock, re-read the persisted copy with getLatestVersion, try a transition
 * checked against ALLOWED_STATE_TRANSITIONS, persist and notify, then call refreshCurrentTask so
 * the queue executor sees the change. initialize must run first, and initializeWithMediaComponents
 * later builds the queue executor and license helper and lifts the pause token that initialize
 * inserted. Outstanding pause tokens decide whether idle downloads sit in WAITING or QUEUED.
 */
package com.amazon.avod.userdownload.internal;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.content.Context;
import android.util.Pair;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionEventListener;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.CuepointPlaylistInfo;
import com.amazon.avod.download.Downloadable.DownloadableState;
import com.amazon.avod.download.PlaybackDownloadExecutorFactory;
import com.amazon.avod.download.PlaybackDownloadListenerInternal;
import com.amazon.avod.download.PlaybackQueueDownloadExecutor;
import com.amazon.avod.drm.db.DrmPersistenceInfo;
import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.fileio.ExternalStorageStatusChangeListenerV2;
import com.amazon.avod.media.download.error.DownloadErrorCode;
import com.amazon.avod.media.download.error.DownloadExecutionErrorCode;
import com.amazon.avod.media.download.internal.PlaybackDownloadQueueConfig;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.LicenseQueryException;
import com.amazon.avod.metrics.aloysius.AloysiusDownloadEventReporter;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.threading.ProfiledLock;
import com.amazon.avod.userdownload.PauseToken;
import com.amazon.avod.userdownload.PlaybackDownload;
import com.amazon.avod.userdownload.PlaybackDownloadEventReporter;
import com.amazon.avod.userdownload.PlaybackDownloadLocationConfig;
import com.amazon.avod.userdownload.PlaybackDownloadRequest;
import com.amazon.avod.userdownload.PlaybackDownloadRequest.DuplicatePlaybackDownloadRequestException;
import com.amazon.avod.userdownload.PlaybackDownloadRequest.IllegalPlaybackDownloadRequestException;
import com.amazon.avod.userdownload.ProgressMilestone;
import com.amazon.avod.userdownload.UserDownloadLocation;
import com.amazon.avod.userdownload.UserDownloadState;
import com.amazon.avod.userdownload.filter.PlaybackDownloadFilter;
import com.amazon.avod.userdownload.reporting.Cause;
import com.amazon.avod.userdownload.reporting.DeletionCause;
import com.amazon.avod.userdownload.reporting.DrmRecordChangeType;
import com.amazon.avod.userdownload.reporting.InternalErrorCause;
import com.amazon.avod.userdownload.reporting.LicenseOperationCause;
import com.amazon.avod.userdownload.reporting.MakeActiveCause;
import com.amazon.avod.userdownload.reporting.MarkAsErroredCause;
import com.amazon.avod.userdownload.reporting.PauseCause;
import com.amazon.avod.userdownload.reporting.QueueCause;
import com.amazon.avod.userdownload.reporting.RedownloadCause;
import com.amazon.avod.userdownload.reporting.RetryCause;
import com.amazon.avod.userdownload.reporting.RightsOperationCause;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.avod.util.Throwables2;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * A class responsible for managing the retrieval and delegation of work as necessary to the queue manager
 * for these purposes.  It also handles overall content queue state control coordination.
 */
public class PlaybackDownloadExecutor implements PlaybackDownloadListenerInternal {
    /**
     * Shared by updateCuepointPlayList and updateDownloadCuepointPlaylistInfo, so the lock owner
     * label and the checkLocked label are the same string.
     */
    private static final String LOCK_UPDATE_CUEPOINT = "updateCuepointPlaylistInfo";
    /**
     * Zero plays two roles. It is the queue offset for a single queue request, and it is the media
     * time from which downloaded time and ready-to-watch status are measured in
     * updateDownloadProgress.
     */
    private static final int START_POSITION = 0;
    // The set of legal transitions that the state machine can make.
    // Any transitions not specified in this list are considered illegal and cannot be made.
    private static final ImmutableMultimap<UserDownloadState, UserDownloadState> ALLOWED_STATE_TRANSITIONS
            = new ImmutableMultimap.Builder<UserDownloadState, UserDownloadState>()
                    .put(UserDownloadState.QUEUEING, UserDownloadState.QUEUED)
                    .put(UserDownloadState.QUEUEING, UserDownloadState.WAITING)
                    .put(UserDownloadState.QUEUEING, UserDownloadState.PAUSED)
                    .put(UserDownloadState.DELETE_REQUESTED, UserDownloadState.DELETING)
                    .put(UserDownloadState.DELETING, UserDownloadState.DELETED)
                    .put(UserDownloadState.QUEUEING, UserDownloadState.DELETED)
                    .put(UserDownloadState.QUEUED, UserDownloadState.DELETED)
                    .put(UserDownloadState.DOWNLOADING, UserDownloadState.DELETED)
                    .put(UserDownloadState.ERROR, UserDownloadState.DELETED)
                    .put(UserDownloadState.DOWNLOADED, UserDownloadState.DELETED)
                    .put(UserDownloadState.DELETE_REQUESTED, UserDownloadState.DELETED)
                    .put(UserDownloadState.PAUSED, UserDownloadState.DELETED)
                    .put(UserDownloadState.WAITING, UserDownloadState.DELETED)
                    .put(UserDownloadState.QUEUED, UserDownloadState.DELETE_REQUESTED)
                    .put(UserDownloadState.WAITING, UserDownloadState.DELETE_REQUESTED)
                    .put(UserDownloadState.PAUSED, UserDownloadState.DELETE_REQUESTED)
                    .put(UserDownloadState.DOWNLOADING, UserDownloadState.DELETE_REQUESTED)
                    .put(UserDownloadState.ERROR, UserDownloadState.DELETE_REQUESTED)
                    .put(UserDownloadState.DOWNLOADED, UserDownloadState.DELETE_REQUESTED)
                    .put(UserDownloadState.QUEUED, UserDownloadState.DOWNLOADING)
                    .put(UserDownloadState.WAITING, UserDownloadState.DOWNLOADING)
                    .put(UserDownloadState.ERROR, UserDownloadState.DOWNLOADING)
                    .put(UserDownloadState.DOWNLOADING, UserDownloadState.DOWNLOADED)
                    .put(UserDownloadState.DOWNLOADING, UserDownloadState.QUEUED)
                    .put(UserDownloadState.DOWNLOADING, UserDownloadState.PAUSED)
                    .put(UserDownloadState.DOWNLOADING, UserDownloadState.ERROR)
                    .put(UserDownloadState.DOWNLOADING, UserDownloadState.WAITING)
                    .put(UserDownloadState.ERROR, UserDownloadState.QUEUED)
                    .put(UserDownloadState.ERROR, UserDownloadState.PAUSED)
                    .put(UserDownloadState.ERROR, UserDownloadState.WAITING)
                    .put(UserDownloadState.DOWNLOADED, UserDownloadState.ERROR)
                    .put(UserDownloadState.QUEUED, UserDownloadState.ERROR)
                    .put(UserDownloadState.WAITING, UserDownloadState.ERROR)
                    .put(UserDownloadState.PAUSED, UserDownloadState.ERROR)
                    .put(UserDownloadState.QUEUED, UserDownloadState.PAUSED)
                    .put(UserDownloadState.WAITING, UserDownloadState.PAUSED)
                    .put(UserDownloadState.QUEUED, UserDownloadState.WAITING)
                    .put(UserDownloadState.PAUSED, UserDownloadState.WAITING)
                    .put(UserDownloadState.WAITING, UserDownloadState.QUEUED)
                    .put(UserDownloadState.PAUSED, UserDownloadState.QUEUED)
                    .build();
    // We allow a set of errors to be overriden in ERROR --> ERROR state transitions.
    private static final ImmutableSet<MediaErrorCode> ALLOWED_ERROR_CODE_OVERRIDES = ImmutableSet.<MediaErrorCode>builder()
            .add(StandardErrorCode.MEDIA_EJECTED)
            .add(ServiceErrorCode.DOWNLOAD_NOT_OWNED)
            .add(DownloadErrorCode.AV_MARKETPLACE_CHANGE)
            .build();
    /**
     * Maps what the downloader reports to the state the download takes next. A reported QUEUED
     * returns the download to an idle state, or leaves it PAUSED. NOT_DOWNLOADABLE, TOMBSTONED and DELETE_IMMEDIATELY all lead to
     * DELETING.
     */
    private static final ImmutableMap<DownloadableState, UserDownloadState> DOWNLOADABLE_STATE_TRANSITIONS
        = Preconditions2.checkFullKeyMapping(DownloadableState.class,
                     new ImmutableMap.Builder<DownloadableState, UserDownloadState>()
        .put(DownloadableState.NOT_DOWNLOADABLE, UserDownloadState.DELETING)
        .put(DownloadableState.TOMBSTONED, UserDownloadState.DELETING)
        .put(DownloadableState.DELETE_IMMEDIATELY, UserDownloadState.DELETING)
        .put(DownloadableState.QUEUED, UserDownloadState.QUEUED)
        .put(DownloadableState.ERRORED, UserDownloadState.ERROR)
        .put(DownloadableState.COMPLETED, UserDownloadState.DOWNLOADED)
        .put(DownloadableState.DELETED, UserDownloadState.DELETED)
        .build());
    /**
     * Read only by checkInternalDownloadAvailabilityDuringInitialization. ERROR, QUEUEING and the
     * deletion states are left out, so downloads in those states are never flagged FILE_MISSING by
     * that check. Each of the five states listed has an edge to ERROR in
     * ALLOWED_STATE_TRANSITIONS, so the FILE_MISSING transition is legal for every one of them.
     */
    private static final ImmutableSet<UserDownloadState> WATCHABLE_DOWNLOAD_STATES = ImmutableSet.of(
        UserDownloadState.DOWNLOADED,
        UserDownloadState.QUEUED,
        UserDownloadState.WAITING,
        UserDownloadState.PAUSED,
        UserDownloadState.DOWNLOADING);
    /**
     * Downloads in these states may be deleted outright at 0%, moved to the preferred storage
     * location, or re-idled by resumePlaybackSDK and updateIdleDownloadsBasedOnQueueStatus. The
     * members are defined by UserDownloadState.
     */
    private static final ImmutableSet<UserDownloadState> IDLE_INCOMPLETE_STATES =
            UserDownloadState.IDLE_WORK_IN_PROGRESS_STATES;
    /**
     * A download must be in this set before pauseDownloadSDK or attemptTransitionToIdleState will
     * move it. The same set also decides, in attemptStateTransition, whether a non-error target
     * keeps the persisted error code.
     */
    private static final ImmutableSet<UserDownloadState> IDLABLE_INCOMPLETE_STATES =
            UserDownloadState.WORK_NEEDED_STATES;
    /**
     * Four codes from three error types are listed, so every disk-full variant is matched when
     * retryDiskFullErrorsIfNeeded looks for downloads to retry after a deletion frees space.
     */
    private static final ImmutableSet<MediaErrorCode> DISK_FULL_ERRORS =
            ImmutableSet.of(StandardErrorCode.DISK_FULL,
                            DownloadErrorCode.DISK_FULL,
                            DownloadErrorCode.EXTERNAL_DISK_FULL,
                            DownloadErrorCode.INTERNAL_DISK_FULL);

    // The persistence store for our downloads
    private final PlaybackDownloadPersistence mDownloadPersistance;
    // A notification layer for our downloads
    private final PlaybackDownloadNotifier mDownloadNotifier;
    // a delegated manager of our download queue
    private final PlaybackDownloadQueueManager mDownloadQueueManager;
    // A delegated reporter of before-the-queue download events
    private final PlaybackDownloadEventReporter mPlaybackDownloadEventReporter;
    // A delegated strategy for our download location
    private final PlaybackDownloadLocationConfig mPlaybackDownloadLocationConfig;
    // A delegated component that issues/tracks pause tokens
    private final PauseTokenVendor mPauseTokenVendor;
    // The config for our download queue
    private final PlaybackDownloadQueueConfig mConfig;
    // A helper for querying storage
    private final StorageHelper mStorageHelper;
    // Stored components that are not available until the media components are initialized
    private PlaybackQueueDownloadExecutor mDownloadExecutor;
    // Helper providing access to DRM/license methods dependent on Media SDK components
    private PlaybackDownloadLicenseHelper mUserDownloadLicenseHelper;
    // A latch that controls download executor initialization
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    // A latch that controls media executor initialization
    private final InitializationLatch mInitializationLatchMedia
        = new InitializationLatch(String.format(Locale.US, "%s:%s", getClass().getSimpleName(), "Media"));
    /**
     * Used only to initialize the queue manager inside initialize.
     */
    private final Context mContext;
    // A lock that single-threads the executor to avoid weird interactions
    private final ProfiledLock mExecutorLock = new ProfiledLock(this, ProfiledLock.ThreadUsage.ANY);
    // Map of downloads that have pending delete requests next state that will be followed after the delete
    private final Map<PlaybackDownload, PlaybackDownload> mDownloadsPendingChange = Maps.newHashMap();
    // Our token that handles pause state when external storage unknown falls back to unavailable
    private Optional<PauseToken> mStorageStateUnknownPauseToken = Optional.absent();
    // Our token that handles pause state when internal media system is unavailable for license queries.
    private Optional<PauseToken> mMediaSystemPauseToken = Optional.absent();
    // Single-thread auto-killing executor to run deleteDownload operations (and therefore license release) in the background.
    // It is replaced with a direct executor once the media components are initialized.
    private ExecutorService mReleaseRightsExecutor
        = ExecutorBuilder.newBuilderFor(this).withFixedThreadPoolSize(1).allowCoreThreadExpiry().build();

    /**
     * Constructs a new {@link PlaybackDownloadExecutor}.
     */
     public PlaybackDownloadExecutor(@Nonnull final PlaybackDownloadPersistence downloadPersistence,
                                     @Nonnull final PlaybackDownloadNotifier downloadNotifier,
                                     @Nonnull final PlaybackDownloadQueueManager downloadQueueManager,
                                     @Nonnull final PlaybackDownloadEventReporter playbackDownloadEventReporter,
                                     @Nonnull final PlaybackDownloadLocationConfig downloadLocationConfig,
                                     @Nonnull final PauseTokenVendor pauseTokenVendor,
                                     @Nonnull final PlaybackDownloadQueueConfig downloadQueueConfig,
                                     @Nonnull final StorageHelper storageHelper,
                                     @Nonnull final Context context) {

        // All nine dependencies are null-checked when the object is built, so a missing one fails
        // here rather than at first use. mDownloadExecutor and mUserDownloadLicenseHelper stay
        // null until initializeWithMediaComponents assigns them.
        mDownloadPersistance = checkNotNull(downloadPersistence, "downloadPersistance");
        mDownloadNotifier = checkNotNull(downloadNotifier, "downloadNotifier");
        mDownloadQueueManager = checkNotNull(downloadQueueManager, "downloadQueueManager");
        mPlaybackDownloadEventReporter = checkNotNull(playbackDownloadEventReporter,
                                                      "playbackDownloadEventReporter");
        mPlaybackDownloadLocationConfig = checkNotNull(downloadLocationConfig, "downloadLocationConfig");
        mPauseTokenVendor = checkNotNull(pauseTokenVendor, "pauseTokenVendor");
        mConfig = checkNotNull(downloadQueueConfig, "downloadQueueConfig");
        mStorageHelper = checkNotNull(storageHelper, "storageHelper");
        mContext = checkNotNull(context, "context");
    }

    /**
     * Initializes the download manager.
     * This method Must be called prior to invoking any other methods!
     */
    public void initialize() {
        // Marks initialization as started, with a 120-second bound.
        // checkInternalDownloadAvailabilityDuringInitialization requires the latch to be started
        // but not yet complete, so it can only run between this call and complete().
        mInitializationLatch.start(120L, TimeUnit.SECONDS);

        // The queue manager is set up before any download is relocated or checked, because later
        // steps read its queue snapshot.
        mDownloadQueueManager.initialize(mContext);

        // Unstarted idle downloads are moved to the preferred location before the on-disk
        // availability check runs, so that check sees the final storage paths.
        updateDownloadsWithPreferredDownloadLocation();

        checkInternalDownloadAvailabilityDuringInitialization();

        // The latch must be complete before the pause below, because pause() calls
        // checkInitialized and would fail if the latch were still open.
        mInitializationLatch.complete();

        // Insert a pause token - this won't be released until the media components are initialized.
        ProfiledLock.Key key = mExecutorLock.lock("pauseExecutionUntilMediaSystemInitializes");
        try {
            // While this token is outstanding, attemptTransitionToIdleState sends idle downloads
            // to WAITING. Until the media components exist, refreshCurrentTask returns early
            // anyway. initializeWithMediaComponents releases the token.
            mMediaSystemPauseToken = Optional.of(pause(PauseCause.EXTERNAL_STORAGE_STATE_UNKNOWN));
        } finally {
            mExecutorLock.unlock(key);
        }

        // A second pause token is inserted when the mount state is not yet known. Whichever of
        // onExternalStorageAvailable or onExternalStorageUnavailable runs first releases it.
        if (!mStorageHelper.isExternalStorageStateKnown()) {
            // External storage state was unknown at the time of initialization, insert a pause token.
            onExternalStorageStateUnknown();
        }

        // Start listening to SD card mount/unmount events
        mStorageHelper.addExternalStorageStatusChangeListenerV2(new OnExternalStorageMountListener());

        // Once the listener is registered, a mount state that is already known is handled at once,
        // so SD card downloads reflect the current state without waiting for the next mount event.
        if (mStorageHelper.isExternalStorageStateKnown()) {
            // External storage state is known and is currently available, handle external download availability.
            if (mStorageHelper.getExternalDownloadDir().isPresent()) {
                onExternalStorageAvailable();
            } else {
                // External storage state is known and is currently unavailable, handle external download availability.
                onExternalStorageUnavailable();
            }
        }
    }

    /**
     * Second initialization phase. It requires initialize to have completed, then creates the
     * queue executor with this object as its listener and stores the license helper needed for
     * rights release and license queries.
     */
    public void initializeWithMediaComponents(
            @Nonnull final PlaybackDownloadExecutorFactory downloadExecutorFactory,
            @Nonnull final ImmutableList<Provider<? extends ContentFetcherPlugin>> pluginProviders,
            @Nonnull final PlaybackDownloadLicenseHelper userDownloadLicenseHelper) {
        checkNotNull(pluginProviders, "pluginProviders");
        mInitializationLatch.checkInitialized();

        mInitializationLatchMedia.start(120L, TimeUnit.SECONDS);

        mUserDownloadLicenseHelper = checkNotNull(userDownloadLicenseHelper, "userDownloadLicenseHelper");

        // Passing this object makes the queue executor report back through updateProgress,
        // updateState, onJobStarted and the other listener methods of this class.
        mDownloadExecutor = downloadExecutorFactory.newDownloadExecutor(
                getClass().getSimpleName(),
                mDownloadQueueManager,
                this,
                pluginProviders);

        // Completing the media latch unblocks any ReleaseRights task waiting in
        // deleteDownloadRecord, and lets refreshCurrentTask reach mDownloadExecutor. It must come
        // before the resume below, so that the refresh triggered by releasing the token actually
        // restarts queue work.
        mInitializationLatchMedia.complete();

        // Release the media system pause token, then switch to a direct executor.
        ProfiledLock.Key key = mExecutorLock.lock("PostInitializeWithMediaComponents");
        try {
            // Releasing the token moves idle downloads to QUEUED if no other token remains;
            // otherwise they stay WAITING.
            if (mMediaSystemPauseToken.isPresent()) {
                resume(mMediaSystemPauseToken.get());
                mMediaSystemPauseToken = Optional.absent();
            }
            // From now on, ReleaseRights runs inline on the thread that deletes the record, with
            // the lock held, instead of on the single background thread.
            mReleaseRightsExecutor = MoreExecutors.newDirectExecutorService();
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Returns a token that the caller must later hand to resume. While any token is outstanding,
     * downloads re-idled by this class go to WAITING instead of QUEUED. initialize and the storage
     * handlers call this with the lock already held, so the lock is taken again here by the same
     * thread.
     */
    protected PauseToken pause(@Nonnull final PauseCause cause) {
        mInitializationLatch.checkInitialized();
        checkNotNull(cause, "cause");

        ProfiledLock.Key key = mExecutorLock.lock("pause");
        final PauseToken token;
        try {
            // The token is registered before idle downloads are updated, because
            // attemptTransitionToIdleState checks hasAnyVendedTokens. If the order were reversed,
            // QUEUED downloads would not move to WAITING for the new pause.
            token = mPauseTokenVendor.requestToken(cause);
            PlayerDLog.logf("DWNLD_SDK Acquired pause token: %s", token);
            updateIdleDownloadsBasedOnQueueStatus(cause);

            // Lets the queue executor drop or keep its current task now that the pause state has
            // changed.
            refreshCurrentTask();
        } finally {
            mExecutorLock.unlock(key);
        }
        return token;
    }

    /**
     * Pauses the given download if it still needs work.
     *
     * @param download The {@link PlaybackDownload} to act on.
     */
    public void pausePlaybackSDK(@Nonnull final PlaybackDownload download) {
        mInitializationLatch.checkInitialized();
        checkNotNull(download, "download");

        ProfiledLock.Key key = mExecutorLock.lock("pausePlaybackSDK");
        try {
            PlayerDLog.logf("DWNLD_SDK pausePlaybackSDK %s", download);
            // pauseDownloadSDK only computes the PAUSED copy. It is persisted here, and an absent
            // result (missing, already PAUSED, or not in a work-needed state) leaves persistence
            // untouched.
            final Optional<PlaybackDownload> pausedDownload = pauseDownloadSDK(download);
            if (pausedDownload.isPresent()) {
                mDownloadPersistance.update(pausedDownload.get());
            }
            // Runs even when nothing changed, so the queue stops work on a download that was just
            // paused.
            refreshCurrentTask();
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Ends one pause. Each token is released separately, so downloads move back to QUEUED only
     * once the last outstanding token is gone.
     */
    protected void resume(@Nonnull final PauseToken token) {
        mInitializationLatch.checkInitialized();
        checkNotNull(token, "token");

        ProfiledLock.Key key = mExecutorLock.lock("resume");
        try {
            PlayerDLog.logf("DWNLD_SDK resume, releasing pause token: %s", token);
            // The token is released before re-idling. If this was the last one, hasAnyVendedTokens
            // is then false and idle downloads go to QUEUED rather than WAITING.
            mPauseTokenVendor.releaseToken(token);
            // Reports the re-idle using the resume cause paired with the cause under which this
            // token was issued.
            updateIdleDownloadsBasedOnQueueStatus(token.getCause().getResumeCause());
            refreshCurrentTask();
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Moves the given download back to an idle state if it is idle and incomplete.
     * @param download The {@link PlaybackDownload} to act on.
     */
    public void resumePlaybackSDK(@Nonnull final PlaybackDownload download) {
        mInitializationLatch.checkInitialized();
        checkNotNull(download, "download");

        ProfiledLock.Key key = mExecutorLock.lock("resumePlaybackSDK");
        try {
            PlayerDLog.logf("DWNLD_SDK resumePlaybackSDK %s", download);
            // Only downloads in an idle, unfinished state are touched.
            // attemptTransitionToIdleState sends a download in a work-needed state to WAITING
            // while a pause token is outstanding and to QUEUED otherwise, so a user pause ends in
            // whichever idle state the queue pause status dictates.
            if (IDLE_INCOMPLETE_STATES.contains(download.getState())) {
                final Optional<PlaybackDownload> transitionedDownload = attemptTransitionToIdleState(download);
                if (transitionedDownload.isPresent()) {
                    mDownloadPersistance.update(transitionedDownload.get());
                }
                refreshCurrentTask();
            }
        } finally {
            mExecutorLock.unlock(key);
        }
     }

    /**
     * Re-evaluates every persisted idle download after a pause or resume. Each one that changes
     * state is reported with the given cause and persisted. Callers refresh the queue afterwards.
     */
    private void updateIdleDownloadsBasedOnQueueStatus(@Nonnull final Cause resumeOrPauseCause) {
        ProfiledLock.Key key = mExecutorLock.lock("updateIdleDownloadsBasedOnQueueStatus");
        try {
            for (final PlaybackDownload download : mDownloadPersistance.getAllDownloads()) {
                if (IDLE_INCOMPLETE_STATES.contains(download.getState())) {
                    final Optional<PlaybackDownload> transitionedDownload = attemptTransitionToIdleState(download);

                    if (transitionedDownload.isPresent()) {
                        mPlaybackDownloadEventReporter.reportOperationWithCause(transitionedDownload.get(),
                                resumeOrPauseCause);
                        mDownloadPersistance.update(transitionedDownload.get());
                    // If not transitioned, the download could have been in an idle, user-paused state.
                    } else if (!getPauseStatus().isEmpty()) {
                        mPlaybackDownloadEventReporter.reportOperationWithCause(download, resumeOrPauseCause);
                    }
                }
            }
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Works from the persisted copy, not the caller's possibly stale one. It returns absent when
     * the download is missing, is not in a work-needed state, or is already PAUSED, and the caller
     * persists nothing in those cases.
     */
    private Optional<PlaybackDownload> pauseDownloadSDK(@Nonnull final PlaybackDownload download) {
        final Optional<PlaybackDownload> latestDownload = getLatestVersion(download);

        if (!latestDownload.isPresent()) {
            PlayerDLog.warnf("DWNLD_SDK Cannot perform state transition from %s to idle for %s because it isn't in memory anymore",
                    download.getState(), download);
            mPlaybackDownloadEventReporter.reportOperationWithCause(download,
                    InternalErrorCause.ILLEGAL_STATE_TRANSITION);

            return Optional.absent();
        }
        final PlaybackDownload currentDownloadState = latestDownload.get();

        final UserDownloadState state = currentDownloadState.getState();
        if (IDLABLE_INCOMPLETE_STATES.contains(state)) {
            if (state != UserDownloadState.PAUSED) {
                return attemptStateTransition(currentDownloadState, UserDownloadState.PAUSED, Optional.<MediaErrorCode>absent());
            }
        }
        return Optional.absent();
    }

    /**
     * Chooses the idle target from the pause tokens. For a download in a work-needed state: with
     * any token outstanding the target is WAITING, otherwise QUEUED. If the download is already in
     * that target, absent is returned and no reflexive transition is attempted. Nothing is
     * persisted here; callers write the result.
     */
    private Optional<PlaybackDownload> attemptTransitionToIdleState(@Nonnull final PlaybackDownload download) {
        final Optional<PlaybackDownload> latestDownload = getLatestVersion(download);

        if (!latestDownload.isPresent()) {
            PlayerDLog.warnf("DWNLD_SDK Cannot perform state transition from %s to idle for %s because it isn't in memory anymore",
                    download.getState(), download);
            mPlaybackDownloadEventReporter.reportOperationWithCause(download,
                    InternalErrorCause.ILLEGAL_STATE_TRANSITION);

            return Optional.absent();
        }
        final PlaybackDownload currentDownloadState = latestDownload.get();

        final UserDownloadState state = currentDownloadState.getState();
        if (IDLABLE_INCOMPLETE_STATES.contains(state)) {
            if (mPauseTokenVendor.hasAnyVendedTokens()) {
                if (state != UserDownloadState.WAITING) {
                    return attemptStateTransition(currentDownloadState, UserDownloadState.WAITING, Optional.<MediaErrorCode>absent());
                }
            } else if (state != UserDownloadState.QUEUED) {
                return attemptStateTransition(currentDownloadState, UserDownloadState.QUEUED, Optional.<MediaErrorCode>absent());
            }
        }
        return Optional.absent();
    }

    /**
     * Moves the download to the DELETED state and removes its record.
     */
    private Optional<PlaybackDownload> transitionToDeletedState(@Nonnull final PlaybackDownload download) {
        // Used by deleteLocked for an idle download with 0% progress, which has no files for the
        // downloader to remove, so the DELETE_REQUESTED step is skipped.
        checkNotNull(download, "download");

        final Optional<PlaybackDownload> transitionedDownload =
                attemptStateTransition(download, UserDownloadState.DELETED, Optional.<MediaErrorCode>absent());
        if (!transitionedDownload.isPresent()) {
            PlayerDLog.warnf("DWNLD_SDK Cannot transition download state to DELETED");
            return Optional.absent();
        }
        ProfiledLock.Key key = mExecutorLock.lock("transitionToDeletedState");
        try {
            // Perform in-memory and persistent actions
            deleteDownloadRecord(transitionedDownload.get());

            // Notify the application
            final PlaybackDownload deletedDownload = notifyStateUpdate(transitionedDownload.get());
            // Receives the download as it was before the transition. retryDiskFullErrorsIfNeeded
            // retries only when that copy recorded a nonzero file size.
            retryDiskFullErrorsIfNeeded(download);

            refreshCurrentTask();
            return Optional.of(deletedDownload);
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Queue's a new {@link PlaybackDownload} for download.
     *
     * @param request The {@link PlaybackDownload} to queue.
     * @param cause The cause of the queue operation.
     * @return the persisted {@link PlaybackDownload}
     * @throws PlaybackDownloadRequest.DuplicatePlaybackDownloadRequestException If the playback download is a duplicate within the queue.
     */
    @Nonnull
    public PlaybackDownload queue(
            @Nonnull final PlaybackDownloadRequest request,
            @Nonnull final QueueCause cause) throws
            IllegalPlaybackDownloadRequestException,
            DuplicatePlaybackDownloadRequestException {
        // A single request goes right after the current highest queue position, with offset zero.
        return queue(request, cause, START_POSITION);
    }

    /**
     * Queue's a {@link ImmutableSet} of {@link PlaybackDownload}s for download.
     *
     * @param requests The {@link ImmutableSet} of {@link PlaybackDownload}s to queue.
     * @param cause The cause of the queue operation.
     * @return The queued PlaybackDownloads
     * @throws PlaybackDownloadRequest.DuplicatePlaybackDownloadRequestException If any duplicate playback download(s) were part of the set.
     */
    @Nonnull
    public ImmutableList<PlaybackDownload> queue(
            @Nonnull final ImmutableSet<PlaybackDownloadRequest> requests,
            @Nonnull final QueueCause cause) throws
            IllegalPlaybackDownloadRequestException,
            DuplicatePlaybackDownloadRequestException {
        // Each request gets its loop index as an offset, so a batch takes consecutive positions.
        // For example, if the highest queued position is 4 and the queue snapshot does not yet
        // hold earlier requests of the batch, three requests get positions 5, 6 and 7. An
        // ImmutableSet iterates in insertion order, so the positions follow the order of the set.
        final ImmutableList.Builder<PlaybackDownload> result = ImmutableList.builder();
        final ImmutableList<PlaybackDownloadRequest> requestList = requests.asList();

        for (int i = 0; i < requestList.size(); i++) {
            result.add(queue(requestList.get(i), cause, i));
        }

        return result.build();
    }

    @Nonnull
    private PlaybackDownload queue(
            @Nonnull final PlaybackDownloadRequest request,
            @Nonnull final QueueCause cause,
            final int positionOffset) throws
            IllegalPlaybackDownloadRequestException,
            DuplicatePlaybackDownloadRequestException {
        mInitializationLatch.checkInitialized();

        checkNotNull(request, "request");
        checkNotNull(cause, "cause");

        PlayerDLog.logf("DWNLD_SDK queue");

        ProfiledLock.Key key = mExecutorLock.lock("queue");
        try {
            // Builds the candidate download from the request. Its session context supplies the
            // owner used for the lookup below.
            final PlaybackDownload download = request.convertToPlaybackDownload();

            // The same title can be downloaded by different users, so the existing record is found
            // by asin first and then filtered by owner.
            final PlaybackDownloadFilter userFilter = PlaybackDownloadFilter.newOwnerIdFilter(download.getSessionContext());
            final Optional<PlaybackDownload> downloadFromPersistance = Iterables.tryFind(
                    mDownloadPersistance.getAllDownloads(download.getAsin()), userFilter);
            // With no existing record this returns true. With an existing record it tries to move
            // that record straight to DELETED and remove it, and it returns false when that
            // transition is refused.
            final boolean prepareToRedownload =
                    prepareToRedownloadIfNecessary(download, downloadFromPersistance);
            // The existing record is returned as is, and nothing is reported or notified, so
            // queueing the same title twice for one user does not create a second record.
            if (downloadFromPersistance.isPresent() && !prepareToRedownload) {
                PlayerDLog.logf("DWNLD_SDK %s was not queued because it already exists and shouldn't be redownloaded",
                    downloadFromPersistance.get());
                return downloadFromPersistance.get();
            }

            final int queuePosition = getQueuePosition(download) + positionOffset;

            // The new record starts in QUEUEING. It leaves that state only when the asynchronous
            // insert below succeeds and the callback moves it to an idle state.
            final PlaybackDownload downloadAtQueueTime =
                    PlaybackDownload.newBuilder(download)
                    .setState(UserDownloadState.QUEUEING)
                    .setQueuePosition(queuePosition)
                    .build();
            // The insert is asynchronous. The callback attached below handles the move out of
            // QUEUEING, so this method returns before the record is stored.
            final ListenableFuture<PlaybackDownload> downloadFuture = mDownloadPersistance.add(downloadAtQueueTime);
            PlayerDLog.logf("DWNLD_SDK Started database insertion for download: %s", download);

            mPlaybackDownloadEventReporter.reportOperationWithCause(download, cause);

            // Listeners see QUEUEING at once, before the insert completes.
            final PlaybackDownload notifiedDownload = notifyStateUpdate(downloadAtQueueTime);
            // A direct executor runs the callback on whichever thread completes the future. If the
            // future is already done, the callback runs right here while this thread still holds
            // the lock, and it takes the same lock again.
            Futures.addCallback(
                    downloadFuture,
                    new DownloadQueueingToQueuedCallback(notifiedDownload),
                    MoreExecutors.newDirectExecutorService());

            return notifiedDownload;
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * @return true if the download should be processed, e.g. it is either not present
     *         or has been forced to redownload via state transition to DELETED state
     */
    private boolean prepareToRedownloadIfNecessary(
            @Nonnull final PlaybackDownload download,
            @Nonnull final Optional<PlaybackDownload> downloadFromPersistance
    ) throws DuplicatePlaybackDownloadRequestException {
        // The caller must hold the lock, because the lookup, the transition and the record removal
        // have to happen as one step.
        mExecutorLock.checkLocked("prepareToRedownloadIfNecessary");

        if (!downloadFromPersistance.isPresent()) {
            return true;
        }

        // The result is absent when the record cannot be found again or its state has no edge to
        // DELETED. A record already in DELETED comes back unchanged from the reflexive check and
        // is removed as well. The move bypasses DELETE_REQUESTED, so even a DOWNLOADING record is
        // removed here, and no state notification is sent for the old record.
        final Optional<PlaybackDownload> dlFromPersistance = attemptStateTransition(
            downloadFromPersistance.get(), UserDownloadState.DELETED, Optional.<MediaErrorCode>absent());
        if (!dlFromPersistance.isPresent()) {
            return false;
        }

        deleteDownloadRecord(dlFromPersistance.get());

        final RedownloadCause cause = RedownloadCause.UNAVAILABLE_DOWNLOAD_QUEUED_TO_NEW_STORAGE_MEDIUM;
        mPlaybackDownloadEventReporter.reportOperationWithCause(download, cause);
        return true;
    }

    /**
     * The queue position of a download slated for insertion is the current max queue position + 1.
     * If there are no download in the queue the position == 0
     */
    private int getQueuePosition(@Nonnull final PlaybackDownload download) {
        // Reads the queue manager snapshot, not persistence. For stored positions 0, 3 and 7 the
        // loop yields max(0+1, 3+1, 7+1) = 8; an empty snapshot yields 0. The download argument is
        // not read.
        mExecutorLock.checkLocked("getQueuePosition");

        final ImmutableList<PlaybackDownload> queuedDownloads = mDownloadQueueManager.getDownloadQueueSnapshot();
        int queuePosition = 0;

        for (final PlaybackDownload queuedDownload : queuedDownloads) {
            queuePosition = Math.max(queuePosition, queuedDownload.getQueuePosition() + 1);
        }

        return queuePosition;
    }

    /**
     * Used by markAsErrored when the config requires a delete for this error code. It replaces the
     * current download with a fresh copy that waits in the pending-change map until the downloader
     * reports the old files deleted.
     */
    private Optional<PlaybackDownload> deleteWithErrorCode(@Nonnull final PlaybackDownload download,
                                                           @Nonnull final MediaErrorCode mediaErrorCode) {
        mInitializationLatch.checkInitialized();

        ProfiledLock.Key key = mExecutorLock.lock("deleteWithErrorCode");
        try {
            final Optional<PlaybackDownload> optionalUpdatedDownload = getLatestVersion(download);
            Preconditions2.checkStateWeakly(optionalUpdatedDownload.isPresent(),
                    "Cannot re-download the PlaybackDownload: %s", download);
            if (optionalUpdatedDownload.isPresent()) {
                final PlaybackDownload updatedDownload = optionalUpdatedDownload.get();
                // The title's relative path is recomputed, so the replacement download's storage
                // path is rebuilt from scratch.
                final File asinRelativePath =
                        mPlaybackDownloadLocationConfig.getRelativePathFromTitleId(updatedDownload.getAsin());
                // Asks for the best available absolute path for the download's current location.
                // The first element of the pair is the location actually chosen, and it is stored
                // with the path.
                final Pair<UserDownloadLocation, File> result =
                        mPlaybackDownloadLocationConfig.getBestAvailableAbsolutePath(
                                updatedDownload.getUserDownloadLocation(),
                                asinRelativePath);


                // Build the replacement download
                final PlaybackDownload redownloadPlaybackDownload = recreateWithNewConfig(updatedDownload)
                        .setState(UserDownloadState.ERROR)
                        .setPersistedErrorCode(mediaErrorCode)
                        .setDrmAssetId(Optional.<String>absent())
                        .setDrmRecord(Optional.<DrmRecord>absent())
                        .setStoragePath(result.first,
                                        result.second,
                                        Optional.of(asinRelativePath))
                        .build();

                // Then attempt to redownload it
                final Optional<PlaybackDownload> optionalDeleteRequestedDownload =
                        redownloadWithNewConfig(updatedDownload, redownloadPlaybackDownload);
                // Reported only when DELETE_REQUESTED was reached. The pre-delete copy is passed
                // along with the copy that now waits for deletion.
                if (optionalDeleteRequestedDownload.isPresent()) {
                    mPlaybackDownloadEventReporter.reportDrmRecordRemoved(updatedDownload,
                                                                          optionalDeleteRequestedDownload.get());
                }

                return optionalDeleteRequestedDownload;
            }
        } finally {
             mExecutorLock.unlock(key);
        }

        return Optional.absent();
    }

    /**
     * Callers must hold the lock. Returns absent, after a refresh, when the current state has no
     * edge to DELETE_REQUESTED; QUEUEING and DELETING, for example, have none in
     * ALLOWED_STATE_TRANSITIONS.
     */
    @Nonnull
    private Optional<PlaybackDownload> redownloadWithNewConfig(@Nonnull final PlaybackDownload downloadToDelete,
                                                               @Nonnull final PlaybackDownload newPlaybackDownload) {
        // If we're currently downloading, need to transition into the DELETE_REQUESTED state
        // and then do the actual delete operation shortly thereafter
        final Optional<PlaybackDownload> optionalDeleteRequestedDownload = attemptStateTransition(
                downloadToDelete, UserDownloadState.DELETE_REQUESTED, Optional.<MediaErrorCode>absent());

        if (!optionalDeleteRequestedDownload.isPresent()) {
            refreshCurrentTask();
            return Optional.absent();
        }

        final PlaybackDownload deleteRequestedDownload = optionalDeleteRequestedDownload.get();

        // download gets redownloaded after delete
        mDownloadsPendingChange.put(deleteRequestedDownload, newPlaybackDownload);

        // The DELETE_REQUESTED state is persisted before listeners are told, so a listener that
        // re-reads persistence sees the same state.
        mDownloadPersistance.update(deleteRequestedDownload);

        final PlaybackDownload notifiedDownload = notifyStateUpdate(deleteRequestedDownload);

        // Lets the queue executor start the deletion work for the download it may currently be
        // processing.
        refreshCurrentTask();

        return Optional.of(notifiedDownload);
    }

    /**
     * Copies the download's identity, owner and location, and clears per-session data: error code,
     * URL, session id and runtime are emptied and the file size set to zero, so the replacement
     * records nothing from the previous attempt.
     */
    @Nonnull
    private PlaybackDownload.Builder recreateWithNewConfig(@Nonnull final PlaybackDownload download) {
        return PlaybackDownload.newBuilder(download)
                .setState(UserDownloadState.QUEUED)
                .setPersistedErrorCode(Optional.<MediaErrorCode>absent())
                .setUrl(Optional.<String>absent())
                .setFileSizeBytes(0L)
                .setSessionId(Optional.<String>absent())
                .setActualRuntimeinMS(Optional.<Long>absent());
    }

    /**
     * Delete the download from the given {@code persistentDownload}.
     *
     * @param download The {@link PlaybackDownload} to act on.
     * @param cause The cause of the deletion.
     * @return the deleted {@link PlaybackDownload}
     *         if the {@link PlaybackDownload} exists in the queue, or {@link Optional#absent()}
     *         if the {@link PlaybackDownload} has already been deleted.
     */
    @Nonnull
    public Optional<PlaybackDownload> delete(
            @Nonnull final PlaybackDownload download,
            @Nonnull final DeletionCause cause) {
        mInitializationLatch.checkInitialized();
        checkNotNull(cause, "cause");

        PlayerDLog.logf("DWNLD_SDK delete");
        ProfiledLock.Key key = mExecutorLock.lock("delete");
        try {
            // The cause is reported only when the delete actually changed something. A missing
            // download or a refused transition returns absent without a report.
            final Optional<PlaybackDownload> deletedDownload = deleteLocked(download, cause);
            if (deletedDownload.isPresent()) {
                mPlaybackDownloadEventReporter.reportOperationWithCause(deletedDownload.get(), cause);
            }
            return deletedDownload;
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    private Optional<PlaybackDownload> deleteLocked(
            @Nonnull final PlaybackDownload download,
            @Nonnull final DeletionCause cause) {
        // The caller must hold the lock. delete takes it; handleLicenseError reaches this through
        // delete with the lock already held.
        mExecutorLock.checkLocked("deleteLocked");

        final Optional<PlaybackDownload> updatedDownload = getLatestVersion(download);
        if (!updatedDownload.isPresent()) {
            return Optional.absent();
        }

        final PlaybackDownload currentDownloadState = updatedDownload.get();

        // Fast path. An idle download with zero progress has nothing on disk for the downloader to
        // remove, so it goes straight to DELETED and its record is removed. Anything else goes to
        // DELETE_REQUESTED, and the later DELETING and DELETED steps arrive through onJobStarted
        // and updateState.
        if (IDLE_INCOMPLETE_STATES.contains(currentDownloadState.getState())
                && currentDownloadState.getPercentage() == 0) {
            return transitionToDeletedState(currentDownloadState);
        }

        // If we're currently downloading, need to transition into the DELETE_REQUESTED state
        // and then do the actual delete operation shortly thereafter
        final Optional<PlaybackDownload> optionalDeleteRequestedDownload = attemptStateTransition(
                currentDownloadState, UserDownloadState.DELETE_REQUESTED, Optional.<MediaErrorCode>absent());

        if (optionalDeleteRequestedDownload.isPresent()) {
            // Update the progress percentage as download gets deleted
            final PlaybackDownload updatedPlaybackDownload = PlaybackDownload.newBuilder(optionalDeleteRequestedDownload.get())
                    .updateProgress(ProgressMilestone.NOT_READY_TO_WATCH, 0 /* percentage */)
                    .build();

            mDownloadPersistance.update(updatedPlaybackDownload);

            final PlaybackDownload notifiedDownload = notifyStateUpdate(updatedPlaybackDownload);
            refreshCurrentTask();

            return Optional.of(notifiedDownload);
        }

        return Optional.absent();
    }

    @Override
    public void updateProgress(
            @Nonnull final PlaybackDownloadJob job,
            @Nonnull final SampleType trackType,
            @Nonnull final ContentSession session,
            final long startTimeNs,
            final long endTimeNs) {
        // Only video fragments count, because the percentage is computed against the total media
        // duration. Audio and other sample types would otherwise add duplicate progress updates.
        if (SampleType.VIDEO_SAMPLE != trackType) {
            return;
        }

        ProfiledLock.Key key = mExecutorLock.lock("updateProgress");
        try {
            // If not in download queue, this should be a noop.
            if (mDownloadQueueManager.isJobInQueue(job)) {
                updateDownloadProgress(job.getDownload(), session, startTimeNs, endTimeNs);
            }
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    private void updateDownloadProgress(
            @Nonnull final PlaybackDownload download,
            @Nonnull final ContentSession session,
            final long startTimeNs,
            final long endTimeNs) {
        // The caller must hold the lock. updateProgress and the streaming listener both hold it
        // when they call this method.
        mExecutorLock.checkLocked("updateDownloadProgress");

        final Optional<PlaybackDownload> updatedPlaybackDownload = getLatestVersion(download);
        if (!updatedPlaybackDownload.isPresent()) {
            // The download was probably deleted
            mPlaybackDownloadEventReporter.reportOperationWithCause(download,
                    InternalErrorCause.UNEXPECTED_DOWNLOAD_PROGRESS);
            return;
        }
        final PlaybackDownload currentPlaybackDownload = updatedPlaybackDownload.get();

        // If the media for the download was ejected, it shouldn't still be receiving progress updates
        if (currentPlaybackDownload.getErrorCode().equals(Optional.of(StandardErrorCode.MEDIA_EJECTED))
                && !mStorageHelper.getExternalDownloadDir().isPresent()) {
            return;
        }
        // Progress is accepted only in DOWNLOADING. Any other state drops the update after a weak
        // failure.
        if (currentPlaybackDownload.getState() != UserDownloadState.DOWNLOADING) {
            Preconditions2.failWeakly("Received unexpected progress update for download %s that is in state %s",
                                      currentPlaybackDownload, currentPlaybackDownload.getState());
            return;
        }

        PlayerDLog.devf("DWNLD_SDK fragment downloaded for %s, Start time: %s nanoseconds end time %s nanoseconds",
                currentPlaybackDownload, startTimeNs, endTimeNs);

        final ContentSessionContext contentContext = session.getContext();
        final ContentUrl contentUrl = contentContext.getContentUrl();
        final float totalDurationSeconds = contentContext.getDuration().getTotalSeconds();
        // The downloaded time from position zero is truncated to whole seconds before the float
        // division. For example, 450.9 seconds counts as 450.
        final float downloadedSeconds = TimeUnit.NANOSECONDS.toSeconds(session.getDownloadedTimeAfterPositionInNanos(START_POSITION));
        // Example: 450 downloaded seconds of an 1800-second title gives 100 × 450 / 1800 = 25.0
        // percent.
        final float percentageDownloaded = 100 * downloadedSeconds / totalDurationSeconds;

        // The milestone comes from whether playback can start at position zero, not from the
        // percentage, so a download can be READY_TO_WATCH well before 100%.
        final ProgressMilestone progressMilestone =
                session.getReadyToWatch().canStartWatchingFromTimeInNanos(START_POSITION).isReadyToWatch()
                        ? ProgressMilestone.READY_TO_WATCH
                        : ProgressMilestone.NOT_READY_TO_WATCH;

        // The URL, session id, runtime and total needed size from the content session are copied
        // onto each update, so the stored record matches the session that produced the data.
        final PlaybackDownload updatedDownload =
                PlaybackDownload.newBuilder(currentPlaybackDownload)
                        .updateProgress(progressMilestone, percentageDownloaded)
                        .setUrl(Optional.of(contentUrl.getUrl()))
                        .setSessionId(contentUrl.getSessionId())
                        .setActualRuntimeinMS(Optional.of(contentContext.getDuration().getTotalMilliseconds()))
                        .setFileSizeBytes(session.getTotalNeededSizeInBytes())
                        .build();

        // Sent for every accepted video fragment, before the persistence throttle below.
        mPlaybackDownloadEventReporter.reportDownload(AloysiusDownloadEventReporter.Action.Update, updatedDownload);

        // Checks if the download has become ready to stream.
        final boolean justBecameReadyToWatch = !currentPlaybackDownload.isReadyToWatch() && updatedDownload.isReadyToWatch();
        if (justBecameReadyToWatch) {
            PlayerDLog.logf("DWNLD_SDK Download just became ready to watch: %s", updatedDownload);
            mPlaybackDownloadEventReporter.reportDownloadReadyToWatch(updatedDownload);
        }

        // Notify the download progress listener periodically (we explicitly compare percentage
        // values rounded down to prevent updates that change in decimal place only)
        if (currentPlaybackDownload.getPercentage() == 0
                || justBecameReadyToWatch
                || (int) updatedDownload.getPercentage() != (int) currentPlaybackDownload.getPercentage()) {

            mDownloadPersistance.update(updatedDownload);
            mDownloadNotifier.notifyProgressUpdate(updatedDownload);
        }
    }

    @Override
    public void updateDeletionProgress(@Nonnull final PlaybackDownloadJob job, @Nonnegative final int percentage) {
        // Takes the lock itself. The job must still be in the queue, and the percentage is written
        // into the same progress field that download progress uses.
        ProfiledLock.Key key = mExecutorLock.lock("updateDeletionProgress");
        try {
            // If the download isn't in the queue, this should be a noop.
            if (mDownloadQueueManager.isJobInQueue(job)) {
                final Optional<PlaybackDownload> currentDownloadStateFromQueue = getLatestVersion(job.getDownload());
                if (!currentDownloadStateFromQueue.isPresent()) {
                    // The download was probably deleted
                    mPlaybackDownloadEventReporter.reportOperationWithCause(job.getDownload(),
                            InternalErrorCause.UNEXPECTED_DELETION_PROGRESS);
                    return;
                }
                final PlaybackDownload currentDownload = currentDownloadStateFromQueue.get();
                // Deletion progress is expected only in DELETING. Other states trigger a weak
                // failure, but the percentage is still stored and notified.
                Preconditions2.checkStateWeakly(currentDownload.getState() == UserDownloadState.DELETING,
                                "Received unexpected deletion progress update for download %s that is in state %s",
                                currentDownload, currentDownload.getState());

                final PlaybackDownload updatedDownload =
                        PlaybackDownload.newBuilder(currentDownload)
                            .updateProgress(ProgressMilestone.NOT_READY_TO_WATCH, percentage)
                            .build();

                // Update File and Notify Listeners
                mDownloadPersistance.update(updatedDownload);
                mDownloadNotifier.notifyProgressUpdate(updatedDownload);
            }
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    @Override
    public void onJobStarted(@Nonnull final PlaybackDownloadJob job) {
        // Only concerned with downloadables whose downloadableState is QUEUED or DELETE_IMMEDIATELY.
        ProfiledLock.Key key = mExecutorLock.lock("onDownloadJobStarted");
        try {
            // Jobs no longer in the queue are ignored, like in the other downloader callbacks.
            if (mDownloadQueueManager.isJobInQueue(job)) {
                if (DownloadableState.QUEUED == job.getDownloadableState()) {
                    final PlaybackDownload download = job.getDownload();
                    // An SD card download is not started while no external download directory
                    // exists. It is marked MEDIA_EJECTED instead, which may delete and redownload
                    // it if the config lists that code.
                    if (download.getUserDownloadLocation() == UserDownloadLocation.SD_CARD
                            && !mStorageHelper.getExternalDownloadDir().isPresent()) {
                        // Mark the download errored if the media isn't inserted.
                        markAsErrored(download, StandardErrorCode.MEDIA_EJECTED, MarkAsErroredCause.MEDIA_EJECTED);
                    }
                    else {
                        final Optional<PlaybackDownload> transitionedDownload = attemptStateTransition(download, UserDownloadState.DOWNLOADING, Optional.<MediaErrorCode>absent());
                        if (transitionedDownload.isPresent()) {
                            // The transitioned copy is rebuilt through the builder before it is
                            // persisted and notified.
                            final PlaybackDownload updatedDownload = PlaybackDownload.newBuilder(transitionedDownload.get()).build();
                            mDownloadPersistance.update(updatedDownload);
                            notifyStateUpdate(updatedDownload);
                        }
                    }
                } else if (DownloadableState.DELETE_IMMEDIATELY == job.getDownloadableState()) {
                    // DELETE_IMMEDIATELY is the downloader starting a delete job. DELETE_REQUESTED
                    // to DELETING is the only edge into DELETING in ALLOWED_STATE_TRANSITIONS.
                    final Optional<PlaybackDownload> transitionedDownload = attemptStateTransition(
                            job.getDownload(), UserDownloadState.DELETING, Optional.<MediaErrorCode>absent());
                    if (transitionedDownload.isPresent()) {
                        mDownloadPersistance.update(transitionedDownload.get());
                        notifyStateUpdate(transitionedDownload.get());
                    }
                }
            }
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    @Override
    public void updateState(
            @Nonnull final PlaybackDownloadJob job,
            @Nonnull DownloadableState state,
            @Nonnull Optional<MediaErrorCode> errorCode) {
        // If the download isn't in the queue, this should be a noop.
        ProfiledLock.Key key = mExecutorLock.lock("updateState");
        try {
            if (mDownloadQueueManager.isJobInQueue(job)) {
                updateDownloadState(job.getDownload(), state, errorCode);
            }
        } finally {
            // In the finally block, so the queue executor is refreshed even when the job was not
            // in the queue or the update threw.
            refreshCurrentTask();
            mExecutorLock.unlock(key);
        }
    }

    private void updateDownloadState(
            @Nonnull final PlaybackDownload currentPlaybackDownloadInPersistance,
            @Nonnull final DownloadableState downloadableState,
            @Nonnull Optional<MediaErrorCode> errorCode) {
        // The caller must hold the lock. updateState and
        // StreamingDownloadEventListener.onDownloadComplete both take it first.
        mExecutorLock.checkLocked("updateDownloadState");

        // If the media for the download was ejected, it shouldn't still be receiving state updates
        if (currentPlaybackDownloadInPersistance.getErrorCode().equals(Optional.of(StandardErrorCode.MEDIA_EJECTED))
                && !mStorageHelper.getExternalDownloadDir().isPresent()) {
            return;
        }

        final boolean downloadableDeleted = downloadableState == DownloadableState.DELETED;
        // A hit means this download was deleted in order to be replaced by a copy prepared in
        // deleteWithErrorCode.
        final PlaybackDownload replacementDownload = mDownloadsPendingChange.get(currentPlaybackDownloadInPersistance);
        final boolean replacementDownloadPresent = replacementDownload != null;

        final UserDownloadState nextState;

        // If actual deletion is successful (deleted signalled by downloader), and if a redownload is needed, queue the redownload.
        if (downloadableDeleted && replacementDownloadPresent) {
            mDownloadsPendingChange.remove(currentPlaybackDownloadInPersistance);
            // The replacement overwrites the record. Its state and error code become nextState and
            // errorCode, so the branches below handle the replacement rather than a DELETED
            // download, and the record is not removed.
            mDownloadPersistance.update(replacementDownload);
            nextState = replacementDownload.getState();
            errorCode = replacementDownload.getErrorCode();
            notifyStateUpdate(replacementDownload);
        }
        else {
            // checkFullKeyMapping ensures every DownloadableState has an entry, so nextState is
            // never null here.
            nextState = DOWNLOADABLE_STATE_TRANSITIONS.get(downloadableState);
        }

        Optional<PlaybackDownload> transitionedDownload;
        // Handle any required special actions
        if (nextState == UserDownloadState.ERROR) {
            // State transitions to error require supplying an error code!
            Preconditions2.checkStateWeakly(errorCode.isPresent(),
                                        "Download has hit an error without explicit error code: %s", currentPlaybackDownloadInPersistance);

            // Check error-type specific behaviors
            transitionedDownload = handleLicenseError(
                    currentPlaybackDownloadInPersistance,
                    errorCode.or(StandardErrorCode.DOWNLOAD_UNKNOWN_ERROR));

            if (!transitionedDownload.isPresent()) {
                // Standard erroCode behaviors
                transitionedDownload =
                        attemptStateTransition(
                            currentPlaybackDownloadInPersistance,
                            UserDownloadState.ERROR,
                            Optional.of(errorCode.or(StandardErrorCode.DOWNLOAD_UNKNOWN_ERROR)));
            }
        } else if (nextState == UserDownloadState.DOWNLOADED) {
            // A completed download is checked against the freshest persisted copy, so the DRM
            // record and ready-to-watch flag written during the download are the ones tested.
            final Optional<PlaybackDownload> updatedDownloadInPersistence = getLatestVersion(currentPlaybackDownloadInPersistance);
            if (updatedDownloadInPersistence.isPresent()) {
                final PlaybackDownload updatedDownload = updatedDownloadInPersistence.get();

                // A non-null result names a missing prerequisite for license refresh, and that
                // becomes the error code.
                final DownloadExecutionErrorCode refreshResult = PlaybackDownloadLicenseHelper
                        .checkRefreshLicensePrerequisites(updatedDownload);
                // The checks run in order: not ready to watch, then missing license refresh
                // prerequisites, then an error carried by the DRM record. The first that applies
                // sets the code.
                Optional<MediaErrorCode> errorToMark = Optional.<MediaErrorCode>absent();
                // Are we ready to watch?
                if (!updatedDownload.isReadyToWatch()) {
                    errorToMark = Optional.<MediaErrorCode>of(DownloadExecutionErrorCode.NOT_READY_TO_WATCH);
                }
                // Are the license refresh prerequisites missing?
                else if (refreshResult != null) {
                    errorToMark = Optional.<MediaErrorCode>of(refreshResult);
                }
                // Does the DRM record carry an error?
                else if (updatedDownload.getDrmRecord().get().getErrorCode() != null) {
                    errorToMark = Optional.<MediaErrorCode>of(updatedDownload.getDrmRecord().get().getErrorCode());
                }

                // Any error found sends the completed download to ERROR instead of DOWNLOADED.
                // DOWNLOADING to ERROR is an allowed edge.
                final UserDownloadState newState = errorToMark.isPresent() ?
                        UserDownloadState.ERROR : nextState;

                transitionedDownload = attemptStateTransition(
                        updatedDownload,
                        newState,
                        errorToMark);
            } else {
                transitionedDownload = Optional.absent();
            }

        } else if (nextState == UserDownloadState.QUEUED || nextState == UserDownloadState.WAITING) {
            // QUEUED or WAITING is decided by outstanding pause tokens, not by what the downloader
            // reported. A download the user paused stays PAUSED; the reflexive transition still
            // notifies listeners of it.
            final Optional<PlaybackDownload> latestDownload = getLatestVersion(currentPlaybackDownloadInPersistance);
            transitionedDownload = latestDownload.isPresent() && latestDownload.get().getState() == UserDownloadState.PAUSED
                    ? attemptStateTransition(currentPlaybackDownloadInPersistance, UserDownloadState.PAUSED, Optional.<MediaErrorCode>absent())
                    : attemptTransitionToIdleState(currentPlaybackDownloadInPersistance);
        } else {
            // Covers the remaining mapped targets, DELETING and DELETED, as well as an ERROR-free
            // replacement state.
            transitionedDownload = attemptStateTransition(currentPlaybackDownloadInPersistance, nextState, Optional.<MediaErrorCode>absent());
        }

        // We update all supplemental indexes first, then notify the download progress listener.
        if (transitionedDownload.isPresent()) {
            final PlaybackDownload updatedDownload = transitionedDownload.get();
            // A DELETED result removes the record, releases rights, and may retry disk-full
            // errors, using the pre-transition copy whose file size shows whether space was freed.
            // Every other result is written back. Listeners are told in both cases.
            if (updatedDownload.getState() == UserDownloadState.DELETED) {
                deleteDownloadRecord(updatedDownload);
                retryDiskFullErrorsIfNeeded(currentPlaybackDownloadInPersistance);
            } else {
                mDownloadPersistance.update(updatedDownload);
            }
            notifyStateUpdate(updatedDownload);
        }
    }

    /**
     * Retries downloads that errored because the disk was full, once no other deletion is pending
     * and the deleted download had taken up disk space.
     */
    private void retryDiskFullErrorsIfNeeded(@Nonnull final PlaybackDownload download) {
        // Called after a record is removed. Other deletions still pending are left to trigger the
        // retry themselves when they complete.
        ProfiledLock.Key key = mExecutorLock.lock("retryDiskFullErrorsIfNeeded");
        try {
            // Example: after a download with a nonzero recorded size is deleted and no other
            // deletion is pending, every ERROR download whose code is in DISK_FULL_ERRORS is
            // retried. A download with no code yields null, which an ImmutableSet never contains.
            if (!mDownloadQueueManager.getNextDeletion().isPresent() && download.getFileSizeBytes() != 0) {
                // No other downloads are in the process of being deleted.
                for (final PlaybackDownload errorDownload : mDownloadPersistance.getAllDownloads()) {
                    if ((UserDownloadState.ERROR == errorDownload.getState())
                            && (DISK_FULL_ERRORS.contains(errorDownload.getErrorCode().orNull()))) {
                        retryIfPossible(errorDownload);
                    }
                }
            }
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Callers must hold the lock. It returns the retried download after persisting and notifying
     * it, or absent when the download is missing, not in ERROR, marked MEDIA_EJECTED while no
     * external download directory exists, or cannot move to an idle state.
     */
    private Optional<PlaybackDownload> retryIfPossible(@Nonnull final PlaybackDownload errorDownload) {
        Optional<PlaybackDownload> updatedDownload = getLatestVersion(errorDownload);

        if (updatedDownload.isPresent()
                && updatedDownload.get().getState() == UserDownloadState.ERROR) {
            final PlaybackDownload currentErroredDownload = updatedDownload.get();

            // IF the media for the download was ejected, it shouldn't still be processing state updates
            if (currentErroredDownload.getErrorCode().equals(Optional.of(StandardErrorCode.MEDIA_EJECTED))
                    && !mStorageHelper.getExternalDownloadDir().isPresent()) {
                return Optional.absent();
            }
            // ERROR to QUEUED and ERROR to WAITING are both allowed edges. The target depends on
            // outstanding pause tokens.
            updatedDownload = attemptTransitionToIdleState(currentErroredDownload);
        } else {
            Preconditions2.failWeakly("Cannot retry a download that is not errored: %s", errorDownload);
            return Optional.absent();
        }

        if (!updatedDownload.isPresent()) {
            return Optional.absent();
        }

        // A retried download with zero progress may be moved to the preferred location, so a
        // download that failed for lack of space can restart elsewhere.
        final Optional<PlaybackDownload> optionalUpdatedUserDownloadLocation
                = switchDownloadLocationIfApplicable(updatedDownload.get());
        final PlaybackDownload newPlaybackDownload
                = optionalUpdatedUserDownloadLocation.isPresent() ? optionalUpdatedUserDownloadLocation.get() : updatedDownload.get();

        final PlaybackDownload insertablePlaybackDownload = PlaybackDownload.newBuilder(newPlaybackDownload).build();
        mDownloadPersistance.update(insertablePlaybackDownload);
        final PlaybackDownload notifiedDownload = notifyStateUpdate(insertablePlaybackDownload);
        // Lets the queue executor pick up the newly idle download.
        refreshCurrentTask();
        return Optional.of(notifiedDownload);
    }

    /**
     * Releases the rights of the specified download and removes its record.
     * @return The listenable future for the deletion.
     */
    private ListenableFuture<PlaybackDownload> deleteDownloadRecord(@Nonnull final PlaybackDownload downloadToDelete) {
        // Callers in this file ignore the returned future, so the removal completes asynchronously
        // from their point of view.
        ProfiledLock.Key key = mExecutorLock.lock("deleteDownloadRecord");
        try {
            // Captured before the remove, so the set handed to releaseRights still contains the
            // download being deleted.
            final ImmutableSet<PlaybackDownload> allDownloads = mDownloadPersistance.getAllDownloads();

            /**
             * Releases the rights of the deleted download once the media components are initialized.
             */
            class ReleaseRights implements Runnable {
                @Override
                public void run() {
                    // This ensures that the Rights Operation runs only after initializing License Helper
                    mInitializationLatchMedia.waitOnInitializationUninterruptibly();
                    mUserDownloadLicenseHelper.releaseRights(downloadToDelete, allDownloads, 
                            LicenseOperationCause.LICENSE_REMOVED_DOWNLOAD_DELETED,
                            RightsOperationCause.RIGHTS_RELEASED_DOWNLOAD_DELETED);
                }
            }

            // Before media initialization this runs on the single background thread, which blocks
            // on the latch. Afterwards the direct executor runs it inline on the calling thread
            // while the lock is held.
            mReleaseRightsExecutor.execute(new ReleaseRights());
            return mDownloadPersistance.remove(downloadToDelete);
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Reacts to external storage being mounted, unmounted or ejected.
     */
    private class OnExternalStorageMountListener implements ExternalStorageStatusChangeListenerV2 {
        @Override
        public void onExternalStorageMounted() {
            PlayerDLog.logf("DWNLD_SDK External storage changed: mounted");

            // Mounting is handled through the same path as a known-available state during
            // initialize.
            onExternalStorageAvailable();
        }

        @Override
        public void onExternalStorageUnmounted() {
            PlayerDLog.logf("DWNLD_SDK External storage changed: unmounted");

            onExternalStorageUnavailable();
        }

        @Override
        public void onExternalStorageMediaEject() {
            PlayerDLog.logf("DWNLD_SDK External storage changed: media eject");

            // An eject is treated exactly like an unmount.
            onExternalStorageUnavailable();
        }
    }

    /**
     * Handles case when external storage state is unknown, and can be in an intermediate state.
     */
    private void onExternalStorageStateUnknown() {
        ProfiledLock.Key key = mExecutorLock.lock("onExternalStorageUnavailable");
        try {
            PlayerDLog.logf("DWNLD_SDK External storage state unknown during initialization");

            // At most one storage-unknown token exists at a time, so repeated unknown states do
            // not stack pauses.
            if (!mStorageStateUnknownPauseToken.isPresent()) {
                mStorageStateUnknownPauseToken = Optional.of(pause(PauseCause.EXTERNAL_STORAGE_STATE_UNKNOWN));
            }

            reportSDCardAvailability();
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Handles the actions to perform when external storage is unavailable, e.g. updating in-progress
     * download statuses.
     */
    private void onExternalStorageUnavailable() {
        ProfiledLock.Key key = mExecutorLock.lock("onExternalStorageUnavailable");
        try { 
            // Move idle, unstarted downloads to the preferred download location.
            updateDownloadsWithPreferredDownloadLocation();

            final ImmutableSet.Builder<PlaybackDownload> changedDownloads = ImmutableSet.builder();
            for (final PlaybackDownload download : mDownloadPersistance.getAllDownloads()) {
                // Only SD card downloads with some progress are affected. Downloads at 0% have
                // nothing on the missing media.
                if ((download.getUserDownloadLocation() == UserDownloadLocation.SD_CARD)
                        && (download.getPercentage() > 0.0F)) {
                    // Downloads still in a download state are marked as errored since their media is gone.
                    if (PlaybackDownloadQueueFactory.DOWNLOAD_STATES.contains(download.getState())) {
                        markAsErrored(download, StandardErrorCode.MEDIA_EJECTED, MarkAsErroredCause.MEDIA_EJECTED);
                        continue;
                    } else {
                        PlayerDLog.logf("DWNLD_SDK Download availability is changed due to" +
                                " external storage change: %s", download);
                        changedDownloads.add(download);
                    }
                }
            }

            // Removes the pause token to resume the download executor
            if (mStorageStateUnknownPauseToken.isPresent()) {
                resume(mStorageStateUnknownPauseToken.get());
                mStorageStateUnknownPauseToken = Optional.absent();
            }

            refreshCurrentTask();

            // Listeners receive the set even when it is empty.
            mDownloadNotifier.notifyDownloadAvailabilityChanged(changedDownloads.build());

            reportSDCardAvailability();
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Handles the actions to perform when external storage has become available, e.g. updating statuses of downloads on SD card
     * to initiate download.
     */
    private void onExternalStorageAvailable() {
        // Gather an immutable set of downloadKeys, with which to compare with existing downloads in db
        final ImmutableSet<String> allAvailableDownloadKeys = getAllAvailableDownloadKeys();

        ProfiledLock.Key key = mExecutorLock.lock("onExternalStorageAvailable");
        try {
            // Move idle, unstarted downloads to the preferred download location.
            updateDownloadsWithPreferredDownloadLocation();

            final ImmutableSet.Builder<PlaybackDownload> changedDownloadSetBuilder = ImmutableSet.builder();
            for (final PlaybackDownload download : mDownloadPersistance.getAllDownloads()) {
                if (download.getUserDownloadLocation() == UserDownloadLocation.SD_CARD &&
                        allAvailableDownloadKeys.contains(download.getOpaqueDownloadKey())) {

                    // An SD card download whose files exist is reported as available if
                    // DOWNLOADED. If it carries MEDIA_EJECTED it is sent back to an idle state so
                    // the queue can resume it.
                    if (download.getState() == UserDownloadState.DOWNLOADED) {
                        PlayerDLog.logf("DWNLD_SDK Download availability is changed due to" +
                                " external storage change: %s", download);
                        changedDownloadSetBuilder.add(download);
                    // Downloads that errored on media ejection go back to an idle state.
                    } else if (download.getErrorCode().equals(Optional.of(StandardErrorCode.MEDIA_EJECTED))) {
                        final Optional<PlaybackDownload> updatedDownload = attemptTransitionToIdleState(download);
                        if (!updatedDownload.isPresent()) {
                            Preconditions2.checkStateWeakly(updatedDownload.isPresent(),
                                            "Did not receive a valid download after state transition for download : %s", download);
                        } else {
                            mDownloadPersistance.update(updatedDownload.get());
                            notifyStateUpdate(updatedDownload.get());
                        }
                    }
                // Started SD card downloads whose files are not available are marked as errored.
                } else if (download.getUserDownloadLocation() == UserDownloadLocation.SD_CARD &&
                        download.getPercentage() > 0.0F &&
                        PlaybackDownloadQueueFactory.DOWNLOAD_STATES.contains(download.getState())) {
                    markAsErrored(download, StandardErrorCode.MEDIA_EJECTED, MarkAsErroredCause.MEDIA_EJECTED);
                }
            }

            // Removes the pause token to resume the download executor
            if (mStorageStateUnknownPauseToken.isPresent()) {
                // Ends the storage-unknown pause, if onExternalStorageUnavailable has not already
                // done so.
                resume(mStorageStateUnknownPauseToken.get());
                mStorageStateUnknownPauseToken = Optional.absent();
            }

            refreshCurrentTask();

            mDownloadNotifier.notifyDownloadAvailabilityChanged(changedDownloadSetBuilder.build());

            reportSDCardAvailability();
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * The caller must hold the lock. It returns at once on devices without an SD card slot.
     */
    private void reportSDCardAvailability (){
        mExecutorLock.checkLocked("reportSDCardAvailability");

        if (!mStorageHelper.isSDCardSlotPresent()) {
            return;
        }

        final boolean isDownloadPresentOnSDCard = !mDownloadPersistance.getAllDownloads(
                new PlaybackDownloadFilter() {
                    @Override
                    public boolean apply(@Nonnull PlaybackDownload download) {
                        return download.getUserDownloadLocation() == UserDownloadLocation.SD_CARD &&
                                download.getPercentage() > 0.0F;
                    }
                }).isEmpty();
    }

    /**
     * Finds the persisted download with the same asin and the same owner. The argument's state and
     * other fields are ignored, so callers may pass a stale copy. Package-private so
     * StreamingDownloadEventListener can call it. A missing download is a weak failure and returns
     * absent.
     */
    Optional<PlaybackDownload> getLatestVersion(@Nonnull final PlaybackDownload currentPlaybackDownloadInPersistance) {
        // With different users sharing titles, we need to differentiate playbackDownloads that share an ASIN
        final PlaybackDownloadFilter userFilter = PlaybackDownloadFilter.newOwnerIdFilter(currentPlaybackDownloadInPersistance.getSessionContext());
        final ImmutableSet<PlaybackDownload> playbackDownloads = mDownloadPersistance.getAllDownloads(currentPlaybackDownloadInPersistance.getAsin());

        final Optional<PlaybackDownload> updatedDownload = Iterables.tryFind(playbackDownloads, userFilter);

        Preconditions2.checkStateWeakly(updatedDownload.isPresent(),
                "Attempting an update for a download that is not in persistence: %s", currentPlaybackDownloadInPersistance);
        return updatedDownload;
    }

    /**
     * Computes, but does not persist, the next copy of a download. The source state is always read
     * from persistence. Callers write the result, remove the record, or notify as they need.
     * Logging, the QA event and the transition report all happen here.
     */
    @Nonnull
    private Optional<PlaybackDownload> attemptStateTransition(
            @Nonnull final PlaybackDownload downloadToUpdate,
            @Nonnull final UserDownloadState targetState,
            @Nonnull final Optional<MediaErrorCode> mediaErrorCode) {
        checkNotNull(downloadToUpdate, "downloadToUpdate");
        checkNotNull(targetState, "targetState");
        checkNotNull(mediaErrorCode, "mediaErrorCode");

        final boolean isErrorState = targetState == UserDownloadState.ERROR;
        // An ERROR target must carry a code and any other target must not. A mismatch throws
        // IllegalStateException.
        checkState(isErrorState == mediaErrorCode.isPresent(),
                    "%s transition must%s include explicit error code", 
                    isErrorState ? "Error state" : "Non-error state", isErrorState ? "" : " not");

        final Optional<PlaybackDownload> downloadInPersistence = getLatestVersion(downloadToUpdate);
        if (!downloadInPersistence.isPresent()) {
            PlayerDLog.warnf("DWNLD_SDK Cannot perform state transition from %s to %s for %s because it isn't in memory anymore",
                    downloadToUpdate.getState(), targetState, downloadToUpdate);

            mPlaybackDownloadEventReporter.reportOperationWithCause(downloadToUpdate,
                    InternalErrorCause.ILLEGAL_STATE_TRANSITION);

            return Optional.absent();
        }
        final PlaybackDownload currentDownloadState = downloadInPersistence.get();
        final UserDownloadState currentState = currentDownloadState.getState();

        // Same-state transitions are ignored unless they are error transitions whose error code is in
        // ALLOWED_ERROR_CODE_OVERRIDES.
        final boolean isAllowedErrorCodeOverride = isErrorState
                && currentState == targetState
                && ALLOWED_ERROR_CODE_OVERRIDES.contains(mediaErrorCode.orNull());
        // A same-state request returns the persisted copy unchanged and present, so callers treat
        // it as success and may persist or notify it again. For example, ERROR with DISK_FULL
        // moved to ERROR with MEDIA_EJECTED is applied, but ERROR to ERROR with FILE_MISSING
        // returns the old copy.
        if (currentState == targetState && !isAllowedErrorCodeOverride) {
            PlayerDLog.warnf("DWNLD_SDK Cannot perform reflexive state transition for %s " +
                                "(%s%s --> %s%s)",
                            currentDownloadState,
                            currentState,
                            currentDownloadState.getErrorCode().isPresent() ? String.format(Locale.US, " (%s)", currentDownloadState.getErrorCode().get()) : "",
                            targetState,
                            mediaErrorCode.isPresent() ? String.format(Locale.US, " (%s)", mediaErrorCode.get()) : "");
            return downloadInPersistence;
        }

        final boolean transitionAllowed = ALLOWED_STATE_TRANSITIONS.containsEntry(currentState, targetState)
                || isAllowedErrorCodeOverride;
        Preconditions2.checkStateWeakly(transitionAllowed,
                "Cannot perform illegal state transition for %s from %s to %s",
                currentDownloadState, currentState, targetState);

        // An illegal transition returns absent and is reported as ILLEGAL_STATE_TRANSITION.
        // Callers then leave persistence untouched.
        if (!transitionAllowed) {
            mPlaybackDownloadEventReporter.reportOperationWithCause(currentDownloadState,
                    InternalErrorCause.ILLEGAL_STATE_TRANSITION);
            return Optional.absent();
        }

                final PlaybackDownload.Builder playbackDownloadBuilder =
                        PlaybackDownload.newBuilder(currentDownloadState)
                    .setState(targetState);

        // An ERROR target stores the new code. A target in WORK_NEEDED_STATES keeps any existing
        // code. Every other target clears it.
        if (targetState == UserDownloadState.ERROR) {
            playbackDownloadBuilder.setPersistedErrorCode(mediaErrorCode);
        } else {
            if (!UserDownloadState.WORK_NEEDED_STATES.contains(targetState)) {
                playbackDownloadBuilder.setPersistedErrorCode(Optional.<MediaErrorCode>absent());
            }
        }
        // DOWNLOADED always stores the COMPLETED milestone at 100%, whatever progress was last
        // reported.
        if (targetState == UserDownloadState.DOWNLOADED) {
            playbackDownloadBuilder.updateProgress(ProgressMilestone.COMPLETED, 100 /* percentage */);
        }

        final PlaybackDownload transitionedDownload = playbackDownloadBuilder.build();
        PlayerDLog.logf("DWNLD_SDK Transitioning download %s from state %s to %s",
                            currentDownloadState,
                            currentState,
                            mediaErrorCode.isPresent() ?
                                    String.format(Locale.US, "%s (%s)", targetState, mediaErrorCode) :
                                    targetState);

        QALog.newQALog(PlaybackQAEvent.DOWNLOAD_STATE_TRANSITION)
            .addMetric(PlaybackQAMetric.OLD_STATE, currentState)
            .addMetric(PlaybackQAMetric.NEW_STATE, targetState)
            .addMetric(PlaybackQAMetric.TITLE_ID, currentDownloadState.getAsin())
            .send();

        mPlaybackDownloadEventReporter.reportDownloadStateTransition(currentDownloadState, transitionedDownload);

        // A fresh copy is returned. The transition report above was given the built
        // transitionedDownload.
        return Optional.of(PlaybackDownload.newBuilder(transitionedDownload).build());
    }

    /**
     * Marks the given {@code PlaybackDownload} as errored, or deletes it for redownload if the config
     * requires that for the error code. This does not have to be in the queue.
     * @param newPlaybackDownload The downloadable to mark as errored.
     * @param errorCode The error code.
     * @param cause The cause of the operation.
     * @return the updated {@link PlaybackDownload} if the {@link PlaybackDownload} has been updated, or {@link Optional#absent()}
     * otherwise.
     */
    @Nonnull
    public Optional<PlaybackDownload> markAsErrored(
            @Nonnull final PlaybackDownload newPlaybackDownload,
            @Nonnull final MediaErrorCode errorCode,
            @Nonnull final MarkAsErroredCause cause) {
        mInitializationLatch.checkInitialized();

        checkNotNull(newPlaybackDownload, "download");
        checkNotNull(errorCode, "mediaErrorCode");
        checkNotNull(cause, "cause");

        Optional<PlaybackDownload> markedDownload;

        ProfiledLock.Key key = mExecutorLock.lock("markAsErrored");
        try {
            // Config lists error code names that require deleting and redownloading. Those go
            // through deleteWithErrorCode; every other code just marks the download ERROR.
            if (mConfig.getMarkErroredMustDeleteDownload().contains(errorCode.getName())) {
                markedDownload = deleteWithErrorCode(
                        newPlaybackDownload,
                        errorCode);
            } else {
                markedDownload = markWithErrorCode(
                        newPlaybackDownload,
                        errorCode);
            }

            // The cause is reported only when a download came back, so a skipped or refused mark
            // produces no report.
            if (markedDownload.isPresent()) {
                mPlaybackDownloadEventReporter.reportOperationWithCause(newPlaybackDownload, cause);
            }

        } finally {
             mExecutorLock.unlock(key);
        }

        return markedDownload;
    }

    /**
     * Marks the given {@code PlaybackDownload} as errored, unless it is absent or already errored with the
     * same code. This does not have to be in the queue.
     *
     * @param newPlaybackDownload The downloadable to mark as errored.
     * @param errorCode The error code.
     * @return the updated {@link PlaybackDownload} if the {@link PlaybackDownload} has been updated, or {@link Optional#absent()}
     * otherwise.
     */
    private Optional<PlaybackDownload> markWithErrorCode(
            @Nonnull final PlaybackDownload newPlaybackDownload,
            @Nonnull final MediaErrorCode errorCode) {
        mInitializationLatch.checkInitialized();
        checkNotNull(newPlaybackDownload, "download");
        checkNotNull(errorCode, "mediaErrorCode");

        ProfiledLock.Key key = mExecutorLock.lock("markWithErrorCode");
        try {
            final Optional<PlaybackDownload> existingDownload = getLatestVersion(newPlaybackDownload);
            if (existingDownload.isPresent()) {
                final PlaybackDownload currentPlaybackDownload = existingDownload.get();
                // A download is not marked again with the error code it already has
                if (errorCode == currentPlaybackDownload.getErrorCode().orNull()) {
                    PlayerDLog.logf("DWNLD_SDK Not marking download : %s as errored since it's already errored with the same code (%s)",
                            newPlaybackDownload,
                            errorCode);
                    return Optional.absent();
                }

                // For a download already in ERROR with a different code, only the three override
                // codes replace it. Any other code comes back unchanged from the reflexive check
                // and is still persisted, notified and returned.
                Optional<PlaybackDownload> updatedDownload = attemptStateTransition(currentPlaybackDownload,
                        UserDownloadState.ERROR,
                        Optional.of(errorCode));
                Preconditions2.checkStateWeakly(updatedDownload.isPresent(),
                        "Did not receive a valid download after state transition for download : %s", existingDownload.get());

                if (updatedDownload.isPresent()) {
                    PlaybackDownload updatedAndErroredDownload = updatedDownload.get();
                    PlayerDLog.logf("DWNLD_SDK Marked following download as errored download: %s, errorCode: %s, previous download status: %s",
                            updatedAndErroredDownload, errorCode, newPlaybackDownload.getState());

                    mDownloadPersistance.update(updatedAndErroredDownload);
                    updatedAndErroredDownload = notifyStateUpdate(updatedAndErroredDownload);
                    // Lets the queue executor drop an errored download it may be working on.
                    refreshCurrentTask();

                    return Optional.of(updatedAndErroredDownload);
                }
            } else {
                PlayerDLog.logf("DWNLD_SDK Not marking download : %s as errored since it's not present", newPlaybackDownload);
            }
        } finally {
             mExecutorLock.unlock(key);
        }
        return Optional.absent();
    }

    /** 
     * Queries the current state of the license from the DRM store and reports
     * changes of the {@link PlaybackDownload} based on the result.
     *
     * @param download the download to sync 
     * @param cause The reason that the sync has been initiated 
     * @return true if a change was reported
     * @throws LicenseQueryException failing to query the license state
     */
    public boolean syncLicenseState(
            @Nonnull final PlaybackDownload download,
            @Nonnull final LicenseOperationCause cause) throws LicenseQueryException {
        // Requires the media components to be initialized and fails rather than waiting. It runs
        // in two locked phases with an unlocked license query between them, and the returned value
        // says whether a change was reported.
        mInitializationLatchMedia.checkInitialized();

        checkNotNull(download, "download");
        checkNotNull(cause, "cause");
        
        PlaybackDownload targetDownload;

        ProfiledLock.Key key = mExecutorLock.lock("syncLicenseState");
        try { 
            targetDownload = getLatestVersion(download).orNull();
            
            if (targetDownload == null) {
                PlayerDLog.logf("DWNLD_SDK syncLicenseState(%s) no-op - download not found. Download: %s",
                        cause,
                        download);
                return false;
            }

            // A download that is not ready to watch has no license worth syncing, so this is a
            // no-op returning false.
            if (!targetDownload.isReadyToWatch()) {
                PlayerDLog.logf("DWNLD_SDK syncLicenseState(%s) no-op - not ready to watch. Download: %s",
                        cause,
                        download);
                return false;
            }

            final DownloadExecutionErrorCode refreshResult = PlaybackDownloadLicenseHelper
                    .checkRefreshLicensePrerequisites(targetDownload);
            // Missing license refresh prerequisites mark the download errored. Only a change of
            // error code counts as a reportable change.
            if (refreshResult != null) {
                final PlaybackDownload erroredDownload = markAsErrored(
                        targetDownload,
                        refreshResult,
                        MarkAsErroredCause.APP_MARK_ERRORED_SYNC_WITH_DRM_STORE).orNull();

                // Nothing to report if the download was not marked or its error code did not change.
                if (erroredDownload == null
                        || Objects.equal(erroredDownload.getErrorCode(), targetDownload.getErrorCode())) {
                    return false;
                }
                mPlaybackDownloadEventReporter.reportOperationWithCause(erroredDownload, cause);
                return true;
            }
        } finally {
             mExecutorLock.unlock(key);
        }

        PlayerDLog.logf("DWNLD_SDK syncLicenseState(%s) syncing with DRM store. Download: %s",
                cause,
                targetDownload);

        // The license query must run without the lock held, so the first locked phase ends before
        // it.
        mExecutorLock.checkNotLocked("PlaybackDownloadLicenseHelper#getLicenseState()");

        // Its return value is not used. Any change is found by re-reading the persisted DRM record
        // below.
        mUserDownloadLicenseHelper.getLicenseState(targetDownload.getDrmAssetId().get());

        key = mExecutorLock.lock("syncLicenseState-report");

        try {
            PlaybackDownload updatedDownload = getLatestVersion(download).orNull();
            // Compares the DRM record from before the query with the one persisted now. A null
            // change type means nothing reportable happened, so the method returns false.
            if (updatedDownload == null || DrmRecordChangeType.determineChangeType(
                    targetDownload.getDrmRecord().orNull(),
                    updatedDownload.getDrmRecord().orNull()) == null) {
                return false;
            }
            mPlaybackDownloadEventReporter.reportOperationWithCause(updatedDownload, cause);
        } finally {
             mExecutorLock.unlock(key);
        }
        return true;
    }

    /**
     * Given a {@link DrmRecord}, updates any PlaybackDownloads which are associated with
     * the given identifier.  If the new Record contains an error state, marks all changed
     * PlaybackDownloads as errored.
     * @param drmAssetId The drmAssetId to update.
     * @param newDrmRecord The new DrmRecord to use.
     */
    public void upsertToDrmPersistence(
            @Nonnull final String drmAssetId, 
            @Nonnull final DrmRecord newDrmRecord) {
        checkNotNull(drmAssetId, "drmAssetId");
        checkNotNull(newDrmRecord, "newDrmRecord");

        ProfiledLock.Key key = mExecutorLock.lock("upsertToDrmPersistence");
        try {
            // Check that there is an associated PlaybackDownload
            final ImmutableSet<PlaybackDownload> playbackDownloads = ImmutableSet.copyOf(
                    Iterables.filter(
                            mDownloadPersistance.getAllDownloads(),
                            PlaybackDownloadFilter.newDrmAssetIdFilter(drmAssetId)));
            // A record that no download uses is not stored.
            if (playbackDownloads.isEmpty()) {
                return;
            }

            // Finally do the update
            mDownloadPersistance.updateDrmRecord(drmAssetId, newDrmRecord);

            for (final PlaybackDownload download : playbackDownloads) {
                // Get a potentially-updated record and ensure it has been updated.
                PlaybackDownload newDownload = getLatestVersion(download).orNull();

                if (newDownload == null) {
                    Preconditions2.failWeakly(
                            "Unexpected state after updating the DrmRecord inside lock - "
                                    + "updated download for %s not found.",
                            download);

                    continue;
                }

                // Identity comparison: the persisted download is expected to hold this exact
                // record instance after the update.
                if (newDownload.getDrmRecord().orNull() != newDrmRecord) {
                    Preconditions2.failWeakly(
                            "Unexpected state after updating the DrmRecord inside lock - "
                                    + "record doesn't match. Download: %s, expected: %s, actual: %s",
                            newDownload,
                            newDrmRecord,
                            newDownload.getDrmRecord().orNull());

                    continue;
                }

                // The old record comes from the copy captured before the update.
                final DrmRecord oldDrmRecord = download.getDrmRecord().orNull();
                final DrmRecordChangeType changeType = DrmRecordChangeType.determineChangeType(
                        oldDrmRecord,
                        newDrmRecord);
                if (changeType == null) {
                    PlayerDLog.logf("DWNLD_SDK upsertToDrmPersistence() updated record from %s to %s, "
                                    + "no major changes. Download: %s",
                            oldDrmRecord,
                            newDrmRecord,
                            newDownload);
                } else {
                    PlayerDLog.logf("DWNLD_SDK upsertToDrmPersistence() change type %s when updating "
                                    + "record from %s to %s. Download: %s",
                            changeType,
                            oldDrmRecord,
                            newDrmRecord,
                            newDownload);
                }

                if (changeType != null) {
                    mPlaybackDownloadEventReporter.reportDrmStateChange(changeType, download, newDownload, playbackDownloads);
                }

                // When the new record has no error and the old one was absent or errored, an ERROR
                // download is retried. Example: an old record with an error and a new record
                // without one send an ERROR download back to an idle state. When the new record
                // has an error, the download is marked with it.
                if (newDrmRecord.getErrorCode() == null) {
                    if (oldDrmRecord == null || oldDrmRecord.getErrorCode() != null) {
                        // The record is no longer errored; retry the download if it is errored.
                        if (newDownload.getState() != UserDownloadState.ERROR) {
                            continue;
                        }
                        final PlaybackDownload updatedDownload = PlaybackDownload.newBuilder(newDownload).build();
                        retryIfPossible(updatedDownload);
                    }
                } else {
                    // The new record carries an error
                    markAsErrored(newDownload,
                            newDrmRecord.getErrorCode(),
                            MarkAsErroredCause.APP_MARK_ERRORED_LICENSE_LOST);
                    continue;
                }
            }
        } finally {
             mExecutorLock.unlock(key);
        }
    }

    @Override
    public void updateDrmAssetId(@Nonnull final PlaybackDownloadJob job, @Nonnull final String drmAssetId) {
        // The base latch must be complete. The actual write runs under the lock in
        // updateDownloadDrmAssetId.
        mInitializationLatch.checkInitialized();
        checkNotNull(job, "downloadable");
        checkNotNull(drmAssetId, "drmAssetId");

        ProfiledLock.Key key = mExecutorLock.lock("updateDrmAssetId");
        try {
            updateDownloadDrmAssetId(job.getDownload(), drmAssetId);
        } finally {
             mExecutorLock.unlock(key);
        }
    }

    /**
     * The caller must hold the lock. Only the DRM asset id changes, the record is written with no
     * state notification, and a missing download is skipped with a log.
     */
    private void updateDownloadDrmAssetId(
            @Nonnull final PlaybackDownload currentPlaybackDownloadState,
            @Nonnull final String drmAssetId){

        mExecutorLock.checkLocked("updateDownloadDrmAssetId");

        final Optional<PlaybackDownload> optionalUpdatedDownload = getLatestVersion(currentPlaybackDownloadState);
        if (!optionalUpdatedDownload.isPresent()) {
            PlayerDLog.logf("DWNLD_SDK Not updating DRM asset id for download : %s since it is not present", currentPlaybackDownloadState);
            return;
        }

        final PlaybackDownload updatedDownload = PlaybackDownload.newBuilder(optionalUpdatedDownload.get())
                .setDrmAssetId(Optional.of(drmAssetId))
                .build();

        mDownloadPersistance.update(updatedDownload);
    }

    /**
     * Processes a DOWNLOAD_NOT_OWNED license error for a PlaybackDownload.
     * @param currentPlaybackDownloadState the state in a PlaybackDownload to be updated if needed.
     * @param errorCode the error code.
     * @return the PlaybackDownload has changed due to the error.
     */
    public Optional<PlaybackDownload> handleLicenseError(
            @Nonnull final PlaybackDownload currentPlaybackDownloadState,
            @Nonnull final MediaErrorCode errorCode) {
        // Only DOWNLOAD_NOT_OWNED is handled. Any other code returns absent at once, so
        // updateDownloadState falls back to a plain ERROR transition.
        if (errorCode != ServiceErrorCode.DOWNLOAD_NOT_OWNED) {
            return Optional.absent();
        }

        ProfiledLock.Key key = mExecutorLock.lock("handleLicenseError");
        try { 
            PlaybackDownload freshDownloadState = getLatestVersion(currentPlaybackDownloadState).orNull();

            if (freshDownloadState == null) {
                PlayerDLog.logf("DWNLD_SDK handleLicenseError() no-op - updated download not found; download: %s",
                        currentPlaybackDownloadState);
                return Optional.absent();
            }

            // Config chooses between deleting the download through delete, which re-enters the
            // lock, and releasing its rights while keeping it as an unplayable errored download.
            if (mConfig.shouldDeleteOnDownloadNotOwned()) {
                PlayerDLog.logf("DWNLD_SDK handleLicenseError() - "
                                + "received error %s with instruction to delete download: %s",
                        errorCode,
                        freshDownloadState);

                return delete(freshDownloadState, DeletionCause.PRS_DELETE);
            }

            PlayerDLog.logf("DWNLD_SDK handleLicenseError() - received error %s with "
                            + "instruction "
                            + "to render download unplayable: %s",
                    errorCode,
                    freshDownloadState);

            // Calls the private overload directly with the causes that pair with
            // DOWNLOAD_NOT_OWNED. The public overload would use the no-server-entitlements causes
            // instead.
            return releaseRightsAndDisableDownload(
                    freshDownloadState,
                    LicenseOperationCause.LICENSE_REMOVED_PRS_DIRECTIVE,
                    RightsOperationCause.RIGHTS_RELEASED_PRS_DIRECTIVE,
                    errorCode,
                    MarkAsErroredCause.PRS_RENDER_UNPLAYABLE);
        } finally {
             mExecutorLock.unlock(key);
        }
    }

    /**
     * Public entry point. It re-reads the download and uses the no-server-entitlements causes,
     * then clears its DRM data and marks it errored.
     */
    @Nonnull
    public Optional<PlaybackDownload> releaseRightsAndDisableDownload(
            @Nonnull final PlaybackDownload currentPlaybackDownloadState, 
            @Nonnull final MediaErrorCode errorCode,
            @Nonnull final MarkAsErroredCause markAsErroredCause) {
        checkNotNull(currentPlaybackDownloadState, "download");
        checkNotNull(errorCode, "errorCode");
        checkNotNull(markAsErroredCause, "markAsErroredCause");

        ProfiledLock.Key key = mExecutorLock.lock("releaseRightsAndDisableDownload");
        try {
            PlaybackDownload freshDownloadState = getLatestVersion(currentPlaybackDownloadState).orNull();

            if (freshDownloadState == null) {
                PlayerDLog.logf("DWNLD_SDK releaseRightsAndDisableDownload() no-op - updated download not found; "
                                + "download: %s",
                        currentPlaybackDownloadState);

                return Optional.absent();
            }

            return releaseRightsAndDisableDownload(
                    freshDownloadState,
                    LicenseOperationCause.LICENSE_REMOVED_NO_SERVER_ENTITLEMENTS,
                    RightsOperationCause.RIGHTS_RELEASED_NO_SERVER_ENTITLEMENTS,
                    errorCode,
                    markAsErroredCause);

        } finally {
             mExecutorLock.unlock(key);
        }
    }

    /**
     * Callers must hold the lock. Rights are released on the calling thread, which requires
     * initializeWithMediaComponents to have assigned mUserDownloadLicenseHelper.
     */
    private Optional<PlaybackDownload> releaseRightsAndDisableDownload(
            @Nonnull final PlaybackDownload currentPlaybackDownloadState,
            @Nonnull final LicenseOperationCause licenseOperationCause,
            @Nonnull final RightsOperationCause rightsOperationCause,
            @Nonnull final MediaErrorCode errorCode,
            @Nonnull final MarkAsErroredCause markAsErroredCause) {

        mUserDownloadLicenseHelper.releaseRights(
            currentPlaybackDownloadState,
            mDownloadPersistance.getAllDownloads(),
            licenseOperationCause,
            rightsOperationCause);

        // Ensure that drmAssetId and DRM record are cleared out from in-mem copy.
        final PlaybackDownload freshDownloadState = PlaybackDownload.newBuilder(currentPlaybackDownloadState)
            .setDrmAssetId(Optional.<String>absent())
            .setDrmRecord(Optional.<DrmRecord>absent())
            .build();

        // The cleared DRM fields are persisted before the error mark, so markAsErrored starts from
        // a copy without DRM data.
        mDownloadPersistance.update(freshDownloadState);
        mPlaybackDownloadEventReporter.reportDrmRecordRemoved(currentPlaybackDownloadState, freshDownloadState);

        // markAsErrored may delete and redownload the download instead, if the config lists this
        // error code.
        return markAsErrored(freshDownloadState, errorCode, markAsErroredCause);
    }

    @Override
    public void updateAudioTrackMetadataList(
            @Nonnull final PlaybackDownloadJob job,
            @Nonnull final ImmutableList<AudioTrackMetadata> audioTrackMetadataList) {
        mInitializationLatch.checkInitialized();
        checkNotNull(job, "downloadable");
        checkNotNull(audioTrackMetadataList, "audioTrackMetadataList");

        ProfiledLock.Key key = mExecutorLock.lock("updateAudioTrackMetadataList");
        try {
            // The write is delegated to a helper that requires the lock held here.
            updateDownloadAudioTrackMetadataList(job.getDownload(), audioTrackMetadataList);
        } finally {
             mExecutorLock.unlock(key);
        }
    }

    /**
     * The caller must hold the lock. Only the audio track list changes, and the record is written
     * with no state notification.
     */
    private void updateDownloadAudioTrackMetadataList(
            @Nonnull final PlaybackDownload downloadToUpdate,
            @Nonnull final ImmutableList<AudioTrackMetadata> audioTrackMetadataList) {

        mExecutorLock.checkLocked("updateDownloadAudioTrackMetadataList");

        final Optional<PlaybackDownload> optionalUpdatedDownload = getLatestVersion(downloadToUpdate);
        if (!optionalUpdatedDownload.isPresent()) {
            PlayerDLog.logf("DWNLD_SDK Not updating AudioTrackMetadata for download : %s since it is not present", downloadToUpdate);
            return;
        }

        final PlaybackDownload updatedDownload = PlaybackDownload.newBuilder(optionalUpdatedDownload.get())
                .setAudioTrackMetadataList(audioTrackMetadataList)
                .build();

        mDownloadPersistance.update(updatedDownload);
    }

    @Override
    public void updateCuepointPlayList(@Nonnull final PlaybackDownloadJob job,
            @Nonnull final CuepointPlaylistInfo newCuepointPlaylistInfo) {
        mInitializationLatch.checkInitialized();
        checkNotNull(job, "downloadable");
        checkNotNull(newCuepointPlaylistInfo, "cuepointPlaylistInfo");

        ProfiledLock.Key key = mExecutorLock.lock(LOCK_UPDATE_CUEPOINT);
        try {
            updateDownloadCuepointPlaylistInfo(job.getDownload(), newCuepointPlaylistInfo);
        } finally {
             mExecutorLock.unlock(key);
        }
    }

    /**
     * The caller must hold the lock. Only the cuepoint playlist info changes, and the record is
     * written with no notification.
     */
    private void updateDownloadCuepointPlaylistInfo(
            @Nonnull final PlaybackDownload downloadToUpdate, 
            @Nonnull final CuepointPlaylistInfo newCuepointPlaylistInfo) {

        mExecutorLock.checkLocked(LOCK_UPDATE_CUEPOINT);

        final Optional<PlaybackDownload> optionalUpdatedDownload = getLatestVersion(downloadToUpdate);
        if (!optionalUpdatedDownload.isPresent()) {
            PlayerDLog.logf("ServerInsertedPlaybackSession DWNLD Not updating CuepointPlaylistInfo for download : %s since it is not present", downloadToUpdate);
            return;
        }

        final PlaybackDownload updatedDownload = PlaybackDownload.newBuilder(optionalUpdatedDownload.get())
                .setCuepointPlaylistInfo(newCuepointPlaylistInfo)
                .build();

        mDownloadPersistance.update(updatedDownload);
    }

    @Override
    public void updateFileSize(final PlaybackDownloadJob job, final long fileSize) {
        ProfiledLock.Key key = mExecutorLock.lock("updateFileSize");
        try {
            // The write is delegated to a helper that requires the lock held here.
            updateDownloadFileSize(job.getDownload(), fileSize);
        } finally {
             mExecutorLock.unlock(key);
        }
    }

    /**
     * The caller must hold the lock. It is also used by the streaming listener, for the size
     * estimate at start and the measured size at completion.
     */
    private void updateDownloadFileSize(final PlaybackDownload downloadToUpdate, final long fileSize) {
        mExecutorLock.checkLocked("updateDownloadFileSize");
        final Optional<PlaybackDownload> optionalUpdatedDownload = getLatestVersion(downloadToUpdate);
        if (!optionalUpdatedDownload.isPresent()) {
            PlayerDLog.logf("DWNLD_SDK Not updating fileSize for download : %s since it is not present", downloadToUpdate);
            return;
        }
        final PlaybackDownload updatedDownload = PlaybackDownload.newBuilder(optionalUpdatedDownload.get())
                .setFileSizeBytes(fileSize)
                .build();
        mDownloadPersistance.update(updatedDownload);
    }

    /**
     * Dump all DrmPersistenceInfo stored in the persistence layer.
     */
    public ImmutableSet<DrmPersistenceInfo> getAllRecords() {
        // Blocks until the media components are initialized instead of failing, because the
        // conversion needs the license helper.
        mInitializationLatchMedia.waitOnInitializationUninterruptibly();
        return mUserDownloadLicenseHelper.convertToDrmPersistenceInfo(
                mDownloadPersistance.getAllDownloads());
    }

    /**
     * Fetches the known persisted DRM records for a drmAssetId
     * @param drmAssetId The identifier to check
     * @return The ImmutableSet<DrmPersistenceInfo> for the identifier
     */
    public ImmutableSet<DrmPersistenceInfo> getFromDrmPersistence(@Nonnull final String drmAssetId) {
        // Also blocks until the license helper exists. Only downloads with the given asset id are
        // converted.
        mInitializationLatchMedia.waitOnInitializationUninterruptibly();
        return mUserDownloadLicenseHelper.convertToDrmPersistenceInfo(
                mDownloadPersistance.getAllDownloads(), drmAssetId);
    }

    public void performAvailabilityBaseline(boolean readyToWatch) {
    }

    /**
     * Marks watchable downloads in internal storage whose files are missing on disk as errored.
     */
    private void checkInternalDownloadAvailabilityDuringInitialization() {
        // Valid only inside initialize, between the latch start and its completion.
        mInitializationLatch.checkStarted();
        checkState(!mInitializationLatch.isInitialized(),
                   "Internal download availability check can only be invoked during initialization");

        if (!mConfig.shouldCheckInternalDownloadAvailability()) {
            PlayerDLog.logf("DWNLD_SDK Internal download availability check is disabled");

            return;
        }


        for (final PlaybackDownload download: mDownloadPersistance.getAllDownloads()) {
            // We only care about considering download availability if the download 
            // resides in internal storage
            if (download.getUserDownloadLocation() != UserDownloadLocation.INTERNAL_STORAGE) {
                continue;
            }

            final UserDownloadState downloadState = download.getState();

            // If download is watchable, sync up the state with whether or not it is available on disk
            if (WATCHABLE_DOWNLOAD_STATES.contains(downloadState)
                    && download.isReadyToWatch()
                    && !download.getStoragePath().exists()) {
                final Optional<PlaybackDownload> updatedDownloadOpt = attemptStateTransition(download,
                                         UserDownloadState.ERROR, 
                                         Optional.<MediaErrorCode>of(StandardErrorCode.FILE_MISSING));

                PlayerDLog.errorf("P55110778 PlaybackDownloadExecutor %s", download.getStoragePath().getAbsolutePath() );
                Preconditions2.checkStateWeakly(
                        updatedDownloadOpt.isPresent(),
                        "AIVMCCORE-2849: Failed to mark download errored: %s",
                        download);

                // The files are missing on disk, so the file size and progress are reset
                if (updatedDownloadOpt.isPresent()) {
                    // With the files gone, progress drops to 0% and NOT_READY_TO_WATCH and the
                    // size to zero. The record is persisted without a state notification.
                    final PlaybackDownload updatedDownload = PlaybackDownload.newBuilder(updatedDownloadOpt.get())
                        .updateProgress(ProgressMilestone.NOT_READY_TO_WATCH, 0)
                        .setFileSizeBytes(0)
                        .build();

                    PlayerDLog.logf(
                            "DWNLD_SDK AIVMCCORE-2849: Marked download as errored due to "
                                    + "content missing on disk. Download: %s", 
                            updatedDownload);

                    mDownloadPersistance.update(updatedDownload);
                }
            } 
        }
    }

    /**
     * Public as well as used internally. Relocated downloads are persisted but not notified, and
     * the lock is taken here even when the caller already holds it.
     */
    public void updateDownloadsWithPreferredDownloadLocation() {
        ProfiledLock.Key key = mExecutorLock.lock("updateDownloadsWithPreferredDownloadLocation");
        try {
            PlayerDLog.logf("DWNLD_SDK PlaybackDownloadManager updateDownloadsWithPreferredDownloadLocation %s", mPlaybackDownloadLocationConfig.getPreferredDownloadLocation());
            for (final PlaybackDownload download : mDownloadPersistance.getAllDownloads()) {
                final Optional<PlaybackDownload> updatedDownloadOpt = switchDownloadLocationIfApplicable(download);
                if(updatedDownloadOpt.isPresent()) {
                    mDownloadPersistance.update(updatedDownloadOpt.get());
                }
            }
        } finally {
             mExecutorLock.unlock(key);
        }
    }


    /**
     * Moves an idle download that has not started yet to the preferred download location.
     * @param download the download to check
     * @return the relocated download, or {@link Optional#absent()} if nothing changed
     */
    @Nonnull
    private Optional<PlaybackDownload> switchDownloadLocationIfApplicable(@Nonnull final PlaybackDownload download) {
        // Only idle, unfinished downloads with exactly 0% progress move. Anything with data on
        // disk stays where its files are.
        if (!IDLE_INCOMPLETE_STATES.contains(download.getState())) {
            return Optional.absent();
        }

        if (download.getPercentage() != 0) {
            return Optional.absent();
        }

        final UserDownloadLocation downloadLocationPreference =
                mPlaybackDownloadLocationConfig.getPreferredDownloadLocation();
        final UserDownloadLocation currentUserDownloadLocation = download.getUserDownloadLocation();
        if (downloadLocationPreference == currentUserDownloadLocation) {
            return Optional.absent();
        }

        final File asinRelativePath = mPlaybackDownloadLocationConfig.getRelativePathFromTitleId(download.getAsin());
        // Use the best available path for the preferred location
        final Pair<UserDownloadLocation, File> result =
                mPlaybackDownloadLocationConfig.getBestAvailableAbsolutePath(
                        downloadLocationPreference, asinRelativePath);
        return Optional.of(PlaybackDownload.newBuilder(download)
                .setStoragePath(result.first,
                                result.second,
                                Optional.of(asinRelativePath))
                .build());
    }

    /**
     * @return the opaque download keys of the SD card downloads whose files exist on disk.
     */
    private ImmutableSet<String> getAllAvailableDownloadKeys() {
        // Must be called without the lock, since it checks the disk for each download. The work is
        // wrapped in a profiler trace.
        mExecutorLock.checkNotLocked("getAllAvailableDownloadKeys");

        final TraceKey trace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "%s:CheckDownloadAvailability", 
                getClass().getSimpleName());

        try {
            final File sdCardDir = mStorageHelper.getExternalStoragePath().orNull();

            // Without an external storage path the set is empty. onExternalStorageAvailable then
            // marks every started SD card download in a download state as MEDIA_EJECTED.
            if (sdCardDir == null) {
                // No download is available on external storage.
                return ImmutableSet.of();
            }

            ImmutableSet.Builder<String> availableDownloadSetBuilder = new ImmutableSet.Builder<String>();
            for (final PlaybackDownload download : mDownloadPersistance.getAllDownloads()) {

                // The absolute path rebuilt from the stored relative path is preferred. If it is
                // unavailable, the stored absolute path is checked instead.
                final Optional<File> downloadPath = mPlaybackDownloadLocationConfig.getAbsoluteStoragePathIfAvailable(
                        download.getUserDownloadLocation(), download.getRelativeStoragePath().orNull());

                if (download.getUserDownloadLocation() == UserDownloadLocation.SD_CARD
                        && downloadPath.or(download.getStoragePath()).exists()) {
                    availableDownloadSetBuilder.add(download.getOpaqueDownloadKey());
                }
            }

            return availableDownloadSetBuilder.build();

        } finally {
            Profiler.endTrace(trace);
        }
    }

    private PlaybackDownload notifyStateUpdate(@Nonnull final PlaybackDownload download) {
        mExecutorLock.checkLocked("notifyStateUpdate");

        // Only notifies; callers persist or remove the record themselves. Returns the same object,
        // so callers can chain it.
        mDownloadNotifier.notifyStateUpdate(download);

        return download;
    }

    /**
     * Used by the streaming listener. It returns true for a legal transition and also for a
     * same-state request, since the reflexive case returns the persisted copy.
     */
    private boolean attemptStateTransitionAndPersistDownload(@Nonnull final PlaybackDownload playbackDownload,
                                                             @Nonnull final UserDownloadState state) {
        mExecutorLock.checkLocked("persistDownload");

        final Optional<PlaybackDownload> transitionedDownloadOpt = attemptStateTransition(playbackDownload,
            state, Optional.<MediaErrorCode>absent());
        if (transitionedDownloadOpt.isPresent()) {
            persistDownload(transitionedDownloadOpt.get());
            return true;
        }

        return false;
    }

    /**
     * The caller must hold the lock. Persistence is updated before listeners are told.
     */
    private void persistDownload(@Nonnull final PlaybackDownload playbackDownload) {
        mExecutorLock.checkLocked("persistDownload");
        mDownloadPersistance.update(playbackDownload);
        notifyStateUpdate(playbackDownload);
    }

    /**
     * These package-private hooks let the static StreamingDownloadEventListener, which only holds
     * a reference to this object, use the same lock.
     */
    ProfiledLock.Key lock(String owner) {
        return mExecutorLock.lock(owner);
    }

    void checkLocked() {
        mExecutorLock.checkLocked("checkLocked");
    }

    void unlock(ProfiledLock.Key key) {
        mExecutorLock.unlock(key);
    }

    public void registerStreamingDownloadEventListener(@Nonnull final PlaybackDownload download,
                                                       @Nonnull final ContentSession session) {
        checkNotNull(download, "download");
        checkNotNull(session, "session");

        registerListener(download, session);
    }

    private void registerListener(@Nonnull final PlaybackDownload download, @Nonnull final ContentSession session) {
        checkNotNull(download, "download");
        checkNotNull(session, "session");

        // Completed downloads need no streaming updates
        if (download.getState() != UserDownloadState.DOWNLOADED) {
            // The listener replaces any listener already set on the session. onDownloadStart and
            // onDownloadComplete clear it again.
            session.setListener(new StreamingDownloadEventListener(this, download, session));
        }
    }

    /**
     * Requires the base latch. Before the media components exist there is no queue executor, so
     * the call does nothing.
     */
    public void refreshCurrentTask() {
        mInitializationLatch.checkInitialized();
        // The download executor only exists once the media components are initialized
        if (!mInitializationLatchMedia.isInitialized()) {
            return;
        }

        ProfiledLock.Key key = mExecutorLock.lock("refreshCurrentTask");
        try {
            mDownloadExecutor.refreshCurrentTask();
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Returns the causes of all outstanding pause tokens. An empty set means the queue is not
     * paused. shouldUpdate uses the set's size.
     */
    public ImmutableSet<PauseCause> getPauseStatus() {
        mInitializationLatch.checkInitialized();

        ProfiledLock.Key key = mExecutorLock.lock("getPauseStatus");
        try {
            return mPauseTokenVendor.getVendedTokenCauses();
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Moves the persisted copy to the front, based on the current queue snapshot, then refreshes
     * so the queue executor can switch to it. A missing download is ignored without a report.
     */
    public void makeActive(@Nonnull final PlaybackDownload download, @Nonnull final MakeActiveCause cause) {
        mInitializationLatch.checkInitialized();

        PlayerDLog.logf("DWNLD_SDK makeActive");
        ProfiledLock.Key key = mExecutorLock.lock("makeActive");
        try {
            final Optional<PlaybackDownload> updatedDownload = getLatestVersion(download);
            if (updatedDownload.isPresent()) {
                final ImmutableList<PlaybackDownload> downloadQueueSnapshot =
                        mDownloadQueueManager.getDownloadQueueSnapshot();
                final PlaybackDownload promotedDownload = mDownloadQueueManager.promoteDownloadToFrontOfQueue(
                        updatedDownload.get(), downloadQueueSnapshot);
                refreshCurrentTask();
                PlayerDLog.logf("DWNLD_SDK Moved download %s to front of queue", promotedDownload);
                mPlaybackDownloadEventReporter.reportOperationWithCause(promotedDownload, cause);
            }
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    @Nonnull
    public Optional<PlaybackDownload> retry(@Nonnull final PlaybackDownload download, @Nonnull final RetryCause cause) {
        mInitializationLatch.checkInitialized();
        checkNotNull(download, "download");
        checkNotNull(cause, "cause");

        ProfiledLock.Key key = mExecutorLock.lock("retry");
        try {
            PlayerDLog.logf("DWNLD_SDK retry download: %s", download);
            // Delegates to retryIfPossible, which persists, notifies and refreshes. The cause is
            // reported only for a download that actually returned to an idle state.
            final Optional<PlaybackDownload> retriedDownload = retryIfPossible(download);
            if (retriedDownload.isPresent()) {
                mPlaybackDownloadEventReporter.reportOperationWithCause(retriedDownload.get(), cause);
            }
            return retriedDownload;
        } finally {
            mExecutorLock.unlock(key);
        }
    }

    /**
     * Keeps a download's state, progress and metadata in sync with the events of a streaming content session.
     */
    static class StreamingDownloadEventListener implements ContentSessionEventListener {

        /**
         * Each listener is bound to one download and one session. State checks always re-read the
         * persisted copy through the executor.
         */
        private final PlaybackDownloadExecutor mPlaybackDownloadExecutor;
        private final PlaybackDownload mUserDownload;
        private final ContentSession mContentSession;

        public StreamingDownloadEventListener(
                @Nonnull final PlaybackDownloadExecutor listener,
                @Nonnull final PlaybackDownload userDownload,
                @Nonnull final ContentSession contentSession) {
            mPlaybackDownloadExecutor = checkNotNull(listener, "listener");
            mUserDownload = checkNotNull(userDownload, "download");
            mContentSession = checkNotNull(contentSession, "session");
        }

        @Override
        public void onSessionEnding() {
            // If the session ends while the download is still DOWNLOADING, it returns to WAITING
            // or QUEUED according to outstanding pause tokens, and is persisted and notified.
            ProfiledLock.Key key = mPlaybackDownloadExecutor.lock("StreamingDownloadEventListener:onSessionEnding");
            try {
                final Optional<PlaybackDownload> updatedDownloadOpt = mPlaybackDownloadExecutor.getLatestVersion(mUserDownload);
                if (updatedDownloadOpt.isPresent()) {
                    final PlaybackDownload updatedDownload = updatedDownloadOpt.get();
                    if (updatedDownload.getState() == UserDownloadState.DOWNLOADING) {
                        final Optional<PlaybackDownload> idleDownload =
                                mPlaybackDownloadExecutor.attemptTransitionToIdleState(updatedDownload);
                        mPlaybackDownloadExecutor.persistDownload(idleDownload.get());
                    }
                }
            } finally {
                mPlaybackDownloadExecutor.unlock(key);
            }
        }

        @Override
        public void onContentFragmentDownloaded(
                @Nonnull SampleType trackType,
                final long startTimeNs,
                final long endTimeNs) {

            ProfiledLock.Key key = mPlaybackDownloadExecutor.lock("StreamingDownloadEventListener:onContentFragmentDownloaded");
            try {
                final Optional<PlaybackDownload> updatedPlaybackDownload = mPlaybackDownloadExecutor.getLatestVersion(mUserDownload);
                if (!updatedPlaybackDownload.isPresent()) {
                    return;
                }

                // Update the download's state
                final UserDownloadState currentDownloadState = updatedPlaybackDownload.get().getState();
                // A fragment for a WAITING or PAUSED download counts only if shouldUpdate can
                // first move it to QUEUED. Example: PAUSED with one pause cause goes to QUEUED,
                // then to DOWNLOADING. With two causes the fragment is ignored.
                if (currentDownloadState == UserDownloadState.WAITING || currentDownloadState == UserDownloadState.PAUSED) {
                    if (!shouldUpdate()) {
                        return;
                    }
                }
                // Already DOWNLOADING returns true without a transition. A refused transition
                // stops the progress update, since updateDownloadProgress accepts only
                // DOWNLOADING.
                final boolean downloadStateUpdated = updateDownloadStateIfNecessary(
                        UserDownloadState.DOWNLOADING,
                        Optional.<UserDownloadState>absent());
                if (!downloadStateUpdated) {
                    return;
                }

                // Update the download's progress
                mPlaybackDownloadExecutor.updateDownloadProgress(mUserDownload, mContentSession, startTimeNs, endTimeNs);
            } finally {
                mPlaybackDownloadExecutor.unlock(key);
            }
        }

        @Override
        public void onFatalError(@Nonnull final ContentException contentException) {
        }

        @Override
        public void onDownloadStart(final long fileSizeEstimateInBytes) {

            // Only progressive playback sessions keep the listener. Any other session type
            // detaches it on the first start event.
            if (mContentSession.getContext().getSessionType() != ContentSessionType.PROGRESSIVE_PLAYBACK) {
                mContentSession.setListener(null);
                return;
            }

            ProfiledLock.Key key = mPlaybackDownloadExecutor.lock("StreamingDownloadEventListener:onDownloadStart");
            try {

                final Optional<PlaybackDownload> garbageCollectedOpt = mPlaybackDownloadExecutor.getLatestVersion(mUserDownload);
                if (!garbageCollectedOpt.isPresent()) {
                    return;
                }
                // A waiting download only moves to downloading when shouldUpdate() allows it.
                if (garbageCollectedOpt.get().getState() == UserDownloadState.WAITING) {
                    if (!shouldUpdate()) {
                        return;
                    }
                }

                updateDownloadStateIfNecessary(UserDownloadState.DOWNLOADING, Optional.<UserDownloadState>absent());
                // The estimate is written whether or not the state changed.
                mPlaybackDownloadExecutor.updateDownloadFileSize(mUserDownload, fileSizeEstimateInBytes);

            } finally {
                mPlaybackDownloadExecutor.unlock(key);
            }
        }

        @Override
        public void onDownloadComplete() {
            // The files are measured before the lock is taken, so the disk walk does not hold up
            // other executor work.
            final long totalWatchedSizeInBytes = DiskUtils.getSizeRecursiveInBytes(mUserDownload.getStoragePath());

            // Update the state.
            ProfiledLock.Key key = mPlaybackDownloadExecutor.lock("StreamingDownloadEventListener:onDownloadComplete");
            try {
                mPlaybackDownloadExecutor.updateDownloadFileSize(mUserDownload, totalWatchedSizeInBytes);

                // Goes through the same DOWNLOADED checks as queue downloads: ready to watch,
                // license refresh prerequisites and DRM record errors may turn completion into
                // ERROR.
                mPlaybackDownloadExecutor.updateDownloadState(mUserDownload,
                                                              DownloadableState.COMPLETED, 
                                                              Optional.<MediaErrorCode>absent());
            } finally {
                mPlaybackDownloadExecutor.unlock(key);
                // Detached in the finally block, so no further session events reach this listener
                // even if the state update throws.
                mContentSession.setListener(null);
            }
        }

        @Override
        public void onContentMetadataAcquired(@Nonnull final String drmAssetId) {
            ProfiledLock.Key key = mPlaybackDownloadExecutor.lock("StreamingDownloadEventListener:onContentMetadataAcquired");
            try {
                // Records the DRM asset id the session discovered, without a state notification.
                mPlaybackDownloadExecutor.updateDownloadDrmAssetId(mUserDownload, drmAssetId);
            } finally {
                mPlaybackDownloadExecutor.unlock(key);
            }
        }

        @Override
        public void onAuxiliaryDownloadEligibilityStateChanged(final boolean auxiliaryDownloadEnabled) {
        }

        private boolean updateDownloadStateIfNecessary(
                final UserDownloadState newState,
                final Optional<UserDownloadState> previousState) {

            // The caller must hold the lock. A missing download returns false. So does a state
            // that differs from previousState when one is given. Being in newState already returns
            // true.
            mPlaybackDownloadExecutor.checkLocked();
            final Optional<PlaybackDownload> garbageCollectedOpt = mPlaybackDownloadExecutor.getLatestVersion(mUserDownload);
            if (!garbageCollectedOpt.isPresent()) {
                return false;
            }
            final UserDownloadState currentDownloadState = garbageCollectedOpt.get().getState();
            if (previousState.isPresent() && previousState.get() != currentDownloadState) {
                return false;
            }
            if (currentDownloadState == newState) {
                return true;
            }

            return mPlaybackDownloadExecutor.attemptStateTransitionAndPersistDownload(garbageCollectedOpt.get(), newState);
        }

        // Only update when at most one pause source is active and the download could be moved to QUEUED
        private boolean shouldUpdate() {
            // Checks if more than one sources have paused the download
            if (mPlaybackDownloadExecutor.getPauseStatus().size() > 1) {
                return false;
            }
            return updateDownloadStateIfNecessary(UserDownloadState.QUEUED, Optional.<UserDownloadState>absent());
        }
    }

    /**
     * Moves a download from QUEUEING to an idle state once it has been persisted.
     */
    private class DownloadQueueingToQueuedCallback implements FutureCallback<PlaybackDownload> {
        /**
         * Holds the QUEUEING copy that was notified at queue time. The transition itself uses the
         * copy the insert returns.
         */
        private final PlaybackDownload mQueueingDownload;

        public DownloadQueueingToQueuedCallback(@Nonnull final PlaybackDownload queueingDownload) {
            mQueueingDownload = queueingDownload;
        }

        @Override
        public void onFailure(@Nonnull final Throwable t) {
            // Whether the failure is thrown depends on weak mode. Nothing here moves the download
            // out of QUEUEING.
            Throwables2.propagateIfWeakMode("Download:QueueingTransitionFailed", t);
        }

        @Override
        public void onSuccess(@Nullable final PlaybackDownload downloadFromPersistance) {
            // A null result leaves the download in QUEUEING with no refresh.
            if (downloadFromPersistance != null) {
                PlayerDLog.logf("DWNLD_SDK %s was persisted successfully", downloadFromPersistance);

                ProfiledLock.Key key = mExecutorLock.lock("DownloadQueueingToQueuedCallback:onSuccess");
                try {
                    // Moves the newly stored download to WAITING if any pause token is
                    // outstanding, otherwise to QUEUED. Both are allowed edges from QUEUEING.
                    final Optional<PlaybackDownload> transitionedDownload = attemptTransitionToIdleState(downloadFromPersistance);
                    if (transitionedDownload.isPresent()) {
                        mDownloadPersistance.update(transitionedDownload.get());
                        notifyStateUpdate(transitionedDownload.get());
                    }
                    // The queue is refreshed even when no transition happened, so the executor
                    // sees the new record.
                    refreshCurrentTask();
                } finally {
                     mExecutorLock.unlock(key);
                }
            }
        }
    }
}
