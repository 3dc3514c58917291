package com.amazon.avod.media.events;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.model.MediaEvent.MediaEventType;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * MediaEvent service DAO configurations.
 */
public class AloysiusConfig extends MediaConfigBase {
    /**
     * Holder idiom: the JVM initializes InstanceHolder only on the first getInstance call, and
     * class initialization runs once. Every thread therefore sees the same fully constructed
     * AloysiusConfig without explicit synchronization.
     */
    private static class InstanceHolder {
        private static final AloysiusConfig ALOYSIUS_CONFIG = new AloysiusConfig();
    }

    /**
     * Always returns the same instance; the constructor is private, so this is the only way to
     * obtain one.
     */
    public static AloysiusConfig getInstance() {
        return InstanceHolder.ALOYSIUS_CONFIG;
    }

    /**
     * Every configuration value is created here, once per instance. Because there is one instance,
     * each key is registered once per process.
     */
    private AloysiusConfig() {
        mAloysiusEnabled = newBooleanConfigValue("isAloysiusEnabled", true);
        mLiveContentOnly = newBooleanConfigValue("playback.aloysius.live-content-only", true);
        mOldNetworkMediaEventSerialization = newBooleanConfigValue(
                "playback.aloysius.old-network-media-event-serialization", false);
        // Default batch limits are 3 records per dispatch, 200 events serialized per call and 400
        // events loaded at bootstrap. They are independent, and nothing here checks that they are
        // positive or consistent. With the defaults, 400 bootstrapped events at 3 per dispatch
        // take 134 dispatches (400 / 3 rounded up).
        mMaxRecordsToSendPerDispatch = newIntConfigValue("playback.aloysius.max-records-to-send-per-dispatch", 3);
        mMaxEventsToSerializePerCall = newIntConfigValue("playback.aloysius.max-events-to-serialize-per-call", 200);
        mMaxEventsToLoadAtBootstrap = newIntConfigValue("playback.aloysius.max-events-to-load-at-bootstrap", 400);
        mDeleteOversizeEventDB = newBooleanConfigValue("playback.aloysius.delete-oversized-event-db2", true);
        // The default cap is 100 records in the database, while bootstrap may search up to 10000
        // rows and load up to 400. Nothing here enforces any ordering between these limits.
        mMaxRecordsAllowedInDB = newIntConfigValue("playback.aloysius.max-records-allowed-in-db", 100);
        mMaxDBSearchSizeAtBootstrap = newIntConfigValue("playback.aloysius.max-db-search-size-at-bootstrap", 10000);
        // The key still reads "blacklist" while the field and getter say Blocklist. The string key
        // is what names the setting, so renaming the key would stop values set under the old name
        // from reaching this field. The empty default means no event type is filtered unless one
        // is configured.
        mMediaEventTypeBlocklist =
                newSemicolonDelimitedStringSetConfigurationValue("playback.aloysius.media-event-type-blacklist",
                        new String[0]);
        mSendWeblabEventOncePerSession = newBooleanConfigValue("playback.aloysius.sendWeblabEventOncePerSession", true);
        mShouldDropDatabaseOnGiantRow = newBooleanConfigValue(
                "playback.aloysius.shouldDropDatabaseOnGiantRow", true);
        mShouldDropGiantRowsInsteadOfInserting = newBooleanConfigValue(
                "playback.aloysius.shouldDropGiantRowsInsteadOfInserting", true);
        mShouldUseInteractionStateLogic = newBooleanConfigValue(
                "playback.aloysius.shouldUseInteractionStateLogic", true);
        // Default of 900 for the placeholder limit; the value is passed through unchanged by
        // getSQLiteMaxVariableCount.
        mSQLiteMaxVariableCount = newIntConfigValue("playback.aloysius.mSQLiteMaxVariableCount", 900);
        mShouldReportFragmentInformation = newBooleanConfigValue(
                "playback.aloysius.add-fragment-information-to-acquisition-event", true);
        mShouldClearLegacyMediaEventsDatabase = newBooleanConfigValue(
                "playback.aloysius.shouldClearLegacyMediaEventsDatabase", true, ConfigType.SERVER);
        // Unlike the SERVER flags around it, this one is ConfigType.INTERNAL and defaults to
        // false. It is the only public field and has no getter, so code outside the class reads it
        // directly.
        mIsLegacyMediaEventsDatabaseCleared = newBooleanConfigValue(
                "playback.aloysius.isLegacyMediaEventsLegacyDatabaseCleared", false, ConfigType.INTERNAL);
        mSuppressSQLiteExceptionsInMediaDAO = newBooleanConfigValue(
                "playback.aloysius.suppressSQLiteExceptionsInMediaDAO", true, ConfigType.SERVER);
        // Default 50, in megabytes, as the key name states.
        mMinDiskSpaceMegabytesRequiredForAloysius = newIntConfigValue(
                "playback.aloysius.minDiskSpaceMegabytesRequiredForAloysius", 50, ConfigType.SERVER);
        mShouldDropAloysiusEventsOnInsufficientDiskSpace = newBooleanConfigValue(
                "playback.aloysius.shouldDropAloysiusEventsOnInsufficientDiskSpace", true, ConfigType.SERVER);
        // This flag and the weblab flag below are combined with OR in
        // shouldUseInMemoryMediaEventsDb, and that result is read only once per instance.
        mShouldUseInMemoryMediaEventsDb = newBooleanConfigValue(
                "playback.aloysius.shouldUseInMemoryDb", false, ConfigType.SERVER);
        mShouldUseInMemoryMediaEventsDbWeblab = newBooleanConfigValue(
                "playback.aloysius.shouldUseInMemoryDbWeblab", false, ConfigType.SERVER);
        mReportBootstrapInfoAsErrors = newBooleanConfigValue(
                "playback.aloysius.reportBootstrapInfoAsErrors", true, ConfigType.SERVER);
        mReportBootstrapInfoAsDiagnostics = newBooleanConfigValue(
                "playback.aloysius.reportBootstrapInfoAsDiagnostics", true, ConfigType.SERVER);
        mShouldUnifyMediaEventReporters = newBooleanConfigValue(
                "playback.aloysius.shouldUnifyMediaEventReporters", true, ConfigType.SERVER);
        mShouldReportQualityScore = newBooleanConfigValue(
                "playback.aloysius.shouldReportQualityScore", true, ConfigType.SERVER);
        mShouldReportRetriableManifestError = newBooleanConfigValue(
                "playback.aloysius.shouldReportRetriableManifestError", true, ConfigType.SERVER);
        mShouldUseRealDisplayMetricsForReporting = newBooleanConfigValue(
                "playback.aloysius.shouldUseRealDisplayMetricsForReporting", true, ConfigType.SERVER);
        mShouldEnableAloysiusEventsByBootstrap = newBooleanConfigValue(
                "playback.aloysius.shouldEnableAloysiusEventsByBootstrap", true, ConfigType.SERVER);
        mShouldForceDispatchAloysiusEventsByBootstrap = newBooleanConfigValue(
                "playback.aloysius.shouldForceDispatchAloysiusEventsByBootstrap", true, ConfigType.SERVER);
        mShouldReportQualityCapInfo = newBooleanConfigValue(
                "playback.aloysius.shouldReportQualityCapInfo", true, ConfigType.SERVER);
        mShouldUseSimplifiedQueriesInSQLLiteDBQueries = newBooleanConfigValue(
                "playback.aloysius,shouldUseSimplifiedQueriesInSQLLiteDBQueries", true, ConfigType.SERVER);
        mShouldRetryOnDBFailures = newBooleanConfigValue(
                "playback.aloysius.shouldRetryOnDBFailures", true, ConfigType.SERVER);
        mNumTriesOnDBFailures = newIntConfigValue(
                "playback.aloysius.numTriesOnDBFailures", 3, ConfigType.SERVER);
        // The default backoff is 1 second. The getter returns a TimeSpan, so callers choose the
        // unit when they read it.
        mBackoffTimeForRetriesOnDBFailures = newTimeConfigurationValue(
                "playback.aloysius.backoffTimeForRetriesOnDBFailuresInSeconds",
                TimeSpan.fromSeconds(1.0),
                TimeUnit.MILLISECONDS);
        // Defaults to 5 seconds, which getCriticalFrontBufferThresholdInMilliseconds returns as
        // 5000. The normal threshold defaults to 10 seconds (10000 ms), making critical the
        // smaller of the two by default, though nothing here enforces that ordering.
        mCriticalFrontBufferThresholdMillis = newTimeConfigurationValue(
                "playback.aloysius.criticalFrontBufferThresholdMillis",
                TimeSpan.fromSeconds(5.0),
                TimeUnit.MILLISECONDS);
        mNormalFrontBufferThresholdMillis = newTimeConfigurationValue(
                "playback.aloysius.normalFrontBufferThresholdMillis",
                TimeSpan.fromSeconds(10.0),
                TimeUnit.MILLISECONDS);
        mShouldSwallowFastGetSizeCursorException = newBooleanConfigValue(
                "playback.aloysius.shouldSwallowFastGetSizeCursorException", true, ConfigType.SERVER);
        mShouldReportRetriableContentErrorAsErrorEvent = newBooleanConfigValue(
                "playback.aloysius.shouldReportRetriableContentErrorAsErrorEvent", true);
        mShouldAloysiusSonarNotificationReporter = newBooleanConfigValue(
                "playback.aloysius.shouldSonarNotificationReporter", true, ConfigType.SERVER);
        mShouldSyeAloysiusSonarNotificationReporter = newBooleanConfigValue(
                "playback.aloysius.shouldSyeSonarNotificationReporter", true, ConfigType.SERVER);
        mShouldReportSupportedAbiToAloysius = newBooleanConfigValue(
                "playback.aloysius.shouldReportSupportedAbiToAloysius", true);
        mShouldCheckConsecutiveStaleManifest = newBooleanConfigValue(
                "playback.aloysius.shouldCheckConsecutiveStaleManifest", true);
        // Default cap of 3 consecutive stale manifests.
        mConsecutiveStaleManifestCountCap = newIntConfigValue(
                "playback.aloysius.consecutiveStaleManifestCountCap", 3);
        mShouldSuppressSubsequentFatals = newBooleanConfigValue(
                "playback.aloysius.shouldSuppressSubsequentFatals", false);
        mShouldReportContextualMetadaOnRestart = newBooleanConfigValue(
                "playback.aloysius.shouldReportOnOpen", true);
        mShouldReportSessionId = newBooleanConfigValue("playback.aloysius.shouldReportSessionId_2", false);
        // The default is the listed MediaEventTypes, stored by their name(). The set holds strings
        // and the getter returns them unparsed, so a check must compare against the exact constant
        // name, and a misspelled configured entry simply never matches. A MediaEventType added
        // later is not part of this default unless it is added to this array.
        mSessionIdSupportedEventTypes = newSemicolonDelimitedStringSetConfigurationValue(
                "playback.aloysius.sessionIdSupportedEventTypes",
                new String[] {
                MediaEventType.Interaction.name(),
                MediaEventType.Playback.name(),
                MediaEventType.Remote.name(),
                MediaEventType.Content.name(),
                MediaEventType.Stall.name(),
                MediaEventType.TimedText.name(),
                MediaEventType.Track.name(),
                MediaEventType.Player.name(),
                MediaEventType.Error.name(),
                MediaEventType.Interface.name(),
                MediaEventType.Viewport.name(),
                MediaEventType.SonarNotification.name(),
                MediaEventType.CustomMetrics.name(),
                MediaEventType.Multiplayer.name(),
                MediaEventType.Trace.name(),
                MediaEventType.Upscaling.name(),
                MediaEventType.CustomMetadata.name()});
        mShouldMovePlayerAndRendererFieldsToPlayerEvent = newBooleanConfigValue(
                "playback.aloysius.shouldMovePlayerAndRendererFieldsToPlayerEvent_2", false);
        mViewportReporterEnabled = newBooleanConfigValue(
                "playback.aloysius.viewportReporterEnabled_3", true);
        mShouldReportFatalErrorViaDirectCall = newBooleanConfigValue(
                "playback.aloysius.shouldReportFatalErrorViaDirectCall", true);
        mFeatureFlagsReporterEnabled = newBooleanConfigValue(
                "playback.aloysius.featureFlagsReporterEnabled", true);
        mUseTitleIdAsContentIdForDeviceFulfillment = newBooleanConfigValue(
                "playback.aloysius.useTitleIdAsContentIdForDeviceFulfillment", true);
        mShouldReportDeviceFulfillmentInAVSM = newBooleanConfigValue(
                "playback.aloysius.shouldReportDeviceFulfillmentInAVSM", true);
        mShouldReportPlayerSdkSeek = newBooleanConfigValue(
                "playback.aloysius.shouldReportPlayerSdkSeek", false);
        mShouldReportUninitializedPlayerAsFatal = newBooleanConfigValue(
                "playback.aloysius.shouldReportUninitializedPlayerAsFatal", true);
        mShouldBootstrapAtAppStart = newBooleanConfigValue(
                "playback.aloysius.shouldBootstrapAtAppStart", false);
        mShouldRemoveUserWatchSessionIdAtUnload = newBooleanConfigValue(
                "playback.aloysius.shouldRemoveUserWatchSessionIdAtUnload", true);
        mShouldClearAllUserWatchSessionIdAtDestroy = newBooleanConfigValue(
                "playback.aloysius.shouldClearAllUserWatchSessionIdAtDestroy", false);
        mUpscalingReporterEnabled = newBooleanConfigValue(
                "playback.aloysius.upscalingReporterEnabled", true);
        mShouldUseAloysiusSdkReportingWeblab = newBooleanConfigValue(
                "playback.aloysius.shouldUseAloysiusSdkReportingWeblab", false, ConfigType.SERVER);
        mShouldGetAloysiusBootstrapResponseFromSdkWeblab = newBooleanConfigValue(
                "playback.aloysius.shouldGetAloysiusBootstrapResponseFromSdkWeblab", false, ConfigType.SERVER);
        // By default the Prod flag is false while the Beta and Debug flags are true. Each is read
        // by its own getter, and nothing here decides which environment applies.
        mShouldUpdateContextualMediaEventsProd = newBooleanConfigValue(
                "playback.aloysius.shouldUpdateContextualMediaEventsProd", false, ConfigType.SERVER);
        mShouldUpdateContextualMediaEventsBeta = newBooleanConfigValue(
                "playback.aloysius.shouldUpdateContextualMediaEventsBeta", true, ConfigType.SERVER);
        mShouldUpdateContextualMediaEventsDebug = newBooleanConfigValue(
                "playback.aloysius.shouldUpdateContextualMediaEventsDebug", true, ConfigType.SERVER);
        mShouldAllowWatchSessionIdReuse = newBooleanConfigValue(
                "playback.aloysius.shouldAllowWatchSessionIdReuse", true, ConfigType.SERVER);
        mShouldReportDeviceMetrics = newBooleanConfigValue(
                "playback.aloysius.shouldReportDeviceMetrics", true, ConfigType.SERVER);
    }

