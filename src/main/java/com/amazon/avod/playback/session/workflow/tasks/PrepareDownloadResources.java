/*
 * Turns a download into playback inputs in the session context and returns at once when the
 * context has no download. For a download, it marks the context as downloaded, progressive
 * playback with download delivery, and rebuilds the video spec from the download's audio format,
 * quality and audio tracks plus a fixed MIME type. It then stores AudioVideoUrls. These are built
 * from the download when it carries both a URL and a session id; otherwise they come from the
 * content URL policy manager's cache lookup using the updated spec. An offline key id is copied
 * into the context when the download has one.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AudioVideoUrlsBuilder;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;

public class PrepareDownloadResources extends SimpleTask {

    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;

    public PrepareDownloadResources(@Nonnull final EventBus eventBus, @Nonnull final ExceptionCallback callback, @Nonnull final PlaybackSessionResources playbackSessionResources, @Nonnull final PlaybackSessionContext playbackSessionContext) {
        this(eventBus, callback, playbackSessionResources, playbackSessionContext,
                playbackSessionResources.getMediaEventReporters().getAloysiusCustomMetricsReporter());
    }

    /**
     * Takes the custom metrics reporter explicitly. The public constructor reads it from the
     * resources' media event reporters.
     */
    PrepareDownloadResources(@Nonnull final EventBus eventBus, @Nonnull final ExceptionCallback callback, @Nonnull final PlaybackSessionResources playbackSessionResources, @Nonnull final PlaybackSessionContext playbackSessionContext, @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {
        super(eventBus, callback, aloysiusCustomMetricsReporter);

        mPlaybackSessionResources = Preconditions.checkNotNull(playbackSessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
    }

    @Override
    protected void execute() throws MediaException {
        final PVDownloadPlayerShim playerDownload = mPlaybackSessionContext.getDownload();
        // Returning here leaves the data source, session type, delivery type, spec and URLs in the
        // context unchanged.
        if (playerDownload == null) {
            // Not a download playback experience, nothing to do here...
            return;
        }

        mPlaybackSessionContext.setDataSource(PlaybackDataSource.DOWNLOADED);
        // This must be set before the URL lookup below, which reads the content session type back
        // from the context.
        mPlaybackSessionContext.setContentSessionType(ContentSessionType.PROGRESSIVE_PLAYBACK);
        mPlaybackSessionContext.setDeliveryType(DeliveryType.DOWNLOAD);

        // Update the video spec with the download quality
        final VideoSpecification contextVideoSpec = Preconditions.checkNotNull(mPlaybackSessionContext.getVideoSpec(), "contextVideoSpec");
        // Copies the context's spec and overrides four fields. The lookup below receives this
        // updated spec, not the original one.
        final VideoSpecification videoSpec = VideoSpecification.newBuilder(contextVideoSpec)
                .setAudioFormat(playerDownload.getAudioFormat())
                .setMediaQuality(playerDownload.getDownloadQuality())
                .setMimeType("video/aiv-asin")
                .setAudioTrackIds(playerDownload.getAudioTrackIds())
                .build();
        mPlaybackSessionContext.setVideoSpec(videoSpec);

        // Add the content URL to the AudioVideoUrls and set that in the context
        final Optional<String> url = playerDownload.getUrl();
        // The session id serves as the access grant of the single ContentUrl built below.
        final Optional<String> accessGrant = playerDownload.getSessionId();
        final ImmutableList<AudioTrackMetadata> audioTracks = playerDownload.getAudioTrackMetadataList();

        final AudioVideoUrls urls;
        // Both values are required. For example, a present URL without a session id still takes
        // the lookup path.
        if (url.isPresent() && accessGrant.isPresent()) {
            // Wraps the download's URL in a one-element list, together with its audio track
            // metadata and default CompositePlaybackSettings.
            urls = new AudioVideoUrlsBuilder()
                    .setContentUrls(ImmutableList.of(new ContentUrl(url.get(), accessGrant.get())))
                    .setAudioTrackMetadataList(audioTracks)
                    .setCompositePlaybackSettings(new CompositePlaybackSettings())
                    .build();
        } else {
            // The download doesn't carry its urls, so request them
            PlayerDLog.logf("PrepareDownloadResources - requesting audioVideoUrls as they are not currently available.");
            mPlaybackSessionResources.getEventReporter();
            // orNull yields null when the download records no renderer scheme; that null goes to
            // the controller along with the context's DRM scheme.
            final RendererSchemeType rendererSchemeType = playerDownload.getRendererSchemeType().orNull();
            mPlaybackSessionResources.getRendererSchemeController().getRendererScheme(
                    rendererSchemeType, mPlaybackSessionContext.getDrmScheme());
            // Uses the updated spec and the PROGRESSIVE_PLAYBACK type set above, plus the session
            // context from the video options.
            urls = mPlaybackSessionResources.getContentUrlPolicyManager().getAudioVideoUrlsThroughCache(
                    videoSpec, mPlaybackSessionContext.getVideoOptions().getSessionContext(), mPlaybackSessionContext.getContentSessionType());
        }
        mPlaybackSessionContext.setAudioVideoUrls(urls);
        // Delivery type goes to both the context and the event reporter, so they agree for
        // downloaded playback.
        mPlaybackSessionResources.getEventReporter().setDeliveryType(DeliveryType.DOWNLOAD);

        // Pass the offlineKeyId to the context
        final Optional<String> offlineKeyId = playerDownload.getOfflineKeyId();
        // When no key id is present, the context keeps whatever offline key id it already had.
        if (offlineKeyId.isPresent()) {
            mPlaybackSessionContext.setOfflineKeyId(offlineKeyId.get());
        }
    }
}
