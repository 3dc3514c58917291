package com.amazon.avod.media.events.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A concrete implementation of {@link MediaReportDAO} which uses a SQLite table to
 * store the MediaReports.
 *
 * The DAO accepts a DBOpenHelperSupplier at construction time, which is used to get a readable
 * and writable SQLiteDatabase once. Access to these shared connections is guarded by a
 * ReadWriteLock shared by all instances of this class.
 */
public class SQLiteMediaReportDAO implements MediaReportDAO {
    // ReadWriteLock allows simultaneous reads, but writes exclude other writes and reads
    private static final ReadWriteLock DB_LOCK = new ReentrantReadWriteLock();

    private final DBOpenHelperSupplier mDBOpenHelper;
    private final SQLiteDatabase mWritableConnection;
    private final SQLiteDatabase mReadableConnection;
    private final MediaReportTable mTable;
    private final String mSelectAllFields;
    private final AloysiusConfig mAloysiusConfig;
    private final Context mContext;
    /**
     * This flag belongs to each instance, not to the class, so every DAO instance makes its own
     * single attempt at clearing the legacy table.
     */
    private boolean mHasClearedLegacyEventsTable = false;

    /**
     * Create a SQLiteMediaReportDAO object which obtains its readable and writable
     * {@link android.database.sqlite.SQLiteDatabase} connections from the given supplier.
     *
     * @param dbOpenHelper DBOpenHelperSupplier is used to configure readable and writable SQLiteDatabases.
     * @param aloysiusConfig Holds the configuration for the underlying database.
     * @param context Used to delete the legacy MediaEvents database.
     */
    public SQLiteMediaReportDAO(@Nonnull final DBOpenHelperSupplier dbOpenHelper,
                                @Nonnull final AloysiusConfig aloysiusConfig,
                                @Nonnull final Context context) {
        // Both connections come from the supplier here, once, and are kept for the life of this
        // instance. Every later read and write goes through them, except the two legacy-clearing
        // methods.
        this(dbOpenHelper,
             dbOpenHelper.get().getReadableDatabase(),
             dbOpenHelper.get().getWritableDatabase(),
             aloysiusConfig,
             context);
    }

