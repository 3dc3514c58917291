/*
 * Holds up to five optional visual-cue feature settings (four boolean flags and a map from offer
 * category to a list of offer features) and reads them from JSON. A Parser fills a mutable Builder
 * field by field, from either a Jackson tree or a streaming JsonParser. build() then wraps each
 * builder value with Optional.fromNullable, so missing, null-valued and unparseable fields all end
 * up absent. Both public parse methods open a trace before delegating to the matching
 * parseInternal and close it afterwards. equals, hashCode and toString all use the same five
 * fields.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.OfferCategory;
import com.amazon.avtitleactionaggregationservice.model.OfferFeature;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Syntactic representation of server level features support to the consuming
 * device client. The features help to curate specific attributes in the available lists of
 * data.
 */
public class VisualCuesFeatures {

    /**
     * Each field is absent when its JSON key was missing, held null, or failed to parse, so
     * callers must check isPresent before calling get.
     */
    public final Optional<Boolean> supportsMultiTierBundleOffers;
    public final Optional<Boolean> supportsLinearData;
    public final Optional<Boolean> entitlementDetails;
    /**
     * Keys and list entries are OfferCategory and OfferFeature constants produced by the enum
     * parsers that Parser composes.
     */
    public final Optional<ImmutableMap<OfferCategory, ImmutableList<OfferFeature>>> offerFilter;
    public final Optional<Boolean> accessMessaging;

    /**
     * Takes the builder's values at this moment, so later changes to the builder do not affect
     * this instance; the map reference itself is wrapped, not rebuilt.
     */
    private VisualCuesFeatures(@Nonnull final Builder builder) {
        this.supportsMultiTierBundleOffers = Optional.fromNullable(builder.supportsMultiTierBundleOffers);
        this.supportsLinearData = Optional.fromNullable(builder.supportsLinearData);
        this.entitlementDetails = Optional.fromNullable(builder.entitlementDetails);
        this.offerFilter = Optional.fromNullable(builder.offerFilter);
        this.accessMessaging = Optional.fromNullable(builder.accessMessaging);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (! (o instanceof VisualCuesFeatures)) {
            return false;
        }

        final VisualCuesFeatures other = (VisualCuesFeatures) o;

        // Optional.absent() equals another absent Optional, so two instances built from empty
        // builders compare equal; present values compare by their own equals.
        return Objects.equal(supportsMultiTierBundleOffers, other.supportsMultiTierBundleOffers) &&
                Objects.equal(supportsLinearData, other.supportsLinearData) &&
                Objects.equal(entitlementDetails, other.entitlementDetails) &&
                Objects.equal(offerFilter, other.offerFilter) &&
                Objects.equal(accessMessaging, other.accessMessaging);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hashCode(
                supportsMultiTierBundleOffers,
                supportsLinearData,
                entitlementDetails,
                offerFilter,
                accessMessaging
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("supportsMultiTierBundleOffers", supportsMultiTierBundleOffers)
                .add("supportsLinearData", supportsLinearData)
                .add("entitlementDetails", entitlementDetails)
                .add("offerFilter", offerFilter)
                .add("accessMessaging", accessMessaging)
                .toString();
    }

    /**
     * Mutable holder the parser writes into. A field left null becomes absent in the built object,
     * and build() may be called more than once.
     */
    public static class Builder {
        public Boolean supportsMultiTierBundleOffers;
        public Boolean supportsLinearData;
        public Boolean entitlementDetails;
        public ImmutableMap<OfferCategory, ImmutableList<OfferFeature>> offerFilter;
        public Boolean accessMessaging;

        public VisualCuesFeatures build() {
            return new VisualCuesFeatures(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<VisualCuesFeatures> {
        private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        /**
         * Built once per Parser and reused for every offerFilter value. Each key goes through the
         * OfferCategory enum parser, and each value goes through a list parser whose elements use
         * the OfferFeature enum parser.
         */
        private final MapParser<OfferCategory, ImmutableList<OfferFeature>> mOfferCategoryToOfferFeatureListMapParser = MapParser.newParser(
                EnumParser.newParser(OfferCategory.class),
                ListParser.newParser(EnumParser.newParser(OfferFeature.class))
        );

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public VisualCuesFeatures parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parsing throws, so every beginTrace is
            // matched by an endTrace.
            final Object traceTag = proxy.beginTrace("VisualCuesFeatures:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(traceTag);
            }
        }

        @Nonnull
        @Override
        public VisualCuesFeatures parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceTag = proxy.beginTrace("VisualCuesFeatures:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceTag);
            }
        }

        @Nonnull
        private VisualCuesFeatures parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // A root that is not an object is rejected before any field is read; per-field
            // failures further down are logged instead of thrown.
            JsonParsingUtils.throwIfNotObject(tree, "VisualCuesFeatures");

            final Builder builder = new Builder();

            // Keys other than the five known names match no case and are ignored. Example:
            // {"supportsLinearData": true, "offerFilter": null, "extra": 1} yields
            // supportsLinearData present as true, offerFilter absent, and nothing for extra.
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = tree.get(fieldName);

                try {
                    switch (fieldName) {
                        case "supportsMultiTierBundleOffers":
                            // A JSON null is stored as null instead of being handed to the
                            // sub-parser, so it ends up absent rather than raising a contract
                            // error; the same holds for every case below.
                            builder.supportsMultiTierBundleOffers = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "supportsLinearData":
                            builder.supportsLinearData = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "entitlementDetails":
                            builder.entitlementDetails = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "offerFilter":
                            builder.offerFilter = fieldValue.isNull() ? null : mOfferCategoryToOfferFeatureListMapParser.parse(fieldValue);
                            break;
                        case "accessMessaging":
                            builder.accessMessaging = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing VisualCuesFeatures so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private VisualCuesFeatures parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already sit on this object's START_OBJECT token; a caller that has
            // not advanced to it fails here.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Will stop once we hit the END_OBJECT of our VisualCuesFeatures object, not any nested ones
            JsonToken token;
            while (JsonValidator.isInsideObject((token = parser.nextToken()))) {
                // We only care about tokens that are the name of an object field
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances from the field name onto its value, so fieldToken is the value's token
                // and each sub-parser starts positioned at the value it must read.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "supportsMultiTierBundleOffers":
                            // A repeated key is assigned again, so its last occurrence wins.
                            builder.supportsMultiTierBundleOffers = fieldToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;
                        case "supportsLinearData":
                            builder.supportsLinearData = fieldToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;
                        case "entitlementDetails":
                            builder.entitlementDetails = fieldToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;
                        case "offerFilter":
                            builder.offerFilter = fieldToken == JsonToken.VALUE_NULL ? null : mOfferCategoryToOfferFeatureListMapParser.parse(parser);
                            break;
                        case "accessMessaging":
                            builder.accessMessaging = fieldToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;
                        default:
                            // Unknown fields may hold objects or arrays, and skipChildren jumps to
                            // their matching end token so nested field names are not mistaken for
                            // this object's fields. For a scalar it does nothing, because the
                            // scalar is already the current token.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Jackson's skipChildren moves only when the current token opens an object or
                    // array; it then passes over that content so the loop can resume at the next
                    // field of this object.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing VisualCuesFeatures so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Fields that were never seen, held null, or failed all reach build() as null and
            // become absent.
            return builder.build();
        }
    }
}
