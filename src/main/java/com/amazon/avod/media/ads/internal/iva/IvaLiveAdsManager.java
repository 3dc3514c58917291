/*
 * Turns live ad signals and playback state changes into tasks that drive a creative manager proxy
 * to preload, start, end and unload creatives. Signals include metadata, ad start, ad end, flush,
 * AIS and event end. Metadata is parsed into at most one IVA extension; a failed parse is reported
 * as counter metrics, and also to the templated tracking URL when that template verifies. All
 * proxy work runs on a scheduled executor that both constructors build with one thread, so queued
 * tasks never run concurrently with each other. The pending start future and the metadata expiry
 * futures are kept so that an AIS signal can cancel the next start and shutdown can cancel the
 * expiries.
 */
package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.IvaLiveEventTrackingErrorCodes;
import com.amazon.avod.ads.api.live.FlushMetadataMessage;
import com.amazon.avod.ads.api.live.LiveAdEndInfo;
import com.amazon.avod.ads.api.live.LiveAdMetadata;
import com.amazon.avod.ads.api.live.LiveAdStartInfo;
import com.amazon.avod.ads.api.livetracking.Extension;
import com.amazon.avod.ads.parser.parsers.IvaExtensionUnifiedParser;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.internal.ivaliveeventreporting.IvaLiveEventErrors;
import com.amazon.avod.media.ads.internal.ivaliveeventreporting.IvaLiveEventMetrics;
import com.amazon.avod.media.ads.internal.ivaliveeventreporting.IvaLiveEventReporter;
import com.amazon.avod.media.ads.internal.ivaliveeventreporting.IvaSyeEventMetricParameter;
import com.amazon.avod.playback.LiveAdEventListener;
import com.amazon.avod.playback.LiveAdMetadataListener;
import com.amazon.avod.playback.LiveEventStateListener;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.config.IvaLiveEventConfig;
import com.amazon.avod.playback.iva.IvaLiveEventTrackingUrlBuilder;
import com.amazon.avod.playback.iva.IvaLiveEventTrackingUrlMarker;
import com.amazon.avod.playback.iva.IvaNativeEventTrackingUrlEventTypes;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** IvaLiveAdsManager manages all IVA live ads related matters.
 * It is responsible to parse the extension and schedule related tasks*/
public class IvaLiveAdsManager implements LiveAdMetadataListener, LiveAdEventListener, LiveEventStateListener, PlaybackStateEventListener {

    /**
     * Not final because initialize replaces it. Every scheduleTask call reads the field at call
     * time, so tasks scheduled after initialize go to the new executor.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Holds only the most recently scheduled start; each ad start overwrites it, and a flush sets
     * it to null.
     */
    private final AtomicReference<ScheduledFuture<?>> mNextScheduledAdStartTask = new AtomicReference<>();
    /**
     * One future is added for each successful metadata update. Entries leave only through
     * cancelAllExpireAdTasks, so finished futures stay here until then.
     */
    private final Collection<ScheduledFuture<?>> mExpireAdTasks = new ArrayList<>();
    /**
     * Delay in seconds after a metadata update before that clip's creative is ended with premature
     * set to false.
     */
    private long mAdMetadataExpireTimeInSeconds;
    private final IvaLiveEventReporter mIvaLiveEventReporter;
    private final IvaCreativeManagerProxy mIvaCreativeManagerProxy;

    public IvaLiveAdsManager() {
        this(ScheduledExecutorBuilder.newBuilderFor(IvaLiveAdsManager.class)
                .withFixedThreadPoolSize(1)
                .build());
    }

    /**
     * Takes the reporter and proxy singletons and reads the expiry delay from live event config.
     */
    private IvaLiveAdsManager(@Nonnull final ScheduledThreadPoolExecutor scheduledExecutorService) {
        this(IvaLiveEventReporter.getInstance(),
                IvaCreativeManagerProxy.getInstance(),
                scheduledExecutorService, IvaLiveEventConfig.getInstance().getAdMetadataExpireTimeInSeconds());
    }

