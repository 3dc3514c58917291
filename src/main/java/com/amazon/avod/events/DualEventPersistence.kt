package com.amazon.avod.events

/**
 * Facilitates deletion and fetching of events from both persistent and in-memory storages if both are enabled.
 * For insertions, only in-memory storage is used if the event type is allowlisted and in-memory storage is enabled,
 * otherwise fallback to persistence storage.
 */
class DualEventPersistence(private val persistentStorage : EventPersistance,
                           private val inMemoryStorage: EventPersistance,
                           private val shouldUseInMemoryStorage: Boolean,
                           private val inMemoryEventTypeAllowList : Set<String>) : EventPersistance{

    /**
     * deleteEvent uses the same routing. If config changes between insert and delete, the delete
     * goes to the other storage.
     */
    private fun getStorageForEvent(event: EventData): EventPersistance {
        // Both the global switch and the allowlist must agree. The allowlist is matched against
        // the exact enum name, e.g. PLAYBACK_INSIGHTS.
        val shouldUseInMemoryStorageForEvent = inMemoryEventTypeAllowList.contains(event.type.name) && shouldUseInMemoryStorage
        if (shouldUseInMemoryStorageForEvent) {
            return inMemoryStorage
        }
        return persistentStorage
    }
    /**
     * Persists a single event to storage.
     *
     * @param eventData Event which needs to be persisted
     * @return true if successfully persisted, false if not.
     */
    override fun persistEvent(eventData: EventData) = getStorageForEvent(eventData).persistEvent(eventData)

    /**
     * Deletes the event identified by the passed Event.
     *
     * @param eventData Event that needs to be deleted
     * @return true if successfully deleted, false if not
     */
    override fun deleteEvent(eventData: EventData) = getStorageForEvent(eventData).deleteEvent(eventData)

    /**
     * Deletes all events for a specific account and profile from both storages.
     *
     * @param accountId Account for which the corresponding events need to be deleted.
     * @param profileId  Profile for which the corresponding events need to be deleted (may be null).
     * @return true if successful in both storages, false if not.
     */
    override fun deleteEvents(accountId: String, profileId: String?): Boolean {
        // Both storages are always cleared, even if the first deletion fails
        val persistentDeleted = persistentStorage.deleteEvents(accountId, profileId)
        val inMemoryDeleted = inMemoryStorage.deleteEvents(accountId, profileId)
        return persistentDeleted && inMemoryDeleted
    }


    /**
     * Get a specific event from the local storage.
     *
     * @param eventId Id used for searching the event
     * @return Event data if exists else NULL
     */
    override fun getEvent(eventId: Long): EventData? {
        // When in-memory storage is switched off, events still held there are not looked up.
        if (shouldUseInMemoryStorage) {
            val appMetrics = inMemoryStorage.getEvent(eventId)
            if (appMetrics != null) {
                return appMetrics
            }
        }
        return persistentStorage.getEvent(eventId)
    }

    /**
     * Get the events from the local storage based on the passed query.
     *
     * @param request Query for filtering events
     * @return List of EventData for the query
     */
    override fun getEvents(request: EventQueryRequest): List<EventData>? {
        if (shouldUseInMemoryStorage) {
            val appMetricsList = inMemoryStorage.getEvents(request)
            // Results are never merged. A non-empty in-memory list hides matching persistent
            // events, and an empty one falls through to persistent storage.
            if (!appMetricsList.isNullOrEmpty()) {
                return appMetricsList
            }
        }
        return persistentStorage.getEvents(request)
    }

    /**
     * Get the size of events identified by the eventIds.
     *
     * @param eventIds EventIds whose size is needed
     * @return Size of corresponding events
     */
    override fun getTotalEventsSize(eventIds: Collection<Long>): Long {
        // Each storage is asked about every id, and the two sizes are added.
        return persistentStorage.getTotalEventsSize(eventIds) + inMemoryStorage.getTotalEventsSize(eventIds)
    }

    /**
     * Cleans up events in both storages.
     */
    override fun cleanUpEvents() {
        // Both storages are cleaned even when in-memory storage is switched off.
        persistentStorage.cleanUpEvents()
        inMemoryStorage.cleanUpEvents()
    }
}
