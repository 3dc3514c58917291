/*
 * Holds an immutable record of four required values (a fragmentCountPerCdn count, an id, an
 * actionType and a timeoutMs) and converts it to and from JSON. Builder gathers the values in
 * public fields, and build() hands it to the private constructor, which rejects any null.
 * Generator always writes all four keys, using an EnumGenerator for actionType. Parser reads a
 * JsonNode tree or a streaming JsonParser into a Builder, logs fields that fail to parse, and
 * requires all four values before building.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.EnumParser;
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
 * No field is optional here, so every constructed instance has all four values non-null.
 */
public class CdnRankAction {
    public final Integer fragmentCountPerCdn;
    public final String id;
    /**
     * Serialized through an EnumGenerator and read back through an EnumParser, both created for
     * the actionType class.
     */
    public final actionType actionType;
    public final Integer timeoutMs;

    /**
     * Checks the four fields in declaration order and throws NullPointerException naming the first
     * null one. A builder with only id set fails on fragmentCountPerCdn.
     */
    private CdnRankAction(final Builder builder) {
        this.fragmentCountPerCdn = Preconditions.checkNotNull(builder.fragmentCountPerCdn, "Unexpected null field: fragmentCountPerCdn");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.actionType = Preconditions.checkNotNull(builder.actionType, "Unexpected null field: actionType");
        this.timeoutMs = Preconditions.checkNotNull(builder.timeoutMs, "Unexpected null field: timeoutMs");
    }

    /**
     * Two actions are equal only when all four values match. hashCode combines the same four
     * values, which keeps it consistent with this method.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CdnRankAction)) {
            return false;
        }

        final CdnRankAction comparand = (CdnRankAction) other;

        return Objects.equal(this.fragmentCountPerCdn, comparand.fragmentCountPerCdn) && Objects
                .equal(this.id, comparand.id) && Objects
                .equal(this.actionType, comparand.actionType) && Objects
                .equal(this.timeoutMs, comparand.timeoutMs);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.fragmentCountPerCdn, this.id, this.actionType, this.timeoutMs);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("fragmentCountPerCdn", this.fragmentCountPerCdn)
                .add("id", this.id)
                .add("actionType", this.actionType)
                .add("timeoutMs", this.timeoutMs)
                .toString();
    }

    /**
     * Callers and both parse paths set these public fields directly. build() validates nothing
     * itself and relies on the constructor's checks.
     */
    public static class Builder {
        public Integer fragmentCountPerCdn;
        public String id;
        public actionType actionType;
        public Integer timeoutMs;

        public CdnRankAction build() {
            return new CdnRankAction(this);
        }
    }

    /**
     * Holds singleton integer and string generators plus one EnumGenerator for actionType. The
     * EnumGenerator is created once per Generator instance and reused for every record.
     */
    public static class Generator implements JacksonJsonGenerator<CdnRankAction> {
        private final SimpleGenerators.IntegerGenerator mintegerGenerator = SimpleGenerators.IntegerGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        private final EnumGenerator<com.amazon.pvsonaractionservice.actionType> mactionTypeGenerator = EnumGenerator.newGenerator(actionType.class);

        @Override
        public void generate(final CdnRankAction object, final JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(object, generator);
            generator.writeEndObject();
        }

        /**
         * Writes the four key/value pairs without surrounding braces, so callers can merge them
         * into an object they have already opened; generate adds the braces. fragmentCountPerCdn
         * and timeoutMs share the same integer generator.
         */
        public void writeFields(final CdnRankAction object, final JsonGenerator generator) throws IOException {
            generator.writeFieldName("fragmentCountPerCdn");
            mintegerGenerator.generate(object.fragmentCountPerCdn, generator);
            generator.writeFieldName("id");
            mstringGenerator.generate(object.id, generator);
            generator.writeFieldName("actionType");
            mactionTypeGenerator.generate(object.actionType, generator);
            generator.writeFieldName("timeoutMs");
            mintegerGenerator.generate(object.timeoutMs, generator);
        }
    }

