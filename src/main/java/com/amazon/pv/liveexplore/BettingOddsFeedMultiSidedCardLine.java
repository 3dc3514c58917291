/*
 * Holds one line of a betting-odds multi-sided card as an immutable value and reads it from JSON,
 * either from a parsed JsonNode tree or from a streaming JsonParser. Both parse paths fill a
 * mutable Builder one field at a time and ignore keys they do not know. A JsonContractException on
 * one field is logged and parsing goes on, leaving that field unset. After the loop, prob, logo
 * and ptc are checked before build() runs. The constructor wraps the seven optional fields in
 * Guava Optional and rejects nulls in the three required ones.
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

/**
 * Value object with public final fields; equals, hashCode and toString all cover the same ten
 * fields.
 */
public class BettingOddsFeedMultiSidedCardLine
{
    /**
     * Absent both when the key is missing and when the JSON value is null; the parsers treat the
     * two cases alike.
     */
    public final Optional<String> stats;
    /**
     * Required: never null once constructed, unlike the Optional fields around it.
     */
    public final String prob;
    public final Optional<String> probSuffix;
    public final Optional<Image> subLogo;
    public final Optional<CardContentAccessibility> accessibility;
    public final Optional<String> statsSuffix;
    public final Optional<Boolean> hasWon;
    public final Image logo;
    public final Optional<String> icon;
    public final String ptc;

    /**
     * Turns builder nulls into Optional.absent() for optional fields; a null prob, logo or ptc
     * throws NullPointerException with the field name in the message, and the Parser runs its own
     * checks on those three before reaching here.
     */
    private BettingOddsFeedMultiSidedCardLine( Builder builder )
    {
        stats = Optional.fromNullable(builder.stats);
        prob = Preconditions.checkNotNull(builder.prob, "Unexpected null field: prob");
        probSuffix = Optional.fromNullable(builder.probSuffix);
        subLogo = Optional.fromNullable(builder.subLogo);
        accessibility = Optional.fromNullable(builder.accessibility);
        statsSuffix = Optional.fromNullable(builder.statsSuffix);
        hasWon = Optional.fromNullable(builder.hasWon);
        logo = Preconditions.checkNotNull(builder.logo, "Unexpected null field: logo");
        icon = Optional.fromNullable(builder.icon);
        ptc = Preconditions.checkNotNull(builder.ptc, "Unexpected null field: ptc");
    }

    /**
     * Compares all ten fields; two absent Optionals are equal, so lines that both lack icon still
     * match if every other field matches.
     */
    @Override
    public boolean equals( Object obj )
    {
        if( obj == this )
        {
            return true;
        }
        if( !(obj instanceof BettingOddsFeedMultiSidedCardLine) )
        {
            return false;
        }
        final BettingOddsFeedMultiSidedCardLine other = (BettingOddsFeedMultiSidedCardLine)obj;
        return Objects.equal(stats, other.stats) &&
               Objects.equal(prob, other.prob) &&
               Objects.equal(probSuffix, other.probSuffix) &&
               Objects.equal(subLogo, other.subLogo) &&
               Objects.equal(accessibility, other.accessibility) &&
               Objects.equal(statsSuffix, other.statsSuffix) &&
               Objects.equal(hasWon, other.hasWon) &&
               Objects.equal(logo, other.logo) &&
               Objects.equal(icon, other.icon) &&
               Objects.equal(ptc, other.ptc);
    }

    /**
     * Hashes the same fields that equals compares, keeping the two consistent; a field added to
     * one must be added to the other.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(stats, prob, probSuffix, subLogo, accessibility, statsSuffix, hasWon, logo, icon, ptc);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("stats", stats)
                          .add("prob", prob)
                          .add("probSuffix", probSuffix)
                          .add("subLogo", subLogo)
                          .add("accessibility", accessibility)
                          .add("statsSuffix", statsSuffix)
                          .add("hasWon", hasWon)
                          .add("logo", logo)
                          .add("icon", icon)
                          .add("ptc", ptc)
                          .toString();
    }

    /**
     * Mutable and unvalidated: every field starts null, meaning unset, and nothing is checked
     * until build().
     */
    public static class Builder
    {
        public String stats;
        public String prob;
        public String probSuffix;
        public Image subLogo;
        public CardContentAccessibility accessibility;
        public String statsSuffix;
        public Boolean hasWon;
        public Image logo;
        public String icon;
        public String ptc;

