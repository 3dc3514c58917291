/*
 * Holds one immutable trigger condition of eight settings and fills it from JSON, either from a
 * Jackson tree node or from a streaming JsonParser. Each parse path fills a mutable Builder field
 * by field. When a single field throws JsonContractException, it reports that through
 * ServiceTypesProxy and keeps going. Before build it checks that six required fields are non-null,
 * and the private constructor checks those same six again. The two timing fields
 * sessionStartToTriggerDelaySeconds and triggerTimeoutMs are optional and stored as Guava
 * Optional. equals, hashCode and toString all work over the same eight fields.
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
 * The LowQualityPlaybackTriggerCondition object defines the conditions that drive the trigger activity.
 */


public class LowQualityPlaybackTriggerCondition
{
    /**
     * The id field
     */
    public final triggerConditionType id;
    
    /**
     * The isActive field
     */
    public final Boolean isActive;
    
    /**
     * The sessionStartToTriggerDelaySeconds field
     */
    public final Optional<Long> sessionStartToTriggerDelaySeconds;
    
    /**
     * The cooldownPeriodSeconds field
     */
    public final Integer cooldownPeriodSeconds;
    
    /**
     * The triggerTimeoutMs field
     */
    public final Optional<Long> triggerTimeoutMs;
    
    /**
     * The minMetricHistoryCount field
     */
    public final Integer minMetricHistoryCount;
    
    /**
     * The triggerCriteria field
     */
    public final TriggerCriteria triggerCriteria;
    
    /**
     * The thresholdValue field
     */
    public final Double thresholdValue;
    
    /**
     * Construct out of a builder
     */
    private LowQualityPlaybackTriggerCondition(final Builder builder)
    {
        // Guava's checkNotNull throws NullPointerException with the given message when a required
        // builder field is still null. A Builder that skips any of these six fields therefore
        // cannot produce an instance, even when it is used directly without the Parser.
        id = Preconditions.checkNotNull(builder.id,
                "Unexpected null field: id");
        isActive = Preconditions.checkNotNull(builder.isActive,
                "Unexpected null field: isActive");
        // fromNullable turns a null builder value into Optional.absent(), so an optional field
        // that is missing or JSON null never fails construction. For example,
        // builder.sessionStartToTriggerDelaySeconds = 30L gives Optional.of(30), while leaving it
        // unset gives absent.
        sessionStartToTriggerDelaySeconds = Optional.fromNullable(builder.sessionStartToTriggerDelaySeconds);
        cooldownPeriodSeconds = Preconditions.checkNotNull(builder.cooldownPeriodSeconds,
                "Unexpected null field: cooldownPeriodSeconds");
        triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
        minMetricHistoryCount = Preconditions.checkNotNull(builder.minMetricHistoryCount,
                "Unexpected null field: minMetricHistoryCount");
        triggerCriteria = Preconditions.checkNotNull(builder.triggerCriteria,
                "Unexpected null field: triggerCriteria");
        thresholdValue = Preconditions.checkNotNull(builder.thresholdValue,
                "Unexpected null field: thresholdValue");
    }
    
    /**
     * Builder for LowQualityPlaybackTriggerCondition.
     * There is no public constructor for this type, use a builder instead.
     */
    public static class Builder
    {
        /**
         * See {@link LowQualityPlaybackTriggerCondition#id}.
         */
        public triggerConditionType id;
        
        /**
         * See {@link LowQualityPlaybackTriggerCondition#isActive}.
         */
        public Boolean isActive;
        
        /**
         * See {@link LowQualityPlaybackTriggerCondition#sessionStartToTriggerDelaySeconds}.
         */
        public Long sessionStartToTriggerDelaySeconds;
        
        /**
         * See {@link LowQualityPlaybackTriggerCondition#cooldownPeriodSeconds}.
         */
        public Integer cooldownPeriodSeconds;
        
        /**
         * See {@link LowQualityPlaybackTriggerCondition#triggerTimeoutMs}.
         */
        public Long triggerTimeoutMs;
        
        /**
         * See {@link LowQualityPlaybackTriggerCondition#minMetricHistoryCount}.
         */
        public Integer minMetricHistoryCount;
        
