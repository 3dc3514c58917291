/*
 * Holds a set of optional flags and filters read from a JSON object, each kept as a Guava Optional
 * that is absent when its key was missing or null. The nested Parser reads that object either from
 * a parsed JsonNode tree or from a streaming JsonParser. Both paths fill the public fields of a
 * mutable Builder one key at a time and then call build, which is the only way to create an
 * instance. Unknown keys are ignored, and a value that breaks its contract is reported and left
 * unset while parsing carries on with the remaining keys. Equality, hashing and the string form
 * cover all eleven fields.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances cannot change once built: every field is final and wraps either a Boolean or a Guava
 * immutable collection.
 */
public class Features {

    public final Optional<Boolean> consumptionDetails;
    public final Optional<Boolean> entitlementDetails;
    public final Optional<Boolean> download;
    public final Optional<Boolean> supportsLinearData;
    public final Optional<Boolean> customerBookmark;
    public final Optional<Boolean> availabilityChanges;
    public final Optional<Boolean> accessMessaging;
    /**
     * Keys and list items are read as enum constants by the map parser in Parser, so each category
     * maps to its own list of offer features.
     */
    public final Optional<ImmutableMap<OfferCategory, ImmutableList<OfferFeature>>> offerFilter;
    public final Optional<Boolean> supportsPlaybackEnvelope;

    /**
     * Though deprecated, this field is still parsed, compared, hashed and printed like every other
     * field.
     */
    @Deprecated
    public final Optional<ImmutableList<VideoQuality>> videoQualities;

    public final Optional<Boolean> languageProperties;

    /**
     * fromNullable turns a null builder value into Optional.absent() and any other value into a
     * present Optional, so none of these fields is ever null itself.
     */
    private Features(@Nonnull final Builder builder) {
        this.consumptionDetails = Optional.fromNullable(builder.consumptionDetails);
        this.entitlementDetails = Optional.fromNullable(builder.entitlementDetails);
        this.download = Optional.fromNullable(builder.download);
        this.supportsLinearData = Optional.fromNullable(builder.supportsLinearData);
        this.customerBookmark = Optional.fromNullable(builder.customerBookmark);
        this.availabilityChanges = Optional.fromNullable(builder.availabilityChanges);
        this.accessMessaging = Optional.fromNullable(builder.accessMessaging);
        this.offerFilter = Optional.fromNullable(builder.offerFilter);
        this.supportsPlaybackEnvelope = Optional.fromNullable(builder.supportsPlaybackEnvelope);
        this.videoQualities = Optional.fromNullable(builder.videoQualities);
        this.languageProperties = Optional.fromNullable(builder.languageProperties);
    }

    /**
     * Compares the Optional wrappers field by field, so two absent values match but a present
     * false does not match an absent one.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Features)) {
            return false;
        }
        final Features target = (Features)obj;
        return Objects.equal(consumptionDetails, target.consumptionDetails) &&

                Objects.equal(entitlementDetails, target.entitlementDetails) &&

                Objects.equal(download, target.download) &&

                Objects.equal(supportsLinearData, target.supportsLinearData) &&

                Objects.equal(customerBookmark, target.customerBookmark) &&

                Objects.equal(availabilityChanges, target.availabilityChanges) &&

                Objects.equal(accessMessaging, target.accessMessaging) &&

                Objects.equal(offerFilter, target.offerFilter) &&

                Objects.equal(supportsPlaybackEnvelope, target.supportsPlaybackEnvelope) &&

                Objects.equal(videoQualities, target.videoQualities) &&

                Objects.equal(languageProperties, target.languageProperties);
    }

    /**
     * Uses exactly the fields that equals compares, which keeps equal objects at equal hashes; a
     * new field has to be added to both.
     */
    public int hashCode() {
        return Objects.hashCode(consumptionDetails, entitlementDetails, download, supportsLinearData, customerBookmark, availabilityChanges, accessMessaging, offerFilter, supportsPlaybackEnvelope, videoQualities, languageProperties);
    }

    /**
     * Absent fields print as Optional.absent() rather than being left out.
     */
    public String toString() {
        return MoreObjects.toStringHelper(this)

                .add("consumptionDetails", consumptionDetails)

                .add("entitlementDetails", entitlementDetails)

                .add("download", download)

                .add("supportsLinearData", supportsLinearData)

                .add("customerBookmark", customerBookmark)

                .add("availabilityChanges", availabilityChanges)

                .add("accessMessaging", accessMessaging)

                .add("offerFilter", offerFilter)

                .add("supportsPlaybackEnvelope", supportsPlaybackEnvelope)

                .add("videoQualities", videoQualities)

                .add("languageProperties", languageProperties).toString();
    }

    /**
     * The three value parsers are built once per Parser instance and reused by every call, for
     * every key of their type.
     */
    public static class Parser extends JacksonJsonParserBase<Features> {

        private final ListParser<VideoQuality> mVideoQualityListParser = ListParser.newParser(EnumParser.newParser(VideoQuality.class));
        private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        /**
         * Parses a JSON object whose keys are OfferCategory names, each value being an array of
         * OfferFeature names.
         */
        private final MapParser<OfferCategory, ImmutableList<OfferFeature>> mOfferCategoryToOfferFeatureListMapParser = MapParser.newParser(EnumParser.newParser(OfferCategory.class), ListParser.newParser(EnumParser.newParser(OfferFeature.class)));

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public Features parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // The trace is ended in the finally block, so it closes even when parseInternal
            // throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("Features:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public Features parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("Features:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private Features parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // The root check runs before the builder is created, so no field is read from a root
            // that fails it.
            JsonParsingUtils.throwIfNotObject(rootNode, "Features");

