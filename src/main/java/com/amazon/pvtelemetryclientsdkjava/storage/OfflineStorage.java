/*
 * Keeps telemetry events in memory as batches of JSON text until they are sent, and tracks which
 * batches are currently out for sending. storeEvents serializes each incoming list into one batch
 * under a new ID. getNextBatch deserializes batches that are not in flight, returns their events
 * and marks those batches as in flight. The caller then reports the result: confirmBatchSuccess
 * deletes the matching batches, and handleBatchFailure only clears their in-flight mark so the
 * next getNextBatch returns them again. Sent events are matched back to batches by a content
 * signature, because deserialization produces new objects that identity checks cannot match. The
 * two maps are shared state, and each public method except close guards them with one read-write
 * lock.
 */
package com.amazon.pvtelemetryclientsdkjava.storage;

import com.amazon.pvtelemetryclientsdkjava.core.ApplicationComponentType;
import com.amazon.pvtelemetryclientsdkjava.core.ApplicationLoadState;
import com.amazon.pvtelemetryclientsdkjava.core.ApplicationLoadStateEvent;
import com.amazon.pvtelemetryclientsdkjava.core.ApplicationVisibilityState;
import com.amazon.pvtelemetryclientsdkjava.core.ApplicationVisibilityStateEvent;
import com.amazon.pvtelemetryclientsdkjava.core.CrashReportEvent;
import com.amazon.pvtelemetryclientsdkjava.core.InputType;
import com.amazon.pvtelemetryclientsdkjava.core.ListAction;
import com.amazon.pvtelemetryclientsdkjava.core.ListEditActionEvent;
import com.amazon.pvtelemetryclientsdkjava.core.ListType;
import com.amazon.pvtelemetryclientsdkjava.core.PageLoadState;
import com.amazon.pvtelemetryclientsdkjava.core.PageLoadStateEvent;
import com.amazon.pvtelemetryclientsdkjava.core.PlaybackIntentEndEvent;
import com.amazon.pvtelemetryclientsdkjava.core.PlaybackIntentStartEvent;
import com.amazon.pvtelemetryclientsdkjava.core.PlaybackLifecycleEndEvent;
import com.amazon.pvtelemetryclientsdkjava.core.PlaybackLifecycleInitEvent;
import com.amazon.pvtelemetryclientsdkjava.core.PlaybackSurfaceVisibilityEvent;
import com.amazon.pvtelemetryclientsdkjava.core.SurfaceVisibilityState;
import com.amazon.pvtelemetryclientsdkjava.core.TelemetryPlaybackToken;
import com.amazon.pvtelemetryclientsdkjava.core.TelemetryTime;
import com.amazon.pvtelemetryclientsdkjava.types.PVAuthentication;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.amazon.pvtelemetryclientsdkjava.types.aloysius.AloysiusEvent;
import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamA9SearchFields;
import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamEvent;
import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamEventOptionsImpl;
import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamImpression;
import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamTreatment;
import com.amazon.pvtelemetryclientsdkjava.types.rover.CardSize;
import com.amazon.pvtelemetryclientsdkjava.types.rover.DetailPageUiPlacement;
import com.amazon.pvtelemetryclientsdkjava.types.rover.HighlightType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.IntentToken;
import com.amazon.pvtelemetryclientsdkjava.types.rover.PageUiPlacement;
import com.amazon.pvtelemetryclientsdkjava.types.rover.RoverEventType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.SimplePageUiPlacement;
import com.amazon.pvtelemetryclientsdkjava.types.rover.TitleCardSubType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.TitleCardType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.TitleCardUiItem;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponentType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiItem;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiItemType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiPlacement;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiPlacementType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.fault.CrashReportIncident;
import com.amazon.pvtelemetryclientsdkjava.types.rover.fault.FaultIncident;
import com.amazon.pvtelemetryclientsdkjava.types.rover.fault.FaultIncidentType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.fault.RoverFaultEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.impression.GranularReport;
import com.amazon.pvtelemetryclientsdkjava.types.rover.impression.ImpressionReport;
import com.amazon.pvtelemetryclientsdkjava.types.rover.impression.ImpressionStep;
import com.amazon.pvtelemetryclientsdkjava.types.rover.impression.ReportType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.impression.RoverImpressionEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.impression.SummaryReport;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.ApplicationLifecycleEntity;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.EndLifecycleTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.EntityType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.IngressType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.InitLifecycleTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.IntentEndLifecycleTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.IntentStartLifecycleTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.LifecycleEntity;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.LifecycleTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.LifecycleTransitionType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.LoadTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.PlaybackLifecycleEntity;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.RoverLifecycleEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.SurfaceLifecycleTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.VisibilityTransition;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.BatteryLife;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.ChargingStatus;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.CpuUtilization;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.MemoryUtilization;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.RoverResourceUsageEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.AutoplaySurfaceType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.AutoplayUiMechanism;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.BrowseActivityType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.CarouselActivity;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.CarouselBrowseUiElement;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.CarouselUiMechanism;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.CustomerListOperation;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.CustomerListType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.CustomerListUiIntent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PageHighlightType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PageHighlightUiIntent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PageModalUiIntent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PageNavigateUiIntent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PlaybackControlType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PlaybackLocation;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PlaybackUiIntent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PlayerOverlayControl;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.PlayerOverlayUiElement;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.RoverUiActionEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.TitleControlType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.TitleControlUiElement;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiAction;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiActionType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiElement;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiElementType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiInput;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiInputDevice;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiInputType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiIntent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiIntentType;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiMechanism;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.UiMechanismType;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Storage implementation using in-memory Map
 * Thread-safe for concurrent access
 * Uses Jackson for JSON serialization of Java objects
 */
