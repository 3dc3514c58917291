/*
 * Reads the JSON carried as text inside a v4 AdParameters element. parse requires the element and
 * a valid text node and deserializes the text into AdParametersModel using the shared Jackson
 * mapper. It returns the raw JSON string alongside the model's display metadata, actions,
 * templatized tracker, trackers and version. getTemplatizedTracker does a lighter read into the
 * base model, which needs only the "tt" key, and returns null instead of throwing on any problem.
 * Both models map short JSON keys through their JsonCreator constructors and ignore keys they do
 * not declare.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.parser.vast.IvaVastAdParameters;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastAction;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastAdDisplayMetadata;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastTemplatizedTracker;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastTrackers;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.util.DLog;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The low level parser for IVA v4 interactive creative AdParameters.
 */
class IvaV4VastAdParametersParser {
    /**
     * A single mapper from JacksonCache serves both read paths; Jackson's ObjectMapper can be
     * shared for concurrent reads once configured.
     */
    private static final ObjectMapper mObjectMapper = JacksonCache.OBJECT_MAPPER;

    /**
     * Three failure cases, in order: no element gives NO_AD_PARAMETERS, a missing or invalid text
     * node gives INVALID_AD_PARAMETERS, and unreadable JSON gives INVALID_AD_PARAMETERS with the
     * cause attached. impressionId and creativeId are used only to label these errors.
     */
    @Nonnull
    static IvaVastAdParameters parse(@Nullable final ElementNode adParametersElementNode, @Nonnull final String impressionId, @Nullable final String creativeId)
            throws IvaVastException {
        if (adParametersElementNode == null) {
            throw new IvaVastException(IVAErrorCode.NO_AD_PARAMETERS, "NO_AD_PARAMETERS",
                    String.format("No <AdParameters> XML tag found for impressionId: %s and creativeId: %s", impressionId, creativeId), null);
        }

        // The null check on the text node runs first, so isValidTextNode is only ever handed a
        // non-null node here.
        if (adParametersElementNode.getTextNode() == null || !IvaParserUtils.isValidTextNode(adParametersElementNode.getTextNode())) {
            throw new IvaVastException(IVAErrorCode.INVALID_AD_PARAMETERS, "INVALID_AD_PARAMETERS",
                    String.format("Invalid <AdParameters> XML tag found: %s for impressionId: %s and creativeId: %s",
                            IvaParserUtils.stringifyElementNode(adParametersElementNode), impressionId, creativeId), null);
        }

        final String adParametersJsonString = adParametersElementNode.getTextNode().getValue();
        AdParametersModel adParametersModel;
        // JSON that lacks "adm", "act" or "tt" also fails at this point, because the constructor's
        // checkNotNull throws inside Jackson, which wraps exceptions from creator constructors in
        // a mapping exception, a subclass of JsonProcessingException.
        try {
            adParametersModel = mObjectMapper.readValue(adParametersJsonString, AdParametersModel.class);
        } catch (final JsonProcessingException e) {
            DLog.errorf("ad params error " + e.getMessage());
            throw new IvaVastException(IVAErrorCode.INVALID_AD_PARAMETERS, "INVALID_AD_PARAMETERS",
                    String.format("Invalid <AdParameters> XML tag found: %s for impressionId: %s and creativeId: %s",
                            IvaParserUtils.stringifyElementNode(adParametersElementNode), impressionId, creativeId), null, e);
        }

        // The untouched JSON string is kept alongside the parsed parts.
        return new IvaVastAdParameters(adParametersJsonString,
                adParametersModel.getAdDisplayMetadata(),
                adParametersModel.getActions(),
                adParametersModel.getTemplatizedTracker(),
                adParametersModel.getTrackers(),
                adParametersModel.getVersion());
    }

    /**
     * Get the templatized tracker information from the AdParameters
     */
    @Nullable
    public static IvaVastTemplatizedTracker getTemplatizedTracker(@Nullable final ElementNode adParametersElementNode) {

        // Same validity conditions as parse, but every failure, including bad JSON below, is
        // logged and turned into a null result.
        if (adParametersElementNode == null || adParametersElementNode.getTextNode() == null || !IvaParserUtils.isValidTextNode(adParametersElementNode.getTextNode())) {
            DLog.logf("IvaV4VastAdParametersParser.getTemplatizedTracker Uninitialized Ad parameters");
            return null;
        }

        final String adParametersJsonString = adParametersElementNode.getTextNode().getValue();

        try {
            // Only "tt" is required by the base model, so JSON that parse would reject for lacking
            // "adm" or "act" still yields a tracker here.
            AdParametersTemplatizedTrackerModel templatizedTrackerModel = mObjectMapper.readValue(adParametersJsonString, AdParametersTemplatizedTrackerModel.class);
            return templatizedTrackerModel.getTemplatizedTracker();
        } catch (final JsonProcessingException e) {
            DLog.logf("IvaV4VastAdParametersParser.getTemplatizedTracker Failed to read AdParameters JSON: " + e.getMessage());
        }

        return null;
    }

