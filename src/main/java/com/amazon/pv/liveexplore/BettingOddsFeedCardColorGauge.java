/*
 * Holds one color gauge for a betting odds feed card as three optional variants (full, dual,
 * triple) and builds it from JSON. The nested Parser reads either a parsed JsonNode tree or a
 * streaming JsonParser, hands each recognised field's value to the matching component parser, and
 * fills a mutable Builder whose build() turns null fields into absent Optionals. Unknown fields
 * are skipped. A field whose component throws JsonContractException is reported through
 * ServiceTypesProxy and left unset, and parsing continues with the remaining fields.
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
 * Nothing here requires exactly one variant to be set: any mix of the three, including none, can
 * be built and compared.
 */
public class BettingOddsFeedCardColorGauge
{

    /**
     * Each field is absent when the builder left it null. That happens when the key was missing,
     * when the JSON value was an explicit null, or when its component failed to parse.
     */
    public final Optional<FullColorGaugeComponent> fullColorGauge;
    public final Optional<DualColorGaugeComponent> dualColorGauge;
    public final Optional<TripleColorGaugeComponent> tripleColorGauge;

    /**
     * Only reachable through Builder.build(). The builder's fields are read once here, so
     * reassigning them afterwards leaves this instance unchanged.
     */
    private BettingOddsFeedCardColorGauge(@Nonnull Builder builder)
    {
        this.fullColorGauge = Optional.fromNullable(builder.fullColorGauge);
        this.dualColorGauge = Optional.fromNullable(builder.dualColorGauge);
        this.tripleColorGauge = Optional.fromNullable(builder.tripleColorGauge);
    }

    /**
     * Compares the three Optionals by content, so equality follows the components' own equals
     * rather than object identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (! (o instanceof BettingOddsFeedCardColorGauge)) {
            return false;
        }
        BettingOddsFeedCardColorGauge val = (BettingOddsFeedCardColorGauge)o;
        return  Objects.equal(this.fullColorGauge, val.fullColorGauge) &&
                Objects.equal(this.dualColorGauge, val.dualColorGauge) &&
                Objects.equal(this.tripleColorGauge, val.tripleColorGauge);
    }

    /**
     * Hashes the same three fields that equals compares, which keeps the two consistent for
     * hash-based collections.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            fullColorGauge,  dualColorGauge,  tripleColorGauge
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("fullColorGauge", fullColorGauge)
             .add("dualColorGauge", dualColorGauge)
             .add("tripleColorGauge", tripleColorGauge)
            .toString();
    }
    
    /**
     * Mutable staging area that the parser fills field by field. A field left null becomes
     * Optional.absent() in the built object.
     */
    public static class Builder
    {
        public FullColorGaugeComponent fullColorGauge;
        public DualColorGaugeComponent dualColorGauge;
        public TripleColorGaugeComponent tripleColorGauge;

        public BettingOddsFeedCardColorGauge build()
        {
            return new BettingOddsFeedCardColorGauge(this);
        }
    }

    /**
     * Reads the same object shape from two kinds of input. Both public parse methods wrap the work
     * in a trace that is ended in a finally block, so the trace closes even when parsing throws.
     */
    public static class Parser extends JacksonJsonParserBase<BettingOddsFeedCardColorGauge>
    {

