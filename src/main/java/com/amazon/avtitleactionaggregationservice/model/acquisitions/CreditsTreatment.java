/*
 * Reads a JSON object into an immutable record of three optional Price values: the price without
 * credits, the price with credits and the total credit amount. One shared Price.Parser decodes all
 * three keys, from either a JsonNode tree or a streaming JsonParser. The results go into a mutable
 * Builder whose build() turns null fields into absent Optionals. A JsonContractException on one
 * key is logged through ServiceTypesProxy and parsing continues, so a bad price leaves only that
 * field absent. The three prices are stored as given, and no relation between them is checked.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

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

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

/**
 * Define details regarding PriceWithCredits, PriceWithoutCredits and TotalCreditAmount
 */
public class CreditsTreatment {
    /**
     * Defines the Price without Credits for an acquisition
     */
    @Nonnull
    public final Optional<Price> priceWithoutCredits;

    /**
     * Defines the Price with Credits for an acquisition
     */
    @Nonnull
    public final Optional<Price> priceWithCredits;

    /**
     * Defines the Total Credit Amount for an acquisition
     */
    @Nonnull
    public final Optional<Price> totalCreditAmount;

    /**
     * Turns each builder reference into an Optional, so a field the parser never set becomes
     * absent instead of null.
     */
    private CreditsTreatment(@Nonnull final Builder builder) {
        priceWithoutCredits = Optional.fromNullable(builder.priceWithoutCredits);
        priceWithCredits = Optional.fromNullable(builder.priceWithCredits);
        totalCreditAmount = Optional.fromNullable(builder.totalCreditAmount);
    }

    /**
     * Equal only when all three Optionals match, so swapping the with-credits and without-credits
     * prices gives a different record.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if(!(obj instanceof CreditsTreatment)) {
            return false;
        }

        @Nonnull final CreditsTreatment o = (CreditsTreatment) obj;

        return Objects.equal(priceWithoutCredits, o.priceWithoutCredits) &&
               Objects.equal(priceWithCredits, o.priceWithCredits) &&
               Objects.equal(totalCreditAmount, o.totalCreditAmount);
    }

    /**
     * Hashes the same three fields that equals compares, in the same order.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(priceWithoutCredits, priceWithCredits, totalCreditAmount);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("priceWithoutCredits", priceWithoutCredits)
            .add("priceWithCredits", priceWithCredits)
            .add("totalCreditAmount", totalCreditAmount)
            .toString();
    }

    /**
     * Mutator for constructing immutable instances.
     */
    public static class Builder {
        /**
         * Public so the parsers can assign them directly; any field still null at build time is
         * absent in the result.
         */
        public Price priceWithoutCredits;
        public Price priceWithCredits;
        public Price totalCreditAmount;

        /**
         * Each call makes a new record from the builder's current fields, so one builder can
         * produce several records.
         */
        public CreditsTreatment build() {
            return new CreditsTreatment(this);
        }
    }

    /**
     * Parser for {@link com.amazon.avtitleactionaggregationservice.model.acquisitions.CreditsTreatment} instances.
     */
    public static class Parser extends JacksonJsonParserBase<CreditsTreatment> {
        /**
         * A single Price.Parser serves all three keys, because each value has the same Price
         * shape.
         */
        @Nonnull
        private final Price.Parser mPriceParser;

        /**
         * The same ObjectMapper is handed to both the base class and the nested Price parser.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mPriceParser = new Price.Parser(objectMapper);
        }

        /**
         * Ends the CreditsTreatment:ParseTree trace in finally, even when parsing throws.
         */
        @Nonnull
        @Override
        public CreditsTreatment parse(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("CreditsTreatment:ParseTree");
            try {
                return parseInternal(input);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Streaming overload with its own trace name, CreditsTreatment:Parse.
         */
        @Nonnull
        @Override
        public CreditsTreatment parse(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("CreditsTreatment:Parse");
            try {
                return parseInternal(input);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private CreditsTreatment parseInternal(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            // Outside the per-field try, so what it throws is not logged and skipped but goes to
            // the caller.
            JsonParsingUtils.throwIfNotObject(input, "CreditsTreatment");
            final Builder builder = new Builder();

            // Keys without a case, for example "currency" at this level, are ignored;
            // {"priceWithCredits":null} therefore yields three absent Optionals.
            for (final Iterator<String> it = input.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode field = input.get(fieldName);

                try {
                    switch (fieldName) {
                        case "priceWithoutCredits":
                            // A JSON null is stored as null without calling mPriceParser, which
                            // leaves the field absent.
                            builder.priceWithoutCredits = field.isNull() ? null : mPriceParser.parse(field);
                            break;
                        case "priceWithCredits":
                            builder.priceWithCredits = field.isNull() ? null : mPriceParser.parse(field);
                            break;
                        case "totalCreditAmount":
                            builder.totalCreditAmount = field.isNull() ? null : mPriceParser.parse(field);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The failing field keeps its earlier builder value, and the other keys are
                    // still read.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing CreditsTreatment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Returns a record even when every field failed, with all three Optionals absent.
            return builder.build();
        }

        @Nonnull
        private CreditsTreatment parseInternal(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the parser to be on START_OBJECT now, because the loop starts by advancing
            // to the first field name.
            JsonValidator.checkEqual(START_OBJECT, input.getCurrentToken(), input);

            // Keeps reading while JsonValidator.isInsideObject accepts the token just read.
            while(JsonValidator.isInsideObject(input.nextToken())) {
                // Only FIELD_NAME tokens start a field; any other token reached here is passed
                // over without touching the builder.
                if (input.getCurrentToken() != FIELD_NAME) {
                    continue;
                }

                final String fieldName = input.getCurrentName();
                // Moves onto the value so mPriceParser starts at its first token and the null
                // check sees the value itself.
                input.nextToken();
                final JsonToken nextToken = input.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "priceWithoutCredits":
                            // A repeated key overwrites the earlier price, and a later null resets
                            // it to absent.
                            builder.priceWithoutCredits = nextToken == VALUE_NULL ? null : mPriceParser.parse(input);
                            break;
                        case "priceWithCredits":
                            builder.priceWithCredits = nextToken == VALUE_NULL ? null : mPriceParser.parse(input);
                            break;
                        case "totalCreditAmount":
                            builder.totalCreditAmount = nextToken == VALUE_NULL ? null : mPriceParser.parse(input);
                            break;
                        default:
                            // Skips a whole unknown object or array, and leaves a scalar as it is,
                            // so the next token read is the next field name.
                            input.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Jumps to the end of the value if the parser is still on its opening token,
                    // so reading resumes at the next field.
                    input.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing CreditsTreatment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Fields never seen, set to null or failed all come out as absent Optionals.
            return builder.build();
        }
    }
}
