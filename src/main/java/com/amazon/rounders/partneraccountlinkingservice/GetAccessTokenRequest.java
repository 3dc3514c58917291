/*
 * Holds an immutable request that carries a partner id and a profile id, and builds it from JSON.
 * Parser accepts either a Jackson tree node or a streaming JsonParser that sits on the object's
 * opening brace. Each public parse call wraps a private parseInternal in a ServiceTypesProxy
 * trace. Both paths fill a mutable Builder one field at a time, ignore unknown fields, and report
 * a field that fails to parse but keep going. They then check the required fields and call build,
 * whose private constructor rejects nulls. Equality, hashing and toString use both fields.
 */
package com.amazon.rounders.partneraccountlinkingservice;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetAccessTokenRequest {
    public final String partnerId;
    public final String profileId;

    /**
     * Reachable only through Builder.build. Preconditions.checkNotNull throws NullPointerException
     * with the given message if either builder field is null, so every constructed instance has
     * both ids set.
     */
    private GetAccessTokenRequest(final Builder builder) {
        this.partnerId = Preconditions.checkNotNull(builder.partnerId,
                "Unexpected null field: partnerId");
        this.profileId = Preconditions.checkNotNull(builder.profileId,
                "Unexpected null field: profileId");
    }

    /**
     * Two requests are equal when both ids match by String.equals. The test uses instanceof rather
     * than comparing classes, so an instance of a subclass can also compare equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof GetAccessTokenRequest)) {
            return false;
        }

        final GetAccessTokenRequest that = (GetAccessTokenRequest) other;
        return Objects.equal(this.partnerId, that.partnerId)
                && Objects.equal(this.profileId, that.profileId);
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because Guava's Objects.hashCode combines the same two
        // fields in the same order.
        return Objects.hashCode(partnerId, profileId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("partnerId", partnerId)
                .add("profileId", profileId)
                .toString();
    }

    /**
     * Mutable holder with public fields that the parsers set one at a time. Nothing is validated
     * until build is called.
     */
    public static class Builder {
        public String partnerId;

        public String profileId;

        /**
         * Each call creates a new instance from the current field values, so the builder can be
         * reused. It throws NullPointerException if partnerId or profileId is still null.
         */
        public GetAccessTokenRequest build() {
            return new GetAccessTokenRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetAccessTokenRequest> {

        /**
         * Shared singleton parser for the string-valued fields, used by both parseInternal
         * overloads.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper jsonObjectMapper) {
            super(jsonObjectMapper);
        }

        /**
         * Tree entry point. The trace begun here is ended in the finally block, so it is closed
         * whether parseInternal returns or throws.
         */
        @Nonnull
        @Override
        public GetAccessTokenRequest parse(@Nonnull final JsonNode rootJsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceUnit = serviceTypes.beginTrace("GetAccessTokenRequest:ParseTree");
            try {
                return parseInternal(rootJsonNode);

            } finally {
                serviceTypes.endTrace(traceUnit);
            }
        }

        /**
         * Streaming entry point. The parser must already be on the request's START_OBJECT token,
         * which parseInternal checks before reading anything.
         */
        @Nonnull
        @Override
        public GetAccessTokenRequest parse(@Nonnull final JsonParser rootJsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceUnit = serviceTypes.beginTrace("GetAccessTokenRequest:Parse");
            try {
                return parseInternal(rootJsonParser);

            } finally {
                serviceTypes.endTrace(traceUnit);
            }
        }

        @Nonnull
        private GetAccessTokenRequest parseInternal(@Nonnull final JsonNode rootJsonNode)
                throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object, such as an array, string or null, before
            // any field is read.
            JsonParsingUtils.throwIfNotObject(rootJsonNode, "GetAccessTokenRequest");

            final Builder builder = new Builder();
            // Visits the node's fields in order. A name not matched below is ignored, and a JSON
            // null leaves the builder field null. For example,
            // {"partnerId":"p1","profileId":null,"x":1} sets partnerId to "p1", leaves profileId
            // null, skips x, and then fails the required-field check after the loop.
            final Iterator<String> fieldNameIter = rootJsonNode.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String nextFieldName = fieldNameIter.next();
                final JsonNode fieldJsonNode = rootJsonNode.get(nextFieldName);
                try {
                    switch (nextFieldName) {
                        case "partnerId":
                            builder.partnerId = (fieldJsonNode.isNull())
                                    ? null
                                    : mStringParser.parse(fieldJsonNode);
                            break;
                        case "profileId":
                            builder.profileId = (fieldJsonNode.isNull())
                                    ? null
                                    : mStringParser.parse(fieldJsonNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException contractEx) {
                    ServiceTypesProxy.getInstance().exception(contractEx, nextFieldName
                            + " failed to parse when parsing GetAccessTokenRequest so we may "
                            + "drop this from the response (if field was required). Will try to "
                            + "continue parsing.");
                }
            }
            // Required fields are checked only after every field has been read. If a null got past
            // these checks, build would still throw NullPointerException from the constructor.
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            JsonParsingUtils.checkNotNull(builder.profileId, this, "profileId");
            return builder.build();
        }

        @Nonnull
        private GetAccessTokenRequest parseInternal(@Nonnull final JsonParser rootJsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the current token must be START_OBJECT. The loop then reads tokens
            // until JsonValidator reports that they are no longer inside this object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT,
                        rootJsonParser.getCurrentToken(), rootJsonParser);
            while (true) {
                final JsonToken nextToken = rootJsonParser.nextToken();
                if (!JsonValidator.isInsideObject(nextToken)) {
                    break;
                } else if (nextToken != JsonToken.FIELD_NAME) {
                    // Ignore the value.
                    continue;
                }
                final String nextFieldName = rootJsonParser.getCurrentName();
                // Moves from the field name to its value so the switch can inspect the value's
                // token. Every branch must consume or skip this value, so that the next nextToken
                // lands on the following field name or on the closing brace.
                rootJsonParser.nextToken();
                final JsonToken fieldToken = rootJsonParser.getCurrentToken();
                try {
                    switch (nextFieldName) {
                        case "partnerId":
                            // A JSON null is stored as null without calling the string parser. Any
                            // other token is handed to mStringParser, which reads from the
                            // parser's current position.
                            builder.partnerId = (fieldToken == JsonToken.VALUE_NULL)
                                    ? null
                                    : mStringParser.parse(rootJsonParser);
                            break;
                        case "profileId":
                            builder.profileId = (fieldToken == JsonToken.VALUE_NULL)
                                    ? null
                                    : mStringParser.parse(rootJsonParser);
                            break;
                        default:
                            // Skips unknown fields. Jackson's skipChildren passes over a whole
                            // nested object or array value and does nothing for a scalar, which
                            // keeps the loop aligned on field boundaries.
                            rootJsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException contractEx) {
                    // If the parser still sits on the start of an object or array value,
                    // skipChildren passes over the rest of it, so the next iteration does not read
                    // from inside the failed value.
                    rootJsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(contractEx, nextFieldName
                            + " failed to parse when parsing GetAccessTokenRequest so we may "
                            + "drop this from the response (if field was required). Will try to "
                            + "continue parsing.");
                }
            }
            // Applies the same required-field rule as the tree path. A field that repeats in the
            // stream keeps its last assigned value.
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            JsonParsingUtils.checkNotNull(builder.profileId, this, "profileId");
            return builder.build();
        }
    }
}