    /**
     * Accepts any executor, which is used until initialize replaces it.
     */
    public IvaLiveAdsManager(@Nonnull final IvaLiveEventReporter ivaLiveEventReporter,
                      @Nonnull final IvaCreativeManagerProxy ivaCreativeManagerProxy,
                      @Nonnull final ScheduledExecutorService executor,
                      final long adMetadataExpireTimeInSeconds) {
        this.mIvaLiveEventReporter = ivaLiveEventReporter;
        this.mIvaCreativeManagerProxy = ivaCreativeManagerProxy;
        this.mScheduledExecutorService = executor;
        this.mAdMetadataExpireTimeInSeconds = adMetadataExpireTimeInSeconds;
    }

    /**
     * Builds a fresh single-thread executor whose rejection handler only logs. Tasks scheduled
     * before this call stay on the previous executor.
     */
    public void initialize() {
        PlayerDLog.logf("IvaLiveAdsManager.initialize");
        this.mScheduledExecutorService = ScheduledExecutorBuilder.newBuilderFor(IvaLiveAdsManager.class)
                .withFixedThreadPoolSize(1)
                .withRejectedExecutionHandler(new CustomizedRejectedExecutionHandler())
                .build();
    }

    /**
     * Expiry tasks are cancelled before shutdown so that pending creative-end tasks are dropped.
     * The proxy is then given an empty keep list.
     */
    public void shutdown() {
        cancelAllExpireAdTasks();
        if (!getScheduledExecutorService().isShutdown()) {
            getScheduledExecutorService().shutdown();
        }
        if (mIvaCreativeManagerProxy != null) {
            mIvaCreativeManagerProxy.unloadAllCreatives(Collections.emptyList());
        }
    }

