/*
 * Routes each content session request to one of four delegate factories and returns whatever that
 * delegate builds. The three public creation methods pass their arguments through unchanged and
 * differ only in which delegate method they call. The choice itself is made in
 * getContentSessionFactory from the first content URL and the session type. Whether the DASH
 * branch may use the Miyagi factory is decided again on every call from the heuristics
 * synchronizer's initialization flag and the service config's feature flag. So one instance can
 * route the same kind of request differently once heuristics finish initializing.
 */
package com.amazon.avod.content;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.service.AVODServiceConfig;
import com.amazon.avod.media.service.playbackoptimizationservice.DefaultHeuristicsConfigurationSynchronizer;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.amazon.avod.smoothstream.DashContentSessionFactory;
import com.amazon.avod.smoothstream.DashDownloadContentSessionFactory;
import com.amazon.video.sdk.content.CacheLevel;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Composite set of factories responsible for creating ContentSession {@link ContentSession} objects.
 * Each request is handed to the factory matching the content URL type and the session type.
 */
@Singleton
public class CompositeContentSessionFactory implements ContentSessionFactory {

    /**
     * Delegate for every DASH progressive playback session, and for other non-download DASH
     * sessions whenever the Miyagi path is not taken.
     */
    private final ContentSessionFactory mDashSessionFactory;

    /**
     * Chosen only for DASH sessions whose type is neither DOWNLOAD nor PROGRESSIVE_PLAYBACK, and
     * only while both the heuristics synchronizer and the service config allow it.
     */
    private final ContentSessionFactory mDashMiyagiContentSessionFactory;

    /**
     * Chosen only when the first content URL is DASH and the session type is DOWNLOAD.
     */
    private final ContentSessionFactory mDashDownloadContentSessionFactory;

    /**
     * Read only through isInitialized while routing; it never creates sessions itself.
     */
    private final DefaultHeuristicsConfigurationSynchronizer mDefaultHeuristicsConfigurationSynchronizer;

    /**
     * Receives every request whose first content URL is not DASH, whatever the session type,
     * downloads included.
     */
    private final ContentSessionFactory mSmoothStreamingDashHeuristicsContentSessionFactory;

    /**
     * Supplies the Miyagi feature flag at routing time; the injected constructor fills it from
     * AVODServiceConfig.getInstance().
     */
    private final AVODServiceConfig mAVODServiceConfig;

    /**
     * Takes the five delegates from injection and adds the shared AVODServiceConfig instance, then
     * hands everything to the package-private constructor so all field assignment happens in one
     * place.
     */
    @Inject
    public CompositeContentSessionFactory(final DashContentSessionFactory dashSessionFactory,
                                          final DashMiyagiContentSessionFactory dashMiyagiContentSessionFactory,
                                          final SmoothStreamingDashHeuristicsContentSesionFactory smoothStreamingDashHeuristicsContentSesionFactory,
                                          final DashDownloadContentSessionFactory dashDownloadContentSessionFactory,
                                          final DefaultHeuristicsConfigurationSynchronizer defaultHeuristicsConfigurationSynchronizer) {
        this(dashSessionFactory, dashMiyagiContentSessionFactory, smoothStreamingDashHeuristicsContentSesionFactory,
                dashDownloadContentSessionFactory, defaultHeuristicsConfigurationSynchronizer, AVODServiceConfig.getInstance());
    }

    @Override
    public ContentSession newContentSession(final VideoSpecification videoSpecification,
                                            final File startPosition,
                                            final ContentSessionType contentSessionType,
                                            final AudioVideoUrls audioVideoUrls,
                                            @Nonnull final DrmScheme drmScheme,
                                            @Nonnull final RendererSchemeType rendererSchemeType,
                                            @Nonnull final LifecycleProfiler lifecycleProfiler,
                                            @Nullable final LiveWindowDuration maxVideoLiveWindowDuration,
                                            @Nullable final String licenseId,
                                            @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                            @Nonnull final PlaybackEventReporter playbackEventReporter,
                                            @Nonnull final ManifestCapturerInterface manifestCapturerInterface,
                                            @Nullable final CacheLevel cacheLevel,
                                            final boolean isPreCache,
                                            @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        // audioVideoUrls must be non-null and have a first content URL, since routing reads it
        // before anything is forwarded; a null contentSessionType passes the == checks and, for a
        // DASH URL, lands in the Miyagi-or-DASH branch.
        return getContentSessionFactory(audioVideoUrls, contentSessionType).newContentSession(videoSpecification, startPosition, contentSessionType,
                audioVideoUrls, drmScheme, rendererSchemeType,
                lifecycleProfiler, maxVideoLiveWindowDuration,
                licenseId, contentManagementEventBus,
                playbackEventReporter, manifestCapturerInterface,
                cacheLevel, isPreCache, cacheMetricsReporter);
    }

