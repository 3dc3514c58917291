/*
 * Turns download results for DRM licenses, manifests, media fragments, trick play images and ad
 * files into acquisition events and adds them to the media event queue. Each @Subscribe handler
 * runs the same steps: create an AcquisitionMediaEvent.Builder, set asset, request, response and
 * usually performance, then build and add. initialize must run before any events arrive, and
 * terminate detaches the reporter again. The reporting flags are fixed at construction, while the
 * playback experience controller is injected later and read only when quality caps are built. A
 * MalformedURLException aborts the event being built; it is logged and nothing is queued for it.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import androidx.core.util.Pair;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.event.ContentEventErrorBase;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.DrmLicenseDownloadEvent;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.event.FragmentInformationHolder;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.acquisition.events.NewContentDownloadedEvent;
import com.amazon.avod.event.AdEventTransport;
import com.amazon.avod.http.HttpStatusCodeException;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.exceptions.InvalidCDNResponseException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkIOException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkResponseException;
import com.amazon.avod.media.downloadservice.exceptions.NoDataConnectionException;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.playback.IllegalPlayerStateException;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.event.playback.AdAcquisitionDownloadedEvent;
import com.amazon.avod.playback.event.playback.AdAcquisitionErroredEvent;
import com.amazon.avod.playback.event.playback.AdVastManifestDownloadedEvent;
import com.amazon.avod.playback.event.playback.TrickPlayDownloadCancelledEvent;
import com.amazon.avod.playback.event.playback.TrickPlayDownloadErrorEvent;
import com.amazon.avod.playback.event.playback.TrickPlayDownloadSuccessEvent;
import com.amazon.avod.playback.session.ConsumptionIdProvider;
import com.amazon.avod.util.JSONUtils;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.policy.RetryLimitException;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.google.common.eventbus.Subscribe;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The aloysius AcquisitionReporter creates and reports Acquisition events for entire DRM , manifest and per
 * audio, video and subtitle streams.
 */
public class AloysiusAcquisitionReporter implements MediaEventReporter {

    /**
     * Sink for every built event; each handler ends with a single add call.
     */
    private final MediaEventQueue mMediaEventQueue;
    /**
     * May be null; in that case no DRM, manifest, fragment, trick play or content error events
     * ever reach this reporter.
     */
    private final ContentManagementEventBus mEventBus;
    /**
     * May be null; in that case the ad download, ad error and ad manifest handlers never fire.
     */
    private final AdEventTransport mAdEventTransport;
    /**
     * When true, video fragments that are neither init nor last in stream also carry resolution
     * and duration in milliseconds.
     */
    private final boolean mShouldReportFragmentInformation;
    /**
     * When true, createRequest sets a quality score on every fragment request, even when the score
     * is null.
     */
    private final boolean mShouldReportQualityScore;
    /**
     * First guard in buildRequestQualityCapInfo; when false, no bitrate or resolution caps are
     * ever added.
     */
    private final boolean mShouldReportQualityCapInfo;
    /**
     * Lower bound for a reportable score. For example, -1.0 is reported as null, while 0.0 and 3.5
     * are reported as they are.
     */
    private static final double MINIMUM_QUALITY_SCORE = 0;
    /**
     * Acquisition media event object expects the key and value strings to be within these size limits.
     */
    private static final int ACQUISITION_RESPONSE_HEADER_KEY_STRING_LENGTH = 50;
    /**
     * Passed together with the key limit of 50 to JSONUtils.truncateMultimap in
     * getFormattedHeadersFromMapList.
     */
    private static final int ACQUISITION_RESPONSE_HEADER_VALUE_STRING_LENGTH = 200;
    // stub value to report
    private static final String EMPTY_STRING = "";
    /**
     * TimeUnit.toMillis truncates, so 1,999,999 ns becomes 1 ms and anything under 1,000,000 ns
     * becomes 0.
     */
    private final TimeUnit nanoConverter = TimeUnit.NANOSECONDS;
    // set by initializeVideoPlayback
    private PlaybackExperienceController mPlaybackExperienceController;
    /**
     * Fallback source of the consumption id for events that carry none of their own. Trick play
     * events use only this source.
     */
    private final ConsumptionIdProvider mConsumptionIdProvider;

