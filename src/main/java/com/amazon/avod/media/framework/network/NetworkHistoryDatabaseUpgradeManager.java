package com.amazon.avod.media.framework.network;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.SequentialUpgradeManager;

/**
 * Manages the set of upgrade actions available that are appropriate to upgrade the
 * NetworkHistoryTable from its older versions to newer versions.
 */
class NetworkHistoryDatabaseUpgradeManager extends SequentialUpgradeManager<SQLiteDatabase> {

    public NetworkHistoryDatabaseUpgradeManager() {
        // Keys match the start version in each action's name, 1 then 2. The sequence ends at
        // NETWORK_HISTORY_DATABASE_VERSION (3).
        this.register(1, new NetworkHistoryDatabaseUpgradeActionFrom1To2());
        this.register(2, new NetworkHistoryDatabaseUpgradeActionFrom2To3());
    }
}
