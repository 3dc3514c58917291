/*
 * Builds a VideoPlaybackEngine for each playback from collaborators the factory keeps for its
 * whole life and from reporters passed in on each call. createVideoPlaybackEngine asks the
 * renderer scheme controller for a scheme matching the renderer type and DRM scheme. It reports
 * that choice to the player or device reporter, creates the renderer, and attaches a lifecycle
 * reporter. It then passes everything to the engine constructor. Every engine from one factory
 * shares the same profiler, event transport, playback config and decryption context factory. The
 * nested reporter turns renderer start, end and error callbacks into a PlaybackStartup Decode
 * micro-trace and, when configured, a playback start event.
 */
package com.amazon.avod.playback.smoothstream.fsm;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.DrmDecryptionContextFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDeviceReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerHeuristicReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerReporter;
import com.amazon.avod.media.playback.support.RendererLifecycleReporter;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.playback.AVSyncDebugReporter;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates {@link VideoPlaybackEngine} instances.
 */
public class VideoPlaybackEngineFactory {

    @Nonnull
    private final MediaProfiler mProfiler;
    @Nonnull
    private final BaseDrmSystem mDrmSystem;
    @Nonnull
    private final PlaybackConfig mPlaybackConfig;
    @Nonnull
    private final PlaybackEventTransport mEventTransport;
    @Nonnull
    private final DrmDecryptionContextFactory mDecryptContextFactory;
    @Nonnull
    private final RendererSchemeController mRendererSchemeController;
    @Nonnull
    private final AloysiusConfig mAloysiusConfig;

    /**
     * Constructs a new instance.
     *
     * @param profiler MediaProfiler to use for profiling
     * @param drmSystem {@link BaseDrmSystem} used for content decryption.
     * @param eventTransport {@link PlaybackEventTransport} to send events to
     */
    public VideoPlaybackEngineFactory(@Nonnull final MediaProfiler profiler,
                                      @Nonnull final BaseDrmSystem drmSystem,
                                      @Nonnull final PlaybackEventTransport eventTransport,
                                      @Nonnull final RendererSchemeController rendererSchemeController) {
        mProfiler = Preconditions.checkNotNull(profiler, "profiler");

        mDrmSystem = Preconditions.checkNotNull(drmSystem, "drmSystem");
        // The playback config is the process-wide singleton, not a constructor argument, so it
        // cannot be swapped per factory.
        mPlaybackConfig = PlaybackConfig.INSTANCE;
        mEventTransport = Preconditions.checkNotNull(eventTransport, "eventTransport");

        // Built once from the DRM system, so every engine this factory creates receives this same
        // decryption context factory instance.
        mDecryptContextFactory = new DrmDecryptionContextFactory(mDrmSystem);

        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");

        // Read once here; the two reporting flags checked in createVideoPlaybackEngine come from
        // this cached singleton.
        mAloysiusConfig = AloysiusConfig.getInstance();
    }

