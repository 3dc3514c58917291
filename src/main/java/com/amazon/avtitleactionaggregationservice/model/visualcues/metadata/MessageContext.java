/*
 * Holds one message context parsed from JSON: an int rank, a source id and name, an Action, and a
 * list of AccessMetadata entries, all except rank wrapped in Optional. The nested Parser reads a
 * Jackson tree or a streaming parser into a mutable Builder and returns build(). It hands list
 * elements to AccessMetadata.Parser, which in turn uses OtherSource.Parser, and reads the action
 * through an EnumParser over Action. A field that breaks its contract is logged and skipped, so
 * the rest of the object still parses, and unknown keys are ignored.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.metadata;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import java.util.Iterator;

import javax.annotation.Nonnull;

public class MessageContext {

    /**
     * Primitive, so it cannot be absent: a missing rank, or one rejected while parsing, keeps the
     * Builder default of 0.
     */
    public final int rank;

    @Nonnull
    public final Optional<String> sourceId;

    @Nonnull
    public final Optional<ImmutableList<AccessMetadata>> accessMetadataList;

    /* 
     * Action: One of the following values 
     *   FUTURE_PLAYBACK 
     *   OFFER 
     *   PLAYBACK 
     */
    @Nonnull
    public final Optional<Action> action;

    @Nonnull
    public final Optional<String> sourceName;


    /**
     * rank is copied as is; the other four builder fields pass through Optional.fromNullable, so
     * null becomes absent.
     */
    private MessageContext(Builder builder) {
        this.rank = builder.rank;
        this.sourceId = Optional.fromNullable(builder.sourceId);
        this.accessMetadataList = Optional.fromNullable(builder.accessMetadataList);
        this.action = Optional.fromNullable(builder.action);
        this.sourceName = Optional.fromNullable(builder.sourceName);

     }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof MessageContext)) {
            return false;
        }
        final MessageContext that = (MessageContext) other;
        // Objects.equal autoboxes rank, so this is an ordinary int comparison; hashCode boxes rank
        // explicitly so that it hashes the same five values that equals compares.
        return Objects.equal(rank, that.rank)
                && Objects.equal(sourceId, that.sourceId)
                && Objects.equal(accessMetadataList, that.accessMetadataList)
                && Objects.equal(action, that.action)
                && Objects.equal(sourceName, that.sourceName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(Integer.valueOf(rank), sourceId, accessMetadataList, action, sourceName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("rank", rank)
                .add("sourceId", sourceId)
                .add("accessMetadataList", accessMetadataList)
                .add("action", action)
                .add("sourceName", sourceName)
                .toString();
    }

    /**
     * Parses MessageContext from Json to MessageContext object.
     */ 
    public static class Parser extends JacksonJsonParserBase<MessageContext> {

        /**
         * Only the AccessMetadata list parser depends on the mapper and is built in the
         * constructor; one shared StringParser serves both sourceId and sourceName.
         */
        private final ListParser<AccessMetadata>
            mAccessMetadataListParser;
        private final SimpleParsers.StringParser
            mStringParser =
                    SimpleParsers.StringParser.INSTANCE; 
        private final EnumParser<Action>
            mActionParser =
                    EnumParser.newParser(Action.class);

        /**
         * Building this parser also builds the AccessMetadata and OtherSource parsers beneath it,
         * all with the same mapper.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mAccessMetadataListParser =
                    ListParser.newParser(new AccessMetadata.Parser(mapper));
        }

        /**
         * Tree entry point; the trace opened here is closed in finally whether parseInternal
         * returns or throws.
         */
        @Override
        @Nonnull
        public MessageContext parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("MessageContext:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point, traced under a separate name; the parser must already be on the
         * object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public MessageContext parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("MessageContext:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Rejects a non-object node first, then walks its keys and matches each by its exact,
         * case-sensitive name.
         */
        @Nonnull
        private MessageContext parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "MessageContext");

            final Builder builder = new Builder();

            final Iterator<String> fieldIt = node.fieldNames();
            while (fieldIt.hasNext()) {
                final String fieldName = fieldIt.next();
                final JsonNode fieldNode = node.get(fieldName);

                // The try wraps a single field, so a JsonContractException from a sub-parser, or
                // from the rank null check, drops only that field; IOException still ends the
                // whole parse.
                try {
                    switch (fieldName) {
                        case "rank": {
                            // JSON null cannot go into an int, so it becomes a
                            // JsonContractException that the catch logs; rank keeps its previous
                            // value. For example, {"rank": null, "sourceName": "x"} gives rank 0
                            // with sourceName present as "x".
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field rank can't be null");
                            }
                            builder.rank = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                        }
                        case "sourceId": {
                            builder.sourceId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        }
                        case "accessMetadataList": {
                            builder.accessMetadataList = fieldNode.isNull() ? null : mAccessMetadataListParser.parse(fieldNode);
                            break;
                        }
                        case "action": {
                            // JSON null gives an absent action without calling the enum parser; a
                            // JsonContractException from the enum parser leaves action unset while
                            // the remaining fields still parse.
                            builder.action = fieldNode.isNull() ? null : mActionParser.parse(fieldNode);
                            break;
                        }
                        case "sourceName": {
                            builder.sourceName = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        }
                        // Unrecognized keys change nothing in the builder.
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                 /**
                  * Log only to continue parsing the remaining fields
                  */
                ServiceTypesProxy.getInstance().exception(ex,
                    fieldName+" failed to parse when parsing MessageContext so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Streaming variant: reads tokens from START_OBJECT until JsonValidator.isInsideObject
         * rejects one, ignoring tokens that are not field names and dispatching each field by
         * name.
         */
        @Nonnull
        private MessageContext parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // Fails at once unless the caller has already advanced the parser onto the opening
            // token.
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
                        case "rank": {
                            // Same null rule as the tree path: a VALUE_NULL rank is turned into a
                            // contract error, logged, and rank keeps its earlier value.
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field rank can't be null");
                            }
                            builder.rank = SimpleParsers.parsePrimitiveInt(parser);
                            // continue skips the skipChildren call that follows the switch,
                            // because the value has already been read; a later repeated key
                            // overwrites this value.
                            continue;
                        }
                        case "sourceId": {
                            builder.sourceId = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            continue;
                        }
                        case "accessMetadataList": {
                            builder.accessMetadataList = fieldValueToken == JsonToken.VALUE_NULL ? null : mAccessMetadataListParser.parse(parser);
                            continue;
                        }
                        case "action": {
                            builder.action = fieldValueToken == JsonToken.VALUE_NULL ? null : mActionParser.parse(parser);
                            continue;
                        }
                        case "sourceName": {
                            builder.sourceName = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            continue;
                        }
                        // Unknown key: leaving the switch reaches skipChildren, which moves past a
                        // nested object or array value and leaves a scalar value, a single token,
                        // where it is.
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
                    fieldName+" failed to parse when parsing MessageContext so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder with public fields used by both parse paths; rank defaults to 0, and any
     * other field left null becomes absent after build().
     */
    public static class Builder {
        public int rank;
        public String sourceId;
        public ImmutableList<AccessMetadata> accessMetadataList;
        public Action action;
        public String sourceName;

        public MessageContext build() {
            return new MessageContext(this);
        }
    }
}
