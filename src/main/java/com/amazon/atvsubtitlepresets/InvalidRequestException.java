/*
 * Holds one optional message string and reads it from JSON. build copies the Builder's public
 * field into an Optional, so the built object is immutable. The nested Parser accepts either a
 * JsonNode tree or a streaming JsonParser. Both paths look only at the "message" key and build
 * through the same Builder. Each public parse call is traced through ServiceTypesProxy, and the
 * trace is closed in finally. A message that fails to parse is reported and left absent instead of
 * failing the parse.
 */
package com.amazon.atvsubtitlepresets;

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers.StringParser;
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

public class InvalidRequestException {
    /**
     * Never null. It is absent for a missing key, an explicit null, or a value that failed to
     * parse.
     */
    public final Optional<String> message;

    private InvalidRequestException(@Nonnull final Builder builder) {
        message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof InvalidRequestException)) {
            return false;
        }
        InvalidRequestException other = (InvalidRequestException) obj;
        // Only message is compared and hashed. Two instances that both lack a message are equal.
        return (Objects.equal(message, other.message));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
        .add("message", message)
        .toString();
    }

    public static class Builder {
        /**
         * Public and unchecked. Leaving it null makes build produce an absent message.
         */
        public String message;

        public InvalidRequestException build() {
            return new InvalidRequestException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<InvalidRequestException> {
        /**
         * Handles the value of the "message" key on both parse paths.
         */
        private final StringParser merrorMessageParser = StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public InvalidRequestException parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();

            // Closing the trace in finally keeps it balanced when parseInternal throws.
            // "ParseTree" marks this as the tree path.
            final Object transactionContext = stProxy.beginTrace("InvalidRequestException:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                stProxy.endTrace(transactionContext);
            }
        }

        @Override
        @Nonnull
        public InvalidRequestException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
        JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object transactionContext = stProxy.beginTrace("InvalidRequestException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stProxy.endTrace(transactionContext);
            }
        }

        @Nonnull
        private InvalidRequestException parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            // A non-object root is rejected here, and this error is not caught by the per-field
            // handler below.
            JsonParsingUtils.throwIfNotObject(root, "InvalidRequestException");

            final Builder builder = new InvalidRequestException.Builder();

            for (final Iterator<String> it = root.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = root.get(fieldName);
                try {
                    // With no default case, every key except "message" is ignored on the tree
                    // path.
                    switch (fieldName) {
                        case "message": {
                            // For example, {"message":null} leaves the field null, so build gives
                            // Optional.absent(). {"message":"bad input"} gives Optional.of("bad
                            // input").
                            builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
                            break;
                        }
                    }
                } catch (JsonContractException cause) {
                    // The message stays null. The error is reported with the key name and the loop
                    // continues.
                    ServiceTypesProxy.getInstance().exception(cause, fieldName + " failed to parse when parsing InvalidRequestException so we may drop this from the response (if field was required). Will try to continue parsing.");            }
            }
            return builder.build();
        }
        
        @Nonnull
        private InvalidRequestException parseInternal(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
            final InvalidRequestException.Builder builder = new InvalidRequestException.Builder();
            // Requires the parser to be positioned on the object's START_OBJECT token before any
            // field is read.
            JsonValidator.checkEqual(START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Advances from the key to its value. Without this step, the null check and
                    // the string parser would see the FIELD_NAME token.
                    parser.nextToken();
                    JsonToken fieldToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "message": {
                                // A repeated "message" key overwrites the field, so the last value
                                // read is kept.
                                builder.message = fieldToken == VALUE_NULL ? null : merrorMessageParser.parse(parser);
                                break;
                            }
                            default: {
                                // skipChildren consumes a nested object or array value completely,
                                // so an unknown key cannot throw the loop out of alignment with
                                // the outer object.
                                parser.skipChildren();
                            }
                        }
                    } catch (JsonContractException cause) {
                        // Reports the failure and moves on. The builder's message is left as it
                        // was before this key.
                        ServiceTypesProxy.getInstance().exception(cause, fieldName + " failed to parse when parsing InvalidRequestException so we may drop this from the response (if field was required). Will try to continue parsing.");            }
                }
            }
            
            return builder.build();
        }
        
    }
}
