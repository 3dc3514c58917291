/*
 * Holds up to three playback customizations (desired audio tracks, a fulfillment ID and a video
 * quality cap) as an immutable value, and reads that value from JSON. Values are set on the
 * mutable Builder and copied into Optionals by build(). The nested Parser accepts either a
 * JsonNode tree or a streaming JsonParser, and each public parse wraps a private parseInternal in
 * a trace opened and closed through ServiceTypesProxy. Both paths fill a fresh Builder one field
 * at a time and ignore unknown keys. When one field throws JsonContractException, the parser
 * reports it and keeps going, so that field is normally left absent rather than failing the whole
 * parse.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.VideoQuality;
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
import javax.annotation.Nullable;

/**
 * <p>
 * Params for specific playback customizations.
 * </p>
 */
public class PlaybackCustomizations {
    /**
     * Returns the operation-specific params for a desired audio track selection.
     */
    @Nonnull
    public final Optional<DesiredAudioTrackParameters> desiredAudioTracks;
    /**
     * Returns the fulfillment ID.
     */
    @Nonnull
    public final Optional<String> fulfillmentId;
    /**
     * Returns the video quality to be capped at.
     */
    @Nonnull
    public final Optional<VideoQuality> capVideoDefinition;
    
    /**
     * Every nullable builder field becomes Optional.absent() when null, so none of the public
     * fields is ever null; reassigning a builder field after build() does not change an instance
     * already built.
     */
    private PlaybackCustomizations(@Nonnull final Builder builder) {
        this.desiredAudioTracks = Optional.fromNullable(builder.desiredAudioTracks);
        this.fulfillmentId = Optional.fromNullable(builder.fulfillmentId);
        this.capVideoDefinition = Optional.fromNullable(builder.capVideoDefinition);
    }
    
    /**
     * Compares the three Optionals by value, so two instances with every field absent are equal;
     * instanceof also lets subclass instances through.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PlaybackCustomizations)) {
            return false;
        }
        final PlaybackCustomizations obj = (PlaybackCustomizations)other;
        return Objects.equal(this.desiredAudioTracks, obj.desiredAudioTracks)
            && Objects.equal(this.fulfillmentId, obj.fulfillmentId)
            && Objects.equal(this.capVideoDefinition, obj.capVideoDefinition);
    }
    
    /**
     * Hashes the same three fields that equals compares, so equal instances get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.desiredAudioTracks, this.fulfillmentId, this.capVideoDefinition);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("desiredAudioTracks", this.desiredAudioTracks).add("fulfillmentId", this.fulfillmentId).add("capVideoDefinition", this.capVideoDefinition).toString();
    }
    
    /**
     * Public mutable fields with no validation; each build() call makes a new instance from the
     * current values, so one builder can be reused.
     */
    public static class Builder {
        /**
         * Returns the operation-specific params for a desired audio track selection.
         */
        @Nullable
        public DesiredAudioTrackParameters desiredAudioTracks;
        /**
         * Returns the fulfillment ID.
         */
        @Nullable
        public String fulfillmentId;
        /**
         * Returns the video quality to be capped at.
         */
        @Nullable
        public VideoQuality capVideoDefinition;
        
        /**
         * Builds and returns an immutable PlaybackCustomizations instance
         * reflecting the state of this builder.
         */
        @Nonnull
        public PlaybackCustomizations build() {
            return new PlaybackCustomizations(this);
        }
    }
    
    /**
     * The field parsers are created once per Parser and reused for every object; the audio-track
     * parser is given the same ObjectMapper.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackCustomizations> {
        private final SimpleParsers.StringParser mStringParser;
        private final DesiredAudioTrackParameters.Parser mDesiredAudioTrackParametersParser;
        private final EnumParser<VideoQuality> mVideoQualitySupportedParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mDesiredAudioTrackParametersParser = new DesiredAudioTrackParameters.Parser(objectMapper);
            mVideoQualitySupportedParser = EnumParser.newParser(VideoQuality.class);
        }
        
        /**
         * endTrace runs in finally, so the trace is closed even when parsing throws.
         */
        @Override
        @Nonnull
        public PlaybackCustomizations parse(@Nonnull final JsonNode node) throws IOException, JsonContractException { 
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("PlaybackCustomizations:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceId);
            }
        }
        
