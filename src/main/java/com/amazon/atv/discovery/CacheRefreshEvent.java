/*
 * Holds one parsed refresh event and builds it from JSON. An event has a required event type,
 * optional string qualifiers and a required update policy. Its Parser is used by
 * CacheControlPolicy.Parser through a ListParser, once for each element of the refreshEvents
 * array. Both parse entry points trace the call, fill a Builder, then check eventType and
 * updatePolicy before calling build. Both enum fields are decoded by EnumParser, and the
 * qualifiers by a list of string parsers.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

public class CacheRefreshEvent {
    /**
     * Building directly with a null eventType or updatePolicy throws NullPointerException. Missing
     * qualifiers become Optional.absent().
     */
    private CacheRefreshEvent(final CacheRefreshEvent.Builder builder) {
        this.eventType = Preconditions.checkNotNull(builder.eventType, "Unexpected null field: eventType");
        this.qualifiers = Optional.fromNullable(builder.qualifiers);
        this.updatePolicy = Preconditions.checkNotNull(builder.updatePolicy, "Unexpected null field: updatePolicy");
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof CacheRefreshEvent)) {
            return false;
        }

        CacheRefreshEvent that = (CacheRefreshEvent) other;
        // Compares all three fields. Qualifier lists are equal only when they have the same
        // strings in the same order.
        return Objects.equal(this.eventType, that.eventType)
            && Objects.equal(this.qualifiers, that.qualifiers)
            && Objects.equal(this.updatePolicy, that.updatePolicy);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so the equals/hashCode contract holds.
        return Objects.hashCode(
            this.eventType,
            this.qualifiers,
            this.updatePolicy);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("eventType", eventType)
            .add("qualifiers", qualifiers)
            .add("updatePolicy", updatePolicy)
            .toString();
    }


    /**
     * Filled field by field by parseInternal. The unset fields stay null until the required checks
     * run.
     */
    public static class Builder {
        public EventType eventType;
        public ImmutableList<String> qualifiers;
        public UpdatePolicyType updatePolicy;

        public CacheRefreshEvent build() {
            return new CacheRefreshEvent(this);
        }
    }
    public final EventType eventType;

    public final Optional<ImmutableList<String>> qualifiers;

    public final UpdatePolicyType updatePolicy;

    public static class Parser extends JacksonJsonParserBase<CacheRefreshEvent> {
        private final EnumParser<UpdatePolicyType> mUpdatePolicyTypeParser;
        private final ListParser<String> mStringListParser;
        private final EnumParser<EventType> mEventTypeParser;

        /**
         * The enum parsers are bound to UpdatePolicyType and EventType once per Parser instance
         * and reused on every call.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mUpdatePolicyTypeParser = EnumParser.newParser(UpdatePolicyType.class);
            mStringListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mEventTypeParser = EnumParser.newParser(EventType.class);
        }

        @Override
        @Nonnull
        public CacheRefreshEvent parse(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so each beginTrace is matched even when a child parser
            // throws.
            Object ctk = stp.beginTrace("CacheRefreshEvent:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                stp.endTrace(ctk);
            }
        }

        @Override
        @Nonnull
        public CacheRefreshEvent parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object ctk = stp.beginTrace("CacheRefreshEvent:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(ctk);
            }
        }

        @Nonnull
        private CacheRefreshEvent parseInternal(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            // A non-object element, such as a bare string inside refreshEvents, is rejected before
            // the builder is created.
            JsonParsingUtils.throwIfNotObject(tree, "CacheRefreshEvent");
            CacheRefreshEvent.Builder builder = new CacheRefreshEvent.Builder();
            Iterator<String> fieldNameIter = tree.fieldNames();

            while (fieldNameIter.hasNext()) {
                String fieldName = fieldNameIter.next();
                JsonNode fieldTree = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "eventType":
                            // A JSON null for eventType leaves the builder field null. The
                            // checkNotNull after the loop then reports eventType as missing.
                            builder.eventType = fieldTree.isNull() ? null : mEventTypeParser.parse(fieldTree);
                            break;
                        case "qualifiers":
                            builder.qualifiers = fieldTree.isNull() ? null : mStringListParser.parse(fieldTree);
                            break;
                        case "updatePolicy":
                            builder.updatePolicy = fieldTree.isNull() ? null : mUpdatePolicyTypeParser.parse(fieldTree);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
                    stp.exception(e, fieldName + " failed to parse when parsing CacheRefreshEvent so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Only eventType and updatePolicy are required; qualifiers may be missing or null.
            JsonParsingUtils.checkNotNull(builder.eventType, this, "eventType");
            JsonParsingUtils.checkNotNull(builder.updatePolicy, this, "updatePolicy");

            return builder.build();
        }

        @Nonnull
        private CacheRefreshEvent parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            CacheRefreshEvent.Builder builder = new CacheRefreshEvent.Builder();
            // The caller must leave the parser on this event's START_OBJECT. Inside a list, that
            // means the ListParser has already advanced to the element.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextToken;
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken())) {
                if (nextToken == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Steps from the field name onto its value token, which tokenAfterColon then
                    // tests for null.
                    parser.nextToken();
                    JsonToken tokenAfterColon = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "eventType":
                                builder.eventType = tokenAfterColon == JsonToken.VALUE_NULL ? null : mEventTypeParser.parse(parser);
                                break;
                            case "qualifiers":
                                // A non-null qualifiers value is handed to the string list parser
                                // while the parser still sits on the value's first token.
                                builder.qualifiers = tokenAfterColon == JsonToken.VALUE_NULL ? null : mStringListParser.parse(parser);
                                break;
                            case "updatePolicy":
                                builder.updatePolicy = tokenAfterColon == JsonToken.VALUE_NULL ? null : mUpdatePolicyTypeParser.parse(parser);
                                break;
                            default:
                                // skipChildren consumes a whole nested object or array belonging
                                // to an unknown key, which keeps the loop aligned on this object's
                                // own field names.
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
                        stp.exception(e, fieldName + " failed to parse when parsing CacheRefreshEvent so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // The same required-field checks as the tree path, so both input forms reject the same
            // incomplete events.
            JsonParsingUtils.checkNotNull(builder.eventType, this, "eventType");
            JsonParsingUtils.checkNotNull(builder.updatePolicy, this, "updatePolicy");

            return builder.build();
        }
    }
}
