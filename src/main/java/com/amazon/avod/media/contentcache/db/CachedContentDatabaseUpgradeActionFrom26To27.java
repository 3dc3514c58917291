/*
 * Adds one TEXT column, cache_level, to cached_content_table. It uses the same map-driven loop and
 * log-then-execute sequence as the neighbouring upgrades.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class CachedContentDatabaseUpgradeActionFrom26To27 implements UpgradeAction<SQLiteDatabase> {
    private static final Map<String, String> NEW_COLUMNS = new ImmutableMap.Builder<String, String>()
            .put("cache_level", "TEXT")
            .build();

    @Override
    public void applyUpgrade(final SQLiteDatabase database) {
        // Only SQLException is handled; it is logged with "Adding new v27 columns" and not
        // rethrown. The step therefore ends without error even when the column was not added.
        try {
            for (final Map.Entry<String, String> entry : NEW_COLUMNS.entrySet()) {
                final String createSql = DBSchemaUtils.addColumnStatement(
                        "cached_content_table",
                        entry.getKey(),
                        entry.getValue()
                );
                PlayerDLog.logf("Executing SQL statement: %s", createSql);
                database.execSQL(createSql);
            }
        } catch (SQLException ex) {
            PlayerDLog.exceptionf(ex, "Adding new v27 columns");
        }
    }

}
