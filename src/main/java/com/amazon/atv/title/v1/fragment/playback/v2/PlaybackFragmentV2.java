/*
 * Models a v2 playback fragment as an immutable value whose eight v2 fields are Guava Optionals,
 * and parses it from JSON either as a JsonNode tree or from a streaming Jackson JsonParser. Both
 * parse paths run in the same order: they check that the input is an object, copy each known key
 * into a mutable Builder, log and skip any key whose value breaks its contract, check version,
 * then build. A missing key and an explicit JSON null both leave the Builder field null, which the
 * constructor turns into Optional.absent(). Each public parse wraps its private parseInternal in a
 * begin/end trace pair.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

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

/** Common playback fragment containing info for v2 clients. */
public class PlaybackFragmentV2 extends PlaybackFragment
{
    /**
     * Each of these is absent when its key was missing, held JSON null or failed to parse; all are
     * set once in the constructor and never reassigned.
     */
    public final Optional<Integer> runtimeSeconds;
    public final Optional<LanguageGroup> contentLanguages;
    public final Optional<String> vcid;
    public final Optional<AccessControls> accessControls;
    public final Optional<PlaybackSummary> summary;
    public final Optional<ImmutableList<StreamingOption>> streamingOptions;
    public final Optional<Boolean> hasTrailer;
    public final Optional<ImmutableList<AudioTrack>> audioTracks;

    /**
     * Private, so instances come only from Builder.build(); super(builder) passes the same builder
     * up to PlaybackFragment, whose inherited builder fields include version and validUntil,
     * before the v2 fields are wrapped with fromNullable.
     */
    private PlaybackFragmentV2(final Builder builder)
    {
        super(builder);
        this.runtimeSeconds = Optional.fromNullable(builder.runtimeSeconds);
        this.contentLanguages = Optional.fromNullable(builder.contentLanguages);
        this.vcid = Optional.fromNullable(builder.vcid);
        this.accessControls = Optional.fromNullable(builder.accessControls);
        this.summary = Optional.fromNullable(builder.summary);
        this.streamingOptions = Optional.fromNullable(builder.streamingOptions);
        this.hasTrailer = Optional.fromNullable(builder.hasTrailer);
        this.audioTracks = Optional.fromNullable(builder.audioTracks);
    }

