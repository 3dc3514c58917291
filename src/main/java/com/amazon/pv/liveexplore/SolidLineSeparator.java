/*
 * Holds one optional content group id and builds instances of it from JSON, either from a JsonNode
 * tree that has already been read or from a streaming JsonParser. Each public parse method opens a
 * trace segment and hands off to the matching private parseInternal overload. That overload fills
 * a Builder one field at a time and then calls build, which wraps the builder's possibly null
 * string in a Guava Optional. Unknown keys are ignored and an explicit JSON null leaves the id
 * absent. A value that fails its contract is reported through ServiceTypesProxy, and parsing goes
 * on instead of stopping.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represents the {@code SolidLineSeparator} type.
 *
 *
 */
public class SolidLineSeparator {

    /**
     * Absent when the input lacked the key, held a JSON null, or held a value that failed to
     * parse. The field itself is never null, because the constructor always wraps it with
     * fromNullable.
     */
    public final Optional<String> contentGroupId;

    public static class Builder {

        /**
         * Null until a parser sets it; the private constructor turns a null here into
         * Optional.absent().
         */
        public String contentGroupId;

        public Builder() {
        }

        public SolidLineSeparator build() {
            return new SolidLineSeparator(this);
        }
    }

    /**
     * Reachable only through Builder.build, so every instance reflects a builder's values at the
     * moment build was called.
     */
    private SolidLineSeparator(final Builder builder) {

        contentGroupId = Optional.fromNullable(builder.contentGroupId);
    }

    @Override
    public boolean equals(final Object obj) {

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SolidLineSeparator)) {
            return false;
        }

        final SolidLineSeparator other = (SolidLineSeparator)obj;
        // Compares the Optional wrappers, so two absent ids are equal, and two present ids are
        // equal only when their strings match.
        return Objects.equal(contentGroupId, other.contentGroupId);
    }

    @Override
    public int hashCode() {
        // With a single argument this goes through Guava's varargs hash over a one-element array,
        // which stays consistent with equals because both use the same lone field.
        return Objects.hashCode(contentGroupId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("contentGroupId", contentGroupId)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<SolidLineSeparator> {

        /* private constants representing the fields contained in this schema type */
        private static final String CONTENT_GROUP_ID_FIELD = "contentGroupId";

        /**
         * The shared singleton string parser, reused for every parse call.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses the given {@code JsonNode} into a {@code SolidLineSeparator} instance.
         *
         * @param rootNode The node to parse.
         * @return An instance corresponding to the parsed node.
         * @throws IOException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public SolidLineSeparator parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {

            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The segment is ended in the finally block, so it closes even when parseInternal
            // throws.
            final Object segment = serviceTypesProxy.beginTrace("SolidLineSeparator:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypesProxy.endTrace(segment);
            }
        }

        /**
         * Parses the given {@code JsonParser} into a {@code SolidLineSeparator} instance.
         *
         * @param jp The parser to read from.
         * @return An instance corresponding to the parsed JSON stream.
         * @throws IOException
         * @throws JsonParseException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public SolidLineSeparator parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object segment = serviceTypesProxy.beginTrace("SolidLineSeparator:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(segment);
            }
        }

        @SuppressWarnings("null")
        @Nonnull
        private SolidLineSeparator parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Rejects a root that is not an object, such as an array or a bare string, before any
            // field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "SolidLineSeparator");
            final Builder builder = new Builder();
            // fieldNames yields each key of the object node once, in the node's own order.
            Iterator<String> jsonNodeIterator = rootNode.fieldNames();
            while (jsonNodeIterator.hasNext()) {
                final String fieldName = jsonNodeIterator.next();
                final JsonNode fieldValue = rootNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case CONTENT_GROUP_ID_FIELD:
                            // Example: {"contentGroupId": null} stores null and yields
                            // Optional.absent(), while {"contentGroupId": "g1"} yields
                            // Optional.of("g1").
                            builder.contentGroupId = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;
                        default:
                            // Unrecognised keys are dropped without error; the tree needs no
                            // skipping here.
                            break;
                    }
                } catch (JsonContractException e) {
                    // Catching per field lets the loop carry on with the remaining keys, and the
                    // failed field keeps its earlier builder value, which is null unless it was
                    // set before.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SolidLineSeparator so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @SuppressWarnings("null")
        @Nonnull
        private SolidLineSeparator parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token; checkEqual
            // compares that token with what the stream currently shows.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken currentToken;
            // Each pass reads one token, and the walk ends once JsonValidator.isInsideObject
            // returns false for the token just read.
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                // Only a field name starts a field, so any other token met at this level is passed
                // over.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Moves onto the value, so its token type can be tested for JSON null before a
                // value parser consumes it.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                        case CONTENT_GROUP_ID_FIELD:
                            // Each occurrence of the key is assigned in turn, so a later duplicate
                            // overwrites an earlier value.
                            builder.contentGroupId = (fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;
                        default:
                            // skipChildren jumps over a nested object or array to its end token
                            // and does nothing for a scalar, so an unknown field of any shape
                            // leaves the stream ready for the next field name.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SolidLineSeparator so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
