/*
 * Holds up to three optional treatments (discount, credits and rental) and builds them from JSON.
 * Parser accepts a JsonNode tree or a streaming JsonParser. Each path walks the object's fields,
 * hands each known field's value to the matching nested parser, and stores the result on a Builder
 * whose build wraps every value with Optional.fromNullable. A JSON null or an absent key leaves
 * that treatment absent. A JsonContractException in one nested parse is reported, and the
 * remaining fields are still read. The three nested parsers are created once per Parser and
 * reused.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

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

public class Treatments {

    public final Optional<DiscountTreatment> discountTreatment;
    public final Optional<CreditsTreatment> creditsTreatment;
    public final Optional<RentalTreatment> rentalTreatment;

    /**
     * The three treatments are independent, so any combination may be present; an empty object {}
     * gives all three absent.
     */
    private Treatments(final Builder builder) {
        this.discountTreatment = Optional.fromNullable(builder.discountTreatment);
        this.creditsTreatment = Optional.fromNullable(builder.creditsTreatment);
        this.rentalTreatment = Optional.fromNullable(builder.rentalTreatment);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Treatments)) {
            return false;
        }

        final Treatments other = (Treatments)obj;
        // All three Optionals must match; absent equals only absent, and present values are
        // compared with their own equals.
        return Objects.equal(this.discountTreatment, other.discountTreatment) &&
                Objects.equal(this.creditsTreatment, other.creditsTreatment) &&
                Objects.equal(this.rentalTreatment, other.rentalTreatment);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(discountTreatment, creditsTreatment, rentalTreatment);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                        .add("discountTreatment", discountTreatment)
                        .add("creditsTreatment", creditsTreatment)
                        .add("rentalTreatment", rentalTreatment)
                .toString();
    }

    /**
     * Filled field by field by Parser with nothing checked, so build on a fresh Builder yields all
     * three treatments absent.
     */
    public static class Builder {
        public DiscountTreatment discountTreatment;

        public CreditsTreatment creditsTreatment;

        public RentalTreatment rentalTreatment;

        public Treatments build() {
            return new Treatments(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Treatments> {

        @Nonnull
        private final DiscountTreatment.Parser mDiscountTreatmentParser;
        @Nonnull
        private final RentalTreatment.Parser mRentalTreatmentParser;
        @Nonnull
        private final CreditsTreatment.Parser mCreditsTreatmentParser;

        /**
         * Nested parsers are created once and kept for every later parse, all using the same
         * ObjectMapper that is passed to the base class.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mDiscountTreatmentParser = new DiscountTreatment.Parser(objectMapper);
            this.mRentalTreatmentParser = new RentalTreatment.Parser(objectMapper);
            this.mCreditsTreatmentParser = new CreditsTreatment.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public Treatments parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally on both entry points, so a thrown parse error still
            // closes it.
            final Object trace = serviceTypesProxy.beginTrace("Treatments:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public Treatments parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("Treatments:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private Treatments parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final Builder builder = new Builder();
            // Rejects a non-object node, such as an array or a string, before the builder is
            // touched.
            JsonParsingUtils.throwIfNotObject(jsonNode, "Treatments");
            for (final Iterator<String> fieldIter = jsonNode.fieldNames(); fieldIter.hasNext();) {
                final String fieldName = fieldIter.next();
                // The node is looked up by a name that was just read from the same object, so it
                // is present here; a JSON null arrives as a null node, not as Java null.
                final JsonNode node = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "discountTreatment":
                            // For {"discountTreatment": null, "rentalTreatment": {...}} discount
                            // stays null, so it becomes absent, and only the rental parser runs.
                            builder.discountTreatment = node.isNull() ? null : this.mDiscountTreatmentParser.parse(node);
                            break;
                        case "creditsTreatment":
                            builder.creditsTreatment = node.isNull() ? null : this.mCreditsTreatmentParser.parse(node);
                            break;
                        case "rentalTreatment":
                            builder.rentalTreatment = node.isNull() ? null : this.mRentalTreatmentParser.parse(node);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A contract error in one treatment is logged and swallowed so that the other
                    // two can still be read; IOException is not caught.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Treatments so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private Treatments parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller must have positioned the parser on this object's
            // START_OBJECT token.
            JsonValidator.checkEqual(START_OBJECT, jp.getCurrentToken(), jp);
            while (true) {
                final JsonToken token = jp.nextToken();
                if (!JsonValidator.isInsideObject(token)){
                    break;
                }
                // Only FIELD_NAME tokens start a field; any other token the loop meets inside the
                // object is passed over.
                if (token != FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Steps from the name to its value; jsonToken is that value's first token and
                // drives the null check below.
                jp.nextToken();
                final JsonToken jsonToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "discountTreatment":
                            // Each nested parser receives the parser positioned on the value
                            // token; if the same key appears again, the later result replaces the
                            // earlier one.
                            builder.discountTreatment = jsonToken == VALUE_NULL? null : this.mDiscountTreatmentParser.parse(jp);
                            break;
                        case "creditsTreatment":
                            builder.creditsTreatment = jsonToken == VALUE_NULL? null : this.mCreditsTreatmentParser.parse(jp);
                            break;
                        case "rentalTreatment":
                            builder.rentalTreatment = jsonToken == VALUE_NULL? null : this.mRentalTreatmentParser.parse(jp);
                            break;
                        default:
                            // Skips a whole unknown object or array; for a scalar value this is a
                            // no-op, and the next nextToken moves past it.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If the nested parser stopped on the value's opening token, this skips the
                    // remainder so the next iteration starts at a following field.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Treatments so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Reached once the loop leaves the object; any treatment that never appeared, or that
            // failed on its first occurrence, stays absent.
            return builder.build();
        }

    }
}
