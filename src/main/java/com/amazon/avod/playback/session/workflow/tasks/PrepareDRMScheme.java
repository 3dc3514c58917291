package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;

/**
 * Determines the DrmScheme based on:
 * - the current DrmScheme of the renderer scheme's DRM framework
 * - what DrmScheme the current stream is using (for downloads)
 */
public class PrepareDRMScheme extends SimpleTask {
    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;

    public PrepareDRMScheme(@Nonnull final EventBus eventBus, @Nonnull final ExceptionCallback callback, @Nonnull final PlaybackSessionResources playbackSessionResources, @Nonnull final PlaybackSessionContext playbackSessionContext) {
        this(eventBus, callback, playbackSessionResources, playbackSessionContext,
                playbackSessionResources.getMediaEventReporters().getAloysiusCustomMetricsReporter());
    }

    PrepareDRMScheme(@Nonnull final EventBus eventBus, @Nonnull final ExceptionCallback callback, @Nonnull final PlaybackSessionResources playbackSessionResources, @Nonnull final PlaybackSessionContext playbackSessionContext, @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {
        super(eventBus, callback, aloysiusCustomMetricsReporter);

        mPlaybackSessionResources = Preconditions.checkNotNull(playbackSessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
    }

    @Override
    protected void execute() throws MediaException {
        // The default is the current scheme of the DRM framework behind the context's renderer
        // scheme type. A download's own scheme replaces it below.
        DrmScheme scheme = mPlaybackSessionResources.getRendererSchemeController()
                .getRendererScheme(mPlaybackSessionContext.getRendererSchemeType(), null)
                .getDrmFramework().getCurrentDrmScheme();

        final PVDownloadPlayerShim playerDownload = mPlaybackSessionContext.getDownload();
        if (playerDownload != null) {
            final Optional<DrmScheme> downloadDrmScheme = playerDownload.getDrmScheme();
            if (downloadDrmScheme.isPresent()) {
                // A download with no recorded scheme keeps the framework default, and the TNF and
                // DASH rules below still apply.
                scheme = downloadDrmScheme.get();
            }
        }

        // Special case for TNFs - if we're attempting to use DRM, they'll use Widevine DRM
        if (((ContentUrl) mPlaybackSessionContext.getAudioVideoUrls().getContentUrls().get(0)).isTnf()
                && (mPlaybackSessionResources.getPlaybackConfig().shouldUseWidevineForTnf() || mPlaybackSessionResources.getPlaybackConfig().shouldForceMediaCodecMediaDrmForTnf())) {
            // Only the first content URL is inspected, so the list must be non-empty. This
            // override wins over both the framework scheme and a download's scheme.
            PlayerDLog.warnf("Falling back to use Widevine DrmScheme for TNF!");
            scheme = DrmScheme.WIDEVINE;
        }

        // If widevine is the drm scheme but the stream is not dash, assume it's supposed to be PlayReady
        if (scheme == DrmScheme.WIDEVINE && !mPlaybackSessionContext.isDashSession()) {
            // This check runs after the TNF override, so a TNF forced to Widevine on a non-DASH
            // session still ends up as PlayReady.
            PlayerDLog.warnf("Cannot use Widevine DrmScheme without DASH, reverting to PlayReady!");
            scheme = DrmScheme.PLAYREADY;
        }

        mPlaybackSessionContext.setDrmScheme(scheme);
    }
}
