/*
 * Holds the odds tile of a betting odds feed card as five optional variants (single, settled,
 * dual, quad, triple) and builds it from JSON. The nested Parser accepts either a JsonNode tree or
 * a streaming JsonParser, dispatches each recognised field name to the matching tile parser and
 * collects the results in a mutable Builder, whose build() wraps each field with
 * Optional.fromNullable. Unrecognised fields are ignored. A tile that fails with
 * JsonContractException is reported through ServiceTypesProxy and left absent, while the remaining
 * fields are still read.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * No rule limits the tile to one variant: the builder accepts any combination. Code reading the
 * result should check each Optional rather than assume exactly one is present.
 */
public class BettingOddsFeedCardContentOddsTile
{

    /**
     * Absent when the JSON omitted the key, gave it as null, or its tile failed to parse. The
     * three cases cannot be told apart after construction.
     */
    public final Optional<SingleOddsTile> single;
    public final Optional<SettledOddsTile> settled;
    public final Optional<DualOddsTile> dual;
    public final Optional<QuadOddsTile> quad;
    public final Optional<TripleOddsTile> triple;

    /**
     * Reads the builder's fields once, so reassigning them after build() leaves this instance
     * unchanged.
     */
    private BettingOddsFeedCardContentOddsTile(@Nonnull Builder builder)
    {
        this.single = Optional.fromNullable(builder.single);
        this.settled = Optional.fromNullable(builder.settled);
        this.dual = Optional.fromNullable(builder.dual);
        this.quad = Optional.fromNullable(builder.quad);
        this.triple = Optional.fromNullable(builder.triple);
    }

    /**
     * Compares all five Optionals by content, in declaration order, and stops at the first
     * difference.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (! (o instanceof BettingOddsFeedCardContentOddsTile)) {
            return false;
        }
        BettingOddsFeedCardContentOddsTile val = (BettingOddsFeedCardContentOddsTile)o;
        return  Objects.equal(this.single, val.single) &&
                Objects.equal(this.settled, val.settled) &&
                Objects.equal(this.dual, val.dual) &&
                Objects.equal(this.quad, val.quad) &&
                Objects.equal(this.triple, val.triple);
    }

    /**
     * Covers exactly the fields that equals compares, so equal tiles hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            single,  settled,  dual,  quad,  triple
        );
    }

    /**
     * Absent variants print as Optional.absent(), so the output shows which of the five were set.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("single", single)
             .add("settled", settled)
             .add("dual", dual)
             .add("quad", quad)
             .add("triple", triple)
            .toString();
    }
    
    /**
     * Fields are public and set directly by the parser. A Builder can be reused, and each build()
     * takes a snapshot of its current values.
     */
    public static class Builder
    {
        public SingleOddsTile single;
        public SettledOddsTile settled;
        public DualOddsTile dual;
        public QuadOddsTile quad;
        public TripleOddsTile triple;

        public BettingOddsFeedCardContentOddsTile build()
        {
            return new BettingOddsFeedCardContentOddsTile(this);
        }
    }

    /**
     * Both entry points trace their work under distinct names: ParseTree for the JsonNode path and
     * Parse for the streaming path. Each ends its trace in finally, so a thrown exception still
     * closes it.
     */
    public static class Parser extends JacksonJsonParserBase<BettingOddsFeedCardContentOddsTile>
    {