    /**
     * Creates a reporter with the reporting flags given explicitly.
     */
    @SuppressWarnings("ConstantConditions")
    AloysiusAcquisitionReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                                @Nullable final ContentManagementEventBus eventBus,
                                @Nullable final AdEventTransport adEventTransport,
                                final boolean shouldReportFragmentInformation,
                                final boolean shouldReportQualityScore,
                                @Nonnull final ConsumptionIdProvider consumptionIdProvider,
                                final boolean shouldReportQualityCapInfo) {

        mMediaEventQueue = mediaEventQueue;
        mEventBus = eventBus;
        mAdEventTransport = adEventTransport;
        mShouldReportFragmentInformation = shouldReportFragmentInformation;
        mShouldReportQualityScore = shouldReportQualityScore;
        // Only the provider is null-checked here, so getCurrentProviderConsumptionId can call it
        // without a guard. Both buses are nullable by design.
        mConsumptionIdProvider = Preconditions.checkNotNull(consumptionIdProvider, "consumptionIdProvider");
        mShouldReportQualityCapInfo = shouldReportQualityCapInfo;
    }

    /**
     *
     * @param mediaEventQueue the media event queue where the acquisition events will be inserted.
     * @param contentManagementEventBus the Event bus where the content downloads are posted. Downloads could be for drm ,
     *                  manifests, audio, video and subtitle files.
     */
    public AloysiusAcquisitionReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                                       @Nullable final ContentManagementEventBus contentManagementEventBus,
                                       @Nullable final AdEventTransport adEventTransport,
                                       @Nonnull final ConsumptionIdProvider consumptionIdProvider) {
        // The three flags are read from the AloysiusConfig singleton once, here; later config
        // changes do not affect an existing reporter.
        this(mediaEventQueue,
                contentManagementEventBus,
                adEventTransport,
                AloysiusConfig.getInstance().shouldReportFragmentInforamtion(),
                AloysiusConfig.getInstance().shouldReportQualityScore(),
                consumptionIdProvider,
                AloysiusConfig.getInstance().shouldReportQualityCapInfo());
    }

    @Override
    public void initialize() {
        // Registering this object is what routes bus events to the @Subscribe methods below; a
        // null bus is skipped.
        if (mEventBus != null) {
            mEventBus.registerEventBusHandler(this);
        }

        if (mAdEventTransport != null) {
            mAdEventTransport.registerEventBusHandler(this);
        }
    }

    /**
     * Mirror of initialize; call it to stop handlers from firing once playback reporting ends.
     */
    @Override
    public void terminate() {
        if (mEventBus != null) {
            mEventBus.unregisterEventBusHandler(this);
        }

        if (mAdEventTransport != null) {
            mAdEventTransport.unregisterEventBusHandler(this);
        }
    }

    /**
     * Inject playback experience controller at time of playback initialization
     *
     * @param playbackExperienceController controller used to look up the quality caps
     */
    public void initializeVideoPlayback(@Nullable final PlaybackExperienceController playbackExperienceController) {
        // Null is allowed and switches quality cap reporting off. Only requests built after this
        // call see the new controller.
        mPlaybackExperienceController = playbackExperienceController;
    }

    /**
     * Build Drm Acquisition media event
     */
    private MediaEvent buildDrmAcquisitionMediaEvent(final AcquisitionMediaEvent.Response.Type responseType,
                                                     final DownloadStatistics downloadStatistics,
                                                     @Nonnull final String contentUrlString,
                                                     @Nullable final String sessionId,
                                                     final boolean isOfflineDrmLicense,
                                                     final int responseCode)
            throws MalformedURLException {
        // The hostname comes from java.net.URL, so a bad URL throws before anything is queued. The
        // caller catches this and drops the event.
        final AcquisitionMediaEvent.Builder mediaEventBuilder = new AcquisitionMediaEvent.Builder();
        mediaEventBuilder.asset(AcquisitionMediaEvent.Asset.Type.DRMLicense, sessionId, isOfflineDrmLicense);
        // createRequest passes no fragment index, so DRM requests never carry quality caps.
        mediaEventBuilder.request(createRequest(getHostname(contentUrlString), getUrlSafe(contentUrlString)).build());
        // Negative byte counts are clamped to 0 here, and the headers are cut to the 50/200
        // limits.
        mediaEventBuilder.response(
                responseType,
                responseCode,
                getBytesProcessed(downloadStatistics.getBytesProcessed()),
                getFormattedHeadersFromMapList(downloadStatistics.getUnformattedHeaders()));
        // Latency becomes time to first byte and total time becomes time to last byte. Performance
        // rejects negative millis with IllegalArgumentException.
        mediaEventBuilder.performance(
                nanoConverter.toMillis(downloadStatistics.getLatencyInNanos()),
                nanoConverter.toMillis(downloadStatistics.getTotalTimeInNanos()));
        return mediaEventBuilder.build();
    }

    @Subscribe
    public void handleContentEventDrmLicenseDownload(@Nonnull final DrmLicenseDownloadEvent event) {
        // A null event fails fast with NullPointerException instead of failing deep inside the
        // builder.
        Preconditions.checkNotNull(event, "event");
        try {
            // Anything that is not a success is reported as UnknownError, but the event's own
            // response code is still passed through unchanged.
            final AcquisitionMediaEvent.Response.Type responseType = event.isSuccess()
                                                                        ? AcquisitionMediaEvent.Response.Type.Success
                                                                        : AcquisitionMediaEvent.Response.Type.UnknownError;
            final String currentProviderConsumptionId = getCurrentProviderConsumptionId();
            // The event's id wins. Without one, the provider's id is used, or the empty string
            // when the provider has none, so the asset never gets a null id here.
            final String consumptionId = event.getConsumptionId() != null ? event.getConsumptionId() : currentProviderConsumptionId;
            mMediaEventQueue.add(
                    buildDrmAcquisitionMediaEvent(responseType,
                                                  event.getStatistics(),
                                                  event.getUrl(),
                                                  consumptionId,
                                                  event.isCaching(),
                                                  event.getResponseCode()));

         } catch (final MalformedURLException e) {
            // The event is dropped; only the log records that a DRM download happened.
            PlayerDLog.exceptionf(e, "bad url syntax on DRM getContentUrl.getUrl() method");
        }
    }

    private String getCurrentProviderConsumptionId() {
        // The provider is asked twice: once to test for null and once to return the id.
        if (mConsumptionIdProvider.getConsumptionId() != null) {
            return mConsumptionIdProvider.getConsumptionId();
        } else {
            return EMPTY_STRING;
        }
    }

    @Subscribe
    public void handleFragmentDownloadedEvent(final ContentEventFragmentDownloaded event) {
        // Everything in the request except the timings and the size comes from this holder.
        final FragmentInformationHolder fragmentInfo = event.getFragmentInformationHolder();

        // Without a content URL there is no session id or host to report, so the event is ignored
        // silently.
        if (fragmentInfo.getContentUrl() == null) {
            return;
        }

        try {
            final AcquisitionMediaEvent.Builder mediaEventBuilder = new AcquisitionMediaEvent.Builder();
            // getAssetType switches on the enum, so the stream type must be non-null. Unsupported
            // stream types come back as null.
            final AcquisitionMediaEvent.Asset.Type assetType = getAssetType(fragmentInfo.getStreamType());

            if (assetType == null) {
                PlayerDLog.errorf("discarding fragment downloaded event. Reason: stream type is UNSUPPORTED");
                return;
            }

            // Fragments are never marked as cached. The session id comes from the fragment's
            // content URL.
            mediaEventBuilder.asset(assetType, fragmentInfo.getContentUrl().getSessionId(), false);
            // The full fragment request: index, resolution, URL, expected bytes, quality score and
            // caps (see createRequest).
            mediaEventBuilder.request(createRequest(fragmentInfo));
            // The type and code are always Success and 200 for this event. The reported size is
            // the fragment size from the event, clamped at 0.
            mediaEventBuilder.response(
                    AcquisitionMediaEvent.Response.Type.Success,
                    HttpURLConnection.HTTP_OK,
                    getBytesProcessed(event.getFragmentSizeBytes()),
                    getFormattedHeadersFromMapList(fragmentInfo.getUnformattedDownloadHeaders()));
            mediaEventBuilder.performance(
                    nanoConverter.toMillis(event.getTimeToTheFirstByteInNanos()),
                    nanoConverter.toMillis(event.getDownloadTimeInNanos()));
            mMediaEventQueue.add(mediaEventBuilder.build());
        } catch (final MalformedURLException e) {
            // The absolute URL is logged so that the bad string can be found.
            PlayerDLog.exceptionf(e, "bad url syntax on fragmentInfo.getContentUrl.getUrl() method, url: %s",
            fragmentInfo.getAbsoluteUrl());
        }
    }

    /**
     * Maps AUDIO, VIDEO and SUBTITLES to Audio, Video and TimedText and everything else to null.
     * The fragment handler drops a null, while buildRequestQualityCapInfo treats a null as "no
     * caps".
     */
    private AcquisitionMediaEvent.Asset.Type getAssetType(final StreamType type) {
        switch (type) {
            case AUDIO:
                return AcquisitionMediaEvent.Asset.Type.Audio;
            case VIDEO:
                return AcquisitionMediaEvent.Asset.Type.Video;
            case SUBTITLES:
                return AcquisitionMediaEvent.Asset.Type.TimedText;
            default:
                return null;
        }
    }

    @Subscribe
    public void handleNewContentDownloadedEvent(final NewContentDownloadedEvent event) {
        // Downloads whose URL does not look like a DASH or smooth streaming manifest are ignored;
        // see isManifestUrl for the exact patterns.
        if (!isManifestUrl(event.getContentUrl().getUrl())) {
          return;
        }

        try {
            final DownloadStatistics downloadStatistics = event.getDownloadStatistics();
            final AcquisitionMediaEvent.Builder mediaEventBuilder = new AcquisitionMediaEvent.Builder();
            // The session id comes from the content URL, not from the consumption id provider.
            mediaEventBuilder.asset(AcquisitionMediaEvent.Asset.Type.Manifest, event.getContentUrl().getSessionId(), false);
            final String contentUrlString = event.getContentUrl().getUrl();

            // No fragment index is given, so manifest requests carry no quality caps.
            mediaEventBuilder.request(createRequest(getHostname(contentUrlString), getUrlSafe(contentUrlString)).build());

            // Manifest downloads seen here are reported as Success and 200. Failures arrive
            // through the content error handlers.
            mediaEventBuilder.response(
                    AcquisitionMediaEvent.Response.Type.Success,
                    HttpURLConnection.HTTP_OK,
                    getBytesProcessed(downloadStatistics.getBytesProcessed()),
                    getFormattedHeadersFromMapList(downloadStatistics.getUnformattedHeaders()));
            mediaEventBuilder.performance(
                    nanoConverter.toMillis(downloadStatistics.getLatencyInNanos()),
                    nanoConverter.toMillis(downloadStatistics.getTotalTimeInNanos()));

            mMediaEventQueue.add(mediaEventBuilder.build());
        } catch (final MalformedURLException e) {
            PlayerDLog.exceptionf(e, "bad url syntax on fragmentInfo.getContentUrl.getUrl() method");
        }
    }

    @Subscribe
    public void handleNewTrickPlayDownloadSuccessEvent(@Nonnull final TrickPlayDownloadSuccessEvent event) {
        try {
            final AcquisitionMediaEvent.Builder mediaEventBuilder = new AcquisitionMediaEvent.Builder();
            final String contentUrlString = event.getRequestUrl();
            final DownloadStatistics downloadStatistics = event.getStatistics();
            // The consumption id comes only from the provider, never from the event, so it may be
            // the empty string.
            mediaEventBuilder.asset(AcquisitionMediaEvent.Asset.Type.TrickPlay, getCurrentProviderConsumptionId(), false);

            // The fragment fields are chained after createRequest. fragmentIndex and bitrate throw
            // IllegalArgumentException for negative values, and that exception is not caught here.
            mediaEventBuilder.request(
                    createRequest(getHostname(contentUrlString), getUrlSafe(contentUrlString))
                    .fragmentIndex(event.getLiveTrickplayInformationHolder().getFragmentIndex())
                    .fragmentDuration(event.getLiveTrickplayInformationHolder().getFragmentDurationMs())
                    .bitrate(event.getLiveTrickplayInformationHolder().getFragmentBitrate())
                    .fragmentResolution(event.getLiveTrickplayInformationHolder().getFragmentResolutionWidth(),
                                        event.getLiveTrickplayInformationHolder().getFragmentResolutionHeight())
                    .build());

            mediaEventBuilder.response(
                    AcquisitionMediaEvent.Response.Type.Success,
                    HttpURLConnection.HTTP_OK,
                    getBytesProcessed(downloadStatistics.getBytesProcessed()),
                    getFormattedHeadersFromMapList(downloadStatistics.getUnformattedHeaders()));

            mediaEventBuilder.performance(
                    nanoConverter.toMillis(downloadStatistics.getLatencyInNanos()),
                    nanoConverter.toMillis(downloadStatistics.getTotalTimeInNanos()));

            mMediaEventQueue.add(mediaEventBuilder.build());
        } catch (final MalformedURLException e) {
            PlayerDLog.exceptionf(e, "bad url syntax in TrickplayDownloadSuccessEvent");
        }
    }

    @Subscribe
    public void handleNewTrickPlayDownloadErrorEvent(@Nonnull final TrickPlayDownloadErrorEvent event) {
        try {
            final AcquisitionMediaEvent.Builder mediaEventBuilder = new AcquisitionMediaEvent.Builder();
            final String contentUrlString = event.getRequestUrl();
            final DownloadStatistics downloadStatistics = event.getStatistics();

            // The code is 0 unless the cause is a NetworkResponseException, or a BoltException
            // wrapping an HTTP status.
            final int responseCode = convertDownloadServiceExceptionToResponseErrorCode(event.getFailureCause());

            // The type comes from the same cause; for example, a NetworkResponseException with
            // code 404 gives FileNotFound with code 404.
            final AcquisitionMediaEvent.Response.Type responseCodeType = convertDownloadServiceExceptionToResponseErrorType(
                    event.getFailureCause());

            mediaEventBuilder.asset(AcquisitionMediaEvent.Asset.Type.TrickPlay, getCurrentProviderConsumptionId(), false);

            mediaEventBuilder.request(
                    createRequest(getHostname(contentUrlString), getUrlSafe(contentUrlString))
                    .fragmentIndex(event.getLiveTrickplayInformationHolder().getFragmentIndex())
                    .fragmentDuration(event.getLiveTrickplayInformationHolder().getFragmentDurationMs())
                    .bitrate(event.getLiveTrickplayInformationHolder().getFragmentBitrate())
                    .fragmentResolution(event.getLiveTrickplayInformationHolder().getFragmentResolutionWidth(),
                            event.getLiveTrickplayInformationHolder().getFragmentResolutionHeight())
                    .build());

            // The bytes are fixed at 0 on error, even though the statistics may record a partial
            // download.
            mediaEventBuilder.response(
                    responseCodeType,
                    responseCode,
                    0L,
                    getFormattedHeadersFromMapList(event.getStatistics().getUnformattedHeaders()));

            mediaEventBuilder.performance(
                    nanoConverter.toMillis(downloadStatistics.getLatencyInNanos()),
                    nanoConverter.toMillis(downloadStatistics.getTotalTimeInNanos()));

            mMediaEventQueue.add(mediaEventBuilder.build());
        } catch (final MalformedURLException e) {
            PlayerDLog.exceptionf(e, "bad url syntax in TrickplayDownloadErrorEvent");
        }
    }

    @Subscribe
    public void handleNewTrickPlayDownloadCancelledEvent(@Nonnull final TrickPlayDownloadCancelledEvent event) {
        try {
            final AcquisitionMediaEvent.Builder mediaEventBuilder = new AcquisitionMediaEvent.Builder();
            final String contentUrlString = event.getRequestUrl();
            final DownloadStatistics downloadStatistics = event.getStatistics();
            mediaEventBuilder.asset(AcquisitionMediaEvent.Asset.Type.TrickPlay, getCurrentProviderConsumptionId(), false);

            mediaEventBuilder.request(
                    createRequest(getHostname(contentUrlString), getUrlSafe(contentUrlString))
                    .fragmentIndex(event.getLiveTrickplayInformationHolder().getFragmentIndex())
                    .fragmentDuration(event.getLiveTrickplayInformationHolder().getFragmentDurationMs())
                    .bitrate(event.getLiveTrickplayInformationHolder().getFragmentBitrate())
                    .fragmentResolution(event.getLiveTrickplayInformationHolder().getFragmentResolutionWidth(),
                            event.getLiveTrickplayInformationHolder().getFragmentResolutionHeight())
                    .build());

            // Cancelled downloads use the Canceled type but still report code 200 and whatever
            // bytes were processed before the cancel.
            mediaEventBuilder.response(
                AcquisitionMediaEvent.Response.Type.Canceled,
                HttpURLConnection.HTTP_OK,
                getBytesProcessed(downloadStatistics.getBytesProcessed()),
                getFormattedHeadersFromMapList(downloadStatistics.getUnformattedHeaders()));

            mediaEventBuilder.performance(
                    nanoConverter.toMillis(downloadStatistics.getLatencyInNanos()),
                    nanoConverter.toMillis(downloadStatistics.getTotalTimeInNanos()));

            mMediaEventQueue.add(mediaEventBuilder.build());
        } catch (final MalformedURLException e) {
            PlayerDLog.exceptionf(e, "bad url syntax in TrickplayDownloadCancelledEvent");
        }
    }

    @Subscribe
    public void handleAdPlaybackLoadedEvent(final AdAcquisitionDownloadedEvent event) {
        final AcquisitionMediaEvent.Builder mediaEventBuilder = new AcquisitionMediaEvent.Builder();

        // Ad media is always reported as a Video asset, with the consumption id taken from the
        // event as is, which may be null.
        mediaEventBuilder.asset(AcquisitionMediaEvent.Asset.Type.Video, event.getConsumptionId(), false);

        // createAdMP4Request never throws. A malformed URL is logged and the request simply has no
        // server block.
        mediaEventBuilder.request(createAdMP4Request(event.getRequestUrl()));

        final DownloadStatistics downloadStatistics = event.getStatistics();
        // Statistics may be null here. In that case the bytes are sent as null (not 0) and the
        // header map is null. When present, the bytes are passed without the clamp in
        // getBytesProcessed.
        mediaEventBuilder.response(AcquisitionMediaEvent.Response.Type.Success,
                HttpURLConnection.HTTP_OK,
                downloadStatistics != null ? downloadStatistics.getBytesProcessed() : null,
                getFormattedHeadersFromMapList(downloadStatistics != null ? downloadStatistics.getUnformattedHeaders() : null));

        // Missing statistics become 0 ms for both timings, so a Performance block is always
        // present for ads.
        mediaEventBuilder.performance(
                nanoConverter.toMillis(downloadStatistics != null ? downloadStatistics.getLatencyInNanos() : 0L),
                nanoConverter.toMillis(downloadStatistics != null ? downloadStatistics.getTotalTimeInNanos() : 0L));

        mMediaEventQueue.add(mediaEventBuilder.build());
    }

    @Subscribe
    public void handleAdPlaybackErroredEvent(final AdAcquisitionErroredEvent event) {
        final AcquisitionMediaEvent.Builder mediaEventBuilder = new AcquisitionMediaEvent.Builder();

        mediaEventBuilder.asset(AcquisitionMediaEvent.Asset.Type.Video, event.getConsumptionId(), false);

        mediaEventBuilder.request(createAdMP4Request(event.getRequestUrl()));

        final DownloadStatistics downloadStatistics = event.getStatistics();
        // A cause that is neither NetworkResponseException nor BoltException gives code 0.
        final int responseCode = convertDownloadServiceExceptionToResponseErrorCode(event.getFailureCause());
        final AcquisitionMediaEvent.Response.Type responseCodeType = convertDownloadServiceExceptionToResponseErrorType(
                event.getFailureCause());

        // Error responses for ads report 0 bytes. The headers fall back to an empty set when there
        // are no statistics.
        mediaEventBuilder.response(
                responseCodeType,
                responseCode,
                0L,
                getFormattedHeadersFromMapList(event.getStatistics() != null ? event.getStatistics().getUnformattedHeaders() : null));

        mediaEventBuilder.performance(
                nanoConverter.toMillis(downloadStatistics != null ? downloadStatistics.getLatencyInNanos() : 0L),
                nanoConverter.toMillis(downloadStatistics != null ? downloadStatistics.getTotalTimeInNanos() : 0L));

        mMediaEventQueue.add(mediaEventBuilder.build());
    }

    @Subscribe
    public void handleAdManifestDownloadedEvent(@Nonnull final AdVastManifestDownloadedEvent event) {
        // Unlike the ad media handlers, this one requires non-null statistics; they are
        // dereferenced below without a check.
        Preconditions.checkNotNull(event, "event");
        final DownloadStatistics downloadStatistics = event.getDownloadStatistics();
        final AcquisitionMediaEvent.Builder mediaEventBuilder = new AcquisitionMediaEvent.Builder();
        final String currentProviderConsumptionId = getCurrentProviderConsumptionId();
        // Same precedence as for DRM: the event's id first, then the provider's id, then the empty
        // string.
        final String consumptionId = event.getConsumptionId() != null ? event.getConsumptionId() : currentProviderConsumptionId;
        mediaEventBuilder.asset(AcquisitionMediaEvent.Asset.Type.Manifest, consumptionId, false);
        // Performance is set before the request. Builder fields are independent, so this order has
        // no effect.
        mediaEventBuilder.performance(
                nanoConverter.toMillis(downloadStatistics.getLatencyInNanos()),
                nanoConverter.toMillis(downloadStatistics.getTotalTimeInNanos()));
        final String contentUrlString = event.getUrl();

        // getHostnameSafe turns a malformed URL into an empty hostname, so this event is still
        // queued instead of being dropped.
        mediaEventBuilder.request(createRequest(getHostnameSafe(contentUrlString), getUrlSafe(contentUrlString)).build());
        // A null exception means success. Otherwise the type and code are derived from the
        // exception, and in that case the processed bytes are still reported.
        if (event.getException() == null) {
            mediaEventBuilder.response(
                    AcquisitionMediaEvent.Response.Type.Success,
                    HttpURLConnection.HTTP_OK,
                    getBytesProcessed(downloadStatistics.getBytesProcessed()),
                    getFormattedHeadersFromMapList(downloadStatistics.getUnformattedHeaders()));
        } else {
            final int responseCode = convertDownloadServiceExceptionToResponseErrorCode(event.getException());
            final AcquisitionMediaEvent.Response.Type responseCodeType = convertDownloadServiceExceptionToResponseErrorType(
                    event.getException());
            mediaEventBuilder.response(
                    responseCodeType,
                    responseCode,
                    getBytesProcessed(downloadStatistics.getBytesProcessed()),
                    getFormattedHeadersFromMapList(downloadStatistics.getUnformattedHeaders()));

        }

        mMediaEventQueue.add(mediaEventBuilder.build());
    }

    @Nonnull
    private ImmutableMultimap<String, String> getFormattedHeadersFromMapList(@Nullable final Map<String, List<String>> stringListMap) {
        // The header map is nullable; it is converted to a multimap so that repeated header values
        // stay separate entries.
        final Multimap<String, String> headersMultiMap = JSONUtils.mapListToMultimap(stringListMap);
        // Key limit 50 and value limit 200 are applied in one pass; the result is immutable, as
        // Response requires.
        final ImmutableMultimap<String, String> formattedHeaders =
                JSONUtils.truncateMultimap(headersMultiMap, ACQUISITION_RESPONSE_HEADER_KEY_STRING_LENGTH, ACQUISITION_RESPONSE_HEADER_VALUE_STRING_LENGTH);

        return formattedHeaders;
    }

    /**
     * Returns whether the URL points to a DASH or smooth streaming manifest.
     */
    private boolean isManifestUrl(final String url) {
        // The check is case-sensitive and textual only. For example, "x/v.mpd" and "x/v.mpd?t=1"
        // match, while "x/v.ism?t=1" does not, because ".ism?" must end the string. A null URL
        // throws NullPointerException.
        return url.endsWith(".mpd") || url.contains(".mpd?") || url.endsWith(".ism") || url.endsWith(".ism?");
    }

    @Subscribe
    public void handleFatalContentEventError(final FatalContentEventError contentEventError) {
        // Fatal and retriable errors are reported the same way; the report does not tell them
        // apart.
        handleContentEventErrorBase(contentEventError);
    }

    @Subscribe
    public void handleRetriableContentEventError(final RetriableContentEventError contentEventError) {
        // Shares the routing in handleContentEventErrorBase with the fatal case.
        handleContentEventErrorBase(contentEventError);
    }

    private void handleContentEventErrorBase(final ContentEventErrorBase contentEventError) {
        // Errors without a URL are dropped.
        if (contentEventError.getUrl() == null) {
            return;
        }
        // A smooth streaming URI marks a media fragment error. Without one, only manifest-looking
        // URLs are reported and all other errors are dropped.
        if (contentEventError.getSmoothStreamingUri() != null) {
            // event service errors that occur for media fragments are not the same thing as manifest errors.
            handleFragmentContentErrorEvent(contentEventError);
        } else if (isManifestUrl(contentEventError.getUrl().getUrl())) {
            handleManifestContentErrorEvent(contentEventError);
        }
    }

    private void handleFragmentContentErrorEvent(@Nonnull final ContentEventErrorBase contentEventError) {
        try {
            final AcquisitionMediaEvent.Builder mediaEventBuilder = new AcquisitionMediaEvent.Builder();

            // Asset rejects a null type with NullPointerException, which is not caught here. The
            // stream must therefore map to Audio, Video or TimedText.
            final AcquisitionMediaEvent.Asset.Type assetType = getAssetType(contentEventError);
            mediaEventBuilder.asset(assetType, contentEventError.getUrl().getSessionId(), false);

            final SmoothStreamingURI smoothStreamingUri = contentEventError.getSmoothStreamingUri();
            // The bitrate comes from the URI's quality level and must be non-negative. A malformed
            // error URL throws here and is caught below.
            final AcquisitionMediaEvent.Request.Builder requestBuilder = new AcquisitionMediaEvent.Request.Builder()
                    .bitrate(smoothStreamingUri.getQualityLevel().getBitrate())
                    .server(getHostname(contentEventError.getUrl().getUrl()));

            // Init fragments carry no index, and so get no resolution, duration or caps either.
            if (!smoothStreamingUri.isInitFragment()) {
                requestBuilder.fragmentIndex(smoothStreamingUri.getChunkIndex());
                if (mShouldReportFragmentInformation && smoothStreamingUri.isVideo()){
                    // The cast relies on isVideo meaning that the quality level is a
                    // VideoQualityLevel.
                    final VideoQualityLevel videoQualityLevel = ((VideoQualityLevel)smoothStreamingUri.getQualityLevel());
                    requestBuilder.fragmentResolution(videoQualityLevel.getMaxWidth(),
                                                      videoQualityLevel.getMaxHeight());

                    // duration in milliseconds
                    requestBuilder.fragmentDuration((int)TimeUnit.NANOSECONDS.toMillis(smoothStreamingUri.getDurationInNanos()));
                }
            }

            if (contentEventError.getUrl() != null && !Strings.isNullOrEmpty(contentEventError.getUrl().getUrl())) {
                // For media asset types, the fragment's absolute URL is resolved against the error
                // URL string. String.valueOf renders whatever that call returns as text.
                requestBuilder.url(
                        assetType.equals(AcquisitionMediaEvent.Asset.Type.Audio) ||
                        assetType.equals(AcquisitionMediaEvent.Asset.Type.Video) ||
                        assetType.equals(AcquisitionMediaEvent.Asset.Type.TimedText)
                        ? String.valueOf(smoothStreamingUri.getAbsoluteUrl(contentEventError.getUrl().getUrl()))
                        : contentEventError.getUrl().getUrl());
            }

            // A negative chunk size means the size is unknown; it is skipped because bytesExpected
            // rejects negatives.
            if (smoothStreamingUri.getDownloadChunkSize() >= 0) {
                requestBuilder.bytesExpected(smoothStreamingUri.getDownloadChunkSize());
            }

            // The index used for caps mirrors the fragmentIndex rule above: absent for init
            // fragments.
            final Optional<Integer> fragmentIndex = smoothStreamingUri.isInitFragment()
                                                        ? Optional.absent()
                                                        : Optional.of(smoothStreamingUri.getChunkIndex());
            buildRequestQualityCapInfo(requestBuilder, getAssetType(contentEventError), fragmentIndex);

            mediaEventBuilder.request(requestBuilder.build());

            // Fills in the response type, code, 0 bytes and headers from the error.
            setErrorResponseData(contentEventError, mediaEventBuilder);

            // The exception is assumed non-null. Without statistics no Performance is set, and
            // getPerformance on the event returns null.
            final DownloadStatistics downloadStatistics = contentEventError.getException().getDownloadStatistics();
            if (downloadStatistics != null) {
                mediaEventBuilder.performance(
                        nanoConverter.toMillis(downloadStatistics.getLatencyInNanos()),
                        nanoConverter.toMillis(downloadStatistics.getTotalTimeInNanos()));
            }

            mMediaEventQueue.add(mediaEventBuilder.build());
        } catch (final MalformedURLException e) {
            PlayerDLog.exceptionf(e, "bad url syntax on fragmentInfo.getContentUrl.getUrl() method");
        }
    }

    private void handleManifestContentErrorEvent(@Nonnull final ContentEventErrorBase contentEventError) {
        final AcquisitionMediaEvent.Builder mediaEventBuilder = new AcquisitionMediaEvent.Builder();
        // Manifest errors use the session id from the content URL, like successful manifest
        // downloads.
        mediaEventBuilder.asset(AcquisitionMediaEvent.Asset.Type.Manifest, contentEventError.getUrl().getSessionId(), false);

        final String contentUrlString = contentEventError.getUrl().getUrl();

        // A malformed manifest URL still yields an event, with an empty hostname.
        mediaEventBuilder.request(createRequest(getHostnameSafe(contentUrlString), getUrlSafe(contentUrlString)).build());

        final DownloadStatistics downloadStatistics = contentEventError.getException().getDownloadStatistics();
        if (downloadStatistics != null) {
            mediaEventBuilder.performance(
                    nanoConverter.toMillis(downloadStatistics.getLatencyInNanos()),
                    nanoConverter.toMillis(downloadStatistics.getTotalTimeInNanos()));
        }

        setErrorResponseData(contentEventError, mediaEventBuilder);

        mMediaEventQueue.add(mediaEventBuilder.build());
    }

    private AcquisitionMediaEvent.Asset.Type getAssetType(final ContentEventErrorBase contentEventError) {
        // Dereferences the smooth streaming URI; this is only called on the fragment path, where
        // that URI is known to be non-null.
        final StreamType streamType = contentEventError.getSmoothStreamingUri().getStream().getType();
        return getAssetType(streamType);
    }

    /**
     * This method copies error information from the contentEventError object into the media event builder
     */
    private void setErrorResponseData(@Nonnull final ContentEventErrorBase contentEventError,
                                      @Nonnull final AcquisitionMediaEvent.Builder mediaEventBuilder) {
        // A positive status keeps the real HTTP code and refines only the type. For example, 403
        // with CDN_ERROR gives NetworkTimeout with code 403, while status 0 with FILE_MISSING
        // gives FileNotFound with code 404.
        final int httpResponseCode = contentEventError.getException().getStatusCode();
        if (httpResponseCode > 0) {
            mediaEventBuilder.response(
                    getResponseType(httpResponseCode, contentEventError.getErrorCode()),
                    httpResponseCode,
                    (long)0,
                    getFormattedHeadersFromMapList(contentEventError.getUnformattedHeaders()));
        } else {
            // No usable HTTP status, so both the type and a synthetic code come from the content
            // error.
            final Pair<AcquisitionMediaEvent.Response.Type, Integer> responseTypeAndCode = getResponseTypeAndCode(
                    contentEventError.getErrorCode());
            mediaEventBuilder.response(
                    Preconditions.checkNotNull(responseTypeAndCode.first),
                    Preconditions.checkNotNull(responseTypeAndCode.second),
                    (long)0,
                    getFormattedHeadersFromMapList(contentEventError.getUnformattedHeaders()));
        }
    }

    private AcquisitionMediaEvent.Response.Type getResponseType(final int httpResponseCode,
                                                                @Nonnull final ContentException.ContentError errorCode) {
        // 404 and 504 decide the type on their own. For example, 503 with NETWORK_ERROR gives
        // NetworkTimeout, and 503 with any other error code gives UnknownError.
        switch (httpResponseCode) {
            case HttpURLConnection.HTTP_NOT_FOUND:
                return AcquisitionMediaEvent.Response.Type.FileNotFound;
            case 504:
                return AcquisitionMediaEvent.Response.Type.NetworkTimeout;
            default:
                return getResponseTypeAndCode(errorCode).first;
        }
    }

    /**
     * This method is used when there is no httpResponseCode available but an errorCode is
     * available. The resulting Type and Code is a mapping between the two types of errors. The
     * most important of which is the Response Type.
     */
    private Pair<AcquisitionMediaEvent.Response.Type, Integer> getResponseTypeAndCode(
            @Nonnull final ContentException.ContentError contentError) {
        // NETWORK_ERROR and CDN_ERROR map to NetworkTimeout/504, FILE_MISSING maps to
        // FileNotFound/404, and every other error maps to UnknownError/500.
        switch (contentError) {
            case NETWORK_ERROR:
            case CDN_ERROR:
                return Pair.create(AcquisitionMediaEvent.Response.Type.NetworkTimeout, 504); // "Gateway Timeout"
            case FILE_MISSING:
                return Pair.create(AcquisitionMediaEvent.Response.Type.FileNotFound, HttpURLConnection.HTTP_NOT_FOUND);
            default:
                // Default to Type = UnknownError here. In that case, Code = 500.
                return Pair.create(AcquisitionMediaEvent.Response.Type.UnknownError, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
    }

    /**
     * Builds the full request for a downloaded fragment. The index, resolution and duration are
     * reported only for fragments that are neither the init fragment nor the last in the stream.
     */
    private AcquisitionMediaEvent.Request createRequest(final FragmentInformationHolder fragmentInformationHolder)
            throws MalformedURLException {
        // The hostname is parsed from the absolute URL, so a malformed URL propagates as
        // MalformedURLException to handleFragmentDownloadedEvent.
        final AcquisitionMediaEvent.Request.Builder builder = new AcquisitionMediaEvent.Request.Builder()
                .bitrate(fragmentInformationHolder.getBitrate())
                .server(getHostname(fragmentInformationHolder.getAbsoluteUrl()));

        if (!fragmentInformationHolder.isInitFragment() && !fragmentInformationHolder.isLastInStream()) {
            builder.fragmentIndex(fragmentInformationHolder.getChunkIndex());
            if (mShouldReportFragmentInformation && fragmentInformationHolder.isVideo()){
                builder.fragmentResolution(fragmentInformationHolder.getWidth(), fragmentInformationHolder.getHeight());

                // duration in milliseconds
                builder.fragmentDuration((int)TimeUnit.NANOSECONDS.toMillis(fragmentInformationHolder.getDurationInNanos()));
            }
        }

        final String contentUrlString = fragmentInformationHolder.getAbsoluteUrl();
        // A null or empty absolute URL leaves the URL unset; the Request constructor then stores
        // the empty string.
        if (!Strings.isNullOrEmpty(contentUrlString)) {
            builder.url(contentUrlString);
        }

        // A negative chunk size means the size is unknown and is left out.
        if (fragmentInformationHolder.getDownloadChunkSize() >= 0) {
            builder.bytesExpected(fragmentInformationHolder.getDownloadChunkSize());
        }

        if (mShouldReportQualityScore) {
            // Only video fragments with a score of 0 or more are reported. Audio, subtitles and
            // negative scores get an explicit null.
            if (fragmentInformationHolder.isVideo() && fragmentInformationHolder.getQualityScore() >= MINIMUM_QUALITY_SCORE) {
                builder.qualityScore(fragmentInformationHolder.getQualityScore());
            } else {
                builder.qualityScore(null);
            }
        }

        // Uses the same init/last rule as above, so caps are looked up only for fragments that
        // carry an index.
        final Optional<Integer> fragmentIndex = fragmentInformationHolder.isInitFragment()
                                                || fragmentInformationHolder.isLastInStream()
                                                    ? Optional.absent()
                                                    : Optional.of(fragmentInformationHolder.getChunkIndex());
        buildRequestQualityCapInfo(builder, getAssetType(fragmentInformationHolder.getStreamType()), fragmentIndex);

        return builder.build();
    }

    /**
     * Builds a request for an ad file. For a null or empty URL, neither server nor URL is set, and
     * the URL later becomes "".
     */
    private AcquisitionMediaEvent.Request createAdMP4Request(final @Nullable String contentUrlString) {
        final AcquisitionMediaEvent.Request.Builder builder = new AcquisitionMediaEvent.Request.Builder();

        try {
            if (!Strings.isNullOrEmpty(contentUrlString)) {
                builder.server(getHostname(contentUrlString));
                builder.url(contentUrlString);
            }
        } catch (final MalformedURLException e) {
            PlayerDLog.exceptionf(e, "bad url syntax in createAdMP4Request");
        }

        // The asset type is null and the index absent, so ad requests never carry quality caps.
        buildRequestQualityCapInfo(builder, null, Optional.<Integer>absent());

        return builder.build();
    }

    /**
     * FileNotFound requires both an exception type that can carry a status and a resolved code of
     * 404. The three network exception classes give NetworkTimeout, and everything else, including
     * a null exception, gives UnknownError.
     */
    private static AcquisitionMediaEvent.Response.Type convertDownloadServiceExceptionToResponseErrorType(final Exception exception) {
        final int responseErrorType;
        final AcquisitionMediaEvent.Response.Type mediaEventErrorType;

        final boolean http404Error = exception instanceof NetworkResponseException || exception instanceof BoltException;
        responseErrorType = convertDownloadServiceExceptionToResponseErrorCode(exception);

        // For example, a NetworkResponseException with code 500 skips this branch and ends as
        // UnknownError, unless it is also one of the three network classes.
        if (http404Error && HttpURLConnection.HTTP_NOT_FOUND == responseErrorType) {
            mediaEventErrorType = AcquisitionMediaEvent.Response.Type.FileNotFound;

        } else if (	exception instanceof NetworkIOException ||
                    exception instanceof NoDataConnectionException ||
                    exception instanceof InvalidCDNResponseException) {

            mediaEventErrorType = AcquisitionMediaEvent.Response.Type.NetworkTimeout;
        } else {
            mediaEventErrorType = AcquisitionMediaEvent.Response.Type.UnknownError;
        }

        return mediaEventErrorType;
    }

    /**
     * A null exception fails both instanceof tests and yields 0, the same as "no code known".
     */
    private static int convertDownloadServiceExceptionToResponseErrorCode(final Exception exception) {
        if (exception instanceof NetworkResponseException) {
            return ((NetworkResponseException)exception).getResponseCode();
        } else if (exception instanceof BoltException){
            return findStatusCode((BoltException) exception);
        }

        return 0;
    }

    private static int findStatusCode(@Nonnull final BoltException boltException){

        // Exactly one RetryLimitException layer is unwrapped. Bolt(RetryLimit(HttpStatus 503))
        // gives 503, while a second RetryLimit layer gives 0.
        Throwable rootCause = boltException.getCause();
        if (rootCause instanceof RetryLimitException) {
            rootCause = rootCause.getCause();
        }

        if (rootCause instanceof HttpStatusCodeException) {
            return ((HttpStatusCodeException)rootCause).getStatusCode();
        }

        return 0;
    }

    private String getHostname(final String url) throws MalformedURLException{
        // java.net.URL throws MalformedURLException, for example for a string with no protocol.
        // getHost returns "" when the URL has no host part.
        final URL acquisitionUrl = new URL(url);

        return acquisitionUrl.getHost();
    }

    /**
     * Same as getHostname, but logs the failure and returns "" instead of throwing.
     */
    private String getHostnameSafe(@Nonnull final String urlString) {
        String hostname = "";
        try {
            hostname = getHostname(urlString);
        } catch (MalformedURLException e) {
            PlayerDLog.exceptionf(e, "bad url syntax on fragmentInfo.getContentUrl.getUrl() method for %s", urlString);
        }
        return hostname;
    }

    /**
     * Extracts the URL string, returning an empty string if the given argument is {@code null}.
     *
     * @param contentUrlString the string to extract the URL from
     * @return non-null extracted URL
     */
    @Nonnull
    private String getUrlSafe(@Nullable final String contentUrlString) {
        // Keeps createRequest's non-null check from failing on events with no URL.
        return Strings.nullToEmpty(contentUrlString);
    }

    /**
     * Creates an request object, with the quality capping information set if enabled. To be called from the cases
     * where no explicit fragment index is available.
     *
     * @param hostname the hostname of the source
     * @param urlString the URL of the resource
     * @return a non-null request builder
     */
    @Nonnull
    private AcquisitionMediaEvent.Request.Builder createRequest(@Nonnull final String hostname,
                                                                @Nonnull final String urlString) {
        // Both arguments must be non-null. Callers pass getHostname or getHostnameSafe output and
        // getUrlSafe output to meet this.
        Preconditions.checkNotNull(hostname, "hostname");
        Preconditions.checkNotNull(urlString, "url");

        final AcquisitionMediaEvent.Request.Builder requestBuilder = new AcquisitionMediaEvent.Request.Builder();

        // server performs a hostname lookup through InetAddress.getByName on the calling thread;
        // see Request.Builder.server.
        requestBuilder.server(hostname).url(urlString);

        // The fragment index is absent, so buildRequestQualityCapInfo returns the builder
        // unchanged.
        return buildRequestQualityCapInfo(requestBuilder, null, Optional.<Integer>absent());
    }

    /**
     * Supplies quality capping information in the request if reporting is enabled and the information is available.
     *
     * @param requestBuilder the request builder to set the quality capping information on
     * @param assetType the asset type of the resource
     * @param fragmentIndexOptional the fragment index of the resource
     *
     * @return request builder with quality capping information set
     */
    @Nonnull
    private AcquisitionMediaEvent.Request.Builder buildRequestQualityCapInfo(@Nonnull final AcquisitionMediaEvent.Request.Builder requestBuilder,
                                                                             @Nullable final AcquisitionMediaEvent.Asset.Type assetType,
                                                                             final Optional<Integer> fragmentIndexOptional) {
        // All four conditions must hold: the flag is on, a controller has been injected, the asset
        // type is known and there is a fragment index. Otherwise the builder is returned as is.
        Preconditions.checkNotNull(requestBuilder, "requestBuilder");
        if (!mShouldReportQualityCapInfo ||
            mPlaybackExperienceController == null ||
             assetType == null ||
             !fragmentIndexOptional.isPresent()) {
            return requestBuilder;
        }

        try {
            // The boolean tells the controller whether the fragment is video; audio and timed text
            // pass false.
            final int bitrateCapBps
                    = mPlaybackExperienceController.getBitrateCapBps(
                    fragmentIndexOptional.get(),
                    assetType == AcquisitionMediaEvent.Asset.Type.Video);
            // Integer.MAX_VALUE means no bitrate cap, so none is reported. The resolution lookup
            // still runs with that value.
            if (bitrateCapBps != Integer.MAX_VALUE) {
                requestBuilder.bitrateCap(bitrateCapBps);
            }
            final QualityLevel qualityLevel = mPlaybackExperienceController.getResolutionCap(bitrateCapBps,
                    fragmentIndexOptional.get());
            requestBuilder.resolutionCap(new AcquisitionMediaEvent.Request.FragmentResolution(
                qualityLevel.getMaxWidth(), qualityLevel.getMaxHeight()));
        } catch (final IllegalPlayerStateException | IllegalStateException | IndexOutOfBoundsException e) {
            PlayerDLog.errorf("Unable to report quality capping info due to error: %s", e.getMessage());
        }

        return requestBuilder;
    }

    /*
     * Negative byte counts are reported as zero.
     */
    private long getBytesProcessed(final long bytesProcessed) {
        // For example, -1 becomes 0, 0 stays 0 and 500 stays 500.
        return bytesProcessed > 0 ? bytesProcessed : 0;
    }

    /**
     * Immutable snapshot of the four parts taken from a Builder. Any part the caller never set is
     * null; in practice only the performance part is skipped, on error paths without statistics.
     */
    static class AcquisitionMediaEvent implements MediaEvent {
        private final Asset mAsset;
        private final Request mRequest;
        private final Response mResponse;

        private final Performance mPerformance;

        /**
         * The parts themselves are not copied; the event shares the instances the builder created.
         */
        private AcquisitionMediaEvent(@Nonnull final AcquisitionMediaEvent.Builder builder) {
            Preconditions.checkNotNull(builder, "builder");
            mAsset = builder.mAsset;
            mRequest = builder.mRequest;
            mResponse = builder.mResponse;
            mPerformance = builder.mPerformance;
        }

        @Nonnull
        public AcquisitionMediaEvent.Asset getAsset() {
            return mAsset;
        }

        @Nonnull
        public AcquisitionMediaEvent.Request getRequest() {
            return mRequest;
        }

        @Nonnull
        public AcquisitionMediaEvent.Response getResponse() {
            return mResponse;
        }

        @Nullable
        public Performance getPerformance() { return mPerformance; }

        @Override
        public MediaEventType getMediaEventType() {
            // Fixed type for every event this reporter queues.
            return MediaEventType.Acquisition;
        }

        /**
         * Each setter replaces its part. build does not check that all parts are present.
         */
        private static class Builder {
            private AcquisitionMediaEvent.Asset mAsset;
            private AcquisitionMediaEvent.Request mRequest;
            private AcquisitionMediaEvent.Response mResponse;
            private Performance mPerformance;

            AcquisitionMediaEvent.Builder asset(@Nonnull final AcquisitionMediaEvent.Asset.Type assetType,
                                                @Nullable final String sessionId, final boolean caching) {
                // Asset throws NullPointerException for a null type, which is how an unmapped
                // stream type surfaces.
                mAsset = new AcquisitionMediaEvent.Asset(assetType, sessionId, caching);
                return this;
            }

            AcquisitionMediaEvent.Builder request(@Nonnull final AcquisitionMediaEvent.Request request) {
                mRequest = Preconditions.checkNotNull(request, "request");
                return this;
            }

            AcquisitionMediaEvent.Builder response(@Nonnull final AcquisitionMediaEvent.Response.Type responseType,
                                  @Nonnull final Integer responseCode,
                                  @Nullable final Long bytesAcquired,
                                  @Nonnull final ImmutableMultimap<String, String> headers) {

                // A null code or byte count is stored as is. Only the type and headers are
                // null-checked, inside Response.
                mResponse = new AcquisitionMediaEvent.Response(responseType, responseCode, bytesAcquired, headers);
                return this;
            }

            AcquisitionMediaEvent.Builder performance(final long timeToFirstByte, final long timeToLastByte) {
                // Throws IllegalArgumentException if either time is negative.
                mPerformance = new Performance(timeToFirstByte, timeToLastByte);
                return this;
            }

            public MediaEvent build() {
                return new AcquisitionMediaEvent(this);
            }
        }

        /**
         * The asset part: its type, the consumption id (which may be null) and whether it was a
         * cached download.
         */
        static class Asset {
            private final Type mType;
            @Nullable
            private final String mConsumptionId;
            private final boolean mCaching;

            /**
             * Only the type is required; the id may be null, for example for ad events that carry
             * none.
             */
            private Asset(@Nonnull final Type type, @Nullable final String consumptionId, final boolean caching) {
                this.mType = Preconditions.checkNotNull(type, "asset type");
                this.mConsumptionId = consumptionId;
                this.mCaching = caching;
            }

            @Nonnull
            public Type getType() {
                return mType;
            }

            @Nullable
            public String getConsumptionId() {
                return mConsumptionId;
            }

            public boolean isCaching() {
                return mCaching;
            }

            /**
             * Defines types of assets for which events are reported.
             */
            enum Type {
                Manifest,
                Video,
                Audio,
                TimedText,
                DRMLicense,
                TrickPlay
            }
        }

        /**
         * The request part. All fields are optional except the URL, which is stored as "" when it
         * is missing.
         */
        static class Request {
            private final Integer mBitrate;
            /**
             * True only after fragmentIndex has been called, so it marks the requests that carry
             * an index.
             */
            private final boolean mFragment;
            private final Integer mFragmentIndex;
            private final Long mBytesExpected;
            private final String mUrl;
            private final Server mServer;
            private final FragmentResolution mFragmentResolution;
            private final Integer mFragmentDuration;
            private final Double mQualityScore;
            private final Integer mBitrateCap;
            private final FragmentResolution mResolutionCap;

            private Request(@Nonnull Builder builder) {
                Preconditions.checkNotNull(builder, "AcquisitionMediaEvent.Request.Builder");
                mBitrate = builder.mBitrate;
                mFragment = builder.mFragment;
                mFragmentIndex = builder.mFragmentIndex;
                mBytesExpected = builder.mBytesExpected;
                // A null URL becomes "", so getUrl never returns null.
                mUrl = Strings.nullToEmpty(builder.mUrl);
                mServer = builder.mServer;
                mFragmentResolution = builder.mFragmentResolution;
                mFragmentDuration = builder.mFragmentDuration;
                mQualityScore = builder.mQualityScore;
                mBitrateCap = builder.mBitrateCap;
                mResolutionCap = builder.mResolutionCap;
            }

            @Nonnegative
            @Nullable
            public Integer getBitrate() {
                return mBitrate;
            }

            public boolean isFragment() {
                return mFragment;
            }

            @Nonnegative
            @Nullable
            public Integer getFragmentIndex() {
                return mFragmentIndex;
            }

            @Nonnegative
            @Nullable
            public Long getBytesExpected() {
                return mBytesExpected;
            }

            @Nonnull
            public Server getServer() {
                return mServer;
            }

            @Nonnull
            public String getUrl() {
                return mUrl;
            }

            @Nullable
            public FragmentResolution getFragmentResolution() {
                return mFragmentResolution;
            }

            @Nullable
            public Integer getFragmentDuration() {
                return mFragmentDuration;
            }

            public Double getQualityScore() {
                return mQualityScore;
            }

            @Nullable
            public Integer getBitrateCap() {
                return mBitrateCap;
            }

            @Nullable
            public FragmentResolution getResolutionCap() {
                return mResolutionCap;
            }

            /**
             * Jackson's NON_NULL rule drops the unset IP field; at most one of IPv4 and IPv6 is
             * filled.
             */
            @JsonInclude(JsonInclude.Include.NON_NULL)
            static class Server {
                private final String mHostname;
                private final String mIpv4;
                private final String mIpv6;

                /**
                 * The hostname may be empty (from getHostnameSafe) but not null.
                 */
                private Server(@Nonnull final String hostname, @Nullable final String ipv4, @Nullable final String ipv6) {
                    this.mHostname = Preconditions.checkNotNull(hostname, "hostname");
                    this.mIpv4 = ipv4;
                    this.mIpv6 = ipv6;

                }

                @Nonnull
                public String getHostname() {
                    return mHostname;
                }

                @Nullable
                public String getIpv4() {
                    return mIpv4;
                }

                @Nullable
                public String getIpv6() {
                    return mIpv6;
                }
            }

            /**
             * Used both for the fragment's own size and for the resolution cap.
             */
            static class FragmentResolution {
                private final Integer mWidth;
                private final Integer mHeight;

                private FragmentResolution(final int width, final int height) {
                    mWidth = width;
                    mHeight = height;
                }

                public Integer getWidth() {
                    return mWidth;
                }

                public Integer getHeight() {
                    return mHeight;
                }
            }

            /**
             * Mutable collector for Request. Setters that take a count reject negatives with
             * IllegalArgumentException.
             */
            private static class Builder {

                private Integer mBitrate;
                private boolean mFragment;
                private Integer mFragmentIndex;
                private Long mBytesExpected;
                private String mUrl;
                private Server mServer;
                private FragmentResolution mFragmentResolution;
                private Integer mFragmentDuration;
                private Double mQualityScore;
                private Integer mBitrateCap;
                private FragmentResolution mResolutionCap;

                Builder bitrate(@Nonnegative final int bitrate) {
                    // Thrown from handler code; only MalformedURLException is caught there, so
                    // this exception propagates to the caller.
                    Preconditions.checkArgument(bitrate >= 0, "bitrate must be non-negative");
                    this.mBitrate = bitrate;
                    return this;
                }

                Builder fragmentIndex(@Nonnegative final int fragmentIndex) {
                    Preconditions.checkArgument(fragmentIndex >= 0, "fragmentIndex must be non-negative");
                    // Marks the request as a fragment at the same time as storing the index.
                    this.mFragment = true;
                    this.mFragmentIndex = fragmentIndex;
                    return this;
                }

                Builder url(@Nonnull final String url) {
                    // Nullable callers must avoid this setter, as createAdMP4Request and
                    // createRequest do.
                    this.mUrl = Preconditions.checkNotNull(url, "url");
                    return this;
                }

                Builder bytesExpected(@Nonnegative final long bytesExpected) {
                    Preconditions.checkArgument(bytesExpected >= 0, "bytesExpected must be non-negative");
                    this.mBytesExpected = bytesExpected;
                    return this;
                }

                Builder server(@Nonnull final String hostname) {
                    try {
                        // For a name rather than an IP literal, InetAddress.getByName may block on
                        // a network lookup.
                        final InetAddress inetAddress = getIpAddress(hostname);

                        // getHostAddress gives the literal text of the resolved address, which is
                        // placed in the IPv4 or IPv6 field by address family.
                        this.mServer = new Server(hostname,
                                inetAddress instanceof Inet4Address ? inetAddress.getHostAddress() : null,
                                inetAddress instanceof Inet6Address ? inetAddress.getHostAddress() : null);
                    } catch (UnknownHostException e) {
                        // On failure mServer keeps its earlier value (null unless set before), so
                        // the request has no server block.
                        PlayerDLog.exceptionf(e, "unable to convert a hostname into a IP address, ignoring server block");
                    }
                    return this;
                }

                Builder fragmentResolution(final int width, final int height) {
                    this.mFragmentResolution = new FragmentResolution(width, height);
                    return this;
                }

                Builder fragmentDuration(final int durationInMilliseconds) {
                    // No range check, unlike bitrate and fragmentIndex.
                    this.mFragmentDuration = durationInMilliseconds;
                    return this;
                }

                Builder qualityScore(final Double qualityScore) {
                    // Null is allowed and is used when the score is not reportable.
                    this.mQualityScore = qualityScore;
                    return this;
                }

                Builder bitrateCap(final int bitrateCapBps) {
                    // Integer.MAX_VALUE is filtered out by the caller, not here.
                    this.mBitrateCap = bitrateCapBps;
                    return this;
                }

                Builder resolutionCap(@Nonnull final FragmentResolution fragmentResolution) {
                    this.mResolutionCap = Preconditions.checkNotNull(fragmentResolution,"resolutionCap");
                    return this;
                }

                Request build() {
                    return new Request(this);
                }

                private InetAddress getIpAddress(final String hostname) throws UnknownHostException {
                    // Resolves the name or parses an IP literal; throws UnknownHostException when
                    // neither works.
                    return InetAddress.getByName(hostname);
                }
            }
        }

        /**
         * The response part: outcome type, status code (which may be synthetic), bytes acquired
         * and the truncated headers.
         */
        static class Response {

            private final Type mResponse;
            private final Integer mResponseCode;
            private final Long mBytesAcquired;

            /**
             * Response headers, truncated to the acquisition size limits.
             */
            @Nonnull
            private final ImmutableMultimap<String, String> mHeadersFormatted;

            private Response(@Nonnull final Type type,
                             @Nullable final Integer code,
                             @Nullable final Long bytesAcquired,
                             @Nonnull final ImmutableMultimap<String, String> headers) {

                // A null type fails with NullPointerException; a null code or byte count is
                // accepted.
                this.mResponse = Preconditions.checkNotNull(type);
                this.mResponseCode = code;
                this.mBytesAcquired = bytesAcquired;
                this.mHeadersFormatted = Preconditions.checkNotNull(headers, "headersFormatted");
            }

            @Nonnull
            public Type getResponse() {
                return mResponse;
            }

            @Nullable
            public Integer getResponseCode() {
                return mResponseCode;
            }

            @Nullable
            public Long getBytesAcquired() {
                return mBytesAcquired;
            }

            @Nonnull
            public Map<String, Collection<String>> getHeaders() {
                // Groups the repeated values for a header under one key, as an unmodifiable view.
                return mHeadersFormatted.asMap();
            }

            /**
             * Defines the types of response returned to a request for asset acquisition.
             */
            enum Type {
                /**
                 * Only Success, FileNotFound, NetworkTimeout, UnknownError and Canceled are
                 * produced by this reporter.
                 */
                Success,
                FileNotFound,
                NetworkTimeout,
                HostNameNotFound,
                HostLookupTimeout,
                UnknownError,
                Canceled
            }
        }

        static class Performance {
            private final long mTimeToFirstByte;
            private final long mTimeToLastByte;

            /**
             * @param timeToFirstByteInMillis milliseconds to receiving the first byte of the asset (HTTP GET to response status/header)
             * @param timeToLastByteInMillis milliseconds to receiving the last byte of the asset (first byte to last byte for complete download)
             */
            private Performance(final long timeToFirstByteInMillis, final long timeToLastByteInMillis) {
                // Values are already converted from nanoseconds and truncated by the caller; a
                // negative value throws IllegalArgumentException.
                Preconditions.checkArgument(timeToFirstByteInMillis >= 0, "timeToFirstByte must be non negative");
                Preconditions.checkArgument(timeToLastByteInMillis >= 0, "timeToLastByte must be non negative");
                mTimeToFirstByte = timeToFirstByteInMillis;
                mTimeToLastByte = timeToLastByteInMillis;
            }

            @Nonnegative
            public long getTimeToFirstByte() {
                return mTimeToFirstByte;
            }

            @Nonnegative
            public long getTimeToLastByte() {
                return mTimeToLastByte;
            }
        }
    }
}
