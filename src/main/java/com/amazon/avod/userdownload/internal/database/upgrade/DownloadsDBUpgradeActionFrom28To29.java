package com.amazon.avod.userdownload.internal.database.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.userdownload.internal.database.PlaybackDownloadsTable;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Throwables2;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * This class is responsible for completing the steps in a database upgrade from version 28 to 29.
 *
 * Here, we add a new column (actual_runtime_ms) to the {@link PlaybackDownloadsTable} to persist runtime (in ms).
 */
public class DownloadsDBUpgradeActionFrom28To29 implements UpgradeAction<SQLiteDatabase> {

    // Defines a new column to add to the table
    private static final String NEW_COLUMN = "actual_runtime_ms";
    /**
     * Must match the actual_runtime_ms type declared in PlaybackDownloadsTable, so upgraded and
     * newly created tables agree.
     */
    private static final String COLUMN_TYPE = "INTEGER";

    @Override
    public void applyUpgrade(@Nonnull final SQLiteDatabase instance) {
        // A null database fails here before any SQL is built.
        Preconditions.checkNotNull(instance, "instance");

        // An SQLException, for example from a column that already exists, is logged and then
        // handed to propagateIfWeakMode instead of being rethrown directly.
        try {
            final String addActualRuntimeStatement = DBSchemaUtils.addColumnStatement(PlaybackDownloadsTable.TABLE_NAME,
                    NEW_COLUMN,
                    COLUMN_TYPE);

            PlayerDLog.logf("DWNLD DB Executing SQL statement: %s", addActualRuntimeStatement);
            instance.execSQL(addActualRuntimeStatement);
        } catch (final SQLException exception) {
            PlayerDLog.exceptionf(exception, "DWNLD DB Failed to add new column: %s", NEW_COLUMN);
            Throwables2.propagateIfWeakMode("DWNLD Upgrade", exception);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s; adding columns %s", this.getClass().getSimpleName(), NEW_COLUMN);
    }
}
