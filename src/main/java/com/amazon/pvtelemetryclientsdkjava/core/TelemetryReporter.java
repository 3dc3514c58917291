package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.network.TelemetryBootstrapResponse;
import com.amazon.pvtelemetryclientsdkjava.config.TelemetryEmitterSettings;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.amazon.pvtelemetryclientsdkjava.types.aloysius.AloysiusEvent;
import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.DetailPageUiPlacement;
import com.amazon.pvtelemetryclientsdkjava.types.rover.IntentToken;
import com.amazon.pvtelemetryclientsdkjava.types.rover.PageUiPlacement;
import com.amazon.pvtelemetryclientsdkjava.types.rover.TitleCardUiItem;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiPlacement;
import com.amazon.pvtelemetryclientsdkjava.types.rover.fault.CrashReportIncident;
import com.amazon.pvtelemetryclientsdkjava.types.rover.fault.RoverFaultEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.impression.GranularReport;
import com.amazon.pvtelemetryclientsdkjava.types.rover.impression.ImpressionStep;
import com.amazon.pvtelemetryclientsdkjava.types.rover.impression.RoverImpressionEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.ApplicationLifecycleEntity;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.EndLifecycleTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.InitLifecycleTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.IntentEndLifecycleTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.IntentStartLifecycleTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.LoadTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.PlaybackLifecycleEntity;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.RoverLifecycleEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.SurfaceLifecycleTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.VisibilityTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.BatteryLife;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.ChargingStatus;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.CpuUtilization;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.MemoryScope;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.MemoryUtilization;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.ResourceUsageCollector;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.RoverResourceUsageEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.StorageType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.StorageUtilization;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.ThermalState;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.CustomerListOperation;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.CustomerListType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.CustomerListUiIntent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PageHighlightType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PageHighlightUiIntent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PageModalUiIntent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PageNavigateUiIntent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PlaybackControlType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PlaybackUiIntent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.RoverUiActionEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiAction;
import com.amazon.pvtelemetryclientsdkjava.util.AsyncExecutor;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reporter holding one TelemetryLifecycle, through which all events are stored and flushed.
 * getInstance/shutdown manage a process-wide instance under LOCK, while the public constructor
 * builds an independent reporter that is never registered there.
 */
public class TelemetryReporter {
    private static final Object LOCK = new Object();
    /**
     * Volatile so the unlocked reads in getInstance and shutdown see a fully constructed reporter
     * or null.
     */
    private static volatile TelemetryReporter instance = null;
    private static volatile boolean isShutdown = false;

    private final TelemetryLifecycle lifecycle;
    private final String endpoint;
    /**
     * Not final: cleanupResourceUsageCollector nulls it and the getter recreates it on demand.
     */
    private ResourceUsageCollector resourceUsageCollector;

    /**
     * Get the ResourceUsageCollector instance per TelemetryReporter instance.
     */
    public ResourceUsageCollector getResourceUsageCollector() {
        // After cleanup sets the field to null, the next call builds a new collector bound to this
        // same reporter.
        if (resourceUsageCollector == null) {
            resourceUsageCollector = new ResourceUsageCollector(this);
        }
        return resourceUsageCollector;
    }

    /**
     * Uses the default endpoint, no emitter settings and a null storage path. The tmpdir default
     * is applied only in getInstance.
     */
    public TelemetryReporter(TelemetryContextualEventsBuilder contextualEventsBuilder) {
        this(contextualEventsBuilder, null, null, null);
    }

    private TelemetryReporter(TelemetryContextualEventsBuilder contextualEventsBuilder, String endpoint, TelemetryEmitterSettings telemetryEmitterSettings, String storagePath) {
        // A null endpoint falls back to the built-in default host. The resolved value is what
        // getDiagnosticContext reports.
        this.endpoint = (endpoint == null) ? "events-gateway.example" : endpoint;
        // A null builder is replaced with DefaultTelemetryContextualEventsBuilder, so the
        // lifecycle always gets a builder.
        this.lifecycle = new TelemetryLifecycle(this.endpoint, contextualEventsBuilder == null ? new DefaultTelemetryContextualEventsBuilder() : contextualEventsBuilder, telemetryEmitterSettings, storagePath);
        // Created eagerly; the getter's lazy path only matters after cleanup.
        this.resourceUsageCollector = new ResourceUsageCollector(this);
    }

    /**
     * Idempotent: once the field is null, later calls do nothing.
     */
    private void cleanupResourceUsageCollector() {
        if (resourceUsageCollector != null) {
            resourceUsageCollector.cleanup();
            resourceUsageCollector = null;
            System.out.println("[TelemetryReporter] ResourceUsageCollector cleaned up");
        }
    }

    public static TelemetryReporter getInstance() {
        return getInstance(null, null, null, null);
    }

    public static TelemetryReporter getInstance(String storagePath) {
        return getInstance(null, null, null, storagePath);
    }

    public static TelemetryReporter getInstance(String endpoint, TelemetryEmitterSettings telemetryEmitterSettings) {
        return getInstance(null, endpoint, telemetryEmitterSettings, null);
    }

    public static TelemetryReporter getInstance(TelemetryContextualEventsBuilder contextualEventsBuilder) {
        return getInstance(contextualEventsBuilder, null, null, null);
    }


