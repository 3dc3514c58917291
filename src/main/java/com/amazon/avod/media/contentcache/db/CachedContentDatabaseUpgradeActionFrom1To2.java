/*
 * Adds the is_trailer (TEXT) and target_duration (INTEGER) columns to cached_content_table, one
 * statement per column. Each statement is logged before it runs, and any SQLException is logged
 * and swallowed.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Map;

/**
 * Upgrade to v2
 */
/* package */class CachedContentDatabaseUpgradeActionFrom1To2 implements UpgradeAction<SQLiteDatabase>
{
    /**
     * Guava's ImmutableMap iterates in insertion order, so is_trailer is attempted before
     * target_duration.
     */
    private static final Map<String, String> NEW_COLUMNS =
            new ImmutableMap.Builder<String, String>()
            .put("is_trailer", "TEXT")
            .put("target_duration", "INTEGER")
            .build();


    @Override
    public void applyUpgrade(final SQLiteDatabase database)
    {
        // The try wraps the whole loop. If the is_trailer statement throws, target_duration is
        // never attempted, and the method still returns normally.
        try {
            for (final Map.Entry<String, String> entry : NEW_COLUMNS.entrySet()) {
                String createSql =
                        DBSchemaUtils.addColumnStatement(
                            "cached_content_table", entry.getKey(), entry.getValue());
                PlayerDLog.logf("Executing SQL statement: %s", createSql);
                database.execSQL(createSql);
            }
        } catch (SQLException ex) {
            PlayerDLog.exceptionf(ex, toString());
        }
    }


    @Override
    public String toString()
    {
        // Yields "CachedContentDatabaseUpgradeActionFrom1To2 : Adding columns
        // is_trailer,target_duration". Locale.US keeps the formatting independent of the device
        // locale.
        return String.format(Locale.US, "%s : Adding columns %s", getClass().getSimpleName(), Joiner.on(",").join(NEW_COLUMNS.keySet()));
    }
}
