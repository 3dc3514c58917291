/*
 * Turns a JSON object into an immutable value describing one linear asset: two duration numbers,
 * streaming technology and playback id strings, a sequence number, a stitched flag, and an
 * optional list of LinearAssetUrl entries. The nested Parser reads a JsonNode tree or a streaming
 * JsonParser and fills a Builder key by key. It reports and skips any field whose parser throws
 * JsonContractException, then ends with build(), whose private constructor wraps every field
 * except stitched in Optional. stitched is a primitive boolean, so it never becomes absent and
 * defaults to false. Each public parse call is wrapped in a ServiceTypesProxy trace.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Contains a linear asset, which could potentially be stitched
 */
public class LinearAsset {
    /**
     * Read from the duration key independently of durationMs; nothing here relates or checks the
     * two.
     */
    public final Optional<Long> duration;
    public final Optional<Long> durationMs;
    public final Optional<String> streamingTechnology;
    public final Optional<String> playbackId;
    public final Optional<Integer> sequence;
    /**
     * Not Optional. A missing key, a JSON null, and a value whose parse throws
     * JsonContractException all leave it false, the same as an explicit false.
     */
    public final boolean stitched;
    /**
     * Each entry is parsed by a LinearAssetUrl.Parser through the list parser built in the Parser
     * constructor.
     */
    public final Optional<ImmutableList<LinearAssetUrl>> urls;

    public static class Parser extends JacksonJsonParserBase<LinearAsset>  {

        private final ListParser<LinearAssetUrl> mLinearAssetUrlListParser;

        private final SimpleParsers.IntegerParser mIntegerParser;

        private final SimpleParsers.LongParser mLongParser;

        private final SimpleParsers.StringParser mStringParser;

        /**
         * Only the URL list parser is created per instance, wrapping a LinearAssetUrl.Parser on
         * the same mapper. The integer, long and string parsers are the shared INSTANCE
         * singletons.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mLinearAssetUrlListParser = ListParser.newParser(new LinearAssetUrl.Parser(mapper));
            mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mLongParser = SimpleParsers.LongParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public LinearAsset parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("LinearAsset:ParseTree");
            // Calling endTrace in finally keeps the trace paired with beginTrace even when parsing
            // throws.
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public LinearAsset parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("LinearAsset:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private LinearAsset parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Non-object input fails here before any key is read, outside the per-field catch, so
            // it propagates to the caller.
            JsonParsingUtils.throwIfNotObject(node, "LinearAsset");
            final LinearAsset.Builder mBuilder = new LinearAsset.Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String slotName = fieldNames.next();
                final JsonNode slotNode = node.get(slotName);
                try {
                    // Unknown keys fall to default and are ignored. Each known key is matched
                    // exactly, so, for example, "DurationMs" is not read.
                    switch (slotName) {
                        case "duration":
                            mBuilder.duration = slotNode.isNull() ? null : mLongParser.parse(slotNode);
                            break;
                        // Sets only its own builder field. {"duration":5,"durationMs":5000} yields
                        // both present, as 5 and 5000, with no conversion between them.
                        case "durationMs":
                            mBuilder.durationMs = slotNode.isNull() ? null : mLongParser.parse(slotNode);
                            break;
                        case "playbackId":
                            mBuilder.playbackId = slotNode.isNull() ? null : mStringParser.parse(slotNode);
                            break;
                        case "sequence":
                            mBuilder.sequence = slotNode.isNull() ? null : mIntegerParser.parse(slotNode);
                            break;
                        case "stitched":
                            // A null cannot be stored in the primitive builder field, so it is
                            // turned into a contract error. The catch below handles it, so
                            // {"stitched":null} is reported, stitched stays false, and the other
                            // keys are still read.
                            if (slotNode.isNull()) {
                                throw new JsonContractException("primitive field stitched can't be null");
                            }
                            mBuilder.stitched = SimpleParsers.parsePrimitiveBoolean(slotNode);
                            break;
                        case "streamingTechnology":
                            mBuilder.streamingTechnology = slotNode.isNull() ? null : mStringParser.parse(slotNode);
                            break;
                        case "urls":
                            // The whole urls array goes through the list parser. If that throws
                            // JsonContractException, urls stays absent while the other keys keep
                            // their values.
                            mBuilder.urls = slotNode.isNull() ? null : mLinearAssetUrlListParser.parse(slotNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, slotName + " failed to parse when parsing LinearAsset so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return mBuilder.build();
        }

        @Nonnull
        private LinearAsset parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final LinearAsset.Builder mBuilder = new LinearAsset.Builder();

            // Requires the parser to be positioned on the object's START_OBJECT already. The loop
            // then advances token by token until isInsideObject says the object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String slotName = parser.getCurrentName();

                    // Advances from the key to its value; the VALUE_NULL checks and the
                    // sub-parsers all read from this token.
                    parser.nextToken();
                    final JsonToken valueType = parser.getCurrentToken();
                    try {
                        switch (slotName) {
                            case "duration":
                                mBuilder.duration = valueType == JsonToken.VALUE_NULL ? null : mLongParser.parse(parser);
                                break;
                            case "durationMs":
                                mBuilder.durationMs = valueType == JsonToken.VALUE_NULL ? null : mLongParser.parse(parser);
                                break;
                            case "playbackId":
                                mBuilder.playbackId = valueType == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "sequence":
                                mBuilder.sequence = valueType == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(parser);
                                break;
                            case "stitched":
                                // Null is checked on the token type before parsePrimitiveBoolean
                                // is called, and it is turned into a contract error for the catch
                                // below.
                                if (valueType == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field stitched can't be null");
                                }
                                mBuilder.stitched = SimpleParsers.parsePrimitiveBoolean(parser);
                                break;
                            case "streamingTechnology":
                                mBuilder.streamingTechnology = valueType == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "urls":
                                mBuilder.urls = valueType == JsonToken.VALUE_NULL ? null : mLinearAssetUrlListParser.parse(parser);
                                break;
                            default:
                                // Skips an unknown key's value in full when it is an object or
                                // array, so its inner keys are not mistaken for LinearAsset keys;
                                // a scalar needs no skip.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // For a null stitched, the parser is still on VALUE_NULL, where
                        // skipChildren does nothing, and the loop moves to the next key. For a
                        // failed container value, it tries to step past the rest of that value.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, slotName + " failed to parse when parsing LinearAsset so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return mBuilder.build();
        }
    }

    /**
     * Builder pattern to create an immutable LinearAsset on parse
     */
    public static class Builder {
        public Long duration;
        public Long durationMs;
        public String playbackId;
        public Integer sequence;
        /**
         * Defaults to false, which is the value built when stitched is missing, null, or fails to
         * parse.
         */
        public boolean stitched;
        public String streamingTechnology;
        public ImmutableList<LinearAssetUrl> urls;

