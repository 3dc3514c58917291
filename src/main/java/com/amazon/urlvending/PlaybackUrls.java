/*
 * Holds an immutable bundle of playback URL data and parses it from JSON: two cache keys, a
 * default audio track id, URL sets keyed by string, a default URL set id, a virtual product
 * placement and an audio track list. Parser fills a mutable Builder field by field, from either a
 * JsonNode tree or a streaming JsonParser. Builder.build then wraps each value with
 * Optional.fromNullable, so a missing field and an explicit JSON null both end up absent. A field
 * that throws JsonContractException is reported through ServiceTypesProxy and left unset while
 * parsing goes on, whereas an IOException stops the whole parse.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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

public class PlaybackUrls {

    public final Optional<String> cacheKey;

    public final Optional<String> defaultAudioTrackId;

    public final Optional<String> auxCacheKey;

    /**
     * Keyed by the JSON object's own keys, read with the shared StringParser; each value comes
     * from a PlaybackUrlSet.Parser.
     */
    public final Optional<ImmutableMap<String, PlaybackUrlSet>> urlSets;

    public final Optional<String> defaultUrlSetId;

    public final Optional<VirtualProductPlacement> virtualProductPlacement;

    public final Optional<ImmutableList<AudioTrackMetadata>> audioTracks;

    /**
     * Reads each builder field once, so later assignments to the Builder do not reach an instance
     * already built, though the map and list themselves are shared by reference.
     */
    private PlaybackUrls(@Nonnull final Builder builder) {
        this.cacheKey = Optional.fromNullable(builder.cacheKey);
        this.defaultAudioTrackId = Optional.fromNullable(builder.defaultAudioTrackId);
        this.auxCacheKey = Optional.fromNullable(builder.auxCacheKey);
        this.urlSets = Optional.fromNullable(builder.urlSets);
        this.defaultUrlSetId = Optional.fromNullable(builder.defaultUrlSetId);
        this.virtualProductPlacement = Optional.fromNullable(builder.virtualProductPlacement);
        this.audioTracks = Optional.fromNullable(builder.audioTracks);
    }

    /**
     * Compares all seven Optionals, so an absent field matches only another absent field; because
     * JSON null and an omitted field both become absent, those two inputs give equal objects.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PlaybackUrls)) {
            return false;
        }

        final PlaybackUrls other = (PlaybackUrls) obj;
        return Objects.equal(cacheKey, other.cacheKey)
                && Objects.equal(defaultAudioTrackId, other.defaultAudioTrackId)
                && Objects.equal(auxCacheKey, other.auxCacheKey)
                && Objects.equal(urlSets, other.urlSets)
                && Objects.equal(defaultUrlSetId, other.defaultUrlSetId)
                && Objects.equal(virtualProductPlacement, other.virtualProductPlacement)
                && Objects.equal(audioTracks, other.audioTracks);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal instances always share a hash
     * code.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(cacheKey, defaultAudioTrackId, auxCacheKey, urlSets, defaultUrlSetId, virtualProductPlacement, audioTracks);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cacheKey", cacheKey)
                .add("defaultAudioTrackId", defaultAudioTrackId)
                .add("auxCacheKey", auxCacheKey)
                .add("urlSets", urlSets)
                .add("defaultUrlSetId", defaultUrlSetId)
                .add("virtualProductPlacement", virtualProductPlacement)
                .add("audioTracks", audioTracks)
                .toString();
    }

    /**
     * Fields are public and unchecked, and any left null becomes absent. One Builder can be built
     * more than once, each build taking the field values current at that moment.
     */
    public static class Builder {
        public String cacheKey;
        public String defaultAudioTrackId;
        public String auxCacheKey;
        public ImmutableMap<String, PlaybackUrlSet> urlSets;
        public String defaultUrlSetId;
        public VirtualProductPlacement virtualProductPlacement;
        public ImmutableList<AudioTrackMetadata> audioTracks;

        @Nonnull
        public PlaybackUrls build() {
            return new PlaybackUrls(this);
        }
    }

    /**
     * The {@link JacksonJsonParserBase} which is able to build a {@link PlaybackUrls} by
     * parsing the given {@link JsonParser}/{@link JsonNode}.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackUrls>
    {
        private final ListParser<AudioTrackMetadata> mAudioTrackMetadataListParser;
        private final MapParser<String, PlaybackUrlSet> mPlaybackUrlSetMapParser;
        private final VirtualProductPlacement.Parser mVirtualProductPlacementParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Creates each nested parser once from the given ObjectMapper and reuses it for every
         * parse call; all per-call state lives in a local Builder.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mAudioTrackMetadataListParser = ListParser.newParser(new AudioTrackMetadata.Parser(objectMapper));
            mPlaybackUrlSetMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new PlaybackUrlSet.Parser(objectMapper));
            mVirtualProductPlacementParser = new VirtualProductPlacement.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Runs the tree parse inside a trace named PlaybackUrls:ParseTree, and the finally block
         * ends that trace even when parseInternal throws.
         */
        @Override
        @Nonnull
        public PlaybackUrls parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PlaybackUrls:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Same as the tree variant but traced as PlaybackUrls:Parse. The parser must already be
         * positioned on the object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public PlaybackUrls parse(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PlaybackUrls:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private PlaybackUrls parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Checks that the root is an object before any field is read, because the loop below
            // reads fields by name.
            JsonParsingUtils.throwIfNotObject(root, "PlaybackUrls");
            final Builder builder = new Builder();
            // A JsonNode object holds each name once, so each case below runs at most once per
            // parse.
            final Iterator<String> fields = root.fieldNames();
            while (fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode fieldValue = root.get(fieldName);
                
                // Only JsonContractException is handled per field: the failed field stays null in
                // the Builder and the loop moves on, while an IOException propagates and aborts
                // the parse.
                try {
                    switch (fieldName) {
                        case "cacheKey":
                            // An explicit null is turned into null before the sub-parser is
                            // called, so it reaches the Builder exactly like an omitted field.
                            builder.cacheKey = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "defaultAudioTrackId":
                            builder.defaultAudioTrackId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "auxCacheKey":
                            builder.auxCacheKey = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "urlSets":
                            builder.urlSets = fieldValue.isNull() ? null : mPlaybackUrlSetMapParser.parse(fieldValue);
                            break;
                        case "defaultUrlSetId":
                            builder.defaultUrlSetId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "virtualProductPlacement":
                            builder.virtualProductPlacement = fieldValue.isNull() ? null : mVirtualProductPlacementParser.parse(fieldValue);
                            break;
                        case "audioTracks":
                            builder.audioTracks = fieldValue.isNull() ? null : mAudioTrackMetadataListParser.parse(fieldValue);
                            break;
                        default:
                            // Ignore unknown fields.
                            break;
                    }
                } catch (final JsonContractException e) {
                    // This field is malformed; report it and continue parsing the remaining fields.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            fieldName + " failed to parse when parsing PlaybackUrls so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Returns even when every field failed, giving an instance whose Optionals are all
            // absent.
            return builder.build();
        }

        @Nonnull
        private PlaybackUrls parseInternal(@Nonnull final JsonParser parser) throws IOException,
                                JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition for the loop below: the current token must be START_OBJECT, otherwise
            // JsonValidator.checkEqual is handed the mismatch along with the parser.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass reads one token. The object is treated as finished once
            // JsonValidator.isInsideObject rejects a token, and the Builder is then built from
            // whatever fields were gathered.
            while (true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    return builder.build();
                }
                // Any token other than a field name is passed over, so the loop always resumes at
                // the next FIELD_NAME.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // The token is a field name, so get the actual name and then jump to the field
                // value.
                final String parserFieldName = parser.getCurrentName();
                // Steps onto the value, so the VALUE_NULL check sees it directly and each
                // sub-parser starts on the value's first token.
                parser.nextToken();
                final JsonToken parserFieldValue = parser.getCurrentToken();

                try {
                    // A name repeated in the stream is assigned again, so the last value wins. For
                    // example, cacheKey "a" followed by cacheKey "b" leaves "b", but if the second
                    // one fails to parse, "a" stays.
                    switch (parserFieldName) {
                        case "cacheKey":
                            builder.cacheKey = parserFieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "defaultAudioTrackId":
                            builder.defaultAudioTrackId = parserFieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "auxCacheKey":
                            builder.auxCacheKey = parserFieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "urlSets":
                            builder.urlSets = parserFieldValue == JsonToken.VALUE_NULL ? null : mPlaybackUrlSetMapParser.parse(parser);
                            break;
                        case "defaultUrlSetId":
                            builder.defaultUrlSetId = parserFieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "virtualProductPlacement":
                            builder.virtualProductPlacement = parserFieldValue == JsonToken.VALUE_NULL ? null : mVirtualProductPlacementParser.parse(parser);
                            break;
                        case "audioTracks":
                            builder.audioTracks = parserFieldValue == JsonToken.VALUE_NULL ? null : mAudioTrackMetadataListParser.parse(parser);
                            break;
                        default:
                            // Consumes a whole unknown object or array. For a scalar, skipChildren
                            // does nothing and the next nextToken steps past it.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Moves past the rest of the failed value only when the parser currently sits
                    // on START_OBJECT or START_ARRAY; otherwise the position stays wherever the
                    // failing sub-parser left it.
                    parser.skipChildren();
                    // This field is malformed; report it and continue parsing the remaining fields.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            parserFieldName + " failed to parse when parsing PlaybackUrls so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
        }
    }
}
