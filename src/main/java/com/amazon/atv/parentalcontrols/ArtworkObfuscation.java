/*
 * Describes how an artwork image is altered for parental controls, and reads that description from
 * JSON. The description has an optional rating badge, hide and lock flags, optional tags and an
 * optional image url. Parser creates one sub-parser per nested type at construction and reuses
 * them on both the tree path and the streaming path. Each path walks the object's fields, writes
 * recognised ones into a Builder and finishes with build(), which wraps the three reference fields
 * in Optional. A failure in one field is logged and that field keeps its Builder default, so the
 * other fields are still read.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.atv.catalog.ratings.Rating;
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
 * Transformations to apply to the artwork for parental control appropriateness.
 */
public class ArtworkObfuscation {
    /**
     * Badge to display  within artwork.
     */
    public final Optional<Rating> certificateBadgeRating;

    /**
     * Hide the artwork entirely.
     */
    public final boolean hideArtwork;

    /**
     * Lock should be applied to the artwork.
     */
    public final boolean applyLock;

    /**
     * Tags to apply to the artwork.
     */
    public final Optional<ImmutableList<String>> tags;

    /**
     * Url of an image, if any.
     */
    public final Optional<String> url;

    private ArtworkObfuscation(Builder builder) {
        // fromNullable turns a missing, null or failed value into Optional.absent(), so callers
        // never see null here; for example {"url": null} and {} both give an absent url.
        this.certificateBadgeRating = Optional.fromNullable(builder.certificateBadgeRating);
        // The two primitives have no Optional, so an absent or rejected value simply reads as
        // false.
        this.hideArtwork = builder.hideArtwork;
        this.applyLock = builder.applyLock;
        this.tags = Optional.fromNullable(builder.tags);
        this.url = Optional.fromNullable(builder.url);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof ArtworkObfuscation))
            return false;
        /*
         * Note: If overriding equals, the type check should be performed using getClass() instead
         * of instanceof if the class is non-final, since we want to disallow cross-type
         * comparison, as required by the equals contract.
         */
        ArtworkObfuscation other = (ArtworkObfuscation) obj;
        // All five fields take part, the same set hashCode uses, so equal objects hash alike.
        return Objects.equal(this.certificateBadgeRating, other.certificateBadgeRating)
                && Objects.equal(this.hideArtwork, other.hideArtwork)
                && Objects.equal(this.applyLock, other.applyLock)
                && Objects.equal(this.tags, other.tags)
                && Objects.equal(this.url, other.url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(certificateBadgeRating, hideArtwork, applyLock, tags, url);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("certificateBadgeRating", certificateBadgeRating)
                .add("hideArtwork", hideArtwork)
                .add("applyLock", applyLock)
                .add("tags", tags)
                .add("url", url)
                .toString();
    }

    /**
     * Builder for ArtworkObfuscation.
     */
    public static class Builder {
        /**
         * Builder fields start as null or false and become absent or false in the built object.
         */
        public Rating certificateBadgeRating;
        public boolean hideArtwork;
        public boolean applyLock;
        public ImmutableList<String> tags;
        public String url;

        public ArtworkObfuscation build() {
            return new ArtworkObfuscation(this);
        }
    }

    /**
     * Parser for ArtworkObfuscation.
     */
    public static class Parser extends JacksonJsonParserBase<ArtworkObfuscation> {
        /**
         * Each sub-parser is created once per Parser and reused for every call, for both tree and
         * stream input.
         */
        private final Rating.Parser mRatingParser;
        private final ListParser<String> mStringListParser;
        private final SimpleParsers.StringParser murlParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mRatingParser = new Rating.Parser(objectMapper);
            // Wraps the string parser so that tags is read as a list of strings.
            mStringListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            murlParser = SimpleParsers.StringParser.INSTANCE;

        }

        @Override
        @Nonnull
        public ArtworkObfuscation parse(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("ArtworkObfuscation:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Ending the trace in finally closes it even when parsing throws.
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public ArtworkObfuscation parse(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("ArtworkObfuscation:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private ArtworkObfuscation parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // Outside the per-field try, so a non-object node fails the whole parse instead of
            // being logged.
            JsonParsingUtils.throwIfNotObject(node, "ArtworkObfuscation");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = node.get(fieldName);
                try {
                    switch(fieldName){
                        case "certificateBadgeRating":
                            // Null gives null here and absent after build(); a
                            // JsonContractException from the rating parser is caught below and
                            // also leaves the badge absent.
                            builder.certificateBadgeRating = !value.isNull() ? mRatingParser.parse(value) : null;
                            break;
                        case "hideArtwork":
                            // hideArtwork and applyLock reject null the same way; with
                            // {"hideArtwork": null, "applyLock": true} the first is logged and
                            // stays false while the second becomes true.
                            if (value.isNull()){
                                throw new JsonContractException("primitive field hideArtwork can't be null");
                            }
                            builder.hideArtwork = SimpleParsers.parsePrimitiveBoolean(value);
                            break;
                        case "applyLock":
                            if (value.isNull()){
                                throw new JsonContractException("primitive field applyLock can't be null");

                        }
                            builder.applyLock = SimpleParsers.parsePrimitiveBoolean(value);
                            break;

                        case "tags":
                            // If the list parser throws a contract failure, the assignment never
                            // happens, so tags stays absent.
                            builder.tags = !value.isNull() ? mStringListParser.parse(value) : null;
                            break;
                        case "url":
                            builder.url = !value.isNull() ? murlParser.parse(value) : null;
                            break;

                        // Unknown field names are ignored without error.
                        default:
                    }

                } catch (final JsonContractException jce) {
                    // Logged instead of rethrown, so one bad field costs only itself.
                    ServiceTypesProxy.getInstance().exception(jce,fieldName + " failed to parse when parsing ArtworkObfuscation so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private ArtworkObfuscation parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The stream must be on the object's opening token; a failure here is outside the
            // per-field try and reaches the caller.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            for (JsonToken jsonToken = jsonParser.nextToken(); JsonValidator.isInsideObject(jsonToken); jsonToken = jsonParser.nextToken()) {
                if (jsonToken != JsonToken.FIELD_NAME){
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Advances from the field name to its value; each branch below reads starting from
                // that token.
                jsonParser.nextToken();
                final JsonToken value = jsonParser.getCurrentToken();
                try {
                    switch(fieldName){
                        case "certificateBadgeRating":
                            // The rating parser receives the stream positioned on the value's
                            // first token and reads the nested object from there.
                            builder.certificateBadgeRating = value != JsonToken.VALUE_NULL ? mRatingParser.parse(jsonParser) : null;
                            break;
                        case "hideArtwork":
                            if (value == JsonToken.VALUE_NULL){
                                throw new JsonContractException("primitive field hideArtwork can't be null");
                            }
                            // A repeated field name in the stream overwrites the earlier value,
                            // the same as any other assignment here.
                            builder.hideArtwork = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        case "applyLock":
                            if (value == JsonToken.VALUE_NULL){
                                throw new JsonContractException("primitive field applyLock can't be null");
                            }
                            builder.applyLock = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;

                        case "tags":
                            // A contract failure inside the list leaves tags at its earlier value,
                            // null unless the name appeared before.
                            builder.tags = value != JsonToken.VALUE_NULL ? mStringListParser.parse(jsonParser) : null;
                            break;
                        case "url":
                            builder.url = value != JsonToken.VALUE_NULL ? murlParser.parse(jsonParser) : null;
                            break;

                        // skipChildren moves past an unknown nested object or array so the next
                        // loop step reaches the following field name.
                        default: jsonParser.skipChildren();
                    }

                } catch (final JsonContractException jce) {
                    // Skips the rest of a failed value when the parser is still on its opening
                    // token, keeping the loop aligned with field names.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce,fieldName + " failed to parse when parsing ArtworkObfuscation so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
