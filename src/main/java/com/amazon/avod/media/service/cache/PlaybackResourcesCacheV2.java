/*
 * Keeps a process-wide memory cache of playback resources keyed by PRSV2ResourceRequestKey and
 * fetches from PRS on a miss. Callers go through get, getResources or getValidatedResources; a
 * miss runs PlaybackResourcesCacheLoader, which picks a loader by the key's video material type,
 * sending Feature, Trailer and LiveStreaming to the network loader and External and ValueAdded to
 * a loader that returns absent. Failed loads are stored as Optional.absent like any other value,
 * so they stay cached until evicted, expired or removed. The network loader is also kept in a
 * static field, set while the singleton is built, so that cancelNetworkCall can reach it.
 */
package com.amazon.avod.media.service.cache;

import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.service.PlaybackResourcesValidator;
import com.amazon.avod.media.service.prsv2.ResourceParamsCreatorFactory;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.LifecycleProfilerFactory;
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils;
import com.amazon.avod.playbackresource.PlaybackResourceConfig;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;
import com.amazon.avod.pmet.PmetLifecycleProfilerReporter;
import com.amazon.avod.provider.module.impl.cache.CacheFactory;
import com.amazon.avod.prs.GetCombinedPlaybackResources;
import com.amazon.avod.prs.GetPlaybackResourcesFactory;
import com.amazon.avod.prs.GetPlaybackResourcesPlayerRequest;
import com.amazon.avod.prs.GetPlaybackResourcesV2PlayerRequest;
import com.amazon.avod.prs.PRSV2ResourceRequest;
import com.amazon.avod.prs.PlaybackResourceResponseV2Listener;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cache that uses PRSV2ResourceRequestKey as the cache key. This cache can be used for all resources requests.
 */
public class PlaybackResourcesCacheV2 {

    /**
     * Values are Optional because a Guava cache cannot hold null; absent marks both failed loads
     * and material types that are not fetched here.
     */
    @Nonnull
    protected final LoadingCache<PRSV2ResourceRequestKey, Optional<PlaybackResourcesV2Wrapper>> mCache;
    @Nonnull
    protected final PlaybackResourcesValidator mValidator;

    /**
     * Assigned only in getItemLoaderMap, which runs when SingletonHolder is initialized; until
     * then it is null and cancelNetworkCall does nothing.
     */
    private static PRSv2ResourcesLoaderImpl sMPRSv2ResourcesLoaderImpl;

    public static PlaybackResourcesCacheV2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * INSTANCE is built by JVM class initialization on the first getInstance call, which also runs
     * getItemLoaderMap and sets the static loader; size and time-to-live are read from
     * PlaybackResourceConfig at that moment.
     */
    private static class SingletonHolder {
        private static final PlaybackResourcesCacheV2 INSTANCE =
                new PlaybackResourcesCacheV2(CacheFactory.generateMemoryCache(
                        new PlaybackResourcesCacheConfig(
                                PlaybackResourceConfig.getInstance().getPlayerResourcesCacheSize(),
                                PlaybackResourceConfig.getInstance().getPlayerResourcesCacheToLiveTimeMillis()),
                        new PlaybackResourcesCacheLoader(PlaybackResourcesCacheV2.getItemLoaderMap())),
                        PlaybackResourcesValidator.getInstance());
    }

    /**
     * Package-private so a cache and validator can be supplied directly; an instance made this way
     * does not set the static loader that cancelNetworkCall uses.
     */
    PlaybackResourcesCacheV2(@Nonnull final LoadingCache<PRSV2ResourceRequestKey, Optional<PlaybackResourcesV2Wrapper>> cache,
                             @Nonnull final PlaybackResourcesValidator validator) {
        mCache = Preconditions.checkNotNull(cache, "cache");
        mValidator = Preconditions.checkNotNull(validator, "validator");
    }

    public void load(@Nonnull final PRSV2ResourceRequestKey key) {
        Preconditions.checkNotNull(key, "key");
        // refresh makes the cache loader run for this key even when an entry exists, so it can
        // prefetch or replace an absent result; Guava keeps any old value readable while loading
        // and logs a loading failure instead of throwing it.
        mCache.refresh(key);
    }

