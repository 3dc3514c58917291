/*
 * Holds the optional parts of a Prime acquisition entry read from JSON: a nested OfferStages, a
 * free-trial flag, an integer rank, and two benefit strings. Parsing accepts a JsonNode tree or a
 * streaming JsonParser. Each route walks the object's keys and fills a mutable Builder, handing
 * offerStages to a nested OfferStages.Parser built from the same ObjectMapper and the scalar keys
 * to shared simple parsers. build wraps each value in Optional, so missing keys and JSON nulls
 * both become absent. A JsonContractException on one key is logged and skipped, and the remaining
 * keys are still read.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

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
 * Model class for PrimeAcquisition
 */
public class PrimeAcquisition {

    /**
     * offerStages field
     */
    public final Optional<OfferStages> offerStages;

    /**
     * isFreeTrialOffered field
     */
    public final Optional<Boolean> isFreeTrialOffered;

    /**
     * rank field
     */
    public final Optional<Integer> rank;

    /**
     * benefitName field
     */
    public final Optional<String> benefitName;

    /**
     * benefitId field
     */
    public final Optional<String> benefitId;

    /**
     * Copies all five Builder values into Optionals; a null in any of them, whether from a missing
     * key, a JSON null or a failed parse, becomes absent.
     */
    private PrimeAcquisition(@Nonnull Builder builder) {
        offerStages = Optional.fromNullable(builder.offerStages);
        isFreeTrialOffered = Optional.fromNullable(builder.isFreeTrialOffered);
        rank = Optional.fromNullable(builder.rank);
        benefitName = Optional.fromNullable(builder.benefitName);
        benefitId = Optional.fromNullable(builder.benefitId);
    }

    
    /**
     * All five Optionals must match, and offerStages is compared through OfferStages' own
     * equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PrimeAcquisition)) {
            return false;
        }
        PrimeAcquisition other = (PrimeAcquisition) obj;
        return Objects.equal(offerStages, other.offerStages)
                && Objects.equal(isFreeTrialOffered, other.isFreeTrialOffered)
                && Objects.equal(rank, other.rank)
                && Objects.equal(benefitName, other.benefitName)
                && Objects.equal(benefitId, other.benefitId);
    }

    /**
     * Uses the same five fields, in the same order, as equals and toString; a new field must be
     * added to all three.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                offerStages,
                isFreeTrialOffered,
                rank,
                benefitName,
                benefitId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("offerStages", offerStages)
                .add("isFreeTrialOffered", isFreeTrialOffered)
                .add("rank", rank)
                .add("benefitName", benefitName)
                .add("benefitId", benefitId)
                .toString();
    }

    /**
     * Mutable builder the parsers write into directly; it can also be filled by hand, and each
     * build call snapshots the current field values.
     */
    public static class Builder {
        
        public OfferStages offerStages;
        
        public Boolean isFreeTrialOffered;
        
        public Integer rank;
        
        public String benefitName;
        
        public String benefitId;
        
        public Builder() {
        }

        public PrimeAcquisition build() {
            return new PrimeAcquisition(this);
        }
    }
    
