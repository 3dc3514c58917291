/*
 * Exception type with no fields of its own, placed between PCSException and subclasses such as
 * MissingRequiredAttributes, with a nested Parser that reads it from JSON. Each public parse wraps
 * the matching tree or streaming parseInternal in a ServiceTypesProxy trace. Both paths read only
 * the "message" key into the inherited builder field, leave it unset for JSON null and skip other
 * keys. A JsonContractException on that value is reported to the proxy without stopping the parse.
 * The filled builder is then passed up to PCSException through the protected constructor.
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

public class NonRetryableException extends PCSException {

    /**
     * Protected so that subclass constructors, such as the one in MissingRequiredAttributes, can
     * chain through it with their own builder.
     */
    protected NonRetryableException(final NonRetryableException.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof NonRetryableException)) {
            return false;
        }
        // The instanceof test also admits subclass instances; with no fields here, the result is
        // whatever PCSException.equals decides.
        final NonRetryableException other = (NonRetryableException) obj;
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // Wraps the parent hash, so the value stays consistent with equals, which also defers to
        // the parent.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added, so this prints only the runtime class's simple name with empty
        // braces; the inherited message is not shown.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<NonRetryableException> {

        /**
         * StringParser singleton used for the message value.
         */
        private final SimpleParsers.StringParser errorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(final @Nonnull ObjectMapper fasterXmlMapper) {
            super(fasterXmlMapper);
        }

        @Nonnull
        @Override
        public NonRetryableException parse(final @Nonnull JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("NonRetryableException:ParseTree");
            try {

                return parseInternal(json);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public NonRetryableException parse(final @Nonnull JsonParser json) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("NonRetryableException:Parse");
            try {
                return parseInternal(json);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private NonRetryableException parseInternal(final @Nonnull JsonNode json) throws IOException,
                JsonContractException {
            // A non-object node fails here, outside the try, so that failure reaches the caller
            // instead of being reported and skipped.
            JsonParsingUtils.throwIfNotObject(json, "NonRetryableException");
            final NonRetryableException.Builder builder = new NonRetryableException.Builder();

            final Iterator<String> keyIter = json.fieldNames();
            while (keyIter.hasNext()) {
                final String key = keyIter.next();
                final JsonNode valueNode = json.get(key);

                try {
                    switch (key) {
                        case "message":
                            // message is a field inherited through PCSException.Builder; an
                            // explicit JSON null leaves it null without calling the parser.
                            builder.message = valueNode.isNull() ? null : errorMessageParser.parse(valueNode);
                            break;
                        default:
                            // fall through, ignoring extraneous fields
                    }
                } catch (JsonContractException e) {
                    // A failed message value is reported and left null; the builder is still
                    // built, so the result may carry no message.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when " +
                            "parsing NonRetryableException so we may drop this from the response (if field was required)." +
                            " Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private NonRetryableException parseInternal(final @Nonnull JsonParser json) throws IOException,
                JsonParseException, JsonContractException {
            final NonRetryableException.Builder builder = new NonRetryableException.Builder();

            // Requires the stream to be on START_OBJECT already; the loop reads forward until
            // isInsideObject returns false.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json.getCurrentToken(), json);

            while (JsonValidator.isInsideObject(json.nextToken())) {
                if (json.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = json.getCurrentName();

                // Moves to the value token, so the null test and the string parser see the value
                // rather than the field name.
                json.nextToken();
                final JsonToken jsonToken = json.getCurrentToken();

                try {

                    switch (key) {
                        case "message":
                            builder.message = (jsonToken == JsonToken.VALUE_NULL) ? null : errorMessageParser.parse
                                    (json);
                            break;
                        // Skips nested content under unknown keys, so the loop stays at this
                        // object's level.
                        default:
                            // fall through, ignoring extraneous fields
                            json.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when " +
                            "parsing NonRetryableException so we may drop this from the response (if field was required)." +
                            " Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    /**
     * Adds no fields; build is overridden so that a subclass builder can return its own type, as
     * MissingRequiredAttributes.Builder does.
     */
    public static class Builder extends PCSException.Builder {

        @Override
        public NonRetryableException build() {
            return new NonRetryableException(this);
        }
    }
}
