package com.amazon.avod.media.framework.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class provides access to the database of network history information.
 * 
 * This class manages writing new and updating records to the access point table in the
 * wifiaccesspoints database file. It also makes sure that it is kept free of very old entries.
 */
class NetworkHistoryPersistence {
    /**
     * 336 hours is 14 days, or 1,209,600 seconds. Rows whose last_used is older than that are
     * deleted after each write.
     */
    private static final TimeSpan MAX_RECORD_AGE = TimeSpan.fromHours(336);

    private final DBOpenHelperSupplier mDBOpenHelperSupplier;

    /**
     * Constructor given a context used to open the network history database.
     * 
     * @param context Context used for retrieving database
     */
    public NetworkHistoryPersistence(final Context context) {
        this(new DBOpenHelperSupplier(context, 
                                      new NetworkHistoryDatabaseUpgradeManager(),
                                      new NetworkHistoryDatabase()));
    }

    /**
     * Constructor given the helper used to open the database.
     * 
     * @param dbOpenHelperSupplier Helper that is used to open the database.
     */
    NetworkHistoryPersistence(final DBOpenHelperSupplier dbOpenHelperSupplier) {
        mDBOpenHelperSupplier = dbOpenHelperSupplier;
    }

    /**
     * Gets the network history for a particular named network. If the network's history is not
     * stored in the cache, this method will return null.
     * 
     * @param accessPointName Unique name of the access point
     * @return The network history, if it has been cached (or null if no cached history exists).
     */
    @Nullable
    public NetworkHistory getNetworkHistory(final String accessPointName) {
        Cursor query = null;
        try {
            String[] projection = new String[] { NetworkHistoryTable.ColumnNames.BANDWIDTH,
                    NetworkHistoryTable.ColumnNames.HEURISTICS_STATE, NetworkHistoryTable.ColumnNames.HEURISTIC_BANDWIDTH,
                    NetworkHistoryTable.ColumnNames.HEURISTIC_BANDWIDTH_STDEV};
            // The bound parameter keeps the network name, built from SSIDs or operator names, out
            // of the SQL text.
            String selection = NetworkHistoryTable.ColumnNames.ACCESS_POINT_ID + "=?";
            String[] selectionArgs = new String[] { accessPointName };

            SQLiteDatabase sqliteDatabase = mDBOpenHelperSupplier.get().getReadableDatabase();

            query = sqliteDatabase.query(NetworkHistoryTable.TABLE_NAME, projection, selection, selectionArgs, 
                    null, null, null);

            // access_point_id is unique, so at most one row matches. With no row, the method falls
            // through to the null return.
            if (query != null && query.moveToNext()) {
                int bandwidth = query.getInt(query
                        .getColumnIndex(NetworkHistoryTable.ColumnNames.BANDWIDTH));
                final byte[] heuristicsStateBytes = query.getBlob(query
                        .getColumnIndex(NetworkHistoryTable.ColumnNames.HEURISTICS_STATE));
                final int heuristicBandwidth = query.getInt(query
                        .getColumnIndex(NetworkHistoryTable.ColumnNames.HEURISTIC_BANDWIDTH));
                final int heuristicStdevBandwidth = query.getInt(query
                        .getColumnIndex(NetworkHistoryTable.ColumnNames.HEURISTIC_BANDWIDTH_STDEV));
                // A NULL heuristics_state yields a null buffer. This covers rows stored without
                // state and rows carried over from version 1.
                final ByteBuffer heuristicsState = (heuristicsStateBytes != null) ? ByteBuffer
                        .wrap(heuristicsStateBytes) : null;

                return new NetworkHistory(accessPointName, bandwidth, heuristicsState,
                        heuristicBandwidth, heuristicStdevBandwidth);
            } 
        } catch (final SQLiteException ex) {
            PlayerDLog.warnf("Could not open writable database. %s", ex);
        } catch (final SQLException ex) {
            PlayerDLog.warnf("Exception thrown while getting network history. %s", ex);
        } finally {
            // Closes the cursor on every path, including the early return of a found row.
            if (query != null) {
                query.close();
            }
        }
        // Reached both when no row matches and when a SQL error was caught. Callers cannot tell
        // these cases apart.
        PlayerDLog.logf("It looks like we have an active network, but we could not load statistics for it.");
        return null;
    }

