package com.amazon.avod.events;

import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builder for EventQueryRequest. This class provides many modification methods that allow
 * the producing of a unique EventQueryRequest.
 */
public class EventQueryRequestBuilder {
    /**
     * Keyed by the selection text, so adding the same field and match type twice keeps one
     * condition with the last value. The linked map keeps insertion order, which keeps selections
     * and arguments in the same order. A null and a non-null EQUALS on the same field produce
     * different keys, so both conditions remain.
     */
    private final HashMap<String, String> mSelectionArgs = Maps.newLinkedHashMap();
    private final List<String> mOrdering = Lists.newLinkedList();
    private long mOffset = 0;
    /**
     * -1 means no LIMIT clause until setLimit is called with a non-negative limit.
     */
    private long mLimit = -1;

    public static EventQueryRequestBuilder start() {
        return new EventQueryRequestBuilder();
    }
    
    /** Add a match on the event id. */
    public EventQueryRequestBuilder addIdMatch(final long id) {
        addMatch(EventQueryRequest.Fields.ID, EventQueryRequest.MatchType.EQUALS, Long.toString(id));
        return this;
    }

    /** Add a match on the event type. */
    public EventQueryRequestBuilder addTypeMatch(@Nonnull final EventType eventType) {
        addMatch(EventQueryRequest.Fields.TYPE, EventQueryRequest.MatchType.EQUALS, eventType.getName());
        return this;
    }

    /** Add a match on the event priority. */
    public EventQueryRequestBuilder addPriorityMatch(@Nonnull final EventPriority priority) {
        // Priority is matched by ordinal, so reordering EventPriority changes which stored rows
        // match.
        addMatch(EventQueryRequest.Fields.PRIORITY, EventQueryRequest.MatchType.EQUALS, Integer.toString(priority.ordinal()));
        return this;
    }
    
    /** Add a match on the event asin. */
    public EventQueryRequestBuilder addTagMatch(@Nullable final String tag) {
        addMatch(EventQueryRequest.Fields.TAG, EventQueryRequest.MatchType.EQUALS, tag);
        return this;
    }
    
    /** Add a match on the session id. */
    public EventQueryRequestBuilder addSessionIdMatch(@Nullable final String sessionId) {
        addMatch(EventQueryRequest.Fields.SESSION_ID, EventQueryRequest.MatchType.EQUALS, sessionId);
        return this;
    }

    /** Add a match on the TokenKey. */
    public EventQueryRequestBuilder addTokenKeyMatch(@Nullable final TokenKey tokenKey) {
        if (tokenKey == null) {
            // A null token key matches rows whose account id and profile id are both NULL.
            addMatch(EventQueryRequest.Fields.ACCOUNT_ID, EventQueryRequest.MatchType.EQUALS,
                     null);
            addMatch(EventQueryRequest.Fields.PROFILE_ID, EventQueryRequest.MatchType.EQUALS,
                     null);
        } else {
            addMatch(EventQueryRequest.Fields.ACCOUNT_ID, EventQueryRequest.MatchType.EQUALS,
                     tokenKey.getAccountDirectedId());
            addMatch(EventQueryRequest.Fields.PROFILE_ID, EventQueryRequest.MatchType.EQUALS,
                     tokenKey.getProfileDirectedId());
        }
        return this;
    }

    /** Add a match on the event processed state. */
    public EventQueryRequestBuilder addIsProcessedMatch(final boolean isProcessed) {
        // The processed flag is matched as the text "1" or "0".
        addMatch(EventQueryRequest.Fields.PROCESSED, EventQueryRequest.MatchType.EQUALS,
                isProcessed ? "1" : "0");
        return this;
    }

    /**
     * Adds a match to the query.
     *
     * @param field The field to compare
     * @param matchType The MatchType to perform
     * @param value The value to compare the field against
     */
    public EventQueryRequestBuilder addMatch(@Nonnull final String field,
            @Nonnull final EventQueryRequest.MatchType matchType, @Nullable final String value) {
        // Match types that reject null throw here, before anything is stored.
        mSelectionArgs.put(matchType.createSelection(field, value), value);
        return this;
    }
    
    /** Add an ordering clause. */
    public EventQueryRequestBuilder addOrderBy(final OrderBy orderBy) {
        mOrdering.add(orderBy.toString());
        return this;
    }

    /** Sets the window of query results using offset and limit; a negative limit means none. */
    public EventQueryRequestBuilder setLimit(final long offset, final long limit) {
        mOffset = offset;
        mLimit = limit;
        return this;
    }

    /** @return an EventQueryRequest with the parameters from this builder. */
    public EventQueryRequest build() {
        final List<String> selections = Lists.newLinkedList();
        final List<String> selectionArgs = Lists.newLinkedList();
        for (Map.Entry<String, String> selectionArgEntry : mSelectionArgs.entrySet()) {
            selections.add(selectionArgEntry.getKey());
            // Null values are skipped because their IS NULL or IS NOT NULL selections have no
            // placeholder.
            if (selectionArgEntry.getValue() != null) {
                 selectionArgs.add(selectionArgEntry.getValue());
            }
        }
        // No matches give an empty selection string.
        final String selection = Joiner.on(" AND ").join(selections);
        final String[] selectionArgsArray = selectionArgs.toArray(new String[0]);

        final String sortOrder;
        if (mOrdering.isEmpty()) {
            // Null sort order means no ORDER BY clause.
            sortOrder = null;
        } else {
            sortOrder = Joiner.on(", ").join(mOrdering);
        }
        
        final String limit;
        if (mLimit >= 0) {
            // For example, setLimit(0, 200) gives "0, 200". A negative offset is clamped to 0, and
            // a limit of 0 gives "0, 0", which returns no rows.
            limit = String.format(Locale.US, "%d, %d", mOffset >= 0 ? mOffset : 0, mLimit);
        } else {
            limit = null;
        }
        
        // Values are captured at build time, so later builder calls do not change a request that
        // was already built.
        return new EventQueryRequest() {
            @Override
            public String getSelection() {
                return selection;
            }
            
            @Override
            public String[] getSelectionArgs() {
                return selectionArgsArray;
            }

            @Override
            public String getSortOrder() {
                return sortOrder;
            }

            @Override
            public String getLimit() {
                return limit;
            }
            
            @Override
            public String toString() {
                return String.format(Locale.US,
                                     "select=[%s], args=[%s], sort=[%s], limit=[%s]",
                                     getSelection(),
                                     Arrays.toString(getSelectionArgs()),
                                     getSortOrder(),
                                     getLimit());
            }
        };
    }
}
