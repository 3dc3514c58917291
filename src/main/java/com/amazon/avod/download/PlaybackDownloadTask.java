package com.amazon.avod.download;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.acos.StorageHelper.StorageLocation;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionEventListener;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturer;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestUploaderFactory;
import com.amazon.avod.content.smoothstream.manifest.acquisition.NoOpManifestCapturer;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.AudioTrackUtils;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.content.urlvending.CuepointPlaylistInfo;
import com.amazon.avod.download.Downloadable.DownloadableState;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.download.error.DownloadErrorCode;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutor;
import com.amazon.avod.media.drm.DrmLicenseAcquirer;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.MultiviewType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.playback.LifecycleProfilerFactory;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.qos.listeners.QoSEventManager;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.amazon.avod.userdownload.PlaybackDownloads;
import com.amazon.avod.userdownload.internal.PlaybackDownloadJob;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * The main implementation of the download work to be handled by the {@link PlaybackDownloadExecutorTask}.
 * This task gets the list of URLs to download like a normal stream, then creates a {@code ContentSession}
 * to perform the download, runs the content fetcher plugins and acquires the offline license for
 * DRM protected content.
 */
class PlaybackDownloadTask implements PlaybackDownloadExecutorTask, ContentSessionEventListener {
    /**
     * This value is passed as the local-playback flag in every plugin context built by this task.
     */
    private static final boolean IS_LOCAL_PLAYBACK = true;

    private final ContentSessionFactory mContentSessionFactory;
    private final PlaybackDownloadJob mItem;
    private final DrmLicenseAcquirer mLicenseAcquirer;
    private final QoSEventManagerFactory mQoSEventManagerFactory;
    private final ContentUrlFetcher mUrlFetcher;
    private final RendererSchemeController mRendererSchemeController;
    private final ImmutableList<Provider<? extends ContentFetcherPlugin>> mPluginProviders;
    /**
     * This is written only by execute. Until the first run starts the plugins it is null, which
     * cancelExecutorTask tolerates.
     */
    private ContentFetcherPluginExecutor mContentFetcherPluginExecutor;
    private final Object mExecutorLock = new Object();
    private volatile boolean mExecutorCancelRequested;
    private final Object mMonitor = new Object();
    /**
     * The result is a one-shot future and is never reset. Only the first setResult call takes
     * effect and later ones are ignored. So a second call to execute returns the first run's
     * outcome.
     */
    private final SettableFuture<Result> mResult = SettableFuture.create();
    private final PlaybackDownloadListenerInternal mDownloadProgressListener;
    /**
     * This is assigned during execute and stays set after end(), so later callbacks see the ended
     * session.
     */
    private ContentSession mContentSession;
    private final StorageHelper mStorageHelper;

    /**
     * Constructor for the internal implementation of a work unit (download job)
     *
     * @param sessionFactory {@link ContentSessionFactory} used to power the pipeline executed by a work unit.
     * @param item information about the content to download
     * @param licenseAcquirer Interface for License acquisition
     * @param qosEventManagerFactory {@link QoSEventManagerFactory} used to record data about the playback session.
     * @param urlFetcher {@link ContentUrlFetcher} to fetch urls to use for downloading
     * @param rendererSchemeController {@link RendererSchemeController} controls the type of renderer used in various scenarios
     * @param pluginProviders providers that allow the download task to inject any necessary plugins
     * @param downloadProgressListener Interface for updating progress back to the Download item listener.
     * @param storageHelper helper used for writing content
     */
    PlaybackDownloadTask(
            @Nonnull ContentSessionFactory sessionFactory,
            @Nonnull PlaybackDownloadJob item,
            @Nonnull DrmLicenseAcquirer licenseAcquirer,
            @Nonnull QoSEventManagerFactory qosEventManagerFactory,
            @Nonnull ContentUrlFetcher urlFetcher,
            @Nonnull RendererSchemeController rendererSchemeController,
            @Nonnull ImmutableList<Provider<? extends  ContentFetcherPlugin>> pluginProviders,
            @Nonnull PlaybackDownloadListenerInternal downloadProgressListener,
            @Nonnull StorageHelper storageHelper) {
        mContentSessionFactory = Preconditions.checkNotNull(sessionFactory, "sessionFactory");
        mItem = Preconditions.checkNotNull(item, "workItem");
        mLicenseAcquirer = Preconditions.checkNotNull(licenseAcquirer, "licenseAcquirer");
        mQoSEventManagerFactory = Preconditions.checkNotNull(qosEventManagerFactory, "qosEventManagerFactory");
        mUrlFetcher = Preconditions.checkNotNull(urlFetcher, "urlFetcher");
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mPluginProviders = Preconditions.checkNotNull(pluginProviders, "pluginProviders");
        mDownloadProgressListener = Preconditions.checkNotNull(downloadProgressListener, "downloadProgressListener");
        mStorageHelper = Preconditions.checkNotNull(storageHelper, "storageHelper");
    }