        /**
         * Component parsers are created once per Parser from the same ObjectMapper and reused for
         * every parse call.
         */
        private final DualColorGaugeComponent.Parser mDualColorGaugeComponentParser;
        private final TripleColorGaugeComponent.Parser mTripleColorGaugeComponentParser;
        private final FullColorGaugeComponent.Parser mFullColorGaugeComponentParser;

        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            mDualColorGaugeComponentParser = new DualColorGaugeComponent.Parser(objectMapper);
            mTripleColorGaugeComponentParser = new TripleColorGaugeComponent.Parser(objectMapper);
            mFullColorGaugeComponentParser = new FullColorGaugeComponent.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public BettingOddsFeedCardColorGauge parse(final @Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("BettingOddsFeedCardColorGauge:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public BettingOddsFeedCardColorGauge parse(final @Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("BettingOddsFeedCardColorGauge:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private BettingOddsFeedCardColorGauge parseInternal(final @Nonnull JsonNode jsonNode)
            throws IOException, JsonContractException
        {
            JsonParsingUtils.throwIfNotObject(jsonNode, "BettingOddsFeedCardColorGauge");
            final Builder builder = new Builder();

            // An object node holds each key once, so each case runs at most once per parse. An
            // explicit JSON null sets the field to null, which build() turns into an absent
            // Optional.
            final Iterator<String> fieldNameIterator = jsonNode.fieldNames();
            while (fieldNameIterator.hasNext())
            {
                final String fieldName = fieldNameIterator.next();
                final JsonNode attr = jsonNode.get(fieldName);
                // Only JsonContractException is caught, and only per field: it is reported and the
                // field stays null. IOException and unchecked exceptions still abort the whole
                // parse.
                try {
                    // For example, {"fullColorGauge": null, "dualColorGauge": {...}, "extra": 1}
                    // yields fullColorGauge absent, dualColorGauge parsed, tripleColorGauge absent
                    // and extra ignored.
                    switch (fieldName)
                    {
                        case "fullColorGauge":
                            builder.fullColorGauge = attr.isNull() ? null : mFullColorGaugeComponentParser.parse(attr);
                            break;
                        case "dualColorGauge":
                            builder.dualColorGauge = attr.isNull() ? null : mDualColorGaugeComponentParser.parse(attr);
                            break;
                        case "tripleColorGauge":
                            builder.tripleColorGauge = attr.isNull() ? null : mTripleColorGaugeComponentParser.parse(attr);
                            break;
                            default:
                                // Ignore the field we don't recognize.
                    }
                } catch (final JsonContractException e) {
                     ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingOddsFeedCardColorGauge so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private BettingOddsFeedCardColorGauge parseInternal(final @Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException
        {
            final BettingOddsFeedCardColorGauge.Builder builder = new BettingOddsFeedCardColorGauge.Builder();

            // Precondition: the caller must already have advanced the parser onto the object's
            // START_OBJECT token. The loop then advances token by token until isInsideObject
            // reports that the object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken token = jsonParser.getCurrentToken();
                // Each value is consumed inside this branch, so the tokens reached here are
                // expected to be field names. The guard keeps any other token from being read as a
                // name.
                if (token == JsonToken.FIELD_NAME){
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves onto the value so that nextToken tells whether it is a JSON null, and
                    // so the component parser starts at the value's first token.
                    jsonParser.nextToken();
                    final JsonToken nextToken = jsonParser.getCurrentToken();
                    try {
                        // Unlike the tree path, a repeated key is processed again. The last
                        // occurrence wins, so a later null clears an earlier parsed value.
                        switch (fieldName) {
                            case "fullColorGauge":
                                builder.fullColorGauge = (nextToken == JsonToken.VALUE_NULL ? null : mFullColorGaugeComponentParser.parse(jsonParser));
                                break;
                            case "dualColorGauge":
                                builder.dualColorGauge = (nextToken == JsonToken.VALUE_NULL ? null : mDualColorGaugeComponentParser.parse(jsonParser));
                                break;
                            case "tripleColorGauge":
                                builder.tripleColorGauge = (nextToken == JsonToken.VALUE_NULL ? null : mTripleColorGaugeComponentParser.parse(jsonParser));
                                break;
                            default:
                                // skipChildren jumps past an unknown object or array in one step
                                // and does nothing for a scalar. Either way, the next nextToken
                                // call lands on the following field name or the closing brace.
                                jsonParser.skipChildren();
                                // Ignore the field we don't recognize.
                        }
                    } catch (final JsonContractException e) {
                         // When the failure leaves the parser on the value's start token, this
                         // skips the rest of that value so the loop can carry on. The field keeps
                         // whatever value it had before.
                         jsonParser.skipChildren();
                         ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingOddsFeedCardColorGauge so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Fields never seen stay null, so an empty object {} yields a gauge with all three
            // variants absent.
            return builder.build();
        }

    }


}
