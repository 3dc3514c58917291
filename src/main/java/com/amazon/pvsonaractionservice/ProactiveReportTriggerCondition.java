/*
 * Holds one trigger condition as an immutable value and builds it from JSON. Each Parser.parse
 * overload wraps a private parseInternal in a ServiceTypesProxy trace. parseInternal walks the
 * object's fields and fills a mutable Builder. It logs and skips any field whose value fails to
 * parse, checks the six required fields, and then calls Builder.build. build's private constructor
 * null-checks the same fields again and wraps the two optional ones in Guava Optional. The tree
 * and stream paths accept the same field names and apply the same null and required-field rules.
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
 * Information about proactive report trigger condition of an action mapping.
 */
public class ProactiveReportTriggerCondition {
    /**
     * Probability Factor that gates the trigger.
     */
    public final Integer probabilityFactor;
    /**
     * Duration for which the specific trigger condition will be supported.
     */
    public final Optional<Long> triggerTimeoutMs;
    /**
     * Cooldown time period, in seconds, before the trigger can fire again.
     */
    public final Integer cooldownPeriodSeconds;
    /**
     * Criteria that decide when this trigger condition is met.
     */
    public final TriggerCriteria triggerCriteria;
    /**
     * Type of this trigger condition.
     */
    public final triggerConditionType id;
    /**
     * Boolean value to indicate if the specific trigger Id should be enabled or not.
     */
    public final Boolean isActive;
    /**
     * Time to wait, in seconds, since session start before triggering.
     */
    public final Optional<Long> sessionStartToTriggerDelaySeconds;
    /**
     * Required: the constructor rejects a null value, so a built instance always holds one, and
     * unlike the two Optional fields it has no absent state.
     */
    public final Long cadenceMs;

    /**
     * Reachable only through Builder.build. The six required fields go through
     * Preconditions.checkNotNull, which throws NullPointerException naming the field, so a Builder
     * with, say, cadenceMs unset fails here. When triggerTimeoutMs or
     * sessionStartToTriggerDelaySeconds is null, it becomes Optional.absent() instead.
     */
    private ProactiveReportTriggerCondition(final Builder builder) {
        this.probabilityFactor = Preconditions.checkNotNull(builder.probabilityFactor, "Unexpected null field: probabilityFactor");
        this.triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
        this.cooldownPeriodSeconds = Preconditions.checkNotNull(builder.cooldownPeriodSeconds, "Unexpected null field: cooldownPeriodSeconds");
        this.triggerCriteria = Preconditions.checkNotNull(builder.triggerCriteria, "Unexpected null field: triggerCriteria");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.isActive = Preconditions.checkNotNull(builder.isActive, "Unexpected null field: isActive");
        this.sessionStartToTriggerDelaySeconds = Optional.fromNullable(builder.sessionStartToTriggerDelaySeconds);
        this.cadenceMs = Preconditions.checkNotNull(builder.cadenceMs, "Unexpected null field: cadenceMs");
    }

        

    /**
     * Value equality over all eight fields. The Optional fields compare by content, so two
     * instances with triggerTimeoutMs absent match on that field. A subclass instance also passes
     * the instanceof test.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if(!(obj instanceof ProactiveReportTriggerCondition)) {
            return false;
        }
            
        final ProactiveReportTriggerCondition that = (ProactiveReportTriggerCondition) obj;
            
        return Objects.equal(this.probabilityFactor, that.probabilityFactor) && 
                Objects.equal(this.triggerTimeoutMs, that.triggerTimeoutMs) && 
                Objects.equal(this.cooldownPeriodSeconds, that.cooldownPeriodSeconds) && 
                Objects.equal(this.triggerCriteria, that.triggerCriteria) && 
                Objects.equal(this.id, that.id) && 
                Objects.equal(this.isActive, that.isActive) && 
                Objects.equal(this.sessionStartToTriggerDelaySeconds, that.sessionStartToTriggerDelaySeconds) && 
                Objects.equal(this.cadenceMs, that.cadenceMs);
    }

    /**
     * Hashes the same eight fields that equals compares, so equal instances get equal hash codes.
     */
    public int hashCode() {
        return Objects.hashCode(this.probabilityFactor, this.triggerTimeoutMs, this.cooldownPeriodSeconds, this.triggerCriteria, this.id, this.isActive, this.sessionStartToTriggerDelaySeconds, this.cadenceMs);
    }

