/*
 * Keeps one SIMID ad-clip player per ad id, created at preload and removed at end, and tracks
 * which of them is playing. A normal flow is preloadCreative, then optionally
 * setCreativeStartTimeAndDuration, then startCreative, then endCreative or unloadCreative.
 * Preloading needs the IVA web container to have loaded; initializeWebView starts that load, and
 * the JS handler reports its status. Callers pass times in milliseconds, players hold them in
 * seconds, and the start and end getters convert back. Live eventing is told when a player starts,
 * when it ends and on each media time update.
 */
package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.api.internal.AdInfoNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaInteractiveCreativeFramework;
import com.amazon.avod.media.ads.internal.AdErrorReporter;
import com.amazon.avod.media.ads.internal.AdReportingUtils;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.iva.IVAPmetMetric;
import com.amazon.avod.playback.session.AmazonVideoPlayer;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidPlayer;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidPlayerFactory;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidState;
import com.amazon.avod.playback.session.iva.simid.IvaAloysiusMetric.IvaCounterMetric;
import com.amazon.avod.playback.session.iva.simid.IvaContainerLoadStatus;
import com.amazon.avod.playback.session.iva.simid.IvaContainerLoadStatusListener;
import com.amazon.avod.playback.session.iva.simid.IvaEventReporter;
import com.amazon.avod.playback.session.iva.simid.message.CreativeInitParams;
import com.amazon.avod.playback.session.iva.simid.message.EndCreativeCode;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * Manages the lifecycle of IvaJSIDFCreative objects, for example handling the
 * preloading or unloading of Creatives for the next ad in a stream.
 */
public class IvaJSIDFCreativeManager implements IvaCreativeManagerBase {
    /**
     * Null until initializeWebView first runs; after that it is written both by the container
     * listener and by the refresh in canPreload.
     */
    protected final AtomicReference<IvaContainerLoadStatus> mIVAContainerLoadStatus = new AtomicReference<>();
    private final AdHttpClient mAdHttpClient;
    private final VideoPlayer mVideoPlayer;
    private final AdErrorReporter mAdErrorReporter;
    private final AdClipSimidPlayerFactory mAdClipSimidPlayerFactory;
    private final IvaEventReporter mIvaEventReporter;
    private final IvaLiveEventing mIVALiveEventing;
    // thread-safe objects
    private final ConcurrentHashMap<String, AdClipSimidPlayer> mAdIdSimidPlayerMap;
    // the AdClipSimidPlayer currently being played
    private final AtomicReference<AdClipSimidPlayer> mCurrentSimidPlayer;

    /**
     * Every dependency is required; Preconditions throws NullPointerException for a null argument
     * before any field is used.
     */
    public IvaJSIDFCreativeManager(
            @Nonnull final VideoPlayer videoPlayer,
            @Nonnull final IvaEventReporter ivaEventReporter,
            @Nonnull final AdErrorReporter adErrorReporter,
            @Nonnull final AdClipSimidPlayerFactory adClipSimidPlayerFactory,
            @Nonnull final IvaLiveEventing ivaLiveEventing,
            @Nonnull final AdHttpClient adHttpClient) {
        mAdHttpClient = Preconditions.checkNotNull(adHttpClient, "adErrorReporter can't be null");
        mVideoPlayer = Preconditions.checkNotNull(videoPlayer, "videoPlayer can't be null");
        mAdErrorReporter = Preconditions.checkNotNull(adErrorReporter, "adErrorReporter can't be null");
        mAdClipSimidPlayerFactory = Preconditions.checkNotNull(adClipSimidPlayerFactory, "adClipSimidPlayerFactory can't be null");
        mIvaEventReporter = Preconditions.checkNotNull(ivaEventReporter, "ivaEventReporter can't be null");
        mIVALiveEventing = Preconditions.checkNotNull(ivaLiveEventing, "ivaLiveEventing can't be null");
        mAdIdSimidPlayerMap = new ConcurrentHashMap<>();
        mCurrentSimidPlayer = new AtomicReference<>();
    }

