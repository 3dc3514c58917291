/*
 * Turns a JSON object into an immutable playback asset with twelve string attributes, two of them
 * required. A parser fills a mutable Builder field by field, either from a Jackson tree already
 * built or from a streaming token parser. Builder.build then passes those values to the private
 * constructor, which wraps the optional ones in Optional and insists on the two required ones.
 * Both parse entry points run inside a trace opened and closed through ServiceTypesProxy. A field
 * whose value fails to parse is reported there and skipped, and the rest of the object is still
 * parsed.
 */
package com.amazon.atvplaybackoptimizationservice;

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
 * The constructor is private and reached only through Builder.build, and every field is final, so
 * equality and hash codes do not change after construction.
 */
public class Asset {
    public final Optional<String> bitrateAdaption;
    
    public final Optional<String> videoQuality;
    
    /**
     * One of the two required attributes, held as a plain String rather than an Optional and never
     * null once an instance exists.
     */
    public final String videoMaterialType;
    
    public final Optional<String> hdrFormat;
    
    public final Optional<String> contentId;
    
    public final Optional<String> encode;
    
    public final Optional<String> audioQuality;
    
    public final Optional<String> requestedAsin;
    
    public final Optional<String> titleId;
    
    public final Optional<String> drm;
    
    /**
     * The second required attribute: as with videoMaterialType, a null builder value makes
     * construction fail.
     */
    public final String streamingTechnology;
    
    public final Optional<String> globalTitleId;
    
    /**
     * Reads the builder once into final fields, so later assignments to the builder's public
     * fields do not reach this instance. Builder nulls become Optional.absent().
     */
    private Asset(Builder builder) {
        bitrateAdaption = Optional.fromNullable(builder.bitrateAdaption);
        videoQuality = Optional.fromNullable(builder.videoQuality);
        // Preconditions.checkNotNull throws NullPointerException with this message when the
        // builder left the field null, so a Builder filled by hand must set both required fields
        // before calling build.
        videoMaterialType = Preconditions.checkNotNull(builder.videoMaterialType, "Unexpected null field: videoMaterialType");
        hdrFormat = Optional.fromNullable(builder.hdrFormat);
        contentId = Optional.fromNullable(builder.contentId);
        encode = Optional.fromNullable(builder.encode);
        audioQuality = Optional.fromNullable(builder.audioQuality);
        requestedAsin = Optional.fromNullable(builder.requestedAsin);
        titleId = Optional.fromNullable(builder.titleId);
        drm = Optional.fromNullable(builder.drm);
        streamingTechnology = Preconditions.checkNotNull(builder.streamingTechnology, "Unexpected null field: streamingTechnology");
        globalTitleId = Optional.fromNullable(builder.globalTitleId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Asset)) {
            return false;
        }
        Asset other = (Asset)obj;
        // Compares all twelve fields, with Optionals equal when both are absent or both hold equal
        // strings. An asset parsed with "drm": null therefore equals one whose JSON had no drm key
        // at all.
        return Objects.equal(bitrateAdaption, other.bitrateAdaption) && 
            Objects.equal(videoQuality, other.videoQuality) && 
            Objects.equal(videoMaterialType, other.videoMaterialType) && 
            Objects.equal(hdrFormat, other.hdrFormat) && 
            Objects.equal(contentId, other.contentId) && 
            Objects.equal(encode, other.encode) && 
            Objects.equal(audioQuality, other.audioQuality) && 
            Objects.equal(requestedAsin, other.requestedAsin) && 
            Objects.equal(titleId, other.titleId) && 
            Objects.equal(drm, other.drm) && 
            Objects.equal(streamingTechnology, other.streamingTechnology) && 
            Objects.equal(globalTitleId, other.globalTitleId);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal assets always share a hash
        // code.
        return Objects.hashCode(bitrateAdaption, videoQuality, videoMaterialType, hdrFormat, contentId, encode, audioQuality, requestedAsin, titleId, drm, streamingTechnology, globalTitleId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("bitrateAdaption", bitrateAdaption).add("videoQuality", videoQuality).add("videoMaterialType", videoMaterialType).add("hdrFormat", hdrFormat).add("contentId", contentId).add("encode", encode).add("audioQuality", audioQuality).add("requestedAsin", requestedAsin).add("titleId", titleId).add("drm", drm).add("streamingTechnology", streamingTechnology).add("globalTitleId", globalTitleId).toString();
    }

    /**
     * Mutable holder with public fields and no checks of its own; null means "not set", and
     * validation happens only when build runs the constructor.
     */
    public static class Builder {
        public String bitrateAdaption;
        
        public String videoQuality;
        
        public String videoMaterialType;
        
        public String hdrFormat;
        
        public String contentId;
        
        public String encode;
        
        public String audioQuality;
        
        public String requestedAsin;
        
        public String titleId;
        
        public String drm;
        
        public String streamingTechnology;
        
        public String globalTitleId;
        
        public Asset build() {
            return new Asset(this);
        }
    }

