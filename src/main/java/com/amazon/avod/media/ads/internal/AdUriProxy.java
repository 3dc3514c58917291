package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.uriproxy.EnhancedURI;
import com.amazon.avod.media.framework.uriproxy.UriProxy;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.playback.event.playback.AdAcquisitionDownloadedEvent;
import com.amazon.avod.playback.event.playback.AdAcquisitionErroredEvent;
import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wraps UriProxy to reuse internal functionality such as asynchronous GET request for
 * URIs from Ads integrations, using a session based URI proxy cache.
 */
@Singleton
public class AdUriProxy {

    /**
     * Directory name the session UriProxy uses for its on-disk cache.
     */
    private static final String AD_TEMP_DIRECTORY = "adSessionCache";

    private final UriProxy mSessionUriProxy;
    private final AdsConfig mConfig;

    @Nonnull
    private QOSCommunicationService mQOSCommunicationService;

    @Inject
    public AdUriProxy(final DownloadService downloadService,
                      final FileSystem fileSystem,
                      final ExecutorService executor,
                      @Nonnull final QOSCommunicationService qosCommunicationService) {
        // The proxy's default timeout is the preload download timeout in nanoseconds, and its
        // default tier is auxiliary.
        mSessionUriProxy = new UriProxy(
                downloadService,
                fileSystem,
                executor,
                AD_TEMP_DIRECTORY,
                AdsConfig.getInstance().getPreloadDownloadTimeout().getTotalNanoSeconds(),
                PriorityTier.AUXILIARY_REQUIRED);

        mConfig = AdsConfig.getInstance();
        mQOSCommunicationService = Preconditions.checkNotNull(qosCommunicationService, "qosCommunicationService");
    }

    /**
     * Lookup a URI in the AdUriProxy cache.
     *
     * @param uri The URI to look up.
     * @return The result of the session cache lookup, or null if the URI is null
     */
    public URI lookup(@Nullable final EnhancedURI uri) {
        // A null URI returns null without consulting the cache. contains has no such guard.
        if (uri == null) {
            return null;
        }
        return mSessionUriProxy.lookup(uri);
    }

    /**
     * Checks to see if the cache contains a mapping for this particular URI.
     *
     * @param uri The URI to check
     * @return Whether the cache contains a mapping
     */
    public boolean contains(final EnhancedURI uri) {
        return mSessionUriProxy.contains(uri);
    }

    /**
     * Download a URI and place it in the AdUriProxy on device cache.
     *
     * @param url The media URL, used as a key.
     * @param timeout The URL timeout; a zero timeout downloads with primary priority
     * @param expectedClipDuration Ad clip duration.
     * @param isPreloadCachedUrl True if this is a burst download url, false otherwise.
     * @param consumptionId Consumption id attached to the reported acquisition events
     */
    public void load(final EnhancedURI url,
                     final TimeSpan timeout,
                     final int expectedClipDuration,
                     final boolean isPreloadCachedUrl,
                     final String consumptionId) {
        // A zero timeout selects primary priority. Any other timeout uses the auxiliary tier, the
        // same as the proxy default.
        PriorityTier priority = timeout.isZero() ? PriorityTier.PRIMARY : PriorityTier.AUXILIARY_REQUIRED;
        // Each load gets its own listener, so the consumption id stays attached to the QOS events
        // for that download.
        mSessionUriProxy.load(
                url,
                timeout.getTotalNanoSeconds(),
                expectedClipDuration,
                isPreloadCachedUrl,
                priority,
                new AdUriProxyDownloadListener(consumptionId));
    }

    /**
     * Remove a cached item from disk by its URL
     * @param adClipUrl The URL for which the disk location will be removed
     */
    public void remove(final EnhancedURI adClipUrl) {
        mSessionUriProxy.remove(adClipUrl);
    }

    /**
     * Remove all resources listed within the AdUriProxy cache and releases all resources
     * associated with it.
     */
    public void cleanup() {
        mSessionUriProxy.cleanup();
    }

    /**
     * Cancel any inflight download associated with the passed asset URL
     * @param url The URL whose download should be canceled
     */
    public void cancel(final EnhancedURI url) {
        mSessionUriProxy.cancel(url);
    }

    /**
     * Inner class that posts acquisition events on the shared QOS transport. Progress and cancel
     * are ignored, so a canceled download posts no event.
     */
    class AdUriProxyDownloadListener implements DownloadListener {
        private final String mConsumptionId;

        public AdUriProxyDownloadListener(String consumptionId) {
            this.mConsumptionId = consumptionId;
        }

        @Override
        public void onDownloadProgress(final DownloadRequest request, final DownloadStatistics statistics, final long chunkSize) {

        }

        @Override
        public void onSuccess(final DownloadRequest request, final DownloadStatistics statistics) {
            // The event carries the request URL, the download statistics and the consumption id
            // given to load.
            mQOSCommunicationService.getEventTransport().postEvent(
                    new AdAcquisitionDownloadedEvent(request.getUrl(), statistics, mConsumptionId));
        }

        @Override
        public void onFailure(final DownloadRequest request, final Exception exception, final DownloadStatistics statistics) {
            mQOSCommunicationService.getEventTransport().postEvent(
                    new AdAcquisitionErroredEvent(request.getUrl(), exception, statistics, mConsumptionId));
        }

        @Override
        public void onCancel(final DownloadRequest request) {

        }
    }
}
