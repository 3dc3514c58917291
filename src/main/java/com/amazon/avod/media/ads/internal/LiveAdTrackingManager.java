/*
 * Runs live ad tracking for one playback session. It fetches tracking data from the ads tracking
 * endpoint of the current content URL, converts it into AdTimelineTasks and schedules them on the
 * TimelineMonitor against the primary player, replacing the batch it scheduled before. The fetch
 * loop works like this: a TrackingUriRefreshEvent triggers deployTimelineTasks, which does the
 * fetch on the executor under a non-blocking lock. setUpNextFetch then schedules a timeline task
 * that posts the next refresh event. On valid start and stop player transitions it also sends
 * audit pings whose URL carries hashed session ids, and it reports audit ping, beacon and ad break
 * events to the event reporter, REX and Aloysius. The constructor ends by calling init, which
 * registers the handlers and captures the content session and video specification that most
 * methods read.
 */
package com.amazon.avod.media.ads.internal;

import android.net.Uri;

import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.Beacon;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.ads.api.TEVSClientDecorator;
import com.amazon.avod.ads.api.livetracking.AdBreakTimelineItem;
import com.amazon.avod.ads.api.livetracking.LiveAdTracking;
import com.amazon.avod.ads.api.livetracking.timelinetask.AdTimelineTask;
import com.amazon.avod.ads.api.livetracking.timelinetask.AdTimelineTasksConverter;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.http.AdTEVSClient;
import com.amazon.avod.ads.http.AuditPingResponse;
import com.amazon.avod.ads.http.BoltHttpAdClient;
import com.amazon.avod.ads.http.HttpParameters;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.event.CdnSwitchedEvent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.EventMessage;
import com.amazon.avod.content.urlvending.AuditPing;
import com.amazon.avod.core.Framework;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.HttpStatusCodeException;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.ads.internal.iva.IvaCreativeManagerProxy;
import com.amazon.avod.media.ads.internal.iva.IvaLinearAdsManager;
import com.amazon.avod.media.ads.internal.iva.IvaLinearAdsManagerImpl;
import com.amazon.avod.media.ads.internal.ivaliveeventreporting.IvaLiveEventReporter;
import com.amazon.avod.media.ads.internal.state.PrimaryPlayerStateTracker;
import com.amazon.avod.media.ads.internal.state.PrimaryPlayerStateTracker.PlayerState;
import com.amazon.avod.media.ads.internal.state.PrimaryPlayerStateTracker.PlayerStateTransitions;
import com.amazon.avod.media.ads.internal.timelinetask.AdBreakTimelineTasksConverterImpl;
import com.amazon.avod.media.ads.internal.timelinetask.BeaconTimelineTasksConverter;
import com.amazon.avod.media.ads.internal.timelinetask.IVAExtensionTimelineTasksConverter;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.events.AloysiusReportingExtensions.REXType;
import com.amazon.avod.media.framework.error.GenericMediaException;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.monitoring.TimelineMonitoringTask;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusAdIdentifierReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusContentReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.mobileads.AdvertisingIdCollector.AdvertisingInfo;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.config.IvaServerConfig;
import com.amazon.avod.playback.event.PlaybackContentEvent;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.playback.event.playback.AdTrackingAuditPingEvent;
import com.amazon.avod.playback.event.playback.AudioTrackChangeEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.event.playback.TrackingUriRefreshEvent;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.iva.simid.IvaEventReporter;
import com.amazon.avod.qahooks.AuditPingLogger;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.google.common.hash.Hashing;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Responsible for managing the request of Live Ad tracking xmls from  media vast
 * server and scheduling the beacon calls
 */
public class LiveAdTrackingManager {
    /**
     * Report the error event when the ad identifier has no consumptionId
     */
    public static final String AD_IDENTIFIER_MISSING_CONSUMPTION_ID = "AdIdentifierMissingConsumptionId";

    /**
     * Event subtype for the info metric that reports the TEVS endpoint, sent only on the first
     * refresh event handled.
     */
    private static final String LIVE_TEVS_URL = "LIVE_TEVS_URL";

    /**
     * Placeholder put into the AdTrackingAuditPingEvent in place of a null consumption id, so the
     * event is still sent.
     */
    private static final String MISSING_CONSUMPTION_ID = "MissingConsumptionId";
    private final PlaybackEventTransport mPlaybackEventTransport;
    private final AloysiusAdIdentifierReporter mAloysiusAdIdIdentifierReporter;
    private final TimelineMonitor mTimelineMonitor;
    private final AdPlaybackStateMachineContext mAdPlaybackStateMachineContext;
    private final AdvertisingIdCollector mAdvertisingIdCollector;
    private final ExecutorService mExecutorService;
    private final AdErrorReporter mAdErrorReporter;
    /**
     * Monitoring tasks from the latest fetch. They are removed from the monitor before the next
     * batch is added. The list is touched only by reScheduleTimelineEvents, which runs while
     * mFetchLock is held, so the linked list is never used by two fetches at once.
     */
    private final List<TimelineMonitoringTask> mStaleTimelineMonitoringTasks;
    private final AdTEVSClient mTevsClient;
    private final AdHttpClient mAdHttpClient;
    private final IvaCreativeManagerProxy mIvaCreativeManagerProxy;
    private final AdTimelineTasksConverter mAdTimelineTasksConverter;
    private final AloysiusContentReporter mAloysiusContentReporter;
    private final ContentManagementEventBus mEventBus;
    private final boolean mShouldSendAloysiusContentEventForLiveAdClip;
    /**
     * Captured in init from the playback session context. getAuditPing dereferences it without a
     * null check, so init must run before any audit ping path.
     */
    private VideoSpecification mVideoSpecification;
    /**
     * Captured in init and null until then. Many paths test it for null and treat null as "content
     * session not set up yet".
     */
    private ContentSession mContentSession;
    /**
     * Whether reporting empty available response from TEVS is enabled
     */
    private final boolean mShouldReportTEVSEmptyAvailsResponse;
    /**
     * Safe listed Title Ids for which we report TEVS empty avails response, this allows us to selectively monitoring certain Live title
     */
    private final Set<String> mSafeListTitleIdsForTEVSReporting;
    /**
     * Whether to fall back to the content session's audit ping when the video specification has none
     */
    private final boolean mPrsV1AuditPingFallbackEnabled;
    /**
     * Whether live ad tracking manager should report ad beacons to REX
     */
    private final boolean mShouldReportLiveAdBeaconsToREX;
    /**
     * Taken with tryLock in deployTimelineTasks, so a fetch that starts while another is still
     * running is dropped rather than queued.
     */
    private final ReentrantLock mFetchLock;
    /**
     * Decides whether a start, stop or restart notification is a valid session transition. Audit
     * pings are sent only when it accepts STARTING or STOPPING.
     */
    private final PrimaryPlayerStateTracker mPrimaryPlayerStateTracker;
    /**
     * Whether the Audit ping is enabled.
     */
    private final boolean mIsAuditPingFeatureEnabled;
    /**
     * Status code indicating audit ping start value
     */
    private final int mAuditPingStartCode;
    /**
     * Status code indicating audit ping end value
     */
    private final int mAuditPingStopCode;
    /**
     * Status code indicating audit ping state optout status value
     */
    private final int mAuditPingUooStatusOptOutCode;
    /**
     * Status code indicating audit ping state optIn status value
     */
    private final int mAuditPingUooStatusOptInCode;
    private final AloysiusErrorEventReporter mAloysiusErrorEventReporter;
    private final AloysiusDiagnosticsReporter mAloysiusDiagnosticsReporter;
    private final AloysiusCustomMetricsReporter mAloysiusCustomMetricsReporter;
    /**
     * Built in the constructor from the shared ad HTTP client and error reporter. It is handed to
     * the IVA converter and de-initialised in deInit.
     */
    private final IvaLinearAdsManager mIVALinearAdsManager;
    /**
     * Flag to track if the missing TEVS end point error has been reported
     */
    private boolean mHasReportedMissingTEVSEndpoint;

