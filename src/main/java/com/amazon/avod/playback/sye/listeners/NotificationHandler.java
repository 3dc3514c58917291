/*
 * Receives SYE notification messages, either real ones from the player or mocked ones relayed by
 * MockedSyeMessageScheduledExecutor, and routes each one by its message type. Ad metadata, ad
 * start, ad end and flush messages are turned into live ad objects and forwarded to the playback
 * listener proxy. Insights reports go to the Aloysius reporter when one was supplied, and unknown
 * types are read as signal messages that can end playback. A named type whose JSON fails to parse
 * is logged and counted as an SYE_ERROR metric, while a failure after parsing is only logged. Ad
 * timestamps come from the message's local time minus the SYE sync time.
 */
package com.amazon.avod.playback.sye.listeners;

import com.amazon.avod.ads.api.live.AspDataModel;
import com.amazon.avod.ads.api.live.FlushMetadataMessage;
import com.amazon.avod.ads.api.live.LiveAdEndInfo;
import com.amazon.avod.ads.api.live.LiveAdMetadata;
import com.amazon.avod.ads.api.live.LiveAdStartInfo;
import com.amazon.avod.ads.api.livetracking.TemplatedEventTracker;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.media.ads.internal.syeeventreporting.SyeLiveEventErrors;
import com.amazon.avod.media.ads.internal.syeeventreporting.SyeLiveEventMetrics;
import com.amazon.avod.media.ads.internal.syeeventreporting.SyeLiveEventReporter;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusContentReporter;
import com.amazon.avod.playback.config.EventAdapterConfig;
import com.amazon.avod.playback.event.PlaybackContentEvent;
import com.amazon.avod.playback.sye.SyeInitializer;
import com.amazon.avod.playback.sye.mockedsyenotification.MockedNotificationMessage;
import com.amazon.avod.playback.sye.mockedsyenotification.MockedSyeMessageScheduledExecutor;
import com.amazon.avod.playback.sye.notifications.SyeAdMetadataCounter;
import com.amazon.avod.playback.sye.notifications.SyeAdMetadataModel;
import com.amazon.avod.playback.sye.notifications.SyeAdStartCounter;
import com.amazon.avod.playback.sye.notifications.SyeAdStartModel;
import com.amazon.avod.playback.sye.notifications.SyeInsightsReportDataModel;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.sye.NotificationMessage;
import com.amazon.sye.player.playerListeners.OnNotificationMessage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handles notification messages from SYE
 */
public class NotificationHandler implements OnNotificationMessage {
    /**
     * Parses both the outer notification payloads and the nested ad payload strings.
     */
    private final ObjectMapper mObjectMapper;
    private final PlaybackListenerProxy mListenerProxy;
    /**
     * Compared against a signal message's filter to drop notifications meant for another vcid.
     */
    private final String mVcid;
    private final String mConsumptionId;
    private final EventAdapterConfig mConfig;
    /**
     * Created with this handler as its target and started in the constructor; handleCompleted
     * cancels it.
     */
    private final MockedSyeMessageScheduledExecutor mScheduledExecutor;
    private static final String UNKNOWN_SERVER = "Unknown";

    protected final SyeLiveEventReporter mSyeLiveEventReporter;
    /**
     * These receive each ad metadata and ad start sequence number so that messages lost in between
     * can be reported; both share the live event reporter.
     */
    private final SyeAdMetadataCounter mSyeAdMetadataCounter;
    private final SyeAdStartCounter mSyeAdStartCounter;
    /**
     * Null means insights reports are ignored.
     */
    private final AloysiusContentReporter mAloysiusContentReporter;

    /**
     * These message type strings are matched in the dispatch switch; EVENT_MARKER is passed to
     * TemplatedEventTracker when a tracker is built from the ad payload.
     */
    public static final String AD_START = "adStart";
    public static final String AD_END = "adEnd";
    public static final String AD_METADATA = "adMetadata";
    public static final String FLUSH_METADATA = "flushMetadata";
    public static final String AVQM = "avqm";
    public static final String EVENT_MARKER = "EVENTTYPE";
    public static final String INSIGHTS_REPORT = "InsightsReport";

