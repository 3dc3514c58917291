/*
 * Bundles a time range, a list of timed item changes and an optional list of initial item ids, and
 * parses the bundle from JSON by handing each part to a nested parser. The Parser combines a list
 * parser over TimedItemChange.Parser, a list parser over strings and a TimeRange.Parser, all built
 * from the same ObjectMapper. It runs them from either a JsonNode tree or a streaming JsonParser.
 * Both paths trace the call, collect fields into a Builder, report and skip fields that fail their
 * contract, require the change list and the time range, then build the immutable result.
 */
package com.amazon.avod.xray;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Wrapper for the time range, item changes, and starting items for a given request.
 */
public class TimedItemChanges {
    /**
     * Required; being an ImmutableList, the parsed changes cannot be altered after construction.
     */
    public final ImmutableList<TimedItemChange> changesCollection;

    public final TimeRange timeRange;

    /**
     * Absent when the JSON omitted initialItemIds, set it to null, or held a value the list parser
     * rejected; present otherwise.
     */
    public final Optional<ImmutableList<String>> initialItemIds;

    private TimedItemChanges(Builder builder) {
        changesCollection = Preconditions.checkNotNull(builder.changesCollection, "Unexpected null field: changesCollection");
        timeRange = Preconditions.checkNotNull(builder.timeRange, "Unexpected null field: timeRange");
        // fromNullable turns a null builder value into Optional.absent() instead of failing, which
        // is what makes this field optional while the other two throw NullPointerException when
        // null.
        initialItemIds = Optional.fromNullable(builder.initialItemIds);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof TimedItemChanges)) {
            return false;
        }

        TimedItemChanges rhs = (TimedItemChanges)other;
        // Guava Optional treats two absent values as equal, so two instances without initial ids
        // compare by changes and time range alone; hashCode uses the same three fields.
        return Objects.equal(changesCollection, rhs.changesCollection)
            && Objects.equal(timeRange, rhs.timeRange)
            && Objects.equal(initialItemIds, rhs.initialItemIds)
            ;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(changesCollection, timeRange, initialItemIds);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("changesCollection", changesCollection)
                .add("timeRange", timeRange)
                .add("initialItemIds", initialItemIds)
                .toString();
    }

    /**
     * Mutable holder for the fields of a TimedItemChanges.
     */
    public static class Builder {
        /**
         * Public mutable fields; the null checks for the two required fields happen only when
         * build() runs the constructor.
         */
        public ImmutableList<TimedItemChange> changesCollection;
        public TimeRange timeRange;
        /**
         * May stay null; the constructor wraps it into an Optional.
         */
        public ImmutableList<String> initialItemIds;
        public Builder() {}

        public TimedItemChanges build() {
            return new TimedItemChanges(this);
        }
    }

    /**
     * Parser for the TimedItemChanges model.
     */
    public static class Parser extends JacksonJsonParserBase<TimedItemChanges> {
        /**
         * Element parsers are created once in the constructor and reused for every parse; the
         * change list goes through TimedItemChange.Parser, so each element gets that class's field
         * checks.
         */
        private final ListParser<TimedItemChange> mTimedItemChangeListParser;
        private final ListParser<String> mInitialItemIdListParser;
        private final TimeRange.Parser mTimeRangeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Each nested parser is given the same ObjectMapper as this one.
            mTimedItemChangeListParser = ListParser.newParser(new TimedItemChange.Parser(objectMapper));
            mInitialItemIdListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mTimeRangeParser = new TimeRange.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public TimedItemChanges parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it even when parsing throws; ParseTree marks the
            // tree path, Parse the streaming one.
            Object parseTrace = serviceTypesProxy
                    .beginTrace("TimedItemChanges:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy
                        .endTrace(parseTrace);
            }
        }

        @Override
        @Nonnull
        public TimedItemChanges parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Streaming counterpart; the caller must leave the parser on this object's
            // START_OBJECT token.
            Object parseTrace = serviceTypesProxy
                    .beginTrace("TimedItemChanges:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy
                        .endTrace(parseTrace);
            }
        }

        @Nonnull
        private TimedItemChanges parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Guards that the node is a JSON object before its field names are walked.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TimedItemChanges");
            final Builder builder = new Builder();

            final Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);

                try {
                    switch(fieldName) {
                        case "changesCollection":
                            // The whole array goes through the list parser; if it throws a
                            // JsonContractException the field stays null and the required check
                            // below reports it.
                            builder.changesCollection = fieldValue.isNull() ? null
                                    : mTimedItemChangeListParser.parse(fieldValue);
                            break;
                        case "initialItemIds":
                            // A null or failing initialItemIds simply stays null and becomes
                            // Optional.absent(), because no required check covers it.
                            builder.initialItemIds = fieldValue.isNull() ? null
                                    : mInitialItemIdListParser.parse(fieldValue);
                            break;
                        case "timeRange":
                            builder.timeRange = fieldValue.isNull() ? null
                                    : mTimeRangeParser.parse(fieldValue);
                            break;
                        // Unknown fields are ignored; a tree needs no skipping.
                        default:
                            // Don't consider this an error, just continue
                    }
                } catch (JsonContractException e) {
                    // Reports the failing field and carries on with the rest, so one bad list does
                    // not hide an otherwise good time range.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing TimedItemChanges so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Only these two are required; for example, an object with changesCollection and
            // timeRange but no initialItemIds passes here and builds with initialItemIds absent.
            JsonParsingUtils.checkNotNull(builder.changesCollection, this, "changesCollection");
            JsonParsingUtils.checkNotNull(builder.timeRange, this, "timeRange");

            return builder.build();
        }

        @Nonnull
        private TimedItemChanges parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the current token must be START_OBJECT; the loop then reads tokens
            // while JsonValidator says the object is still open.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                // Only FIELD_NAME tokens begin a field; other tokens are passed over.
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Steps onto the value so that the null test and the nested parsers start at the
                // value token.
                jsonParser.nextToken();
                final JsonToken fieldValueToken = jsonParser.getCurrentToken();

                try {
                    switch(fieldName) {
                        case "changesCollection":
                            // A VALUE_NULL token short-circuits to null without calling the list
                            // parser.
                            builder.changesCollection = fieldValueToken == JsonToken.VALUE_NULL ? null
                                    : mTimedItemChangeListParser.parse(jsonParser);
                            break;
                        case "initialItemIds":
                            builder.initialItemIds = fieldValueToken == JsonToken.VALUE_NULL ? null
                                    : mInitialItemIdListParser.parse(jsonParser);
                            break;
                        case "timeRange":
                            builder.timeRange = fieldValueToken == JsonToken.VALUE_NULL ? null
                                    : mTimeRangeParser.parse(jsonParser);
                            break;
                        default:
                            // skipChildren moves past an unknown nested object or array in one
                            // step so its inner names are not read as fields here; a scalar needs
                            // no skipping.
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // Duplicate keys are handled in stream order: a later good value overwrites an
                    // earlier one, and a later failing one leaves the earlier value in place.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing TimedItemChanges so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Same required checks as the tree path.
            JsonParsingUtils.checkNotNull(builder.changesCollection, this, "changesCollection");
            JsonParsingUtils.checkNotNull(builder.timeRange, this, "timeRange");

            return builder.build();
        }

    }
}
