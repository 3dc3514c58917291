/*
 * Parses the JSON object that groups playback URL CDN sets with audio track information into an
 * immutable AudioVideoUrls. The result holds two lists and a default track id, each wrapped in a
 * Guava Optional. Its Parser combines other parsers: list parsers built from AvUrlsCdnSet.Parser
 * and AudioTrackMetadata.Parser handle the two arrays, so the list elements are parsed by those
 * types' own parsers. The tree mode and the streaming mode fill a Builder the same way and wrap
 * the work in a ServiceTypesProxy trace. Both modes log a field that fails and keep the fields
 * that succeeded.
 */
package com.amazon.urlvending;

import com.amazon.atvplaybackresource.AvUrlsCdnSet;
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
 * A model for the AudioVideoUrls.
 */
public class AudioVideoUrls {
    /**
     * A list of audio video URL CDN sets.
     */
    public final Optional<ImmutableList<AvUrlsCdnSet>> avCdnUrlSets;

    /**
     * The audioTrackId which should be played by default.
     */
    public final Optional<String> defaultAudioTrackId;

    /**
     * A list of audio track metadata.
     */
    public final Optional<ImmutableList<AudioTrackMetadata>> audioTrackMetadata;

    /**
     * Constructor assigning the builder's values to local fields.
     * @param builder the builder object
     */
    private AudioVideoUrls(@Nonnull final Builder builder) {
        // A null builder value becomes absent, including one set from a JSON null, so callers must
        // check isPresent before reading either list or the id.
        this.avCdnUrlSets = Optional.fromNullable(builder.avCdnUrlSets);
        this.defaultAudioTrackId = Optional.fromNullable(builder.defaultAudioTrackId);
        this.audioTrackMetadata = Optional.fromNullable(builder.audioTrackMetadata);
    }

    /**
     * @param o object
     * @return true if object is equals to this object
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AudioVideoUrls)) {
            return false;
        }
        final AudioVideoUrls that = (AudioVideoUrls) o;
        // ImmutableList equality is element by element and depends on order, and it relies on each
        // element's own equals method. Two absent lists compare equal.
        return Objects.equal(this.avCdnUrlSets, that.avCdnUrlSets)
            && Objects.equal(this.defaultAudioTrackId, that.defaultAudioTrackId)
            && Objects.equal(this.audioTrackMetadata, that.audioTrackMetadata);
    }

    /**
     * @return hash code for this object
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.avCdnUrlSets,
            this.defaultAudioTrackId,
            this.audioTrackMetadata);
    }

    /**
     * @return object in string form.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("avCdnUrlSets", this.avCdnUrlSets)
            .add("defaultAudioTrackId", this.defaultAudioTrackId)
            .add("audioTrackMetadata", this.audioTrackMetadata)
            .toString();
    }

    /**
     * The builder which can be used to build a AudioVideoUrls instance.
     */
    public static class Builder {

        /**
         * Because these fields are ImmutableList types, a built instance can share the lists with
         * the builder without the lists being changed afterwards.
         */
        public ImmutableList<AvUrlsCdnSet> avCdnUrlSets;
        public String defaultAudioTrackId;
        public ImmutableList<AudioTrackMetadata> audioTrackMetadata;

        /**
         * Build the AudioVideoUrls instance.
         * @return built instance
         */
        public AudioVideoUrls build() {
            return new AudioVideoUrls(this);
        }
    }

    /**
     * An implementation of Parser which can parse a AudioVideoUrls.
     */
    public static class Parser extends JacksonJsonParserBase<AudioVideoUrls> {
        /**
         * Both list parsers are built once in the constructor with the caller's ObjectMapper and
         * reused on every parse. Each one wraps the parser of its element type.
         */
        private final ListParser<AvUrlsCdnSet> mAvCdnUrlSetsParser;
        private final ListParser<AudioTrackMetadata> mAudioTrackMetadataResponseListParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * @param objectMapper Jackson object mapper
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mAvCdnUrlSetsParser = ListParser.newParser(new AvUrlsCdnSet.Parser(objectMapper));
            mAudioTrackMetadataResponseListParser = ListParser.newParser(new AudioTrackMetadata.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * @param node json node
         * @return parsed {@link AudioVideoUrls} object
         */
        @Override
        @Nonnull
        public AudioVideoUrls parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes even when parseInternal
            // throws.
            final Object childTrace = metrics.beginTrace("AudioVideoUrls:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                metrics.endTrace(childTrace);
            }
        }