    public void put(@Nonnull final PRSV2ResourceRequestKey key, @Nonnull  final PlaybackResourcesV2Wrapper resourcesWrapper) {
        Preconditions.checkNotNull(key, "key");
        Preconditions.checkNotNull(resourcesWrapper, "resourcesWrapper");
        mCache.put(key, Optional.of(resourcesWrapper));
    }
     /**
     * Obtains the resources using PRSv2 client request format. The request will be made to PRS if it is not already
     * cached. This may block until the PRS call is complete.
     *
     * @param key contains all information needed for building the PRS request
     *
     * @return An optional of the PlaybackResourcesV2 for the given key if they exist;
     *         {@link com.google.common.base.Optional Optional.absent()} otherwise.
     */
    @Nonnull
    public Optional<PlaybackResourcesV2> getResources(@Nonnull final PRSV2ResourceRequestKey key) {
        Preconditions.checkNotNull(key, "key");
        // Goes through get, so a miss blocks on the loader; a cached absent from a failed or
        // skipped load yields absent here as well.
        final Optional<PlaybackResourcesV2Wrapper> playbackResourcesV2Wrapper = get(key);
        if (playbackResourcesV2Wrapper.isPresent()) {
            return playbackResourcesV2Wrapper.get().getPlaybackResources();
        } else {
            return Optional.absent();
        }
    }

    /**
     * Gets PlaybackResourcesV2 using {@link #getResources} from cache if not present, get from PRS, validate and return the
     * PlaybackResources.
     * @return all the validated PlaybackResources.
     */
    @Nonnull
    public PlaybackResourcesV2 getValidatedResources(@Nonnull final PRSV2ResourceRequestKey key) throws ContentException {
        Preconditions.checkNotNull(key, "key");
        try {
            // The Optional is handed over as it is, absent included, and the validator decides
            // whether it is usable.
            return mValidator.validatePlayerResourcesV2(key.getTitleId(), get(key));
        } catch (final ContentException e) {
            // A rejected result is removed, so the next request with an equal key loads again
            // instead of receiving the same rejected entry until it expires.
            mCache.invalidate(key);
            throw e;
        }
    }

    /**
     * Get {@link PlaybackResourcesV2Wrapper} from cache only if it is present. See Guava Cache documentation for details.
     */
    @Nonnull
    public Optional<PlaybackResourcesV2Wrapper> getIfPresent(@Nonnull final PRSV2ResourceRequestKey request) {
        Preconditions.checkNotNull(request, "request");
        // Guava returns null for a missing entry and firstNonNull turns it into absent, so absent
        // here means either not cached or cached as a failed or skipped load.
        return MoreObjects.firstNonNull(mCache.getIfPresent(request), Optional.absent());
    }

    /**
     * Get {@link PlaybackResourcesV2Wrapper} from cache, or compute if not present. See Guava Cache documentation for details.
     */
    @Nonnull
    public Optional<PlaybackResourcesV2Wrapper> get(@Nonnull final PRSV2ResourceRequestKey request) {
        Preconditions.checkNotNull(request, "request");
        // getUnchecked fits because PRSv2ResourcesLoaderImpl catches its checked exceptions and
        // returns absent; an unchecked exception thrown while loading comes back wrapped in
        // Guava's UncheckedExecutionException.
        return mCache.getUnchecked(request);
    }

    /**
     * Remove the {@link  PlaybackResourcesV2Wrapper} associated with the given request from the cache.
     */
    public void remove(@Nonnull final PRSV2ResourceRequestKey request) {
        Preconditions.checkNotNull(request, "request");
        mCache.invalidate(request);
    }

    /**
     * Explicitly clear the cache.
     */
    public void clearAll() {
        mCache.invalidateAll();
    }

    /**
     * Attempts to cancel ongoing PRS network call.
     *
     * @param requestKey the resource requestKey
     */
    public void cancelNetworkCall(@Nonnull final PRSV2ResourceRequestKey requestKey) {
        Preconditions.checkNotNull(requestKey, "request");
        if (sMPRSv2ResourcesLoaderImpl != null) {
            sMPRSv2ResourcesLoaderImpl.cancelNetworkCall(requestKey);
        }
    }

    /**
     * Creates one network loader shared by three material types and one no-op loader shared by
     * two, and stores the network loader in the static field as a side effect.
     */
    private static ImmutableMap<VideoMaterialType, PRSv2ResourcesLoader> getItemLoaderMap() {
        sMPRSv2ResourcesLoaderImpl = new PRSv2ResourcesLoaderImpl(GetPlaybackResourcesFactory
                .createNonCachingInstance(new GetPlaybackResourcesPlayerRequest(), new GetPlaybackResourcesV2PlayerRequest()));

        final PRSv2ResourcesLoader noopPRSv2ResourcesLoader = new NoopPRSv2ResourcesLoader();

        return ImmutableMap.<VideoMaterialType, PRSv2ResourcesLoader>builder()
                .put(VideoMaterialType.Feature, sMPRSv2ResourcesLoaderImpl)
                .put(VideoMaterialType.Trailer, sMPRSv2ResourcesLoaderImpl)
                .put(VideoMaterialType.LiveStreaming, sMPRSv2ResourcesLoaderImpl)
                .put(VideoMaterialType.External, noopPRSv2ResourcesLoader)
                .put(VideoMaterialType.ValueAdded, noopPRSv2ResourcesLoader)
                .build();
    }