    /**
     * Arguments only matter on the call that creates the instance. Once one exists, every overload
     * returns it unchanged and ignores what was passed.
     */
    public static TelemetryReporter getInstance(TelemetryContextualEventsBuilder contextualEventsBuilder, String endpoint, TelemetryEmitterSettings telemetryEmitterSettings, String storagePath) {
        // Any getInstance call clears the shutdown flag, so a later shutdown() is not treated as
        // already done.
        if (isShutdown) {
            isShutdown = false;
        }

        // Double-checked creation: the volatile read avoids locking once the instance exists, and
        // the second check stops two racing callers from both constructing one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    String resolvedStoragePath = storagePath;
                    if (resolvedStoragePath == null) {
                        // A null storage path defaults to a file under the JVM temp directory,
                        // e.g. tmpdir "/tmp" gives "/tmp/telemetry/events.db". The public
                        // constructor skips this step and passes null through.
                        resolvedStoragePath = System.getProperty("java.io.tmpdir") + "/telemetry/events.db";
                    }

                    instance = new TelemetryReporter(contextualEventsBuilder, endpoint, telemetryEmitterSettings, resolvedStoragePath);
                }
            }
        }
        return instance;
    }

    public static ListenableFuture<Void> shutdown() {
        // This is an unlocked fast path for the common no-op case. The same test is repeated under
        // LOCK because another thread may have started shutdown in between.
        if (instance == null || isShutdown) {
            return Futures.immediateFuture(null);
        }

        synchronized (LOCK) {
            if (instance == null || isShutdown) {
                return Futures.immediateFuture(null);
            }

            // The flag is set before the flush starts. A second shutdown() arriving while the
            // flush runs returns a completed future instead of flushing again.
            isShutdown = true;

            // The collector is released before the flush is requested. It is gone even if the
            // flush later fails.
            instance.cleanupResourceUsageCollector();

            // The instance field is cleared only when the flush succeeds, because
            // Futures.transform runs this function on success alone. If the flush fails, the
            // returned future fails and the old reporter stays registered, with isShutdown still
            // true.
            return Futures.transform(
                    instance.flush(),
                    result -> {
                        // This runs on whichever thread completes the flush (directExecutor),
                        // outside the enclosing synchronized block, so it takes LOCK again before
                        // clearing the singleton.
                        synchronized (LOCK) {
                            instance = null;
                        }
                        return null;
                    },
                    MoreExecutors.directExecutor()
            );
        }
    }

    /**
     * The old instance's flush is started but not waited for, and both callbacks ignore its
     * outcome. The singleton is cleared at once, so the next getInstance builds a fresh reporter
     * while the old flush may still be running.
     */
    public static void resetInstanceForTesting() {
        synchronized (LOCK) {
            if (instance != null) {
                instance.cleanupResourceUsageCollector();

                Futures.addCallback(
                        instance.flush(),
                        new FutureCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer result) {
                            }

                            @Override
                            public void onFailure(Throwable t) {
                            }
                        },
                        MoreExecutors.directExecutor()
                );

                instance = null;
            }
            // Cleared even when no instance existed, so tests always start from a non-shutdown
            // state.
            isShutdown = false;
        }
    }

    /**
     * Handle crash events with immediate execution to prevent data loss.
     */
    private void handleCriticalEvent(PVEvent event) {
        // Crash events bypass reportEvent and use the lifecycle's critical path. Any exception
        // there, not just storage errors, falls back to writing a file.
        try {
            lifecycle.reportCriticalEvent(event);
        } catch (Exception e) {
            System.err.println("[TelemetryReporter] ERROR: Failed to store crash event: " + e.getMessage());
            emergencyStoreCrashEvent(event);
        }
    }

    /**
     * Emergency backup for crash events when normal storage fails.
     */
    private void emergencyStoreCrashEvent(PVEvent event) {
        try {
            // The file holds only the event's toString() text, not the form the lifecycle would
            // store.
            String crashData = event.toString();

            String tmpDir = System.getProperty("java.io.tmpdir");
            // The file name is keyed only by the current millisecond, e.g.
            // "emergency_crash_<millis>.txt". FileWriter truncates an existing file, so two
            // crashes stored in the same millisecond leave only the later one.
            File emergencyFile = new File(tmpDir, "emergency_crash_" + System.currentTimeMillis() + ".txt");

            try (FileWriter writer = new FileWriter(emergencyFile)) {
                writer.write(crashData);
                writer.flush();
            }

            System.err.println("[TelemetryReporter] Emergency crash data stored: " + emergencyFile.getPath());

        } catch (Exception e) {
            System.err.println("[TelemetryReporter] CRITICAL: All crash storage methods failed: " + e.getMessage());
        }
    }

    /**
     * Attempt immediate flush for crash events to prioritize data transmission.
     */
    private void attemptImmediateFlush(PVEvent event) {
        // Use a separate thread to attempt immediate flush without blocking crash handling
        try {
            // The flush runs on an AsyncExecutor thread so the crashing caller is not blocked.
            // Waiting at most 500 ms bounds how long that worker is held. A timeout, failure or
            // interrupt is only logged, and the timed get does not cancel the flush itself.
            AsyncExecutor.getInstance().submit(() -> {
                try {
                    ListenableFuture<Integer> flushFuture = flush();
                    flushFuture.get(500, TimeUnit.MILLISECONDS);
                    System.out.println("[TelemetryReporter] Crash event sent immediately");
                } catch (Exception e) {
                    System.err.println("[TelemetryReporter] Immediate flush failed (expected): " + e.getMessage());
                }
                // The explicit Void return makes this lambda a value-returning task rather than a
                // Runnable.
                return (Void) null;
            });
        } catch (Exception e) {
        }
    }

    public void reportAloysiusEvent(AloysiusEvent event) {
        reportEvent(event);
    }

    public void reportClickstreamEvent(ClickstreamEvent event) {
        reportEvent(event);
    }




    @Deprecated
    public void reportApplicationLoadState(ApplicationLoadState applicationLoadState,
                                           TelemetryTime telemetryTime) {
            reportEvent(new ApplicationLoadStateEvent(applicationLoadState, telemetryTime));
    }

    @Deprecated
    public void reportApplicationVisibilityState(ApplicationVisibilityState applicationVisibilityState,
                                                 TelemetryTime telemetryTime) {
        reportEvent(new ApplicationVisibilityStateEvent(applicationVisibilityState, telemetryTime));
    }

    @Deprecated
    public void reportCrash(ApplicationComponentType applicationComponentType,
                            String applicationComponentSubType,
                            TelemetryTime telemetryTime,
                            List<String> stackTrace,
                            String crashData) {
        reportEvent(new CrashReportEvent(
                applicationComponentType,
                applicationComponentSubType,
                telemetryTime,
                stackTrace,
                crashData));
        // The returned flush future is discarded. This legacy path stores through reportEvent,
        // without the critical-event path or file backup of the newer reportCrash.
        flush();
    }

    @Deprecated
    public void reportCrash(ApplicationComponentType applicationComponentType,
                            String applicationComponentSubType,
                            TelemetryTime telemetryTime,
                            String crashData, String details) {
        reportEvent(new CrashReportEvent(
                applicationComponentType,
                applicationComponentSubType,
                telemetryTime,
                crashData, details));
        // Same as the overload above: the flush is fire-and-forget.
        flush();
    }


    @Deprecated
    public void reportListEditAction(TelemetryTime telemetryTime,
                                     ListType listType,
                                     ListAction listAction,
                                     String id,
                                     String index,
                                     PageContext pageContext) {

        reportEvent(new ListEditActionEvent(
                telemetryTime,
                listType,
                listAction,
                id,
                index,
                pageContext));
    }

    @Deprecated
    public void reportPlaybackLifecycleInit(TelemetryTime telemetryTime,
                                            String playerId,
                                            String titleId,
                                            PageContext pageContext,
                                            String paybackSessionId) {

        // Only a warning: a null or blank playerId is still sent in the event. The same rule holds
        // in the other legacy playback methods.
        if (playerId == null || playerId.trim().isEmpty()) {
            System.err.println("Warning: playerId is null or empty in reportPlaybackLifecycleInit call");
        }

        reportEvent(new PlaybackLifecycleInitEvent(
                telemetryTime,
                playerId,
                titleId,
                pageContext,
                paybackSessionId));
    }

    @Deprecated
    public void reportPlaybackLifecycleEnd(TelemetryTime telemetryTime,
                                           String playerId) {

        if (playerId == null || playerId.trim().isEmpty()) {
            System.err.println("Warning: playerId is null or empty in reportPlaybackLifecycleEnd call");
        }

        reportEvent(new PlaybackLifecycleEndEvent(
                telemetryTime, playerId));
    }

    @Deprecated
    public void reportPlaybackIntentStart(TelemetryTime telemetryTime,
                                          String playerId,
                                          Boolean autoPlay,
                                          PageContext pageContext,
                                          InputType inputType) {

        if (playerId == null || playerId.trim().isEmpty()) {
            System.err.println("Warning: playerId is null or empty in reportPlaybackIntentStart call");
        }

        reportEvent(new PlaybackIntentStartEvent(
                telemetryTime,
                playerId,
                autoPlay,
                pageContext,
                inputType));
    }

    @Deprecated
    public void reportPlaybackIntentEnd(TelemetryTime telemetryTime,
                                        String playerId,
                                        PageContext pageContext) {

        if (playerId == null || playerId.trim().isEmpty()) {
            System.err.println("Warning: playerId is null or empty in reportPlaybackIntentEnd call");
        }

        reportEvent(new PlaybackIntentEndEvent(
                telemetryTime,
                playerId,
                pageContext));
    }

    @Deprecated
    public void reportPlaybackSurfaceVisibility(TelemetryTime telemetryTime,
                                                String playerId,
                                                SurfaceVisibilityState playbackSurfaceVisibilityState,
                                                PageContext pageContext) {

        if (playerId == null || playerId.trim().isEmpty()) {
            System.err.println("Warning: playerId is null or empty in reportPlaybackSurfaceVisibility call");
        }

        reportEvent(new PlaybackSurfaceVisibilityEvent(
                telemetryTime,
                playerId,
                playbackSurfaceVisibilityState,
                pageContext));
    }



    @Deprecated
    public void reportPageLoadState(TelemetryTime telemetryTime, PageLoadState pageLoadState, PageContext pageContext) {
        reportEvent(new PageLoadStateEvent(
                telemetryTime,
                pageLoadState,
                pageContext));
    }

    /**
     * API call tracing helper - logs API call details for debugging
     */
    private void logRoverApiCall(String apiName, String details) {
        System.out.println("[RoverAPI] " + apiName + " called - " + details);
    }

    /**
     * Helper to format UiPlacement for logging
     */
    private String formatPlacementForLog(UiPlacement placement) {
        // A null placement logs as "null". Subtypes other than the two handled below log only
        // their simple class name.
        if (placement == null) return "null";

        if (placement instanceof PageUiPlacement) {
            PageUiPlacement pagePlacement = (PageUiPlacement) placement;
            return String.format("Page(type=%s, subType=%s, refMarker=%s)",
                    pagePlacement.getPageType(),
                    pagePlacement.getPageSubType(),
                    pagePlacement.getRefMarker());
        } else if (placement instanceof DetailPageUiPlacement) {
            DetailPageUiPlacement detailPlacement = (DetailPageUiPlacement) placement;
            return String.format("DetailPage(titleId=%s)", detailPlacement.getTitleId());
        }

        return placement.getClass().getSimpleName();
    }

    /**
     * Helper to format TitleCardUiItem for logging
     */
    private String formatTitleCardForLog(TitleCardUiItem titleCard) {
        if (titleCard == null) return "null";

        // Row and column are printed together as "slot=row,col".
        return String.format("TitleCard(type=%s, titleId=%s, carousel=%s, slot=%d,%d)",
                titleCard.getCardType(),
                titleCard.getTitleId(),
                titleCard.getCarouselName(),
                titleCard.getSlotRow(),
                titleCard.getSlotCol());
    }

    /**
     * Helper to format IntentToken for logging
     */
    private String formatIntentTokenForLog(IntentToken token) {
        if (token == null) return "null";

        // getTokenId() must be non-null and at least 8 characters long, or substring throws. The
        // report call then fails before any event is sent.
        return String.format("IntentToken(id=%s, timestamp=%d)",
                token.getTokenId().substring(0, 8) + "...", // Show first 8 chars only
                token.getTimestamp());
    }

    /**
     * Report a user intent to navigate between Rover Pages.
     * This API function will generate an IntentToken to be returned,
     * which should be used to correlate the following page impression
     * events related to this page navigation.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * IntentToken token = reportPageNavigationIntent(interaction, uiAction, from, to);
     * </pre>
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param fromPlacement Rover Page UI Placement of the user intent (navigation source)
     * @param toPlacement Rover Page UI Placement of the expected following impression (navigation destination)
     * @return Rover PageNavigationIntent IntentToken
     */

    public IntentToken reportPageNavigationIntent(
            TelemetryTime interactionInfo,
            UiAction uiAction,
            UiPlacement fromPlacement,
            UiPlacement toPlacement) {

        // A fresh token is created per call and returned so the caller can pass it to the
        // following impression reports.
        IntentToken intentToken = new IntentToken();
        logRoverApiCall("reportPageNavigationIntent",
                String.format("from=%s, to=%s, token=%s",
                        formatPlacementForLog(fromPlacement),
                        formatPlacementForLog(toPlacement),
                        formatIntentTokenForLog(intentToken)));

        // Wrap toPlacement in a UiIntent
        PageNavigateUiIntent uiIntent = new PageNavigateUiIntent(toPlacement);

        // The customer flag slot is fixed true here. reportPageModalIntent and
        // reportPlaybackStartIntent pass their isCustomer argument in the same position.
        RoverUiActionEvent roverUiActionEvent = new RoverUiActionEvent(
                interactionInfo,
                true,
                uiAction,
                Collections.singletonList(uiIntent),
                fromPlacement);

        reportEvent(roverUiActionEvent);
        return intentToken;
    }

    /**
     * Report a user intent brought about by highlighting a Title Card Item on a Rover Page.
     * This API function will generate an IntentToken to be returned,
     * which should be used to correlate the following UI impression
     * events related to this card interaction.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * IntentToken token = reportHighlightCardIntent(interaction, uiAction, highlightType, card, pageUi);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param highlightType Type of highlighting action (and/or input type)
     * @param titleCard Title Card Item to expect a following impression on
     * @param pageUi Parent Page Details of the destination card item
     * @return Rover HighlightCardIntent IntentToken
     */

    public IntentToken reportHighlightCardIntent(
            TelemetryTime interactionInfo,
            UiAction uiAction,
            PageHighlightType highlightType,
            TitleCardUiItem titleCard,
            UiPlacement pageUi) {

        IntentToken intentToken = new IntentToken();
        logRoverApiCall("reportHighlightCardIntent",
                String.format("highlightType=%s, card=%s, placement=%s, token=%s",
                        highlightType,
                        formatTitleCardForLog(titleCard),
                        formatPlacementForLog(pageUi),
                        formatIntentTokenForLog(intentToken)));

        // Create a title card UI intent
        PageHighlightUiIntent uiIntent = new PageHighlightUiIntent(highlightType, titleCard);

        RoverUiActionEvent roverUiActionEvent = new RoverUiActionEvent(
                interactionInfo,
                true,
                uiAction,
                Collections.singletonList(uiIntent),
                pageUi);

        reportEvent(roverUiActionEvent);

        return intentToken;
    }

    /**
     * Report a user intent brought about by activating a button to display a Page Modal component.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPageModalIntent(interaction, uiAction, isCustomer, modalType, pageUi);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param isCustomer True if initiated by customer, or False if automatically initiated
     * @param modalType Page Modal Component UI type (how the entry into the modal is triggered)
     * @param pageUi Parent Page Details of the triggered Page Modal
     */
    public void reportPageModalIntent(
            TelemetryTime interactionInfo,
            UiAction uiAction,
            boolean isCustomer,
            String modalType,
            UiPlacement pageUi) {

        logRoverApiCall("reportPageModalIntent",
                String.format("modalType=%s, customer=%b, placement=%s",
                        modalType,
                        isCustomer,
                        formatPlacementForLog(pageUi)));

        // Create a page modal UI intent
        PageModalUiIntent uiIntent = new PageModalUiIntent(modalType);

        RoverUiActionEvent roverUiActionEvent = new RoverUiActionEvent(
                interactionInfo,
                isCustomer,
                uiAction,
                Collections.singletonList(uiIntent),
                pageUi);

        reportEvent(roverUiActionEvent);
    }

    /**
     * Report a user intent to enter playback mode from a Title Card Item impression or Detail Page button.
     * This API function will generate an IntentToken to be returned,
     * which should be used to correlate the following UI impression
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * IntentToken token = reportPlaybackStartIntent(interaction, uiAction, isCustomer, playheadMs, pageSurface);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param isCustomer True if initiated by customer, or False if automatically initiated
     * @param playheadMs The initial playhead position, in milliseconds
     * @param pageSurface UI Surface of the card or button to enter playback mode
     * @return Rover PlaybackStartIntent IntentToken
     */
    public IntentToken reportPlaybackStartIntent(
            TelemetryTime interactionInfo,
            UiAction uiAction,
            boolean isCustomer,
            Long playheadMs,
            UiPlacement pageSurface) {

        IntentToken intentToken = new IntentToken();
        logRoverApiCall("reportPlaybackStartIntent",
                String.format("customer=%b, playhead=%s, placement=%s, token=%s",
                        isCustomer, playheadMs,
                        formatPlacementForLog(pageSurface),
                        formatIntentTokenForLog(intentToken)));

        // Create a playback UI intent
        PlaybackUiIntent playbackUi = new PlaybackUiIntent(PlaybackControlType.Play, playheadMs);

        RoverUiActionEvent roverUiActionEvent = new RoverUiActionEvent(
                interactionInfo,
                isCustomer,
                uiAction,
                Collections.singletonList(playbackUi),
                pageSurface);

        reportEvent(roverUiActionEvent);

        return intentToken;
    }

    /**
     * Report a user intent to add an entity to a list,
     * brought about by a selection event or activating a button.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportAddToListIntent(interaction, uiAction, listType, listName, entityId, pageUi);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param listType Type ID of the List associated with this event
     * @param listName Display Name of the List associated with this event
     * @param entityId Unique ID of the entity to be added
     * @param pageUi UI Surface of the card or button to initiate action
     */
    public void reportAddToListIntent(
            TelemetryTime interactionInfo,
            UiAction uiAction,
            CustomerListType listType,
            String listName,
            String entityId,
            UiPlacement pageUi) {

        logRoverApiCall("reportAddToListIntent",
                String.format("listType=%s, listName=%s, titleId=%s, placement=%s",
                        listType, listName, entityId,
                        formatPlacementForLog(pageUi)));

        // Create a customer list UI intent
        CustomerListUiIntent uiIntent = new CustomerListUiIntent(
                listType,
                CustomerListOperation.Add,
                listName,
                entityId);

        RoverUiActionEvent roverUiActionEvent = new RoverUiActionEvent(
                interactionInfo,
                true,
                uiAction,
                Collections.singletonList(uiIntent),
                pageUi);

        reportEvent(roverUiActionEvent);
    }

    /**
     * Report a user intent to remove an entity from a list,
     * brought about by a selection event or activating a button.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportRemoveFromListIntent(interaction, uiAction, listType, listName, entityId, pageUi);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param listType Type ID of the List associated with this event
     * @param listName Display Name of the List associated with this event
     * @param entityId Unique ID of the entity to be removed
     * @param pageUi UI Surface of the card or button to initiate action
     */
    public void reportRemoveFromListIntent(
            TelemetryTime interactionInfo,
            UiAction uiAction,
            CustomerListType listType,
            String listName,
            String entityId,
            UiPlacement pageUi) {

        logRoverApiCall("reportRemoveFromListIntent",
                String.format("listType=%s, listName=%s, titleId=%s, placement=%s",
                        listType, listName, entityId,
                        formatPlacementForLog(pageUi)));

        // Create a customer list UI intent
        CustomerListUiIntent uiIntent = new CustomerListUiIntent(
                listType,
                CustomerListOperation.Remove,
                listName,
                entityId);

        RoverUiActionEvent roverUiActionEvent = new RoverUiActionEvent(
                interactionInfo,
                true,
                uiAction,
                Collections.singletonList(uiIntent),
                pageUi);

        reportEvent(roverUiActionEvent);
    }

    /**
     * Report a background request to cache a Rover Page.
     * This event does not generate an IntentToken.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPageCacheStart(interactionInfo, pageUi);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param pageUi UI Surface of the page to be cached
     */
    public void reportPageCacheStart(
            TelemetryTime interactionInfo,
            UiPlacement pageUi) {

        logRoverApiCall("reportPageCacheStart",
                String.format("page=%s", formatPlacementForLog(pageUi)));

        // Create a page impression
        GranularReport report = new GranularReport(ImpressionStep.Loading);
        // UiPlacement is used as a UiComponent. The singleton list is immutable, and a null pageUi
        // gives a one-element list holding null.
        List<UiComponent> componentList = Collections.singletonList(pageUi);

        // No token and a null cache flag. Together with ImpressionStep.Loading, this is what
        // distinguishes a cache request from reportPageLoadingStart.
        RoverImpressionEvent roverImpressionEvent = new RoverImpressionEvent(
                interactionInfo,
                true,
                report,
                componentList,
                null,
                null);

        reportEvent(roverImpressionEvent);
    }

    /**
     * Report the completion of a page caching request. This event does not generate an
     * IntentToken.
     *
     * DEVELOPER NOTE: Only call this event if the caching request was EXPLICIT.
     * Do NOT report caching completion events if a page was loaded explicitly onscreen.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPageCacheComplete(interactionInfo, pageUi);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param pageUi UI Surface of the page imputed to be cached or selected
     */
    public void reportPageCacheComplete(
            TelemetryTime interactionInfo,
            UiPlacement pageUi) {

        logRoverApiCall("reportPageCacheComplete",
                String.format("page=%s", formatPlacementForLog(pageUi)));

        // Create a page impression
        GranularReport report = new GranularReport(ImpressionStep.Loaded);
        List<UiComponent> componentList = Collections.singletonList(pageUi);

        // Uses the same Loaded step as reportPageLoadingComplete. Only the null token and cache
        // flag tell them apart.
        RoverImpressionEvent roverImpressionEvent = new RoverImpressionEvent(
                interactionInfo,
                true,
                report,
                componentList,
                null,
                null);

        reportEvent(roverImpressionEvent);
    }

    /**
     * Report the beginning of the loading phase of a page impression.
     *
     * DEVELOPER NOTE: If this page was previously requested to load for the background or cache,
     * then report this page with the cache flag set true. Else set the cache flag to false.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPageLoadingStart(interactionInfo, pageUi, fromCache);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param pageUi UI Placement of this page instance
     * @param fromCache TRUE if this page and its resources were previously cached
     */
    public void reportPageLoadingStart(
            TelemetryTime interactionInfo,
            UiPlacement pageUi,
            boolean fromCache) {
        // Same as the four-argument form with no intent token.
        reportPageLoadingStart(interactionInfo, pageUi, fromCache, null);
    }

    public void reportPageLoadingStart(
            TelemetryTime interactionInfo,
            UiPlacement pageUi,
            boolean fromCache,
            IntentToken intentToken) {

        logRoverApiCall("reportPageLoadingStart",
                String.format("page=%s, cacheHit=%s, intentToken=%s",
                        formatPlacementForLog(pageUi), fromCache,
                        formatIntentTokenForLog(intentToken)));

        // Create a page impression
        GranularReport report = new GranularReport(ImpressionStep.Loading);
        List<UiComponent> componentList = Collections.singletonList(pageUi);

        // The boolean fromCache is boxed into the cache-flag slot, which the other page
        // impressions leave null.
        RoverImpressionEvent roverImpressionEvent = new RoverImpressionEvent(
                interactionInfo,
                true,
                report,
                componentList,
                intentToken,
                fromCache);

        reportEvent(roverImpressionEvent);
    }

    /**
     * Report the initial impression of a Rover Page has been shown.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPageShown(interactionInfo, pageUi, NULL);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param pageUi UI Placement of this page instance
     */
    public void reportPageShown(
            TelemetryTime interactionInfo,
            UiPlacement pageUi) {
        reportPageShown(interactionInfo, pageUi, null);
    }

    public void reportPageShown(
            TelemetryTime interactionInfo,
            UiPlacement pageUi,
            IntentToken intentToken) {

        logRoverApiCall("reportPageShown",
                String.format("page=%s, intentToken=%s",
                        formatPlacementForLog(pageUi), formatIntentTokenForLog(intentToken)));

        // Create a page impression
        GranularReport report = new GranularReport(ImpressionStep.Visible);
        List<UiComponent> componentList = Collections.singletonList(pageUi);

        RoverImpressionEvent roverImpressionEvent = new RoverImpressionEvent(
                interactionInfo,
                true,
                report,
                componentList,
                intentToken,
                null);

        reportEvent(roverImpressionEvent);
    }

    /**
     * Report a page impression has become interactive.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPageInteractive(interactionInfo, pageUi, intentToken);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param pageUi UI Placement of this page instance
     * @param intentToken Rover PageImpression IntentToken
     */
    public void reportPageInteractive(
            TelemetryTime interactionInfo,
            UiPlacement pageUi,
            IntentToken intentToken) {

        logRoverApiCall("reportPageInteractive",
                String.format("page=%s, intentToken=%s",
                        formatPlacementForLog(pageUi), formatIntentTokenForLog(intentToken)));

        // Create a page impression
        GranularReport report = new GranularReport(ImpressionStep.Interactive);
        List<UiComponent> componentList = Collections.singletonList(pageUi);

        // The five-argument constructor carries no cache-flag value at all.
        RoverImpressionEvent roverImpressionEvent = new RoverImpressionEvent(
                interactionInfo,
                true,
                report,
                componentList,
                intentToken);

        reportEvent(roverImpressionEvent);
    }

    /**
     * Report a page loading has been completed.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPageLoadingComplete(interactionInfo, pageUi);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param pageUi UI Placement of this page instance
     */
    public void reportPageLoadingComplete(
            TelemetryTime interactionInfo,
            UiPlacement pageUi) {
        reportPageLoadingComplete(interactionInfo, pageUi, null);
    }

    public void reportPageLoadingComplete(
            TelemetryTime interactionInfo,
            UiPlacement pageUi,
            IntentToken intentToken) {

        logRoverApiCall("reportPageLoadingComplete",
                String.format("page=%s, intentToken=%s",
                        formatPlacementForLog(pageUi), formatIntentTokenForLog(intentToken)));

        // Create a page impression
        GranularReport report = new GranularReport(ImpressionStep.Loaded);
        List<UiComponent> componentList = Collections.singletonList(pageUi);

        RoverImpressionEvent roverImpressionEvent = new RoverImpressionEvent(
                interactionInfo,
                true,
                report,
                componentList,
                intentToken,
                null);

        reportEvent(roverImpressionEvent);
    }

    /**
     * Report the ending of a page impression.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPageHidden(interactionInfo, pageUi);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param pageUi UI Placement of this page instance
     */
    public void reportPageHidden(
            TelemetryTime interactionInfo,
            UiPlacement pageUi) {
        reportPageHidden(interactionInfo, pageUi, null);
    }

    public void reportPageHidden(
            TelemetryTime interactionInfo,
            UiPlacement pageUi,
            IntentToken intentToken) {

        logRoverApiCall("reportPageHidden",
                String.format("page=%s, intentToken=%s",
                        formatPlacementForLog(pageUi), formatIntentTokenForLog(intentToken)));

        // Create a page impression
        GranularReport report = new GranularReport(ImpressionStep.Hidden);
        List<UiComponent> componentList = Collections.singletonList(pageUi);

        RoverImpressionEvent roverImpressionEvent = new RoverImpressionEvent(
                interactionInfo,
                true,
                report,
                componentList,
                intentToken,
                null);

        reportEvent(roverImpressionEvent);
    }

    /**
     * Report a Title Card Item loading has begun.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportCardLoading(interactionInfo, card, page);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param titleCard Title Card Item to expect a following impression on
     * @param pageUi Parent Page Details of the destination card item
     */
    public void reportCardLoading(
            TelemetryTime interactionInfo,
            TitleCardUiItem titleCard,
            UiPlacement pageUi) {

        logRoverApiCall("reportCardLoading",
                String.format("titleCard=%s, page=%s",
                        formatTitleCardForLog(titleCard),
                        formatPlacementForLog(pageUi)));

        // Create a card impression
        GranularReport report = new GranularReport(ImpressionStep.Loading);
        // Order is card first, then its parent page. Arrays.asList gives a fixed-size list that
        // accepts nulls.
        List<UiComponent> componentList = Arrays.asList(titleCard, pageUi);

        // The second slot is false for card loading, while reportCardVisible and reportCardHidden
        // pass the caller's focus value in it.
        RoverImpressionEvent roverImpressionEvent = new RoverImpressionEvent(
                interactionInfo,
                false,
                report,
                componentList,
                null);

        reportEvent(roverImpressionEvent);
    }

    /**
     * Report a Title Card Item is visible to the customer.
     * This event does not check for focus, but simply confirms that it is on-screen.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportCardVisible(interactionInfo, card, focus, page);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param focus TRUE if this card is loading as the default sprite/focus on the page
     * @param titleCard Title Card Item to expect a following impression on
     * @param pageUi Parent Page Details of the destination card item
     */
    public void reportCardVisible(
            TelemetryTime interactionInfo,
            TitleCardUiItem titleCard,
            boolean focus,
            UiPlacement pageUi) {

        logRoverApiCall("reportCardVisible",
                String.format("titleCard=%s, focus=%b, page=%s",
                        formatTitleCardForLog(titleCard), focus,
                        formatPlacementForLog(pageUi)));

        // Create a card impression
        GranularReport report = new GranularReport(ImpressionStep.Visible);
        List<UiComponent> componentList = Arrays.asList(titleCard, pageUi);

        RoverImpressionEvent roverImpressionEvent = new RoverImpressionEvent(
                interactionInfo,
                focus,
                report,
                componentList,
                null);

        reportEvent(roverImpressionEvent);
    }

    /**
     * Report a Title Card Item is hidden from the customer.
     * This event does not check for focus, but simply confirms that it not on-screen.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportCardHidden(interactionInfo, card, focus, page);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param focus TRUE if this card is loading as the default sprite/focus on the page
     * @param titleCard Title Card Item to expect a following impression on
     * @param pageUi Parent Page Details of the destination card item
     */
    public void reportCardHidden(
            TelemetryTime interactionInfo,
            TitleCardUiItem titleCard,
            boolean focus,
            UiPlacement pageUi) {

        logRoverApiCall("reportCardHidden",
                String.format("titleCard=%s, focus=%b, page=%s",
                        formatTitleCardForLog(titleCard), focus,
                        formatPlacementForLog(pageUi)));

        // Create a card impression
        GranularReport report = new GranularReport(ImpressionStep.Hidden);
        List<UiComponent> componentList = Arrays.asList(titleCard, pageUi);

        RoverImpressionEvent roverImpressionEvent = new RoverImpressionEvent(
                interactionInfo,
                focus,
                report,
                componentList,
                null);

        reportEvent(roverImpressionEvent);
    }

    /**
     * Report a Title Card Item is visible and taking customer focus after a highlight intent
     * with a corresponding IntentToken.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportCardHighlighted(interactionInfo, card, page, intentToken);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param titleCard Title Card Item to expect a following impression on
     * @param pageUi Parent Page Details of the destination card item
     * @param intentToken Correlating Rover HighlightCardIntent IntentTokens
     */
    public void reportCardHighlighted(
            TelemetryTime interactionInfo,
            TitleCardUiItem titleCard,
            UiPlacement pageUi,
            IntentToken intentToken) {

        logRoverApiCall("reportCardHighlighted",
                String.format("titleCard=%s, page=%s, intentToken=%s",
                        formatTitleCardForLog(titleCard),
                        formatPlacementForLog(pageUi),
                        formatIntentTokenForLog(intentToken)));

        // Create a card impression
        GranularReport report = new GranularReport(ImpressionStep.Visible);
        List<UiComponent> componentList = Arrays.asList(titleCard, pageUi);

        // Same Visible step as reportCardVisible, but with focus fixed true and the caller's token
        // attached.
        RoverImpressionEvent roverImpressionEvent = new RoverImpressionEvent(
                interactionInfo,
                true,
                report,
                componentList,
                intentToken);

        reportEvent(roverImpressionEvent);
    }

    // ================================================================
    // ROVER APPLICATION LIFECYCLE
    // ================================================================

    /**
     * Report the beginning of the initial loading phase of this Rover application.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportApplicationLoadingStart(interactionInfo);
     *
     * @param interactionInfo Contextual Event Interaction Details
     */
    public void reportApplicationLoadingStart(TelemetryTime interactionInfo) {
        logRoverApiCall("reportApplicationLoadingStart", "state=Loading");

        LoadTransition entityDetails = new LoadTransition(
                ApplicationLoadState.Loading);
        ApplicationLifecycleEntity entity =
                new ApplicationLifecycleEntity(entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    /**
     * Report the completion of the initial loading phase of this Rover application.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportApplicationLoadingComplete(interactionInfo);
     *
     * @param interactionInfo Contextual Event Interaction Details
     */
    public void reportApplicationLoadingComplete(TelemetryTime interactionInfo) {
        logRoverApiCall("reportApplicationLoadingComplete", "state=Loaded");

        LoadTransition entityDetails = new LoadTransition(
                ApplicationLoadState.Loaded);
        ApplicationLifecycleEntity entity =
                new ApplicationLifecycleEntity(entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    /**
     * Report the beginning of the unloading phase of this Rover application.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportApplicationUnloadingStart(interactionInfo);
     *
     * @param interactionInfo Contextual Event Interaction Details
     */
    public void reportApplicationUnloadingStart(TelemetryTime interactionInfo) {
        logRoverApiCall("reportApplicationUnloadingStart", "state=Unloading");

        LoadTransition entityDetails = new LoadTransition(
                ApplicationLoadState.Unloading);
        ApplicationLifecycleEntity entity =
                new ApplicationLifecycleEntity(entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    /**
     * Report the completion of the unloading phase of this Rover application.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportApplicationUnloadingComplete(interactionInfo);
     *
     * @param interactionInfo Contextual Event Interaction Details
     */
    public void reportApplicationUnloadingComplete(TelemetryTime interactionInfo) {
        logRoverApiCall("reportApplicationUnloadingComplete", "state=Unloaded");

        LoadTransition entityDetails = new LoadTransition(
                ApplicationLoadState.Unloaded);
        ApplicationLifecycleEntity entity =
                new ApplicationLifecycleEntity(entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    /**
     * Report the transition into the foreground from any previous state in the lifecycle.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportApplicationToForeground(interactionInfo);
     *
     * @param interactionInfo Contextual Event Interaction Details
     */
    public void reportApplicationToForeground(TelemetryTime interactionInfo) {
        logRoverApiCall("reportApplicationToForeground", "state=Foreground");

        VisibilityTransition entityDetails = new VisibilityTransition(
                ApplicationVisibilityState.Foreground);
        ApplicationLifecycleEntity entity =
                new ApplicationLifecycleEntity(entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    /**
     * Report the transition into the background from any previous state in the lifecycle.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportApplicationToBackground(interactionInfo);
     *
     * @param interactionInfo Contextual Event Interaction Details
     */
    public void reportApplicationToBackground(TelemetryTime interactionInfo) {
        logRoverApiCall("reportApplicationToBackground", "state=Background");

        VisibilityTransition entityDetails = new VisibilityTransition(
                ApplicationVisibilityState.Background);
        ApplicationLifecycleEntity entity =
                new ApplicationLifecycleEntity(entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    // ================================================================
    // ROVER PLAYBACK LIFECYCLE
    // ================================================================

    /**
     * Report the beginning of the playback phase of a Rover workflow.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPlaybackLifecycleInit(interactionInfo, playerId, titleId, surface)
     * reportPlaybackLifecycleInit(interactionInfo, playerId, titleId, surface, clientId)
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param playerId Identifier for the player instance
     * @param titleId Title of the video to be played according to the service
     * @param surface UI Placement that has initiated the action
     * @param clientId Client ID of the playback source
     */
    public void reportPlaybackLifecycleInit(
            TelemetryTime interactionInfo,
            String playerId,
            String titleId,
            UiPlacement surface) {
        // Same as the five-argument form with a null clientId.
        reportPlaybackLifecycleInit(interactionInfo, playerId, titleId, surface, null);
    }

    public void reportPlaybackLifecycleInit(
            TelemetryTime interactionInfo,
            String playerId,
            String titleId,
            UiPlacement surface,
            String clientId) {

        logRoverApiCall("reportPlaybackLifecycleInit",
                String.format("playerId=%s, titleId=%s, clientId=%s, placement=%s",
                        playerId, titleId, clientId,
                        formatPlacementForLog(surface)));

        InitLifecycleTransition entityDetails = new InitLifecycleTransition(
                titleId, surface, clientId);
        PlaybackLifecycleEntity entity =
                new PlaybackLifecycleEntity(playerId, entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    /**
     * Report a request to start the playback phase of a Rover workflow.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPlaybackStartRequest(interactionInfo, playerId, isAutoplay, surface, intentToken);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param playerId Identifier for the player instance that will receive this request
     * @param isAutoplay True if this is an automatic playback, false if customer initiated
     * @param surface UI Placement of the request
     * @param intentToken Correlating Rover PlaybackUiIntent IntentTokens
     */
    public void reportPlaybackStartRequest(
            TelemetryTime interactionInfo,
            String playerId,
            boolean isAutoplay,
            UiPlacement surface,
            IntentToken intentToken) {

        logRoverApiCall("reportPlaybackStartRequest",
                String.format("playerId=%s, isAutoplay=%b, placement=%s, intentToken=%s",
                        playerId, isAutoplay,
                        formatPlacementForLog(surface),
                        formatIntentTokenForLog(intentToken)));

        IntentStartLifecycleTransition entityDetails = new IntentStartLifecycleTransition(
                isAutoplay, surface, intentToken);
        PlaybackLifecycleEntity entity =
                new PlaybackLifecycleEntity(playerId, entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    /**
     * Report a request to cancel a playback session that was pending start.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPlaybackEndRequest(interactionInfo, playerId, surface);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param playerId Identifier for the player instance that will receive this request
     * @param surface UI Placement that has initiated the action
     */
    public void reportPlaybackEndRequest(
            TelemetryTime interactionInfo,
            String playerId,
            UiPlacement surface) {

        logRoverApiCall("reportPlaybackEndRequest",
                String.format("playerId=%s, placement=%s",
                        playerId, formatPlacementForLog(surface)));

        // Only the surface is recorded; no intent token is attached to the end request.
        IntentEndLifecycleTransition entityDetails = new IntentEndLifecycleTransition(surface);
        PlaybackLifecycleEntity entity =
                new PlaybackLifecycleEntity(playerId, entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    /**
     * Report the ending of the playback phase of a Rover workflow.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPlaybackLifecycleEnd(interactionInfo, playerId, surface);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param playerId Identifier for the player instance that received this request
     * @param surface Page surface where the playback ended (home, detail page, etc)
     */
    public void reportPlaybackLifecycleEnd(
            TelemetryTime interactionInfo,
            String playerId,
            UiPlacement surface) {

        logRoverApiCall("reportPlaybackLifecycleEnd",
                String.format("playerId=%s, placement=%s",
                        playerId, formatPlacementForLog(surface)));

        // The surface argument is only logged; the end transition carries no fields.
        EndLifecycleTransition entityDetails = new EndLifecycleTransition();
        PlaybackLifecycleEntity entity =
                new PlaybackLifecycleEntity(playerId, entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    /**
     * Report the player has created a video surface view and is ready for video.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPlaybackSurfaceVisible(interactionInfo, playerId, surface);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param playerId Identifier for the player instance that received this request
     * @param surface Page surface where the playback took place (home, detail page, etc)
     */
    public void reportPlaybackSurfaceVisible(
            TelemetryTime interactionInfo,
            String playerId,
            UiPlacement surface) {

        logRoverApiCall("reportPlaybackSurfaceVisible",
                String.format("playerId=%s, placement=%s",
                        playerId, formatPlacementForLog(surface)));

        SurfaceLifecycleTransition entityDetails = new SurfaceLifecycleTransition(
                SurfaceVisibilityState.Show, surface);
        PlaybackLifecycleEntity entity =
                new PlaybackLifecycleEntity(playerId, entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    /**
     * Report the player has deleted a video surface view and is no longer ready for video.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportPlaybackSurfaceHidden(interactionInfo, playerId, surface);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param playerId Identifier for the player instance that received this request
     * @param surface Page surface where the playback took place (home, detail page, etc)
     */
    public void reportPlaybackSurfaceHidden(
            TelemetryTime interactionInfo,
            String playerId,
            UiPlacement surface) {

        logRoverApiCall("reportPlaybackSurfaceHidden",
                String.format("playerId=%s, placement=%s",
                        playerId, formatPlacementForLog(surface)));

        SurfaceLifecycleTransition entityDetails = new SurfaceLifecycleTransition(
                SurfaceVisibilityState.Hide, surface);
        PlaybackLifecycleEntity entity =
                new PlaybackLifecycleEntity(playerId, entityDetails);

        RoverLifecycleEvent roverLifecycleEvent = new RoverLifecycleEvent(
                interactionInfo, entity);

        reportEvent(roverLifecycleEvent);
    }

    // ================================================================
    // ROVER FAULT REPORTING
    // ================================================================

    /**
     * Report a critical Rover Application crash during runtime.
     * The crash event is stored right away and an immediate flush is attempted.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportCrash(interactionInfo, timestamp, componentType, componentSubType, errorTrace, errorReason);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param epochTimestampMs The epoch timestamp of the crash occurrence, in milliseconds, or Null
     * @param componentType Rover Top-Level Component Identifier
     * @param componentSubType Rover Component Details in String format
     * @param errorTrace Stack trace lines of the crash state
     * @param errorReason Crash message
     */
    public void reportCrash(TelemetryTime interactionInfo) {
        // The shorter overloads fill the trailing parameters with null and end in the six-argument
        // form, so all of them store and flush the same way.
        reportCrash(interactionInfo, null, null, null, null, null);
    }

    public void reportCrash(TelemetryTime interactionInfo, Long epochTimestampMs) {
        reportCrash(interactionInfo, epochTimestampMs, null, null, null, null);
    }

    public void reportCrash(TelemetryTime interactionInfo, Long epochTimestampMs, ApplicationComponentType componentType) {
        reportCrash(interactionInfo, epochTimestampMs, componentType, null, null, null);
    }

    public void reportCrash(TelemetryTime interactionInfo, Long epochTimestampMs, ApplicationComponentType componentType, String componentSubType) {
        reportCrash(interactionInfo, epochTimestampMs, componentType, componentSubType, null, null);
    }

    public void reportCrash(TelemetryTime interactionInfo, Long epochTimestampMs, ApplicationComponentType componentType, String componentSubType, List<String> errorTrace) {
        reportCrash(interactionInfo, epochTimestampMs, componentType, componentSubType, errorTrace, null);
    }

    public void reportCrash(TelemetryTime interactionInfo, Long epochTimestampMs, ApplicationComponentType componentType, String componentSubType, List<String> errorTrace, String errorReason) {

        logRoverApiCall("reportRoverCrash",
                String.format("componentType=%s, componentSubType=%s, crashTime=%s, message=%s, stackTraceLines=%d",
                        componentType,
                        componentSubType,
                        epochTimestampMs,
                        errorReason != null ? errorReason.substring(0, Math.min(50, errorReason.length())) + "..." : "null",
                        errorTrace != null ? errorTrace.size() : 0));

        CrashReportIncident crashData = new CrashReportIncident(
                componentType,
                componentSubType,
                epochTimestampMs,
                errorTrace,
                errorReason);

        RoverFaultEvent crashEvent = new RoverFaultEvent(interactionInfo, crashData);

        // The crash is handed to the lifecycle synchronously before the flush is requested. The
        // caller returns once storage (or the file backup) finishes, without waiting for the
        // flush.
        handleCriticalEvent(crashEvent);
        // This only schedules the flush on another thread. reportCrash never waits for
        // transmission.
        attemptImmediateFlush(crashEvent);
    }

    // ================================================================
    // ROVER SYSTEM RESOURCE USAGE
    // ================================================================

    /**
     * Report Rover Application environment resource metrics.
     * Missing battery or CPU details are replaced by default values.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportResourceUsage(interactionInfo, memory, storage, battery, cpu);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param memory Device and/or Application memory state
     * @param storage Device and/or Application storage state
     * @param battery Device battery life details
     * @param cpu Device and/or Application Processor state
     */
    public void reportResourceUsage(
            TelemetryTime interactionInfo,
            List<MemoryUtilization> memory,
            List<StorageUtilization> storage,
            BatteryLife battery,
            CpuUtilization cpu) {

        // A null battery becomes Discharging at 50 with saver false. A null cpu becomes 0.0/0.0
        // with no thermal state and 1/1 for the last two values. Memory and storage lists are
        // passed through as given, null included.
        BatteryLife finalBattery = (battery != null) ? battery :
                new BatteryLife(ChargingStatus.Discharging, 50L, false);

        CpuUtilization finalCpu = (cpu != null) ? cpu :
                new CpuUtilization(0.0, 0.0, null, 1L, 1L);

        // The log reports whether the caller supplied battery and cpu, not the defaulted values.
        // "null" here means the event carries a default.
        logRoverApiCall("reportResourceUsage",
                String.format("memory=%d items, diskUtil=%d items, battery=%s, cpu=%s",
                        memory != null ? memory.size() : 0,
                        storage != null ? storage.size() : 0,
                        battery != null ? "present" : "null",
                        cpu != null ? "present" : "null"));

        RoverResourceUsageEvent metricEvent = new RoverResourceUsageEvent(
                interactionInfo,
                memory,
                storage,
                finalBattery,
                finalCpu);

        reportEvent(metricEvent);
    }

    /**
     * Report Rover Application environment battery life state.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportBatteryLife(interactionInfo, chargingstatus, percent, batterysaver);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param chargingStatus Enum of current charger state
     * @param batteryPercent Current device battery charge as an integer percentage
     */
    public void reportBatteryLife(
            TelemetryTime interactionInfo,
            ChargingStatus chargingStatus,
            long batteryPercent) {
        // Only this overload logs. Calling the four-argument overload directly reports the same
        // event without a log line.
        logRoverApiCall("reportBatteryLife",
                String.format("chargingStatus=%s, percent=%d%%",
                        chargingStatus, batteryPercent));
        reportBatteryLife(interactionInfo, chargingStatus, batteryPercent, null);
    }

    public void reportBatteryLife(
            TelemetryTime interactionInfo,
            ChargingStatus chargingStatus,
            long batteryPercent,
            Boolean batterySaver) {

        BatteryLife battery = new BatteryLife(chargingStatus, batteryPercent, batterySaver);
        // The unrelated parts of the event get empty lists plus the same battery and CPU defaults
        // reportResourceUsage uses, so every resource event carries all four parts.
        CpuUtilization cpu = new CpuUtilization(0.0, 0.0, null, 1L, 1L);

        RoverResourceUsageEvent metricEvent = new RoverResourceUsageEvent(
                interactionInfo, Collections.emptyList(), Collections.emptyList(), battery, cpu);

        reportEvent(metricEvent);
    }

    /**
     * Report Rover Application environment CPU usage.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportCpuUtilization(interactionInfo, system, application, thermal, timestamp, timemeasured);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param systemUtilPercent Percentage-Scale CPU Percent Utilization Across All Cores
     * @param appUtilPercent Percentage-Scale CPU Percent Utilization of this application
     */
    public void reportCpuUtilization(
            TelemetryTime interactionInfo,
            double systemUtilPercent,
            double appUtilPercent) {

        logRoverApiCall("reportCpuUtilization",
                String.format("system=%.2f%%, app=%.2f%%",
                        systemUtilPercent, appUtilPercent));

        CpuUtilization cpu = new CpuUtilization(systemUtilPercent, appUtilPercent);
        // The battery here is always the fixed default; only the CPU values come from the caller.
        BatteryLife battery = new BatteryLife(ChargingStatus.Discharging, 50L, false);

        RoverResourceUsageEvent metricEvent = new RoverResourceUsageEvent(
                interactionInfo, Collections.emptyList(), Collections.emptyList(), battery, cpu);

        reportEvent(metricEvent);
    }

    /**
     * Unlike the two-argument overload, this one writes no log line. appUtilPercent, thermalState
     * and both times may be null and are passed through as given.
     */
    public void reportCpuUtilization(
            TelemetryTime interactionInfo,
            double systemUtilPercent,
            Double appUtilPercent,
            ThermalState thermalState,
            Long timestampMs,
            Long timeMeasuredMs) {

        CpuUtilization cpu = new CpuUtilization(systemUtilPercent, appUtilPercent,
                thermalState, timestampMs, timeMeasuredMs);
        BatteryLife battery = new BatteryLife(ChargingStatus.Discharging, 50L, false);

        RoverResourceUsageEvent metricEvent = new RoverResourceUsageEvent(
                interactionInfo, Collections.emptyList(), Collections.emptyList(), battery, cpu);

        reportEvent(metricEvent);
    }

    /**
     * Report Rover Application environment system storage usage.
     * All storage measurements except percentUsed are expected in bytes.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportStorageUtilization(interactionInfo, totalBytes, percentUsed, freeBytes, removable, storageType);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param totalStorageBytes Total system and application storage on device in bytes
     * @param appStorageUsedPercent Percentage of the storage in use
     * @param appStorageFreeBytes Total storage available for use by our application
     * @param removable TRUE if the storage is a removable device, NULL if unknown
     * @param storageType Type of storage device for this metric
     */
    public void reportStorageUtilization(
            TelemetryTime interactionInfo,
            long totalStorageBytes,
            double appStorageUsedPercent,
            long appStorageFreeBytes,
            Boolean removable,
            StorageType storageType) {

        // The variable named memory holds a StorageUtilization. It goes in the storage list, the
        // third constructor argument, not the memory list.
        StorageUtilization memory = new StorageUtilization(
                totalStorageBytes, appStorageUsedPercent,
                appStorageFreeBytes, removable, storageType);
        BatteryLife battery = new BatteryLife(ChargingStatus.Discharging, 50L, false);
        CpuUtilization cpu = new CpuUtilization(0.0, 0.0, null, 1L, 1L);

        RoverResourceUsageEvent metricEvent = new RoverResourceUsageEvent(
                interactionInfo, Collections.emptyList(), Collections.singletonList(memory), battery, cpu);

        reportEvent(metricEvent);

        // Printed only after reportEvent returns, so nothing is printed if reporting threw.
        System.out.println("[TelemetryReporter] Storage reported: " + memory.getStorageType() + " - total=" + totalStorageBytes + ", free=" + appStorageFreeBytes);
    }

    /**
     * Report Rover Application environment system memory usage.
     * All memory measurements are expected in bytes.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportMemoryUtilization(interactionInfo, total, used, app);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param totalMemBytes Total System memory on device in bytes
     * @param totalUsedMemBytes Total memory used by all other applications on the same device in bytes
     * @param appUsedMemBytes Total memory used by only the reporting application
     */
    public void reportMemoryUtilization(
            TelemetryTime interactionInfo,
            long totalMemBytes,
            long totalUsedMemBytes,
            long appUsedMemBytes) {

        // Integer division truncates toward zero: 3,221,225,472 bytes logs as 3072MB, and anything
        // under 1,048,576 bytes logs as 0MB.
        logRoverApiCall("reportMemoryUtilization",
                String.format("total=%dMB, used=%dMB, app=%dMB",
                        totalMemBytes / (1024 * 1024),
                        totalUsedMemBytes / (1024 * 1024),
                        appUsedMemBytes / (1024 * 1024)));

        // The percentage is the app's share of total memory; totalUsedMemBytes is only logged.
        // Example: 536,870,912 app bytes of 4,294,967,296 total gives 12.5. A total of zero or
        // less yields 0.0 instead of Infinity or NaN.
        double percentUtilization = (totalMemBytes > 0) ? ((double) appUsedMemBytes / totalMemBytes) * 100.0 : 0.0;

        MemoryUtilization memory = new MemoryUtilization(
                MemoryScope.Application, totalMemBytes, percentUtilization);
        BatteryLife battery = new BatteryLife(ChargingStatus.Discharging, 50L, false);
        CpuUtilization cpu = new CpuUtilization(0.0, 0.0, null, 1L, 1L);

        RoverResourceUsageEvent metricEvent = new RoverResourceUsageEvent(
                interactionInfo, Collections.singletonList(memory), Collections.emptyList(), battery, cpu);

        reportEvent(metricEvent);
    }

    /**
     * Report Rover Application environment system memory usage.
     * All available measurements are expected in bytes.
     *
     * DEVELOPER NOTE: Use the following calling convention:
     * <pre>
     * reportMemoryUtilization(interactionInfo, scope, total, usedPercent, available, lowMemory);
     *
     * @param interactionInfo Contextual Event Interaction Details
     * @param memoryScope Device and/or Application for this memory utilization metric (either or both)
     * @param totalMemoryBytes Total System and Application memory for this device in bytes when known
     * @param usedMemoryPercent Percentage of the available system memory used by all applications, including this one
     * @param availableMemoryBytes Total system memory that can be used without risking out-of-memory events
     * @param lowMemory TRUE if the system is running in low-memory state, FALSE otherwise or NULL if unknown
     */
    public void reportMemoryUtilization(
            TelemetryTime interactionInfo,
            MemoryScope memoryScope,
            long totalMemoryBytes,
            double usedMemoryPercent,
            Long availableMemoryBytes,
            Boolean lowMemory) {

        MemoryUtilization memory;

        // Only Device scope keeps availableMemoryBytes and lowMemory. Application scope or a null
        // scope takes the else branch and drops both values.
        if (memoryScope == MemoryScope.Device) {
            memory = new MemoryUtilization(memoryScope, totalMemoryBytes, usedMemoryPercent,
                    availableMemoryBytes, lowMemory, null, null, null);
        } else {
            memory = new MemoryUtilization(memoryScope, totalMemoryBytes, usedMemoryPercent);
        }

        BatteryLife battery = new BatteryLife(ChargingStatus.Discharging, 50L, false);
        CpuUtilization cpu = new CpuUtilization(0.0, 0.0, null, 1L, 1L);

        RoverResourceUsageEvent metricEvent = new RoverResourceUsageEvent(
                interactionInfo, Collections.singletonList(memory), Collections.emptyList(), battery, cpu);

        reportEvent(metricEvent);
    }

    // ================================================================
    // CORE SDK OPERATIONS
    // ================================================================

    protected void reportEvent(PVEvent event) {
        // All report methods except the crash path end here. It is protected so subclasses can
        // intercept or redirect events.
        lifecycle.reportEvent(event);
    }

    private String getAppInstanceId() {
        return lifecycle.getAppInstanceId();
    }

    /**
     * True once bootstrap has stored an app instance id.
     */
    public boolean isBootstrapComplete() {
        return getAppInstanceId() != null;
    }

    /**
     * The last successful bootstrap response, or null before bootstrap completes.
     */
    public TelemetryBootstrapResponse getBootstrapResponse() {
        return lifecycle.getBootstrapResponse();
    }


    /**
     * Returns the lifecycle's future unchanged. Callers that ignore it, like the deprecated
     * reportCrash, do not wait for sending.
     */
    public ListenableFuture<Integer> flush() {
        return lifecycle.flush();
    }

    /**
     * Returned as Object but built as a HashMap. appInstanceId can be null here before bootstrap
     * completes.
     */
    public Object getDiagnosticContext() {
        Map<String, Object> context = new HashMap<>();
        context.put("endpoint", endpoint);
        context.put("appInstanceId", getAppInstanceId());

        return context;
    }

    /**
     * Polls every 100 ms with no time limit, holding one AsyncExecutor thread until an id appears.
     * The future never completes if none does.
     */
    public ListenableFuture<Void> waitForBootstrap() {
        return AsyncExecutor.getInstance().submit(() -> {
            while (getAppInstanceId() == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
            return null;
        });
    }
}
