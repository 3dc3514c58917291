/*
 * Holds a playback summary's display string and playable flag as Guava Optionals, and parses it
 * from JSON either as a JsonNode tree or from a streaming JsonParser. Each path checks for an
 * object, copies the two known keys through a mutable Builder, logs and skips a key whose value
 * breaks its contract, ignores other keys, then builds. Unlike PlaybackFragmentV2, no key is
 * checked as required, so an empty object {} yields a summary with both fields absent.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * {@code PlaybackSummary} is a store for information describing a playback operation
 */
public class PlaybackSummary
{
    /**
     * Absent when the key was missing, held JSON null or failed to parse.
     */
    public final Optional<String> displayString;
    public final Optional<Boolean> isPlayable;

    /**
     * Private; only Builder.build() creates instances, and fromNullable maps a null builder field
     * to Optional.absent().
     */
    private PlaybackSummary(final Builder builder)
    {
        this.displayString = Optional.fromNullable(builder.displayString);
        this.isPlayable = Optional.fromNullable(builder.isPlayable);
    }

    /**
     * Equal only when both Optionals match, so a summary parsed from {} equals one parsed from an
     * object whose two keys were both null.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof PlaybackSummary))
        {
            return false;
        }
        final PlaybackSummary objA = (PlaybackSummary)obj;
        return com.google.common.base.Objects.equal(this.displayString, objA.displayString)
                && com.google.common.base.Objects.equal(this.isPlayable, objA.isPlayable);
    }
    /**
     * Hashes the same two fields equals compares, keeping equal summaries at equal hashes.
     */
    @Override
    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(displayString, isPlayable);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("displayString", displayString)
                .add("isPlayable", isPlayable)
                .toString();
    }
    /**
     * Both sub-parsers are the shared StringParser and BooleanParser INSTANCEs, set once in the
     * constructor and reused on every call.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackSummary>
    {
        private final SimpleParsers.BooleanParser mNullableBooleanParser;
        private final SimpleParsers.StringParser mbasicStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);

            this.mNullableBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            this.mbasicStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * The trace begun here is ended in finally, even when parsing throws.
         */
        @Override
        @Nonnull
        public PlaybackSummary parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PlaybackSummary:ParseTree");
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
         * Expects the parser to be positioned on this object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public PlaybackSummary parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PlaybackSummary:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private PlaybackSummary parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException
        {
            // A node that is not an object stops parsing before the Builder is created.
            JsonParsingUtils.throwIfNotObject(tree, "PlaybackSummary");

            final PlaybackSummary.Builder builder = new PlaybackSummary.Builder();
            final Iterator<String> fieldNames = tree.fieldNames();

            while (fieldNames.hasNext())
            {
                String fieldName = fieldNames.next();
                final JsonNode fieldTree = tree.get(fieldName);

                try
                {
                    switch (fieldName)
                    {
                        case "displayString":
                            // JSON null sets the field to null without calling the sub-parser; for
                            // example, displayString null with isPlayable true gives displayString
                            // absent and isPlayable Optional.of(true).
                            builder.displayString = fieldTree.isNull() ? null : mbasicStringParser.parse(fieldTree);
                            break;
                        case "isPlayable":
                            builder.isPlayable = fieldTree.isNull() ? null : mNullableBooleanParser.parse(fieldTree);
                            break;
                        default: // do not parse unknown fields.
                            break;
                    }
                }
                catch (JsonContractException e)
                {
                    // A JsonContractException drops only this key's value and parsing goes on with
                    // the next key; an IOException is not caught.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PlaybackSummary so we may drop this from the"
                            + " response (if field was required). Will try to continue parsing.");
                }
            }

            // No required-field check runs first, so any object, even {}, builds.
            return builder.build();
        }

        @Nonnull
        private PlaybackSummary parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            final PlaybackSummary.Builder builder = new PlaybackSummary.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken()))
            {
                // Only FIELD_NAME tokens start a field; any other token reached inside the object
                // is passed over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME)
                {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves onto the value token before the switch and the null check look at it.
                parser.nextToken();
                JsonToken token = parser.getCurrentToken();

                try
                {
                    switch (fieldName)
                    {
                        case "displayString":
                            builder.displayString = token == JsonToken.VALUE_NULL ? null
                                    : mbasicStringParser.parse(parser);
                            break;
                        case "isPlayable":
                            builder.isPlayable = token == JsonToken.VALUE_NULL ? null
                                    : mNullableBooleanParser.parse(parser);
                            break;
                        default: // skip any unknown fields.
                            // Consumes a nested object or array whole, so its inner keys are not
                            // mistaken for this object's keys; a scalar needs no skipping.
                            parser.skipChildren();
                            break;
                    }
                }
                catch (JsonContractException e)
                {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PlaybackSummary so we may drop this from the"
                            + " response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    /** Builder class for PlaybackSummary. */
    public static class Builder
    {
        /**
         * Filled directly by the Parser; each build() call makes a new summary from the current
         * values.
         */
        public String displayString;
        public Boolean isPlayable;

        public PlaybackSummary build()
        {
            return new PlaybackSummary(this);
        }
    }
}
