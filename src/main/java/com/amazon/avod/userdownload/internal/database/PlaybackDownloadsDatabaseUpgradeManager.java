/*
 * Registers the schema steps that move the playback downloads database from version 28 to 29 and
 * from 29 to 30. Before handing off to the inherited sequential upgrade, it logs the download
 * table's current column list.
 */
package com.amazon.avod.userdownload.internal.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.SequentialUpgradeManager;
import com.amazon.avod.userdownload.internal.database.upgrade.DownloadsDBUpgradeActionFrom28To29;
import com.amazon.avod.userdownload.internal.database.upgrade.PlaybackDownloadsDBUpgradeActionFrom29To30;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;

/**
 * This class registers the upgrade steps that are performed for database upgrade actions.
 */
public class PlaybackDownloadsDatabaseUpgradeManager
        extends SequentialUpgradeManager<SQLiteDatabase> {

    public PlaybackDownloadsDatabaseUpgradeManager() {
        // Upgrade steps are registered by the version they upgrade from
        register(28, new DownloadsDBUpgradeActionFrom28To29());
        register(29, new PlaybackDownloadsDBUpgradeActionFrom29To30());
    }

    @Override
    public void upgrade(final SQLiteDatabase upgradableInstance,
                        final int fromVersion,
                        final int toVersion) {
        // The column list is read before super.upgrade runs, so the log shows the schema as it was
        // before any step altered it.
        final String oldColumnNames = getColumnNames(upgradableInstance);

        PlayerDLog.logf("Playback DWNLD_SDK DB Columns prior to upgrading the DownloadsDatabase: %s", oldColumnNames);

        super.upgrade(upgradableInstance, fromVersion, toVersion);
    }

    private String getColumnNames(final SQLiteDatabase upgradableInstance) {
        final String selectAllStatment = "SELECT * FROM " + PlaybackDownloadsTable.TABLE_NAME;

        final Cursor cursor = upgradableInstance.rawQuery(selectAllStatment, null);

        // The names come from the query's result columns, so they are available even when the
        // table has no rows; the output reads like "offer_asin,download_state,...".
        final String columnNames = Joiner.on(',').join(cursor.getColumnNames());

        // Only the column names are needed, so the cursor is closed right away and holds no rows
        // open.
        cursor.close();

        return columnNames;
    }
}
