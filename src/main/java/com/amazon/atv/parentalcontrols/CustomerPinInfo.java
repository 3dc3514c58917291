/*
 * Describes a customer's PIN state and reads it from JSON: two boolean flags, optional usage
 * settings and an optional PIN length. Parser fills a Builder from either a JsonNode tree or a
 * streaming JsonParser. It hands the usages object to a nested PinUsages.Parser and the length to
 * an integer parser. Each field failure is reported through ServiceTypesProxy and skipped, so one
 * bad field does not stop the rest from being read. The constructor copies the flags as they are
 * and wraps usages and length in Optional, turning nulls into absent values.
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

public class CustomerPinInfo {

    /**
     * Primitive, so it stays false when the JSON omits the key or its value fails to parse.
     */
    public final boolean pinSetup;

    /**
     * Also false by default. It is set apart from usages, so it can be true while usages is
     * absent, and the reverse.
     */
    public final boolean usagesDefined;

    public final Optional<PinUsages> usages;

    /**
     * Absent when the key was missing, null or unparsable; otherwise holds the integer the
     * IntegerParser read.
     */
    public final Optional<Integer> length;

    private CustomerPinInfo(final Builder builder) {
        this.pinSetup = builder.pinSetup;
        this.usagesDefined = builder.usagesDefined;
        // Optional.fromNullable maps a null builder value to Optional.absent(), so callers test
        // isPresent rather than null.
        this.usages = Optional.fromNullable(builder.usages);
        this.length = Optional.fromNullable(builder.length);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CustomerPinInfo)) {
            return false;
        }
        CustomerPinInfo that = (CustomerPinInfo)other;
        // Objects.equal boxes the two booleans and compares them by value, then compares the
        // Optionals, where two absent values count as equal.
        return Objects.equal(this.pinSetup, that.pinSetup)
                && Objects.equal(this.usagesDefined, that.usagesDefined)
                && Objects.equal(this.usages, that.usages)
                && Objects.equal(this.length, that.length);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.pinSetup, this.usagesDefined, this.usages, this.length);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pinSetup", this.pinSetup)
                .add("usagesDefined", this.usagesDefined)
                .add("usages", this.usages)
                .add("length", this.length)
                .toString();
    }

    public static class Builder {

        /**
         * Boxed so that null can mean no length; build() turns it into an absent Optional.
         */
        public Integer length;
 
        /**
         * Left false unless a parser or caller sets it.
         */
        public boolean pinSetup;

        public PinUsages usages;

        public boolean usagesDefined;

        public CustomerPinInfo build() {
            return new CustomerPinInfo(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<CustomerPinInfo> {

        private final SimpleParsers.IntegerParser mnullableIntegerParser;

        /**
         * Receives the same ObjectMapper as this parser, and is created once and reused for every
         * usages value.
         */
        private final PinUsages.Parser mPinUsagesParser;

        public Parser(@Nonnull final ObjectMapper jacksonJsonParser) {
            super(jacksonJsonParser);
            this.mnullableIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            this.mPinUsagesParser = new PinUsages.Parser(jacksonJsonParser);
        }

        @Override
        @Nonnull
        public CustomerPinInfo parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy
                    proxy = ServiceTypesProxy.getInstance();
            Object
                    token = proxy.beginTrace("CustomerPinInfo:ParseTree");
            // The trace token is ended in finally, whether parseInternal returns or throws.
            try {
                return this.parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public CustomerPinInfo parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy
                    proxy = ServiceTypesProxy.getInstance();
            Object
                    token = proxy.beginTrace("CustomerPinInfo:Parse");
            try {
                return this.parseInternal(jsonParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private CustomerPinInfo parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "CustomerPinInfo");
            Builder builder = new Builder();
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldJsonNode = jsonNode.get(fieldName);
                try {
                    switch(fieldName) {
                        case "pinSetup": {
                            // A null cannot be stored in a primitive flag, so it becomes a
                            // JsonContractException. The catch below reports it, and pinSetup
                            // stays false.
                            if (fieldJsonNode.isNull()) {
                                throw new JsonContractException("primitive field pinSetup can't be null");
                            }
                            builder.pinSetup = SimpleParsers.parsePrimitiveBoolean(fieldJsonNode);
                            break;
                        }
                        case "usagesDefined": {
                            if (fieldJsonNode.isNull()) {
                                throw new JsonContractException("primitive field usagesDefined can't be null");
                            }
                            builder.usagesDefined = SimpleParsers.parsePrimitiveBoolean(fieldJsonNode);
                            break;
                        }
                        case "usages": {
                            PinUsages usages = null;
                            // A null usages value means absent rather than an error, unlike the
                            // two flags.
                            if (!fieldJsonNode.isNull()) {
                                usages = this.mPinUsagesParser.parse(fieldJsonNode);
                            }
                            builder.usages = usages;
                            break;
                        }
                        case "length": {
                            Integer length = null;
                            if (!fieldJsonNode.isNull()) {
                                // Example: "length": 4 stores Integer 4, which build() wraps as
                                // Optional.of(4); "length": null stores null and gives an absent
                                // Optional.
                                length = this.mnullableIntegerParser.parse(fieldJsonNode);
                            }
                            builder.length = length;
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // The failure is reported and the field skipped; after the loop, any field
                    // that failed still holds its default in the builder.
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing CustomerPinInfo so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            JsonParsingUtils.checkNotNull(builder.pinSetup, this, "pinSetup");
            return builder.build();
        }

        @Nonnull
        private CustomerPinInfo parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The parser must be on START_OBJECT before the first nextToken call.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken jsonToken = null;
            while (JsonValidator.isInsideObject(jsonToken = jsonParser.nextToken())) {
                // process current token only when it is the start of an element
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Moves onto the value, so the null checks below test the value token, not the
                // field name.
                jsonParser.nextToken();
                jsonToken = jsonParser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "pinSetup": {
                            // Same rule as the tree path: a null flag raises a contract exception,
                            // which is reported, and pinSetup keeps whatever value it held before.
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field pinSetup can't be null");
                            }
                            builder.pinSetup = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        }
                        case "usagesDefined": {
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field usagesDefined can't be null");
                            }
                            builder.usagesDefined = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        }
                        case "usages": {
                            PinUsages usages = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                // Hands the parser, positioned on the value, to the nested
                                // PinUsages parser.
                                usages = this.mPinUsagesParser.parse(jsonParser);
                            }
                            builder.usages = usages;
                            break;
                        }
                        case "length": {
                            Integer length = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                length = this.mnullableIntegerParser.parse(jsonParser);
                            }
                            builder.length = length;
                            break;
                        }
                        default: {
                            // Skips the whole value of an unknown key when it is an object or
                            // array, so its inner fields are not read as CustomerPinInfo fields.
                            jsonParser.skipChildren();
                        }
                    }
                } catch (JsonContractException e) {
                    // After the report, the loop reads on from the next token.
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing CustomerPinInfo so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            JsonParsingUtils.checkNotNull(builder.pinSetup, this, "pinSetup");
            return builder.build();
        }
    }
}
