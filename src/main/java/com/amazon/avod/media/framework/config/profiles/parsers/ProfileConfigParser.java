/*
 * Turns raw profile strings into typed values through three parsers. Each parser is handed out as
 * a lazily created shared instance. Each getResultParser keeps its instance in an Object field so
 * that one object serves every type argument through an unchecked cast. Each parse rejects null
 * input with a NullPointerException before converting.
 */
package com.amazon.avod.media.framework.config.profiles.parsers;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class ProfileConfigParser {

    /**
     * These are held as Object because a static field cannot use a class's type parameter. Each is
     * set on the first matching getResultParser call and reused after that.
     */
    private static Object STRING_RESULT_PARSER_INSTANCE;
    private static Object BOOLEAN_RESULT_PARSER_INSTANCE;
    private static Object INT_RESULT_PARSER_INSTANCE;

    public static class StringProfileResultParser<T extends String> implements ProfileResultParser<T> {
        private StringProfileResultParser() {};

        public static <S extends String> StringProfileResultParser<S> getResultParser() {
            // The first call creates the instance. Later calls, for any S, return that same
            // object.
            if (STRING_RESULT_PARSER_INSTANCE == null) {
                STRING_RESULT_PARSER_INSTANCE = new StringProfileResultParser<S>();
            }
            return (StringProfileResultParser<S>) STRING_RESULT_PARSER_INSTANCE;
        }

        @Override
        public T parse(@Nonnull final String input) {
            Preconditions.checkNotNull(input, "input");
            /* We assume Input is valid, since the String type is the most generic type.
             All string values are valid in this arena, so this is safe. */
            @SuppressWarnings("unchecked")
            final T value = (T) input;
            // Returns the same string object, with no trimming or validation.
            return value;
        }
    }


    public static class BooleanProfileResultParser<T extends Boolean> implements ProfileResultParser<Boolean> {
        private BooleanProfileResultParser() {};

        public static <S extends Boolean> BooleanProfileResultParser<S> getResultParser() {
            if (BOOLEAN_RESULT_PARSER_INSTANCE == null) {
                BOOLEAN_RESULT_PARSER_INSTANCE = new BooleanProfileResultParser<S>();
            }
            return (BooleanProfileResultParser<S>) BOOLEAN_RESULT_PARSER_INSTANCE;
        }

        @Override
        public T parse(@Nonnull final String input) {
            Preconditions.checkNotNull(input, "input");
            // Boolean.valueOf yields true only for "true" in any letter case, so "yes", "1" or ""
            // all parse as false rather than failing.
            @SuppressWarnings("unchecked")
            final T value = (T) Boolean.valueOf(input);
            return value;
        }
    }


    public static class IntProfileResultParser<T extends Integer> implements ProfileResultParser<T> {
        private IntProfileResultParser() {};

        public static <S extends Integer> IntProfileResultParser<S> getResultParser() {
            if (INT_RESULT_PARSER_INSTANCE == null) {
                INT_RESULT_PARSER_INSTANCE = new IntProfileResultParser<S>();
            }
            return (IntProfileResultParser<S>) INT_RESULT_PARSER_INSTANCE;
        }

        @Override
        public T parse(@Nonnull final String input) {
            Preconditions.checkNotNull(input, "input");
            // Returns null when the input is not a valid integer
            @SuppressWarnings("unchecked")
            T value = null;
            try {
                // "42" gives 42. "abc", or "2147483648" (past Integer.MAX_VALUE), throws here, so
                // value stays null after the log line.
                value = (T) Integer.valueOf(input);
            } catch (final NumberFormatException e) {
                PlayerDLog.logf("Error in parsing value: %s", input);
            }
            return value;
        }
    }
}
