/*
 * Holds the optional playback details of a consumption and reads them from JSON, either from a
 * tree (JsonNode) or from a streaming JsonParser. Both read paths fill a mutable Builder one key
 * at a time, handing each value to a per-field sub-parser. Builder.build then wraps every value in
 * a Guava Optional, so a field that is null in the builder becomes absent. A field whose
 * sub-parser throws JsonContractException is reported through ServiceTypesProxy and left unset,
 * and parsing goes on with the next key. Each public parse call runs inside a trace that is ended
 * even when parsing throws.
 */
package com.amazon.avtitleactionaggregationservice.model.consumptions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.VideoMaterialType;
import com.amazon.avtitleactionaggregationservice.model.VideoQuality;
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

public class ConsumptionDetails {
    /**
     * Each field is absent when its key was missing, was an explicit JSON null, or failed to
     * parse, and these cases cannot be told apart afterwards.
     */
    public final Optional<String> playbackConsumptionType;
    public final Optional<Bookmark> bookmark;
    public final Optional<Boolean> isLinear;
    public final Optional<String> legacyOfferAsin;
    public final Optional<VideoQuality> videoQuality;
    public final Optional<VideoMaterialType> videoMaterialType;
    public final Optional<String> playbackTitle;
    public final Optional<LinearData> linearData;