    public PlaybackDownloadTask(
            @Nonnull final BaseDrmSystem drmSystem,
            @Nonnull final ContentSessionFactory sessionFactory,
            @Nonnull PlaybackDownloadJob item,
            @Nonnull QoSEventManagerFactory qosEventManagerFactory,
            @Nonnull ContentUrlFetcher urlFetcher,
            @Nonnull RendererSchemeController rendererSchemeController,
            @Nonnull ImmutableList<Provider<? extends ContentFetcherPlugin>> pluginProviders,
            @Nonnull PlaybackDownloadListenerInternal downloadProgressListener) {
        // This overload builds its own license acquirer from the DRM system and takes the storage
        // helper from the PlaybackDownloads singleton.
        this(sessionFactory, item, new DrmLicenseAcquirer(drmSystem), qosEventManagerFactory, urlFetcher, rendererSchemeController, pluginProviders, downloadProgressListener, PlaybackDownloads.getInstance().getStorageHelper());
    }

    /**
     * Actual download work is done here.  This runs as part of background request execution,
     * creates a ContentSession for the request to download, starts the ContentFetcherPlugins
     * and acquires the license, reporting progress to the download listener.
     */
    @Override
    public Result execute() {
        // Only execute takes mMonitor. cancel, onFatalError and the session callbacks do not, so
        // they can set the result while execute is still running inside this block.
        synchronized (mMonitor) {
            // Notify the listener that the job started
            PlayerDLog.logf("DWNLD_SDK listener.onJobStarted(item=%s)", mItem);
            mDownloadProgressListener.onJobStarted(mItem);

            final File downloadRootDirectory = mItem.getStoragePath();

            if (!this.isDownloadPathLocationWritable(downloadRootDirectory)) {

                final StorageLocation storageLocation = this.getBestEffortForStorageLocation(downloadRootDirectory);
                final DownloadableState downloadState;
                final DownloadErrorCode externalErrorCode;
                // Both branches set ERRORED, and only the reported error code differs. Any
                // location other than internal storage, including SD_CARD, is reported as
                // external.
                if (storageLocation.equals(StorageLocation.INTERNAL_STORAGE)) {
                    downloadState = DownloadableState.ERRORED;
                    externalErrorCode = DownloadErrorCode.INTERNAL_STORAGE_NOT_WRITABLE;
                } else {
                    downloadState = DownloadableState.ERRORED;
                    externalErrorCode = DownloadErrorCode.EXTERNAL_STORAGE_NOT_WRITABLE;
                }

                setResult(downloadState, externalErrorCode);

                return getResultUninterruptibly();
            }

            // If the download root directory does not exist, try to create it.
            if (!downloadRootDirectory.exists()) {
                // The root is created only after the parent passed the writability probe. A mkdirs
                // failure here is reported as a disk I/O error.
                final boolean status = downloadRootDirectory.mkdirs();

                if (!status) {
                    setResult(DownloadableState.ERRORED, StandardErrorCode.DISK_IO_ERROR);
                    return getResultUninterruptibly();
                }
            }

            // Download files from VideoSpecification in the ContentSession.  The ContentSession then
            // informs us when it has finished downloading a fragment or piece of the video.
            mStorageHelper.disableMediaScanning(downloadRootDirectory);

            final VideoSpecification specification = mItem.getSpecification();
            final QoSEventManager qosEventManager = mQoSEventManagerFactory.newQoSEventManager(specification, mItem.getSessionContext());
            final RendererScheme defaultRendererScheme = mRendererSchemeController.getRendererScheme(null, null);
            DrmScheme drmScheme;
            // A scheme stored on the item wins. Otherwise the default renderer's current DRM
            // scheme is used.
            if (mItem.getDrmScheme() == null) {
                drmScheme = defaultRendererScheme.getDrmFramework().getCurrentDrmScheme();
            } else {
                drmScheme = mItem.getDrmScheme();
            }
            // The renderer scheme type follows the same rule: the item's value if present, else
            // the default renderer's.
            final RendererSchemeType rendererSchemeType = mItem.getRendererSchemeType() == null ?
                    defaultRendererScheme.getSchemeType() : mItem.getRendererSchemeType();

            final AudioVideoUrls audioVideoUrls;

            // URLs already stored on the item are reused as they are, which skips the URL service
            // call and its error handling.
            if (mItem.getAudioVideoUrls() != null) {
                audioVideoUrls = mItem.getAudioVideoUrls();
            } else {
                try {
                    audioVideoUrls = mUrlFetcher.getAudioVideoUrls(specification, mItem.getSessionContext(),
                            mItem.getSessionType(), null, qosEventManager.getPlaybackEventReporter(),
                            rendererSchemeType, defaultRendererScheme, false);
                } catch (final ContentException ex) {
                    final DownloadableState downloadState;
                    // A load-shed service call marks the item NOT_DOWNLOADABLE instead of ERRORED.
                    // Every other URL fetch error becomes ERRORED with the error's external code.
                    if (ex.getErrorCode() == ContentError.SERVICE_CALL_LOAD_SHED) {
                        downloadState = DownloadableState.NOT_DOWNLOADABLE;
                    } else {
                        downloadState = DownloadableState.ERRORED;
                    }
                    setResult(downloadState, ex.getErrorCode().getExternalCode());
                    qosEventManager.reportErrorFetchingContentUrls(ex, false);

                    return getResultUninterruptibly();
                }
            }

            // Audio tracks, and the cuepoint info below, are reported before the session exists.
            // They reach the listener even if the session later fails to begin.
            updateAudioTrackMetadata(audioVideoUrls.getAudioTrackMetadataList());

            if (audioVideoUrls.getCuepointPlaylistInfo() != null) {
                updateCuepointPlaylistInfo(audioVideoUrls.getCuepointPlaylistInfo());
            }

            // Widevine requires DASH, so fall back to PlayReady for non-DASH content
            PlayerDLog.logf("DWNLD_SDK Starting download ContentSession for %s", specification);
            // This needs at least one content URL, because get(0) throws on an empty list. DASH
            // support is judged from the first URL alone.
            final boolean supportsDASH = ContentUrl.isDashUrl(audioVideoUrls.getContentUrls().get(0));
            // The fallback happens after the URLs were fetched. It changes only the scheme passed
            // to the session and to licensing, not the URLs already vended.
            if (!supportsDASH && drmScheme == DrmScheme.WIDEVINE) {
                PlayerDLog.warnf("DWNLD_SDK Cannot use Widevine DrmScheme without DASH, reverting to PlayReady!");
                drmScheme = DrmScheme.PLAYREADY;
            }

            MediaEventContext mediaEventContext = MediaEventContext.Companion.createMediaEventContext(
                    mItem.getSpecification().getTitleId(),
                    mItem.getSpecification().getMultiviewType() != MultiviewType.NONE,
                    mItem.getSpecification().isTrailer());

            CacheMetricsReporter cacheMetricsReporter =
                    new CacheMetricsReporter(AloysiusReportingExtensions.getInstance().getAloysiusCustomMetadataReporter(mediaEventContext));

            final ManifestCapturerInterface manifestCapturer;
            // Only live streams capture manifests. Everything else gets a no-op capturer.
            if (specification.isLiveStream()) {
                // Live streams get a ManifestCapturer that uploads the captured manifests
                manifestCapturer = new ManifestCapturer(new ManifestUploaderFactory().createManifestUploader(), specification);
            } else {
                manifestCapturer = new NoOpManifestCapturer();
            }

            // The single-file store is used only for DASH content. A non-DASH item that asks for
            // SINGLE_FILE silently gets the regular per-fragment session.
            if (supportsDASH && DownloadStoreType.SINGLE_FILE == mItem.getDownloadStoreType()) {
                mContentSession = mContentSessionFactory.newSingleFileContentSession(
                        specification,
                        mItem.getStoragePath(),
                        mItem.getSessionType(),
                        audioVideoUrls,
                        drmScheme,
                        rendererSchemeType,
                        LifecycleProfilerFactory.createLifecycleProfiler(false),
                        new ContentManagementEventBus(),
                        qosEventManager.getPlaybackEventReporter(),
                        manifestCapturer,
                        cacheMetricsReporter);
            } else {
                mContentSession = mContentSessionFactory.newContentSession(
                        specification,
                        mItem.getStoragePath(),
                        mItem.getSessionType(),
                        audioVideoUrls,
                        drmScheme,
                        rendererSchemeType,
                        LifecycleProfilerFactory.createLifecycleProfiler(false),
                        null,
                        null,
                        new ContentManagementEventBus(),
                        qosEventManager.getPlaybackEventReporter(),
                        manifestCapturer,
                        null,
                        false,
                        cacheMetricsReporter);
            }

            mContentSession.setListener(this);
            qosEventManager.bindListeners(mContentSession, mItem.getSessionType());
            qosEventManager.setAudioLanguage(
                    AudioTrackUtils.getDefaultLanguageCode(specification.getAudioTrackIds(), audioVideoUrls.getAudioTrackMetadataList()));

            // Start the downloads.
            boolean proceed;
            MediaErrorCode errorCode = null;

            try {
                // If begin() fails, the result is set to ERRORED and both the plugins and
                // licensing are skipped. Control still falls through to the common teardown below.
                mContentSession.begin();
                proceed = true;
            } catch (final MediaException ex) {
                proceed = false;
                setResult(DownloadableState.ERRORED, ex.getErrorCode().getExternalCode());
            }

            if (proceed) {
                // A new plugin instance is taken from each provider on every run and initialised
                // with a DOWNLOAD context for this item before the executor starts them.
                final Builder<ContentFetcherPlugin> plugins = ImmutableList.builder();

                for (final Provider<? extends ContentFetcherPlugin> pluginProvider : mPluginProviders) {
                    final ContentFetcherPlugin plugin = pluginProvider.get();
                    final ContentFetcherPluginContext pluginContext =
                            new ContentFetcherPluginContext(
                                    mItem.getSpecification().getTitleId(),
                                    mItem.getSpecification().getContentType(),
                                    mItem.getSpecification(),
                                    mItem.getStoragePath(),
                                    qosEventManager.getPlaybackEventReporter(),
                                    ContentFetcherPluginContext.PluginSessionType.DOWNLOAD,
                                    IS_LOCAL_PLAYBACK,
                                    null,
                                    mItem.getSessionContext(),
                                    null,
                                    false
                            );

                    plugin.init(pluginContext);
                    plugins.add(plugin);
                }

                // Each execute builds a new plugin executor. Any executor left from an earlier run
                // is cancelled first so two never run together.
                synchronized (mExecutorLock) {
                    cancelExecutorTask(); // cancel any previous executor before starting a new one
                    mContentFetcherPluginExecutor = new ContentFetcherPluginExecutor(plugins.build());
                    mContentFetcherPluginExecutor.start();
                    if (mExecutorCancelRequested) {
                        mContentFetcherPluginExecutor.cancel();
                    }
                }

                // Licensing runs only for licensable items. It starts after begin() and the plugin
                // executor, so it overlaps the download in progress.
                if (mItem.isLicensable()) {
                    try {
                        // Get and store the license too
                        final String offlineKeyId = mItem.getOfflineKeyId();
                        final Map<String, String> drmConfigMap = mItem.getSessionContext();
                        mLicenseAcquirer.doLicensing(mContentSession, drmConfigMap, drmScheme, rendererSchemeType,
                                offlineKeyId, null, false);
                    } catch (final MediaException exception) {
                        // The code is kept in a local as well as passed to setResult, because the
                        // future may already hold COMPLETED and would drop this error.
                        errorCode = exception.getErrorCode().getExternalCode();
                        setResult(DownloadableState.ERRORED, errorCode);
                    }
                }
            }

            // This blocks until some path has set the result: onDownloadComplete, onFatalError,
            // cancel, or an error branch above. If no callback ever fires, execute never returns
            // and keeps holding mMonitor.
            Result result = getResultUninterruptibly();

            // A licensing failure can arrive after the session has already reported COMPLETED. In
            // that case its setResult is ignored, so the kept errorCode is used here to turn the
            // outcome into ERRORED.
            if (result.getNewState() == DownloadableState.COMPLETED) {
                if (errorCode != null) {
                    result = new Result(DownloadableState.ERRORED, Optional.of(errorCode));
                } else {
                    // Plugins are awaited only on a clean completion. On error or cancel they are
                    // left to the cancel issued by cancelExecutorTask.
                    mContentFetcherPluginExecutor.waitForPluginsToFinish();
                }
            }

            // Teardown runs on every path that reaches here. QoS listeners are released and this
            // task is detached before end(true), so no callback touches the result or listener
            // after the session is torn down.
            qosEventManager.releaseListeners();
            mContentSession.setListener(null);
            mContentSession.end(true);

            return result;
        }
    }

