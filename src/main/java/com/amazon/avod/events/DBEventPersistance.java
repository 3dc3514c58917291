/*
 * Stores queued events in the SQLite table "events", reached through a helper supplier, and
 * converts rows to and from EventData with a DBEventTransformer. Reads go through getEvents, which
 * runs an EventQueryRequest's selection, arguments, order and limit. Writes choose insert or
 * update by whether the event already has an id. Database open failures are caught and turned into
 * null, false or -1 results rather than thrown. Every public operation except the size total is
 * synchronized on this instance, so those calls do not interleave with each other.
 */
package com.amazon.avod.events;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.events.db.DBEvent;
import com.amazon.avod.events.db.upgrade.DBEventUpgradeManager;
import com.amazon.avod.util.DLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Suppliers;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Persistence mechanism for events that are queued.
 *
 * This implementation wraps the DB helper.
 */
public class DBEventPersistance implements EventPersistance {

    private static final String TAG = "DBEventPersistance";

    private final DBOpenHelperSupplier mDBOpenHelperSupplier;
    private final DBEventTransformer mTransformer;

    /**
     * Default constructor uses the {@link DBEventUpgradeManager} as an upgrader and
     * {@link DBEvent} for all things db event related.
     */
    public DBEventPersistance(final Context context, final CompositeEventModelFactory eventFactory) {
        // Both helper pieces are memoized, so the upgrade manager and DBEvent are built lazily on
        // first use and reused afterwards.
        this(new DBOpenHelperSupplier(context,
                Suppliers.memoize(DBEventUpgradeManager::new),
                Suppliers.memoize(DBEvent::new)
        ), new DBEventTransformer(eventFactory));
    }

    /**
     * Same storage logic, but over the database given by the in-memory supplier instead of one
     * opened from a Context.
     */
    public DBEventPersistance(@Nonnull final InMemoryEventsDBOSupplier inMemoryDBOSupplier, @Nonnull final CompositeEventModelFactory eventFactory) {
        this(inMemoryDBOSupplier.inMemoryDBSupplier(),
        new DBEventTransformer(eventFactory));
    }

    /**
     * Package-private so a helper supplier and transformer can be injected directly.
     */
    DBEventPersistance(final DBOpenHelperSupplier DBOpenHelperSupplier, final DBEventTransformer transformer) {
        mDBOpenHelperSupplier = DBOpenHelperSupplier;
        mTransformer = transformer;
    }

    @Override
    public synchronized EventData getEvent(final long eventId) {
        final List<EventData> events = getEvents(EventQueryRequestBuilder.start().addIdMatch(eventId).build());
        // Null from getEvents means the database was unavailable; both that case and no matching
        // row yield null.
        return events == null || events.isEmpty() ? null : events.get(0);
    }

