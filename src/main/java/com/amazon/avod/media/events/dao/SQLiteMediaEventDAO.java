/*
 * Stores, reads and deletes media event records in one SQLite table, using one readable and one
 * writable connection. Every query runs under a static read/write lock that all instances share:
 * reads take the read lock and writes take the write lock. The size helpers take the read lock a
 * second time inside fastGetDBSize, which works because the lock is reentrant. Each
 * SQLiteFullException goes to handleFatalDatabaseErrors. That method rethrows unless suppression
 * is configured, in which case the public method returns a fallback value instead. The public
 * constructor pulls every tuning flag from AloysiusConfig, while the package-private one takes
 * them directly.
 */
package com.amazon.avod.media.events.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventsDBOSupplier;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is a database DAO around the {@link MediaEventRecord} data store with SQLite connections.
 */
public class SQLiteMediaEventDAO implements MediaEventDAO {

    private final MediaEventTable mTable;
    /**
     * Comma-joined column list whose order fixes the column indexes 0 to 4 that readListFromCursor
     * reads, so the two must change together.
     */
    private final String mSelectAllFields;
    /**
     * Largest number of bound variables one statement may use; remove subtracts one to size its
     * delete batches.
     */
    private final int mSQLiteMaxVariableCount;
    private final boolean mShouldUseSimplifiedQueriesInSQLLiteDBQueries;
    private final boolean mShouldSuppressSQLiteExceptionsInMediaDAO;
    private final boolean mShouldRetryOnDBFailures;
    private final int mNumTriesOnDBFailures;
    private final TimeSpan mBackoffTimeForRetriesOnDBFailures;
    private final boolean mShouldSwallowFastGetSizeCursorException;

    /**
     * Static, so every instance in the process shares one lock and a write in one DAO blocks reads
     * in all the others.
     */
    private static final ReadWriteLock DB_LOCK = new ReentrantReadWriteLock();
    private final SQLiteDatabase mReadableConnection;
    private final SQLiteDatabase mWritableConnection;

    /**
     * Matched against the simple class name of an exception's cause rather than by type, so no
     * class reference is needed to recognise it.
     */
    private static final String CURSOR_EXCEPTION_CLASS_NAME = "CursorWindowAllocationException";

    /**
     * Creates a {@link SQLiteMediaEventDAO} using the default mediaEvents DB and default
     * {@link AloysiusConfig} values.
     * @param mediaEventsDB interface exposing the mediaEventsDBSupplier, a dependency of this
     *         {@link SQLiteMediaEventDAO}
     */
    public SQLiteMediaEventDAO(@Nonnull final MediaEventsDBOSupplier mediaEventsDB) {
        // Asks the supplier twice, once for each connection; the two connections come from
        // whatever object each call returns.
        this(AloysiusConfig.getInstance().getSQLiteMaxVariableCount(),
                AloysiusConfig.getInstance().shouldUseSimplifiedQueriesInSQLLiteDBQueries(),
                AloysiusConfig.getInstance().shouldSuppressSQLiteExceptionsInMediaDAO(),
                AloysiusConfig.getInstance().getShouldRetryOnDBFailures(),
                AloysiusConfig.getInstance().getNumTriesOnDBFailures(),
                AloysiusConfig.getInstance().getBackoffTimeForRetriesOnDBFailures(),
                AloysiusConfig.getInstance().shouldSwallowFastGetSizeCursorException(),
                mediaEventsDB.getMediaEventsDBSupplier().get().getReadableDatabase(),
                mediaEventsDB.getMediaEventsDBSupplier().get().getWritableDatabase());
    }

