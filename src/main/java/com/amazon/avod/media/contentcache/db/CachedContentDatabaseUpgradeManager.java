/*
 * Assembles the migration steps for the cached-content SQLite database. The constructor registers
 * one upgrade action per starting schema version with the SequentialUpgradeManager base, which is
 * typed on SQLiteDatabase, so each action works on the open database handle. The class adds no
 * state or logic of its own; choosing and running the actions between an old and a new version is
 * left to the base.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.SequentialUpgradeManager;

/**
 * Upgrades the cached content database schema step by step to {@link CachedContentDatabase#DATABASE_VERSION}.
 * An action registered at version N upgrades the schema from N to N + 1.
 */
public class CachedContentDatabaseUpgradeManager extends SequentialUpgradeManager<SQLiteDatabase> {
    /**
     * Each key is the version the action starts from, so a new schema version N + 1 needs an
     * action registered at N; the next one here would be registered at 35.
     */
    public CachedContentDatabaseUpgradeManager() {
        register(1, new CachedContentDatabaseUpgradeActionFrom1To2());
        register(2, new CachedContentDatabaseUpgradeActionFrom2To3());
        register(3, new CachedContentDatabaseUpgradeActionFrom3To4());
        register(4, new CachedContentDatabaseUpgradeActionFrom4To5());
        register(5, new CachedContentDatabaseUpgradeActionFrom5To6());
        register(6, new CachedContentDatabaseUpgradeActionFrom6To7());
        register(7, new CachedContentDatabaseUpgradeActionFrom7To8());
        // No action is registered at versions 8 or 9; how an upgrade crossing those versions is
        // handled is decided by SequentialUpgradeManager, not here.
        register(10, new CachedContentDatabaseUpgradeActionFrom10To11());
        register(11, new CachedContentDatabaseUpgradeActionFrom11To12());
        register(12, new CachedContentDatabaseUpgradeActionFrom12To13());
        register(13, new CachedContentDatabaseUpgradeActionFrom13To14());
        register(14, new CachedContentDatabaseUpgradeActionFrom14To15());
        register(15, new CachedContentDatabaseUpgradeActionFrom15To16());
        register(16, new CachedContentDatabaseUpgradeActionFrom16To17());
        register(17, new CachedContentDatabaseUpgradeActionFrom17To18());
        register(18, new CachedContentDatabaseUpgradeActionFrom18To19());
        register(19, new CachedContentDatabaseUpgradeActionFrom19To20());
        register(20, new CachedContentDatabaseUpgradeActionFrom20To21());
        register(21, new CachedContentDatabaseUpgradeActionFrom21To22());
        register(22, new CachedContentDatabaseUpgradeActionFrom22To23());
        register(23, new CachedContentDatabaseUpgradeActionFrom23To24());
        register(24, new CachedContentDatabaseUpgradeActionFrom24To25());
        register(25, new CachedContentDatabaseUpgradeActionFrom25To26());
        register(26, new CachedContentDatabaseUpgradeActionFrom26To27());
        register(27, new CachedContentDatabaseUpgradeActionFrom27To28());
        register(28, new CachedContentDatabaseUpgradeActionFrom28To29());
        register(29, new CachedContentDatabaseUpgradeActionFrom29To30());
        register(30, new CachedContentDatabaseUpgradeActionFrom30To31());
        register(31, new CachedContentDatabaseUpgradeActionFrom31To32());
        register(32, new CachedContentDatabaseUpgradeActionFrom32To33());
        register(33, new CachedContentDatabaseUpgradeActionFrom33To34());
        register(34, new CachedContentDatabaseUpgradeActionFrom34To35());
    }
}