    /**
     * Combines one nested object parser with scalar parsers; benefitName and benefitId share the
     * one mStringParser.
     */
    public static class Parser extends JacksonJsonParserBase<PrimeAcquisition> {
        private final OfferStages.Parser mOfferStagesParser;
        private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            // The nested parser is built once per PrimeAcquisition.Parser with the same
            // ObjectMapper and reused for every parse call.
            mOfferStagesParser = new OfferStages.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public PrimeAcquisition parse(@Nonnull JsonNode parseTree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so the nested OfferStages parse, which runs inside
            // this trace, cannot leave it open by throwing.
            final Object token = proxy.beginTrace("PrimeAcquisition:ParseTree");
            try {
                return parseInternal(parseTree);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public PrimeAcquisition parse(@Nonnull JsonParser jParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("PrimeAcquisition:Parse");
            try {
                return parseInternal(jParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private PrimeAcquisition parseInternal(@Nonnull JsonNode parseTree) throws IOException, JsonContractException {
            // The node must pass throwIfNotObject before any key is read.
            JsonParsingUtils.throwIfNotObject(parseTree, "PrimeAcquisition");

            final Builder builder = new Builder();
            final Iterator<String> fieldNamesIterator = parseTree.fieldNames();
            while (fieldNamesIterator.hasNext()) {
                final String fieldName = fieldNamesIterator.next();
                final JsonNode fieldNode = parseTree.get(fieldName);
                try {
                    switch(fieldName) {
                        // A JsonContractException thrown out of the nested OfferStages parse is
                        // caught below like any scalar failure, leaving offerStages absent while
                        // the other keys are still read.
                        case "offerStages":
                            builder.offerStages = fieldNode.isNull() ? null
                                    : mOfferStagesParser.parse(fieldNode);
                            break;
                        case "isFreeTrialOffered":
                            builder.isFreeTrialOffered = fieldNode.isNull() ? null
                                    : mBooleanParser.parse(fieldNode);
                            break;
                        // rank is taken exactly as mIntegerParser returns it; this method adds no
                        // range check, so zero or negative values pass through.
                        case "rank":
                            builder.rank = fieldNode.isNull() ? null
                                    : mIntegerParser.parse(fieldNode);
                            break;
                        case "benefitName":
                            builder.benefitName = fieldNode.isNull() ? null
                                    : mStringParser.parse(fieldNode);
                            break;
                        case "benefitId":
                            builder.benefitId = fieldNode.isNull() ? null
                                    : mStringParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Logs the failing key name and carries on, so the result may be partial, for
                    // example rank absent with the benefit fields still set.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PrimeAcquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();

        }

        @Nonnull
        private PrimeAcquisition parseInternal(@Nonnull JsonParser jParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The stream must sit on this object's START_OBJECT when called; the loop consumes
            // tokens up to the one isInsideObject rejects.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jParser.getCurrentToken(), jParser);
            JsonToken currentToken;
            String fieldName;
            while (JsonValidator.isInsideObject(currentToken = jParser.nextToken())) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                fieldName = jParser.getCurrentName();
                // Moves onto the value; for offerStages this is the nested START_OBJECT, which the
                // nested parser's streaming parse expects as its current token.
                jParser.nextToken();
                currentToken = jParser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "offerStages":
                            builder.offerStages = (currentToken == JsonToken.VALUE_NULL) ? null
                                    : mOfferStagesParser.parse(jParser);
                            break;
                        case "isFreeTrialOffered":
                            // An explicit JSON null is stored as null without calling
                            // mBooleanParser, so null and a missing key both give
                            // isFreeTrialOffered absent.
                            builder.isFreeTrialOffered = (currentToken == JsonToken.VALUE_NULL) ? null
                                    : mBooleanParser.parse(jParser);
                            break;
                        case "rank":
                            builder.rank = (currentToken == JsonToken.VALUE_NULL) ? null
                                    : mIntegerParser.parse(jParser);
                            break;
                        case "benefitName":
                            builder.benefitName = (currentToken == JsonToken.VALUE_NULL) ? null
                                    : mStringParser.parse(jParser);
                            break;
                        case "benefitId":
                            // If benefitId appears twice in the stream, the second value replaces
                            // the first; if the second throws JsonContractException, the first is
                            // kept.
                            builder.benefitId = (currentToken == JsonToken.VALUE_NULL) ? null
                                    : mStringParser.parse(jParser);
                            break;
                        default:
                            // Unknown keys are skipped together with any nested structure, which
                            // keeps their inner keys from being read as this object's keys.
                            jParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PrimeAcquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Always returns an instance once the loop ends normally; an empty object gives all
            // five fields absent.
            return builder.build();

        }
    }
}