    /**
     * Creates a {@link SQLiteMediaEventDAO} reference to media event data.
     */
    SQLiteMediaEventDAO(final int sqliteMaxVariableCount,
                        final boolean useSimplifiedQueriesInSQLLiteDBQueries,
                        final boolean shouldSuppressSQLiteExceptionsInMediaDAO,
                        final boolean shouldRetryOnDBFailures,
                        final int numTriesOnDBFailures,
                        @Nonnull final TimeSpan backoffTimeForRetriesOnDBFailures,
                        final boolean shouldSwallowFastGetSizeCursorException,
                        @Nonnull final SQLiteDatabase readableConnection,
                        @Nonnull final SQLiteDatabase writableConnection) {
        mTable = MediaEventsDatabase.MEDIA_EVENT_TABLE;
        mSelectAllFields = Joiner.on(",").join("sequence", "appInstanceId",
                "timestamp", "type", "payload");
        mSQLiteMaxVariableCount = sqliteMaxVariableCount;
        mShouldUseSimplifiedQueriesInSQLLiteDBQueries = useSimplifiedQueriesInSQLLiteDBQueries;
        mShouldSuppressSQLiteExceptionsInMediaDAO = shouldSuppressSQLiteExceptionsInMediaDAO;
        mShouldRetryOnDBFailures = shouldRetryOnDBFailures;
        mNumTriesOnDBFailures = numTriesOnDBFailures;
        mBackoffTimeForRetriesOnDBFailures = backoffTimeForRetriesOnDBFailures;
        mShouldSwallowFastGetSizeCursorException = shouldSwallowFastGetSizeCursorException;
        // Null connections fail here at construction rather than at the first query.
        mReadableConnection = Preconditions.checkNotNull(readableConnection, "readableConnection");
        mWritableConnection = Preconditions.checkNotNull(writableConnection, "writableConnection");
    }

    @Override
    public long getLatestId() {
        // Stays -1 when a SQLiteFullException is suppressed, so callers get -1 instead of a
        // sequence number.
        long result = -1L;
        DB_LOCK.readLock().lock();
        final String query = "SELECT MAX(sequence) FROM mediaEvent";
        try (final Cursor cursor = mReadableConnection.rawQuery(query, null)) {
            result = readLongFromCursor(cursor);
        } catch (final SQLiteFullException e) {
            handleFatalDatabaseErrors(e);
        } finally {
            DB_LOCK.readLock().unlock();
        }
        return result;
    }

    @Override
    @Nonnull
    public MediaEventRecord insert(@Nonnull final MediaEventRecord record) {
        MediaEventRecord returnRecord;
        // The labelled block lets the suppressed-failure path skip the success return and hand
        // back the placeholder record.
        returnRecord: {
            DB_LOCK.writeLock().lock();
            try {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("sequence", record.getSequence());
                contentValues.put("appInstanceId", record.getAppInstanceId());
                contentValues.put("timestamp", record.getTimeStamp());
                contentValues.put("type", record.getType());
                contentValues.put("payload", record.getPayload());
                // The return value of insert is not checked, so only SQLiteFullException changes
                // what this method returns.
                mWritableConnection.insert(mTable.getTableName(), null, contentValues);
            } catch (final SQLiteFullException e) {
                handleFatalDatabaseErrors(e);
                // Placeholder with zero sequence and timestamp and empty strings, returned only
                // when handleFatalDatabaseErrors chose not to throw.
                returnRecord = new MediaEventRecord(0, "", 0L, "", "");
                break returnRecord;
            } finally {
                DB_LOCK.writeLock().unlock();
            }
            return record;
        }
        return returnRecord;
    }

    @Override
    public int remove(@Nonnull final String appInstanceId, @Nonnull final List<Long> sequenceIds) {
        // An empty list is rejected before locking, because removeInternal could not build an IN
        // clause from zero ids.
        Preconditions.checkArgument(!sequenceIds.isEmpty(), "sequenceIds must have at least one element");

        int numRecordsDeleted = 0;
        DB_LOCK.writeLock().lock();
        try {
            // Each batch holds at most mSQLiteMaxVariableCount - 1 ids, leaving one variable for
            // the appInstanceId. Guava rejects a partition size
            // below one. Batches run outside a transaction, so a SQLiteFullException part way
            // through leaves earlier batches deleted, yet the method returns 0.
            final List<List<Long>> partitionedIds =
                    Lists.partition(sequenceIds, mSQLiteMaxVariableCount - 1);
            // Example: with a limit of 999, each batch holds 998 ids, so 2000 ids run as batches
            // of 998, 998 and 4, and the counts are summed.
            for (final List<Long> ids : partitionedIds) {
                numRecordsDeleted += removeInternal(appInstanceId, ids);
            }
        } catch (final SQLiteFullException e) {
            handleFatalDatabaseErrors(e);
            // The early return still runs the finally block, so the write lock is released.
            return 0;
        } finally {
            DB_LOCK.writeLock().unlock();
        }

        return numRecordsDeleted;
    }

