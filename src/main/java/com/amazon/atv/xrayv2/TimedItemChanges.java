/*
 * Describes the X-Ray items for one time range: a required list of timed changes, an optional list
 * of initially shown item IDs, and a required TimeRange. The Parser builds its three sub-parsers
 * once, from the same ObjectMapper. Every element of changesCollection goes through
 * TimedItemChange.Parser, wrapped in a ListParser. The tree and streaming paths mirror each other.
 * Both fill a Builder field by field and log per-field contract errors, then check
 * changesCollection and timeRange before build. initialItemIds is never checked and becomes an
 * absent Optional when missing or JSON null.
 */
package com.amazon.atv.xrayv2;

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
import javax.annotation.Nullable;

/**
 * Defines the changing X-Ray items over a time range: the items shown initially and
 * the changes applied at specific points in time.
 */
public class TimedItemChanges {
    /**
     * The collection of item changes.
     */
    @Nonnull
    public final ImmutableList<TimedItemChange> changesCollection;
    
    /**
     * The IDs of the initially displayed items.
     */
    @Nonnull
    public final Optional<ImmutableList<String>> initialItemIds;
    
    /**
     * The range for which this object is valid.
     */
    @Nonnull
    public final TimeRange timeRange;
    
    /**
     * fromNullable turns a missing initialItemIds into an absent Optional instead of failing. The
     * other two fields throw NullPointerException when they are null.
     */
    private TimedItemChanges(@Nonnull final Builder builder) {
        changesCollection = Preconditions.checkNotNull(builder.changesCollection, "Unexpected null field: changesCollection");
        initialItemIds = Optional.fromNullable(builder.initialItemIds);
        timeRange = Preconditions.checkNotNull(builder.timeRange, "Unexpected null field: timeRange");
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof TimedItemChanges)) {
            return false;
        }
        final TimedItemChanges rhs = (TimedItemChanges)obj;
        // initialItemIds is compared as an Optional, so two absent values are equal, and two
        // present lists are equal only if their elements match in order.
        return Objects.equal(changesCollection, rhs.changesCollection)
            && Objects.equal(initialItemIds, rhs.initialItemIds)
            && Objects.equal(timeRange, rhs.timeRange);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances produce the same
        // hash.
        return Objects.hashCode(changesCollection, initialItemIds, timeRange);
    }
    
    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("changesCollection", changesCollection)
            .add("initialItemIds", initialItemIds)
            .add("timeRange", timeRange)
            .toString();
    }
    
    /**
     * Holds public mutable fields with no checks until build. Only changesCollection and timeRange
     * must be non-null there.
     */
    public static class Builder {
        @Nullable
        public ImmutableList<TimedItemChange> changesCollection;
        @Nullable
        public ImmutableList<String> initialItemIds;
        @Nullable
        public TimeRange timeRange;
        
        public TimedItemChanges build() {
            return new TimedItemChanges(this);
        }
    }
    
    /**
     * Default Parser implementation for {@link TimedItemChanges}
     */
    public static class Parser extends JacksonJsonParserBase<TimedItemChanges> {
        /**
         * Each element of changesCollection is parsed by TimedItemChange.Parser, so that parser's
         * own per-field logging and required checks apply to every change in the list.
         */
        private final ListParser<TimedItemChange> mTimedItemChangeListParser;
        private final ListParser<String> mInitialItemIdListParser;
        private final TimeRange.Parser mTimeRangeParser;
        
        /**
         * The sub-parsers are built here from the same ObjectMapper and reused on every parse call
         * made through this instance.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTimedItemChangeListParser = ListParser.newParser(new TimedItemChange.Parser(objectMapper));
            mInitialItemIdListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mTimeRangeParser = new TimeRange.Parser(objectMapper);
        }
        
        @Nonnull
        @Override
        public TimedItemChanges parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("TimedItemChanges:ParseTree");
            // The finally block ends the trace even when parseInternal throws.
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }
        
        @Nonnull
        @Override
        public TimedItemChanges parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("TimedItemChanges:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }
        
        @Nonnull
        private TimedItemChanges parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            // Runs before any field is read, and passes the type name for use in its message.
            JsonParsingUtils.throwIfNotObject(node, "TimedItemChanges");
            final Builder builder = new Builder();
            
            final Iterator<String> fields = node.fieldNames();
            while (fields.hasNext()) {
                final String name = fields.next();
                // Unknown field names reach the default branch and are ignored.
                final JsonNode attribute = node.get(name);
                try {
                    switch (name) {
                        case "changesCollection":
                            builder.changesCollection = attribute.isNull()
                                 ? null
                                 : mTimedItemChangeListParser.parse(attribute);
                            break;
                        case "initialItemIds":
                            // A JSON null leaves initialItemIds null, which the constructor turns
                            // into an absent Optional rather than an error.
                            builder.initialItemIds = attribute.isNull()
                                 ? null
                                 : mInitialItemIdListParser.parse(attribute);
                            break;
                        case "timeRange":
                            builder.timeRange = attribute.isNull()
                                 ? null
                                 : mTimeRangeParser.parse(attribute);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, name
                        + " failed to parse when parsing TimedItemChanges so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // Only the two required fields are checked. initialItemIds may still be null here.
            JsonParsingUtils.checkNotNull(builder.changesCollection, this, "changesCollection");
            JsonParsingUtils.checkNotNull(builder.timeRange, this, "timeRange");
            
            return builder.build();
        }
        
        @Nonnull
        private TimedItemChanges parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            
            // The parser must already be positioned on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String name = parser.getCurrentName();
                    // Moves onto the field's value so the null test and the sub-parsers read the
                    // value, not the name.
                    parser.nextToken();
                    final JsonToken token = parser.getCurrentToken();
                    try {
                        switch (name) {
                            case "changesCollection":
                                builder.changesCollection = JsonToken.VALUE_NULL == token
                                     ? null
                                     : mTimedItemChangeListParser.parse(parser);
                                break;
                            case "initialItemIds":
                                builder.initialItemIds = JsonToken.VALUE_NULL == token
                                     ? null
                                     : mInitialItemIdListParser.parse(parser);
                                break;
                            case "timeRange":
                                builder.timeRange = JsonToken.VALUE_NULL == token
                                     ? null
                                     : mTimeRangeParser.parse(parser);
                                break;
                            default:
                                // Skips a nested object or array under an unknown name as a whole,
                                // so the next loop step lands on the following field. On a scalar
                                // it does nothing.
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException jsonContractException) {
                        // After a failed field, skips any remaining structured value whose opening
                        // token is current, so parsing can resume at the next field name.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(jsonContractException, name
                            + " failed to parse when parsing TimedItemChanges so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            
            // A changesCollection or timeRange that was missing, JSON null or failed to parse is
            // still null at this point.
            JsonParsingUtils.checkNotNull(builder.changesCollection, this, "changesCollection");
            JsonParsingUtils.checkNotNull(builder.timeRange, this, "timeRange");
            
            return builder.build();
        }
    }
}
