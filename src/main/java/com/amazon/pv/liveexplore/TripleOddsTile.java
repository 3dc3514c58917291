/*
 * Holds an immutable group of three required oddsTileComponent values (ltOddsTile, ctOddsTile and
 * rtOddsTile) plus an optional CardContentAccessibility, and parses it from JSON. The nested
 * Parser accepts a JsonNode tree or a streaming JsonParser and fills a mutable Builder one field
 * at a time. It then checks the three tile fields and calls Builder.build, which passes the
 * builder to the private constructor. A JsonContractException from one field is logged and parsing
 * carries on. A failed accessibility field is simply left absent, while a failed tile field is
 * caught by the required-field checks.
 */
package com.amazon.pv.liveexplore;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Constructed only through Builder.build, because the constructor is private.
 */
public class TripleOddsTile
{

    @Nonnull
    public final oddsTileComponent ltOddsTile;

    @Nonnull
    public final oddsTileComponent ctOddsTile;

    @Nonnull
    public final Optional<CardContentAccessibility> accessibility;

    @Nonnull
    public final oddsTileComponent rtOddsTile;

    /**
     * The three tile fields are null-checked with Preconditions, which throws NullPointerException
     * naming the missing field. accessibility becomes Optional.absent() when the builder holds
     * null.
     */
    private TripleOddsTile( @Nonnull final Builder builder )
    {
        ltOddsTile = Preconditions.checkNotNull(builder.ltOddsTile, "Unexpected null field: ltOddsTile");
        ctOddsTile = Preconditions.checkNotNull(builder.ctOddsTile, "Unexpected null field: ctOddsTile");
        accessibility = Optional.fromNullable(builder.accessibility);
        rtOddsTile = Preconditions.checkNotNull(builder.rtOddsTile, "Unexpected null field: rtOddsTile");
    }

    /**
     * Compares the three tiles and the Optional accessibility, so two instances that both lack
     * accessibility are equal when their tiles match.
     */
    @Override
    public boolean equals( @Nullable final Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        if ( ! ( obj instanceof TripleOddsTile ) )
        {
            return false;
        }
        final TripleOddsTile other = (TripleOddsTile)obj;
        return Objects.equal(this.ltOddsTile, other.ltOddsTile) && Objects.equal(this.ctOddsTile, other.ctOddsTile) &&
            Objects.equal(this.accessibility, other.accessibility) && Objects.equal(this.rtOddsTile, other.rtOddsTile);
    }

    /**
     * Hashes the same four fields that equals compares.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.ltOddsTile, this.ctOddsTile, this.accessibility, this.rtOddsTile);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("ltOddsTile", this.ltOddsTile)
            .add("ctOddsTile", this.ctOddsTile)
            .add("accessibility", this.accessibility)
            .add("rtOddsTile", this.rtOddsTile)
            .toString();
    }

    /**
     * Its fields hold only child parsers built from the ObjectMapper, and each parse creates its
     * own Builder, so one instance can be reused. A single oddsTileComponent parser serves all
     * three tile fields.
     */
    public static class Parser extends JacksonJsonParserBase<TripleOddsTile>
    {

        private final oddsTileComponent.Parser moddsTileComponentParser;

        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;

        public Parser( @Nonnull final ObjectMapper objectMapper )
        {
            super(objectMapper);
            moddsTileComponentParser = new oddsTileComponent.Parser(objectMapper);
            mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
        }

        /**
         * Opens a TripleOddsTile:ParseTree trace span and ends it in finally, so the span closes
         * even when parsing throws.
         */
        @Nonnull
        @Override
        public TripleOddsTile parse( @Nonnull final JsonNode jsonNode )
            throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceProxy.beginTrace("TripleOddsTile:ParseTree");
            try
            {
                return parseInternal(jsonNode);
            } 
            finally
            {
                serviceProxy.endTrace(token);
            }
        }

