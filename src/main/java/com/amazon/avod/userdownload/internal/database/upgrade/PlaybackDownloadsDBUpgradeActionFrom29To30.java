package com.amazon.avod.userdownload.internal.database.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.userdownload.internal.database.PlaybackDownloadsTable;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Throwables2;

/**
 * This class is responsible for completing the steps in a database upgrade from version 29 to 30.
 *
 * Here, we add a new column (cuepoint_playlist) to the {@link PlaybackDownloadsTable} to persist the cuepoint playlist.
 */
public class PlaybackDownloadsDBUpgradeActionFrom29To30 implements UpgradeAction<SQLiteDatabase> {

    // Defines a new column to add to the table
    private static final String NEW_COLUMN = "cuepoint_playlist";
    /**
     * Must match the cuepoint_playlist type declared in PlaybackDownloadsTable, so upgraded and
     * newly created tables agree.
     */
    private static final String COLUMN_TYPE = "TEXT";

    @Override
    public void applyUpgrade(final SQLiteDatabase instance) {

        // An SQLException from building or running the ALTER statement is logged with the column
        // name. It is then handed to propagateIfWeakMode instead of being rethrown directly.
        try {
            String statement = DBSchemaUtils.addColumnStatement(
                    PlaybackDownloadsTable.TABLE_NAME,
                    NEW_COLUMN,
                    COLUMN_TYPE);

            PlayerDLog.logf("ServerInsertedPlaybackSession Playback DWNLD DB Executing SQL statement: %s", statement);
            instance.execSQL(statement);
        } catch (final SQLException exception) {
            PlayerDLog.exceptionf(exception, "ServerInsertedPlaybackSession DWNLD DB Adding new column: %s", NEW_COLUMN);
            Throwables2.propagateIfWeakMode("DWNLD Upgrade", exception);
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": adding column " + NEW_COLUMN;
    }
}
