package com.amazon.avod.events.db;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;

/**
 * The definition of the database table that holds persisted Events. 
 */
public class EventsTable implements DBTable {
    /**
     * ImmutableMap keeps insertion order, so columns and indexes are listed in the order they are
     * built below.
     */
    private static final ImmutableMap<String, String> COLUMNS;
    private static final ImmutableMap<String, String> INDICES;
    
    /**
     * The name of the table. 
     */
    public static final String TABLE_NAME = "events";
    
    /**
     * The event tag, stored in the ASIN column. 
     */
    public static final String TAG = "ASIN";
    
    /**
     * The event name.
     */
    public static final String NAME = "Name";
    
    /**
     * The event type.
     */
    public static final String TYPE = "Type";
    
    /**
     * The event body.
     */
    public static final String BODY = "Body";
    
    /**
     * The event timestamp.
     */
    public static final String TIMESTAMP = "Timestamp";
    
    /**
     * The event priority.
     */
    public static final String PRIORITY = "Priority";
    
    /**
     * The retry count of the event.
     */
    public static final String RETRYCOUNT = "RetryCount";
    
    /**
     * <code>true</code> if the event has been processed. 
     */
    public static final String PROCESSED = "Processed";

    /**
     * The ID of the session of the event. 
     */
    public static final String SESSION_ID = "SessionId";

    /**
     * The ID of the account holder. 
     */
    public static final String ACCOUNT_ID = "AccountId";

    /**
     * The ID of the profile. 
     */
    public static final String PROFILE_ID = "ProfileId";

    /**
     * Created lazily, under the lock of the synchronized getInstance.
     */
    private static EventsTable instance;
    
    static {
        // The event tag is kept in the column named ASIN. "_id" is the INTEGER PRIMARY KEY, and
        // persisted event IDs are read from it.
        COLUMNS = ImmutableMap.<String, String>builder()
                .put("_id", "INTEGER PRIMARY KEY")
                .put(TAG, "STRING")
                .put(NAME, "STRING")
                .put(TYPE, "STRING")
                .put(SESSION_ID, "STRING")
                .put(PRIORITY, "INTEGER")
                .put(BODY, "STRING")
                .put(TIMESTAMP, "INTEGER")
                .put(RETRYCOUNT, "INTEGER")
                .put(PROCESSED, "INTEGER")
                .put(ACCOUNT_ID, "STRING")
                .put(PROFILE_ID, "STRING")
                .build();
        
        // Each value is a parenthesised column list; for example, TAG maps to "(ASIN)". The
        // "Profile" index covers Type, AccountId, ProfileId, ASIN and SessionId in the same order
        // as the index added by the 6-to-7 upgrade. SQLite treats index and column names without
        // regard to case.
        INDICES = ImmutableMap.<String, String>builder()
                .put(TAG, String.format(Locale.US, "(%s)", TAG))
                .put(TYPE, String.format(Locale.US, "(%s)", TYPE))
                .put(PRIORITY, String.format(Locale.US, "(%s)", PRIORITY))
                .put(PROCESSED, String.format(Locale.US, "(%s)", PROCESSED))
                .put("Profile", String.format(Locale.US, "(%s, %s, %s, %s, %s)", TYPE, ACCOUNT_ID, PROFILE_ID, TAG, SESSION_ID))
                .build();
    }
    
    /**
     * Retrieves the singleton instance.
     */
    public static synchronized EventsTable getInstance() {
        if (instance == null) {
            instance = new EventsTable();
        }
        
        return instance;
    }
    
    private EventsTable() { }

    @Override
    public ImmutableMap<String, String> getColumns() {
        return COLUMNS;
    }
    
    @Override
    public ImmutableMap<String, String> getIndexes() {
        return INDICES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
    
    @Override
    public ImmutableList<DBConstraint> getConstraints() {
        // Apart from the primary key on "_id", no constraints are declared.
        return ImmutableList.of();
    }

    @Override
    public String getCleanUpWhereClause() {
        return null;
    }
}
