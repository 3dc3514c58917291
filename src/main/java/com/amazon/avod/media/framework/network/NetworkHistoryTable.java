package com.amazon.avod.media.framework.network;

import android.provider.BaseColumns;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;

/**
 * Describes the database table used for caching recent access point statistics.
 * These statistics contain a mapping between an access point name and
 * measurements of speed (network utilization.)
 */
public class NetworkHistoryTable implements DBTable {

    /**
     * Used both by NetworkHistoryPersistence and in the ALTER TABLE statements of the upgrade
     * actions.
     */
    public static final String TABLE_NAME = "access_point_table";

    /**
     * The following constants specify the set of (unique) names of the columns which will be used
     * to store network history records.
     */
    public static class ColumnNames {
        /** These are identifiers for the database columns */
        public static final String ACCESS_POINT_ID = "access_point_id";
        public static final String BANDWIDTH = "bandwidth";
        public static final String LAST_USED_TIME = "last_used";
        public static final String HEURISTICS_STATE = "heuristics_state";
        public static final String HEURISTIC_BANDWIDTH = "heuristic_bandwidth";
        public static final String HEURISTIC_BANDWIDTH_STDEV = "heuristic_bandwidth_stdev";
    }

    /**
     * access_point_id is unique and not null, which the update-before-insert in putNetworkHistory
     * relies on. Columns added in versions 2 and 3 appear both here and in the upgrade actions, so
     * keep the two in step.
     */
    private static final ImmutableMap<String, String> COLUMNS = ImmutableMap.<String, String>builder()
            .put(BaseColumns._ID, "INTEGER primary key autoincrement")
            .put(ColumnNames.ACCESS_POINT_ID, "TEXT unique not null")
            .put(ColumnNames.BANDWIDTH, "INTEGER")
            .put(ColumnNames.HEURISTIC_BANDWIDTH, "INTEGER")
            .put(ColumnNames.HEURISTIC_BANDWIDTH_STDEV, "INTEGER")
            .put(ColumnNames.HEURISTICS_STATE, "BLOB")
            .put(ColumnNames.LAST_USED_TIME, "LONG")
            .build();

    /**
     * Indexes access_point_id, the column every lookup and update filters on.
     */
    private static final ImmutableMap<String,String> INDICES = ImmutableMap.<String,String>builder()
            .put("AccessPointId", String.format(Locale.US, "(%s)", ColumnNames.ACCESS_POINT_ID))
            .build();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImmutableMap<String, String> getColumns() {
        return COLUMNS;
    }

    @Override
    public ImmutableMap<String, String> getIndexes() {
        return INDICES;
    }

    @Override
    public ImmutableList<DBConstraint> getConstraints() {
        return new ImmutableList.Builder<DBConstraint>().build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCleanUpWhereClause() {
        // No clean-up clause here. Old rows are removed by
        // NetworkHistoryPersistence.trimOldEntries after each write.
        return null;
    }
}
