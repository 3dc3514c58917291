/*
 * Turns player, content and Sonar bus events into Sonar SDK events and reports them through
 * SonarClientSDK. Construction reads the enabled flag from the Sonar config, and only when it is
 * set does it keep the three dispatchers and register itself as a handler on each. terminate
 * reports a playback-ended event, unregisters from all three buses and clears both flags, so a
 * second call does nothing. Each handler builds its SDK event from the incoming event, the
 * VideoSpecification and the consumption id provider, and most of them log a failed report instead
 * of throwing. Rebuffer reporting depends on live/VOD trigger flags and restart reporting on its
 * own flag.
 */
package com.amazon.avod.media.playback.reporting.sonar;

import com.amazon.avod.content.event.ClusterLabelEvent;
import com.amazon.avod.content.event.ContentBufferDurationEvent;
import com.amazon.avod.content.event.ContentEventBufferFullnessChanged;
import com.amazon.avod.content.event.ContentEventErrorBase;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.event.LiveManifestErrorEvent;
import com.amazon.avod.content.event.ManifestFetchedEvent;
import com.amazon.avod.content.event.PublishSonarEventBusEvent;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.event.VideoBitrateCappedEvent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.sonar.util.SonarUtil;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.BufferStopEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.PlayerBufferDurationEvent;
import com.amazon.avod.playback.session.ConsumptionIdProvider;
import com.amazon.avod.sonarclientsdk.SonarClientSDK;
import com.amazon.avod.sonarclientsdk.SonarEvent;
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;
import com.amazon.avod.sonarclientsdk.event.BufferFullnessEvent;
import com.amazon.avod.sonarclientsdk.event.FragmentAcquisitionEvent;
import com.amazon.avod.sonarclientsdk.event.FragmentAcquisitionFailureEvent;
import com.amazon.avod.sonarclientsdk.event.LiveManifestErrorAcquisitionEvent;
import com.amazon.avod.sonarclientsdk.event.ManifestAcquisitionEvent;
import com.amazon.avod.sonarclientsdk.event.PlaybackEndedEvent;
import com.amazon.avod.sonarclientsdk.event.PlaybackStartedEvent;
import com.amazon.avod.sonarclientsdk.event.RetrievedPlaybackUrls;
import com.amazon.avod.sonarclientsdk.event.SonarClusterLabelEvent;
import com.amazon.avod.sonarclientsdk.event.SonarPlaybackRestartEvent;
import com.amazon.avod.sonarclientsdk.event.SonarSessionInitTypeEvent;
import com.amazon.avod.sonarclientsdk.event.SonarVideoBitrateCappedEvent;
import com.amazon.avod.sonarclientsdk.event.UnexpectedRebufferEndEvent;
import com.amazon.avod.sonarclientsdk.event.UnexpectedRebufferEvent;
import com.amazon.avod.sonarclientsdk.platform.AssetType;
import com.amazon.avod.sonarclientsdk.platform.event.SonarAudioContentBufferDurationEvent;
import com.amazon.avod.sonarclientsdk.platform.event.SonarPlayerBufferDurationEvent;
import com.amazon.avod.sonarclientsdk.platform.event.SonarVideoContentBufferDurationEvent;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.pvsonaractionservice.RebufferType;
import com.amazon.pvsonaractionservice.contentType;
import com.amazon.pvsonaractionservice.streamingType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Sonar SDK event adapter. This object is an event subscriber in order to adapt the player event stream to the sonar sdk.
 */
public class SonarEventAdapter {
    /**
     * The Sonar SDK object being wrapped.
     */
    private final SonarClientSDK mSonarClientSDK;
    /**
     * The Sonar Configuration object that provides us context to determine if the sdk is enabled.
     */
    private final SonarConfigInterface mSonarConfig;
    /**
     * An object to inform details about content.
     */
    private final VideoSpecification mVideoSpecification;

