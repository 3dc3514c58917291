/*
 * Reads a JSON object into a trigger-condition value with eight fields, from either a parsed
 * JsonNode tree or a streaming JsonParser. Both Parser paths walk the object's fields and fill the
 * public slots of a fresh Builder, then run parseCheckBuilder and Builder.build to produce the
 * value. A field whose value fails to parse is logged and left unset instead of stopping the
 * parse, so only the required-field checks at the end decide whether the whole object is rejected.
 * triggerTimeoutMs and sessionStartToTriggerDelaySeconds are optional and end up as Guava
 * Optionals; the other six must be non-null.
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
import javax.annotation.Nullable;

/**
 * Every field is final; the six required ones are never null after construction, and the two
 * optional ones are held as Optional rather than null, so readers need no null checks.
 */
public class LowQualityPlaybackWithTimeWindowTriggerCondition {
    /**
     * Holds one sub-parser per value type, and both parse entry points share them; the Parser's
     * own fields are set only in the constructor, and the Builder is created fresh inside each
     * parseInternal call, so nothing from one parse carries into the next.
     */
    public static class Parser extends JacksonJsonParserBase<LowQualityPlaybackWithTimeWindowTriggerCondition> {
        private final SimpleParsers.DoubleParser mdoubleParser;
        private final EnumParser<triggerConditionType> mtriggerConditionTypeParser;
        private final SimpleParsers.IntegerParser mintegerParser;
        private final SimpleParsers.BooleanParser mbooleanParser;
        private final SimpleParsers.LongParser mlongParser;
        private final EnumParser<TriggerCriteria> mTriggerCriteriaParser;

        /**
         * The objectMapper is passed only to the base class; the scalar parsers are shared
         * INSTANCE singletons, and the two enum parsers are built here from their enum classes.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mdoubleParser = SimpleParsers.DoubleParser.INSTANCE;
            mtriggerConditionTypeParser = EnumParser.newParser(triggerConditionType.class);
            mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mlongParser = SimpleParsers.LongParser.INSTANCE;
            mTriggerCriteriaParser = EnumParser.newParser(TriggerCriteria.class);
        }

        /**
         * Wraps parseInternal in a trace named for the tree path; endTrace sits in finally, so the
         * trace is closed even when parsing throws IOException, JsonContractException or a
         * NullPointerException from build.
         */
        @Nonnull
        @Override
        public LowQualityPlaybackWithTimeWindowTriggerCondition parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesProxy.beginTrace("LowQualityPlaybackWithTimeWindowTriggerCondition:ParseTree");
            try { return parseInternal(root); } finally { serviceTypesProxy.endTrace(traceId); }
        }

