/*
 * Holds an immutable padding made of a Unit enum and two int amounts, and builds it from JSON. The
 * Parser reads a tree node or a streaming parser into a mutable Builder, using an EnumParser for
 * the unit and SimpleParsers for the two ints, and then builds. Each entry point runs inside a
 * ServiceTypesProxy trace that is closed in finally. A field whose parse throws
 * JsonContractException is reported and skipped. An int amount that fails or is absent therefore
 * keeps the Builder's default of 0.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/** Padding of a rendering component. */
public class RenderingComponentPadding {
    /**
     * unit is non-null after construction. paddingX and paddingY are primitives, so they always
     * hold a value.
     */
    public final Unit unit;
    public final int paddingX;
    public final int paddingY;

    /**
     * Only the unit is checked: a null unit throws NullPointerException naming the field, while
     * the two ints are copied as they are.
     */
    private RenderingComponentPadding(@Nonnull final Builder builder) {
        this.unit = Preconditions.checkNotNull(builder.unit, "Unexpected null field: unit");
        this.paddingX = builder.paddingX;
        this.paddingY = builder.paddingY;
    }

    /** Builder for RenderingComponentPadding. */
    public static class Builder {
        public Unit unit;
        /**
         * Primitive slots start at 0, so a builder that never sets one passes 0 to build. For
         * example, JSON with only unit and "paddingX":4 leaves paddingY at 0.
         */
        public int paddingX;
        public int paddingY;

        @Nonnull
        public RenderingComponentPadding build() {
            return new RenderingComponentPadding(this);
        }
    }

    /**
     * Guava's Objects.equal boxes the ints, so two paddings are equal exactly when unit, paddingX
     * and paddingY all match. hashCode hashes the same three values, keeping the two consistent.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof RenderingComponentPadding)) {
            return false;
        } else {
            final RenderingComponentPadding other = (RenderingComponentPadding) obj;
            return Objects.equal(this.unit, other.unit)
                    && Objects.equal(this.paddingX, other.paddingX)
                    && Objects.equal(this.paddingY, other.paddingY);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.unit, this.paddingX, this.paddingY);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("unit", this.unit)
                .add("paddingX", this.paddingX)
                .add("paddingY", this.paddingY)
                .toString();
    }

    /** Parser for converting JSON data into RenderingComponentPadding instances. */
    public static class Parser extends JacksonJsonParserBase<RenderingComponentPadding> {
        /**
         * The enum parser is created with its field below and reused across parses. The ints need
         * no parser object because SimpleParsers is called statically.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        // The individual parsers.
        private final EnumParser<Unit> mUnitParser = EnumParser.newParser(Unit.class);

        /**
         * Tree entry point. The trace ends in finally, even when parsing throws.
         */
        @Nonnull
        @Override
        public RenderingComponentPadding parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            final Object timer =
                    service.beginTrace("RenderingComponentPadding:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                service.endTrace(timer);
            }
        }

        /**
         * Streaming entry point. The current token must be the padding object's START_OBJECT,
         * which RenderingComponentConfig leaves in place when it hands over its padding value.
         */
        @Nonnull
        @Override
        public RenderingComponentPadding parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            final Object timer =
                    service.beginTrace("RenderingComponentPadding:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                service.endTrace(timer);
            }
        }

        /**
         * Rejects non-object nodes, then handles each field name. Unknown names fall through the
         * switch untouched.
         */
        @Nonnull
        private RenderingComponentPadding parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "RenderingComponentPadding");
            final Builder builder = new Builder();

            // For each field, parse and set in the builder. Unknown fields are ignored;
            // fields that fail to parse are reported and skipped.
            for (Iterator<String> itr = jsonNode.fieldNames(); itr.hasNext(); ) {
                String fieldName = itr.next();
                JsonNode node = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "unit":
                            builder.unit = (node.isNull()) ? null : mUnitParser.parse(node);
                            break;
                        case "paddingX":
                            // An int slot cannot hold null, so a JSON null becomes a
                            // JsonContractException. The catch below reports it, and paddingX
                            // keeps its previous value: 0, unless an earlier occurrence set it.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field paddingX can't be null");
                            }
                            builder.paddingX = SimpleParsers.parsePrimitiveInt(node);
                            break;
                        case "paddingY":
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field paddingY can't be null");
                            }
                            builder.paddingY = SimpleParsers.parsePrimitiveInt(node);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RenderingComponentPadding"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }

            // unit is the only field here that can still be null. That happens through a JSON
            // null, an enum parse that threw JsonContractException, or the field being absent.
            JsonParsingUtils.checkNotNull(builder.unit, this, "unit");
            JsonParsingUtils.checkNotNull(builder.paddingX, this, "paddingX");
            JsonParsingUtils.checkNotNull(builder.paddingY, this, "paddingY");
            return builder.build();
        }

        /**
         * Reads tokens while isInsideObject accepts them. From each field name it moves onto the
         * value before dispatching, so EnumParser and SimpleParsers read the value token itself.
         */
        @Nonnull
        private RenderingComponentPadding parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String currentName = jsonParser.getCurrentName();
                jsonParser.nextToken();

                JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    switch (currentName) {
                        case "unit":
                            builder.unit = (valueToken == JsonToken.VALUE_NULL)
                                    ? null
                                    : mUnitParser.parse(jsonParser);
                            break;
                        case "paddingX":
                            // Null is tested on the value token before any int is read, matching
                            // the tree path. So "paddingX":null is reported and skipped instead of
                            // reaching parsePrimitiveInt.
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field paddingX can't be null");
                            }
                            builder.paddingX = SimpleParsers.parsePrimitiveInt(jsonParser);
                            break;
                        case "paddingY":
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field paddingY can't be null");
                            }
                            builder.paddingY = SimpleParsers.parsePrimitiveInt(jsonParser);
                            break;
                        // skipChildren moves past a nested object or array of an unknown field, so
                        // its inner names are not read as padding fields. On a scalar value it
                        // leaves the parser where it is.
                        default:
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // The catch covers one field only, so after a reported failure the loop
                    // continues with the next token.
                    ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing RenderingComponentPadding"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.unit, this, "unit");
            JsonParsingUtils.checkNotNull(builder.paddingX, this, "paddingX");
            JsonParsingUtils.checkNotNull(builder.paddingY, this, "paddingY");
            return builder.build();
        }
    }
}
