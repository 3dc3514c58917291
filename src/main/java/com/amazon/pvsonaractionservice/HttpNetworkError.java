/*
 * Models an error that carries one required text message, and converts it to and from JSON.
 * Builder collects the message, and build hands it to the private constructor, which rejects null.
 * Generator writes a JSON object with a single message field. Parser reads either a JsonNode tree
 * or a streaming JsonParser, ignores unknown fields, logs fields that fail to parse and keeps
 * going, then checks that message is set before building. Each public parse call runs inside a
 * ServiceTypesProxy trace that is ended in a finally block.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class HttpNetworkError {

    public final String message;

    /**
     * Builder.build is the only way to create an instance, and a null message fails here with a
     * NullPointerException that names the field, so every built error holds a non-null message.
     */
    private HttpNetworkError(@Nonnull final Builder builder) {
        message = Preconditions.checkNotNull(builder.message, "Unexpected null field: message");
    }

    /**
     * Equality and hashCode depend only on message, so two errors with the same text are equal and
     * hash alike.
     */
    @Override
public boolean equals(final Object o) {
	        if (o == this) {
            return true;
        }

        if (!(o instanceof HttpNetworkError)) {
            return false;
        }

        HttpNetworkError other = (HttpNetworkError) o;
        return Objects.equal(message, other.message);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(message);
    }

    @Override
public String toString() {
	        return MoreObjects.toStringHelper(this).add("message", message).toString();
    }

    /**
     * Mutable holder with no checks of its own; an unset message stays null until build rejects
     * it.
     */
    public static class Builder {

        public String message;

        public HttpNetworkError build() {
            return new HttpNetworkError(this);
        }
    }

    public static class Generator implements JacksonJsonGenerator<HttpNetworkError> {

        private final SimpleGenerators.StringGenerator mstringGenerator;

        public Generator() {
            mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        }

        @Override
        public void generate(final HttpNetworkError value, final JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(value, generator);
            generator.writeEndObject();
        }

        /**
         * Writes the field without the surrounding braces, so a caller can place these fields
         * inside an object it is already writing; generate adds the braces itself.
         */
        public void writeFields(final HttpNetworkError value, final JsonGenerator generator) throws IOException {
            generator.writeFieldName("message");
            mstringGenerator.generate(value.message, generator);
        }
    }

    public static class Parser extends JacksonJsonParserBase<HttpNetworkError> {

        private final SimpleParsers.StringParser mstringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mstringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public HttpNetworkError parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes whether parsing returns or throws.
            final Object token = serviceTypes.beginTrace("HttpNetworkError:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypes.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public HttpNetworkError parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object token = serviceTypes.beginTrace("HttpNetworkError:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypes.endTrace(token);
            }
        }

        @Nonnull
        private HttpNetworkError parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Non-object input is rejected up front; for {"message":"timeout","extra":1} only
            // message is read, and extra falls to the default branch.
            JsonParsingUtils.throwIfNotObject(json, "HttpNetworkError");
            final Builder builder = new Builder();

            final Iterator<String> names = json.fieldNames();
            while (names.hasNext()) {
                final String name = names.next();
                final JsonNode value = json.get(name);
                try {
                    switch (name) {

                        case "message":
                            // A JSON null leaves the builder field null, which then fails the
                            // required check below.
                            final String messageObject = value.isNull() ? null : mstringParser.parse(value);
                            builder.message = messageObject;
                            break;

                        default:
                            break;
                    }

                } catch (final JsonContractException e) {
                    // A field whose value fails to parse is logged and skipped so the rest of the
                    // object is still read; if that field was message, the check below still
                    // rejects the result.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing HttpNetworkError so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // If JsonParsingUtils.checkNotNull lets a null through, the Preconditions check in the
            // constructor still throws.
            JsonParsingUtils.checkNotNull(builder.message, this, "message");
            return builder.build();
        }

        @Nonnull
        private HttpNetworkError parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Streaming parsing must begin with the parser positioned on the object's opening
            // token, not before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            do {
                final JsonToken token = jp.nextToken();
                // The loop ends when the token is no longer inside the object, which leaves the
                // parser on the token that stopped it.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    final String name = jp.getCurrentName();
                    // Moves from the field name to its value, so the value parsers start on the
                    // value's first token.
                    jp.nextToken();
                    final JsonToken nextToken = jp.getCurrentToken();
                    try {
                        switch (name) {

                            case "message":
                                final String messageObject = nextToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                                builder.message = messageObject;
                                break;

                            default:
                                // skipChildren consumes a nested object or array whole, so the
                                // next nextToken lands on the following field name instead of
                                // inside the unknown value.
                                jp.skipChildren();
                                break;
                        }

                    } catch (final JsonContractException e) {
                        // Tries to move past the rest of the failed value before logging, so
                        // parsing can go on with the next field.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e,  name + " failed to parse when parsing HttpNetworkError so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            } while (true);

            JsonParsingUtils.checkNotNull(builder.message, this, "message");
            return builder.build();
        }
    }
}