        public Builder()
        {
        }

        /**
         * Each call makes a new instance from the current field values, so one Builder can be
         * changed and built again; it throws if prob, logo or ptc is still null.
         */
        public BettingOddsFeedMultiSidedCardLine build()
        {
            return new BettingOddsFeedMultiSidedCardLine(this);
        }
    }

    /**
     * Holds one sub-parser per nested type; the single Image parser serves both logo and subLogo.
     */
    public static class Parser extends JacksonJsonParserBase<BettingOddsFeedMultiSidedCardLine>
    {
        private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;
        private final Image.Parser mImageParser;

        /**
         * Nested parsers get the same ObjectMapper as this one.
         */
        public Parser( @Nonnull final ObjectMapper objectMapper )
        {
            super(objectMapper);
            mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
            mImageParser = new Image.Parser(objectMapper);
        }

        /**
         * The finally block ends the trace even when parsing throws, so every beginTrace is paired
         * with an endTrace.
         */
        @Override
        @Nonnull
        public BettingOddsFeedMultiSidedCardLine parse( @Nonnull final JsonNode parseNode )
            throws IOException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object token = proxy.beginTrace("BettingOddsFeedMultiSidedCardLine:ParseTree");
            try
            {
                return parseInternal(parseNode);
            }
            finally
            {
                proxy.endTrace(token);
            }
        }

