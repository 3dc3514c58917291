/*
 * Adds an INTEGER column, retry_attempts, to cached_content_table. The class is package-private,
 * so only code in this package can create it.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;

/**
 * Upgrade to v3
 */
/* package */class CachedContentDatabaseUpgradeActionFrom2To3 implements UpgradeAction<SQLiteDatabase>
{
    @Override
    public void applyUpgrade(final SQLiteDatabase database)
    {

        // An SQLException is logged with a message naming retry_attempts and swallowed, so
        // applyUpgrade returns normally.
        try {
            String createSql =
                    DBSchemaUtils.addColumnStatement(
                            "cached_content_table", "retry_attempts", "INTEGER");

            PlayerDLog.logf("Executing SQL statement: %s", createSql);
            database.execSQL(createSql);
        } catch (SQLException ex) {
            PlayerDLog.exceptionf(ex, "Adding new v3 column: 'retry_attempts'");
        }
    }


    @Override
    public String toString()
    {
        // Produces "CachedContentDatabaseUpgradeActionFrom2To3: adding 'retry_attempts' columns".
        return getClass().getSimpleName() + ": adding 'retry_attempts' columns";
    }
}
