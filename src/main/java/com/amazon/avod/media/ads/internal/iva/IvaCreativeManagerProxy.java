package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.ads.parser.vast.iva.SurfaceXMetricParameters;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaInteractiveCreativeFramework;
import com.amazon.avod.media.ads.internal.ivaliveeventreporting.IvaLiveEventMetrics;
import com.amazon.avod.media.ads.internal.ivaliveeventreporting.IvaLiveEventReporter;
import com.amazon.avod.playback.config.IvaLiveEventConfig;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidPlayer;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Proxy around the implementations of receiving and requesting timing details and managing the
 * creative lifecycle (preload, start, end, etc.) of IVA creatives, dispatching each creative
 * to the creative manager registered for its interactive creative framework.
 */
public class IvaCreativeManagerProxy {

    /**
     * Set by registerJSIDFCreativeManager. While null, JS_IDF and SIMID creatives are parked in
     * mPendingPreloadQueue instead of being preloaded.
     */
    @Nullable
    private IvaJSIDFCreativeManager mIvaJSIDFCreativeManager = null;

    /**
     * Serves both JSON and SFX creatives; while null those are parked in mPendingPreloadQueue.
     * Deregistering resets it to null without touching creatives already assigned in
     * mCreativeManagerMap.
     */
    @Nullable
    private IvaJSONCreativeManager mIvaJSONCreativeManager = null;