        /**
         * Same as the tree path, but under its own trace name so the two entry points can be told
         * apart.
         */
        @Override
        @Nonnull
        public BettingOddsFeedMultiSidedCardLine parse( @Nonnull final JsonParser parser )
            throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object token = proxy.beginTrace("BettingOddsFeedMultiSidedCardLine:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                proxy.endTrace(token);
            }
        }

        /**
         * Walks the object's field names in order; an explicit JSON null leaves the builder field
         * null, same as a missing key. Example:
         * {"prob":"2.1","logo":{...},"ptc":"p","hasWon":null} builds a line whose hasWon is
         * Optional.absent().
         */
        @Nonnull
        private BettingOddsFeedMultiSidedCardLine parseInternal( @Nonnull final JsonNode rootNode )
            throws IOException, JsonContractException
        {
            JsonParsingUtils.throwIfNotObject(rootNode, "BettingOddsFeedMultiSidedCardLine");
            final Builder builder = new Builder();
            for( final Iterator<String> rootNodeFieldNameIter = rootNode.fieldNames();
                 rootNodeFieldNameIter.hasNext(); )
            {
                final String rootNodeFieldName = rootNodeFieldNameIter.next();
                final JsonNode rootNodeFieldNode = rootNode.get(rootNodeFieldName);
                // The try is per field, so one bad value is logged and the loop moves on to the
                // next key; that builder field keeps whatever it held before, which is null unless
                // it was already set.
                try
                {
                    switch( rootNodeFieldName )
                    {
                        case "stats":
                            builder.stats = rootNodeFieldNode.isNull() ? null : mStringParser.parse(rootNodeFieldNode);
                            break;
                        case "prob":
                            builder.prob = rootNodeFieldNode.isNull() ? null : mStringParser.parse(rootNodeFieldNode);
                            break;
                        case "probSuffix":
                            builder.probSuffix = rootNodeFieldNode.isNull() ? null : mStringParser.parse(rootNodeFieldNode);
                            break;
                        case "subLogo":
                            builder.subLogo = rootNodeFieldNode.isNull() ? null : mImageParser.parse(rootNodeFieldNode);
                            break;
                        case "accessibility":
                            builder.accessibility = rootNodeFieldNode.isNull() ? null : mCardContentAccessibilityParser.parse(rootNodeFieldNode);
                            break;
                        case "statsSuffix":
                            builder.statsSuffix = rootNodeFieldNode.isNull() ? null : mStringParser.parse(rootNodeFieldNode);
                            break;
                        case "hasWon":
                            builder.hasWon = rootNodeFieldNode.isNull() ? null : mBooleanParser.parse(rootNodeFieldNode);
                            break;
                        case "logo":
                            builder.logo = rootNodeFieldNode.isNull() ? null : mImageParser.parse(rootNodeFieldNode);
                            break;
                        case "icon":
                            builder.icon = rootNodeFieldNode.isNull() ? null : mStringParser.parse(rootNodeFieldNode);
                            break;
                        case "ptc":
                            builder.ptc = rootNodeFieldNode.isNull() ? null : mStringParser.parse(rootNodeFieldNode);
                            break;
                        // Unknown keys are ignored; the tree already holds their values, so
                        // nothing needs skipping here.
                        default:
                            break;
                    }
                }
                catch( final JsonContractException e )
                {
                    ServiceTypesProxy.getInstance().exception(e, rootNodeFieldName + " failed to parse when parsing BettingOddsFeedMultiSidedCardLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // A required field whose value failed to parse is still null at this point, so these
            // checks catch it even though the loop itself swallowed the error.
            JsonParsingUtils.checkNotNull(builder.prob, this, "prob");
            JsonParsingUtils.checkNotNull(builder.logo, this, "logo");
            JsonParsingUtils.checkNotNull(builder.ptc, this, "ptc");
            return builder.build();
        }

        /**
         * Precondition: the parser must sit on the START_OBJECT token of this object, or
         * checkEqual rejects it; the loop then runs token by token until isInsideObject reports
         * false.
         */
        @Nonnull
        private BettingOddsFeedMultiSidedCardLine parseInternal( @Nonnull final JsonParser jp )
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for( JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken() )
            {
                // Only field names start an entry; any other token met at this level is passed
                // over.
                if( token != JsonToken.FIELD_NAME )
                {
                    continue;
                }
                final String rootNodeFieldName = jp.getCurrentName();
                // Moves onto the field's value, so the sub-parsers and the null test below read
                // from the value token, not the name.
                jp.nextToken();
                JsonToken rootNodeFieldToken = jp.getCurrentToken();
                try
                {
                    switch( rootNodeFieldName )
                    {
                        case "stats":
                            // continue returns to the loop head and skips the skipChildren call,
                            // because the value has already been consumed; a repeated key
                            // overwrites the earlier value.
                            builder.stats = rootNodeFieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            continue;
                        case "prob":
                            builder.prob = rootNodeFieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            continue;
                        case "probSuffix":
                            builder.probSuffix = rootNodeFieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            continue;
                        case "subLogo":
                            builder.subLogo = rootNodeFieldToken == JsonToken.VALUE_NULL ? null : mImageParser.parse(jp);
                            continue;
                        case "accessibility":
                            builder.accessibility = rootNodeFieldToken == JsonToken.VALUE_NULL ? null : mCardContentAccessibilityParser.parse(jp);
                            continue;
                        case "statsSuffix":
                            builder.statsSuffix = rootNodeFieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            continue;
                        case "hasWon":
                            builder.hasWon = rootNodeFieldToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jp);
                            continue;
                        case "logo":
                            builder.logo = rootNodeFieldToken == JsonToken.VALUE_NULL ? null : mImageParser.parse(jp);
                            continue;
                        case "icon":
                            builder.icon = rootNodeFieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            continue;
                        case "ptc":
                            builder.ptc = rootNodeFieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            continue;
                        // Falls out of the switch to skipChildren, which for an object or array
                        // moves to its matching end token and for a scalar leaves the position
                        // alone, so the next nextToken lands after the unknown value.
                        default:
                            break;
                    }
                    // Unknown field: skip its value
                    jp.skipChildren();
                }
                catch( final JsonContractException e )
                {
                    // Logs the field and carries on with the loop; the builder field stays null
                    // unless an earlier entry set it.
                    ServiceTypesProxy.getInstance().exception(e, rootNodeFieldName + " failed to parse when parsing BettingOddsFeedMultiSidedCardLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field checks as the tree path, so both entry points accept and reject
            // the same inputs.
            JsonParsingUtils.checkNotNull(builder.prob, this, "prob");
            JsonParsingUtils.checkNotNull(builder.logo, this, "logo");
            JsonParsingUtils.checkNotNull(builder.ptc, this, "ptc");
            return builder.build();
        }
    }
}
