/*
 * Pulls the impression, bid, creative and ad identifiers out of the "ids" object in the v4
 * AdParameters JSON. When the element is absent, its text is not valid, or the JSON cannot be
 * mapped, it logs a warning and returns an IvaVastIdentifiers built with no values set, instead of
 * throwing. Otherwise the JSON is read into AdParametersModel, whose only field is the nested
 * IdentifiersModel. The four strings are then copied from that model into the builder.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.parser.vast.IvaVastIdentifiers;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.util.DLog;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The low level parser for the IVA v4 identifiers block
 */
class IvaV4VastIdentifiersParser {

    private static final ObjectMapper mObjectMapper = JacksonCache.OBJECT_MAPPER;

    /**
     * Parses the id elements from the AdParameters element.
     */
    @Nonnull
    static IvaVastIdentifiers parse(@Nullable final ElementNode adParametersElementNode) {
        // Presence and text validity are both checked here, so a missing element and an unusable
        // text node give the same default result.
        if (adParametersElementNode == null
                || !IvaParserUtils.isValidTextNode(adParametersElementNode.getTextNode())) {
            DLog.warnf("NO_IDENTIFIERS: No AdParameters provided.");
            return new IvaVastIdentifiers.IvaVastIdentifiersBuilder().build();
        }
        final String adParametersJsonString = IvaParserUtils.getValue(adParametersElementNode);
        AdParametersModel adParametersModel;
        try {
            // JSON without an "ids" object also lands in the catch, because the constructor's null
            // check throws inside Jackson and is wrapped as a mapping exception.
            adParametersModel = mObjectMapper.readValue(adParametersJsonString, AdParametersModel.class);
        } catch (final JsonProcessingException e) {
            DLog.warnf("NO_IDENTIFIERS: Invalid AdParameters provided.");
            return new IvaVastIdentifiers.IvaVastIdentifiersBuilder().build();
        }

        // The model's constructor guarantees a non-null identifiers object at this point.
        IdentifiersModel identifiersModel = adParametersModel.getIdentifiers();
        final String impressionId = identifiersModel.getImpressionId();
        final String bidId = identifiersModel.getBidId();
        final String creativeId = identifiersModel.getCreativeId();
        final String adId = identifiersModel.getAdId();

        // The four values go to the builder exactly as read, and the bid and ad identifiers may be
        // null.
        return new IvaVastIdentifiers.IvaVastIdentifiersBuilder()
                .impressionId(impressionId)
                .bidId(bidId)
                .creativeId(creativeId)
                .adId(adId)
                .build();
    }

    /**
     * Wrapper whose only job is to reach the nested "ids" object; every other top-level key of the
     * AdParameters JSON is ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class AdParametersModel {
        public static final String IDENTIFIERS_PROPERTY_NAME = "ids";

        private final IdentifiersModel mIdentifiersModel;

        @JsonCreator
        public AdParametersModel(@JsonProperty(IDENTIFIERS_PROPERTY_NAME) @Nonnull IdentifiersModel identifiersModel) {
            mIdentifiersModel = Preconditions.checkNotNull(identifiersModel, "identifiersModel");
        }

        @JsonProperty(IDENTIFIERS_PROPERTY_NAME)
        public IdentifiersModel getIdentifiers() {
            return mIdentifiersModel;
        }
    }

    /**
     * Maps the short keys "i", "u", "c" and "a" to impression, bid, creative and ad identifiers;
     * unknown keys inside "ids" are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class IdentifiersModel {
        public static final String IMPRESSION_ID_PROPERTY_NAME = "i";
        public static final String BID_ID_PROPERTY_NAME = "u";
        public static final String CREATIVE_ID_PROPERTY_NAME = "c";
        public static final String AD_ID_PROPERTY_NAME = "a";

        private final String mImpressionId;
        private final String mBidId;
        private final String mCreativeId;
        private final String mAdId;

        /**
         * Unlike the wrapper, this constructor stores its arguments without null checks.
         */
        @JsonCreator
        public IdentifiersModel(@JsonProperty(IMPRESSION_ID_PROPERTY_NAME) final @Nonnull String impressionId,
                                @JsonProperty(BID_ID_PROPERTY_NAME) final @Nullable String bidId,
                                @JsonProperty(CREATIVE_ID_PROPERTY_NAME) final @Nonnull String creativeId,
                                @JsonProperty(AD_ID_PROPERTY_NAME) final @Nullable String adId) {
            mImpressionId = impressionId;
            mBidId = bidId;
            mCreativeId = creativeId;
            mAdId = adId;
        }

        @JsonProperty(IMPRESSION_ID_PROPERTY_NAME)
        public String getImpressionId() {
            return mImpressionId;
        }

        @JsonProperty(BID_ID_PROPERTY_NAME)
        public String getBidId() {
            return mBidId;
        }

        @JsonProperty(CREATIVE_ID_PROPERTY_NAME)
        public String getCreativeId() {
            return mCreativeId;
        }

        @JsonProperty(AD_ID_PROPERTY_NAME)
        public String getAdId() {
            return mAdId;
        }
    }
}