    /*
     * A cached value that reflect if in memory database should be used.
     */
    private final AtomicReference<Boolean> mShouldUseInMemoryMediaEventsDbCachedValue =
            new AtomicReference<>();

    /**
     * ConfigurationValue to indicate whether AloysiusDispatch is enabled or not
     */
    private final ConfigurationValue<Boolean> mAloysiusEnabled;
    /**
     * Config to understand if we want to send only Live data to Aloysius
     */
    private final ConfigurationValue<Boolean> mLiveContentOnly;

    /**
     * Defaults to false, so the old network MediaEvent serialization is off unless configured.
     */
    private final ConfigurationValue<Boolean> mOldNetworkMediaEventSerialization;

    /**
     * Config to restrict the number of media events send to Server in single dispatch batch
     */
    private final ConfigurationValue<Integer> mMaxRecordsToSendPerDispatch;

    /**
     * Config to restrict the number of media events fetched from database to be serialized at once
     */
    private final ConfigurationValue<Integer> mMaxEventsToSerializePerCall;

    /**
     * Config to restrict the number of media events fetched from database at startup for dispatch
     */
    private final ConfigurationValue<Integer> mMaxEventsToLoadAtBootstrap;

    /**
     * Feature Flagged configuration value to indicate whether DB should be deleted if it is oversized
     */
    private final ConfigurationValue<Boolean> mDeleteOversizeEventDB;

