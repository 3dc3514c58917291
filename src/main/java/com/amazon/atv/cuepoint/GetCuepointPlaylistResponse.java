/*
 * Immutable response wrapper holding at most one CuepointPlaylist as a Guava Optional, with a
 * Builder and a JSON Parser. The Parser reads a tree or a stream and hands the cuepointPlaylist
 * field to a nested CuepointPlaylist.Parser. If that nested parse throws JsonContractException,
 * the error is logged and the playlist is left out, so the wrapper is still built. There are no
 * required fields, so parsing an empty object gives a response with an absent playlist.
 */
package com.amazon.atv.cuepoint;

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
import javax.annotation.Nullable;

/**
 * The wrapper response containing a cuepoint playlist
 */
public class GetCuepointPlaylistResponse {

    /**
     * Absent when the JSON field is missing, null, or failed to parse, for example because the
     * nested playlist lacked a required field and its parser threw JsonContractException.
     */
    @Nonnull
    public final Optional<CuepointPlaylist> cuepointPlaylist;
    /**
     * Converts the builder's nullable reference into an Optional. There is no validation, because
     * the playlist may be missing.
     */
    private GetCuepointPlaylistResponse(@Nonnull final Builder builder)
    {
        cuepointPlaylist = Optional.fromNullable(builder.cuepointPlaylist);
    }


    /**
     * Delegates to Optional equality, so two responses without a playlist are equal, and two with
     * playlists compare by CuepointPlaylist.equals.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof GetCuepointPlaylistResponse)) return false;
        final GetCuepointPlaylistResponse other = (GetCuepointPlaylistResponse) obj;
        // Compare the field using a null-safe comparison operation
        return Objects.equal(cuepointPlaylist, other.cuepointPlaylist);
    }

    /**
     * Hashes the single Optional field, so this matches equals.
     */
    @Override
    public int hashCode() {
        // Use all the fields to calculate the hash code
        return Objects.hashCode(cuepointPlaylist);
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("cuepointPlaylist", cuepointPlaylist)
            .toString();
    }


    /**
     * Mutable holder. Leaving cuepointPlaylist null is allowed and gives an absent playlist.
     */
    public static class Builder
    {

        @Nullable
        public CuepointPlaylist cuepointPlaylist;

        @Nonnull
        public GetCuepointPlaylistResponse build() {
            return new GetCuepointPlaylistResponse(this);
        }

    }


    /**
     * Parser implementation for {@link GetCuepointPlaylistResponse}
     */
    public static class Parser extends JacksonJsonParserBase<GetCuepointPlaylistResponse> {

        /**
         * Created once per wrapper Parser and reused. Its own parse calls start traces nested
         * inside this parser's trace.
         */
        private final CuepointPlaylist.Parser mCuepointPlaylistParser;

        /**
         * The ObjectMapper is passed both to the base class and to the nested playlist parser.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mCuepointPlaylistParser = new CuepointPlaylist.Parser(objectMapper);
        }

        /**
         * Tree entry point, traced, with the trace closed in finally.
         */
        @Override
        @Nonnull
        public GetCuepointPlaylistResponse parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timingHandle = proxy.beginTrace("GetCuepointPlaylistResponse:ParseTree");
            try {
                return parseInternal(json);
            }
            finally {
                proxy.endTrace(timingHandle);
            }
        }

        /**
         * Streaming entry point. The parser must be on START_OBJECT. The trace is closed in
         * finally.
         */
        @Override
        @Nonnull
        public GetCuepointPlaylistResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timingHandle = proxy.beginTrace("GetCuepointPlaylistResponse:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                proxy.endTrace(timingHandle);
            }
        }

        /**
         * Tree path: rejects non-objects, reads the one known field, and ignores the rest.
         */
        @Nonnull
        private GetCuepointPlaylistResponse parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(json, "GetCuepointPlaylistResponse");

            final GetCuepointPlaylistResponse.Builder builder = new GetCuepointPlaylistResponse.Builder();
            final Iterator<String> fieldNames = json.fieldNames();

            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonFieldNode = json.get(fieldName);
                try {
                    switch (fieldName) {
                        case "cuepointPlaylist": {
                            // A JSON null skips the nested parser, so the result has an absent
                            // playlist and no exception.
                            builder.cuepointPlaylist = jsonFieldNode.isNull() ? null : mCuepointPlaylistParser.parse(jsonFieldNode);
                            break;
                        }

                        default: {
                            // Ignore unknown properties
                            break;
                        }
                    }
                }
                catch (JsonContractException e) {
                    // Catch parsing exceptions so we can continue to parse the rest of the json.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "GetCuepointPlaylistResponse so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // Builds without checks. Any failure recorded above appears only as an absent
            // cuepointPlaylist.
            return builder.build();
        }

        /**
         * Streaming path with the same rules. It reads forward until JsonValidator.isInsideObject
         * rejects the next token.
         */
        @Nonnull
        private GetCuepointPlaylistResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final GetCuepointPlaylistResponse.Builder builder = new GetCuepointPlaylistResponse.Builder();
            // The parser must currently point at the "{" that starts the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken currentToken = parser.getCurrentToken();
                if (currentToken != JsonToken.FIELD_NAME) {
                    // Only field names are handled here
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Advance the stream, so the parser will point to the value token of that field (or a "{" token if it's an object)
                parser.nextToken();
                // The value token of the field
                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "cuepointPlaylist": {
                            // The nested parser starts on the value's START_OBJECT and reads until
                            // its own object ends. The next nextToken here then moves past that
                            // nested object.
                            builder.cuepointPlaylist = fieldValueToken == JsonToken.VALUE_NULL ? null : mCuepointPlaylistParser.parse(parser);
                            break;
                        }

                        // An unknown field whose value is an object or array is skipped as a
                        // whole. For scalars skipChildren does nothing.
                        default: {
                            // Ignore unknown properties, skipping over their nested content
                            parser.skipChildren();
                            break;
                        }
                    }
                }
                catch (JsonContractException e) {
                    // Catch parsing exceptions so we can continue to parse the rest of the json.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "GetCuepointPlaylistResponse so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // Returns the wrapper even when the stream held no cuepointPlaylist field.
            return builder.build();
        }
    }

}
