/*
 * Models an invalid-request error of its own type, carrying only the optional message it inherits
 * through TTSInvalidRequestException from TTSException. Its Parser follows the same pattern as the
 * other error parsers. The tree route and the streaming route each run inside a trace opened and
 * closed through ServiceTypesProxy. Each reads only "message" into this type's Builder, and a
 * field that fails to parse is reported through the proxy before parsing moves on. The Builder
 * keeps the inherited message field and overrides build() so that it returns this subtype.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class TTSException {
    /**
     * Absent when the input had no message, an explicit JSON null, or a message that failed to
     * parse; present otherwise.
     */
    public final Optional<String> message;

    protected TTSException(final Builder builder) {
        // Guava's fromNullable turns a null builder value into absent, so this field itself is
        // never null.
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof TTSException)) {
            return false;
        }

        final TTSException other = (TTSException) o;
        // Objects.equal treats two absent Optionals as equal, so two instances without messages
        // match.
        return Objects.equal(this.message, other.message);
    }

    @Override
    public int hashCode() {
        // Varargs Objects.hashCode gives 31 plus the Optional's hash, and it looks only at
        // message, just as equals does.
        return Objects.hashCode(this.message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("message", this.message)
                          .toString();
    }

    /**
     * Each parse call starts a fresh Builder, so one Parser can be reused for many documents.
     */
    public static class Parser extends JacksonJsonParserBase<TTSException> {

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        @Nonnull
        @Override
        public TTSException parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace handle is closed in finally, so the trace ends whether parseInternal
            // returns or throws.
            Object handle = proxy.beginTrace("TTSException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        @Override
        public TTSException parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("TTSException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        private TTSException parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "TTSException");
            final Builder builder = new Builder();

            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            // An explicit JSON null leaves message null, so {"message":null} and
                            // {} both build an instance whose message is absent.
                            builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
                            break;
                        default:
                            // Unknown fields are ignored
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A message that breaks the contract is reported and not rethrown, so the
                    // caller still gets an instance, only without a message.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            fieldName + " failed to parse when parsing TTSException so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private TTSException parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller has placed the parser on START_OBJECT, and the loop reads
            // from the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (true) {
                JsonToken currentToken = jsonParser.nextToken();
                if (JsonValidator.isInsideObject(currentToken)) {
                    if (currentToken == JsonToken.FIELD_NAME) {
                        String fieldName = jsonParser.getCurrentName();
                        // Steps from the field name onto its value, so the switch tests the value
                        // token.
                        jsonParser.nextToken();
                        currentToken = jsonParser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "message":
                                    // If "message" appears twice, the later value overwrites the
                                    // earlier one.
                                    builder.message = currentToken == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(jsonParser);
                                    break;
                                default:
                                    // Unknown fields are skipped
                                    jsonParser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // If the current token opens an object or array, skipChildren consumes
                            // through its matching end so the loop resumes at the next field; on a
                            // scalar it does nothing.
                            jsonParser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(
                                    e,
                                    fieldName + " failed to parse when parsing TTSException so we may drop this from the response (if field was required). "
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

    public static class Builder {
        public String message;

        public TTSException build() {
            // Each call makes a new instance from the builder's current message.
            return new TTSException(this);
        }

    }

}
