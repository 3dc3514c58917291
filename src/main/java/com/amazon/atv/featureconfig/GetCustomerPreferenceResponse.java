/*
 * Holds the result of a customer-preference request as an immutable value whose single field is
 * either absent or a parsed CustomerPreference, and supplies the JSON reader that builds it. The
 * nested Parser accepts either an already-read JsonNode tree or a streaming JsonParser, and each
 * public parse runs a private parseInternal inside a trace that is ended in a finally block. Both
 * paths fill a mutable Builder field by field and finish with build(), whose private constructor
 * turns a null field into Optional.absent(). A field that fails its contract is logged and left
 * unset rather than aborting the whole object.
 */
package com.amazon.atv.featureconfig;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetCustomerPreferenceResponse {

    /**
     * Never null itself; absent when the JSON lacked the key, held an explicit null, or its value
     * failed to parse.
     */
    public final Optional<CustomerPreference> customerPreference;

    private GetCustomerPreferenceResponse(final Builder builder) {
        this.customerPreference = Optional.fromNullable(builder.customerPreference);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetCustomerPreferenceResponse)) {
            return false;
        }
        final GetCustomerPreferenceResponse o = (GetCustomerPreferenceResponse) obj;
        // Optional compares by its contained value, so two responses are equal when both are
        // absent or both hold equal preferences.
        return Objects.equal(customerPreference, o.customerPreference);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(customerPreference);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("customerPreference", customerPreference)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<GetCustomerPreferenceResponse> {
        private final CustomerPreference.Parser mCustomerPreferenceParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mCustomerPreferenceParser = new CustomerPreference.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public GetCustomerPreferenceResponse parse(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesInst = ServiceTypesProxy.getInstance();
            // The trace opened here is ended in finally, so it closes whether parseInternal
            // returns or throws.
            final Object traceId = serviceTypesInst.beginTrace("GetCustomerPreferenceResponse:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesInst.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public GetCustomerPreferenceResponse parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesInst = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesInst.beginTrace("GetCustomerPreferenceResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesInst.endTrace(traceId);
            }
        }

        @Nonnull
        private GetCustomerPreferenceResponse parseInternal(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            // Rejects a non-object root up front; inside the loop, keys other than
            // customerPreference have no case and are simply ignored.
            JsonParsingUtils.throwIfNotObject(tree, "GetCustomerPreferenceResponse");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "customerPreference":
                            // An explicit JSON null leaves the field null, so
                            // {"customerPreference": null} yields a response with an absent value,
                            // the same as omitting the key.
                            builder.customerPreference = fieldNode.isNull() ? null : mCustomerPreferenceParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException jce) {
                    // Only JsonContractException is caught: the failing field keeps its previous
                    // value (null unless set earlier) and the loop moves to the next key, while
                    // IOException still propagates.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName +
                        " failed to parse when parsing GetCustomerPreferenceResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private GetCustomerPreferenceResponse parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the parser must already sit on the START_OBJECT of this object, not
            // before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                JsonToken token = parser.nextToken();
                // The loop stops at the first token isInsideObject rejects, and any token that is
                // not a field name is passed over.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken();
                final JsonToken VALUE_TOKEN = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "customerPreference":
                            // If the key repeats, the later occurrence overwrites the earlier one,
                            // and a later null clears it.
                            builder.customerPreference = VALUE_TOKEN == JsonToken.VALUE_NULL ? null : mCustomerPreferenceParser.parse(parser);
                            break;
                        default:
                            // skipChildren moves past a nested object or array to its matching end
                            // token and does nothing for a scalar, so for
                            // {"x":[1,2],"customerPreference":null} the array is skipped and the
                            // null is read next.
                            parser.skipChildren();
                            break;
                    }

                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName +
                        " failed to parse when parsing GetCustomerPreferenceResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    public static class Builder {
        /**
         * Public and mutable; build() can be called repeatedly, and each call copies the current
         * value into a new response.
         */
        public CustomerPreference customerPreference;

        public GetCustomerPreferenceResponse build() {
            return new GetCustomerPreferenceResponse(this);
        }
    }
}
