/*
 * Models a request to validate a PIN: a required pin string added to the inherited request state,
 * parsed from JSON. Parser accepts a JsonNode tree or a streaming JsonParser on START_OBJECT; both
 * fill a Builder, check pin after the loop, then build. Errors on single fields are reported
 * through ServiceTypesProxy and skipped. A missing, null or unparseable pin still cannot produce
 * an object, because the constructor's Preconditions.checkNotNull throws NullPointerException on a
 * null pin. Each public parse call runs inside a trace that a finally block ends.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ValidateIntlPinRequest extends InternationalCustomerRequest {
    /**
     * Never null on a built request; the constructor enforces this.
     */
    @Nonnull public final String pin;

    private ValidateIntlPinRequest(@Nonnull final Builder builder) {
        super(builder);
        // Guava's checkNotNull throws NullPointerException with this message when pin was never
        // set, so a Builder without a pin cannot build.
        this.pin = Preconditions.checkNotNull(builder.pin, "Unexpected null field: pin");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ValidateIntlPinRequest)) {
            return false;
        }
        final ValidateIntlPinRequest other = (ValidateIntlPinRequest) obj;
        // Equal only when the inherited fields and the pin both match.
        return super.equals(obj)
            && Objects.equal(this.pin, other.pin);
    }

    @Override
    public int hashCode() {
        // Folds in the parent hash to match equals, which also compares the parent state.
        return Objects.hashCode(super.hashCode(), pin);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("pin", pin)
            .toString();
    }

    public static class Builder extends InternationalCustomerRequest.Builder {
        /**
         * Must be set before build, or build throws NullPointerException.
         */
        public String pin;

        public ValidateIntlPinRequest build() {
            return new ValidateIntlPinRequest(this);
        }
    }

    /**
     * Two entry points, tree and stream, share one rule set: read pin, ignore or skip other keys,
     * then require pin.
     */
    public static class Parser extends JacksonJsonParserBase<ValidateIntlPinRequest> {
        private final SimpleParsers.StringParser pinValueParser =
            SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public ValidateIntlPinRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it even when parsing throws.
            final Object traceId = serviceTypes.beginTrace("ValidateIntlPinRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public ValidateIntlPinRequest parse(@Nonnull final JsonParser p) throws IOException,
        JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypes.beginTrace("ValidateIntlPinRequest:Parse");
            try {
                return parseInternal(p);
            } finally {
                serviceTypes.endTrace(traceId);
            }
        }

        @Nonnull
        private ValidateIntlPinRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "ValidateIntlPinRequest");
            final ValidateIntlPinRequest.Builder builder =
                    new ValidateIntlPinRequest.Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode child = node.get(fieldName);

                try {
                    // Keys other than pin are ignored in the tree form.
                    switch (fieldName) {
                    case "pin":
                        // A JSON null stores null here, which the checks after the loop and in the
                        // constructor then face.
                        builder.pin = (child.isNull() ? null : pinValueParser.parse(child));
                        break;
                    }
                } catch (final JsonContractException jcex) {
                    final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
                    serviceTypes.exception(jcex, fieldName
                            + " failed to parse when parsing ValidateIntlPinRequest so we may drop "
                            + "this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // With {} or {'pin':null} as input, pin is still null when this check runs.
            JsonParsingUtils.checkNotNull(builder.pin, this, "pin");
            return builder.build();
        }

        @Nonnull
        private ValidateIntlPinRequest parseInternal(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
            final ValidateIntlPinRequest.Builder builder = new ValidateIntlPinRequest.Builder();
            // The stream must already sit on START_OBJECT; the caller positions it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Tokens other than FIELD_NAME are passed over; each value is consumed up to its last
            // token, so the next nextToken lands on the following field.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentFieldName = parser.getCurrentName();
                // Steps from the field name onto its value.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (currentFieldName) {

                    case "pin":
                        // Repeated keys overwrite: {'pin':'1','pin':'2'} leaves '2'.
                        builder.pin = (currentToken == JsonToken.VALUE_NULL
                                ? null : pinValueParser.parse(parser));
                        break;

                    default:
                        /* skip this level if there is one */
                        parser.skipChildren();
                        break;
                    }
                } catch (final JsonContractException jcex) {
                    // Moves past any object or array the failed value still sits on, so the loop
                    // resumes at a field boundary, then reports the error.
                    parser.skipChildren();
                    final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
                    serviceTypes.exception(jcex, currentFieldName
                            + " failed to parse when parsing ValidateIntlPinRequest so we may drop "
                            + "this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs the same pin check as the tree path, so both inputs share one rule for a
            // missing pin.
            JsonParsingUtils.checkNotNull(builder.pin, this, "pin");
            return builder.build();
        }
    }
}
