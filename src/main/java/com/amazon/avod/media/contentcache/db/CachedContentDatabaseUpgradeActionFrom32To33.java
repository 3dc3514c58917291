/*
 * Runs one generated statement for the TEXT column composite_playback_settings on
 * cached_content_table; the SQL is logged, then executed with execSQL.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;

/**
 * Adds the composite_playback_settings column of type TEXT to the cached_content_table table.
 */
public class CachedContentDatabaseUpgradeActionFrom32To33 implements UpgradeAction<SQLiteDatabase> {

    @Override
    public void applyUpgrade(final SQLiteDatabase database) {
        // If execSQL throws an SQLException, it is logged with "Adding new v33 columns" and not
        // rethrown. Other exceptions reach the caller.
        try {
            final String createSql = DBSchemaUtils.addColumnStatement(
                    "cached_content_table",
                    "composite_playback_settings",
                    "TEXT"
            );
            PlayerDLog.logf("Executing SQL statement: %s", createSql);
            database.execSQL(createSql);
        } catch (SQLException ex) {
            PlayerDLog.exceptionf(ex, "Adding new v33 columns");
        }
    }

}