    private IvaLiveEventReporter ivaEventReporter = IvaLiveEventReporter.getInstance();

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static volatile IvaCreativeManagerProxy sInstance = new IvaCreativeManagerProxy();
    }

    /**
     * Maps each creative id to the manager chosen at preload. Entries are added only when a
     * manager was found, and removed only by unloadAllCreatives.
     */
    protected final ConcurrentHashMap<String, IvaCreativeManagerBase> mCreativeManagerMap =
            new ConcurrentHashMap<>();

    /**
     * Creatives whose framework had no registered manager at preload time, keyed by id. Entries
     * are replayed and cleared on manager registration, and dropped by startCreative, endCreative
     * and unloadAllCreatives.
     */
    protected final ConcurrentHashMap<String, IvaCreativePreloadData> mPendingPreloadQueue =
            new ConcurrentHashMap<>();

    /**
     * Id of the creative last started, or null. Cleared by endCreative only while it still holds
     * that id, and by endCurrentActiveCreative through getAndSet.
     */
    protected final AtomicReference<String> mCurrentActiveCreativeId = new AtomicReference<>();
    protected final IvaTimingCalculator mLiveIvaTimingCalculator;

    /** Use for unit testing. */
    IvaCreativeManagerProxy(@Nonnull final IvaTimingCalculator ivaTimingCalculator) {
        mLiveIvaTimingCalculator = ivaTimingCalculator;
    }

    /** Get the single IvaCreativeManagerProxy instance. */
    public static IvaCreativeManagerProxy getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * The default calculator reports no preload time for any framework or creative.
     */
    public IvaCreativeManagerProxy() {
        this(new IvaTimingCalculator() {
            @Override
            protected Optional<Long> getPreloadTimeInMilliSecond(
                    final IvaInteractiveCreativeFramework typeFramework,
                    final String creativeRequestId) {
                return Optional.absent();
            }
        });
    }

    /**
     * Set the iva js idf creative manager.
     * @param creativeManager non-null IvaJSIDFCreativeManager
     * @throws NullPointerException if null creativeManager is passed
     */
    public void registerJSIDFCreativeManager(@Nonnull final IvaJSIDFCreativeManager creativeManager) {
        Preconditions.checkNotNull(creativeManager, "creativeManager can't be null");
        PlayerDLog.devf("IVACreativeManagerProxy#register IvaJSIDFCreativeManager");
        this.mIvaJSIDFCreativeManager = creativeManager;
        // Every parked preload is retried; creatives whose framework still has no manager are
        // parked again by preloadCreative.
        replayCachedIVAs();
    }

    /**
     * Register the Json creative manager.
     * @param creativeManager non-null IvaJSONCreativeManager
     * @throws NullPointerException if null creativeManager is passed
     */
    public void registerJSONCreativeManager(@Nonnull final IvaJSONCreativeManager creativeManager) {
        Preconditions.checkNotNull(creativeManager, "creativeManager can't be null");
        PlayerDLog.devf("IVACreativeManagerProxy#register IvaJSONCreativeManager");
        this.mIvaJSONCreativeManager = creativeManager;
        replayCachedIVAs();
    }

    public void deregisterJSONCreativeManager() {
        this.mIvaJSONCreativeManager = null;
    }

    private void replayCachedIVAs() {
        // Here we are taking snapshot to avoid ConcurrentModificationException.
        final Map<String, IvaCreativePreloadData> pendingQueueSnapshot = new LinkedHashMap<>();

        // Copy and clear happen under one monitor, so two registrations replaying at once cannot
        // both take the same parked entries.
        synchronized (mPendingPreloadQueue) {
            if (!mPendingPreloadQueue.isEmpty()) {
                pendingQueueSnapshot.putAll(mPendingPreloadQueue);
                mPendingPreloadQueue.clear();
            }
        }

        // Preloads run on the snapshot outside the lock, since preloadCreative may put entries
        // back into mPendingPreloadQueue.
        for (Map.Entry<String, IvaCreativePreloadData> creativeManagerEntry
                : pendingQueueSnapshot.entrySet()) {
            final String adId = creativeManagerEntry.getKey();
            final IvaCreativePreloadData ivaCreativePreloadData = creativeManagerEntry.getValue();

            if (ivaCreativePreloadData != null) {
                PlayerDLog.logf("IVA delayed preload for adId - %s", adId);
                preloadCreative(adId, ivaCreativePreloadData.getIvaVastExtension(),
                        ivaCreativePreloadData.getCreativeStartTimeInMilliseconds(),
                        ivaCreativePreloadData.getCreativeDurationInMilliseconds());
            }
        }


    }

    /**
     * Unloads all creatives from preload and current queues
     * except those contained within the creativeIdsToKeep param.
     * Note: If keeping the current creative, the caller is responsible
     * for unloading later.
     *
     * @param creativeIdsToKeep The List of creativeIds that will be preserved from unload.
     */
    public void unloadAllCreatives(@Nonnull final List<String> creativeIdsToKeep) {
        PlayerDLog.devf("IVACreativeManagerProxy.unloadAllCreatives with creativeIdsToKeep: %s", creativeIdsToKeep);
        Preconditions.checkNotNull(creativeIdsToKeep, "creativeIdsToKeep can't be null");

        // Create a new map of pending ivas that should be kept around
        final Map<String, IvaCreativePreloadData> updatedPendingQueue = new LinkedHashMap<>();
        // Only parked entries whose ids are in the keep list survive; kept ids that were never
        // parked are ignored.
        for (String creativeId : creativeIdsToKeep) {
            IvaCreativePreloadData preloadData = mPendingPreloadQueue.get(creativeId);
            if (preloadData != null) {
                updatedPendingQueue.put(creativeId, preloadData);
            }
        }
        mPendingPreloadQueue.clear();
        mPendingPreloadQueue.putAll(updatedPendingQueue);

        // Get the list of managers' creativeIds for which Unload needs to invoked
        final Set<String> creativeManagerKeyList = new HashSet<String>(mCreativeManagerMap.keySet());
        final Set<String> creativeIdsToKeepSet = new HashSet<>(creativeIdsToKeep);

        // When current active iva not found in the unload filter list
        final String currentCreativeId = mCurrentActiveCreativeId.get();

        // An active creative missing from the keep list is either kept, so a later
        // endCurrentActiveCreative can still end it, or ended right away, depending on
        // IvaLiveEventConfig.
        if (currentCreativeId != null && !creativeIdsToKeepSet.contains(currentCreativeId)) {
            if (!IvaLiveEventConfig.getInstance().shouldTerminateIvaOnFlushMetadata()) {
                // Keep the current active iva out of the unload so that it can still be
                // ended later through endCurrentActiveCreative()
                creativeIdsToKeepSet.add(mCurrentActiveCreativeId.get());
            } else {
                // If the last received ad metadata doesn't contain the active iva,
                // the current active IVA should be terminated
                ivaEventReporter.reportSpecificCounterMetric(
                        IvaLiveEventMetrics.SFX_LIVE,
                        SurfaceXMetricParameters.SYE_CURRENT_AD_METADATA_MISSING);
                // This clears mCurrentActiveCreativeId first, so the creative is ended at most
                // once through it. Its manager entry is still removed and unloaded below because
                // it is not in the keep set.
                if (endCurrentActiveCreative()) {
                    PlayerDLog.logf("IvaCreativeManagerProxy#unloadAllCreatives - "
                            + "premature ad dismiss success");
                    ivaEventReporter.reportSpecificCounterMetric(
                            IvaLiveEventMetrics.SFX_LIVE,
                            SurfaceXMetricParameters.SYE_AD_PREMATURE_DISMISS_SUCCESS);
                } else {
                    PlayerDLog.errorf("IvaCreativeManagerProxy#unloadAllCreatives - "
                            + "premature ad dismiss failed");
                    ivaEventReporter.reportSpecificCounterMetric(
                            IvaLiveEventMetrics.SFX_LIVE,
                            SurfaceXMetricParameters.SYE_AD_PREMATURE_DISMISS_FAIL);
                }
            }
        }

        // Unload the filtered managers from the Map and ivaCreativeManagerBase.unloadCreative(
        // creativeRequestId)
        for (String creativeRequestId : creativeManagerKeyList) {
            if (!creativeIdsToKeepSet.contains(creativeRequestId)) {
                // Remove from Map and call unload on ivaCreativeManagerBase only when
                // the keep set doesn't contain creativeRequestId
                final IvaCreativeManagerBase ivaCreativeManagerBase = mCreativeManagerMap.remove(creativeRequestId);
                // remove returns null if another thread removed the id since the snapshot, so
                // unloadCreative runs at most once per removed entry.
                if (ivaCreativeManagerBase != null) {
                    ivaCreativeManagerBase.unloadCreative(creativeRequestId);
                }
            }
        }
    }

    /**
     * Updates the start time and duration of the given creative and calculates its IVA timing.
     * @throws CreativeNotFoundException if the creative is neither pending nor assigned to a manager
     */
    public IvaTiming handleIVATimingInfo(@Nonnull final String creativeRequestId, final long startTimeMillis,
                                         final long durationMillis) {
        IvaTiming ivaTiming;

        Preconditions.checkNotNull(creativeRequestId, "adId can't be null");
        IvaInteractiveCreativeFramework typeFramework;

        // If the creative is still waiting for its manager, update its cached preload data.
        final IvaCreativePreloadData ivaCreativePreloadData = mPendingPreloadQueue.get(creativeRequestId);
        // A parked creative has no manager yet, so only its cached data changes; a later replay
        // preloads it with these new times.
        if (ivaCreativePreloadData != null) {
            // Update the data in the ivaCreativePreloadData
            ivaCreativePreloadData.setCreativeStartTimeInMilliseconds(startTimeMillis);
            ivaCreativePreloadData.setCreativeDurationInMilliseconds(durationMillis);
            IvaVastExtension ivaVastExtensionData = ivaCreativePreloadData.getIvaVastExtension();

            typeFramework = getCreativeFramework(ivaVastExtensionData);
        } else {
            final IvaCreativeManagerBase creativeManager =
                    getAssignedCreativeManager(creativeRequestId);
            // Ids that are neither parked nor assigned throw instead of producing a timing.
            if (creativeManager == null) {
                PlayerDLog.warnf("IVACreativeManagerProxy.handleIVATimingInfo: creative(%s)"
                        + " not found", creativeRequestId);
                throw new CreativeNotFoundException();
            }
            // Notify the IVA details changed for further processing
            creativeManager.setCreativeStartTimeAndDuration(creativeRequestId, startTimeMillis, durationMillis);

            typeFramework = creativeManager.getCreativeFrameWork(creativeRequestId);
        }

        // Timing is calculated the same way for parked and assigned creatives; only the source of
        // the framework differs.
        ivaTiming = mLiveIvaTimingCalculator.calculate(creativeRequestId, typeFramework,
                startTimeMillis, durationMillis);

        return ivaTiming;
    }

    /**
     * This method is invoked before any other method calls on IvaCreativeManagerProxy for a given
     * IVA trigger. This method assumes that
     * the time taken to load the creative is deductible from the approx., start time of the IVA
     *
     * @param creativeRequestId the js or simid id of the interactive creative to load
     * @param startTimeMillis Approx., earliest start time of IVA trigger to schedule the
     * load.
     * @param durationMillis Approx., duration of the IVA trigger.
     * @return <code>true</code> is something is scheduled
     * @throws NullPointerException If null IvaVastExtensionData is passed.
     */
    public boolean preloadCreative(@Nonnull final String creativeRequestId,
                                   @Nonnull final IvaVastExtension ivaVastExtension,
                                   final long startTimeMillis, final long durationMillis) {
        PlayerDLog.logf("IvaCreativeManagerProxy#preloadCreative -> attempting to preload");
        Preconditions.checkNotNull(creativeRequestId, "IVACreativeManagerProxy - "
                + "adId can't be null");
        Preconditions.checkNotNull(ivaVastExtension, "IVACreativeManagerProxy - "
                + "ivaVastExtension can't be null");

        PlayerDLog.logf("IVACreativeManagerProxy#preloadCreative called with adId: %s",
                creativeRequestId);
        IvaCreativeManagerBase manager;

        IvaInteractiveCreativeFramework typeFramework = getCreativeFramework(ivaVastExtension);

        // JS_IDF and SIMID share the JS IDF manager; JSON and SFX share the JSON manager. Any
        // other framework, null included, has no manager and is parked.
        if (IvaInteractiveCreativeFramework.JS_IDF.equals(typeFramework) ||
                IvaInteractiveCreativeFramework.SIMID.equals(typeFramework)) {
            manager = mIvaJSIDFCreativeManager;

        } else if (IvaInteractiveCreativeFramework.JSON.equals(typeFramework)) {
            manager = mIvaJSONCreativeManager;
        } else if (IvaInteractiveCreativeFramework.SFX.equals(typeFramework)) {
            manager = mIvaJSONCreativeManager;
        } else {
            // No creative manager handles this framework.
            manager = null;
        }

        // If manager is not found, then cache the preload data until a manager
        // is registered.
        if (manager == null) {
            PlayerDLog.logf("IVACreativeManagerProxy.preloadCreative: the ivaCreativeManager "
                    + "for creative with type :%s not registered yet", typeFramework);
            // Construct data holder
            IvaCreativePreloadData ivaCreativePreloadData = new IvaCreativePreloadData
                    (ivaVastExtension, startTimeMillis, durationMillis);
            // A repeated preload of the same id overwrites its parked data. Returns false because
            // nothing has been scheduled yet.
            mPendingPreloadQueue.put(creativeRequestId, ivaCreativePreloadData);
            return false;
        }

        PlayerDLog.devf("IVACreativeManagerProxy.preloadCreative started for adId: %s",
                creativeRequestId);
        // The assignment is recorded before the manager's preload, so the creative stays mapped,
        // and is later unloaded by unloadAllCreatives, even when the manager returns false.
        mCreativeManagerMap.put(creativeRequestId, manager);

        final boolean preloadRequested = manager.preloadCreative(
                creativeRequestId, ivaVastExtension, startTimeMillis, durationMillis);

        return preloadRequested;
    }


    /**
     * Starts the given creative and marks it as the currently active creative.
     *
     * @return <code>true</code> - On successfully starting the creative
     * <code>false</code> - Otherwise
     */
    public boolean startCreative(@Nonnull final String creativeRequestId) {
        Preconditions.checkNotNull(creativeRequestId, "adId can't be null");
        // If creativeManager is not found, then remove the id and preload data
        if (mPendingPreloadQueue.containsKey(creativeRequestId)) {
            mPendingPreloadQueue.remove(creativeRequestId);
            PlayerDLog.warnf("IVACreativeManagerProxy.startCreative: Creative Manager"
                    + " with id (%s) not ready", creativeRequestId);
            return false;
        }

        final IvaCreativeManagerBase creativeManager = getAssignedCreativeManager(creativeRequestId);

        // If the creative is not present in the cache, it should mean that the preload wasn't
        // called
        if (creativeManager == null) {
            // Reached when preload was never routed to a manager for this id.
            reportMissingExtension();

            PlayerDLog.warnf("IVACreativeManagerProxy.startCreative: creative(%s)"
                    + " not found", creativeRequestId);
            return false;
        }

        PlayerDLog.devf("IVACreativeManagerProxy.startCreative: adId: %s", creativeRequestId);
        // Marked active before the manager starts it, and left active even if the manager returns
        // false, so handleMediaTimeUpdate and endCurrentActiveCreative still target it.
        mCurrentActiveCreativeId.set(creativeRequestId);
        return creativeManager.startCreative(creativeRequestId);
    }

    /**
     * Method to report metrics.
     */
    private void reportMissingExtension() {
        PlayerDLog.logf("IvaCreativeManagerProxy#reportMissingExtension");
        ivaEventReporter.reportSpecificCounterMetric(
                IvaLiveEventMetrics.SFX_LIVE, SurfaceXMetricParameters.SFX_MISSING_EXTENSION);
    }

    /**
     * Ends the given creative. If the creative is still pending preload, its cached preload
     * data is dropped instead.
     *
     * @param creativeRequestId the JS or simid  id of the interactive creative to end
     * @return <code>true</code> - On successfully ending the creative,
     * <code>false</code> - Otherwise
     */
    public boolean endCreative(@Nonnull final String creativeRequestId, final boolean endImmediately) {
        Preconditions.checkNotNull(creativeRequestId, "adId can't be null");
        // If the creative manager is not ready, then delete any pending preload cache
        // based on the creativeRequestId
        if (mPendingPreloadQueue.containsKey(creativeRequestId)) {
            mPendingPreloadQueue.remove(creativeRequestId);
            PlayerDLog.warnf("IVACreativeManagerProxy.endCreative: Creative Manager not "
                    + "ready");
            return false;
        }

        final IvaCreativeManagerBase creativeManager = getAssignedCreativeManager(creativeRequestId);

        // If the creative is not assigned to any manager there is nothing to end
        if (creativeManager == null) {
            PlayerDLog.warnf("IVACreativeManagerProxy.endCreative: creative(%s)"
                    + " not found", creativeRequestId);
            return false;
        }

        // Clears the active id only if it is this creative, so ending another creative leaves the
        // active one in place. The manager mapping is kept.
        final String activeCreativeId = mCurrentActiveCreativeId.get();
        if (creativeRequestId.equals(activeCreativeId)) {
            mCurrentActiveCreativeId.compareAndSet(activeCreativeId, null);
        }
        PlayerDLog.devf("IVACreativeManagerProxy.endCreative: adId: %s", creativeRequestId);

        return creativeManager.endCreative(creativeRequestId, endImmediately);
    }

    /**
     * Unload/end the IVA which is currently client-side active if available.
     * @return the result of ending the currently active IVA creative,
     *         false when there is no active creative.
     */
    public boolean endCurrentActiveCreative() {
        // We are using AtomicReference.getAndSet to start ending just once.
        final String currentActiveCreativeIdStr = mCurrentActiveCreativeId.getAndSet(null);
        // getAndSet hands the id to exactly one caller; concurrent callers see null and return
        // false.
        if (currentActiveCreativeIdStr != null) {
            return endCreative(currentActiveCreativeIdStr, false);
        }
        return false;
    }

    private IvaCreativeManagerBase getAssignedCreativeManager(
            final String creativeRequestId) {
        return mCreativeManagerMap.get(creativeRequestId);
    }

    /**
     * Get the current simid player instance of the JS IDF creative manager.
     * @return the current simid player, or null if no JS IDF creative manager is registered
     */
    public AdClipSimidPlayer getCurrentSimidPlayer() {
        if (mIvaJSIDFCreativeManager == null) {
            return null;
        }
        return mIvaJSIDFCreativeManager.getCurrentSimidPlayer();
    }

    /**
     * Absent when nothing is active or the active id has no assigned manager.
     */
    public Optional<Long> getCurrentIvaEndTimeInMilliSecond() {
        final String currentActiveCreativeIdStr = mCurrentActiveCreativeId.get();
        if (currentActiveCreativeIdStr == null) {
            return Optional.absent();
        }

        final IvaCreativeManagerBase creativeManager = getAssignedCreativeManager(currentActiveCreativeIdStr);

        if (creativeManager == null) {
            return Optional.absent();
        }

        return creativeManager.getCurrentIvaEndTimeInMilliseconds();
    }

    /**
     * Does nothing until a JS IDF manager is registered.
     */
    public void prepareForIVA() {
        if (mIvaJSIDFCreativeManager != null) {
            mIvaJSIDFCreativeManager.initializeWebView();
        }
    }

    /**
     * Allows generic handling of current Video Media Time without an explicit
     * {@link IvaJSONCreativeManager} reference. Ends the current active creative when the
     * media time is outside its window, otherwise posts the media time to its creative manager.
     *
     * @param videoMediaTimeInMs current time of the video relative to it's start
     */
    public void handleMediaTimeUpdate(final long videoMediaTimeInMs) {
        final String currentActiveCreativeIdStr = mCurrentActiveCreativeId.get();

        if (currentActiveCreativeIdStr == null) {
            return;
        }

        final IvaCreativeManagerBase ivaCreativeManager = getAssignedCreativeManager(currentActiveCreativeIdStr);

        if (ivaCreativeManager == null) {
            return;
        }

        //check if ad has expired
        final Optional<Long> ivaStartTimeMs = ivaCreativeManager.getCurrentIvaStartTimeInMilliseconds();
        final Optional<Long> ivaEndTimeMs = ivaCreativeManager.getCurrentIvaEndTimeInMilliseconds();

        // The window is half-open. With start 10000 and end 25000, media times 9999 and 25000 end
        // the creative and 10000 is posted. If either bound is absent, the time is always posted.
        if (ivaEndTimeMs.isPresent() && ivaStartTimeMs.isPresent()) {
            if (videoMediaTimeInMs < ivaStartTimeMs.get()
                    || videoMediaTimeInMs >= ivaEndTimeMs.get()
            ) {
                PlayerDLog.devf(
                        "IVACreativeManagerProxy: ending current IVA "
                                + "startTime: %d , endTime: %d  videoPositionTime: %d",
                        ivaStartTimeMs.get(), ivaEndTimeMs.get(), videoMediaTimeInMs);

                //End if needed and return, no need to call too many IVA APIs !
                endCurrentActiveCreative();
                // Once ended here, the manager receives no media time for this update.
                return;
            }
        }

        ivaCreativeManager.postMediaTimeUpdate(videoMediaTimeInMs);
    }

    /**
     * If the actionable ad or its interactive creative file is null, this throws
     * NullPointerException.
     */
    private IvaInteractiveCreativeFramework getCreativeFramework(IvaVastExtension ivaVastExtension) {
        return ivaVastExtension.getActionableAd().getInteractiveCreativeFile().getCreativeApiFramework();
    }
}
