package com.amazon.avod.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteAccessPermException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.upgrade.UpgradeManager;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileFilter;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * Manages local database cache.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private final ADatabaseInstance mDbInstance;
    private final UpgradeManager<SQLiteDatabase> mUpgradeManager;
    private final StorageHelper mStorageHelper;

    // Set to true every time mUpgradeManager.upgrade is called. When it is set after fetching
    // a connection, that connection is closed and a fresh one is obtained.
    private volatile boolean mIsVersionChange = false;

    public DBOpenHelper(@Nonnull final Context context, @Nonnull final ADatabaseInstance dbInstance,
                        @Nonnull final UpgradeManager<SQLiteDatabase> upgradeManager,
                        @Nonnull final StorageHelper storageHelper) {
        // The file path is resolved once, here. Later changes to the storage location are not seen
        // by this helper.
        super(context, dbInstance.getFilePath(storageHelper), null, dbInstance.getDBVersion());
        mDbInstance = Preconditions.checkNotNull(dbInstance, "instance");
        mUpgradeManager = Preconditions.checkNotNull(upgradeManager, "upgradeManager");
        mStorageHelper = Preconditions.checkNotNull(storageHelper, "storageHelper");
        // WAL is also requested on every connection in configureDatabase.
        setWriteAheadLoggingEnabled(true);
    }

    /**
     * Closes any resources on a database object if it exists
     */
    public static void close(final SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    /* package */ DBOpenHelper(@Nonnull final Context context, @Nonnull final ADatabaseInstance dbInstance,
                               @Nonnull final UpgradeManager<SQLiteDatabase> upgradeManager) {
        this(context, dbInstance, upgradeManager, StorageHelper.getInstance());
    }

    private void createIndexes(final SQLiteDatabase db, final DBTable table) {
        DLog.logf("Creating indexes for table \"%s\"", table.getTableName());

        // A failing statement skips the remaining indexes of this table only. The error is logged,
        // not rethrown, so onCreate still completes.
        try {
            for (final Map.Entry<String, String> column : table.getIndexes().entrySet()) {
                final String stmt =
                    DBSchemaUtils.createIndexStatement(table.getTableName(),
                                                       column.getKey(),
                                                       column.getValue());
                DLog.devf("Executing SQL statement: %s", stmt);
                db.execSQL(stmt);
            }
        } catch (final SQLException e) {
            DLog.exceptionf(e, "Creating indexes");
        }
    }

    private void createIndexes(final SQLiteDatabase db) {
        for (final DBTable table : mDbInstance.getDBTables()) {
            createIndexes(db, table);
        }
    }

    private void createTables(final SQLiteDatabase sqLite) {
        for (final DBTable table : mDbInstance.getDBTables()) {
            createTable(sqLite, table);
        }
    }

    private void createTable(final SQLiteDatabase db, final DBTable table) {
        DLog.logf("Creating table \"%s\" in database \"%s\"", table.getTableName(), mDbInstance.getDBName());

        // A failed CREATE is logged and rethrown, so onCreate fails and the version is not stamped.
        try {
            final String stmt = DBSchemaUtils.createTableStatement(table.getTableName(), table.getColumns(), table.getConstraints());
            DLog.devf("Executing SQL statement: %s", stmt);
            db.execSQL(stmt);
        } catch (final SQLException e) {
            DLog.exceptionf(e, "Creating table");
            throw e;
        }
    }

    /**
     * Get a writable SQLiteDatabase. Note that this may cause the database to
     * upgrade.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // The local class reaches the superclass method directly. Calling this override from
        // inside getDatabase would recurse.
        class WritableDatabaseProvider implements Provider<SQLiteDatabase> {
            @Override
            public SQLiteDatabase get() {
                return DBOpenHelper.super.getWritableDatabase();
            }
        }

        return getDatabase(new WritableDatabaseProvider());
    }

    /**
     * Get a read-only SQLiteDatabase. Note that this may cause the database to
     * upgrade.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        class ReadableDatabaseProvider implements Provider<SQLiteDatabase> {
            @Override
            public SQLiteDatabase get() {
                try {
                    return DBOpenHelper.super.getReadableDatabase();
                } catch (SQLiteCantOpenDatabaseException | SQLiteAccessPermException exception) {
                    throw new SQLiteException(
                            String.format("Unable to force-fix permissions for %s",
                                    mDbInstance.getClass().getSimpleName()),
                            exception);
                }
            }
        }

        return getDatabase(new ReadableDatabaseProvider());
    }

    /**
     * Obtains a database connection from the passed in
     * {@link Provider<SQLiteDatabase>}. If this request causes a version upgrade
     * of the database, obtains a new database connection from the provider and
     * returns it. In order to obtain a fresh connection after an
     * upgrade, the current connection will be closed so that the provider
     * generates a new connection.
     */
    @Nonnull
    private SQLiteDatabase getDatabase(@Nonnull final Provider<SQLiteDatabase> databaseProvider) {
        final String databasePath = getDatabaseName();
        // SQLite cannot create the file unless its parent directory already exists.
        createDbDirectoryIfNeeded(databasePath);

        // This fetch may run onUpgrade, which sets mIsVersionChange.
        final SQLiteDatabase currentDatabase = databaseProvider.get();

        if (!mIsVersionChange) {
            return currentDatabase;
        }

        DLog.logf("Detected version change for %s, resetting DB connection", mDbInstance.getDBName());

        // Close the DB connection to release our hold on the old DB
        currentDatabase.close();
        // Cleared before the second fetch so that a second upgrade is caught by the checkState
        // below.
        mIsVersionChange = false;
        final SQLiteDatabase newDatabase = databaseProvider.get();

        // An upgrade on the second fetch too throws IllegalStateException rather than looping.
        Preconditions.checkState(!mIsVersionChange,
                "Database upgrade occurred on two subsequent fetch attempts for %s",
                mDbInstance.getDBName());

        // Warn if we are returning the same SQLiteDatabase instance.
        if (currentDatabase == newDatabase) {
            DLog.warnf("Attempted to acquire a fresh database connection following an upgrade but obtained the same instance: %s",
                    mDbInstance.getDBName());
        }

        return newDatabase;
    }

    private void createDbDirectoryIfNeeded(@Nullable final String databasePath) {
        // A null path is an in-memory database, which has no directory.
        if (databasePath == null) {
            return;
        }

        final File dbDirectory = new File(databasePath).getParentFile();
        // Because of the short-circuit, mkdirs runs only when the directory is missing.
        if (dbDirectory.exists() || dbDirectory.mkdirs()) {
            DLog.devf("Created directory %s", DLog.maskString(dbDirectory.getAbsolutePath()));
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Tables must exist before their index statements run. Configuration runs last.
        createTables(db);
        createIndexes(db);
        configureDatabase(db);
        DLog.logf("Created database \"%s\"", mDbInstance.getDBName());
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        /*
         * Some customizations might not persist so it's best to always run the configuration
         * when the database is opened.
         */
        configureDatabase(db);
        DLog.devf("Opened database \"%s\"", mDbInstance.getDBName());
    }

    @Override
    public void onConfigure(final SQLiteDatabase db) {
        /*
         * onConfigure() is run every time a db is opened.
         * Some customizations might not persist so it's best to always run the
         * configuration when the database is about to be opened.
         */
        configureDatabase(db);
        // configureDatabase therefore runs twice per open: here and again in onOpen.
        DLog.devf("Configured database \"%s\"", mDbInstance.getDBName());
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        DLog.logf("Upgrading database \"%s\" from version %d to %d",
                mDbInstance.getDBName(),
                oldVersion,
                newVersion);

        upgradeDB(db, oldVersion, newVersion);
    }

    private void upgradeDB(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Set before the upgrade so that getDatabase, after the provider returns, closes this
        // connection and opens a fresh one.
        mIsVersionChange = true;
        mUpgradeManager.upgrade(db, oldVersion, newVersion);
    }

    /**
     * Downgrading is not supported; logs and defers to the default behavior,
     * which fails.
     */
    @Override
    @Deprecated
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        DLog.logf("Downgrading database is not supported."
                + " The application will now crash."
                + " Please cleardata in order to resume normal functioning");

        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Clean up records from all tables using each table's clean-up where clause.
     */
    public void cleanupDB() {
        // A SQLiteException stops the remaining tables. The connection is always closed and the
        // trace always ended.
        final TraceKey trace =
            Profiler.beginTrace(Profiler.TraceLevel.INFO, "%s:CleanupDB", getClass()
                .getSimpleName());
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            for (final DBTable table : mDbInstance.getDBTables()) {
                // A table whose clean-up clause is null has every row deleted.
                db.delete(table.getTableName(),
                        table.getCleanUpWhereClause(),
                        null);
                DLog.devf("Cleaned up DB table: %s", table.getTableName());
            }
        } catch (final SQLiteException e) {
            DLog.exceptionf(e, "Couldn't clean up database");
        } finally {
            if (db != null) {
                db.close();
            }
            Profiler.endTrace(trace);
        }
    }

    boolean deleteDatabase() {
        final SQLiteDatabase db = getWritableDatabase();
        // The path is read before closing, because the files are removed only after the connection
        // is closed.
        final String dbPath = db.getPath();
        db.close();
        return deleteDatabase(new File(dbPath));
    }

    /**
     * Configures the database appropriately. This includes setting write ahead logging and
     * enabling foreign keys support.
     *
     * @param database to configure; must not be null
     */
    private void configureDatabase(@Nonnull final SQLiteDatabase database) {
        // Returns false for read-only or in-memory connections, so only a writable connection that
        // fails is reported.
        final boolean wasWALFlagSet = database.enableWriteAheadLogging();

        if (!database.isReadOnly() && !wasWALFlagSet) {
            DLog.errorf("Write ahead logging could not be enabled for a writable database "
                    + "connection: %s", mDbInstance.getDBName());
        }
        enableForeignKeys(database);
    }

    /**
     * Deletes the database file together with its journal, shared-memory,
     * write-ahead log and master journal files.
     */
    public static boolean deleteDatabase(@Nullable final File file) {
        if (file == null) {
            return false;
        }

        // Non-short-circuit | attempts every delete. The result is true if any one file was
        // removed, e.g. only the main file and "-wal" existing still gives true.
        boolean deleted = (file.delete() | new File(file.getPath() + "-journal").delete()
                | new File(file.getPath() + "-shm").delete() | new File(file.getPath() + "-wal").delete());

        final File parent = file.getParentFile();
        if (parent != null) {
            // Master journal names carry a suffix after "-mj", so they are matched by prefix.
            final String prefix = file.getName() + "-mj";
            final File[] files = parent.listFiles(new FileFilter() {
                @Override
                public boolean accept(File candidate) {
                    return candidate.getName().startsWith(prefix);
                }
            });
            // listFiles returns null when the parent cannot be listed.
            if (files != null) {
                for (File masterFile : files) {
                    deleted |= masterFile.delete();
                }
            }
        }

        return deleted;
    }

    /**
     * Enables foreign key support on the given connection if it is not read-only.
     *
     * @param database to enable foreign keys on; must not be null
     */
    private void enableForeignKeys(@Nonnull final SQLiteDatabase database) {
        // foreign_keys is a per-connection setting, so it must be set on every open. Read-only
        // connections are skipped.
        if (!database.isReadOnly()) {
            database.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
