package com.amazon.avod.events.db

import com.amazon.avod.db.ADatabaseInstance

/**
 * Singleton class for the in-memory SQLite events database.
 */
class InMemoryEventsDatabase private constructor() : ADatabaseInstance(
    DATABASE_NAME,
    DATABASE_VERSION,
    Scope.USER_PRIVATE
) {

    companion object {
        // No name, so the database is kept in memory only
        val DATABASE_NAME: String? = null
        private const val DATABASE_VERSION = 1

        /**
         * Holder for the events table.
         */
        val EVENTS_TABLE: EventsTable = EventsTable.getInstance()

        /**
         * Lazily created singleton instance of [InMemoryEventsDatabase].
         */
        private val INSTANCE by lazy {
            // Kotlin's lazy is synchronized by default, so concurrent first callers share one
            // instance.
            InMemoryEventsDatabase()
        }

        @JvmStatic
        fun getInstance(): InMemoryEventsDatabase {
            return INSTANCE
        }
    }

    init {
        // The events table is registered at construction. With a single instance, it is added only
        // once.
        addTable(EVENTS_TABLE)
    }

}
