/*
 * Holds an immutable value made of three colorGaugeComponent values, a required ltTitle, optional
 * rtTitle and rtTitleSuffix strings and an optional CardContentAccessibility, and builds it from
 * JSON. The nested Parser reads either a JsonNode tree or a streaming JsonParser, and both paths
 * fill a mutable Builder one field at a time. It then checks the four required fields before
 * Builder.build hands the builder to the private constructor. Nested values go to child parsers
 * created once per Parser. A field whose nested parse throws JsonContractException is logged and
 * left unset, so parsing goes on and the failure matters only if that field was required.
 */
package com.amazon.pv.liveexplore;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Instances come only from Builder.build, because the constructor is private and is called nowhere
 * else.
 */
public class TripleColorGaugeComponent
{

    @Nonnull
    public final colorGaugeComponent ltColorGauge;

    @Nonnull
    public final String ltTitle;

    @Nonnull
    public final Optional<String> rtTitleSuffix;

    @Nonnull
    public final colorGaugeComponent rtColorGauge;

    @Nonnull
    public final Optional<String> rtTitle;

    @Nonnull
    public final colorGaugeComponent ctColorGauge;

    @Nonnull
    public final Optional<CardContentAccessibility> accessibility;

    /**
     * The four required fields are null-checked with Preconditions, so building with ltColorGauge,
     * ltTitle, rtColorGauge or ctColorGauge unset throws NullPointerException naming that field.
     * The three optional fields become Optional.absent() when the builder holds null, so they are
     * never null themselves.
     */
    private TripleColorGaugeComponent( @Nonnull final Builder builder )
    {
        ltColorGauge = Preconditions.checkNotNull(builder.ltColorGauge, "Unexpected null field: ltColorGauge");
        ltTitle = Preconditions.checkNotNull(builder.ltTitle, "Unexpected null field: ltTitle");
        rtTitleSuffix = Optional.fromNullable(builder.rtTitleSuffix);
        rtColorGauge = Preconditions.checkNotNull(builder.rtColorGauge, "Unexpected null field: rtColorGauge");
        rtTitle = Optional.fromNullable(builder.rtTitle);
        ctColorGauge = Preconditions.checkNotNull(builder.ctColorGauge, "Unexpected null field: ctColorGauge");
        accessibility = Optional.fromNullable(builder.accessibility);
    }