    public NotificationHandler(@Nonnull final PlaybackListenerProxy listenerProxy,
                               @Nonnull final String vcid,
                               @Nonnull final EventAdapterConfig config, @Nonnull final String consumptionId,
                               @Nullable final AloysiusContentReporter aloysiusContentReporter) {
        // Uses the shared JacksonCache mapper and the SyeLiveEventReporter singleton; only the
        // second constructor lets callers supply their own.
        this(
                JacksonCache.OBJECT_MAPPER,
                listenerProxy,
                vcid,
                config,
                SyeLiveEventReporter.getInstance(),
                consumptionId,
                aloysiusContentReporter);
    }

    public NotificationHandler(@Nonnull final ObjectMapper objectMapper,
                               @Nonnull final PlaybackListenerProxy listenerProxy,
                               @Nonnull final String vcid,
                               @Nonnull final EventAdapterConfig config,
                               @Nonnull final SyeLiveEventReporter syeLiveEventReporter,
                               @Nonnull final String consumptionId,
                               @Nullable final AloysiusContentReporter aloysiusContentReporter) {
        mObjectMapper = Preconditions.checkNotNull(objectMapper, "objectMapper");
        mListenerProxy = Preconditions.checkNotNull(listenerProxy, "listenerProxy");
        mVcid = Preconditions.checkNotNull(vcid, "vcid");
        mConsumptionId = Preconditions.checkNotNull(consumptionId, "consumptionId");
        mConfig = Preconditions.checkNotNull(config, "config");
        // The executor is given this handler while it is still being built and is started on the
        // next line.
        mScheduledExecutor = new MockedSyeMessageScheduledExecutor(this);
        mSyeLiveEventReporter = Preconditions.checkNotNull(syeLiveEventReporter, "syeLiveEventReporter");
        mScheduledExecutor.sendSyeAdMetadataAndAdStart();

        mSyeAdMetadataCounter = new SyeAdMetadataCounter(mSyeLiveEventReporter);
        mSyeAdStartCounter = new SyeAdStartCounter(mSyeLiveEventReporter);
        mAloysiusContentReporter = aloysiusContentReporter;
    }

    /**
     * Dispatches a notification message to the handler for its message type.
     *
     * @param notificationMessage the notification message
     */
    @Override
    public void onNotificationMessage(@Nonnull final NotificationMessage notificationMessage) {
        Preconditions.checkNotNull(notificationMessage, "notificationMessage");
        // Unwraps data, type and local time so that real and mocked messages share one dispatch
        // path.
        onNotificationMessage(notificationMessage.getData(), notificationMessage.getMessageType(), notificationMessage.getLocalTimeMicros());
    }

    /** Used to relay mock notification messages from {@link com.amazon.avod.playback.sye.mockedsyenotification.MockedSyeMessageScheduledExecutor} to the real notification handler. */
    public void onMockedNotificationMessage(@Nonnull final MockedNotificationMessage mockNotificationMessage) {
        Preconditions.checkNotNull(mockNotificationMessage, "notificationMessage");
        onNotificationMessage(mockNotificationMessage.data, mockNotificationMessage.type, mockNotificationMessage.localTimeMicros);
    }

