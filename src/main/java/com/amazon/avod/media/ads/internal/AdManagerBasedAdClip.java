/*
 * Wraps one linear VAST creative as a playable ad clip. initialize must run first: it stores the
 * creative, its ad info and the clip's start offset, and for an interactive ad it creates either
 * an IVA native manager or a SIMID player. preload picks a supported media file and asks the URI
 * proxy to cache it under an identifier built from the ad server and the creative or ad ID.
 * Playback callbacks become VAST tracking beacons and QoS metrics; each beacon is added to the
 * fired-beacon list on the caller's thread and sent later on the shared executor. For ads stitched
 * into the primary stream, start, complete and time-based beacons are scheduled on a timeline
 * monitor instead.
 */
package com.amazon.avod.media.ads.internal;

import android.text.TextUtils;

import com.amazon.avod.ads.api.AdClipType;
import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.AdSkipInfo;
import com.amazon.avod.ads.api.Beacon;
import com.amazon.avod.ads.api.CreativeLinear;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.ads.api.Extension;
import com.amazon.avod.ads.api.MediaFile;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.ads.parser.vast.VastExtension;
import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.MimeTypes;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.ads.internal.iva.IvaCreativeManagerProxy;
import com.amazon.avod.media.ads.internal.ivavod.IvaReporter;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.uriproxy.EnhancedURI;
import com.amazon.avod.media.framework.util.HostNameMatcher;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.UserWatchSessionIdManager;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.monitoring.TimelineMonitoringTask;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackStateTracker;
import com.amazon.avod.media.playback.reporting.aloysius.util.AloysiusUtil;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackTimeDataEventListener;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.playback.session.ConsumptionIdProvider;
import com.amazon.avod.playback.session.iva.AdClipIVANativeManager;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidPlayer;
import com.amazon.avod.playback.session.iva.simid.message.CreativeInitParams;
import com.amazon.avod.playback.session.iva.simid.message.EndCreativeCode;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Internal class representing an Ad clip.
 */
public class AdManagerBasedAdClip implements AdClip {
    /**
     * Order matters here: a type's index in this list is its rank when media files are sorted. MP4
     * video ranks ahead of JPEG, and JPEG ahead of PNG. Any other MIME type is discarded before a
     * file is chosen.
     */
    private static final List<String> SUPPORTED_MIME_TYPES = Lists.newArrayList("video/mp4",
            "image/jpeg", "image/png");

    /**
     * Divides the raw pixel byte count when estimating the cached size of an image creative.
     */
    static final int AVG_IMAGE_COMPRESSION_RATIO = 20;
    /**
     * Bytes per raw pixel in that estimate. Together with the ratio above, each pixel counts as 4
     * / 20 = 0.2 bytes.
     */
    static final int BYTES_PER_PIXEL = 4;
    /**
     * Put in place of the relative and absolute player positions in beacon QoS notes when no
     * player is available.
     */
    private static final long INVALID_TIMESTAMP = -1;
    private boolean mIsPlayed = false;
    private boolean mIsPrepared = false;
    /**
     * Persistence flag last passed to preload, kept alongside the URI handed to the cache.
     */
    private boolean mIsPersistent = false;

    private final AdsConfig mAdsConfig;
    private final ExecutorService mExecutor;
    private final AdErrorReporter mAdErrorSender;
    private final AdClipMediaFileChooser mMediaFileChooser;
    /**
     * Overwritten by sendAdCacheQos with the status seen when the start event fires, so the metric
     * sent later reports that snapshot.
     */
    private CacheStatus mAdClipCacheStatus = CacheStatus.UNCACHED;
    /**
     * Each beacon send path appends to this list on the calling thread, before the network request
     * is queued. It therefore records beacons attempted, in order, including duplicates and sends
     * that later fail. getAdBeaconsFired hands out this same list.
     */
    private final List<VastTrackingEventType> mBeaconList = new ArrayList<>();
    private final AloysiusPlaybackStateTracker mAloysiusPlaybackStateTracker;
    private final UserWatchSessionIdManager mUserWatchSessionIdManager;
    private final IvaCreativeManagerProxy mIvaCreativeManagerProxy;

    private final AdUriProxy mUriProxy;

    /**
     * Target bitrate read from config in initialize and passed to the media file chooser in
     * preload.
     */
    private int mCacheBitrateKbps;
    /**
     * Byte estimate from estimateFileSize for the file last handed to the cache.
     */
    private int mEstimatedSize;

    /**
     * Offset of this clip within its break, or within the primary stream when scheduled there.
     * Time-based beacons and the remaining duration are measured from it.
     */
    private TimeSpan mAdClipStartTime;
    private AdInfo mAdInfo;
    /**
     * Non-null once preload has queued a file for caching. While set, preload does nothing until
     * clearPreloadedContent resets it. getCacheStatus looks this URI up in the proxy.
     */
    private EnhancedURI mPreloadedUri;
    private CreativeLinear mCreativeLinear;
    private List<Extension> mExtensions;
    private IvaVastExtension mIvaVastExtension;
    private AdSkipInfo mParentSkipInfo;
    /**
     * Reporter of the clip's own presentation, captured in onPrepared. QoS sends that rely on it
     * are dropped while it is null.
     */
    private PlaybackEventReporter mReporter;
    private URI mMediaUri;
    private MediaFile mSelectedMediaFile;
    private VideoPresentation mPresentation;
    /**
     * Content time of the last SIMID time update posted. It throttles updates to one per 250 ms of
     * movement.
     */
    private long mLastTimeUpdateInMs;
    /**
     * Worked out lazily by getAdClipType and reused on later calls.
     */
    private AdClipType mAdClipType = null;
    /**
     * Holds the consumption ID that the asynchronous beacon tasks read when they run. The start
     * paths set it before queuing beacons.
     */
    private ConsumptionIdProvider mConsumptionIdProvider;
    /**
     * Created in initialize only when the IVA extension yields init parameters, the native webview
     * flag is off and the ad is SIMID. It can also be injected through setAdClipSimidPlayer. The
     * media and time forwarding methods act only when it is set.
     */
    private AdClipSimidPlayer mAdClipSimidPlayer;
    /**
     * Created in initialize for an interactive ad when the native webview flag is on. When set, it
     * takes precedence over the SIMID player for preloading, starting and ending the creative.
     */
    private AdClipIVANativeManager mAdClipNativeManager;
    @Nonnull
    private final QOSCommunicationService mQOSCommunicationService;
    /**
     * Passed unchanged to every TimelineMonitoringTask scheduled on the primary player.
     */
    private final long mStrictModeTrustIntervalForBeaconReportingInMillis;
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;