    /**
     * Cancels the plugin executor and puts the download back into the queued state.
     */
    @Override
    public void cancel() {
        mExecutorCancelRequested = true;
        cancelExecutorTask();
        // Cancelling moves the item back to QUEUED so it can be retried. If the result was already
        // set, this state is ignored and the executor is still cancelled.
        setResult(DownloadableState.QUEUED, null);
    }

    /**
     * Called when an error occurs while attempting to download.
     *
     * @param exception Error encountered.
     */
    @Override
    public void onFatalError(final ContentException exception) {
        mExecutorCancelRequested = true;
        cancelExecutorTask();
        // A fatal session error stops the plugins before recording ERRORED. If the result is
        // already set, only the cancel has an effect.
        setResult(DownloadableState.ERRORED, exception.getErrorCode().getExternalCode());
    }

    /**
     * Called when the {@link com.amazon.avod.content.ContentSession} acquires the DRM asset id of the content.
     * @param drmAssetId DRM asset ID
     */
    @Override
    public void onContentMetadataAcquired(final @Nonnull String drmAssetId) {
        // Pass the DRM asset id to the listener
        PlayerDLog.logf("DWNLD_SDK listener.updateDrmAssetId(item=%s)", mItem);
        mDownloadProgressListener.updateDrmAssetId(mItem, drmAssetId);
    }

