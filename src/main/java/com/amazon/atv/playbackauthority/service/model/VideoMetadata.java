/*
 * Holds an optional list of genres and an optional map from string keys to maturity ratings, and
 * parses both from a JSON object. Its Parser composes child parsers: a ListParser over
 * VideoGenre.Parser, and a MapParser that reads keys with the shared string parser and values with
 * VideoMaturityRating.Parser. A single parse call therefore walks the whole nested structure. Each
 * entry point opens a ServiceTypesProxy trace and closes it in finally, builds through the mutable
 * Builder, and turns missing or null fields into absent Optionals.
 */
package com.amazon.atv.playbackauthority.service.model;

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

public class VideoMetadata {

    public final Optional<ImmutableList<VideoGenre>> genres;

    public final Optional<ImmutableMap<String, VideoMaturityRating>> maturityRatings;

    /**
     * A null list or map becomes absent, while an empty collection, if the builder holds one,
     * stays present and empty.
     */
    private VideoMetadata(final Builder builder) {
        genres = Optional.fromNullable(builder.genres);
        maturityRatings = Optional.fromNullable(builder.maturityRatings);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof VideoMetadata)) {
            return false;
        }

        VideoMetadata c = (VideoMetadata) o;

        // Compares the wrapped collections by value: genre lists must match in order, while
        // ratings maps with the same entries are equal whatever their entry order.
        return Objects.equal(genres, c.genres)
                && Objects.equal(maturityRatings, c.maturityRatings);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(genres, maturityRatings);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("genres", genres)
                .add("maturityRatings", maturityRatings)
                .toString();
    }


    /**
     * The fields are public and may be left null; the parser sets only the keys it finds.
     */
    public static class Builder {
        public ImmutableList<VideoGenre> genres;

        public ImmutableMap<String, VideoMaturityRating> maturityRatings;

        public VideoMetadata build() {
            return new VideoMetadata(this);
        }
    }


    public static class Parser extends JacksonJsonParserBase<VideoMetadata> {
        private final ListParser<VideoGenre> mVideoGenresParser;

        private final MapParser<String, VideoMaturityRating> mVideoMaturityRatingsParser;

        /**
         * The child parsers are built once per Parser and share its ObjectMapper, and each parse
         * call reuses them.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mVideoGenresParser = ListParser.<VideoGenre>newParser(new VideoGenre.Parser(mapper));

            mVideoMaturityRatingsParser = MapParser.<String, VideoMaturityRating>newParser(SimpleParsers.StringParser.INSTANCE, new VideoMaturityRating.Parser(mapper));
        }

        @Override
        @Nonnull
        public VideoMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object tracer = proxy.beginTrace("VideoMetadata:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public VideoMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object tracer = proxy.beginTrace("VideoMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        @Nonnull
        private VideoMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects anything other than a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "VideoMetadata");

            final Builder builder = new Builder();

            for (Iterator<String> fieldNamesIter = node.fieldNames(); fieldNamesIter.hasNext(); ) {
                final String fieldName = fieldNamesIter.next();
                final JsonNode childNode = node.get(fieldName);

                try {
                    // There is no default case, because the loop visits only the node's own keys
                    // and passes over unknown ones. Contract failures inside a single rating's
                    // fields are caught by VideoMaturityRating's own parser and do not reach this
                    // catch.
                    switch (fieldName) {
                        case "genres": {
                            builder.genres = childNode.isNull() ? null : mVideoGenresParser.parse(childNode);
                            break;
                        }
                        case "maturityRatings": {
                            builder.maturityRatings = childNode.isNull() ? null : mVideoMaturityRatingsParser.parse(childNode);
                            break;
                        }
                    }
                } catch (JsonContractException ex) {
                    // A JsonContractException escaping the list or map parser drops that whole
                    // field, leaving it null and so absent, while the other field is still parsed.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing VideoMetadata so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private VideoMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the stream must be on this object's START_OBJECT token before any
            // field is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue; // Not a field name. Ignore and advance pointer.
                }

                final String fieldName = parser.getCurrentName();
                // Steps from the key to its value, so the list or map parser starts on the value's
                // first token and the null check sees the value rather than the key.
                parser.nextToken();
                token = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "genres": {
                            builder.genres = (token == JsonToken.VALUE_NULL) ? null : mVideoGenresParser.parse(parser);
                            break;
                        }
                        case "maturityRatings": {
                            builder.maturityRatings = (token == JsonToken.VALUE_NULL) ? null : mVideoMaturityRatingsParser.parse(parser);
                            break;
                        }
                        // Skips an unknown key's nested object or array as a unit, so keys inside
                        // it are not mistaken for genres or maturityRatings at this level.
                        default: {
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing VideoMetadata so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
