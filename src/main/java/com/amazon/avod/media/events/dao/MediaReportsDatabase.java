/*
 * Keeps one user-private, version 2 database named mediaEvents that registers both the mediaReport
 * and mediaEvent tables, created lazily on the first getInstance() call.
 */
package com.amazon.avod.media.events.dao;

/**
 * Database holding the media report and media event tables
 */
public class MediaReportsDatabase extends MediaDatabase {
    public static final String DATABASE_NAME = "mediaEvents";
    private static final int DATABASE_VERSION = 2;

    public static final MediaReportTable MEDIA_REPORT_TABLE = new MediaReportTable();
    /**
     * This is a second MediaEventTable instance, separate from the one MediaEventsDatabase
     * registers, though both describe the same table layout.
     */
    public static final MediaEventTable MEDIA_EVENT_TABLE = new MediaEventTable();

    private static final class SingletonHolder {
        static final MediaReportsDatabase INSTANCE = new MediaReportsDatabase();
    }

    public static MediaReportsDatabase getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Creates the database instance. Use {@link #getInstance()}
     */
    private MediaReportsDatabase() {
        super(DATABASE_NAME, DATABASE_VERSION, Scope.USER_PRIVATE);
        addTable(MEDIA_REPORT_TABLE);
        addTable(MEDIA_EVENT_TABLE);
    }
}
