/*
 * Maps an EventData to a ContentValues row for the events table and rebuilds a BaseEventData from
 * a cursor row. It uses the composite factory's registered types to resolve stored type names.
 * Column names in both directions must match for a round trip to keep every field.
 */
package com.amazon.avod.events;

import android.content.ContentValues;
import android.database.Cursor;

import com.amazon.avod.events.data.BaseEventData;
import com.amazon.avod.http.internal.TokenKey;
import com.google.common.base.Preconditions;

import java.util.Set;

public class DBEventTransformer {

    private final CompositeEventModelFactory mEventModelFactory;

    public DBEventTransformer(final CompositeEventModelFactory eventModelFactory) {
        mEventModelFactory = eventModelFactory;
    }

    public ContentValues toContentValues(final EventData eventData) {
        final ContentValues cv = new ContentValues();

        cv.put("Type", eventData.getType().getName());
        cv.put("Name", eventData.getName());
        cv.put("SessionId", eventData.getSessionId());
        // Priority is stored by ordinal, so stored rows depend on the declaration order of
        // EventPriority constants, which toEventData indexes back into.
        cv.put("Priority", eventData.getPriority().ordinal());
        cv.put("Timestamp", eventData.getTimestampMillis());
        // The tag is kept in the ASIN column.
        cv.put("ASIN", eventData.getTag());
        cv.put("Body", eventData.getBody());
        cv.put("RetryCount", eventData.getRetryCount());
        cv.put("Processed", eventData.isProcessed() ? 1 : 0);

        final TokenKey tokenKey = eventData.getTokenKey();
        // Without a token key both user columns are stored as null, which deleteEvents matches
        // with IS NULL for the profile.
        if (tokenKey == null) {
            cv.put("AccountId", (String)null);
            cv.put("ProfileId", (String)null);
        } else {
            cv.put("AccountId", tokenKey.getAccountDirectedId());
            cv.put("ProfileId", tokenKey.getProfileDirectedId());
        }

        return cv;
    }

    public EventData toEventData(final Cursor cursor) {
        final long eventId = cursor.getLong(cursor.getColumnIndex("_id"));

        final String typeName = cursor.getString(cursor.getColumnIndex("Type"));
        final String name = cursor.getString(cursor.getColumnIndex("Name"));
        final String sessionId = cursor.getString(cursor.getColumnIndex("SessionId"));
        final int priorityOrdinal = cursor.getInt(cursor.getColumnIndex("Priority"));
        final long timestampMillis = cursor.getLong(cursor.getColumnIndex("Timestamp"));
        final String tag = cursor.getString(cursor.getColumnIndex("ASIN"));
        final String body = cursor.getString(cursor.getColumnIndex("Body"));
        final int retryCount = cursor.getInt(cursor.getColumnIndex("RetryCount"));
        final int processed = cursor.getInt(cursor.getColumnIndex("Processed"));

        final String accountId = cursor.getString(cursor.getColumnIndex("AccountId"));
        final String profileId = cursor.getString(cursor.getColumnIndex("ProfileId"));

        // A row with no AccountId gets no TokenKey, even if ProfileId holds a value.
        final TokenKey tokenKey = (accountId == null) ? null : new TokenKey(accountId, profileId);

        // A null type name, or one that matches no registered type, becomes DEPRECATED, which
        // CompositeEventModelFactory turns into a DeprecatedEvent.
        final EventType eventType = (typeName != null)
                ? eventTypeFromName(typeName, mEventModelFactory.getEventTypes())
                : DeprecatedEventType.DEPRECATED;
        // An ordinal outside the current constant range throws ArrayIndexOutOfBoundsException.
        final EventPriority priority = EventPriority.values()[priorityOrdinal];
        return new BaseEventData(eventId, eventType, name,
                sessionId, priority, timestampMillis, tag, body,
                retryCount, processed != 0, tokenKey);
    }

    /**
     * Linear scan that returns the first type whose getName equals the stored name, falling back
     * to DEPRECATED when none does.
     */
    static EventType eventTypeFromName(final String name, final Set<EventType> types) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(types);
        for (final EventType type : types) {
            if (name.equals(type.getName())) {
                return type;
            }
        }
        return DeprecatedEventType.DEPRECATED;
    }
}