        /**
         * See {@link LowQualityPlaybackTriggerCondition#triggerCriteria}.
         */
        public TriggerCriteria triggerCriteria;
        
        /**
         * See {@link LowQualityPlaybackTriggerCondition#thresholdValue}.
         */
        public Double thresholdValue;
        
        /**
         * Build a LowQualityPlaybackTriggerCondition.
         */
        public LowQualityPlaybackTriggerCondition build()
        {
            // The constructor copies each builder field reference once, and every value is an enum
            // or a boxed number or boolean. Changing or reusing the Builder after build therefore
            // leaves the built instance untouched.
            return new LowQualityPlaybackTriggerCondition(this);
        }
    }
    
    /**
     * Parser for LowQualityPlaybackTriggerCondition.
     */
    public static class Parser extends JacksonJsonParserBase<LowQualityPlaybackTriggerCondition>
    {
        /**
         * The mapper goes only to JacksonJsonParserBase; the field parsers below do not use it.
         */
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
        }
        
        /**
         * There is one shared parser instance per value type rather than per field. mlongParser
         * serves both Long fields and mintegerParser serves both Integer fields.
         */
        private final SimpleParsers.DoubleParser mdoubleParser = SimpleParsers.DoubleParser.INSTANCE;
        
        private final EnumParser<triggerConditionType> mtriggerConditionTypeParser
            = EnumParser.newParser(triggerConditionType.class);
        
        private final SimpleParsers.BooleanParser mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        
        private final SimpleParsers.IntegerParser mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
        
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        
        private final EnumParser<TriggerCriteria> mTriggerCriteriaParser
            = EnumParser.newParser(TriggerCriteria.class);
        
        /**
         * Parse a LowQualityPlaybackTriggerCondition from a JsonNode.
         */
        @Override
        @Nonnull
        public LowQualityPlaybackTriggerCondition parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException
        {
            // The trace opened here is closed in the finally block, so it ends even when
            // parseInternal throws IOException or JsonContractException. The tree path uses the
            // trace name ParseTree and the streaming path uses Parse.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracker = serviceTypesProxy
                    .beginTrace("LowQualityPlaybackTriggerCondition:ParseTree");
            try
            {
                return parseInternal(jsonNode);
            }
            finally
            {
                serviceTypesProxy.endTrace(tracker);
            }
        }
        
        /**
         * Parse a LowQualityPlaybackTriggerCondition from a JsonParser.
         */
        @Override
        @Nonnull
        public LowQualityPlaybackTriggerCondition parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException
        {
            // This mirrors the tree overload, with the trace name Parse so the two input paths can
            // be told apart.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracker = serviceTypesProxy
                    .beginTrace("LowQualityPlaybackTriggerCondition:Parse");
            try
            {
                return parseInternal(jsonParser);
            }
            finally
            {
                serviceTypesProxy.endTrace(tracker);
            }
        }
        