    /**
     * Puts the network history information into the database. This will replace an existing entry for
     * the same network if it exists in the database, or create a new entry if the network's record
     * was not yet stored.
     * 
     * @param networkHistory The network statistics to store in the database.
     */
    public void putNetworkHistory(@Nonnull final NetworkHistory networkHistory) {
        Preconditions.checkNotNull(networkHistory);
        try {
            SQLiteDatabase sqliteDatabase = mDBOpenHelperSupplier.get().getWritableDatabase();

            ContentValues networkValues = getContentValues(networkHistory);
            String selection = NetworkHistoryTable.ColumnNames.ACCESS_POINT_ID + "=?";
            String[] selectionArgs = new String[1]; 
            selectionArgs[0] = networkHistory.getNetworkName();

            // First attempt to just update a pre-existing row. Only if there 
            // is no pre-existing row do we try to insert.
            int numAffectedRows = sqliteDatabase.update(NetworkHistoryTable.TABLE_NAME, networkValues, 
                    selection, selectionArgs);
            // Zero rows updated means the network is new. Inserting for a name that already has a
            // row would violate the unique access_point_id constraint, which is why the update
            // runs first.
            if (numAffectedRows <= 0) {
                if (sqliteDatabase.insert(NetworkHistoryTable.TABLE_NAME, null, networkValues) 
                                        < 0) {
                    PlayerDLog.errorf("Failed to add entry to network statistics database.");
                }
            }
        } catch (final SQLiteException ex) {
            PlayerDLog.warnf("Could not open writable database. %s", ex);
        } catch (final SQLException ex) {
            PlayerDLog.warnf("Exception thrown while saving network history. %s", ex);
        }

        // Runs even when the write failed. Because it runs after the write, the row just written
        // carries the current last_used and is not removed by this call.
        trimOldEntries();
    }

    /**
     * Creates content values for persisting in the database for the given network history.
     * 
     * @return A ContentValues object that contains the field values in the network history.
     */
    private static ContentValues getContentValues(final NetworkHistory networkHistory) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(NetworkHistoryTable.ColumnNames.ACCESS_POINT_ID, 
                          networkHistory.getNetworkName());
        contentValues.put(NetworkHistoryTable.ColumnNames.BANDWIDTH, 
                          networkHistory.getAverageBandwidthBps());
        contentValues.put(NetworkHistoryTable.ColumnNames.HEURISTIC_BANDWIDTH,
                networkHistory.getHeuristicAverageBandwidthBps());
        contentValues.put(NetworkHistoryTable.ColumnNames.HEURISTIC_BANDWIDTH_STDEV,
                networkHistory.getHeuristicStdevBandwidthBps());

        // When the state is null the column is left out. An update then keeps the stored bytes,
        // and an insert leaves the column NULL.
        ByteBuffer heuristicsState = networkHistory.getHeuristicsState();
        if (heuristicsState != null) {
            // get copies from the buffer's current position and advances it, so a duplicate reset
            // to position 0 and limit equal to capacity is read, leaving the given buffer untouched.
            final byte[] heuristicsStateBytes = new byte[heuristicsState.capacity()];
            final ByteBuffer heuristicsStateSource = heuristicsState.duplicate();
            heuristicsStateSource.clear();
            heuristicsStateSource.get(heuristicsStateBytes);
            contentValues.put(NetworkHistoryTable.ColumnNames.HEURISTICS_STATE, heuristicsStateBytes);
        }
        // Last used time is stored in seconds
        contentValues.put(NetworkHistoryTable.ColumnNames.LAST_USED_TIME,
                          (System.currentTimeMillis() / 1000L));
        return contentValues;
    }

    /**
     * Immediately deletes entries in the cache of network statistics that have not been used in some
     * time. This time period is defined by the maximum time allowed for records, {@link
     * #MAX_RECORD_AGE}.
     */
    private void trimOldEntries() {
        try {
            SQLiteDatabase sqliteDatabase = mDBOpenHelperSupplier.get().getWritableDatabase();

            String whereClause = NetworkHistoryTable.ColumnNames.LAST_USED_TIME + "<?";
            String[] whereArgs = new String[1];
            // Computed in seconds to match last_used. Example: with now at 2,000,000 s the
            // threshold is 2,000,000 − 1,209,600 = 790,400, and rows with last_used below that are
            // deleted.
            long lastUsedThresholdSeconds = (System.currentTimeMillis() / 1000L)
                    - MAX_RECORD_AGE.getTotalSeconds();
            whereArgs[0] = Long.toString(lastUsedThresholdSeconds);

            int removedRecordCount = sqliteDatabase.delete(NetworkHistoryTable.TABLE_NAME, 
                    whereClause, whereArgs);
            if (removedRecordCount > 0) {
                PlayerDLog.logf("Trimmed %d old network statistics from the database", removedRecordCount);
            }
        } catch (final SQLiteException ex) {
            PlayerDLog.warnf("Could not open writable database. %s", ex);
        } catch (final SQLException ex) {
            PlayerDLog.warnf("Exception thrown while trimming old network history. %s", ex);
        }
    }
}
