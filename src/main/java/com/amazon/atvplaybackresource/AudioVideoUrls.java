/*
 * Holds one JSON object with lists of CDN URL sets and audio track metadata, plus two string
 * fields, each stored as a Guava Optional. The nested Parser reads that object from either a
 * Jackson tree (JsonNode) or a streaming JsonParser. It fills a mutable Builder one field at a
 * time and then calls build to produce the value. List elements are handed to the AvUrlsCdnSet and
 * AudioTrackMetadata parsers through ListParser. A field that breaks its contract is reported and
 * left unset rather than failing the whole object, so missing, JSON-null and malformed fields all
 * end up as Optional.absent().
 */
package com.amazon.atvplaybackresource;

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

public class AudioVideoUrls
{
    public final Optional<ImmutableList<AvUrlsCdnSet>> avCdnUrlSets;

    public final Optional<String> defaultAudioTrackId;

    public final Optional<ImmutableList<AudioTrackMetadata>> audioTrackMetadata;

    public final Optional<String> contentIdUsed;

    /*
     * Internal Constructor
     */
    private AudioVideoUrls(@Nonnull final Builder builder) {
        // Builder fields are null unless the parser or a caller assigned them, and fromNullable
        // turns each null into absent, so readers of this object never get null.
        avCdnUrlSets = Optional.fromNullable(builder.avCdnUrlSets);
        defaultAudioTrackId = Optional.fromNullable(builder.defaultAudioTrackId);
        audioTrackMetadata = Optional.fromNullable(builder.audioTrackMetadata);
        contentIdUsed = Optional.fromNullable(builder.contentIdUsed);
    }

    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof AudioVideoUrls)) {
            return false;
        }

        final AudioVideoUrls rhs = (AudioVideoUrls) obj;
        // Value equality over all four Optionals: two absent fields compare equal, and
        // ImmutableList compares its elements in order.
        return (Objects.equal(avCdnUrlSets, rhs.avCdnUrlSets) &&
                Objects.equal(defaultAudioTrackId, rhs.defaultAudioTrackId) &&
                Objects.equal(audioTrackMetadata, rhs.audioTrackMetadata) &&
                Objects.equal(contentIdUsed, rhs.contentIdUsed));
    }

    public int hashCode() {
        // Uses exactly the fields equals uses, so equal instances hash alike; a new field has to
        // be added to equals, hashCode and toString together.
        return Objects.hashCode(avCdnUrlSets,
                defaultAudioTrackId,
                audioTrackMetadata,
                contentIdUsed);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("avCdnUrlSets", avCdnUrlSets)
                .add("defaultAudioTrackId", defaultAudioTrackId)
                .add("audioTrackMetadata", audioTrackMetadata)
                .add("contentIdUsed", contentIdUsed)
                .toString();
    }

    /**
     * Parsers assign these public fields directly, and any of them may still be null at build
     * time; build reads the fields without clearing them, so one builder can produce several equal
     * objects.
     */
    public static class Builder {
        public ImmutableList<AvUrlsCdnSet> avCdnUrlSets;

        public String defaultAudioTrackId;

        public ImmutableList<AudioTrackMetadata> audioTrackMetadata;

        public String contentIdUsed;

        public AudioVideoUrls build() {
            return new AudioVideoUrls(this);
        }

    }

    public static class Parser extends JacksonJsonParserBase<AudioVideoUrls>
    {
        private final ListParser<AvUrlsCdnSet> mAvCdnUrlSetsParser;

        private final ListParser<AudioTrackMetadata> mAudioTrackMetadataListParser;

        private final SimpleParsers.StringParser mstringTargetParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Child parsers are made once per Parser, share its ObjectMapper and are reused for
            // every object this Parser reads.
            mAvCdnUrlSetsParser = ListParser.newParser(new AvUrlsCdnSet.Parser(objectMapper));
            mAudioTrackMetadataListParser = ListParser.newParser(new AudioTrackMetadata.Parser(objectMapper));
            // Both string fields go through this one shared StringParser instance.
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public AudioVideoUrls parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object context = proxy.beginTrace("AudioVideoUrls:ParseTree");

            // The finally block ends the trace even when parsing throws, so each beginTrace is
            // paired with an endTrace.
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(context);
            }
        }

        @Override
        @Nonnull
        public AudioVideoUrls parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object context = proxy.beginTrace("AudioVideoUrls:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(context);
            }
        }

        @Nonnull
        private AudioVideoUrls parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {

            // Only a non-object node is rejected outright; problems inside individual fields are
            // handled per field below.
            JsonParsingUtils.throwIfNotObject(jsonNode, "AudioVideoUrls");
            Builder builder = new Builder();

            for(Iterator<String> it = jsonNode.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);

                try {
                    // Names without a case fall out of the switch and are ignored. A JSON null
                    // sets the field to null, which makes it absent just like a missing field.
                    switch(fieldName) {
                        case "avCdnUrlSets":
                            builder.avCdnUrlSets = fieldValue.isNull() ? null : mAvCdnUrlSetsParser.parse(fieldValue);
                            break;
                        case "defaultAudioTrackId":
                            builder.defaultAudioTrackId = fieldValue.isNull() ? null : mstringTargetParser.parse(fieldValue);
                            break;
                        case "audioTrackMetadata":
                            builder.audioTrackMetadata = fieldValue.isNull() ? null : mAudioTrackMetadataListParser.parse(fieldValue);
                            break;
                        case "contentIdUsed":
                            builder.contentIdUsed = fieldValue.isNull() ? null : mstringTargetParser.parse(fieldValue);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught here. The failing field keeps its
                    // earlier value (null unless set before), and the loop moves on to the next
                    // name; an IOException still aborts the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when " +
                            "parsing AudioVideoUrls so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private AudioVideoUrls parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            // The caller must leave the parser on this object's START_OBJECT token; anything else
            // fails before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // The loop runs while tokens stay inside this object, and the nextToken at the head of
            // each pass steps past the value just handled.
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    jsonParser.nextToken(); // move past the field name to the value
                    final JsonToken fieldToken = jsonParser.getCurrentToken();

                    try {
                        switch(fieldName) {
                            case "avCdnUrlSets":
                                builder.avCdnUrlSets = fieldToken == JsonToken.VALUE_NULL ? null : mAvCdnUrlSetsParser.parse(jsonParser);
                                // continue applies to the enclosing for loop, so a known field
                                // skips the skipChildren call below, which is only for unknown
                                // names. If a name appears twice, the later value overwrites the
                                // earlier one.
                                continue;
                            case "defaultAudioTrackId":
                                builder.defaultAudioTrackId = fieldToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(jsonParser);
                                continue;
                            case "audioTrackMetadata":
                                builder.audioTrackMetadata = fieldToken == JsonToken.VALUE_NULL ? null : mAudioTrackMetadataListParser.parse(jsonParser);
                                continue;
                            case "contentIdUsed":
                                builder.contentIdUsed = fieldToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(jsonParser);
                                continue;
                            default:
                                break;
                        }

                        jsonParser.skipChildren(); // Skip the value of an unknown field
                    } catch (final JsonContractException e) {
                        // skipChildren jumps to the matching end token if the parser still sits on
                        // an object or array start, and does nothing on a scalar, so the next pass
                        // starts at the following field.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when " +
                                "parsing AudioVideoUrls so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Fields the input never named are still null here and become absent.
            return builder.build();
        }

    }

}
