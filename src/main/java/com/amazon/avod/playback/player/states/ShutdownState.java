/*
 * Tears down playback when the state machine enters the shutdown state through a ShutdownAction.
 * onEnter first gathers what the stop report needs while the session, renderer and decryption
 * context are still alive: the DRM scheme, a manifest descriptor, upscaler statistics and a
 * renderer scheme string. It then posts and reports the stop, sends renderer debug info, and stops
 * and disposes the playback session. After that it disposes the renderer and shuts down the
 * decryption context, the last inside a finally block. onExit reports an auto-evaluation canary
 * pass only for playback that started and recorded no fatal exception.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.drm.DecryptionContext;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.AvailabilityStatus;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.ShutdownAction;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.upscaler.UpscalerDiagnostics;
import com.amazon.avod.upscaler.UpscalerStatistics;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Stops any further playback of content. Upon entering, this state reports the stop, shuts down
 * the playback session, disposes the renderer and shuts down the decryption context.
 */
public class ShutdownState extends PlaybackEngineState {

    /**
     * Receives the four live manifest metadata values in onEnter; the constructor guarantees it is
     * non-null, so report calls need no null checks.
     */
    private final AloysiusReportingExtensions mREX;

    public ShutdownState(final PlaybackStateDependencies playbackStateDependencies,
                         final PlaybackStateContext playbackStateContext,
                         @Nonnull final AloysiusReportingExtensions rex) {
        // Hands the platform ticker to the base state as its time source.
        super(playbackStateDependencies, playbackStateContext, Tickers.androidTicker());
        // Fails fast with a NullPointerException whose message is "rex" rather than failing later
        // during shutdown.
        mREX = Preconditions.checkNotNull(rex, "rex");
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Shutdown;
    }

    @Override
    public void onEnter(final Action action) {
        // Entering through any other action throws IllegalStateException before any teardown
        // starts, which keeps the cast below and the retain flag it supplies valid.
        Preconditions.checkState(action instanceof ShutdownAction,
                "Only a ShutdownAction should be used to enter the ShutdownState.");
        final ShutdownAction shutdownAction = (ShutdownAction) action;

        // Converts nanoseconds to milliseconds by integer division, so 1,500,000 ns is logged as
        // 1.
        PlayerDLog.logf("Entering shutdown state current time (ms): %d",
                (getPlaybackTimeInNanoseconds() / NANOSECONDS_IN_A_MILLISECOND));

        // Falls back to DrmScheme.NONE when no decryption context exists, so the stop event always
        // gets a scheme string.
        final DrmScheme drmScheme = (mPlaybackStateContext.getDecryptionContext() != null) ?
                (mPlaybackStateContext.getDecryptionContext().getDrmScheme()) : (DrmScheme.NONE);

        // Stays null when there is no content session or no context, and the stop event then
        // carries null manifest information.
        String manifestInformation = null;
        ContentSessionContext contentSessionContext = null;
        if (mPlaybackStateContext.getContentSession() != null) {
            contentSessionContext = mPlaybackStateContext.getContentSession().getContext();
        }
        // Joins four parts with '-': a dynamic, pattern-template, live, refreshable manifest gives
        // "isDynamic-true-isLive-refreshableManifest", and a static non-template feature gives
        // "isStatic-false-isFeature-fixedManifest".
        if (contentSessionContext != null) {
            final boolean isManifestDynamic = contentSessionContext.getManifest().isDynamic();
            final String isDynamic = isManifestDynamic ? "isDynamic" : "isStatic";
            final String isPatternTemplateManifest = String.valueOf(contentSessionContext.getManifest().isPatternTemplateManifest());
            final boolean isLive = contentSessionContext.getSpecification().isLiveStream();
            String contentType = isLive ? "isLive" : "isFeature";
            final boolean hasRefreshableManifest = contentSessionContext.isManifestRefreshEnabledForLive();
            String refreshAttribute = hasRefreshableManifest ? "refreshableManifest" : "fixedManifest";
            manifestInformation = isDynamic + '-' + isPatternTemplateManifest
                    + '-' + contentType + '-' + refreshAttribute;
            // Each part of the descriptor is also reported on its own under a separate REX type.
            mREX.report(AloysiusReportingExtensions.REXType.LiveMetaDataManifestType, isDynamic);
            mREX.report(AloysiusReportingExtensions.REXType.LiveMetaDataPatternTemplate, isPatternTemplateManifest);
            mREX.report(AloysiusReportingExtensions.REXType.LiveMetaDataContentType, contentType);
            mREX.report(AloysiusReportingExtensions.REXType.LiveMetaDataRefreshableAttribute, refreshAttribute);
        }
        // Post a playback stopped event to the player listeners to indicate the player was
        // shut down.
        UpscalerStatistics upscalerStatistics = null;
        // The playback time is captured once, so the posted event and the event reporter record
        // the same value.
        final TimeSpan playbackTime = new TimeSpan(getPlaybackTimeInNanoseconds());
        // Upscaler statistics are optional; when the renderer has no diagnostics the event gets
        // null for them.
        final UpscalerDiagnostics upscalerDiagnostics = getRenderer().getRendererPerformanceData().getUpscalerDiagnostics();
        if (upscalerDiagnostics != null) {
            upscalerStatistics = upscalerDiagnostics.getUpscalerStatistics();
        }
        // Built before any teardown below, while the renderer can still be queried for its scheme
        // and performance data.
        postEvent(new PlaybackStopEvent(playbackTime, getRendererSchemeString(), drmScheme.toString(),
                null, null, manifestInformation, upscalerStatistics));
        getPlaybackEventReporter().handlePlaybackStopEvent(playbackTime);

        // Runs before the renderer is disposed further down, because it reads debug info from that
        // renderer.
        reportRendererDebugInfo();

        //Shutdown the actual playback session
        final PlaybackSessionProtocol playbackSession = getPlaybackSessionProtocol();
        // The session may not exist; when it does, stop is called before dispose.
        if (playbackSession != null) {
            playbackSession.stop();
            playbackSession.dispose();
        }

        final MediaProfiler profiler = getProfiler();
        // The finally block shuts down the decryption context even if renderer disposal throws,
        // and it always runs after the renderer has been disposed.
        try {
            profiler.start(ProfilerTags.DISPOSE_RENDERER);
            // Whether reusable renderer components survive disposal is decided by the flag carried
            // on the entering ShutdownAction.
            getRenderer().dispose(shutdownAction.shouldRetainReusableComponents());
            profiler.stop(ProfilerTags.DISPOSE_RENDERER);
        } finally {
            final DecryptionContext decryptionContext = mPlaybackStateContext.getDecryptionContext();
            // A null context means there is nothing to shut down, and no SHUTDOWN_CONTEXT profile
            // is recorded.
            if (decryptionContext != null) {
                profiler.start(ProfilerTags.SHUTDOWN_CONTEXT);
                decryptionContext.shutdown();
                profiler.stop(ProfilerTags.SHUTDOWN_CONTEXT);
            }
        }
    }