    /**
     * Optional fields print in Optional's own string form, such as Optional.absent(), rather than
     * as a bare null.
     */
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("probabilityFactor", this.probabilityFactor)
            .add("triggerTimeoutMs", this.triggerTimeoutMs)
            .add("cooldownPeriodSeconds", this.cooldownPeriodSeconds)
            .add("triggerCriteria", this.triggerCriteria)
            .add("id", this.id)
            .add("isActive", this.isActive)
            .add("sessionStartToTriggerDelaySeconds", this.sessionStartToTriggerDelaySeconds)
            .add("cadenceMs", this.cadenceMs)
            .toString();
    }

        
    /**
     * Mutable holder with public fields and no checks of its own. The parsers set fields as they
     * meet them, so a later assignment overwrites an earlier one, and validation waits until
     * build.
     */
    public static class Builder {
        public Integer probabilityFactor;
        public Long triggerTimeoutMs;
        public Integer cooldownPeriodSeconds;
        public TriggerCriteria triggerCriteria;
        public triggerConditionType id;
        public Boolean isActive;
        public Long sessionStartToTriggerDelaySeconds;
        public Long cadenceMs;
    
        /**
         * Each call makes a new instance from the fields' current values, so one Builder can be
         * built more than once.
         */
        public ProactiveReportTriggerCondition build() {
            return new ProactiveReportTriggerCondition(this);
        }
    }


    /**
     * Picks a sub-parser per Java type: integers for probabilityFactor and cooldownPeriodSeconds,
     * longs for the three time fields, a boolean for isActive, and enum parsers for id and
     * triggerCriteria.
     */
    public static class Parser extends JacksonJsonParserBase<ProactiveReportTriggerCondition> {
        private final EnumParser<triggerConditionType> mtriggerConditionTypeParser;

        private final SimpleParsers.IntegerParser mintegerParser;

        private final SimpleParsers.BooleanParser mbooleanParser;

        private final SimpleParsers.LongParser mlongParser;

        private final EnumParser<TriggerCriteria> mTriggerCriteriaParser;

        /**
         * The two enum parsers are created per Parser instance, while the integer, boolean and
         * long parsers are shared singletons.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mtriggerConditionTypeParser = EnumParser.newParser(triggerConditionType.class);

            this.mintegerParser = SimpleParsers.IntegerParser.INSTANCE;

            this.mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;

            this.mlongParser = SimpleParsers.LongParser.INSTANCE;

            this.mTriggerCriteriaParser = EnumParser.newParser(TriggerCriteria.class);
        }

        @Nonnull
        @Override
        public ProactiveReportTriggerCondition parse(@Nonnull final JsonNode root)
                throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object trace = stp.beginTrace("ProactiveReportTriggerCondition:ParseTree");
            
            // The trace is ended in the finally block, so it is closed whether parsing returns or
            // throws.
            try {
                return parseInternal(root);
                
            } finally {
                stp.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public ProactiveReportTriggerCondition parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree overload, but under its own label.
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object trace = stp.beginTrace("ProactiveReportTriggerCondition:Parse");

            try {
                return parseInternal(parser);
                
            } finally {
                stp.endTrace(trace);
            }
        }
 
        @Nonnull
        private ProactiveReportTriggerCondition parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object, such as an array, before any field is
            // read.
            JsonParsingUtils.throwIfNotObject(root, "ProactiveReportTriggerCondition");
    
            final Builder builder = new Builder();
    
            final Iterator<String> fieldIterator = root.fieldNames();
            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = root.get(fieldName);
                try {
                    // Each case treats an explicit JSON null as leaving the field null. So
                    // {"isActive": null} ends up like a missing isActive and is caught by the
                    // required checks after the loop, not by the boolean parser.
                    switch (fieldName) {
                    case "probabilityFactor":
                        builder.probabilityFactor = fieldValue.isNull() ? null : mintegerParser.parse(fieldValue);
                        break;
                    case "triggerTimeoutMs":
                        builder.triggerTimeoutMs = fieldValue.isNull() ? null : mlongParser.parse(fieldValue);
                        break;
                    case "cooldownPeriodSeconds":
                        builder.cooldownPeriodSeconds = fieldValue.isNull() ? null : mintegerParser.parse(fieldValue);
                        break;
                    case "triggerCriteria":
                        builder.triggerCriteria = fieldValue.isNull() ? null : mTriggerCriteriaParser.parse(fieldValue);
                        break;
                    case "id":
                        builder.id = fieldValue.isNull() ? null : mtriggerConditionTypeParser.parse(fieldValue);
                        break;
                    case "isActive":
                        builder.isActive = fieldValue.isNull() ? null : mbooleanParser.parse(fieldValue);
                        break;
                    case "sessionStartToTriggerDelaySeconds":
                        builder.sessionStartToTriggerDelaySeconds = fieldValue.isNull() ? null : mlongParser.parse(fieldValue);
                        break;
                    case "cadenceMs":
                        builder.cadenceMs = fieldValue.isNull() ? null : mlongParser.parse(fieldValue);
                        break;
                    // Unknown names need no skipping here, because the tree already holds each
                    // value whole.
                    default:
                        // Ignore unknown fields
                        break;
                    }
                } catch (JsonContractException ex) {
                    // Report the failed field and keep parsing the rest.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing ProactiveReportTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs only after every field has been read. A required field that was absent, null,
            // or failed to parse (its error was only logged above) is therefore caught here.
            // triggerTimeoutMs and sessionStartToTriggerDelaySeconds are not checked, since they
            // may stay null.
            JsonParsingUtils.checkNotNull(builder.probabilityFactor, this, "probabilityFactor");
            JsonParsingUtils.checkNotNull(builder.cooldownPeriodSeconds, this, "cooldownPeriodSeconds");
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.cadenceMs, this, "cadenceMs");
    
            // build's constructor checks the same six fields again with Preconditions.
            return builder.build();
        }

        @Nonnull
        private ProactiveReportTriggerCondition parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
    
            // The stream must already sit on the object's START_OBJECT token, because this
            // overload does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Reads one token at a time and stops at the first token that
            // JsonValidator.isInsideObject rejects. Any token inside the object that is not a
            // FIELD_NAME is passed over.
            while (true) {
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
    
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
    
                String fieldName = parser.getCurrentName();
                // Moves onto the value so that the VALUE_NULL test and each sub-parser see the
                // value token, not the name.
                token = parser.nextToken();
                try {
                    // Field names match the tree overload. If a name appears twice, e.g. cadenceMs
                    // 100 then 200, the builder keeps 200. If the second value fails to parse, the
                    // 100 stays.
                    switch (fieldName) {
                    case "probabilityFactor":
                        builder.probabilityFactor = token == JsonToken.VALUE_NULL ? null : mintegerParser.parse(parser);
                        break;
                    case "triggerTimeoutMs":
                        builder.triggerTimeoutMs = token == JsonToken.VALUE_NULL ? null : mlongParser.parse(parser);
                        break;
                    case "cooldownPeriodSeconds":
                        builder.cooldownPeriodSeconds = token == JsonToken.VALUE_NULL ? null : mintegerParser.parse(parser);
                        break;
                    case "triggerCriteria":
                        builder.triggerCriteria = token == JsonToken.VALUE_NULL ? null : mTriggerCriteriaParser.parse(parser);
                        break;
                    case "id":
                        builder.id = token == JsonToken.VALUE_NULL ? null : mtriggerConditionTypeParser.parse(parser);
                        break;
                    case "isActive":
                        builder.isActive = token == JsonToken.VALUE_NULL ? null : mbooleanParser.parse(parser);
                        break;
                    case "sessionStartToTriggerDelaySeconds":
                        builder.sessionStartToTriggerDelaySeconds = token == JsonToken.VALUE_NULL ? null : mlongParser.parse(parser);
                        break;
                    case "cadenceMs":
                        builder.cadenceMs = token == JsonToken.VALUE_NULL ? null : mlongParser.parse(parser);
                        break;
                    default:
                        // Ignore unknown fields
                        parser.skipChildren();
                        break;
                    }
                } catch (JsonContractException ex) {
                    // Report the failed field and keep parsing the rest.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing ProactiveReportTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required checks as the tree overload, applied after the whole object has been
            // consumed.
            JsonParsingUtils.checkNotNull(builder.probabilityFactor, this, "probabilityFactor");
            JsonParsingUtils.checkNotNull(builder.cooldownPeriodSeconds, this, "cooldownPeriodSeconds");
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.cadenceMs, this, "cadenceMs");
    
            return builder.build();
        }
        
    }
}
