/*
 * Declares the global-scope database dbcachedcontent at schema version 35 and registers
 * CachedContentTable in its constructor.
 */
package com.amazon.avod.media.contentcache.db;

import com.amazon.avod.db.ADatabaseInstance;

public class CachedContentDatabase extends ADatabaseInstance {

    public static final String DATABASE_NAME = "dbcachedcontent";

    public static final int DATABASE_VERSION = 35;

    public CachedContentDatabase() {
        super(DATABASE_NAME, DATABASE_VERSION, Scope.GLOBAL);
        addTable(new CachedContentTable());
    }
}
