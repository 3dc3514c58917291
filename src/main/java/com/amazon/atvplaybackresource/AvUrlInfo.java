/*
 * Describes one audio/video URL entry: a cache key, bitrate, URL and origin as Optional strings,
 * plus audio and video quality as Optional enums. The nested Parser reads it from a Jackson tree
 * node or a streaming JsonParser. It routes each known field name to a string or enum parser,
 * stores the result in a mutable Builder and finishes with build. Unknown names are skipped. A
 * field whose value breaks its contract is reported and left absent, so one bad field never
 * discards the whole entry.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atvplaybackdevice.types.AudioQuality;
import com.amazon.atvplaybackdevice.types.VideoQuality;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

public class AvUrlInfo
{
    public final Optional<String> cacheKey;

    public final Optional<AudioQuality> audioQuality;

    public final Optional<String> bitrate;

    public final Optional<String> url;

    public final Optional<String> origin;

    public final Optional<VideoQuality> videoQuality;

    /*
     * Internal Constructor
     */
    private AvUrlInfo(@Nonnull final Builder builder) {
        // Each null builder field, whether from a missing key, a JSON null or a failed parse,
        // becomes Optional.absent().
        cacheKey = Optional.fromNullable(builder.cacheKey);
        audioQuality = Optional.fromNullable(builder.audioQuality);
        bitrate = Optional.fromNullable(builder.bitrate);
        url = Optional.fromNullable(builder.url);
        origin = Optional.fromNullable(builder.origin);
        videoQuality = Optional.fromNullable(builder.videoQuality);
    }

    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof AvUrlInfo)) {
            return false;
        }

        final AvUrlInfo rhs = (AvUrlInfo) obj;
        // Equality covers all six fields; enum values compare by identity inside the Optionals,
        // and absent equals absent.
        return (Objects.equal(cacheKey, rhs.cacheKey) &&
                Objects.equal(audioQuality, rhs.audioQuality) &&
                Objects.equal(bitrate, rhs.bitrate) &&
                Objects.equal(url, rhs.url) &&
                Objects.equal(origin, rhs.origin) &&
                Objects.equal(videoQuality, rhs.videoQuality));
    }

    public int hashCode() {
        // Hashes the same six fields equals compares, so equal entries land in the same hash
        // bucket.
        return Objects.hashCode(cacheKey,
                audioQuality,
                bitrate,
                url,
                origin,
                videoQuality);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cacheKey", cacheKey)
                .add("audioQuality", audioQuality)
                .add("bitrate", bitrate)
                .add("url", url)
                .add("origin", origin)
                .add("videoQuality", videoQuality)
                .toString();
    }

    /**
     * Fields are public so the parser can assign them directly; build does not clear them, so a
     * reused builder keeps the earlier values.
     */
    public static class Builder {
        public String cacheKey;

        public AudioQuality audioQuality;

        /**
         * Bitrate is kept as the raw string; no numeric conversion happens at this level.
         */
        public String bitrate;

        public String url;

        public String origin;

        public VideoQuality videoQuality;

        public AvUrlInfo build() {
            return new AvUrlInfo(this);
        }

    }

    public static class Parser extends JacksonJsonParserBase<AvUrlInfo>
    {
        /**
         * The two enum parsers are built once per Parser from their enum classes; how they treat
         * an unrecognised string is up to EnumParser, but if it throws JsonContractException the
         * field is logged and left absent.
         */
        private final EnumParser<VideoQuality> mvideoQualityParser;

        private final SimpleParsers.StringParser mcacheKeyIDParser;

        private final SimpleParsers.StringParser mbitrateParser;

        private final SimpleParsers.StringParser murlParser;

        private final SimpleParsers.StringParser mstringTargetParser;

        private final EnumParser<AudioQuality> maudioQualityParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mvideoQualityParser = EnumParser.newParser(VideoQuality.class);
            // These four StringParser fields all hold the same singleton, so the separate names
            // only label which field each one serves.
            mcacheKeyIDParser = SimpleParsers.StringParser.INSTANCE;
            mbitrateParser = SimpleParsers.StringParser.INSTANCE;
            murlParser = SimpleParsers.StringParser.INSTANCE;
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
            maudioQualityParser = EnumParser.newParser(AudioQuality.class);
        }

        @Override
        @Nonnull
        public AvUrlInfo parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object context = proxy.beginTrace("AvUrlInfo:ParseTree");

            // Closing the trace in finally pairs every beginTrace with an endTrace, including when
            // parsing throws.
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(context);
            }
        }

        @Override
        @Nonnull
        public AvUrlInfo parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object context = proxy.beginTrace("AvUrlInfo:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(context);
            }
        }

        @Nonnull
        private AvUrlInfo parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {

            // Fails fast if the node is not an object; per-field problems are handled inside the
            // loop instead.
            JsonParsingUtils.throwIfNotObject(jsonNode, "AvUrlInfo");
            Builder builder = new Builder();

            for(Iterator<String> it = jsonNode.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);

                try {
                    // Names without a case drop through the switch and are ignored. A JSON null
                    // yields null in the builder and so an absent field.
                    switch(fieldName) {
                        case "videoQuality":
                            // For example, {"videoQuality": null} leaves videoQuality absent
                            // without calling the enum parser.
                            builder.videoQuality = fieldValue.isNull() ? null : mvideoQualityParser.parse(fieldValue);
                            break;
                        case "cacheKey":
                            builder.cacheKey = fieldValue.isNull() ? null : mcacheKeyIDParser.parse(fieldValue);
                            break;
                        case "bitrate":
                            builder.bitrate = fieldValue.isNull() ? null : mbitrateParser.parse(fieldValue);
                            break;
                        case "url":
                            builder.url = fieldValue.isNull() ? null : murlParser.parse(fieldValue);
                            break;
                        case "origin":
                            builder.origin = fieldValue.isNull() ? null : mstringTargetParser.parse(fieldValue);
                            break;
                        case "audioQuality":
                            builder.audioQuality = fieldValue.isNull() ? null : maudioQualityParser.parse(fieldValue);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Reports the failure and goes on to the next name. The failing field keeps
                    // whatever it held, null unless set before, so for example a bad audioQuality
                    // still yields an entry with its url.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when " +
                            "parsing AvUrlInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private AvUrlInfo parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            // The caller must leave the parser on the START_OBJECT that opens this entry;
            // otherwise the check fails before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Runs until the token that closes this object; the nextToken at the head of each pass
            // moves past the value just consumed.
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    jsonParser.nextToken(); // move past the field name to the value
                    final JsonToken fieldToken = jsonParser.getCurrentToken();

                    try {
                        switch(fieldName) {
                            case "videoQuality":
                                // continue goes back to the for loop, so known fields never reach
                                // the skipChildren call below; a repeated name overwrites the
                                // earlier value.
                                builder.videoQuality = fieldToken == JsonToken.VALUE_NULL ? null : mvideoQualityParser.parse(jsonParser);
                                continue;
                            case "cacheKey":
                                builder.cacheKey = fieldToken == JsonToken.VALUE_NULL ? null : mcacheKeyIDParser.parse(jsonParser);
                                continue;
                            case "bitrate":
                                builder.bitrate = fieldToken == JsonToken.VALUE_NULL ? null : mbitrateParser.parse(jsonParser);
                                continue;
                            case "url":
                                builder.url = fieldToken == JsonToken.VALUE_NULL ? null : murlParser.parse(jsonParser);
                                continue;
                            case "origin":
                                builder.origin = fieldToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(jsonParser);
                                continue;
                            case "audioQuality":
                                builder.audioQuality = fieldToken == JsonToken.VALUE_NULL ? null : maudioQualityParser.parse(jsonParser);
                                continue;
                            default:
                                break;
                        }

                        jsonParser.skipChildren(); // Skip the value of an unknown field
                    } catch (final JsonContractException e) {
                        // skipChildren moves to the matching end if the parser is still on an
                        // object or array start and does nothing on a scalar, so the next pass can
                        // find the next field name.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when " +
                                "parsing AvUrlInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Any of the six fields not present or not parsed is absent in the result.
            return builder.build();
        }

    }

}