    /**
     * This removes (sqlite delete) a single batch of records.
     * @return The number of records deleted
     */
    private int removeInternal(@Nonnull final String appInstanceId,
                               @Nonnull final List<Long> sequenceIds) {
        Preconditions.checkArgument(!sequenceIds.isEmpty(), "sequenceIds must have at least one element");

        // Builds one placeholder per id. For three ids the clause is "appInstanceId = ? AND
        // sequence IN (?,?,?)".
        final String whereClause = String.format(Locale.ENGLISH, "%s = ? AND %s IN (?%s)",
                "appInstanceId",
                "sequence",
                Strings.repeat(",?", sequenceIds.size() - 1));

        // One extra slot, because index 0 holds the appInstanceId and the ids fill indexes 1 to
        // size; e.g. ids [5,6,7] give ["id","5","6","7"].
        final int totalArgs = sequenceIds.size() + 1;
        final String[] whereArgs = new String[totalArgs];
        whereArgs[0] = appInstanceId;

        for (int index = 1; index < totalArgs; ++index) {
            whereArgs[index] = sequenceIds.get(index - 1).toString();
        }

        // Returns the row count that SQLiteDatabase.delete reports for this batch.
        return mWritableConnection.delete(mTable.getTableName(), whereClause, whereArgs);
    }

    @Override
    @Nonnull
    public List<MediaEventRecord> getOldestEvents(final long number) {
        List<MediaEventRecord> returnList;
        df: {
            DB_LOCK.readLock().lock();
            // Rows with a null appInstanceId are excluded, so events still waiting for
            // backfillAppInstanceId are never returned here.
            final String query = String.format(Locale.ENGLISH,
                    "SELECT %s FROM %s WHERE %s is not null ORDER BY %s ASC LIMIT ?",
                    mSelectAllFields,
                    mTable.getTableName(),
                    "appInstanceId",
                    "sequence");
            // The limit is bound as a string argument, and SQLite converts it for LIMIT. The
            // cursor is closed by try-with-resources before the lock is released in finally.
            try (final Cursor cursor = mReadableConnection.rawQuery(query, new String[]{ String.valueOf(number) })) {
                // A null override makes readListFromCursor keep each row's stored appInstanceId.
                returnList = readListFromCursor(cursor, null);
            } catch (final SQLiteFullException e) {
                handleFatalDatabaseErrors(e);
                returnList = Lists.newArrayList();
                break df;
            } finally {
                DB_LOCK.readLock().unlock();
            }

            return returnList;
        }
        return returnList;
    }

    @Override
    @Nonnull
    public List<MediaEventRecord> getNonNullAppInstanceId() {
        List<MediaEventRecord> returnList;
        DB_LOCK.readLock().lock();
        final String query = String.format(Locale.ENGLISH,
                "SELECT %s FROM %s WHERE %s is not null",
                mSelectAllFields,
                mTable.getTableName(),
                "appInstanceId");
        // Reads every row with a non-null appInstanceId at once, with no limit.
        try (final Cursor cursor = mReadableConnection.rawQuery(query, null)) {
            returnList = readListFromCursor(cursor, null);
        } catch (final SQLiteFullException e) {
            handleFatalDatabaseErrors(e);
            returnList = Lists.newArrayList();
            return returnList;
        } finally {
            DB_LOCK.readLock().unlock();
        }

        return returnList;
    }