    /**
     * Flag to track if the TEVS endpoint URL has been reported
     */
    private boolean mHasReportedTEVSEndpointUrl;

    /**
     * Feature flag to control whether the TEVS request uses the raw video position as play head.
     */
    private final boolean mIsPlayHeadAwareTEVSRequestEnabled;
    /**
     * Whether timeline monitoring tasks built from ad timeline tasks are scheduled in strict mode.
     */
    private final boolean mShouldScheduleTimelineTasksInStrictMode;
    /**
     * REX reporter used for the TEVS URL, audit ping URLs, events, errors and, when enabled, each
     * beacon.
     */
    private final AloysiusReportingExtensions mREX;

    /**
     * Public entry point that pulls the remaining collaborators and feature flags from singletons:
     * ServiceClient, AdsConfig, PlaybackConfig and IvaCreativeManagerProxy. The AdTEVSClient and
     * this manager both read the same play-head-aware flag from AdsConfig, so both see the same
     * setting.
     */
    public LiveAdTrackingManager(@Nonnull final PlaybackEventTransport playbackEventTransport,
                                 @Nonnull final AloysiusAdIdentifierReporter aloysiusAdIdentifierReporter,
                                 @Nonnull final AloysiusContentReporter aloysiusContentReporter,
                                 @Nonnull final TimelineMonitor timelineMonitor,
                                 @Nonnull final AdPlaybackStateMachineContext adPlaybackStateMachineContext,
                                 @Nonnull final ExecutorService executorService,
                                 @Nonnull final AdvertisingIdCollector advertisingIdCollector,
                                 @Nonnull final ContentManagementEventBus eventBus,
                                 @Nonnull final AloysiusReportingExtensions rex,
                                 @Nonnull final AloysiusErrorEventReporter aloysiusErrorEventReporter,
                                 @Nonnull final AloysiusDiagnosticsReporter aloysiusDiagnosticsReporter,
                                 @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {

        this(playbackEventTransport,
                aloysiusAdIdentifierReporter,
                aloysiusContentReporter,
                timelineMonitor,
                adPlaybackStateMachineContext,
                executorService,
                advertisingIdCollector,
                new AdTEVSClient(ServiceClient.getInstance(),
                        null,
                        AdsConfig.getInstance().isPlayHeadAwareTEVSRequestEnabled()),
                PlaybackConfig.INSTANCE,
                eventBus,
                IvaCreativeManagerProxy.getInstance(),
                com.amazon.avod.media.ads.internal.config.AdsConfig.getInstance().shouldReportTEVSEmptyAvailsResponse(),
                com.amazon.avod.media.ads.internal.config.AdsConfig.getInstance().getSafeListedTitleIdsForTEVSReporting(),
                com.amazon.avod.media.ads.internal.config.AdsConfig.getInstance().prsV1AuditPingFallbackEnabled(),
                com.amazon.avod.media.ads.internal.config.AdsConfig.getInstance().shouldReportLiveAdBeaconsToREX(),
                AdsConfig.getInstance().isPlayHeadAwareTEVSRequestEnabled(),
                AdsConfig.getInstance().shouldScheduleTimelineTasksInStrictMode(),
                rex,
                aloysiusErrorEventReporter,
                aloysiusDiagnosticsReporter,
                aloysiusCustomMetricsReporter);
    }

    /* package level constructor */
    LiveAdTrackingManager(@Nonnull final PlaybackEventTransport playbackEventTransport,
                          @Nonnull final AloysiusAdIdentifierReporter aloysiusAdIdentifierReporter,
                          @Nonnull final AloysiusContentReporter aloysiusContentReporter,
                          @Nonnull final TimelineMonitor timelineMonitor,
                          @Nonnull final AdPlaybackStateMachineContext adPlaybackStateMachineContext,
                          @Nonnull final ExecutorService executorService,
                          @Nonnull final AdvertisingIdCollector advertisingIdCollector,
                          @Nonnull final AdTEVSClient adTEVSClient,
                          @Nonnull final PlaybackConfig playbackConfig,
                          @Nonnull final ContentManagementEventBus eventBus,
                          @Nonnull final IvaCreativeManagerProxy ivaCreativeManagerProxy,
                          final boolean shouldReportTevsEmptyAvails,
                          @Nonnull final Set<String> safeListTitleIdsForTEVSReporting,
                          final boolean prsV1AuditPingFallbackEnabled,
                          final boolean shouldReportLiveAdBeaconsToREX,
                          final boolean isPlayHeadAwareTEVSRequestEnabled,
                          final boolean shouldScheduleTimelineTasksInStrictMode,
                          @Nonnull final AloysiusReportingExtensions rex,
                          @Nonnull final AloysiusErrorEventReporter aloysiusErrorEventReporter,
                          @Nonnull final AloysiusDiagnosticsReporter aloysiusDiagnosticsReporter,
                          @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {

        // The package constructor takes every dependency explicitly. It assigns fields in an order
        // the helper methods rely on, then calls init last.
        PlayerDLog.devf("LiveAdTrackingManager: new instance created");

        mPlaybackEventTransport =
                Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        mAloysiusAdIdIdentifierReporter = Preconditions.checkNotNull(aloysiusAdIdentifierReporter, "aloysiusAdIdentifierReporter");
        mAloysiusContentReporter = Preconditions.checkNotNull(aloysiusContentReporter, "aloysiusContentReporter");
        mTimelineMonitor = Preconditions.checkNotNull(timelineMonitor, "timelineMonitor");

        mAdPlaybackStateMachineContext =
                Preconditions.checkNotNull(adPlaybackStateMachineContext,
                        "adPlaybackStateMachineContext");
        mAdvertisingIdCollector = Preconditions.checkNotNull(advertisingIdCollector, "advertisingIdCollectorProvider");

        mExecutorService = Preconditions.checkNotNull(executorService, "executorService");

        // Shares the manager's executor, so error reporting and ad work run on the same pool.
        mAdErrorReporter = new AdErrorReporter(mExecutorService);
        mStaleTimelineMonitoringTasks = Lists.newLinkedList();
        mTevsClient = Preconditions.checkNotNull(adTEVSClient, "adTEVSClient");
        // createAdHttpClient reads mAdPlaybackStateMachineContext, so it must run after that field
        // is assigned above.
        mAdHttpClient = createAdHttpClient();
        mAloysiusErrorEventReporter = Preconditions.checkNotNull(aloysiusErrorEventReporter, "aloysiusErrorEventReporter");
        mAloysiusDiagnosticsReporter = Preconditions.checkNotNull(aloysiusDiagnosticsReporter, "aloysiusDiagnosticsReporter");
        mAloysiusCustomMetricsReporter =
                Preconditions.checkNotNull(aloysiusCustomMetricsReporter, "aloysiusCustomMetricsReporter");

        // Not null-checked, unlike the other dependencies. It is passed straight to the IVA
        // manager and the converter.
        mIvaCreativeManagerProxy = ivaCreativeManagerProxy;
        // Needs mAdHttpClient and mAdErrorReporter, so it must follow their assignment.
        mIVALinearAdsManager = new IvaLinearAdsManagerImpl(mAdHttpClient,
                mAdErrorReporter,
                mIvaCreativeManagerProxy,
                adPlaybackStateMachineContext.getPrimaryPlayer(),
                mPlaybackEventTransport);

        final AdsConfig adsConfig = mAdPlaybackStateMachineContext.getAdsConfig();
        mShouldSendAloysiusContentEventForLiveAdClip =
                adsConfig.shouldSendAloysiusContentEventForLiveAdClip();
        // buildTimelineItemsConverter reads mAloysiusErrorEventReporter, mAdHttpClient and
        // mAdErrorReporter from fields, so all three must be set before this call.
        mAdTimelineTasksConverter = buildTimelineItemsConverter(
                mAdHttpClient,
                mIVALinearAdsManager,
                mIvaCreativeManagerProxy,
                adsConfig.shouldSendAloysiusContentEventForLiveAdBreak());
        mShouldReportTEVSEmptyAvailsResponse = shouldReportTevsEmptyAvails;
        mSafeListTitleIdsForTEVSReporting = Preconditions.checkNotNull(safeListTitleIdsForTEVSReporting,
                "safeListTitleIdsForTEVSReporting");
        mPrsV1AuditPingFallbackEnabled = prsV1AuditPingFallbackEnabled;
        mShouldReportLiveAdBeaconsToREX = shouldReportLiveAdBeaconsToREX;

        mFetchLock = new ReentrantLock();
        mPrimaryPlayerStateTracker = new PrimaryPlayerStateTracker();

        // The playback config is only read here for the audit ping switch and the four status
        // codes. It is not kept.
        Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mIsAuditPingFeatureEnabled = playbackConfig.isAuditPingEnabled();
        mAuditPingStartCode = playbackConfig.getAuditPingStartCode();
        mAuditPingStopCode = playbackConfig.getAuditPingStopCode();
        mAuditPingUooStatusOptOutCode = playbackConfig.getAuditPingUooStatusOptOutCode();
        mAuditPingUooStatusOptInCode = playbackConfig.getAuditPingUooStatusOptInCode();
        mHasReportedMissingTEVSEndpoint = false;
        mHasReportedTEVSEndpointUrl = false;

        mIsPlayHeadAwareTEVSRequestEnabled = isPlayHeadAwareTEVSRequestEnabled;
        mShouldScheduleTimelineTasksInStrictMode = shouldScheduleTimelineTasksInStrictMode;
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
        mREX = Preconditions.checkNotNull(rex, "rex");
        // Runs after every field is assigned, because it registers this instance as an event
        // handler and captures the session state the handlers use.
        init();
    }

    /**
     * Wires the three converters that AdTimelineTasksConverter combines. Beacon items call back
     * into sendBeacon, ad break items call back into performAdBreakAction, and IVA extension items
     * go to the IVA linear ads manager. Preload timeout and jitter are converted from seconds to
     * milliseconds, so a 5 second timeout becomes 5000.
     */
    private AdTimelineTasksConverter buildTimelineItemsConverter(@Nonnull final AdHttpClient client,
                                                                 @Nonnull final IvaLinearAdsManager ivaLinearAdsManager,
                                                                 final IvaCreativeManagerProxy ivaCreativeManagerProxy,
                                                                 final boolean shouldSendAloysiusContentEventForLiveAdBreak) {

        final IvaServerConfig ivaServerConfig = IvaServerConfig.getInstance();
        final IVAExtensionTimelineTasksConverter ivaExtensionTimelineTasksConverter
                = new IVAExtensionTimelineTasksConverter(ivaLinearAdsManager,
                ivaCreativeManagerProxy,
                TimeUnit.SECONDS.toMillis(ivaServerConfig.getIvaCreativePreloadTimeoutInSeconds()),
                TimeUnit.SECONDS.toMillis(ivaServerConfig.getIvaCreativePreloadMaxJitterInSeconds()),
                mAloysiusErrorEventReporter,
                mAdHttpClient,
                mAdErrorReporter,
                IvaLiveEventReporter.getInstance(),
                IvaEventReporter.getInstance());

        final BeaconTimelineTasksConverter beaconTimelineTasksConverter
                = new BeaconTimelineTasksConverter(client, this::sendBeacon);

        final AdBreakTimelineTasksConverterImpl adBreakTimelineTasksConverter
                = new AdBreakTimelineTasksConverterImpl(this::performAdBreakAction);

        return new AdTimelineTasksConverter(
                beaconTimelineTasksConverter,
                ivaExtensionTimelineTasksConverter,
                adBreakTimelineTasksConverter,
                shouldSendAloysiusContentEventForLiveAdBreak);
    }

    /**
     * Builds the decorator applied to each TEVS request from the advertising id, opt-out flag and
     * consumption id. The advertising id is fetched with the GPAID timeout from the AdsConfig
     * singleton. The consumption id is null when no content session is set.
     */
    protected TEVSClientDecorator constructTEVSDecorator() {
        final String consumptionId = getConsumptionId();
        final long gpaidFetchTimeout = com.amazon.avod.media.ads.internal.config.AdsConfig.getInstance()
                .getGPAIDFetchTimeOut().getTotalMilliseconds();
        final AdvertisingInfo advertisingInfo = mAdvertisingIdCollector.get(gpaidFetchTimeout, false);
        if (!Strings.isNullOrEmpty(advertisingInfo.getAdId())) {
            return new TEVSClientDecorator(
                    advertisingInfo.getAdId(),
                    advertisingInfo.isOptOut(),
                    consumptionId);
        } else {
            // With no advertising id, an error is reported and the request still goes out, using
            // the literal text "null" as the id with the collected opt-out flag.
            PlayerDLog.errorf("LiveAdTrackingManager: cant retrieve GPAID");
            mAdPlaybackStateMachineContext.getPrimaryEventReporter().reportError(AdError.LIVE_TEVS_ADVERTISING_ID_ERROR.toString(),
                    "LiveAdTrackingManager: cant retrieve GPAID", null);
            return new TEVSClientDecorator("null", advertisingInfo.isOptOut(), consumptionId);
        }
    }

    /**
     * Returns the content session's consumption id, or null while mContentSession is unset.
     */
    @Nullable
    private String getConsumptionId() {
        String consumptionId = null;
        if (mContentSession != null) {
            consumptionId = mContentSession.getConsumptionId();
        }
        return consumptionId;
    }

    /**
     * Registers on both event buses only when tracking is enabled, so with tracking off no handler
     * below is invoked through the buses. The content session and video specification are captured
     * in either case.
     */
    public void init() {
        final AdsConfig adsConfig = mAdPlaybackStateMachineContext.getAdsConfig();
        if (adsConfig.isTrackingEnabled()) {
            PlayerDLog.devf("LiveAdTrackingManager: initializing, event bus instance: %s",
                    mPlaybackEventTransport);
            mPlaybackEventTransport.registerEventBusHandler(this);
            mEventBus.registerEventBusHandler(this);
        }
        final PlaybackSessionContext playbackSessionContext =
                mAdPlaybackStateMachineContext.getPlaybackSessionContext();
        mContentSession = playbackSessionContext.getContentSession();
        mVideoSpecification = playbackSessionContext.getVideoSpec();
    }

    /**
     * On playback start, and only for live streams when refresh is configured, posts a
     * TrackingUriRefreshEvent with time zero. That starts the first fetch and through it the
     * periodic refresh loop. It then handles the start audit ping.
     */
    @Subscribe
    public void handlePlaybackStartEvent(@Nonnull final PlaybackStartEvent event) {
        PlayerDLog.devf("LiveAdTrackingManager: playback start event received");

        if (mAdPlaybackStateMachineContext.getAdsConfig().shouldRefreshTrackingUriForLive()) {
            if (mVideoSpecification != null && mVideoSpecification.isLiveStream()) {
                PlayerDLog.devf("LiveAdTrackingManager: posting tracking uri refresh event");
                mPlaybackEventTransport.postEvent(new TrackingUriRefreshEvent(TimeSpan.ZERO));
            }
        }

        // Read before isSessionTransition is called, so the UNINITIALIZED test below uses the
        // state held when the event arrived.
        final PlayerState playerCurrentState = mPrimaryPlayerStateTracker.getPlayerCurrentState();
        // send out the start audit ping only if the notification is received in UNINITIALIZED state
        if (mPrimaryPlayerStateTracker.isSessionTransition(PlayerStateTransitions.STARTING)) {
            final AuditPing auditPing = getAuditPing();
            final String auditPingUrl = auditPing != null ? auditPing.getUrl() : null;
            // A true result implies auditPing is non-null: a null ping gives a null URL, which
            // checkAuditPingUrl rejects. That makes getAdReportingAgency below safe to call.
            if (checkAuditPingUrl(auditPingUrl)) {
                if (playerCurrentState == PlayerState.UNINITIALIZED) {
                    sendAuditPing(event, auditPingUrl);
                    reportInfo(String.format(Locale.US, "audit ping , auditpingurl = %s, event = %s, agency = %s", auditPingUrl,
                            event.toString(), auditPing.getAdReportingAgency()), "auditPing");
                }
                // Reported on every accepted STARTING transition with a usable URL, even when the
                // ping itself was skipped because the player was not UNINITIALIZED.
                reportAdTrackingAuditPingEvent(event.getConsumptionId());
            }
        } else {
            PlayerDLog.devf("skipped START audit pings for invalid player transitions");
        }

    }

    @Subscribe
    public void handlePlaybackRestartEvent(@Nonnull final PlaybackRestartEvent event) {
        // The boolean result is ignored; only the tracker is told that a restart transition
        // happened.
        mPrimaryPlayerStateTracker.isSessionTransition(PlayerStateTransitions.RESTARTING);
    }

    @Subscribe
    public void handleAudioChangeRestartEvent(@Nonnull final AudioTrackChangeEvent event) {
        // An audio track change is passed to the tracker as the same RESTARTING transition as a
        // playback restart.
        mPrimaryPlayerStateTracker.isSessionTransition(PlayerStateTransitions.RESTARTING);
    }

    /**
     * After a CDN switch, no ping is sent. Only the audit ping event is re-reported, keyed by the
     * session id of the new content URL.
     */
    @Subscribe
    public void handleCdnSwitchedEvent(final CdnSwitchedEvent event) {
        final AuditPing auditPing = getAuditPing();
        final String auditPingUrl = auditPing != null ? auditPing.getUrl() : null;
        if (mContentSession != null && auditPing != null && checkAuditPingUrl(auditPingUrl)) {
            reportAdTrackingAuditPingEvent(event.getNewContentUrl().getSessionId());
        }
    }

    /**
     * Sends the stop audit ping only when the tracker accepts STOPPING. When configured, it also
     * de-initialises, which unregisters this instance so later events are no longer received.
     */
    @Subscribe
    public void handlePlaybackStopEvent(@Nonnull final PlaybackStopEvent event) {
        if (mPrimaryPlayerStateTracker.isSessionTransition(PlayerStateTransitions.STOPPING)) {
            final AuditPing auditPing = getAuditPing();
            final String auditPingUrl = auditPing != null ? auditPing.getUrl() : null;
            if (checkAuditPingUrl(auditPingUrl)) {
                sendAuditPing(event, auditPingUrl);
                reportInfo(String.format(Locale.US, "audit ping , auditpingurl = %s, event = %s, agency = %s", auditPingUrl,
                        event.toString(), auditPing.getAdReportingAgency()), "auditPing");
            }

            if (mAdPlaybackStateMachineContext.getAdsConfig().shouldDeinitOnPlaybackStop()) {
                deInit();
            }
        } else {
            PlayerDLog.devf("skipped STOP audit pings for invalid player transitions");
        }
    }

    /**
     * Unregisters only when tracking is enabled, mirroring the condition in init.
     */
    public void deInit() {
        if (mAdPlaybackStateMachineContext.getAdsConfig().isTrackingEnabled()) {
            PlayerDLog.devf("LiveAdTrackingManager: deInit");
            mPlaybackEventTransport.unregisterEventBusHandler(this);
            mEventBus.unregisterEventBusHandler(this);
        }

        // Always non-null after construction. The IVA manager is shut down whether or not tracking
        // was enabled.
        if (mIVALinearAdsManager != null) {
            mIVALinearAdsManager.deInit();
        }
    }

    /**
     * An in-band event message triggers an extra fetch when configured. It does not call
     * setUpNextFetch, so it adds no second periodic loop.
     */
    @Subscribe
    public void handleFragmentEventMessageEvent(@Nonnull final EventMessage event) {
        if (mAdPlaybackStateMachineContext.getAdsConfig().shouldRefreshTrackingUriOnEmsg()) {
            PlayerDLog.devf("LiveAdTrackingManager: EventMessage received, presentation delta time: %s",
                    event.getPresentationTimeDelta());
            this.deployTimelineTasks(getTEVSEndPoint());
        }
    }

    /**
     * Each refresh fetches the current endpoint and then schedules the next refresh. The finally
     * block keeps the loop going even if deployTimelineTasks throws, for example when the executor
     * rejects the submission.
     */
    @Subscribe
    public void handleTrackingUriRefreshMessageEvent(
            @Nonnull final TrackingUriRefreshEvent event) {
        try {
            PlayerDLog.devf("LiveAdTrackingManager: TrackingUriRefreshEvent received, event " +
                            "time stamp: %s",
                    event.getEventTimeStamp());

            final String tevsEndPoint = getTEVSEndPoint();
            this.deployTimelineTasks(tevsEndPoint);
            // Ensures the endpoint, which may be null and is then reported as "null", goes to
            // metrics and REX only once per manager.
            if (!mHasReportedTEVSEndpointUrl) {
                mHasReportedTEVSEndpointUrl = true;
                reportInfo(Objects.toString(tevsEndPoint), LIVE_TEVS_URL);
                mREX.report(REXType.LiveTEVSUrl, tevsEndPoint);
            }
        } finally {
            this.setUpNextFetch();
        }
    }

    /**
     * Returns the ads tracking endpoint of the content URL currently selected. Returns null when
     * there is no content session or URL selector, which deployTimelineTasks treats as a missing
     * endpoint.
     */
    @Nullable
    private String getTEVSEndPoint() {
        return mContentSession != null && mContentSession.getContentUrlSelector() != null ?
                mContentSession.getContentUrlSelector().getCurrentContentUrl().getAdsTrackingEndpoint()
                : null;
    }

    /**
     * Does the fetch on the executor. If tryLock fails because another fetch holds the lock, this
     * request does nothing at all. Exceptions not caught below are kept in the Future returned by
     * submit, which is not stored.
     */
    private void deployTimelineTasks(@Nullable final String tevsEndpoint) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (mFetchLock.tryLock()) {
                    try {
                        // A missing endpoint is reported only once per manager and leaves the
                        // previously scheduled tasks in place.
                        if (Strings.isNullOrEmpty(tevsEndpoint)) {
                            if (!mHasReportedMissingTEVSEndpoint) {
                                mHasReportedMissingTEVSEndpoint = true;
                                reportWarning("unable to find TEVS end point from the audio video url", AdError.LIVE_TEVS_TRACKING_REQUEST_ERROR);
                            }

                            return;
                        }
                        @Nonnull
                        final List<AdTimelineTask> adTimelineTaskList = getAdTimelineItemList(tevsEndpoint);
                        // An empty result is still passed on for rescheduling, so it clears the
                        // tasks from the previous fetch.
                        if (adTimelineTaskList.size() == 0) {
                            reportTEVSResponseStatus(tevsEndpoint);
                        }
                        reScheduleTimelineEvents(adTimelineTaskList);

                    } catch (final RequestBuildException ex) {
                        reportError("Invalid Request", AdError.LIVE_TEVS_TRACKING_REQUEST_ERROR, ex);
                    } catch (final MalformedURLException ex) {
                        reportError("Malformed Url", AdError.LIVE_TEVS_MALFORMED_URI_ERROR, ex);
                    } catch (final BoltException ex) {
                        // A Bolt failure caused by an HTTP status is reported with the cause, so
                        // the status error message is used instead of the wrapper's.
                        if (ex.getCause() instanceof HttpStatusCodeException) {
                            reportError("Server response exception", AdError.LIVE_TEVS_TRACKING_REQUEST_ERROR, ex.getCause());
                        } else {
                            reportError("Server response exception", AdError.LIVE_TEVS_TRACKING_REQUEST_ERROR, ex);
                        }
                    } catch (final IvaVastException ivaVastException) {
                        reportError("InValid IVA Linear Extension", AdError.LIVE_TEVS_TRACKING_REQUEST_ERROR, ivaVastException);

                        // IVA VAST failures are also reported to Aloysius as a non-fatal AD_ERROR,
                        // with the generic message, detail message and code combined.
                        final String exceptionMessage = String.format("IVAVastException: %s with errorMessage: %s and errorCode: %s",
                                ivaVastException.getGenericErrorMessage(), ivaVastException.getErrorMessage(), ivaVastException.getErrorCode());
                        mAloysiusErrorEventReporter.reportError(ivaVastException.getGenericErrorMessage(),
                                ivaVastException.getErrorMessage(),
                                false,
                                new GenericMediaException(new ContentException(exceptionMessage),
                                        StandardErrorCode.AD_ERROR));
                    } finally {
                        // Reached only in the branch where tryLock succeeded, so the lock is
                        // released exactly once per acquisition.
                        mFetchLock.unlock();
                    }
                }
            }
        });
    }

    /**
     * Re-decorates the TEVS client before every request, so the advertising id, opt-out flag and
     * consumption id are refreshed on each fetch. The request carries the current play head, and
     * the response is turned into tasks by the combined converter.
     */
    private List<AdTimelineTask> getAdTimelineItemList(@Nonnull final String tevsEndpoint) throws
            BoltException, RequestBuildException, MalformedURLException, IvaVastException {

        mTevsClient.decorateTEVSRequest(constructTEVSDecorator());
        final LiveAdTracking liveAdTracking =
                mTevsClient.getLiveAdTracking(tevsEndpoint, getPlayHead());

        final List<AdTimelineTask> adTimelineTaskList =
                mAdTimelineTasksConverter.convert(liveAdTracking);
        return adTimelineTaskList;
    }

    /**
     * Logs the throwable and reports the error code with the exception message, which may be null,
     * as the detail.
     */
    private void reportError(final String reason, final AdError error, final Throwable ex) {
        PlayerDLog.exceptionf(ex, "LiveAdTrackingManager: %s", reason);
        mAdPlaybackStateMachineContext.getPrimaryEventReporter().reportError(error.toString(), ex.getMessage(), null);
    }

    /**
     * Reported as an AdEvent metric whose subtype is the AdError name and whose note is the
     * warning text.
     */
    private void reportWarning(final String warning, final AdError adError) {
        PlayerDLog.warnf(warning);
        mAdPlaybackStateMachineContext.getPrimaryEventReporter().
                reportMetric(new MetricsBuilder()
                        .eventType("AdEvent")
                        .eventSubtype(adError.toString())
                        .note(warning));
    }

    /**
     * Logs at warning level even though the metric is reported as an Information event.
     */
    private void reportInfo(final String infoMsg, final String eventSubType) {
        PlayerDLog.warnf(infoMsg);
        mAdPlaybackStateMachineContext.getPrimaryEventReporter().
                reportMetric(new MetricsBuilder()
                        .eventType(QOSEventName.Information.toString())
                        .eventSubtype(eventSubType)
                        .note(infoMsg));
    }

    /**
     * Schedules the next refresh relative to the current playback position, not wall time. For
     * example, at position 60000 ms with a frequency of 30000 ms the task is due at 90000 ms,
     * passed as 90,000,000,000 ns. If the monitor has halted, nothing is scheduled and the refresh
     * loop stops.
     */
    private void setUpNextFetch() {
        PlayerDLog.devf("LiveAdTrackingManager: setting up next fetch");
        final VideoPlayer primaryPlayer = mAdPlaybackStateMachineContext.getPrimaryPlayer();
        final long tevsRequestFrequency = mAdPlaybackStateMachineContext.getAdsConfig()
                .getTEVSRequestFrequency().getTotalMilliseconds();
        final TimeSpan nextSchedule = new TimeSpan(TimeUnit.MILLISECONDS.toNanos(
                primaryPlayer.getCurrentPosition() + tevsRequestFrequency));

        Runnable runnableNextSchedule = new Runnable() {
            @Override
            public void run() {
                mPlaybackEventTransport.postEvent(new TrackingUriRefreshEvent(nextSchedule));
            }
        };

        final TimelineMonitoringTask nextSchedulingTask =
                new TimelineMonitoringTask(runnableNextSchedule, nextSchedule, false, true);
        try {
            mTimelineMonitor.scheduleTask(primaryPlayer, nextSchedulingTask);
        } catch (IllegalStateException e) {
            // handle timeline monitor halted
            PlayerDLog.warnf("timeline monitor is halted, no TEVS refresh tasks scheduled");
        }
    }

    /**
     * Old tasks are removed before new ones are added, so two batches are never scheduled
     * together. The tracked list is replaced only when every new task was added; an
     * IllegalStateException leaves the list as it was.
     */
    private void reScheduleTimelineEvents(@Nonnull final List<AdTimelineTask> tasks) {
        try {
            // remove all previously scheduled tracking events from timelineMonitor
            removeTimeLineEvents(mStaleTimelineMonitoringTasks);

            // schedule new tasks to timelineMonitor
            final List<TimelineMonitoringTask> timelineMonitoringTasks = addTimelineEvents(tasks);

            // keep track of the newly scheduled tasks
            mStaleTimelineMonitoringTasks.clear();
            mStaleTimelineMonitoringTasks.addAll(timelineMonitoringTasks);

        } catch (IllegalStateException e) {
            // handle timeline monitor halted
            PlayerDLog.warnf("timeline monitor is halted, no TEVS beacon tasks scheduled");
        }
    }

    /**
     * The monitor only hands each ad task to the executor when the timeline reaches it, so network
     * or IVA work does not run on the monitor's thread. The start time is in milliseconds; the
     * strict-mode flag comes from config.
     */
    TimelineMonitoringTask buildTimelineMonitorTaskFromAdTimelineTask(@Nonnull final AdTimelineTask adTimelineTask) {
        TimeSpan scheduleTime = TimeSpan.fromMilliseconds(adTimelineTask.getStartTimeInMilliseconds());
        return new TimelineMonitoringTask(
                new Runnable() {
                    @Override
                    public void run() {
                        mExecutorService.submit(adTimelineTask);
                    }
                },
                scheduleTime,
                mShouldScheduleTimelineTasksInStrictMode,
                true);
    }

    private List<TimelineMonitoringTask> addTimelineEvents(@Nonnull final List<AdTimelineTask> tasks) {

        final List<TimelineMonitoringTask> timelineMonitoringTasks = Lists.newLinkedList();
        // Sorts the caller's list in place by ascending start time; Collections.sort is stable, so
        // tasks with equal times keep their order. For example, start times 5000, 1000 and 5000
        // become 1000, 5000, 5000.
        Collections.sort(tasks, (task1, task2) -> Long.compare(task1.getStartTimeInMilliseconds(),
                task2.getStartTimeInMilliseconds()));

        for (final AdTimelineTask adTimelineTask : tasks) {
            TimelineMonitoringTask timelineMonitoringTask = buildTimelineMonitorTaskFromAdTimelineTask(adTimelineTask);
            mTimelineMonitor.scheduleTask(mAdPlaybackStateMachineContext.getPrimaryPlayer(), timelineMonitoringTask);
            timelineMonitoringTasks.add(timelineMonitoringTask);
        }

        return timelineMonitoringTasks;
    }

    /**
     * Removal is keyed on the task instances kept from the previous call to addTimelineEvents.
     */
    private void removeTimeLineEvents(List<TimelineMonitoringTask> tasks) {
        for (final TimelineMonitoringTask task : tasks) {
            mTimelineMonitor.removeTask(mAdPlaybackStateMachineContext.getPrimaryPlayer(), task);
        }
    }

    /**
     * Check if the audit ping url is valid. Assumes that <code>auditPingUrl</code> is null when not available.
     * @param auditPingUrl audit ping url to check
     * @return true if the <code>auditPingUrl</code> is valid
     */
    private boolean checkAuditPingUrl(@Nullable final String auditPingUrl) {
        // With the feature off, every audit ping path stops here without logging or reporting.
        if (!mIsAuditPingFeatureEnabled) {
            return false;
        }

        // A URL is accepted only once a content session with a URL selector exists. A missing
        // session is reported to metrics and REX on every check, while an empty URL is only
        // logged.
        if (mContentSession != null && mContentSession.getContentUrlSelector() != null) {
            if (Strings.isNullOrEmpty(auditPingUrl)) {
                PlayerDLog.warnf("audit ping url not available");
                return false;
            }
            PlayerDLog.devf("audit ping available %s", auditPingUrl);
            return true;
        } else {
            PlayerDLog.devf("content session not set up yet");
            reportInfo("content session not set up yet", "auditPingError");
            mREX.report(REXType.AuditPingError, "content session not set up yet");
            return false;
        }
    }

    /**
     * Reports the raw URL and event to REX, then builds the final URL with the current epoch time
     * in seconds. Only start and stop events yield a URL; for any other event no ping is sent. The
     * debug logger is called even when the URL is null.
     */
    private void sendAuditPing(PlaybackEvent event, String auditPingUrl) {
        mREX.report(REXType.AuditPingUrl, auditPingUrl);
        mREX.report(REXType.AuditPingEvent, event.toString());
        final String nielsenAuditPingUrl = constructNielsenAuditPingUrl(event, auditPingUrl, TimeSpan.fromMilliseconds(System.currentTimeMillis()).getTotalSeconds());
        PlayerDLog.logf("Attempting audit ping on %s", nielsenAuditPingUrl);
        if (!Strings.isNullOrEmpty(nielsenAuditPingUrl)) {
            final VastTracking nielsenTracking = new VastTracking(VastTrackingEventType.auditPingEvent,
                    null, URI.create(nielsenAuditPingUrl), null);
            // The start flag is used only to choose the success metric name in pingBeacon.
            pingBeacon(new Beacon(nielsenTracking, mAdHttpClient), event instanceof PlaybackStartEvent);
        }
        if (Framework.isDebugConfigurationEnabled()) {
            AuditPingLogger.getInstance().onStarted(event, nielsenAuditPingUrl);
        }
    }

    /**
     * Sends the audit ping on the executor. A status from 200 to 399 counts as success, so 302 on
     * a start event counts as Audit_Ping_Start while 404 counts as Audit_Ping_Failed. Every
     * response, whatever its status, is also sent to diagnostics, metrics and QA logging.
     */
    private void pingBeacon(final Beacon beacon, final boolean isStart) {
        // Execute ping event in a separate thread
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PlayerDLog.devf("LiveAdTrackingManager: submitting beacon request, type: %s",
                            beacon.getEvent().getEventType());
                    final AuditPingResponse nielsenResponse = beacon.pingEventWithResponse();
                    PlayerDLog.logf("LiveAdTrackingManager: Nielsen response: %s", nielsenResponse);
                    final int status = nielsenResponse.getStatusCode();
                    final String eventSubtype = status >= 200 && status < 400 ?
                            (isStart ? "Audit_Ping_Start" : "Audit_Ping_End") : "Audit_Ping_Failed";
                    mAloysiusCustomMetricsReporter.reportMetrics(
                            new AloysiusCustomMetricsEvent(ImmutableMap.<String, Double>of(eventSubtype, 1d)));
                    mAloysiusDiagnosticsReporter.handleDiagnosticsEvent(new AloysiusDiagnosticEvent("AdBeaconResponse",
                            String.format(Locale.US, "Url:%s,Status:%d,Msg:%s,Redirect:%s",
                                    beacon.getEvent().getUri().toString(), nielsenResponse.getStatusCode(),
                                    nielsenResponse.getResponseMessage() != null
                                            ? nielsenResponse.getResponseMessage() : "null",
                                    nielsenResponse.getRedirectUrl() != null
                                            ? nielsenResponse.getRedirectUrl() : "null"),
                            AloysiusDiagnosticsState.Discrete
                            ));
                    reportQuartilesInfo(beacon);
                    QALog.newQALog(PlaybackQAEvent.AUDIT_PING_SENT)
                            .addMetric(PlaybackQAMetric.AUDIT_PING_URL, beacon.getEvent().getUri())
                            .send();
                } catch (final AdNetworkException e) {
                    final String errorMessage = String.format(Locale.US,
                            "Failure to send audit beacon for %s",
                            beacon.getEvent().getUri());
                    reportError(errorMessage, AdError.AUDIT_PING_NETWORK_ERROR, e);
                    QALog.newQALog(PlaybackQAEvent.AUDIT_PING_ERROR)
                            .addMetric(PlaybackQAMetric.AUDIT_PING_URL, beacon.getEvent().getUri())
                            .send();
                }
            }
        });
    }

    /*package*/ String constructNielsenAuditPingUrl(PlaybackEvent event, String auditPingUrl, long audioPrimeAuditPingTimeStamp) {
        // Adds query parameters to the base audit ping URL: SHA-256 hex of the primitive and user
        // watch session ids, the start or stop code, the opt-in or opt-out code, the given
        // timestamp and the device id. Returns null for events that are neither start nor stop,
        // although the advertising info is fetched first in either case.
        String sessionId = mAdPlaybackStateMachineContext.getPrimaryEventReporter().getUserWatchSessionId();
        String streamId = mAdPlaybackStateMachineContext.getPrimaryEventReporter().getPrimitiveSessionId();
        int audioPrimeAuditPingState;
        String deviceId;

        final long gpaidFetchTimeout = mAdPlaybackStateMachineContext.getAdsConfig()
                .getGPAIDFetchTimeOut().getTotalMilliseconds();
        final AdvertisingInfo advertisingInfo = mAdvertisingIdCollector.get(gpaidFetchTimeout, false);
        deviceId = advertisingInfo.getAdId();
        final Boolean optOutStatus = advertisingInfo.isOptOut();

        if (event instanceof PlaybackStartEvent) {
            audioPrimeAuditPingState = mAuditPingStartCode;
        } else if (event instanceof PlaybackStopEvent) {
            audioPrimeAuditPingState = mAuditPingStopCode;
        } else {
            return null;
        }

        int audioPrimeAuditUOOStatus = mAuditPingUooStatusOptInCode;
        // A null opt-out flag counts as opt-in. On opt-out the opt-out code is used and the device
        // id is sent as an empty value.
        if (optOutStatus != null && optOutStatus) {
            audioPrimeAuditUOOStatus = mAuditPingUooStatusOptOutCode;
            deviceId = "";
        }


        return Uri.parse(auditPingUrl).buildUpon()
                .appendQueryParameter("streamid", Hashing.sha256().hashString(streamId, Charsets.UTF_8).toString())
                .appendQueryParameter("sessionid", Hashing.sha256().hashString(sessionId, Charsets.UTF_8).toString())
                .appendQueryParameter("pingtype", String.valueOf(audioPrimeAuditPingState))
                .appendQueryParameter("uoo", String.valueOf(audioPrimeAuditUOOStatus))
                .appendQueryParameter("createtm", String.valueOf(audioPrimeAuditPingTimeStamp))
                .appendQueryParameter("devid", deviceId)
                .build().toString();
    }

    /**
     * Callback for beacon timeline tasks. The Aloysius content event is sent before the
     * AloysiusAdBreakStop check, so break stop beacons are still reported even though they are not
     * sent over HTTP. The consumption id is read from the playback session context at send time.
     */
    private void sendBeacon(@Nonnull final Beacon beacon) {
        try {
            if (mShouldSendAloysiusContentEventForLiveAdClip) {
                reportBeaconEventToAloysius(beacon);
            }
            // ad break stop beacons are only reported locally, not sent
            if (beacon.getEvent().getEventType() == VastTrackingEventType.AloysiusAdBreakStop) {
                return;
            }
            PlayerDLog.devf("LiveAdTrackingManager: submitting beacon request, type: %s",
                    beacon.getEvent().getEventType());
            final ContentSession contentSession = mAdPlaybackStateMachineContext.getPlaybackSessionContext().getContentSession();
            final String consumptionID = contentSession != null ? contentSession.getConsumptionId() : null;
            beacon.sendEvent(getPlayHead(), null, consumptionID);
            reportQuartilesInfo(beacon);
        } catch (final AdNetworkException ex) {
            // Network failures are reported with the beacon offset in milliseconds; the exception
            // is not rethrown, so later tasks still run.
            final String message = String.format(Locale.US, "Failure to send timed based beacon for %d", beacon.getOffset().getDuration().getTotalMilliseconds());
            reportError(message, AdError.LIVE_TEVS_TRACKING_REQUEST_ERROR, ex);
        }
    }

    /**
     * Callback for ad break items. A Start item reports the ad id as "Ad" content and an End item
     * reports the feature content id as "Feature" content.
     */
    private void performAdBreakAction(@Nonnull final AdBreakTimelineItem adBreakTimelineItem) {
        if (adBreakTimelineItem.getType() == AdBreakTimelineItem.Type.Start) {
            sendAloysiusPlaybackContentEvent(adBreakTimelineItem.getAdId(), "Ad");
        }
        if (adBreakTimelineItem.getType() == AdBreakTimelineItem.Type.End) {
            sendAloysiusPlaybackContentEvent(mAdPlaybackStateMachineContext.getVideoSpecification().getContentId(), "Feature");
        }
    }

    /**
     * Wraps the id and type into a legacy-style PlaybackContentEvent for the Aloysius content
     * reporter.
     */
    private void sendAloysiusPlaybackContentEvent(@Nullable final String contentId, @Nonnull final String contentType) {
        Preconditions.checkNotNull(contentType, "contentType");
        mAloysiusContentReporter.handlePlaybackContentEvent(PlaybackContentEvent.fromLegacy(
                contentId, mAdPlaybackStateMachineContext, contentType));
    }

    /**
     * Switches the reported content on a beacon: start beacons report the ad id as "Ad" and
     * complete beacons report the feature content id as "Feature". Other beacon types report
     * nothing.
     */
    private void reportBeaconEventToAloysius(@Nonnull final Beacon beacon) {
        if (beacon.getEvent().getEventType() == VastTrackingEventType.start) {
            sendAloysiusPlaybackContentEvent(beacon.getEvent().getAdId(), "Ad");
        }
        if (beacon.getEvent().getEventType() == VastTrackingEventType.complete) {
            sendAloysiusPlaybackContentEvent(mAdPlaybackStateMachineContext.getVideoSpecification().getContentId(), "Feature");
        }
    }

    /**
     * Reports an empty TEVS response when reporting is enabled globally, or when the title id is
     * on the safe list.
     */
    private void reportTEVSResponseStatus(@Nonnull final String tevsUrl) {
        final String titleId = mAdPlaybackStateMachineContext.getVideoSpecification().getTitleId();
        if (mShouldReportTEVSEmptyAvailsResponse || mSafeListTitleIdsForTEVSReporting.contains(titleId)) {
            mAdPlaybackStateMachineContext
                    .getPrimaryEventReporter()
                    .reportMetric(new MetricsBuilder()
                            .eventType("AdEvent")
                            .eventSubtype(AdError.LIVE_TEVS_EMPTY_AVAILS_RESPONSE.name())
                            .note(tevsUrl));
            PlayerDLog.logf("LiveAdTrackingManager: received empty avails for the TEVS request : %s", tevsUrl);
        }
    }

    /**
     * Called after each successfully sent timed beacon and each audit ping response. Reports an
     * AdEvent metric with the event type as subtype and the URI as note, and when enabled also
     * sends it to REX.
     */
    private void reportQuartilesInfo(Beacon beacon) {
        final String eventSubType = beacon.getEvent().getEventType().toString();
        final String eventUri = beacon.getEvent().getUri().toString();

        mAdPlaybackStateMachineContext.getPrimaryEventReporter().
                reportMetric(new MetricsBuilder()
                        .eventType("AdEvent")
                        .eventSubtype(eventSubType)
                        .note(eventUri));

        if (mShouldReportLiveAdBeaconsToREX) {
            final String rexMessage = String.format("Beacon: %s, Url: %s", eventSubType, eventUri);
            PlayerDLog.devf("LiveAdTrackingManager %s", rexMessage);
            mREX.report(REXType.AdBeacon, rexMessage);
        }
    }

    /**
     * With the play-head-aware flag on, uses the raw video position from LiveAdUtil; otherwise
     * uses the player's current position. Both are in milliseconds.
     */
    private Duration getPlayHead() {
        if (mIsPlayHeadAwareTEVSRequestEnabled) {
            return new Duration(
                    LiveAdUtil.getRawVideoPositionInMillisecond(mAdPlaybackStateMachineContext.getPrimaryPlayer())
            );
        }

        return new Duration(mAdPlaybackStateMachineContext.getPrimaryPlayer().getCurrentPosition());
    }

    /**
     * Prefers the system http.agent property and falls back to the configured user agent when it
     * is null or empty. Beacon and request timeouts are cast from long milliseconds to int.
     */
    private AdHttpClient createAdHttpClient() {
        final AdsConfig adsConfig = mAdPlaybackStateMachineContext.getAdsConfig();
        final String userAgent;
        final String systemUserAgent = System.getProperty("http.agent");
        if (Strings.isNullOrEmpty(systemUserAgent)) {
            userAgent = HttpRequestBuilder.sanitizeUserAgent(adsConfig.getUserAgent());
        } else {
            userAgent = HttpRequestBuilder.sanitizeUserAgent(systemUserAgent);
        }
        final HttpParameters parameters = new HttpParameters.Builder()
                .followRedirects(true)
                .withBeaconRetryCount(adsConfig.getBeaconRetries())
                .withBeaconTimeout((int) adsConfig.getLiveBeaconTimeout().getTotalMilliseconds())
                .withRequestRetryCount(adsConfig.getRequestRetries())
                .withRequestTimeout((int) adsConfig.getRequestTimeout().getTotalMilliseconds())
                .withUserAgent(userAgent).build();

        PlayerDLog.devf("userAgent for Ads Beacon = %s", userAgent);

        return new BoltHttpAdClient(parameters);
    }

    /**
     * A null consumption id is reported as a non-fatal error tagged with the title id, or an empty
     * string when that is null. The event is still sent with the placeholder id as long as an
     * audit ping exists.
     */
    private void reportAdTrackingAuditPingEvent(@Nullable final String consumptionId) {
        final long currentTimeStamp = mAdPlaybackStateMachineContext.getPrimaryPlayer().getCurrentPosition();
        final String sessionId = mAdPlaybackStateMachineContext.getPrimaryEventReporter().getUserWatchSessionId();
        final String streamId = mAdPlaybackStateMachineContext.getPrimaryEventReporter().getPrimitiveSessionId();
        final String titleId = mAdPlaybackStateMachineContext.getVideoSpecification().getTitleId();

        if (consumptionId == null) {
            mAdPlaybackStateMachineContext.getPrimaryEventReporter().reportError(AD_IDENTIFIER_MISSING_CONSUMPTION_ID,
                    "Missing consumptionId", null, (titleId == null ? "" : titleId), false);
        }

        AuditPing auditPing = getAuditPing();
        if (auditPing != null) {
            mAloysiusAdIdIdentifierReporter.onAdTrackingAuditPingEvent(
                    new AdTrackingAuditPingEvent(TimeSpan.fromMilliseconds(currentTimeStamp),
                            auditPing.getUrl(),
                            (consumptionId == null ? MISSING_CONSUMPTION_ID : consumptionId),
                            auditPing.getAdReportingAgency(),
                            sessionId,
                            streamId));
        }
    }

    /**
     * Returns the first audit ping from the video specification. When there is none, it falls back
     * to the content session's ping, but only if the fallback is enabled and a session exists.
     */
    @Nullable
    private AuditPing getAuditPing() {
        final ImmutableList<AuditPing> auditPingUrls = mVideoSpecification.getAuditPingUrls();
        if (!auditPingUrls.isEmpty()) {
            return auditPingUrls.get(0);
        }
        return mPrsV1AuditPingFallbackEnabled && mContentSession != null ? mContentSession.getAuditPing() : null;

    }
}
