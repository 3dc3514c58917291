package com.amazon.avod.media.events;

import android.content.Context;

import com.amazon.avod.app.init.components.ReentrantInitializer;
import com.amazon.avod.core.InitializationException;
import com.amazon.avod.media.events.dao.MediaEventDAO;
import com.amazon.avod.media.events.dao.MediaEventsDatabase;
import com.amazon.avod.media.events.dao.MediaEventsDatabaseNoOpUpgradeManager;
import com.amazon.avod.media.events.dao.MediaReportsDatabase;
import com.amazon.avod.media.events.dao.SQLiteMediaEventDAO;
import com.amazon.avod.media.events.model.AloysiusPlayerCapabilityReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCrashEventReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusFeatureFlagsReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusMinimalDiagnosticsReporter;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Initializes main REX resources.
 *
 */
public class AloysiusReportingExtensions extends ReentrantInitializer {

    /**
     * Prefix on the diagnostic event type for string-valued reports. Changing it changes every
     * reported event type on that path.
     */
    private static final String REX_TRUNCATED_EVENT_V1 = "REXT1";
    /**
     * Prefix for long-valued reports. It keeps them apart from the string-valued ones.
     */
    private static final String REX_TRUNCATED_INTEGER_V1 = "REXI1";

    /**
     * The latch is named after the runtime class, so a subclass's latch carries the subclass name.
     */
    private final InitializationLatch mInitializationLatch = new InitializationLatch(AloysiusReportingExtensions.this.getClass().getSimpleName());

    private Context mContext;

    private MediaEventsDBOSupplier mDBOpenHelperSupplier;
    private MediaEventDAO mMediaEventDAO;
    private MediaEventQueue mMediaEventQueue;

    private AloysiusMinimalDiagnosticsReporter mAloysiusDiagnosticReporter;
    private AloysiusCrashEventReporter mAloysiusCrashReporter;
    private AloysiusFeatureFlagsReporter mAloysiusFeatureFlagsReporter;
    private AloysiusMultiplayerReporter mAloysiusMultiplayerReporter;
    private AloysiusPlayerCapabilityReporter mAloysiusPlayerCapabilityReporter;

    /**
     * The static inner class singleton holder to make this singleton lazy loaded
     */
    private static final class SingletonHolder {
        /**
         * Volatile so that a swap made through setInstance or resetInstance is seen by other
         * threads. The holder class, and its default instance, is created on first use of any of
         * the three static methods.
         */
        private static volatile AloysiusReportingExtensions sInstance = new AloysiusReportingExtensions();
    }

    /**
     * @return The singleton instance of {@link AloysiusReportingExtensions}
     * The singleton instance is lazy loaded.
     */
    public static AloysiusReportingExtensions getInstance() {
        // Returns whatever instance was last installed, which may not have been initialized yet.
        return AloysiusReportingExtensions.SingletonHolder.sInstance;
    }

    /**
     * @param aloysiusReportingExtensions
     * It is a safe call to assign a new singleton object.
     */
    public static void setInstance(final AloysiusReportingExtensions aloysiusReportingExtensions) {
        // No null check and no initialization happen here. getInstance returns exactly what is
        // passed, and the caller must initialize it.
        AloysiusReportingExtensions.SingletonHolder.sInstance = aloysiusReportingExtensions;
    }

    /**
     * Resets singleton instance.
     */
    public static void resetInstance() {
        // The fresh instance is uninitialized. Latch-checked getters fail and reports are dropped
        // until initialize runs on it.
        AloysiusReportingExtensions.SingletonHolder.sInstance = new AloysiusReportingExtensions();
    }

    /**
     * Sets initialization dependencies required to initialize this class.
     *
     * @param context the context used to query various system services.
     */
    public void setInitializationDependencies(@Nonnull final Context context) {
        // Must run before initialize, which dereferences mContext when building the database
        // helper supplier.
        mDependenciesLatch.start(30L, TimeUnit.SECONDS);
        // A null context fails here, before the dependencies latch is completed.
        mContext = Preconditions.checkNotNull(context, "context");
        mDependenciesLatch.complete();
    }