    /**
     * @return a newly constructed video playback engine.
     *
     * @param rendererSchemeType type of renderer scheme.
     * @param drmScheme type of {@link DrmScheme}.
     * @param aloysiusPlaybackReporter to report to aloysius about the playback.
     */
    public VideoPlaybackEngine createVideoPlaybackEngine(
            @Nonnull final RendererSchemeType rendererSchemeType,
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final AloysiusPlaybackReporterInterface aloysiusPlaybackReporter,
            @Nonnull final AloysiusInteractionReporterInterface aloysiusInteractionReporter,
            @Nonnull final AloysiusPlayerHeuristicReporterInterface aloysiusPlayerHeuristicReporter,
            @Nonnull final ManifestCapturerInterface manifestCapturer,
            @Nonnull final AloysiusDeviceReporter aloysiusDeviceReporter,
            @Nonnull final AloysiusPlayerReporter aloysiusPlayerReporter,
            @Nonnull final PlaybackEventReporter playbackEventReporter,
            @Nonnull final ContentSessionType contentSessionType,
            @Nonnull final AloysiusErrorEventReporter aloysiusErrorEventReporter,
            @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter,
            @Nonnull final LifecycleProfiler frameProfiler) {
        // Only these three arguments are checked here; the other reporters go straight into the
        // renderer lifecycle reporter and the engine.
        Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        Preconditions.checkNotNull(aloysiusPlayerReporter, "aloysiusPlayerReporter");

        // The scheme is chosen from both the renderer type and the DRM scheme, and it supplies the
        // scheme type and DRM security level reported below.
        final RendererScheme rendererScheme = mRendererSchemeController.getRendererScheme(rendererSchemeType, drmScheme);

        // The player reporter receives the renderer change only when both flags are set; if either
        // flag is off, the device reporter receives it.
        if (mAloysiusConfig.shouldReportSessionId() && mAloysiusConfig.shouldMovePlayerAndRendererFieldsToPlayerEvent()) {
            aloysiusPlayerReporter.reportPlayerEventIfRendererChanged(rendererScheme.getSchemeType(), drmScheme, rendererScheme.getDrmFramework().getDrmSecurityLevel());
        } else {
            aloysiusDeviceReporter.reportDeviceEventIfRendererChanged(rendererScheme.getSchemeType(), drmScheme, rendererScheme.getDrmFramework().getDrmSecurityLevel());
        }

        // Each call creates a new renderer with its own lifecycle reporter, so the one-shot decode
        // flag below applies per renderer, not per factory.
        final VideoRenderer renderer = rendererScheme.createRenderer();
        renderer.addRendererLifecycleReporter(
            new RendererLifecycleReporterImpl(aloysiusMicroTraceReporter, aloysiusPlaybackReporter, frameProfiler, mPlaybackConfig));

        // The AVSyncDebugReporter is created per engine around the given playback event reporter;
        // the controller itself is also handed on.
        return new VideoPlaybackEngine(mEventTransport, mDecryptContextFactory, mPlaybackConfig,
                renderer, mProfiler, rendererScheme, aloysiusPlaybackReporter,
                aloysiusInteractionReporter, aloysiusPlayerHeuristicReporter, manifestCapturer,
                mRendererSchemeController, new AVSyncDebugReporter(playbackEventReporter), contentSessionType, aloysiusErrorEventReporter,
                aloysiusMicroTraceReporter);
    }

    /**
     * Turns renderer lifecycle callbacks into the PlaybackStartup Decode micro-trace step: start
     * on the first onStart, stop with Success on onEnd and with Failure on onError.
     */
    private static class RendererLifecycleReporterImpl implements RendererLifecycleReporter {
        private final AloysiusMicroTraceReporter mAloysiusMicroTraceReporter;
        private final AloysiusPlaybackReporterInterface mAloysiusPlaybackReporter;
        private final LifecycleProfiler mLifecycleProfiler;
        private final PlaybackConfig mPlaybackConfig;
        /**
         * Volatile so that a write made on one thread is seen by callbacks on another; it makes
         * onStart open the Decode step once per instance.
         */
        private volatile boolean mHasReportedDecodeMicroTrace = false;

        RendererLifecycleReporterImpl(
            @Nonnull final AloysiusMicroTraceReporter microtraceReporter,
            @Nonnull final AloysiusPlaybackReporterInterface playbackReporter,
            @Nonnull final LifecycleProfiler lifecycleProfiler,
            @Nonnull final PlaybackConfig playbackConfig) {
            mAloysiusMicroTraceReporter = Preconditions.checkNotNull(microtraceReporter, "aloysiusMicroTraceReporter");
            mAloysiusPlaybackReporter = Preconditions.checkNotNull(playbackReporter, "playbackReporter");
            mLifecycleProfiler = Preconditions.checkNotNull(lifecycleProfiler, "lifecycleProfiler");
            mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        }

        @Override
        public void onStart() {
            // Later onStart calls, such as after the renderer restarts, do not open the Decode
            // step again.
            if (!mHasReportedDecodeMicroTrace) {
              mAloysiusMicroTraceReporter.onMicroTraceEventStart(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                      AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.Decode, null, null, null);
              mHasReportedDecodeMicroTrace = true;
            }
        }

        @Override
        public void onEnd(@Nonnull final TimeSpan timeOfFirstFrameRender) {
          // Stops the Decode step with Success each time it is called; it does not check whether
          // onStart ran first.
          mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                  AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.Decode, null,
                  AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success, null);

          // With this flag on, the playback start event is raised at first-frame render, using the
          // render time and the frame profiler given to the factory call.
          if (mPlaybackConfig.shouldReportPlaybackStartOnFirstFrameRender()) {
            mAloysiusPlaybackReporter.handlePlaybackStartEvent(timeOfFirstFrameRender, mLifecycleProfiler);
          }
        }

        @Override
        public void onError() {
          // Closes the same Decode step with Failure; no playback start event is raised on this
          // path.
          mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                  AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.Decode, null,
                  AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Failure, null);
        }
    }
}
