/*
 * Holds nine optional values read from one JSON object: four strings, an Asset, a map from
 * UrlSetsMapKey to PlaybackUrlSet, and lists of DebStep, SubtitleUrl and AudioTrackMetadata. The
 * Parser builds its nested parsers once in its constructor from the ObjectMapper it is given and
 * routes each known field's value to the matching one, either from a Jackson tree node or from a
 * token stream. Each public parse method wraps the work in a ServiceTypesProxy trace closed in
 * finally, and each parseInternal fills a fresh Builder whose null fields become absent Optionals
 * on build. A field that breaks its contract is reported and left unset, and parsing carries on
 * with the rest.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.UrlSetsMapKey;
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

public class UrlSets {

    /**
     * Staging object the parsers write into field by field; null means not set, and a later write
     * to the same field replaces an earlier one.
     */
    public static class Builder {
        public String defaultAudioTrackId;
        public Asset asset;
        public String fulfillmentSessionId;
        public ImmutableMap<UrlSetsMapKey, PlaybackUrlSet> urlSetsMap;
        public String masterSessionId;
        public ImmutableList<DebStep> debInfo;
        public ImmutableList<SubtitleUrl> subtitleUrls;
        public ImmutableList<AudioTrackMetadata> audioTrackMetadataList;
        /**
         * Held as a plain string; nothing here uses it when urlSetsMap is parsed, because the
         * map's keys always go through the UrlSetsMapKey enum parser.
         */
        public String urlSetsMapKeyType;

        public UrlSets build() {
            return new UrlSets(this);
        }
    }

    public final Optional<String> defaultAudioTrackId;
    public final Optional<Asset> asset;
    public final Optional<String> fulfillmentSessionId;
    public final Optional<ImmutableMap<UrlSetsMapKey, PlaybackUrlSet>> urlSetsMap;
    public final Optional<String> masterSessionId;
    public final Optional<ImmutableList<DebStep>> debInfo;
    public final Optional<ImmutableList<SubtitleUrl>> subtitleUrls;
    public final Optional<ImmutableList<AudioTrackMetadata>> audioTrackMetadataList;
    public final Optional<String> urlSetsMapKeyType;

    /**
     * All nine fields are wrapped, so no public field is ever null; Optional.fromNullable keeps
     * the list and map references as given rather than copying them.
     */
    private UrlSets(Builder builder) {
        this.defaultAudioTrackId = Optional.fromNullable(builder.defaultAudioTrackId);
        this.asset = Optional.fromNullable(builder.asset);
        this.fulfillmentSessionId = Optional.fromNullable(builder.fulfillmentSessionId);
        this.urlSetsMap = Optional.fromNullable(builder.urlSetsMap);
        this.masterSessionId = Optional.fromNullable(builder.masterSessionId);
        this.debInfo = Optional.fromNullable(builder.debInfo);
        this.subtitleUrls = Optional.fromNullable(builder.subtitleUrls);
        this.audioTrackMetadataList = Optional.fromNullable(builder.audioTrackMetadataList);
        this.urlSetsMapKeyType = Optional.fromNullable(builder.urlSetsMapKeyType);
    }

    @Override
	public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UrlSets)) {
            return false;
        }
        final UrlSets other = (UrlSets)obj;
        // Compares all nine Optionals; the Guava immutable list and map compare element by
        // element, so two separately parsed copies of one document are equal whenever the nested
        // types' own equals agree.
        return Objects.equal(this.defaultAudioTrackId, other.defaultAudioTrackId) &&
                Objects.equal(this.asset, other.asset) &&
                Objects.equal(this.fulfillmentSessionId, other.fulfillmentSessionId) &&
                Objects.equal(this.urlSetsMap, other.urlSetsMap) &&
                Objects.equal(this.masterSessionId, other.masterSessionId) &&
                Objects.equal(this.debInfo, other.debInfo) &&
                Objects.equal(this.subtitleUrls, other.subtitleUrls) &&
                Objects.equal(this.audioTrackMetadataList, other.audioTrackMetadataList) &&
                Objects.equal(this.urlSetsMapKeyType, other.urlSetsMapKeyType);
    }

    @Override
	public int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the two consistent; a new
        // field belongs in equals, hashCode and toString alike.
        return Objects.hashCode(this.defaultAudioTrackId, this.asset, this.fulfillmentSessionId, this.urlSetsMap, this.masterSessionId, this.debInfo, this.subtitleUrls, this.audioTrackMetadataList, this.urlSetsMapKeyType);
    }

    @Override
	public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("defaultAudioTrackId", defaultAudioTrackId)
            .add("asset", asset)
            .add("fulfillmentSessionId", fulfillmentSessionId)
            .add("urlSetsMap", urlSetsMap)
            .add("masterSessionId", masterSessionId)
            .add("debInfo", debInfo)
            .add("subtitleUrls", subtitleUrls)
            .add("audioTrackMetadataList", audioTrackMetadataList)
            .add("urlSetsMapKeyType", urlSetsMapKeyType)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<UrlSets> {

        /**
         * Child parsers are built once per Parser instance and reused for every call; each nested
         * object parser receives the ObjectMapper passed to the constructor.
         */
        private final Asset.Parser mAssetParser;
        private final ListParser<DebStep> mDebInfoParser;
        private final ListParser<SubtitleUrl> mSubtitleUrlListParser;
        private final ListParser<AudioTrackMetadata> mAudioTrackMetadataListParser;
        private final MapParser<UrlSetsMapKey, PlaybackUrlSet> mUrlSetsMapParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mAssetParser = new Asset.Parser(objectMapper);
            this.mDebInfoParser = ListParser.newParser(new DebStep.Parser(objectMapper));
            this.mSubtitleUrlListParser = ListParser.newParser(new SubtitleUrl.Parser(objectMapper));
            this.mAudioTrackMetadataListParser = ListParser.newParser(new AudioTrackMetadata.Parser(objectMapper));
            // Pairs an EnumParser over UrlSetsMapKey for the JSON keys with PlaybackUrlSet.Parser
            // for each value; the same instance serves both parse paths.
            this.mUrlSetsMapParser = MapParser.newParser(EnumParser.newParser(UrlSetsMapKey.class), new PlaybackUrlSet.Parser(objectMapper));
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public UrlSets parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The :ParseTree suffix here versus :Parse below separates the two entry points in
            // traces; endTrace runs in finally even when parsing throws.
            final Object traceToken = serviceTypesProxy.beginTrace(UrlSets.class.getSimpleName() + ":ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public UrlSets parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Same trace pattern as the tree entry, so streaming parse time is recorded under its
            // own label.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace(UrlSets.class.getSimpleName() + ":Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private UrlSets parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Checks that the node is a JSON object before its field names are iterated.
            JsonParsingUtils.throwIfNotObject(jsonNode, UrlSets.class.getSimpleName());

            final Builder builderResult = new Builder();

            final Iterator<String> iter = jsonNode.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode fieldJsonNode = jsonNode.get(fieldName);

                try {
                    // Unrecognised keys match no case and are dropped. For every known key a JSON
                    // null is caught before the sub-parser runs and stored as null, so "asset":
                    // null gives an absent asset rather than a reported failure.
                    switch (fieldName) {
                        case "defaultAudioTrackId":
                            builderResult.defaultAudioTrackId = fieldJsonNode.isNull() ? null : mStringParser.parse(fieldJsonNode);
                            break;
                        case "asset":
                            builderResult.asset = fieldJsonNode.isNull() ? null : mAssetParser.parse(fieldJsonNode);
                            break;
                        case "fulfillmentSessionId":
                            builderResult.fulfillmentSessionId = fieldJsonNode.isNull() ? null : mStringParser.parse(fieldJsonNode);
                            break;
                        case "urlSetsMap":
                            // If the map parser throws JsonContractException, the whole map is
                            // left unset, not just the offending entry, because the catch below
                            // skips the assignment.
                            builderResult.urlSetsMap = fieldJsonNode.isNull() ? null : mUrlSetsMapParser.parse(fieldJsonNode);
                            break;
                        case "masterSessionId":
                            builderResult.masterSessionId = fieldJsonNode.isNull() ? null : mStringParser.parse(fieldJsonNode);
                            break;
                        case "debInfo":
                            builderResult.debInfo = fieldJsonNode.isNull() ? null : mDebInfoParser.parse(fieldJsonNode);
                            break;
                        case "subtitleUrls":
                            builderResult.subtitleUrls = fieldJsonNode.isNull() ? null : mSubtitleUrlListParser.parse(fieldJsonNode);
                            break;
                        case "audioTrackMetadataList":
                            builderResult.audioTrackMetadataList = fieldJsonNode.isNull() ? null : mAudioTrackMetadataListParser.parse(fieldJsonNode);
                            break;
                        case "urlSetsMapKeyType":
                            builderResult.urlSetsMapKeyType = fieldJsonNode.isNull() ? null : mStringParser.parse(fieldJsonNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // We failed to parse a field, but we can recover by continuing to parse the rest of the fields
                    ServiceTypesProxy
                            .getInstance()
                            .exception(e, (fieldName + " failed to parse when parsing " + UrlSets.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            // Inside the loop only exceptions other than JsonContractException escape; otherwise a
            // result is returned, with every failed or missing field absent.
            return builderResult.build();
        }

        @Nonnull
        private UrlSets parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builderResult = new Builder();

            // Precondition: the parser must already be on this object's START_OBJECT token; a
            // caller that has not advanced onto it fails here.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Each turn pulls one token; only FIELD_NAME is handled, and any other token that
            // isInsideObject accepts falls through without action.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                switch (token) {
                    case FIELD_NAME:
                        final String currentFieldName = parser.getCurrentName();
                        // Moves from the key onto its value token, which the null check reads and
                        // from which each sub-parser starts.
                        parser.nextToken();
                        final JsonToken currentToken = parser.getCurrentToken();
                        try {
                            // A repeated key overwrites the earlier value: if the parser accepts
                            // duplicates, {"masterSessionId":"a","masterSessionId":null} ends with
                            // masterSessionId absent.
                            switch (currentFieldName) {
                                case "defaultAudioTrackId":
                                    builderResult.defaultAudioTrackId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                    break;
                                case "asset":
                                    builderResult.asset = currentToken == JsonToken.VALUE_NULL ? null : mAssetParser.parse(parser);
                                    break;
                                case "fulfillmentSessionId":
                                    builderResult.fulfillmentSessionId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                    break;
                                case "urlSetsMap":
                                    // In the streaming path a null map value is recognised by its
                                    // VALUE_NULL token, matching the tree path's isNull check, so
                                    // both paths treat null the same way.
                                    builderResult.urlSetsMap = currentToken == JsonToken.VALUE_NULL ? null : mUrlSetsMapParser.parse(parser);
                                    break;
                                case "masterSessionId":
                                    builderResult.masterSessionId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                    break;
                                case "debInfo":
                                    builderResult.debInfo = currentToken == JsonToken.VALUE_NULL ? null : mDebInfoParser.parse(parser);
                                    break;
                                case "subtitleUrls":
                                    builderResult.subtitleUrls = currentToken == JsonToken.VALUE_NULL ? null : mSubtitleUrlListParser.parse(parser);
                                    break;
                                case "audioTrackMetadataList":
                                    builderResult.audioTrackMetadataList = currentToken == JsonToken.VALUE_NULL ? null : mAudioTrackMetadataListParser.parse(parser);
                                    break;
                                case "urlSetsMapKeyType":
                                    builderResult.urlSetsMapKeyType = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                    break;
                                default:
                                    // Unknown key: an object or array value is skipped to its
                                    // matching end token so its inner keys are not taken as fields
                                    // of this object; a scalar value needs no skipping.
                                    parser.skipChildren();
                            }
                        } catch (final JsonContractException e) {
                            // When the failed value's object or array start is still the current
                            // token, this moves past its contents so the loop resumes with this
                            // object's next field.
                            parser.skipChildren();
                            // We failed to parse a field, but we can recover by continuing to parse the rest of the fields
                            ServiceTypesProxy
                                    .getInstance()
                                    .exception(e, (currentFieldName + " failed to parse when parsing " + UrlSets.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing."));
                        }
                        break;
                }
            }
            // The result is built from whatever fields were read; a stream with only unknown or
            // failed fields yields an instance with every value absent.
            return builderResult.build();
        }
    }
}