    /**
     * Passes the audio tracks available for the content to the listener.
     * @param audioTrackMetadataList Audio Tracks that are available for the content.
     */
    private void updateAudioTrackMetadata(final @Nonnull ImmutableList<AudioTrackMetadata> audioTrackMetadataList) {

        PlayerDLog.logf("DWNLD_SDK listener.updateAudioTrackMetadataList(numTracks=%d, item=%s)", audioTrackMetadataList.size(), mItem);
        mDownloadProgressListener.updateAudioTrackMetadataList(mItem, audioTrackMetadataList);
    }

    /**
     * Passes the cuepoint playlist information of the content to the listener.
     * @param cuepointPlaylistInfo information describing the cuepoint playlist.
     */
    private void updateCuepointPlaylistInfo(final @Nonnull CuepointPlaylistInfo cuepointPlaylistInfo) {
        PlayerDLog.logf("ServerInsertedPlaybackSession: Playback DWNLD listener.updateCuepointPlaylistInfo(lastCuepointUpdatedTimeCodeInMs=%d)",
                cuepointPlaylistInfo.getLastCuepointUpdatedTimeCodeInMs());
        mDownloadProgressListener.updateCuepointPlayList(mItem, cuepointPlaylistInfo);
    }

    /**
     * Called when a new fragment is downloaded; forwards the progress to the listener.
     *
     * @param sampleType SampleType of the downloaded fragment
     * @param sampledBytes first progress value reported by the content session
     * @param numSnapshots second progress value reported by the content session
     */
    @Override
    public void onContentFragmentDownloaded(final SampleType sampleType, final long sampledBytes, final long numSnapshots) {
        PlayerDLog.devf("DWNLD_SDK listener.updateProgress(type=%s, item=%s)", sampleType, mItem);
        // Fragment callbacks come from the session created in execute, so mContentSession is
        // already assigned when this runs.
        mDownloadProgressListener.updateProgress(mItem, sampleType, mContentSession, sampledBytes, numSnapshots);
    }

