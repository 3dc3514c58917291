/*
 * Holds one subscription acquisition record as ten optional fields and turns JSON into it. Callers
 * either fill the mutable Builder and call build, or use Parser, which reads a Jackson tree or a
 * streaming JsonParser into a Builder and then builds it. Both parse paths use the same field
 * names and the same per-field parsers. Each maps a JSON null to an absent field and ignores
 * unknown keys. A field whose value breaks its contract is logged and left out instead of failing
 * the whole object. Equality, hashing and toString cover all ten fields.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SvodAcquisition {
    
    /**
     * Mutable staging area in which any field left null becomes absent after build. Build does not
     * change or reset the builder, so the same instance can be built again and yields equal
     * objects while its fields stay the same.
     */
    public static class Builder {
        public Integer rank;
        public Boolean isLinear;
        public LinearData linearData;
        public ImmutableList<String> benefitList;
        public String changeReason;
        public String benefitName;
        public String benefitId;
        public String subscriptionProductId;
        public Boolean isFreeTrialOffered;
        public OfferStages offerStages;
        public SvodAcquisition build() {
            return new SvodAcquisition(this);
        }
    }
    
    /**
     * Each field is an Optional that is itself never null. It is present when the builder or the
     * JSON supplied a value and absent otherwise.
     */
    public final Optional<Integer> rank;
    public final Optional<Boolean> isLinear;
    public final Optional<LinearData> linearData;
    public final Optional<ImmutableList<String>> benefitList;
    public final Optional<String> changeReason;
    public final Optional<String> benefitName;
    public final Optional<String> benefitId;
    public final Optional<String> subscriptionProductId;
    public final Optional<Boolean> isFreeTrialOffered;
    public final Optional<OfferStages> offerStages;
    
    /**
     * Private, so instances come only from Builder.build. Each nullable builder field is wrapped
     * with fromNullable: a rank of 3 becomes Optional.of(3), while an unset rank becomes absent.
     */
    private SvodAcquisition(@Nonnull Builder builder) {
        this.rank = Optional.fromNullable(builder.rank);
        this.isLinear = Optional.fromNullable(builder.isLinear);
        this.linearData = Optional.fromNullable(builder.linearData);
        this.benefitList = Optional.fromNullable(builder.benefitList);
        this.changeReason = Optional.fromNullable(builder.changeReason);
        this.benefitName = Optional.fromNullable(builder.benefitName);
        this.benefitId = Optional.fromNullable(builder.benefitId);
        this.subscriptionProductId = Optional.fromNullable(builder.subscriptionProductId);
        this.isFreeTrialOffered = Optional.fromNullable(builder.isFreeTrialOffered);
        this.offerStages = Optional.fromNullable(builder.offerStages);
    }
    
    /**
     * Compares all ten Optionals. Two objects with the same fields absent are equal, and present
     * values are compared with their own equals, so nested LinearData and OfferStages compare by
     * whatever equals they define.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SvodAcquisition)) {
            return false;
        }
        final SvodAcquisition that = (SvodAcquisition) other;
        return Objects.equal(this.rank, that.rank)
                && Objects.equal(this.isLinear, that.isLinear)
                && Objects.equal(this.linearData, that.linearData)
                && Objects.equal(this.benefitList, that.benefitList)
                && Objects.equal(this.changeReason, that.changeReason)
                && Objects.equal(this.benefitName, that.benefitName)
                && Objects.equal(this.benefitId, that.benefitId)
                && Objects.equal(this.subscriptionProductId, that.subscriptionProductId)
                && Objects.equal(this.isFreeTrialOffered, that.isFreeTrialOffered)
                && Objects.equal(this.offerStages, that.offerStages);
    }
    
    /**
     * Hashes exactly the ten fields that equals compares, so equal objects get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(rank, isLinear, linearData, benefitList, changeReason, benefitName, benefitId,
                subscriptionProductId, isFreeTrialOffered, offerStages);
    }
    
    /**
     * Prints each Optional as it is, so an absent field appears as Optional.absent() rather than
     * being left out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("rank", rank)
                .add("isLinear", isLinear)
                .add("linearData", linearData)
                .add("benefitList", benefitList)
                .add("changeReason", changeReason)
                .add("benefitName", benefitName)
                .add("benefitId", benefitId)
                .add("subscriptionProductId", subscriptionProductId)
                .add("isFreeTrialOffered", isFreeTrialOffered)
                .add("offerStages", offerStages)
                .toString();
    }
    
    /**
     * Holds one parser per field type, set up once per Parser instance. The LinearData and
     * OfferStages parsers are built with the same ObjectMapper that is passed to the base class.
     */
    public static class Parser extends JacksonJsonParserBase<SvodAcquisition> {
        private final ListParser<String> mStringListParser =
                ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.IntegerParser mIntegerParser =
                SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.BooleanParser mBooleanParser =
                SimpleParsers.BooleanParser.INSTANCE;
        private final LinearData.Parser mLinearDataParser;
        private final OfferStages.Parser mOfferStagesParser;
        private final SimpleParsers.StringParser mStringParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mLinearDataParser = new LinearData.Parser(objectMapper);
            mOfferStagesParser = new OfferStages.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        /**
         * Tree entry point that wraps parseInternal in a trace. The finally block ends the trace
         * whether parsing returns or throws.
         */
        @Override
        public @Nonnull SvodAcquisition parse(@Nonnull final JsonNode jsonNode) throws IOException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object pt = proxy.beginTrace("SvodAcquisition:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(pt);
            }
        }
        
        /**
         * Streaming entry point, traced the same way under its own name.
         */
        @Override
        public @Nonnull SvodAcquisition parse(@Nonnull final JsonParser p)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object pt = proxy.beginTrace("SvodAcquisition:Parse");
            try {
                return parseInternal(p);
            } finally {
                proxy.endTrace(pt);
            }
        }
        
        private @Nonnull SvodAcquisition parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
                JsonContractException {
            // Rejects a node that is not an object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SvodAcquisition");
            
            Builder builder = new Builder();
            Iterator<String> nodeIt = jsonNode.fieldNames();
            while (nodeIt.hasNext()) {
                String nodeName = nodeIt.next();
                // The switch has no default, so keys other than the ten listed are passed over
                // without effect.
                JsonNode node = jsonNode.get(nodeName);
                try {
                    switch (nodeName) {
                    case "rank":
                        // A JSON null sets the builder field to null, which build turns into
                        // absent: the same result as leaving the key out.
                        builder.rank = (node.isNull()) ? null : mIntegerParser.parse(node);
                        break;
                    case "isLinear":
                        builder.isLinear = (node.isNull()) ? null : mBooleanParser.parse(node);
                        break;
                    case "linearData":
                        builder.linearData = (node.isNull()) ? null : mLinearDataParser.parse(node);
                        break;
                    case "benefitList":
                        builder.benefitList = (node.isNull()) ? null : mStringListParser.parse(node);
                        break;
                    case "changeReason":
                        builder.changeReason = (node.isNull()) ? null : mStringParser.parse(node);
                        break;
                    case "benefitName":
                        builder.benefitName = (node.isNull()) ? null : mStringParser.parse(node);
                        break;
                    case "benefitId":
                        builder.benefitId = (node.isNull()) ? null : mStringParser.parse(node);
                        break;
                    case "subscriptionProductId":
                        builder.subscriptionProductId = (node.isNull()) ? null : mStringParser.parse(node);
                        break;
                    case "isFreeTrialOffered":
                        builder.isFreeTrialOffered = (node.isNull()) ? null : mBooleanParser.parse(node);
                        break;
                    case "offerStages":
                        builder.offerStages = (node.isNull()) ? null : mOfferStagesParser.parse(node);
                        break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, nodeName + " failed to parse when parsing " + 
                            "SvodAcquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
        
        private @Nonnull SvodAcquisition parseInternal(@Nonnull JsonParser p) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            
            // Precondition: p must sit on this object's START_OBJECT token, or the validator
            // rejects it before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            
            JsonToken token = p.nextToken();
            // Each pass starts on a FIELD_NAME or the object's end. The loop relies on every value
            // parser, and on skipChildren, leaving p on the last token of the value, so that
            // nextToken at the bottom lands on the next key or the closing brace.
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    String key = p.getCurrentName();
                    
                    // Steps from the key to its value, so that the null check and the value
                    // parsers both see the value token.
                    p.nextToken();
                    token = p.getCurrentToken();
                    try {
                        switch (key) {
                        // When a key repeats, each occurrence is parsed and the last one that
                        // succeeds wins: "rank":1 followed by "rank":2 leaves rank at 2.
                        case "rank":
                            builder.rank = (token != JsonToken.VALUE_NULL) ? mIntegerParser.parse(p) : null;
                            break;
                        case "isLinear":
                            builder.isLinear = (token != JsonToken.VALUE_NULL) ? mBooleanParser.parse(p) : null;
                            break;
                        case "linearData":
                            builder.linearData = (token != JsonToken.VALUE_NULL) ? mLinearDataParser.parse(p) : null;
                            break;
                        case "benefitList":
                            builder.benefitList = (token != JsonToken.VALUE_NULL) ? mStringListParser.parse(p) : null;
                            break;
                        case "changeReason":
                            builder.changeReason = (token != JsonToken.VALUE_NULL) ? mStringParser.parse(p) : null;
                            break;
                        case "benefitName":
                            builder.benefitName = (token != JsonToken.VALUE_NULL) ? mStringParser.parse(p) : null;
                            break;
                        case "benefitId":
                            builder.benefitId = (token != JsonToken.VALUE_NULL) ? mStringParser.parse(p) : null;
                            break;
                        case "subscriptionProductId":
                            builder.subscriptionProductId = (token != JsonToken.VALUE_NULL) ? mStringParser.parse(p) : null;
                            break;
                        case "isFreeTrialOffered":
                            builder.isFreeTrialOffered = (token != JsonToken.VALUE_NULL) ? mBooleanParser.parse(p) : null;
                            break;
                        case "offerStages":
                            builder.offerStages = (token != JsonToken.VALUE_NULL) ? mOfferStagesParser.parse(p) : null;
                            break;
                        // For an unknown key, skipChildren passes over a nested object or array in
                        // one step and does nothing for a scalar, keeping the loop aligned on the
                        // next key.
                        default:
                            p.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        p.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing " + 
                                "SvodAcquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                
                token = p.nextToken();
            }
            return builder.build();
        }
    }
}
