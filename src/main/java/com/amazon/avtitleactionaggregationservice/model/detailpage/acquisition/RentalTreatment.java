/*
 * Holds two optional rental-window durations in milliseconds and reads them from JSON, either from
 * a streaming JsonParser or from an already-built JsonNode tree. Both public parse methods wrap a
 * private parseInternal in a trace span, fill a mutable Builder field by field, and call build,
 * which turns each null into an absent Optional. A value that fails with JsonContractException is
 * reported through ServiceTypesProxy and left unset, so one bad field does not abort the whole
 * object. I/O and syntax errors still propagate to the caller.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class RentalTreatment {
    /**
     * Absent both when the key is missing and when its JSON value is null; the parser treats the
     * two the same way.
     */
    public final Optional<Long> rentalWindowFromPurchaseMillis;

    public final Optional<Long> rentalWindowFromFirstPlayMillis;

    /**
     * Wraps each builder value at construction, so later assignments to the builder do not change
     * an object already built.
     */
    private RentalTreatment(final Builder builder) {
        this.rentalWindowFromPurchaseMillis = Optional.fromNullable(builder.rentalWindowFromPurchaseMillis);
        this.rentalWindowFromFirstPlayMillis = Optional.fromNullable(builder.rentalWindowFromFirstPlayMillis);
    }

    /**
     * Compares the Optional wrappers, so an object parsed from {} equals one parsed from
     * {"rentalWindowFromPurchaseMillis": null}.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RentalTreatment)) {
            return false;
        }
        final RentalTreatment that = (RentalTreatment) other;
        return Objects.equal(this.rentalWindowFromPurchaseMillis, that.rentalWindowFromPurchaseMillis)
                && Objects.equal(this.rentalWindowFromFirstPlayMillis, that.rentalWindowFromFirstPlayMillis);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(rentalWindowFromPurchaseMillis, rentalWindowFromFirstPlayMillis);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("rentalWindowFromPurchaseMillis", rentalWindowFromPurchaseMillis)
                .add("rentalWindowFromFirstPlayMillis", rentalWindowFromFirstPlayMillis)
                .toString();
    }

    /**
     * The parsers write these public fields directly. Any field left null becomes absent in build,
     * and build may be called more than once to make separate instances.
     */
    public static class Builder {
        public Long rentalWindowFromPurchaseMillis;

        public Long rentalWindowFromFirstPlayMillis;

        public RentalTreatment build() {
            return new RentalTreatment(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<RentalTreatment> {

        /**
         * A shared singleton, and the builder is local to each call, so a Parser carries no
         * per-parse state between calls.
         */
        @Nonnull private final SimpleParsers.LongParser mLongParser = SimpleParsers.LongParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public RentalTreatment parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // The trace is ended in finally so the span closes even when parseInternal throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle1 = proxy.beginTrace("RentalTreatment:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceHandle1);
            }
        }

        @Override
        @Nonnull
        public RentalTreatment parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle1 = proxy.beginTrace("RentalTreatment:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceHandle1);
            }
        }

        @Nonnull
        private RentalTreatment parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "RentalTreatment");

            final Builder builder = new Builder();

            // Tree lookup is random access, so unknown keys are simply ignored here, unlike the
            // streaming path, which must step over their values.
            final Iterator<String> iter = jsonNode.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode value = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "rentalWindowFromPurchaseMillis":
                            // Example: a value of 5000 gives Optional.of(5000L) after build, while
                            // an explicit null assigns null, which build turns into absent.
                            builder.rentalWindowFromPurchaseMillis = !value.isNull() ? mLongParser.parse(value) : null;
                            break;
                        case "rentalWindowFromFirstPlayMillis":
                            builder.rentalWindowFromFirstPlayMillis = !value.isNull() ? mLongParser.parse(value) : null;
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A failed field keeps whatever the builder already held (null here), and the
                    // loop moves on to the next key.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RentalTreatment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private RentalTreatment parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller must already have the parser positioned on the object's
            // START_OBJECT token, not before it.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT,
                    jsonParser.getCurrentToken(),
                    jsonParser);

            JsonToken nextToken = jsonParser.nextToken();

            // Loops until the token stream leaves the object, stepping over any token that is not
            // a field name.
            while (JsonValidator.isInsideObject(nextToken)) {
                if (nextToken != JsonToken.FIELD_NAME) {
                    nextToken = jsonParser.nextToken();
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Advances onto the value token so the null check and the value parser see the
                // value, not the key.
                jsonParser.nextToken();
                final JsonToken value = jsonParser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "rentalWindowFromPurchaseMillis":
                            // If a key repeats, each occurrence overwrites the previous one, so
                            // the last successful value wins.
                            builder.rentalWindowFromPurchaseMillis = value != JsonToken.VALUE_NULL ? mLongParser.parse(jsonParser) : null;
                            break;
                        case "rentalWindowFromFirstPlayMillis":
                            builder.rentalWindowFromFirstPlayMillis = value != JsonToken.VALUE_NULL ? mLongParser.parse(jsonParser) : null;
                            break;
                        default:
                            // unknown field: skip its value
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If the failing value was an object or array and the parser still sits on its
                    // opening token, skipChildren jumps to the matching end; on a scalar it does
                    // nothing.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RentalTreatment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

                // For this step to land on the next field name or the closing brace, every value
                // parser must finish on the last token of the value it read, as skipChildren does
                // for unknown keys.
                nextToken = jsonParser.nextToken();
            }

            return builder.build();
        }
    }
}