    /**
     * Together with the FadeAd subtype, this content type marks a black-frame transition clip.
     * Both values are compared case-sensitively.
     */
    private static final String CONTENT_TYPE_AD_TRANSITION = "AdTransition";
    /**
     * Compared case-insensitively, so "aux" or "Aux" also marks an AUX card.
     */
    private static final String CONTENT_TYPE_AUX = "AUX";
    private static final String CONTENT_SUBTYPE_BLACK_FRAME = "FadeAd";

    /**
     * Parsed from the IVA extension in initialize. Null means the clip is not interactive, and
     * neither creative manager is built.
     */
    private CreativeInitParams initParameters;
    private MediaSystemSharedDependencies mMediaSystemSharedDependencies;

    /**
     * Takes every collaborator explicitly. The four checked arguments fail at once with a
     * NullPointerException naming the argument; the others are stored as given.
     */
    AdManagerBasedAdClip(final ExecutorService executor, final AdUriProxy uriProxy, final AdErrorReporter adErrorSender,
                         final AdsConfig adsConfig, final AdClipMediaFileChooser mediaFileChooser,
                         @Nonnull final QOSCommunicationService qosCommunicationService,
                         @Nonnull final AloysiusPlaybackStateTracker aloysiusPlaybackStateTracker,
                         @Nonnull final UserWatchSessionIdManager userWatchSessionIdManager,
                         @Nonnull final IvaCreativeManagerProxy ivaCreativeManagerProxy,
                         final long strictModeTrustIntervalForBeaconReportingInMillis,
                         @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter) {
        mExecutor = executor;
        mUriProxy = uriProxy;
        mAdErrorSender = adErrorSender;
        mAdsConfig = adsConfig;
        mMediaFileChooser = mediaFileChooser;
        mQOSCommunicationService = Preconditions.checkNotNull(qosCommunicationService, "qosCommunicationService");
        mAloysiusPlaybackStateTracker = Preconditions.checkNotNull(aloysiusPlaybackStateTracker, "aloysiusPlaybackStateTracker");
        mUserWatchSessionIdManager = Preconditions.checkNotNull(userWatchSessionIdManager, "userWatchSessionIdManager");
        // Each clip starts with its own provider. The consumption ID is filled in later by the
        // start and primary-player beacon paths.
        mConsumptionIdProvider = new ConsumptionIdProvider();
        mIvaCreativeManagerProxy = ivaCreativeManagerProxy;
        mStrictModeTrustIntervalForBeaconReportingInMillis = strictModeTrustIntervalForBeaconReportingInMillis;
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "PlaybackPmetMetricReporter");
        mMediaSystemSharedDependencies = MediaSystemSharedDependencies.getInstance();
    }

    /**
     * Instantiate a new {@link AdManagerBasedAdClip} object.
     *
     * @param executor
     *            Used to post events to sevices and trigger callbacks.
     * @param uriProxy
     *            Used to resolve and cache the associated URI.
     * @param adsConfig
     *            Provides configuration values for the AdManager.
     * @param mediaFileChooser
     *            Interface for selecting the most appropriate MediaFile given
     *            bandwidth, etc.
     * @param qosCommunicationService
     *            Used to report QoS metrics.
     */
    public AdManagerBasedAdClip(final ExecutorService executor, final AdUriProxy uriProxy, final AdsConfig adsConfig,
                                final AdClipMediaFileChooser mediaFileChooser, @Nonnull final QOSCommunicationService qosCommunicationService) {
        // Fills in the remaining collaborators: a new error reporter on the same executor, a fresh
        // playback state tracker and the shared singleton instances. The strict-mode interval
        // comes from the global config.
        this(executor, uriProxy, new AdErrorReporter(executor), adsConfig, mediaFileChooser, qosCommunicationService,
                new AloysiusPlaybackStateTracker(), UserWatchSessionIdManager.getInstance(), IvaCreativeManagerProxy.getInstance(),
                AdsConfig.getInstance().getStrictModeTrustIntervalForBeaconReportingInMillis(), PlaybackPmetMetricReporter.getInstance());
    }

    /**
     * Initialize AdManager based AdClip with CreativeLinear
     *
     * @param creativeLinear
     *            VAST creativeLinear
     * @param adClipStartTime
     *            ad clip play head offset from the overall ad break
     * @param ivaVastExtension
     *            IvaVastExtension for this ad clip
     * @param isSimidPXE
     *            is the ad a SIMID ad
     * @param isIVANativeWebViewEnabled
     *            is experiment enabled for IvaNativeWebviewManager
     * @param ivaNativeManagerInitialized
     *            is IvaNativeWebviewManager initialized
     */
    public void initialize(@Nonnull final CreativeLinear creativeLinear, @Nullable final AdSkipInfo parentSkipInfo,
                           @Nonnull final TimeSpan adClipStartTime, @Nullable final IvaVastExtension ivaVastExtension,
                           final boolean isSimidPXE, final boolean isIVANativeWebViewEnabled, final boolean ivaNativeManagerInitialized) {
        // Both the creative and its ad info are required. Most later methods use them without
        // further checks, so the clip cannot be used until this call succeeds.
        mCreativeLinear = Preconditions.checkNotNull(creativeLinear);
        mAdInfo = Preconditions.checkNotNull(creativeLinear.getAdInfo());

        mCacheBitrateKbps = mAdsConfig.getCacheBitrateKbps();
        mParentSkipInfo = parentSkipInfo;

        mAdClipStartTime = Preconditions.checkNotNull(adClipStartTime, "adClipStartTime");

        // Initialize time tracking members
        mLastTimeUpdateInMs = 0;

        // The media files are only logged here; the actual choice happens in preload.
        final List<MediaFile> mediaFileList = mCreativeLinear.getMediaFiles();

        if (mediaFileList != null) {
            PlayerDLog.logf("Available Ad MediaFiles:");
            for (final MediaFile mediaFile : mediaFileList) {
                PlayerDLog.logf(mediaFile.toString());
            }
        }

        mExtensions = mCreativeLinear.getExtensions();

        mIvaVastExtension = ivaVastExtension;
        initParameters = CreativeInitParams.fromIVAVastExtension(mIvaVastExtension);

        // Only an interactive extension produces init parameters. The native manager wins when its
        // flag is on; otherwise a SIMID player is built only for SIMID ads. In every other case
        // neither exists, and the SIMID forwarding methods do nothing.
        if (initParameters != null) {
            if (isIVANativeWebViewEnabled) {
                mAdClipNativeManager = new AdClipIVANativeManager(getAdId(), mIvaCreativeManagerProxy, IvaReporter.INSTANCE, ivaNativeManagerInitialized, false);
            } else if (isSimidPXE) {
                // The SIMID player works in seconds, so the start offset and duration are
                // converted. For example, 15000 ms and 30000 ms become 15.0 and 30.0.
                mAdClipSimidPlayer = new AdClipSimidPlayer(initParameters, mAdInfo, mAdErrorSender, convertMsToSec(getAdClipStartTime().getTotalMilliseconds()), convertMsToSec(getDuration().getTotalMilliseconds()));
            }
        }
    }

    @Override
    public VideoPlayer getPlayer() {
        // Null until setVideoPresentation has been called, which makes getPlayHead fall back to
        // zero.
        return mPresentation != null ? mPresentation.getPlayer() : null;
    }

    @Override
    public AdSkipInfo getAdSkipInfo() {
        Preconditions.checkNotNull(mCreativeLinear, "getAdSkipInfo should be called after clip is initialized");
        // Precedence runs in four steps. An ad-master config override wins first, then skip info
        // inherited from the parent. Next, the skip-ads flag yields a fixed AdSkipInfo of false
        // and zeros. Only after that does the creative's own skip info apply.
        if (mAdsConfig.getAdMasterEnabled()) {
            return mAdsConfig.getAdSkipInfo();
        }
        if (mParentSkipInfo != null) {
            return mParentSkipInfo;
        }
        if (mAdsConfig.shouldSkipAds()) {
            return new AdSkipInfo(false, 0L, 0L, 0L);
        }
        return mCreativeLinear.getAdSkipInfo();
    }

    @Override
    public AdClipType getAdClipType() {
        if (mAdClipType != null) {
            return mAdClipType;
        }

        // Only VAST extensions are examined, in list order, and the first that matches black frame
        // or AUX decides the type. Within one extension, black frame is tested first. With no
        // match, or no extensions, the clip is a regular AD.
        for (final Extension extension : getExtensions()) {
            if (!(extension instanceof VastExtension)) {
                continue;
            }

            final VastExtension vastExtension = (VastExtension) extension;

            if (isBlackFrame(vastExtension)) {
                mAdClipType = AdClipType.BLACK_FRAME;
                break;
            } else if (isAuxCard(vastExtension)) {
                mAdClipType = AdClipType.AUX;
                break;
            }
        }

        if (mAdClipType == null) {
            mAdClipType = AdClipType.AD;
        }

        return mAdClipType;
    }

    @Override
    public boolean hasGoAdFreeExtension() {
        Preconditions.checkNotNull(mCreativeLinear, "getClickStreamRef should be called after clip is initialized");
        return mCreativeLinear.hasGoAdFreeExtension();
    }

    @Nullable
    @Override
    public String getContentSubType() {
        Preconditions.checkNotNull(mCreativeLinear, "getClickStreamRef should be called after clip is initialized");
        return mCreativeLinear.getContentSubType();
    }

    @Override
    public boolean hasAdFeedbackExtension() {
        Preconditions.checkNotNull(mCreativeLinear, "AdFeedback check should be called after clip is initialized");
        return mCreativeLinear.hasAdFeedbackExtension();
    }

    @Override
    public boolean isAddToWatchListEnabled() {
        // An ad-master config override replaces the creative's own flag.
        if (mAdsConfig.getAdMasterEnabled()) {
            return mAdsConfig.getAddToWatchlistEnabled();
        }

        return mCreativeLinear.isAddToWatchListEnabled();
    }

    @Override
    public boolean infoUrlIsSafe() {
        final String infoUrl = getInfoUrl();

        // A clip with no click-through URL has nothing to check, so it passes.
        if (infoUrl == null) {
            return true;
        }

        final Set<String> blocklistUrls = mAdsConfig.getBlocklistUrls();
        final Set<String> allowlistUrls = mAdsConfig.getAllowlistUrls();

        // Checks if the URL is safe to visit.
        // This relies on our allowlist or blocklist to prevent a malicious
        // party from surfacing a click through
        // URL for our ads to exploit.
        try {
            // A non-empty allowlist takes over completely: the URL must match it, and the
            // blocklist is ignored. Only when the allowlist is empty is the blocklist used, and
            // then any match rejects the URL.
            if (!allowlistUrls.isEmpty()) {
                return new HostNameMatcher(allowlistUrls).matches(infoUrl);
            }
            return !new HostNameMatcher(blocklistUrls).matches(infoUrl);
        } catch (final MalformedURLException e) {
            // if it's malformed, don't trust it
            PlayerDLog.exceptionf(e, "Error while checking if an ad's click through URL (%s) was safe", infoUrl);
            return false;
        }
    }

    @Override
    public void sendError(final AdInfoErrorCode errorCode) {
        // Reports the error in three places. The ad error reporter gets it for the VAST ad, and
        // the QoS event bus gets a retriable playback error with the code mapped to a content
        // error. The SIMID creative is also told, when one exists.
        mAdErrorSender.sendError(mAdInfo, errorCode);
        mQOSCommunicationService.getEventTransport().postEvent(new RetriablePlaybackErrorEvent(TimeSpan.ZERO,
                new ContentException(convertAdInfoErrorToContentError(errorCode),
                        String.format(Locale.US, "AdInfoErrorCode: %s", errorCode))));

        // Simid fatal error message
        if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.fatalError(errorCode);
        }
    }

    /**
     * Converts {@link AdInfoErrorCode} to {@link ContentException.ContentError}
     *
     * @param adInfoErrorCode
     *            {@link AdInfoErrorCode}
     *
     * @return mapped {@link ContentException.ContentError}
     */
    public static ContentException.ContentError convertAdInfoErrorToContentError(final AdInfoErrorCode adInfoErrorCode) {
        // Parsing and version failures map to a malformed manifest, and timeouts map to a network
        // error. A missing media file maps to a missing file; every other code becomes
        // UNKNOWN_ERROR.
        switch (adInfoErrorCode) {
            case XML_PARSING_ERROR:
            case VAST_SCHEMA_VALIDATION_ERROR:
            case VAST_VERSION_NOT_SUPPORTED:
                return ContentException.ContentError.MALFORMED_MANIFEST;
            case WRAPPER_HTTP_TIMEOUT:
            case MEDIA_FILE_URI_TIMEOUT:
                return ContentException.ContentError.NETWORK_ERROR;
            case MEDIA_FILE_NOT_FOUND:
                return ContentException.ContentError.FILE_MISSING;
            default:
                return ContentException.ContentError.UNKNOWN_ERROR;
        }
    }

    @Override
    public String getInfoUrl() {
        // With ad-master enabled, the configured learn-more URL is returned instead of the
        // creative's click-through URI.
        if (mAdsConfig.getAdMasterEnabled()) {
            return mAdsConfig.getAdMasterInjectedLearnMoreURL();
        }
        // Not guaranteed to return something
        return mCreativeLinear.getClickThroughUri() != null ? mCreativeLinear.getClickThroughUri().toString() : null;
    }

    @Nullable
    @Override
    public String getContentType() {
        return mCreativeLinear.getContentType();
    }

    @Override
    public boolean isPlayed() {
        return mIsPlayed;
    }

    @Override
    @Nonnull
    public CacheStatus getCacheStatus() {
        // Only fully cached or uncached comes back here, depending on whether the proxy holds the
        // preloaded URI.
        if (mUriProxy.contains(mPreloadedUri)) {
            return CacheStatus.FULLY_CACHED;
        } else {
            return CacheStatus.UNCACHED;
        }
    }

    @Override
    public void sendInfoUrlClickedEvent() {
        PlayerDLog.logf("Sending VAST event(ClickTracking) for ad(%s)", mAdInfo.getAdId());
        // The click beacon is sent off the caller's thread. The play head and consumption ID are
        // read when the task runs, not when the click happened, and a network failure is only
        // logged.
        mExecutor.execute(new Runnable() {
            // CHECKSTYLE:OFF VisibilityModifier
            @Override
            public void run() {
                // CHECKSTYLE:ON
                try {
                    final String consumptionId = mConsumptionIdProvider.getConsumptionId();
                    mCreativeLinear.sendClickThroughEvent(getPlayHead(), mMediaUri, consumptionId);
                } catch (final AdNetworkException e) {
                    PlayerDLog.exceptionf(e, "Failure to send info url clicked event for %s", mAdInfo.getAdId());
                }
            }
        });
    }

    @Override
    public void sendAddToWatchListClickedEvent() {
        PlayerDLog.logf("Sending VAST event(ClickTracking) for ad(%s)", mAdInfo.getAdId());
        // Follows the same pattern as the info-URL click, using the add-to-watchlist click
        // tracking.
        mExecutor.execute(new Runnable() {
            // CHECKSTYLE:OFF VisibilityModifier
            @Override
            public void run() {
                // CHECKSTYLE:ON
                try {
                    final String consumptionId = mConsumptionIdProvider.getConsumptionId();
                    mCreativeLinear.sendAddToWatchlistClickEvent(getPlayHead(), mMediaUri, consumptionId);
                } catch (final AdNetworkException e) {
                    PlayerDLog.exceptionf(e, "Failure to send AddToWatchList clicked event for %s", mAdInfo.getAdId());
                }
            }
        });
    }

    @Override
    @Nonnull
    public TimeSpan getDuration() {
        // Rebuilt as a TimeSpan from the creative's VAST duration on every call.
        return TimeSpan.fromMilliseconds(mCreativeLinear.getDuration().getTotalMilliseconds());
    }

    @Override
    public void sendStartEvent(final String offerType, final String consumptionId) {
        // The consumption ID must be stored before any beacon is queued, because the queued tasks
        // read it from the provider when they run. The order then follows VAST: impression,
        // creativeView and start. The cache-hit QoS metric and the SIMID play notification come
        // last.
        mConsumptionIdProvider.setConsumptionId(consumptionId);
        sendImpression(mConsumptionIdProvider.getConsumptionId());
        sendEvent(VastTrackingEventType.creativeView);
        sendEvent(VastTrackingEventType.start);
        sendAdCacheQos();
        postMediaPlay();
    }

    @Override
    public void sendCompleteEvent(final String offerType) {
        // The SIMID creative is told the media ended before the complete beacon is queued.
        postMediaEnded();
        sendEvent(VastTrackingEventType.complete);
    }

    @Override
    public void sendCloseEvent(final String offerType) {
        sendEvent(VastTrackingEventType.close);
    }

    @Override
    public void sendPauseEvent(final String offerType) {
        sendEvent(VastTrackingEventType.pause);
        postMediaPause();
    }

    @Override
    public void sendResumeEvent(final String offerType) {
        sendEvent(VastTrackingEventType.resume);
        postMediaPlay();
    }

    @Override
    public void sendSkipClipEvent(final String offerType) {
        sendEvent(VastTrackingEventType.skip);
        // A skip also reports, as a QoS note, the play head and duration at the moment of
        // skipping.
        sendAdSkipQos();
    }

    @Override
    public void sendMuteEvent(final String offerType) {
        sendEvent(VastTrackingEventType.mute);
    }

    @Override
    public void sendUnmuteEvent(final String offerType) {
        sendEvent(VastTrackingEventType.unmute);
    }

    /**
     * Activate start event
     */

    private void sendStartEventForPrimary(@Nonnull final String offerType, @Nonnull final Duration duration, final String consumptionId) {
        // Used only from the primary-player schedule. Unlike sendStartEvent, it takes the
        // impression play head from the scheduled position rather than the clip's own player. It
        // sends no cache QoS and no SIMID play notification.
        Preconditions.checkNotNull(offerType, "offerType");
        Preconditions.checkNotNull(duration, "duration");

        sendImpression(duration, consumptionId);
        sendEvent(VastTrackingEventType.creativeView);
        sendEvent(VastTrackingEventType.start);
    }

    /**
     * Schedules the reporting of start, completion and time based beacons for this clip with the primary player.
     * @param timelineMonitor Monitor for the primary player
     * @param primaryPlayer The primary player used to play the ad clip
     * @param playbackEventReporter The primary player's PlaybackEventReporter required for Qos reporting
     * @param offerType The type of offer
     */
    @Override
    public void scheduleTimelineEventsWithPrimaryPlayer(@Nonnull final TimelineMonitor timelineMonitor, @Nonnull final VideoPlayer primaryPlayer, @Nonnull final PlaybackEventReporter playbackEventReporter, @Nonnull final String offerType) {
        Preconditions.checkNotNull(timelineMonitor, "TimelineMonitor");
        Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
        Preconditions.checkNotNull(primaryPlayer, "primaryPlayer");
        Preconditions.checkNotNull(offerType, "offerType");

        // Positions are on the primary player's timeline: the clip starts at its start time and
        // completes at start plus duration. For a clip starting at 60000 ms with a 30000 ms
        // duration, start fires at 60000 and complete at 90000.
        final List<Beacon> beaconList = mCreativeLinear.getTimeBasedBeacons();
        final long estimatedPrimaryPlayHeadPointInMillis = this.getAdClipStartTime().getTotalMilliseconds();
        final long clipDurationInMillis = mCreativeLinear.getDuration().getTotalMilliseconds();
        final long endTimeInMillis = estimatedPrimaryPlayHeadPointInMillis + clipDurationInMillis;

        timelineMonitor.scheduleTask(primaryPlayer, new TimelineMonitoringTask(new Runnable() {
            @Override
            public void run() {
                // The consumption ID comes from the primary player's session when the task fires,
                // or null if there is no session. It is stored so the clip's later beacons reuse
                // it.
                final ContentSession primaryPlayerContentSession = primaryPlayer.getContentSession();
                final String consumptionId = (primaryPlayerContentSession != null) ? primaryPlayerContentSession.getConsumptionId() : null;
                mConsumptionIdProvider.setConsumptionId(consumptionId);
                sendStartEventForPrimary(offerType, new Duration(estimatedPrimaryPlayHeadPointInMillis), consumptionId);
            }
        }, TimeSpan.fromMilliseconds(estimatedPrimaryPlayHeadPointInMillis), true, true, mStrictModeTrustIntervalForBeaconReportingInMillis));

        timelineMonitor.scheduleTask(primaryPlayer, new TimelineMonitoringTask(new Runnable() {
            @Override
            public void run() {
                sendCompleteEvent(offerType);
            }
        }, TimeSpan.fromMilliseconds(endTimeInMillis), true, true, mStrictModeTrustIntervalForBeaconReportingInMillis));

        // Each time-based beacon's offset is resolved against the clip duration and added to the
        // start time. In the example above, an offset resolving to 15000 ms fires at 75000 ms.
        for (final Beacon beacon : beaconList) {
            final long offsetInMillis = beacon.getOffset()
                    .getDuration(mCreativeLinear.getDuration().getTotalMilliseconds()).getTotalMilliseconds();
            final TimeSpan time = TimeSpan.fromMilliseconds(estimatedPrimaryPlayHeadPointInMillis + offsetInMillis);

            timelineMonitor.scheduleTask(primaryPlayer, new TimelineMonitoringTask(new Runnable() {
                @Override
                public void run() {
                    sendBeaconForPrimary(beacon, primaryPlayer, playbackEventReporter);
                }
            }, time, true, true, mStrictModeTrustIntervalForBeaconReportingInMillis));
        }
    }

    @Override
    public void preload(final TimeSpan duration, final boolean isPersistent, final String mediaId) {
        // Preload does nothing while a URI is already queued. The early returns below leave it
        // null, so a later call tries again.
        if (mPreloadedUri != null) {
            return;
        }

        final List<MediaFile> mediaFilesToConsider = findValidMediaFiles(mCreativeLinear.getMediaFiles());

        if (mediaFilesToConsider.isEmpty()) {
            // no mediaFiles to consider playing back
            PlayerDLog.warnf("Ad pre-loading failed. Could not find any valid MediaFiles for: %s", mAdInfo.getAdId());
            return;
        }

        // Chooses among the filtered, MIME-ordered files using the configured cache bitrate. A
        // null result aborts without caching anything.
        mSelectedMediaFile = mMediaFileChooser.findMediaFileOfQuality(mediaFilesToConsider, mCacheBitrateKbps);

        if (mSelectedMediaFile == null) {
            // no mediaFile to load
            PlayerDLog.warnf("Ad pre-loading failed. Could not find a suitable MediaFile for: %s", mAdInfo.getAdId());
            return;
        }

        final int estimatedSize = estimateFileSize(mSelectedMediaFile, mCreativeLinear.getDuration());
        // The cache identifier prefers the creative ID and falls back to the ad ID. It is used
        // only when ad-ID-based caching is enabled.
        mPreloadedUri = getEnhancedUri(mSelectedMediaFile, getUniqueIdForAd(), getAdServer(),
                mAdsConfig.isAdIdBasedCachingEnabled());
        PlayerDLog.logf("Ad cache pre-loading URI %s identifier %s, persistence %s", mPreloadedUri.getURI(),
                mPreloadedUri.getIdentifier(), Boolean.toString(isPersistent));
        mEstimatedSize = estimatedSize;
        mIsPersistent = isPersistent;
        mUriProxy.load(mPreloadedUri, duration, estimatedSize, isPersistent, mediaId);
    }

    @Override
    public void clearPreloadedContent() {
        if (mPreloadedUri != null) {
            // Removing the URI from the proxy and nulling the field lets a later preload choose
            // and load a file again.
            mUriProxy.remove(mPreloadedUri);
            mPreloadedUri = null;
        }
    }

    public void setPlayed(final boolean played) {
        mIsPlayed = played;
    }

    @Override
    public boolean isPrepared() {
        return mIsPrepared;
    }

    public void onPrepared() {
        PlayerDLog.logf("AdManagerBasedAdClip onPrepared called with clip %s", this);
        mIsPrepared = true;
        // setVideoPresentation must have been called first. The presentation's reporter becomes
        // the target of this clip's later QoS metrics.
        mReporter = mPresentation.getReporter();
    }

    @Nullable
    public MediaFile getSelectedMediaFile() {
        return mSelectedMediaFile;
    }

    @Nullable
    @Override
    public String getAdId() {
        return mAdInfo != null ? mAdInfo.getAdId() : null;
    }

    @Nullable
    @Override
    public String getAdSystem() {
        return mAdInfo == null ? null : mAdInfo.getAdServer();
    }

    @Nonnull
    @Override
    public List<Extension> getExtensions() {
        // Returns the list taken from the creative in initialize, as stored.
        return mExtensions;
    }

    @Nonnull
    @Override
    public TimeSpan getAdClipStartTime() {
        return mAdClipStartTime;
    }

    @Nonnull
    @Override
    public List<VastTrackingEventType> getAdBeaconsFired() {
        // Returns the live list, so callers see later additions.
        return mBeaconList;
    }

    @Nullable
    public String getAdServer() {
        return mAdInfo != null ? mAdInfo.getAdServer() : null;
    }

    /**
     * @return true if VAST extension represent black frame ad otherwise false
     */
    private boolean isBlackFrame(@Nonnull final VastExtension extension) {
        final String contentType = extension.getContentType();
        final String contentSubType = extension.getContentSubType();
        // Both values must be present and must match exactly, including case.
        return contentType != null && contentSubType != null
                && contentType.equals(CONTENT_TYPE_AD_TRANSITION)
                && contentSubType.equals(CONTENT_SUBTYPE_BLACK_FRAME);
    }

    /**
     * @return true if VAST extension represent AUX card otherwise false
     */
    private boolean isAuxCard(@Nonnull final VastExtension extension) {
        final String contentType = extension.getContentType();
        return contentType != null && contentType.equalsIgnoreCase(CONTENT_TYPE_AUX);
    }

    private String getUniqueIdForAd() {
        // An empty creative ID counts as absent, so the ad ID is used instead.
        if (!Strings.isNullOrEmpty(getCreativeId())) {
            return getCreativeId();
        }

        return getAdId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return mCreativeLinear.getCreativeId();
    }

    private List<MediaFile> findValidMediaFiles(final List<MediaFile> mediaFiles) {

        // Works on a new list, leaving the creative's list untouched. Removing through the
        // iterator avoids a concurrent modification error.
        final List<MediaFile> validMediaFile = Lists.newArrayList(mediaFiles);

        for (final Iterator<MediaFile> iterator = validMediaFile.iterator(); iterator.hasNext();) {
            final MediaFile temp = iterator.next();
            if (!SUPPORTED_MIME_TYPES.contains(temp.getMimeType())) {
                iterator.remove();
            }
        }
        // Sorts by position in SUPPORTED_MIME_TYPES. The sort is stable, so files of the same type
        // keep their VAST order; for example, [png A, mp4 B, jpeg C, mp4 D] becomes [B, D, C, A].
        Collections.sort(validMediaFile, new Comparator<MediaFile>() {
            @Override
            public int compare(@Nonnull final MediaFile o1, @Nonnull final MediaFile o2) {

                return Integer.compare(SUPPORTED_MIME_TYPES.indexOf(o1.getMimeType()),
                        SUPPORTED_MIME_TYPES.indexOf(o2.getMimeType()));
            }
        });
        return validMediaFile;
    }

    private void sendImpression(final String consumptionId) {
        // The impression play head is the clip player's current position, or zero before a player
        // exists.
        sendImpression(getPlayHead(), consumptionId);
    }

    private void sendImpression(@Nonnull final Duration duration, final String consumptionId) {
        Preconditions.checkNotNull(duration, "duration");

        PlayerDLog.logf("Sending VAST event(impression) for ad(%s)", mAdInfo.getAdId());
        // Recorded at once, before the send below is attempted.
        mBeaconList.add(VastTrackingEventType.impression);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mAdInfo.sendImpression(duration, mMediaUri, consumptionId);

                    // Device attestation runs only after an impression send that did not throw,
                    // and only for the sampled share of impressions.
                    if (shouldCallDeviceAttestation()) {
                        mMediaSystemSharedDependencies.getPrivacyPassService().attestDevice(ContentType.Feature,
                                mCreativeLinear.getDeviceAttestationOriginURLs());
                    }

                    mPlaybackPmetMetricReporter.reportVODAdBeaconMetrics(
                            VastTrackingEventType.toReportableString(VastTrackingEventType.impression)
                    );
                } catch (final AdNetworkException exception) {
                    // A failed impression is reported as an AdBeaconError QoS metric through the
                    // clip's own reporter.
                    PlayerDLog.exceptionf(exception, "Failure to send impression for %s", mAdInfo.getAdId());
                    sendImpressionFailureQos(exception.getMessage());
                }
            }
        });
    }

    private void sendEvent(final VastTrackingEventType event) {
        PlayerDLog.logf("Sending VAST event(%s) for ad(%s)", event, mAdInfo.getAdId());
        mBeaconList.add(event);
        mExecutor.execute(new Runnable() {
            // CHECKSTYLE:OFF VisibilityModifier
            @Override
            public void run() {
                // CHECKSTYLE:ON
                try {
                    // The play head and consumption ID are read when the task runs on the
                    // executor. They reflect that moment, not the moment the event was requested.
                    mCreativeLinear
                            .sendTrackingEvent(event, getPlayHead(), mMediaUri, mConsumptionIdProvider.getConsumptionId());
                    mPlaybackPmetMetricReporter.reportVODAdBeaconMetrics(VastTrackingEventType.toReportableString(event));
                } catch (final AdNetworkException exception) {
                    PlayerDLog.exceptionf(exception, "Failure to send VAST beacon of type(%s) for ad(%s)", event,
                            mAdInfo.getAdId());
                    // A failure here is reported through the same AdBeaconError metric as a failed
                    // impression.
                    sendImpressionFailureQos(exception.getMessage());
                }
            }
        });
    }

    private void sendImpressionFailureQos(final String errorMessage) {
        // Supplies the default event and sub-event types for beacon failures.
        sendImpressionFailureQos("AdEvent", "AdBeaconError", errorMessage);
    }

    private void sendImpressionFailureQos(@Nonnull final String eventType, final String subEventType, final String errorMessage) {
        // Uses the clip's reporter, which stays null until onPrepared.
        sendImpressionFailureQos(eventType, subEventType, errorMessage, mReporter);
    }

    private void sendImpressionFailureQos(@Nonnull final String eventType,
                                          final String subEventType, final String errorMessage, final PlaybackEventReporter playbackEventReporter) {
        PlayerDLog.logf("Sending Ad QOS event (%s) for subEvent (%s)", eventType, subEventType);
        // The reporter is captured at call time, and a null reporter means the metric is dropped
        // without notice.
        mExecutor.execute(new Runnable() {
            // CHECKSTYLE:OFF VisibilityModifier
            @Override
            public void run() {
                // CHECKSTYLE:ON
                if (playbackEventReporter != null) {
                    playbackEventReporter.reportMetric(eventType, subEventType, null, errorMessage,
                            null);
                }
            }
        });
    }

    private void sendAdCacheQos() {
        mAdClipCacheStatus = getCacheStatus();
        final String subEventType;
        // Fully cached maps to AdCacheHit and uncached to AdCacheMiss; any other status reports
        // AdCachePartialHit. The status itself goes into the note.
        if (mAdClipCacheStatus.isFullyCached()) {
            subEventType = "AdCacheHit";
        } else if (mAdClipCacheStatus.isUncached()) {
            subEventType = "AdCacheMiss";
        } else {
            subEventType = "AdCachePartialHit";
        }
        PlayerDLog.logf("Sending Ad QOS event(%s) for subEvent(%s)", "AdEvent", subEventType);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mReporter != null) {
                    mReporter.reportMetric("AdEvent", subEventType, null, mAdClipCacheStatus.toString(), null);
                }
            }
        });
    }

    private void sendAdSkipQos() {
        // The note is built on the calling thread, so it captures the play head at the moment of
        // the skip. For example: "AdPlayHead: 12000, AdClipDuration: 30000".
        final String note = String.format(Locale.US, "AdPlayHead: %d, AdClipDuration: %d",
                getPlayHead().getTotalMilliseconds(), getDuration().getTotalMilliseconds());
        PlayerDLog.logf("Sending Ad QOS event(%s) for subEvent(%s) : %s", "AdEvent", "AdClipSkipped", note);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mReporter != null) {
                    mReporter.reportMetric("AdEvent", "AdClipSkipped", null, note, null);
                }
            }
        });
    }

    /**
     * Activate beacon for primary player
     */

    public void sendBeaconForPrimary(@Nonnull final Beacon beacon, @Nonnull final VideoPlayer primaryPlayer,
                                     @Nonnull final PlaybackEventReporter playbackEventReporter) {
        Preconditions.checkNotNull(beacon, "beacon");
        Preconditions.checkNotNull(primaryPlayer, "primaryPlayer");
        Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");

        PlayerDLog.logf("Sending VAST event(%s) for ad(%s)", beacon.getEvent().getEventType(), mAdInfo.getAdId());
        // Recorded before the send, like the other beacons.
        mBeaconList.add(beacon.getEvent().getEventType());

        mExecutor.execute(new Runnable() {
            // CHECKSTYLE:OFF VisibilityModifier
            @Override
            public void run() {
                // CHECKSTYLE:ON
                try {
                    final ContentSession primaryPlayerContentSession = primaryPlayer.getContentSession();
                    final String consumptionId = (primaryPlayerContentSession != null)
                            ? primaryPlayerContentSession.getConsumptionId() : null;
                    mConsumptionIdProvider.setConsumptionId(consumptionId);
                    // The play head sent is the primary player's current position, which is on the
                    // stream timeline rather than relative to the clip.
                    beacon.sendEvent(new Duration(primaryPlayer.getCurrentPosition()), mMediaUri, consumptionId);
                    // QoS and diagnostics reporting happen only after a send that did not throw.
                    reportQuartilesInfoToQos(beacon, playbackEventReporter, primaryPlayer);
                } catch (final AdNetworkException exception) {
                    final String errorMessage = String.format(
                            "Failure to send timed based beacon for %s", mAdInfo.getAdId());
                    PlayerDLog.exceptionf(exception, errorMessage);
                    // A failure uses the beacon's own event type name as the sub-event. It goes
                    // through the primary player's reporter rather than the clip's.
                    sendImpressionFailureQos("AdEvent", beacon.getEvent().getEventType().name(), errorMessage, playbackEventReporter);
                }
            }
        });
    }

    private void reportQuartilesInfoToQos(final Beacon beacon, @Nullable final PlaybackEventReporter playbackEventReporter,
                                          @Nullable final VideoPlayer player) {

        PlayerDLog.devf(beacon.getEvent().getEventType().toString());
        final AloysiusDiagnosticsReporter aloysiusDiagnosticsReporter = AloysiusUtil.getAloysiusDiagnosticsReporter(player);

        // The note carries the player's relative and absolute positions, with -1 for each when
        // there is no player.
        final String errorMessage = String.format(Locale.US,
                "Beacon URI: %s AdClip: %s RelativeTime: %d AbsoluteTime: %d", beacon.getEvent().getUri(),
                mAdInfo.getAdId(), (player == null ? INVALID_TIMESTAMP : player.getCurrentPosition()),
                (player != null ? player.getCurrentAbsolutePosition() : INVALID_TIMESTAMP));

        if (playbackEventReporter != null) {
            // The same note goes to the QoS reporter and to the player's diagnostics reporter,
            // each skipped when null. The beacon metric counter is always updated.
            playbackEventReporter.reportMetric(
                    new MetricsBuilder().eventType("AdEvent")
                            .eventSubtype(beacon.getEvent().getEventType().toString()).note(errorMessage));
        }

        if (aloysiusDiagnosticsReporter != null) {
            aloysiusDiagnosticsReporter
                    .handleDiagnosticsEvent(new AloysiusDiagnosticEvent("AdTrackingBeaconSent",
                            errorMessage, AloysiusDiagnosticsState.Discrete));
        }

        mPlaybackPmetMetricReporter.reportVODAdBeaconMetrics(VastTrackingEventType.toReportableString(beacon.getEvent().getEventType()));
    }

    /**
     * Returns the clip player's position as a Duration, or zero when there is no presentation or
     * player yet.
     */
    private Duration getPlayHead() {
        // return play head relative to ad play head
        // player should be used at this point since the Ad has been prepared
        return getPlayer() != null ? new Duration(getPlayer().getCurrentPosition()) : new Duration(0);
    }

    private int estimateFileSize(final MediaFile mediaFile, final Duration duration) {
        final String mimeType = mediaFile.getMimeType();
        // Images are sized from their pixels: 1920 x 1080 x 4 / 20 = 414720 bytes. Video is
        // bitrate times whole seconds, giving kilobits, then converted to bytes; 2000 kbps for 30
        // s gives 60000 kilobits. Any other type is estimated as 0.
        if (MimeTypes.isImageType(mimeType)) {
            return (mediaFile.getHeight() * mediaFile.getWidth() * BYTES_PER_PIXEL / AVG_IMAGE_COMPRESSION_RATIO);
        } else if (MimeTypes.isVideoType(mimeType)) {
            return (int) DataUnit.KILOBITS.toBytes(mediaFile.getBitrateKbps() * (int) duration.getTotalSeconds());
        }
        return 0;
    }

    void setVideoPresentation(final VideoPresentation videoPresentation) {
        mPresentation = videoPresentation;
    }

    @Nonnull
    static EnhancedURI getEnhancedUri(@Nonnull final MediaFile mediaFile, @Nullable final String adId,
                                      @Nullable final String adServer, final boolean isAdIdBasedCachingEnabled) {
        // The identifier has the form "server-id", so server "srv" and id "c1" give "srv-c1". It
        // is built only when both are non-empty and ad-ID caching is on; otherwise it is null and
        // the proxy gets only the media URI.
        final String identifier =
                !TextUtils.isEmpty(adId) && !TextUtils.isEmpty(adServer) && isAdIdBasedCachingEnabled ? new StringBuilder(
                        adServer).append("-").append(adId).toString() : null;
        return new EnhancedURI(mediaFile.getUri(), identifier);
    }

    private final PlaybackTimeDataEventListener mPlaybackTimeDataListener =
            new PlaybackTimeDataEventListener() {
                @Override
                public void onTimeDataChange(final long msFromStartOfContent) {
                    // The difference is absolute, so a backward jump of 250 ms or more also
                    // triggers an update. Starting from 0, a 100 ms update only reaches
                    // setCurrentTime. A 300 ms update also posts 0.3 s and becomes the new
                    // reference.
                    final long deltaMs = Math.abs(msFromStartOfContent - mLastTimeUpdateInMs);
                    setCurrentTime(msFromStartOfContent);
                    // Always update time if updates are more than 250ms apart
                    if (deltaMs >= 250L) {
                        postMediaTimeUpdate(convertMsToSec(msFromStartOfContent));
                        mLastTimeUpdateInMs = msFromStartOfContent;
                    }
                }
            };

    @Nonnull
    public PlaybackTimeDataEventListener getPlaybackTimeDataEventListener() {
        return mPlaybackTimeDataListener;
    }

    private final PlaybackSessionBufferEventListener mPlaybackSessionBufferEventListener =
            new PlaybackSessionBufferEventListener() {
                @Override
                public void onBufferStart(@Nonnull final PlaybackBufferEventType type,
                                          @Nonnull final PlaybackEventContext context,
                                          @Nullable final BufferingAnalysis analysis) {
                    // Each buffering start is forwarded to the SIMID creative as a stall.
                    postMediaStalled();
                }

                @Override
                public void onBufferEnd(final PlaybackBufferEventType type, final PlaybackEventContext context) {
                    // There are no VPXE events for end of buffering
                }

                @Override
                public void onBufferProgress(final float percentage) {
                    // percentage buffered is not used for VPXE
                }
            };

    @Nonnull
    public PlaybackSessionBufferEventListener getPlaybackSessionBufferEventListener() {
        return mPlaybackSessionBufferEventListener;
    }

    @Override
    public String toString() {
        return "AdClip { Id: " + getAdId() + ", StartTime: " + getAdClipStartTime()
                + ", Duration: " + getDuration();
    }

    /**
     * Passes the raw content time, converted to seconds, as the SIMID player's current time. It
     * runs on every time callback, unthrottled.
     */
    public void setCurrentTime(final long msFromStartOfContent) {
        if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.setAdRelativeCurrentTime(convertMsToSec(msFromStartOfContent));
        }
    }

    @Override
    public TimeSpan getRemainingAdClipDuration(final long currentContentTimeMs) {
        // Elapsed clip time is content time minus start time, and the remaining time is duration
        // minus that, floored at zero. With start 10000 and duration 30000, 15000 ms remain at
        // 25000 ms. At 45000 ms the value would be -5000, so it becomes 0.
        final long playHeadMs = Math.max(0, getDuration().getTotalMilliseconds() - (currentContentTimeMs - getAdClipStartTime().getTotalMilliseconds()));
        return TimeSpan.fromMilliseconds(playHeadMs);
    }

    /* SIMID */
    public AdClipSimidPlayer getAdClipSimidPlayer() {
        return mAdClipSimidPlayer;
    }

    @Override
    public void preloadCreative(@Nonnull final AdClipSimidCreativeJSHandler adSlotJSHandler) {
        // The native manager also needs the IVA extension. Without either, preloading falls back
        // to the SIMID player if there is one, and otherwise does nothing.
        if (mAdClipNativeManager != null && mIvaVastExtension != null) {
            mAdClipNativeManager.preloadCreative(mAdInfo.getAdId(), mIvaVastExtension, mAdClipStartTime.getTotalMilliseconds(), getDuration().getTotalMilliseconds());
        } else if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.preloadCreative(adSlotJSHandler);
        }
    }

    public void startCreative() {
        // The native manager takes precedence over the SIMID player here as well.
        if (mAdClipNativeManager != null) {
            mAdClipNativeManager.startCreative();
        } else if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.startCreative();
        }
    }

    public void endCreative(@Nonnull final EndCreativeCode endCreativeCode) {
        if (mAdClipNativeManager != null) {
            // The native manager ends without the end code; only the SIMID player receives it.
            mAdClipNativeManager.endCreative();
        } else if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.endCreative(endCreativeCode);
        }
    }

    /**
     * This and the following media notifications do nothing unless a SIMID player exists.
     */
    public void postMediaPause() {
        if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.postMediaPause();
        }
    }

    public void postMediaPlay() {
        if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.postMediaPlay();
        }
    }

    public void postMediaPlaying() {
        if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.postMediaPlaying();
        }
    }

    public void postMediaEnded() {
        if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.postMediaEnded();
        }
    }

    public void postMediaTimeUpdate(final double adRelativeCurrentTimeSec) {
        if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.postMediaTimeUpdate(adRelativeCurrentTimeSec);
        }
    }

    public void postMediaStalled() {
        if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.postMediaStalled();
        }
    }

    public void playerLog(@Nonnull final String message) {
        if (mAdClipSimidPlayer != null) {
            mAdClipSimidPlayer.playerLog(message);
        }
    }

    public void setAdClipSimidPlayer(final AdClipSimidPlayer adClipSimidPlayer) {
        this.mAdClipSimidPlayer = adClipSimidPlayer;
    }

    public void reportIVAError(@Nonnull final AdInfoErrorCode code) {
        Preconditions.checkNotNull(code, "adInfoErrorCode");
        mAdClipSimidPlayer.reportIVAError(code);
    }

    @Override
    public IvaVastExtension getIvaVastExtension() {
        return mIvaVastExtension;
    }

    /**
     *
     * @return true if client will trigger Device Attestation for this ad
     */
    private boolean shouldCallDeviceAttestation() {
        final int devAttestSampling = mAdsConfig.getPrivacyPassAttestationSampling();
        // nextInt(100) yields 0 to 99, so the config value works as a percentage. A value of 25
        // attests about a quarter of impressions, 0 attests none, and 100 or more attests all.
        return (ThreadLocalRandom.current().nextInt(100)) < devAttestSampling;
    }

    /**
     * Converts milliseconds to seconds.
     * @param milliseconds input in milliseconds
     * @return double in seconds
     */
    private double convertMsToSec(final long milliseconds) {
        // Floating-point division keeps the fraction, so 1500 ms becomes 1.5 s.
        return milliseconds / 1000.;
    }
}
