/*
 * Adds one TEXT column, entitlement_type, to cached_content_table. The column comes from a
 * one-entry map walked by the same loop as the multi-column upgrades.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class CachedContentDatabaseUpgradeActionFrom23To24 implements UpgradeAction<SQLiteDatabase> {

    private static final Map<String, String> NEW_COLUMNS = new ImmutableMap.Builder<String, String>()
            .put("entitlement_type", "TEXT")
            .build();

    @Override
    public void applyUpgrade(final SQLiteDatabase database) {
        // Only SQLException is caught; it is logged with "Adding new v24 columns" and then
        // dropped. Other exceptions propagate to the caller.
        try {
            for (final Map.Entry<String, String> entry : NEW_COLUMNS.entrySet()) {
                final String createSql = DBSchemaUtils.addColumnStatement(
                        "cached_content_table",
                        entry.getKey(),
                        entry.getValue()
                );
                // The SQL text is logged before execSQL, so it is recorded even when execution
                // fails.
                PlayerDLog.logf("Executing SQL statement: %s", createSql);
                database.execSQL(createSql);
            }
        } catch (SQLException ex) {
            PlayerDLog.exceptionf(ex, "Adding new v24 columns");
        }
    }

}