    @Nonnull
    private String getRendererSchemeString() {
        // Produces the scheme shorthand alone, or shorthand + "_" + profile when the availability
        // status has a supported profile and was auto-resolved. A shorthand S with profile P gives
        // "S_P".
        RendererScheme rendererScheme = mPlaybackStateDependencies.getRendererScheme();
        StringBuilder rendererSchemeStringBuilder = new StringBuilder();
        rendererSchemeStringBuilder.append(rendererScheme.getSchemeType().getShorthand());
        AvailabilityStatus availabilityStatus = rendererScheme.getAvailabilityStatus();
        if (availabilityStatus.getSupportedProfile() != null && availabilityStatus.isAutoResolved()) {
            rendererSchemeStringBuilder.append("_");
            rendererSchemeStringBuilder.append(rendererScheme.getAvailabilityStatus().getSupportedProfile());
        }
        return rendererSchemeStringBuilder.toString();
    }

    private void reportRendererDebugInfo() {
        final String rendererDebugInfo = getRenderer().getRendererDebugInfo();
        // An empty debug string skips both reports.
        if (rendererDebugInfo.length() > 0) {
            final ContentSession contentSession = mPlaybackStateContext.getContentSession();
            // The QoS metric is sent only when a content session with a context exists; the REX
            // metric below is sent either way.
            if (contentSession != null && contentSession.getContext() != null) {
                contentSession.getContext().getPlaybackEventReporter()
                        .reportMetric(com.amazon.avod.qos.internal.metrics.QoSMetric.Information.toString(),
                                "RendererDebugInformation", TimeSpan.ZERO, rendererDebugInfo, null);
            }
            // Uses the shared REX instance rather than the injected mREX.
            AloysiusReportingExtensions.getInstance().reportREXMetric("RendererDebugInformation", rendererDebugInfo);
        }
    }

    /**
     * Does no per-tick work; all teardown happens once in onEnter.
     */
    @Override
    public void onExecute() {

    }

    @Override
    public void onExit() {
        // Looked up before the checks so the controller can be notified only for a successful run.
        RendererSchemeController schemeController = mPlaybackStateDependencies.getRendererSchemeController();

        // Notify autoevaluation listeners that playback has completed if applicable
        if (mPlaybackStateContext.getFatalException() == null && mPlaybackStateContext.getPlaybackStarted()) {
            // The controller's boolean result decides whether the canary-pass metric is emitted.
            if (schemeController.notifyAutoEvalCanaryPlaybackSuccessEvent()) {
                ContentSession session = mPlaybackStateContext.getContentSession();
                // Without a content session the canary result is still passed to the controller,
                // but no metric is reported.
                if (session != null) {
                    session.getContext().getPlaybackEventReporter()
                            .reportMetric(com.amazon.avod.qos.internal.metrics.QoSMetric.Information.toString(),
                                    "PlayerAutoEvalCanaryPassed", TimeSpan.ZERO, null, null);
                }
            }
        }
    }

    /**
     * Contains class constants for the Shutdown state.
     */
    private static class ProfilerTags {

        /**
         * Constant used to track and profile performance.
         */
        public static final String DISPOSE_RENDERER = "VideoRenderer.dispose";

        /**
         * Constant used to track and profile performance.
         */
        public static final String SHUTDOWN_CONTEXT = "DecryptionContext.shutdown";

    }

}
