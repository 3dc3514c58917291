/*
 * Turns a JSON object into an immutable record of three optional Price values: the price with
 * credits, the price without credits, and the total credit amount. Parser reads either a JsonNode
 * tree or a streaming JsonParser and routes each of the three keys through one shared Price parser
 * into a Builder. build then wraps each value in an Optional. Missing keys, JSON nulls and values
 * the Price parser rejects with JsonContractException all become absent fields, while the rest of
 * the object still parses.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avtitleactionaggregationservice.model.detailpage.Price;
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
 *  The possible price change of an offer for this acquisistion if credits have/have not been
 *  used in the customer's transaction that is part of this acquisition.
 */
public class CreditsTreatment {

    /**
     * <p>Cr selected, credit momey would be used for the contract</p>
     */
    public final Optional<Price> priceWithCredits;

    /**
     * <p>Cr not selected, credit money would not be used for the contract</p>
     */
    public final Optional<Price> priceWithoutCredits;

    /**
     * <p>Represents total amount of credits used by the offer</p>
     */
    public final Optional<Price> totalCreditAmount;

    public static class Parser extends JacksonJsonParserBase<CreditsTreatment> {

        /**
         * A single Price.Parser handles all three fields, since they share one type; it is built
         * once with the same ObjectMapper this Parser receives.
         */
        private final Price.Parser mPriceParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mPriceParser = new Price.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public CreditsTreatment parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // The trace ticket is closed in finally, so a thrown IOException or
            // JsonContractException still ends the trace before propagating.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceTicket = serviceTypesProxy.beginTrace("CreditsTreatment:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(traceTicket);
            }
        }

        @Override
        @Nonnull
        public CreditsTreatment parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceTicket = serviceTypesProxy.beginTrace("CreditsTreatment:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceTicket);
            }
        }

        @Nonnull
        private CreditsTreatment parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Runs outside the per-field try, so a failure here is not logged and skipped but
            // leaves this method, and the parse with it.
            JsonParsingUtils.throwIfNotObject(json, "CreditsTreatment");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = json.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Unrecognized keys match no case and are left alone; the tree needs no skipping
                // since it is already fully read.
                final JsonNode fieldValue = json.get(fieldName);
                try {
                    switch (fieldName) {
                    case "priceWithCredits":
                        {
                            // Worked case: {"priceWithCredits": null, "totalCreditAmount": <a
                            // price object>} gives an absent priceWithCredits without calling the
                            // Price parser, an absent priceWithoutCredits because the key is
                            // missing, and a present totalCreditAmount if that object parses.
                            final Price value = fieldValue.isNull() ?
                                null : mPriceParser.parse(fieldValue);
                            builder.priceWithCredits = value;
                            break;
                        }
                    case "priceWithoutCredits":
                        {
                            final Price value = fieldValue.isNull() ?
                                null : mPriceParser.parse(fieldValue);
                            builder.priceWithoutCredits = value;
                            break;
                        }
                    case "totalCreditAmount":
                        {
                            // The three prices are stored independently; nothing here checks that
                            // totalCreditAmount relates to the other two, or that any of them is
                            // present.
                            final Price value = fieldValue.isNull() ?
                                null : mPriceParser.parse(fieldValue);
                            builder.totalCreditAmount = value;
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // Contract errors are caught per field: the error is passed to
                    // ServiceTypesProxy.exception with the field name, that field keeps its
                    // earlier builder value, and the remaining keys are still read.
                    ServiceTypesProxy.getInstance().exception(e, fieldName +
                            " failed to parse when parsing CreditsTreatment so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private CreditsTreatment parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must position the parser on this object's START_OBJECT token before
            // calling; the loop runs until isInsideObject returns false.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps from the field name onto its value, which is where both the null check
                    // and the Price parser start.
                    parser.nextToken();
                    final JsonToken fieldValueToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "priceWithCredits":
                            {
                                final Price value = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mPriceParser.parse(parser);
                                builder.priceWithCredits = value;
                                break;
                            }
                        case "priceWithoutCredits":
                            {
                                final Price value = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mPriceParser.parse(parser);
                                builder.priceWithoutCredits = value;
                                break;
                            }
                        case "totalCreditAmount":
                            {
                                // A key seen twice in the stream keeps the later value, so a price
                                // followed by null for totalCreditAmount leaves it absent.
                                final Price value = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mPriceParser.parse(parser);
                                builder.totalCreditAmount = value;
                                break;
                            }
                        // skipChildren jumps over an unknown object or array as a whole and does
                        // nothing on a scalar, so the loop stays aligned on field names.
                        default:
                            {
                                // If present and unknown field, ignore its value.
                                parser.skipChildren();
                            }
                        }
                    } catch (final JsonContractException e) {
                        // When a Price value fails while the parser is still on its opening token,
                        // this skips the rest of it so the next nextToken reaches the following
                        // field.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName +
                                " failed to parse when parsing CreditsTreatment so we may " +
                                "drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    /**
     * Null builder fields become Optional.absent and non-null prices are wrapped as given.
     */
    private CreditsTreatment(@Nonnull final Builder builder) {
        this.priceWithCredits = Optional.fromNullable(builder.priceWithCredits);
        this.priceWithoutCredits = Optional.fromNullable(builder.priceWithoutCredits);
        this.totalCreditAmount = Optional.fromNullable(builder.totalCreditAmount);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CreditsTreatment)) {
            return false;
        }

        final CreditsTreatment o = (CreditsTreatment) obj;
        // Two treatments are equal when all three Optionals are equal, with absent matching
        // absent; hashCode uses the same three fields.
        return Objects.equal(this.priceWithCredits, o.priceWithCredits) &&
                Objects.equal(this.priceWithoutCredits, o.priceWithoutCredits) &&
                Objects.equal(this.totalCreditAmount, o.totalCreditAmount);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.priceWithCredits, this.priceWithoutCredits, this.totalCreditAmount);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("priceWithCredits", this.priceWithCredits)
                .add("priceWithoutCredits", this.priceWithoutCredits)
                .add("totalCreditAmount", this.totalCreditAmount).toString();
    }

    /**
     * Public mutable fields let the parsers set values one at a time; build may be called again to
     * produce another instance from the current values.
     */
    public static class Builder {
        public Price priceWithCredits;
        public Price priceWithoutCredits;
        public Price totalCreditAmount;

        public CreditsTreatment build() {
            return new CreditsTreatment(this);
        }
    }
}
