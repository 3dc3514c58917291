/*
 * Represents a request that carries two required strings, partnerId and profileId, and builds it
 * from JSON through either of two paths. One path reads an already parsed JsonNode tree and the
 * other reads a streaming JsonParser. Each path fills a mutable Builder. A field that fails to
 * parse is reported and passed over. Both fields are then checked for null before build(), whose
 * private constructor checks them a second time with Guava Preconditions. The public parse methods
 * bracket their worker in a ServiceTypesProxy trace that a finally block closes. Equality, hashing
 * and the string form use both fields.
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

/** This class is a POJO that represents the data fields of the GetAccountLinkingStatusRequest */
public class GetAccountLinkingStatusRequest {

    public final String partnerId;

    public final String profileId;

    /**
     * Reached only through Builder.build(). partnerId is checked first, so when both fields are
     * null, the NullPointerException names partnerId.
     */
    private GetAccountLinkingStatusRequest(@Nonnull final GetAccountLinkingStatusRequest.Builder builder) {
        partnerId = Preconditions.checkNotNull(builder.partnerId, "Unexpected null field: partnerId");
        profileId = Preconditions.checkNotNull(builder.profileId, "Unexpected null field: profileId");
    }

    public static class Parser extends JacksonJsonParserBase<GetAccountLinkingStatusRequest> {

        /**
         * One shared StringParser instance, used for both fields and across all calls.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Tree entry point, traced as ParseTree. The finally block ends the trace even when
         * parsing throws.
         */
        @Nonnull
        @Override
        public GetAccountLinkingStatusRequest parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetAccountLinkingStatusRequest:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point, traced as Parse. It expects the parser to be positioned on the
         * object's START_OBJECT token.
         */
        @Nonnull
        @Override
        public GetAccountLinkingStatusRequest parse(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException,
        JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetAccountLinkingStatusRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetAccountLinkingStatusRequest parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(root, "GetAccountLinkingStatusRequest");
            final GetAccountLinkingStatusRequest.Builder builder = new GetAccountLinkingStatusRequest.Builder();
            // Iterates the object's own field names, so a name appears once here even if the
            // source text repeated it.
            Iterator<String> iterator = root.fieldNames();

            JsonNode inner;
            String fieldName;
            while (iterator.hasNext()) {
                fieldName = iterator.next();
                inner = root.get(fieldName);

                try {
                    // Each case label is the hash of the name tested right after it. If a hash
                    // matches but the name differs, the partnerId case falls into the profileId
                    // test and then ends without assigning.
                    switch (fieldName.hashCode()) {
                        case -1795632125:
                            if (fieldName.equals("partnerId")) {
                                // A JSON null stores null without calling the string parser. The
                                // required-field checks after the loop then see the field as
                                // missing.
                                builder.partnerId = inner.isNull() ? null : mStringParser.parse(inner);
                                break;
                            }
                        case -1005400924:
                            if (fieldName.equals("profileId")) {
                                builder.profileId = inner.isNull() ? null : mStringParser.parse(inner);
                                break;
                            }
                    }
                } catch (JsonContractException e) {
                    // One bad field doesn't stop the parse. The error is reported, the field stays
                    // null unless set earlier, and the checks below decide the outcome.
                    ServiceTypesProxy.getInstance()
                    .exception(e, fieldName + " failed to parse when parsing " +
                    "GetAccountLinkingStatusRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs only after every field has been read, so a field that is absent, null or
            // unparseable is caught here, not in the constructor.
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            JsonParsingUtils.checkNotNull(builder.profileId, this, "profileId");
            return builder.build();
        }

        /** Builds the object directly from the given JsonParser. */
        @Nonnull
        private GetAccountLinkingStatusRequest parseInternal(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException,
        JsonContractException {
            final GetAccountLinkingStatusRequest.Builder builder = new GetAccountLinkingStatusRequest.Builder();

            // Precondition: the current token must be START_OBJECT. Without it, the loop below
            // could read fields from the wrong level.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Only a FIELD_NAME token starts a field. Any other token at this level is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                } else {
                    boolean parsed = false;
                    final String currentField = parser.getCurrentName();

                    // Moves onto the value, so the value parser and skipChildren both begin at the
                    // value token, not at the name.
                    parser.nextToken();
                    final JsonToken value = parser.getCurrentToken();

                    try {
                        // The cases have no break, so a match falls through the later case tests
                        // into default. Trace for {"partnerId":"p1","x":{"a":1},"profileId":null}:
                        // partnerId stores p1 and sets parsed, so default skips nothing. x matches
                        // no case, so parsed is false and skipChildren consumes {"a":1}. profileId
                        // stores null, so the check at the end finds it missing.
                        switch (currentField.hashCode()) {
                            case -1795632125:
                                if (currentField.equals("partnerId")) {
                                    builder.partnerId = (value == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                    parsed = true;
                                }
                            case -1005400924:
                                if (currentField.equals("profileId")) {
                                    builder.profileId = (value == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                    parsed = true;
                                }
                            default:
                                if (!parsed) {
                                    // Needed for unknown names whose values are objects or arrays.
                                    // It consumes the whole nested value so its inner names aren't
                                    // read as top-level fields.
                                    parser.skipChildren();
                                }
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance()
                        .exception(e, currentField + " failed to parse when parsing " +
                        "GetAccountLinkingStatusRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                        continue;
                    }
                }
            }
            // Same required-field checks as in the tree path, and run in the same order.
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            JsonParsingUtils.checkNotNull(builder.profileId, this, "profileId");
            return builder.build();
        }
    }

    /**
     * Mutable holder with public fields, filled by the parsers or by callers. Nothing is validated
     * until build().
     */
    public static class Builder {

        public String partnerId;

        public String profileId;

        /** Creates an instance of GetAccountLinkingStatusRequest that contains all of the provided data. */
        public GetAccountLinkingStatusRequest build() {
            // Makes a new instance from the current values each time. A null field throws
            // NullPointerException here.
            return new GetAccountLinkingStatusRequest(this);
        }

    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAccountLinkingStatusRequest)) {
            return false;
        }

        final GetAccountLinkingStatusRequest other = (GetAccountLinkingStatusRequest) obj;
        // Both fields must match. Guava's Objects.equal treats two nulls as equal.
        return Objects.equal(partnerId, other.partnerId) &&
        Objects.equal(profileId, other.profileId);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal requests hash alike.
        return Objects.hashCode(partnerId, profileId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("partnerId", partnerId).add("profileId", profileId).toString();
    }

}
