/*
 * Defines an immutable value holding a single int priority, with a Builder to create it, a
 * Generator that writes it as a JSON object and a Parser that reads it back from either a JsonNode
 * tree or a streaming JsonParser. Both parse paths fill a Builder, log and skip a priority that
 * breaks the contract, then check the field and build, so a missing or rejected priority reaches
 * the final check still at its default of 0.
 */
package com.amazon.atv.xrayv2;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PrefetchPolicy {

    /**
     * Set once from the builder; a Builder whose priority was never assigned yields 0.
     */
    public final int priority;

    /**
     * Use the builder to create.
     */
    private PrefetchPolicy(@Nonnull final Builder builder) {
        priority = builder.priority;
    }

    /**
     * Equality and hashing depend on priority alone, so two policies with the same priority act as
     * the same key in a map or set.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof PrefetchPolicy)) {
            return false;
        }

        PrefetchPolicy other = (PrefetchPolicy)o;

        return Objects.equal(this.priority, other.priority);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.priority);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("priority", priority)
            .toString();
    }

    /**
     * Mutable holder that the parsers write into; build can be called more than once, each call
     * making a new PrefetchPolicy.
     */
    public static class Builder {
        public int priority;

        public PrefetchPolicy build() {
            return new PrefetchPolicy(this);
        }
    }

    /**
     * Holds no state, so one instance can serve any number of calls.
     */
    public static class Generator implements JacksonJsonGenerator<PrefetchPolicy> {
        @Override
        public void generate(final PrefetchPolicy prefetchPolicy, final JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(prefetchPolicy, generator);
            generator.writeEndObject();
        }

        /**
         * Writes only the priority field, into an object the caller has already opened.
         */
        public void writeFields(final PrefetchPolicy prefectPolicy, final JsonGenerator generator) throws IOException {
            generator.writeFieldName("priority");
            SimpleGenerators.generatePrimitiveInt(prefectPolicy.priority, generator);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PrefetchPolicy> {
        /**
         * No sub-parsers are needed, since priority is read with the static primitive int parser.
         */
        public Parser(@Nonnull final ObjectMapper mappingObjectMapper) {
            super(mappingObjectMapper);
        }

        /**
         * Tree entry point traced as PrefetchPolicy:ParseTree; endTrace runs in finally even when
         * parsing throws.
         */
        @Nonnull
        @Override
        public PrefetchPolicy parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("PrefetchPolicy:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        @Nonnull
        private PrefetchPolicy parseInternal(@Nonnull final JsonNode tree) throws IOException,
                JsonContractException {
            // Fails fast when the tree is not a JSON object.
            JsonParsingUtils.throwIfNotObject(tree, "PrefetchPolicy");

            final PrefetchPolicy.Builder builder = new PrefetchPolicy.Builder();
            // Unknown field names fall to the default branch and are ignored.
            for (final Iterator<String> fieldNames = tree.fieldNames(); fieldNames.hasNext(); ) {
                final String name = fieldNames.next();
                final JsonNode node = tree.get(name);
                try {
                    switch (name) {
                        case "priority":
                            // An explicit null cannot be stored in an int, so it is rejected; the
                            // catch below logs it and leaves priority at 0, so {"priority":null}
                            // yields a policy with priority 0.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field priority can't be null");
                            }
                            builder.priority = SimpleParsers.parsePrimitiveInt(node);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when " +
                            "parsing PrefetchPolicy so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // Checked only after every field has been visited.
            JsonParsingUtils.checkNotNull(builder.priority, this, "priority");

            return builder.build();
        }

        /**
         * Streaming entry point traced as PrefetchPolicy:Parse and closed in finally.
         */
        @Nonnull
        @Override
        public PrefetchPolicy parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("PrefetchPolicy:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        @Nonnull
        private PrefetchPolicy parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final PrefetchPolicy.Builder builder = new PrefetchPolicy.Builder();

            // Requires the parser to sit on this object's START_OBJECT token before reading.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            for (JsonToken currentToken = jsonParser.nextToken(); JsonValidator.isInsideObject(currentToken);
                    currentToken = jsonParser.nextToken()) {
                // Nothing to do on gets to END_ARRAY, END_OBJECT, so skip to field names
                if (currentToken == JsonToken.FIELD_NAME) {
                    // Save the field-name-token and get on to the value
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves to the value token so the branch can test for VALUE_NULL and hand the
                    // parser, positioned on the value, to parsePrimitiveInt.
                    currentToken = jsonParser.nextToken();
                    try {
                        switch (fieldName) {
                            case "priority":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field priority can't be null");
                                }
                                builder.priority = SimpleParsers.parsePrimitiveInt(jsonParser);
                                break;
                            // An unknown field's value must be consumed so the loop resumes at the
                            // next field name; skipChildren passes over a nested object or array
                            // and leaves a scalar for the next nextToken.
                            default:
                                // Skip it and deeper children
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        // Logged and not rethrown, so parsing goes on with the remaining fields.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when " +
                                "parsing PrefetchPolicy so we may drop this from the response (if field was required). " +
                                "Will try to continue parsing.");
                    }
                }
            }
            JsonParsingUtils.checkNotNull(builder.priority, this, "priority");

            return builder.build();
        }
    }
}