    /**
     * Config to restrict the number of media events allowed in the database
     */
    private final ConfigurationValue<Integer> mMaxRecordsAllowedInDB;

    /**
     * Config to restrict the number of media events from database to be loaded inside memory
     */
    private final ConfigurationValue<Integer> mMaxDBSearchSizeAtBootstrap;

    /**
     * Config to filter out instrumentation types reported to Aloysius
     */
    private final ConfigurationValue<Set<String>> mMediaEventTypeBlocklist;

    /**
     * Only sends weblab reports once per session
     */
    private final ConfigurationValue<Boolean> mSendWeblabEventOncePerSession;

    /**
     * Flag to force dropping of the entire db if a "Giant Row"
     * exception from sqlite limit is hit.
     */
    private final ConfigurationValue<Boolean> mShouldDropDatabaseOnGiantRow;

    /**
     * Flag to force dropping of the giant rows if "Giant Row"
     * exception from sqlite limit is hit. This is different from
     * mShouldDropDatabaseOnGiantRow because dropping rows
     * will try to preserve the data for small rows.
     */
    private final ConfigurationValue<Boolean> mShouldDropGiantRowsInsteadOfInserting;

    /*
     * Flag to control whether interaction state logic should be used.
     */
    private final ConfigurationValue<Boolean> mShouldUseInteractionStateLogic;

