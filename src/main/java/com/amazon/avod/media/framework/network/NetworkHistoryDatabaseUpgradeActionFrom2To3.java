/*
 * Moves the network history table from schema version 2 to 3 by adding the heuristic average and
 * standard deviation bandwidth columns, one after the other. NetworkHistoryDatabaseUpgradeManager
 * registers it under version 2, after the 1-to-2 action.
 */
package com.amazon.avod.media.framework.network;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;

/**
 * Upgrade the version of the NetworkHistoryDatabase from version 2 to version 3. 
 * This simply adds new columns to the access point table.
 */
class NetworkHistoryDatabaseUpgradeActionFrom2To3 implements UpgradeAction<SQLiteDatabase> {
    @Override
    public void applyUpgrade(final SQLiteDatabase db) {
        try {
            PlayerDLog.logf("ADDING TABLE COLUMN FOR heuristic_bandwidth");
            // An INTEGER column with default 0 means rows that already exist read back 0 bps for
            // the heuristic average.
            String addColumnSql = DBSchemaUtils.addColumnStatement(NetworkHistoryTable.TABLE_NAME,
                    NetworkHistoryTable.ColumnNames.HEURISTIC_BANDWIDTH, "INTEGER", "0");
            PlayerDLog.logf("Executing SQL statement: %s", addColumnSql);
            db.execSQL(addColumnSql);

            PlayerDLog.logf("ADDING TABLE COLUMN FOR heuristic_bandwidth_stdev");
            // Runs only if the first ALTER succeeded, because both statements share one try block;
            // existing rows get 0 for the standard deviation.
            addColumnSql = DBSchemaUtils.addColumnStatement(NetworkHistoryTable.TABLE_NAME,
                    NetworkHistoryTable.ColumnNames.HEURISTIC_BANDWIDTH_STDEV, "INTEGER", "0");
            PlayerDLog.logf("Executing SQL statement: %s", addColumnSql);
            db.execSQL(addColumnSql);
        } catch (final SQLException ex) {
            // The error is logged and swallowed, so if the first statement fails, neither column
            // is added and no exception reaches the caller.
            PlayerDLog.exceptionf(ex, "Upgrade database from 2 to 3 failed");
        }
    }

    @Override
    public String toString() {
        // Returns just the simple class name, with no description of the change.
        return getClass().getSimpleName();
    }
}
