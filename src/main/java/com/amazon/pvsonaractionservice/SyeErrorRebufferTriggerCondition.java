/*
 * Holds one rebuffer trigger condition parsed from JSON, with the same six fields as the other
 * trigger condition types. Its condition id, active flag and trigger criteria are required; its
 * event name, trigger timeout in milliseconds and session-start delay in seconds are optional. The
 * nested Parser accepts a Jackson tree node or a streaming JsonParser and fills a Builder field by
 * field, logging and passing over any value that fails to parse. It then confirms the three
 * required fields are set and builds the immutable result. All construction runs through Builder
 * and the private constructor, which wraps optional values in Optionals and refuses nulls in
 * required ones.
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
 * Each field is final and each Optional is non-null, so readers test presence instead of checking
 * for null.
 */
public class SyeErrorRebufferTriggerCondition {
    public final triggerConditionType id;
    public final Boolean isActive;
    public final Optional<String> eventName;
    public final Optional<Long> triggerTimeoutMs;
    public final Optional<Long> sessionStartToTriggerDelaySeconds;
    public final TriggerCriteria triggerCriteria;

    /**
     * The three Preconditions checks throw NullPointerException naming the missing field, so any
     * Builder must carry id, isActive and triggerCriteria; the optional inputs may be null and end
     * up as Optional.absent().
     */
    private SyeErrorRebufferTriggerCondition(Builder builder) {
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.isActive = Preconditions.checkNotNull(builder.isActive, "Unexpected null field: isActive");
        this.eventName = Optional.fromNullable(builder.eventName);
        this.triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
        this.sessionStartToTriggerDelaySeconds = Optional.fromNullable(builder.sessionStartToTriggerDelaySeconds);
        this.triggerCriteria = Preconditions.checkNotNull(builder.triggerCriteria, "Unexpected null field: triggerCriteria");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof SyeErrorRebufferTriggerCondition)) {
            return false;
        }
        
        final SyeErrorRebufferTriggerCondition that = (SyeErrorRebufferTriggerCondition)obj;
        // Equality demands a match on every one of the six fields, with two absent Optionals
        // treated as equal.
        return Objects.equal(this.id, that.id) &&
                Objects.equal(this.isActive, that.isActive) &&
                Objects.equal(this.eventName, that.eventName) &&
                Objects.equal(this.triggerTimeoutMs, that.triggerTimeoutMs) &&
                Objects.equal(this.sessionStartToTriggerDelaySeconds, that.sessionStartToTriggerDelaySeconds) &&
                Objects.equal(this.triggerCriteria, that.triggerCriteria);
    }

    @Override
    public int hashCode() {
        // Built from the same six fields as equals, which keeps the equals and hashCode contract
        // intact.
        return Objects.hashCode(id, isActive, eventName, triggerTimeoutMs, sessionStartToTriggerDelaySeconds, triggerCriteria);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("isActive", isActive)
                .add("eventName", eventName)
                .add("triggerTimeoutMs", triggerTimeoutMs)
                .add("sessionStartToTriggerDelaySeconds", sessionStartToTriggerDelaySeconds)
                .add("triggerCriteria", triggerCriteria)
                .toString();
    }

    /**
     * Offers the two parse forms required by the base class; they differ only in how they walk the
     * input and apply the same per-field parsers and required checks, so edits to one path belong
     * in the other too.
     */
    public static class Parser extends JacksonJsonParserBase<SyeErrorRebufferTriggerCondition> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        
        /**
         * The enum parsers are created for each Parser instance, while the boolean, string and
         * long parsers are shared singleton instances.
         */
        private final EnumParser<triggerConditionType> mtriggerConditionTypeParser = EnumParser.newParser(triggerConditionType.class);
        private final SimpleParsers.BooleanParser mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        private final EnumParser<TriggerCriteria> mTriggerCriteriaParser = EnumParser.newParser(TriggerCriteria.class);

        @Override
        @Nonnull 
        public SyeErrorRebufferTriggerCondition parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            // The finally block always ends the trace opened here, including when parseInternal
            // throws.
            final Object result = tracer.beginTrace("SyeErrorRebufferTriggerCondition:ParseTree");
            try {
                return parseInternal(jsonNode);
            }
            finally {
                tracer.endTrace(result);
            }
        }

        @Override
        @Nonnull 
        public SyeErrorRebufferTriggerCondition parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object result = tracer.beginTrace("SyeErrorRebufferTriggerCondition:Parse");
            try {
                return parseInternal(jsonParser);
            }
            finally {
                tracer.endTrace(result);
            }
        }

        @Nonnull
        private SyeErrorRebufferTriggerCondition parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Any node that is not a JSON object is refused before a Builder is created.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SyeErrorRebufferTriggerCondition");
            
            Builder builder = new Builder();

            // Keys without a matching case are silently ignored, since this switch has no default.
            // For instance {"id": null, "eventName": "x", "other": []} leaves id null, sets
            // eventName to x, skips other, and then fails the required id check.
            for (final Iterator<String> fieldIterator = jsonNode.fieldNames(); fieldIterator.hasNext();) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                // A field whose parser throws JsonContractException is logged and left unset, and
                // parsing carries on with the next key; a required field lost this way stays null
                // for the checks that follow.
                try {
                    switch (fieldName) {
                    case "sessionStartToTriggerDelaySeconds":
                        // Treats a JSON null the same as an absent key by storing null in the
                        // builder.
                        builder.sessionStartToTriggerDelaySeconds =  fieldNode.isNull() ? null : mlongParser.parse(fieldNode);
                        break;

                    case "triggerCriteria":
                        builder.triggerCriteria =  fieldNode.isNull() ? null : mTriggerCriteriaParser.parse(fieldNode);
                        break;

                    case "eventName":
                        builder.eventName =  fieldNode.isNull() ? null : mstringParser.parse(fieldNode);
                        break;

                    case "isActive":
                        builder.isActive =  fieldNode.isNull() ? null : mbooleanParser.parse(fieldNode);
                        break;

                    case "id":
                        builder.id =  fieldNode.isNull() ? null : mtriggerConditionTypeParser.parse(fieldNode);
                        break;

                    case "triggerTimeoutMs":
                        builder.triggerTimeoutMs =  fieldNode.isNull() ? null : mlongParser.parse(fieldNode);
                        break;

                    }
                }
                catch (final JsonContractException e) {
                    //Exceptions occurring during parsing should be treated as fatal for field results but
                    //shouldn't have any impact on the overall response. Log and continue.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SyeErrorRebufferTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
                        
            //Verify we received required fields
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");

            // build runs only after the required checks, and the constructor then checks the same
            // three fields again with Preconditions.
            return builder.build();

        }
        
        @Nonnull
        private SyeErrorRebufferTriggerCondition parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();

            
            // The streaming form requires the parser to be positioned on this object's
            // START_OBJECT token when called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, 
                    jsonParser.getCurrentToken(), 
                    jsonParser);
            
            // Advances one token per pass, acting only on field names; a parsed value is stepped
            // over by the next nextToken call at the top of the loop.
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves from the field name onto the value so the null test and the chosen parser
                // both start at the value's first token.
                jsonParser.nextToken();
                token = jsonParser.getCurrentToken();
                try {
                    // A key that appears twice is assigned twice, so the later successfully parsed
                    // value replaces the earlier one.
                    switch (fieldName) {
                    case "sessionStartToTriggerDelaySeconds":
                        // Matching VALUE_NULL keeps streaming input consistent with the tree path,
                        // where isNull serves the same purpose.
                        builder.sessionStartToTriggerDelaySeconds =  token  == JsonToken.VALUE_NULL ? null : mlongParser.parse(jsonParser);
                        break;

                    case "triggerCriteria":
                        builder.triggerCriteria =  token  == JsonToken.VALUE_NULL ? null : mTriggerCriteriaParser.parse(jsonParser);
                        break;

                    case "eventName":
                        builder.eventName =  token  == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                        break;

                    case "isActive":
                        builder.isActive =  token  == JsonToken.VALUE_NULL ? null : mbooleanParser.parse(jsonParser);
                        break;

                    case "id":
                        builder.id =  token  == JsonToken.VALUE_NULL ? null : mtriggerConditionTypeParser.parse(jsonParser);
                        break;

                    case "triggerTimeoutMs":
                        builder.triggerTimeoutMs =  token  == JsonToken.VALUE_NULL ? null : mlongParser.parse(jsonParser);
                        break;

                    default:
                        // Unknown keys may hold objects or arrays; skipChildren moves to the
                        // matching end token so their inner names are not mistaken for fields of
                        // this object, and it does nothing for a scalar.
                        jsonParser.skipChildren();
                        break;
                    }
                }
                catch (final JsonContractException e) {
                    // Skipping after a failure keeps the parser aligned so the loop can continue
                    // with the following field.
                    jsonParser.skipChildren();
                    //Exceptions occurring during parsing should be treated as fatal for field results but
                    //shouldn't have any impact on the overall response. Log and continue.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SyeErrorRebufferTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
                        
            //Verify we received required fields
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            
            // Returns a new condition built from whatever the builder holds at this point.
            return builder.build();

        }
    }

    /**
     * Public mutable fields let both parse paths assign values directly; no validation happens
     * until build passes the builder to the private constructor, and repeated build calls each
     * return a fresh instance.
     */
    public static class Builder {
        public triggerConditionType id;
        public Boolean isActive;
        public String eventName;
        public Long triggerTimeoutMs;
        public Long sessionStartToTriggerDelaySeconds;
        public TriggerCriteria triggerCriteria;

        public Builder() { }

        public SyeErrorRebufferTriggerCondition build() {
            return new SyeErrorRebufferTriggerCondition(this);
        }
    }
}