    /**
     * Full v4 AdParameters shape, with keys "adm" for display metadata, "act" for actions, "tt"
     * for the templatized tracker, "t" for trackers and "v" for version. The subclass reuses the
     * base constructor for "tt", so both models enforce the same tracker check.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class AdParametersModel extends AdParametersTemplatizedTrackerModel {
        public static final String ACTIONS_PROPERTY_NAME = "act";
        public static final String AD_DISPLAY_METADATA_PROPERTY_NAME = "adm";
        public static final String TRACKERS_PROPERTY_NAME = "t";
        public static final String VERSION_PROPERTY_NAME = "v";

        private final List<IvaVastAction> mActions;
        private final IvaVastAdDisplayMetadata mAdDisplayMetadata;
        private final IvaVastTrackers mTrackers;
        private final String mVersion;

        @JsonCreator
        public AdParametersModel(
                @JsonProperty(AD_DISPLAY_METADATA_PROPERTY_NAME) @Nonnull IvaVastAdDisplayMetadata adDisplayMetadata,
                @JsonProperty(ACTIONS_PROPERTY_NAME) @Nonnull List<IvaVastAction> actions,
                @JsonProperty(TEMPLATIZED_TRACKER_PROPERTY_NAME) @Nonnull IvaVastTemplatizedTracker templatizedTracker,
                @JsonProperty(TRACKERS_PROPERTY_NAME) @Nonnull Map<String, List<String>> trackers,
                @JsonProperty(VERSION_PROPERTY_NAME) @Nullable String version) {
            super(templatizedTracker);

            mActions = Preconditions.checkNotNull(actions, "actions");
            mAdDisplayMetadata = Preconditions.checkNotNull(adDisplayMetadata, "adDisplayMetadata");
            // The raw map of tracker names to URL lists from "t" is wrapped in IvaVastTrackers
            // when the model is built.
            mTrackers = new IvaVastTrackers(trackers);
            // A missing "v" is stored as the empty string, so getVersion returns "" rather than
            // null.
            if (version != null) {
                mVersion = version;
            } else {
                mVersion = "";
            }
        }

        /**
         * The getters carry the same short keys, so writing a model back out with Jackson uses the
         * names it was read with.
         */
        @JsonProperty(ACTIONS_PROPERTY_NAME)
        public List<IvaVastAction> getActions() {
            return mActions;
        }

        @JsonProperty(AD_DISPLAY_METADATA_PROPERTY_NAME)
        public IvaVastAdDisplayMetadata getAdDisplayMetadata() {
            return mAdDisplayMetadata;
        }

        @JsonProperty(TRACKERS_PROPERTY_NAME)
        public IvaVastTrackers getTrackers() {
            return mTrackers;
        }

        @JsonProperty(VERSION_PROPERTY_NAME)
        public String getVersion() {
            return mVersion;
        }
    }

    /**
     * Minimal model used by getTemplatizedTracker; a missing "tt" makes checkNotNull throw, which
     * Jackson reports as a processing failure.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class AdParametersTemplatizedTrackerModel {
        public static final String TEMPLATIZED_TRACKER_PROPERTY_NAME = "tt";

        private final IvaVastTemplatizedTracker mTemplatizedTracker;

        @JsonCreator
        public AdParametersTemplatizedTrackerModel(@JsonProperty(TEMPLATIZED_TRACKER_PROPERTY_NAME) @Nonnull IvaVastTemplatizedTracker templatizedTracker) {
            mTemplatizedTracker = Preconditions.checkNotNull(templatizedTracker, "templatizedTracker");
        }

        @JsonProperty(TEMPLATIZED_TRACKER_PROPERTY_NAME)
        public IvaVastTemplatizedTracker getTemplatizedTracker() {
            return mTemplatizedTracker;
        }
    }
}
