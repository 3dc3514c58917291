/*
 * Models a genre tree in which each node has an optional code string and an optional list of child
 * genres of the same type. The nested Parser builds it from JSON and sends subGenres through a
 * list parser built around itself, so nested genres are read by this same parser. Both entry
 * points wrap parseInternal in a trace and fill a Builder. No field is required, so an empty
 * object gives a node with both fields absent. Equality and hashing cover both fields, so they
 * walk the whole subtree.
 */
package com.amazon.atv.playbackauthority.service.model;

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
 *
 * Classname is VideoGenre
 */
public class VideoGenre {
    @Nonnull
    public final Optional<String> code;

    /**
     * Absent when subGenres is missing or null; an empty JSON array is still handed to the list
     * parser, so it is not turned into an absent value here.
     */
    @Nonnull
    public final Optional<ImmutableList<VideoGenre>> subGenres;

    private VideoGenre(@Nonnull final Builder builder) {
        code = Optional.fromNullable(builder.code);
        subGenres = Optional.fromNullable(builder.subGenres);
    }

    /**
     * A parser for the JSON format representing {@link VideoGenre}.
     */
    public static class Parser extends JacksonJsonParserBase<VideoGenre> {
        private final SimpleParsers.StringParser mVideoGenreCodeParser = SimpleParsers.StringParser.INSTANCE;
        // Sub-genres are parsed recursively with this same parser.
        private final ListParser<VideoGenre> mVideoGenresParser = ListParser.newParser(this);

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public VideoGenre parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block closes the trace on both success and exception.
            final Object trace = serviceTypesProxy.beginTrace("VideoGenre:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public VideoGenre parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("VideoGenre:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private VideoGenre parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "VideoGenre");

            final Builder builder = new Builder();

            for (final Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                final String name = it.next();
                final JsonNode value = root.get(name);
                try {
                    switch (name) {
                        case "code": {
                            builder.code = value.isNull() ? null : mVideoGenreCodeParser.parse(value);
                            break;
                        }
                        case "subGenres": {
                            // An explicit null leaves subGenres absent; any other value, including
                            // a non-array, goes to the list parser, and its contract failure is
                            // caught below.
                            builder.subGenres = value.isNull() ? null : mVideoGenresParser.parse(value);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // A failed field is reported and left null, so a bad subGenres list drops the
                    // whole child list for this node while a code read from the same object is
                    // kept.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing VideoGenre "
                            + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private VideoGenre parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must be positioned on the object's start token before the field loop
            // begins.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            for (JsonToken currentToken = jp.nextToken(); JsonValidator.isInsideObject(currentToken); currentToken = jp.nextToken()) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = jp.getCurrentName();
                jp.nextToken();
                // currentToken now holds the field's value, which the switch tests for null before
                // parsing.
                currentToken = jp.getCurrentToken();

                try {
                    switch (name) {
                        case "code": {
                            builder.code = currentToken == JsonToken.VALUE_NULL ? null : mVideoGenreCodeParser.parse(jp);
                            break;
                        }
                        case "subGenres": {
                            // Parsing a non-null subGenres value works through each child genre
                            // before this loop resumes, so a deeply nested input makes a
                            // correspondingly deep chain of parse calls.
                            builder.subGenres = currentToken == JsonToken.VALUE_NULL ? null : mVideoGenresParser.parse(jp);
                            break;
                        }
                        default: {
                            // Unknown fields are skipped whole, including any nested object or
                            // array.
                            jp.skipChildren();
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // When a value fails at the start of an object or array, its remaining tokens
                    // are skipped so parsing continues at this genre's next field.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing VideoGenre "
                            + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    @Nonnull
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof VideoGenre)) {
            return false;
        }

        final VideoGenre that = (VideoGenre) other;

        // subGenres compares as an Optional of an ordered list, so equality checks every child
        // genre in order through this same method.
        return Objects.equal(code, that.code) && Objects.equal(subGenres, that.subGenres);
    }

    @Nonnull
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, reaching into child genres through the
        // list's hash code.
        return Objects.hashCode(code, subGenres);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("code", code).add("subGenres", subGenres).toString();
    }

    public static class Builder {
        public String code;
        /**
         * Set by the parser; a null becomes an absent Optional, while an empty list stays present.
         */
        public ImmutableList<VideoGenre> subGenres;

        public VideoGenre build() {
            return new VideoGenre(this);
        }
    }
}