    /**
     * Notify the download listener of the final size when the download job has completed.
     */
    @Override
    public void onDownloadComplete() {
        // The final size is measured from what is actually on disk under the storage path. It does
        // not use the expected size reported by onDownloadStart.
        final long totalDiskSize = DiskUtils.getSizeRecursiveInBytes(mItem.getStoragePath());
        PlayerDLog.logf("DWNLD_SDK listener.onDownloadComplete(size=%d, path=%s, item=%s)", totalDiskSize, mItem.getStoragePath().getAbsolutePath(), mItem);
        mDownloadProgressListener.updateFileSize(mItem, totalDiskSize);
        // This is the only place that reports COMPLETED. It is what normally releases the wait in
        // execute.
        setResult(DownloadableState.COMPLETED, null);
    }

    /**
     * Notify the download listener of the expected size when the download job has started.
     */
    @Override
    public void onDownloadStart(final long expectedSize) {
        PlayerDLog.logf("DWNLD_SDK listener.onDownloadStart(size=%d, path=%s, item=%s)", expectedSize, mItem.getStoragePath().getAbsolutePath(), mItem);
        mDownloadProgressListener.updateFileSize(mItem, expectedSize);
    }

    /**
     * Sets the result of this task.
     *
     * @param newState new state to the download will be set to.
     * @param errorCode if the new state is an error state then the specific errorcode will be included here, otherwise {@code null}.
     */
    private void setResult(@Nonnull final DownloadableState newState, @Nullable final MediaErrorCode errorCode) {
        PlayerDLog.devf("DWNLD_SDK setResult(state=%s, err=%s, item=%s)", newState, errorCode, mItem);
        mResult.set(new Result(newState, Optional.fromNullable(errorCode)));
    }