    /*
     * Max limit on variables in SQL query placeholders
     */
    private final ConfigurationValue<Integer> mSQLiteMaxVariableCount;

    /*
     * Should fragment information be added to the acquisition event
     */
    private final ConfigurationValue<Boolean> mShouldReportFragmentInformation;

    /*
     * Should delete the legacy media events database
     */
    private final ConfigurationValue<Boolean> mShouldClearLegacyMediaEventsDatabase;

    /**
     * Whether the legacy media events database has been cleared.
     */
    public final ConfigurationValue<Boolean> mIsLegacyMediaEventsDatabaseCleared;

    /*
     * Should suppress SQLite exceptions.
     */
    private final ConfigurationValue<Boolean> mSuppressSQLiteExceptionsInMediaDAO;

    /**
     * Minimum disk space required in MB to allow bootstrapping Aloysius DAO
     */
    private final ConfigurationValue<Integer> mMinDiskSpaceMegabytesRequiredForAloysius;

    /**
     * Indicate whether to drop events when there's insufficient disk space
     */
    private final ConfigurationValue<Boolean> mShouldDropAloysiusEventsOnInsufficientDiskSpace;

    //------------------------------------------------------
    // Feature Flags
    //------------------------------------------------------

    /*
     * Should use in memory media events database instead of file-based database
     */
    private final ConfigurationValue<Boolean> mShouldUseInMemoryMediaEventsDb;

    /*
     * Should use media events in-memory db based on the Weblab
     */
    private final ConfigurationValue<Boolean> mShouldUseInMemoryMediaEventsDbWeblab;
    /*
     * Report bootstrap info as error.
     */
    private final ConfigurationValue<Boolean> mReportBootstrapInfoAsErrors;
    /*
     * Report bootstrap info as diagnostics.
     */
    private final ConfigurationValue<Boolean> mReportBootstrapInfoAsDiagnostics;

    /*
     * Unify media event reporters.
     */
    private final ConfigurationValue<Boolean> mShouldUnifyMediaEventReporters;

    /*
     * Should report quality score from client
     */
    private final ConfigurationValue<Boolean> mShouldReportQualityScore;

    /**
     * Indicate if retriable manifest error should be reported
     */
    private final ConfigurationValue<Boolean> mShouldReportRetriableManifestError;

    /**
     * Indicate if use real display metrics for reporting.
     */
    private final ConfigurationValue<Boolean> mShouldUseRealDisplayMetricsForReporting;

    /**
     * Indicate if to enable aloysius events based on bootstrap result.
     */
    private final ConfigurationValue<Boolean> mShouldEnableAloysiusEventsByBootstrap;

    /**
     * Indicate if Aloysius should force dispatch events based on boostrap result.
     */
    private final ConfigurationValue<Boolean> mShouldForceDispatchAloysiusEventsByBootstrap;

    /**
     * Indicate if cap related information should be reported.
     */
    private final ConfigurationValue<Boolean> mShouldReportQualityCapInfo;

    /**
     * Indicate whether using simplified queries in SQLLiteAccess over MediaEvents
     */
    private final ConfigurationValue<Boolean> mShouldUseSimplifiedQueriesInSQLLiteDBQueries;

    /**
     * Indicates whether a retry to store the event should be retried when the insert/delete operations fail.
     */
    private final ConfigurationValue<Boolean> mShouldRetryOnDBFailures;

    /**
     * Indicates the number of times to retry the insert/delete operation on a failure while updating MediaEvent
     * to the local DB. Applicable only when #mShouldRetryOnDBFailures is set to 'true'.
     */
    private final ConfigurationValue<Integer> mNumTriesOnDBFailures;

    /**
     * Indicates the backoff time between the retries to the local database update when the insert/delete operations
     * fails. Applicable only when #mShouldRetryOnDBFailures is set to 'true'.
     */
    private final TimeConfigurationValue mBackoffTimeForRetriesOnDBFailures;

    /*
     * Front buffer threshold values.
     */
    private final TimeConfigurationValue mCriticalFrontBufferThresholdMillis;
    /**
     * Defaults to 10 seconds, twice the critical threshold's default.
     */
    private final TimeConfigurationValue mNormalFrontBufferThresholdMillis;

    /*
     * Flag to control swallowing fastGetCursorSize exception.
     */
    private final ConfigurationValue<Boolean> mShouldSwallowFastGetSizeCursorException;

    /**
     * Flag to control whether reporting a retriable content error as an error event to Aloysus
     */
    private final ConfigurationValue<Boolean> mShouldReportRetriableContentErrorAsErrorEvent;

    /**
     * Flag to control whether AloysisSonarReporter should be used
     */
    private final ConfigurationValue<Boolean> mShouldAloysiusSonarNotificationReporter;

    /**
     * Flag to control whether SYEAloysisSonarReporter should be used
     */
    private final ConfigurationValue<Boolean> mShouldSyeAloysiusSonarNotificationReporter;

    /**
     * Indicate if supported abi should be reported to Aloysius.
     */
    private final ConfigurationValue<Boolean> mShouldReportSupportedAbiToAloysius;

