/*
 * Adds the INTEGER column filesize_kb to cached_content_table through DBSchemaUtils. An
 * SQLException is logged and swallowed, so applyUpgrade returns normally.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;

/**
 * Upgrade to v4: adds the filesize_kb column.
 */
/* package */class CachedContentDatabaseUpgradeActionFrom3To4 implements UpgradeAction<SQLiteDatabase>
{
    /**
     * Shared by the generated statement, the failure log and toString, so changing it here changes
     * all three together.
     */
    private static final String NEW_COLUMN = "filesize_kb";

    @Override
    public void applyUpgrade(final SQLiteDatabase database)
    {

        try {
            String createSql =
                    DBSchemaUtils.addColumnStatement(
                            "cached_content_table", NEW_COLUMN, "INTEGER");

            PlayerDLog.logf("Executing SQL statement: %s", createSql);
            database.execSQL(createSql);
        } catch (SQLException ex) {
            PlayerDLog.exceptionf(ex, "Adding new v4 column: %s", NEW_COLUMN);
        }
    }


    @Override
    public String toString()
    {
        // Produces "CachedContentDatabaseUpgradeActionFrom3To4: adding column filesize_kb".
        return getClass().getSimpleName() + ": adding column " + NEW_COLUMN;
    }
}