    private void onNotificationMessage(final String data, final String messageType, final long localTimeMicros) {
        // Logged for every message, including ignored AVQM ones, together with the current sync
        // time.
        PlayerDLog.devf("NotificationHandler.onNotificationMessage: message of type [%s] (consumption ID: %s) received at local time micros [%s] with payload: %s, SyeAPI.getSyncTimeInMicros(): %d",
                messageType, mConsumptionId, localTimeMicros, data, getSyeSyncTimeMicros());

        // Any type not named by a case goes to handleDefault as a signal message.
        switch(messageType) {
            case AVQM:
                // AVQM messages are ignored
                break;
            case AD_METADATA:
                try {
                    handleAdMetadata(data);
                } catch (final JsonProcessingException e) {
                    PlayerDLog.exceptionf(e, "Failed to handle adMetadata: %s with error %s", data, e.getMessage());
                    mSyeLiveEventReporter.reportSpecificCounterMetric(SyeLiveEventMetrics.SYE_ERROR, SyeLiveEventErrors.MALFORMED_AD_METADATA);
                }
                break;
            case AD_START:
                try {
                    handleAdStart(data, localTimeMicros);
                } catch (final JsonProcessingException e) {
                    PlayerDLog.exceptionf(e, "Failed to handle adStart: %s with error %s", data, e.getMessage());
                    mSyeLiveEventReporter.reportSpecificCounterMetric(SyeLiveEventMetrics.SYE_ERROR, SyeLiveEventErrors.MALFORMED_AD_START);
                }
                break;
            case AD_END:
                // AD_END ignores the payload; only the local time is used.
                handleAdEnd(localTimeMicros);
                break;
            case FLUSH_METADATA:
                try {
                    handleFlushMetadata(data);
                } catch (final JsonProcessingException e) {
                    PlayerDLog.exceptionf(e, "Failed to paras flushMetadata message: %s with error %s", data, e.getMessage());
                    mSyeLiveEventReporter.reportSpecificCounterMetric(SyeLiveEventMetrics.SYE_ERROR, SyeLiveEventErrors.MALFORMED_FLUSH_METADATA);
                }
                break;
            case INSIGHTS_REPORT:
                try {
                    handleInsightsReport(data, localTimeMicros);
                } catch (final JsonProcessingException | JsonContractException e) {
                    PlayerDLog.exceptionf(e, "Failed to paras InsightsReport message: %s with error %s", data, e.getMessage());
                    mSyeLiveEventReporter.reportSpecificCounterMetric(SyeLiveEventMetrics.SYE_ERROR, SyeLiveEventErrors.MALFORMED_INSIGHTS_REPORT);
                }
                break;
            default:
                handleDefault(data);
                break;
        }
    }

    /**
     * Treats the payload as a SyeMessage carrying a signal and an optional vcid filter. A payload
     * that cannot be read is only logged as a warning, with no error metric, unlike the named
     * message types.
     */
    private void handleDefault(@Nonnull final String data) {
        SyeMessage syeMessage;
        try {
             syeMessage = mObjectMapper.readValue(data, SyeMessage.class);
        } catch (final IOException e) {
            PlayerDLog.warnf("Failed to handle notification: %s with error %s", data, e.getMessage());
            return;
        }

        final SyeMessage.Signal signal = syeMessage.getSignal();
        final Optional<SyeMessage.Filter> filterOptional = syeMessage.getFilterOptional();

        if (filterOptional.isPresent()) {
            final SyeMessage.Filter filter = filterOptional.get();
            // A filter without a vcid, or no filter at all, lets the message through; only a vcid
            // that differs from this handler's drops it.
            if (filter.getVcidOptional().isPresent() && !filter.getVcidOptional().get().equals(mVcid)) {
                // if a filter is present we only care about notifications for the current vcid.
                return;
            }
        }

        switch(signal) {
            // CLOSE_PLAYBACK is the only signal acted on; every other signal is logged as
            // unhandled.
            case CLOSE_PLAYBACK:
                handleCompleted();
                break;
            default:
                PlayerDLog.warnf("This command is new and not handled %s", data);
                break;
        }
    }

