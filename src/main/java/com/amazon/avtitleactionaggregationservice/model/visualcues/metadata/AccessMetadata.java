/*
 * Holds one access record read from a JSON object: a list of integer sequence numbers, a list of
 * OtherSource entries, a change date and a message id, each of which may be absent. The nested
 * Parser reads either a Jackson tree or a streaming parser and fills a mutable Builder one field
 * at a time. It then calls build(), which wraps every builder value in an Optional. A field that
 * fails its JSON contract is logged and left unset rather than failing the whole object. Keys it
 * does not recognize are ignored, and OtherSource.Parser reads each otherSources element.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.metadata;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class AccessMetadata {

    /**
     * Every public field is non-null: a key that is missing, given as JSON null, or rejected while
     * parsing shows up as Optional.absent().
     */
    @Nonnull
    public final Optional<ImmutableList<Integer>> sequenceNumbers;

    @Nonnull
    public final Optional<ImmutableList<OtherSource>> otherSources;

    @Nonnull
    public final Optional<Date> accessChangeDate;

    @Nonnull
    public final Optional<String> messageId;


    /**
     * Reached only through Builder.build(); Optional.fromNullable turns each null builder field
     * into absent, so an untouched Builder yields an object with all four fields absent.
     */
    private AccessMetadata(Builder builder) {
        this.sequenceNumbers = Optional.fromNullable(builder.sequenceNumbers);
        this.otherSources = Optional.fromNullable(builder.otherSources);
        this.accessChangeDate = Optional.fromNullable(builder.accessChangeDate);
        this.messageId = Optional.fromNullable(builder.messageId);

     }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AccessMetadata)) {
            return false;
        }
        final AccessMetadata that = (AccessMetadata) other;
        // Equal only when all four Optionals match, so absent equals only absent and present
        // values compare with their own equals; hashCode uses the same four fields to stay
        // consistent with this.
        return Objects.equal(sequenceNumbers, that.sequenceNumbers)
                && Objects.equal(otherSources, that.otherSources)
                && Objects.equal(accessChangeDate, that.accessChangeDate)
                && Objects.equal(messageId, that.messageId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sequenceNumbers, otherSources, accessChangeDate, messageId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sequenceNumbers", sequenceNumbers)
                .add("otherSources", otherSources)
                .add("accessChangeDate", accessChangeDate)
                .add("messageId", messageId)
                .toString();
    }

    /**
     * Parses AccessMetadata from Json to AccessMetadata object.
     */ 
    public static class Parser extends JacksonJsonParserBase<AccessMetadata> {

        /**
         * The scalar parsers are shared INSTANCE objects; the OtherSource list parser needs the
         * mapper, so it is created in the constructor instead.
         */
        private final ListParser<Integer>
            mSequenceNumbersParser =
                    ListParser.newParser(SimpleParsers.IntegerParser.INSTANCE); 
        private final ListParser<OtherSource>
            mOtherSourcesParser;
        private final SimpleParsers.DateParser
            mDateTimeParser =
                    SimpleParsers.DateParser.INSTANCE; 
        private final SimpleParsers.StringParser
            mmessageIdParser =
                    SimpleParsers.StringParser.INSTANCE; 

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mOtherSourcesParser =
                    ListParser.newParser(new OtherSource.Parser(mapper));
        }

        /**
         * Tree entry point; the trace is opened before parsing and closed in finally, so it ends
         * even when parseInternal throws.
         */
        @Override
        @Nonnull
        public AccessMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("AccessMetadata:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point, traced the same way under its own name; the parser must already
         * sit on the object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public AccessMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("AccessMetadata:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Rejects a non-object node before reading anything, then dispatches each key on its
         * exact, case-sensitive name.
         */
        @Nonnull
        private AccessMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "AccessMetadata");

            final Builder builder = new Builder();

            final Iterator<String> fieldIt = node.fieldNames();
            while (fieldIt.hasNext()) {
                final String fieldName = fieldIt.next();
                final JsonNode fieldNode = node.get(fieldName);

                // The try covers one field at a time, so a JsonContractException from a sub-parser
                // costs only that field: if the messageId value fails the string parser, the
                // result still carries the other parsed fields and messageId is absent.
                // IOException is not caught and ends the whole parse.
                try {
                    switch (fieldName) {
                        case "sequenceNumbers": {
                            // JSON null is stored as null without calling the list parser, which
                            // build() turns into absent, the same result as a missing key.
                            builder.sequenceNumbers = fieldNode.isNull() ? null : mSequenceNumbersParser.parse(fieldNode);
                            break;
                        }
                        case "otherSources": {
                            builder.otherSources = fieldNode.isNull() ? null : mOtherSourcesParser.parse(fieldNode);
                            break;
                        }
                        case "accessChangeDate": {
                            builder.accessChangeDate = fieldNode.isNull() ? null : mDateTimeParser.parse(fieldNode);
                            break;
                        }
                        case "messageId": {
                            builder.messageId = fieldNode.isNull() ? null : mmessageIdParser.parse(fieldNode);
                            break;
                        }
                        // Unrecognized keys leave the builder untouched.
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                 /**
                  * Log only to continue parsing the remaining fields
                  */
                ServiceTypesProxy.getInstance().exception(ex,
                    fieldName+" failed to parse when parsing AccessMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Streaming variant: reads tokens from the opening START_OBJECT until
         * JsonValidator.isInsideObject rejects a token, dispatching each field name it meets.
         */
        @Nonnull
        private AccessMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // Fails immediately unless the caller has already advanced the parser onto the
            // object's opening token.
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
                // As in the tree path, a contract failure is logged per field and the loop moves
                // on; a repeated key overwrites the earlier value in the builder.
                try {
                    switch (fieldName) {
                        case "sequenceNumbers": {
                            builder.sequenceNumbers = fieldValueToken == JsonToken.VALUE_NULL ? null : mSequenceNumbersParser.parse(parser);
                            // continue goes straight to the next token, bypassing the skipChildren
                            // call that is meant only for unknown fields.
                            continue;
                        }
                        case "otherSources": {
                            builder.otherSources = fieldValueToken == JsonToken.VALUE_NULL ? null : mOtherSourcesParser.parse(parser);
                            continue;
                        }
                        case "accessChangeDate": {
                            builder.accessChangeDate = fieldValueToken == JsonToken.VALUE_NULL ? null : mDateTimeParser.parse(parser);
                            continue;
                        }
                        case "messageId": {
                            builder.messageId = fieldValueToken == JsonToken.VALUE_NULL ? null : mmessageIdParser.parse(parser);
                            continue;
                        }
                        // Unknown key: leaving the switch reaches skipChildren, which moves past a
                        // whole nested object or array value and does nothing for a single-token
                        // scalar.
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
                    fieldName+" failed to parse when parsing AccessMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder with public fields, filled by both parse paths; each build() makes a new
     * instance from the current values, with null fields becoming absent.
     */
    public static class Builder {
        public ImmutableList<Integer> sequenceNumbers;
        public ImmutableList<OtherSource> otherSources;
        public Date accessChangeDate;
        public String messageId;

        public AccessMetadata build() {
            return new AccessMetadata(this);
        }
    }
}
