/*
 * Turns Sye playback events into Sonar client SDK events: playback start and end, rebuffer start
 * and stop, mid-stream fallback and Sye metrics. initialize must run first, and it registers
 * anything only when both Sonar flags are enabled. It then registers the @Subscribe handlers on
 * the event bus and registers this object as the SDK's player-event generator. terminate reports
 * the end and undoes both registrations. Metrics arrive on one of two paths, chosen by the
 * on-cadence flag. When the flag is off they come directly through onMetricsAvailable. When it is
 * on, generatePlayerEvent posts GenerateSyeMetricsEvent, MetricsNotifier answers with
 * SyeMetricsEvent, and handleSyeMetricsEvent reports it.
 */
package com.amazon.avod.playback.sye.statistics.sonar;

import com.amazon.atvplaybackresource.SyeCdn;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.sonar.util.SonarUtil;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.BufferStopEvent;
import com.amazon.avod.playback.sye.Avqm;
import com.amazon.avod.playback.sye.domain.SyeDomainVendingMachine;
import com.amazon.avod.playback.sye.events.GenerateSyeMetricsEvent;
import com.amazon.avod.playback.sye.events.SyeFallbackMidStreamEvent;
import com.amazon.avod.playback.sye.events.SyeMetricsEvent;
import com.amazon.avod.playback.sye.events.SyePlaybackStartEvent;
import com.amazon.avod.playback.sye.statistics.MetricsListener;
import com.amazon.avod.sonarclientsdk.SonarClientSDK;
import com.amazon.avod.sonarclientsdk.SonarEvent;
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;
import com.amazon.avod.sonarclientsdk.event.PlaybackEndedEvent;
import com.amazon.avod.sonarclientsdk.event.PlaybackStartedEvent;
import com.amazon.avod.sonarclientsdk.event.RetrievedPlaybackUrls;
import com.amazon.avod.sonarclientsdk.event.SonarSyeFallbackMidStreamEvent;
import com.amazon.avod.sonarclientsdk.event.SonarSyeMetricsEvent;
import com.amazon.avod.sonarclientsdk.event.UnexpectedRebufferEndEvent;
import com.amazon.avod.sonarclientsdk.event.UnexpectedRebufferEvent;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.pvsonaractionservice.RebufferType;
import com.amazon.pvsonaractionservice.contentType;
import com.amazon.pvsonaractionservice.streamingType;
import com.amazon.sye.Metrics;
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SonarSyeEventAdapter extends PlayerEventGeneratorListener implements MetricsListener {

    /**
     * Splits an egress endpoint of the form host:port so that index 0 holds the host part.
     */
    public static final String IPADDRESS_PORT_REGEX = ":";
    public static final int IPADDRESS_INDEX = 0;

    private SingleThreadedEventDispatcher mEventBus;
    private VideoSpecification mVideoSpecification;
    private boolean mIsEnabled = false;
    private boolean mIsInitialized = false;
    private boolean mIsEnabledOnSye = false;
    /**
     * Packet counts from the previous metrics report, sent alongside the current counts; both are
     * 0 before the first report.
     */
    private long prevSyeEventPacketsLost = 0;
    private long prevSyeEventPacketsReceived = 0;

    SonarClientSDK mSonarClientSDK;
    SonarConfigInterface mSonarConfig;
    private final SyeDomainVendingMachine mSyeDomainVendingMachine;
    /**
     * Known CDNs keyed by url set id; setSyeUrls replaces the whole map, and metrics reporting
     * reads it.
     */
    private final Map<String, SyeCdn> mSyeUrls;

    /**
     * Takes the SDK and config directly; the public constructor below takes both from the
     * MediaSystem singleton.
     */
    SonarSyeEventAdapter(@Nonnull final SonarClientSDK sonarClientSDK,
                         @Nonnull final SonarConfigInterface sonarConfig,
                         @Nonnull final SyeDomainVendingMachine syeDomainVendingMachine) {
        mSonarClientSDK = Preconditions.checkNotNull(sonarClientSDK, "sonarClientSDK");
        mSonarConfig = Preconditions.checkNotNull(sonarConfig, "sonarConfig");
        mSyeDomainVendingMachine = Preconditions.checkNotNull(syeDomainVendingMachine,"syeDomainVendingMachine");
        mSyeUrls = new HashMap<>();
    }

    public SonarSyeEventAdapter(@Nonnull final SyeDomainVendingMachine syeDomainVendingMachine) {
        this(MediaSystem.getInstance().getSonarClientSDK(),
                MediaSystem.getInstance().getSonarConfigInterface(),
                syeDomainVendingMachine);
    }

    SonarConfigInterface getSonarConfig() {
        return mSonarConfig;
    }

    SonarClientSDK  getSonarClientSDK() {
        return mSonarClientSDK;
    }

    /**
     * Read on every initialize, so a config change takes effect at the next initialize after
     * terminate.
     */
    boolean getIsEnabledConfig() {
        return getSonarConfig().isSonarSdkEnabled();
    }

    boolean getIsEnabledOnSyeConfig() {
        return getSonarConfig().isSonarEnabledOnSye();
    }

    /**
     * Replaces the known CDNs with the given ones, keyed by their url set id.
     * @param syeCdns SyeCdn list
     */
    public void setSyeUrls(final List<SyeCdn> syeCdns) {
        // Cleared first so that CDNs from an earlier list do not linger; when a url set id
        // repeats, the later entry replaces the earlier one.
        mSyeUrls.clear();
        for (final SyeCdn syeCdn : syeCdns) {
            mSyeUrls.put(syeCdn.urlSetId, syeCdn);
        }
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isEnabledOnSye() {
        return mIsEnabledOnSye;
    }

    /**
     * Asks the vending machine for the current domain on each call, so events carry the
     * consumption id in effect when they are reported.
     */
    String getConsumptionId() {
        if (mSyeDomainVendingMachine != null) {
            return mSyeDomainVendingMachine.currentSyeDomain().getConsumptionId();
        }
        return "";
    }

    void logError(@Nonnull final SonarEvent sonarEvent) {
        PlayerDLog.errorf("SonarSyeEventAdapter: Error reporting event of class %s", sonarEvent.getClass().getSimpleName());
    }

    /**
     * Stores both flags from config on every call, but registers only when both are enabled and
     * the adapter is not already initialized, so a repeated call never registers twice. When a
     * flag is off, nothing is registered and the event bus field stays unset.
     */
    public void initialize(@Nonnull final SingleThreadedEventDispatcher eventBus, @Nonnull final VideoSpecification videoSpecification) {

        mIsEnabled = getIsEnabledConfig();
        mIsEnabledOnSye = getIsEnabledOnSyeConfig();
        if (isEnabled() && isEnabledOnSye() && !isInitialized()) {
            this.mEventBus = Preconditions.checkNotNull(eventBus, "contentEventBus");
            this.mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
            mEventBus.registerEventBusHandler(this);
            mSonarClientSDK.registerPlayerEventGeneratorListener(this);

            mIsInitialized = true;
        }
    }

    /**
     * Reports that playback started, stamped with the start event's own time in nanoseconds.
     */
    @Subscribe
    public void handlePlaybackStartEvent(@Nonnull final SyePlaybackStartEvent syePlaybackStartEvent) {

        final long epochTimeStampNanoSec = syePlaybackStartEvent.getEpochTimeStamp().getTotalNanoSeconds();
        final String consumptionId = mSyeDomainVendingMachine.currentSyeDomain().getConsumptionId();
        final String titleId = mVideoSpecification.getTitleId();

        // Playback URLs are adapted only when both the audio-video URLs and their failover manager
        // exist; otherwise the event carries null.
        final RetrievedPlaybackUrls retrievedPlaybackUrls = mVideoSpecification.getAudioVideoUrls() != null
                && mVideoSpecification.getAudioVideoUrls().getFailoverManager() != null ?
                SonarUtil.adaptPlaybackUrls(mVideoSpecification.getAudioVideoUrls().getFailoverManager()) : null;
        // A missing title id is replaced by the literal "TitleId", and the event is marked as Sye
        // streaming of live content.
        final PlaybackStartedEvent playbackStartedEvent = new PlaybackStartedEvent(
                consumptionId,
                titleId != null ? titleId : "TitleId",
                true,
                epochTimeStampNanoSec,
                streamingType.SYE,
                contentType.LIVESTREAMING, retrievedPlaybackUrls);

        // A reporting failure is logged with the event's class name and not rethrown, so the
        // handler returns normally.
        try {
            getSonarClientSDK().reportEvent(playbackStartedEvent);
        } catch (Exception e) {
            logError(playbackStartedEvent);
        }
    }

    /**
     * Acts only after a successful initialize, so the ended event is reported at most once per
     * initialize. Clearing all three flags makes a later initialize re-read config and register
     * again.
     */
    public void terminate() {
        if (isEnabled() && isEnabledOnSye() && isInitialized()) {
            // Stamped with the current wall-clock time, not with an event's time.
            final long epochTimeInNanos = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
            final PlaybackEndedEvent playbackEndedEvent = new PlaybackEndedEvent(epochTimeInNanos);
            getSonarClientSDK().reportEvent(playbackEndedEvent);
            mEventBus.unregisterEventBusHandler(this);
            mSonarClientSDK.unregisterPlayerEventGeneratorListener(this);
            mIsInitialized = false;
            mIsEnabledOnSye = false;
            mIsEnabled = false;
        }
    }

    /**
     * Every BufferStartEvent is reported as an unexpected rebuffer of type UNKNOWN; the remaining
     * flags and counts are sent as fixed false and zero values.
     */
    @Subscribe
    public void handleUnexpectedRebufferEvent(@Nonnull final BufferStartEvent bufferStartEvent) {
        final SonarClientSDK sonarClientSDK = getSonarClientSDK();
        final long epochTimeStampNanoSeconds = bufferStartEvent.getEpochTimeStamp().getTotalNanoSeconds();

        final UnexpectedRebufferEvent unexpectedRebufferEvent = new UnexpectedRebufferEvent(
                epochTimeStampNanoSeconds,
                RebufferType.UNKNOWN,
                false,
                false,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                getConsumptionId());

        try {
            sonarClientSDK.reportEvent(unexpectedRebufferEvent);
        } catch (Exception e) {
            logError(unexpectedRebufferEvent);
        }
    }

    @Subscribe
    public void handleBufferStopEvent(@Nonnull final BufferStopEvent bufferStopEvent) {
        final SonarClientSDK sonarClientSDK = getSonarClientSDK();
        final long epochTimeInMilliseconds = bufferStopEvent.getEpochTimeStamp().getTotalMilliseconds();
        // Converts the stop time from milliseconds to nanoseconds, e.g. 1500 ms becomes
        // 1,500,000,000 ns.
        final long epochTimeInNanoSeconds = TimeUnit.MILLISECONDS.toNanos(epochTimeInMilliseconds);

        final UnexpectedRebufferEndEvent unexpectedRebufferEndEvent = new UnexpectedRebufferEndEvent(
                epochTimeInNanoSeconds, getConsumptionId());

        try {
            sonarClientSDK.reportEvent(unexpectedRebufferEndEvent);
        } catch (Exception e) {
            logError(unexpectedRebufferEndEvent);
        }
    }

    /**
     * Direct path for scheduled and change-driven metrics. It reports only when metrics exist and
     * the on-cadence flag is off, so the same metrics are not also sent through
     * handleSyeMetricsEvent. The maximum limits, AVQM and point of presence are not used here.
     */
    @Override
    public void onMetricsAvailable(@Nullable final Metrics syeMetrics, final int videoBitrate, final int timeSinceLastReportingMs, @Nullable final VideoResolution currentVideoResolution,
                            @Nullable final Integer maxVideoBitrate, @Nullable final VideoResolution maxVideoResolution, @Nullable final Avqm avqm,
                            @Nullable String pointOfPresence) {
        if (syeMetrics != null && !getSonarConfig().isSyeMetricsOnCadenceEnabled()) {

            // An unknown resolution is sent as 0 by 0.
            final int videoWidthPixel =  currentVideoResolution != null ? currentVideoResolution.getWidth() : 0;
            final int videoHeightPixel =  currentVideoResolution != null ? currentVideoResolution.getHeight() : 0;

            reportSyeMetricsEvent(syeMetrics, videoBitrate, videoWidthPixel, videoHeightPixel);
        }
    }

    /**
     * Request-driven path. It is active only when the on-cadence flag is on, which is exactly when
     * onMetricsAvailable stays silent.
     */
    @Subscribe
    public void handleSyeMetricsEvent(final SyeMetricsEvent syeMetricsEvent) {
        if (getSonarConfig().isSyeMetricsOnCadenceEnabled()) {
            PlayerDLog.devf("Received handleSyeMetricsEvent in SyeEventAdapter");
            reportSyeMetricsEvent(syeMetricsEvent.getSyeMetrics(), syeMetricsEvent.getVideoBitrate(),
                    syeMetricsEvent.getWidthPixel(), syeMetricsEvent.getHeightPixel());
        }
    }

    /**
     * Builds a SonarSyeMetricsEvent from the Sye metrics plus the previous report's packet counts,
     * then records the current counts for the next report.
     */
    private void reportSyeMetricsEvent(@Nonnull final Metrics metrics, final int videoBitrate, final int widthPixel, final int heightPixel) {
        final long epochTimeInNanoSeconds = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
        final String consumptionId = getConsumptionId();
        String egressEndpoint = "";
        String cdnName = "";

        try {
            // Keeps the part before the first colon, and a value without a colon is kept whole. A
            // value made only of colons splits to an empty array, so the index lookup throws and
            // the endpoint stays empty.
            egressEndpoint = metrics.getEgressEndpoint() != null ? metrics.getEgressEndpoint().split(IPADDRESS_PORT_REGEX)[IPADDRESS_INDEX] : "";
        } catch (final IndexOutOfBoundsException ex) {
            PlayerDLog.exceptionf(ex, "Unable to parse Sye EgressPoint");
        }

         // Looks the CDN up by the current consumption id, so a name is found only when a url set
         // id equals that id; otherwise the name is empty.
         cdnName = mSyeUrls.get(consumptionId) != null ? mSyeUrls.get(consumptionId).cdnName : "";

        final SonarSyeMetricsEvent syeMetricsEvent = new SonarSyeMetricsEvent(
                epochTimeInNanoSeconds,
                metrics.getPacketsLost(),
                prevSyeEventPacketsLost,
                metrics.getPacketsReceived(),
                prevSyeEventPacketsReceived,
                metrics.getRoundtripMillis(),
                metrics.getBitrateTotal(),
                metrics.getVideoDivergenceMillis(),
                metrics.getEgressEndpoint(),
                metrics.getBytesReceived(),
                consumptionId, egressEndpoint, cdnName, videoBitrate, widthPixel, heightPixel);

        // The counts below are recorded even when reporting throws. Example: a report with 5 lost
        // and then one with 8 lost gives a second event carrying 8 with a previous value of 5.
        try {
            getSonarClientSDK().reportEvent(syeMetricsEvent);
        } catch (Exception e) {
            logError(syeMetricsEvent);
        }
        //update prev packets counts with latest values
        prevSyeEventPacketsLost = metrics.getPacketsLost();
        prevSyeEventPacketsReceived = metrics.getPacketsReceived();
    }

    /**
     * Called by the SDK once initialize has registered this listener. It requests fresh metrics
     * only when the generator flag is on, the request is SYE_METRICS_ON_REQUEST and the on-cadence
     * flag is on. When MetricsNotifier.handleSyeMetricsRequestEvent is subscribed on this bus, it
     * answers the posted event.
     */
    @Override
    public void generatePlayerEvent (@Nonnull final PlayerEvent playerEvent) {
        final SonarConfigInterface sonarConfig = getSonarConfig();
        if (sonarConfig.isPlayerEventGeneratorEnabled() && playerEvent == PlayerEvent.SYE_METRICS_ON_REQUEST &&
                sonarConfig.isSyeMetricsOnCadenceEnabled()) {

            mEventBus.postEvent(new GenerateSyeMetricsEvent());
        }
    }

    @Subscribe
    public void handleSyeFallbackMidStreamEvent(final SyeFallbackMidStreamEvent syeFallbackMidStreamEvent) {
        // Stamped with wall-clock time at handling, not with a time taken from the fallback event.
        final long epochTimeInNanoSeconds = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());

        final SonarSyeFallbackMidStreamEvent sonarSyeFallbackMidStreamEvent =
                new SonarSyeFallbackMidStreamEvent(epochTimeInNanoSeconds);

        try {
            // The flag is checked for each event, so nothing is reported while it is off, although
            // the event object is still built.
            if (getSonarConfig().isSyeFallbackTriggerEnabled()) { //check sonar config flags
                getSonarClientSDK().reportEvent(sonarSyeFallbackMidStreamEvent);
            }
        } catch (Exception e) {
            logError(sonarSyeFallbackMidStreamEvent);
        }
    }
}
