/*
 * Runs the downloads for one content session by handing the work to a CompositeDownloadTask
 * created in start. It turns the task's download callbacks into fatal, retriable, fragment and
 * diagnostic events on the event bus. An atomic started flag, plus a mutex around stop and the
 * fragment callbacks, gates access to the task. Most query methods return fallback values (0,
 * false, null or a large default byte count) when not started, and stop clears the flag before
 * cancelling. For streaming sessions it marks primary downloads active on the availability
 * controller and turns secondary downloads off at start, then reverses both at stop.
 * Per-stream-type content views and init fragment sets are kept in concurrent maps that the
 * download task can fill through the ContentViewPersistence methods.
 */
package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicQosMetrics;
import com.amazon.avod.content.event.ContentEventBase;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.ContentEventFragmentRequested;
import com.amazon.avod.content.event.ContentEventStartDownloading;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.event.FragmentInformationHolder;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.downloading.CompositeDownloadTask;
import com.amazon.avod.content.smoothstream.downloading.DownloadTaskFactory;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.streamstate.CachedContentView;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.framework.util.UrlUtils;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.playback.RendererLoopingMode;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for downloading all of the continuous media streams from a piece of content using the DownloadService.
 */
public abstract class ContentAccessorBase
        implements ContentAccessor, DownloadEventsListener, ContentViewPersistence {

    /** Initialize max bytes to a large size */
    private static final long DEFAULT_MAX_BYTES = (long) DataUnit.MEGABYTES.toBytes(100000.0f);

    /**
     * Set to true only at the end of start, after the task has started, and cleared by stop's
     * compareAndSet. Readers check it without the mutex, so late callbacks after stop see false
     * and fall back instead of touching the cancelled task.
     */
    private final AtomicBoolean mIsStarted = new AtomicBoolean(false);

    /**
     * Serializes stop with seek, dispose, live-point and looping updates and with the started
     * checks in the fragment callbacks, so a callback cannot extract fragment data while stop is
     * midway through; start does not take it.
     */
    private final Object mStartStopMutex = new Object();

    /**
     * Told when primary downloading starts, stops or changes buffer size, and answers whether
     * secondary downloads are allowed.
     */
    protected final DownloadAvailabilityController mDownloadAvailabilityController;

    /**
     * The dispatcher through which the class can dispatch "client of its client"-oriented events.
     */
    private final ContentManagementEventBus mEventDispatcher;

    /**
     * Builds the composite task in start and adds per-index subtitle tasks in enableStream.
     */
    private final DownloadTaskFactory mDownloadTaskFactory;

    protected final DownloadService mDownloadService;

    /**
     * Handed to the download task in start and also read for the session id attached to fatal
     * errors.
     */
    private final ContentUrlSelector mContentUrlSelector;

    /**
     * Null until start assigns it; onDownloadError, onBufferSizeChange, enableStream and the event
     * builders read it without a null check, so they assume start has run.
     */
    protected ContentSessionContext mSessionContext;

    /**
     * Created in start and never cleared by stop, so seek, dispose and the other null-checked
     * calls still reach the cancelled task after stop.
     */
    protected CompositeDownloadTask mDownloadTask;

    /**
     * The view of the parsed manifest we will operate on. These will contain only the fragments that have been parsed
     * so far; must support random access as players may seek to different positions in the content.
     */
    protected Map<StreamType, CachedContentView> mContentViewMap;

    /**
     * The set of init fragment urls on which that are associated to the smooth streams in contentViewMap. These urls
     * uniquely identify the fragments.  These fragments are common to an index so we can download them upfront
     */
    protected Map<StreamType, Set<SmoothStreamingURI>> mInitFragmentMap;

    /**
     * Every chunk index that is a multiple of this value triggers a heuristics diagnostic; it is
     * used as a modulo divisor and so must be positive.
     */
    private final int mReportingFrequencyForDiagnostics;
    /**
     * When true, a network error that has exhausted every CDN is classified as fatal instead of
     * retriable.
     */
    private final boolean mIsFatalErrorOnBadCDNsEnabled;

    /**
     * Only the availability controller and URL selector are null-checked; the event bus, task
     * factory and download service are stored as given.
     */
    protected ContentAccessorBase(@Nonnull final DownloadAvailabilityController downloadAvailabilityController,
            final ContentManagementEventBus eventDispatcher,
            final DownloadTaskFactory downloadTaskFactory,
            final DownloadService downloadService,
            @Nonnull final ContentUrlSelector contentUrlSelector,
            final int reportingFrequencyForDiagnostics, final boolean isFatalErrorOnBadCDNsEnabled) {
        mDownloadAvailabilityController =
                Preconditions.checkNotNull(downloadAvailabilityController, "downloadAvailabilityController");
        mEventDispatcher = eventDispatcher;
        mDownloadTaskFactory = downloadTaskFactory;
        mDownloadService = downloadService;
        mContentUrlSelector = Preconditions.checkNotNull(contentUrlSelector, "contentUrlSelector");

        // Concurrent maps let setContentView and updateInitFragmentMap run alongside readers
        // without taking the start/stop mutex.
        mContentViewMap = Maps.newConcurrentMap();
        mInitFragmentMap = Maps.newConcurrentMap();

        mReportingFrequencyForDiagnostics = reportingFrequencyForDiagnostics;
        mIsFatalErrorOnBadCDNsEnabled = isFatalErrorOnBadCDNsEnabled;
    }

    /**
     * Reads the diagnostics cadence and the bad-CDN fatal flag from the global playback config
     * singleton.
     */
    protected ContentAccessorBase(@Nonnull final DownloadAvailabilityController downloadAvailabilityController,
            final ContentManagementEventBus eventDispatcher,
            final DownloadTaskFactory downloadTaskFactory,
            final DownloadService downloadService,
            @Nonnull final ContentUrlSelector contentUrlSelector) {
        this(downloadAvailabilityController, eventDispatcher, downloadTaskFactory, downloadService, contentUrlSelector,
                SmoothStreamingPlaybackConfig.INSTANCE.getReportingCadenceForFragmentDiagnostics(),
                SmoothStreamingPlaybackConfig.INSTANCE.isFatalErrorOnBadCDNsEnabled());
    }

    @Override
    public final void stop(final boolean cancelAuxiliaryDownloads) {
        synchronized (mStartStopMutex) {
            /*
             * To guard against corner cases (e.g. current-download error callback invoked *after* a client
             * invokes #stop()), we preemptively set isStarted to false so as to return early from
             * ContentAccessor interface methods.
             */
            if (mIsStarted.compareAndSet(true, false)) {
                // Cancellation runs only on the true-to-false transition, so a second stop, or a
                // stop before start, does nothing.
                mDownloadTask.cancel();

                // Uses the same effective session type test as start, so only sessions that
                // claimed primary downloading there are undone here.
                if (mSessionContext.getEffectiveSessionType() == ContentSessionType.STREAMING) {
                    if (cancelAuxiliaryDownloads) {
                        // Cancel any downloads that are in progress for the DownloadService.
                        mDownloadService.cancelAuxiliaryDownloadRequests();
                    }

                    // Releases primary-download state and re-enables secondary downloads,
                    // reversing start's enableSecondaryDownloads(false, false).
                    mDownloadAvailabilityController.onPrimaryDownloadStateChange(false);
                    mDownloadService.enableSecondaryDownloads(true, false);
                }
            }
        }
    }

    @Override
    public void seek(final long positionInNanos) {
        synchronized (mStartStopMutex) {
            // The null check covers only calls made before start; after stop the cancelled task
            // still receives the seek.
            if (null != mDownloadTask) {
                mDownloadTask.seek(positionInNanos);
            }
        }
    }

    @Override
    public void dispose() {
        synchronized (mStartStopMutex) {
            if (null != mDownloadTask) {
                mDownloadTask.dispose();
            }
        }
    }

    /**
     * Adds a subtitle task first if the composite task has none for this type and index, then
     * enables it; mDownloadTask is used unchecked, so start must have run.
     */
    @Override
    public void enableStream(@Nonnull final StreamType streamType, @Nonnull final StreamIndex streamIndex) {
        //if using download framework need to add new download task for subtitles
        if (!mDownloadTask.taskExists(streamType, streamIndex)) {
            try {
                mDownloadTaskFactory.addNewSubtitleDownloadTask(mDownloadTask, streamIndex);
                PlayerDLog.devf("ContentAccessorBase: add new downloadTask for subtitle stream, index = %s, lang = %s",
                        streamIndex.getIndex(), streamIndex.getLanguage());
            } catch (final ContentException contentException) {
                // A failure to add the task is posted as fatal with no URL, fragment or headers,
                // and enableTask below still runs afterward.
                this.postEvent(new FatalContentEventError(mSessionContext.getContent(),
                        mSessionContext.getSessionType(), contentException, null, null, null, getConsumptionId(),
                        mSessionContext.getEffectiveSessionType()));
            }
        }
        mDownloadTask.enableTask(streamType, streamIndex);
    }

    @Override
    public void disableStream(final StreamType streamType, final StreamIndex streamIndex) {
        mDownloadTask.disableTask(streamType, streamIndex);
    }

    /**
     * The context is stored first because everything after it, and later callbacks, read it. The
     * task is created and started before the flag is set, so fragment callbacks fired during
     * mDownloadTask.start() see not-started and are dropped.
     */
    @Override
    public void start(final ContentSessionContext sessionContext) throws ContentException {
        mSessionContext = sessionContext;
        if (mSessionContext.getEffectiveSessionType() == ContentSessionType.STREAMING) {
            mDownloadAvailabilityController.onPrimaryDownloadStateChange(true);
            mDownloadService.enableSecondaryDownloads(false, false);
        }

        // Caps how far ahead primary content is buffered for live streams; for example a 30 second
        // setting becomes 30,000,000,000 nanoseconds.
        if (sessionContext.getSpecification().isLiveStream()) {
            mDownloadService.setMaxPrimaryContentBufferInNanos(
                    TimeUnit.SECONDS.toNanos(
                            sessionContext.getState()
                                    .getLiveStreamingFutureBufferSeconds()));
        }

        // This object is passed for two parameters; it implements both DownloadEventsListener and
        // ContentViewPersistence.
        mDownloadTask = mDownloadTaskFactory.newDownloadTask(mSessionContext, mContentUrlSelector, this, this);
        mDownloadTask.start();

        mIsStarted.set(true);
        // Posted after the flag is set, so getTotalNeededSizeInBytes reports the task's figure
        // rather than DEFAULT_MAX_BYTES.
        this.postEvent(new ContentEventStartDownloading(mSessionContext.getContent(), mSessionContext.getSessionType(),
                getTotalNeededSizeInBytes()));
    }

    @Override
    public void onContentContextChanged() {
        // Ignored before start and after stop.
        if (mIsStarted.get()) {
            mDownloadTask.onContentContextChanged();
        }
    }

    @Override
    public final EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    @Override
    @Nullable
    public final FragmentStreamRequestResult getFragmentStream(final SmoothStreamingURI relativeFragmentLocation)
            throws ContentException {
        // Don't touch the FragmentStreamRequestor unless we're started. We might already be disposed (at least
        // partially) and a late read-ahead request may be made.
        if (mIsStarted.get()) {
            // May return null if fragment can't currently be found.
            return mDownloadTask.requestFragment(relativeFragmentLocation);
        }
        // Not-started returns the same null as a fragment that cannot be found, so callers cannot
        // tell the two apart.
        return null;
    }

    @Override
    public void notifyFragmentStreamCorrupt(final SmoothStreamingURI smoothStreamingURI) {
        // Don't touch the FragmentStreamRequestor unless we're started. We might already be disposed (at least
        // partially) and a late read-ahead request may be made.
        if (mIsStarted.get()) {
            mDownloadTask.notifyFragmentCorrupt(smoothStreamingURI);
        }
    }


    /**
     * Has no started check, so it can post events after stop; mSessionContext must already be set.
     */
    @Override
    public void onDownloadError(@Nullable final ContentUrl contentUrl, @Nullable final SmoothStreamingURI smoothStreamingURI,
            final ContentException contentException, final int retryCount, @Nullable final Map<String, List<String>> responseHeaders) {
        // urlString is null when no URL is known; it is consulted only when HTTPS fallback is
        // allowed, because the disallowed case short-circuits the test.
        final String urlString = (contentUrl == null) ? null : contentUrl.getUrl();
        // Classify errors as either fatal or retriable.
        final boolean isFatalError =
                (contentException.getErrorCode() == ContentException.ContentError.INVALID_CONTENT_LENGTH
                    && (!mSessionContext.getConfig().isHttpsFallbackAllowed() || UrlUtils.isHttpsUrl(urlString)))
                || contentException.getErrorCode() == ContentException.ContentError.DISK_FULL
                || (mIsFatalErrorOnBadCDNsEnabled
                    && contentException.getErrorCode() == ContentException.ContentError.NETWORK_ERROR
                    && contentException.hasExhaustedAllCDNs());


        // Example: INVALID_CONTENT_LENGTH on an http URL with fallback allowed is retriable, while
        // on an https URL, or with fallback disallowed, it is fatal. DISK_FULL is always fatal.
        // NETWORK_ERROR is fatal only with the bad-CDN flag on and all CDNs exhausted. Everything
        // else is retriable and carries the retry count.
        if (isFatalError) {
            this.postEvent(new FatalContentEventError(mSessionContext.getContent(),
                                                      mSessionContext.getSessionType(),
                                                      contentException,
                                                      contentUrl,
                                                      smoothStreamingURI,
                                                      responseHeaders,
                                                      getConsumptionId(),
                                                      mSessionContext.getEffectiveSessionType()));
        } else {
            this.postEvent(new RetriableContentEventError(mSessionContext.getContent(),
                                                          mSessionContext.getSessionType(),
                                                          contentException,
                                                          contentUrl,
                                                          smoothStreamingURI,
                                                          retryCount, responseHeaders));
        }
    }

    @Override
    public void onFragmentDownloadRequested(final SmoothStreamingURI smoothStreamingURI) {
        final FragmentInformationHolder fragmentInfoHolder;
        synchronized (mStartStopMutex) {
            if (!mIsStarted.get()) {
                PlayerDLog.logf("Not propagating events since we are not started anymore.");
                return;
            }

            // Data is extracted under the mutex so stop cannot run between the check and the
            // extraction; the event is posted after the lock is released.
            fragmentInfoHolder = FragmentInformationHolder.extractFragmentData(smoothStreamingURI, null, null);
        }

        this.postEvent(new ContentEventFragmentRequested(mSessionContext.getContent(), mSessionContext.getSessionType(),
                fragmentInfoHolder));
    }

    @Override
    public void onFragmentDownloadFinished(final ContentUrl contentUrl, final SmoothStreamingURI smoothStreamingURI,
            final DownloadStatistics fragmentDownloadStatistics, final int retryCount) {
        final FragmentInformationHolder fragmentInfoHolder;
        synchronized (mStartStopMutex) {
            if (!mIsStarted.get()) {
                PlayerDLog.logf("Not propagating events since we are not started anymore.");
                return;
            }

            // Unlike the request callback, this extraction also records which URL served the
            // fragment and its download statistics.
            fragmentInfoHolder =
                    FragmentInformationHolder.extractFragmentData(smoothStreamingURI, contentUrl, fragmentDownloadStatistics);
        }

        this.postEvent(new ContentEventFragmentDownloaded(mSessionContext.getContent(),
                mSessionContext.getSessionType(), fragmentInfoHolder, fragmentDownloadStatistics,
                mSessionContext.getHeuristics(), retryCount,
                mSessionContext.getSpecification().getContentType(),
                mSessionContext.getSpecification().isRapidRecapRequest()));

        // With a frequency of 5, video chunks 0, 5, 10 and so on trigger a diagnostic; audio and
        // other non-video fragments never do.
        if (fragmentInfoHolder.isVideo() &&
                fragmentInfoHolder.getChunkIndex() % mReportingFrequencyForDiagnostics == 0) {
            // Post an Aloysius diagnostics event with the current info regarding heuristics.
            postDiagEventToAloysius();
        }
    }

    @Override
    public void onBufferSizeChange(final long bufferSizeInNanos, final StreamIndex streamIndex, final boolean isLiveStreamingFocused) {
        // This test uses getSessionType rather than the effective type used in start and stop;
        // sessions that are neither streaming nor progressive playback ignore buffer changes.
        final ContentSessionType sessionType = mSessionContext.getSessionType();
        if (ContentSessionType.isStreamingSession(sessionType)
            || sessionType == ContentSessionType.PROGRESSIVE_PLAYBACK) {
            // When the buffer changes, be sure to tell the download service how far ahead we should
            // allow it to try to make downloads for us.
            final long downloadedTimeAfterPositionInNanos = this.getDownloadedTimeAfterPositionInNanos(mSessionContext.getState().getPlayPositionInNanos());
            // The service receives the downloaded time ahead of the current play position, which
            // is 0 when not started.
            mDownloadService.updatePrimaryContentBufferInNanos(downloadedTimeAfterPositionInNanos);

            // Also, provide an opportunity for that class to allow for secondary downloads by the DownloadService.
            mDownloadAvailabilityController.onBufferSizeChange(mDownloadService, downloadedTimeAfterPositionInNanos,
                    isLiveStreamingFocused);
        }

    }

    @Override
    public long getDownloadedTimeAfterPositionInNanos(final long positionInNanos) {
        // Returning 0 when not started makes onBufferSizeChange report an empty buffer to the
        // service and controller.
        if (mIsStarted.get()) {
            return mDownloadTask.getDownloadedTimeAfterPositionInNanos(positionInNanos);
        } else {
            return 0;
        }
    }

    @Override
    public boolean hasUpdatesForContentView() {
        // The short-circuit keeps the task from being touched when not started and gives false in
        // that case.
        return mIsStarted.get() && mDownloadTask.hasUpdatesForContentView();
    }

    @Override
    public boolean hasDownloadErrors() {
        return mIsStarted.get() && mDownloadTask.hasDownloadErrors();
    }

    @Override
    public boolean isFullyDownloadedFromNanos(final long atPositionInNanos) {
        return mIsStarted.get() && mDownloadTask.isFullyDownloadedFromNanos(atPositionInNanos);
    }

    @Override
    public long getRemainingNeededSizeInBytes() {
        // Before start or after stop the remaining size is the large default rather than 0.
        if (mIsStarted.get()) {
            return mDownloadTask.getRemainingNeededSizeInBytes();
        } else {
            return DEFAULT_MAX_BYTES;
        }
    }

    @Override
    public long getTotalNeededSizeInBytes() {
        // Same fallback as the remaining size, so start's event reads the task value only because
        // the flag is set first.
        if (mIsStarted.get()) {
            return mDownloadTask.getTotalNeededSizeInBytes();
        } else {
            return DEFAULT_MAX_BYTES;
        }
    }

    @Override
    public long getFirstAvailableTimeInNanos() {
        // A null stream type is passed straight to the task, which decides what null covers.
        return getFirstAvailableTimeInNanos(null);
    }

    @Override
    public long getLastAvailableTimeInNanos() {
        return getLastAvailableTimeInNanos(null);
    }

    @Override
    public long getFirstAvailableTimeInNanos(@Nullable final StreamType streamType) {
        // Gives 0 when not started, the same as a true start time of zero.
        if (mIsStarted.get()) {
            return mDownloadTask.getFirstAvailableTimeInNanos(streamType);
        } else {
            return 0;
        }
    }

    @Override
    public long getLastAvailableTimeInNanos(@Nullable final StreamType streamType) {
        if (mIsStarted.get()) {
            return mDownloadTask.getLastAvailableTimeInNanos(streamType);
        } else {
            return 0;
        }
    }

    /**
     * Gives 0 when not started.
     */
    @Override
    public int getAverageVideoBandwidthBps() {
        if (mIsStarted.get()) {
            return mDownloadTask.getAverageVideoBandwidthBps();
        } else {
            return 0;
        }
    }

    /**
     * Delegates without a started check, so the controller's answer applies even before start.
     */
    @Override
    public boolean secondaryDownloadsAllowed() {
        return mDownloadAvailabilityController.secondaryDownloadsAllowed();
    }

    @Override
    public void releaseFragment(@Nonnull final FragmentStreamRequestResult requestResult) {
        // Don't touch the FragmentStreamRequestor unless we're started. We might already be disposed (at least
        // partially) and a late read-ahead request may be made.
        if (mIsStarted.get()) {
            // A release arriving after stop is dropped instead of reaching the cancelled task.
            mDownloadTask.releaseFragment(requestResult);
        }
    }

    @Override
    public void setContentView(@Nonnull final StreamType streamType,
            @Nonnull final CachedContentView cachedContentView) {
        Preconditions.checkNotNull(streamType, "streamType");
        Preconditions.checkNotNull(cachedContentView, "cachedContentView");

        // Replaces any view previously stored for the type; the last writer wins.
        mContentViewMap.put(streamType, cachedContentView);
    }

    @Override
    @Nullable
    public CachedContentView getContentView(@Nonnull final StreamType streamType) {
        Preconditions.checkNotNull(streamType, "streamType");
        // Null when no view has been stored for this type.
        return mContentViewMap.get(streamType);
    }

    @Override
    public void updateInitFragmentMap(@Nonnull final StreamType streamType,
            @Nonnull final Set<SmoothStreamingURI> initFragments) {
        Preconditions.checkNotNull(streamType, "streamType");
        Preconditions.checkNotNull(initFragments, "initFragments");

        // The caller's set itself is stored, so later changes to it show through getInitFragments.
        mInitFragmentMap.put(streamType, initFragments);
    }

    @Nullable
    @Override
    public Set<SmoothStreamingURI> getInitFragments(@Nonnull final StreamType streamType) {
        Preconditions.checkNotNull(streamType, "streamType");
        return mInitFragmentMap.get(streamType);
    }

    @Nonnull
    @Override
    public ContentUrlSelector getContentUrlSelector() {
        return mContentUrlSelector;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation will simply forward the call to the {@link ContentManagementEventBus}.
     * </p>
     */
    @Override
    public void onTokenExchangeAttempt(@Nonnull final String diagnosticDataLabel, @Nonnull final String diagnosticData) {
        // Posted straight to the event bus as a discrete diagnostic, not through postEvent.
        PlayerDLog.logf("Posting diagnostic event %s: %s", diagnosticDataLabel, diagnosticData);
        final AloysiusDiagnosticEvent event = new AloysiusDiagnosticEvent(diagnosticDataLabel, diagnosticData,
                AloysiusDiagnosticsState.Discrete);
        mEventDispatcher.postEvent(event);
    }

    /**
     * Emit the given {@link ContentEventBase} object.
     *
     * @param event The non-null {@link ContentEventBase} object to emit.
     */
    protected void postEvent(final ContentEventBase event) {
        // Subclasses may override this to intercept the content events built here, though the
        // diagnostic posts in this class bypass it.
        mEventDispatcher.postEvent(event);
    }

    /**
     * Generate and post an Aloysius diagnostics event to Aloysius.
     */
    private void postDiagEventToAloysius() {
        //Get the Json Representation for heuristics
        final HeuristicQosMetrics heuristicQosMetrics = new HeuristicQosMetrics();
        // The snapshot is built from the session's current heuristics each time; a null JSON
        // result means nothing is posted.
        heuristicQosMetrics.initialize(mSessionContext.getHeuristics());
        final String heuristicQosMetricsJson = heuristicQosMetrics.toJsonString();

        // Post a discrete diagnostics event to Aloysius.
        if (heuristicQosMetricsJson != null) {
            // Every heuristics snapshot uses the same "HeuristicsState" label.
            mEventDispatcher.postEvent(new AloysiusDiagnosticEvent("HeuristicsState", heuristicQosMetricsJson,
                    AloysiusDiagnosticsState.Discrete));
        }
    }

    @Override
    public void notifyLivePointUpdated(final long newLivePointInNanos) {
        // Like seek, the null check covers only calls made before start.
        synchronized (mStartStopMutex) {
            if (null != mDownloadTask) {
                mDownloadTask.notifyLivePointUpdated(newLivePointInNanos);
            }
        }
    }

    @Override
    public void setLoopingMode(@Nonnull final RendererLoopingMode rendererLoopingMode) {
        synchronized (mStartStopMutex) {
            if (null != mDownloadTask) {
                mDownloadTask.setLoopingMode(rendererLoopingMode);
            }
        }
    }

    /**
     * No-op hooks that subclasses may override.
     */
    @Override
    public void onBufferFilled() {
        // Default does nothing
    }

    @Override
    public void restrictToQuality(@Nonnull final QualityLevel maxQuality, @Nonnull final long maxBitRate) {
        // Default does nothing
    }

    @Nullable
    protected String getConsumptionId() {
        // The session id of the currently selected content URL, attached to fatal error events.
        return mContentUrlSelector != null ?
                mContentUrlSelector.getCurrentContentUrl().getSessionId()
                : null;
    }
}