        /**
         * Streaming variant; the caller must leave the parser positioned on the object's
         * START_OBJECT token.
         */
        @Override
        @Nonnull
        public PlaybackCustomizations parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException { 
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("PlaybackCustomizations:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceId);
            }
        }
        
        @Nonnull
        private PlaybackCustomizations parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not an object, such as an array or a scalar, is rejected before any
            // field is read.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackCustomizations");
            final Builder objectBuilder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // A JSON null arrives as a node whose isNull() is true, so the checks below leave
                // that builder field unset and it ends up absent.
                final JsonNode value = node.get(fieldName);
                try {
                    switch (fieldName) {
                        // For example, {"fulfillmentId":"abc","extra":1} sets only fulfillmentId
                        // to "abc"; "extra" falls to default and is ignored, and the other two
                        // fields build as absent.
                        case "desiredAudioTracks":; if (!value.isNull()) { objectBuilder.desiredAudioTracks = mDesiredAudioTrackParametersParser.parse(value); } break;
                        case "fulfillmentId":; if (!value.isNull()) { objectBuilder.fulfillmentId = mStringParser.parse(value); } break;
                        case "capVideoDefinition":; if (!value.isNull()) { objectBuilder.capVideoDefinition = mVideoQualitySupportedParser.parse(value); } break;
                        default: break;
                    }
                } catch (final JsonContractException jce) {
                    // The field failed to parse, but we may have better luck with other fields so drop it and carry on to parse other fields (if possible)
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PlaybackCustomizations so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Fields that were missing, null or failed to parse are still null here and become
            // absent.
            return objectBuilder.build();
        }
        
        @Nonnull
        private PlaybackCustomizations parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder objectBuilder = new Builder();
            // Fails unless the current token is START_OBJECT, so parsing never starts partway
            // through a value.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Advances one token at a time and stops once isInsideObject returns false for the
            // token just read.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only FIELD_NAME tokens start a field; each value parser consumes its own value,
                // so the next nextToken lands on the next field name or on the end of the object.
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value so that its token can be tested for null before a
                    // parser is called.
                    parser.nextToken();
                    final JsonToken token = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            // Unlike the tree path, a null here assigns null outright, so a
                            // repeated key whose later value is null clears an earlier value.
                            case "desiredAudioTracks":; objectBuilder.desiredAudioTracks = token != JsonToken.VALUE_NULL ? mDesiredAudioTrackParametersParser.parse(parser) : null; break;
                            case "fulfillmentId":; objectBuilder.fulfillmentId = token != JsonToken.VALUE_NULL ? mStringParser.parse(parser) : null; break;
                            case "capVideoDefinition":; objectBuilder.capVideoDefinition = token != JsonToken.VALUE_NULL ? mVideoQualitySupportedParser.parse(parser) : null; break;
                            // Skips a whole nested object or array under an unknown key so that
                            // its inner field names are not read as this object's; for a scalar it
                            // does nothing.
                            default: parser.skipChildren();
                        }
                    } catch (final JsonContractException jce) {
                        // skipChildren only skips when the current token starts an object or
                        // array, which moves the parser past a container value that failed before
                        // the loop reads on.
                        parser.skipChildren();
                        // The field failed to parse, but we may have better luck with other fields so drop it and carry on to parse other fields (if possible)
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PlaybackCustomizations so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // The same Builder-to-Optional conversion as the tree path, so both inputs give equal
            // objects for the same JSON.
            return objectBuilder.build();
        }
        
    }
}
