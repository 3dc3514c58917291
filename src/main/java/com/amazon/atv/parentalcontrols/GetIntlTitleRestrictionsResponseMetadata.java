/*
 * Holds optional PIN information attached to a title-restrictions response and builds it from
 * JSON. Parser reads either a JsonNode tree or a streaming JsonParser inside a trace, hands the
 * customerPin field to an IntlCustomerPinInfo parser and ignores other fields. The result goes
 * onto a Builder, and build wraps it in an Optional. No field is required, so an empty object
 * gives metadata with customerPin absent.
 */
package com.amazon.atv.parentalcontrols;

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

/**
 * Metadata of a {@link com.amazon.atv.parentalcontrols.GetIntlTitleRestrictionsResponse}
 */
public class GetIntlTitleRestrictionsResponseMetadata {
    /**
     * Absent when customerPin was missing, JSON null or failed its own parse.
     */
    public final Optional<com.amazon.atv.parentalcontrols.IntlCustomerPinInfo> customerPin;

    private GetIntlTitleRestrictionsResponseMetadata(final Builder builder) {
        this.customerPin = Optional.fromNullable(builder.customerPin);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetIntlTitleRestrictionsResponseMetadata)) {
            return false;
        }

        final GetIntlTitleRestrictionsResponseMetadata other = (GetIntlTitleRestrictionsResponseMetadata) obj;
        // Equality and hashCode both depend on customerPin alone.
        return Objects.equal(customerPin, other.customerPin);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(customerPin);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("customerPin", customerPin)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<GetIntlTitleRestrictionsResponseMetadata> {
        private final com.amazon.atv.parentalcontrols.IntlCustomerPinInfo.Parser mIntlCustomerPinInfoParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The PIN parser is created once with the shared ObjectMapper and reused for every
            // call.
            mIntlCustomerPinInfoParser = new com.amazon.atv.parentalcontrols.IntlCustomerPinInfo.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public GetIntlTitleRestrictionsResponseMetadata parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace closes whether parseInternal returns or
            // throws.
            final Object token = proxy.beginTrace("GetIntlTitleRestrictionsResponseMetadata:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public GetIntlTitleRestrictionsResponseMetadata parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("GetIntlTitleRestrictionsResponseMetadata:Parse");

            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private GetIntlTitleRestrictionsResponseMetadata parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A node that is not an object is rejected up front; a JSON array here, for example,
            // never reaches the field loop.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetIntlTitleRestrictionsResponseMetadata");

            final GetIntlTitleRestrictionsResponseMetadata.Builder builder = new GetIntlTitleRestrictionsResponseMetadata.Builder();

            for (final Iterator<String> fieldIterator = jsonNode.fieldNames(); fieldIterator.hasNext(); /* Do Nothing */) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "customerPin":
                            // For {"customerPin": null} this stores null, and the constructor
                            // turns it into an absent Optional rather than failing.
                            builder.customerPin =
                                fieldNode.isNull() ? null :
                                mIntlCustomerPinInfoParser.parse(fieldNode);
                            break;
                        default:
                    }
                } catch (final JsonContractException e) {
                    // A customerPin that fails to parse is logged and dropped, leaving the PIN
                    // absent; the exception is caught here and does not reach the enclosing
                    // response parser.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetIntlTitleRestrictionsResponseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private GetIntlTitleRestrictionsResponseMetadata parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final GetIntlTitleRestrictionsResponseMetadata.Builder builder = new GetIntlTitleRestrictionsResponseMetadata.Builder();

            // The parser must be on START_OBJECT before this method is called; the loop then reads
            // while isInsideObject holds.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken token;
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();

                // Advance to the value of that property
                jp.nextToken();
                // The value token decides between storing null for VALUE_NULL and handing the
                // parser to the PIN parser.
                final JsonToken fieldToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "customerPin":
                            builder.customerPin =
                                fieldToken == JsonToken.VALUE_NULL ? null :
                                mIntlCustomerPinInfoParser.parse(jp);
                            continue;
                        default:
                            // Skipping the nested values of unknown fields keeps their inner names
                            // from being read as fields of this object.
                            jp.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // skipChildren moves only if the current token opens an object or array; the
                    // failure is then logged and the loop continues.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetIntlTitleRestrictionsResponseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No required checks are made, so build is reached whenever the loop completes, with
            // or without a PIN.
            return builder.build();
        }
    }

    public static class Builder {
        /**
         * Left null unless the parser sets it; null becomes absent in the built object.
         */
        public com.amazon.atv.parentalcontrols.IntlCustomerPinInfo customerPin;

        public GetIntlTitleRestrictionsResponseMetadata build() {
            return new GetIntlTitleRestrictionsResponseMetadata(this);
        }
    }
}