    /**
     * Returns the supplier of the {@link android.database.sqlite.SQLiteOpenHelper}.
     * This can be used to create a datasource dependent on the same helper such as the event DAO that
     * requires one itself.
     * @return the helper supplier
     */
    @Nonnull
    public MediaEventsDBOSupplier getDBOpenHelperSupplier() {
        // Guards against reading the field before initialize has completed.
        mInitializationLatch.checkInitialized();
        return mDBOpenHelperSupplier;
    }

    /**
     * Gets the {@link MediaEventDAO} object set at initialization time.
     * @return The {@link MediaEventDAO} instance
     */
    @Nonnull
    public MediaEventDAO getMediaEventDAO() {
        mInitializationLatch.checkInitialized();
        return mMediaEventDAO;
    }

    /**
     * Gets the {@link MediaEventQueue} object set at initialization time.
     * @return The {@link MediaEventQueue} instance
     */
    @Nonnull
    public MediaEventQueue getMediaEventQueue() {
        mInitializationLatch.checkInitialized();
        return mMediaEventQueue;
    }

    /**
     * Initializes main REX resources.
     *
     */
    @Override
    public void initialize() throws InitializationException {
        // Order matters: helper supplier, then DAO, then queue, then reporters, each built from
        // the one before. A provider that throws leaves the latch never completed.
        mInitializationLatch.start(30L, TimeUnit.SECONDS);

        mDBOpenHelperSupplier = provideMediaDBHelperSupplier(mContext);
        mMediaEventDAO = provideMediaEventDAO(mDBOpenHelperSupplier);
        mMediaEventQueue = provideMediaEventQueue(mMediaEventDAO);

        /* ==========================================
        AloysiusReporters which are simple wrappers around the event queue to create report events
         ============================================= */
        mAloysiusDiagnosticReporter = new AloysiusMinimalDiagnosticsReporter(mMediaEventQueue);
        // All reporters wrap the same queue instance, so their events share one persistent store.
        mAloysiusCrashReporter = new AloysiusCrashEventReporter(mMediaEventQueue);
        mAloysiusFeatureFlagsReporter = new AloysiusFeatureFlagsReporter(mMediaEventQueue);
        mAloysiusMultiplayerReporter = new AloysiusMultiplayerReporter(mMediaEventQueue);
        mAloysiusPlayerCapabilityReporter = new AloysiusPlayerCapabilityReporter(mMediaEventQueue);

        // Completed only after every field above is assigned. The latch-checked getters rely on
        // this.
        mInitializationLatch.complete();
    }