    /* -------------------------------------------------------------- *
     * Event Bus
     * -------------------------------------------------------------- */
    private SingleThreadedEventDispatcher mContentEventBus;
    /**
     * These bus fields, like the content bus above, are assigned only when Sonar is enabled at
     * construction and stay null otherwise. Handlers that touch them, such as
     * publishSonarEventBus, only run after registration, so the null case is never reached through
     * the bus.
     */
    private SingleThreadedEventDispatcher mPlaybackEventBus;
    private SingleThreadedEventDispatcher mSonarPlayerEventBus;

    /**
     * Read once from the VideoSpecification in the constructor. isTriggerEnabled uses it to choose
     * between the live and VOD rebuffer flags, and the playback-started event carries it.
     */
    private final boolean mIsLive;
    /**
     * Set from config in the constructor and cleared by terminate. Together with mIsInitialized,
     * it decides whether terminate has any work to do.
     */
    private boolean mIsEnabled = false;
    private boolean mIsInitialized = false;

    /**
     * Queried on each report that carries a consumption id. getConsumptionId turns a null provider
     * or a null id into an empty string.
     */
    @Nonnull
    private final ConsumptionIdProvider mConsumptionIdProvider;

    /**
     * The SDK, config, VideoSpecification and id provider are checked for null before anything
     * else, so a null argument fails with NullPointerException. The buses are checked only when
     * Sonar is enabled, so a disabled adapter accepts null buses.
     */
    public SonarEventAdapter(@Nonnull final  SonarClientSDK sonarClientSDK, @Nonnull final SonarConfigInterface sonarConfig,
                             @Nonnull final VideoSpecification videoSpecification,
                             @Nonnull final SingleThreadedEventDispatcher contentEventBus,
                             @Nonnull final SingleThreadedEventDispatcher playbackEventBus,
                             @Nonnull final ConsumptionIdProvider consumptionIdProvider,
                             @Nonnull final SingleThreadedEventDispatcher sonarPlayerEventBus) {
        mSonarClientSDK = Preconditions.checkNotNull(sonarClientSDK, "sonarClientSDK");
        mSonarConfig = Preconditions.checkNotNull(sonarConfig, "sonarConfig");
        mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        mConsumptionIdProvider = Preconditions.checkNotNull(consumptionIdProvider, "consumptionIdProvider");
        // mIsLive must be assigned before any handler runs, because isTriggerEnabled reads it.
        // getVideoSpecification works here because mVideoSpecification was set just above.
        mIsLive = getVideoSpecification().isLiveStream();
        // Reads the flag through getEnabledConfig, which depends on mSonarConfig having been
        // assigned on the line before.
        mIsEnabled = getEnabledConfig();

        // When the config flag is off, the adapter never subscribes to any bus, so none of the
        // @Subscribe handlers will ever be called on it.
        if (isEnabled() && !isInitialized()) {
            mContentEventBus = Preconditions.checkNotNull(contentEventBus, "contentEventBus");
            mPlaybackEventBus = Preconditions.checkNotNull(playbackEventBus, "playbackEventBus");
            mSonarPlayerEventBus = Preconditions.checkNotNull(sonarPlayerEventBus, "sonarPlayerEventBus");

            // The adapter registers itself on all three buses. Events from any of them reach the
            // matching @Subscribe method by parameter type.
            mContentEventBus.registerEventBusHandler(this);
            mPlaybackEventBus.registerEventBusHandler(this);
            mSonarPlayerEventBus.registerEventBusHandler(this);

            // From this point terminate will report the end of playback and unregister from the
            // buses.
            mIsInitialized = true;
        }
    }