    /**
     * Indicate if consecutive stale manifest error should be checked when reporting quality events.
     */
    private final ConfigurationValue<Boolean> mShouldCheckConsecutiveStaleManifest;

    /**
     * Indicate the consecutive stale manifest count cap.
     */
    private final ConfigurationValue<Integer> mConsecutiveStaleManifestCountCap;

    /**
     * Indicate whether to stop sending more fatal errors
     */
    private final ConfigurationValue<Boolean> mShouldSuppressSubsequentFatals;

    /**
     * Indicates whether contextual metadata should be reported on restart
     */
    private final ConfigurationValue<Boolean> mShouldReportContextualMetadaOnRestart;

    /**
     * Indicates whether we want to send sessionId field on MediaEvents
     */
    private final ConfigurationValue<Boolean> mShouldReportSessionId;

    /**
     * Indicates which EventTypes to report with sessionId.
     */
    private final ConfigurationValue<Set<String>> mSessionIdSupportedEventTypes;

    /**
     * Change to move all Player and Renderer fields from Metadata to PlayerEvent
     */
    private final ConfigurationValue<Boolean> mShouldMovePlayerAndRendererFieldsToPlayerEvent;

    /* Config to enable the reporting of viewport events. */
    private final ConfigurationValue<Boolean> mViewportReporterEnabled;

    /* Config to control if direct reporting of fatal error is enabled. */
    private final ConfigurationValue<Boolean> mShouldReportFatalErrorViaDirectCall;

    /* Config to enable the reporting of feature flags. */
    private final ConfigurationValue<Boolean> mFeatureFlagsReporterEnabled;

    /**
     * Config to indicate whether we want to use titleId as contentId for
     * fulfillment value that is reported in device playback events.
     */
    private final ConfigurationValue<Boolean> mUseTitleIdAsContentIdForDeviceFulfillment;

    /**
     * Config to indicate whether we want to report device fulfillment in AVSM.
     */
    private final ConfigurationValue<Boolean> mShouldReportDeviceFulfillmentInAVSM;

    /**
     * Indicate if player SDK seeks should be reported to Aloysius.
     */
    private final ConfigurationValue<Boolean> mShouldReportPlayerSdkSeek;

    /**
     * Indicate if we want each uninitialized player being reported as  caught fatal error.
     */
    private final ConfigurationValue<Boolean> mShouldReportUninitializedPlayerAsFatal;

    /**
     * Indicate if aloysius service should bootstrap at App start
     */
    private final ConfigurationValue<Boolean> mShouldBootstrapAtAppStart;

    /**
     * Indicate if User WatchSession Id for current title should be removed at Unload
     */
    private final ConfigurationValue<Boolean> mShouldRemoveUserWatchSessionIdAtUnload;

    /**
     * Indicate if User WatchSession Ids should be cleared at destroy
     */
    private final ConfigurationValue<Boolean> mShouldClearAllUserWatchSessionIdAtDestroy;

    /**
     * Indicate if upscaling events should be reported
     */
    private final ConfigurationValue<Boolean> mUpscalingReporterEnabled;

    /**
     * Indicate if Aloysius:Sdk should be used to report data to Aloysius
     */
    private final ConfigurationValue<Boolean> mShouldUseAloysiusSdkReportingWeblab;

    /**
     * Indicate if Aloysius bootstrap Response is returned by Aloysius:Sdk
     */
    private final ConfigurationValue<Boolean> mShouldGetAloysiusBootstrapResponseFromSdkWeblab;

    /**
     * Indicate if contextual media events should be updated in Prod
     */
    private final ConfigurationValue<Boolean> mShouldUpdateContextualMediaEventsProd;

    /**
     * Indicate if contextual media events should be updated in Beta
     */
    private final ConfigurationValue<Boolean> mShouldUpdateContextualMediaEventsBeta;

    /**
     * Indicate if contextual media events should be updated in Debug
     */
    private final ConfigurationValue<Boolean> mShouldUpdateContextualMediaEventsDebug;

    /**
     * Indicate Aloysius should allow reusing WatchsessionIds already in Aloysius:Sdk's Storage
     */
    private final ConfigurationValue<Boolean> mShouldAllowWatchSessionIdReuse;

    /**
     * Indicate if device metrics should be reported in MediaEvent
     */
    private final ConfigurationValue<Boolean> mShouldReportDeviceMetrics;

    /**
     * @return Current status of AloysiusDispatch enabled or not
     */
    public boolean isAloysiusEnabled() {
        // getValue yields a Boolean that is unboxed here, so a null value would throw
        // NullPointerException. The same holds for every boolean and int getter in this class.
        return mAloysiusEnabled.getValue();
    }

    /**
     * @return Get the config to understand if we want to send only Live data to Aloysius or not, live is default
     */
    public boolean isLiveContentOnlyEnabled() {
        return mLiveContentOnly.getValue();
    }

    /**
     * @return Get the config to understand if we want to use the old network MediaEvent serialization
     */
    public boolean isOldNetworkMediaEventSerializationEnabled() {
        return mOldNetworkMediaEventSerialization.getValue();
    }

    /**
     * @return Get the config which restricts the number of media events fetched from database for dispatch
     */
    public int getMaxRecordsToSendPerDispatch() {
        return mMaxRecordsToSendPerDispatch.getValue();
    }

    /**
     * @return Get the config which restricts the number of media events fetched from database to be serialized
     */
    public int getMaxEventsToSerializePerCall() {
        return mMaxEventsToSerializePerCall.getValue();
    }

    /**
     * @return Get the config which restricts the number of media events fetched from database at startup for dispatch
     */
    public int getMaxEventsToLoadAtBootstrap() {
        return mMaxEventsToLoadAtBootstrap.getValue();
    }

