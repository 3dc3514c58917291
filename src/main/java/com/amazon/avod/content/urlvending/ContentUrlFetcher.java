package com.amazon.avod.content.urlvending;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.renderer.RendererSchemeType;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for classes that fetches content URLs.
 */
public interface ContentUrlFetcher {

    /**
     * Retrieves the audio/video URLs for a given content and configuration.
     * @param video - Video specification for the content.
     * @param playbackUrlParams - HTTP request parameters for the playback request.
     * @param contentSessionType - Content session type.
     * @param dataTransferRefTag - Data transfer reference tag.
     * @param playbackEventReporter - Playback event. Can be null.
     * @param rendererSchemeType - Renderer scheme type. Can be null.
     * @param rendererScheme Renderer type which will be used to select between playback urls.
     * @param forceRefresh whether to force a refresh.
     * @return Urls of different CDNs.
     */
    @Nonnull
    AudioVideoUrls getAudioVideoUrls(@Nonnull VideoSpecification video,
                                     @Nonnull Map<String, String> playbackUrlParams,
                                     @Nonnull ContentSessionType contentSessionType,
                                     @Nullable String dataTransferRefTag,
                                     @Nullable PlaybackEventReporter playbackEventReporter,
                                     @Nullable RendererSchemeType rendererSchemeType,
                                     @Nonnull RendererScheme rendererScheme,
                                     boolean forceRefresh) throws ContentException;

    /**
     * Retrieves the audio/video URLs for a given content and configuration through cache.
     * @param video - Video specification for the content.
     * @param playbackUrlParams - HTTP request parameters for the playback request.
     * @param contentSessionType The Content Session Type for the request.
     *
     * @return Urls of different CDNs.
     */
    @Nonnull
    AudioVideoUrls getAudioVideoUrlsThroughCache(@Nonnull VideoSpecification video,
            @Nonnull Map<String, String> playbackUrlParams,
            @Nonnull ContentSessionType contentSessionType) throws ContentException;

    /**
     * Cancels any currently-pending requests for the given parameters passed to getAudioVideoUrls.
     */
    void cancelAudioVideoUrlsRequest(@Nonnull VideoSpecification video,
            @Nonnull Map<String, String> playbackUrlParams,
            @Nonnull ContentSessionType contentSessionType,
            @Nonnull RendererScheme rendererScheme,
            @Nullable PlaybackEventReporter playbackEventReporter,
            @Nullable String sessionId,
            @Nullable RendererSchemeType rendererSchemeType,
            boolean allowUseOfCachedData);

    /**
     * Retrieves SYE URL session data.
     */
    @Nonnull
    SyeUrlSessionData getSyeUrlSessionData(@Nonnull VideoSpecification video,
                                           @Nonnull Map<String, String> playbackUrlParams,
                                           @Nonnull RendererScheme rendererScheme,
                                           boolean forceRefresh) throws ContentException;
}
