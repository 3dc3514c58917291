/*
 * Holds a single user-private, version 2 database that registers only the mediaEvent table.
 */
package com.amazon.avod.media.events.dao;

public class MediaEventsDatabase extends MediaDatabase {
    public static final String DATABASE_NAME = null;
    private static final int DATABASE_VERSION = 2;

    public static final MediaEventTable MEDIA_EVENT_TABLE = new MediaEventTable();

    private static final class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance() call, giving lazy creation
         * that the JVM makes thread-safe without locks.
         */
        static final MediaEventsDatabase INSTANCE = new MediaEventsDatabase();
    }

    public static MediaEventsDatabase getInstance() {
        return MediaEventsDatabase.SingletonHolder.INSTANCE;
    }

    /**
     * Creates the database instance. Use {@link #getInstance()}
     */
    private MediaEventsDatabase() {
        super(DATABASE_NAME, DATABASE_VERSION, Scope.USER_PRIVATE);
        addTable(MEDIA_EVENT_TABLE);
    }
}
