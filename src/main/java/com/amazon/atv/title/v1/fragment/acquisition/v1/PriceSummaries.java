/*
 * Holds a lowest purchase price and a lowest rental price as optional Price values, parsed from
 * either a JsonNode tree or a streaming JsonParser. Both parse paths send the two keys to one
 * shared Price.Parser, fill a Builder, and then build the result. A key that is missing, null, or
 * fails Price parsing with a JsonContractException leaves its Optional absent without affecting
 * the other key. Unknown keys are ignored in the tree path and skipped in the streaming path.
 */
package com.amazon.atv.title.v1.fragment.acquisition.v1;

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

public class PriceSummaries {

    /**
     * Each of the two fields is set on its own: one can be present while the other is absent.
     */
    public final Optional<Price> lowestPurchasePrice;

    public final Optional<Price> lowestRentalPrice;

    private PriceSummaries(Builder builder) {
        
        this.lowestPurchasePrice = Optional.fromNullable(builder.lowestPurchasePrice);
        
        this.lowestRentalPrice = Optional.fromNullable(builder.lowestRentalPrice);
        
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof PriceSummaries)) {
            return false;
        }

        final PriceSummaries that = (PriceSummaries)other;

        
        // Optional equality delegates to Price.equals, so summaries compare by each price's float
        // value and currency code, not by object identity.
        return Objects.equal(this.lowestPurchasePrice, that.lowestPurchasePrice) &&

        
        Objects.equal(this.lowestRentalPrice, that.lowestRentalPrice);

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hashCode(
            
            lowestPurchasePrice,
            
            lowestRentalPrice
        );
    }

    @Override
    public String toString() {
        return MoreObjects
            .toStringHelper(this)
            
            .add("lowestPurchasePrice", lowestPurchasePrice)
            
            .add("lowestRentalPrice", lowestRentalPrice)
            
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<PriceSummaries> {
        

        private final Price.Parser mPriceParser;

        

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            // One Price.Parser instance, built from the caller's ObjectMapper, serves both keys on
            // every call.
            mPriceParser = new Price.Parser(objectMapper);

        }

        @Override
        @Nonnull
        public PriceSummaries parse(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy inst = ServiceTypesProxy.getInstance();
            final Object token = inst.beginTrace("PriceSummaries:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                // Ending the trace in finally closes it even when parsing throws.
                inst.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public PriceSummaries parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy inst = ServiceTypesProxy.getInstance();
            final Object token = inst.beginTrace("PriceSummaries:Parse");
            try {
                return parseInternal(parser);
            } finally {
                inst.endTrace(token);
            }
        }

        @Nonnull
        private PriceSummaries parseInternal(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            // A non-object node throws here, outside the per-field catch, so the caller sees it.
            JsonParsingUtils.throwIfNotObject(tree, "PriceSummaries");


            final Builder builder = new Builder();

            final Iterator<String> itr = tree.fieldNames();

            // Unknown keys hit default and are ignored; no skipping is needed because the tree
            // already holds each value whole.
            while (itr.hasNext()) {
                final String fieldName = itr.next();

                final JsonNode fieldNode = tree.get(fieldName);

                try {
                    switch (fieldName) {


                        case "lowestPurchasePrice": {
                            // For {"lowestPurchasePrice": {"value": 9.99}, "lowestRentalPrice":
                            // null}, the purchase price is present with value 9.99f and an absent
                            // currency code, while the rental price is absent.
                            builder.lowestPurchasePrice = fieldNode.isNull() ? null : mPriceParser.parse(fieldNode);
                            break;
                        }


                        case "lowestRentalPrice": {
                            builder.lowestRentalPrice = fieldNode.isNull() ? null : mPriceParser.parse(fieldNode);
                            break;
                        }

                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Only JsonContractException is caught: the failing key stays null and the
                    // loop goes on to the next key, while an IOException ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PriceSummaries so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private PriceSummaries parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The caller must leave the parser on START_OBJECT; the loop below advances from
            // there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass reads one token and stops once JsonValidator.isInsideObject rejects it.
            // Tokens other than field names are passed over.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only field names start a new entry; skip any other token.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();

                // in the inner loop, the fieldName has already been consumed
                // so now just start processing the value
                parser.nextToken();
                // currentToken is the value's first token, which is START_OBJECT for a price that
                // Price.Parser can read.
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {


                        case "lowestPurchasePrice": {
                            // VALUE_NULL is handled here, because Price.Parser checks for
                            // START_OBJECT and would not accept a null.
                            builder.lowestPurchasePrice = currentToken == JsonToken.VALUE_NULL ? null : mPriceParser.parse(parser);
                            break;
                        }


                        case "lowestRentalPrice": {
                            builder.lowestRentalPrice = currentToken == JsonToken.VALUE_NULL ? null : mPriceParser.parse(parser);
                            break;
                        }

                        default:
                            // Skips an unknown object or array value as a whole so its inner keys
                            // are not read as PriceSummaries fields.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PriceSummaries so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

    }

    /**
     * Both fields start null; build wraps each with Optional.fromNullable and may be called
     * repeatedly, each call making a new PriceSummaries.
     */
    public static class Builder {




        public Price lowestPurchasePrice;




        public Price lowestRentalPrice;




        public PriceSummaries build() {
            return new PriceSummaries(this);
        }
    }
}