    /**
     * @return Get the config to know if we want to delete the oversized media events DB or not
     */
    public boolean shouldDeleteOversizedEventDB() {
        return mDeleteOversizeEventDB.getValue();
    }

    /**
     * @return Get the config to know max no of media events we can allow into DB
     */
    public int getMaxRecordsAllowedInDB() {
        return mMaxRecordsAllowedInDB.getValue();
    }

    /**
     * @return Get the config which restricts the number of media events fetched from database to be loaded in memory
     */
    public int getMaxDBSearchSizeAtBootstrap() {
        return mMaxDBSearchSizeAtBootstrap.getValue();
    }

    /**
     * @return True if testing weblab report should be sent only once per session.
     */
    public boolean sendWeblabEventOncePerSession() {
        return mSendWeblabEventOncePerSession.getValue();
    }

    /**
     * @return MediaEventType filter/blacklist for events that should not be reported into aloysius stream
     */
    @Nonnull
    public Set<MediaEventType> getMediaEventTypeBlocklist() {
        // A new HashSet is built on every call, so each caller gets its own mutable copy and a
        // configuration change takes effect on the next call. Empty configuration yields an empty
        // set, never null.
        final Set<MediaEventType> blacklist = Sets.newHashSet();
        // Duplicate entries collapse to one element in the set.
        for (final String event : mMediaEventTypeBlocklist.getValue()) {
            try {
                // Enum.valueOf is case-sensitive and needs the exact constant name, so "Stall"
                // matches while "stall" or " Stall" does not.
                blacklist.add(Enum.valueOf(MediaEventType.class, event));
            } catch (IllegalArgumentException | NullPointerException ex) {
                // Unknown names (IllegalArgumentException) and null entries (NullPointerException)
                // are skipped silently, so one bad entry does not discard the rest of the list.
                continue;
            }
        }

        return blacklist;
    }

    /**
     * @return Whether the entire database should be dropped
     *  if a row reaches the giant row in sqlite configuration
     *  exception.
     */
    public boolean shouldDropDatabaseOnGiantRow() {
        return mShouldDropDatabaseOnGiantRow.getValue();
    }

    /**
     * @return If the 'Giant Row' exception occurs for insertion,
     * then proceed to insert the remaining rows.
     */
    public boolean shouldDropGiantRowsInsteadOfInserting() {
        return mShouldDropGiantRowsInsteadOfInserting.getValue();
    }

    /**
     * @return Whether interaction state logic should be used.
     */
    public boolean shouldUseInteractionStateLogic() {
        return mShouldUseInteractionStateLogic.getValue();
    }

    /**
     * @return Maximum number of variables to in use in SQLite Placeholders
     */
    public int getSQLiteMaxVariableCount() {
        return mSQLiteMaxVariableCount.getValue();
    }

    /**
     * @return True if the AcquisitionEvent should contain fragment information or not.
     */
    public boolean shouldReportFragmentInforamtion() {
        return mShouldReportFragmentInformation.getValue();
    }

    /**
     * @return True indicate if legacy media events database should be removed.
     */
    public boolean shouldClearLegacyMediaEventsDatabase() {
        return mShouldClearLegacyMediaEventsDatabase.getValue();
    }

    /**
     * @return Should suppress SQLite exception in MediaDAO.
     */
    public boolean shouldSuppressSQLiteExceptionsInMediaDAO() {
        return mSuppressSQLiteExceptionsInMediaDAO.getValue();
    }

    /**
     * @return Returns minimum disk space required in MB to allow bootstrapping Aloysius DAO
     */
    public int getMinDiskSpaceMegabytesRequiredForAloysius() {
        return mMinDiskSpaceMegabytesRequiredForAloysius.getValue();
    }

    /**
     * @return Should Aloysius events be dropped if disk space is insufficient.
     */
    public boolean shouldDropAloysiusEventsOnInsufficientDiskSpace() {
        return mShouldDropAloysiusEventsOnInsufficientDiskSpace.getValue();
    }

    /**
     * Despite the name, this reads the boolean configuration value, not a MobileWeblab.
     */
    private boolean isInMemoryMediaEventsDbEnabledByWebLab() {
        return mShouldUseInMemoryMediaEventsDbWeblab.getValue();
    }

    /**
     * The in-memory choice is made once per instance and then frozen. The first call computes the
     * weblab flag OR the plain flag and caches the result, and later calls return that cached
     * value even if either flag changes. So the media events database cannot switch between
     * in-memory and file-based mid-process. For example, if both flags are false at first and the
     * server later turns one on, this keeps returning false until the process restarts.
     */
    public boolean shouldUseInMemoryMediaEventsDb() {
        // Two threads can both see null here and both compute a value. That is harmless, because
        // the compareAndSet below lets only the first store succeed.
        if (mShouldUseInMemoryMediaEventsDbCachedValue.get() == null) {
            // we haven't cache the value, get it.
            final boolean shouldUseInMemoryDb = isInMemoryMediaEventsDbEnabledByWebLab()
                || mShouldUseInMemoryMediaEventsDb.getValue();
            // compareAndSet(null, ...) is used rather than set, so a thread that loses the race
            // cannot overwrite a value another caller may already have acted on.
            mShouldUseInMemoryMediaEventsDbCachedValue.compareAndSet(null, shouldUseInMemoryDb);
        }

        // Never null at this point, since this call or an earlier one stored a value and nothing
        // clears it. The field is re-read instead of returning the local, so every caller returns
        // the single stored winner even when its own computation differed.
        return mShouldUseInMemoryMediaEventsDbCachedValue.get();
    }

    /**
     * @return Report bootstrap info as error.
     */
    public boolean shouldReportBootstrapInfoAsErrors() {
        return mReportBootstrapInfoAsErrors.getValue();
    }

