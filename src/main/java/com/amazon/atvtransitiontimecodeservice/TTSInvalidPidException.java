/*
 * Represents a further invalid-request error subtype with no state beyond the inherited optional
 * message, together with the code that reads it from JSON. Parser takes either a Jackson tree node
 * or a streaming JsonParser placed on an object. Each route is wrapped in a proxy trace and copies
 * "message" into a TTSInvalidPidException.Builder. Unrecognised fields are passed over, and
 * contract failures on a field are reported through ServiceTypesProxy without stopping the parse.
 * build() then creates the instance.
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

public class TTSInvalidPidException extends TTSInvalidRequestException {

    /**
     * Only the nested Builder can call this, and it passes itself up so the shared message
     * handling in TTSException applies.
     */
    private TTSInvalidPidException(final TTSInvalidPidException.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof TTSInvalidPidException)) {
            return false;
        }

        final TTSInvalidPidException other = (TTSInvalidPidException) o;
        // Equality reduces to the message comparison in TTSException once the instanceof test has
        // passed.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Adds 31 to the parent hash; with TTSException giving 31 plus the Optional's hash h and
        // the parent adding another 31, the result is 93 plus h, with int wrapping.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // Produces TTSInvalidPidException{}, so the message is not shown in logs.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * Holds no per-document state apart from the Builder made inside each call, so it may be
     * reused.
     */
    public static class Parser extends JacksonJsonParserBase<TTSInvalidPidException> {

        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public TTSInvalidPidException parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("TTSInvalidPidException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        @Override
        public TTSInvalidPidException parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The Parse label marks the streaming route; the trace ends in finally on success or
            // on an exception.
            Object handle = proxy.beginTrace("TTSInvalidPidException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        private TTSInvalidPidException parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // A non-object node fails here before any builder state is touched.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TTSInvalidPidException");
            final Builder builder = new TTSInvalidPidException.Builder();

            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            // A null message node leaves the builder's field null, and the result
                            // then has message absent.
                            builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
                            break;
                        default:
                            // Unknown fields are ignored
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A message that cannot be parsed is reported and dropped, and the loop
                    // continues with the remaining fields.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            fieldName + " failed to parse when parsing TTSInvalidPidException so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private TTSInvalidPidException parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new TTSInvalidPidException.Builder();

            // Requires the parser to start on START_OBJECT; any other token fails this check
            // before the loop runs.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (true) {
                JsonToken currentToken = jsonParser.nextToken();
                // The loop continues only while JsonValidator.isInsideObject accepts the token;
                // otherwise it ends and the instance is built.
                if (JsonValidator.isInsideObject(currentToken)) {
                    if (currentToken == JsonToken.FIELD_NAME) {
                        String fieldName = jsonParser.getCurrentName();
                        jsonParser.nextToken();
                        currentToken = jsonParser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "message":
                                    // A repeated "message" key overwrites the earlier value, so
                                    // the last occurrence wins.
                                    builder.message = currentToken == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(jsonParser);
                                    break;
                                default:
                                    // Unknown fields are skipped
                                    jsonParser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // If the failing value opens an object or array, skipChildren moves to
                            // its matching end so reading can resume at the next field.
                            jsonParser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(
                                    e,
                                    fieldName + " failed to parse when parsing TTSInvalidPidException so we may drop this from the response (if field was required). "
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
     * Inherits the public message field and overrides build() so it returns this subtype.
     */
    public static class Builder extends TTSInvalidRequestException.Builder {

        @Override
        public TTSInvalidPidException build() {
            return new TTSInvalidPidException(this);
        }

    }

}