    /**
     * Keeps no per-call state apart from the shared string parser: each parseInternal call creates
     * its own Builder.
     */
    public static class Parser
        extends JacksonJsonParserBase<Asset>
    {
        /**
         * Shared singleton used for every string field in both the tree path and the streaming
         * path.
         */
        private final SimpleParsers.StringParser stringParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * Tree entry point: the finally block ends the "Asset:ParseTree" trace whether parsing
         * returns or throws.
         */
        @Override
        @Nonnull
        public Asset parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            final ServiceTypesProxy servProxy = ServiceTypesProxy.getInstance();
            Object tracker = servProxy.beginTrace("Asset:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                servProxy.endTrace(tracker);
            }
        }

        /**
         * Streaming entry point, traced as "Asset:Parse". The parser must already sit on the
         * object's START_OBJECT token, which parseInternal checks.
         */
        @Override
        @Nonnull
        public Asset parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy servProxy = ServiceTypesProxy.getInstance();
            Object tracker = servProxy.beginTrace("Asset:Parse");
            try {
                return parseInternal(jp);
            } finally {
                servProxy.endTrace(tracker);
            }
        }

        @Nonnull
        private Asset parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            // Rejects a node that is not a JSON object before any field is read, naming Asset in
            // the failure.
            JsonParsingUtils.throwIfNotObject(node, "Asset");
            final Builder builder = new Builder();
            // Walks only the fields actually present. Missing fields leave their builder entries
            // null, which later become Optional.absent() or leave a required field unset.
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "bitrateAdaption":
                            // A JSON null maps to null without calling the string parser, so
                            // {"drm": null} and an object with no drm key both give an absent drm.
                            builder.bitrateAdaption = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        case "videoQuality":
                            builder.videoQuality = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        case "videoMaterialType":
                            builder.videoMaterialType = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        case "hdrFormat":
                            builder.hdrFormat = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        case "contentId":
                            builder.contentId = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        case "encode":
                            builder.encode = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        case "audioQuality":
                            builder.audioQuality = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        case "requestedAsin":
                            builder.requestedAsin = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        case "titleId":
                            builder.titleId = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        case "drm":
                            builder.drm = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        case "streamingTechnology":
                            builder.streamingTechnology = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        case "globalTitleId":
                            builder.globalTitleId = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        default:
                            // Discard unrecognized fields
                            break;
                    }
                }
                catch(JsonContractException e) {
                    // Catching here keeps one malformed field from failing the whole object. The
                    // error is reported, that field's builder entry keeps whatever it held before
                    // (null unless set earlier), and the loop moves on to the next name. A
                    // required field that failed this way is still null when the checks after the
                    // loop run.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Asset so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after every field has been seen, because JSON
            // fields may arrive in any order. This parser is passed along as context for the
            // check.
            JsonParsingUtils.checkNotNull(builder.videoMaterialType, this, "videoMaterialType");
            JsonParsingUtils.checkNotNull(builder.streamingTechnology, this, "streamingTechnology");
            return builder.build();
        }

        /**
         * Token-by-token version of the tree loop with the same field mapping. It advances the
         * caller's parser through the object and stops at the first token for which isInsideObject
         * returns false.
         */
        @Nonnull
        private Asset parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // Fails fast unless the parser is on START_OBJECT, since the loop assumes the first
            // nextToken yields a field name or the end of the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken token;
            token = jp.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Steps from the field name onto its value, so value holds the value's token
                    // type and the string parser reads from that position.
                    token = jp.nextToken();
                    final JsonToken value = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "bitrateAdaption":
                                // Same null rule as the tree path, tested on the token type:
                                // VALUE_NULL gives null without reading the value.
                                builder.bitrateAdaption = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            case "videoQuality":
                                builder.videoQuality = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            case "videoMaterialType":
                                builder.videoMaterialType = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            case "hdrFormat":
                                builder.hdrFormat = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            case "contentId":
                                builder.contentId = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            case "encode":
                                builder.encode = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            case "audioQuality":
                                builder.audioQuality = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            case "requestedAsin":
                                builder.requestedAsin = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            case "titleId":
                                builder.titleId = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            case "drm":
                                builder.drm = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            case "streamingTechnology":
                                builder.streamingTechnology = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            case "globalTitleId":
                                builder.globalTitleId = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            default:
                                // Unlike the tree path, unknown fields must be stepped over here.
                                // skipChildren jumps past a nested object or array so the
                                // nextToken below lands on the next field name rather than inside
                                // the unknown value; on a scalar it does nothing.
                                jp.skipChildren();
                                break;
                        }
                    }
                    catch(JsonContractException e) {
                        // Same recovery as the tree path: report the failure and keep reading the
                        // remaining tokens of the object.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Asset so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                // Advances past the value just handled. If a key repeats, the later occurrence
                // overwrites the builder field, so the last value wins.
                token = jp.nextToken();
            }
            // Same order-independent required-field checks as the tree path, run only once the
            // whole object has been consumed.
            JsonParsingUtils.checkNotNull(builder.videoMaterialType, this, "videoMaterialType");
            JsonParsingUtils.checkNotNull(builder.streamingTechnology, this, "streamingTechnology");
            return builder.build();
        }
    }
}
