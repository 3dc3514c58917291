/*
 * Holds an immutable height, unit and width triple and reads it from JSON in two ways: from a
 * JsonNode tree or from a streaming JsonParser. Both public parse methods open a trace, delegate
 * to the matching parseInternal, and close the trace in a finally block. Each parseInternal fills
 * a mutable Builder field by field, logs and skips any field that breaks its contract, then runs
 * required-field checks before build() creates the instance. A missing or null unit never produces
 * an object, because the constructor rejects it.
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

@SuppressWarnings("all")
public class RenderingComponentSize {
    /**
     * If height is missing from the JSON or rejected during parsing, it keeps the Builder's int
     * default of 0.
     */
    public final int height;

    @Nonnull
    public final Unit unit;

    public final int width;

    private RenderingComponentSize(@Nonnull Builder builder) {
        this.height = builder.height;
        // Throws NullPointerException with this message when the Builder's unit is null, so no
        // instance ever holds a null unit.
        this.unit = Preconditions.checkNotNull(builder.unit, "Unexpected null field: unit");
        this.width = builder.width;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RenderingComponentSize)) {
            return false;
        }
        RenderingComponentSize other = (RenderingComponentSize)obj;
        // Compares the same three fields that hashCode hashes, so equal instances have equal
        // hashes; the int fields are boxed for Objects.equal.
        return Objects.equal(this.height, other.height)
                && Objects.equal(this.unit, other.unit)
                && Objects.equal(this.width, other.width);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.height, this.unit, this.width);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("height", this.height)
                .add("unit", this.unit)
                .add("width", this.width).toString();
    }

    /**
     * Mutable holder with public fields; each build() call reads the current field values into a
     * new instance.
     */
    public static class Builder {
        public int height;

        public Unit unit;

        public int width;

        public RenderingComponentSize build() {
            return new RenderingComponentSize(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<RenderingComponentSize> {
        /**
         * Maps the JSON value for unit onto a Unit constant; one instance is kept per Parser and
         * shared by both parsing paths.
         */
        private final EnumParser<Unit> mUnitParser = EnumParser.newParser(Unit.class);

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public RenderingComponentSize parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally so it closes even when parseInternal throws.
            final Object traceInfo = serviceTypesProxy.beginTrace("RenderingComponentSize:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceInfo);
            }
        }

        @Override
        @Nonnull
        public RenderingComponentSize parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceInfo = serviceTypesProxy.beginTrace("RenderingComponentSize:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceInfo);
            }
        }

        @Nonnull
        private RenderingComponentSize parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "RenderingComponentSize");
            Builder builder = new Builder();
            // Only the three known names are handled; any other name falls through the switch and
            // is ignored, and no skipping is needed because the tree is already fully read.
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                String fieldName = it.next();
                JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "height":
                            // An explicit null becomes a JsonContractException, which the catch
                            // below logs, and height keeps 0; for example {"height":null, a valid
                            // unit, "width":5} ends with height 0 and width 5.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field height can't be null");
                            }
                            builder.height = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                        case "unit":
                            // Parse the enum VALUE
                            builder.unit = fieldNode.isNull() ? null : mUnitParser.parse(fieldNode);
                            break;
                        case "width":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field width can't be null");
                            }
                            builder.width = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RenderingComponentSize so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run only after every field has been visited, so a field's position in
            // the object does not matter.
            JsonParsingUtils.checkNotNull(builder.height, this, "height");
            JsonParsingUtils.checkNotNull(builder.unit, this, "unit");
            JsonParsingUtils.checkNotNull(builder.width, this, "width");
            return builder.build();
        }

        @Nonnull
        private RenderingComponentSize parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The current token must be START_OBJECT; JsonValidator.checkEqual checks this before
            // any token is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Walks tokens until JsonValidator reports that the object has ended; tokens other
            // than field names are passed over by the continue below.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jp.getCurrentName();
                // After this call the current token is the value, which is what the null tests and
                // the parse calls read.
                jp.nextToken(); // Advance the pointer so that it can be parsed
                JsonToken fieldValue = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "height":
                            if (fieldValue == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field height can't be null");
                            }
                            builder.height = SimpleParsers.parsePrimitiveInt(jp);
                            break;
                        case "unit":
                            // Parse the enum VALUE
                            builder.unit = (fieldValue == JsonToken.VALUE_NULL) ? null : mUnitParser.parse(jp);
                            break;
                        case "width":
                            if (fieldValue == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field width can't be null");
                            }
                            builder.width = SimpleParsers.parsePrimitiveInt(jp);
                            break;
                        // An unknown field's value must be consumed here: skipChildren jumps past
                        // a nested object or array, so the next nextToken lands on the following
                        // field name rather than inside the skipped value.
                        default:
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RenderingComponentSize so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.height, this, "height");
            JsonParsingUtils.checkNotNull(builder.unit, this, "unit");
            JsonParsingUtils.checkNotNull(builder.width, this, "width");
            return builder.build();
        }
    }
}