    /**
     * Parses twice: first the notification into SyeAdMetadataModel, then its payload string into
     * AspDataModel. A failure in either parse propagates as JsonProcessingException to the caller,
     * which counts it; failures while building or delivering LiveAdMetadata are caught below and
     * only logged.
     */
    private void handleAdMetadata(@Nonnull final String adMetadata) throws JsonProcessingException {
        final SyeAdMetadataModel syeAdMetadataModel = mObjectMapper.readValue(adMetadata, SyeAdMetadataModel.class);
        final AspDataModel aspDataModel = mObjectMapper.readValue(syeAdMetadataModel.getPayload(), AspDataModel.class);
        final Long adMetadataSequenceNumber = syeAdMetadataModel.getAdMetadataSeq();
        // A message without a sequence number skips the lost-message check.
        if (adMetadataSequenceNumber != null) {
            mSyeAdMetadataCounter.reportLostAdMetadataIfNecessary(adMetadataSequenceNumber);
        }
        try {
            // No tracker is built when the tracker string is null or empty, and the metadata is
            // then sent with a null tracker.
            final TemplatedEventTracker templatedEventTracker = !Strings.isNullOrEmpty(aspDataModel.getTracker()) ?
                    new TemplatedEventTracker(aspDataModel.getTracker(), EVENT_MARKER) : null;
            final LiveAdMetadata liveAdMetadata = LiveAdMetadata.builder()
                    .liveAdId(syeAdMetadataModel.getId())
                    .extensions(aspDataModel.getMetadataPayload().getExtensions())
                    .version(aspDataModel.getMetadataPayload().getVersion())
                    .templatedEventTracker(templatedEventTracker).build();
            mListenerProxy.onUpdateLiveAdMetadata(liveAdMetadata);
        } catch (final RuntimeException e) {
            PlayerDLog.exceptionf(e, "Failed to handle adMetadata: %s payload with error %s", adMetadata, e.getMessage());
        }
    }

    /**
     * The start time is the offset of the message's local time from the SYE sync time. For
     * example, a local time of 5,000,000 µs with a sync time of 3,500,000 µs gives 1,500,000 µs,
     * or 1500 ms. Before SYE is initialized the sync time is 0, so the raw local time in ms is
     * used instead.
     */
    private void handleAdStart(@Nonnull final String adStart, final long localTimeMicros) throws JsonProcessingException {
        final SyeAdStartModel syeAdStartModel = mObjectMapper.readValue(adStart, SyeAdStartModel.class);
        final Long adStartSequenceNumber = syeAdStartModel.getAdStartSeq();
        // Checked before the start info is built, so a lost-message report happens even if
        // building or delivery fails below.
        if (adStartSequenceNumber != null) {
            mSyeAdStartCounter.reportLostAdStartIfNecessary(adStartSequenceNumber);
        }
        try {
            final LiveAdStartInfo adStartInfo = LiveAdStartInfo.builder()
                    .liveAdId(syeAdStartModel.getId())
                    .adStartTimeInMilliseconds(convertMicrosToMillis(localTimeMicros - getSyeSyncTimeMicros()))
                    .adDurationInMilliseconds(syeAdStartModel.getDurationInMilliseconds()).build();
            mListenerProxy.onReceiveLiveAdStart(adStartInfo);
        } catch (final RuntimeException e) {
            PlayerDLog.exceptionf(e, "Failed to handle adStart: %s payload with error %s", adStart, e.getMessage());
        }
    }

    /**
     * Uses the same local-minus-sync offset as ad start; any RuntimeException from building or
     * delivering the end info is logged and swallowed.
     */
    private void handleAdEnd(final long localTimeMicros) {
        try {
            final LiveAdEndInfo adEndInfo = new LiveAdEndInfo(convertMicrosToMillis(localTimeMicros - getSyeSyncTimeMicros()));
            mListenerProxy.onReceiveLiveAdEnd(adEndInfo);
        } catch (final RuntimeException e) {
            PlayerDLog.exceptionf(e, "Failed to handle adEnd:error %s", e.getMessage());
        }
    }

    private void handleFlushMetadata(final String flushMetadata) throws JsonProcessingException {
        // A null or empty payload becomes the empty flush message rather than being parsed, so it
        // never counts as malformed.
        final FlushMetadataMessage syeFlushMetadata = Strings.isNullOrEmpty(flushMetadata) ?
                FlushMetadataMessage.Companion.getEmptyMessage() :
                mObjectMapper.readValue(flushMetadata, FlushMetadataMessage.class);
        try {
            mListenerProxy.onFlushLiveAdMetadata(syeFlushMetadata);
        } catch (final RuntimeException e) {
            PlayerDLog.exceptionf(e, "Failed to handle flushMetadata: %s payload with error %s", flushMetadata, e.getMessage());
        }
    }

