/*
 * Holds optional metadata for a linear-restrictions response, currently only the customer's pin
 * info, and turns JSON into it. The nested Parser builds one pin info parser in its constructor
 * and reuses it on every call. Both the JsonNode tree path and the streaming JsonParser path fill
 * a Builder and then call build. Other field names are ignored, and customerPin is never required,
 * so {} yields metadata with customerPin absent.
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

public class GetLinearRestrictionsResponseMetadata {

    public final Optional<IntlCustomerPinInfo> customerPin;

    /**
     * A customerPin left null here becomes an absent Optional after build.
     */
    public static class Builder{

        public IntlCustomerPinInfo customerPin;

        public GetLinearRestrictionsResponseMetadata build() {
            return new GetLinearRestrictionsResponseMetadata(this);
        }
    }

    /**
     * fromNullable turns a missing, JSON-null or failed customerPin into absent.
     */
    private GetLinearRestrictionsResponseMetadata(Builder builder) {

        this.customerPin =  Optional.fromNullable(builder.customerPin);
    }


    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetLinearRestrictionsResponseMetadata)) {
            return false;
        }

        GetLinearRestrictionsResponseMetadata that = (GetLinearRestrictionsResponseMetadata)obj;

        // Two instances are equal when both have customerPin absent, or when both pins are present
        // and equal.
        return Objects.equal(this.customerPin, that.customerPin);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.customerPin);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("customerPin", this.customerPin)
                .toString();
    }

    /**
     * Tracing wrappers around the two parseInternal paths, with the pin parser shared by both
     * paths.
     */
    public static class Parser extends JacksonJsonParserBase<GetLinearRestrictionsResponseMetadata> {

        private final IntlCustomerPinInfo.Parser mIntlCustomerPinInfoParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mIntlCustomerPinInfoParser = new IntlCustomerPinInfo.Parser(objectMapper);
        }

        /**
         * endTrace runs in finally, so the trace closes even when parsing throws.
         */
        @Override
        @Nonnull
        public GetLinearRestrictionsResponseMetadata parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("GetLinearRestrictionsResponseMetadata:ParseTree");
            try {
                return this.parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public GetLinearRestrictionsResponseMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("GetLinearRestrictionsResponseMetadata:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Tree path: for example, {"customerPin":null,"x":1} sets customerPin to null, skips "x",
         * and builds metadata with customerPin absent.
         */
        @Nonnull
        private GetLinearRestrictionsResponseMetadata parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(tree, "GetLinearRestrictionsResponseMetadata");

            final GetLinearRestrictionsResponseMetadata.Builder builder = new GetLinearRestrictionsResponseMetadata.Builder();

            Iterator<String> siterator = tree.fieldNames();
            while (siterator.hasNext()) {
                String fieldName = siterator.next();
                JsonNode fieldValue = tree.get(fieldName);

                // A JsonContractException from the pin parser is reported, and customerPin stays
                // null, so the result is still built with the pin absent.
                try {
                    switch (fieldName) {
                        case "customerPin":
                            builder.customerPin = (fieldValue.isNull()) ? null : mIntlCustomerPinInfoParser.parse(fieldValue);
                            break;

                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetLinearRestrictionsResponseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * The parser must start on the object's START_OBJECT token; otherwise the check on the
         * next line fails before anything is read.
         */
        @Nonnull
        private GetLinearRestrictionsResponseMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final GetLinearRestrictionsResponseMetadata.Builder builder = new GetLinearRestrictionsResponseMetadata.Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // The loop ends at the first token that is no longer inside this object, normally its
            // END_OBJECT.
            while (true) {
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    // end of object
                    break;
                }

                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                String fieldName = parser.getCurrentName();
                // The pin parser begins at this value token.
                parser.nextToken(); // move to value token
                JsonToken fieldValueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "customerPin":
                            builder.customerPin = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mIntlCustomerPinInfoParser.parse(parser);
                            break;

                        // Without this skip, an unknown nested object's tokens would be read as
                        // this object's fields and could end the loop early.
                        default:
                            parser.skipChildren();
                            break;
                    }
                    } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetLinearRestrictionsResponseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Returned as built, with no required-field check.
            return builder.build();
        }
    }
}
