/*
 * Holds an immutable reference price made of three optional parts (a type string, a lookback
 * Period and a Price amount), filled through a mutable Builder and read through public Optional
 * fields. The nested Parser builds it from JSON either from an already-read JsonNode tree or
 * straight from a streaming JsonParser, and wraps each path in a trace span. Both paths walk the
 * object's fields, hand known ones to the string, Period or Price sub-parsers, log and continue
 * past fields that fail with a contract error, and end with Builder.build.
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

public class ReferencePrice {

    public final Optional<String> referencePriceType;

    public final Optional<Period> lookbackWindow;

    public final Optional<Price> amount;

    private ReferencePrice(
            Builder builder) {
        // Each field goes through fromNullable, so a builder field never set and one set to null
        // both become absent; callers cannot tell a missing JSON field from an explicit JSON null.
        referencePriceType = Optional.fromNullable(builder.referencePriceType);
        lookbackWindow = Optional.fromNullable(builder.lookbackWindow);
        amount = Optional.fromNullable(builder.amount);
    }

    public boolean equals(Object other) {
        if (other == this) { return true; }
        if (!(other instanceof ReferencePrice)) { return false; }

        ReferencePrice that = (ReferencePrice) other;
        // Absent Optionals equal each other, so instances from two empty builders are equal;
        // hashCode uses the same three fields, which keeps it consistent with this.
        return Objects.equal(this.referencePriceType, that.referencePriceType) &&
            Objects.equal(this.lookbackWindow, that.lookbackWindow) &&
            Objects.equal(this.amount, that.amount);
    }

    public int hashCode() {
        return Objects.hashCode(
                referencePriceType,
                lookbackWindow,
                amount);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("referencePriceType", referencePriceType)
            .add("lookbackWindow", lookbackWindow)
            .add("amount", amount)
            .toString();
    }

    /**
     * Fields are public and unvalidated; build reads their current values, so changing a field
     * between two build calls yields two different instances.
     */
    public static class Builder {
        public String referencePriceType;
        public Period lookbackWindow;
        public Price amount;

        public ReferencePrice build() {
            return new ReferencePrice(this);
        }
    }

    /**
     * The JsonParser for the ReferencePrice class
     */
    public static class Parser extends JacksonJsonParserBase<ReferencePrice> {

        private final Price.Parser mPriceParser;
        private final Period.Parser mPeriodParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The Price and Period sub-parsers are created once per Parser with the same
            // ObjectMapper and reused by every parse call on this instance.
            this.mPriceParser = new Price.Parser(objectMapper);
            this.mPeriodParser = new Period.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public ReferencePrice parse(@Nonnull final JsonNode rootNode)
            throws IOException, JsonContractException {
          final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = proxy.beginTrace("ReferencePrice:ParseTree");
            // Ending the trace in finally closes the span even when parsing throws.
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        @Override
        public ReferencePrice parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = proxy.beginTrace("ReferencePrice:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        private ReferencePrice parseInternal(@Nonnull final JsonNode rootNode)
            throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "ReferencePrice");
            Builder builder = new Builder();
            Iterator<String> fieldNamesIterator = rootNode.fieldNames();

            while (fieldNamesIterator.hasNext()) {
                final String fieldName = fieldNamesIterator.next();
                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                      case "referencePriceType":
                        // A JSON null is checked here rather than passed to the sub-parser, so it
                        // leaves the builder field null and the result absent.
                        builder.referencePriceType =
                            fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                      case "lookbackWindow":
                        builder.lookbackWindow =
                            fieldValue.isNull() ? null : mPeriodParser.parse(fieldValue);
                        break;
                      case "amount":
                        builder.amount = fieldValue.isNull() ? null : mPriceParser.parse(fieldValue);
                        break;
                      default:
                        //ignore
                    }
                } catch (final JsonContractException jce) {
                    // Only JsonContractException is caught: the failing field keeps whatever the
                    // builder already held, the error is logged, and the loop goes on to the next
                    // field, while an IOException still aborts the parse. If the Price parser
                    // rejects amount in {"referencePriceType":"X","amount":...}, the result has
                    // type X and an absent amount.
                    ServiceTypesProxy.getInstance().exception(jce,
                        fieldName + " failed to parse when parsing ReferencePrice so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // An empty object {} reaches here with no field set and yields an instance whose three
            // Optionals are all absent; unknown keys never change this result.
            return builder.build();
        }

        // parse via stream
        @Nonnull
        private ReferencePrice parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
          Builder builder = new Builder();

          // The caller must leave the stream on the token compared with START_OBJECT here, because
          // the loop below only moves forward with nextToken from there.
          JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

          while (true) {
              JsonToken token = parser.nextToken();

              if (!JsonValidator.isInsideObject(token)) {
                  break;
              }

              if (token != JsonToken.FIELD_NAME) {
                  continue;
              }

              String fieldName = parser.getCurrentName();
              // After this call the parser sits on the value's first token, which the null check
              // and the sub-parsers read.
              parser.nextToken(); // get value
              final JsonToken valueToken = parser.getCurrentToken();

              try {
                  switch (fieldName) {
                    case "referencePriceType":
                        builder.referencePriceType =
                            valueToken == JsonToken.VALUE_NULL ?
                            null :
                            mStringParser.parse(parser);
                        break;
                    case "lookbackWindow":
                        builder.lookbackWindow =
                            valueToken == JsonToken.VALUE_NULL ?
                            null :
                            mPeriodParser.parse(parser);
                        break;
                    case "amount":
                        builder.amount =
                            valueToken == JsonToken.VALUE_NULL ?
                            null :
                            mPriceParser.parse(parser);
                        break;
                    default:
                      // For an unknown field holding an object or array, skipChildren jumps to its
                      // matching end token so nested field names are not read as this object's
                      // fields; for a scalar value it does nothing.
                      parser.skipChildren();
                  }

            } catch (final JsonContractException jce) {
                // Skipping before logging means that, if the parser is still on an unconsumed
                // object or array start, the rest of that value is passed over and the loop
                // resumes at this object's next field.
                parser.skipChildren();
                ServiceTypesProxy.getInstance().exception(jce,
                        fieldName + " failed to parse when parsing ReferencePrice so we may drop this from" +
                        " the response (if field was required). Will try to continue parsing.");
              }
        }
        // A field that appears twice in the stream is assigned twice, so the later value wins.
        return builder.build();
      }
    }
}
