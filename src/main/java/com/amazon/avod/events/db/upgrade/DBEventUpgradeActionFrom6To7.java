/*
 * Moves the events database from schema 6 to 7 by adding the AccountId and ProfileId text columns
 * to the events table and then building a composite index over type, account, profile, tag and
 * session. Each statement is logged and run one at a time through a shared helper.
 */
package com.amazon.avod.events.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.events.db.EventsTable;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Upgrade action class from DB schema version 6 to DB schema version 7
 * <br>
 * Adding Account Id and Profile Id columns to the schema.
 * Also adding index to events table by profile data.
 */
public class DBEventUpgradeActionFrom6To7 implements UpgradeAction<SQLiteDatabase> {
    public static final String TABLE_NAME = "events";
    private static final String NEW_INDEX_NAME = "profile";
    /**
     * Column names are lowercase here but match EventsTable's mixed-case names, since SQLite
     * compares identifiers without regard to case.
     */
    private static final String NEW_INDEX_DESCRIPTION = "(type, accountid, profileid, asin, sessionid)";

    /** New columns that will be added to the table */
    private static final Map<String, String> NEW_COLUMNS = ImmutableMap.of(
            EventsTable.ACCOUNT_ID, "STRING",
            EventsTable.PROFILE_ID, "STRING"
    );

    @Override
    public void applyUpgrade(final SQLiteDatabase db) {
        try {
            // Columns are added first because the index below refers to them; a failing statement
            // throws straight to the catch, so the statements after it do not run.
            for (final Map.Entry<String, String> entry : NEW_COLUMNS.entrySet()) {
                String addColumnSql = DBSchemaUtils.addColumnStatement(
                            TABLE_NAME,
                            entry.getKey(),
                            entry.getValue()
                );
                executeSqlStatement(db, addColumnSql);
            }

            final String addIndexSql = DBSchemaUtils.createIndexStatement(
                    TABLE_NAME,
                    NEW_INDEX_NAME,
                    NEW_INDEX_DESCRIPTION
            );
            executeSqlStatement(db, addIndexSql);
        } catch (final SQLException e) {
            // The exception is logged and not rethrown, so applyUpgrade returns normally to its
            // caller.
            DLog.exceptionf(e, "Upgrade table");
        }
    }

    private void executeSqlStatement(final SQLiteDatabase db, @Nonnull String sql) {
        DLog.logf("Executing SQL statement: %s", sql);

        db.execSQL(sql);
    }

    @Override
    @Nonnull
    public String toString() {
        return getClass().getSimpleName() + ": Adding column \"account_id\" and \"profile_id\"";
    }
}