    /**
     * Takes the SDK and the config from the MediaSystem singleton and passes everything else on
     * unchanged, so the same null checks and registration rules apply.
     */
    public SonarEventAdapter(@Nonnull final VideoSpecification videoSpecification,
                             @Nonnull final SingleThreadedEventDispatcher contentEventBus,
                             @Nonnull final SingleThreadedEventDispatcher playbackEventBus,
                             @Nonnull final ConsumptionIdProvider consumptionIdProvider,
                             @Nonnull final SingleThreadedEventDispatcher sonarPlayerEventBus) {
        this(MediaSystem.getInstance().getSonarClientSDK(),
                MediaSystem.getInstance().getSonarConfigInterface(),
                videoSpecification,
                contentEventBus, playbackEventBus,
                consumptionIdProvider,
                sonarPlayerEventBus);
    }

    /**
     * Runs only when the adapter is both enabled and registered. On an adapter built with Sonar
     * disabled, or on a second call, it does nothing.
     */
    public void terminate() {
        if (this.isEnabled() && this.isInitialized()) {
            // Converts the wall-clock milliseconds to nanoseconds, for example 1,500 ms becomes
            // 1,500,000,000 ns, the unit this handler passes to the SDK.
            long timeStamp = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
            PlaybackEndedEvent playbackEndedEvent = new PlaybackEndedEvent(timeStamp);
            // The ended event is reported while the adapter is still registered, and the buses are
            // unregistered only after the report.
            this.getSonarSDK().reportEvent(playbackEndedEvent);
            this.mContentEventBus.unregisterEventBusHandler(this);
            this.mPlaybackEventBus.unregisterEventBusHandler(this);
            this.mSonarPlayerEventBus.unregisterEventBusHandler(this);
            // Clearing both flags makes a later terminate a no-op and makes isEnabled report false
            // to callers.
            mIsInitialized = false;
            mIsEnabled = false;
        }
    }

    @VisibleForTesting
    SonarConfigInterface getSonarConfig() {
        return mSonarConfig;
    }

    @VisibleForTesting
    SonarClientSDK getSonarSDK() {
        return mSonarClientSDK;
    }

    @VisibleForTesting
    VideoSpecification getVideoSpecification() {
        return mVideoSpecification;
    }

    @VisibleForTesting
    boolean getEnabledConfig() {
        // The only source of the enabled state. It is read once, in the constructor.
        return getSonarConfig().isSonarSdkEnabled();
    }

    @VisibleForTesting
    ConsumptionIdProvider getConsumptionIdProvider() {
        return mConsumptionIdProvider;
    }

