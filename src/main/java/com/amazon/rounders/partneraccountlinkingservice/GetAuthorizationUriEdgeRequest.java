/*
 * Represents a request with one required string, partnerId, and builds it from JSON either from an
 * already parsed JsonNode tree or from a streaming JsonParser. Each path fills a mutable Builder,
 * reports and passes over a field whose value fails to parse, and checks that partnerId is set
 * before build(). build() runs the private constructor, which rejects null again through Guava
 * Preconditions. Both public parse methods run their worker inside a ServiceTypesProxy trace that
 * is ended in finally. Equality, hashing and toString depend only on partnerId.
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

/** This class is a POJO that represents the data fields of the GetAuthorizationUriEdgeRequest */
public class GetAuthorizationUriEdgeRequest {

    /**
     * Never null once constructed, because the constructor rejects null.
     */
    public final String partnerId;

    private GetAuthorizationUriEdgeRequest(@Nonnull final GetAuthorizationUriEdgeRequest.Builder builder) {
        // Only Builder.build() gets here. A null partnerId throws NullPointerException carrying
        // this message.
        partnerId = Preconditions.checkNotNull(builder.partnerId, "Unexpected null field: partnerId");
    }

    public static class Parser extends JacksonJsonParserBase<GetAuthorizationUriEdgeRequest> {

        /**
         * Shared StringParser instance, reused on every call.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Tree entry point, traced as ParseTree. finally closes the trace whether the parse
         * succeeds or throws.
         */
        @Nonnull
        @Override
        public GetAuthorizationUriEdgeRequest parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetAuthorizationUriEdgeRequest:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point, traced as Parse. The parser must already be on START_OBJECT.
         */
        @Nonnull
        @Override
        public GetAuthorizationUriEdgeRequest parse(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException,
        JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetAuthorizationUriEdgeRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetAuthorizationUriEdgeRequest parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(root, "GetAuthorizationUriEdgeRequest");
            final GetAuthorizationUriEdgeRequest.Builder builder = new GetAuthorizationUriEdgeRequest.Builder();
            // Walks the object's field names. Any name other than partnerId matches no case and is
            // ignored.
            Iterator<String> iterator = root.fieldNames();

            JsonNode inner;
            String fieldName;
            while (iterator.hasNext()) {
                fieldName = iterator.next();
                inner = root.get(fieldName);

                try {
                    // The case label is the hash code of the name tested below it. equals rules
                    // out another name that has the same hash.
                    switch (fieldName.hashCode()) {
                        case -1795632125:
                            if (fieldName.equals("partnerId")) {
                                // A JSON null stores null without calling the string parser. For
                                // {"partnerId":null} or {}, partnerId is still null at the check
                                // after the loop.
                                builder.partnerId = inner.isNull() ? null : mStringParser.parse(inner);
                                break;
                            }
                    }
                } catch (JsonContractException e) {
                    // A failure in one field is reported and swallowed, so parsing continues.
                    // partnerId stays null unless it was set earlier.
                    ServiceTypesProxy.getInstance()
                    .exception(e, fieldName + " failed to parse when parsing " +
                    "GetAuthorizationUriEdgeRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Checks partnerId only after all fields are read, so an absent, null or unparseable
            // value is caught here.
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            return builder.build();
        }

        /** Builds the object directly from the given JsonParser. */
        @Nonnull
        private GetAuthorizationUriEdgeRequest parseInternal(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException,
        JsonContractException {
            final GetAuthorizationUriEdgeRequest.Builder builder = new GetAuthorizationUriEdgeRequest.Builder();

            // Confirms the current token is START_OBJECT before reading fields. The loop stops
            // when isInsideObject reports the object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Any token that isn't a field name is passed over at this level.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                } else {
                    boolean parsed = false;
                    final String currentField = parser.getCurrentName();

                    // Moves from the name to the value token that the string parser or
                    // skipChildren will read.
                    parser.nextToken();
                    final JsonToken value = parser.getCurrentToken();

                    try {
                        // The partnerId case has no break, so control always reaches default.
                        // Example: for {"partnerId":"p1","x":[1,2]}, partnerId stores p1 and sets
                        // parsed, so nothing is skipped. Then x matches no case, parsed stays
                        // false, and skipChildren consumes [1,2].
                        switch (currentField.hashCode()) {
                            case -1795632125:
                                if (currentField.equals("partnerId")) {
                                    builder.partnerId = (value == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                    parsed = true;
                                }
                            default:
                                if (!parsed) {
                                    // Without this, the contents of a nested object or array under
                                    // an unknown name would be read as top-level tokens. For a
                                    // scalar, skipChildren does nothing.
                                    parser.skipChildren();
                                }
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance()
                        .exception(e, currentField + " failed to parse when parsing " +
                        "GetAuthorizationUriEdgeRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                        continue;
                    }
                }
            }
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            return builder.build();
        }
    }

    /**
     * Mutable holder filled by the parsers or by callers. It isn't validated until build().
     */
    public static class Builder {

        public String partnerId;

        /** Creates an instance of GetAuthorizationUriEdgeRequest that contains all of the provided data. */
        public GetAuthorizationUriEdgeRequest build() {
            // Returns a new instance from the current partnerId on each call. A null value throws
            // NullPointerException.
            return new GetAuthorizationUriEdgeRequest(this);
        }

    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAuthorizationUriEdgeRequest)) {
            return false;
        }

        final GetAuthorizationUriEdgeRequest other = (GetAuthorizationUriEdgeRequest) obj;
        // Null-safe Guava comparison of the only field, partnerId.
        return Objects.equal(partnerId, other.partnerId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(partnerId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("partnerId", partnerId).toString();
    }

}
