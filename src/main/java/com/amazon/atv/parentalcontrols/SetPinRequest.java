/*
 * Holds a set-PIN request, made of optional PIN usages and a PIN string on top of the fields
 * inherited from CustomerRequest, and reads it from JSON. Callers fill the public fields of
 * Builder and call build, which wraps usages and pin in Guava Optionals so that null becomes
 * absent. Parser has two entry points, one over a Jackson tree node and one over a streaming
 * JsonParser. Each opens a trace, delegates to the matching parseInternal and closes the trace in
 * a finally block. Both internal paths copy the five known JSON keys into a fresh Builder, log and
 * move past a field that fails to parse, check marketplaceId, then build.
 */
package com.amazon.atv.parentalcontrols;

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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Data object representing the SetPinRequest.
 */
public class SetPinRequest extends CustomerRequest {

    /**
     * Absent when the builder's usages was null, which happens for a JSON null, a missing usages
     * key, or a usages value that failed to parse.
     */
    public final Optional<PinUsages> usages;

    /**
     * Absent under the same conditions as usages: a JSON null, a missing pin key, or a pin value
     * that failed to parse.
     */
    public final Optional<String> pin;

    /**
     * super(builder) has to run first, so the inherited customer fields come from the same builder
     * that supplies usages and pin.
     */
    private SetPinRequest(SetPinRequest.Builder builder) {
        super(builder);
        usages = Optional.fromNullable(builder.usages);
        pin = Optional.fromNullable(builder.pin);
    }

    @Override
    public boolean equals(Object thatObj) {
        if (thatObj == this) {
            return true;
        }
        if (!(thatObj instanceof SetPinRequest)) {
            return false;
        }
        final SetPinRequest that = (SetPinRequest)thatObj;
        // Both the inherited state, compared by CustomerRequest.equals, and the two Optionals must
        // match. Two absent pins compare equal, but an absent pin never equals a present one.
        return super.equals(thatObj)
                && Objects.equal(this.usages, that.usages)
                && Objects.equal(this.pin, that.pin);
    }

    @Override
    public int hashCode() {
        // Mixes the parent's hash with usages and pin, so objects that are equal under equals hash
        // alike.
        return Objects.hashCode(super.hashCode(), usages, pin);
    }

    @Override
    public String toString() {
        // Prints only the two fields declared in this class; the inherited customer fields do not
        // appear in the output.
        return MoreObjects.toStringHelper(this)
                .add("usages", usages)
                .add("pin", pin)
                .toString();
    }

    /**
     * Extends the parent builder, so identityContext, customerId and marketplaceId, which the
     * parser assigns, are inherited fields; usages and pin stay null until set.
     */
    public static class Builder extends CustomerRequest.Builder {

        public PinUsages usages;

        public String pin;

        /**
         * Each call makes a new SetPinRequest from the builder's field values at that moment.
         */
        public SetPinRequest build() {
            return new SetPinRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SetPinRequest> {

        private final PinUsages.Parser mPinUsagesParser;

        /**
         * All four string parsers in this class refer to the same
         * SimpleParsers.StringParser.INSTANCE, so they behave identically.
         */
        private final SimpleParsers.StringParser mpinValueParser;

        private final SimpleParsers.StringParser midentityContextParser;

        private final SimpleParsers.StringParser mlegacyCustomerIdParser;

        private final SimpleParsers.StringParser mmarketplaceIdParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The nested usages object is delegated to a PinUsages.Parser built on the same
            // ObjectMapper.
            mPinUsagesParser = new PinUsages.Parser(objectMapper);
            mpinValueParser = SimpleParsers.StringParser.INSTANCE;
            midentityContextParser = SimpleParsers.StringParser.INSTANCE;
            mlegacyCustomerIdParser = SimpleParsers.StringParser.INSTANCE;
            mmarketplaceIdParser = SimpleParsers.StringParser.INSTANCE;

        }

        @Override
        @Nonnull
        public SetPinRequest parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace opens before parsing and ends in finally, so it closes whether
            // parseInternal returns or throws.
            final Object metricsHandle = serviceTypes.beginTrace("SetPinRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(metricsHandle);
            }
        }

        @Override
        @Nonnull
        public SetPinRequest parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Uses the same trace pattern as the tree overload, under the Parse label, around the
            // streaming path.
            final Object metricsHandle = serviceTypes.beginTrace("SetPinRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(metricsHandle);
            }
        }

        @Nonnull
        private SetPinRequest parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is an object before its field names are iterated.
            JsonParsingUtils.throwIfNotObject(node, "SetPinRequest");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "usages":
                            // A JSON null stores null on purpose, which later becomes an absent
                            // Optional instead of going to the parser.
                            builder.usages = (fieldValue.isNull()) ? null : mPinUsagesParser.parse(fieldValue);
                            break;
                        case "pin":
                            builder.pin = (fieldValue.isNull()) ? null : mpinValueParser.parse(fieldValue);
                            break;
                        case "identityContext":
                            builder.identityContext = (fieldValue.isNull()) ? null : midentityContextParser.parse(fieldValue);
                            break;
                        case "customerId":
                            // The JSON key customerId fills the inherited builder.customerId.
                            builder.customerId = (fieldValue.isNull()) ? null : mlegacyCustomerIdParser.parse(fieldValue);
                            break;
                        case "marketplaceId":
                            builder.marketplaceId = (fieldValue.isNull()) ? null : mmarketplaceIdParser.parse(fieldValue);
                            break;
                        // Keys not listed above are ignored without any logging.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SetPinRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // marketplaceId is the only field checked after the loop, whether it was missing, null
            // or unparseable. Missing usages, pin, identityContext or customerId go through no
            // such check.
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            return builder.build();
        }

        @Nonnull
        private SetPinRequest parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();
            // The streaming path needs the parser to already sit on this object's START_OBJECT
            // token, so the caller must advance to it before calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                // Each pass reads one token. The loop stops once JsonValidator reports that the
                // token is no longer inside this object, and any token other than a field name is
                // passed over.
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Moves onto the field's value, so fieldValueToken is the value's first token and
                // each field parser starts on the value.
                parser.nextToken();
                JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "usages":
                            builder.usages = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mPinUsagesParser.parse(parser);
                            break;
                        case "pin":
                            builder.pin = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mpinValueParser.parse(parser);
                            break;
                        case "identityContext":
                            builder.identityContext = (fieldValueToken == JsonToken.VALUE_NULL) ? null : midentityContextParser.parse(parser);
                            break;
                        case "customerId":
                            builder.customerId = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mlegacyCustomerIdParser.parse(parser);
                            break;
                        case "marketplaceId":
                            builder.marketplaceId = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mmarketplaceIdParser.parse(parser);
                            break;
                        default:
                            // An unknown key is skipped with Jackson's skipChildren, which jumps
                            // past a nested object or array and does nothing for a scalar. The
                            // next nextToken then lands on the following field name.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // Logs and continues as in the tree path, so one malformed field does not stop
                    // the rest of the object from being read.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SetPinRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Applies the same single marketplaceId check as the tree path before building.
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            return builder.build();
        }
    }

}
