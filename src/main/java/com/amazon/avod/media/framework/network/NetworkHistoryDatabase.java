package com.amazon.avod.media.framework.network;

import com.amazon.avod.db.ADatabaseInstance;

/**
 * Holds information about the NetworkHistory database. In particular, it stores the constant name
 * and version of the database, as well as the list of tables it uses (currently only holds one
 * table).
 */
public class NetworkHistoryDatabase extends ADatabaseInstance {
    /**
     * Name under which the database holding NetworkHistoryTable is opened. Existing history is
     * found only under this name.
     */
    public static final String NETWORK_HISTORY_DATABASE_NAME = "wifiaccesspoints";
    /**
     * Raise this with every schema change and register a matching upgrade action in
     * NetworkHistoryDatabaseUpgradeManager. Version 3 is the one reached by the From2To3 action.
     */
    public static final int NETWORK_HISTORY_DATABASE_VERSION = 3;

    /**
     * Creates the network history database, which holds the table of network statistics.
     */
    public NetworkHistoryDatabase() {
        super(NETWORK_HISTORY_DATABASE_NAME, 
              NETWORK_HISTORY_DATABASE_VERSION, 
              Scope.GLOBAL);
        addTable(new NetworkHistoryTable());
    }
}