        /**
         * Each call makes a new LinearAsset from the builder's current fields, so one builder can
         * be built more than once.
         */
        public LinearAsset build() {
            return new LinearAsset(this);
        }
    }

    /**
     * Private so instances come only through Builder.build(). Every reference field goes through
     * Optional.fromNullable, so a null becomes absent.
     */
    private LinearAsset(@Nonnull final LinearAsset.Builder builder) {
        duration = Optional.fromNullable(builder.duration);
        durationMs = Optional.fromNullable(builder.durationMs);
        streamingTechnology = Optional.fromNullable(builder.streamingTechnology);
        playbackId = Optional.fromNullable(builder.playbackId);
        sequence = Optional.fromNullable(builder.sequence);
        stitched = builder.stitched;
        urls = Optional.fromNullable(builder.urls);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinearAsset)) {
            return false;
        }
        final LinearAsset that = (LinearAsset) obj;
        // stitched is boxed for Objects.equal. Because a missing stitched and an explicit false
        // both build false, assets that differ only in that way compare equal.
        return Objects.equal(this.duration, that.duration) &&
                Objects.equal(this.durationMs, that.durationMs) &&
                Objects.equal(this.streamingTechnology, that.streamingTechnology) &&
                Objects.equal(this.playbackId, that.playbackId) &&
                Objects.equal(this.sequence, that.sequence) &&
                Objects.equal(this.stitched, that.stitched) &&
                Objects.equal(this.urls, that.urls);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal assets hash alike.
        return Objects.hashCode(duration, durationMs, streamingTechnology, playbackId, sequence, stitched, urls);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("duration", duration)
                .add("durationMs", durationMs)
                .add("streamingTechnology", streamingTechnology)
                .add("playbackId", playbackId)
                .add("sequence", sequence)
                .add("stitched", stitched)
                .add("urls", urls)
                .toString();
    }
}
