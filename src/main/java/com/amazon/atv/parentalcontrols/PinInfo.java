/*
 * Holds a single integer PIN length and builds it from JSON. Parser accepts a JsonNode tree or a
 * streaming JsonParser; both wrap their work in a named trace span, copy the length key into a
 * Builder, and build an immutable PinInfo from it. Because length is a primitive int, a missing
 * key, a JSON null or a value that fails with JsonContractException leaves the default of 0. The
 * failure is reported through ServiceTypesProxy and parsing goes on, so a caller cannot tell a
 * missing length from an explicit 0.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.SimpleParsers;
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

public class PinInfo  {

    /**
     * Never absent, since an int cannot be null; 0 results from a missing, null or unparseable
     * value as well as from a literal 0.
     */
    public final int length;

    private PinInfo(Builder builder) {
        this.length = builder.length;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PinInfo)) {
            return false;
        }
        PinInfo other = ((PinInfo) obj);
        // Objects.equal boxes both ints, so equality reduces to comparing the two lengths.
        return
            Objects.equal(this.length, other.length)
        ;
    }

    @Override
    public int hashCode() {
        // Hash of the single boxed length, consistent with equals.
        return Objects.hashCode(this.length);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("length", this.length)
            .toString();
    }

    /**
     * Parser for com.amazon.atv.parentalcontrols.PinInfo
     */
    public static class Parser extends JacksonJsonParserBase<PinInfo> {

        public Parser(@Nonnull ObjectMapper parent) {
            super(parent);
        }


        @Override
        @Nonnull
        public PinInfo parse(@Nonnull JsonNode objectNode) throws IOException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            // The token from beginTrace is passed to endTrace in finally, so the span closes even
            // if parsing throws.
            final Object token = tracer.beginTrace("PinInfo:ParseTree");
            try {
                return parseInternal(objectNode);
            }
            finally {
                tracer.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public PinInfo parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object token = tracer.beginTrace("PinInfo:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                tracer.endTrace(token);
            }
        }

        @Nonnull
        private PinInfo parseInternal(@Nonnull JsonNode objectNode) throws IOException, JsonContractException {
            // Rejects input that is not an object before any key is read.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(objectNode, "PinInfo");
            final Builder builder = new Builder();
            String fieldName;
            JsonNode node;

            // Only the length key is acted on; other keys in the tree are ignored.
            for (Iterator<String> keys = objectNode.fieldNames(); keys.hasNext();) {
                fieldName = keys.next();
                node = objectNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "length":
                            // Turns a JSON null into a JsonContractException so the catch below
                            // logs it and length keeps 0; for example, {"length": null} builds a
                            // PinInfo with length 0.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field length can't be null");
                            }
                            builder.length = SimpleParsers.parsePrimitiveInt(node);
                            break;
                    }

                } catch (com.amazon.avod.util.json.JsonContractException ex) {
                    // Logged instead of rethrown, so the object is still built, with length left
                    // at whatever the builder held.
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing PinInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private PinInfo parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            String fieldName;

            // The parser must be on the object's START_OBJECT token, and this check enforces that
            // before the first nextToken.
            com.amazon.avod.util.json.JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                // The loop ends the first time isInsideObject returns false for the token just
                // read.
                JsonToken token = parser.nextToken();

                if (!com.amazon.avod.util.json.JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    fieldName = parser.getCurrentName();
                    // Advances to the value so a VALUE_NULL can be caught before parsePrimitiveInt
                    // reads it.
                    parser.nextToken();
                    token = parser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "length":
                                if (token == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field length can't be null");
                                }
                                // A repeated length key overwrites the earlier value, so the last
                                // valid one wins.
                                builder.length = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            default:
                                // Consumes the nested content of unknown keys so the loop stays
                                // aligned on field names.
                                parser.skipChildren();
                        }
                    } catch (com.amazon.avod.util.json.JsonContractException ex) {
                        ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing PinInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder; length stays at 0 when the parsers never set it.
     */
    public static class Builder {
        public int length;


        /**
         * Builds immutable instance of <tt>PinInfo</tt>.
         */
        public PinInfo build() {
            return new PinInfo(this);
        }
    }
}