public class OfflineStorage {

    // In-memory storage for events
    private final Map<String, String> eventsMap = new HashMap<>();
    /**
     * Batch ID mapped to the time, in epoch milliseconds, when getNextBatch handed the batch out.
     * A batch is in flight exactly while its ID is a key here, and a batch present in eventsMap
     * but absent here is pending.
     */
    private final Map<String, Long> processingMap = new HashMap<>();

    // Thread safety
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    // Jackson ObjectMapper for JSON serialization
    private final ObjectMapper objectMapper;

    /**
     * The databasePath argument is only printed and opens no file, so every batch lives on the
     * heap and is lost when the process ends. The mapper built here is the only one used, both to
     * write batches in storeEvents and to read them in every lookup.
     */
    public OfflineStorage(String databasePath) {
        // Configure Jackson for polymorphic serialization
        this.objectMapper = new ObjectMapper();

        // Register all polymorphic types for proper serialization/deserialization
        this.objectMapper.registerSubtypes(
                AloysiusEvent.class,
                ClickstreamEvent.class,
                ApplicationLoadStateEvent.class,
                CrashReportEvent.class,
                ListEditActionEvent.class,
                PlaybackLifecycleInitEvent.class,
                PlaybackLifecycleEndEvent.class,
                PlaybackIntentStartEvent.class,
                PlaybackIntentEndEvent.class,
                PlaybackSurfaceVisibilityEvent.class,
                PageLoadStateEvent.class,

                ClickstreamImpression.class,
                ClickstreamTreatment.class,
                ClickstreamA9SearchFields.class,
                ClickstreamEventOptionsImpl.class,

                RoverFaultEvent.class,
                RoverResourceUsageEvent.class,
                RoverLifecycleEvent.class,
                RoverImpressionEvent.class,
                RoverUiActionEvent.class,
                ApplicationLifecycleEntity.class,
                UiIntent.class,
                PageNavigateUiIntent.class,
                PageHighlightUiIntent.class,
                PageModalUiIntent.class,
                PlaybackUiIntent.class,
                CustomerListUiIntent.class,
                ImpressionReport.class,
                GranularReport.class,
                LifecycleEntity.class,
                LifecycleTransition.class,
                FaultIncident.class,
                CrashReportIncident.class,
                PlaybackLifecycleEntity.class,
                VisibilityTransition.class,
                LoadTransition.class,
                BatteryLife.class,
                CpuUtilization.class,
                MemoryUtilization.class,
                IntentToken.class,
                DetailPageUiPlacement.class,
                PageUiPlacement.class,
                TitleCardUiItem.class,
                CardSize.class,
                UiAction.class,
                UiComponent.class,
                UiInput.class,
                UiItem.class,
                UiElement.class,
                UiPlacement.class,
                InitLifecycleTransition.class,
                IntentStartLifecycleTransition.class,
                IntentEndLifecycleTransition.class,
                SurfaceLifecycleTransition.class,
                EndLifecycleTransition.class,
                ApplicationVisibilityStateEvent.class,
                UiMechanism.class,
                PlayerOverlayUiElement.class,
                CarouselBrowseUiElement.class,
                TitleControlUiElement.class,
                AutoplayUiMechanism.class,
                CarouselUiMechanism.class,
                SummaryReport.class,

                PVAuthentication.class,
                TelemetryTime.class,
                TelemetryPlaybackToken.class,
                TitleControlType.class,
                PlayerOverlayControl.class,
                UiInputDevice.class,
                UiInputType.class,
                UiElementType.class,
                UiMechanismType.class,
                UiActionType.class,
                UiIntentType.class,
                IngressType.class,
                EntityType.class,
                LifecycleTransitionType.class,
                ChargingStatus.class,
                ImpressionStep.class,
                ReportType.class,
                FaultIncidentType.class,
                BrowseActivityType.class,
                CarouselActivity.class,
                CustomerListOperation.class,
                CustomerListType.class,
                PageHighlightType.class,
                PlaybackControlType.class,
                PlaybackLocation.class,
                AutoplaySurfaceType.class,

                ApplicationComponentType.class,
                ApplicationLoadState.class,
                ApplicationVisibilityState.class,
                InputType.class,
                ListAction.class,
                ListType.class,
                PageLoadState.class,
                SurfaceVisibilityState.class,
                UiComponentType.class,
                UiPlacementType.class,
                UiItemType.class,
                TitleCardType.class,
                TitleCardSubType.class,
                HighlightType.class,
                RoverEventType.class,
                SimplePageUiPlacement.class
        );

        // Configure ObjectMapper settings
        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        // With all accessors first turned off, only fields, getters and creators are enabled, at
        // any visibility. Private fields therefore round-trip even though setter detection stays
        // off, and deserialization writes fields directly.
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        objectMapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.ANY);
        objectMapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
        // Default typing writes a class-name property for every non-final declared type, so
        // abstract PVEvent and the nested interface-typed values come back as their concrete
        // classes. Removing this, or the @JsonTypeInfo on EventBatch.events, would make readValue
        // fail for these types.
        objectMapper.activateDefaultTyping(objectMapper.getPolymorphicTypeValidator(),
                ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY);