        /**
         * Same tracing pattern as the tree overload, under its own trace name so the two paths can
         * be told apart.
         */
        @Nonnull
        @Override
        public LowQualityPlaybackWithTimeWindowTriggerCondition parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesProxy.beginTrace("LowQualityPlaybackWithTimeWindowTriggerCondition:Parse");
            try { return parseInternal(parser); } finally { serviceTypesProxy.endTrace(traceId); }
        }

        @Nonnull
        private LowQualityPlaybackWithTimeWindowTriggerCondition parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects anything but a JSON object up front, e.g. an array or a bare number, before
            // any field is read.
            JsonParsingUtils.throwIfNotObject(node,"LowQualityPlaybackWithTimeWindowTriggerCondition");
            final Builder builder = new Builder();
            // Field names come in the node's iteration order; a name that matches no case falls
            // through the switch, which has no default, and is ignored.
            final Iterator<String> it = node.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode jsonNode = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "thresholdBitsPerSecond": {
                            final Double thresholdBitsPerSecond;
                            // An explicit JSON null is treated like an absent field: the slot is
                            // set to null, and for a required field the check at the end reports
                            // it.
                            if (jsonNode.isNull()) {
                                thresholdBitsPerSecond = null;
                            } else {
                                thresholdBitsPerSecond = mdoubleParser.parse(jsonNode);
                            }
                            builder.thresholdBitsPerSecond = thresholdBitsPerSecond;
                            break;
                        }
                        case "id": {
                            final triggerConditionType id;
                            if (jsonNode.isNull()) {
                                id = null;
                            } else {
                                id = mtriggerConditionTypeParser.parse(jsonNode);
                            }
                            builder.id = id;
                            break;
                        }
                        case "lowQualityTimeWindowSeconds": {
                            final Integer lowQualityTimeWindowSeconds;
                            if (jsonNode.isNull()) {
                                lowQualityTimeWindowSeconds = null;
                            } else {
                                lowQualityTimeWindowSeconds = mintegerParser.parse(jsonNode);
                            }
                            builder.lowQualityTimeWindowSeconds = lowQualityTimeWindowSeconds;
                            break;
                        }
                        case "cooldownPeriodSeconds": {
                            final Integer cooldownPeriodSeconds;
                            if (jsonNode.isNull()) {
                                cooldownPeriodSeconds = null;
                            } else {
                                cooldownPeriodSeconds = mintegerParser.parse(jsonNode);
                            }
                            builder.cooldownPeriodSeconds = cooldownPeriodSeconds;
                            break;
                        }
                        case "isActive": {
                            final Boolean isActive;
                            if (jsonNode.isNull()) {
                                isActive = null;
                            } else {
                                isActive = mbooleanParser.parse(jsonNode);
                            }
                            builder.isActive = isActive;
                            break;
                        }
                        // triggerTimeoutMs and sessionStartToTriggerDelaySeconds are not checked
                        // in parseCheckBuilder, so null, missing or unparsable input here yields
                        // Optional.absent() in the built value.
                        case "triggerTimeoutMs": {
                            final Long triggerTimeoutMs;
                            if (jsonNode.isNull()) {
                                triggerTimeoutMs = null;
                            } else {
                                triggerTimeoutMs = mlongParser.parse(jsonNode);
                            }
                            builder.triggerTimeoutMs = triggerTimeoutMs;
                            break;
                        }
                        case "sessionStartToTriggerDelaySeconds": {
                            final Long sessionStartToTriggerDelaySeconds;
                            if (jsonNode.isNull()) {
                                sessionStartToTriggerDelaySeconds = null;
                            } else {
                                sessionStartToTriggerDelaySeconds = mlongParser.parse(jsonNode);
                            }
                            builder.sessionStartToTriggerDelaySeconds = sessionStartToTriggerDelaySeconds;
                            break;
                        }
                        case "triggerCriteria": {
                            final TriggerCriteria triggerCriteria;
                            if (jsonNode.isNull()) {
                                triggerCriteria = null;
                            } else {
                                triggerCriteria = mTriggerCriteriaParser.parse(jsonNode);
                            }
                            builder.triggerCriteria = triggerCriteria;
                            break;
                        }
                    }
                } catch(final JsonContractException exception) {
                    // A bad value for one field, e.g. a string where a number is expected, is only
                    // logged, and the loop moves on to the next field with that builder slot
                    // unset. A required field that fails is therefore rejected later by
                    // parseCheckBuilder, while an optional one silently becomes absent.
                    ServiceTypesProxy.getInstance().exception(exception,fieldName + " failed to parse when parsing LowQualityPlaybackWithTimeWindowTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs the required-field checks through JsonParsingUtils.checkNotNull, which is
            // declared to throw JsonContractException, before build. A missing value is thus
            // reported by the parser rather than by the NullPointerException that Preconditions in
            // the constructor would raise.
            parseCheckBuilder(builder);
            return builder.build();
        }

        @Nonnull
        private LowQualityPlaybackWithTimeWindowTriggerCondition parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller has already moved the parser onto the object's START_OBJECT
            // token; any other current token fails this check before a Builder field is touched.
            JsonValidator.checkEqual(JsonToken.START_OBJECT,parser.getCurrentToken(),parser);
            // Each pass reads one token, and the loop ends when isInsideObject rejects the newly
            // read token.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Every field value is fully consumed inside the switch, so the next token is
                // normally the following FIELD_NAME; this guard steps over anything else.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the field name onto its value, so the null test and every sub-parser
                // below start on the value's first token.
                parser.nextToken();
                final JsonToken jsonToken = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "thresholdBitsPerSecond": {
                            final Double thresholdBitsPerSecond;
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                thresholdBitsPerSecond = null;
                            } else {
                                thresholdBitsPerSecond = mdoubleParser.parse(parser);
                            }
                            builder.thresholdBitsPerSecond = thresholdBitsPerSecond;
                            break;
                        }
                        case "id": {
                            final triggerConditionType id;
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                id = null;
                            } else {
                                id = mtriggerConditionTypeParser.parse(parser);
                            }
                            builder.id = id;
                            break;
                        }
                        case "lowQualityTimeWindowSeconds": {
                            final Integer lowQualityTimeWindowSeconds;
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                lowQualityTimeWindowSeconds = null;
                            } else {
                                lowQualityTimeWindowSeconds = mintegerParser.parse(parser);
                            }
                            builder.lowQualityTimeWindowSeconds = lowQualityTimeWindowSeconds;
                            break;
                        }
                        case "cooldownPeriodSeconds": {
                            final Integer cooldownPeriodSeconds;
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                cooldownPeriodSeconds = null;
                            } else {
                                cooldownPeriodSeconds = mintegerParser.parse(parser);
                            }
                            builder.cooldownPeriodSeconds = cooldownPeriodSeconds;
                            break;
                        }
                        case "isActive": {
                            final Boolean isActive;
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                isActive = null;
                            } else {
                                isActive = mbooleanParser.parse(parser);
                            }
                            builder.isActive = isActive;
                            break;
                        }
                        case "triggerTimeoutMs": {
                            final Long triggerTimeoutMs;
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                triggerTimeoutMs = null;
                            } else {
                                triggerTimeoutMs = mlongParser.parse(parser);
                            }
                            builder.triggerTimeoutMs = triggerTimeoutMs;
                            break;
                        }
                        case "sessionStartToTriggerDelaySeconds": {
                            final Long sessionStartToTriggerDelaySeconds;
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                sessionStartToTriggerDelaySeconds = null;
                            } else {
                                sessionStartToTriggerDelaySeconds = mlongParser.parse(parser);
                            }
                            builder.sessionStartToTriggerDelaySeconds = sessionStartToTriggerDelaySeconds;
                            break;
                        }
                        case "triggerCriteria": {
                            final TriggerCriteria triggerCriteria;
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                triggerCriteria = null;
                            } else {
                                triggerCriteria = mTriggerCriteriaParser.parse(parser);
                            }
                            builder.triggerCriteria = triggerCriteria;
                            break;
                        }
                        default:
                            // Unknown fields are consumed with skipChildren: for an object or
                            // array value it jumps to the matching close token, and for a scalar
                            // it does nothing because the scalar is already the current token. For
                            // example, "extra": {"id": 1} is skipped whole, so its inner id never
                            // reaches the id case.
                            parser.skipChildren();
                    }
                } catch(final JsonContractException exception) {
                    // After a failed field, skipChildren moves past the rest of the value if the
                    // parser still sits on an opening object or array token, so the loop can
                    // resume at the next field of this object.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(exception,fieldName + " failed to parse when parsing LowQualityPlaybackWithTimeWindowTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field checks as the tree path.
            parseCheckBuilder(builder);
            return builder.build();
        }

        /**
         * Checks the six required fields; triggerTimeoutMs and sessionStartToTriggerDelaySeconds
         * are left out because the value type holds them as Optional.
         */
        private void parseCheckBuilder(@Nonnull final Builder builder) throws JsonContractException {
            JsonParsingUtils.checkNotNull(builder.triggerCriteria,this,"triggerCriteria");
            JsonParsingUtils.checkNotNull(builder.id,this,"id");
            JsonParsingUtils.checkNotNull(builder.thresholdBitsPerSecond,this,"thresholdBitsPerSecond");
            JsonParsingUtils.checkNotNull(builder.lowQualityTimeWindowSeconds,this,"lowQualityTimeWindowSeconds");
            JsonParsingUtils.checkNotNull(builder.cooldownPeriodSeconds,this,"cooldownPeriodSeconds");
            JsonParsingUtils.checkNotNull(builder.isActive,this,"isActive");
        }
    }

    /**
     * Mutable holder whose public fields the parsers fill directly. It can also be filled by hand,
     * but build throws NullPointerException from the constructor if any of the six required fields
     * is still null. build does not reset the fields, so one builder can produce several equal
     * values.
     */
    public static class Builder {
        @Nullable
        public TriggerCriteria triggerCriteria;

        @Nullable
        public triggerConditionType id;

        @Nullable
        public Long triggerTimeoutMs;

        @Nullable
        public Long sessionStartToTriggerDelaySeconds;

        @Nullable
        public Double thresholdBitsPerSecond;

        @Nullable
        public Integer lowQualityTimeWindowSeconds;

        @Nullable
        public Integer cooldownPeriodSeconds;

        @Nullable
        public Boolean isActive;

        @Nonnull
        public LowQualityPlaybackWithTimeWindowTriggerCondition build() {
            return new LowQualityPlaybackWithTimeWindowTriggerCondition(this);
        }
    }

    @Nonnull
    public final TriggerCriteria triggerCriteria;

    @Nonnull
    public final triggerConditionType id;

    /**
     * Absent when the JSON omitted the field, held null, or failed to parse it.
     */
    @Nonnull
    public final Optional<Long> triggerTimeoutMs;

    @Nonnull
    public final Optional<Long> sessionStartToTriggerDelaySeconds;

    @Nonnull
    public final Double thresholdBitsPerSecond;

    @Nonnull
    public final Integer lowQualityTimeWindowSeconds;

    @Nonnull
    public final Integer cooldownPeriodSeconds;

    @Nonnull
    public final Boolean isActive;

    /**
     * Private, so values are made only through Builder.build. Required fields go through
     * Preconditions.checkNotNull, which throws NullPointerException with a message naming the
     * field. Optional fields are wrapped with Optional.fromNullable: builder.triggerTimeoutMs =
     * null gives Optional.absent(), and 500L gives Optional.of(500L).
     */
    private LowQualityPlaybackWithTimeWindowTriggerCondition(@Nonnull final Builder builder) {
        triggerCriteria = Preconditions.checkNotNull(builder.triggerCriteria, "Unexpected null field: triggerCriteria");
        id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
        sessionStartToTriggerDelaySeconds = Optional.fromNullable(builder.sessionStartToTriggerDelaySeconds);
        thresholdBitsPerSecond = Preconditions.checkNotNull(builder.thresholdBitsPerSecond, "Unexpected null field: thresholdBitsPerSecond");
        lowQualityTimeWindowSeconds = Preconditions.checkNotNull(builder.lowQualityTimeWindowSeconds, "Unexpected null field: lowQualityTimeWindowSeconds");
        cooldownPeriodSeconds = Preconditions.checkNotNull(builder.cooldownPeriodSeconds, "Unexpected null field: cooldownPeriodSeconds");
        isActive = Preconditions.checkNotNull(builder.isActive, "Unexpected null field: isActive");
    }

    /**
     * Value equality over all eight fields. The Optionals compare by content, so two conditions
     * that both lack triggerTimeoutMs are equal. The Double field uses Double.equals, under which
     * NaN equals NaN but 0.0 does not equal -0.0.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof LowQualityPlaybackWithTimeWindowTriggerCondition)) return false;
        final LowQualityPlaybackWithTimeWindowTriggerCondition that = (LowQualityPlaybackWithTimeWindowTriggerCondition)obj;
        return Objects.equal(triggerCriteria,that.triggerCriteria) && Objects.equal(id,that.id) && Objects.equal(triggerTimeoutMs,that.triggerTimeoutMs) && Objects.equal(sessionStartToTriggerDelaySeconds,that.sessionStartToTriggerDelaySeconds) && Objects.equal(thresholdBitsPerSecond,that.thresholdBitsPerSecond) && Objects.equal(lowQualityTimeWindowSeconds,that.lowQualityTimeWindowSeconds) && Objects.equal(cooldownPeriodSeconds,that.cooldownPeriodSeconds) && Objects.equal(isActive,that.isActive);
    }

    /**
     * Hashes the same eight fields as equals, so equal values get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(triggerCriteria,id,triggerTimeoutMs,sessionStartToTriggerDelaySeconds,thresholdBitsPerSecond,lowQualityTimeWindowSeconds,cooldownPeriodSeconds,isActive);
    }

    /**
     * Optional fields print in their Optional form, e.g. Optional.absent(), rather than as null.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("triggerCriteria",triggerCriteria).add("id",id).add("triggerTimeoutMs",triggerTimeoutMs).add("sessionStartToTriggerDelaySeconds",sessionStartToTriggerDelaySeconds).add("thresholdBitsPerSecond",thresholdBitsPerSecond).add("lowQualityTimeWindowSeconds",lowQualityTimeWindowSeconds).add("cooldownPeriodSeconds",cooldownPeriodSeconds).add("isActive",isActive).toString();
    }
}