    /**
     * Each parse overload wraps its parseInternal in a trace that is closed in finally. The trace
     * therefore ends even when a required field is missing and parsing throws.
     */
    public static class Parser extends JacksonJsonParserBase<CdnRankAction> {
        private final SimpleParsers.IntegerParser mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser<com.amazon.pvsonaractionservice.actionType> mactionTypeParser = EnumParser.newParser(actionType.class);

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public CdnRankAction parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("CdnRankAction:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public CdnRankAction parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("CdnRankAction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Throws unless the node is a JSON object. Unknown keys fall through the switch untouched.
         * A JSON null, or a value that fails to parse, leaves the builder field null, and the
         * checks after the loop then reject the record.
         */
        @Nonnull
        private CdnRankAction parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "CdnRankAction");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "fragmentCountPerCdn": {
                            builder.fragmentCountPerCdn = fieldValue.isNull() ? null : mintegerParser.parse(fieldValue);
                            break;
                        }
                        case "id": {
                            builder.id = fieldValue.isNull() ? null : mstringParser.parse(fieldValue);
                            break;
                        }
                        case "actionType": {
                            builder.actionType = fieldValue.isNull() ? null : mactionTypeParser.parse(fieldValue);
                            break;
                        }
                        case "timeoutMs": {
                            builder.timeoutMs = fieldValue.isNull() ? null : mintegerParser.parse(fieldValue);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    //An invalid field is reported and the remaining fields are still parsed.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CdnRankAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // All four fields are required, so none is left out of these checks.
            JsonParsingUtils.checkNotNull(builder.fragmentCountPerCdn, this, "fragmentCountPerCdn");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.actionType, this, "actionType");
            JsonParsingUtils.checkNotNull(builder.timeoutMs, this, "timeoutMs");

            return builder.build();
        }

        /**
         * Expects the parser on START_OBJECT and reads until the object ends. For each field name
         * it steps onto the value and parses it with the value parser for that key, and the
         * nextToken call at the bottom of the loop moves on to the next field name.
         */
        @Nonnull
        private CdnRankAction parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextToken = parser.nextToken();
            while (JsonValidator.isInsideObject(nextToken)) {
                if (nextToken == JsonToken.FIELD_NAME) {

                    final String fieldName = parser.getCurrentName();
                    nextToken = parser.nextToken();
                    final JsonToken currentToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "fragmentCountPerCdn": {
                                builder.fragmentCountPerCdn = currentToken == JsonToken.VALUE_NULL ? null : mintegerParser.parse(parser);
                                break;
                            }
                            case "id": {
                                builder.id = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                                break;
                            }
                            // A repeated key is parsed again, and the later value replaces the
                            // earlier one.
                            case "actionType": {
                                builder.actionType = currentToken == JsonToken.VALUE_NULL ? null : mactionTypeParser.parse(parser);
                                break;
                            }
                            case "timeoutMs": {
                                builder.timeoutMs = currentToken == JsonToken.VALUE_NULL ? null : mintegerParser.parse(parser);
                                break;
                            }
                            // Unknown keys may hold nested objects or arrays. skipChildren steps
                            // over them, so the next loop step lands on the following field name
                            // instead of inside the unknown value.
                            default: {
                                parser.skipChildren();
                                break;
                            }
                        }
                    } catch (final JsonContractException e) {
                        // Called before logging so that a failed object or array value is passed
                        // over and the remaining fields still parse. The failed field keeps
                        // whatever the builder held before, which is null on a key's first
                        // occurrence.
                        parser.skipChildren();
                        //An invalid field is reported and the remaining fields are still parsed.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CdnRankAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }

                }

                nextToken = parser.nextToken();
            }

            // These are the same checks as on the tree path. A record that lacks any of the four
            // keys, or gives one as JSON null, fails on both paths.
            JsonParsingUtils.checkNotNull(builder.fragmentCountPerCdn, this, "fragmentCountPerCdn");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.actionType, this, "actionType");
            JsonParsingUtils.checkNotNull(builder.timeoutMs, this, "timeoutMs");

            return builder.build();
        }
    }
}
