/*
 * Turns a JSON object describing a customer's PIN state into an immutable value with four fields:
 * a setup flag, an optional nested usages object, an optional length and a usages-defined flag.
 * The nested Parser has two entry points, one over an already-built JsonNode tree and one over a
 * streaming JsonParser. Each entry point wraps its work in a trace, fills a mutable Builder field
 * by field and then calls build. A field whose value breaks the contract is reported through
 * ServiceTypesProxy and left at its Builder default, so one bad field does not abort the whole
 * object.
 */
package com.amazon.atv.parentalcontrols;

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

/**
 * Simple Java model for IntlCustomerPinInfo.
 */
public class IntlCustomerPinInfo {
    

    /**
     * Stays false when the key is missing, is null or fails to parse, because the Builder field is
     * a primitive boolean that starts at false.
     */
    public final boolean pinSetup;

    /**
     * Absent when the key is missing or the JSON value is null, because the constructor wraps the
     * Builder's null with Optional.fromNullable.
     */
    public final Optional<IntlPinUsages> usages;

    /**
     * Absent in the same cases as usages; for example, both {"length":null} and {} give
     * Optional.absent().
     */
    public final Optional<Integer> length;

    /**
     * Defaults to false like pinSetup; a JSON null never sets it, because that case throws a
     * contract exception that is then caught.
     */
    public final boolean usagesDefined;
    
    /**
     * Reads the Builder once, so later changes to the Builder's fields do not affect this
     * instance; nullable object fields become Optionals here rather than in the parser.
     */
    private IntlCustomerPinInfo(Builder builder) {
        pinSetup = builder.pinSetup;
        usages = Optional.fromNullable(builder.usages);
        length = Optional.fromNullable(builder.length);
        usagesDefined = builder.usagesDefined;
    }
    

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IntlCustomerPinInfo)) {
            return false;
        }
        IntlCustomerPinInfo other = (IntlCustomerPinInfo) obj;
        // Compares all four fields; the booleans are boxed for Objects.equal and the Optionals
        // compare by their contents, so two instances parsed from the same JSON are equal.
        return Objects.equal(pinSetup, other.pinSetup)
                && Objects.equal(usages, other.usages)
                && Objects.equal(length, other.length)
                && Objects.equal(usagesDefined, other.usagesDefined);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(pinSetup, usages, length, usagesDefined);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pinSetup", pinSetup)
                .add("usages", usages)
                .add("length", length)
                .add("usagesDefined", usagesDefined)
                .toString();
    }

    /**
     * Parser for deserializing IntlCustomerPinInfo.
     */
    public static class Parser extends JacksonJsonParserBase<IntlCustomerPinInfo> { 
    	/**
    	 * Created once per Parser with the same ObjectMapper and used by both parse paths to read
    	 * the nested usages object.
    	 */
    	private final IntlPinUsages.Parser mIntlPinUsagesParser;
        /**
         * Reads length; both paths call it only when the value is not JSON null, so it never has
         * to produce null itself.
         */
        private final SimpleParsers.IntegerParser mnullableIntegerParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mIntlPinUsagesParser = new IntlPinUsages.Parser(objectMapper);
            mnullableIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        }

        @Override
        @Nonnull
        public IntlCustomerPinInfo parse(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes whether parseInternal returns normally
            // or throws an exception that escapes the per-field catch.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("IntlCustomerPinInfo:ParseTree");
            try {
                return parseInternal(json_node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public IntlCustomerPinInfo parse(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same tracing as the tree path but under a separate label, so tree parses and
            // streaming parses can be told apart.
            Object trace = proxy.beginTrace("IntlCustomerPinInfo:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private IntlCustomerPinInfo parseInternal(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
        	JsonParsingUtils.throwIfNotObject(json_node, "IntlCustomerPinInfo");
            Builder builder = new Builder();
            Iterator<String> fieldNames = json_node.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldNode = json_node.get(fieldName);
                try {
                    // There is no default branch here: keys other than the four known ones are
                    // simply ignored, because the tree is already fully read and nothing needs to
                    // be skipped.
                    switch (fieldName) {
                        case "pinSetup": {
                            // A null cannot be stored in a primitive boolean, so it becomes a
                            // contract exception; the catch below logs it and pinSetup stays
                            // false.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field pinSetup can't be null");
                            }
                            builder.pinSetup = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        }
                        case "usages": {
                            IntlPinUsages usages = null;
                            // A JSON null is treated like a missing key: usages stays null in the
                            // Builder and later becomes Optional.absent().
                            if (!fieldNode.isNull()) {
                                usages = mIntlPinUsagesParser.parse(fieldNode);
                            }
                            builder.usages = usages;
                            break;
                        }
                        case "length": {
                            Integer length = null;
                            if (!fieldNode.isNull()) {
                                length = mnullableIntegerParser.parse(fieldNode);
                            }
                            builder.length = length;
                            break;
                        }
                        case "usagesDefined": {
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field usagesDefined can't be null");
                            }
                            builder.usagesDefined = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        }
                    }
                } catch (JsonContractException ex) {
                    // Catches only contract failures, and only for the current field; the loop
                    // moves on to the next key and the failed field keeps its Builder default. An
                    // IOException is not caught here and ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing IntlCustomerPinInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.pinSetup, this, "pinSetup");
            return builder.build();
        }

        @Nonnull
        private IntlCustomerPinInfo parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
            JsonContractException {
            Builder builder = new Builder();
            // The stream must already be positioned on this object's opening brace when parse is
            // called, not on the token before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser .getCurrentToken(), jsonParser);
            // Each case consumes its whole value, so on the next iteration nextToken lands on the
            // following key or on the end of this object.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Moves from the key onto its value, so each case below sees the value's first
                // token; if a key appears twice, the later value overwrites the earlier one in the
                // Builder.
                jsonParser.nextToken();
                try {
                    switch (fieldName) {
                        case "pinSetup": {
                            if (jsonParser .getCurrentToken() == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field pinSetup can't be null");
                            }
                            builder.pinSetup = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        }
                        case "usages":
                        {
                            IntlPinUsages usages = null;
                            if (jsonParser .getCurrentToken() != JsonToken.VALUE_NULL) {
                                usages = mIntlPinUsagesParser.parse(jsonParser);
                            }   
                            builder.usages = usages;
                            break;
                        }
                        case "length":
                        {
                            Integer length = null;
                            if (jsonParser .getCurrentToken() != JsonToken.VALUE_NULL) {
                                length = mnullableIntegerParser.parse(jsonParser);
                            }   
                            builder.length = length;
                            break;
                        }
                        case "usagesDefined": {
                            if (jsonParser .getCurrentToken() == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field usagesDefined can't be null");
                            }
                            builder.usagesDefined = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        }
                        // An unknown value must be skipped whole: for an object or array,
                        // skipChildren jumps to its matching end token, otherwise its inner keys
                        // would be read as keys of this object. For a scalar it leaves the parser
                        // where it is.
                        default:
                            // skip unknown values
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing IntlCustomerPinInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.pinSetup, this, "pinSetup");
            return builder.build();
        }
    }

    /**
     * Mutable holder filled by the parsers; no field is required, so new Builder().build() yields
     * pinSetup false, usagesDefined false and both Optionals absent.
     */
    public static class Builder {
		public boolean pinSetup;
		public IntlPinUsages usages;
		public Integer length;
		public boolean usagesDefined;

		public IntlCustomerPinInfo build() {
			return new IntlCustomerPinInfo(this);
		}
	}
}
