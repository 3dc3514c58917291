/*
 * Holds four optional attributes of a TVOD offer: video quality, a preorder release date stored as
 * a Long, a family value and a preorder flag. A nested Parser reads them from a Jackson tree or a
 * streaming parser, sending each known key to the enum, Long or Boolean parser it keeps as a field
 * and collecting results in a Builder. A failure on one field is logged and only that field ends
 * up absent, while IOException and failures raised outside the per-field try still propagate.
 * build wraps each nullable builder value in an Optional.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.VideoQuality;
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

/**
 * Additional metadata for a TVOD offer
 */
public class TvodOfferMetadata {
    
    // Optional fields
    public final Optional<VideoQuality> videoQuality;
    /**
     * The Long is kept exactly as parsed; nothing here checks its range or relates it to the
     * preorder flag.
     */
    public final Optional<Long> preorderReleaseDate;
    public final Optional<Family> family;
    public final Optional<Boolean> preorder;
    
    /**
     * Each builder field is wrapped separately, so any mix of present and absent values is
     * possible, such as preorder true with no release date.
     */
    private TvodOfferMetadata(final Builder builder) {

        videoQuality = Optional.fromNullable(builder.videoQuality);
        preorderReleaseDate = Optional.fromNullable(builder.preorderReleaseDate);
        family = Optional.fromNullable(builder.family);
        preorder = Optional.fromNullable(builder.preorder);
    }
    
    @Override
    public boolean equals(final Object thatObj) {
        if (thatObj == this) {
            return true;
        } else if (!(thatObj instanceof TvodOfferMetadata)) {
            return false;
        } else {
            final TvodOfferMetadata that = (TvodOfferMetadata) thatObj;
            // All four Optionals take part, and the hash uses the same four in the same order, so
            // equal objects get equal hash codes.
            return Objects.equal(this.videoQuality, that.videoQuality)
                    && Objects.equal(this.preorderReleaseDate, that.preorderReleaseDate)
                    && Objects.equal(this.family, that.family)
                    && Objects.equal(this.preorder, that.preorder);
        }
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(videoQuality, preorderReleaseDate, family, preorder);
    }
    
    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("videoQuality", videoQuality)
                .add("preorderReleaseDate", preorderReleaseDate)
                .add("family", family)
                .add("preorder", preorder)
                .toString();
    }
    
    /**
     * The fields are public and unchecked; each build call reads their current values into a new
     * instance.
     */
    public static class Builder {
        
        public VideoQuality videoQuality;
        public Long preorderReleaseDate;
        public Family family;
        public Boolean preorder;
        
        public TvodOfferMetadata build() {
            return new TvodOfferMetadata(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<TvodOfferMetadata> {
        
        /**
         * Both enum parsers are created per Parser instance, while the Boolean and Long parsers
         * are shared INSTANCE singletons.
         */
        private final EnumParser<Family> mFamilyParser = EnumParser.newParser(Family.class);
        private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.LongParser mLongParser = SimpleParsers.LongParser.INSTANCE;
        private final EnumParser<VideoQuality> mVideoQualityParser = EnumParser.newParser(VideoQuality.class);
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        
        @Nonnull
        @Override
        public TvodOfferMetadata parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodOfferMetadata:ParseTree");
            try {
                // Ending the trace in finally keeps begin and end calls paired even when
                // parseInternal throws.
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
            
        }
        
        @Nonnull
        @Override
        public TvodOfferMetadata parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodOfferMetadata:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
            
        }
        
        @Nonnull
        private TvodOfferMetadata parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            
            JsonParsingUtils.throwIfNotObject(jsonNode, "TvodOfferMetadata");
            
            final TvodOfferMetadata.Builder builder = new TvodOfferMetadata.Builder();
            
            // Keys are visited in the node's field order; a key not matched below has no effect on
            // the result.
            final Iterator<String> jsonFields = jsonNode.fieldNames();
            while (jsonFields.hasNext()) {
                final String jsonField = jsonFields.next();
                final JsonNode jsonNodeChild = jsonNode.get(jsonField);
                try {
                    // A JSON null on any of the four keys sets that builder field to null, which
                    // build turns into an absent Optional just like a missing key.
                    switch(jsonField) {
                        case "videoQuality":
                            builder.videoQuality = jsonNodeChild.isNull() ? null : mVideoQualityParser.parse(jsonNodeChild);
                            
                            break;
                        case "preorderReleaseDate":
                            // The Long parser decides which JSON values it accepts; if it throws a
                            // JsonContractException, only preorderReleaseDate is dropped and the
                            // other fields are still read.
                            builder.preorderReleaseDate = jsonNodeChild.isNull() ? null : mLongParser.parse(jsonNodeChild);
                            
                            break;
                        case "family":
                            builder.family = jsonNodeChild.isNull() ? null : mFamilyParser.parse(jsonNodeChild);
                            
                            break;
                        case "preorder":
                            builder.preorder = jsonNodeChild.isNull() ? null : mBooleanParser.parse(jsonNodeChild);
                            
                            break;
                    }
                    
                } catch (final JsonContractException ex) {
                    // Log the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance().exception(ex, jsonField + " failed to parse when parsing TvodOfferMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
        
        @Nonnull
        private TvodOfferMetadata parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            
            final TvodOfferMetadata.Builder builder = new TvodOfferMetadata.Builder();
            
            // Parsing starts on this object's START_OBJECT, so the caller must not have advanced
            // past it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken currentToken = jsonParser.getCurrentToken();
                // Only field names start a field; any other token inside the object is passed
                // over.
                if (JsonToken.FIELD_NAME != currentToken) {
                    continue;
                }
                final String jsonField = jsonParser.getCurrentName();
                // After this call the parser stands on the value, which the null check and the
                // chosen sub-parser both read.
                jsonParser.nextToken();
                final JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    switch(jsonField) {
                        case "videoQuality":
                            builder.videoQuality = valueToken == JsonToken.VALUE_NULL ? null : mVideoQualityParser.parse(jsonParser);
                            
                            break;
                        case "preorderReleaseDate":
                            builder.preorderReleaseDate = valueToken == JsonToken.VALUE_NULL ? null : mLongParser.parse(jsonParser);
                            
                            break;
                        case "family":
                            builder.family = valueToken == JsonToken.VALUE_NULL ? null : mFamilyParser.parse(jsonParser);
                            
                            break;
                        case "preorder":
                            // Keys are handled in stream order, so for
                            // {"preorder":true,"preorder":false} the later value wins and preorder
                            // is false.
                            builder.preorder = valueToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                            
                            break;
                        
                        // An unknown key's object or array is skipped in full, and a scalar needs
                        // no skipping because the loop's nextToken moves past it.
                        default:
                            jsonParser.skipChildren();
                    }
                    
                } catch (final JsonContractException ex) {
                    // skipChildren only acts when the parser stands on an object or array start,
                    // skipping a nested value a sub-parser left unread so the loop resumes at this
                    // object's next field.
                    jsonParser.skipChildren();
                    // Log the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance().exception(ex, jsonField + " failed to parse when parsing TvodOfferMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Fields that failed or were absent come out as empty Optionals in the built object.
            return builder.build();
        }
    }
}
