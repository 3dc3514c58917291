/*
 * Models a playback fragment that adds an optional list of playback options to the fields kept by
 * PlaybackFragment, and parses it from JSON. Parser reads three keys: options through a list
 * parser built on PlaybackOption.Parser, and version and validUntil as strings stored on the
 * inherited builder fields. Both entry points trace the call and delegate to a parseInternal
 * overload for a tree node or a token stream. Each overload fills one Builder, checks version only
 * after every field has been read, and then builds the result.
 */
package com.amazon.atv.title.v1.fragment.playback.v1;

import com.amazon.atv.title.v1.PlaybackFragment;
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
 * Immutable once built; the constructor is private, so instances come from Builder.build.
 */
public class PlaybackFragmentV1 extends PlaybackFragment {
    /**
    * The playback options of this fragment
    */
    public final Optional<ImmutableList<PlaybackOption>> options;

    private PlaybackFragmentV1(final Builder builder) {
        super(builder);
        // Absent when options was missing, JSON null, or failed to parse, since each of these
        // leaves the builder field null.
        options = Optional.fromNullable(builder.options);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PlaybackFragmentV1)) {
            return false;
        }

        final PlaybackFragmentV1 that = (PlaybackFragmentV1) obj;
        // Requires both the inherited fields, through super.equals, and the options list to match.
        return super.equals(obj) && Objects.equal(this.options, that.options);
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with options, matching the two parts that equals compares.
        return Objects.hashCode(super.hashCode(), this.options);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("options", this.options).
                toString();
    }

    /**
     * Extends the base builder, so version and validUntil are set on inherited fields while
     * options lives here.
     */
    public static class Builder extends PlaybackFragment.Builder {
        public ImmutableList<PlaybackOption> options;

        public PlaybackFragmentV1 build() {
            return new PlaybackFragmentV1(this);
        }
    }

    /**
     * A stateless parser that translates a PlaybackFragmentV1 object from JSON. Each property of the
     * JSON object is translated as a member variable of the Java object.
     * Nested Java objects are translated using their own parsers.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackFragmentV1> {
        /**
         * Nested parsers are made once in the constructor and reused for every parse call; the
         * option list parser shares this parser's ObjectMapper.
         */
        private final ListParser<PlaybackOption> mPlaybackOptionListParser;
        private final SimpleParsers.StringParser mFragmentVersionParser;
        private final SimpleParsers.StringParser mValidUntilTimestampParser;

        /**
         * Create a new Parser with the given ObjectMapper
         * @param objectMapper The ObjectMapper to use for all Jackson operations during parsing.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mPlaybackOptionListParser = ListParser.newParser(new PlaybackOption.Parser(objectMapper));
            mFragmentVersionParser = SimpleParsers.StringParser.INSTANCE;
            mValidUntilTimestampParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public PlaybackFragmentV1 parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Closing the trace in finally ends it even when parsing throws.
            final Object token = serviceTypesProxy.beginTrace("PlaybackFragmentV1:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public PlaybackFragmentV1 parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PlaybackFragmentV1:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private PlaybackFragmentV1 parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Non-object input is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackFragmentV1");

            final PlaybackFragmentV1.Builder builder = new PlaybackFragmentV1.Builder();

            final Iterator<String> it = node.fieldNames();

            while(it.hasNext()) {
                final String name = it.next();
                final JsonNode child = node.get(name);

                try {
                    switch(name) {
                        case "options":
                            // An explicit JSON null stores null without calling the nested parser,
                            // which gives an absent options value after build.
                            builder.options = child.isNull() ? null : mPlaybackOptionListParser.parse(child);
                            break;
                        case "version":
                            builder.version = child.isNull() ? null : mFragmentVersionParser.parse(child);
                            break;
                        case "validUntil":
                            builder.validUntil = child.isNull() ? null : mValidUntilTimestampParser.parse(child);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Errors from one field are logged and the loop carries on with the next
                    // field.
                    ServiceTypesProxy.getInstance().exception(ex,
                            name + " failed to parse when parsing PlaybackFragmentV1 so we may drop this from the response " +
                                    "(if field was required). Will try to continue parsing.");
                }
            }

            // Checked after the loop, so the position of version in the object does not matter; a
            // missing, null or unparseable version all leave the builder field null at this point.
            // Example: {"options": []} reaches this check with version unset.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        @Nonnull
        private PlaybackFragmentV1 parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final PlaybackFragmentV1.Builder builder = new PlaybackFragmentV1.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Reads one token per pass until isInsideObject rejects one; tokens other than field
            // names are passed over.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Steps onto the value, so each nested parser starts on the value's first token.
                jsonParser.nextToken();
                final JsonToken fieldValue = jsonParser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "options":
                            // The null test comes first, so a JSON null is stored as null without
                            // involving the list parser.
                            builder.options =
                                    fieldValue == JsonToken.VALUE_NULL ? null : mPlaybackOptionListParser.parse(jsonParser);
                            break;
                        case "version":
                            builder.version =
                                    fieldValue == JsonToken.VALUE_NULL ? null : mFragmentVersionParser.parse(jsonParser);
                            break;
                        case "validUntil":
                            builder.validUntil =
                                    fieldValue == JsonToken.VALUE_NULL ? null : mValidUntilTimestampParser.parse(jsonParser);
                            break;
                        default:
                            // Unknown keys are skipped; for an object or array value, skipChildren
                            // moves to its closing token, so the next pass finds the next field
                            // name.
                            jsonParser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // If the parser still sits on the failed value's opening token, this skips the
                    // whole value, so reading resumes at the next field.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing PlaybackFragmentV1 so we may drop this from the response " +
                                    "(if field was required). Will try to continue parsing.");
                }
            }

            // Same deferred version check as in the tree path, applied after every field has been
            // seen.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }
    }

}
