package com.amazon.avod.db;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Describes a database: its name, version, tables and the {@link Scope} that
 * determines where the database file is located.
 */
public abstract class ADatabaseInstance {
    /**
     * Subdirectory of the scope's base directory that holds every database file.
     */
    private static final String DATABASE_DIRECTORY = "databases";

    private final String mDbName;
    private final int mDbVersion;
    @Nonnull
    private final Scope mScope;

    /**
     * Insertion order is the order in which tables are created, indexed and cleaned up by
     * DBOpenHelper.
     */
    protected ArrayList<DBTable> dbTables = new ArrayList<DBTable>();

    protected ADatabaseInstance(@Nullable final String dbName, @Nonnegative final int dbVersion,
            @Nonnull final Scope scope) {
        Preconditions.checkArgument(dbVersion >= 0, "dbVersion < 0 (%s)", dbVersion);
        mDbName = dbName;
        mDbVersion = dbVersion;
        mScope = Preconditions.checkNotNull(scope, "scope");
    }

    public String getDBName() {
        return mDbName;
    }

    public int getDBVersion() {
        return mDbVersion;
    }

    public List<DBTable> getDBTables() {
        return dbTables;
    }

    protected void addTable(final DBTable table) {
        dbTables.add(table);
    }

    /**
     * Gets the file path of this database.
     *
     * @param storageHelper the storageHelper instance which lets you obtain the file location of the database you would like
     * @return the databaseName if it is null or already an absolute path, otherwise the full file path to the db
     * @throws {@link RuntimeException} if the scope added has not been implemented yet
     */
    public String getFilePath(final StorageHelper storageHelper) {
        // A null name is returned as is, which SQLiteOpenHelper treats as an in-memory database. A
        // name starting with the separator is taken as an absolute path and the scope is ignored.
        if (mDbName == null || mDbName.charAt(0) == File.separatorChar) {
            return mDbName;
        }

        File databaseDirectory = null;

        // Every Scope constant needs a case here. A constant without one reaches default and
        // throws on the first path lookup.
        switch (mScope) {
            case USER_PRIVATE:
                databaseDirectory = storageHelper.getGeneralFileDir();
                break;
            case GLOBAL:
                databaseDirectory = storageHelper.getGlobalSharedDir();
                break;
            default:
                throw new IllegalStateException("New database scope added without file path definition: " + mScope.name());
        }

        return getFullDatabasePath(databaseDirectory);
    }

    public String getFullDatabasePath(final File baseFileLocation) {
        // For example, base "base/dir" and name "a.db" give the absolute form of
        // "base/dir/databases/a.db".
        final File databaseDir = new File(baseFileLocation, DATABASE_DIRECTORY);
        final String databaseFilePath = new File(databaseDir, mDbName).getAbsolutePath();
        DLog.devf("Database %s with scope %s is located at %s", mDbName, mScope, databaseFilePath);
        return databaseFilePath;
    }

    boolean requiresSharedFilePermissions() {
        return mScope.requiresSharedFilePermissions();
    }

    /**
     * Defines where a database will live on the FS.
     */
    public enum Scope {
        /**
         * Will be directly in {@link StorageHelper#getGeneralFileDir()}.
         */
        USER_PRIVATE(false),
        /**
         * Will be directly in
         * {@link StorageHelper#getGlobalSharedDir()}; requires shared file permissions.
         */
        GLOBAL(true);

        @Nonnull
        private final boolean mRequiresSharedFilePermissions;

        private Scope(final boolean requiresSharedFilePermission) {
            mRequiresSharedFilePermissions = requiresSharedFilePermission;
        }

        public boolean requiresSharedFilePermissions() {
            return mRequiresSharedFilePermissions;
        }
    }

}
