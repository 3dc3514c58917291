/*
 * Wraps the optional customer PIN info, IntlCustomerPinInfo, carried as metadata of an
 * airing-restrictions response, and builds it from JSON. Parser reads either a JsonNode tree or a
 * streaming JsonParser, hands the customerPin value to IntlCustomerPinInfo.Parser and ignores
 * every other field. If customerPin fails to parse, the parser logs the failure instead of
 * throwing. Because the single field is optional, an empty object or a null customerPin yields
 * metadata whose customerPin is Optional.absent().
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
import javax.annotation.Nullable;

public class GetAiringRestrictionsResponseMetadata {
    /**
     * Absent when customerPin was missing, JSON null, or failed to parse.
     */
    public final Optional<IntlCustomerPinInfo> customerPin;

    private GetAiringRestrictionsResponseMetadata(@Nonnull final Builder builder) {
        // fromNullable turns an unset builder field into Optional.absent(), so this field is never
        // null.
        this.customerPin = Optional.fromNullable(builder.customerPin);
    }

    /**
    *
    * Builder for {@link GetAiringRestrictionsResponseMetadata}.
    */
    public static class Builder {
        /**
         * Starts null, and build() accepts it while unset.
         */
        @Nullable
        public IntlCustomerPinInfo customerPin;

        /**
         * Each call makes a new instance from the builder's current value, so the builder can be
         * reused.
         */
        public GetAiringRestrictionsResponseMetadata build() {
            return new GetAiringRestrictionsResponseMetadata(this);
        }
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAiringRestrictionsResponseMetadata)) {
            return false;
        }
        final GetAiringRestrictionsResponseMetadata that = (GetAiringRestrictionsResponseMetadata) obj;
        // Equality and hashCode both depend only on customerPin, so two metadata objects with
        // equal PIN info behave as the same key in hash-based collections.
        return Objects.equal(this.customerPin, that.customerPin);
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(customerPin);
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The printed form shows customerPin as an Optional, so an absent PIN shows as absent.
        return MoreObjects.toStringHelper(this)
                .add("customerPin", customerPin)
                .toString();
    }

    /**
     * The PIN sub-parser is created once from the mapper and reused for every object this parser
     * reads.
     */
    public static class Parser extends JacksonJsonParserBase<GetAiringRestrictionsResponseMetadata> {
        private final IntlCustomerPinInfo.Parser mIntlCustomerPinInfoParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mIntlCustomerPinInfoParser = new IntlCustomerPinInfo.Parser(mapper);
        }

         /**
          * Tree entry point; the trace is ended in finally, so it closes even when parsing throws.
          */
         @Override
        @Nonnull
        public GetAiringRestrictionsResponseMetadata parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTreeTrace = serviceTypesProxy.beginTrace("GetAiringRestrictionsResponseMetadata:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(parseTreeTrace);
            }
        }

        /**
         * Streaming entry point, traced under a separate name; the parser is expected to sit on
         * START_OBJECT.
         */
        @Override
        @Nonnull
        public GetAiringRestrictionsResponseMetadata parse(final @Nonnull JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTrace = serviceTypesProxy.beginTrace("GetAiringRestrictionsResponseMetadata:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        private GetAiringRestrictionsResponseMetadata parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
                JsonContractException {
            // Only JSON objects get past this check; arrays and scalars are rejected before any
            // field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetAiringRestrictionsResponseMetadata");
            final GetAiringRestrictionsResponseMetadata.Builder builder = new GetAiringRestrictionsResponseMetadata.Builder();
            final Iterator<String> fieldNameIterator = jsonNode.fieldNames();

            // Only customerPin is read; every other field name falls to default and is ignored.
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode childNode = jsonNode.get(fieldName);

                // A contract failure while parsing customerPin is logged and swallowed, leaving it
                // null, which build() turns into Optional.absent().
                try {
                    switch(fieldName) {
                        case "customerPin":
                            builder.customerPin = childNode.isNull() ? null : this.mIntlCustomerPinInfoParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch(final JsonContractException e) {
                    //If a field is required, an error will be thrown after parsing while validating the built object.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAiringRestrictionsResponseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No required-field checks come before build(), since customerPin is optional.
            return builder.build();
        }

        @Nonnull
        private GetAiringRestrictionsResponseMetadata parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {

            final GetAiringRestrictionsResponseMetadata.Builder builder = new GetAiringRestrictionsResponseMetadata.Builder();
            // Checks that the caller left the parser on START_OBJECT; this method does not advance
            // to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Reads one token per pass until isInsideObject rejects the token; tokens other than
            // field names are passed over.
            while(JsonValidator.isInsideObject(parser.nextToken()))
            {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME)
                {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value, so the null test and the PIN parser both start from
                    // its first token.
                    parser.nextToken();
                    final JsonToken token = parser.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "customerPin":
                                builder.customerPin = token == JsonToken.VALUE_NULL ? null : this.mIntlCustomerPinInfoParser.parse(parser);
                                break;
                            default:
                                // Consumes an unknown field's value, so the next pass reaches the
                                // next field name rather than a token inside that value.
                                parser.skipChildren();
                                break;
                        }
                    } catch(final JsonContractException e) {
                        // Skips the contents of a PIN value whose opening token is still current
                        // after the failure, so parsing resumes at the next field.
                        parser.skipChildren();
                        //If a field is required, an error will be thrown after parsing while validating the built object.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAiringRestrictionsResponseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }
}