    /**
     * @return Report bootstrap info as diagnostics.
     */
    public boolean shouldReportBootstrapInfoAsDiagnostics() {
        return mReportBootstrapInfoAsDiagnostics.getValue();
    }

    /**
     * @return True indicate all player and renderer fields should be moved to PlayerEvent
     */
    public boolean shouldMovePlayerAndRendererFieldsToPlayerEvent() {
        return mShouldMovePlayerAndRendererFieldsToPlayerEvent.getValue();
    }

    /**
     * Indicate if should unify media event reporters
     *
     * @return True indicate if should unify media event reporters
     */
    public boolean shouldUnifyMediaEventReporters() {
        return mShouldUnifyMediaEventReporters.getValue();
    }

    /**
     * Indicate if should report quality score.
     *
     * @return whether should report quality score or not.
     */
    public boolean shouldReportQualityScore() {
        return mShouldReportQualityScore.getValue();
    }

    /**
     * Indicate if should report retriable manifest error.
     *
     * @return whether should report retriable manifest error or not.
     */
    public boolean shouldReportRetriableManifestError() {
        return mShouldReportRetriableManifestError.getValue();
    }

    /**
     * @return True indicate should use real display metrics for reporting
     */
    public boolean shouldUseRealDisplayMetricsForReporting() {
        return mShouldUseRealDisplayMetricsForReporting.getValue();
    }

    /**
     * @return True indicate AloysiusEvents should be enabled by bootstrap response
     */
    public boolean shouldEnableAloysiusEventsByBootstrap() {
        return mShouldEnableAloysiusEventsByBootstrap.getValue();
    }

    /**
     * @return True indicate Aloysius should dispatch events by bootstrap response
     */
    public boolean shouldForceDispatchAloysiusEventsByBootstrap() {
        return mShouldForceDispatchAloysiusEventsByBootstrap.getValue();
    }

    /**
     * @return True indicate cap related information should be reported in QualityEvent
     */
    public boolean shouldReportQualityCapInfo() {
        return mShouldReportQualityCapInfo.getValue();
    }

    /**
     * Indicates that simplified queries should be used in SQLLiteAccess over single fields in MediaEvents.
     */
    public boolean shouldUseSimplifiedQueriesInSQLLiteDBQueries() {
        return mShouldUseSimplifiedQueriesInSQLLiteDBQueries.getValue();
    }

    /**
     * @return True if we want to retry saving a MediaEvent when a SQLLiteException occurs. False otherwise.
     */
    public boolean getShouldRetryOnDBFailures() {
        return mShouldRetryOnDBFailures.getValue();
    }

    /**
     * @return The number of times we want to retry the insert/delete operation on a failure to save the MediaEvent.
     * This is applicable only if #getShouldRetryOnDBFailures returns true.
     */
    public int getNumTriesOnDBFailures() {
        return mNumTriesOnDBFailures.getValue();
    }

    /**
     * @return The backoff time between the subsequent attempts to save the MediaEvent.
     * This is applicable only if #getShouldRetryOnDBFailures returns true.
     */
    @Nonnull
    public TimeSpan getBackoffTimeForRetriesOnDBFailures() {
        // Returned as the TimeSpan itself with no unit conversion, unlike the front buffer
        // threshold getters below.
        return mBackoffTimeForRetriesOnDBFailures.getValue();
    }

    /**
     * @return the critical front buffer threshold in milliseconds.
     */
    public long getCriticalFrontBufferThresholdInMilliseconds() {
        // Converts the stored TimeSpan, so the 5 second default becomes 5000.
        return mCriticalFrontBufferThresholdMillis.getValue().getTotalMilliseconds();
    }

    /**
     *@return the normal front buffer threshold in milliseconds.
     */
    public long getNormalFrontBufferThresholdInMilliseconds() {
        // Converts the stored TimeSpan, so the 10 second default becomes 10000.
        return mNormalFrontBufferThresholdMillis.getValue().getTotalMilliseconds();
    }

    /**
     * @return Whether to swallow the fast CursorSizeException or not.
     */
    public boolean shouldSwallowFastGetSizeCursorException() {
        return mShouldSwallowFastGetSizeCursorException.getValue();
    }

    /**
     * @return Whether reporting a retriable content error as an error event to Aloysus.
     */
    public boolean shouldReportRetriableContentErrorAsErrorEvent() {
        return mShouldReportRetriableContentErrorAsErrorEvent.getValue();
    }

    /**
     * @return Whether AloysiusSonarReporter should be used.
     */
    public boolean shouldAloysiusSonarNotificationReporter() {
        return mShouldAloysiusSonarNotificationReporter.getValue();
    }

    /**
     * @return Whether SYEAloysusSonarReporter should be used.
     */
    public boolean shouldSyeAloysiusSonarNotificationReporter() {
        return mShouldSyeAloysiusSonarNotificationReporter.getValue();
    }

    /**
     * Indicate if supported abi should be reported to Aloysius
     *
     * @return True indicate if supported abi should be reported to Aloysius
     */
    public boolean shouldReportSupportedAbiToAloysius() {
        return mShouldReportSupportedAbiToAloysius.getValue();
    }

    /**
     * @return True if we want to report a MediaEvent's sessionId field, false otherwise.
     */
    public boolean shouldReportSessionId() {
        return mShouldReportSessionId.getValue();
    }

    /**
     * @return MediaEventTypes which should have SessionId reported.
     */
    public Set<String> getSessionIdSupportedEventTypes() {
        // Returns raw strings, not MediaEventType values; unlike getMediaEventTypeBlocklist,
        // nothing here drops names that match no constant.
        return mSessionIdSupportedEventTypes.getValue();
    }