    /**
     * Builds a new IvaLiveEventing and an ad HTTP client configured from the global AdsConfig
     * instance.
     */
    public IvaJSIDFCreativeManager(
            @Nonnull final VideoPlayer videoPlayer,
            @Nonnull final IvaEventReporter ivaEventReporter,
            @Nonnull final AdErrorReporter adErrorReporter,
            @Nonnull final AdClipSimidPlayerFactory adClipSimidPlayerFactory) {
        this(videoPlayer, ivaEventReporter, adErrorReporter, adClipSimidPlayerFactory, new IvaLiveEventing(),
                AdReportingUtils.getInstance().createAdHttpClient(AdsConfig.getInstance()));
    }

    public void initializeWebView() {
        // compareAndSet from null lets only the first call start the web view, even when calls run
        // concurrently; later calls do nothing even if that load failed.
        if (mIVAContainerLoadStatus.compareAndSet(null, IvaContainerLoadStatus.PENDING_LOAD)) {
            PlayerDLog.logf("IvaJSIDFCreativeManager: Initializing IVAContainerStatus");
            // Each status the container reports replaces the stored one, so the field holds the
            // latest update.
            final IvaContainerLoadStatusListener containerLoadStatusListener = (final IvaContainerLoadStatus status) -> {
                PlayerDLog.devf("IvaJSIDFCreativeManager: IVAContainerStatus updated to %s", status);
                mIVAContainerLoadStatus.set(status);
            };
            mVideoPlayer.getPlaybackExperienceController().initializeIVAWebView(containerLoadStatusListener);
        }
    }

    /**
     * Delegates to a non-premature endCreative, which removes the ad's player from the map; a
     * player that is not current is dropped without its own endCreative being called.
     */
    @Override
    public void unloadCreative(final String adId) {
        // end but not premature
        endCreative(adId, false);
    }

    @Override
    public boolean preloadCreative(final String adId, final IvaVastExtension ivaVastExtension,
            long startTime, long creativeDuration) {
        // Any Throwable raised during preload is counted as CREATIVE_PRELOAD_ERROR, and the method
        // falls through to return false.
        try {
            PlayerDLog.devf("IVACreativeManager.preloadCreative: start preload  adId: %s", adId);
            final CreativeInitParams creativeParams = CreativeInitParams.fromIVAVastExtension(ivaVastExtension,
                    mIvaEventReporter);
            //trying to get SimidJSHandler from PEC
            final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = getSimidJSHandler();
            // A failed precondition, such as a container that has not finished loading or an id
            // already preloaded, is counted as CREATIVE_PRELOAD_DELAYED rather than as an error.
            if (!canPreload(adId, creativeParams, adClipSimidCreativeJSHandler)) {
                PlayerDLog.logf("IvaJSIDFCreativeManager.preloadCreative: can not preload Creative adId: %s", adId);
                mIvaEventReporter.reportCreativeEvent(IvaCounterMetric.CREATIVE_PRELOAD_DELAYED);
                return false;
            }

            // Times are converted from milliseconds to seconds, for example 90500 ms becomes 90.5.
            final AdClipSimidPlayer adClipSimidPlayer = getAdClipSimidPlayer
                    (adId, creativeParams, convertToSeconds(startTime), convertToSeconds(creativeDuration));
            // A null from the factory never gets here, because ConcurrentHashMap rejects null
            // values and throws into the catch below; null here only means no player was mapped
            // when the map was read back.
            if (adClipSimidPlayer != null) {
                PlayerDLog.logf("IvaJSIDFCreativeManager.preloadCreative: do preload  adId: %s", adId);
                adClipSimidPlayer.preloadCreative(adClipSimidCreativeJSHandler);
                return true;
            } else {
                mIvaEventReporter.reportCreativeEvent(IvaCounterMetric.CREATIVE_PRELOAD_ERROR);
                PlayerDLog.warnf("IvaJSIDFCreativeManager.preloadCreative: cannot preload adId: %s", adId);
                return false;
            }
        } catch (final Throwable ex) {
            mIvaEventReporter.reportCreativeEvent(IvaCounterMetric.CREATIVE_PRELOAD_ERROR);
            PlayerDLog.errorf("IvaJSIDFCreativeManager.preloadCreative failed with error: %s", ex.getMessage());
        }

        return false;
    }