    /**
     * Returns the single IVA extension found in the metadata. It returns null when there is none,
     * when there are several, or when any exception is thrown; errors are reported here rather
     * than rethrown.
     */
    @Nullable
    private IvaVastExtension parseLiveAdMetadata(@Nonnull final LiveAdMetadata liveAdMetadata) {
        // Set as soon as one extension parses, and reported in finally even when a later check
        // throws. For example, two parsed extensions count METADATA_RECEIVED and also a
        // TOO_MANY_IVA_V4_EXTENSIONS error.
        boolean isMetadataReceived = false;

        try {
            final List<IvaVastExtension> ivaVastExtensions = new ArrayList<>();

            Preconditions.checkNotNull(liveAdMetadata, "liveAdMetadata can't be null");
            Iterator<? extends Extension> it = liveAdMetadata.getExtensions().iterator();

            while (it.hasNext()) {
                final Extension extension = it.next();
                // Extensions of other types are skipped without logging or reporting.
                if (IvaExtensionUnifiedParser.isIvaExtension(extension.getType())) {
                    PlayerDLog.logf("IvaLiveAdsManager.parseLiveAdMetadata: SYE metadata received for ad ID [%s] with extension size [%s], version [%s], and event tracker [%s]",
                            liveAdMetadata.getLiveAdId(),
                            liveAdMetadata.getExtensions().size(),
                            liveAdMetadata.getVersion(),
                            liveAdMetadata.getTemplatedEventTracker());
                    PlayerDLog.logf("IvaLiveAdsManager.parseLiveAdMetadata: IVA extension found with content %s", extension.getContent());
                    final IvaVastExtension ivaVastExtension = IvaExtensionUnifiedParser.parse(extension.getContent(),
                            liveAdMetadata.getTemplatedEventTracker());
                    // A null parse result is skipped, so it counts toward neither the
                    // metadata-received flag nor the too-many check.
                    if (ivaVastExtension != null) {
                        isMetadataReceived = true;
                        ivaVastExtensions.add(ivaVastExtension);
                    }
                }
            }

            // With zero IVA extensions control falls through to return null, and no error metric
            // is sent.
            if (ivaVastExtensions.size() == 1) {
                return ivaVastExtensions.get(0);
            } else if (ivaVastExtensions.size() > 1) {
                // Thrown inside the try, so the IvaVastException handler below reports it like any
                // other parse failure.
                throw new IvaVastException(IvaLiveEventTrackingErrorCodes.TOO_MANY_IVA_V4_EXTENSIONS,
                        "TOO_MANY_IVA_V4_EXTENSIONS", "Too many IVA V4 <Extension>(s) found.", null);
            }
        } catch (final IvaVastException e) {
            //Send IVA errors to SYEClicktrackingUrl (if available) and sye endpoint
            PlayerDLog.exceptionf(e, "IvaLiveAdsManager.parseLiveAdMetadata: error parse live ad(%s)", liveAdMetadata);
            // Without a tracker the URL report is impossible, so only the NO_TRACKER_ERROR counter
            // is sent.
            if ( liveAdMetadata.getTemplatedEventTracker() != null ) {
                // Placeholders the tracker template must contain before a populated error URL is
                // built.
                final List<String> requiredParamaterList = new ArrayList<>();
                requiredParamaterList.add(IvaLiveEventTrackingUrlMarker.EVENTTYPE.toString());
                requiredParamaterList.add(IvaLiveEventTrackingUrlMarker.ATTIME.toString());
                requiredParamaterList.add(IvaLiveEventTrackingUrlMarker.ERRORCODE.toString());

                // CRV is required only when the template contains it in square brackets, so
                // templates without it still pass verification.
                if (liveAdMetadata.getTemplatedEventTracker().getTrackerUrl()
                        .contains("[" + IvaLiveEventTrackingUrlMarker.CRV + "]")) {
                    requiredParamaterList.add(IvaLiveEventTrackingUrlMarker.CRV.toString());
                }

                if ( liveAdMetadata.getTemplatedEventTracker().verify(requiredParamaterList) ) {
                    final IvaLiveEventTrackingUrlBuilder trackingUrlBuilder = new IvaLiveEventTrackingUrlBuilder(liveAdMetadata.getTemplatedEventTracker());
                    // Fills the template with the IVA_ERROR event type and the exception's own
                    // error code.
                    mIvaLiveEventReporter.reportTrackingUrl(
                        trackingUrlBuilder.getPopulatedTrackingEventUrl(
                                IvaNativeEventTrackingUrlEventTypes.IVA_ERROR,
                                e.getErrorCode())
                    );
                } else {
                    PlayerDLog.logf("can not report iva Parsing to error tracking url because of malformed tracker.");
                    // Verification failed, so the malformed-tracker counter is sent instead of the
                    // URL.
                    mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR, IvaReportUtil.convertTrackingErrorCodeToLiveEventError(IvaLiveEventTrackingErrorCodes.MALFORMED_TRACKER_ERROR));
                }
            } else {
                PlayerDLog.logf("can not report iva Parsing to error tracking url is missing");
                mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR, IvaReportUtil.convertTrackingErrorCodeToLiveEventError(IvaLiveEventTrackingErrorCodes.NO_TRACKER_ERROR));
            }

            PlayerDLog.logf("IVALIVE SYE exception when parsing IVA extension : %s",
                    String.format("IVAVastException: %s with errorMessage: %s and errorCode: %s",
                            e.getGenericErrorMessage(),
                            e.getErrorMessage(),
                            e.getErrorCode()));

