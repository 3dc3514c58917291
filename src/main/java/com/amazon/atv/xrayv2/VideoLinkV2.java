/*
 * Holds a video link read from JSON: a required gti string, an isFullscreen flag and four optional
 * strings exposed as Guava Optional values. The parser fills a mutable Builder field by field,
 * either from a JsonNode tree or from a streaming JsonParser, and each path is wrapped in a
 * ServiceTypesProxy trace. A field whose parse throws JsonContractException is logged and skipped,
 * and gti is checked after the loop. The private constructor then turns null strings into
 * Optional.absent() and rejects a null gti a second time.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * v2 representation of a video link.
 */
public class VideoLinkV2 {

    /**
     * The Optional fields are absent when the JSON value was null, the key was missing or its
     * parse failed; gti is the only String held without Optional.
     */
    public final Optional<String> tertiaryText;
    public final boolean isFullscreen;
    public final Optional<String> primaryText;
    public final String gti;
    public final Optional<String> secondaryText;
    public final Optional<String> videoMaterialType;

    /**
     * Private constructor accessed via a builder
     */
    private VideoLinkV2(Builder aBuilder) {
        // fromNullable maps a null builder value to Optional.absent(), so none of the Optional
        // fields is itself null.
        tertiaryText = Optional.fromNullable(aBuilder.tertiaryText);
        isFullscreen = aBuilder.isFullscreen;
        primaryText = Optional.fromNullable(aBuilder.primaryText);
        // Throws NullPointerException with this message whenever build() is reached without a gti,
        // including when Builder.build is called directly rather than through the parser.
        gti = Preconditions.checkNotNull(aBuilder.gti, "Unexpected null field: gti");
        secondaryText = Optional.fromNullable(aBuilder.secondaryText);
        videoMaterialType = Optional.fromNullable(aBuilder.videoMaterialType);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof VideoLinkV2)) {
            return false;
        }

        final VideoLinkV2 that = (VideoLinkV2) other;
        // isFullscreen is autoboxed for Objects.equal, and two absent Optionals compare equal, so
        // a link missing primaryText matches another link missing it.
        return Objects.equal(tertiaryText, that.tertiaryText)
                && Objects.equal(isFullscreen, that.isFullscreen)
                && Objects.equal(primaryText, that.primaryText)
                && Objects.equal(gti, that.gti)
                && Objects.equal(secondaryText, that.secondaryText)
                && Objects.equal(videoMaterialType, that.videoMaterialType);
    }

    @Override
    public int hashCode() {
        // Covers the same six fields as equals, so equal objects get equal hash codes.
        return Objects.hashCode(tertiaryText, isFullscreen, primaryText, gti, secondaryText,
            videoMaterialType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("tertiaryText", tertiaryText)
            .add("isFullscreen", isFullscreen)
            .add("primaryText", primaryText)
            .add("gti", gti)
            .add("secondaryText", secondaryText)
            .add("videoMaterialType", videoMaterialType)
            .toString();
    }

    /**
     * Internal builder class for constructing immutable VideoLinkV2.
     */
    public static class Builder {

        public String tertiaryText;
        /**
         * Stays at Java's default false when the JSON has no isFullscreen key or its value failed
         * to parse, because only gti is checked after the parse loop.
         */
        public boolean isFullscreen;
        public String primaryText;
        public String gti;
        public String secondaryText;
        public String videoMaterialType;

        public VideoLinkV2 build() {
            return new VideoLinkV2(this);
        }
    }

    /**
     * Parser class to convert JSON into VideoLinkV2 type objects
     */
    public static class Parser extends JacksonJsonParserBase<VideoLinkV2> {    
        
        private final SimpleParsers.StringParser mStringParser;
        
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // Only the string fields need a sub-parser; the boolean is read directly by
            // SimpleParsers.parsePrimitiveBoolean.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public VideoLinkV2 parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            ServiceTypesProxy rProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally even if parsing throws; the ParseTree label separates
            // this path from the streaming one.
            Object token = rProxy.beginTrace("VideoLinkV2:ParseTree");
            try
            {
                return parseInternal(node);
            } finally {
                rProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public VideoLinkV2 parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy rProxy = ServiceTypesProxy.getInstance();
            Object token = rProxy.beginTrace("VideoLinkV2:Parse");
            try
            {
                return parseInternal(parser);
            } finally {
                rProxy.endTrace(token);
            }
        }
        
        @Nonnull
        private VideoLinkV2 parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Rejects anything but a JSON object before the builder is touched.
            JsonParsingUtils.throwIfNotObject(node, "VideoLinkV2");
                        
            final VideoLinkV2.Builder builder = new VideoLinkV2.Builder();
            
            // Keys with no matching case below are ignored.
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext())
            {
                String fieldName = fieldNames.next(); 
                JsonNode fieldNode = node.get(fieldName);
                try 
                {
                    switch (fieldName)
                    {
                        case "gti":
                            // mandatory
                            builder.gti = (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;
                        case "isFullscreen":
                            // mandatory
                            if (fieldNode.isNull()) throw new JsonContractException("primitive field " + "isFullscreen" + " can't be null");
                            builder.isFullscreen = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        case "tertiaryText":
                            // optional
                            builder.tertiaryText = (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;
                        case "primaryText":
                            // optional
                            builder.primaryText = (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;
                        case "secondaryText":
                            // optional
                            builder.secondaryText = (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;
                        case "videoMaterialType":
                            // optional
                            builder.videoMaterialType = (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;
                    }
                } catch (JsonContractException e)
                {
                    // Logs with the field name and continues, so only the failing field loses its
                    // value while the rest of the object is still read.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing VideoLinkV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // gti is checked only after all keys are read, so it may appear anywhere in the
            // object.
            JsonParsingUtils.checkNotNull(builder.gti, this, "gti");

            return builder.build();
        }
        
        @Nonnull
        private VideoLinkV2 parseInternal(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {

            final VideoLinkV2.Builder builder = new VideoLinkV2.Builder();
            
            // Requires the parser to be positioned on START_OBJECT before the first nextToken.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value so that cur is its first token. That token drives the
                    // null test and is left current for the sub-parser.
                    final JsonToken cur = parser.nextToken();
                    try {
                        switch (fieldName) {
                            case "gti":
                                // mandatory
                                builder.gti = (cur == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                break;
                            case "isFullscreen":
                                // mandatory
                                if (cur == JsonToken.VALUE_NULL) throw new JsonContractException("primitive field " + "isFullscreen" + " can't be null");
                                builder.isFullscreen = SimpleParsers.parsePrimitiveBoolean(parser);
                                break;
                            case "tertiaryText":
                                // optional
                                builder.tertiaryText = (cur == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                break;
                            case "primaryText":
                                // optional
                                builder.primaryText = (cur == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                break;
                            case "secondaryText":
                                // optional
                                builder.secondaryText = (cur == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                break;
                            case "videoMaterialType":
                                // optional
                                builder.videoMaterialType = (cur == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                break;
                            default:
                                // Skips an unknown object or array value up to its matching end
                                // token; for a scalar value this does nothing.
                                parser.skipChildren();
                                break;
                            }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e,
                                fieldName
                                + " failed to parse when parsing VideoLinkV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            
            // If gti appears more than once, each occurrence is parsed and the last one is the
            // value checked here.
            JsonParsingUtils.checkNotNull(builder.gti, this, "gti");

            return builder.build();
        }       
    }
}