    /**
     * Prefers the handler held by the playback experience controller when that controller is an
     * AmazonVideoPlayer, and otherwise asks the video player; the result may be null, which
     * canPreload rejects.
     */
    private AdClipSimidCreativeJSHandler getSimidJSHandler() {

        if (mVideoPlayer.getPlaybackExperienceController() instanceof AmazonVideoPlayer)
        {
            return ((AmazonVideoPlayer) mVideoPlayer.getPlaybackExperienceController()).getAdClipSimidCreativeJSHandler();
        }
        else {
            return mVideoPlayer.getAdClipSimidCreativeJSHandler();
        }
    }

    @Override
    public boolean startCreative(final String adId) {
        PlayerDLog.devf("IvaJSIDFCreativeManager.startCreative: start startCreative adId: %s", adId);

        //make sure Creative already preloaded
        final AdClipSimidPlayer simidPlayer = mAdIdSimidPlayerMap.get(adId);
        // Only ads that already have a player in the map can start, so preloadCreative must have
        // succeeded first.
        if (null == simidPlayer) {
            PlayerDLog.warnf("IvaJSIDFCreativeManager.startCreative: creative for %s doesn't exist", adId);
            return false;
        }

        final AdClipSimidPlayer previousSimidPlayer = mCurrentSimidPlayer.get();
        if (previousSimidPlayer != null) {
            //no need to continue if this is start ad more than once.
            if (previousSimidPlayer == simidPlayer) {
                PlayerDLog.warnf("IvaJSIDFCreativeManager.startCreative: AdClipSimidPlayer(%s)  was started more than once", adId);
                return false;
            }
            // A different current player is ended first, which removes it from the map and clears
            // the current slot.
            endCreative(previousSimidPlayer.getAdId(), /*premature*/ false);
            PlayerDLog.warnf("IvaJSIDFCreativeManager.startCreative: oldAdClipSimidPlayer(%s) was not ended properly when starting %s", previousSimidPlayer.getAdId(), adId);
        }

        // The player becomes current before the checks below, so a player that fails them stays
        // current and mapped until endCreative or another startCreative clears it.
        mCurrentSimidPlayer.set(simidPlayer);

        //make sure that we don't start the Creative
        if (simidPlayer.getAdDuration() <= 0.0) {
            // Duration is in seconds, set at preload or by setCreativeStartTimeAndDuration; for
            // example, a duration of 0 ms arrives here as 0.0 and is rejected with both a metric
            // and an error code.
            PlayerDLog.warnf("IvaJSIDFCreativeManager.startCreative: invalid duration (%.2f ms) for ad %s", simidPlayer.getAdDuration(), adId);
            simidPlayer.reportMetrics(IVAPmetMetric.CREATIVE_START_FAILURE, IvaCounterMetric.CREATIVE_START_FAILURE);
            simidPlayer.reportErrors(IVAErrorCode.AD_CLIP_START_FAILED);
            return false;
        }

        // Any state other than PRELOAD_SUCCEEDED, such as a preload still in progress, fails the
        // start with a metric only and no error code.
        if (simidPlayer.getAdClipState() != AdClipSimidState.PRELOAD_SUCCEEDED) {
            PlayerDLog.warnf("IvaJSIDFCreativeManager.startCreative: expected state for %s is PRELOAD_SUCCEED, but got %s", adId, simidPlayer.getAdClipState());
            simidPlayer.reportMetrics(IVAPmetMetric.CREATIVE_START_FAILURE, IvaCounterMetric.CREATIVE_START_FAILURE);
            return false;
        }

        PlayerDLog.logf("IvaJSIDFCreativeManager.startCreative: do startCreative adId: %s", adId);
        // The player starts before live eventing posts media-playing for it.
        simidPlayer.startCreative();
        mIVALiveEventing.postMediaPlaying(simidPlayer);
        return true;
    }

