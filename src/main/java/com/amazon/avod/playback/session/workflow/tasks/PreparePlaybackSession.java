/*
 * Prepares the playback session context before playback starts. execute records start metrics and
 * micro-trace timing, then installs a lazily memoized cache-record lookup when stored assets may
 * be used. It rewrites the VideoSpecification for device audio support and autoplay policy and
 * stores it back in the context. Finally it posts the initial loading event with the adjusted spec
 * and records whether the title is an offline download. PrepareLicense reads that download to
 * decide whether to query the cache for an offline key and whether to report license errors to the
 * download manager.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleTimerMetric;
import com.amazon.avod.playback.event.playback.InitialLoadingEvent;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.session.PlaybackSession;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;

/** Prepares the playback session. */
public class PreparePlaybackSession extends SimpleTask {
    /**
     * Metric descriptor shared by all instances for the TTFF start-timestamp metric reported at
     * the top of execute.
     */
    private static final MinervaEventData EVENT_DATA = new MinervaEventData(
            MinervaEventData.MetricGroup.PLAYBACK_TTFF,
            MinervaEventData.MetricSchema.PLAYBACK_TTFF_SIMPLE_METRIC_WITH_DTID
    );
    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;

    private final PlaybackConfig mPlaybackConfig;
    /**
     * Assigned in both constructors and checked for null there.
     */
    private AloysiusMicroTraceReporter mAloysiusMicroTraceReporter;

    /**
     * Creates a new instance.
     *
     * @param playbackSession Instance being prepared
     */
    public PreparePlaybackSession(@Nonnull final PlaybackSession playbackSession,
                                  @Nonnull final EventBus eventBus,
                                  @Nonnull final ExceptionCallback exceptionCallback) {

        // Delegates with the shared PlaybackConfig.INSTANCE and with the custom metrics reporter
        // taken from the session's resources.
        this(playbackSession.getResources(),
                playbackSession.getContext(),
                eventBus,
                exceptionCallback,
                PlaybackConfig.INSTANCE,
                playbackSession.getResources().getMediaEventReporters().getAloysiusCustomMetricsReporter());
    }

