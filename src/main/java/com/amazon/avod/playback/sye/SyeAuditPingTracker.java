/*
 * Sends audit pings when playback starts and stops, reacting to SyePlaybackStartEvent and
 * PlaybackStopEvent delivered over the playback event bus between start() and stop(). Only the
 * first AuditPing in the list is used, and a ping goes out only when config enables audit pings
 * and that entry's URL is non-empty. AdReportingUtils builds each ping URL from the advertising
 * info, the session and stream IDs, the current time and a start or stop code, then fires it
 * through pingBeacon. The start path also reports an AdTrackingAuditPingEvent. The
 * AloysiusReporterHolder must therefore have its reporters set before events arrive, or its
 * getters throw.
 */
package com.amazon.avod.playback.sye;

import com.amazon.avod.ads.api.Beacon;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.amazon.avod.content.urlvending.AuditPing;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.internal.AdReportingUtils;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.event.playback.AdTrackingAuditPingEvent;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.sye.domain.SyeDomainVendingMachine;
import com.amazon.avod.playback.sye.events.SyePlaybackStartEvent;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Report the nielsen audit pings at playback start and playback stop.
 */
public class SyeAuditPingTracker {
    @Nonnull private final PlaybackEventTransport mPlaybackEventTransport;
    @Nonnull private final AloysiusReporterHolder mAloysiusReporterHolder;
    @Nonnull private final AdReportingUtils mAdReportingUtils;
    @Nonnull private final String mConsumptionId;

    /**
     * The config values below are copied once at construction, so later config changes do not
     * affect this tracker.
     */
    private final boolean mIsAuditPingEnabled;
    private final int mAuditPingStartCode;
    private final int mAuditPingStopCode;
    private final int mAuditPingUooStatusOptOutCode;
    private final int mAuditPingUooStatusOptInCode;
    private final AdHttpClient mAdHttpClient;
    private final AdvertisingIdCollector.AdvertisingInfo mAdInfo;
    private final ImmutableList<AuditPing> mAuditPingUrls;
    /**
     * Handed to pingBeacon for each ping; the shorter constructor makes it a single-thread
     * executor.
     */
    private final ExecutorService mPingExecutor;
    private final SyeDomainVendingMachine mSyeDomainVendingMachine;
    private final boolean mUseFreshConsumptionIdForAuditPing;
    /**
     * The shorter constructor generates these as random UUIDs, so each tracker gets its own pair.
     * Both go into every ping URL and into the start event report.
     */
    private final String mSessionId;
    private final String mStreamId;

    SyeAuditPingTracker(@Nonnull final ImmutableList<AuditPing> auditPingUrls,
                        @Nonnull final String consumptionId,
                        @Nonnull final AloysiusReporterHolder aloysiusReporterHolder,
                        @Nonnull final PlaybackEventTransport playbackEventTransport,
                        @Nonnull final AdvertisingIdCollector advertisingIdCollector,
                        @Nonnull final SyeDomainVendingMachine syeDomainVendingMachine) {
        // Supplies fresh random session and stream IDs, a new single-thread executor, and the
        // shared AdReportingUtils, PlaybackConfig and AdsConfig instances.
        this(auditPingUrls,
                consumptionId,
                aloysiusReporterHolder,
                playbackEventTransport,
                advertisingIdCollector,
                UUID.randomUUID().toString(),
                UUID.randomUUID().toString(),
                Executors.newSingleThreadExecutor(),
                AdReportingUtils.getInstance(),
                PlaybackConfig.INSTANCE,
                AdsConfig.getInstance(),
                syeDomainVendingMachine);
    }

    /**
     * Every argument is required; a null one fails fast with a NullPointerException naming it,
     * before the tracker can be used.
     */
    SyeAuditPingTracker(@Nonnull final ImmutableList<AuditPing> auditPingUrls,
                        @Nonnull final String consumptionId,
                        @Nonnull final AloysiusReporterHolder aloysiusReporterHolder,
                        @Nonnull final PlaybackEventTransport playbackEventTransport,
                        @Nonnull final AdvertisingIdCollector advertisingIdCollector,
                        @Nonnull final String sessionId,
                        @Nonnull final String streamId,
                        @Nonnull final ExecutorService pingExecutor,
                        @Nonnull final AdReportingUtils adReportingUtils,
                        @Nonnull final PlaybackConfig playbackConfig,
                        @Nonnull final AdsConfig adsConfig,
                        @Nonnull final SyeDomainVendingMachine syeDomainVendingMachine) {
        mAuditPingUrls = Preconditions.checkNotNull(auditPingUrls, "auditPingUrls");
        mConsumptionId = Preconditions.checkNotNull(consumptionId, "consumptionId");
        mSessionId = Preconditions.checkNotNull(sessionId, "sessionId");
        mStreamId = Preconditions.checkNotNull(streamId, "streamId");
        mAloysiusReporterHolder = Preconditions.checkNotNull(aloysiusReporterHolder, "aloysiusReporterHolder");
        mPlaybackEventTransport = Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        mAdReportingUtils = Preconditions.checkNotNull(adReportingUtils, "adReportingUtils");
        Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mIsAuditPingEnabled = playbackConfig.isAuditPingEnabled();
        mAuditPingStartCode = playbackConfig.getAuditPingStartCode();
        mAuditPingStopCode = playbackConfig.getAuditPingStopCode();
        mAuditPingUooStatusOptOutCode = playbackConfig.getAuditPingUooStatusOptOutCode();
        mAuditPingUooStatusOptInCode = playbackConfig.getAuditPingUooStatusOptInCode();
        Preconditions.checkNotNull(adsConfig, "adsConfig");
        mAdHttpClient = adReportingUtils.createAdHttpClient(adsConfig);
        Preconditions.checkNotNull(advertisingIdCollector, "advertisingIdCollector");
        // Advertising info is fetched once here, bounded by the configured GPAID fetch timeout in
        // milliseconds, and reused for every ping.
        mAdInfo = advertisingIdCollector.get(adsConfig.getGPAIDFetchTimeOut().getTotalMilliseconds(), false);
        mPingExecutor = Preconditions.checkNotNull(pingExecutor, "pingExecutor");
        mSyeDomainVendingMachine = Preconditions.checkNotNull(syeDomainVendingMachine, "syeDomainVendingMachine");
        mUseFreshConsumptionIdForAuditPing = playbackConfig.useFreshConsumptionIdForAuditPing();
    }