    @Override
    public boolean endCreative(final String adId, boolean premature) {
        PlayerDLog.devf("IvaJSIDFCreativeManager.endCreative: for adId: %s", adId);

        //make sure Creative already preloaded
        final AdClipSimidPlayer simidPlayer = mAdIdSimidPlayerMap.remove(adId);
        // An unknown id, or one that was already ended or unloaded, is counted in the error
        // tracker.
        if (null == simidPlayer) {
            PlayerDLog.warnf("IvaJSIDFCreativeManager.endCreative: AdClipSimidPlayer for %s doesn't exist", adId);
            mIvaEventReporter.reportIVAErrorTrackerMetric(IvaCounterMetric.CREATIVE_ENDED_WITH_NULL_AD_CLIP_PLAYER);
            return false;
        }


        // only the current player is ended
        if (!mCurrentSimidPlayer.compareAndSet(simidPlayer, null)) {
            // Reaching here means the removed player was not current; it is discarded without
            // being told to end.
            final AdClipSimidPlayer currentSimidPlayer = mCurrentSimidPlayer.get();
            PlayerDLog.warnf("IvaJSIDFCreativeManager.endCreative: AdClipSimidPlayer(%s) was ended without being current player(%s)", adId,
                    currentSimidPlayer != null ? currentSimidPlayer.getAdId() : "<NULL>");
            mIvaEventReporter.reportIVAErrorTrackerMetric(IvaCounterMetric.CREATIVE_ENDED_WITH_INCORRECT_AD_CLIP_PLAYER);
            return false;
        }

        // The premature flag does not change this path: live eventing posts media-ended first,
        // then the player is closed with AUTO_CLOSE.
        mIVALiveEventing.postMediaEnded(simidPlayer);
        PlayerDLog.devf("IvaJSIDFCreativeManager.endCreative: doEnd endCreative adId: %s, with status %s", adId, simidPlayer.getAdClipState());
        simidPlayer.endCreative(EndCreativeCode.AUTO_CLOSE);
        return true;
    }

    @Override
    public void setCreativeStartTimeAndDuration(final String adId, long startTime, long duration) {
        //make sure ADPlayer already preloaded
        final AdClipSimidPlayer simidPlayer = mAdIdSimidPlayerMap.get(adId);
        if (null == simidPlayer) {
            PlayerDLog.warnf("IvaJSIDFCreativeManager.setSimidAdStartAndDuration: creative for %s doesn't exist", adId);
            return;
        }

        final double adStartTime = convertToSeconds(startTime);
        final double adDuration = convertToSeconds(duration);

        PlayerDLog.logf("IvaJSIDFCreativeManager.setSimidAdStartAndDuration: creative for %s with startTime %,.2f, duration: %,.2f", adId, adStartTime, adDuration);
        simidPlayer.setAdStartTime(adStartTime);
        simidPlayer.setAdDuration(adDuration);
    }

    @Override
    public IvaInteractiveCreativeFramework getCreativeFrameWork(final String creativeId) {
    	// Returns JS_IDF for every creativeId.
    	return IvaInteractiveCreativeFramework.JS_IDF;
    }

    /**
     * Returns null when no player is current.
     */
    public AdClipSimidPlayer getCurrentSimidPlayer() {
        return mCurrentSimidPlayer.get();
    }

