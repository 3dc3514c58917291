package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods around JSON parsing.
 */
public class JsonParsingUtils {
    /**
     * @param value The value that we'd like to check for presence. This value must not be null.
     * @param source The caller that will parse the given value. This will be used in error reports.
     *        This value must not be null.
     * @param expectedJsonFieldName The name of the json field that we expect to be present. This
     *        value must not be null.
     * @return The inner object of the {@code value} param. This won't be null.
     * @throws JsonContractException The {@code value} isn't present.
     */
    public static <T> T checkPresent(
        @Nonnull final Optional<T> value,
        @Nonnull final Object source,
        @Nonnull final String expectedJsonFieldName)
        throws JsonContractException {
        // source is only read to build the error message, so it is touched only when value is
        // absent.
        Preconditions.checkNotNull(value, "value");
        Preconditions.checkNotNull(expectedJsonFieldName, "expectedJsonFieldName");
        if (!value.isPresent()) {
            // Absence is a checked contract failure, while null arguments above are unchecked
            // NullPointerExceptions. The message names the caller's canonical class name and the
            // missing field.
            throw new JsonContractException(
                source.getClass().getCanonicalName() + " expected " + expectedJsonFieldName
                    + " and it wasn't found (or failed to parse) in the json");
        }

        return value.get();
    }

    /**
     * @param value The value that we'd like to check for nullness. This value may be null.
     * @param parser The parser param that will parse the given value. This will be used in error
     *        reports. This value must not be null.
     * @param expectedJsonFieldName The name of the json field that we expect to be non-null. This
     *        value must not be null.
     * @param parseObjectLocation The location in the json tree where this call attempted to parse 
     *        the object. This value must not be null.
     * @return The {@code value} param. This won't be null.
     * @throws JsonContractException The {@code value} is null.
     */
    public static <T> T checkNotNull(
        @Nullable final T value,
        @Nonnull final Object parser,
        @Nonnull final String expectedJsonFieldName,
        @Nonnull final JsonLocation parseObjectLocation)
        throws JsonContractException {
        Preconditions.checkNotNull(parser, "parser");
        Preconditions.checkNotNull(expectedJsonFieldName, "expectedJsonFieldName");
        // The label here is "jsonLocation", so a NullPointerException names that rather than the
        // parameter name.
        Preconditions.checkNotNull(parseObjectLocation, "jsonLocation");
        if (value == null) {
            // Unlike the overload below, this attaches the location, so the exception's toString
            // reports where in the json the field was expected.
            throw new JsonContractException(
                parser.getClass().getCanonicalName() + " expected " + expectedJsonFieldName
                    + " and it wasn't found (or failed to parse) in the json", parseObjectLocation);
        }

        return value;
    }

    /**
     * Similar to {@link #checkNotNull} but doesn't ascribe to any specific JSON location where the
     * non-null value was found.
     */
    public static <T> T checkNotNull(
        @Nullable final T value,
        @Nonnull final Object parser,
        @Nonnull final String expectedJsonFieldName)
        throws JsonContractException {
        Preconditions.checkNotNull(parser, "parser");
        Preconditions.checkNotNull(expectedJsonFieldName, "expectedJsonFieldName");
        if (value == null) {
            throw new JsonContractException(
                parser.getClass().getCanonicalName() + " expected " + expectedJsonFieldName
                    + " and it wasn't found (or failed to parse) in the json");
        }

        return value;
    }

    /**
     * @param value The collection that we'd like to check for emptiness. This value must not be null.
     * @param parser The parser param that will parse the given value. This will be used in error
     *        reports. This value must not be null.
     * @param expectedJsonCollectionName The name of the json collection that we expect to be
     *        non-empty. This value must not be null.
     * @param parseObjectLocation The location in the json tree where this call attempted to parse 
     *        the object. This value must not be null.
     * @return The {@code value} param. This won't be null.
     * @throws JsonContractException The collection was empty.
     */
    public static <T> Collection<T> checkNotEmpty(
        @Nonnull final Collection<T> value,
        @Nonnull final Object parser,
        @Nonnull final String expectedJsonCollectionName,
        @Nonnull final JsonLocation parseObjectLocation)
        throws JsonContractException {
        Preconditions.checkNotNull(value, "collection");
        Preconditions.checkNotNull(expectedJsonCollectionName, "collectionName");
        Preconditions.checkNotNull(parseObjectLocation, "jsonLocation");
        // Only emptiness is a contract failure; a null collection was already rejected above with
        // NullPointerException.
        if (value.isEmpty()) {
            throw new JsonContractException(parser.getClass().getCanonicalName() + " expected "
                + expectedJsonCollectionName + " to not be empty (but it parsed as empty)",
                parseObjectLocation);
        }

        return value;
    }