    /**
     * @return a content session using a custom configuration
     */
    @Override
    public ContentSession newContentSession(final VideoSpecification videoSpecification,
                                            final File startPosition,
                                            final ContentSessionType contentSessionType,
                                            final AudioVideoUrls audioVideoUrls,
                                            final ContentSessionConfiguration contentSessionConfiguration,
                                            @Nonnull final DrmScheme drmScheme,
                                            @Nonnull final RendererSchemeType rendererSchemeType,
                                            @Nonnull final LifecycleProfiler lifecycleProfiler,
                                            @Nullable final LiveWindowDuration maxVideoLiveWindowDuration,
                                            @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                            @Nonnull final PlaybackEventReporter playbackEventReporter,
                                            @Nonnull final ManifestCapturerInterface manifestCapturerInterface,
                                            @Nullable final CacheLevel cacheLevel,
                                            final boolean isPreCache,
                                            @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        // Same routing as the other overload; contentSessionConfiguration plays no part in
        // choosing the delegate and is only passed along.
        return getContentSessionFactory(audioVideoUrls, contentSessionType).newContentSession(videoSpecification, startPosition, contentSessionType,
                audioVideoUrls, contentSessionConfiguration, drmScheme,
                rendererSchemeType, lifecycleProfiler, maxVideoLiveWindowDuration,
                contentManagementEventBus, playbackEventReporter, manifestCapturerInterface,
                cacheLevel, isPreCache, cacheMetricsReporter);

    }

    /**
     * @param drmScheme The {@link DrmScheme} to be used for protected content
     */
    @Override
    public ContentSession newSingleFileContentSession(final VideoSpecification videoSpecification,
                                                      final File downloadedFile,
                                                      final ContentSessionType contentSessionType,
                                                      final AudioVideoUrls audioVideoUrls,
                                                      @Nonnull final DrmScheme drmScheme,
                                                      @Nonnull final RendererSchemeType rendererSchemeType,
                                                      @Nonnull final LifecycleProfiler lifecycleProfiler,
                                                      @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                                      @Nonnull final PlaybackEventReporter playbackEventReporter,
                                                      @Nonnull final ManifestCapturerInterface manifestCapturerInterface,
                                                      @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        // Single-file sessions use the same routing, so a downloaded file with a DASH URL and type
        // DOWNLOAD goes to the download delegate, while a non-DASH URL goes to the smooth
        // streaming delegate.
        return getContentSessionFactory(audioVideoUrls, contentSessionType).newSingleFileContentSession(videoSpecification, downloadedFile,
                contentSessionType, audioVideoUrls, drmScheme, rendererSchemeType,
                lifecycleProfiler, contentManagementEventBus,
                playbackEventReporter, manifestCapturerInterface, cacheMetricsReporter);

    }

    /**
     * Package-private, so code in this package can supply its own AVODServiceConfig instead of the
     * shared instance; delegates are kept only as the ContentSessionFactory interface.
     */
    CompositeContentSessionFactory(final DashContentSessionFactory dashSessionFactory,
                                   final DashMiyagiContentSessionFactory dashMiyagiContentSessionFactory,
                                   final SmoothStreamingDashHeuristicsContentSesionFactory smoothStreamingDashHeuristicsContentSessionFactory,
                                   final DashDownloadContentSessionFactory dashDownloadContentSessionFactory,
                                   final DefaultHeuristicsConfigurationSynchronizer defaultHeuristicsConfigurationSynchronizer,
                                   final AVODServiceConfig avodServiceConfig) {
        mDashSessionFactory = dashSessionFactory;
        mDashMiyagiContentSessionFactory = dashMiyagiContentSessionFactory;
        mDashDownloadContentSessionFactory = dashDownloadContentSessionFactory;
        mDefaultHeuristicsConfigurationSynchronizer = defaultHeuristicsConfigurationSynchronizer;
        mSmoothStreamingDashHeuristicsContentSessionFactory = smoothStreamingDashHeuristicsContentSessionFactory;
        mAVODServiceConfig = avodServiceConfig;
    }

    /**
     * Picks the delegate in two steps: the first content URL decides DASH versus smooth streaming,
     * then for DASH the session type decides. For example, a DASH URL with DOWNLOAD returns the
     * download delegate. With PROGRESSIVE_PLAYBACK it returns the plain DASH delegate even when
     * Miyagi is enabled. With any other type it returns the Miyagi delegate only if the
     * synchronizer reports initialized and the config enables Miyagi; otherwise it returns the
     * plain DASH delegate.
     */
    private ContentSessionFactory getContentSessionFactory(@Nonnull final AudioVideoUrls audioVideoUrls,
                                                           @Nonnull final ContentSessionType contentSessionType) {
        // Only element 0 is checked; later content URLs never influence the choice.
        if (ContentUrl.isDashUrl(audioVideoUrls.getContentUrls().get(0))) {
            if (contentSessionType == ContentSessionType.DOWNLOAD) {
                return mDashDownloadContentSessionFactory;
            } else if (contentSessionType == ContentSessionType.PROGRESSIVE_PLAYBACK) {
                return mDashSessionFactory;
            } else {
                /* use Miyagi only once default heuristics are initialized and the Miyagi feature is enabled */
                if (mDefaultHeuristicsConfigurationSynchronizer.isInitialized() && mAVODServiceConfig.isMiyagiEnabled()) {
                    return mDashMiyagiContentSessionFactory;
                } else {
                    return mDashSessionFactory;
                }
            }
        } else {
            // Non-DASH URLs skip the session type check entirely.
            return mSmoothStreamingDashHeuristicsContentSessionFactory;
        }
    }


}
