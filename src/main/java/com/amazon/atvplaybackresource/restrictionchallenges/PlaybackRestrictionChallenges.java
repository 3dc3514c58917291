/*
 * Immutable value holding an optional identifier string and optional challenge details, together
 * with a mutable Builder and a Jackson-based Parser that fill it from JSON. Both public parse
 * methods open a ServiceTypesProxy trace, delegate to the matching parseInternal, and close the
 * trace in a finally block. The tree variant walks the field names of an object node, and the
 * streaming variant walks tokens starting at START_OBJECT. Each recognised field is decoded into
 * the Builder, and a JSON null leaves it null. A JsonContractException on one field is reported to
 * the proxy and parsing continues, so that field ends up as Optional.absent() instead of failing
 * the whole object.
 */
package com.amazon.atvplaybackresource.restrictionchallenges;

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

public class PlaybackRestrictionChallenges
{
    @Nonnull
    public final Optional<String> identifier;
    @Nonnull
    public final Optional<ChallengeDetails> challengeDetails;

    /**
     * Wraps each builder field with Optional.fromNullable, so a field the parser never set, set
     * from JSON null, or failed to parse becomes Optional.absent().
     */
    private PlaybackRestrictionChallenges(@Nonnull final Builder builder) {
        this.identifier = Optional.fromNullable(builder.identifier);
        this.challengeDetails = Optional.fromNullable(builder.challengeDetails);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PlaybackRestrictionChallenges)) {
            return false;
        }
        final PlaybackRestrictionChallenges other = (PlaybackRestrictionChallenges)obj;
        // Compares by value of both Optionals, so two instances parsed from JSON that differ only
        // in unrecognised fields are equal.
        return Objects.equal(identifier, other.identifier) && Objects.equal(challengeDetails, other.challengeDetails);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(identifier, challengeDetails);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("identifier", identifier).add("challengeDetails", challengeDetails).toString();
    }


    /**
     * Public mutable fields are written directly by the parser; build may be called with either
     * field still null.
     */
    public static class Builder
    {
        public String identifier;
        public ChallengeDetails challengeDetails;

        public PlaybackRestrictionChallenges build() {
            return new PlaybackRestrictionChallenges(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PlaybackRestrictionChallenges>
    {
        private final SimpleParsers.StringParser midentifierParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * Created once per Parser from the same ObjectMapper and reused for every challengeDetails
         * value this parser decodes.
         */
        private final ChallengeDetails.Parser mChallengeDetailsParser;

        public Parser(@Nonnull ObjectMapper objMapper) {
            super(objMapper);
            mChallengeDetailsParser = new ChallengeDetails.Parser(objMapper);
        }

        @Nonnull
        @Override
        public PlaybackRestrictionChallenges parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object profileMarker = proxy.beginTrace("PlaybackRestrictionChallenges:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // endTrace sits in finally so the trace is closed even when parsing throws
                // IOException or JsonContractException.
                proxy.endTrace(profileMarker);
            }
        }

        @Nonnull
        @Override
        public PlaybackRestrictionChallenges parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object profileMarker = proxy.beginTrace("PlaybackRestrictionChallenges:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(profileMarker);
            }
        }

        @Nonnull
        private PlaybackRestrictionChallenges parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "PlaybackRestrictionChallenges");
            final Builder holder = new Builder();
            for (final Iterator<String> fields = node.fieldNames(); fields.hasNext();) {
                final String key = fields.next();
                final JsonNode value = node.get(key);
                try {
                    // Keys other than the two handled fall out of the switch and are ignored;
                    // continue on a match moves straight to the next field name.
                    switch(key) {
                        case "identifier":
                            // A JSON null is stored as null rather than handed to the string
                            // parser, and later becomes Optional.absent().
                            holder.identifier = value.isNull() ? null : midentifierParser.parse(value);
                            continue;
                        case "challengeDetails":
                            holder.challengeDetails = value.isNull() ? null : mChallengeDetailsParser.parse(value);
                            continue;
                    }
                } catch (final JsonContractException ex) {
                    // The failing field is left unassigned because the exception fires before the
                    // assignment, and the loop goes on with the next key.
                    ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing PlaybackRestrictionChallenges so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return holder.build();
        }

        @Nonnull
        private PlaybackRestrictionChallenges parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder holder = new Builder();
            // The caller must leave the parser positioned on the object's START_OBJECT token,
            // since the loop reads forward from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while(true) {
                JsonToken token = parser.nextToken();
                // Once isInsideObject reports false for a token, the loop stops and the built
                // object is returned at the bottom.
                if (JsonValidator.isInsideObject(token)) {
                    if (token != JsonToken.FIELD_NAME) {
                        continue;
                    }
                    final String rawFieldName = parser.getCurrentName();
                    // Advance from the field name to its value token before dispatching, so each
                    // sub-parser and the null check start on the value itself.
                    parser.nextToken();
                    final JsonToken currentToken = parser.getCurrentToken();
                    try {
                        switch(rawFieldName) {
                            case "identifier":
                                // A repeated key overwrites the earlier value: for
                                // {"identifier":"a","identifier":"b"} the result holds "b".
                                holder.identifier = currentToken == JsonToken.VALUE_NULL ? null : midentifierParser.parse(parser);
                                continue;
                            case "challengeDetails":
                                holder.challengeDetails = currentToken == JsonToken.VALUE_NULL ? null : mChallengeDetailsParser.parse(parser);
                                continue;
                        }
                    } catch (final JsonContractException ex) {
                        // If the parser still sits on the start of an object or array value,
                        // skipChildren jumps to its matching end so the next nextToken reaches the
                        // following field; on any other token it does nothing.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(ex, rawFieldName + " failed to parse when parsing PlaybackRestrictionChallenges so we may drop this from the response (if field was required). Will try to continue parsing.");
                        continue;
                    }
                    // unknown field: skip its value
                    parser.skipChildren();
                    continue;
                }
                return holder.build();
            }
        }
    }
}
