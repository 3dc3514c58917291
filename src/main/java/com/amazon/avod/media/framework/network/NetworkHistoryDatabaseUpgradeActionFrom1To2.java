/*
 * Moves the network history table from schema version 1 to 2 by adding the heuristics_state
 * column; NetworkHistoryDatabaseUpgradeManager registers it under version 1.
 */
package com.amazon.avod.media.framework.network;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.PlayerDLog;

/**
 * Upgrade the version of the NetworkHistoryDatabase from version 1 to version 2. 
 * This simply adds a new column to the access point table.
 */
class NetworkHistoryDatabaseUpgradeActionFrom1To2 implements UpgradeAction<SQLiteDatabase> {

    @Override
    public void applyUpgrade(SQLiteDatabase db) {
        try {
            PlayerDLog.logf("ADDING TABLE COLUMN FOR heuristics_state");
            // A nullable BLOB with a NULL default lets rows that already exist read back a null
            // blob, which persistence turns into a null heuristics state.
            String addColumnSql = DBSchemaUtils.addColumnStatement(
                    NetworkHistoryTable.TABLE_NAME, NetworkHistoryTable.ColumnNames.HEURISTICS_STATE,
                    "BLOB", "NULL");
            PlayerDLog.logf("Executing SQL statement: %s", addColumnSql);
            db.execSQL(addColumnSql);
        } catch (SQLException e) {
            PlayerDLog.exceptionf(e, "Adding 'heuristics_state' column");
        }
    }

    @Override
    public String toString() {
        // Used as a readable label for this action.
        return getClass().getSimpleName() + ": adding heuristics_state column";
    }
}