    @VisibleForTesting
    void logError(@Nonnull final SonarEvent evt) {
        // Only the simple class name of the failed event is logged, not the exception that caused
        // the failure.
        PlayerDLog.errorf(String.format("SonarEventAdapter: Error reporting event of class %s", evt.getClass().getSimpleName()));
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    @VisibleForTesting
    boolean isLive() {
        return mIsLive;
    }

    @Subscribe
    public void handlePlaybackStartEvent(@Nonnull final PlaybackStartEvent evt) {
        // Each value comes from either the start event or the VideoSpecification fixed at
        // construction. Nothing here depends on earlier events.
        String consumptionId = evt.getConsumptionId();
        String titleid = getVideoSpecification().getTitleId();
        contentType enumContentType = getContentType(getVideoSpecification().getContentType());
        long unixMilliTime = evt.getEpochTimeStamp().getTotalNanoSeconds();

        // Stays null when there are no audio/video URLs or no failover manager, and the
        // playback-started event is then built with null URLs.
        RetrievedPlaybackUrls urls = null;
        // Both parts are checked because SonarUtil.adaptPlaybackUrls is given the failover manager
        // directly.
        if (getVideoSpecification().getAudioVideoUrls() != null && getVideoSpecification().getAudioVideoUrls().getFailoverManager() != null) {
            urls = SonarUtil.adaptPlaybackUrls(getVideoSpecification()
                    .getAudioVideoUrls()
                    .getFailoverManager());
        }

        // Streaming type is always DASH here, and the live flag is the one captured at
        // construction.
        PlaybackStartedEvent playbackStartedEvent = new PlaybackStartedEvent(consumptionId, titleid, mIsLive,
                                                            unixMilliTime, streamingType.DASH, enumContentType, urls);

        // A failed report is only logged, so publishSonarEventBus below still runs.
        try {
            this.getSonarSDK().reportEvent(playbackStartedEvent);
        } catch (Exception e) {
            logError(playbackStartedEvent);
        }

        // Runs after the start report, so the Sonar bus is sent out to the content and playback
        // buses once playback has started.
        publishSonarEventBus();
    }

    /**
     * Posts the same Sonar player dispatcher in a separate event on each of the content and
     * playback buses. Their subscribers receive it there; this class does not handle that event
     * itself.
     */
    private void publishSonarEventBus() {
        mContentEventBus.postEvent(new PublishSonarEventBusEvent(mSonarPlayerEventBus));
        mPlaybackEventBus.postEvent(new PublishSonarEventBusEvent(mSonarPlayerEventBus));
    }

    /**
     * Helper method to convert between AVOD ContentType and Sonar contentType.
     * Maps against the following:
     *
     * ContentType.External
     * ContentType.Trailer
     * ContentType.LiveStreaming
     * ContentType.Feature
     *
     * Any other value is logged and mapped to contentType.NONE.
     * */
     @VisibleForTesting
    public contentType getContentType(ContentType enumContentType) {
        // Switching on a null enum value throws NullPointerException, so a null ContentType is not
        // mapped to NONE.
        switch (enumContentType) {
            case Feature:
                return contentType.FEATURE;
            case External:
                return contentType.EXTERNAL;
            case Trailer:
                return contentType.TRAILER;
            case LiveStreaming:
                return contentType.LIVESTREAMING;
            // Unmapped values are logged and reported as NONE instead of throwing, so the
            // playback-started event is still sent.
            default:
                PlayerDLog.errorf("Sonar: SonarEventAdapter - Unsupported ContentType Enum value of " + enumContentType);
                return contentType.NONE;
        }
    }

    @Subscribe
    public void handleContentEventFragmentDownloadedEvent(@Nonnull final ContentEventFragmentDownloaded evt) {
        long timestamp = evt.getEpochTimeInNanos();
        // A negative fragment size is clamped, so -1 bytes is reported as 0. Every other
        // measurement is passed through unchanged.
        long fragmentSize = Math.max(0, evt.getFragmentSizeBytes());
        long duration = evt.getLatencyInNanos();
        long transmissionDuration = evt.getDownloadTimeInNanos();
        long throughputInBps = evt.getThroughputInBitsPerSecond();
        long bitsPerSecond = evt.getFragmentInformationHolder().getBitrate();
        int maxPlayerWidth = evt.getFragmentInformationHolder().getWidth();
        int maxPlayerHeight = evt.getFragmentInformationHolder().getHeight();
        String msUrl = evt.getFragmentInformationHolder().getAbsoluteUrl();
        // Depends on getStreamType being non-null, because getAssetTypeFromStreamType switches on
        // it.
        AssetType assetType = getAssetTypeFromFragmentAcquisitionEvent(evt);

        ContentUrl contentUrl = getContentUrlFromContentFragmentDownloadEvent(evt);
        // Read from the provider at report time, not at playback start. An absent id is reported
        // as an empty string.
        String consumptionId = getConsumptionId();
        // CDN, origin and host default to empty strings, so the SDK event never receives null for
        // them, even when the fragment has no ContentUrl.
        String cdn = "";
        String origin = "";
        String targetHost = "";
        if (contentUrl != null) {
            origin = (contentUrl.getOrigin() != null ? contentUrl.getOrigin() : "");
            cdn = (contentUrl.getCdnName() != null ? contentUrl.getCdnName() : "");
            try {
                targetHost = (new URL(contentUrl.getUrl())).getHost();
            } catch (MalformedURLException e) {
                PlayerDLog.exceptionf(e, "malformed input url %s", contentUrl.getUrl());
            }
        }

        // The argument order must match the SDK constructor exactly. Several arguments share the
        // long or String type, so a swap would still compile.
        FragmentAcquisitionEvent fragmentAcquisitionEvent = new FragmentAcquisitionEvent(timestamp, throughputInBps,
                                                                                bitsPerSecond, assetType,  fragmentSize,
                                                                                transmissionDuration, duration, cdn,
                                                                                origin, maxPlayerWidth, maxPlayerHeight,
                                                                                consumptionId, targetHost, msUrl);
        try {
            this.getSonarSDK().reportEvent(fragmentAcquisitionEvent);
        } catch (Exception e) {
            logError(fragmentAcquisitionEvent);
        }
    }

    /**
     * Returns an empty string instead of null, whether the provider or its id is missing.
     */
    private String getConsumptionId() {
        String consumptionId = "";
        if (getConsumptionIdProvider() != null && getConsumptionIdProvider().getConsumptionId() != null ) {
            consumptionId = getConsumptionIdProvider().getConsumptionId();
        }
        return consumptionId;
    }

    @VisibleForTesting
    @Nullable
    ContentUrl getContentUrlFromContentFragmentDownloadEvent(@Nonnull final ContentEventFragmentDownloaded evt) {
        // Kept separate so tests can override it. It may return null, which the fragment handler
        // handles by keeping empty CDN, origin and host.
        return  evt.getFragmentInformationHolder().getContentUrl();
    }

    @Subscribe
    public void handleFatalContentErrorEvent(@Nonnull final FatalContentEventError evt) {
        // Fatal and retriable errors are reported in exactly the same way through the shared
        // base-class handler.
        this.handleContentEventErrorBase(evt);
    }

    @Subscribe
    public void handleRetriableContentErrorEvent(@Nonnull final RetriableContentEventError evt) {
        this.handleContentEventErrorBase(evt);
    }

    /**
     * Errors without a URL or without a SmoothStreamingURI are dropped without any report, because
     * building the failure event needs both of them.
     */
    private void handleContentEventErrorBase(@Nonnull final ContentEventErrorBase contentEventErrorBase) {
        // The guard must run before createFragmentAcquisitionFailureEvent, which dereferences both
        // values unchecked.
        if (contentEventErrorBase.getUrl() == null || contentEventErrorBase.getSmoothStreamingUri() == null) {
            return;
        }

        FragmentAcquisitionFailureEvent fragmentAcquisitionFailureEvent = createFragmentAcquisitionFailureEvent(contentEventErrorBase);
        try {
            this.getSonarSDK().reportEvent(fragmentAcquisitionFailureEvent);
        } catch (Exception e) {
            logError(fragmentAcquisitionFailureEvent);
        }
    }

    @Nonnull
    @VisibleForTesting
    FragmentAcquisitionFailureEvent createFragmentAcquisitionFailureEvent(
                                    @Nonnull final ContentEventErrorBase contentEventErrorBase) {
        // Asset type and the two numeric fields all come from this URI. The guard in
        // handleContentEventErrorBase ensures it is non-null.
        SmoothStreamingURI uri = contentEventErrorBase.getSmoothStreamingUri();
        long timestamp = contentEventErrorBase.getEpochTimeInNanos();
        String requestUrl = contentEventErrorBase.getUrl().getUrl();
        AssetType assetType = getAssetTypeFromFragmentAcquisitionFailureEvent(contentEventErrorBase);
        int requestType = uri.getQualityLevel().getBitrate();
        long responseCode = uri.getDownloadChunkSize();
        // Negative values are clamped to zero before being passed on, for example -1 becomes 0.
        long timeToLastByteMs = ((responseCode >= 0) ? responseCode : 0);
        return new FragmentAcquisitionFailureEvent(timestamp, requestUrl, assetType, requestType, timeToLastByteMs);
    }

    @Nonnull
    private AssetType getAssetTypeFromFragmentAcquisitionEvent(@Nonnull final ContentEventFragmentDownloaded evt) {
        return getAssetTypeFromStreamType(evt.getFragmentInformationHolder().getStreamType());
    }

    @Nonnull
    private AssetType getAssetTypeFromFragmentAcquisitionFailureEvent(@Nonnull final ContentEventErrorBase evt) {
        // Depends on the URI's stream and its type being present. A null type would throw
        // NullPointerException from the switch.
        return getAssetTypeFromStreamType(evt.getSmoothStreamingUri().getStream().getType());
    }

    /**
     * Maps the player's stream types one to one onto Sonar asset types, with SUBTITLES becoming
     * the singular SUBTITLE.
     */
    private AssetType getAssetTypeFromStreamType(@Nonnull final StreamType streamType) {
        switch (streamType) {
            case VIDEO:
                return AssetType.VIDEO;
            case AUDIO:
                return AssetType.AUDIO;
            case IMAGE:
                return AssetType.IMAGE;
            case SUBTITLES:
                return AssetType.SUBTITLE;
            // Any stream type not listed above is reported as UNSUPPORTED instead of failing.
            default:
                return AssetType.UNSUPPORTED;
        }
    }

    @Subscribe
    public void handleBufferStartEvent(@Nonnull final BufferStartEvent evt) {
        // Reporting goes ahead if the trigger for this session type is enabled, or if rebuffer
        // triggers are enabled for all session types. For example, a VOD session with the VOD flag
        // off and the all-types flag off returns here.
        if (!isTriggerEnabled() && !getSonarConfig().isRebufferTriggerEnabledForAllSessionTypes()) {
            return;
        }
        // The epoch timestamp is read in milliseconds and converted to nanoseconds on the next
        // line, so any sub-millisecond precision is dropped.
        long timeStamp = evt.getEpochTimeStamp().getTotalMilliseconds();
        long nanoTime = TimeUnit.MILLISECONDS.toNanos(timeStamp);
        BufferingAnalysis bufferingAnalysis = evt.getBufferingAnalysis();

        // All renderer and buffer positions come from the BufferingAnalysis attached to the event,
        // and the buffer type is mapped through getSonarRebufferType.
        UnexpectedRebufferEvent unexpectedRebufferEvent = new UnexpectedRebufferEvent(nanoTime,
                getSonarRebufferType(bufferingAnalysis), bufferingAnalysis.getIsRendererStall(),
                bufferingAnalysis.getIsContentReady(), bufferingAnalysis.getPlayHeadNanos(),
                bufferingAnalysis.getAvailVideoBufferNanos(), bufferingAnalysis.getAvailAudioBufferNanos(),
                bufferingAnalysis.getLastVideoPlayerPositionNanos(), bufferingAnalysis.getLastVideoContentPositionNanos(),
                bufferingAnalysis.getLastAudioPlayerPositionNanos(), bufferingAnalysis.getLastAudioContentPositionNanos(),
                getConsumptionId()
        );

        try {
            this.getSonarSDK().reportEvent(unexpectedRebufferEvent);
        } catch (Exception e) {
            logError(unexpectedRebufferEvent);
        }
    }

    @Subscribe
    public void handleBufferStopEvent(@Nonnull final BufferStopEvent evt) {
        // Uses the same gate as handleBufferStartEvent, so a rebuffer end is reported exactly when
        // its start would have been.
        if (!isTriggerEnabled() && !getSonarConfig().isRebufferTriggerEnabledForAllSessionTypes()) {
            return;
        }
        long timeStamp = evt.getEpochTimeStamp().getTotalMilliseconds();
        long nanoTime = TimeUnit.MILLISECONDS.toNanos(timeStamp);
        // Carries only the time and the consumption id; the buffer details were already sent with
        // the start event.
        UnexpectedRebufferEndEvent unexpectedRebufferEndEvent =  new UnexpectedRebufferEndEvent(nanoTime, getConsumptionId());
        try {
            this.getSonarSDK().reportEvent(unexpectedRebufferEndEvent);
        } catch (Exception e) {
            logError(unexpectedRebufferEndEvent);
        }
    }

    private boolean isTriggerEnabled() {
        // Picks the live flag for live sessions and the VOD flag otherwise, for example a live
        // session with the live flag on and the VOD flag off returns true.
        return (isLive() && getSonarConfig().isSonarSdkEnabledOnLive()  || !isLive() && getSonarConfig().isSonarSdkEnabledOnVOD());
    }

    /**
     * The three underrun kinds map by name, and every other buffer type is reported as UNKNOWN.
     */
    private RebufferType getSonarRebufferType(@Nonnull final BufferingAnalysis bufferingAnalysis) {
        BufferingAnalysis.BufferType bufferType = bufferingAnalysis.getBufferType();

        switch (bufferType) {
            case RENDERER_UNDERRUN:
                return RebufferType.RENDERER_UNDERRUN;
            case VIDEO_CONTENT_UNDERRUN:
                return RebufferType.VIDEO_CONTENT_UNDERRUN;
            case AUDIO_CONTENT_UNDERRUN:
                return RebufferType.AUDIO_CONTENT_UNDERRUN;

            // Default return unknown RebufferType
            default:
                return RebufferType.UNKNOWN;
        }
    }

    @Subscribe
    public void handleContentEventBufferFullnessChangedEvent(@Nonnull final ContentEventBufferFullnessChanged evt) {
        // The time and the buffer fullness are both passed through in nanoseconds, without
        // conversion.
        long timestamp = evt.getEpochTimeInNanos();
        long bufferActualDuration = evt.getBufferFullnessInNanos();

        BufferFullnessEvent bufferFullnessEvent = new BufferFullnessEvent(timestamp, bufferActualDuration);
        try {
            this.getSonarSDK().reportEvent(bufferFullnessEvent);
        } catch (Exception e) {
            logError(bufferFullnessEvent);
        }
    }

    @Subscribe
    public void handleManifestFetchedEvent(@Nonnull final ManifestFetchedEvent evt) {
        // The timestamp is taken when the event is handled, not when the manifest was fetched, and
        // is passed in milliseconds.
        ManifestAcquisitionEvent manifestAcquisitionEvent = new ManifestAcquisitionEvent(System.currentTimeMillis());
        try {
            this.getSonarSDK().reportEvent(manifestAcquisitionEvent);
        } catch (Exception e) {
            logError(manifestAcquisitionEvent);
        }
    }

    @Subscribe
    public void handleLiveManifestErrorEvent(@Nonnull final LiveManifestErrorEvent liveManifestErrorEvent) {
        // Sends the status from the player event along with the wall-clock time in milliseconds at
        // which it is handled.
        LiveManifestErrorAcquisitionEvent manifestAcquisitionEvent = new
                LiveManifestErrorAcquisitionEvent(
                liveManifestErrorEvent.getLiveManifestStatus(), System.currentTimeMillis());
        try {
            this.getSonarSDK().reportEvent(manifestAcquisitionEvent);
        } catch (Exception e) {
            logError(manifestAcquisitionEvent);
        }
    }

    @Subscribe
    public void handleContentBufferDurationEvent(@Nonnull final ContentBufferDurationEvent bufferDurationEvent) {
        // Remains null for stream types other than video and audio, in which case nothing is
        // reported.
        com.amazon.avod.sonarclientsdk.event.SonarEvent evt = null;
        // Video and audio buffer durations are sent as separate SDK event types built from the
        // same three values.
        if (bufferDurationEvent.getStreamType() == StreamType.VIDEO) {
            evt = new SonarVideoContentBufferDurationEvent
                    (bufferDurationEvent.getTimestamp().getTotalNanoSeconds(),
                            bufferDurationEvent.getCurrentBufferDurationMillis(),
                            bufferDurationEvent.getMaxBufferDurationMillis());
        } else if (bufferDurationEvent.getStreamType() == StreamType.AUDIO) {
            evt = new SonarAudioContentBufferDurationEvent
                    (bufferDurationEvent.getTimestamp().getTotalNanoSeconds(),
                            bufferDurationEvent.getCurrentBufferDurationMillis(),
                            bufferDurationEvent.getMaxBufferDurationMillis());
        }

        // reportEvent is skipped when evt is null, so the catch block, and logError with it, is
        // only reached for a non-null event.
        try {
            if (evt != null) {
                this.getSonarSDK().reportEvent(evt);
            }
        } catch (Exception e) {
            logError(evt);
        }
    }

    @Subscribe
    public void handleVideoBitrateCappedEvent(@Nonnull final VideoBitrateCappedEvent videoBitrateCappedEvent) {
        // The time of handling is used, converted from milliseconds to nanoseconds.
        long timestamp = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
        long cappedBitrateInBps = videoBitrateCappedEvent.getCappedBitrateInBps();
        SonarVideoBitrateCappedEvent event = new SonarVideoBitrateCappedEvent(timestamp, (int) cappedBitrateInBps);
        // This report has no try/catch, so an exception from the SDK propagates to whoever
        // dispatched the event.
        this.getSonarSDK().reportEvent(event);
    }

    @Subscribe
    public void handlePlayerBufferDurationEvent(@Nonnull final PlayerBufferDurationEvent playerBufferDurationEvent) {
        // Video and audio current and maximum durations go into one combined SDK event, in
        // milliseconds, with a nanosecond timestamp.
        SonarPlayerBufferDurationEvent playerBufferEvent = new SonarPlayerBufferDurationEvent(
                playerBufferDurationEvent.getTimestamp().getTotalNanoSeconds(),
                playerBufferDurationEvent.getVideoCurrentBufferDurationMillis(),
                playerBufferDurationEvent.getVideoMaxBufferDurationMillis(),
                playerBufferDurationEvent.getAudioCurrentBufferDurationMillis(),
                playerBufferDurationEvent.getAudioMaxBufferDurationMillis());
        try {
            this.getSonarSDK().reportEvent(playerBufferEvent);
        } catch (Exception e) {
            logError(playerBufferEvent);
        }
    }

    @Subscribe
    public void handleSessionInitEvent(SessionInitEvent sessionInitEvent) {
        // Only the session initialization type is forwarded; no timestamp or consumption id is
        // attached.
        SonarSessionInitTypeEvent event = new SonarSessionInitTypeEvent(sessionInitEvent.getSessionInitializationType());
        try {
            this.getSonarSDK().reportEvent(event);
        } catch (Exception e) {
            logError(event);
        }
    }

    @Subscribe
    public void handleClusterLabelEvent(@Nonnull final ClusterLabelEvent clusterLabelEvent) {
        // Passes through the cluster label and the event's own timestamp in nanoseconds.
        SonarClusterLabelEvent event = new SonarClusterLabelEvent(
            clusterLabelEvent.getTimestamp().getTotalNanoSeconds(),
            clusterLabelEvent.getClusterLabel());
        try {
            this.getSonarSDK().reportEvent(event);
        } catch (Exception e) {
            logError(event);
        }
    }

    @Subscribe
    public void handlePlaybackRestartEvent(PlaybackRestartEvent evt) {
        // The restart time is taken when the event is handled and converted to nanoseconds;
        // nothing from the incoming event is used.
        long nowMs = System.currentTimeMillis();
        long timestamp = TimeUnit.MILLISECONDS.toNanos(nowMs);
        SonarPlaybackRestartEvent event = new SonarPlaybackRestartEvent(timestamp);
        // The config check sits inside the try, so an exception from the config lookup is also
        // caught and logged as a failed restart report.
        try {
            // Only report the event when the playback restart trigger is enabled in config
            if (getSonarConfig().isPlaybackRestartTriggerEnabled()) {
                this.getSonarSDK().reportEvent(event);
            }
        } catch (Exception e) {
            logError(event);
        }
    }

}
