package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;

/**
 * This task determines the renderer scheme to be used.
 */
public class PrepareRenderScheme extends SimpleTask {

    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;

    /**
     * Constructor for the task to determine the renderer scheme.
     *
     * @param taskFlowEvents The event bus which publishes the results of the task.
     * @param exceptionCallback The exception handler for handling exceptions thrown by the task object.
     * @param sessionResources The class holding resources required for the workflow of a given PlaybackSession.
     * @param sessionContext The class holding references to objects which define the context
     *                       of a single playback, such as a {@link com.amazon.avod.playback.player.VideoPlaybackEngine}.
     */
    public PrepareRenderScheme(@Nonnull final EventBus taskFlowEvents,
                               @Nonnull final ExceptionCallback exceptionCallback,
                               @Nonnull final PlaybackSessionResources sessionResources,
                               @Nonnull final PlaybackSessionContext sessionContext) {
        this(taskFlowEvents, exceptionCallback, sessionResources, sessionContext,
                sessionResources.getMediaEventReporters().getAloysiusCustomMetricsReporter());
    }

    /*
     * Overload constructor used to inject the custom metrics reporter.
     */
    PrepareRenderScheme(@Nonnull final EventBus taskFlowEvents,
                               @Nonnull final ExceptionCallback exceptionCallback,
                               @Nonnull final PlaybackSessionResources sessionResources,
                               @Nonnull final PlaybackSessionContext sessionContext,
                               @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {
        super(taskFlowEvents, exceptionCallback, aloysiusCustomMetricsReporter);
        mPlaybackSessionResources = Preconditions.checkNotNull(sessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(sessionContext, "playbackSessionContext");
    }

    @Override
    protected void execute() throws MediaException {

        RendererSchemeType decidedRendererSchemeType;
        final PVDownloadPlayerShim download = mPlaybackSessionContext.getDownload();

        // Downloads carry their own renderer scheme
        if ((download != null) && download.getRendererSchemeType().isPresent()) {
            // A scheme recorded on the download takes priority over both the video specification
            // and the renderer scheme controller.
            decidedRendererSchemeType = download.getRendererSchemeType().get();
        } else {
            // Get the scheme proposed by the video specification
            final VideoSpecification videoSpecification = mPlaybackSessionContext.getVideoSpec();
            // The spec is read without a null check. This stays null when the spec names no
            // scheme, which leaves the choice entirely to the controller.
            RendererSchemeType proposedRendererSchemeType = null;

            if (videoSpecification.getRendererSchemeTypeString() != null) {
                // The result is unwrapped without a presence check, so a non-null string must map
                // to a known scheme.
                proposedRendererSchemeType =
                        RendererSchemeType.fromSchemeString(videoSpecification.getRendererSchemeTypeString())
                                .get();
            }

            // Let the renderer scheme controller pick the scheme for this device
            decidedRendererSchemeType = mPlaybackSessionResources.getRendererSchemeController()
                    .getRendererScheme(proposedRendererSchemeType, null).getSchemeType();
        }

        // Only the first content URL is inspected, so the list must be non-empty. This override
        // also replaces a scheme taken from a download.
        if (mPlaybackSessionContext.getAudioVideoUrls().getContentUrls().get(0).isTnf()) {
            // When both flags are set, OMXIL wins. When neither is set, the scheme decided above
            // is kept.
            if (mPlaybackSessionResources.getPlaybackConfig().shouldForceOmxForTnf()) {
                decidedRendererSchemeType = RendererSchemeType.OMXIL;
            } else if (mPlaybackSessionResources.getPlaybackConfig().shouldForceMediaCodecMediaDrmForTnf()) {
                decidedRendererSchemeType = RendererSchemeType.MEDIACODEC_MEDIADRM;
            }
        }

        // PreparePlayerEngine reads this value from the context and passes it to both the engine
        // factory and prepareContent.
        mPlaybackSessionContext.setRendererSchemeType(decidedRendererSchemeType);
    }
}
