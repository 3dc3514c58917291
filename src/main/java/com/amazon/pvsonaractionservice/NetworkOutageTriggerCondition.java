/*
 * Holds one trigger condition as an immutable value and reads it from JSON, either from a parsed
 * tree or token by token from a stream. Both parse paths fill a mutable Builder field by field.
 * They then check that id, triggerCriteria and isActive were set before build() passes the Builder
 * to the private constructor, which wraps the other three fields in Optional. A field whose value
 * fails to parse is reported through ServiceTypesProxy and left unset, so the object can still be
 * built when the failing field is an optional one. Unknown field names are ignored by both paths.
 */
package com.amazon.pvsonaractionservice;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Type used to describe the NetworkOutageTriggerCondition in a struct
 */
public class NetworkOutageTriggerCondition {
    /**
     * Required: never null after construction, because the constructor rejects a null id from the
     * Builder.
     */
    public final triggerConditionType id;
    /**
     * Absent when the JSON omitted the field, gave it as null, or held a value that failed to
     * parse.
     */
    public final Optional<String> eventName;
    public final Optional<Long> sessionStartToTriggerDelaySeconds;
    public final Optional<Long> triggerTimeoutMs;
    public final TriggerCriteria triggerCriteria;
    /**
     * Boxed, but never null after construction; the constructor rejects a null isActive.
     */
    public final Boolean isActive;

