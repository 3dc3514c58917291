/*
 * Carries a single adultAllowed flag and parses it from JSON either as a tree (JsonNode) or as a
 * token stream (JsonParser). Both paths fill a mutable Builder and ignore unknown keys. A bad
 * adultAllowed value is logged through ServiceTypesProxy and parsing carries on, then the result
 * is built. Each public parse call is wrapped in a trace that ends in finally.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represents whether adult content is allowed
 */
public class AllowedContent {

    /**
     * False unless the JSON supplies a valid non-null adultAllowed, because the builder's
     * primitive field starts at false. A missing, null or unparseable value therefore reads as not
     * allowed.
     */
    public final boolean adultAllowed;

    private AllowedContent(final Builder builder) {
        this.adultAllowed = builder.adultAllowed;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AllowedContent)) {
            return false;
        }
        final AllowedContent other = (AllowedContent)obj;
        // Objects.equal autoboxes the two flags, so the result matches a plain == comparison.
        return Objects.equal(this.adultAllowed, other.adultAllowed);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(adultAllowed);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("adultAllowed", this.adultAllowed)
                .toString();
    }

    /**
     * Parser which can parse a JSON response to AllowedContent.
     */
    public static class Parser extends JacksonJsonParserBase<AllowedContent> {

        public Parser(@Nonnull final ObjectMapper mObjectMapper) {
            super(mObjectMapper);
        }

        @Override
        @Nonnull
        public AllowedContent parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy logger = ServiceTypesProxy.getInstance();
            // The trace ends in the finally block whether parseInternal returns or throws.
            final Object handle = logger.beginTrace("AllowedContent:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                logger.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public AllowedContent parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy logger = ServiceTypesProxy.getInstance();
            // Same tracing as the tree overload, under its own trace name.
            final Object handle = logger.beginTrace("AllowedContent:Parse");
            try {
                return parseInternal(parser);
            } finally {
                logger.endTrace(handle);
            }
        }

        @Nonnull
        private AllowedContent parseInternal(@Nonnull final JsonNode element) throws IOException, JsonContractException {
            // A non-object node fails here, outside the per-field try, so the error reaches the
            // caller instead of being logged.
            JsonParsingUtils.throwIfNotObject(element, "AllowedContent");
            final Builder objectBuilder = new Builder();

            for (Iterator<String> i = element.fieldNames(); i.hasNext(); ) {
                final String key = i.next();
                final JsonNode value = element.get(key);
                // Only JsonContractException is caught per field; other exceptions, including
                // IOException, leave the method. Example: {"adultAllowed": null} logs the contract
                // error and returns adultAllowed false.
                try {
                    switch (key) {
                        case "adultAllowed":
                            // A null cannot be stored in the primitive, so it is reported as a
                            // contract violation. The builder keeps false or an earlier value.
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field adultAllowed can't be null");
                            }
                            objectBuilder.adultAllowed = SimpleParsers.parsePrimitiveBoolean(value);

                            break;
                        default:
                            // ignore unknown field
                            break;
                    }
                } catch (final JsonContractException e) {
                    // report the failure and continue parsing
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            key + " failed to parse when parsing AllowedContent so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            
            return objectBuilder.build();
        }

        @Nonnull
        private AllowedContent parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The parser must be positioned on this object's START_OBJECT token when called, or
            // the check below fails.
            final Builder objectBuilder = new Builder();

            // Check that we are at the start of the object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                // Current token is a field name
                final String key = parser.getCurrentName();
                // Steps from the field name to its value, so the null check and
                // parsePrimitiveBoolean read the value token.
                parser.nextToken();
                final JsonToken current = parser.getCurrentToken();

                try {
                    // If adultAllowed repeats in the stream, each valid occurrence overwrites the
                    // builder field, so the last one wins.
                    switch (key) {
                        case "adultAllowed":
                            if (current == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field adultAllowed can't be null");
                            }
                            objectBuilder.adultAllowed = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        // skipChildren has no effect on scalar values. It passes over whole
                        // objects or arrays, which keeps their nested field names out of this
                        // loop.
                        default:
                            // ignore unknown field and skip its children
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // If the parser is still on the start of an object or array, the rest of that
                    // value is skipped, so the loop resumes at the next field.
                    parser.skipChildren();
                    // report the failure and continue parsing
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            key + " failed to parse when parsing AllowedContent so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return objectBuilder.build();
        }
    }

    /**
     * Public mutable builder. build() can be called repeatedly, and each call returns a new
     * AllowedContent from the current flag.
     */
    public static class Builder {
        public boolean adultAllowed;

        public AllowedContent build() {
            return new AllowedContent(this);
        }
    }
}
