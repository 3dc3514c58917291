/*
 * Holds the one required account-linking status of a response and builds it from JSON, either from
 * an already parsed JsonNode tree or from a streaming JsonParser. Both Parser paths fill a mutable
 * Builder one field at a time. A field whose value fails to parse is reported and skipped. Once
 * the object is read, the parser checks that status is set, and then the private constructor
 * checks it again. Each public parse wraps its worker in a ServiceTypesProxy trace that a finally
 * block closes. equals, hashCode and toString all use status alone.
 */
package com.amazon.rounders.partneraccountlinkingservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

/**
 * Response object for GetAccountLinkingStatus.
 */
public class GetAccountLinkingStatusEdgeResponse {

    /**
     * Never null after construction, because the constructor rejects a null status.
     */
    public final AccountLinkingStatus status;

    /**
     * Only Builder.build() reaches this constructor. Guava's checkNotNull throws
     * NullPointerException with this message if builder.status is still null.
     */
    private GetAccountLinkingStatusEdgeResponse(@Nonnull final GetAccountLinkingStatusEdgeResponse.Builder builder) {
        status = Preconditions.checkNotNull(builder.status, "Unexpected null field: status");
    }

    public static class Parser extends JacksonJsonParserBase<GetAccountLinkingStatusEdgeResponse> {

        /**
         * Made once per Parser and reused on every call to turn a JSON value into an
         * AccountLinkingStatus constant.
         */
        private final EnumParser<AccountLinkingStatus> mAccountLinkingStatusParser = EnumParser.newParser(AccountLinkingStatus.class);

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Tree entry point. The trace labelled ParseTree is ended in finally whether parseInternal
         * returns or throws.
         */
        @Nonnull
        @Override
        public GetAccountLinkingStatusEdgeResponse parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetAccountLinkingStatusEdgeResponse:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public GetAccountLinkingStatusEdgeResponse parse(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException,
        JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetAccountLinkingStatusEdgeResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Visits every field name of the object. Names other than status match no case and are
         * ignored, so extra fields never fail the parse.
         */
        @Nonnull
        private GetAccountLinkingStatusEdgeResponse parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(root, "GetAccountLinkingStatusEdgeResponse");
            final GetAccountLinkingStatusEdgeResponse.Builder builder = new GetAccountLinkingStatusEdgeResponse.Builder();
            Iterator<String> iterator = root.fieldNames();

            JsonNode inner;
            String fieldName;
            while (iterator.hasNext()) {
                fieldName = iterator.next();
                inner = root.get(fieldName);

                try {
                    // The case label is the hash code of the name tested below it. The equals
                    // check stops another name with the same hash from being read as status.
                    switch (fieldName.hashCode()) {
                        case -892481550:
                            if (fieldName.equals("status")) {
                                // A JSON null stores null without calling the enum parser. For
                                // {"status":null}, as for {}, status is still null when the check
                                // after the loop runs.
                                builder.status = inner.isNull() ? null : mAccountLinkingStatusParser.parse(inner);
                                break;
                            }
                    }
                } catch (JsonContractException e) {
                    // A JsonContractException from one field is reported and swallowed so the loop
                    // goes on. The field keeps its earlier value, normally null.
                    ServiceTypesProxy.getInstance()
                    .exception(e, fieldName + " failed to parse when parsing " +
                    "GetAccountLinkingStatusEdgeResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.status, this, "status");
            return builder.build();
        }

        /** Builds the object directly from the given JsonParser. */
        @Nonnull
        private GetAccountLinkingStatusEdgeResponse parseInternal(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException,
        JsonContractException {
            final GetAccountLinkingStatusEdgeResponse.Builder builder = new GetAccountLinkingStatusEdgeResponse.Builder();

            // Precondition: the parser must already sit on START_OBJECT. The loop then reads
            // tokens until isInsideObject says the object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                } else {
                    boolean parsed = false;
                    final String currentField = parser.getCurrentName();

                    // Steps from the field name onto its value, so the value parser and
                    // skipChildren both start at the value token.
                    parser.nextToken();
                    final JsonToken value = parser.getCurrentToken();

                    try {
                        // The status case has no break, so control always reaches default. There
                        // the parsed flag decides whether the value still has to be skipped.
                        switch (currentField.hashCode()) {
                            case -892481550:
                                if (currentField.equals("status")) {
                                    builder.status = (value == JsonToken.VALUE_NULL) ? null : mAccountLinkingStatusParser.parse(parser);
                                    parsed = true;
                                }
                            // For an unknown name, parsed is false and skipChildren consumes a
                            // nested object or array whole, so its inner names aren't read as
                            // top-level fields. On a scalar it leaves the parser in place.
                            default:
                                if (!parsed) {
                                    parser.skipChildren();
                                }
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance()
                        .exception(e, currentField + " failed to parse when parsing " +
                        "GetAccountLinkingStatusEdgeResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                        continue;
                    }
                }
            }
            JsonParsingUtils.checkNotNull(builder.status, this, "status");
            return builder.build();
        }
    }

    /**
     * Mutable holder that the parsers fill in. Nothing is checked until build().
     */
    public static class Builder {

        public AccountLinkingStatus status;

        /** Creates an instance of GetAccountLinkingStatusEdgeResponse that contains all of the provided data. */
        public GetAccountLinkingStatusEdgeResponse build() {
            // Each call makes a new instance from the current field values, so a builder can be
            // built more than once.
            return new GetAccountLinkingStatusEdgeResponse(this);
        }

    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAccountLinkingStatusEdgeResponse)) {
            return false;
        }

        final GetAccountLinkingStatusEdgeResponse other = (GetAccountLinkingStatusEdgeResponse) obj;
        // Guava's Objects.equal compares null-safely. Instances are equal exactly when their
        // status values are equal.
        return Objects.equal(status, other.status);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(status);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("status", status).toString();
    }

}
