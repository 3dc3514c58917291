/*
 * Adds two TEXT columns, eprivacy_cookie_consent_gvl and eprivacy_cookie_consent_avl, to
 * cached_content_table. It runs one generated statement per map entry and logs each statement
 * before it executes.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class CachedContentDatabaseUpgradeActionFrom21To22 implements UpgradeAction<SQLiteDatabase> {

    /**
     * The ImmutableMap's insertion order fixes the execution order: the gvl column first, then the
     * avl column.
     */
    private static final Map<String, String> NEW_COLUMNS = new ImmutableMap.Builder<String, String>()
            .put("eprivacy_cookie_consent_gvl", "TEXT")
            .put("eprivacy_cookie_consent_avl", "TEXT")
            .build();

    @Override
    public void applyUpgrade(final SQLiteDatabase database) {
        // One try spans the loop, so an SQLException on the gvl column skips the avl column. The
        // exception is logged and swallowed.
        try {
            for (final Map.Entry<String, String> entry : NEW_COLUMNS.entrySet()) {
                final String createSql = DBSchemaUtils.addColumnStatement(
                                "cached_content_table",
                                entry.getKey(),
                                entry.getValue()
                        );
                // The statement is logged before execution, so its text appears in the log ahead
                // of any exception.
                PlayerDLog.logf("Executing SQL statement: %s", createSql);
                database.execSQL(createSql);
            }
        } catch (SQLException ex) {
            PlayerDLog.exceptionf(ex, "Adding new v22 columns");
        }
    }

}
