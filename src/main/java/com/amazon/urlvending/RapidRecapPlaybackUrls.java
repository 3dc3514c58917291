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

/**
 * RapidRecapPlaybackUrls type.
 *
 * Holds the audio tracks and the playback url sets of a Rapid recap content item.
 */
public class RapidRecapPlaybackUrls {

    /**
     * The list of metadata about audio tracks.
     */
    public final Optional<ImmutableList<AudioTrackMetadata>> audioTracks;

    /**
     * The id of the audio track to use by default.
     */
    public final Optional<String> defaultAudioTrackId;

    /**
     * The id of the url set to use by default.
     */
    public final Optional<String> defaultUrlSetId;

    /**
     * The collection of PlaybackUrlSets for this Rapid recap content item, keyed by id.
     */
    public final Optional<ImmutableMap<String, PlaybackUrlSet>> urlSets;

    /**
     * Initialize from Builder.
     * @param builder RapidRecapPlaybackUrls's Builder.
     */
    private RapidRecapPlaybackUrls(final Builder builder) {
        // Each null builder field becomes Optional.absent(), so these fields are never null. A
        // field missing from the JSON, a field set to JSON null and a field that failed to parse
        // all end up absent and cannot be told apart.
        this.audioTracks = Optional.fromNullable(builder.audioTracks);
        this.defaultAudioTrackId = Optional.fromNullable(builder.defaultAudioTrackId);
        this.defaultUrlSetId = Optional.fromNullable(builder.defaultUrlSetId);
        this.urlSets = Optional.fromNullable(builder.urlSets);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof RapidRecapPlaybackUrls)) {
            return false;
        }

        final RapidRecapPlaybackUrls that = (RapidRecapPlaybackUrls) obj;

        // Absent equals absent, so two instances whose JSON differed only in missing versus null
        // fields compare equal.
        return Objects.equal(this.audioTracks, that.audioTracks)
            && Objects.equal(this.defaultAudioTrackId, that.defaultAudioTrackId)
            && Objects.equal(this.defaultUrlSetId, that.defaultUrlSetId)
            && Objects.equal(this.urlSets, that.urlSets);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals so that equal instances hash alike. Keep both lists
        // in step when adding a field.
        return Objects.hashCode(
            this.audioTracks,
            this.defaultAudioTrackId,
            this.defaultUrlSetId,
            this.urlSets);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("audioTracks", audioTracks)
            .add("defaultAudioTrackId", defaultAudioTrackId)
            .add("defaultUrlSetId", defaultUrlSetId)
            .add("urlSets", urlSets)
            .toString();
    }

    /**
     * Builder used to construct RapidRecapPlaybackUrls.
     */
    public static class Builder {
        /**
         * The list of metadata about audio tracks.
         */
        public ImmutableList<AudioTrackMetadata> audioTracks;

        /**
         * The id of the audio track to use by default.
         */
        public String defaultAudioTrackId;

        /**
         * The id of the url set to use by default.
         */
        public String defaultUrlSetId;

        /**
         * The collection of PlaybackUrlSets for this Rapid recap content item, keyed by id.
         */
        public ImmutableMap<String, PlaybackUrlSet> urlSets;

        /**
         * Builds {@link RapidRecapPlaybackUrls} using this Builder's data.
         * @return {@link RapidRecapPlaybackUrls}.
         */
        public RapidRecapPlaybackUrls build() {
            // The constructor takes the builder's current references. Reassigning a builder field
            // after build() does not change instances already built.
            return new RapidRecapPlaybackUrls(this);
        }
    }

    /**
     * Parser for the {@link RapidRecapPlaybackUrls}.
     */
    public static class Parser extends JacksonJsonParserBase<RapidRecapPlaybackUrls> {

        /**
         * The pre-constructed list parser we use to efficiently parse.
         */
        private final ListParser<AudioTrackMetadata> mAudioTrackMetadataListParser;
        /**
         * The pre-constructed map parser we use to efficiently parse.
         */
        private final MapParser<String, PlaybackUrlSet> mPlaybackUrlSetMapParser;

        /**
         * The pre-constructed string parser we use to efficiently parse.
         */
        private final SimpleParsers.StringParser mStringParser;


        /**
         * Initialize the parser, providing it with the object mapper to use.
         * @param mapper The objectMapper to use (at least for initial parsing).
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);

            // Nested parsers are built once per Parser and reused on every call. They share this
            // parser's mapper.
            this.mAudioTrackMetadataListParser =
                ListParser.newParser(new AudioTrackMetadata.Parser(mapper));

            // Map keys are read as strings and values as PlaybackUrlSet.
            this.mPlaybackUrlSetMapParser =
                MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new PlaybackUrlSet.Parser(mapper));

            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public RapidRecapPlaybackUrls parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object context = proxy.beginTrace("RapidRecapPlaybackUrls:ParseTree");
            // The trace is ended in finally so it closes even when parsing throws.
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(context);
            }
        }

        @Override
        @Nonnull
        public RapidRecapPlaybackUrls parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object context = proxy.beginTrace("RapidRecapPlaybackUrls:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(context);
            }
        }

        /**
         * Parsing implementation for when given an object-mapper-produced JsonNode.
         * @param tree The tree from which we must parse.
         * @return RapidRecapPlaybackUrls object parsed from JSON.
         * @throws IOException If there is difficulty reading the stream.
         * @throws JsonContractException If the data doesn't match expectations.
         */
        @Nonnull
        private RapidRecapPlaybackUrls parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // This check sits outside the per-field try. A non-object root therefore fails the
            // whole parse instead of yielding an empty result.
            JsonParsingUtils.throwIfNotObject(tree, "RapidRecapPlaybackUrls");

            final RapidRecapPlaybackUrls.Builder builder = new RapidRecapPlaybackUrls.Builder();

            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();

                final JsonNode node = tree.get(fieldName);
                // A JsonContractException from one field is reported, that field stays absent, and
                // the remaining fields are still parsed. IOException is not caught and ends the
                // parse.
                try {
                    switch (fieldName) {
                        case "audioTracks":
                            // An explicit JSON null is treated like a missing field.
                            builder.audioTracks = node.isNull() ? null
                                : this.mAudioTrackMetadataListParser.parse(node);
                            break;
                        case "defaultAudioTrackId":
                            builder.defaultAudioTrackId = node.isNull() ? null
                                : this.mStringParser.parse(node);
                            break;
                        case "defaultUrlSetId":
                            builder.defaultUrlSetId = node.isNull() ? null
                                : this.mStringParser.parse(node);
                            break;
                        case "urlSets":
                            builder.urlSets = node.isNull() ? null
                                : this.mPlaybackUrlSetMapParser.parse(node);
                            break;
                        // Fields not listed here are ignored and no error is reported for them.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing RapidRecapPlaybackUrls so we may drop this"
                        + " from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Parsing implementation for when given a streaming jackson JsonParser.
         * @param parser The parser that we are using to read JSON data to build a RapidRecapPlaybackUrls object.
         * @return RapidRecapPlaybackUrls object parsed from JSON.
         * @throws IOException If there is difficulty reading the stream.
         * @throws JsonContractException If the data doesn't match expectations.
         */
        @Nonnull
        private RapidRecapPlaybackUrls parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final RapidRecapPlaybackUrls.Builder builder = new RapidRecapPlaybackUrls.Builder();

            // The caller must have positioned the parser on this object's START_OBJECT token. The
            // loop below starts reading at the first field.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextToken;
            // Reads tokens until isInsideObject rejects one. Only FIELD_NAME tokens are acted on.
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken())) {
                if (nextToken == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value so each branch can test for VALUE_NULL. The sub-parser
                    // then starts on the value's first token.
                    nextToken = parser.nextToken();

                    try {
                        switch(fieldName) {
                            // A repeated key reassigns the builder field on each occurrence, so
                            // the last one wins. A later null clears an earlier value. A later
                            // value that fails to parse leaves the earlier one in place.
                            case "audioTracks":
                                builder.audioTracks = nextToken == JsonToken.VALUE_NULL ? null
                                    : this.mAudioTrackMetadataListParser.parse(parser);
                                break;
                            case "defaultAudioTrackId":
                                builder.defaultAudioTrackId = nextToken == JsonToken.VALUE_NULL ? null
                                    : this.mStringParser.parse(parser);
                                break;
                            case "defaultUrlSetId":
                                builder.defaultUrlSetId = nextToken == JsonToken.VALUE_NULL ? null
                                    : this.mStringParser.parse(parser);
                                break;
                            case "urlSets":
                                builder.urlSets = nextToken == JsonToken.VALUE_NULL ? null
                                    : this.mPlaybackUrlSetMapParser.parse(parser);
                                break;
                            default:
                                // For an unknown object or array, skipChildren moves to its
                                // matching end token so the next nextToken reads the following
                                // field. For a scalar value it does nothing.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        parser.skipChildren();
                        // Handled the same way as the tree path: the field keeps its previous
                        // builder value and parsing carries on.
                        ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing RapidRecapPlaybackUrls so we may drop this"
                            + " from the response (if field was required). Will try to continue parsing.");
                    }

                }
            }

            return builder.build();
        }
    }
}