    @Override
    public synchronized List<EventData> getEvents(final EventQueryRequest eventQueryRequest) {
        Cursor cursor = null;
        // Rows are appended as they are read, so a failure partway through the cursor returns the
        // rows collected so far rather than null.
        final List<EventData> result = new LinkedList<>();

        try {
            final SQLiteDatabase db = getReadableDatabase();
            // Null, unlike an empty list, tells callers the query never ran.
            if (null == db) {
                // DB is unavailable, return
                return null;
            }

            DLog.devf("Running query: %s", eventQueryRequest);
            cursor = db.query(
                    false, // distinct
                    "events",
                    null, // columns (all)
                    eventQueryRequest.getSelection(),
                    eventQueryRequest.getSelectionArgs(),
                    null, // groupby
                    null, // having
                    eventQueryRequest.getSortOrder(),
                    eventQueryRequest.getLimit()
            );

            while (cursor != null && cursor.moveToNext()) {
                final EventData ed = mTransformer.toEventData(cursor);
                DLog.devf("Fetched and constructed %s", ed);
                if (ed != null) {
                    result.add(ed);
                }
            }
        } catch (final Exception ex) {
            DLog.exceptionf(ex);
        } finally {
            // The cursor is closed whether the loop finishes or an exception is caught mid-read.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public long getTotalEventsSize(final Collection<Long> eventIds) {
        // An empty id list returns 0 without touching the database; below, -1 marks an unavailable
        // database or a failed query.
        if (eventIds.isEmpty()) {
            return 0;
        }

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            if (null == db) {
                return -1;
            }

            // Ids are joined with commas, so ids 4 and 9 give "select sum(length(body)) from
            // events where _id in (4,9)", the summed body lengths of those rows.
            final String query = String.format("select sum(length(body)) from %s where _id in (%s)",
                    "events", Joiner.on(',').join(eventIds));

            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } catch (final Exception ex) {
            DLog.exceptionf(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    @Override
    public synchronized boolean persistEvent(final EventData eventData) {
        // A new event still holds UNASSIGNED (-1) and is inserted, which gives it an id; any other
        // id updates the row with that _id.
        return (EventData.UNASSIGNED == eventData.getId()) ? innerInsertEvent(eventData) : innerUpdateEvent(eventData);
    }

    @Override
    public synchronized boolean deleteEvent(final EventData eventData) {
        return innerDeleteEvent(eventData);
    }

    @Override
    public synchronized boolean deleteEvents(@Nonnull final String accountId, @Nullable final String mgcId) {
        Preconditions.checkNotNull(accountId, "accountId");

        // A null mgcId matches only rows whose ProfileId is SQL NULL, which is how an absent
        // profile is stored; otherwise both AccountId and ProfileId must equal the given values.
        // Returns true only if at least one row was deleted.
        return (mgcId == null)
                ? innerDeleteEvent(String.format(Locale.US, "%s=? AND %s IS NULL",
                                            "AccountId",
                                            "ProfileId"),
                                   new String[] { accountId })
                : innerDeleteEvent(String.format(Locale.US, "%s=? AND %s=?",
                                            "AccountId",
                                            "ProfileId"),
                                   new String[] { accountId, mgcId } );
    }

    @Override
    public synchronized void cleanUpEvents() {
        mDBOpenHelperSupplier.get().cleanupDB();
    }

    private boolean innerInsertEvent(final EventData eventData) {
        final SQLiteDatabase db = getWritableDatabase();
        if (null == db) {
            return false;
        }

        boolean status = false;
        try {
            // The database assigns the row id; it is copied back into eventData so later persists
            // take the update path.
            final long eventId = db.insertOrThrow("events", "", mTransformer.toContentValues(eventData));
            status = eventId >= 0;
            if (status) {
                // If insert succeeds, then update the assigned event Id.
                eventData.setId(eventId);
            }
        } catch (final SQLiteException ex) {
            // A failed insert is logged and reported as false, and the event keeps its UNASSIGNED
            // id.
            DLog.wtf(TAG, "Unable to insert event in persistence", ex);
        }

        return status;
    }

    private boolean innerUpdateEvent(final EventData eventData) {
        final SQLiteDatabase db = getWritableDatabase();
        if (null == db) {
            return false;
        }

        int rowsChanged = 0;
        try {
            rowsChanged = db.update("events", mTransformer.toContentValues(eventData),
                    "_id=?",
                    new String[] { Long.toString(eventData.getId()) } );
        } catch (final SQLiteException ex) {
            DLog.wtf(TAG, "Unable to update event in persistence", ex);
        }

        // Zero rows changed, for example when no row has this id any longer, is reported as false.
        return rowsChanged > 0;
    }

    private boolean innerDeleteEvent(final EventData eventData) {
        return innerDeleteEvent(
                "_id=?",
                new String[] { Long.toString(eventData.getId()) } );
    }

    private boolean innerDeleteEvent(final String selection, final String[] selectionArgs) {
        final SQLiteDatabase db = getWritableDatabase();
        if (null == db) {
            return false;
        }

        int rowsChanged = 0;
        try {
            rowsChanged = db.delete("events", selection, selectionArgs);
        } catch (final SQLiteException ex) {
            DLog.exceptionf(ex);
        }

        // True only when at least one matching row was removed.
        return rowsChanged > 0;
    }

    private SQLiteDatabase getReadableDatabase() {
        try {
            return mDBOpenHelperSupplier.get().getReadableDatabase();
        } catch (final SQLiteException ex) {
            DLog.exceptionf(ex);
        }
        // Returning null on an open failure lets each caller treat the database as unavailable
        // instead of throwing.
        return null;
    }

    private SQLiteDatabase getWritableDatabase() {
        try {
            return mDBOpenHelperSupplier.get().getWritableDatabase();
        } catch (final SQLiteException ex) {
            DLog.wtf(TAG, "Unable to get writable database", ex);
        }
        return null;
    }
}
