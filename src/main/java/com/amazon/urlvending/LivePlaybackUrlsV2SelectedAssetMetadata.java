/*
 * Holds one selected asset's properties, each stored as an Optional enum value: frameRate,
 * thumbnailRepresentation, codec, assetVideoDefinition, dynamicRangeFormat, streamingTechnology
 * and videoResolution. It reads them from JSON either as a JsonNode tree or as a JsonParser token
 * stream. LivePlaybackUrlsV2ResponseMetadataAssets.Parser wraps this Parser in a ListParser to
 * read its selectedAssets array. Both parse paths fill a Builder key by key through one EnumParser
 * per enum type, and build() turns each null slot into an absent Optional. A key whose parser
 * throws JsonContractException is logged and left unset while the remaining keys continue.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.urlvending.types.Encode;
import com.amazon.urlvending.types.FrameRate;
import com.amazon.urlvending.types.HdrFormat;
import com.amazon.urlvending.types.StreamingTechnology;
import com.amazon.urlvending.types.ThumbnailRepresentation;
import com.amazon.urlvending.types.VideoQuality;
import com.amazon.urlvending.types.VideoResolution;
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

public class LivePlaybackUrlsV2SelectedAssetMetadata
{

    /**
     * Like the other six fields, this is absent when its key was missing, was explicitly null, or
     * was rejected by its EnumParser with a JsonContractException.
     */
    public final Optional<FrameRate> frameRate;

    public final Optional<ThumbnailRepresentation> thumbnailRepresentation;

    /**
     * The JSON key is codec, but the value is parsed as an Encode by mEncodeParser.
     */
    public final Optional<Encode> codec;

    /**
     * Read from the assetVideoDefinition key as a VideoQuality, using
     * mVideoQualitySupportedParser.
     */
    public final Optional<VideoQuality> assetVideoDefinition;

    public final Optional<HdrFormat> dynamicRangeFormat;

    public final Optional<StreamingTechnology> streamingTechnology;

    public final Optional<VideoResolution> videoResolution;

    /**
     * Converts each builder slot with Optional.fromNullable, so none of the seven fields ever
     * holds a null reference, even when the builder was left empty.
     */
    private LivePlaybackUrlsV2SelectedAssetMetadata(final Builder builder)
    {
        this.frameRate = Optional.fromNullable(builder.frameRate);
        this.thumbnailRepresentation = Optional.fromNullable(builder.thumbnailRepresentation);
        this.codec = Optional.fromNullable(builder.codec);
        this.assetVideoDefinition = Optional.fromNullable(builder.assetVideoDefinition);
        this.dynamicRangeFormat = Optional.fromNullable(builder.dynamicRangeFormat);
        this.streamingTechnology = Optional.fromNullable(builder.streamingTechnology);
        this.videoResolution = Optional.fromNullable(builder.videoResolution);
    }

    @Override
    public boolean equals(final Object that)
    {
        if (that == this)
        {
            return true;
        }

        if (!(that instanceof LivePlaybackUrlsV2SelectedAssetMetadata))
        {
            return false;
        }

        final LivePlaybackUrlsV2SelectedAssetMetadata thatResponse =
                (LivePlaybackUrlsV2SelectedAssetMetadata) that;
        // Two instances are equal only when all seven Optionals match, each either absent in both
        // or present with the same enum constant. Enum equality is identity, so the same constant
        // is required.
        return Objects.equal(this.frameRate, thatResponse.frameRate)
                && Objects.equal(this.thumbnailRepresentation, thatResponse.thumbnailRepresentation)
                && Objects.equal(this.codec, thatResponse.codec)
                && Objects.equal(this.assetVideoDefinition, thatResponse.assetVideoDefinition)
                && Objects.equal(this.dynamicRangeFormat, thatResponse.dynamicRangeFormat)
                && Objects.equal(this.streamingTechnology, thatResponse.streamingTechnology)
                && Objects.equal(this.videoResolution, thatResponse.videoResolution);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same seven fields that equals compares, keeping hashCode consistent with
        // equals.
        return Objects.hashCode(this.frameRate, this.thumbnailRepresentation, this.codec, this.assetVideoDefinition,
                this.dynamicRangeFormat, this.streamingTechnology, this.videoResolution);
    }

    @Nonnull
    @Override
    public String toString()
    {
        // Every field is printed, absent ones included, because the Optionals themselves are never
        // null and so are not dropped by the helper.
        return MoreObjects.toStringHelper(this)
                .add("frameRate", this.frameRate)
                .add("thumbnailRepresentation", this.thumbnailRepresentation)
                .add("codec", this.codec)
                .add("assetVideoDefinition", this.assetVideoDefinition)
                .add("dynamicRangeFormat", this.dynamicRangeFormat)
                .add("streamingTechnology", this.streamingTechnology)
                .add("videoResolution", this.videoResolution)
                .toString();
    }

    /**
     * Builder used to create an immutable LivePlaybackUrlsV2SelectedAssetMetadata.
     */
    public static class Builder
    {
        /**
         * Public, mutable slots that the parser writes directly. Any slot still null when build()
         * runs becomes an absent Optional.
         */
        public FrameRate frameRate;
        public ThumbnailRepresentation thumbnailRepresentation;
        public Encode codec;
        public VideoQuality assetVideoDefinition;
        public HdrFormat dynamicRangeFormat;
        public StreamingTechnology streamingTechnology;
        public VideoResolution videoResolution;

        /**
         * May be called more than once. Each call captures the builder's current values into a new
         * object, and later builder changes do not reach objects already built.
         */
        public LivePlaybackUrlsV2SelectedAssetMetadata build()
        {
            return new LivePlaybackUrlsV2SelectedAssetMetadata(this);
        }
    }

    /**
     * Parses an LivePlaybackUrlsV2SelectedAssetMetadata object.
     */
    public static class Parser extends JacksonJsonParserBase<LivePlaybackUrlsV2SelectedAssetMetadata>
    {
        /**
         * One EnumParser per enum type is created in field initializers when the Parser is
         * constructed. All of them are reused by every parse call on this Parser instance.
         */
        private final EnumParser<HdrFormat> mHdrFormatParser = EnumParser.newParser(HdrFormat.class);
        private final EnumParser<VideoResolution> mVideoResolutionParser = EnumParser
                .newParser(VideoResolution.class);
        private final EnumParser<FrameRate> mFrameRateParser = EnumParser.newParser(FrameRate.class);
        private final EnumParser<ThumbnailRepresentation> mThumbnailRepresentationParser = EnumParser
                .newParser(ThumbnailRepresentation.class);
        private final EnumParser<Encode> mEncodeParser = EnumParser.newParser(Encode.class);
        private final EnumParser<StreamingTechnology> mStreamingTechnologyParser = EnumParser
                .newParser(StreamingTechnology.class);
        private final EnumParser<VideoQuality> mVideoQualitySupportedParser = EnumParser
                .newParser(VideoQuality.class);

        /**
         * Constructs a new Parser.
         * 
         * @param mapper The ObjectMapper to use.
         */
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            // The field initializers above run right after super(mapper) returns. Nothing else in
            // this class depends on the mapper.
            super(mapper);
        }

        @Nonnull
        @Override
        public LivePlaybackUrlsV2SelectedAssetMetadata parse(@Nonnull final JsonNode startNode)
                throws IOException, JsonContractException
        {
            // Tree-mode entry point. The trace is ended in finally, so it closes even when
            // parseInternal throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object t = proxy.beginTrace("LivePlaybackUrlsV2SelectedAssetMetadata:ParseTree");
            try
            {
                return parseInternal(startNode);
            }
            finally
            {
                proxy.endTrace(t);
            }
        }

        @Nonnull
        @Override
        public LivePlaybackUrlsV2SelectedAssetMetadata parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException
        {
            // Streaming entry point, with the same trace handling as the tree overload under its
            // own trace name.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object t = proxy.beginTrace("LivePlaybackUrlsV2SelectedAssetMetadata:Parse");
            try
            {
                return parseInternal(jp);
            }
            finally
            {
                proxy.endTrace(t);
            }
        }

        @Nonnull
        private LivePlaybackUrlsV2SelectedAssetMetadata parseInternal(@Nonnull final JsonNode startNode)
                throws IOException, JsonContractException
        {
            // Make sure our start node is a readable object.
            JsonParsingUtils.throwIfNotObject(startNode, "LivePlaybackUrlsV2SelectedAssetMetadata");

            // Iterate over all the fields in the start node, populating our
            // Builder with the relevant fields.
            final Builder builder = new Builder();
            // Keys other than the seven known ones fall to the default case and are ignored. No
            // skipping is needed because each value is already a node in the tree.
            final Iterator<String> it = startNode.fieldNames();
            while (it.hasNext())
            {
                final String name = it.next();
                final JsonNode node = startNode.get(name);
                try
                {
                    switch (name)
                    {
                        case "frameRate":
                            // Example: {"frameRate":null,"codec":<value>} sets frameRate to null
                            // without calling mFrameRateParser, so it is absent after build().
                            // codec gets whatever mEncodeParser returns for that node, and every
                            // other field stays absent because its key is missing.
                            builder.frameRate = (!node.isNull() ? this.mFrameRateParser.parse(node) : null);
                            break;
                        case "thumbnailRepresentation":
                            builder.thumbnailRepresentation = (!node.isNull() ? this.mThumbnailRepresentationParser.parse(node) : null);
                            break;
                        case "codec":
                            builder.codec = (!node.isNull() ? this.mEncodeParser.parse(node) : null);
                            break;
                        case "assetVideoDefinition":
                            builder.assetVideoDefinition = (!node.isNull() ? this.mVideoQualitySupportedParser.parse(node) : null);
                            break;
                        case "dynamicRangeFormat":
                            builder.dynamicRangeFormat = (!node.isNull() ? this.mHdrFormatParser.parse(node) : null);
                            break;
                        case "streamingTechnology":
                            builder.streamingTechnology = (!node.isNull() ? this.mStreamingTechnologyParser.parse(node) : null);
                            break;
                        case "videoResolution":
                            builder.videoResolution = (!node.isNull() ? this.mVideoResolutionParser.parse(node) : null);
                            break;
                        default:
                            break;
                    }
                }
                catch (final JsonContractException e)
                {
                    // Only a JsonContractException from one enum parser is caught. It is reported
                    // with the failing key's name and the loop moves on, so one bad value loses
                    // only that field. IOException and other exceptions propagate.
                    final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
                    servicetypesProxy.exception(
                            e,
                            name
                                    + " failed to parse when parsing LivePlaybackUrlsV2SelectedAssetMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returned even when no known key was present, in which case all seven Optionals are
            // absent.
            return builder.build();
        }

        @Nonnull
        private LivePlaybackUrlsV2SelectedAssetMetadata parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // Requires the current token to be START_OBJECT. The check sits outside the per-field
            // try, so whatever it throws reaches the caller instead of being logged.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Advances one token per pass while JsonValidator.isInsideObject accepts it. Tokens
            // other than FIELD_NAME are passed over, so only key/value pairs drive the switch.
            while (JsonValidator.isInsideObject(jp.nextToken()))
            {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME)
                {
                    continue;
                }
                final String name = jp.getCurrentName();
                // Steps onto the value, so t is the value's first token. The null test below uses
                // t, and each enum parser reads the value from this position.
                jp.nextToken();
                final JsonToken t = jp.getCurrentToken();
                try
                {
                    switch (name)
                    {
                        case "frameRate":
                            // A repeated key is parsed again here, and its later value, or null,
                            // replaces the earlier one in the builder.
                            builder.frameRate = (t != JsonToken.VALUE_NULL ? this.mFrameRateParser.parse(jp) : null);
                            break;
                        case "thumbnailRepresentation":
                            builder.thumbnailRepresentation = (t != JsonToken.VALUE_NULL ? this.mThumbnailRepresentationParser.parse(jp) : null);
                            break;
                        case "codec":
                            builder.codec = (t != JsonToken.VALUE_NULL ? this.mEncodeParser.parse(jp) : null);
                            break;
                        case "assetVideoDefinition":
                            builder.assetVideoDefinition = (t != JsonToken.VALUE_NULL ? this.mVideoQualitySupportedParser.parse(jp) : null);
                            break;
                        case "dynamicRangeFormat":
                            builder.dynamicRangeFormat = (t != JsonToken.VALUE_NULL ? this.mHdrFormatParser.parse(jp) : null);
                            break;
                        case "streamingTechnology":
                            builder.streamingTechnology = (t != JsonToken.VALUE_NULL ? this.mStreamingTechnologyParser.parse(jp) : null);
                            break;
                        case "videoResolution":
                            builder.videoResolution = (t != JsonToken.VALUE_NULL ? this.mVideoResolutionParser.parse(jp) : null);
                            break;
                        default:
                            // An unknown key's value must be consumed before the loop calls
                            // nextToken again. skipChildren moves past a nested object or array to
                            // its closing token and leaves a scalar in place, since that single
                            // token is the whole value.
                            jp.skipChildren();
                            break;
                    }
                }
                catch (final JsonContractException e)
                {
                    // Logs the failing key and keeps going. Any value set by an earlier occurrence
                    // of the same key stays in the builder.
                    final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
                    servicetypesProxy.exception(
                            e,
                            name
                                    + " failed to parse when parsing LivePlaybackUrlsV2SelectedAssetMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Builds from whatever fields were read, so partial input yields partial metadata
            // rather than an exception.
            return builder.build();
        }
    }
}
