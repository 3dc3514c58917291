/*
 * Represents a timed-out HTTP call by its required elapsed time in milliseconds and converts it to
 * and from JSON. The Parser reads a JsonNode tree or a streaming JsonParser into a Builder, checks
 * that elapsedMs was set, and only then builds. The Generator always writes the single field.
 * Parsing {"elapsedMs": 1500} gives elapsedMs 1500, and generating that instance writes
 * {"elapsedMs":1500}.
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

/**
 * Object that describes timeout result
 */
public class HttpTimeout {
    /**
     * Non-null in every built instance, because the constructor rejects null.
     */
    public final Long elapsedMs;

    private HttpTimeout(final Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with this message when the
        // builder field is null, so no HttpTimeout exists without an elapsed time.
        elapsedMs = Preconditions.checkNotNull(builder.elapsedMs, "Unexpected null field: elapsedMs");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HttpTimeout)) {
            return false;
        }
        final HttpTimeout other = (HttpTimeout) o;
        return Objects.equal(elapsedMs, other.elapsedMs);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(elapsedMs);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("elapsedMs", elapsedMs)
                .toString();
    }

    public static class Builder {
        public Long elapsedMs;

        public HttpTimeout build() {
            return new HttpTimeout(this);
        }
    }


    /** Parser for HttpTimeout */
    public static class Parser extends JacksonJsonParserBase<HttpTimeout> {

        /**
         * A shared LongParser instance used for the one numeric field.
         */
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public HttpTimeout parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToEnd = proxy.beginTrace("HttpTimeout:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToEnd);
            }
        }

        @Nonnull
        @Override
        public HttpTimeout parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToEnd = proxy.beginTrace("HttpTimeout:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToEnd);
            }
        }


        @Nonnull
        private HttpTimeout parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "HttpTimeout");
            final HttpTimeout.Builder builder = new HttpTimeout.Builder();
            for (final Iterator<String> itr = node.fieldNames(); itr.hasNext();) {
                final String name = itr.next();
                final JsonNode childNode = node.get(name);
                try {
                    switch (name) {
                        case "elapsedMs":
                            // A JSON null, or a value the long parser rejects, leaves elapsedMs
                            // null, and other keys are ignored.
                            builder.elapsedMs = childNode.isNull() ? null : mlongParser.parse(childNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing HttpTimeout so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Missing, null and unparseable elapsedMs all arrive here as a null field. The field
            // is checked through JsonParsingUtils before build(), whose own Preconditions check
            // throws NullPointerException on null.
            JsonParsingUtils.checkNotNull(builder.elapsedMs, this, "elapsedMs");
            return builder.build();
        }

        @Nonnull
        private HttpTimeout parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final HttpTimeout.Builder builder = new HttpTimeout.Builder();
            // The parser must already be on this object's START_OBJECT token when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = parser.getCurrentName();
                // Advances to the value token, so that the null test and the long parser both see
                // the value itself.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();
                try {
                    switch (name) {
                        case "elapsedMs":
                            builder.elapsedMs = nextToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(parser);
                            break;
                        default:
                            // Skips the value of an unknown key when it is an object or array, so
                            // its nested fields are not read as fields of this object.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Passes over a failed value that is still open at its start token, logs, and
                    // keeps reading. elapsedMs stays null, and the check after the loop deals with
                    // it.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing HttpTimeout so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.elapsedMs, this, "elapsedMs");
            return builder.build();
        }
    }


    /** Generator for HttpTimeout */
    public static class Generator implements JacksonJsonGenerator<HttpTimeout> {

        private final SimpleGenerators.LongGenerator mlongGenerator;

        public Generator() {
            mlongGenerator = SimpleGenerators.LongGenerator.INSTANCE;
        }

        @Override
        public void generate(final HttpTimeout data, final JsonGenerator gen) throws IOException {
            gen.writeStartObject();
            writeFields(data, gen);
            gen.writeEndObject();
        }

        public void writeFields(final HttpTimeout data, final JsonGenerator gen) throws IOException {
            // Written unconditionally, because a built HttpTimeout always has a non-null
            // elapsedMs.
            gen.writeFieldName("elapsedMs");
            mlongGenerator.generate(data.elapsedMs, gen);
        }
    }
}
