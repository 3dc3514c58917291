/*
 * Holds one rebuffer trigger condition read from JSON. It has three required values (a condition
 * id, an active flag and the trigger criteria) and three optional ones (an event name, a delay
 * from session start in seconds and a trigger timeout in milliseconds). The nested Parser reads
 * either a Jackson tree node or a streaming JsonParser and copies each recognized field into a
 * Builder. It logs and skips any field whose value fails to parse, then checks the three required
 * fields and calls build. The constructor is private, so every instance comes from Builder, which
 * turns missing optional values into absent Optionals and refuses nulls in required ones.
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
 * Instances are value objects with final fields; the Optional fields themselves are never null,
 * only present or absent.
 */
public class SyeAISRebufferTriggerCondition {
    public final triggerConditionType id;
    public final Boolean isActive;
    public final TriggerCriteria triggerCriteria;
    public final Optional<String> eventName;
    public final Optional<Long> sessionStartToTriggerDelaySeconds;
    public final Optional<Long> triggerTimeoutMs;

    /**
     * Preconditions.checkNotNull throws NullPointerException with the given message, so a Builder
     * filled by hand must set id, isActive and triggerCriteria before build; the other three may
     * stay null and become Optional.absent().
     */
    private SyeAISRebufferTriggerCondition(Builder builder) {
        this.sessionStartToTriggerDelaySeconds = Optional.fromNullable(builder.sessionStartToTriggerDelaySeconds);
        this.triggerCriteria = Preconditions.checkNotNull(builder.triggerCriteria, "Unexpected null field: triggerCriteria");
        this.eventName = Optional.fromNullable(builder.eventName);
        this.isActive = Preconditions.checkNotNull(builder.isActive, "Unexpected null field: isActive");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof SyeAISRebufferTriggerCondition)) {
            return false;
        }
        
        final SyeAISRebufferTriggerCondition that = (SyeAISRebufferTriggerCondition)obj;
        // Two conditions are equal only when all six fields match; absent Optionals compare equal,
        // so a missing eventName on both sides still counts as a match.
        return Objects.equal(this.sessionStartToTriggerDelaySeconds, that.sessionStartToTriggerDelaySeconds) &&
                Objects.equal(this.triggerCriteria, that.triggerCriteria) &&
                Objects.equal(this.eventName, that.eventName) &&
                Objects.equal(this.isActive, that.isActive) &&
                Objects.equal(this.id, that.id) &&
                Objects.equal(this.triggerTimeoutMs, that.triggerTimeoutMs);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects always produce equal
        // hash codes.
        return Objects.hashCode(sessionStartToTriggerDelaySeconds, triggerCriteria, eventName, isActive, id, triggerTimeoutMs);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sessionStartToTriggerDelaySeconds", sessionStartToTriggerDelaySeconds)
                .add("triggerCriteria", triggerCriteria)
                .add("eventName", eventName)
                .add("isActive", isActive)
                .add("id", id)
                .add("triggerTimeoutMs", triggerTimeoutMs)
                .toString();
    }

    /**
     * Both parse entry points share the field parsers below and end with the same required-field
     * checks, so a change to the JSON contract has to be made in both parseInternal methods to
     * keep tree and streaming input in step.
     */
    public static class Parser extends JacksonJsonParserBase<SyeAISRebufferTriggerCondition> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        
        /**
         * The two enum parsers are built per Parser instance, while the simple parsers are shared
         * singletons; the one long parser serves both numeric fields.
         */
        private final EnumParser<triggerConditionType> mtriggerConditionTypeParser = EnumParser.newParser(triggerConditionType.class);
        private final SimpleParsers.BooleanParser mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser<TriggerCriteria> mTriggerCriteriaParser = EnumParser.newParser(TriggerCriteria.class);

        @Override
        @Nonnull 
        public SyeAISRebufferTriggerCondition parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            // beginTrace returns a handle that endTrace closes in the finally block, so the trace
            // is ended even when parsing throws.
            final Object result = tracer.beginTrace("SyeAISRebufferTriggerCondition:ParseTree");
            try {
                return parseInternal(jsonNode);
            }
            finally {
                tracer.endTrace(result);
            }
        }

        @Override
        @Nonnull 
        public SyeAISRebufferTriggerCondition parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object result = tracer.beginTrace("SyeAISRebufferTriggerCondition:Parse");
            try {
                return parseInternal(jsonParser);
            }
            finally {
                tracer.endTrace(result);
            }
        }

        @Nonnull
        private SyeAISRebufferTriggerCondition parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects non-object input before any builder state exists.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SyeAISRebufferTriggerCondition");
            
            Builder builder = new Builder();

            // Fields are visited in the node's own order, and names with no case fall through the
            // switch, so extra keys never fail the parse. For example, {"isActive": true,
            // "triggerTimeoutMs": null, "note": 1} sets isActive to true, leaves triggerTimeoutMs
            // null (absent after build), ignores note, and leaves id and triggerCriteria null for
            // the required checks.
            for (final Iterator<String> fieldIterator = jsonNode.fieldNames(); fieldIterator.hasNext();) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                // A JsonContractException from one field's parser is caught per field and logged
                // so the remaining fields still load; the failing field is not assigned, so a
                // required one stays null for the checks below.
                try {
                    switch (fieldName) {
                    case "sessionStartToTriggerDelaySeconds":
                        // An explicit JSON null leaves the builder field null, exactly like an
                        // omitted key.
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
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SyeAISRebufferTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
                        
            //Verify we received required fields
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");

            // Runs only after the three required checks; the constructor's own Preconditions
            // checks are a second guard that throws NullPointerException if a null still reaches
            // it.
            return builder.build();

        }
        
        @Nonnull
        private SyeAISRebufferTriggerCondition parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();

            
            // The streaming path requires the parser to already sit on this object's START_OBJECT
            // token; a caller that has advanced past it fails this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, 
                    jsonParser.getCurrentToken(), 
                    jsonParser);
            
            // Each pass reads one token and only FIELD_NAME tokens start work; once a value is
            // parsed, the next nextToken call moves past it.
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Stepping once puts the parser on the value's first token, which both the null
                // test and the field parsers read from.
                jsonParser.nextToken();
                token = jsonParser.getCurrentToken();
                try {
                    // If a key repeats in the stream, each occurrence reassigns the builder field,
                    // so the last successfully parsed value wins.
                    switch (fieldName) {
                    case "sessionStartToTriggerDelaySeconds":
                        // VALUE_NULL here plays the role that isNull plays in the tree path,
                        // giving the same null-means-absent result.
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
                        // skipChildren jumps over a nested object or array to its closing token
                        // and leaves a scalar in place; without it the loop would read an unknown
                        // field's nested names as fields of this object.
                        jsonParser.skipChildren();
                        break;
                    }
                }
                catch (final JsonContractException e) {
                    // The same skip after a failed field keeps the stream aligned, so the loop
                    // resumes at the next field of this object.
                    jsonParser.skipChildren();
                    //Exceptions occurring during parsing should be treated as fatal for field results but
                    //shouldn't have any impact on the overall response. Log and continue.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SyeAISRebufferTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
                        
            //Verify we received required fields
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            
            return builder.build();

        }
    }

    /**
     * Mutable holder whose public fields both parse paths fill directly; it checks nothing itself,
     * so nulls in required fields surface only when build reaches the constructor, and each build
     * call makes a new object from the current values.
     */
    public static class Builder {
        public Long sessionStartToTriggerDelaySeconds;
        public TriggerCriteria triggerCriteria;
        public String eventName;
        public Boolean isActive;
        public triggerConditionType id;
        public Long triggerTimeoutMs;

        public Builder() { }

        public SyeAISRebufferTriggerCondition build() {
            return new SyeAISRebufferTriggerCondition(this);
        }
    }
}
