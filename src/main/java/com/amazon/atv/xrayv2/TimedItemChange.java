/*
 * Holds one timed change to an X-Ray item, made of a time position, an item ID and a change type,
 * together with a Builder and a Jackson-based Parser. The Parser reads either a whole JsonNode
 * tree or a streaming JsonParser. Both paths fill a Builder one field at a time and log a field's
 * JsonContractException through ServiceTypesProxy before moving on. After every field has been
 * read, both paths check itemId and changeType, then call build. Each public parse call is wrapped
 * in a ServiceTypesProxy trace that is ended in a finally block.
 */
package com.amazon.atv.xrayv2;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Captures a change to the X-Ray items at a single point in time.
 */
public class TimedItemChange {
    /**
     * The time position at which this change occurs.
     */
    public final long timePosition;
    
    /**
     * The ID of the item that is changed.
     */
    @Nonnull
    public final String itemId;
    
    /**
     * The value representing the change to be applied to the item.
     */
    @Nonnull
    public final ItemChangeType changeType;
    
    /**
     * Preconditions.checkNotNull throws NullPointerException, with the given message, when itemId
     * or changeType was never set on the builder. timePosition is a primitive, so if it was never
     * assigned it is simply 0.
     */
    private TimedItemChange(@Nonnull final Builder builder) {
        timePosition = builder.timePosition;
        itemId = Preconditions.checkNotNull(builder.itemId, "Unexpected null field: itemId");
        changeType = Preconditions.checkNotNull(builder.changeType, "Unexpected null field: changeType");
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof TimedItemChange)) {
            return false;
        }
        final TimedItemChange rhs = (TimedItemChange)obj;
        // All three fields take part, and the long is autoboxed for Objects.equal. Two changes are
        // equal only when the time, the ID and the change type all match.
        return Objects.equal(timePosition, rhs.timePosition)
            && Objects.equal(itemId, rhs.itemId)
            && Objects.equal(changeType, rhs.changeType);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances always produce the
        // same hash.
        return Objects.hashCode(timePosition, itemId, changeType);
    }
    
    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("timePosition", timePosition)
            .add("itemId", itemId)
            .add("changeType", changeType)
            .toString();
    }
    
    /**
     * Holds public mutable fields with no checks until build, where a null itemId or changeType
     * makes the constructor throw.
     */
    public static class Builder {
        public long timePosition;
        @Nullable
        public String itemId;
        @Nullable
        public ItemChangeType changeType;
        
        public TimedItemChange build() {
            return new TimedItemChange(this);
        }
    }
    
    /**
     * Default Parser implementation for {@link TimedItemChange}
     */
    public static class Parser extends JacksonJsonParserBase<TimedItemChange> {
        /**
         * Both field parsers are created once per Parser instance and reused on every parse call.
         */
        private final EnumParser<ItemChangeType> mItemChangeTypeParser = EnumParser.newParser(ItemChangeType.class);
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        
        @Nonnull
        @Override
        public TimedItemChange parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parseInternal throws, so every beginTrace
            // gets a matching endTrace.
            final Object traceHandle = serviceTypesProxy.beginTrace("TimedItemChange:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }
        
        @Nonnull
        @Override
        public TimedItemChange parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("TimedItemChange:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }
        
        @Nonnull
        private TimedItemChange parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            // Runs before any field is read, and passes the type name for use in its message.
            JsonParsingUtils.throwIfNotObject(node, "TimedItemChange");
            final Builder builder = new Builder();
            
            // Field names not listed in the switch fall to the default branch and are ignored.
            final Iterator<String> field = node.fieldNames();
            while (field.hasNext()) {
                final String name = field.next();
                final JsonNode attribute = node.get(name);
                try {
                    switch (name) {
                        case "changeType":
                            // An explicit JSON null stores null, which leaves changeType unset for
                            // the required check after the loop.
                            builder.changeType = attribute.isNull()
                                 ? null
                                 : mItemChangeTypeParser.parse(attribute);
                            break;
                        case "itemId":
                            builder.itemId = attribute.isNull()
                                 ? null
                                 : mStringParser.parse(attribute);
                            break;
                        case "timePosition":
                            // A long field cannot hold null, so a null value is reported as a
                            // contract error. The catch below logs it, and timePosition keeps its
                            // earlier value, which is 0 if nothing set it before.
                            if (attribute.isNull()) {
                                throw new JsonContractException("primitive field timePosition can't be null");
                            } else {
                                builder.timePosition = SimpleParsers.parsePrimitiveLong(attribute);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, name
                        + " failed to parse when parsing TimedItemChange so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // Required fields are checked only after the loop. An itemId or changeType that was
            // missing, JSON null or failed to parse is still null at this point.
            JsonParsingUtils.checkNotNull(builder.timePosition, this, "timePosition");
            JsonParsingUtils.checkNotNull(builder.itemId, this, "itemId");
            JsonParsingUtils.checkNotNull(builder.changeType, this, "changeType");
            
            return builder.build();
        }
        
        @Nonnull
        private TimedItemChange parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            
            // The caller must leave the parser positioned on the object's START_OBJECT token,
            // because the loop starts by advancing past it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // The loop moves forward one token at a time until isInsideObject reports that the
            // object has ended. Only FIELD_NAME tokens are acted on.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String name = parser.getCurrentName();
                    // Moves from the field name onto its value, so the null test and the
                    // sub-parsers see the value token.
                    parser.nextToken();
                    final JsonToken token = parser.getCurrentToken();
                    try {
                        switch (name) {
                            case "changeType":
                                builder.changeType = JsonToken.VALUE_NULL == token
                                     ? null
                                     : mItemChangeTypeParser.parse(parser);
                                break;
                            case "itemId":
                                builder.itemId = JsonToken.VALUE_NULL == token
                                     ? null
                                     : mStringParser.parse(parser);
                                break;
                            case "timePosition":
                                if (JsonToken.VALUE_NULL == token) {
                                    throw new JsonContractException("primitive field timePosition can't be null");
                                } else {
                                    builder.timePosition = SimpleParsers.parsePrimitiveLong(parser);
                                }
                                break;
                            default:
                                // For an unknown field, skipChildren skips a nested object or
                                // array as a whole so the loop resumes at the next field name. On
                                // a scalar value it does nothing.
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException jsonContractException) {
                        // If the parser still sits on the opening token of the failed value, this
                        // skips the rest of that value so parsing continues at the next field. On
                        // a scalar it has no effect.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(jsonContractException, name
                            + " failed to parse when parsing TimedItemChange so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            
            JsonParsingUtils.checkNotNull(builder.timePosition, this, "timePosition");
            JsonParsingUtils.checkNotNull(builder.itemId, this, "itemId");
            JsonParsingUtils.checkNotNull(builder.changeType, this, "changeType");
            
            return builder.build();
        }
    }
}
