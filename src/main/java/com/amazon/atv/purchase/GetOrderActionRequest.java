/*
 * Defines an immutable request carrying a single required orderToken string, with a Builder and a
 * JSON Parser. The Parser reads the token from either a JsonNode tree or a streaming JsonParser
 * and ignores all other fields. It reports a token that breaks the contract and then rejects the
 * request when no token was read.
 */
package com.amazon.atv.purchase;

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

/**
 * Request for the order action of the order identified by its order token.
 */
public class GetOrderActionRequest {

    /**
     * Builds an instance of GetOrderActionRequest.
     */
    public static class Builder {
        /**
         * Must be non-null when build is called, or build throws NullPointerException.
         */
        public String orderToken;

        /**
         * Builds an instance of GetOrderActionRequest.
         * @return an instance of GetOrderActionRequest.
         */
        public GetOrderActionRequest build() {
            return new GetOrderActionRequest(this);
        }
    }

    /**
     * Never null, because the constructor rejects a missing token.
     */
    public final String orderToken;

    private GetOrderActionRequest(final Builder builder) {
        this.orderToken = Preconditions.checkNotNull(builder.orderToken, "Unexpected null field: orderToken");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetOrderActionRequest)) {
            return false;
        }
        final GetOrderActionRequest that = (GetOrderActionRequest) obj;
        // Equality rests on orderToken alone.
        return
            Objects.equal(this.orderToken, that.orderToken);
    }

    @Override
    public int hashCode() {
        // Hashes the one field equals compares, keeping the two consistent.
        return Objects.hashCode(orderToken);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
        .add("orderToken", orderToken)
        .toString();
    }

    /** Parser for the type GetOrderActionRequest. */
    public static class Parser extends JacksonJsonParserBase<GetOrderActionRequest> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        private final SimpleParsers.StringParser morderTokenParser = SimpleParsers.StringParser.INSTANCE;
        @Override
        @Nonnull
        public GetOrderActionRequest parse(@Nonnull final JsonNode element)
                throws IOException, JsonContractException {
            final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it even when parsing throws.
            final Object traceId = traceProxy.beginTrace("GetOrderActionRequest:ParseTree");
            try {
                return parseInternal(element);
            } finally {
                traceProxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public GetOrderActionRequest parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
            final Object traceId = traceProxy.beginTrace("GetOrderActionRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                traceProxy.endTrace(traceId);
            }
        }

        @Nonnull
        private GetOrderActionRequest parseInternal(@Nonnull final JsonNode tree)
                throws IOException, JsonContractException {
            // Rejects a non-object root before reading fields.
            JsonParsingUtils.throwIfNotObject(tree, "GetOrderActionRequest");
            final Builder builder = new Builder();
            // Any field other than orderToken is ignored, so {"orderToken": "t", "extra": 1}
            // yields a request holding only "t".
            Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonField = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "orderToken" :
                            // A JSON null leaves orderToken null, so the check after the loop
                            // rejects the request.
                            builder.orderToken =
                            jsonField.isNull()
                            ? null
                            : morderTokenParser.parse(jsonField);
                            break;
                        default:
                    }
                } catch (JsonContractException e) {
                    // The contract failure is reported instead of thrown here, leaving orderToken
                    // unset unless an earlier duplicate key already set it.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetOrderActionRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs the required-field check before build, which would otherwise fail with
            // NullPointerException on a null token.
            JsonParsingUtils.checkNotNull(builder.orderToken, this, "orderToken");
            return builder.build();
        }

        @Nonnull
        private GetOrderActionRequest parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must sit on the object's START_OBJECT token. The loop
            // advances a token per pass until the object ends.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    final JsonToken jsonField = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "orderToken" :
                                builder.orderToken =
                                jsonField == JsonToken.VALUE_NULL
                                ? null
                                : morderTokenParser.parse(parser);
                                break;
                            default:
                                // Skips any nested object or array of an unknown field so its
                                // inner names are not mistaken for orderToken. Scalar values need
                                // no skipping.
                                parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetOrderActionRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // If orderToken appeared more than once, the last occurrence that parsed is the value
            // checked here.
            JsonParsingUtils.checkNotNull(builder.orderToken, this, "orderToken");
            return builder.build();
        }
    }
}
