package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper functions for validating json input.
 */
public class JsonValidator {

    /**
     * Checks that the provided json token matches some expected value.
     * 
     * @param expected The expected value of {@link JsonToken}. This value must not be null.
     * @param actual The actual value of {@link JsonToken}. This value may be null.
     * @param parser Some {@link JsonParser} that we'll use to get an idea of where we are in the
     *        stream. This value must not be null.
     * @throws JsonParseException Thrown when {@code expected} does not match {@code actual}.
     */
    public static void checkEqual(
        @Nonnull final JsonToken expected,
        @Nullable final JsonToken actual,
        @Nonnull final JsonParser parser) throws JsonParseException {
        Preconditions.checkNotNull(expected, "expected");
        Preconditions.checkNotNull(parser, "parser");
        // JsonToken is an enum, so reference comparison is enough. A null actual never equals the
        // non-null expected, so end of input fails here too.
        if (expected != actual) {
            final String reason = String.format("JsonTokens do not match: expected=%s, actual=%s",
                expected, actual);
            // The reported position is wherever the parser is now, which is after the mismatched
            // token was read.
            throw new JsonParseException(reason, parser.getCurrentLocation());
        }
    }

    /**
     * Checks that the state of some validation is valid.  If it's not, throws an exception.
     * 
     * @param validationCondition A value we expect to be {@code true}.
     * @param parser A parser, which we only use to get location information.
     * @param format The error message as a String.format param. This parameter must not be null.
     * @param args Arguments for the error message string.
     * @throws JsonParseException Thrown when {@code validationCondition} is false.
     */
    public static void checkState(
        final boolean validationCondition,
        @Nonnull final JsonParser parser,
        @Nonnull final String format,
        final Object... args) throws JsonParseException {
        // parser, format and args are read only when the condition is false, so the message costs
        // nothing on success. A format that does not match its args throws IllegalFormatException
        // instead of JsonParseException.
        if (!validationCondition) {
            final String reason = String.format("JSON failed validation: reason=%s",
                String.format(format, args));
            throw new JsonParseException(reason, parser.getCurrentLocation());
        }
    }



    /**
     * Determines whether the provided json token is contained in the scope of a json object.
     * 
     * @param token Should be the most recent result of calling {@link JsonParser#nextToken()}. This
     *        value may be null.
     * @return True if another iteration of parsing should be done.  If false, then the most recent
     *         call to {@link JsonParser#nextToken()} indicated the end of an iteration.
     */
    public static boolean isInsideObject(@Nullable final JsonToken token) {
        // Null counts as outside, so loops stop cleanly at end of input. Only END_OBJECT ends the
        // scope; an END_ARRAY token returns true.
        return token != null && token != JsonToken.END_OBJECT;
    }

    /**
     * Mirrors {@link #isInsideObject(JsonToken)}.
     * 
     * @param token Should be the most recent result of calling {@link JsonParser#nextToken()}. This
     *        value may be null.
     * @return True if another iteration of parsing should be done.  If false, then the most recent
     *         call to {@link JsonParser#nextToken()} indicated the end of an iteration.
     */
    public static boolean isInsideArray(@Nullable final JsonToken token) {
        // Same rule with the roles swapped: null and END_ARRAY return false, while an END_OBJECT
        // token returns true.
        return token != null && token != JsonToken.END_ARRAY;
    }
}