    /*
     * Cache loader entry point.
     */
    protected  interface PRSv2ResourcesLoader
            extends Function<PRSV2ResourceRequestKey, Optional<PlaybackResourcesV2Wrapper>> {
    }

    /*
     * Cache loader dispatcher.
     */
    private static class PlaybackResourcesCacheLoader
            extends CacheLoader<PRSV2ResourceRequestKey, Optional<PlaybackResourcesV2Wrapper>> {

        private final ImmutableMap<VideoMaterialType, PRSv2ResourcesLoader> mLoadRequestMap;

        private PlaybackResourcesCacheLoader(@Nonnull final ImmutableMap<VideoMaterialType, PRSv2ResourcesLoader> loadRequestMap) {
            mLoadRequestMap = Preconditions.checkNotNull(loadRequestMap, "loadRequestMap");
        }

        @Override
        public Optional<PlaybackResourcesV2Wrapper> load(@Nonnull final PRSV2ResourceRequestKey key) {
            Preconditions.checkNotNull(key, "key");

            // Dispatches on material type: a Trailer key goes to the network loader, a ValueAdded
            // key to the no-op loader and is cached as absent.
            return mLoadRequestMap.get(key.getVideoMaterialType()).apply(key);
        }
    }

    /*
     * No-op loader for {@code VideoMaterialType} items for which PRS requests shouldn't be made
     * at this level (external and value added items).
     */
    static class NoopPRSv2ResourcesLoader implements PRSv2ResourcesLoader{

        @Override
        @Nonnull
        public Optional<PlaybackResourcesV2Wrapper> apply(@Nullable final PRSV2ResourceRequestKey key) {
            // Returning absent rather than null lets the cache store the entry, so these types are
            // cached as empty until removed or expired.
            return Optional.absent();
        }
    }

    /*
     * PRS request implementation, fetches PRS data for a given key.
     */
    static class PRSv2ResourcesLoaderImpl implements PRSv2ResourcesLoader {

        @Nonnull
        private final GetCombinedPlaybackResources mGetCombinedPlaybackResources;
        @Nonnull
        private final AloysiusReportingExtensions mRex;

        PRSv2ResourcesLoaderImpl(@Nonnull final GetCombinedPlaybackResources getCombinedPlaybackResources) {
            this(getCombinedPlaybackResources, AloysiusReportingExtensions.getInstance());
        }

        PRSv2ResourcesLoaderImpl(@Nonnull final GetCombinedPlaybackResources getCombinedPlaybackResources,
                                 @Nonnull final AloysiusReportingExtensions rex) {
            mGetCombinedPlaybackResources = Preconditions.checkNotNull(getCombinedPlaybackResources, "getCombinedPlaybackResources");
            mRex = Preconditions.checkNotNull(rex, "rex");
        }

        @Nonnull
        @Override
        public Optional<PlaybackResourcesV2Wrapper> apply(@Nonnull final PRSV2ResourceRequestKey key) {
            Preconditions.checkNotNull(key, "key");

            // Tracing and lifecycle timing start before the request is built, so the measured time
            // covers building it as well as the network call.
            final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "%s:getPlaybackResourcesV2", this.getClass().getSimpleName());
            final LifecycleProfiler lifecycleProfiler = LifecycleProfilerFactory.createLifecycleProfiler();
            lifecycleProfiler.start(LifecycleProfilerMetrics.FETCH_PLAYBACK_RESOURCES);

            try {
                final PRSV2ResourceRequest request = generatePRSv2Request(key);
                final PlaybackResourcesV2Wrapper playbackResourcesV2Wrapper = mGetCombinedPlaybackResources.get(request);

                // Reported only after a successful fetch; a failure jumps to the catch block and
                // skips this report.
                reportPRSV2ResultsToRex(key);
                return Optional.of(playbackResourcesV2Wrapper);
            } catch (final BoltException | InterruptedException | ExecutionException | TimeoutException | ContentException e) {
                PlayerDLog.exceptionf(e, "PlaybackResourcesCacheV2: exception making call to PRS for %s", key.getTitleId());
            } finally {
                // Runs on success and on failure, so every load attempt ends its trace, reports
                // one FETCH_PLAYBACK_RESOURCES metric pivoted by content type and resets the
                // timer.
                Profiler.endTrace(traceKey);
                lifecycleProfiler.end(LifecycleProfilerMetrics.FETCH_PLAYBACK_RESOURCES);

                final PmetLifecycleProfilerReporter pmetReporter = new PmetLifecycleProfilerReporter();
                lifecycleProfiler.reportMetric(Collections.singletonList(pmetReporter), getContentTypePivot(key));
                lifecycleProfiler.resetTimer();
            }
            return Optional.absent();
        }

