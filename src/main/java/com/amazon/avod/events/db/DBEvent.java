package com.amazon.avod.events.db;

import com.amazon.avod.db.ADatabaseInstance;

/**
 * Encapsulates the schema for the table used to store persisted events.
 */
public class DBEvent extends ADatabaseInstance {
    /**
     * Constructor.
     */
    public DBEvent() {
        // This database holds only the events table, stored with user-private scope.
        super(EventDBConstants.EVENTS_DATABASE_NAME, EventDBConstants.EVENTS_DATABASE_VERSION, ADatabaseInstance.Scope.USER_PRIVATE);

        addTable(EventsTable.getInstance());
    }
}
