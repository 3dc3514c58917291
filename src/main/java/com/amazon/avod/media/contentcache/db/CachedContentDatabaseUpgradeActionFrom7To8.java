/*
 * Adds the audio_track_ids column to cached_content_table through the four-argument DBSchemaUtils
 * overload, which also receives a default value. An SQLException is logged with the column name
 * and swallowed.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;

/**
 * Upgrade to v8: adds the audio_track_ids column with an empty list as default.
 */
/* package */class CachedContentDatabaseUpgradeActionFrom7To8 implements UpgradeAction<SQLiteDatabase>
{
    private static final String NEW_COLUMN = "audio_track_ids";
    /**
     * Passed as the fourth argument of addColumnStatement; the two characters form an empty list
     * literal.
     */
    private static final String DEFAULT_AUDIO_TRACK_IDS_VALUE = "[]";

    @Override
    public void applyUpgrade(final SQLiteDatabase database)
    {
        // Only SQLException is caught; other exceptions from building or executing the statement
        // propagate to the caller.
        try {
            String createSql =
                    DBSchemaUtils.addColumnStatement(
                            "cached_content_table", NEW_COLUMN, "STRING", DEFAULT_AUDIO_TRACK_IDS_VALUE);

            PlayerDLog.logf("Executing SQL statement: %s", createSql);
            database.execSQL(createSql);
        } catch (SQLException ex) {
            PlayerDLog.exceptionf(ex, "Adding new v8 column: %s", NEW_COLUMN);
        }
    }


    @Override
    public String toString()
    {
        // Produces "CachedContentDatabaseUpgradeActionFrom7To8: adding column audio_track_ids".
        return getClass().getSimpleName() + ": adding column " + NEW_COLUMN;
    }
}
