/*
 * Holds an optional message string read from a JSON object. Parser has two paths for this: one
 * walks an already-built JsonNode tree and the other reads a streaming JsonParser. Both paths fill
 * a Builder field by field, ignore unknown names, and log and swallow a JsonContractException
 * thrown for any one field. They then call build, which wraps the message in an Optional. The
 * class extends nothing, so it is a plain value object, not a Throwable.
 */
package com.amazon.atvplaybackoptimizationservice;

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

public class NotFoundException {
    /**
     * Absent when the JSON had no message field, held an explicit null, or failed to parse. The
     * Optional itself is never null.
     */
    public final Optional<String> message;

    private NotFoundException(final Builder builder) {
        // fromNullable turns a null builder field into Optional.absent(), so no null check is
        // needed here.
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NotFoundException)) {
            return false;
        }
        final NotFoundException other = (NotFoundException) obj;
        // Compares the Optionals. Two instances with absent messages are equal, and an absent
        // message never equals a present one.
        return Objects.equal(message, other.message);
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
         * Public and mutable, with no check until build. Null is allowed and becomes an absent
         * message.
         */
        public String message;

        /**
         * Can be called more than once. Each call copies the current message into a new immutable
         * instance.
         */
        public NotFoundException build() {
            return new NotFoundException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<NotFoundException> {

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        private final SimpleParsers.StringParser messageParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * {@inheritDoc}
         */
        @Override
        public @Nonnull NotFoundException parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The handle returned here must be the one passed to endTrace. The tree path is
            // labelled ParseTree and the streaming path Parse, so the two can be told apart in
            // traces.
            final Object traceHandle = proxy.beginTrace("NotFoundException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Runs in finally, so the trace is closed even when parseInternal throws.
                proxy.endTrace(traceHandle);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public @Nonnull NotFoundException parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("NotFoundException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        private @Nonnull NotFoundException parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read, so a JSON array fails here
            // instead of giving an empty result.
            JsonParsingUtils.throwIfNotObject(node, "NotFoundException");
            final Builder builder = new Builder();
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode child = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "message":
                            // An explicit JSON null is stored as null without calling the
                            // StringParser, so {"message":null} gives the same result as {}.
                            builder.message = child.isNull() ? null : messageParser.parse(child);
                            break;
                        default:
                            // ignore unknown fields
                    }
                } catch (final JsonContractException ex) {
                    // swallow (possibly only required field) and continue
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing NotFoundException so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            // Reached even when every field failed or the object was empty. The message is then
            // absent.
            return builder.build();
        }

        private @Nonnull NotFoundException parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller has already moved the parser onto this object's
            // START_OBJECT token. This method never advances to it itself.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each iteration that handles a field starts on its FIELD_NAME token. The value is
            // read or skipped inside the iteration, so the next nextToken lands on the following
            // field name.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    token = parser.nextToken(); // move to value, or START_OBJECT or START_ARRAY
                    try {
                        switch(fieldName) {
                            case "message":
                                // Checks the token instead of calling the StringParser, so JSON
                                // null gives an absent message. If "message" appears twice, the
                                // later value overwrites the earlier one.
                                builder.message = token == JsonToken.VALUE_NULL ? null : messageParser.parse(parser);
                                break;
                            default:
                                parser.skipChildren(); // skip potential nested structure for unknown field
                        }
                    } catch (final JsonContractException ex) {
                        // If the failing value opened an object or array and the parser still sits
                        // on its start token, skipChildren moves past the matching end so the loop
                        // resumes at the next field. On a scalar token it does nothing.
                        parser.skipChildren();
                        // swallow (possibly only required field) and continue
                        ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing NotFoundException so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }
            return builder.build();
        }
    }

}
