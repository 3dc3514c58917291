/*
 * Holds a parsed playback-restrictions answer: a failOpen flag plus two optional lists, one of
 * invalid title identifiers and one of restricted titles. The nested Parser reads JSON either from
 * a JsonNode tree or from a streaming JsonParser. Each public parse method wraps its parseInternal
 * twin in a begin/end trace pair. Both paths fill a mutable Builder field by field, and build()
 * turns it into the immutable object, wrapping the two lists in Optional. No field is required, so
 * an empty object {} yields failOpen false and both lists absent.
 */
package com.amazon.atv.parentalcontrols;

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

public class GetPlaybackRestrictionsResponse {
    /**
     * False whenever the JSON omits failOpen or sends it as null, because the builder's primitive
     * starts at false and the null case is reported and skipped rather than assigned.
     */
    public final boolean failOpen;

        /**
         * Absent when the JSON field is missing, is JSON null, or failed to parse; present
         * (possibly empty) only when the list parser succeeded.
         */
        public final Optional<ImmutableList<InvalidTitleIdentifier>> invalidTitles;

        public final Optional<ImmutableList<PlaybackRestrictedTitle>> titles;

    /**
     * Runs no checks, so any builder state, including all-null lists, builds successfully;
     * Optional.fromNullable keeps the builder's list reference rather than a copy.
     */
    private GetPlaybackRestrictionsResponse(@Nonnull Builder builder) {
        failOpen = builder.failOpen;

            invalidTitles = Optional.fromNullable(builder.invalidTitles);

            titles = Optional.fromNullable(builder.titles);

    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetPlaybackRestrictionsResponse)) {
            return false;
        }

        final GetPlaybackRestrictionsResponse other = (GetPlaybackRestrictionsResponse) obj;

        // failOpen is autoboxed for Objects.equal; the Optional fields compare by contents, so two
        // absent values are equal.
        return Objects.equal(failOpen, other.failOpen)
                && Objects.equal(invalidTitles, other.invalidTitles)
                && Objects.equal(titles, other.titles)
        ;
    }

    @Override
    public int hashCode() {
            return Objects.hashCode(failOpen, invalidTitles, titles);
    }

    @Nonnull
    @Override
    public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("failOpen", failOpen)
                    .add("invalidTitles", invalidTitles)
                    .add("titles", titles)
                    .toString();
    }

    /**
     * The parser writes these public fields directly; each build() call creates a new response
     * around the same list references, so one builder can produce several equal instances.
     */
    public static class Builder {
            public boolean failOpen;
            public ImmutableList<InvalidTitleIdentifier> invalidTitles;
            public ImmutableList<PlaybackRestrictedTitle> titles;

        @Nonnull
        public GetPlaybackRestrictionsResponse build() {
                return new GetPlaybackRestrictionsResponse(this);
        }
    }

    /**
     * The two list parsers are built once per Parser from the same mapper and reused for every
     * parse call, each wrapping the element parser of its list type.
     */
    public static class Parser extends JacksonJsonParserBase<GetPlaybackRestrictionsResponse> {

        private final ListParser<InvalidTitleIdentifier> minvalidTitlesListParser;
        private final ListParser<PlaybackRestrictedTitle> mplaybackRestrictedTitlesListParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
                minvalidTitlesListParser = ListParser.newParser(new InvalidTitleIdentifier.Parser(mapper));
                mplaybackRestrictedTitlesListParser = ListParser.newParser(new PlaybackRestrictedTitle.Parser(mapper));
        }

        @Nonnull
        @Override
        public GetPlaybackRestrictionsResponse parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final com.amazon.avod.servicetypes.ServiceTypesProxy atvTrace = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            // The token returned here must be handed back to endTrace; the finally block closes
            // the trace even when parsing throws.
            Object token = atvTrace.beginTrace("GetPlaybackRestrictionsResponse:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                atvTrace.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public GetPlaybackRestrictionsResponse parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final com.amazon.avod.servicetypes.ServiceTypesProxy atvTrace = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            Object token = atvTrace.beginTrace("GetPlaybackRestrictionsResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                atvTrace.endTrace(token);
            }
        }

        @Nonnull
        private GetPlaybackRestrictionsResponse parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {

            // Rejects arrays, scalars and null before a Builder is made, so the loop below only
            // ever walks object fields.
            JsonParsingUtils.throwIfNotObject(tree, "GetPlaybackRestrictionsResponse");

            final Builder builder = new Builder();

            Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode child = tree.get(fieldName);
                try {

                    switch (fieldName) {

                        case ("failOpen"): {
                            // A JSON null cannot be stored in the primitive boolean, so it is
                            // turned into a contract exception; the catch below logs it and
                            // failOpen keeps its false default.
                            if (child.isNull()) throw new JsonContractException("primitive field failOpen can't be null");
                            builder.failOpen = SimpleParsers.parsePrimitiveBoolean(child);
                            break;
                        }

                        case ("invalidTitles"): {
                            // A JSON null stores null here, which the constructor turns into
                            // Optional.absent().
                            builder.invalidTitles = child.isNull() ? null : minvalidTitlesListParser.parse(child);
                            break;
                        }

                        case ("titles"): {
                            builder.titles = child.isNull() ? null : mplaybackRestrictedTitlesListParser.parse(child);
                            break;
                        }

                        // In tree mode no skipping is needed; an unknown child node is simply
                        // never read.
                        default: {
                            // unknown fields are ignored
                        }
                    }

                } catch (JsonContractException exception) {
                    // Only contract violations are caught, logged against the field name, and
                    // parsing continues with the next field; IOException and other errors still
                    // propagate.
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(
                            exception,
                            fieldName + " failed to parse when parsing GetPlaybackRestrictionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");


                }
            }

            return builder.build();
        }

        @Nonnull
        private GetPlaybackRestrictionsResponse parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The caller must already have advanced the stream onto the object's opening brace;
            // this method starts reading from the next token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {

                JsonToken token = parser.nextToken();

                // Ends the loop once the validator reports that the token is no longer inside the
                // object, which is where the builder is finished.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    String keyName = parser.getCurrentName();

                    // Moves onto the value so the sub-parsers below see the value token as
                    // current.
                    parser.nextToken();

                    JsonToken value = parser.getCurrentToken();

                    try {
                        switch (keyName) {

                            case ("failOpen"): {
                                // For input {"failOpen": null} this throws, the catch logs it, and
                                // the built response still has failOpen false.
                                if (value == JsonToken.VALUE_NULL) throw new JsonContractException("primitive field failOpen can't be null");
                                builder.failOpen = SimpleParsers.parsePrimitiveBoolean(parser);
                                break;
                            }

                            case ("invalidTitles"): {
                                builder.invalidTitles = value == JsonToken.VALUE_NULL ? null : minvalidTitlesListParser.parse(parser);
                                break;
                            }

                            case ("titles"): {
                                builder.titles = value == JsonToken.VALUE_NULL ? null : mplaybackRestrictedTitlesListParser.parse(parser);
                                break;
                            }

                            default: {
                                // unknown fields are skipped
                                parser.skipChildren();
                                break;
                            }
                        }
                    } catch (JsonContractException exception) {
                        com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(
                                exception,
                                keyName + " failed to parse when parsing GetPlaybackRestrictionsResponse so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }

            return builder.build();
        }
    }
}