    /**
     * Get or create the AdClipSimidPlayer
     *
     * @param adId Ad Id
     */
    private AdClipSimidPlayer getAdClipSimidPlayer(@Nonnull final String adId, @Nonnull final CreativeInitParams creativeParams,
                                                   double adStartTime, double adDuration) {
        // If two threads both see no player, both may build one, but putIfAbsent keeps the first
        // and the final get returns the stored player to both.
        if (null == mAdIdSimidPlayerMap.get(adId)) {
            final AdInfoNode adInfoNode = new AdInfoNode(
                    mAdHttpClient,
                    false, adId);
            mAdIdSimidPlayerMap.putIfAbsent(adId, mAdClipSimidPlayerFactory.
                    createSimidPlayer(creativeParams, adInfoNode, mAdErrorReporter, adStartTime, adDuration));
        }
        return mAdIdSimidPlayerMap.get(adId);
    }

    /**
     * Check to make sure the AdClipSimidPlayer is preloadable
     */
    private boolean canPreload(@Nonnull final String adId, final CreativeInitParams creativeParams, final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler) {
        // A null creativeParams comes from CreativeInitParams.fromIVAVastExtension and ends the
        // preload attempt.
        if (null == creativeParams) {
            PlayerDLog.warnf("IvaJSIDFCreativeManager.preloadCreative: failed for adId: %s, IVA VAST extension not available or device is part of blocked list", adId);
            return false;
        } else {
            PlayerDLog.devf("IvaJSIDFCreativeManager.preloadCreative: Create IVACreative with params %s", creativeParams);
        }

        // A null handler from getSimidJSHandler means no container is available to load the
        // creative into.
        if (null == adClipSimidCreativeJSHandler) {
            PlayerDLog.warnf("IvaJSIDFCreativeManager.preloadCreative: failed for adId: %s, container JS handler is null", adId);
            return false;
        }
        // refresh the container load status from the JS handler
        mIVAContainerLoadStatus.set(adClipSimidCreativeJSHandler.getContainerLoadStatus());
        // The refreshed value from the handler overrides whatever the listener set; null,
        // PENDING_LOAD or any status other than SUCCEEDED rejects the preload.
        if (IvaContainerLoadStatus.SUCCEEDED != mIVAContainerLoadStatus.get()) {
            PlayerDLog.warnf("IvaJSIDFCreativeManager.preloadCreative: failed for adId: %s, invalid container load status: %s",
                    adId, String.valueOf(mIVAContainerLoadStatus.get()));
            return false;
        }

        // A repeated preload is rejected, so an existing player, possibly current, is never
        // replaced.
        if (mAdIdSimidPlayerMap.containsKey(adId)) {
            PlayerDLog.warnf("IvaJSIDFCreativeManager.preloadCreative: adId %s already preloaded", adId);
            return false;
        }

        return true;
    }

    @Override
    public Optional<Long> getCurrentIvaEndTimeInMilliseconds() {
        // Absent when nothing is current; otherwise the player's end time in seconds is converted,
        // for example 12.3456 s becomes 12345 ms.
        final AdClipSimidPlayer simidPlayer = mCurrentSimidPlayer.get();
        if (simidPlayer == null) {
            return Optional.absent();
        }
        return Optional.of(convertToMilliSeconds(simidPlayer.getAdEndTimeInSeconds()));

    }

    @Override
    public Optional<Long> getCurrentIvaStartTimeInMilliseconds() {
        // Same lookup as the end time, using the player's start time in seconds.
        final AdClipSimidPlayer simidPlayer = mCurrentSimidPlayer.get();
        if (simidPlayer == null) {
            return Optional.absent();
        }
        return Optional.of(convertToMilliSeconds(simidPlayer.getAdStartTimeInSeconds()));
    }

    @Override
    public void postMediaTimeUpdate(long currentPositionMillis) {
        // The current player may be null here; it is passed on as is.
        mIVALiveEventing.postMediaTimeUpdate(getCurrentSimidPlayer(), currentPositionMillis);
    }

    private long convertToMilliSeconds(double inSeconds) {
        // The cast truncates toward zero, so fractions of a millisecond are dropped.
        return (long) (inSeconds * 1000.0);
    }

    private double convertToSeconds(long inMilliSeconds) {
        // Divides by 1000.0 so fractional seconds are kept, for example 1500 ms gives 1.5.
        return (inMilliSeconds / 1000.0);
    }
}
