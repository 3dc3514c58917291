/*
 * Value class, not a Throwable, holding an optional string taken from the JSON key "message", with
 * a Parser and a Builder to construct it. Parser accepts either a JsonNode tree or a streaming
 * JsonParser. Each wraps its parseInternal in a trace, fills a new Builder and calls build(). A
 * JsonContractException while reading "message" is logged rather than thrown, leaving message
 * absent, while IO and syntax errors escape. For example, {"other":[1,2],"message":"m"} yields
 * message "m" after the array under "other" is ignored.
 */
package com.amazon.atv.schedule;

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

public class NotFoundException  {

    /**
     * Absent if the key is missing, its value is JSON null, or parsing it raised a
     * JsonContractException.
     */
    public final Optional<String> message;


    private NotFoundException(final Builder builder) {
        // fromNullable maps a null builder field to Optional.absent().
        this.message = Optional.fromNullable(builder.message);
    }

    @SuppressWarnings("unused")
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof NotFoundException)) {
            return false;
        }
        final NotFoundException other = (NotFoundException) o;
        // Equality depends only on message and accepts any NotFoundException, so two instances
        // with absent messages are equal.
        return Objects.equal(message, other.message);
    }

    @SuppressWarnings("unused")
    @Override
    public int hashCode() {
        // Hashes the same field equals compares.
        return Objects.hashCode(message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("message", message)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<NotFoundException> {

        /**
         * Singleton string parser used by both parse paths.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public NotFoundException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace on both normal return and exception.
            final Object trace = serviceProxy.beginTrace("NotFoundException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public NotFoundException parse(@Nonnull final JsonParser parser)
                throws IOException,
                JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            // Streaming overload, traced under the Parse suffix.
            final Object trace = serviceProxy.beginTrace("NotFoundException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceProxy.endTrace(trace);
            }
        }

        @Nonnull
        private NotFoundException parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // The object check runs before any key is read.
            JsonParsingUtils.throwIfNotObject(node, "NotFoundException");
            final Builder builder = new Builder();
            // Unmatched keys are ignored, since the switch has no default and a tree needs no
            // skipping.
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode child = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "message":
                            // JSON null stays null without reaching the string parser, and build()
                            // maps it to absent.
                            builder.message = child.isNull() ? null : mStringParser.parse(child);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The error is logged through ServiceTypesProxy and the loop continues with
                    // the next key.
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing NotFoundException "
                        + "so we may drop this from the response (if field was required). "
                        + "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private NotFoundException parseInternal(@Nonnull final JsonParser parser)
                throws IOException,
                JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already be on START_OBJECT, because the current token
            // is checked before any advance.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue; // Let nextToken() move to to the next field or the end of the object
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken();  // Move to the value token
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "message":
                            // If "message" is repeated, the last occurrence overwrites earlier
                            // ones.
                            builder.message = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // Skips an unknown key's object or array to its end token and leaves a
                            // scalar alone.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips the remainder of the failed value when the parser is still on its
                    // opening token, so parsing can resume at the next field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing NotFoundException "
                        + "so we may drop this from the response (if field was required). "
                        + "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

    }

    /**
     * Public mutable field. Each build() call creates a new instance from the current value.
     */
    public static class Builder {

        public String message;

        public Builder() {

        }


        public NotFoundException build() {
            return new NotFoundException(this);
        }

    }
}
