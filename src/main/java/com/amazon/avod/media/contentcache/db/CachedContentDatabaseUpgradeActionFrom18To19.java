package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;

/**
 * CachedContentDatabase from v18 to 19. It adds in the column aux_cache_key (AuxCacheKey).
 */
public class CachedContentDatabaseUpgradeActionFrom18To19 implements UpgradeAction<SQLiteDatabase> {
    /**
     * The new column is added to cached_content_table as TEXT.
     */
    private static final String NEW_COLUMN = "aux_cache_key";

    @Override
    public void applyUpgrade(final SQLiteDatabase db) {
        try {
            final String addColumnStatement = DBSchemaUtils.addColumnStatement("cached_content_table",
                                                                               NEW_COLUMN,
                                                                               "TEXT");
            PlayerDLog.logf("Executing SQL statement: %s", addColumnStatement);
            // execSQL runs a single statement, and any failure surfaces as an SQLException.
            db.execSQL(addColumnStatement);
        } catch (final SQLException ex) { // exception could be caused due to adding duplicate column.
            // Add exception to PlayerDLog and continue loading.
            PlayerDLog.exceptionf(ex, "Adding new v19 column: %s", NEW_COLUMN);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": adding column " + NEW_COLUMN;
    }
}