    /**
     * Compares all seven fields. The optional ones compare as Optional values, so absent equals
     * absent and present values compare by their contents.
     */
    @Override
    public boolean equals( @Nullable final Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        if ( ! ( obj instanceof TripleColorGaugeComponent ) )
        {
            return false;
        }
        final TripleColorGaugeComponent other = (TripleColorGaugeComponent)obj;
        return Objects.equal(this.ltColorGauge, other.ltColorGauge) &&
            Objects.equal(this.ltTitle, other.ltTitle) && Objects.equal(this.rtTitleSuffix, other.rtTitleSuffix) &&
            Objects.equal(this.rtColorGauge, other.rtColorGauge) && Objects.equal(this.rtTitle, other.rtTitle) &&
            Objects.equal(this.ctColorGauge, other.ctColorGauge) && Objects.equal(this.accessibility, other.accessibility);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal objects get equal hash codes.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.ltColorGauge, this.ltTitle, this.rtTitleSuffix, this.rtColorGauge, this.rtTitle, this.ctColorGauge, this.accessibility);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("ltColorGauge", this.ltColorGauge)
            .add("ltTitle", this.ltTitle)
            .add("rtTitleSuffix", this.rtTitleSuffix)
            .add("rtColorGauge", this.rtColorGauge)
            .add("rtTitle", this.rtTitle)
            .add("ctColorGauge", this.ctColorGauge)
            .add("accessibility", this.accessibility)
            .toString();
    }

    /**
     * Its fields hold only child parsers, and each parse call makes its own Builder, so one Parser
     * instance can be reused across calls.
     */
    public static class Parser extends JacksonJsonParserBase<TripleColorGaugeComponent>
    {

        private final colorGaugeComponent.Parser mcolorGaugeComponentParser;

        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;

        private final SimpleParsers.StringParser mStringParser;

        /**
         * All child parsers share the ObjectMapper passed here, while strings use the shared
         * SimpleParsers.StringParser instance.
         */
        public Parser( @Nonnull final ObjectMapper objectMapper )
        {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mcolorGaugeComponentParser = new colorGaugeComponent.Parser(objectMapper);
            mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
        }

        /**
         * Wraps the tree parse in a trace span named TripleColorGaugeComponent:ParseTree. The
         * finally block ends the span whether parseInternal returns or throws.
         */
        @Nonnull
        @Override
        public TripleColorGaugeComponent parse( @Nonnull final JsonNode jsonNode )
            throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceProxy.beginTrace("TripleColorGaugeComponent:ParseTree");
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
         * Traced like the tree overload, but under TripleColorGaugeComponent:Parse, so the two
         * input paths appear separately in traces.
         */
        @Nonnull
        @Override
        public TripleColorGaugeComponent parse( @Nonnull final JsonParser jsonParser )
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceProxy.beginTrace("TripleColorGaugeComponent:Parse");
            try
            {
                return parseInternal(jsonParser);
            } finally
            {
                serviceProxy.endTrace(token);
            }
        }

        /**
         * Walks each field of the object node once. Unknown names match no case and are ignored. A
         * JSON null sets the field to null, which for a required field is then caught by the
         * checks after the loop. For example, an object with ltTitle "A", rtTitle null and all
         * three gauges present yields ltTitle "A" and rtTitle absent.
         */
        @Nonnull
        private TripleColorGaugeComponent parseInternal( @Nonnull final JsonNode jsonNode )
            throws IOException, JsonContractException
        {
            // Checked first, before any field is read, so a non-object node is not treated as an
            // object that has no fields.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TripleColorGaugeComponent");
            final Builder builder = new Builder();
            final Iterator<String> fields = jsonNode.fieldNames();
            while ( fields.hasNext() )
            {
                final String fieldName = fields.next();
                final JsonNode child = jsonNode.get(fieldName);
                try
                {
                    // The switch narrows by String.hashCode, and the equals call then confirms the
                    // exact name, because different strings can share a hash. A name that matches
                    // a hash but not the string falls to break and is ignored.
                    switch ( fieldName.hashCode() )
                    {
                        case -213139122 : 
                        {
                            if ( fieldName.equals("accessibility") )
                            {
                                builder.accessibility = child.isNull() ? null : mCardContentAccessibilityParser.parse(child);
                            }
                            break;
                        }
                        case 2028533502 : 
                        {
                            if ( fieldName.equals("ltColorGauge") )
                            {
                                builder.ltColorGauge = child.isNull() ? null : mcolorGaugeComponentParser.parse(child);
                            }
                            break;
                        }
                        case 1498004790 : 
                        {
                            if ( fieldName.equals("rtTitle") )
                            {
                                builder.rtTitle = child.isNull() ? null : mStringParser.parse(child);
                            }
                            break;
                        }
                        case 890986535 : 
                        {
                            if ( fieldName.equals("rtTitleSuffix") )
                            {
                                builder.rtTitleSuffix = child.isNull() ? null : mStringParser.parse(child);
                            }
                            break;
                        }
                        case 467950000 : 
                        {
                            if ( fieldName.equals("ltTitle") )
                            {
                                builder.ltTitle = child.isNull() ? null : mStringParser.parse(child);
                            }
                            break;
                        }
                        case 866789031 : 
                        {
                            if ( fieldName.equals("ctColorGauge") )
                            {
                                builder.ctColorGauge = child.isNull() ? null : mcolorGaugeComponentParser.parse(child);
                            }
                            break;
                        }
                        case -1491937480 : 
                        {
                            if ( fieldName.equals("rtColorGauge") )
                            {
                                builder.rtColorGauge = child.isNull() ? null : mcolorGaugeComponentParser.parse(child);
                            }
                            break;
                        }
                    }
                } 
                catch (JsonContractException e)
                {
                    // A nested JsonContractException is reported through ServiceTypesProxy instead
                    // of being thrown, and the loop moves on to the next field. The failed field
                    // keeps whatever the builder already held, which is null if the field had not
                    // been set.
                    ServiceTypesProxy.getInstance()
                        .exception(e, fieldName + " failed to parse when parsing TripleColorGaugeComponent so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after every field has been read, so a required field that was missing, JSON
            // null or dropped by the catch above is checked here before build. The constructor's
            // Preconditions checks are a second guard.
            JsonParsingUtils.checkNotNull(builder.ltColorGauge, this, "ltColorGauge");
            JsonParsingUtils.checkNotNull(builder.ltTitle, this, "ltTitle");
            JsonParsingUtils.checkNotNull(builder.rtColorGauge, this, "rtColorGauge");
            JsonParsingUtils.checkNotNull(builder.ctColorGauge, this, "ctColorGauge");
            return builder.build();
        }

        /**
         * Streaming version of the same field mapping. The parser must sit on the object's
         * START_OBJECT token, and tokens are consumed until isInsideObject reports that the object
         * has ended. If a field name appears twice, the later value overwrites the earlier one in
         * the builder.
         */
        @Nonnull
        private TripleColorGaugeComponent parseInternal( @Nonnull final JsonParser p )
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // Requires the caller to have positioned the parser on START_OBJECT already, since the
            // loop starts reading from the next token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            for ( JsonToken token = p.nextToken() ; JsonValidator.isInsideObject(token) ; token = p.nextToken() )
            {
                if ( token != JsonToken.FIELD_NAME )
                {
                    continue;
                }
                final String fieldName = p.getCurrentName();
                // Moves from the field name to its value, so fieldStart is the value's first token
                // and each child parser starts reading on it.
                p.nextToken();
                final JsonToken fieldStart = p.getCurrentToken();
                try
                {
                    switch ( fieldName.hashCode() )
                    {
                        case -213139122 : 
                        {
                            if ( fieldName.equals("accessibility") )
                            {
                                builder.accessibility = ( fieldStart == JsonToken.VALUE_NULL ) ? null : mCardContentAccessibilityParser.parse(p);
                                // The child parser has already consumed the value, so continue
                                // skips the skipChildren call below. A VALUE_NULL token has
                                // nothing to skip.
                                continue;
                            }
                            break;
                        }
                        case 2028533502 : 
                        {
                            if ( fieldName.equals("ltColorGauge") )
                            {
                                builder.ltColorGauge = ( fieldStart == JsonToken.VALUE_NULL ) ? null : mcolorGaugeComponentParser.parse(p);
                                continue;
                            }
                            break;
                        }
                        case 1498004790 : 
                        {
                            if ( fieldName.equals("rtTitle") )
                            {
                                builder.rtTitle = ( fieldStart == JsonToken.VALUE_NULL ) ? null : mStringParser.parse(p);
                                continue;
                            }
                            break;
                        }
                        case 890986535 : 
                        {
                            if ( fieldName.equals("rtTitleSuffix") )
                            {
                                builder.rtTitleSuffix = ( fieldStart == JsonToken.VALUE_NULL ) ? null : mStringParser.parse(p);
                                continue;
                            }
                            break;
                        }
                        case 467950000 : 
                        {
                            if ( fieldName.equals("ltTitle") )
                            {
                                builder.ltTitle = ( fieldStart == JsonToken.VALUE_NULL ) ? null : mStringParser.parse(p);
                                continue;
                            }
                            break;
                        }
                        case 866789031 : 
                        {
                            if ( fieldName.equals("ctColorGauge") )
                            {
                                builder.ctColorGauge = ( fieldStart == JsonToken.VALUE_NULL ) ? null : mcolorGaugeComponentParser.parse(p);
                                continue;
                            }
                            break;
                        }
                        case -1491937480 : 
                        {
                            if ( fieldName.equals("rtColorGauge") )
                            {
                                builder.rtColorGauge = ( fieldStart == JsonToken.VALUE_NULL ) ? null : mcolorGaugeComponentParser.parse(p);
                                continue;
                            }
                            break;
                        }
                    }
                    // Reached only for names that match no field. skipChildren jumps past a whole
                    // object or array value and does nothing for a scalar, so the next nextToken
                    // lands on the following field name. For an input with extra set to an object
                    // followed by ltTitle "A", the extra object is skipped and ltTitle is read
                    // next.
                    p.skipChildren();
                } 
                catch (JsonContractException e)
                {
                    ServiceTypesProxy.getInstance()
                        .exception(e, fieldName + " failed to parse when parsing TripleColorGaugeComponent so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.ltColorGauge, this, "ltColorGauge");
            JsonParsingUtils.checkNotNull(builder.ltTitle, this, "ltTitle");
            JsonParsingUtils.checkNotNull(builder.rtColorGauge, this, "rtColorGauge");
            JsonParsingUtils.checkNotNull(builder.ctColorGauge, this, "ctColorGauge");
            return builder.build();
        }
    }

    /**
     * Mutable holder whose public fields the parsers assign directly. build can be called more
     * than once and creates a new instance each time. It throws NullPointerException from the
     * constructor if a required field is still null.
     */
    public static class Builder { @Nullable public colorGaugeComponent ltColorGauge; @Nullable public String ltTitle; @Nullable public String rtTitleSuffix; @Nullable public colorGaugeComponent rtColorGauge; @Nullable public String rtTitle; @Nullable public colorGaugeComponent ctColorGauge; @Nullable public CardContentAccessibility accessibility; public Builder() {  } @Nonnull public TripleColorGaugeComponent build() { return new TripleColorGaugeComponent(this); } }
}