    /**
     * Blocks until initialize completes, ignoring thread interrupts.
     */
    public void waitOnInitializationUninterruptibly() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
    }

    /**
     * Get MediaEvent Diagnostic Reporter
     * @return AloysiusMinimalDiagnosticsReporter object
     */
    @Nullable
    public AloysiusMinimalDiagnosticsReporter getDiagnosticReporter() {
        // Not latch-checked: this returns null until initialize has assigned the reporter.
        return mAloysiusDiagnosticReporter;
    }

    /**
     * Get AloysiusFeatureFlagsReporter
     * @return AloysiusFeatureFlagsReporter object
     */
    @Nullable
    public AloysiusFeatureFlagsReporter getAloysiusFeatureFlagsReporter() {
        return mAloysiusFeatureFlagsReporter;
    }

    /**
     * Get AloysiusMultiplayerReporter
     * @return AloysiusMultiplayerReporter object
     */
    @Nullable
    public AloysiusMultiplayerReporter getAloysiusMultiplayerReporter() {
        return mAloysiusMultiplayerReporter;
    }

    /**
     * Get AloysiusPlayerCapabilityReporter
     * @return AloysiusPlayerCapabilityReporter object
     */
    @Nullable
    public AloysiusPlayerCapabilityReporter getAloysiusPlayerCapabilityReporter() {
        return mAloysiusPlayerCapabilityReporter;
    }

    /**
     * Gets an AloysiusCustomMetadataReporter
     * @param mediaEventContext
     * @return AloysiusCustomMetadataReporter
     */
    @Nullable
    public AloysiusCustomMetadataReporter getAloysiusCustomMetadataReporter(final MediaEventContext mediaEventContext) {
        // A new reporter on every call, not cached. Before initialize it wraps a null queue.
        final AloysiusCustomMetadataReporter aloysiusCustomMetadataReporter = new AloysiusCustomMetadataReporter(mMediaEventQueue);
        aloysiusCustomMetadataReporter.setMediaEventContext(mediaEventContext);
        return aloysiusCustomMetadataReporter;
    }

    /**
     * Report via truncated rex given a string argument
     * @param diagnosticArgName - Argument name
     * @param diagnosticArgValue - Argument string value
     */
    @Deprecated
    public void reportREXMetric(@Nonnull final String diagnosticArgName, @Nonnull final String diagnosticArgValue) {
        // Any caller-chosen name goes through the string path, unlike report, which only allows
        // REXType names.
        Preconditions.checkNotNull(diagnosticArgName, "name");
        Preconditions.checkNotNull(diagnosticArgValue, "value");
        reportREXTruncatedEvent(diagnosticArgName, diagnosticArgValue);
    }

    /**
     * Report via truncated rex given a string argument
     * @param rexType - REX Type to simplify tracking
     * @param rexValue - Optional Argument string value
     */
    public void report(@Nonnull final AloysiusReportingExtensions.REXType rexType,
                       @Nullable final String rexValue) {
        Preconditions.checkNotNull(rexType, "rexType");
        // A null value is reported as an empty message.
        reportREXTruncatedEvent(rexType.name(), Strings.nullToEmpty(rexValue));
    }

    /**
     * Report via truncated rex given a long argument
     * @param rexType - REX Type to simplify tracking
     * @param rexValue - Optional Argument value
     */
    public void report(@Nonnull final AloysiusReportingExtensions.REXType rexType,
                       @Nullable final Long rexValue) {
        Preconditions.checkNotNull(rexType, "rexType");
        // A null value is reported as 0, so absent and zero look the same downstream.
        report(rexType, rexValue != null ? rexValue : 0L);
    }

    /**
     * Report via truncated rex given a integer argument
     * @param rexType - REX Type to simplify tracking
     * @param rexValue - Optional Argument value
     */
    public void report(@Nonnull final AloysiusReportingExtensions.REXType rexType,
                       @Nullable final Integer rexValue) {
        Preconditions.checkNotNull(rexType, "rexType");
        // The Integer is widened to long. Null becomes 0, as in the Long overload.
        report(rexType, rexValue != null ? rexValue : 0L);
    }

    /**
     * Report via truncated rex given a long argument
     * @param rexType - REX Type to simplify tracking
     * @param rexValue - Optional Argument value
     */
    public void report(@Nonnull final AloysiusReportingExtensions.REXType rexType,
                       final long rexValue) {
        Preconditions.checkNotNull(rexType, "rexType");
        // Goes to the integer-marker path, not the string one.
        reportREXTruncatedEvent(rexType.name(), rexValue);
    }

    /**
     * Creates the truncated REX event, reported as a diagnostic whose type is prefixed with the
     * truncated event version marker.
     *
     * @param truncatedTypeIdentifier - This string represents the new validated eventType
     * @param truncatedValue - Represents the new value per the packed values.
     */
    private void reportREXTruncatedEvent(
            @Nullable final String truncatedTypeIdentifier,
            @Nullable final String truncatedValue) {

        // Example: ManifestType with value "dash" gives event type "REXT1 ManifestType" and
        // message "dash". Nulls become empty strings. Locale.US keeps the formatting independent
        // of device locale.
        reportDiagnostic(
                String.format(Locale.US,
                        "%s %s",
                        REX_TRUNCATED_EVENT_V1,
                        Strings.nullToEmpty(truncatedTypeIdentifier)),
                Strings.nullToEmpty(truncatedValue));
    }

    /**
     * Creates the truncated REX long event, reported as a diagnostic whose type is prefixed with the
     * truncated integer version marker.
     * @param rexType - This string represents the new name of the value.
     * @param rexValue - Represents the new value set upon this field.
     */
    private void reportREXTruncatedEvent(
            @Nonnull final String rexType,
            final long rexValue) {

        // Example: MemoryAvailableMB with 512 gives event type "REXI1 MemoryAvailableMB" and
        // message "512".
        reportDiagnostic(
                String.format(Locale.US,
                        "%s %s",
                        REX_TRUNCATED_INTEGER_V1,
                rexType),
                String.valueOf(rexValue));
    }

    /**
     * Provides the {@link MediaEventsDBOSupplier} of the {@link android.database.sqlite.SQLiteOpenHelper}
     * backing the {@link SQLiteMediaEventDAO} instance.
     */
    @Nonnull
    private MediaEventsDBOSupplier provideMediaDBHelperSupplier(final Context context) {
        // The application context is used so the helper does not hold a shorter-lived context such
        // as an Activity.
        return new MediaEventsDBOSupplier(context.getApplicationContext(),
                new MediaEventsDatabaseNoOpUpgradeManager(context.getApplicationContext()),
                MediaReportsDatabase.getInstance(),
                MediaEventsDatabase.getInstance());
    }

    @Nonnull
    private MediaEventDAO provideMediaEventDAO(final MediaEventsDBOSupplier mediaEventsDBOSupplier) {
        // The DAO shares the supplier, so it uses the same helper exposed by
        // getDBOpenHelperSupplier.
        return new SQLiteMediaEventDAO(mediaEventsDBOSupplier);
    }

    @Nonnull
    private MediaEventQueue provideMediaEventQueue(final MediaEventDAO mediaEventDAO) {
        // Field auto-detection is turned off, so Jackson serializes only through getters and
        // annotations, not raw fields.
        final ObjectMapper objectMapper = new ObjectMapper().setVisibility(
                PropertyAccessor.FIELD,
                JsonAutoDetect.Visibility.NONE);
        return new PersistentMediaEventQueue(mediaEventDAO, objectMapper);
    }

    /**
     * @param eventType the {@link AloysiusReportingExtensions} eventType to report the diagnostic against.
     * @param message the message to send with the diagnostic.
     */
    private void reportDiagnostic(
            @Nonnull final String eventType,
            @Nonnull final String message) {
        // The flag is read on every call, so a config change applies without re-initializing.
        // Before initialize the reporter is null and the event is silently dropped.
        if (AloysiusReportingExtensionsConfig.getInstance().isREXEnabled()) {
            PlayerDLog.devf("REX reportDiagnostic %s %s", eventType, message);
            if (mAloysiusDiagnosticReporter != null) {
                mAloysiusDiagnosticReporter.reportDiagnosticEvent(
                        new AloysiusDiagnosticEvent(eventType, message, AloysiusDiagnosticsState.Discrete));
            }
        }
    }

    /**
     * @param isFatal true if the stackTrace represents a fatal crash, false if it was caught by
     *        a defensive check.
     * @param exception the exception to parse and report
     */
    public void reportCrash(
            final boolean isFatal,
            @Nonnull final Throwable exception) {
        // Needs both flags and a completed initialize; only then is mAloysiusCrashReporter
        // assigned. isFatal is passed through unchanged.
        if (AloysiusReportingExtensionsConfig.getInstance().isREXEnabled() &&
                AloysiusReportingExtensionsConfig.getInstance().isREXCrashReportingEnabled() &&
                mInitializationLatch.isInitialized()) {
            PlayerDLog.devf("REX reportCrash %s %s", isFatal, exception.toString());
            mAloysiusCrashReporter.reportCrash(isFatal, exception);
        }
    }

    /**
     * Types of truncated REX metrics; the enum constant name is reported as the metric name.
     */
    public enum REXType {
        /* ==========================================
        Manifest Parsing
         ============================================= */
        ManifestType,
        MalformedManifest,
        MultiPeriodManifestLanguageMatching,
        MalformedAdManifest,

        /* ==========================================
        LiveMetaData
         ============================================= */
        LiveMetaDataManifestType,
        LiveMetaDataPatternTemplate,
        LiveMetaDataContentType,
        LiveMetaDataRefreshableAttribute,
        LiveMetaDataLookback,
        LiveMetaDataManifestFeature,

        /* ==========================================
        FESErrorHandling
         ============================================= */
        RestartEventCause,
        RestartEventContentTypePivot,
        RestartEventCDN,
        RestartEventOrigin,
        RestartEventTitleId,
        RestartEventLanguageCode,
        RestartEventTimeBeforeRestart,
        RestartEventTime,
        RestartEventMessage,

        /* ==========================================
        FES CDN Failover
         ============================================= */
        FailoverCDNOldContentUrl,
        FailoverCDNNewContentUrl,
        FailoverCDNFailureCause,
        FailoverCDNFailoverType,
        FailoverCDNFailoverMode,
        FailoverCDNFailoverRuleId,

        /* ==========================================
        FES Live Failover
         ============================================= */
        FailoverLiveOldConsumptionId,
        FailoverLiveNewConsumptionId,
        FailoverLiveType,
        FailoverLiveOverridePrevious,
        FailoverLiveRuleId,
        FailoverLiveContentSessionUUID,

        /* ==========================================
        AD Beacons
         ============================================= */
        AuditPingUrl,
        AuditPingEvent,
        AuditPingError,
        LiveTEVSUrl,

        /* ==========================================
        AdBeacon
         ============================================= */
        AdBeacon,

        /* ==========================================
        ABR
         ============================================= */
        InvalidCurrentResolution,
        InvalidCurrentResolutionOptions,

        /* ==========================================
        Manifest
         ============================================= */
        InvalidManifestRefresh,
        InvalidManifestRefreshDetails,


        /* ==========================================
        VDSM
         ============================================= */
        SurfaceHandlingMode,
        ForceReleaseDRM,

        /* ==========================================
        Playback Stack Failure Recovery:
         ============================================= */
        PlaybackStackFailureRecoveryTriggered,

        /* ==========================================
        Runtime Memory Allocations:
         ============================================= */
        MemoryAvailableMB,
        MemoryTotalMB,

        /* ==========================================
        Reporting ClipPlayback:
         ============================================= */
        AdClipPlaybackInfo,

        /* ==========================================
        Buffering
         ============================================= */
        BufferingType,
        BufferingIsRendererStall,
        BufferingIsContentReady,
        BufferingPlayHead,
        BufferingAvailVideoBuffer,
        BufferingAvailAudioBuffer,
        BufferingLastVideoPlayerPosition,
        BufferingLastVideoContentPosition,
        BufferingLastAudioPlayerPosition,
        BufferingLastAudioContentPosition,


        /* ==========================================
        Entitlement
         ============================================= */
        Entitlement_Changed,
        /**
         * Names in this enum mix casing styles. Each is reported verbatim, so renaming one to
         * match the others changes the reported metric name.
         */
        BENEFIT_TIER_CHANGED,


        /* ==========================================
        Presentation cache
         ============================================= */
        PRESENTATION_CACHE_IGNORE,
        PRESENTATION_CACHE_OVERWRITE,


        /* ==========================================
        TTFF
         ============================================= */
        TTFF_DAG_PREPARE,
        TTFF_CONTENT_SESSION_BEGIN,
        TTFF_FETCH_PLAYBACK_RESOURCES,
        TTFF_AVSM,
        TTFF_CRSM,
        TTFF_VDSM,
        TTFF_PARSE_MANIFEST,
        TTFF_ACQUIRE_MANIFEST,
        TTFF_LICENSING,
        TTFF_CONFIGURE_DECRYPTION,
        TTFF_CONFIGURE_CODECS,
        TTFF_QUEUEING_SAMPLES,
        TTFF_SURFACE_CREATION,
        TTFF_ACTIVITY_CREATION,
        TTFF_VMAP_PARSING,
        TTFF_ADPLAN_INITIALIZE,
        TTFF_INTERACTION_TIME_OFFSET,


        /* ==========================================
        PRS
         ============================================= */
        PrsRequest,
        PrsError,
        PES_EXCEPTION,

        /* ==========================================
        IMDB Video Ad
         ============================================= */
        IVA_DEVICE_BLOCKED,
        IVA_CREATIVE,
        IVA_CREATIVE_PRELOAD_TIME,
        IVA_PLAYER_FATAL_ERROR,
        IVA_VAST,
        IVA_WEBVIEW_CLIENT,
        IVA_CONTAINER,
        IVA_ERROR_TRACKER,
        IVA_EVENT_TRACKER,
        IVA_WEBVIEW_CLIENT_LOAD_TIME,
        IVA_CONTAINER_LOAD_TIME,
        IVA_CREATIVE_IMPRESSION_LATENCY,
        IVA_CTA_DISPLAYED,
        IVA_CTA_INVOKED,
        IVA_ERROR,
        IVA_SYE_METADATA_RECEIVED,

        /* ==========================================
        Alerts and Alarms
         ============================================= */
        SYE_TOTAL_EXPECTED_RECEIVED_AD_METADATA,
        SYE_TOTAL_EXPECTED_RECEIVED_AD_START,
        SYE_AD_METADATA_OUT_OF_ORDER,
        SYE_AD_START_OUT_OF_ORDER,
        SYE_AD_METADATA_LOSS,
        SYE_AD_START_LOSS,

        /* ==========================================
        Upscaler REX
         ============================================= */
        UPSCALER_ENABLED,
        UPSCALER_TOGGLED_ENABLED,

        /* ==========================================
        PauseAds REX
         ============================================= */
        PAUSE_ADS_STATUS,
        PAUSE_ADS_CLIENT_METRIC,
        PAUSE_ADS_ERRORS,
        PAUSE_ADS_UNKNOWN_ERROR,



        FIRETV_DEEPLINK_TRAFFIC,


        /* ==========================================
        Ad CX REX
         ============================================= */
        AD_CX_COUNTDOWN_TO_AD,
        AD_CX_COUNTDOWN_TIMER_REMAINING_TIME_OF_TOTAL_TIME,
        AD_CX_BLACK_FRAME,



        /* ==========================================
        Ads Free Tier Modal REX
         ============================================= */
        ADS_FREE_TIER_MODAL_MALFORMED_INTENT,
        ADS_FREE_TIER_MODAL_MISSING_DEEPLINK_ERROR,


        /* ==========================================
        NextUp REX
         ============================================= */
        CHANGED_LAYOUT,
        NEXTUP_CARD_RELATIVE_POSITION,


        /* ==========================================
        Subtitle/Video Conditioning REX
         ============================================= */
        DUPLICATE_AUDIOSTREAM_INDEX,


        /* ==========================================
        PVEXCHANGE REX
         ============================================= */
        REQUESTED_SCHEME_PV_EXCHANGE_V1,
        RESPONSE_SCHEME_PV_EXCHANGE_V1,
        RESPONSE_SCHEME_STATIC,
        RESPONSE_SCHEME_TRANSPARENT,
        RESPONSE_SCHEME_UNKNOWN,

    }

}
