/*
 * Registers one upgrade action for schema version 5 and one for version 6. No action is registered
 * for any other version.
 */
package com.amazon.avod.events.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.SequentialUpgradeManager;

/**
 * Upgrades the events database schema step by step: version 5 to 6, then 6 to 7.
 */
public class DBEventUpgradeManager extends SequentialUpgradeManager<SQLiteDatabase> {
    /**
     * The registered versions are the starting schema versions of each step.
     */
    private static final int VERSION_5 = 5;
    private static final int VERSION_6 = 6;

    public DBEventUpgradeManager() {
        // An action registered at version N upgrades the schema from N to N + 1.
        register(VERSION_5, new DBEventUpgradeActionFrom5To6());
        register(VERSION_6, new DBEventUpgradeActionFrom6To7());
    }
}
