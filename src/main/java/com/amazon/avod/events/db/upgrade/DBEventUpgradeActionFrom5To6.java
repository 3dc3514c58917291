package com.amazon.avod.events.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.events.db.EventsTable;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Upgrade action class from DB schema version 5 to DB schema version 6
 * <br>
 * Adds the SessionId column to the events table.
 */
public class DBEventUpgradeActionFrom5To6 implements UpgradeAction<SQLiteDatabase> {
    /**
     * This literal must equal EventsTable.TABLE_NAME, or the column goes to another table.
     */
    public static final String TABLE_NAME = "events";

    /** New columns that will be added to the table */
    private static final Map<String, String> NEW_COLUMNS = ImmutableMap.of(
            EventsTable.SESSION_ID, "STRING"
    );

    @Override
    public void applyUpgrade(final SQLiteDatabase db) {
        // A failing statement, such as adding a column that already exists, is only logged. The
        // upgrade carries on as if it had succeeded, and any later entries in the loop are
        // skipped.
        try {
            for (final Map.Entry<String, String> entry : NEW_COLUMNS.entrySet()) {
                final String addColumnSql = DBSchemaUtils.addColumnStatement(
                            TABLE_NAME,
                            entry.getKey(),
                            entry.getValue()
                );
                DLog.logf("Executing SQL statement: %s", addColumnSql);

                db.execSQL(addColumnSql);
            }
        } catch (final SQLException e) {
            DLog.exceptionf(e, "Adding table");
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": Adding column \"session_id\"";
    }
}
