/*
 * Describes the mediaEvent table through DBTable: column names mapped to SQLite types, three index
 * definitions, no constraints and no cleanup clause. Column names are package-visible constants,
 * so code in this package can build queries against the same names.
 */
package com.amazon.avod.media.events.dao;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * Table containing the persisted events associated with media troubleshooting data.
 */
public class MediaEventTable implements DBTable {
    static final String SEQUENCE = "sequence";
    static final String APP_INSTANCE_ID = "appInstanceId";
    static final String TIMESTAMP = "timestamp";
    static final String TYPE = "type";
    static final String PAYLOAD = "payload";

    /**
     * appInstanceId is the only nullable column, and rows where it is null are the ones the DAO's
     * backfill operation fills in.
     */
    private final ImmutableMap<String, String> mColumns = ImmutableMap.<String, String>builder()
            .put(SEQUENCE, "INTEGER NOT NULL")
            .put(APP_INSTANCE_ID, "TEXT")
            .put(TIMESTAMP, "INTEGER NOT NULL")
            .put(TYPE, "TEXT NOT NULL")
            .put(PAYLOAD, "TEXT NOT NULL")
            .build();

    /**
     * Index keys reuse the column names, and each value is the parenthesised column list for that
     * index.
     */
    private final ImmutableMap<String, String> mIndexes = ImmutableMap.<String, String>builder()
            .put(SEQUENCE, "(sequence)")
            .put(APP_INSTANCE_ID, "(appInstanceId)")
            .put(TIMESTAMP, "(timestamp)")
            .build();

    @Override
    public String getTableName() {
        return "mediaEvent";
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
}
