/*
 * Holds optional contract settings: a ContractPeriodType, an end date, a precedence and an end
 * count of periods, built through a mutable Builder. The nested Parser reads them from a JsonNode
 * tree or from a streaming JsonParser, each path traced, using an enum parser, a date parser and
 * one integer parser shared by the two integer fields. Both paths turn JSON nulls and missing keys
 * into absent values, pass over unknown keys, and log and continue past any field whose parser
 * raises a contract error, so one bad field does not stop the others from being read.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Settings {

    public final Optional<ContractPeriodType> contractPeriodType;

    public final Optional<Date> endsAfterDate;

    public final Optional<Integer> precedence;

    public final Optional<Integer> endsAfterNumberOfPeriod;

    private Settings(
            Builder builder) {
        // With fromNullable on all four fields, any field the parser left null, whether missing,
        // JSON null or rejected, ends absent.
        contractPeriodType = Optional.fromNullable(builder.contractPeriodType);
        endsAfterDate = Optional.fromNullable(builder.endsAfterDate);
        precedence = Optional.fromNullable(builder.precedence);
        endsAfterNumberOfPeriod = Optional.fromNullable(builder.endsAfterNumberOfPeriod);
    }

    public boolean equals(Object other) {
        if (other == this) { return true; }
        if (!(other instanceof Settings)) { return false; }

        Settings that = (Settings) other;
        // All four fields are compared, and hashCode below hashes the same four, keeping the two
        // methods consistent; two instances with every field absent are equal.
        return Objects.equal(this.contractPeriodType, that.contractPeriodType) &&
            Objects.equal(this.endsAfterDate, that.endsAfterDate) &&
            Objects.equal(this.precedence, that.precedence) &&
            Objects.equal(this.endsAfterNumberOfPeriod, that.endsAfterNumberOfPeriod);
    }

    public int hashCode() {
        return Objects.hashCode(
                contractPeriodType,
                endsAfterDate,
                precedence,
                endsAfterNumberOfPeriod);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("contractPeriodType", contractPeriodType)
            .add("endsAfterDate", endsAfterDate)
            .add("precedence", precedence)
            .add("endsAfterNumberOfPeriod", endsAfterNumberOfPeriod)
            .toString();
    }

    /**
     * Fields are public and unvalidated: precedence or endsAfterNumberOfPeriod may hold any
     * Integer, including zero or a negative number, and both end fields can be set together.
     */
    public static class Builder {
        public ContractPeriodType contractPeriodType;
        public Date endsAfterDate;
        public Integer precedence;
        public Integer endsAfterNumberOfPeriod;

        public Settings build() {
            return new Settings(this);
        }
    }

    /**
     * The JsonParser for the Settings class
     */
    public static class Parser extends JacksonJsonParserBase<Settings> {

        private final SimpleParsers.IntegerParser mIntegerParser;
        private final EnumParser<ContractPeriodType> mContractPeriodTypeParser;
        /**
         * The enum parser is built per Parser instance for ContractPeriodType, while the integer
         * and date parsers are shared INSTANCE objects.
         */
        private final SimpleParsers.DateParser mDateTimeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            this.mContractPeriodTypeParser = EnumParser.newParser(ContractPeriodType.class);
            this.mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
        }

        @Nonnull
        @Override
        public Settings parse(@Nonnull final JsonNode rootNode)
            throws IOException, JsonContractException {
          final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The span is ended in finally so it closes even when parseInternal throws.
            final Object parseTrace = proxy.beginTrace("Settings:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        @Override
        public Settings parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = proxy.beginTrace("Settings:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        private Settings parseInternal(@Nonnull final JsonNode rootNode)
            throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "Settings");
            Builder builder = new Builder();
            Iterator<String> fieldNamesIterator = rootNode.fieldNames();

            while (fieldNamesIterator.hasNext()) {
                final String fieldName = fieldNamesIterator.next();
                // The value is looked up by the name just taken from the iterator, so each present
                // key is handled once in the switch below.
                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                      case "contractPeriodType":
                        builder.contractPeriodType =
                            fieldValue.isNull() ? null : mContractPeriodTypeParser.parse(fieldValue);
                        break;
                      case "endsAfterDate":
                        builder.endsAfterDate =
                            fieldValue.isNull() ? null : mDateTimeParser.parse(fieldValue);
                        break;
                      case "precedence":
                        builder.precedence =
                            fieldValue.isNull() ? null : mIntegerParser.parse(fieldValue);
                        break;
                      case "endsAfterNumberOfPeriod":
                        builder.endsAfterNumberOfPeriod =
                            fieldValue.isNull() ? null : mIntegerParser.parse(fieldValue);
                        break;
                      default:
                        //ignore
                    }
                } catch (final JsonContractException jce) {
                    // The failing field keeps its earlier builder value and the loop continues.
                    // For {"precedence":2,"endsAfterDate":null,"x":{}}, precedence is
                    // Optional.of(2), endsAfterDate is absent from the null, "x" is ignored and
                    // the other two fields are absent.
                    ServiceTypesProxy.getInstance().exception(jce,
                        fieldName + " failed to parse when parsing Settings so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // An empty object yields an instance with all four Optionals absent.
            return builder.build();
        }

        // parse via stream
        @Nonnull
        private Settings parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
          Builder builder = new Builder();

          // The caller must leave the stream on the token checked against START_OBJECT, as the
          // loop below only advances forward from it.
          JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

          while (true) {
              JsonToken token = parser.nextToken();

              // The loop ends at the first token JsonValidator.isInsideObject rejects; tokens
              // other than field names before that are passed over.
              if (!JsonValidator.isInsideObject(token)) {
                  break;
              }

              if (token != JsonToken.FIELD_NAME) {
                  continue;
              }

              String fieldName = parser.getCurrentName();
              // After this advance the parser is on the value's first token, so valueToken
              // reflects the value and each sub-parser starts reading there.
              parser.nextToken(); // get value
              final JsonToken valueToken = parser.getCurrentToken();

              try {
                  switch (fieldName) {
                    case "contractPeriodType":
                        builder.contractPeriodType =
                            valueToken == JsonToken.VALUE_NULL ?
                            null :
                            mContractPeriodTypeParser.parse(parser);
                        break;
                    case "endsAfterDate":
                        builder.endsAfterDate =
                            valueToken == JsonToken.VALUE_NULL ?
                            null :
                            mDateTimeParser.parse(parser);
                        break;
                    case "precedence":
                        builder.precedence =
                            valueToken == JsonToken.VALUE_NULL ?
                            null :
                            mIntegerParser.parse(parser);
                        break;
                    case "endsAfterNumberOfPeriod":
                        builder.endsAfterNumberOfPeriod =
                            valueToken == JsonToken.VALUE_NULL ?
                            null :
                            mIntegerParser.parse(parser);
                        break;
                    default:
                      // For an unknown key whose value is an object or array, skipChildren moves
                      // to its matching end so nested keys are not read as Settings fields; a
                      // scalar value is left as is.
                      parser.skipChildren();
                  }

            } catch (final JsonContractException jce) {
                // Skipping before logging lets the loop resume at the next Settings field if the
                // parser is still on an unconsumed object or array start.
                parser.skipChildren();
                ServiceTypesProxy.getInstance().exception(jce,
                        fieldName + " failed to parse when parsing Settings so we may drop this from" +
                        " the response (if field was required). Will try to continue parsing.");
              }
        }
        // Each occurrence of a repeated key is assigned in turn, so the last one read is the value
        // built.
        return builder.build();
      }
    }
}
