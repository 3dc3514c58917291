/*
 * Models one message's context (a source name and id, a numeric rank, an Action and a list of
 * AccessMetadata records) and parses it from JSON, either as a JsonNode tree or from a streaming
 * JsonParser. Each path fills a fresh Builder key by key and calls build, which wraps the
 * reference fields in Optional. rank is a plain int that stays 0 when its key is missing or its
 * value fails. The nested records go through AccessMetadata.Parser inside a ListParser, which in
 * turn parses OtherSource entries, so one ObjectMapper is passed down the whole chain. Per-field
 * contract failures are logged and skipped, and I/O failures propagate.
 */
package com.amazon.avtitleactionaggregationservice.model.metadata;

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

/**
 * All five fields are final and set only by the private constructor from a Builder. equals,
 * hashCode and toString all cover the same five fields.
 */
public class MessageContext {

    /** String type object containing the source name. */
    public final Optional<String> sourceName;
    /** Integer type  object containing rank. */
    public final int rank;
    /** Action enum object containing the action. */
    public final Optional<Action> action;
    /** List of AccessMetadata type object containing Access metadata values. */
    public final Optional<ImmutableList<AccessMetadata>> accessMetadataList;
    /** String type object containing the source identifier. */
    public final Optional<String> sourceId;

    private MessageContext(@Nonnull final Builder builder) {
        this.sourceName = Optional.fromNullable(builder.sourceName);
        // rank is copied as is, so a rank never set reads as 0 and cannot be told apart from a
        // rank of 0 that was actually sent.
        this.rank = builder.rank;
        this.action = Optional.fromNullable(builder.action);
        this.accessMetadataList = Optional.fromNullable(builder.accessMetadataList);
        this.sourceId = Optional.fromNullable(builder.sourceId);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof MessageContext)) {
            return false;
        }

        final MessageContext otherObj = (MessageContext) other;
        // Objects.equal boxes the two rank ints and compares the boxed values, so equal ranks
        // match. The Optional fields match when both are absent or both hold equal values.
        return Objects.equal(this.sourceName, otherObj.sourceName) &&
                Objects.equal(this.rank, otherObj.rank) &&
                Objects.equal(this.action, otherObj.action) &&
                Objects.equal(this.accessMetadataList, otherObj.accessMetadataList) &&
                Objects.equal(this.sourceId, otherObj.sourceId);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, with rank boxed, so equal instances hash alike.
        return Objects.hashCode(this.sourceName, this.rank, this.action, this.accessMetadataList, this.sourceId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sourceName", this.sourceName)
                .add("rank", this.rank)
                .add("action", this.action)
                .add("accessMetadataList", this.accessMetadataList)
                .add("sourceId", this.sourceId)
                .toString();
    }

    /**
     * Builder class used to construct the MessageContext object.
     */
    public static class Builder {
        public String sourceName;
        /**
         * Defaults to 0. The parsers assign it only when a non-null rank value parses without a
         * contract failure.
         */
        public int rank;
        public Action action;
        public ImmutableList<AccessMetadata> accessMetadataList;
        public String sourceId;

        /**
         * Build method to construct MessageContext object using the builder instance data.
         *
         * @return MessageContext object with the properties set via builder
         */
        @Nonnull
        public MessageContext build() {
            // Each call makes a new MessageContext from the builder's fields as they stand at that
            // moment.
            return new MessageContext(this);
        }
    }

    /**
     * Parser class reads a JsonNode or JsonParser and builds a MessageContext object with the properties
     * within the JSON response.
     */
    public static class Parser extends JacksonJsonParserBase<MessageContext> {
        /**
         * A single StringParser serves both sourceName and sourceId, and Action values go through
         * an EnumParser bound to Action.class. The list parser wraps a new AccessMetadata.Parser,
         * which builds its own OtherSource list parser from the same ObjectMapper.
         */
        private final ListParser<AccessMetadata> mAccessMetadataListParser;
        private final EnumParser<Action> mActionParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mAccessMetadataListParser = ListParser.newParser(new AccessMetadata.Parser(objectMapper));
            this.mActionParser = EnumParser.newParser(Action.class);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public MessageContext parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypeProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace opened here is closed whether parseInternal
            // returns or throws.
            final Object tracingId = serviceTypeProxy.beginTrace("MessageContext:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypeProxy.endTrace(tracingId);
            }
        }

        @Nonnull
        @Override
        public MessageContext parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypeProxy = ServiceTypesProxy.getInstance();
            final Object tracingId = serviceTypeProxy.beginTrace("MessageContext:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypeProxy.endTrace(tracingId);
            }
        }

        @Nonnull
        private MessageContext parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Checks that root is a JSON object before any key is visited.
            JsonParsingUtils.throwIfNotObject(root, "MessageContext");
            final Builder builder = new Builder();

            // Keys are visited in the tree's order. Keys without a case are ignored, so unknown
            // fields never cause a failure.
            for (final Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode childNode = root.get(fieldName);

                try {
                    switch (fieldName) {
                        case "sourceName":
                            builder.sourceName = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        case "rank":
                            // rank is primitive, so an explicit null is refused with a
                            // JsonContractException. The catch below logs it and the builder keeps
                            // rank at 0. For example, {"rank": null, "sourceId": "s1"} yields rank
                            // 0 with sourceId present.
                            if (childNode.isNull()) {
                                throw new JsonContractException("primitive field rank can't be null");
                            }
                            builder.rank = SimpleParsers.parsePrimitiveInt(childNode);
                            break;
                        case "action":
                            builder.action = childNode.isNull() ? null : mActionParser.parse(childNode);
                            break;
                        case "accessMetadataList":
                            // A null list leaves the field absent. Otherwise every element goes
                            // through AccessMetadata.Parser, and each element records its own
                            // field failures without failing the list.
                            builder.accessMetadataList =
                                    childNode.isNull() ? null : mAccessMetadataListParser.parse(childNode);
                            break;
                        case "sourceId":
                            builder.sourceId = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Covers both sub-parser failures and the null-rank refusal above. Each case
                    // costs only the named field, and the loop goes on with the next key.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing MessageContext "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private MessageContext parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            // The streaming path requires the parser to already sit on START_OBJECT; fields are
            // then read by advancing with nextToken.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                JsonToken token = parser.nextToken();
                // The loop ends only when isInsideObject returns false for the token just read;
                // tokens that are not field names are passed over.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the key onto its value, so the VALUE_NULL checks and the sub-parsers
                // start at the value's first token.
                parser.nextToken();
                token = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "sourceName":
                            builder.sourceName =
                                    (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        case "rank":
                            // The same null rule applies to the stream. The exception reaches the
                            // catch while the parser sits on VALUE_NULL, a scalar token, so
                            // skipChildren there leaves it in place and the loop reads the next
                            // key.
                            if (token == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field rank can't be null");
                            }
                            builder.rank = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        case "action":
                            builder.action =
                                    (token == JsonToken.VALUE_NULL) ? null : mActionParser.parse(parser);
                            break;
                        case "accessMetadataList":
                            // If accessMetadataList appears twice in the stream, the later list
                            // replaces the earlier one, and a later null clears it.
                            builder.accessMetadataList =
                                    (token == JsonToken.VALUE_NULL) ? null : mAccessMetadataListParser.parse(parser);
                            break;
                        case "sourceId":
                            builder.sourceId =
                                    (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // Skips an unknown key's nested object or array in one step, so its
                            // inner field names are not mistaken for keys of this object.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // When a failure leaves the parser on the token that opens an object or array,
                    // skipChildren passes over the rest of that value before the next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing MessageContext "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

}
