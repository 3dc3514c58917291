/*
 * Serves as the parent of the specific invalid-request errors, itself a TTSException holding only
 * an optional message. Its Parser reads that message from a Jackson tree node or from a streaming
 * parser. Each route is wrapped in a ServiceTypesProxy trace and fills a
 * TTSInvalidRequestException.Builder. Other fields are ignored, and a field that fails its
 * contract is logged while parsing carries on. The protected constructor and the extensible
 * Builder let the two subtypes reuse this chain, each overriding build() to return its own type.
 */
package com.amazon.atvtransitiontimecodeservice;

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

public class TTSInvalidRequestException extends TTSException {

    /**
     * Protected so the subtypes' constructors can pass their builders through to TTSException.
     */
    protected TTSInvalidRequestException(final TTSInvalidRequestException.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof TTSInvalidRequestException)) {
            return false;
        }

        final TTSInvalidRequestException other = (TTSInvalidRequestException) o;
        // Defers to TTSException, so the outcome depends only on the two messages.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Adds 31 to TTSException's 31 plus h, giving 62 plus the Optional's hash h, with int
        // wrapping.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // Prints TTSInvalidRequestException{}; unlike TTSException's output, it leaves out the
        // message.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * Builds only this parent type; the subtypes have their own Parser classes.
     */
    public static class Parser extends JacksonJsonParserBase<TTSInvalidRequestException> {

        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public TTSInvalidRequestException parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("TTSInvalidRequestException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        @Override
        public TTSInvalidRequestException parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace opened here is closed in finally whether the streaming parse succeeds or
            // throws.
            Object handle = proxy.beginTrace("TTSInvalidRequestException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        private TTSInvalidRequestException parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Non-object input fails immediately with this type's name in the error.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TTSInvalidRequestException");
            final Builder builder = new TTSInvalidRequestException.Builder();

            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            // A JSON null gives a null builder value, which becomes an absent
                            // message at build time.
                            builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
                            break;
                        default:
                            // Unknown fields are ignored
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Logging replaces rethrowing, so one bad field does not fail the whole error
                    // object.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            fieldName + " failed to parse when parsing TTSInvalidRequestException so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private TTSInvalidRequestException parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new TTSInvalidRequestException.Builder();

            // The caller must have advanced the parser to START_OBJECT before calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (true) {
                JsonToken currentToken = jsonParser.nextToken();
                if (JsonValidator.isInsideObject(currentToken)) {
                    if (currentToken == JsonToken.FIELD_NAME) {
                        String fieldName = jsonParser.getCurrentName();
                        // Advances from the name to the value, because the null test and the
                        // string parser both work on the value token.
                        jsonParser.nextToken();
                        currentToken = jsonParser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "message":
                                    // A later duplicate "message" key replaces an earlier one.
                                    builder.message = currentToken == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(jsonParser);
                                    break;
                                default:
                                    // Unknown fields are skipped
                                    jsonParser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // Skips the remainder of a failed nested value so the next token read
                            // belongs to the enclosing object.
                            jsonParser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(
                                    e,
                                    fieldName + " failed to parse when parsing TTSInvalidRequestException so we may drop this from the response (if field was required). "
                                            + "Will try to continue parsing.");
                        }
                    }
                } else {
                    break;
                }
            }
            return builder.build();
        }
    }

    /**
     * Extended by the subtype builders, which share the message field and override build() with
     * their own return type.
     */
    public static class Builder extends TTSException.Builder {

        @Override
        public TTSInvalidRequestException build() {
            return new TTSInvalidRequestException(this);
        }

    }

}
