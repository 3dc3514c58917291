/*
 * Holds two optional rental-window durations in milliseconds, one counted from first play and one
 * from purchase, built through a mutable Builder. The nested Parser fills the Builder from a
 * JsonNode tree or from a streaming JsonParser, each path inside its own trace span, sending both
 * known fields to a shared Long parser. JSON nulls and missing fields both end as absent values,
 * unknown fields are passed over, and a field that fails with a contract error is logged and left
 * unset while parsing continues.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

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

    public final Optional<Long> rentalWindowFromFirstPlayMillis;

    public final Optional<Long> rentalWindowFromPurchaseMillis;

    private RentalTreatment(
            Builder builder) {
        // Null builder values become absent Optionals, so {"rentalWindowFromFirstPlayMillis":5000}
        // gives Optional.of(5000L) for first play and an absent purchase window.
        rentalWindowFromFirstPlayMillis = Optional.fromNullable(builder.rentalWindowFromFirstPlayMillis);
        rentalWindowFromPurchaseMillis = Optional.fromNullable(builder.rentalWindowFromPurchaseMillis);
    }

    public boolean equals(Object other) {
        if (other == this) { return true; }
        if (!(other instanceof RentalTreatment)) { return false; }

        RentalTreatment that = (RentalTreatment) other;
        // Both windows take part in equality and in hashCode, so two treatments differing only in
        // one window are unequal.
        return Objects.equal(this.rentalWindowFromFirstPlayMillis, that.rentalWindowFromFirstPlayMillis) &&
            Objects.equal(this.rentalWindowFromPurchaseMillis, that.rentalWindowFromPurchaseMillis);
    }

    public int hashCode() {
        return Objects.hashCode(
                rentalWindowFromFirstPlayMillis,
                rentalWindowFromPurchaseMillis);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("rentalWindowFromFirstPlayMillis", rentalWindowFromFirstPlayMillis)
            .add("rentalWindowFromPurchaseMillis", rentalWindowFromPurchaseMillis)
            .toString();
    }

    /**
     * build may be called more than once; each call makes a new instance from the fields' values
     * at that moment.
     */
    public static class Builder {
        public Long rentalWindowFromFirstPlayMillis;
        public Long rentalWindowFromPurchaseMillis;

        public RentalTreatment build() {
            return new RentalTreatment(this);
        }
    }

    /**
     * The JsonParser for the RentalTreatment class
     */
    public static class Parser extends JacksonJsonParserBase<RentalTreatment> {

        private final SimpleParsers.LongParser mLongParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Both fields are read with this one Long parser instance.
            this.mLongParser = SimpleParsers.LongParser.INSTANCE;
        }

        @Nonnull
        @Override
        public RentalTreatment parse(@Nonnull final JsonNode rootNode)
            throws IOException, JsonContractException {
          // The trace is closed in finally, so a parse that throws still ends its span.
          final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = proxy.beginTrace("RentalTreatment:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        @Override
        public RentalTreatment parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = proxy.beginTrace("RentalTreatment:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        private RentalTreatment parseInternal(@Nonnull final JsonNode rootNode)
            throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "RentalTreatment");
            Builder builder = new Builder();
            Iterator<String> fieldNamesIterator = rootNode.fieldNames();

            while (fieldNamesIterator.hasNext()) {
                final String fieldName = fieldNamesIterator.next();
                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                      case "rentalWindowFromFirstPlayMillis":
                        builder.rentalWindowFromFirstPlayMillis =
                            fieldValue.isNull() ? null : mLongParser.parse(fieldValue);
                        break;
                      case "rentalWindowFromPurchaseMillis":
                        builder.rentalWindowFromPurchaseMillis =
                            fieldValue.isNull() ? null : mLongParser.parse(fieldValue);
                        break;
                      default:
                        //ignore
                    }
                } catch (final JsonContractException jce) {
                    // Catching per field lets the other window still be read; the failed field
                    // stays at its earlier builder value, which is null unless set before, while
                    // an IOException is not caught and ends the parse.
                    ServiceTypesProxy.getInstance().exception(jce,
                        fieldName + " failed to parse when parsing RentalTreatment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // For {"rentalWindowFromPurchaseMillis":null,"other":1} this returns an instance with
            // both windows absent: the null is kept as null and "other" hits the default branch.
            return builder.build();
        }

        // parse via stream
        @Nonnull
        private RentalTreatment parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
          Builder builder = new Builder();

          // The stream has to be positioned on the token checked against START_OBJECT here, since
          // field tokens are then read only forward from it.
          JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

          while (true) {
              JsonToken token = parser.nextToken();

              // Reading stops at the first token JsonValidator.isInsideObject does not accept,
              // with no further advance.
              if (!JsonValidator.isInsideObject(token)) {
                  break;
              }

              if (token != JsonToken.FIELD_NAME) {
                  continue;
              }

              String fieldName = parser.getCurrentName();
              // Moves from the field name to its value so valueToken and the Long parser see the
              // value itself.
              parser.nextToken(); // get value
              final JsonToken valueToken = parser.getCurrentToken();

              try {
                  switch (fieldName) {
                    case "rentalWindowFromFirstPlayMillis":
                        builder.rentalWindowFromFirstPlayMillis =
                            valueToken == JsonToken.VALUE_NULL ?
                            null :
                            mLongParser.parse(parser);
                        break;
                    case "rentalWindowFromPurchaseMillis":
                        builder.rentalWindowFromPurchaseMillis =
                            valueToken == JsonToken.VALUE_NULL ?
                            null :
                            mLongParser.parse(parser);
                        break;
                    default:
                      // skipChildren passes over the whole of an unknown object or array value and
                      // does nothing for a scalar, so nested keys are not mistaken for this
                      // object's fields.
                      parser.skipChildren();
                  }

            } catch (final JsonContractException jce) {
                // Skipping first lets the loop resume at the next field of this object if the
                // parser is still on an unconsumed object or array start.
                parser.skipChildren();
                ServiceTypesProxy.getInstance().exception(jce,
                        fieldName + " failed to parse when parsing RentalTreatment so we may drop this from" +
                        " the response (if field was required). Will try to continue parsing.");
              }
        }
        // A key repeated in the stream is assigned on each occurrence, so its last value is the
        // one built.
        return builder.build();
      }
    }
}
