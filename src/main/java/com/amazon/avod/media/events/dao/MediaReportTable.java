/*
 * Describes the mediaReport table through DBTable: an auto-incrementing id key, a nullable
 * appInstanceId and a required payload, with one index and no constraints or cleanup clause. It
 * also nests an upgrade manager that adds no steps of its own.
 */
package com.amazon.avod.media.events.dao;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.amazon.avod.upgrade.SequentialUpgradeManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * Table containing all of the media troubleshooting data that needs to be persisted to disk.
 */
public class MediaReportTable implements DBTable {
    static final String ID = "id";
    static final String APP_INSTANCE_ID = "appInstanceId";
    static final String PAYLOAD = "payload";

    /**
     * With AUTOINCREMENT, SQLite never reuses the id of a deleted row, so an id passed to getById
     * stays tied to one report.
     */
    private final ImmutableMap<String, String> mColumns = ImmutableMap.<String, String>builder()
            .put(ID, "INTEGER PRIMARY KEY AUTOINCREMENT")
            .put(APP_INSTANCE_ID, "TEXT")
            .put(PAYLOAD, "TEXT NOT NULL")
            .build();

    /**
     * appInstanceId has no index here, unlike in the mediaEvent table.
     */
    private final ImmutableMap<String, String> mIndexes = ImmutableMap.<String, String>builder()
            .put(ID, "(id)")
            .build();

    @Override
    public String getTableName() {
        return "mediaReport";
    }

    @Override
    public ImmutableMap<String, String> getColumns() {
        return mColumns;
    }

    @Override
    public ImmutableMap<String, String> getIndexes() {
        return mIndexes;
    }

    @Override
    public ImmutableList<DBConstraint> getConstraints() {
        return ImmutableList.of();
    }

    @Override
    public String getCleanUpWhereClause() {
        return null;
    }

    /**
     * No-op upgrader
     */
    static class MediaReportUpgradeManager extends SequentialUpgradeManager<SQLiteDatabase> {}
}
