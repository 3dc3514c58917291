/*
 * Schema step from version 14 to 15 that adds two TEXT columns, content_type and failover_map, to
 * cached_content_table. Each column gets its own ALTER statement inside its own try. An
 * SQLException on one column, such as when that column already exists, is logged, and the other
 * column is still attempted. applyUpgrade therefore lets no SQLException escape.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * CachedContentDatabase from v14 to v15, adds in content_type and failover_map
 */
public class CachedContentDatabaseUpgradeActionFrom14To15 implements UpgradeAction<SQLiteDatabase> {
    private static final List<String> NEW_COLUMNS = ImmutableList.of(
            "content_type",
            "failover_map"
    );

    @Override
    public void applyUpgrade(final SQLiteDatabase db) {
        // Runs in list order, so content_type is attempted before failover_map.
        for(final String newColumn : NEW_COLUMNS) {
            try {
                final String addColumnStatement = DBSchemaUtils.addColumnStatement("cached_content_table", newColumn, "TEXT");
                PlayerDLog.logf("Executing SQL statement: %s", addColumnStatement);
                db.execSQL(addColumnStatement);
            } catch (final SQLException ex) { // exception could be caused due to adding duplicate column.
                // Add exception to PlayerDLog and continue loading.
                PlayerDLog.exceptionf(ex, "Adding new v15 column: %s", newColumn);
            }
        }
    }

    @Override
    public String toString() {
        // Reads indices 0 and 1 directly, so the text only ever names the first two entries of
        // NEW_COLUMNS.
        return getClass().getSimpleName() + ": adding columns:"  + NEW_COLUMNS.get(0) + " AND " + NEW_COLUMNS.get(1);
    }
}
