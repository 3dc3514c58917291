/*
 * Represents a request that carries only a partner id, and builds it from JSON. Parser has two
 * entry points: a Jackson tree node, or a streaming JsonParser that sits on the object's opening
 * brace. Each wraps its private parseInternal in a ServiceTypesProxy trace that is ended in a
 * finally block. Both paths fill a mutable Builder, skip unrecognised fields, and report a value
 * that fails to parse while carrying on. They then require partnerId before build, whose private
 * constructor also rejects null.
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

public class GetAccountLinkingStatusEdgeRequest {
    public final String partnerId;

    /**
     * Reachable only from Builder.build. Preconditions.checkNotNull throws NullPointerException
     * when partnerId is null, so a constructed instance always has a partner id.
     */
    private GetAccountLinkingStatusEdgeRequest(final Builder builder) {
        this.partnerId = Preconditions.checkNotNull(builder.partnerId, "Unexpected null field: "
                + "partnerId");
    }

    /**
     * Compares only partnerId with an instanceof test, so an instance of a subclass with the same
     * id is also equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof GetAccountLinkingStatusEdgeRequest)) {
            return false;
        }

        final GetAccountLinkingStatusEdgeRequest that = (GetAccountLinkingStatusEdgeRequest) other;
        return Objects.equal(this.partnerId, that.partnerId);
    }

    @Override
    public int hashCode() {
        // Hashes partnerId alone, matching the single field that equals compares.
        return Objects.hashCode(partnerId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("partnerId", partnerId)
                .toString();
    }

    /**
     * Mutable holder with a public field that the parsers assign directly. It is unchecked until
     * build, which creates a new instance on every call.
     */
    public static class Builder {
        public String partnerId;

        public GetAccountLinkingStatusEdgeRequest build() {
            return new GetAccountLinkingStatusEdgeRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetAccountLinkingStatusEdgeRequest> {

        /**
         * Singleton string parser shared by both parseInternal overloads for the partnerId value.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper jsonObjectMapper) {
            super(jsonObjectMapper);
        }

        /**
         * Tree entry point. The trace is ended in finally, so it is closed even when parsing
         * throws.
         */
        @Nonnull
        @Override
        public GetAccountLinkingStatusEdgeRequest parse(@Nonnull final JsonNode rootJsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceUnit = serviceTypes.beginTrace("GetAccountLinkingStatusEdgeRequest:"
                    + "ParseTree");
            try {
                return parseInternal(rootJsonNode);

            } finally {
                serviceTypes.endTrace(traceUnit);
            }
        }

        /**
         * Streaming entry point. The caller must leave the parser on the object's START_OBJECT
         * token, which parseInternal verifies first.
         */
        @Nonnull
        @Override
        public GetAccountLinkingStatusEdgeRequest parse(@Nonnull final JsonParser rootJsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceUnit = serviceTypes.beginTrace("GetAccountLinkingStatusEdgeRequest:"
                    + "Parse");
            try {
                return parseInternal(rootJsonParser);

            } finally {
                serviceTypes.endTrace(traceUnit);
            }
        }

        @Nonnull
        private GetAccountLinkingStatusEdgeRequest parseInternal(
                @Nonnull final JsonNode rootJsonNode) throws IOException, JsonContractException {
            // Rejects any root that is not a JSON object before fields are examined.
            JsonParsingUtils.throwIfNotObject(rootJsonNode, "GetAccountLinkingStatusEdgeRequest");

            final Builder builder = new Builder();
            final Iterator<String> fieldNameIter = rootJsonNode.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String nextFieldName = fieldNameIter.next();
                // Only partnerId is read, and any other name is ignored. For example,
                // {"partnerId":"p7","status":"LINKED"} gives a request holding "p7".
                // {"partnerId":null} leaves the builder null and fails the check after the loop.
                final JsonNode fieldJsonNode = rootJsonNode.get(nextFieldName);
                try {
                    switch (nextFieldName) {
                        case "partnerId":
                            builder.partnerId = (fieldJsonNode.isNull())
                                    ? null
                                    : mStringParser.parse(fieldJsonNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException contractEx) {
                    ServiceTypesProxy.getInstance().exception(contractEx, nextFieldName
                            + " failed to parse when parsing GetAccountLinkingStatusEdgeRequest "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // Runs after the whole object has been read. If a null got past this check, build
            // would still throw NullPointerException from the constructor.
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            return builder.build();
        }

        @Nonnull
        private GetAccountLinkingStatusEdgeRequest parseInternal(
                @Nonnull final JsonParser rootJsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the current token must be START_OBJECT. The loop then reads tokens
            // until JsonValidator reports that they have left this object.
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
                // Advances from the field name to its value. Every switch branch must consume or
                // skip that value, so the next nextToken call lands on the following field name or
                // on the closing brace.
                rootJsonParser.nextToken();
                final JsonToken fieldToken = rootJsonParser.getCurrentToken();
                try {
                    switch (nextFieldName) {
                        case "partnerId":
                            // A JSON null is recorded as null without parsing. Any other token is
                            // handed to mStringParser, which reads from the current position.
                            builder.partnerId = (fieldToken == JsonToken.VALUE_NULL)
                                    ? null
                                    : mStringParser.parse(rootJsonParser);
                            break;
                        default:
                            // Unrecognised fields are skipped with skipChildren. It passes over a
                            // nested object or array in full and leaves a scalar as it is.
                            rootJsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException contractEx) {
                    // Skips the rest of the failed value if the parser is still on an object or
                    // array start, so the next iteration begins at a field boundary.
                    rootJsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(contractEx, nextFieldName
                            + " failed to parse when parsing GetAccountLinkingStatusEdgeRequest "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // Applies the same required-field rule as the tree path. A partnerId repeated in the
            // stream keeps the last value read.
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            return builder.build();
        }
    }
}
