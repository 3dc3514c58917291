/*
 * Builds and runs one statement for the TEXT column is_rapid_recap on cached_content_table,
 * logging the SQL before it executes.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;

/**
 * Adds the is_rapid_recap column of type TEXT to the cached content table
 */
public class CachedContentDatabaseUpgradeActionFrom34To35 implements UpgradeAction<SQLiteDatabase> {

    @Override
    public void applyUpgrade(final SQLiteDatabase database) {
        // Only SQLException is handled; it is logged with "Adding new v35 columns" and not
        // rethrown, so applyUpgrade returns normally.
        try {
            final String createSql = DBSchemaUtils.addColumnStatement(
                    "cached_content_table",
                    "is_rapid_recap",
                    "TEXT"
            );
            PlayerDLog.logf("Executing SQL statement: %s", createSql);
            database.execSQL(createSql);
        } catch (SQLException ex) {
            PlayerDLog.exceptionf(ex, "Adding new v35 columns");
        }
    }

}
