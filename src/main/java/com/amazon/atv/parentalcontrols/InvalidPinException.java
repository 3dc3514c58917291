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
 * The pin provided was invalid
 */
@SuppressWarnings({ "PMD.AvoidCatchingNPE", "PMD.EmptyCatchBlock", "PMD.CollapsibleIfStatements" })
public class InvalidPinException {
    // This is the only field. No message is modelled, so a "message" key in the payload is passed
    // over by both parsers. pin is absent when the key was missing, null, or unparseable.
    public final Optional<String> pin;

    // A null pin becomes Optional.absent().
    private InvalidPinException(@Nonnull final Builder builder) {
        this.pin = Optional.fromNullable(builder.pin);
    }

    /**
     * Checks if two objects are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // check if the other object has the same type.
        if (!(obj instanceof InvalidPinException)) {
            return false;
        }
        final InvalidPinException other = (InvalidPinException)obj;
        // Equality rests on pin alone, and hashCode matches it.
        return Objects.equal(this.pin, other.pin);
    }

    /**
     * Creates a hash code for this object
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(pin);
    }

    /**
     * String representation of the shape
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // The text produced here includes the pin value itself, wrapped in the Optional's own
        // text.
        builder.append(MoreObjects.toStringHelper(this).add("pin", pin).toString());
        return builder.toString();
    }

    public static class Parser extends JacksonJsonParserBase<InvalidPinException>
    {
        /**
         * Constructs a parser given a specific object mapper
         *
         * @param mapper Jackson ObjectMapper to be used during parsing
         */
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
        }

        /**
        * Parses the given JsonNode tree into the given InvalidPinException.
        *
        * @return A fully formed InvalidPinException object, with all successfully parsed fields set
        * @throws java.io.IOException            If either the underlying stream has problems or the parser is misused
        * @throws JsonContractException If we fail to construct the InvalidPinException from the
        * given JSON
        */
        @Override
        @Nonnull
        public InvalidPinException parse(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends on success and on any thrown exception.
            final Object fault = typesProxy.beginTrace("InvalidPinException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                typesProxy.endTrace(fault);
            }
        }

        /**
        * Parses the given stream into a InvalidPinException.
        *
        * @return A fully formed InvalidPinException object, with all successfully parsed fields set
        * @throws java.io.IOException            If either the underlying stream has problems or the parser is misused
        * @throws JsonContractException If we fail to construct the InvalidPinException from the
        * given JSON
        */
        @Override
        @Nonnull
        public InvalidPinException parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // This uses a separate trace name from the tree form.
            final Object fault = typesProxy.beginTrace("InvalidPinException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                typesProxy.endTrace(fault);
            }
        }

        @Nonnull
        private InvalidPinException parseInternal(@Nonnull final JsonNode jsonNode)
        throws IOException, JsonContractException {
            // Anything but a JSON object is rejected before iteration. {} gives an instance with
            // pin absent.
            JsonParsingUtils.throwIfNotObject(jsonNode, "InvalidPinException");
            final Builder builder = new Builder();
            final Iterator<String> fields = jsonNode.fieldNames();
            while (fields.hasNext()) {
                final String field = fields.next();
                final JsonNode json = jsonNode.get(field);
                try {
                    switch (field) {
                        case "pin":
                            // A JSON null and a value the parser rejects both leave pin null, so
                            // the built pin is absent.
                            builder.pin = json.isNull() ? null : mpinValueParser.parse(json);
                            break;
                        default:
                            // Fields that are not modelled are ignored.
                            break;
                    }
                } catch (final JsonContractException contractException) {
                    // NOTE: We will continue to build this object even if this field fails to parse.
                    ServiceTypesProxy.getInstance().exception(contractException, field + " failed to parse when parsing InvalidPinException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // An instance is built even after a failed pin. The failure only shows in the logged
            // exception.
            return builder.build();
        }

        @Nonnull
        private InvalidPinException parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            {
                // The parser must already be on START_OBJECT when this is called. It is checked,
                // not advanced to.
                final JsonToken firstToken = jsonParser.getCurrentToken();
                JsonValidator.checkEqual(JsonToken.START_OBJECT, firstToken, jsonParser);
            }

            while (true) {
                final JsonToken token = jsonParser.nextToken();
                // The loop exits at the first token that isInsideObject rejects, leaving the
                // parser on it.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String property = jsonParser.getCurrentName();
                // Moves from the name to its value, so the value token can be checked for null and
                // then parsed.
                jsonParser.nextToken();
                final JsonToken value = jsonParser.getCurrentToken();
                /*
                 * Parse the property based on its name.
                 */
                try {
                    switch (property) {
                        case "pin":
                            // A repeated "pin" key overwrites the earlier value.
                            builder.pin = value == JsonToken.VALUE_NULL ? null : mpinValueParser.parse(jsonParser);
                            break;
                        // Nested objects or arrays under unknown keys are skipped whole, so their
                        // inner keys are not taken for "pin".
                        default:
                            // Skip fields that are not modelled.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException contractException) {
                    jsonParser.skipChildren();
                    // NOTE: We will continue to build this object even if this field fails to parse.
                    ServiceTypesProxy.getInstance().exception(contractException, property + " failed to parse when parsing InvalidPinException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         * This is the shared StringParser.INSTANCE.
         */
        private final SimpleParsers.StringParser mpinValueParser = SimpleParsers.StringParser.INSTANCE;
    }

    // build() copies the current pin into a new immutable instance each time it is called.
    public static class Builder
    {
        public String pin;

        public InvalidPinException build() {
            return new InvalidPinException(this);
        }
    }
}