    /**
     * @return True indicate the current viewport status should be reported.
     *         False otherwise.
     */
    public boolean viewportReporterEnabled() {
        return mViewportReporterEnabled.getValue();
    }

    /**
     * Indicate if direct reporting of fatal error is enabled.
     *
     * @return Whether to report fatal error directly.
     */
    public boolean shouldReportFatalErrorViaDirectCall() {
        return mShouldReportFatalErrorViaDirectCall.getValue();
    }

    /**
     * If reporting the currently activated feature flags is enabled or not.
     *
     * @return Whether to report active feature flags.
     */
    public boolean featureFlagsReporterEnabled() {
        return mFeatureFlagsReporterEnabled.getValue();
    }

    /**
     * @return True indicate if consecutive stale manifest error should be checked when reporting quality events.
     */
    public boolean shouldCheckConsecutiveStaleManifest() {
        return mShouldCheckConsecutiveStaleManifest.getValue();
    }

    /**
     * @return Indicate the consecutive stale manifest count cap.
     */
    public int getConsecutiveStaleManifestCountCap() {
        // Default 3; returned as configured, with no lower or upper bound applied here.
        return mConsecutiveStaleManifestCountCap.getValue();
    }

    /**
     * @return True indicate titleId should be used as contentID for device
     * playbacks.
     */
    public boolean useTitleIdAsContentIdForDeviceFulfillment() {
        return mUseTitleIdAsContentIdForDeviceFulfillment.getValue();
    }

    /**
     * @return True indicate device fulfillment should be reported in AVSM.
     */
    public boolean shouldReportDeviceFulfillmentInAVSM() {
        return mShouldReportDeviceFulfillmentInAVSM.getValue();
    }

   /**
     * Indicate if Aloysius should stop sending more fatal errors
     *
     * @return True indicate it should stop
     */
    public boolean shouldSuppressSubsequentFatals() {
        return mShouldSuppressSubsequentFatals.getValue();
    }

   /**
    * @return True indicates Player SDK Seeks should be reported.
    *         False otherwise.
    */
    public boolean shouldReportPlayerSdkSeek() {
        return mShouldReportPlayerSdkSeek.getValue();
    }

    /**
     * Indicates if we want to report contextual metadata on restart.
     *
     * @return True indicates we should report contextual metadata, false otherwise.
     */
    public boolean shouldReportContextualMetadataOnRestart() {
        return mShouldReportContextualMetadaOnRestart.getValue();
    }

    /**
     * If should report uninitialized player as caught fatal error.
     *
     * @return True indicate if each uninitialized player should be reported as caught fatal error
     */
    public boolean shouldReportUninitializedPlayerAsFatal() {
        return mShouldReportUninitializedPlayerAsFatal.getValue();
    }

    /**
     * @return True indicate if aloysius service should bootstrap at App start
     */
    public boolean shouldBootstrapAtAppStart() {
        return mShouldBootstrapAtAppStart.getValue();
    }

    /**
     * @return True indicate if User WatchSession Id for current title should be removed at Unload
     */
    public boolean shouldRemoveUserWatchSessionIdAtUnload() {
        return mShouldRemoveUserWatchSessionIdAtUnload.getValue();
    }

    /**
     * @return True indicate if User WatchSession Ids should be cleared at destroy
     */
    public boolean shouldClearAllUserWatchSessionIdAtDestroy() {
        return mShouldClearAllUserWatchSessionIdAtDestroy.getValue();
    }

    /**
     * @return Should upscaling events be reported
     */
    public boolean upscalingReporterEnabled() {
        return mUpscalingReporterEnabled.getValue();
    }

    /**
     * @return True if Aloysius:Sdk should be used to report data to Aloysius, false otherwise
     */
    public boolean shouldUseAloysiusSdkReporting() {
        // Reads only the configuration flag whose name ends in Weblab; there is no MobileWeblab
        // lookup here.
        return mShouldUseAloysiusSdkReportingWeblab.getValue();
    }

    /**
     * @return True if Aloysius bootstrap Response is returned by Aloysius:Sdk
     */
    public boolean shouldGetAloysiusBootstrapResponseFromSdk() {
        // This one decides from the live weblab rather than from a configuration value, and it
        // looks the weblab up again on every call without caching. If the weblab is absent from
        // the registry the result is false.
        final MobileWeblab weblab = PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_GET_ALOYSIUS_BOOTSTRAP_RESPONSE_FROM_SDK_1340667");
        // Any treatment other than C gives true, so adding a new treatment turns this on for it.
        return (weblab != null && weblab.getCurrentTreatment() != WeblabTreatment.C);
    }

    /**
     * @return True if contextual media events should be updated in Prod environment.
     *         False otherwise.
     */
    public boolean getShouldUpdateContextualMediaEventsProd() {
        return mShouldUpdateContextualMediaEventsProd.getValue();
    }

    /**
     * @return True if contextual media events should be updated in Beta environment.
     *         False otherwise.
     */
    public boolean getShouldUpdateContextualMediaEventsBeta() {
        return mShouldUpdateContextualMediaEventsBeta.getValue();
    }

    /**
     * @return True if contextual media events should be updated in Debug environment.
     *         False otherwise.
     */
    public boolean getShouldUpdateContextualMediaEventsDebug() {
        return mShouldUpdateContextualMediaEventsDebug.getValue();
    }

    /**
     * @return true if we are going to allow reusing WatchSessionIds already in Aloysius:Sdk's Storage
     */
    public boolean shouldAllowWatchSessionIdReuse() {
        return mShouldAllowWatchSessionIdReuse.getValue();
    }

    /**
     * @return true if we are going to report device metrics in the mobile app.
     */
    public boolean shouldReportDeviceMetrics() {
        return mShouldReportDeviceMetrics.getValue();
    }
}
