/*
 * Runs one generated statement for the INTEGER column request_submission_time_ms on
 * cached_content_table. The SQL is logged first, so it stays visible even if execution fails.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;

/**
 * Adds the request_submission_time_ms column of type INTEGER to the cached_content_table table.
 */
public class CachedContentDatabaseUpgradeActionFrom31To32 implements UpgradeAction<SQLiteDatabase> {

    @Override
    public void applyUpgrade(final SQLiteDatabase database) {
        // An SQLException is logged with "Adding new v32 columns" and swallowed, so applyUpgrade
        // returns normally. Other exceptions propagate.
        try {
            final String createSql = DBSchemaUtils.addColumnStatement(
                    "cached_content_table",
                    "request_submission_time_ms",
                    "INTEGER"
            );
            PlayerDLog.logf("Executing SQL statement: %s", createSql);
            database.execSQL(createSql);
        } catch (SQLException ex) {
            PlayerDLog.exceptionf(ex, "Adding new v32 columns");
        }
    }

}
