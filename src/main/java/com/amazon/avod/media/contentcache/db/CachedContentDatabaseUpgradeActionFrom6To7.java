/*
 * Adds the column download_time_seconds with type TEXT to cached_content_table, logging the
 * statement before running it. An SQLException is logged with the column name and swallowed.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;

/**
 * Upgrade to v7: adds the download_time_seconds column.
 */
/* package */class CachedContentDatabaseUpgradeActionFrom6To7 implements UpgradeAction<SQLiteDatabase>
{
    /**
     * Used for the statement, the failure message and toString, so all three always name the same
     * column.
     */
    private static final String NEW_COLUMN = "download_time_seconds";

    @Override
    public void applyUpgrade(final SQLiteDatabase database)
    {

        try {
            String createSql =
                    DBSchemaUtils.addColumnStatement(
                            "cached_content_table", NEW_COLUMN, "TEXT");

            PlayerDLog.logf("Executing SQL statement: %s", createSql);
            database.execSQL(createSql);
        } catch (SQLException ex) {
            PlayerDLog.exceptionf(ex, "Adding new v7 column: %s", NEW_COLUMN);
        }
    }


    @Override
    public String toString()
    {
        // Produces "CachedContentDatabaseUpgradeActionFrom6To7: adding column
        // download_time_seconds".
        return getClass().getSimpleName() + ": adding column " + NEW_COLUMN;
    }
}
