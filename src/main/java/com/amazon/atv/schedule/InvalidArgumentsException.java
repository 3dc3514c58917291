/*
 * Value class, not a Throwable, carrying one optional string from the JSON key "message", along
 * with a Parser and a Builder that produce it. Parser reads either a JsonNode tree or a streaming
 * JsonParser. Each path is wrapped in a trace, collects fields into a new Builder and finishes
 * with build(). A JsonContractException on "message" is logged and parsing continues with message
 * left absent, while IOException and JsonParseException propagate. For instance, {"message":null}
 * yields absent, just as {} does.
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

public class InvalidArgumentsException  {

    /**
     * Absent for a missing key, a JSON null value, or a value whose parsing raised a
     * JsonContractException.
     */
    public final Optional<String> message;


    private InvalidArgumentsException(final Builder builder) {
        // A null builder field becomes Optional.absent() through fromNullable.
        this.message = Optional.fromNullable(builder.message);
    }

    @SuppressWarnings("unused")
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof InvalidArgumentsException)) {
            return false;
        }
        final InvalidArgumentsException other = (InvalidArgumentsException) o;
        // Any InvalidArgumentsException passes the instanceof check, and only message is compared,
        // so two instances with absent messages are equal.
        return Objects.equal(message, other.message);
    }

    @SuppressWarnings("unused")
    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal objects hash alike.
        return Objects.hashCode(message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("message", message)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<InvalidArgumentsException> {

        /**
         * Singleton string parser shared by the tree and streaming paths.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public InvalidArgumentsException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            // Closing the trace in finally keeps begin and end paired even when parseInternal
            // throws.
            final Object trace = serviceProxy.beginTrace("InvalidArgumentsException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public InvalidArgumentsException parse(@Nonnull final JsonParser parser)
                throws IOException,
                JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            // Streaming path, traced with the Parse suffix instead of ParseTree.
            final Object trace = serviceProxy.beginTrace("InvalidArgumentsException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceProxy.endTrace(trace);
            }
        }

        @Nonnull
        private InvalidArgumentsException parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // The node check happens before the Builder is made or any key is read.
            JsonParsingUtils.throwIfNotObject(node, "InvalidArgumentsException");
            final Builder builder = new Builder();
            // Keys other than "message" match no case and are dropped. The tree needs no skipping
            // because it is already fully read.
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode child = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "message":
                            // JSON null bypasses the string parser and stays null, which build()
                            // turns into absent.
                            builder.message = child.isNull() ? null : mStringParser.parse(child);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Reported through ServiceTypesProxy and swallowed, so the loop goes on to the
                    // next key.
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing InvalidArgumentsException "
                        + "so we may drop this from the response (if field was required). "
                        + "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private InvalidArgumentsException parseInternal(@Nonnull final JsonParser parser)
                throws IOException,
                JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();
            // The caller must already have the parser on START_OBJECT, because the current token
            // is checked without advancing first.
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
                            // A later "message" key overwrites an earlier one, so the last value
                            // wins.
                            builder.message = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // skipChildren steps over an unknown key's object or array to its
                            // matching end token and is a no-op for scalars.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // When the parser is still on the failed value's opening token, this skips to
                    // its end so the next nextToken() reaches the following field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing InvalidArgumentsException "
                        + "so we may drop this from the response (if field was required). "
                        + "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

    }

    /**
     * Public mutable field with no checks. Repeated build() calls each create a separate instance
     * from the field's value at that time.
     */
    public static class Builder {

        public String message;

        public Builder() {

        }


        public InvalidArgumentsException build() {
            return new InvalidArgumentsException(this);
        }

    }
}
