/*
 * Groups the playback-related parts of a title, namely eligibility, entitlement details, playback
 * experience, playback metadata and a bookmark, each optional, and reads them from JSON.
 * Playback.Parser creates one child parser per part in its constructor. It hands each nested JSON
 * value to the matching child, reading either from a JsonNode tree or from a streaming JsonParser.
 * Results collect in a Builder whose build wraps each field in Optional. A part that throws
 * JsonContractException is reported through ServiceTypesProxy and left absent, while the other
 * parts are still read.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

public class Playback {
    public final Optional<Eligibility> eligibility;

    public final Optional<EntitlementDetails> entitlementDetails;

    public final Optional<PlaybackExperience> playbackExperience;

    public final Optional<PlaybackMetadata> playbackMetadata;

    /**
     * Filled from the JSON key bookmarkDetails and parsed with Bookmark.Parser.
     */
    public final Optional<Bookmark> bookmarkDetails;

    /**
     * Each null builder field becomes Optional.absent, so a part that was missing, null or failed
     * to parse reads as absent on the built object.
     */
    private Playback(final Builder builder) {
        this.eligibility = Optional.fromNullable(builder.eligibility);
        this.entitlementDetails = Optional.fromNullable(builder.entitlementDetails);
        this.playbackExperience = Optional.fromNullable(builder.playbackExperience);
        this.playbackMetadata = Optional.fromNullable(builder.playbackMetadata);
        this.bookmarkDetails = Optional.fromNullable(builder.bookmarkDetails);
    }

    /**
     * Equality and hashCode cover all five Optional fields, so two Playback objects are equal only
     * when each part is equal on both sides or absent on both.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Playback)) {
            return false;
        }
        final Playback otherPlayback = (Playback)other;
        return Objects.equal(eligibility, otherPlayback.eligibility)
            && Objects.equal(entitlementDetails, otherPlayback.entitlementDetails)
            && Objects.equal(playbackExperience, otherPlayback.playbackExperience)
            && Objects.equal(playbackMetadata, otherPlayback.playbackMetadata)
            && Objects.equal(bookmarkDetails, otherPlayback.bookmarkDetails);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(eligibility,
            entitlementDetails,
            playbackExperience,
            playbackMetadata,
            bookmarkDetails);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("eligibility", eligibility)
            .add("entitlementDetails", entitlementDetails)
            .add("playbackExperience", playbackExperience)
            .add("playbackMetadata", playbackMetadata)
            .add("bookmarkDetails", bookmarkDetails)
            .toString();
    }

    /**
     * The fields are public and mutable; build can be called more than once, and each call reads
     * the values present at that moment.
     */
    public static class Builder {
        public Eligibility eligibility;

        public EntitlementDetails entitlementDetails;

        public PlaybackExperience playbackExperience;

        public PlaybackMetadata playbackMetadata;

        public Bookmark bookmarkDetails;

        public Playback build() {
            return new Playback(this);
        }
    }

    /**
     * The child parsers are created once per Playback.Parser and reused for every parse call.
     */
    public static class Parser extends JacksonJsonParserBase<Playback> {
        private final Eligibility.Parser mEligibilityParser;
        
        private final EntitlementDetails.Parser mEntitlementDetailsParser;
        
        private final PlaybackExperience.Parser mPlaybackExperienceParser;
        
        private final PlaybackMetadata.Parser mPlaybackMetadataParser;
        
        private final Bookmark.Parser mBookmarkParser;
        
        /**
         * All five child parsers share this ObjectMapper, which is also passed up to
         * JacksonJsonParserBase.
         */
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            
            this.mPlaybackExperienceParser = new PlaybackExperience.Parser(objectMapper);
            this.mEntitlementDetailsParser = new EntitlementDetails.Parser(objectMapper);
            this.mBookmarkParser = new Bookmark.Parser(objectMapper);
            this.mEligibilityParser = new Eligibility.Parser(objectMapper);
            this.mPlaybackMetadataParser = new PlaybackMetadata.Parser(objectMapper);
        }
        
        /**
         * Wraps the tree parse in a ServiceTypesProxy trace named Playback:ParseTree; the finally
         * block ends it even when parsing throws.
         */
        @Override
        @Nonnull
        public Playback parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object parseTreeTrace = stProxy.beginTrace("Playback:ParseTree");
            
            try {
                return parseInternal(rootNode);
            } finally {
                stProxy.endTrace(parseTreeTrace);
            }
        }
        
        /**
         * Streaming counterpart, traced as Playback:Parse. The caller's JsonParser is left on the
         * token that ended the loop in parseInternal.
         */
        @Override
        @Nonnull
        public Playback parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = stProxy.beginTrace("Playback:Parse");
            
            try {
                return parseInternal(jsonParser);
            } finally {
                stProxy.endTrace(parseTrace);
            }
        }
        
        @Nonnull
        private Playback parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Only an object node gets past here; an array or scalar throws before any field is
            // read.
            JsonParsingUtils.throwIfNotObject(node, "Playback");
            
            final Playback.Builder playbackBuilder = new Playback.Builder();
            
            final Iterator<String> nodeIterator = node.fieldNames();
            
            while (nodeIterator.hasNext()) {
                final String fieldName = nodeIterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                // Each field has its own catch. If Eligibility.Parser throws
                // JsonContractException, the entitlement, experience, metadata and bookmark fields
                // are still filled and eligibility stays absent. An IOException is not caught and
                // ends the whole parse.
                try {
                    // Keys without a case here, including misspellings of the five names, are
                    // ignored without any report.
                    switch (fieldName) {
                        case "eligibility": {
                            playbackBuilder.eligibility =
                                fieldValue.isNull() ? null : mEligibilityParser.parse(fieldValue);
                            break;
                        }
                        
                        case "entitlementDetails": {
                            playbackBuilder.entitlementDetails =
                                fieldValue.isNull() ? null : mEntitlementDetailsParser.parse(fieldValue);
                            break;
                        }
                        
                        case "playbackExperience" : {
                            playbackBuilder.playbackExperience =
                                fieldValue.isNull() ? null : mPlaybackExperienceParser.parse(fieldValue);
                            break;
                        }
                        
                        case "playbackMetadata" : {
                            playbackBuilder.playbackMetadata =
                                fieldValue.isNull() ? null : mPlaybackMetadataParser.parse(fieldValue);
                            break;
                        }
    
                        case "bookmarkDetails" : {
                            playbackBuilder.bookmarkDetails =
                                fieldValue.isNull() ? null : mBookmarkParser.parse(fieldValue);
                            break;
                        }
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing Playback so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            return playbackBuilder.build();
        }
        
        @Nonnull
        private Playback parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Playback.Builder playbackBuilder = new Playback.Builder();
            
            // The caller must position the parser on this object's START_OBJECT; checkEqual
            // validates that before anything is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            
            JsonToken token = jsonParser.nextToken();
            
            // Loops while JsonValidator.isInsideObject accepts the token. Anything that is not a
            // key is stepped over, so each pass starts on a field name.
            while (JsonValidator.isInsideObject(token)) {
                if (token != JsonToken.FIELD_NAME) {
                    token = jsonParser.nextToken();
                    continue;
                }
                
                final String fieldName = jsonParser.getCurrentName();
                
                // Moves from the key to its value, so the VALUE_NULL test and the child parsers
                // start on the value's first token.
                jsonParser.nextToken();
                token = jsonParser.getCurrentToken();
                
                try {
                    // With a repeated key, the later value overwrites the earlier one. If the
                    // later value fails, the assignment never runs and the earlier value is kept.
                    switch (fieldName) {
                        case "eligibility": {
                            playbackBuilder.eligibility =
                                (token == JsonToken.VALUE_NULL) ? null : mEligibilityParser.parse(jsonParser);
                            break;
                        }
                        
                        case "entitlementDetails" : {
                            playbackBuilder.entitlementDetails =
                                (token == JsonToken.VALUE_NULL) ? null : mEntitlementDetailsParser.parse(jsonParser);
                            break;
                        }
                        case "playbackExperience" : {
                            playbackBuilder.playbackExperience =
                                (token == JsonToken.VALUE_NULL) ? null : mPlaybackExperienceParser.parse(jsonParser);
                            break;
                        }
                        
                        case "playbackMetadata" : {
                            playbackBuilder.playbackMetadata =
                                (token == JsonToken.VALUE_NULL) ? null : mPlaybackMetadataParser.parse(jsonParser);
                            break;
                        }
                        
                        case "bookmarkDetails" : {
                            playbackBuilder.bookmarkDetails =
                                (token == JsonToken.VALUE_NULL) ? null : mBookmarkParser.parse(jsonParser);
                            break;
                        }
                        
                        // Unknown keys are skipped. skipChildren jumps to the matching end of an
                        // object or array value and does nothing for a scalar, which keeps the
                        // stream aligned for the nextToken below.
                        default: {
                            jsonParser.skipChildren();
                        }
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing Playback so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
                
                // Steps past the value's last token onto the next key or the end of the object.
                token = jsonParser.nextToken();
            }
            
            return playbackBuilder.build();
        }
    }
}