    // Track playback-start and playback-stop event.
    void start() {
        // subscribe playback start event
        mPlaybackEventTransport.registerEventBusHandler(this);
    }

    // Stop tracking playback-start and playback-stop event.
    void stop() {
        // unsubscribe playback event and clean up
        mPlaybackEventTransport.unregisterEventBusHandler(this);
    }

    /**
     * Sends the start-coded ping and then reports the event to the ad identifier reporter. If the
     * list is empty, pings are disabled or the URL is empty, nothing happens.
     */
    @Subscribe
    public void handlePlaybackStartEvent(@Nonnull final SyePlaybackStartEvent event) {
        PlayerDLog.devf("SyeAuditPingTracker: playback start event received");
        final AuditPing auditPing = getAuditPing(mAuditPingUrls);
        if (auditPing != null) {
            final String url = auditPing.getUrl();
            if (checkAuditPingUrl(url)) {
                sendAuditPing(url, mAuditPingStartCode);

                // Use the consumption ID of the current Sye domain when configured,
                // else the one given at construction
                final String consumptionId = mUseFreshConsumptionIdForAuditPing
                        ? mSyeDomainVendingMachine.currentSyeDomain().getConsumptionId()
                        : mConsumptionId;

                // Runs only after the ping has been handed off, and carries the URL as configured
                // rather than the one constructed with IDs and codes, along with the event
                // timestamp, agency and IDs.
                mAloysiusReporterHolder.getAdIdentifierReporter().onAdTrackingAuditPingEvent(
                        new AdTrackingAuditPingEvent(event.getEventTimeStamp(),
                        url, consumptionId, auditPing.getAdReportingAgency(), mSessionId, mStreamId));
            }
        }
    }

    /**
     * Unlike the start handler, this only sends the stop-coded ping; no Aloysius event is
     * reported.
     */
    @Subscribe
    public void handlePlaybackStopEvent(@Nonnull final PlaybackStopEvent event) {
        PlayerDLog.devf("SyeAuditPingTracker: playback stop event received");
        final AuditPing auditPing = getAuditPing(mAuditPingUrls);
        if (auditPing != null && checkAuditPingUrl(auditPing.getUrl())) {
            sendAuditPing(auditPing.getUrl(), mAuditPingStopCode);
        }
    }

    /**
     * Returns true only when audit pings are enabled and the URL is non-null and non-empty; the
     * disabled case returns without logging.
     */
    private boolean checkAuditPingUrl(final String url) {
        // check if audit pings are disabled through config
        if (!mIsAuditPingEnabled) {
            return false;
        }

        // check if an audit ping link is provided
        if (Strings.isNullOrEmpty(url)) {
            PlayerDLog.warnf("Audit ping url not available");
            return false;
        } else {
            PlayerDLog.devf("Audit ping available");
            return true;
        }
    }

    /**
     * Construct the audit ping url and ping it; nothing is sent if the constructed url is empty.
     */
    private void sendAuditPing(final String auditPingUrl, int heartbeatCode) {

        // The timestamp is wall-clock time converted from milliseconds to seconds. Both UOO status
        // codes are passed, leaving their use to AdReportingUtils.
        String url = mAdReportingUtils.constructNielsenAuditPingUrl(mAdInfo, auditPingUrl,
                mSessionId, mStreamId,
                TimeSpan.fromMilliseconds(System.currentTimeMillis()).getTotalSeconds(),
                heartbeatCode,
                mAuditPingUooStatusOptInCode, mAuditPingUooStatusOptOutCode);

        PlayerDLog.logf("SyeAuditPingTracker: audit ping at %s", url);

        if (!Strings.isNullOrEmpty(url)) {
            // URI.create throws IllegalArgumentException if the constructed string is not a valid
            // URI, and nothing here catches it.
            final URI pingUri = URI.create(url);
            final VastTracking vastUrl = new VastTracking(VastTrackingEventType.auditPingEvent, null, pingUri, null);
            // Start and stop pings are told apart only by code value, so if config gives both the
            // same code, stop pings are flagged as start pings too.
            boolean isStartPing = (heartbeatCode == mAuditPingStartCode);
            // Both reporters are read from the holder at send time, which throws if its reporters
            // are not yet set.
            mAdReportingUtils.pingBeacon(new Beacon(vastUrl, mAdHttpClient),
                    mPingExecutor,
                    mAloysiusReporterHolder.getMediaEventReporters().getAloysiusCustomMetricsReporter(),
                    mAloysiusReporterHolder.getMediaEventReporters().getDiagnosticsReporter(),
                    pingUri,
                    isStartPing);
        }
    }

    /**
     * get the first <code>AuditPing</code> from a list of <code>AuditPing</code>
     */
    @Nullable
    private AuditPing getAuditPing(@Nonnull final ImmutableList<AuditPing> auditPingUrls) {
        // An empty list yields null, which both handlers treat as nothing to send.
        if (auditPingUrls.isEmpty()) {
            return null;
        }
        return auditPingUrls.get(0);
    }
}
