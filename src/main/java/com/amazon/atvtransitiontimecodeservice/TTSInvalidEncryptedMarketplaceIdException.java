/*
 * Defines an invalid-request error subtype that adds no fields and carries only the message
 * inherited through TTSInvalidRequestException from TTSException. Its Parser mirrors the base
 * parsers. The tree route and the streaming route each run inside a ServiceTypesProxy trace, read
 * only "message" into this type's Builder, and report a field that fails to parse before going on
 * to the next one. The Builder overrides build() so that the private constructor is reached only
 * through it.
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

public class TTSInvalidEncryptedMarketplaceIdException extends TTSInvalidRequestException {

    /**
     * Private, so instances come only from this type's Builder; TTSException's constructor wraps
     * the builder's message in an Optional.
     */
    private TTSInvalidEncryptedMarketplaceIdException(final TTSInvalidEncryptedMarketplaceIdException.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        // null and objects of unrelated types fail this instanceof test and are unequal.
        if (!(o instanceof TTSInvalidEncryptedMarketplaceIdException)) {
            return false;
        }

        final TTSInvalidEncryptedMarketplaceIdException other = (TTSInvalidEncryptedMarketplaceIdException) o;
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Wraps the parent hash in a one-element varargs array, giving 31 plus that hash; a parent
        // hash of 10 yields 41, with int overflow wrapping around.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // Prints only the simple class name with empty braces,
        // TTSInvalidEncryptedMarketplaceIdException{}, so the message does not appear.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<TTSInvalidEncryptedMarketplaceIdException> {

        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public TTSInvalidEncryptedMarketplaceIdException parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Labelled ParseTree so tree parses can be told apart from streaming parses in traces;
            // finally closes the trace even on a throw.
            Object handle = proxy.beginTrace("TTSInvalidEncryptedMarketplaceIdException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        @Override
        public TTSInvalidEncryptedMarketplaceIdException parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("TTSInvalidEncryptedMarketplaceIdException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        private TTSInvalidEncryptedMarketplaceIdException parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Rejects non-object input up front and names this type in the failure.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TTSInvalidEncryptedMarketplaceIdException");
            final Builder builder = new TTSInvalidEncryptedMarketplaceIdException.Builder();

            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            // JSON null and a missing field both leave message null, which the
                            // constructor turns into absent.
                            builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
                            break;
                        default:
                            // Unknown fields are ignored
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The failure is logged through the proxy and swallowed, so the result is
                    // still built, with no message.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            fieldName + " failed to parse when parsing TTSInvalidEncryptedMarketplaceIdException so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private TTSInvalidEncryptedMarketplaceIdException parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new TTSInvalidEncryptedMarketplaceIdException.Builder();

            // Precondition: the current token must be START_OBJECT; the first nextToken below then
            // reads the first field name or the end of the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (true) {
                JsonToken currentToken = jsonParser.nextToken();
                // Once JsonValidator.isInsideObject rejects a token, the loop ends and the builder
                // is built with whatever has been read so far.
                if (JsonValidator.isInsideObject(currentToken)) {
                    if (currentToken == JsonToken.FIELD_NAME) {
                        String fieldName = jsonParser.getCurrentName();
                        // Moves onto the field's value and refreshes currentToken, so the null
                        // test below sees the value and not the name.
                        jsonParser.nextToken();
                        currentToken = jsonParser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "message":
                                    builder.message = currentToken == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(jsonParser);
                                    break;
                                default:
                                    // Unknown fields are skipped
                                    jsonParser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // Consumes the rest of a nested value after a failure, so the next
                            // nextToken does not land inside the bad value.
                            jsonParser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(
                                    e,
                                    fieldName + " failed to parse when parsing TTSInvalidEncryptedMarketplaceIdException so we may drop this from the response (if field was required). "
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
     * Adds nothing but a covariant build() that returns this subtype.
     */
    public static class Builder extends TTSInvalidRequestException.Builder {

        @Override
        public TTSInvalidEncryptedMarketplaceIdException build() {
            return new TTSInvalidEncryptedMarketplaceIdException(this);
        }

    }

}