            final Features.Builder builder = new Features.Builder();
            // Fields are visited in the order the node yields their names; keys outside the switch
            // below fall to default and are ignored.
            final Iterator<String> allFieldNames = rootNode.fieldNames();
            while (allFieldNames.hasNext()) {
                final String fieldName = allFieldNames.next();
                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    // A JSON null stores null, so the field ends absent, the same result as a
                    // missing key. For example, {"download": true, "offerFilter": null} yields
                    // download = Optional.of(true) and every other field, offerFilter included,
                    // absent.
                    switch(fieldName) {
                        case "consumptionDetails":
                            builder.consumptionDetails = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "entitlementDetails":
                            builder.entitlementDetails = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "download":
                            builder.download = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "supportsLinearData":
                            builder.supportsLinearData = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "customerBookmark":
                            builder.customerBookmark = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "availabilityChanges":
                            builder.availabilityChanges = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "accessMessaging":
                            builder.accessMessaging = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "offerFilter":
                            builder.offerFilter = fieldValue.isNull() ? null : mOfferCategoryToOfferFeatureListMapParser.parse(fieldValue);
                            break;
                        case "supportsPlaybackEnvelope":
                            builder.supportsPlaybackEnvelope = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "videoQualities":
                            builder.videoQualities = fieldValue.isNull() ? null : mVideoQualityListParser.parse(fieldValue);
                            break;
                        case "languageProperties":
                            builder.languageProperties = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Features so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Keys the input never named stay null in the builder and become absent here.
            return builder.build();
        }

        @Nonnull
        private Features parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Features.Builder builder = new Features.Builder();

            // Precondition: the caller must leave the parser on the START_OBJECT token of this
            // object, not before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken jsonToken;
            String fieldName;
            // Each pass reads one token; the loop ends at the first token that isInsideObject
            // rejects.
            while (true) {
                jsonToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }
                switch (jsonToken) {
                    case FIELD_NAME:
                        fieldName = jsonParser.getCurrentName();
                        // After this step the parser sits on the value, whose token type is kept
                        // so that a JSON null can be caught before any value parser runs.
                        jsonParser.nextToken();  // field value should be next
                        final JsonToken fieldValue = jsonParser.getCurrentToken();
                        try {
                            // A key that repeats overwrites the earlier value, but if the later
                            // value fails to parse, the earlier one stays because the assignment
                            // never runs. For the next pass to reach the following key, each value
                            // parser must leave the stream on the last token of its value.
                            switch(fieldName) {
                                case "consumptionDetails":
                                    builder.consumptionDetails = fieldValue == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                                    break;
                                case "entitlementDetails":
                                    builder.entitlementDetails = fieldValue == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                                    break;
                                case "download":
                                    builder.download = fieldValue == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                                    break;
                                case "supportsLinearData":
                                    builder.supportsLinearData = fieldValue == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                                    break;
                                case "customerBookmark":
                                    builder.customerBookmark = fieldValue == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                                    break;
                                case "availabilityChanges":
                                    builder.availabilityChanges = fieldValue == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                                    break;
                                case "accessMessaging":
                                    builder.accessMessaging = fieldValue == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                                    break;
                                case "offerFilter":
                                    builder.offerFilter = fieldValue == JsonToken.VALUE_NULL ? null : mOfferCategoryToOfferFeatureListMapParser.parse(jsonParser);
                                    break;
                                case "supportsPlaybackEnvelope":
                                    builder.supportsPlaybackEnvelope = fieldValue == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                                    break;
                                case "videoQualities":
                                    builder.videoQualities = fieldValue == JsonToken.VALUE_NULL ? null : mVideoQualityListParser.parse(jsonParser);
                                    break;
                                case "languageProperties":
                                    builder.languageProperties = fieldValue == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                                    break;
                                // skipChildren moves past a nested object or array to its closing
                                // token and leaves a scalar where it is, so the next nextToken
                                // reaches the following key.
                                default:
                                    // unknown field: skip over its value
                                    jsonParser.skipChildren();
                                    break;
                            }
                        } catch (JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Features so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    // Tokens inside the object other than field names are passed over, and the
                    // loop reads the next one.
                    default:
                        continue;
                }
            }

            // As with the tree parser, fields never seen or given as null come out absent.
            return builder.build();
        }
    }

    /**
     * Builder class for Features.
     */
    public static class Builder {
        /**
         * Fields are public and mutable, with null meaning unset; a caller may set any subset
         * before calling build.
         */
        public Boolean consumptionDetails;
        public Boolean entitlementDetails;
        public Boolean download;
        public Boolean supportsLinearData;
        public Boolean customerBookmark;
        public Boolean availabilityChanges;
        public Boolean accessMessaging;
        public ImmutableMap<OfferCategory, ImmutableList<OfferFeature>> offerFilter;
        public Boolean supportsPlaybackEnvelope;

        @Deprecated
        public ImmutableList<VideoQuality> videoQualities;

        public Boolean languageProperties;

        /**
         * Copies the current values into a new Features, so later changes to this builder do not
         * alter instances already built, and the same builder can build again.
         */
        @Nonnull
        public Features build() {
            return new Features(this);
        }
    }
}
