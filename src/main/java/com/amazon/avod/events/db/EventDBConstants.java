/*
 * Name and schema version under which the events database is created.
 */
package com.amazon.avod.events.db;

public final class EventDBConstants {
    public static final String EVENTS_DATABASE_NAME = "event";
    public static final int EVENTS_DATABASE_VERSION = 7;
}
