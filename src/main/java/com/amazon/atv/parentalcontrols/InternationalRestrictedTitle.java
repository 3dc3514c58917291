/*
 * Describes a title identified by a required string, with an optional list of restrictions and
 * optional artwork, and builds it from JSON. The parser dispatches to a tree or streaming
 * parseInternal, fills a mutable Builder from the known fields and skips the rest. A field whose
 * nested parse throws JsonContractException is logged and left unset. The constructor wraps the
 * two optional values in Guava Optional and rejects a null identifier. Only identifier must be
 * present and non-null, so an object holding just an identifier yields a title whose restrictions
 * and artwork are both absent.
 */
package com.amazon.atv.parentalcontrols;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represents international restricted title.
 */
public class InternationalRestrictedTitle
{
    /**
     * Restrictions that are set for this title, if any.
     */
    public final Optional<ImmutableList<TitleRestriction>> restrictions;

    /**
     * Artwork associated with this title, if any.
     */
    public final Optional<ArtworkDecoration> artwork;

    /**
     * Identifier of the title.
     */
    public final String identifier;

    /**
     * Optional.fromNullable turns a null builder value into Optional.absent(), so callers test
     * isPresent() instead of checking for null. identifier must be non-null, or Guava throws
     * NullPointerException with the given message.
     */
    private InternationalRestrictedTitle(@Nonnull final Builder builder)
    {
        this.restrictions = Optional.fromNullable(builder.restrictions);
        this.artwork = Optional.fromNullable(builder.artwork);
        this.identifier = Preconditions.checkNotNull(builder.identifier, "Unexpected null field: identifier");
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof InternationalRestrictedTitle))
        {
            return false;
        }

        final InternationalRestrictedTitle rhs = (InternationalRestrictedTitle)obj;

        // Absent equals absent, so two titles with the same identifier and neither restrictions
        // nor artwork compare equal. Present lists are compared by their elements.
        return Objects.equal(this.restrictions, rhs.restrictions) &&
                Objects.equal(this.artwork, rhs.artwork) &&
                Objects.equal(this.identifier, rhs.identifier);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        return Objects.hashCode(
                this.restrictions,
                this.artwork,
                this.identifier);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("restrictions", this.restrictions)
            .add("artwork", this.artwork)
            .add("identifier", this.identifier)
            .toString();
    }

    /**
     * Builder for {@link InternationalRestrictedTitle}.
     */
    public static class Builder
    {
        /**
         * Builder fields hold raw nullable values; wrapping in Optional happens only in the
         * constructor.
         */
        public ImmutableList<TitleRestriction> restrictions;
        public ArtworkDecoration artwork;
        /**
         * Required: build() fails when this is still null.
         */
        public String identifier;

        public Builder()
        {
            // no-op
        }

        /**
         * Each call returns a new object built from the Builder's current fields.
         */
        public InternationalRestrictedTitle build()
        {
            return new InternationalRestrictedTitle(this);
        }
    }

    static public class Parser extends JacksonJsonParserBase<InternationalRestrictedTitle>
    {
        /**
         * Wraps a TitleRestriction element parser so the restrictions value is read as a list of
         * restrictions.
         */
        private final ListParser<TitleRestriction> mtitleRestrictionsListParser;

        private final ArtworkDecoration.Parser mArtworkDecorationParser;

        /**
         * Shares the single StringParser instance rather than creating one per Parser.
         */
        private final SimpleParsers.StringParser midentifierParser;

        public Parser(final @Nonnull ObjectMapper objectMapper)
        {
            super(objectMapper);
            this.mtitleRestrictionsListParser = ListParser.newParser(new TitleRestriction.Parser(objectMapper));
            this.mArtworkDecorationParser = new ArtworkDecoration.Parser(objectMapper);
            this.midentifierParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public InternationalRestrictedTitle parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Ended in finally so the trace closes even if parsing throws. ParseTree and Parse
            // tell the two modes apart.
            final Object trace = proxy.beginTrace("InternationalRestrictedTitle:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public InternationalRestrictedTitle parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("InternationalRestrictedTitle:Parse");
            try
            {
                return parseInternal(p);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        /**
         * Parse steps for tree-walking mode.
         */
        @Nonnull
        private InternationalRestrictedTitle parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // A node that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "InternationalRestrictedTitle");

            final Builder builder = new Builder();

            final Iterator<String> fieldIterator = node.fieldNames();
            while (fieldIterator.hasNext())
            {
                final String fieldName = fieldIterator.next();
                final JsonNode subNode = node.get(fieldName);

                // Each step of the parse process is wrapped in a try-catch in case an individual tag parses unsuccessfully.
                // The failure is logged and parsing continues with the remaining fields.
                try
                {
                    switch (fieldName)
                    {
                    case "restrictions":
                        // A JSON null leaves restrictions null, which the constructor turns into
                        // Optional.absent() just as if the field were missing.
                        builder.restrictions = subNode.isNull() ? null
                                   : mtitleRestrictionsListParser.parse(subNode);
                        break;
                    case "artwork":
                        builder.artwork = subNode.isNull() ? null
                                   : mArtworkDecorationParser.parse(subNode);
                        break;
                    case "identifier":
                        // An explicit null for identifier stores null, which the check after the
                        // loop treats the same as a missing identifier.
                        builder.identifier = subNode.isNull() ? null
                                   : midentifierParser.parse(subNode);
                        break;
                    default:
                        // Unrecognized property, ignore
                        break;
                    }
                }
                catch (JsonContractException exception)
                {
                    // After a logged failure the field stays null. For restrictions or artwork
                    // that becomes Optional.absent(); for identifier the check below applies.
                    ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing InternationalRestrictedTitle so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Only identifier is required; restrictions and artwork may stay null because the
            // constructor makes them absent.
            JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");

            return builder.build();
        }

        /**
         * Parse steps for incremental (streaming) mode.
         */
        @Nonnull
        private InternationalRestrictedTitle parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException
        {

            final Builder builder = new Builder();

            // The caller must position the parser on this object's START_OBJECT token before
            // calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);

            while (JsonValidator.isInsideObject(p.nextToken()))
            {
                // Value tokens are consumed by the switch below, so only field names start a new
                // read.
                if (p.getCurrentToken() != JsonToken.FIELD_NAME)
                {
                    continue;
                }

                final String fieldName = p.getCurrentName();
                // Moves onto the value so the null test and nested parsers start at the value
                // token.
                p.nextToken();
                final JsonToken currentToken = p.getCurrentToken();

                // Each step of the parse process is wrapped in a try-catch in case an individual tag parses unsuccessfully.
                // The failure is logged and parsing continues with the remaining fields.
                try
                {
                    switch (fieldName)
                    {
                    case "restrictions":
                        // The list parser receives the parser at the value's first token. A later
                        // duplicate restrictions field replaces the earlier list.
                        builder.restrictions = currentToken == JsonToken.VALUE_NULL ? null
                                   : mtitleRestrictionsListParser.parse(p);
                        break;
                    case "artwork":
                        builder.artwork = currentToken == JsonToken.VALUE_NULL ? null
                                   : mArtworkDecorationParser.parse(p);
                        break;
                    case "identifier":
                        builder.identifier = currentToken == JsonToken.VALUE_NULL ? null
                                   : midentifierParser.parse(p);
                        break;
                    default:
                        // Skips over a nested object or array for an unknown field, so its inner
                        // fields are not read as this title's own. A scalar value needs no
                        // skipping.
                        p.skipChildren();
                        break;
                    }
                }
                catch (JsonContractException exception)
                {
                    ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing InternationalRestrictedTitle so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Checked only after the loop, so identifier may appear anywhere among the fields.
            JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");

            return builder.build();
        }
    }
}