        // Deserialize untyped JSON arrays as Java arrays instead of Lists
        objectMapper.enable(DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY);

        // Handle unknown properties gracefully
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Types with no visible properties are written as an empty object instead of throwing, so
        // a batch containing such a value still stores.
        objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // Null fields are left out of the JSON and read back as null, or as the field's initial
        // value, so stored text stays smaller.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // Nothing inside this block can fail beyond printing, so the wrapping RuntimeException is
        // not reached in practice.
        try {
            // No actual database needed - using in-memory storage
            System.out.println("[OfflineStorage] Initialized with path: " + databasePath + " (in-memory mode)");

        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize offline storage", e);
        }
    }

    /**
     * Store events in offline storage using Jackson JSON serialization
     */
    public void storeEvents(List<PVEvent> events) {
        // A null or empty list creates no batch, so getNextBatch never returns an empty batch from
        // here.
        if (events == null || events.isEmpty()) {
            return;
        }

        // A write lock is needed because the put changes eventsMap, which getNextBatch may be
        // iterating under the same lock.
        lock.writeLock().lock();
        try {
            // The ID joins a random UUID and the current milliseconds, so two calls in the same
            // millisecond still get different keys.
            String batchId = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
            EventBatch batch = new EventBatch(events, System.currentTimeMillis());
            // The list is serialized right away, so later changes to the caller's event objects do
            // not reach the stored copy. If serialization fails, the catch below logs the error
            // and drops the events, and the caller is not told.
            String eventsJson = objectMapper.writeValueAsString(batch);

            // Store in memory
            eventsMap.put(batchId, eventsJson);

            System.out.println("[OfflineStorage] Stored " + events.size() + " events with batch ID: " + batchId);
        } catch (Exception e) {
            // Log error but don't throw - graceful degradation
            System.err.println("[OfflineStorage] Failed to store events: " + e.getMessage());
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Get next batch of events for sending using Jackson deserialization
     */
    public List<PVEvent> getNextBatch(int batchSize) {
        // The write lock, rather than the read lock, is required because this method removes
        // corrupt entries and adds in-flight marks.
        lock.writeLock().lock();
        try {
            List<PVEvent> events = new ArrayList<>();
            List<String> batchIdsToRemove = new ArrayList<>();

            // Collect batches that aren't being processed
            Iterator<Map.Entry<String, String>> iterator = eventsMap.entrySet().iterator();
            // eventsMap is a HashMap, so batches are visited in hash order, not in the order they
            // were stored, and older batches have no priority.
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String batchId = entry.getKey();
                String eventsJson = entry.getValue();

                // Skip batches that are already being processed
                if (processingMap.containsKey(batchId)) {
                    // Skipping in-flight batches keeps two callers from receiving the same batch
                    // before the first has reported success or failure.
                    continue;
                }

                // The size test runs before a batch is added, and batches are taken whole, so the
                // result can exceed batchSize. With batchSize 5 and batches of 3 and 4 events, 3
                // is below 5 so the second batch is added, giving 7. A batchSize of 0 or less
                // stops at the first pending batch and returns an empty list, marking nothing.
                if (events.size() >= batchSize) {
                    break;
                }

                try {
                    // Each read builds new event objects, so the events returned are not the
                    // instances passed to storeEvents. This is why confirmation later matches by
                    // signature.
                    EventBatch batch = objectMapper.readValue(eventsJson, EventBatch.class);
                    // A batch whose events are null, or that holds only null entries, is still
                    // marked in flight below, and it stays stored until a confirm or failure call
                    // matches it or the cleanup clears its mark.
                    if (batch.getEvents() != null) {
                        // Add events but keep batch in storage until sending is confirmed
                        for (PVEvent event : batch.getEvents()) {
                            if (event != null) {
                                events.add(event);

                                System.out.println("[OfflineStorage] Loaded event: " + event.getClass().getSimpleName() + " - " + event.getSchema());
                            } else {
                                System.out.println("[OfflineStorage] Warning: Found null event in batch " + batchId);
                            }
                        }
                    }
                    // Track this batch to be removed after sending confirmation
                    batchIdsToRemove.add(batchId);
                } catch (Exception e) {
                    // A batch that cannot be parsed is removed through the iterator, which is the
                    // only way to delete from a HashMap during its own iteration. The events in it
                    // are lost for good, and they are not marked in flight.
                    System.err.println("[OfflineStorage] Failed to deserialize batch: " + e.getMessage());

                    // Remove corrupted batch
                    iterator.remove();
                }
            }

            // Mark batches as being processed to prevent duplicate reads
            long currentTime = System.currentTimeMillis();
            // Marks are added after the loop, so every batch returned in this call gets the same
            // timestamp, and processingMap is not changed while eventsMap is being iterated.
            for (String batchId : batchIdsToRemove) {
                processingMap.put(batchId, currentTime);
            }

            return events;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Remove successfully sent events from storage
     * Removes ALL batches that contain any of the successfully sent events
     */
    public void confirmBatchSuccess(List<PVEvent> sentEvents) {
        // sentEvents must not be null, because findBatchesContainingEvents calls size on it. An
        // empty list matches no batch and removes nothing.
        lock.writeLock().lock();
        try {
            // Only in-flight batches are searched, so an event from a pending batch that was never
            // handed out cannot delete that batch. Any single matching event removes its whole
            // batch, including events in it that were not in sentEvents.
            List<String> batchesToRemove = findBatchesContainingEvents(sentEvents);

            for (String batchId : batchesToRemove) {
                eventsMap.remove(batchId);
                processingMap.remove(batchId);
            }

            System.out.println("[OfflineStorage] Removed " + batchesToRemove.size() + " successfully sent batches");
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Handle failed batch - remove from processing but keep in storage
     * Removes ALL batches that contain any of the failed events
     */
    public void handleBatchFailure(List<PVEvent> failedEvents) {
        // This method has the same null and empty rules as confirmBatchSuccess, and it also
        // searches only in-flight batches.
        lock.writeLock().lock();
        try {
            List<String> batchesToClear = findBatchesContainingEvents(failedEvents);

            for (String batchId : batchesToClear) {
                // Only the in-flight mark is dropped and the JSON stays in eventsMap, so the next
                // getNextBatch treats the batch as pending and returns it again.
                processingMap.remove(batchId);
            }

            System.out.println("[OfflineStorage] Marked " + batchesToClear.size() + " batches for retry");
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Clean up processing entries that have been marked as processing for too long
     */
    private void cleanupOrphanedProcessingEntries() {
        // This method takes the lock itself, so a caller that already holds the write lock can
        // still call it, because ReentrantReadWriteLock allows reentry by the same thread.
        lock.writeLock().lock();
        try {
            // The cutoff is 600000 ms, which is 10 minutes. A batch handed out at time T is
            // released once the current time passes T plus 600000.
            long cutoffTime = System.currentTimeMillis() - 600000; // 10 minutes ago
            List<String> orphanedEntries = new ArrayList<>();

            // IDs are collected first and removed in a second loop, because removing from a
            // HashMap while iterating over its entrySet with for-each throws
            // ConcurrentModificationException.
            for (Map.Entry<String, Long> entry : processingMap.entrySet()) {
                String batchId = entry.getKey();
                long processingTime = entry.getValue();

                // Remove if entry is old (orphaned)
                if (processingTime < cutoffTime) {
                    orphanedEntries.add(batchId);
                }
            }

            // Clearing a mark only makes the batch pending again, and its JSON in eventsMap is
            // kept, so a batch whose sender never reported back is retried rather than lost.
            for (String batchId : orphanedEntries) {
                processingMap.remove(batchId);
            }

            if (!orphanedEntries.isEmpty()) {
                System.out.println("[OfflineStorage] Cleaned up " + orphanedEntries.size() + " orphaned processing entries");
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Find all batch IDs that contain any of the specified events in memory
     */
    private List<String> findBatchesContainingEvents(List<PVEvent> targetEvents) {
        // This method takes no lock. Its callers, confirmBatchSuccess and handleBatchFailure,
        // already hold the write lock while it reads both maps.
        List<String> matchingBatchIds = new ArrayList<>();

        // Create signatures for the target events (since we might get different instances after deserialization)
        System.out.println("[OfflineStorage] Finding batches for " + targetEvents.size() + " events");

        // Signatures are the keys, so two target events with the same signature become one entry,
        // which does not change the result because only membership is tested.
        Map<String, PVEvent> targetEventSignatures = new HashMap<>();
        for (PVEvent event : targetEvents) {
            String signature = createEventSignature(event);
            targetEventSignatures.put(signature, event);
            System.out.println("[OfflineStorage] Created signature: " + signature + " for event " + event.getClass().getSimpleName());
        }

        System.out.println("[OfflineStorage] Processing map size: " + processingMap.size());

        // Check each batch in processing map
        for (Map.Entry<String, Long> entry : processingMap.entrySet()) {
            // Each in-flight batch is deserialized again to be checked, so the cost grows with the
            // number of in-flight batches times their size.
            String batchId = entry.getKey();
            System.out.println("[OfflineStorage] Checking batch: " + batchId);

            if (batchContainsMatchingEvent(batchId, targetEventSignatures.keySet())) {
                System.out.println("[OfflineStorage] Found matching batch: " + batchId);
                matchingBatchIds.add(batchId);
            }
        }

        return matchingBatchIds;
    }

    /**
     * Create a unique signature for an event to identify it after deserialization
     */
    private String createEventSignature(PVEvent event) {
        // Create signature based on event content
        StringBuilder signature = new StringBuilder();
        // The signature is the schema, timestamp and reltime joined by underscores. Distinct
        // events with equal values in these fields share a signature, so a match can select every
        // batch that holds such a twin, not only the batch that was sent.
        signature.append(event.getSchema()).append("_");
        signature.append(event.getTimestamp()).append("_");
        signature.append(event.getReltime());

        // Add event-specific data to make it more unique
        if (event instanceof AloysiusEvent) {
            // For AloysiusEvent the type, and the watch session ID when it is not null, are added
            // to the signature. An event with a null session ID gets no trailing part at all, so
            // it cannot collide with the text of a real ID.
            AloysiusEvent aloysius = (AloysiusEvent) event;
            signature.append("_").append(aloysius.getType());
            if (aloysius.getWatchSessionId() != null) {
                signature.append("_").append(aloysius.getWatchSessionId());
            }
        }

        return signature.toString();
    }

    /**
     * Check if a batch contains any of the target events using signatures
     */
    private boolean batchContainsMatchingEvent(String batchId, Set<String> targetEventSignatures) {
        try {
            // A null here means the batch is in flight but its JSON is gone, for example after
            // close. It counts as no match.
            String eventsJson = eventsMap.get(batchId);
            if (eventsJson == null) {
                return false;
            }

            // Any parse error is caught below and reported as no match. In that case a confirm
            // keeps the batch stored, and a failure report leaves it marked in flight until the
            // ten-minute cleanup.
            EventBatch batch = objectMapper.readValue(eventsJson, EventBatch.class);
            if (batch != null && batch.getEvents() != null) {
                for (PVEvent event : batch.getEvents()) {
                    String eventSignature = createEventSignature(event);
                    if (targetEventSignatures.contains(eventSignature)) {
                        System.out.println("[OfflineStorage] Matched event with signature: " + eventSignature);
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            System.err.println("[OfflineStorage] Failed to check batch " + batchId + " for events: " + e.getMessage());
            // Returning false rather than rethrowing lets the caller's loop continue with the
            // remaining batches.
            return false;
        }
    }

    /**
     * Get count of stored events
     */
    public int getStoredEventCount() {
        // A read lock lets several counts run at once while still excluding writers. The count
        // includes in-flight batches, because they stay in eventsMap until they are confirmed.
        lock.readLock().lock();
        try {
            int total = 0;
            for (String eventsJson : eventsMap.values()) {
                try {
                    EventBatch batch = objectMapper.readValue(eventsJson, EventBatch.class);
                    // size counts null entries too, and an exception from a batch, including a
                    // batch whose events are null, skips only that batch, so the total is a lower
                    // bound when some batches cannot be read.
                    total += batch.getEvents().size();
                } catch (Exception e) {
                    // Skip corrupted batches
                }
            }
            return total;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Close offline storage and release resources
     */
    public void close() {
        // Clear in-memory storage
        eventsMap.clear();
        // Both maps are emptied without taking the lock. All pending and in-flight batches are
        // discarded, and later confirm or failure calls for them match nothing.
        processingMap.clear();
        System.out.println("[OfflineStorage] In-memory storage cleared");
    }

    /**
     * Data class for storing event batches with timestamp using Jackson annotations
     */
    private static class EventBatch {
        /**
         * The JSON object has exactly two keys, events and timestamp. The timestamp is the store
         * time in milliseconds and is not read by any method of OfflineStorage.
         */
        @JsonProperty("events")
        @JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "@class", use = JsonTypeInfo.Id.CLASS)
        private List<PVEvent> events;

        @JsonProperty("timestamp")
        private long timestamp;

        // Default constructor for Jackson deserialization
        public EventBatch() {
            // The list starts empty, so a stored batch that has no events key still reads back as
            // an empty list rather than null.
            this.events = new ArrayList<>();
        }

        public EventBatch(List<PVEvent> events, long timestamp) {
            // The copy separates the stored batch from the caller's list, so adding to or clearing
            // that list after storeEvents returns changes nothing here.
            this.events = new ArrayList<>(events); // Create explicit ArrayList copy
            this.timestamp = timestamp;
        }

        public List<PVEvent> getEvents() {
            return events;
        }

        public void setEvents(List<PVEvent> events) {
            this.events = events;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