    /**
     * Equal only when the PlaybackFragment part is equal and all eight Optionals match; absent
     * equals absent, so a missing key and an explicit null compare the same.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof PlaybackFragmentV2))
        {
            return false;
        }
        final PlaybackFragmentV2 objA = (PlaybackFragmentV2)obj;
        return super.equals(obj)
                && com.google.common.base.Objects.equal(this.runtimeSeconds, objA.runtimeSeconds)
                && com.google.common.base.Objects.equal(this.contentLanguages, objA.contentLanguages)
                && com.google.common.base.Objects.equal(this.vcid, objA.vcid)
                && com.google.common.base.Objects.equal(this.accessControls, objA.accessControls)
                && com.google.common.base.Objects.equal(this.summary, objA.summary)
                && com.google.common.base.Objects.equal(this.streamingOptions, objA.streamingOptions)
                && com.google.common.base.Objects.equal(this.hasTrailer, objA.hasTrailer)
                && com.google.common.base.Objects.equal(this.audioTracks, objA.audioTracks);
    }

    /**
     * Mixes super.hashCode() with the same eight fields equals compares, so equal fragments always
     * hash alike.
     */
    @Override
    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(super.hashCode(), runtimeSeconds, contentLanguages, vcid,
                accessControls, summary, streamingOptions, hasTrailer, audioTracks);
    }

    /**
     * Only the v2 fields are listed; inherited fields such as version do not appear in the string.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("runtimeSeconds", runtimeSeconds)
                .add("contentLanguages", contentLanguages)
                .add("vcid", vcid)
                .add("accessControls", accessControls)
                .add("summary", summary)
                .add("streamingOptions", streamingOptions)
                .add("hasTrailer", hasTrailer)
                .add("audioTracks", audioTracks)
                .toString();
    }

    /**
     * Builds its sub-parsers once in the constructor and reuses them on every call; the tree path
     * and the streaming path dispatch the same key names to the same sub-parsers.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackFragmentV2>
    {
        // Fragment metadata parsers
        private final SimpleParsers.StringParser mFragmentVersionParser;
        private final SimpleParsers.StringParser mValidUntilTimestampParser;

        // Component parsers
        private final LanguageGroup.Parser mLanguageGroupParser;
        private final AccessControls.Parser mAccessControlsParser;
        private final PlaybackSummary.Parser mPlaybackSummaryParser;
        private final ListParser<StreamingOption> mStreamingOptionListParser;
        private final ListParser<AudioTrack> mAudioTrackListParser;

        // Simple value parsers
        private final SimpleParsers.IntegerParser mNullableIntegerParser;
        private final SimpleParsers.BooleanParser mNullableBooleanParser;
        private final SimpleParsers.StringParser mbasicStringParser;


        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);

            // Component parsers
            this.mLanguageGroupParser = new LanguageGroup.Parser(objectMapper);
            // ListParser.newParser wraps a per-element parser, so a streamingOptions or
            // audioTracks array is read element by element into an ImmutableList.
            this.mStreamingOptionListParser = ListParser.newParser(new StreamingOption.Parser(objectMapper));
            this.mAudioTrackListParser = ListParser.newParser(new AudioTrack.Parser(objectMapper));
            this.mAccessControlsParser = new AccessControls.Parser(objectMapper);
            this.mPlaybackSummaryParser = new PlaybackSummary.Parser(objectMapper);

            // Simple value parsers
            this.mNullableIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            this.mNullableBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            this.mbasicStringParser = SimpleParsers.StringParser.INSTANCE;

            // Fragment metadata parsers
            this.mFragmentVersionParser = SimpleParsers.StringParser.INSTANCE;
            // mFragmentVersionParser, mValidUntilTimestampParser and mbasicStringParser all end up
            // as the same StringParser.INSTANCE; the separate fields only name the role each one
            // plays.
            this.mValidUntilTimestampParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point; the trace is ended in finally, so it closes whether parseInternal
         * returns or throws.
         */
        @Override
        @Nonnull
        public PlaybackFragmentV2 parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PlaybackFragmentV2:ParseTree");
            try
            {
                return parseInternal(tree);
            }
            finally
            {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Streaming entry point; the parser must already sit on this object's START_OBJECT token,
         * which parseInternal checks first.
         */
        @Override
        @Nonnull
        public PlaybackFragmentV2 parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PlaybackFragmentV2:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Walks the object's keys in order; for a tree with a string version plus
         * "runtimeSeconds":5400, "hasTrailer":null and "other":1, runtimeSeconds becomes
         * Optional.of(5400), hasTrailer stays absent and other is ignored.
         */
        @Nonnull
        private PlaybackFragmentV2 parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException
        {
            // A root that is not a JSON object, such as an array or a scalar, stops here before
            // any field is read.
            JsonParsingUtils.throwIfNotObject(tree, "PlaybackFragmentV2");

            final PlaybackFragmentV2.Builder builder = new PlaybackFragmentV2.Builder();
            final Iterator<String> fieldNames = tree.fieldNames();

            while (fieldNames.hasNext())
            {
                String fieldName = fieldNames.next();
                // Keys in a JsonNode object are unique, so each field is assigned at most once on
                // this path.
                final JsonNode fieldTree = tree.get(fieldName);

                try
                {
                    switch (fieldName)
                    {
                        case "version":
                            // The isNull check keeps an explicit JSON null away from the
                            // sub-parser and leaves the field null, exactly as if the key were
                            // missing.
                            builder.version = fieldTree.isNull() ? null : mFragmentVersionParser.parse(fieldTree);
                            break;
                        case "validUntil":
                            builder.validUntil = fieldTree.isNull() ? null : mValidUntilTimestampParser.parse(fieldTree);
                            break;
                        case "runtimeSeconds":
                            builder.runtimeSeconds = fieldTree.isNull() ? null : mNullableIntegerParser
                                    .parse(fieldTree);
                            break;
                        case "contentLanguages":
                            builder.contentLanguages = fieldTree.isNull() ? null
                                    : mLanguageGroupParser.parse(fieldTree);
                            break;
                        case "vcid":
                            builder.vcid = fieldTree.isNull() ? null : mbasicStringParser.parse(fieldTree);
                            break;
                        case "accessControls":
                            builder.accessControls = fieldTree.isNull() ? null
                                    : mAccessControlsParser.parse(fieldTree);
                            break;
                        case "summary":
                            builder.summary = fieldTree.isNull() ? null : mPlaybackSummaryParser.parse(fieldTree);
                            break;
                        case "streamingOptions":
                            builder.streamingOptions = fieldTree.isNull() ? null :
                                    mStreamingOptionListParser.parse(fieldTree);
                            break;
                        case "hasTrailer":
                            builder.hasTrailer = fieldTree.isNull() ? null : mNullableBooleanParser.parse(fieldTree);
                            break;
                        case "audioTracks":
                            builder.audioTracks = fieldTree.isNull() ? null : mAudioTrackListParser.parse(fieldTree);
                            break;
                        // The tree is already fully read, so unknown keys need no skipping and are
                        // simply passed over.
                        default: // do not parse unknown fields.
                            break; 
                    }
                }
                catch (JsonContractException e)
                {
                    // Only JsonContractException is caught: the failing field keeps its earlier
                    // builder value (null unless set before) and the loop goes on to the next key,
                    // while an IOException ends the parse.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PlaybackFragmentV2 so we may drop this from the"
                                    + " response (if field was required). Will try to continue parsing.");
                }
            }

            // Validate required fields
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            // The version check just above runs after the loop, so a version whose parse failed
            // and was only logged is still seen by it; every v2 field may be absent when the
            // fragment is built.
            return builder.build();
        }

        /**
         * Reads tokens until the object ends, consuming each value with a sub-parser; a key that
         * appears twice is parsed twice and the later value overwrites the earlier one.
         */
        @Nonnull
        private PlaybackFragmentV2 parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            final PlaybackFragmentV2.Builder builder = new PlaybackFragmentV2.Builder();
            // The current token must be START_OBJECT on entry, so callers position the parser on
            // the opening brace before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken()))
            {
                // The loop acts only on FIELD_NAME tokens and passes over any other token it lands
                // on inside the object.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME)
                {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves from the key onto its value; token is read once here so the null check and
                // the sub-parser both start from the value token.
                parser.nextToken();
                JsonToken token = parser.getCurrentToken();

                try
                {
                    switch (fieldName)
                    {
                        case "version":
                            // On VALUE_NULL no sub-parser runs; the null token is the whole value,
                            // and the next loop step moves past it.
                            builder.version = token == JsonToken.VALUE_NULL ? null :
                                    mFragmentVersionParser.parse(parser);
                            break;
                        case "validUntil":
                            builder.validUntil = token == JsonToken.VALUE_NULL ? null
                                    : mValidUntilTimestampParser.parse(parser);
                            break;
                        case "runtimeSeconds":
                            builder.runtimeSeconds = token == JsonToken.VALUE_NULL ? null
                                    : mNullableIntegerParser.parse(parser);
                            break;
                        case "contentLanguages":
                            builder.contentLanguages = token == JsonToken.VALUE_NULL ? null
                                    : mLanguageGroupParser.parse(parser);
                            break;
                        case "vcid":
                            builder.vcid = token == JsonToken.VALUE_NULL ? null : mbasicStringParser
                                    .parse(parser);
                            break;
                        case "accessControls":
                            builder.accessControls = token == JsonToken.VALUE_NULL ? null
                                    : mAccessControlsParser.parse(parser);
                            break;
                        case "summary":
                            builder.summary = token == JsonToken.VALUE_NULL ? null
                                    : mPlaybackSummaryParser.parse(parser);
                            break;
                        case "streamingOptions":
                            builder.streamingOptions = token == JsonToken.VALUE_NULL ? null :
                                    mStreamingOptionListParser.parse(parser);
                            break;
                        case "hasTrailer":
                            builder.hasTrailer = token == JsonToken.VALUE_NULL ? null
                                    : mNullableBooleanParser.parse(parser);
                            break;
                        case "audioTracks":
                            builder.audioTracks = token == JsonToken.VALUE_NULL ? null
                                    : mAudioTrackListParser.parse(parser);
                            break;
                        default: // skip any unknown fields.
                            // Unknown values must be consumed here: skipChildren moves past a
                            // nested object or array to its closing token and does nothing for a
                            // scalar, so inner keys are not read as keys of this fragment.
                            parser.skipChildren();
                            break;
                    }
                }
                catch (JsonContractException e)
                {
                    // As on the tree path, a contract failure drops only this field's value and
                    // logs it, and parsing goes on with the next token.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PlaybackFragmentV2 so we may drop this from the"
                                    + " response (if field was required). Will try to continue parsing.");
                }
            }

            // Validate required fields
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            // Same version requirement as the tree path; whichever path parsed the JSON, the built
            // fragment has the same shape.
            return builder.build();
        }
    }

    /** Builder class for PlaybackFragmentV2. */
    public static class Builder extends PlaybackFragment.Builder
    {
        /**
         * Public mutable fields filled directly by the Parser; null means not set, and the
         * constructor maps each null to Optional.absent().
         */
        public Integer runtimeSeconds;
        public LanguageGroup contentLanguages;
        public String vcid;
        public AccessControls accessControls;
        public PlaybackSummary summary;
        public ImmutableList<StreamingOption> streamingOptions;
        public Boolean hasTrailer;
        public ImmutableList<AudioTrack> audioTracks;

        /**
         * Each call returns a new fragment from the builder's current values; reassigning builder
         * fields afterwards does not change a fragment already built.
         */
        public PlaybackFragmentV2 build()
        {
            return new PlaybackFragmentV2(this);
        }
    }
}
