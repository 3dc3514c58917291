/*
 * Holds a request that sets an international PIN, with optional PIN usages and an optional PIN
 * value, and builds it from JSON. The nested Parser reads either a Jackson tree or a streaming
 * parser. It fills a mutable Builder from the usages and pin keys, reports a key that fails to
 * parse and keeps going, then calls build. Neither field is required, so the private constructor
 * wraps both in Optionals, and an empty object gives a request with both absent.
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
 * POJO class for SetIntlPinRequest.
 */
public class SetIntlPinRequest extends InternationalCustomerRequest {

    /** Defines PIN usage types. */
    public final Optional<IntlPinUsages> usages;

    /** PIN code. */
    public final Optional<String> pin;

    /**
     * Builder values go through Optional.fromNullable, so a missing key, a null value and a failed
     * key all become absent; there is no non-null check.
     */
    private SetIntlPinRequest(final Builder builder) {
        super(builder);
        usages = Optional.fromNullable(builder.usages);
        pin = Optional.fromNullable(builder.pin);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SetIntlPinRequest)) {
            return false;
        }

        final SetIntlPinRequest other = (SetIntlPinRequest) obj;
        // Equality needs the inherited comparison plus matching usages and pin; hashCode combines
        // the same values.
        return super.equals(obj)
            && Objects.equal(usages, other.usages)
            && Objects.equal(pin, other.pin);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            super.hashCode(),
            usages,
            pin);
    }

    @Override
    public String toString() {
        // Only usages and pin are printed; inherited state is not listed.
        return MoreObjects.toStringHelper(this)
            .add("usages", usages)
            .add("pin", pin)
            .toString();
    }


    /** Parses a JSON object (or tree) into a SetIntlPinRequest instance. */
    public static class Parser extends JacksonJsonParserBase<SetIntlPinRequest> {

        /**
         * usages is read by its own type's Parser, built from the same mapper; pin uses the shared
         * StringParser.INSTANCE.
         */
        private final IntlPinUsages.Parser mIntlPinUsagesParser;
        private final SimpleParsers.StringParser pinValueParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mIntlPinUsagesParser = new IntlPinUsages.Parser(mapper);
            this.pinValueParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Wraps the tree parse in a ServiceTypesProxy trace; ending it in finally closes the trace
         * even when parsing throws.
         */
        @Nonnull
        @Override
        public SetIntlPinRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object traceId = stp.beginTrace("SetIntlPinRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stp.endTrace(traceId);
            }
        }

        /**
         * Same tracing as the tree overload, under its own trace name, around the streaming parse.
         */
        @Nonnull
        @Override
        public SetIntlPinRequest parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object traceId = stp.beginTrace("SetIntlPinRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(traceId);
            }
        }

        @Nonnull
        private SetIntlPinRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Input that is not a JSON object is rejected before a Builder is made.
            JsonParsingUtils.throwIfNotObject(node, "SetIntlPinRequest");
            final Builder builder = new Builder();
            final Iterator<String> fieldNamesIterator = node.fieldNames();
            while (fieldNamesIterator.hasNext()) {
                final String fieldName = fieldNamesIterator.next();
                // Only usages and pin are read and other keys are ignored; an explicit JSON null
                // stores null, which becomes absent.
                final JsonNode fieldValue = node.get(fieldName);

                try {
                    switch (fieldName) {
                    case "usages":
                        builder.usages = fieldValue.isNull() ? null
                                                             : this.mIntlPinUsagesParser.parse(fieldValue);
                        break;
                    case "pin":
                        builder.pin = fieldValue.isNull() ? null
                                                          : this.pinValueParser.parse(fieldValue);
                        break;
                    default:
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // A failing key is reported and left unset, and the loop carries on, so
                    // {"usages":<bad>,"pin":"p"} still yields a request holding pin.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing SetIntlPinRequest so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No required-field check; {} builds a request with both fields absent.
            return builder.build();
        }

        @Nonnull
        private SetIntlPinRequest parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on START_OBJECT; this path does not advance to that
            // token itself.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentName = parser.getCurrentName();
                // Steps from the field name onto its value, so the sub-parser starts on the
                // value's first token.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch(currentName) {
                    case "usages":
                        builder.usages = nextToken == JsonToken.VALUE_NULL ? null
                                                                           : this.mIntlPinUsagesParser.parse(parser);
                        // continue bypasses skipChildren because the value was VALUE_NULL or was
                        // read by its sub-parser; a repeated pin key keeps the last value.
                        continue;
                    case "pin":
                        builder.pin = nextToken == JsonToken.VALUE_NULL ? null
                                                                        : this.pinValueParser.parse(parser);
                        continue;
                    default:
                        // Unknown names fall through to skipChildren, which jumps past a nested
                        // object or array and does nothing for a scalar.
                        break;
                    }
                    // Skip the value of an unknown field
                    parser.skipChildren();
                } catch (final JsonContractException jce) {
                    // Skipped before reporting so that, if the parser still sits on the opening
                    // token of the failed value, its contents are not read as fields of this
                    // object.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce, currentName + " failed to parse when parsing SetIntlPinRequest so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    /** SetIntlPinRequest builder class. */
    public static class Builder
        extends InternationalCustomerRequest.Builder {

        /**
         * Public mutable fields that the Parser fills directly; null means unset, and the
         * constructor maps it to absent.
         */
        public String pin;
        public IntlPinUsages usages;

        /** Creates instance of SetIntlPinRequest object. */
        public SetIntlPinRequest build() {
            // Each call creates a new request from the current field values, so the Builder can be
            // changed and built again.
            return new SetIntlPinRequest(this);
        }
    }
}