    /**
     * Takes the builder's values as they are at build time, so later assignments to the builder do
     * not change this instance, though the referenced objects are shared.
     */
    private ConsumptionDetails(final Builder builder) {
        playbackConsumptionType = Optional.fromNullable(builder.playbackConsumptionType);
        bookmark = Optional.fromNullable(builder.bookmark);
        isLinear = Optional.fromNullable(builder.isLinear);
        legacyOfferAsin = Optional.fromNullable(builder.legacyOfferAsin);
        videoQuality = Optional.fromNullable(builder.videoQuality);
        videoMaterialType = Optional.fromNullable(builder.videoMaterialType);
        playbackTitle = Optional.fromNullable(builder.playbackTitle);
        linearData = Optional.fromNullable(builder.linearData);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ConsumptionDetails)) {
            return false;
        }
        final ConsumptionDetails other = (ConsumptionDetails)o;
        // All eight Optionals must match, so an absent field only equals another absent field;
        // hashCode uses the same eight fields so equal instances hash alike.
        return Objects.equal(this.playbackConsumptionType, other.playbackConsumptionType) && Objects.equal(this.bookmark, other.bookmark) && Objects.equal(this.isLinear, other.isLinear) && Objects.equal(this.legacyOfferAsin, other.legacyOfferAsin) && Objects.equal(this.videoQuality, other.videoQuality) && Objects.equal(this.videoMaterialType, other.videoMaterialType) && Objects.equal(this.playbackTitle, other.playbackTitle) && Objects.equal(this.linearData, other.linearData);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.playbackConsumptionType, this.bookmark, this.isLinear, this.legacyOfferAsin, this.videoQuality, this.videoMaterialType, this.playbackTitle, this.linearData);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("playbackConsumptionType", this.playbackConsumptionType).add("bookmark", this.bookmark).add("isLinear", this.isLinear).add("legacyOfferAsin", this.legacyOfferAsin).add("videoQuality", this.videoQuality).add("videoMaterialType", this.videoMaterialType).add("playbackTitle", this.playbackTitle).add("linearData", this.linearData).toString();
    }

    /**
     * Parsers assign these public fields directly, and any field left null becomes absent; build
     * can be called repeatedly, each call making a new instance from the current values.
     */
    public static class Builder {
        public String playbackConsumptionType;
        public Bookmark bookmark;
        public Boolean isLinear;
        public String legacyOfferAsin;
        public VideoQuality videoQuality;
        public VideoMaterialType videoMaterialType;
        public String playbackTitle;
        public LinearData linearData;

        public ConsumptionDetails build() {
            return new ConsumptionDetails(this);
        }
    }

    /**
     * Sub-parsers are created once per Parser and reused on every call; the string and boolean
     * ones are shared singletons, and the nested Bookmark and LinearData parsers get the same
     * ObjectMapper.
     */
    public static class Parser extends JacksonJsonParserBase<ConsumptionDetails> {
        private final SimpleParsers.StringParser mIdentifierParser;
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final EnumParser<VideoQuality> mVideoQualityParser;
        private final LinearData.Parser mLinearDataParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Bookmark.Parser mBookmarkParser;
        private final EnumParser<VideoMaterialType> mVideoMaterialTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mVideoMaterialTypeParser = EnumParser.newParser(VideoMaterialType.class);
            this.mLinearDataParser = new LinearData.Parser(objectMapper);
            this.mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            this.mBookmarkParser = new Bookmark.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            // playbackTitle is read through this field, which holds the same StringParser instance
            // as mStringParser, so it is parsed exactly like the other string fields.
            this.mIdentifierParser = SimpleParsers.StringParser.INSTANCE;
            this.mVideoQualityParser = EnumParser.newParser(VideoQuality.class);
        }

        @Override
        @Nonnull
        public ConsumptionDetails parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // The token from beginTrace must be handed back to endTrace, and the finally block
            // does that whether parseInternal returns or throws.
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object timingObject = stp.beginTrace("ConsumptionDetails:ParseTree");
            try {
                return this.parseInternal(root);
            } finally {
                stp.endTrace(timingObject);
            }
        }

        @Override
        @Nonnull
        public ConsumptionDetails parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // Uses a different trace name from the tree overload, so streaming and tree parses are
            // timed separately.
            final Object timingObject = stp.beginTrace("ConsumptionDetails:Parse");
            try {
                return this.parseInternal(jp);
            } finally {
                stp.endTrace(timingObject);
            }
        }

        @Nonnull
        private ConsumptionDetails parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "ConsumptionDetails");
            final ConsumptionDetails.Builder builder = new ConsumptionDetails.Builder();
            // Keys not matched by the switch below are ignored, because it has no default branch.
            final Iterator<String> fieldNames = root.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = root.get(fieldName);
                try {
                    switch (fieldName) {
                        case "playbackConsumptionType": {
                            // An explicit JSON null is stored as null, which build turns into
                            // absent, the same result as a missing key; for example {"isLinear":
                            // null} yields isLinear absent.
                            builder.playbackConsumptionType = (fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode));
                            break;
                        }
                        case "bookmark": {
                            builder.bookmark = (fieldNode.isNull() ? null : this.mBookmarkParser.parse(fieldNode));
                            break;
                        }
                        case "isLinear": {
                            builder.isLinear = (fieldNode.isNull() ? null : this.mBooleanParser.parse(fieldNode));
                            break;
                        }
                        case "legacyOfferAsin": {
                            builder.legacyOfferAsin = (fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode));
                            break;
                        }
                        case "videoQuality": {
                            builder.videoQuality = (fieldNode.isNull() ? null : this.mVideoQualityParser.parse(fieldNode));
                            break;
                        }
                        case "videoMaterialType": {
                            builder.videoMaterialType = (fieldNode.isNull() ? null : this.mVideoMaterialTypeParser.parse(fieldNode));
                            break;
                        }
                        case "playbackTitle": {
                            builder.playbackTitle = (fieldNode.isNull() ? null : this.mIdentifierParser.parse(fieldNode));
                            break;
                        }
                        case "linearData": {
                            builder.linearData = (fieldNode.isNull() ? null : this.mLinearDataParser.parse(fieldNode));
                            break;
                        }
                    }
                } catch (JsonContractException jce) {
                    // Only JsonContractException is caught, and only per field: the failing field
                    // stays unset, the remaining keys are still read, and an IOException still
                    // propagates to the caller.
                    ServiceTypesProxy.getInstance().exception(jce, (fieldName + " failed to parse when parsing ConsumptionDetails so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            return builder.build();
        }

        @Nonnull
        private ConsumptionDetails parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ConsumptionDetails.Builder builder = new ConsumptionDetails.Builder();
            // The parser must already sit on the object's START_OBJECT token; checkEqual enforces
            // this before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken current;
            // Each pass reads one token; the loop ends once JsonValidator.isInsideObject reports
            // the token is no longer inside this object, and tokens other than field names are
            // passed over.
            while (JsonValidator.isInsideObject(current = jp.nextToken())) {
                if (current != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Moves from the field name onto the first token of its value, so the sub-parser
                // starts on the value and nextToken holds it for the null check.
                jp.nextToken();
                final JsonToken nextToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "playbackConsumptionType": {
                            // Here a repeated key is read again and overwrites the earlier value,
                            // so {"playbackConsumptionType":"a","playbackConsumptionType":"b"}
                            // ends with "b".
                            builder.playbackConsumptionType = (nextToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jp));
                            break;
                        }
                        case "bookmark": {
                            builder.bookmark = (nextToken == JsonToken.VALUE_NULL ? null : this.mBookmarkParser.parse(jp));
                            break;
                        }
                        case "isLinear": {
                            builder.isLinear = (nextToken == JsonToken.VALUE_NULL ? null : this.mBooleanParser.parse(jp));
                            break;
                        }
                        case "legacyOfferAsin": {
                            builder.legacyOfferAsin = (nextToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jp));
                            break;
                        }
                        case "videoQuality": {
                            builder.videoQuality = (nextToken == JsonToken.VALUE_NULL ? null : this.mVideoQualityParser.parse(jp));
                            break;
                        }
                        case "videoMaterialType": {
                            builder.videoMaterialType = (nextToken == JsonToken.VALUE_NULL ? null : this.mVideoMaterialTypeParser.parse(jp));
                            break;
                        }
                        case "playbackTitle": {
                            builder.playbackTitle = (nextToken == JsonToken.VALUE_NULL ? null : this.mIdentifierParser.parse(jp));
                            break;
                        }
                        case "linearData": {
                            builder.linearData = (nextToken == JsonToken.VALUE_NULL ? null : this.mLinearDataParser.parse(jp));
                            break;
                        }
                        default: {
                            // skipChildren jumps past a whole nested object or array; for a scalar
                            // it does nothing, since the value token was already reached by the
                            // earlier nextToken.
                            jp.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException jce) {
                    // The field keeps whatever the builder held before, so a failed repeat of a
                    // key leaves the earlier good value in place.
                    ServiceTypesProxy.getInstance().exception(jce, (fieldName + " failed to parse when parsing ConsumptionDetails so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            return builder.build();
        }
    }
}