    /*
     * Allows the readable and writable SQLiteDatabase connections to be supplied directly.
     */
    SQLiteMediaReportDAO(@Nonnull final DBOpenHelperSupplier dbOpenHelper,
                         @Nonnull final SQLiteDatabase readableConnection,
                         @Nonnull final SQLiteDatabase writableConnection,
                         @Nonnull final AloysiusConfig aloysiusConfig,
                         @Nonnull final Context context) {
        mDBOpenHelper = Preconditions.checkNotNull(dbOpenHelper, "dbOpenHelper");
        mReadableConnection = Preconditions.checkNotNull(readableConnection, "readableConnection");
        mWritableConnection = Preconditions.checkNotNull(writableConnection, "writableConnection");
        mAloysiusConfig = Preconditions.checkNotNull(aloysiusConfig, "aloysiusConfig");
        mContext = Preconditions.checkNotNull(context, "context");
        mTable = MediaReportsDatabase.MEDIA_REPORT_TABLE;
        // The column order here fixes the cursor indices used in readListFromCursor: 0 is id, 1 is
        // appInstanceId, 2 is payload.
        mSelectAllFields = Joiner.on(",").join(
                "id",
                "appInstanceId",
                "payload");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public MediaReportRecord insert(@Nonnull final MediaReportRecord mediaReportRecord) {
        // The lock is taken before the try, so the finally block only ever unlocks a lock this
        // thread holds.
        DB_LOCK.writeLock().lock();
        try {
            final ContentValues item = new ContentValues();
            item.put("appInstanceId", mediaReportRecord.getAppInstanceId());
            item.put("payload", mediaReportRecord.getPayload());
            // SQLiteDatabase.insert returns -1 instead of throwing for most failures. That -1 is
            // passed on as the record id without being checked.
            final long insertId = mWritableConnection.insert(mTable.getTableName(), null, item);
            return new MediaReportRecord(insertId, mediaReportRecord.getAppInstanceId(), mediaReportRecord.getPayload());
        } catch (final SQLiteFullException ex) {
            // This either throws a RuntimeException or returns. Execution reaches the next line
            // only when the exception was suppressed.
            handleFatalDatabaseErrors(ex);

            // Ignore this MediaEvent to avoid crashing the app
            return new MediaReportRecord(0L, "", "");
        } finally {
            DB_LOCK.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean remove(final long id) {
        DB_LOCK.writeLock().lock();
        try {
            final String whereClauseTemplate = String.format(Locale.ENGLISH, "%s = ?", "id");
            final String[] whereClauseArguments = { String.valueOf(id) };
            final int rowsDeleted = mWritableConnection.delete(mTable.getTableName(), whereClauseTemplate, whereClauseArguments);
            // An id that matches no row returns false, not an error.
            return rowsDeleted > 0;
        } catch (final SQLiteFullException ex) {
            handleFatalDatabaseErrors(ex);
        } finally {
            DB_LOCK.writeLock().unlock();
        }
        // This line is reached only when a SQLiteFullException was suppressed.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public List<Long> getAllIds() {
        // The read lock is held until the finally block. Try-with-resources closes the cursor
        // before the finally block runs, so the cursor is never read or closed outside the lock.
        DB_LOCK.readLock().lock();
        final String rawQuery = String.format(Locale.ENGLISH,
                                               "SELECT %s FROM %s ORDER BY %s ASC",
                                               "id",
                                               mTable.getTableName(),
                                               "id");

        try (final Cursor cursor = mReadableConnection.rawQuery(rawQuery, null)) {
            return readIdListFromCursor(cursor);
        } catch (final SQLiteFullException ex) {
            handleFatalDatabaseErrors(ex);
        } finally {
            DB_LOCK.readLock().unlock();
        }

        // An empty list here means a full-database error was suppressed. It is not proof that the
        // table is empty.
        return Lists.newArrayList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        DB_LOCK.writeLock().lock();
        try {
            // The write lock stops readers from seeing the table while cleanupDB is partway
            // through.
            mDBOpenHelper.get().cleanupDB();
        } catch (final SQLiteFullException ex) {
            handleFatalDatabaseErrors(ex);
        } finally {
            DB_LOCK.writeLock().unlock();
        }
    }

    @Override
    public void clearLegacyPersistedEventsTable() {
        if (mHasClearedLegacyEventsTable) {
            // Ensure legacy table only gets cleared once
            return;
        }
        // The flag is set before the config check and before the delete. A later call therefore
        // returns at once, even if the delete failed or was skipped.
        mHasClearedLegacyEventsTable = true;

        // Only clear the legacy 'mediaEvent' table when the in-memory media events database is used
        if (mAloysiusConfig.shouldUseInMemoryMediaEventsDb()) {
            DB_LOCK.writeLock().lock();
            try {
                // This statement uses a freshly fetched writable database, not
                // mWritableConnection. Any exception is only logged and never goes through
                // handleFatalDatabaseErrors.
                mDBOpenHelper.get().getWritableDatabase().execSQL("DELETE FROM mediaEvent WHERE 1=1");
            } catch (final Exception ex) {
                // Failures here are only logged
                PlayerDLog.warnf("SQLiteMediaReportDAO Failed to clear legacy mediaEvent table: %s", ex);
            } finally {
                DB_LOCK.writeLock().unlock();
            }
        }
    }

    @Override
    public void clearLegacyDatabase() {
        // The cleared marker is stored in the config, so unlike the table flag it applies across
        // instances.
        if (mAloysiusConfig.mIsLegacyMediaEventsDatabaseCleared.getValue()
                || ! mAloysiusConfig.shouldClearLegacyMediaEventsDatabase()) {
            // Skip if the legacy database was already cleared or clearing it is disabled
            return;
        }

        // The write lock is held while the separate V1 database is deleted, so no DAO read or
        // write overlaps the deletion.
        DB_LOCK.writeLock().lock();
        try {
            // Open the legacy V1 database through the no-op upgrade manager so it can be deleted
            final DBOpenHelperSupplier mlpDBOpenHelper = new DBOpenHelperSupplier(
                    mContext.getApplicationContext(),
                    new MediaEventsDatabaseNoOpUpgradeManager(mContext.getApplicationContext()),
                    MediaEventsDatabaseNoOpUpgradeManager.MediaEventsDatabaseV1.getInstance());
            PlayerDLog.warnf("SQLiteMediaReportDAO deleting the legacy V1 copy of MediaEvents database");
            mlpDBOpenHelper.deleteDatabase();
        } catch (final Exception ex) {
            PlayerDLog.warnf("SQLiteMediaReportDAO Failed to clear legacy MediaEvents database: %s", ex);
        } finally {
            // The marker is set in finally, so a failed deletion is recorded as done and never
            // retried.
            mAloysiusConfig.mIsLegacyMediaEventsDatabaseCleared.updateValue(true);
            DB_LOCK.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public List<MediaReportRecord> getAll() {
        DB_LOCK.readLock().lock();

        final String rawQuery = String.format(Locale.ENGLISH,
                                              "SELECT %s FROM %s ORDER BY %s ASC",
                                              mSelectAllFields,
                                              mTable.getTableName(),
                                              "id");
        try (final Cursor cursor = mReadableConnection.rawQuery(rawQuery, null)) {
            return readListFromCursor(cursor);
        } catch (final SQLiteFullException ex) {
            handleFatalDatabaseErrors(ex);
        } finally {
            DB_LOCK.readLock().unlock();
        }

        return Lists.newArrayList();
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public MediaReportRecord getById(final long id) {
        DB_LOCK.readLock().lock();

        final String rawQuery = String.format(Locale.ENGLISH,
                                              "SELECT %s FROM %s WHERE %s = ? ORDER BY %s ASC",
                                              mSelectAllFields,
                                              mTable.getTableName(),
                                              "id",
                                              "id");
        try (final Cursor cursor = mReadableConnection.rawQuery(rawQuery, new String[] { Long.toString(id) })) {
            // Iterables.get returns the first match, or null when no row has this id.
            return Iterables.get(readListFromCursor(cursor), 0, null);
        } catch (final SQLiteFullException ex) {
            handleFatalDatabaseErrors(ex);
        } finally {
            DB_LOCK.readLock().unlock();
        }

        // A suppressed full-database error gives a placeholder record with id 0 here, not the null
        // that a missing id gives.
        return new MediaReportRecord(0L, "", "");
    }

    @Nonnull
    private List<MediaReportRecord> readListFromCursor(@Nonnull final Cursor cursor) {
        final List<MediaReportRecord> records = Lists.newArrayList();
        while (cursor.moveToNext()) {
            final long id = cursor.getLong(0);
            final String appInstanceId = cursor.getString(1);
            final String payload = cursor.getString(2);
            records.add(new MediaReportRecord(id, appInstanceId, payload));
        }
        return records;
    }

    @Nonnull
    private List<Long> readIdListFromCursor(@Nonnull final Cursor cursor) {
        final List<Long> records = Lists.newArrayList();
        while (cursor.moveToNext()) {
            final Long id = cursor.getLong(0);
            records.add(id);
        }
        return records;
    }

    /**
     * Swallows a SQLiteFullException when the configuration allows it; any other error is
     * rethrown as a RuntimeException.
     */
    private void handleFatalDatabaseErrors(final Exception ex) {
        // Callers only catch SQLiteFullException. The instanceof check is a guard that keeps any
        // other error from being swallowed.
        if (mAloysiusConfig.shouldSuppressSQLiteExceptionsInMediaDAO()
                && ex instanceof SQLiteFullException) {
            // Scope is limited to SQLiteFullException to avoid data corruption issues like the database schema being invalid.
            PlayerDLog.exceptionf(ex,
                    "Swallowing SQLiteFullException. "
                    + "Unrecoverable data loss in the application. This will be messaged to the user on the next playback.");
        } else {
            // When suppression is off, the error is wrapped and rethrown, so it reaches the caller
            // of insert, remove or the getters.
            throw new RuntimeException("Aloysius SQLiteException", ex);
        }
    }
}
