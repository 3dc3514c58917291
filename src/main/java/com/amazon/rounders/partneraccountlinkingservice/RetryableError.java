/*
 * Models an error that carries only an optional message, and parses it from JSON. Parser reads a
 * Jackson tree or a streaming JsonParser into a mutable Builder, then build() wraps the message in
 * a Guava Optional. With no required fields there is no mandatory check. An empty object, a null
 * message, or a message that failed to parse and was logged all give an error whose message is
 * absent. Each public parse runs inside a trace ended in finally.
 */
package com.amazon.rounders.partneraccountlinkingservice;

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
import javax.annotation.Nullable;

public class RetryableError {
    
    @Nonnull
    public final Optional<String> message;

    /**
     * Use {@link Builder#build()} to obtain an instance
     */
    private RetryableError(@Nonnull final Builder builder) {
        // fromNullable turns a null builder message into Optional.absent(), so message is never
        // null and this constructor never rejects a Builder.
        message = Optional.fromNullable(builder.message);
    }

    /**
     * Only two errors with exactly the same values will be considered equal
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof RetryableError)) return false;

        final RetryableError other = (RetryableError) obj;
        // Equal when both messages are absent or both hold equal strings; hashCode follows the
        // same single field.
        return Objects.equal(this.message, other.message);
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

    /**
     * build() accepts any state, including a fresh Builder with nothing set.
     */
    public static class Builder {
        @Nullable
        public String message;

        public Builder() {
        }

        /**
         * @return a new RetryableError which contains the values specified in
         *         this Builder.
         */
        @Nonnull
        public RetryableError build() {
            return new RetryableError(this);
        }
    }

    static public class Parser extends JacksonJsonParserBase<RetryableError> {
        
        @Nonnull
        private final SimpleParsers.StringParser mStringParser =
            SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public RetryableError parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("RetryableError:ParseTree");
            // The finally block ends the trace even if parseInternal throws.
            try {
                return parseInternal(node);
            }
            finally {
                proxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public RetryableError parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {

            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("RetryableError:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private RetryableError parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(root, "RetryableError");

            final RetryableError.Builder builder =
                new RetryableError.Builder();

            // Fields are matched by name and others are ignored. Example: {"message":"try
            // later","code":3} yields message "try later", and code is dropped.
            for (Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                final String name = it.next();
                final JsonNode value = root.get(name);
                // A value that fails to parse is logged and the loop continues, leaving message at
                // its earlier value, null if not yet seen.
                try {
                    switch (name) {
                        case "message":
                            // JSON null stores null, which build() turns into an absent message.
                            builder.message =
                            (value.isNull()) ? null :
                                this.mStringParser.parse(value);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException exception) {
                    // We don't want to fail the entire top level object because of 
                    // one bad child.            
                    
                    ServiceTypesProxy.getInstance().exception(exception, name + " failed to parse when parsing "
                            + "RetryableError so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // No mandatory check comes before build(), so once the loop completes this always
            // returns an error.
            return builder.build();
        }

        @Nonnull
        private RetryableError parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final RetryableError.Builder builder =
                new RetryableError.Builder();

            // The parser must already sit on START_OBJECT when parse is called; this compares the
            // current token against it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass reads one field name and its value, until isInsideObject returns false for
            // the next token.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                
                // Any token at this level that is not a field name is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String name = parser.getCurrentName();

                // Move onto the value so the null test and the string parser see it.
                token = parser.nextToken();
                try {
                    switch (name) {
                        case "message":
                            // A repeated message field overwrites the earlier value.
                            builder.message =
                            (token == JsonToken.VALUE_NULL) ? null :
                                this.mStringParser.parse(parser);
                            break;
                        default:
                            // Jackson's skipChildren passes over an object or array value and
                            // leaves a scalar alone, so the next nextToken reaches the following
                            // field.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException exception) {
                    // On failure, the same skip keeps a nested value that the parser still sits at
                    // the start of from being read as this object's fields.
                    parser.skipChildren();
                    // We don't want to fail the entire top level object because of 
                    // one bad child.            
                    
                    ServiceTypesProxy.getInstance().exception(exception, name + " failed to parse when parsing "
                            + "RetryableError so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // As in the tree route, build() cannot fail here because message may be null.
            return builder.build();
        }
    }
}