        @Nonnull
        private ContentTypePivot getContentTypePivot(@Nonnull  final PRSV2ResourceRequestKey key) {
            Preconditions.checkNotNull(key, "key");

            // Rapid recap takes precedence over live: a live key that also requests RapidRecap
            // reports RECAP, and anything neither recap nor live reports VOD.
            if (key.isRapidRecapRequested()) {
                return ContentTypePivot.RECAP;
            } else if (ContentType.isLive(VideoMaterialTypeUtils.toPlayersContentType(key.getVideoMaterialType()))) {
                return ContentTypePivot.LIVE;
            } else {
                return ContentTypePivot.VOD;
            }
        }

        /*
         * Issues a request to cancel PRS load.
         */
        public void cancelNetworkCall(@Nonnull final PRSV2ResourceRequestKey requestKey) {
            Preconditions.checkNotNull(requestKey, "key");
            final PRSV2ResourceRequest request;
            try {
                // Rebuilds the request through generatePRSv2Request, as apply does, so
                // cancelRequest gets a request built from the same inputs as the one that was
                // sent.
                request = generatePRSv2Request(requestKey);
            } catch (final ContentException e) {
                // If the request cannot be built, nothing is cancelled and the failure is only
                // logged.
                PlayerDLog.warnf("Generating PRSv2 Request failed for %s in PlaybackResourcesCacheV2", requestKey.getTitleId());
                return;
            }
            mGetCombinedPlaybackResources.cancelRequest(request);
        }

        /*
         * Returns a PRS request to be dispatched.
         */
        private PRSV2ResourceRequest generatePRSv2Request(@Nonnull final PRSV2ResourceRequestKey requestKey) throws ContentException {
            Preconditions.checkNotNull(requestKey, "key");

            // Converts between the two ConsumptionType enums: Streaming maps to Streaming and
            // every other value maps to Download.
            final ConsumptionType consumptionType =
                    requestKey.getConsumptionType() == com.amazon.atvplaybackdevice.types.ConsumptionType.Streaming ?
                            ConsumptionType.Streaming :
                            ConsumptionType.Download;
            // The whole key goes to the params creator factory, while the builder below takes only
            // selected fields; session context, validation flag and Autoplay are sent even though
            // equality ignores them, so they come from whichever key caused the load.
            final ResourceParamsCreator prsV2ResourceParamsCreator = ResourceParamsCreatorFactory.buildPRSv2ParamsCreator(requestKey);
            final PlaybackResourceResponseV2Listener playbackResourcesV2Listener = new PlaybackResourceResponseV2Listener(
                    VideoMaterialTypeUtils.toPlayersContentType(requestKey.getVideoMaterialType()));
            return  new PRSV2ResourceRequest.Builder()
                    .titleId(requestKey.getTitleId())
                    .videoMaterialType(requestKey.getVideoMaterialType())
                    .consumptionType(consumptionType)
                    .paramsCreator(prsV2ResourceParamsCreator)
                    .sessionContext(requestKey.getSessionContext())
                    .forValidation(requestKey.isForValidation())
                    .forRapidRecap(requestKey.isRapidRecapRequested())
                    .forAutoPlayRequest(requestKey.isAutoPlayRequested())
                    .shouldDisableHDR(requestKey.shouldDisableHDR())
                    .responseListener(playbackResourcesV2Listener)
                    .build();
        }

        private void reportPRSV2ResultsToRex(@Nonnull final PRSV2ResourceRequestKey key) {
            Preconditions.checkNotNull(key, "key");

            final ContentType contentType = VideoMaterialTypeUtils.toPlayersContentType(key.getVideoMaterialType());

            // Reporting is switched per content type by PlaybackResourcesV2Config; when on, the
            // message is the version and request type names joined by a space, for example "PRSv2
            // PLAYER".
            if (PlaybackResourcesV2Config.getInstance().shouldReportPrsRequestType(contentType)) {
                mRex.report(AloysiusReportingExtensions.REXType.PrsRequest,
                        String.format("%s %s", PRSV2ResourceRequestKey.PrsVersion.PRSv2, key.getRequestType()));
            }
        }
    }
}