            // Runs on every IvaVastException path. One failure can therefore give two IVA_ERROR
            // counts: a tracker problem plus the exception's code.
            mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR, IvaReportUtil.convertTrackingErrorCodeToLiveEventError(e.getErrorCode()));

        } catch (final Exception e) {
            // Any other exception, for example a runtime failure inside the parser, is counted as
            // VAST_PARSE_ERROR with no tracking URL report.
            PlayerDLog.logf("IVALIVE SYE exception when parsing IVA extension: %s",
                    String.format("IVAVastException: %s with errorMessage: %s and errorCode: %s",
                            e.getMessage(),
                            IVAErrorCode.UNKNOWN_IVA_VAST_EXCEPTION.getErrorMessage(),
                            IVAErrorCode.UNKNOWN_IVA_VAST_EXCEPTION));
            mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR, IvaLiveEventErrors.VAST_PARSE_ERROR);

        } finally {
            if (isMetadataReceived) {
                mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.SYE, IvaSyeEventMetricParameter.METADATA_RECEIVED);
            }
        }
        return null;
    }

    /**
     * Runs on the executor thread. It clears the stored start future without cancelling it, then
     * passes the ids to keep to the proxy's unload.
     */
    private void flushLiveAdMetadata(@Nonnull final List<String> metadataIdsToKeep) {
        mNextScheduledAdStartTask.set(null);
        mIvaCreativeManagerProxy.unloadAllCreatives(metadataIdsToKeep);
    }

    /**
     * The delay is read in timeUnit despite the parameter name. For example, a delay of 30 with
     * SECONDS waits 30 seconds.
     */
    private ScheduledFuture<?> scheduleTask(
            @Nonnull final Runnable runnable, final long timeInMilliSec, @Nonnull final TimeUnit timeUnit) {
        Preconditions.checkNotNull(runnable, "runnable can't be null");
        Preconditions.checkNotNull(timeUnit, "timeUnit can't be null");

        return getScheduledExecutorService().schedule(runnable, timeInMilliSec, timeUnit);
    }

    private ScheduledExecutorService getScheduledExecutorService() {
        return mScheduledExecutorService;
    }

    /**
     * Nothing is scheduled when parsing yields no extension. Otherwise it queues an immediate
     * preload and an expiry end for the clip.
     */
    @Override
    public void onUpdateLiveAdMetadata(@Nonnull final LiveAdMetadata liveAdMetadata) {
        PlayerDLog.logf("IvaLiveAdsManager#updateLiveAdMetadata: %s", liveAdMetadata.toString());
        final IvaVastExtension ivaVastExtension = parseLiveAdMetadata(liveAdMetadata);
        if (ivaVastExtension == null) {
            return;
        }

        final String clipId = liveAdMetadata.getLiveAdId();
        //Ask creative manager to preload creative
        scheduleTask(() -> {
            // Both time arguments are zero here; only the clip id and the parsed extension vary.
            mIvaCreativeManagerProxy.preloadCreative(clipId, ivaVastExtension, 0L, 0L);
        }, 0L, TimeUnit.MILLISECONDS);

        // Ask the creative manager end creative, with mature = false.
        final ScheduledFuture<?> endTask = scheduleTask(() ->
            mIvaCreativeManagerProxy.endCreative(clipId, false), mAdMetadataExpireTimeInSeconds, TimeUnit.SECONDS);
        // Tracked so shutdown can cancel the expiry. The preload future is not tracked.
        mExpireAdTasks.add(endTask);
    }

    @Override
    public void onFlushLiveAdMetadata(@Nonnull final FlushMetadataMessage flushMetadataMessage) {
        PlayerDLog.logf("IvaLiveAdsManager.onFlushLiveAdMetadata: %s", flushMetadataMessage.getIdsToKeep().toString());
        final Runnable flushTask = () -> flushLiveAdMetadata(flushMetadataMessage.getIdsToKeep());
        // Queued rather than run inline, so the flush runs on the single thread after tasks
        // already queued at zero delay.
        scheduleTask(flushTask, 0L, TimeUnit.SECONDS);
    }

    /**
     * Only CreativeNotFoundException is caught, so a null argument or an empty ad id propagates to
     * the caller as a Preconditions exception.
     */
    @Override
    public void onReceiveLiveAdStart(@Nonnull final LiveAdStartInfo liveAdStartInfo) {
        try {
            Preconditions.checkNotNull(liveAdStartInfo, "liveAdStartInfo can't be null");
            final String liveAdId = liveAdStartInfo.getLiveAdId();
            Preconditions.checkArgument(!Strings.isNullOrEmpty(liveAdId), "liveAdId can't be empty");

            mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.SYE, IvaSyeEventMetricParameter.AD_START_RECEIVED);
            // In case the start time is negative, set it to zero, and request creative to start right away
            final long adStartTimeInMs = Math.max(liveAdStartInfo.getAdStartTimeInMilliseconds(), 0L);
            final long adDurationInMs = liveAdStartInfo.getAdDurationInMilliseconds();

            PlayerDLog.logf("IvaLiveAdsManager.onReceiveLiveAdStart: schedule adStart for %s in %d milliseconds with duration %d",
                    liveAdId, adStartTimeInMs, adDurationInMs);
            final IvaTiming ivaTiming =
                    mIvaCreativeManagerProxy.handleIVATimingInfo(liveAdId, adStartTimeInMs, adDurationInMs);

            // A null timing means the proxy refused the start, which is counted as
            // CREATIVE_INVALID_TIMING and schedules nothing.
            if (ivaTiming == null) {
                PlayerDLog.logf("IvaLiveAdsManager.onReceiveLiveAdStart: will not start ad %s  due to timing", liveAdId);
                mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR, IvaLiveEventErrors.CREATIVE_INVALID_TIMING);
                return;
            }

            // Each end task is scheduled only when the timing supplies its delay: the mature end
            // passes false and the premature end passes true. Neither future is tracked, so
            // neither is cancelled later.
            if (ivaTiming.getMatureEndTime().isPresent()) {
                scheduleTask(() -> mIvaCreativeManagerProxy.endCreative(liveAdId, false), ivaTiming.getMatureEndTime().get(), TimeUnit.MILLISECONDS);
            }

            if (ivaTiming.getPrematureEndTime().isPresent()) {
                scheduleTask(() -> mIvaCreativeManagerProxy.endCreative(liveAdId, true), ivaTiming.getPrematureEndTime().get(), TimeUnit.MILLISECONDS);
            }
            // Replaces any earlier stored start, so only this latest start can be cancelled by an
            // AIS signal.
            mNextScheduledAdStartTask.set(scheduleTask(
                    () -> mIvaCreativeManagerProxy.startCreative(liveAdId),
                    ivaTiming.getStartTime(),
                    TimeUnit.MILLISECONDS));
        } catch (final CreativeNotFoundException e) {
            // Counted as CREATIVE_NOT_FOUND, and no tasks are scheduled.
            PlayerDLog.errorf("IvaLiveAdsManager.onReceiveLiveAdStart: will not start ad %s because creative not found",
                    liveAdStartInfo.getLiveAdId());
            mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR, IvaLiveEventErrors.CREATIVE_NOT_FOUND);
        }
    }

    @Override
    public void onReceiveLiveAdEnd(@Nonnull final LiveAdEndInfo liveAdEndInfo) {
        Preconditions.checkNotNull(liveAdEndInfo, "liveAdEndInfo can't be null");
        // A negative end time is clamped to 0. The task ends whichever creative is active when it
        // runs, not one chosen by ad id.
        final long adEndTimeInMs = Math.max(liveAdEndInfo.getAdEndTimeInMilliseconds(), 0L);

        final Runnable task = mIvaCreativeManagerProxy::endCurrentActiveCreative;
        scheduleTask(task, adEndTimeInMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onReceiveAisSignal() {
        // Ends the active creative at once and cancels the pending start, if it has not already
        // run.
        PlayerDLog.logf("IVaLiveAdsManager: handle ais signal");
        scheduleEndCurrentAdTaskIfNecessary();
        cancelNextAdStart();
    }

    @Override
    public void onEventEnd() {
        // Event end and playback stop both end the active creative and then flush all metadata.
        resetLiveAdState();
    }

    @Override
    public void onStart(PlaybackEventContext playbackEventContext) {
        // Start, resume and seek end only end the active creative; they do not flush metadata.
        scheduleEndCurrentAdTaskIfNecessary();
    }

    @Override
    public void onStop(PlaybackEventContext playbackEventContext) {
        resetLiveAdState();
    }

    @Override
    public void onResume(PlaybackEventContext playbackEventContext) {
        scheduleEndCurrentAdTaskIfNecessary();
    }

    @Override
    public void onSeekEnd(PlaybackEventContext playbackEventContext) {
        scheduleEndCurrentAdTaskIfNecessary();
    }

    /**
     * Pause and seek start leave the ad state untouched, and the end task is scheduled at seek end
     * instead.
     */
    @Override
    public void onPause(PlaybackEventContext playbackEventContext) {

    }

    @Override
    public void onSeekStart(TimeSpan seekStartPosition, PlaybackEventContext playbackEventContext) {

    }

    @Override
    public void onRestartSuccess() {
        // A restart keeps the live ad state.
    }

    /**
     * Both steps queue zero-delay tasks on one thread, so the active creative is ended before the
     * flush unloads creatives.
     */
    private void resetLiveAdState() {
        scheduleEndCurrentAdTaskIfNecessary();
        flushAllMessages();
    }

    /**
     * Copies and clears the collection before cancelling. cancel(false) leaves an already running
     * end task to finish.
     */
    private void cancelAllExpireAdTasks() {
        final Collection<ScheduledFuture<?>> shadowExpireTasks = new ArrayList<>(mExpireAdTasks);
        mExpireAdTasks.clear();
        for (final ScheduledFuture<?> endAdTask : shadowExpireTasks) {
            if (!endAdTask.isDone()) {
                endAdTask.cancel(false);
            }
        }
    }

    /**
     * Only the latest stored start can be reached here; earlier starts that were overwritten are
     * not cancelled.
     */
    private void cancelNextAdStart() {
        final ScheduledFuture<?> currentScheduledAdStart = getCurrentScheduledAdStart();
        if (currentScheduledAdStart != null && !currentScheduledAdStart.isDone()) {
            currentScheduledAdStart.cancel(false);
        }
    }

    private void flushAllMessages() {
        PlayerDLog.logf("ivaliveadsmanager.flushAllMessages due to playback event.");
        // The empty message carries no ids to keep, so the flush keeps nothing.
        onFlushLiveAdMetadata(FlushMetadataMessage.Companion.getEmptyMessage());
    }

    /**
     * Package-private accessors return the live reference and collection, not copies.
     */
    ScheduledFuture<?> getCurrentScheduledAdStart() {
        return mNextScheduledAdStartTask.get();
    }

    Collection<ScheduledFuture<?>> getExpireAdTasks() {
        return mExpireAdTasks;
    }

    /**
     * Zero delay, so the end runs after tasks already queued at zero delay on the single thread.
     */
    private void scheduleEndCurrentAdTaskIfNecessary() {
        scheduleTask(mIvaCreativeManagerProxy::endCurrentActiveCreative, 0, TimeUnit.MILLISECONDS);
    }

    /** A {@link RejectedExecutionHandler} that provides custom implementation for {@link #rejectedExecution(Runnable, ThreadPoolExecutor)}. */
    static class CustomizedRejectedExecutionHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(@Nonnull final Runnable callable, @Nonnull final ThreadPoolExecutor executor) {
            // The handler only logs and does not throw, so the caller gets no exception and the
            // rejected task does not run.
            if (executor.isShutdown()) {
                PlayerDLog.warnf("IvaLiveEventManager.rejectedExecution: IVA Live event tasks scheduled/executed after executor is shut down.");
            } else {
                PlayerDLog.warnf("IvaLiveEventManager.rejectedExecution: scheduled tasks rejected for unknown reasons.");
            }
        }
    }
}
