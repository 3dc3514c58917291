/*
 * Loads the customer's subtitle presets from cached playback resources and saves them to disk,
 * chaining a subtitle URL action after itself. call() marks the shared response holder as loading,
 * sets the URL action as next action, then checks connectivity and looks up resources for the
 * title in a forwarding cache, keyed from the plugin context. Presets found are converted, written
 * to disk on a background thread, and the elapsed time is logged with a network source. Every
 * failure path logs the time with a disk source, records any PRS error message, and returns a
 * failed result. The listener setters only forward to the URL action.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.download;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.atvplaybackresource.PRSException;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCache;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheKey;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.subtitle.download.LanguageDownloadListener;
import com.amazon.avod.playbackclient.subtitle.download.LanguageSupportedListener;
import com.amazon.avod.playbackclient.subtitle.download.SubtitlePluginLog;
import com.amazon.avod.playbackclient.subtitle.download.SubtitlePluginResponseHolder;
import com.amazon.avod.playbackresource.PlaybackResourceConfig;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitlePresets;
import com.amazon.video.sdk.avod.playbackclient.utils.ForwardingPlaybackResourcesCachePluginUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Responsible for processing the subtitle presets in the PRS Response.</p>
 */
class SubtitlePresetsAction extends ContentFetcherPluginActionBase {

    /**
     * Metric group and schema for the PRS request counter, incremented on every call that gets
     * past the offline check.
     */
    private static final MinervaEventData EVENT_DATA = new MinervaEventData(MinervaEventData.MetricGroup.PLAYBACK_SUBTITLES,
            MinervaEventData.MetricSchema.PLAYBACK_SUBTITLES_SIMPLE_METRIC_WITH_DTID);

    private final SubtitleUrlAction mUrlAction;
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final PresetSerializer mPresetSerializer;
    private final SubtitlePluginResponseHolder mSubtitlePluginResponseHolder;

    /**
     * Source of playback resources, looked up with a key built from the plugin context.
     */
    private final ForwardingPlaybackResourcesCache mPlaybackResourcesCache;
    /**
     * Combined with a Download consumption type to decide a flag in the cache key; see call().
     */
    private final boolean mShouldOnlyRequestFeatureResources;

    /**
     * Constructs a new action for generating presets
     * @param downloadService The {@link DownloadService} which this action will be associated with
     * @param subtitleResponseHolder The {@link SubtitlePluginResponseHolder}
     */
    SubtitlePresetsAction(@Nonnull final DownloadService downloadService,
                          @Nonnull final SubtitlePluginResponseHolder subtitleResponseHolder) {
        // Production wiring: singletons for the connection manager, cache and resource config, and
        // a URL action sharing the response holder.
        this(new SubtitleUrlAction(downloadService, subtitleResponseHolder),
             NetworkConnectionManager.getInstance(),
             new PresetSerializer(),
             subtitleResponseHolder,
             ForwardingPlaybackResourcesCacheImpl.getInstance(),
             PlaybackResourceConfig.getInstance().shouldOnlyRequestFeatureResources());
    }

    /**
     * Constructs a new action for generating presets
     * @param subtitleUrlAction The {@link SubtitleUrlAction} for downloading subtitles
     * @param networkConnectionManager An instance of the manager able to determine if the
     *                                 device has a data connection.
     * @param presetSerializer The {@link PresetSerializer} for serializing the presets
     * @param subtitleResponseHolder The {@link SubtitlePluginResponseHolder}
     */
    SubtitlePresetsAction(@Nonnull final SubtitleUrlAction subtitleUrlAction,
                          @Nonnull final NetworkConnectionManager networkConnectionManager,
                          @Nonnull final PresetSerializer presetSerializer,
                          @Nonnull final SubtitlePluginResponseHolder subtitleResponseHolder,
                          @Nonnull final ForwardingPlaybackResourcesCache playbackResourcesCache,
                          final boolean shouldOnlyRequestFeatureResources) {
        mUrlAction = Preconditions.checkNotNull(subtitleUrlAction, "subtitleUrlAction");
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mPresetSerializer = Preconditions.checkNotNull(presetSerializer, "presetSerializer");
        mSubtitlePluginResponseHolder = Preconditions.checkNotNull(subtitleResponseHolder, "subtitleResponseHolder");
        mPlaybackResourcesCache = Preconditions.checkNotNull(playbackResourcesCache, "playbackResourcesCache");
        mShouldOnlyRequestFeatureResources = shouldOnlyRequestFeatureResources;
    }

    /**
     * Forwarded, not stored: this action never calls either listener itself.
     */
    public void setLanguageDownloadListener(@Nullable final LanguageDownloadListener listener) {
        mUrlAction.setLanguageDownloadListener(listener);
    }

    public void setLanguageSupportedListener(@Nullable final LanguageSupportedListener listener) {
        mUrlAction.setLanguageSupportedListener(listener);
    }