    @Override
    @Nonnull
    public List<MediaEventRecord> backfillAppInstanceId(@Nonnull final String appInstanceId) {
        List<MediaEventRecord> returnList;
        // The write lock is held across both the select and the update, so no insert can add a
        // null-id row between them. The reported records therefore match the rows updated.
        DB_LOCK.writeLock().lock();
        mWritableConnection.beginTransaction();
        final String query = String.format(Locale.ENGLISH,
                "SELECT %s FROM %s WHERE %s is null",
                mSelectAllFields,
                mTable.getTableName(),
                "appInstanceId");
        // Reads through the writable connection so that the select belongs to the open
        // transaction.
        try (final Cursor cursor = mWritableConnection.rawQuery(query, null)) {
            // Passing the new id makes each returned record carry it, even though the selected
            // rows still held null.
            returnList = readListFromCursor(cursor, appInstanceId);
            final ContentValues contentValues = new ContentValues();
            contentValues.put("appInstanceId", appInstanceId);
            PlayerDLog.logf("setting %s appInstanceId on %d records", appInstanceId, returnList.size());
            final int updated = mWritableConnection.update(mTable.getTableName(),
                    contentValues,
                    "appInstanceId is null",
                    null);
            PlayerDLog.logf("%d records updated", updated);
            // Only reached when both statements succeed. On any exception, endTransaction runs
            // without this mark and the update rolls back.
            mWritableConnection.setTransactionSuccessful();
        } catch (final SQLiteFullException e) {
            handleFatalDatabaseErrors(e);
            returnList = Lists.newArrayList();
            return returnList;
        } finally {
            // Runs before the lock is released, so no other thread sees the transaction still
            // open.
            mWritableConnection.endTransaction();
            DB_LOCK.writeLock().unlock();
        }

        return returnList;
    }

    @Override
    public long fastGetDBSize(final long safetyLimit,
                              final boolean allAppInstanceIds) {
        // Counts failed attempts. Each failed attempt is followed by a sleep, including the last
        // one.
        int i = 0;
        while (true) {
            Exception failure;
            DB_LOCK.readLock().lock();
            try {
                return allAppInstanceIds ?
                    fastGetAllDBSize(safetyLimit) : fastGetNonNullAppInstanceIdDBSize(safetyLimit);
            } catch (final SQLiteFullException e) {
                handleFatalDatabaseErrors(e);
                return 0L;
            } catch (final Exception e) {
                failure = e;
            } finally {
                DB_LOCK.readLock().unlock();
            }

            if (mShouldRetryOnDBFailures) {
                PlayerDLog.warnf("fastGetDBSize attempt #%d failed with %s, retrying after sleep", i, failure);

                try {
                    // An interrupt during the sleep ends the retries and rethrows the stored
                    // failure, not the interrupt.
                    Thread.sleep(mBackoffTimeForRetriesOnDBFailures.getTotalMilliseconds());
                } catch (final InterruptedException e2) {
                    PlayerDLog.exceptionf(e2,
                            "interrupted during backoff for fastGetDBSize failure, abandoning remaining retries");
                    throw new RuntimeException(failure);
                }

                i++;
                // Example: with three tries, attempts 0, 1 and 2 run, and the throw comes after
                // the third sleep. A value of 0 or 1 gives a single attempt.
                if (i < mNumTriesOnDBFailures) {
                    continue;
                }
            }

            // retries are disabled or all attempts were exhausted
            throw new RuntimeException(failure);
        }
    }

    /**
     * Called while fastGetDBSize already holds the read lock, so this second acquisition nests and
     * is released separately.
     */
    private long fastGetAllDBSize(final long safetyLimit) {
        long result;
        DB_LOCK.readLock().lock();
        // The simplified query counts every row and ignores safetyLimit. The other query stops at
        // safetyLimit. With 50,000 rows and a limit of 10,000, they return 50,000 and 10,000.
        final String query = mShouldUseSimplifiedQueriesInSQLLiteDBQueries ? String.format(Locale.ENGLISH,
                "SELECT COUNT(%s) FROM %s",
                "sequence",
                mTable.getTableName()) :
                String.format(Locale.ENGLISH,
                        "SELECT COUNT(*) FROM (SELECT %s FROM %s LIMIT %d)",
                        "sequence",
                        mTable.getTableName(),
                        safetyLimit);
        try (final Cursor cursor = mReadableConnection.rawQuery(query, null)) {
            result = readLongFromCursor(cursor);
        } finally {
            DB_LOCK.readLock().unlock();
        }

        return result;
    }