        /**
         * @param parser json parser
         * @return parsed {@link AudioVideoUrls} object
         */
        @Override
        @Nonnull
        public AudioVideoUrls parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            final Object childTrace = metrics.beginTrace("AudioVideoUrls:Parse");

            try {
                return parseInternal(parser);
            } finally {
                metrics.endTrace(childTrace);
            }
        }

        @Nonnull
        private AudioVideoUrls parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Any node that is not an object fails the whole parse here, and this failure is not
            // caught per field.
            JsonParsingUtils.throwIfNotObject(node, "AudioVideoUrls");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = node.get(fieldName);

                try {
                    // Unknown fields are ignored
                    switch (fieldName) {
                        case "avCdnUrlSets":
                            // If the list parser throws JsonContractException, the whole
                            // avCdnUrlSets field stays unset, and the other fields are still read.
                            builder.avCdnUrlSets = childNode.isNull() ? null : mAvCdnUrlSetsParser.parse(childNode);
                            break;
                        case "defaultAudioTrackId":
                            // The id is stored as given, and nothing here checks that it matches
                            // an audioTrackId in audioTrackMetadata.
                            builder.defaultAudioTrackId = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        case "audioTrackMetadata":
                            builder.audioTrackMetadata = childNode.isNull() ? null : mAudioTrackMetadataResponseListParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
                    // Only JsonContractException is caught, so an IOException still aborts the
                    // parse. The message names the failing field.
                    metrics.exception(e, fieldName + " failed to parse when parsing AudioVideoUrls so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // Continue parsing this object and use fields that were parsed successfully.
                }
            }
            return builder.build();
        }

        @Nonnull
        // A switch statement is actually more readable here
        private AudioVideoUrls parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            final JsonToken token = parser.getCurrentToken();
            // The parser must already sit on this object's START_OBJECT token. The loop below then
            // reads tokens until the validator reports the object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, token, parser);
            while (true) {
                final JsonToken contentToken = parser.nextToken();
                if (JsonValidator.isInsideObject(contentToken)) {
                    if (JsonToken.FIELD_NAME == contentToken) {
                        final String fieldName = parser.getCurrentName();
                        // This moves onto the value. For a list field that is the START_ARRAY
                        // token the list parser starts from, and for a null value it is
                        // VALUE_NULL, which the checks below test.
                        parser.nextToken();
                        final JsonToken subToken = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "avCdnUrlSets":
                                    // A repeated field name overwrites the earlier value, so the
                                    // last occurrence wins.
                                    builder.avCdnUrlSets = JsonToken.VALUE_NULL == subToken ? null : mAvCdnUrlSetsParser.parse(parser);
                                    break;
                                case "defaultAudioTrackId":
                                    builder.defaultAudioTrackId = JsonToken.VALUE_NULL == subToken ? null : mStringParser.parse(parser);
                                    break;
                                case "audioTrackMetadata":
                                    builder.audioTrackMetadata = JsonToken.VALUE_NULL == subToken ? null : mAudioTrackMetadataResponseListParser.parse(parser);
                                    break;
                                default:
                                    // Skip the value of an unknown field
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // If the failed parse left the parser on an opening object or array
                            // token, this consumes the rest of it, so the next iteration reads the
                            // following field name.
                            parser.skipChildren();
                            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
                            metrics.exception(e, fieldName + " failed to parse when parsing AudioVideoUrls so we may drop this from the response (if field was required). Will try to continue parsing.");
                            // Continue parsing this object and use fields that were parsed successfully.
                        }
                    }
                } else {
                    break;
                }
            }

            // The result contains only the fields that parsed without error, and every other field
            // is absent.
            return builder.build();
        }
    }
}