        /**
         * Streaming entry point, traced as TripleOddsTile:Parse and closed in finally like the
         * tree overload.
         */
        @Nonnull
        @Override
        public TripleOddsTile parse( @Nonnull final JsonParser jsonParser )
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceProxy.beginTrace("TripleOddsTile:Parse");
            try
            {
                return parseInternal(jsonParser);
            } finally
            {
                serviceProxy.endTrace(token);
            }
        }

        /**
         * Reads each field of the object node once. Unknown names are ignored, and a JSON null
         * leaves the matching builder field null. For instance, if ctOddsTile is null in the
         * input, the loop sets builder.ctOddsTile to null and the required check after the loop
         * catches it.
         */
        @Nonnull
        private TripleOddsTile parseInternal( @Nonnull final JsonNode jsonNode )
            throws IOException, JsonContractException
        {
            // Checked before reading fields, so a non-object node is not read as an empty object.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TripleOddsTile");
            final Builder builder = new Builder();
            final Iterator<String> fields = jsonNode.fieldNames();
            while ( fields.hasNext() )
            {
                final String fieldName = fields.next();
                final JsonNode child = jsonNode.get(fieldName);
                try
                {
                    // The hash selects the case and equals confirms the name, since distinct
                    // strings can share a hash code.
                    switch ( fieldName.hashCode() )
                    {
                        case 1631821396 : 
                        {
                            if ( fieldName.equals("rtOddsTile") )
                            {
                                builder.rtOddsTile = child.isNull() ? null : moddsTileComponentParser.parse(child);
                            }
                            break;
                        }
                        case -213139122 : 
                        {
                            if ( fieldName.equals("accessibility") )
                            {
                                builder.accessibility = child.isNull() ? null : mCardContentAccessibilityParser.parse(child);
                            }
                            break;
                        }
                        case 284556675 : 
                        {
                            if ( fieldName.equals("ctOddsTile") )
                            {
                                builder.ctOddsTile = child.isNull() ? null : moddsTileComponentParser.parse(child);
                            }
                            break;
                        }
                        case -1484064870 : 
                        {
                            if ( fieldName.equals("ltOddsTile") )
                            {
                                builder.ltOddsTile = child.isNull() ? null : moddsTileComponentParser.parse(child);
                            }
                            break;
                        }
                    }
                } 
                catch (JsonContractException e)
                {
                    // The failure is reported and the loop moves on to the next field. The failed
                    // field stays as the builder had it.
                    ServiceTypesProxy.getInstance()
                        .exception(e, fieldName + " failed to parse when parsing TripleOddsTile so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The required checks run after the loop, so a tile that was missing, JSON null or
            // dropped by the catch is detected before build. accessibility is not checked because
            // it is optional.
            JsonParsingUtils.checkNotNull(builder.ltOddsTile, this, "ltOddsTile");
            JsonParsingUtils.checkNotNull(builder.ctOddsTile, this, "ctOddsTile");
            JsonParsingUtils.checkNotNull(builder.rtOddsTile, this, "rtOddsTile");
            return builder.build();
        }

        /**
         * Streaming counterpart of the tree parse. The parser must already sit on START_OBJECT,
         * and tokens are consumed until isInsideObject reports the end of the object. A repeated
         * field name overwrites the earlier value.
         */
        @Nonnull
        private TripleOddsTile parseInternal( @Nonnull final JsonParser p )
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            // Tokens other than FIELD_NAME at this level are passed over. Values are consumed
            // inside the body, so the loop header normally lands on the next field name or on the
            // object's end.
            for ( JsonToken token = p.nextToken() ; JsonValidator.isInsideObject(token) ; token = p.nextToken() )
            {
                if ( token != JsonToken.FIELD_NAME )
                {
                    continue;
                }
                final String fieldName = p.getCurrentName();
                // Advances to the value so that fieldStart can tell a null from a value to pass to
                // the child parser, which starts on that token.
                p.nextToken();
                final JsonToken fieldStart = p.getCurrentToken();
                try
                {
                    switch ( fieldName.hashCode() )
                    {
                        case 1631821396 : 
                        {
                            if ( fieldName.equals("rtOddsTile") )
                            {
                                // The child parse has consumed the value, so continue bypasses
                                // skipChildren.
                                builder.rtOddsTile = ( fieldStart == JsonToken.VALUE_NULL ) ? null : moddsTileComponentParser.parse(p);
                                continue;
                            }
                            break;
                        }
                        case -213139122 : 
                        {
                            if ( fieldName.equals("accessibility") )
                            {
                                builder.accessibility = ( fieldStart == JsonToken.VALUE_NULL ) ? null : mCardContentAccessibilityParser.parse(p);
                                continue;
                            }
                            break;
                        }
                        case 284556675 : 
                        {
                            if ( fieldName.equals("ctOddsTile") )
                            {
                                builder.ctOddsTile = ( fieldStart == JsonToken.VALUE_NULL ) ? null : moddsTileComponentParser.parse(p);
                                continue;
                            }
                            break;
                        }
                        case -1484064870 : 
                        {
                            if ( fieldName.equals("ltOddsTile") )
                            {
                                builder.ltOddsTile = ( fieldStart == JsonToken.VALUE_NULL ) ? null : moddsTileComponentParser.parse(p);
                                continue;
                            }
                            break;
                        }
                    }
                    // Only names that match no field get here. skipChildren skips an object or
                    // array value whole and leaves a scalar as it is, so the next nextToken lands
                    // on the following field. For an input with extra set to the array 1, 2
                    // followed by ltOddsTile, the array is skipped and ltOddsTile is read next.
                    p.skipChildren();
                } 
                catch (JsonContractException e)
                {
                    ServiceTypesProxy.getInstance()
                        .exception(e, fieldName + " failed to parse when parsing TripleOddsTile so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.ltOddsTile, this, "ltOddsTile");
            JsonParsingUtils.checkNotNull(builder.ctOddsTile, this, "ctOddsTile");
            JsonParsingUtils.checkNotNull(builder.rtOddsTile, this, "rtOddsTile");
            return builder.build();
        }
    }

    /**
     * Public mutable fields let the parsers assign values directly. Each build call creates a new
     * TripleOddsTile and throws NullPointerException if any tile is still null.
     */
    public static class Builder { @Nullable public oddsTileComponent ltOddsTile; @Nullable public oddsTileComponent ctOddsTile; @Nullable public CardContentAccessibility accessibility; @Nullable public oddsTileComponent rtOddsTile; public Builder() {  } @Nonnull public TripleOddsTile build() { return new TripleOddsTile(this); } }
}