    private long fastGetNonNullAppInstanceIdDBSize(final long safetyLimit) {
        long result;
        DB_LOCK.readLock().lock();
        try {
            // The same two query shapes as fastGetAllDBSize, restricted to rows whose
            // appInstanceId is set.
            final String query = mShouldUseSimplifiedQueriesInSQLLiteDBQueries ? String.format(Locale.ENGLISH,
                    "SELECT COUNT(%s) FROM %s WHERE %s is not null",
                    "sequence",
                    mTable.getTableName(),
                    "appInstanceId") :
                    String.format(Locale.ENGLISH,
                            "SELECT COUNT(*) FROM (SELECT %s FROM %s WHERE %s is not null LIMIT %d)",
                            "sequence",
                            mTable.getTableName(),
                            "appInstanceId",
                            safetyLimit);
            try (final Cursor cursor = mReadableConnection.rawQuery(query, null)) {
                result = readLongFromCursor(cursor);
            } finally {
                // Unlocks inside the inner finally, so the outer catch never releases the lock a
                // second time.
                DB_LOCK.readLock().unlock();
            }
        } catch (final RuntimeException e) {
            // Returns 0 only when the flag is on and the cause's class is named
            // CursorWindowAllocationException. Any other RuntimeException propagates to
            // fastGetDBSize, which may retry it.
            if (mShouldSwallowFastGetSizeCursorException
                    && e.getCause() != null
                    && e.getCause().getClass().getSimpleName().equals(CURSOR_EXCEPTION_CLASS_NAME)) {
                PlayerDLog.exceptionf(e, "Swallowing exception to no-op instead of crashing.");
                return 0;
            } else {
                throw e;
            }
        }

        return result;
    }

    @Override
    public int clear() {
        // Locked before the labelled block, and the finally inside it releases the lock on both
        // the success path and the break path.
        DB_LOCK.writeLock().lock();
        dft: {
            int returnResult;
            try {
                // A null where clause deletes every row, and the returned count is the number
                // removed.
                returnResult = mWritableConnection.delete(mTable.getTableName(), null, null);
            } catch (final SQLiteFullException e) {
                handleFatalDatabaseErrors(e);
                // Jumps past the success return to the 0 below, which is only reached when the
                // failure was suppressed.
                break dft;
            } finally {
                DB_LOCK.writeLock().unlock();
            }

            return returnResult;
        }
        return 0;
    }

    private long readLongFromCursor(@Nonnull final Cursor cursor) {
        long result = 0;
        // An empty cursor yields 0. COUNT queries always return one row, so for them 0 means no
        // matching rows.
        if (cursor.moveToFirst()) {
            result = cursor.getLong(0);
        }

        return result;
    }

    private @Nonnull List<MediaEventRecord> readListFromCursor(@Nonnull final Cursor cursor, @Nullable final String appInstanceId) {
        final List<MediaEventRecord> returnList = Lists.newArrayList();
        // moveToNext starts from before the first row, so this reads every row from a fresh
        // cursor.
        while (cursor.moveToNext()) {
            final long sequence = cursor.getLong(0);
            final String valueAppInstanceId =
                    appInstanceId != null ? appInstanceId : cursor.getString(1);
            final long timeStamp = cursor.getLong(2);
            final String type = cursor.getString(3);
            final String payload = cursor.getString(4);
            returnList.add(new MediaEventRecord(sequence, valueAppInstanceId, timeStamp, type, payload));
        }

        return returnList;
    }

    private void handleFatalDatabaseErrors(final Exception e) {
        // Rethrows wrapped whenever suppression is off. When suppression is on, the method only
        // logs, and its caller must supply a fallback result.
        if (!mShouldSuppressSQLiteExceptionsInMediaDAO || !(e instanceof SQLiteFullException)) {
            throw new RuntimeException("Aloysius SQLiteException", e);
        }
        PlayerDLog.exceptionf(e, "Swallowing SQLiteFullException. Unrecoverable data loss in the application. "
                + "This will be messaged to the user on the next playback.");
    }
}