    /**
     * Returns before parsing when no Aloysius reporter was supplied, so a malformed report is not
     * counted then. Otherwise the parsed report's content type picks an ad or a feature event.
     */
    private void handleInsightsReport(@Nonnull final String insightsReport, final long localTimeMicros)
            throws JsonProcessingException, JsonContractException {
        if (mAloysiusContentReporter == null) {
            // Aloysius reporting not enabled
            return;
        }
        final SyeInsightsReportDataModel syeInsightsReport = mObjectMapper.readValue(insightsReport, SyeInsightsReportDataModel.class);

        // Adds the sync offset to the wall clock: with a local time of 5,000,000 µs and a sync
        // time of 3,000,000 µs the offset is 2000 ms, so the event time is now plus 2000 ms.
        long contentEventDatetimeInMs = convertMicrosToMillis(localTimeMicros - getSyeSyncTimeMicros()) + System.currentTimeMillis();
        try {
            // Compared with the enum names via toString; a null content type throws
            // NullPointerException, which the RuntimeException handler below logs.
            if (syeInsightsReport.getContentType().equals(PlaybackContentEvent.ContentTypeEnum.Ad.toString())) {
                // Ad events are always linear mid-roll with a fixed "Unknown" value; only the
                // break number and the ad number come from the report.
                AloysiusContentReporter.AloysiusContentEvent.AdContent aloysiusAdContent =
                        new AloysiusContentReporter.AloysiusContentEvent.AdContent(
                                PlaybackContentEvent.AdSubtype.Linear,
                                "Unknown",
                                PlaybackContentEvent.AdBreakType.MID_ROLL,
                                syeInsightsReport.getBreakNumber(),
                                syeInsightsReport.getAdNumberWithinBreak()
                        );
                mAloysiusContentReporter.handlePlaybackContentEvent(syeInsightsReport.getContentId(), contentEventDatetimeInMs, aloysiusAdContent);
            } else if (syeInsightsReport.getContentType().equals(PlaybackContentEvent.ContentTypeEnum.Feature.toString())) {
                AloysiusContentReporter.AloysiusContentEvent.FeatureContent aloysiusFeatureContent =
                        new AloysiusContentReporter.AloysiusContentEvent.FeatureContent();
                // Feature events carry no content ID.
                mAloysiusContentReporter.handlePlaybackContentEvent(null, contentEventDatetimeInMs, aloysiusFeatureContent);
            } else {
                // Any other content type, including an empty string, is rejected with
                // JsonContractException.
                throw new JsonContractException(String.format("InsightsReport content type is invalid: %s", syeInsightsReport.getContentType()));
            }
        } catch (final RuntimeException e) {
            PlayerDLog.exceptionf(e, "Failed to handle InsightsReport: %s payload with error %s", insightsReport, e.getMessage());
        }
    }

    /**
     * Cancels the mocked message executor first so that no further mocked messages arrive. The
     * close-player jitter setting is checked before the static-manifest one; either makes playback
     * end through onEventEnd, and onCompletion is reported only when both are off.
     */
    public void handleCompleted() {
        mScheduledExecutor.cancelRunningExecution();
        if (mConfig.shouldJitterClosePlayerSignal()) {
            PlayerDLog.warnf("Jittering playback completed based on close player signal");
            mListenerProxy.onEventEnd();
        } else if (mConfig.shouldJitterStaticManifestEnd()) {
            PlayerDLog.warnf("Jittering playback completed based on last frame in static live manifest");
            mListenerProxy.onEventEnd();
        } else {
            mListenerProxy.onCompletion();
        }
    }

    /**
     * Truncates toward zero: 1,999 µs gives 1 ms and -1,500 µs gives -1 ms.
     */
    public long convertMicrosToMillis(final long microseconds){
        return TimeUnit.MICROSECONDS.toMillis(microseconds);
    }

    public long getSyeSyncTimeMicros() {
        // SyeAPI hasn't been initialized yet
        if (SyeInitializer.getSyeContext() == null) {
            // Returning 0 makes callers use the local time itself as the offset.
            return 0;
        }
        return SyeInitializer.getSyeContext().getSyncTimeMicros();
    }
}