    /**
     * Same as the seven-argument constructor, except that the micro-trace reporter is read from
     * playbackSessionResources.
     */
    PreparePlaybackSession(@Nonnull final PlaybackSessionResources playbackSessionResources,
                           @Nonnull final PlaybackSessionContext playbackSessionContext,
                           @Nonnull final EventBus eventBus,
                           @Nonnull final ExceptionCallback callback,
                           @Nonnull final PlaybackConfig playbackConfig,
                           @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {
        super(eventBus, callback, aloysiusCustomMetricsReporter);
        mPlaybackSessionResources = Preconditions.checkNotNull(playbackSessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mAloysiusMicroTraceReporter = Preconditions.checkNotNull(
                playbackSessionResources.getMediaEventReporters().getAloysiusMicroTraceReporter(), "aloysiusMicroTraceReporter");
    }

    /**
     * Constructor that takes an explicit Aloysius Micro Trace Reporter.
     *
     * @param playbackSessionResources The playback session resources
     * @param playbackSessionContext The playback session context
     * @param eventBus The event bus
     * @param callback Exception callback
     * @param playbackConfig the playback config
     * @param aloysiusCustomMetricsReporter Aloysius metrics reporter
     * @param aloysiusMicroTraceReporter Aloysius micro trace reporter
     */
    PreparePlaybackSession(@Nonnull final PlaybackSessionResources playbackSessionResources,
                           @Nonnull final PlaybackSessionContext playbackSessionContext,
                           @Nonnull final EventBus eventBus,
                           @Nonnull final ExceptionCallback callback,
                           @Nonnull final PlaybackConfig playbackConfig,
                           @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter,
                           @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter) {
        super(eventBus, callback, aloysiusCustomMetricsReporter);
        mPlaybackSessionResources = Preconditions.checkNotNull(playbackSessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mAloysiusMicroTraceReporter = Preconditions.checkNotNull(aloysiusMicroTraceReporter, "aloysiusMicroTraceReporter");
    }

    @Override
    protected void execute() throws MediaException {
        // Reports the current wall-clock time under a fixed metric name, marking when this step
        // began.
        Profiler.reportTimerMetric(
                new SimpleTimerMetric(
                        "DAG-PreparePlaybackSession-StartTimestamp",
                        System.currentTimeMillis(),
                        0L,
                        EVENT_DATA
                )
        );
        if (null != mAloysiusMicroTraceReporter) {
            mAloysiusMicroTraceReporter.onMicroTraceEventStart(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PreparePlaybackSession,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PlayerInit, null, null);
        }
        mPlaybackSessionResources.getLifecycleProfiler().start(LifecycleProfilerMetrics.DAG_PREPARE);

        VideoSpecification videoSpec = mPlaybackSessionContext.getVideoSpec();
        // Stored assets are skipped only when the spec asks for it and the config allows disabling
        // the cache. For example, doNotUseStoredAssets true with canDisableCache false still gives
        // useStoredAssets true.
        final boolean useStoredAssets = !(videoSpec.doNotUseStoredAssets() && mPlaybackConfig.canDisableCache());
        final PlaybackEventTransport transport = mPlaybackSessionResources.getPlaybackEventTransport();

        // Embedded playback, or a spec that skips stored assets, leaves no cache-record supplier
        // set in the context.
        if (!videoSpec.isEmbedded() && useStoredAssets) {
            // The lambda captures this final copy because videoSpec is reassigned below and so
            // cannot be captured. The query therefore uses the spec before the audio and quality
            // adjustments.
            final VideoSpecification cacheQueryVideoSpec = videoSpec;
            Supplier<CacheRecord> cacheRecord = () -> {
                return mPlaybackSessionResources.getCacheManager().queryFor(cacheQueryVideoSpec, true);
            };

            // Suppliers.memoize defers the cache query until the first get, runs it at most once
            // and returns that record on every later call.
            mPlaybackSessionContext.setCacheRecordSupplier(Suppliers.memoize(cacheRecord));

        }

        // Only non-stereo requests are adjusted. A device without Dolby Digital Plus support
        // always falls back to stereo, while on a supported device only autoplay requests change,
        // according to config. A stereo autoplay request therefore keeps its media quality.
        if (videoSpec.getAudioFormat() != AudioFormat.STEREO) {
            if (!mPlaybackSessionResources.getPlaybackSupportEvaluator().isDolbyDigitalPlusSupported(null)) {
                PlayerDLog.warnf("Requested AC-3 (Dolby 5.1) audio not supported by this device.  Falling back to STEREO.");
                videoSpec = VideoSpecification.newBuilder(videoSpec).setAudioFormat(AudioFormat.STEREO).build();
            } else if (videoSpec.isAutoPlayRequest()) {
                final VideoSpecification.Builder builder = VideoSpecification.newBuilder(videoSpec);

                if (mPlaybackConfig.shouldDisableDolbyForAutoPlay()) {
                    PlayerDLog.warnf("Requested AC-3 (Dolby 5.1) audio disabled for autoplay. Falling back to STEREO.");
                    builder.setAudioFormat(AudioFormat.STEREO);
                }
                if (mPlaybackConfig.shouldLowerQualityOnAutoPlay()) {
                    // The autoplay quality is read from the resources' playback config, not from
                    // mPlaybackConfig.
                    final MediaQuality autoPlayMediaQuality = mPlaybackSessionResources.getPlaybackConfig().getMediaQualityForAutoPlay();
                    PlayerDLog.warnf(String.format("Setting media quality to %s for autoplay from %s",
                            autoPlayMediaQuality, videoSpec.getMediaQuality()));
                    builder.setMediaQuality(autoPlayMediaQuality);
                }
                videoSpec = builder.build();
            }
        }

        // Stores the adjusted spec so that later reads of the context see the stereo or quality
        // changes, including the download lookup below.
        mPlaybackSessionContext.setVideoSpec(videoSpec);

        // Post the InitialLoadingEvent only after the new videoSpec is known
        mPlaybackSessionResources.getEventReporter().bindForPlayback(transport);
        transport.postEvent(new InitialLoadingEvent(videoSpec.getStartTime(), videoSpec.getTitleId()));

        videoSpec = mPlaybackSessionContext.getVideoSpec();
        // Looks up an offline download that matches the adjusted spec and the session context.
        final Optional<PVDownloadPlayerShim> downloadOptional =
                mPlaybackSessionResources.getDownloadManager().getOfflineDownloadIfPresent(
                        videoSpec, mPlaybackSessionContext.getVideoOptions().getSessionContext());

        // Setting null when nothing is found makes the context's download always reflect this
        // lookup. With null, PrepareLicense may query the cache for an offline key and does not
        // report license errors to the download manager.
        if (downloadOptional.isPresent()) {
            final PVDownloadPlayerShim download = downloadOptional.get();
            mPlaybackSessionContext.setDownload(download);
        } else {
            mPlaybackSessionContext.setDownload(null);
        }
    }
}