    @Override
    public ContentPluginActionResult call() throws Exception {
        final ContentFetcherPluginContext context = getPluginContext();
        Preconditions.checkState(context != null, "Must initialize the plugin context");

        // Loading is set before any other step, so every result path below starts from this
        // status.
        mSubtitlePluginResponseHolder.transitionToStatus(PluginLoadStatus.Status.LOADING);
        // Times the whole action; each exit stops it exactly once to log the elapsed milliseconds.
        final Stopwatch allPresetActionsStopWatch =
                Stopwatch.createStarted(Tickers.androidTicker());

        final SubtitlePluginLog.Builder subtitleLogBuilder = mSubtitlePluginResponseHolder.getSubtitleLogBuilder();
        subtitleLogBuilder.withAsin(context.getTitleId());

        // The URL action is initialized and chained before the offline check, so it is already the
        // next action on every return, failures included.
        mUrlAction.init(context);
        setNextAction(mUrlAction);

        // Offline exits before the cache lookup and the request counter; no resources exist yet,
        // so null is passed for error logging.
        if (!mNetworkConnectionManager.hasDataConnection()) {
            return getFailureResult("Subtitle presets could not download because device is offline",
                    subtitleLogBuilder,
                    allPresetActionsStopWatch,
                    null);
        }

        // True only when the config limits requests to feature resources and this playback is a
        // download; the flag goes into the cache key built below.
        final boolean downloadZeroBitrateTrackInPRS =
                mShouldOnlyRequestFeatureResources
                && getPluginContext().getConsumptionType() == ConsumptionType.Download;

        final ForwardingPlaybackResourcesCacheKey playbackResourcesCacheKey =
                ForwardingPlaybackResourcesCachePluginUtil.INSTANCE.buildPlaybackResourcesCacheKeyFromPluginContext(
                        getPluginContext(), downloadZeroBitrateTrackInPRS);

        PlaybackResourcesInterface playbackResourcesInterface =
                mPlaybackResourcesCache.getResources(playbackResourcesCacheKey);

        // Counted before the result is checked, so misses and errors are counted too.
        Profiler.incrementCounter("PRSRequest:SubtitlePresetsAction", EVENT_DATA);
        // All three checks must pass: resources present, no error, and presets present; anything
        // else takes the final else branch, which passes the resources along for error logging.
        if (playbackResourcesInterface !=  null && !playbackResourcesInterface.hasError() && playbackResourcesInterface.getSubtitlePresets().isPresent()) {
            final SubtitlePresets subtitlePresets = SubtitlePresets.convertGetPresetsOutput(playbackResourcesInterface.getSubtitlePresets().get());
            // Conversion can still yield null, which fails without PRS error details.
            if (subtitlePresets == null) {
                return getFailureResult("Failed retrieving the customers subtitle presets, No Subtitle Presets in" +
                                "PRS Response",
                        subtitleLogBuilder,
                        allPresetActionsStopWatch,
                        null);
            } else {
                // Only queues the write; the success log and result below neither wait for it nor
                // depend on its outcome.
                savePresetsToDisk(subtitlePresets);

                // Network source marks presets taken from the PRS response.
                subtitleLogBuilder.withPresetActionStatus(PluginLoadStatus.Source.NETWORK,
                        allPresetActionsStopWatch.stop().elapsed(TimeUnit.MILLISECONDS));

                PlayerDLog.logf("DWNLD_SDK SubtitlePresetsAction Retrieved the customers subtitle presets");
                return createSuccessfulResult("Retrieved the customers subtitle presets");
            }
        } else {
            return getFailureResult("Failed retrieving the customers subtitle presets, PRS unreachable or No Subtitle" +
                            " Presets in PRS Response.",
                    subtitleLogBuilder,
                    allPresetActionsStopWatch,
                    playbackResourcesInterface);
        }

    }

    /**
     * Shared exit for failures. A PRS error is recorded only when resources were passed, carry an
     * error, and that error has a message. The elapsed time is logged under the disk source; the
     * stopwatch is stopped here, and Guava's Stopwatch throws if stopped twice, so each path must
     * reach this at most once.
     */
    @Nonnull
    private ContentPluginActionResult getFailureResult(@Nonnull final String errorMessage,
            @Nonnull final SubtitlePluginLog.Builder subtitleLogBuilder,
            @Nonnull final Stopwatch allPresetActionsStopWatch,
            @Nullable final PlaybackResourcesInterface playbackResourcesInterface) {
        PRSException error = null;
        if (playbackResourcesInterface != null) {
            error = playbackResourcesInterface.getError().orNull();
        }
        if (error != null && error.message.isPresent()) {
            subtitleLogBuilder.withPresetActionPRSError(error);
        }
        subtitleLogBuilder.withPresetActionStatus(PluginLoadStatus.Source.DISK,
                allPresetActionsStopWatch.stop().elapsed(TimeUnit.MILLISECONDS));

        PlayerDLog.errorf("DWNLD_SDK %s", errorMessage);
        return createFailedResult(errorMessage);
    }

    /**
     * Each call builds its own single-thread executor and submits one write task to it.
     */
    private void savePresetsToDisk(final SubtitlePresets subtitlePresets) {
        // A dedicated pool with exactly 1 thread, so that writes are serialized and the
        // number of threads created here stays bounded
        final ExecutorService executor = ExecutorBuilder.newBuilderFor(this, "SerializeToDisk")
                .withFixedThreadPoolSize(1)
                .build();

        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!mPresetSerializer.savePresetsToDisk(subtitlePresets)) {
                        // A failed save is only logged
                        PlayerDLog.warnf("DWNLD_SDK Unable to save subtitle presets to disk");
                        return;
                    } else {
                        PlayerDLog.logf("DWNLD_SDK Finished saving customer's subtitle presets");
                    }
                }
            });
        } finally {
            // shutdown lets the submitted task finish but refuses new ones, so the pool's thread
            // ends after the write; being in finally, it runs even if submission throws.
            executor.shutdown();
        }
    }

}