    /**
     * @param jsonNode The json node that we're going to parse as a JSON object. This value must
     *        not be null.
     * @param type The type of the json object that we're going to parse. This value must not be
     *        null.
     * @throws JsonContractException The node isn't a json object.
     */
    public static void throwIfNotObject(@Nonnull final JsonNode jsonNode, @Nonnull final String type)
        throws JsonContractException {
        Preconditions.checkNotNull(jsonNode, "node");
        Preconditions.checkNotNull(type, "fieldName");
        // Arrays, strings, numbers, null and missing nodes all fail here; only object nodes pass.
        if (!jsonNode.isObject()) {
            throw new JsonContractException(
                "Expected json object for parsing object of type " + type);
        }
    }

    /**
     * @param parser A JsonParser whose current token is expected to be an integer JSON value.
     * @return The integer value at the current token.
     */
    public static int checkAndGetInt(final JsonParser parser) throws JsonParseException, IOException {
        // Only VALUE_NUMBER_INT passes, so 3.0 or "3" throws JsonParseException at the parser's
        // current location. An integer outside int range makes getIntValue throw rather than
        // truncate.
        JsonValidator.checkEqual(
            JsonToken.VALUE_NUMBER_INT, parser.getCurrentToken(), parser);
        
        return parser.getIntValue();
    }

    /**
     * @param parser The current token is expected to contain a JSON string value.
     * @return the text value of said JSON string value.
     */
    @Nonnull
    public static String checkAndGetText(@Nonnull final JsonParser parser) throws JsonParseException,
            IOException {
        // JSON null and numbers are rejected, so the returned text is never null.
        JsonValidator.checkEqual(JsonToken.VALUE_STRING, parser.getCurrentToken(), parser);

        return parser.getText();
    }
    
    /**
     * Skip from the current token to the end of a nested JSON object, if the current token indicates that this
     * current token is followed by a nested array or object.
     * 
     * After this method is called, {@link JsonParser#nextToken()} will point to the next sibling token of the
     * parser's original current token.
     * 
     * @param currentToken the current token
     * @param parser the parser to advance
     */
    public static void skipIfNestedObject(@Nullable final JsonToken currentToken, @Nonnull final JsonParser parser)
            throws JsonParseException, IOException {
        // Scalars and a null token leave the parser where it is. For START_ARRAY or START_OBJECT,
        // skipChildren moves to the matching END token, so the next nextToken() gives the sibling.
        if (JsonToken.START_ARRAY == currentToken || JsonToken.START_OBJECT == currentToken) {
            parser.skipChildren();
        }
    }

    /**
     * Runs the given action for each element of the json array at which the parser currently
     * points.
     */
    public static void forEachInArray(
        @Nonnull final JsonParser parser,
        @Nonnull final ParseAction action)
        throws JsonParseException, IOException {
        Preconditions.checkNotNull(parser);
        Preconditions.checkNotNull(action);
        // The parser must already sit on START_ARRAY; this method does not advance onto it.
        JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);
        // The loop ends at END_ARRAY or at end of input (null), without error in either case.
        while (JsonValidator.isInsideArray(parser.nextToken())) {
            // The action gets the parser on each element's first token. It must leave the parser
            // on that element's last token (the END token for nested values), or inner tokens are
            // read as further elements.
            action.perform(parser);
        }
    }
    
    /**
     * Runs the given action for each value of the json object at which the parser currently
     * points. Each value is expected to be a json object itself.
     */
    public static void forEachValueInMap(
        @Nonnull final JsonParser parser,
        @Nonnull final ParseAction action)
        throws JsonParseException, IOException {
        Preconditions.checkNotNull(parser);
        Preconditions.checkNotNull(action);
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
        while (JsonValidator.isInsideObject(parser.nextToken())) {
            // Every value must be an object. A scalar or array value throws JsonParseException and
            // stops the whole walk. The action starts on the value's START_OBJECT and must end on
            // its matching END_OBJECT.
            JsonValidator.checkEqual(JsonToken.FIELD_NAME, parser.getCurrentToken(), parser);
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.nextToken(), parser);
            action.perform(parser);
        }
    }
}