        /**
         * Parse a LowQualityPlaybackTriggerCondition from a JsonNode.
         */
        @Nonnull
        private LowQualityPlaybackTriggerCondition parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException
        {
            // Anything other than a JSON object is rejected before iteration starts, because
            // fieldNames() on a non-object node would yield nothing and the failure would only
            // show up later as a missing required field.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(jsonNode, "LowQualityPlaybackTriggerCondition");
            final Builder builder = new Builder();
            // Only keys present in the node are visited, so absent fields stay null in the
            // Builder. Keys that match no case fall through the switch unchanged, so unknown
            // fields are ignored here without any explicit skip.
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext())
            {
                final String fieldName = fieldNames.next();
                final JsonNode field = jsonNode.get(fieldName);
                // The try sits inside the loop so that one malformed field does not abort parsing
                // of the remaining fields.
                try
                {
                    switch (fieldName)
                    {
                        case "id":
                        {
                            // A JSON null is mapped to null directly instead of being handed to
                            // the enum parser. For a required field such as id, that null is
                            // rejected later by the checkNotNull calls after the loop.
                            builder.id = field.isNull()
                                ? null
                                : mtriggerConditionTypeParser.parse(field);
                            break;
                        }
                        case "isActive":
                        {
                            builder.isActive = field.isNull()
                                ? null
                                : mbooleanParser.parse(field);
                            break;
                        }
                        case "sessionStartToTriggerDelaySeconds":
                        {
                            // For this optional field, a null here becomes Optional.absent() in
                            // the constructor and does not fail the required-field checks.
                            builder.sessionStartToTriggerDelaySeconds = field.isNull()
                                ? null
                                : mlongParser.parse(field);
                            break;
                        }
                        case "cooldownPeriodSeconds":
                        {
                            builder.cooldownPeriodSeconds = field.isNull()
                                ? null
                                : mintegerParser.parse(field);
                            break;
                        }
                        case "triggerTimeoutMs":
                        {
                            builder.triggerTimeoutMs = field.isNull()
                                ? null
                                : mlongParser.parse(field);
                            break;
                        }
                        case "minMetricHistoryCount":
                        {
                            builder.minMetricHistoryCount = field.isNull()
                                ? null
                                : mintegerParser.parse(field);
                            break;
                        }
                        case "triggerCriteria":
                        {
                            builder.triggerCriteria = field.isNull()
                                ? null
                                : mTriggerCriteriaParser.parse(field);
                            break;
                        }
                        case "thresholdValue":
                        {
                            builder.thresholdValue = field.isNull()
                                ? null
                                : mdoubleParser.parse(field);
                            break;
                        }
                    }
                }
                catch(final JsonContractException ex)
                {
                    // After reporting, the Builder field keeps whatever it held before, which is
                    // null unless an earlier key set it. An optional field is then silently
                    // absent, and a required one fails the checks below. Only
                    // JsonContractException is caught, so IOException still propagates to the
                    // caller.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing LowQualityPlaybackTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Only the six required fields are checked here, while the two Optional-backed fields
            // may stay null. For example, an object that carries every key except thresholdValue
            // passes the loop but is stopped by the thresholdValue check.
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.id, this, "id");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.cooldownPeriodSeconds, this, "cooldownPeriodSeconds");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.minMetricHistoryCount, this, "minMetricHistoryCount");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.thresholdValue, this, "thresholdValue");
            return builder.build();
        }
        
        /**
         * Parse a LowQualityPlaybackTriggerCondition from a JsonParser.
         */
        @Nonnull
        private LowQualityPlaybackTriggerCondition parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException
        {
            // The streaming variant handles each field by the same rules as the tree variant, but
            // it reads tokens in order instead of looking up keys.
            final Builder builder = new Builder();
            // The caller must already have advanced the parser onto the object's START_OBJECT
            // token. This method does not call nextToken before the check, so a parser still
            // sitting before the object fails here.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each pass advances one token, and the loop ends once JsonValidator.isInsideObject
            // reports that the token is no longer inside this object.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                // Only field-name tokens start work here. Each case's value parser consumes that
                // field's value, so the next nextToken lands on the following field name or the
                // object's end.
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // This steps from the field name onto its value, so the null test and the
                    // value parsers see the value token and not the name.
                    jsonParser.nextToken();
                    final JsonToken token = jsonParser.getCurrentToken();
                    try
                    {
                        switch (fieldName)
                        {
                            case "id":
                            {
                                // The streaming form of the null test compares the current token
                                // to VALUE_NULL, because there is no node to ask isNull().
                                builder.id = token == JsonToken.VALUE_NULL
                                    ? null
                                    : mtriggerConditionTypeParser.parse(jsonParser);
                                break;
                            }
                            case "isActive":
                            {
                                builder.isActive = token == JsonToken.VALUE_NULL
                                    ? null
                                    : mbooleanParser.parse(jsonParser);
                                break;
                            }
                            case "sessionStartToTriggerDelaySeconds":
                            {
                                // As with the tree path, a VALUE_NULL here later becomes
                                // Optional.absent() rather than an error.
                                builder.sessionStartToTriggerDelaySeconds = token == JsonToken.VALUE_NULL
                                    ? null
                                    : mlongParser.parse(jsonParser);
                                break;
                            }
                            case "cooldownPeriodSeconds":
                            {
                                builder.cooldownPeriodSeconds = token == JsonToken.VALUE_NULL
                                    ? null
                                    : mintegerParser.parse(jsonParser);
                                break;
                            }
                            case "triggerTimeoutMs":
                            {
                                builder.triggerTimeoutMs = token == JsonToken.VALUE_NULL
                                    ? null
                                    : mlongParser.parse(jsonParser);
                                break;
                            }
                            case "minMetricHistoryCount":
                            {
                                builder.minMetricHistoryCount = token == JsonToken.VALUE_NULL
                                    ? null
                                    : mintegerParser.parse(jsonParser);
                                break;
                            }
                            case "triggerCriteria":
                            {
                                builder.triggerCriteria = token == JsonToken.VALUE_NULL
                                    ? null
                                    : mTriggerCriteriaParser.parse(jsonParser);
                                break;
                            }
                            case "thresholdValue":
                            {
                                builder.thresholdValue = token == JsonToken.VALUE_NULL
                                    ? null
                                    : mdoubleParser.parse(jsonParser);
                                break;
                            }
                            default:
                            {
                                // For an unknown field whose value is an object or array,
                                // skipChildren moves past the whole nested structure. Without it,
                                // the loop would read the inner field names as if they belonged to
                                // this object. For a scalar value, Jackson's skipChildren does
                                // nothing, and the next nextToken simply moves on.
                                jsonParser.skipChildren();
                            }
                        }
                    }
                    catch(final JsonContractException ex)
                    {
                        // This is the same recovery as the tree path: the failing field stays at
                        // its earlier value, and parsing resumes with the next token.
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing LowQualityPlaybackTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // These checks run once the loop has left the object, so every key has been seen and
            // any duplicate key has already overwritten the earlier value.
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.id, this, "id");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.cooldownPeriodSeconds, this, "cooldownPeriodSeconds");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.minMetricHistoryCount, this, "minMetricHistoryCount");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.thresholdValue, this, "thresholdValue");
            // build repeats the null checks in the constructor, but the checks above have already
            // dealt with any missing required field by then.
            return builder.build();
        }
    }
    
    /**
     * Equality compares all eight fields, including both Optional wrappers, so two absent values
     * are equal and absent never equals Optional.of(0). Boxed numbers compare by value through
     * Objects.equal, so a thresholdValue of 0.0 differs from -0.0 under Double.equals.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof LowQualityPlaybackTriggerCondition))
        {
            return false;
        }
        // The cast is safe because the instanceof test above has already returned false for
        // anything else, including null.
        final LowQualityPlaybackTriggerCondition rhs = (LowQualityPlaybackTriggerCondition)obj;
        return Objects.equal(this.id, rhs.id)
                && Objects.equal(this.isActive, rhs.isActive)
                && Objects.equal(this.sessionStartToTriggerDelaySeconds, rhs.sessionStartToTriggerDelaySeconds)
                && Objects.equal(this.cooldownPeriodSeconds, rhs.cooldownPeriodSeconds)
                && Objects.equal(this.triggerTimeoutMs, rhs.triggerTimeoutMs)
                && Objects.equal(this.minMetricHistoryCount, rhs.minMetricHistoryCount)
                && Objects.equal(this.triggerCriteria, rhs.triggerCriteria)
                && Objects.equal(this.thresholdValue, rhs.thresholdValue);
    }
    
    @Override
    public int hashCode()
    {
        // The hash is built from exactly the fields that equals compares, so equal instances
        // always get equal hash codes.
        return Objects.hashCode(id, isActive, sessionStartToTriggerDelaySeconds, cooldownPeriodSeconds, triggerTimeoutMs, minMetricHistoryCount, triggerCriteria, thresholdValue);
    }
    
    @Override
    public String toString()
    {
        // The Optional fields print through Guava's own text, for example Optional.of(500) or
        // Optional.absent(), so a missing timeout can be told apart from a present one. Every
        // other field prints its plain value.
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("isActive", isActive)
            .add("sessionStartToTriggerDelaySeconds", sessionStartToTriggerDelaySeconds)
            .add("cooldownPeriodSeconds", cooldownPeriodSeconds)
            .add("triggerTimeoutMs", triggerTimeoutMs)
            .add("minMetricHistoryCount", minMetricHistoryCount)
            .add("triggerCriteria", triggerCriteria)
            .add("thresholdValue", thresholdValue)
            .toString();
    }
}