        /**
         * Tile parsers are built once in the constructor from the shared ObjectMapper and reused
         * across calls, so keeping one Parser instance avoids rebuilding them.
         */
        private final TripleOddsTile.Parser mTripleOddsTileParser;
        private final QuadOddsTile.Parser mQuadOddsTileParser;
        private final SingleOddsTile.Parser mSingleOddsTileParser;
        private final DualOddsTile.Parser mDualOddsTileParser;
        private final SettledOddsTile.Parser mSettledOddsTileParser;

        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            mTripleOddsTileParser = new TripleOddsTile.Parser(objectMapper);
            mQuadOddsTileParser = new QuadOddsTile.Parser(objectMapper);
            mSingleOddsTileParser = new SingleOddsTile.Parser(objectMapper);
            mDualOddsTileParser = new DualOddsTile.Parser(objectMapper);
            mSettledOddsTileParser = new SettledOddsTile.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public BettingOddsFeedCardContentOddsTile parse(final @Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("BettingOddsFeedCardContentOddsTile:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public BettingOddsFeedCardContentOddsTile parse(final @Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("BettingOddsFeedCardContentOddsTile:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private BettingOddsFeedCardContentOddsTile parseInternal(final @Nonnull JsonNode jsonNode)
            throws IOException, JsonContractException
        {
            // The object check comes before the builder is created. Fields are then read in the
            // node's own key order.
            JsonParsingUtils.throwIfNotObject(jsonNode, "BettingOddsFeedCardContentOddsTile");
            final Builder builder = new Builder();

            final Iterator<String> fieldNameIterator = jsonNode.fieldNames();
            while (fieldNameIterator.hasNext())
            {
                final String fieldName = fieldNameIterator.next();
                // Keys in an object node are unique, so each case runs at most once. An explicit
                // null is stored as null rather than handed to the tile parser.
                final JsonNode attr = jsonNode.get(fieldName);
                try {
                    // For example, {"single": {...}, "settled": null, "promo": true} yields single
                    // set and settled absent, with promo ignored. Dual, quad and triple are also
                    // absent because they never appeared.
                    switch (fieldName)
                    {
                        case "single":
                            builder.single = attr.isNull() ? null : mSingleOddsTileParser.parse(attr);
                            break;
                        case "settled":
                            builder.settled = attr.isNull() ? null : mSettledOddsTileParser.parse(attr);
                            break;
                        case "dual":
                            builder.dual = attr.isNull() ? null : mDualOddsTileParser.parse(attr);
                            break;
                        case "quad":
                            builder.quad = attr.isNull() ? null : mQuadOddsTileParser.parse(attr);
                            break;
                        case "triple":
                            builder.triple = attr.isNull() ? null : mTripleOddsTileParser.parse(attr);
                            break;
                            default:
                                // Ignore the field we don't recognize.
                    }
                } catch (final JsonContractException e) {
                     // The failure is reported with the field name and the loop moves to the next
                     // key. IOException and unchecked exceptions are not caught and end the parse.
                     ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingOddsFeedCardContentOddsTile so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private BettingOddsFeedCardContentOddsTile parseInternal(final @Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException
        {
            final BettingOddsFeedCardContentOddsTile.Builder builder = new BettingOddsFeedCardContentOddsTile.Builder();

            // The parser must already sit on START_OBJECT when called. Each nested tile parser
            // receives it positioned on the first token of its own value, as prepared below.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken token = jsonParser.getCurrentToken();
                if (token == JsonToken.FIELD_NAME){
                    final String fieldName = jsonParser.getCurrentName();
                    // Advancing here puts the parser on the value, which is what both the null
                    // check and each tile parser expect.
                    jsonParser.nextToken();
                    final JsonToken nextToken = jsonParser.getCurrentToken();
                    try {
                        // A key repeated in the stream is handled each time, so the last value
                        // wins. For example, settled given first as an object and then as null
                        // ends up absent.
                        switch (fieldName) {
                            case "single":
                                builder.single = (nextToken == JsonToken.VALUE_NULL ? null : mSingleOddsTileParser.parse(jsonParser));
                                break;
                            case "settled":
                                builder.settled = (nextToken == JsonToken.VALUE_NULL ? null : mSettledOddsTileParser.parse(jsonParser));
                                break;
                            case "dual":
                                builder.dual = (nextToken == JsonToken.VALUE_NULL ? null : mDualOddsTileParser.parse(jsonParser));
                                break;
                            case "quad":
                                builder.quad = (nextToken == JsonToken.VALUE_NULL ? null : mQuadOddsTileParser.parse(jsonParser));
                                break;
                            case "triple":
                                builder.triple = (nextToken == JsonToken.VALUE_NULL ? null : mTripleOddsTileParser.parse(jsonParser));
                                break;
                            default:
                                // Skipping an unknown object or array in one call keeps its inner
                                // field names from being mistaken for this object's own fields.
                                jsonParser.skipChildren();
                                // Ignore the field we don't recognize.
                        }
                    } catch (final JsonContractException e) {
                         // If the failure left the parser on the value's opening token, this skips
                         // the rest of that value so scanning resumes at the next field. The tile
                         // keeps any earlier value or stays null.
                         jsonParser.skipChildren();
                         ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingOddsFeedCardContentOddsTile so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Fields never seen stay null and come out absent, so an empty object {} yields a tile
            // with all five variants absent.
            return builder.build();
        }

    }


}