    /**
     * A null id, triggerCriteria or isActive makes Preconditions throw NullPointerException with
     * the given message, so code that fills a Builder by hand gets the same guarantee as the
     * parsers. Null optional fields become Optional.absent().
     */
    private NetworkOutageTriggerCondition(@Nonnull final Builder builder) {
        id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        eventName = Optional.fromNullable(builder.eventName);
        sessionStartToTriggerDelaySeconds = Optional.fromNullable(builder.sessionStartToTriggerDelaySeconds);
        triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
        triggerCriteria = Preconditions.checkNotNull(builder.triggerCriteria, "Unexpected null field: triggerCriteria");
        isActive = Preconditions.checkNotNull(builder.isActive, "Unexpected null field: isActive");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object other_) {
        if (other_ == this) {
            return true;
        }
        if (!(other_ instanceof NetworkOutageTriggerCondition)) {
            return false;
        }
        NetworkOutageTriggerCondition other = (NetworkOutageTriggerCondition) other_;
        // Compares all six fields, including the Optional wrappers, so an absent eventName equals
        // only another absent one. hashCode uses the same six fields, which keeps the two methods
        // consistent.
        return Objects.equal(id, other.id) 
                && Objects.equal(eventName, other.eventName) 
                && Objects.equal(sessionStartToTriggerDelaySeconds, other.sessionStartToTriggerDelaySeconds) 
                && Objects.equal(triggerTimeoutMs, other.triggerTimeoutMs) 
                && Objects.equal(triggerCriteria, other.triggerCriteria) 
                && Objects.equal(isActive, other.isActive);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id, eventName, sessionStartToTriggerDelaySeconds, triggerTimeoutMs, triggerCriteria, isActive);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", id)
                                                .add("eventName", eventName)
                                                .add("sessionStartToTriggerDelaySeconds", sessionStartToTriggerDelaySeconds)
                                                .add("triggerTimeoutMs", triggerTimeoutMs)
                                                .add("triggerCriteria", triggerCriteria)
                                                .add("isActive", isActive)
                                                .toString();
    }
    

     /** A parser of NetworkOutageTriggerCondition. */
    public static class Parser extends JacksonJsonParserBase<NetworkOutageTriggerCondition> {
        
        /** One common parser of the type of id field. */
        private final EnumParser<triggerConditionType> triggerConditionTypeParser = EnumParser.newParser(triggerConditionType.class);

        /** One common parser of the type of isActive field. */
        private final SimpleParsers.BooleanParser booleanParser = SimpleParsers.BooleanParser.INSTANCE;

        /** One common parser of the type of eventName field. */
        private final SimpleParsers.StringParser stringParser = SimpleParsers.StringParser.INSTANCE;

        /** One common parser of the type of sessionStartToTriggerDelaySeconds and triggerTimeoutMs fields. */
        private final SimpleParsers.LongParser longParser = SimpleParsers.LongParser.INSTANCE;

        /** One common parser of the type of triggerCriteria field. */
        private final EnumParser<TriggerCriteria> triggerCriteriaParser = EnumParser.newParser(TriggerCriteria.class);

        /** Constructs an instance of a parser of NetworkOutageTriggerCondition. */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public NetworkOutageTriggerCondition parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block closes the trace whether parseInternal returns or throws, so every
            // beginTrace is paired with an endTrace.
            Object traceOnly = proxy.beginTrace("NetworkOutageTriggerCondition:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceOnly);
            }
        }

        @Nonnull
        @Override
        public NetworkOutageTriggerCondition parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceOnly = proxy.beginTrace("NetworkOutageTriggerCondition:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceOnly);
            }
        }

        /** Handles the case where we're given a JsonNode. */
        @Nonnull
        private NetworkOutageTriggerCondition parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not an object, such as an array or a plain string, before any
            // field is read.
            JsonParsingUtils.throwIfNotObject(node, "NetworkOutageTriggerCondition");
            Builder builder = new Builder();
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                final JsonNode jsonNode = node.get(fieldName);
                
                //We parse multiple fields.  If one of them fails, we should continue to parse the rest, and
                //let the contract validation fail the "must be present" fields.
                try {
                    switch (fieldName) {
                    case "id":
                        {
                            // A JSON null clears the builder field instead of calling the enum
                            // parser. So {"id": null} leaves id unset, and the required check
                            // after the loop treats it as missing.
                            final triggerConditionType value = jsonNode.isNull() ? null : triggerConditionTypeParser.parse(jsonNode);
                            builder.id = value;
                            break;
                        }
                    case "isActive":
                        {
                            final Boolean value = jsonNode.isNull() ? null : booleanParser.parse(jsonNode);
                            builder.isActive = value;
                            break;
                        }
                    case "eventName":
                        {
                            final String value = jsonNode.isNull() ? null : stringParser.parse(jsonNode);
                            builder.eventName = value;
                            break;
                        }
                    case "sessionStartToTriggerDelaySeconds":
                        {
                            final Long value = jsonNode.isNull() ? null : longParser.parse(jsonNode);
                            builder.sessionStartToTriggerDelaySeconds = value;
                            break;
                        }
                    case "triggerTimeoutMs":
                        {
                            final Long value = jsonNode.isNull() ? null : longParser.parse(jsonNode);
                            builder.triggerTimeoutMs = value;
                            break;
                        }
                    case "triggerCriteria":
                        {
                            final TriggerCriteria value = jsonNode.isNull() ? null : triggerCriteriaParser.parse(jsonNode);
                            builder.triggerCriteria = value;
                            break;
                        }
                    default:
                        // Unknown field names are ignored; in the tree path nothing has to be
                        // consumed to move past them.
                        break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is logged and swallowed here; an IOException
                    // still leaves the method. The failed field keeps its earlier builder value,
                    // which is normally null.
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing NetworkOutageTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run only after every field has been tried, so one bad value does not
            // stop the others from being parsed and reported. Here id, triggerCriteria and
            // isActive must all be non-null.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            return builder.build();
        }
        
        /** Handles the case where we're given a JsonParser. */
        @Nonnull
        private NetworkOutageTriggerCondition parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Precondition: the caller has already moved the parser onto this object's
            // START_OBJECT token, and reading begins with the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only a field name starts a field. Each case below consumes its own value, so the
                // next token the loop reads is the following name or the object's end.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Moves onto the value token, so that the VALUE_NULL test and the field parsers
                // see the value and not the name.
                token = parser.nextToken();
                
                //We parse multiple fields.  If one of them fails, we should continue to parse the rest, and
                //let the contract validation fail the "must be present" fields.
                try {
                    // If a name appears twice in the stream, each occurrence is parsed and the
                    // later one overwrites the builder field.
                    switch (fieldName) {
                    case "id":
                        {
                            final triggerConditionType value = ((token == JsonToken.VALUE_NULL)) ? null : triggerConditionTypeParser.parse(parser);
                            builder.id = value;
                            break;
                        }
                    case "isActive":
                        {
                            final Boolean value = ((token == JsonToken.VALUE_NULL)) ? null : booleanParser.parse(parser);
                            builder.isActive = value;
                            break;
                        }
                    case "eventName":
                        {
                            final String value = ((token == JsonToken.VALUE_NULL)) ? null : stringParser.parse(parser);
                            builder.eventName = value;
                            break;
                        }
                    case "sessionStartToTriggerDelaySeconds":
                        {
                            final Long value = ((token == JsonToken.VALUE_NULL)) ? null : longParser.parse(parser);
                            builder.sessionStartToTriggerDelaySeconds = value;
                            break;
                        }
                    case "triggerTimeoutMs":
                        {
                            final Long value = ((token == JsonToken.VALUE_NULL)) ? null : longParser.parse(parser);
                            builder.triggerTimeoutMs = value;
                            break;
                        }
                    case "triggerCriteria":
                        {
                            final TriggerCriteria value = ((token == JsonToken.VALUE_NULL)) ? null : triggerCriteriaParser.parse(parser);
                            builder.triggerCriteria = value;
                            break;
                        }
                    default:
                        // skipChildren jumps over a nested object or array value, so the loop's
                        // next token belongs to this object again. For example, {"extra": {"x":
                        // 1}, "id": ...} reaches id without reading x. For a scalar value it does
                        // nothing.
                        parser.skipChildren();
                        break;
                    }
                } catch (JsonContractException e) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing NetworkOutageTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The same required-field checks as the tree path, so both inputs accept and reject
            // the same objects.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            return builder.build();
        }
    }
    /** Builder for NetworkOutageTriggerCondition. */
    public static class Builder {
        /**
         * Public and unchecked until build(); null means the field was not set.
         */
        public triggerConditionType id;

        public String eventName;

        public Long sessionStartToTriggerDelaySeconds;

        public Long triggerTimeoutMs;

        public TriggerCriteria triggerCriteria;

        public Boolean isActive;

        /** Builds a new instance of NetworkOutageTriggerCondition. */
        public NetworkOutageTriggerCondition build() {
            // Each call creates a new instance from the current field values, so a Builder can be
            // reused. It throws NullPointerException if a required field is still null.
            return new NetworkOutageTriggerCondition(this);
        }
    }
    
}
