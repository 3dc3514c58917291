package com.amazon.avod.events;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class that represents a query to be executed on a persisted set of event data.
 */
public interface EventQueryRequest {
    
    /**
     * Match Comparison support for the event query.
     */
    public enum MatchType {
        /**
         * A null value becomes "IS NULL" with no placeholder. The builder then adds no argument,
         * which keeps placeholders and arguments aligned.
         */
        EQUALS() {
            @Override
            @Nonnull
            public String createSelection(@Nonnull final String columnName,
                    final String matchValue) {
                if (matchValue == null) {
                    return columnName + " IS NULL";
                } else {
                    return formatSelectionWithArg(columnName, "=");
                }
            }
        },
        /**
         * A null value becomes "IS NOT NULL" with no placeholder, for the same reason as EQUALS.
         */
        NOT_EQUALS() {
            @Override
            @Nonnull
            public String createSelection(@Nonnull final String columnName, final String matchValue) {
                if (matchValue == null) {
                    return columnName + " IS NOT NULL";
                } else {
                    return formatSelectionWithArg(columnName, "<>");
                }
            }
        },
        /**
         * LIKE, LESS and GREATER have no null form. A null value throws IllegalArgumentException
         * when the match is added.
         */
        LIKE {
            @Override
            @Nonnull
            public String createSelection(@Nonnull final String columnName, final String matchValue) {
                checkValueNotNull(this, matchValue);
                return formatSelectionWithArg(columnName, "LIKE");
            }
        },
        LESS() {
            @Override
            @Nonnull
            public String createSelection(@Nonnull final String columnName, final String matchValue) {
                checkValueNotNull(this, matchValue);
                return formatSelectionWithArg(columnName, "<");
            }
        },
        GREATER {
            @Override
            @Nonnull
            public String createSelection(@Nonnull final String columnName, final String matchValue) {
                checkValueNotNull(this, matchValue);
                return formatSelectionWithArg(columnName, ">");
            }
        };

        /**
         * Returns the SQL fragment for one condition. The value itself is never placed in the
         * text; it is bound through the "?" placeholder.
         */
        @Nonnull
        public abstract String createSelection(@Nonnull final String columnName, @Nullable final String matchValue);

        private static String formatSelectionWithArg(@Nonnull final String columnName,
                @Nonnull final String comparisonSymbol) {
            Preconditions.checkNotNull(columnName);
            Preconditions.checkNotNull(comparisonSymbol);
            // For example, ("_id", ">") gives "_id > ?".
            return columnName + " " + comparisonSymbol + " ?";
        }

        private static void checkValueNotNull(@Nonnull final MatchType type,
                @Nullable final String value) {
            Preconditions.checkArgument(value != null, "Cannot use matchType %s with a null value", type.name());
        }
    }

    /* The database field names of an event. */
    class Fields {
        /* The database field name for the EventId. */
        public static final String ID = "_id";
        /* The database field name for the Type. */
        public static final String TYPE = "Type";
        /* The database field name for the Asin. */
        public static final String TAG = "ASIN";
        /* The database field name for the name of the event */
        public static final String NAME = "Name";
        /* The database field name for the SessionId. */
        public static final String SESSION_ID = "SessionId";
        /* The database field name for the AccountId. */
        public static final String ACCOUNT_ID = "AccountId";
        /* The database field name for the ProfileId. */
        public static final String PROFILE_ID = "ProfileId";
        /* The database field name for the Processed status. */
        public static final String PROCESSED = "Processed";
        /* The database field name for the Priority. */
        public static final String PRIORITY = "Priority";
    }

    /**
     * @return The selection for this request, with a "?"
     *         placeholder for each selection argument.
     */
    String getSelection();

    /**
     * @return The arguments for the placeholders of the
     *         selection.
     */
    String[] getSelectionArgs();
    
    /**
     * @return An object representing the order by to get the correct order for the queried items
     *         This maybe null.
     */
    String getSortOrder();
 
    /**
     * @return An object which represents the offset and limit for the request. This may be null
     *         and semantically means there is no offset or limit requests.
     */
    String getLimit();
}
