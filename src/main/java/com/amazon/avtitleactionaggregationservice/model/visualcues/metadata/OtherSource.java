/*
 * Holds a source's id and name, both optional strings, parsed from one JSON object;
 * AccessMetadata.Parser uses this Parser for each element of its otherSources list. The Parser
 * accepts either a Jackson tree or a streaming parser and copies the two string fields into a
 * mutable Builder. It returns build(), which wraps each value in Optional. A contract failure on
 * one field is logged and leaves that field absent, and any other keys are ignored.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.metadata;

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

public class OtherSource {

    /**
     * Absent when the key is missing, its value is JSON null, or string parsing failed with a
     * contract error.
     */
    @Nonnull
    public final Optional<String> sourceId;

    @Nonnull
    public final Optional<String> sourceName;


    /**
     * Reached only through Builder.build(); Optional.fromNullable maps each null builder field to
     * absent.
     */
    private OtherSource(Builder builder) {
        this.sourceId = Optional.fromNullable(builder.sourceId);
        this.sourceName = Optional.fromNullable(builder.sourceName);

     }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OtherSource)) {
            return false;
        }
        final OtherSource that = (OtherSource) other;
        // Equal when both Optionals match, so an absent id equals only another absent id; hashCode
        // combines the same two fields.
        return Objects.equal(sourceId, that.sourceId) && Objects.equal(sourceName, that.sourceName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sourceId, sourceName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sourceId", sourceId)
                .add("sourceName", sourceName)
                .toString();
    }

    /**
     * Parses OtherSource from Json to OtherSource object.
     */ 
    public static class Parser extends JacksonJsonParserBase<OtherSource> {

        /**
         * One shared string parser instance reads both fields.
         */
        private final SimpleParsers.StringParser
            mStringParser =
                    SimpleParsers.StringParser.INSTANCE; 

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * Tree entry point; the trace ends in finally even when parsing throws.
         */
        @Override
        @Nonnull
        public OtherSource parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("OtherSource:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point with its own trace name; the parser must already be on the
         * object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public OtherSource parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("OtherSource:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Rejects a non-object node, then matches each key by its exact, case-sensitive name.
         */
        @Nonnull
        private OtherSource parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "OtherSource");

            final Builder builder = new Builder();

            final Iterator<String> fieldIt = node.fieldNames();
            while (fieldIt.hasNext()) {
                final String fieldName = fieldIt.next();
                final JsonNode fieldNode = node.get(fieldName);

                // A JsonContractException is caught for this field alone, so a bad sourceId still
                // lets sourceName parse; IOException is not caught here.
                try {
                    switch (fieldName) {
                        case "sourceId": {
                            // JSON null is kept as null without calling the string parser, giving
                            // the same absent result as a missing key.
                            builder.sourceId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        }
                        case "sourceName": {
                            builder.sourceName = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        }
                        // Other keys leave the builder unchanged.
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                 /**
                  * Log only to continue parsing the remaining fields
                  */
                ServiceTypesProxy.getInstance().exception(ex,
                    fieldName+" failed to parse when parsing OtherSource so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Streaming variant: reads tokens from START_OBJECT until JsonValidator.isInsideObject
         * rejects one, dispatching each field name it meets and passing over other tokens.
         */
        @Nonnull
        private OtherSource parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // Fails at once unless the parser is already on the object's opening token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if (token != JsonToken.FIELD_NAME) {
                    continue;
                } 

                final String fieldName = parser.getCurrentName();
                parser.nextToken(); // advances the parser to field value
                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "sourceId": {
                            builder.sourceId = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            // continue bypasses the skipChildren call meant for unknown fields,
                            // since the value has already been read; a repeated key overwrites the
                            // earlier value.
                            continue;
                        }
                        case "sourceName": {
                            builder.sourceName = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            continue;
                        }
                        // Unknown key: skipChildren then moves past a nested object or array value
                        // and does nothing for a scalar value, which is a single token.
                        default:
                            break;
                    }
                    // unknown field: skip its value
                    parser.skipChildren();
                } catch (JsonContractException ex) {
                 /**
                  * Log only to continue parsing the remaining fields
                  */
                ServiceTypesProxy.getInstance().exception(ex,
                    fieldName+" failed to parse when parsing OtherSource so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder filled by both parse paths; each build() makes a new instance, with null
     * fields becoming absent.
     */
    public static class Builder {
        public String sourceId;
        public String sourceName;

        public OtherSource build() {
            return new OtherSource(this);
        }
    }
}