    /**
     * Ignored by this task.
     */
    @Override
    public void onAuxiliaryDownloadEligibilityStateChanged(final boolean eligible) {
        // ignore this signal
    }

    /**
     * Ignored by this task.
     */
    @Override
    public void onSessionEnding() {
        // ignore this signal
    }

    /**
     * Cancels the current plugin executor.
     */
    private void cancelExecutorTask() {
        // Cancel can arrive before any executor exists, so null means there is nothing to stop.
        synchronized (mExecutorLock) {
            if (mContentFetcherPluginExecutor != null) {
                mContentFetcherPluginExecutor.cancel();
            }
        }
    }

    /**
     * This waits through interrupts, so a blocked execute cannot be stopped by interrupting its
     * thread. Only setting the result releases it.
     */
    private Result getResultUninterruptibly() {
        try {
            return Uninterruptibles.getUninterruptibly(mResult);
        } catch (final ExecutionException e) {
            // The future is only ever completed through set(), never setException, so an
            // ExecutionException cannot occur here.
            throw new IllegalStateException("Future cannot throw!", e);
        }
    }

    @Override
    public PlaybackDownloadJob getItem() {
        return mItem;
    }

    /**
     * Checks if the file path is writable or not.  This can be due to permission error or any other external error.
     *
     * @param downloadRootDirectory download root directory whose parent is tested
     * @return {@code true} if the parent directory of the input file is writable, {@code false} otherwise.
     */
    private boolean isDownloadPathLocationWritable(@Nonnull final File downloadRootDirectory) {
        Preconditions.checkNotNull(downloadRootDirectory, "downloadRootDirectory");

        try {
            // The probe file "test" sits in the parent of the download root, not in the root
            // itself, because the root may not exist yet. The root must therefore have a parent
            // directory.
            final File testFile = new File(downloadRootDirectory.getParentFile(), "test");
            // A false return from mkdirs is expected when the parent already exists, so it only
            // controls logging.
            if (downloadRootDirectory.getParentFile().mkdirs()) {
                PlayerDLog.logf("DWNLD_SDK Created Download test directory");
            }
            // A leftover probe file is reused rather than treated as a failure. Either way,
            // writability is proven by opening it "rw" and taking a lock.
            if (testFile.exists() || testFile.createNewFile()) {
                try (final RandomAccessFile file = new RandomAccessFile(testFile, "rw")) {
                    final FileChannel channel = file.getChannel();
                    try {
                        // lock() blocks until an exclusive lock on the whole file is granted. It
                        // is released at once because only the ability to lock matters.
                        channel.lock().release();
                    } finally {
                        channel.close();
                    }
                } finally {
                    // The probe file is deleted in a finally block, so it is removed even when
                    // opening or locking it throws. A failed delete is only logged and does not
                    // fail the check.
                    if (!testFile.delete()) {
                        PlayerDLog.warnf("DWNLD_SDK Unable to delete test download file");
                    }
                }
            } else {
                // we actually failed to write the file
                PlayerDLog.errorf("DWNLD_SDK Could not write test file to download directory");
                return false;
            }
        } catch (final IOException exe) {
            PlayerDLog.errorf("DWNLD_SDK Cannot write to download directory due to error: %s", exe.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Will determine the storage location for the download root directory, or make a best case guess if we are unable.
     * @param downloadRootDirectory download root directory to locate
     * @return The {@link StorageLocation} for the download root directory.
     */
    private StorageLocation getBestEffortForStorageLocation(final @Nonnull File downloadRootDirectory) {
        // The root must have a parent directory, because the fallback below compares against it.
        Preconditions.checkNotNull(downloadRootDirectory, "downloadRoot");

        final Optional<StorageLocation> storageLocation = mStorageHelper.inferStorageLocationForFile(downloadRootDirectory);

        if (storageLocation.isPresent()) {
            return storageLocation.get();
        }

        // Otherwise make a best guess from the internal download directory

        if (mStorageHelper.getInternalDownloadDir().getAbsolutePath().equals(
                downloadRootDirectory.getParentFile().getAbsolutePath())) {

            return StorageLocation.INTERNAL_STORAGE;
        } else {
            return StorageLocation.SD_CARD;
        }
    }
}
