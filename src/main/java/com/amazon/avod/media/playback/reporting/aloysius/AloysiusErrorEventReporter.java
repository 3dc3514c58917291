/*
 * Turns playback, ad and content error events into AloysiusErrorEvent records and adds them to a
 * MediaEventQueue, tagged with the current MediaEventContext. The @Subscribe handlers only receive
 * events after initialize registers this object with whichever transports and content event bus
 * were supplied; terminate unregisters it and clears the one-fatal state. Bus handlers and the
 * direct reportError(PlaybackErrorEvent) path all lead into handleMediaException or reportError.
 * Those pick an error type from the exception's code, let suppressSubsequentFatals decide the
 * fatal flag that is sent, and attach a consumption ID. Fatal handling may also create a
 * ConsumptionIdProvider, report device fulfillment for its ID and, on first-party devices, capture
 * logs at a rate bounded by a sliding window tracker.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import android.content.Context;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.event.RetriableServiceErrorEvent;
import com.amazon.avod.core.Framework;
import com.amazon.avod.event.AdEventTransport;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.feedback.LogReporter;
import com.amazon.avod.feedback.LogReporterConfig;
import com.amazon.avod.feedback.LogReporterHolder;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.error.DownloadErrorCode;
import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEvent.Type;
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.PlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.playback.session.ConsumptionIdProvider;
import com.amazon.avod.qos.ErrorReportingConfiguration;
import com.amazon.avod.util.BetaConfigProvider;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AloysiusErrorEventReporter implements MediaEventReporter, AloysiusErrorEventReporterInterface {
    /**
     * These three static flags are overwritten by every constructor call from AloysiusConfig.
     * handleMediaException reads them to decide whether a fatal error without a consumption ID
     * gets a freshly generated one: in production, in beta builds or in debug configurations.
     */
    private static boolean mProdContextAddFatal = true;
    private static boolean mBetaContextAddFatal = true;
    private static boolean mDebugContextAddFatal = true;
    /**
     * Read once from AloysiusConfig at construction; it gates
     * handleErrorEvent(RetriableContentEventError).
     */
    private final boolean mShouldReportRetriableContentError;
    /**
     * When true, fatal errors are reported through reportError(PlaybackErrorEvent) instead of the
     * FatalPlaybackErrorEvent subscriber, so one fatal event is never queued through both paths.
     */
    private final boolean mShouldReportFatalErrorViaDirectCall;
    /**
     * LogReporter is responsible for capturing logs when a fatal error occurs.
     */
    @Nullable
    private final LogReporter mLogReporter;
    /**
     * Read from LogReporterConfig; log capture on a reported fatal happens only while this is
     * true.
     */
    private final boolean mUploadLogsOnOnFirstPartyFatal;
    /** Tracker for rate-limiting the upload of logs in the event of fatal error. */
    private final SlidingWindowEventTracker mUploadLogsOnFatalSlidingWindowEventTracker;
    @Nonnull
    private final MediaSystem mMediaSystem;
    /**
     * When set, suppressSubsequentFatals returns false for every error, so every event is queued
     * as non-fatal.
     */
    private boolean mDowngradeFatals = false;
    protected MediaEventContext mMediaEventContext;
    private final AloysiusDeviceFulfillmentReporter mAloysiusDeviceFulfillmentReporter;
    /**
     * Set by initialize and cleared by terminate. Only reportError(PlaybackErrorEvent) checks it,
     * because the bus handlers cannot be called once unregistered.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    private final boolean mShouldSuppressSubsequentFatals;
    /**
     * Records whether a fatal has already been sent since the last terminate. compareAndSet on it
     * lets exactly one caller win the first fatal.
     */
    private final AtomicBoolean mHasReportedFatal = new AtomicBoolean(false);
    /**
     * Supplies the beta check that decides whether a fatal gets a generated consumption ID in beta
     * builds.
     */
    private BetaConfigProvider mBetaConfigProvider = null;
    /**
     * Maps ContentError values to Aloysius types. getErrorType looks it up with the exception's
     * internal error code, not its external code. Any code missing here, and not a DRM or download
     * code, becomes Type.Unknown.
     */
    private final Map<Object, Type> errorTypeMapping = ImmutableMap.<Object, Type>builder().put(ContentException.ContentError.CANNOT_WRITE_ADAPTED_SAMPLE, Type.FragmentParse)
            .put(ContentException.ContentError.CDN_ERROR, Type.Unreachable).put(ContentException.ContentError.DISK_ERROR, Type.DiskIO).put(ContentException.ContentError.DISK_FULL, Type.DiskIO)
            .put(ContentException.ContentError.FAILED_TO_PARSE_MANIFEST, Type.ManifestParse).put(ContentException.ContentError.INVALID_BASE64_DATA, Type.FragmentParse)
            .put(ContentException.ContentError.INVALID_CONTENT_LENGTH, Type.FragmentParse).put(ContentException.ContentError.LICENSE_MISSING, Type.DRM)
            .put(ContentException.ContentError.LOW_MEMORY_ERROR, Type.LowMemory).put(ContentException.ContentError.MALFORMED_MANIFEST, Type.ManifestParse)
            .put(ContentException.ContentError.NETWORK_ERROR, Type.Unreachable).put(ContentException.ContentError.FILE_MISSING, Type.Unreachable).put(ContentException.ContentError.SAMPLE_TOO_LARGE, Type.FragmentParse)
            .put(ContentException.ContentError.SERVICE_CALL_LOAD_SHED, Type.Unreachable).put(ContentException.ContentError.SERVICE_ERROR, Type.Error)
            .put(ContentException.ContentError.LIVE_STALE_MANIFEST, Type.Error).put(ContentException.ContentError.LIVE_SLOW_MANIFEST, Type.Error)
            .put(ContentException.ContentError.TEMPORARILY_UNAVAILABLE, Type.Unreachable).put(ContentException.ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR, Type.Unreachable)
            .put(ContentException.ContentError.UNKNOWN_ERROR, Type.Unknown).put(ContentException.ContentError.CORRUPT_DATA_STREAM, Type.FragmentParse).build();
    /** The AloysiusQueue to which the MediaEvents should be reported. */
    protected final MediaEventQueue mMediaEventQueue;
    /** Optional {@link PlaybackEventTransport} which will deliver the playback events on the EventBus. */
    @Nullable
    private final PlaybackEventTransport mEventTransport;
    /** Optional {@link AdEventTransport} which will deliver the ad events on the EventBus. */
    @Nullable
    private AdEventTransport mAdEventTransport;
    /**
     * ErrorReportingConfiguration determine the severity of MediaException of the playback error event.
     */
    private final ErrorReportingConfiguration mErrorReportingConfiguration;
    /** EventBus for listening to the error events. */
    private final ContentManagementEventBus mEventBus;
    /**
     * ConsumptionIdProvider stores the consumption ID of the current playback session. Used in
     * reporting the Aloysius device fulfillment report in addition to the error event.
     */
    @Nullable
    private ConsumptionIdProvider mConsumptionIdProvider;
    /** The current context is stored as a weak reference to avoid capturing an activity indirectly. */
    private final WeakReference<Context> mContext;

    /**
     * Full constructor that the other two delegate to. Null checks reject a missing queue,
     * configuration, context, media system, fulfillment reporter or beta provider right away. The
     * context is held weakly, so log capture is skipped if it has been collected.
     */
    AloysiusErrorEventReporter(@Nonnull final MediaEventQueue mediaEventQueue, @Nullable final PlaybackEventTransport eventTransport, @Nullable final AdEventTransport adEventTransport,
            @Nonnull final ErrorReportingConfiguration errorReportingConfiguration, @Nullable final ContentManagementEventBus contentManagementEventBus,
            @Nullable final ConsumptionIdProvider consumptionIdProvider, @Nonnull final Context context, @Nonnull final AloysiusConfig aloysiusConfig,
            @Nullable final LogReporter logReporter, @Nonnull final LogReporterConfig logReporterConfig, @Nonnull final MediaSystem mediaSystem,
            @Nonnull final AloysiusDeviceFulfillmentReporter aloysiusDeviceFulfillmentReporter, @Nonnull final BetaConfigProvider betaConfigProvider) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mEventTransport = eventTransport;
        mAdEventTransport = adEventTransport;
        mErrorReportingConfiguration = Preconditions.checkNotNull(errorReportingConfiguration, "errorReportingConfiguration");
        mEventBus = contentManagementEventBus;
        mConsumptionIdProvider = consumptionIdProvider;
        mContext = new WeakReference<>(Preconditions.checkNotNull(context, "context"));
        mShouldReportRetriableContentError = aloysiusConfig.shouldReportRetriableContentErrorAsErrorEvent();
        mShouldReportFatalErrorViaDirectCall = aloysiusConfig.shouldReportFatalErrorViaDirectCall();
        mProdContextAddFatal = aloysiusConfig.getShouldUpdateContextualMediaEventsProd();
        mBetaContextAddFatal = aloysiusConfig.getShouldUpdateContextualMediaEventsBeta();
        mDebugContextAddFatal = aloysiusConfig.getShouldUpdateContextualMediaEventsDebug();
        mLogReporter = logReporter;
        Preconditions.checkNotNull(logReporterConfig, "logReporterConfig");
        mUploadLogsOnOnFirstPartyFatal = logReporterConfig.shouldReportLogsOnFirstPartyFatals();
        mShouldSuppressSubsequentFatals = aloysiusConfig.shouldSuppressSubsequentFatals();
        // The tracker gets the configured time window and a threshold of 1. handleMediaException
        // captures logs only while the tracker reports a count below that threshold, and records
        // one event per capture.
        mUploadLogsOnFatalSlidingWindowEventTracker = new SlidingWindowEventTracker(logReporterConfig.getUploadLogsOnFatalTimeWindow(), 1);
        mMediaSystem = Preconditions.checkNotNull(mediaSystem, "mediaSystem");
        mAloysiusDeviceFulfillmentReporter = Preconditions.checkNotNull(aloysiusDeviceFulfillmentReporter, "aloysiusDeviceFulfillmentReporter");
        mBetaConfigProvider = Preconditions.checkNotNull(betaConfigProvider, "betaConfigProvider");
    }

    /**
     * Public entry point that fills every other collaborator from its shared instance: a new
     * ErrorReportingConfiguration, AloysiusConfig, the held LogReporter, LogReporterConfig,
     * MediaSystem and the fulfillment reporter.
     */
    public AloysiusErrorEventReporter(@Nonnull final MediaEventQueue mediaEventQueue, @Nullable final PlaybackEventTransport eventTransport,
            @Nullable final AdEventTransport adEventTransport, @Nullable final ContentManagementEventBus contentManagementEventBus,
            @Nullable final ConsumptionIdProvider consumptionIdProvider, @Nonnull final Context context) {
        this(mediaEventQueue, eventTransport, adEventTransport, new ErrorReportingConfiguration(), contentManagementEventBus, consumptionIdProvider, context, AloysiusConfig.getInstance(),
                LogReporterHolder.getInstance().getLogReporter(), LogReporterConfig.INSTANCE, MediaSystem.getInstance(), AloysiusDeviceFulfillmentReporter.INSTANCE);
    }

    /**
     * Same as the full constructor but takes the shared BetaConfigProvider instance.
     */
    AloysiusErrorEventReporter(@Nonnull final MediaEventQueue mediaEventQueue, @Nullable final PlaybackEventTransport eventTransport, @Nullable final AdEventTransport adEventTransport,
            @Nonnull final ErrorReportingConfiguration errorReportingConfiguration, @Nullable final ContentManagementEventBus contentManagementEventBus,
            @Nullable final ConsumptionIdProvider consumptionIdProvider, @Nonnull final Context context, @Nonnull final AloysiusConfig aloysiusConfig, @Nullable final LogReporter logReporter,
            @Nonnull final LogReporterConfig logReporterConfig, @Nonnull final MediaSystem mediaSystem,
            @Nonnull final AloysiusDeviceFulfillmentReporter aloysiusDeviceFulfillmentReporter) {
        this(mediaEventQueue, eventTransport, adEventTransport, errorReportingConfiguration, contentManagementEventBus, consumptionIdProvider, context, aloysiusConfig, logReporter, logReporterConfig,
                mediaSystem, aloysiusDeviceFulfillmentReporter, BetaConfigProvider.getInstance());
    }

    /**
     * Registers this object as a subscriber on each non-null bus, then marks it initialized so the
     * direct reportError path starts accepting events.
     */
    @Override
    public void initialize() {
        if (mEventTransport != null) {
            mEventTransport.registerEventBusHandler(this);
        }
        if (mAdEventTransport != null) {
            mAdEventTransport.registerEventBusHandler(this);
        }
        if (mEventBus != null) {
            mEventBus.registerEventBusHandler(this);
        }
        mIsInitialized.set(true);
    }

    /**
     * Clears the initialized flag first, so direct reports stop before unregistering. Resetting
     * mHasReportedFatal lets the next session send its own first fatal when suppression is on.
     */
    @Override
    public void terminate() {
        mIsInitialized.set(false);
        mHasReportedFatal.set(false);
        if (mEventTransport != null) {
            mEventTransport.unregisterEventBusHandler(this);
        }
        if (mAdEventTransport != null) {
            mAdEventTransport.unregisterEventBusHandler(this);
        }
        if (mEventBus != null) {
            mEventBus.unregisterEventBusHandler(this);
        }
    }

    /**
     * The stored context is passed to the queue with every event added from now on. Events
     * reported before this is called carry a null context.
     */
    @Override
    public void setMediaEventContext(@Nonnull final MediaEventContext mediaEventContext) {
        Preconditions.checkNotNull(mediaEventContext, "mediaEventContext");
        mMediaEventContext = mediaEventContext;
    }

    @Override
    @Nullable
    public MediaEventContext getMediaEventContext() {
        return mMediaEventContext;
    }

    /**
     * Called on fatal error. The error event gets reported to Aloysius using the severity
     * taken from the {@link ErrorReportingConfiguration}.
     * @param event {@link FatalPlaybackErrorEvent}.
     */
    @Subscribe
    public void handleErrorEvent(final FatalPlaybackErrorEvent event) {
        // Skipped in direct-call mode, because reportError(PlaybackErrorEvent) queues the event
        // instead. Fatality comes from the configured severity, not from the event's type.
        if (!mShouldReportFatalErrorViaDirectCall) {
            final boolean fatal = isFatal(event);
            handleMediaException(event.getPlaybackException(), fatal, event.getConsumptionId());
        }

        // The device fulfillment block runs in both modes, but only for SERVICE_ERROR. Outside
        // direct-call mode the event must also carry a consumption ID. Then handleMediaException
        // above did not generate one, so fulfillment is not reported twice.
        if (event.getPlaybackException().getErrorCode() == ContentException.ContentError.SERVICE_ERROR
                && (event.getConsumptionId() != null || mShouldReportFatalErrorViaDirectCall)) {
            // The provider is created lazily. Once created it is also used by the four-argument
            // reportError for later consumption IDs.
            if (mConsumptionIdProvider == null) {
                mConsumptionIdProvider = new ConsumptionIdProvider();
            }
            mConsumptionIdProvider.generateIfNull();
            // Report the device fulfillment status in a report.
            final String consumptionId = mConsumptionIdProvider.getConsumptionId();
            if (consumptionId != null) {
                mAloysiusDeviceFulfillmentReporter.reportDeviceFulfillment(consumptionId);
            }
        }
    }

    /**
     * Called on retriable playback error. The error event gets reported to Aloysius using the
     * severity taken from the {@link ErrorReportingConfiguration}.
     *
     * @param event {@link RetriablePlaybackErrorEvent}.
     */
    @Subscribe
    public void handleErrorEvent(final RetriablePlaybackErrorEvent event) {
        // Retriable playback errors are always handled here in both modes. Their fatal flag still
        // follows the configured severity, so a retriable event can be reported as fatal.
        final boolean fatal = isFatal(event);
        handleMediaException(event.getPlaybackException(), fatal, event.getConsumptionId());
    }

    /**
     * Reports a non-fatal error event for a retriable service error.
     *
     * @param event {@link RetriableServiceErrorEvent}.
     */
    @Subscribe
    public void handleErrorEvent(@Nonnull final RetriableServiceErrorEvent event) {
        Preconditions.checkNotNull(event, "event");
        final MediaException mediaException = event.getException();
        // The generic message falls back to the reportable form of the external error code when
        // the event's message is null or empty.
        final String genericMessage = Strings.isNullOrEmpty(event.getGenericMessage()) ? mediaException.getErrorCode().getExternalCode().toReportableString() : event.getGenericMessage();
        // The specific message tries the event's specific message first, then the exception
        // message, then the generic message. For example, with both empty and a null exception
        // message, both fields carry the same text. Always sent as non-fatal.
        reportError(genericMessage,
                Strings.isNullOrEmpty(event.getSpecificMessage()) ? Strings.isNullOrEmpty(mediaException.getMessage()) ? genericMessage : mediaException.getMessage() : event.getSpecificMessage(),
                false, mediaException);
    }

    /**
     * Reports a non-fatal error event for a retriable content error, if enabled in the
     * {@link AloysiusConfig}.
     *
     * @param error {@link RetriableContentEventError}.
     */
    @Subscribe
    public void handleErrorEvent(@Nonnull final RetriableContentEventError error) {
        Preconditions.checkNotNull(error, "error");
        if (mShouldReportRetriableContentError) {
            final ContentException contentException = error.getException();
            // Errors with status code -2 are not reported
            if (contentException.getStatusCode() != -2) {
                // requireNonNullElse only replaces null, so an empty generic message is kept as
                // is, unlike the Strings.isNullOrEmpty checks used for the specific message.
                final String genericMessage = Objects.requireNonNullElse(error.getGenericMessage(), contentException.getErrorCode().name());
                reportError(genericMessage, Strings.isNullOrEmpty(contentException.getMessage()) ? genericMessage : contentException.getMessage(), false, contentException);
            }
        }
    }

    /**
     * Returns the fatal flag to put on the event. With suppression on, the first call with
     * fatal=true returns true and later ones return false until terminate. For example, fatal,
     * fatal, non-fatal yields true, false, false. The downgrade check comes first, so it overrides
     * everything.
     */
    private boolean suppressSubsequentFatals(final boolean fatal) {
        /* If Aloysius fatal downgrade is enabled, then a fatal error should not be sent. */
        if (mDowngradeFatals) {
            return false;
        }
        /* If supress fatal behavior is disabled, simply return the state of fatal. */
        if (!mShouldSuppressSubsequentFatals) {
            return fatal;
        }
        /*
         * If supress fatal behavior is enabled, returns true if it is the first fatal
         * and false otherwise. atomicBool is compare-and-set, so only 1 of multiple
         * threads calling this method will set and get returned. This prevents
         * multi-threaded invocations while guaranteeing only one fatal will be sent out.
         */
        return (fatal && mHasReportedFatal.compareAndSet(false, true));
    }

    /**
     * Creates and reports the Aloysius error event from the media exception.
     *
     * @param ex playback {@link MediaException} which caused the error.
     */
    private void handleMediaException(final MediaException ex, final boolean isFatal, @Nullable final String consumptionId) {
        // Builds an event from a playback exception with messages derived from the exception
        // alone. It is shared by the fatal bus handler, the retriable bus handler and the direct
        // reportError path.
        final AloysiusErrorEvent.Builder event = new AloysiusErrorEvent.Builder();
        final String genericMessage = ex.getErrorCode().getExternalCode().toReportableString();
        // Called once per event. With suppression on, this call can consume the single allowed
        // fatal even before the event is queued.
        final boolean shouldReportFatal = suppressSubsequentFatals(isFatal);
        event.genericMessage(genericMessage);
        final String specificMessage = !Strings.isNullOrEmpty(ex.getMessage()) ? ex.getMessage() : genericMessage;
        event.specificMessage(specificMessage);
        event.type(getErrorType(ex));
        event.fatal(shouldReportFatal);
        event.stackTrace(ex.getStackTrace());

        // Uses the original isFatal, not the suppressed flag. A fatal with no consumption ID
        // therefore still gets a generated ID, and a fulfillment report, when any environment flag
        // applies. This happens even if it is queued as non-fatal.
        if ((null == consumptionId) && isFatal) {
            // Production wins outright. Otherwise a beta build needs its beta flag, or a debug
            // configuration needs its debug flag. If none applies, the null consumption ID is
            // kept.
            if (mProdContextAddFatal || (mBetaContextAddFatal && mBetaConfigProvider.provideBetaConfig().isBeta())
                    || (mDebugContextAddFatal && Framework.isDebugConfigurationEnabled())) {
                event.consumptionId(generateReportDeviceFulfillmentConsumptionId());
            } else {
                event.consumptionId(consumptionId);
            }
        } else {
            event.consumptionId(consumptionId);
        }

        // The event is queued before log capture, so a failure in capture cannot drop the error
        // event.
        addMediaEvent(event.build(), mMediaEventContext);

        // Logs are captured only on Amazon devices for a reported fatal, rate limited by the sliding window tracker.
        final Context context = mContext.get();
        // The device identity is only queried after checking that the media system and the
        // identity are initialized.
        final boolean isFirstParty =
                mMediaSystem.isInitialized() && mMediaSystem.getDeviceIdentity().isInitialized() && mMediaSystem.getDeviceIdentity().isAmazonDevice();
        // Logs are considered only for an event actually sent as fatal, so suppressed or
        // downgraded fatals never trigger capture.
        if (shouldReportFatal && isFirstParty && mLogReporter != null && context != null) {
            if (mUploadLogsOnOnFirstPartyFatal
                    && !mUploadLogsOnFatalSlidingWindowEventTracker.isEventCountGreaterThanOrEqualToThreshold()) {
                mUploadLogsOnFatalSlidingWindowEventTracker.recordEvent(TimeSpan.now());
                // The capture ID is "Fatal_" followed by the current time in epoch milliseconds,
                // formatted with Locale.US so the digits do not vary by locale.
                final String captureFileId = String.format(Locale.US, "Fatal_%d", new Date().getTime());
                mLogReporter.captureLogs(context, captureFileId);
            }
        }
    }

    /**
     * Generates the new consumption ID if no sessionId is passed in this handler and reports
     * device fulfillment status in the record.
     */
    private String generateReportDeviceFulfillmentConsumptionId() {
        // Reuses the provider's existing ID when there is one; generateIfNull only creates an ID
        // when none is stored. Every call with a non-null ID reports device fulfillment again, and
        // the ID is returned for the event.
        String consumptionId = null;
        if (mConsumptionIdProvider == null) {
            // Generate and store a consumption ID to use for reporting device fulfillment info.
            mConsumptionIdProvider = new ConsumptionIdProvider();
        }

        mConsumptionIdProvider.generateIfNull();
        consumptionId = mConsumptionIdProvider.getConsumptionId();

        if (null != consumptionId) {
            mAloysiusDeviceFulfillmentReporter.reportDeviceFulfillment(consumptionId);
        }
        return consumptionId;
    }

    @Override
    public void reportError(@Nonnull final String genericMessage, @Nonnull final String specificMessage, final boolean isFatal, @Nonnull final MediaException exception) {
        // Without a provider the event carries a null consumption ID. Once fatal handling has
        // created a provider, its ID is attached to all later reports.
        reportError(genericMessage, specificMessage, isFatal, exception, mConsumptionIdProvider == null ? null : mConsumptionIdProvider.getConsumptionId());
    }

    @Override
    public void reportError(@Nonnull final String genericMessage, @Nonnull final String specificMessage, final boolean isFatal, @Nonnull final MediaException exception,
            @Nullable final String consumptionId) {
        final AloysiusErrorEvent.Builder event = new AloysiusErrorEvent.Builder();
        // Caller-supplied fatality still passes through downgrade and suppression, so retriable
        // bus reports, which pass false, never consume the single fatal.
        final boolean shouldReportFatal = suppressSubsequentFatals(isFatal);

        event.genericMessage(Preconditions.checkNotNull(genericMessage, "genericMessage"));
        event.specificMessage(Preconditions.checkNotNull(specificMessage, "specificMessage"));
        event.type(getErrorType(exception));
        event.fatal(shouldReportFatal);
        event.stackTrace(exception.getStackTrace());
        // Unlike handleMediaException, no ID is generated here and no logs are captured. The given
        // ID, possibly null, is used as is.
        event.consumptionId(consumptionId);
        addMediaEvent(event.build(), mMediaEventContext);
    }

    /**
     * Get the different type values for the AloysiusErrorEvent via mapping with different
     * types of {@link MediaException}.
     * @param ex {@link MediaException}.
     * @return The error type from DrmErrorCode mapping or a common type.
     */
    private AloysiusErrorEvent.Type getErrorType(final MediaException ex) {
        // Order matters: DRM external codes win, then download codes. Only then is the internal
        // code looked up in errorTypeMapping, with Unknown as the final fallback.
        final MediaErrorCode externalMediaErrorCode = ex.getErrorCode().getExternalCode();
        if (externalMediaErrorCode instanceof DrmErrorCode) {
            return Type.DRM;
        }
        if (externalMediaErrorCode instanceof DownloadErrorCode) {
            return Type.DiskIO;
        }
        final Type type = errorTypeMapping.get(ex.getErrorCode());
        if (type != null) {
            return type;
        }
        return Type.Unknown;
    }

    private boolean isFatal(final PlaybackErrorEvent event) {
        final boolean isRetriable = event.isRetriable();
        final MediaException exception = event.getPlaybackException();
        final int httpErrorCode = event.getHttpErrorCode();

        // Severity values of 2 or below count as fatal. The configuration sees the exception, the
        // retriable flag and the HTTP code, so the same exception can differ by HTTP status.
        return mErrorReportingConfiguration.getSeverityFor(exception, isRetriable, httpErrorCode) <= 2;
    }

    @Override
    public void addMediaEvent(@Nonnull final MediaEvent event, @Nullable final MediaEventContext mediaEventContext) {
        // Rejects a null event before it reaches the queue; the context may be null.
        mMediaEventQueue.add(Preconditions.checkNotNull(event, "mediaEvent"), mediaEventContext);
    }

    @Override
    public void reportError(@Nonnull final PlaybackErrorEvent event) {
        // Ignored before initialize, after terminate and outside direct-call mode, so fatals are
        // not reported both here and by the bus subscriber.
        if (mIsInitialized.get() && mShouldReportFatalErrorViaDirectCall) {
            handleMediaException(event.getPlaybackException(), isFatal(event), event.getConsumptionId());
        }
    }

    /**
     * Takes effect on the next report, because suppressSubsequentFatals reads this field on every
     * call.
     */
    public void setDowngradeFatals(final boolean downgrade) {
        mDowngradeFatals = downgrade;
    }

    /**
     * Front buffer status messages reported via Aloysius error events.
     */
    public static class FrontBufferStatusMessage {
        public static final String Critical = "FrontBufferCritical";
        public static final String Low = "FrontBufferLow";
        public static final String Normal = "FrontBufferNormal";
    }
}
