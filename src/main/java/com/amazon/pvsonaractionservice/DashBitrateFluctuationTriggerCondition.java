/*
 * Holds one immutable set of settings for a bitrate-fluctuation trigger and reads it from JSON.
 * Callers either fill the public Builder fields and call build, or pass a Jackson tree node or
 * streaming parser to Parser. Parser's two parseInternal methods map each known field name to a
 * slot index, parse the value with a per-type parser into a fresh Builder, check the required
 * fields and then build. Seven fields are required, while triggerTimeoutMs and
 * sessionStartToTriggerDelaySeconds are optional and become Optional values. A field whose value
 * fails to parse is logged and skipped, so the object can still be built if that field was
 * optional.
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
 * Every field is final and the constructor rejects nulls for the required ones, so a built
 * instance never holds a null required field and equals and hashCode can rely on field values.
 */
public class DashBitrateFluctuationTriggerCondition {

    public final TriggerCriteria triggerCriteria;

    public final Double thresholdNetwork;

    public final Integer cooldownPeriodSeconds;

    public final Boolean isActive;

    public final Boolean isDownshiftsOnly;

    public final triggerConditionType id;

    /**
     * Optional.absent() whenever the builder left this null, which includes an explicit JSON null
     * as well as a missing field.
     */
    public final Optional<Long> triggerTimeoutMs;

    public final Integer windowSizeMilliseconds;

    /**
     * Follows the same absent-on-null rule as triggerTimeoutMs and is the only other field that
     * may be missing.
     */
    public final Optional<Long> sessionStartToTriggerDelaySeconds;

    /**
     * Required fields go through Preconditions.checkNotNull, which throws NullPointerException
     * with a message such as "Unexpected null field: id". The two optional ones are wrapped with
     * Optional.fromNullable instead, so a null there never fails.
     */
    private DashBitrateFluctuationTriggerCondition(Builder builder) {
        this.triggerCriteria = Preconditions.checkNotNull(builder.triggerCriteria, "Unexpected null field: triggerCriteria");
        this.thresholdNetwork = Preconditions.checkNotNull(builder.thresholdNetwork, "Unexpected null field: thresholdNetwork");
        this.cooldownPeriodSeconds = Preconditions.checkNotNull(builder.cooldownPeriodSeconds, "Unexpected null field: cooldownPeriodSeconds");
        this.isActive = Preconditions.checkNotNull(builder.isActive, "Unexpected null field: isActive");
        this.isDownshiftsOnly = Preconditions.checkNotNull(builder.isDownshiftsOnly, "Unexpected null field: isDownshiftsOnly");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
        this.windowSizeMilliseconds = Preconditions.checkNotNull(builder.windowSizeMilliseconds, "Unexpected null field: windowSizeMilliseconds");
        this.sessionStartToTriggerDelaySeconds = Optional.fromNullable(builder.sessionStartToTriggerDelaySeconds);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DashBitrateFluctuationTriggerCondition)) {
            return false;
        }
        DashBitrateFluctuationTriggerCondition ins = (DashBitrateFluctuationTriggerCondition) obj;
        // Compares all nine fields with null-tolerant Objects.equal. The Optional fields are equal
        // when both are absent or both hold equal values, so two instances built with
        // triggerTimeoutMs left null compare equal.
        return Objects.equal(this.triggerCriteria, ins.triggerCriteria) && Objects.equal(this.thresholdNetwork, ins.thresholdNetwork) && Objects.equal(this.cooldownPeriodSeconds, ins.cooldownPeriodSeconds) && Objects.equal(this.isActive, ins.isActive) && Objects.equal(this.isDownshiftsOnly, ins.isDownshiftsOnly) && Objects.equal(this.id, ins.id) && Objects.equal(this.triggerTimeoutMs, ins.triggerTimeoutMs) && Objects.equal(this.windowSizeMilliseconds, ins.windowSizeMilliseconds) && Objects.equal(this.sessionStartToTriggerDelaySeconds, ins.sessionStartToTriggerDelaySeconds);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal instances share a hash code.
        return Objects.hashCode(this.triggerCriteria, this.thresholdNetwork, this.cooldownPeriodSeconds, this.isActive, this.isDownshiftsOnly, this.id, this.triggerTimeoutMs, this.windowSizeMilliseconds, this.sessionStartToTriggerDelaySeconds);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("triggerCriteria", this.triggerCriteria).add("thresholdNetwork", this.thresholdNetwork).add("cooldownPeriodSeconds", this.cooldownPeriodSeconds).add("isActive", this.isActive).add("isDownshiftsOnly", this.isDownshiftsOnly).add("id", this.id).add("triggerTimeoutMs", this.triggerTimeoutMs).add("windowSizeMilliseconds", this.windowSizeMilliseconds).add("sessionStartToTriggerDelaySeconds", this.sessionStartToTriggerDelaySeconds).toString();
    }

    /**
     * Mutable holder with no validation: fields may be set in any order or left null, and nothing
     * is checked until build passes this builder to the private constructor. A builder can be
     * reused, and each build reads the field values it holds at that moment.
     */
    public static class Builder {
        public triggerConditionType id;
        public Integer windowSizeMilliseconds;
        public Long sessionStartToTriggerDelaySeconds;
        public Boolean isActive;
        public Boolean isDownshiftsOnly;
        public Long triggerTimeoutMs;
        public TriggerCriteria triggerCriteria;
        public Double thresholdNetwork;
        public Integer cooldownPeriodSeconds;

        public DashBitrateFluctuationTriggerCondition build() {
            return new DashBitrateFluctuationTriggerCondition(this);
        }
    }

    /**
     * Keeps one value parser per type. The double, integer, boolean and long ones are the shared
     * INSTANCE singletons, while the enum ones are created per Parser. Fields of the same type
     * reuse one parser, e.g. isActive and isDownshiftsOnly both use mbooleanParser.
     */
    public static class Parser extends JacksonJsonParserBase<DashBitrateFluctuationTriggerCondition> {
        private final SimpleParsers.DoubleParser mdoubleParser = SimpleParsers.DoubleParser.INSTANCE;
        private final SimpleParsers.IntegerParser mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.BooleanParser mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final EnumParser<TriggerCriteria> mTriggerCriteriaParser = EnumParser.newParser(TriggerCriteria.class);
        private final EnumParser<triggerConditionType> mtriggerConditionTypeParser = EnumParser.newParser(triggerConditionType.class);
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public DashBitrateFluctuationTriggerCondition parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object parseTreeTimer = stp.beginTrace("DashBitrateFluctuationTriggerCondition:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                stp.endTrace(parseTreeTimer);
            }
        }

        @Override
        @Nonnull
        public DashBitrateFluctuationTriggerCondition parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object parseTimer = stp.beginTrace("DashBitrateFluctuationTriggerCondition:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(parseTimer);
            }
        }

        @Nonnull
        private DashBitrateFluctuationTriggerCondition parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "DashBitrateFluctuationTriggerCondition");
            Builder builder = new Builder();
            Iterator<String> it = jsonNode.fieldNames();
            while (it.hasNext()) {
                String fieldName = it.next();
                JsonNode valueNode = jsonNode.get(fieldName);
                try {
                    // Map the field name to its index; unknown fields stay at 65535
                    char c = 65535;
                    // The case is chosen by the String hash and then confirmed with equals,
                    // because different names can share a hash. A name whose hash matches but
                    // whose text differs leaves c at 65535.
                    switch (fieldName.hashCode()) {
                        case -854476083:
                            if (fieldName.equals("sessionStartToTriggerDelaySeconds")) {
                                c = 8;
                                break;
                            }
                            break;
                        case -748916528:
                            if (fieldName.equals("isActive")) {
                                c = 3;
                                break;
                            }
                            break;
                        case -295093233:
                            if (fieldName.equals("triggerTimeoutMs")) {
                                c = 6;
                                break;
                            }
                            break;
                        case 3355:
                            if (fieldName.equals("id")) {
                                c = 5;
                                break;
                            }
                            break;
                        case 1204535:
                            if (fieldName.equals("triggerCriteria")) {
                                c = 0;
                                break;
                            }
                            break;
                        case 348288195:
                            if (fieldName.equals("windowSizeMilliseconds")) {
                                c = 7;
                                break;
                            }
                            break;
                        case 892161859:
                            if (fieldName.equals("thresholdNetwork")) {
                                c = 1;
                                break;
                            }
                            break;
                        case 1313145193:
                            if (fieldName.equals("isDownshiftsOnly")) {
                                c = 4;
                                break;
                            }
                            break;
                        case 1407872979:
                            if (fieldName.equals("cooldownPeriodSeconds")) {
                                c = 2;
                                break;
                            }
                            break;
                    }
                    // An explicit JSON null stores null without invoking the type parser. For
                    // example, "isActive": null leaves isActive null, which the required checks
                    // after the loop then report, while "triggerTimeoutMs": null just yields
                    // Optional.absent().
                    switch (c) {
                        case 0:
                            builder.triggerCriteria = valueNode.isNull() ? null : this.mTriggerCriteriaParser.parse(valueNode);
                            break;
                        case 1:
                            builder.thresholdNetwork = valueNode.isNull() ? null : this.mdoubleParser.parse(valueNode);
                            break;
                        case 2:
                            builder.cooldownPeriodSeconds = valueNode.isNull() ? null : this.mintegerParser.parse(valueNode);
                            break;
                        case 3:
                            builder.isActive = valueNode.isNull() ? null : this.mbooleanParser.parse(valueNode);
                            break;
                        case 4:
                            builder.isDownshiftsOnly = valueNode.isNull() ? null : this.mbooleanParser.parse(valueNode);
                            break;
                        case 5:
                            builder.id = valueNode.isNull() ? null : this.mtriggerConditionTypeParser.parse(valueNode);
                            break;
                        case 6:
                            builder.triggerTimeoutMs = valueNode.isNull() ? null : this.mlongParser.parse(valueNode);
                            break;
                        case 7:
                            builder.windowSizeMilliseconds = valueNode.isNull() ? null : this.mintegerParser.parse(valueNode);
                            break;
                        case 8:
                            builder.sessionStartToTriggerDelaySeconds = valueNode.isNull() ? null : this.mlongParser.parse(valueNode);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // A JsonContractException from one field is reported and swallowed, so the
                    // remaining fields still parse. The failed field stays null: if it was
                    // required, the checks below reject the object, and if it was optional it
                    // becomes absent.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DashBitrateFluctuationTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required-field checks run only after the loop, so every field has been read before
            // JsonParsingUtils is handed a missing or failed one by name. The two optional fields
            // are deliberately not checked.
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            JsonParsingUtils.checkNotNull(builder.thresholdNetwork, this, "thresholdNetwork");
            JsonParsingUtils.checkNotNull(builder.cooldownPeriodSeconds, this, "cooldownPeriodSeconds");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.isDownshiftsOnly, this, "isDownshiftsOnly");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.windowSizeMilliseconds, this, "windowSizeMilliseconds");
            return builder.build();
        }

        @Nonnull
        private DashBitrateFluctuationTriggerCondition parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass reads one token, and the loop stops at the first token
            // JsonValidator.isInsideObject rejects. Tokens inside the object that are not
            // FIELD_NAME are passed over.
            while (true) {
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if (token == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Advances onto the value so each type parser starts on the value token.
                    // valueToken is captured so that VALUE_NULL can be tested before parsing.
                    parser.nextToken();
                    JsonToken valueToken = parser.getCurrentToken();
                    try {
                        // Map the field name to its index; unknown fields stay at 65535
                        char c = 65535;
                        switch (fieldName.hashCode()) {
                            case -854476083:
                                if (fieldName.equals("sessionStartToTriggerDelaySeconds")) {
                                    c = 8;
                                    break;
                                }
                                break;
                            case -748916528:
                                if (fieldName.equals("isActive")) {
                                    c = 3;
                                    break;
                                }
                                break;
                            case -295093233:
                                if (fieldName.equals("triggerTimeoutMs")) {
                                    c = 6;
                                    break;
                                }
                                break;
                            case 3355:
                                if (fieldName.equals("id")) {
                                    c = 5;
                                    break;
                                }
                                break;
                            case 1204535:
                                if (fieldName.equals("triggerCriteria")) {
                                    c = 0;
                                    break;
                                }
                                break;
                            case 348288195:
                                if (fieldName.equals("windowSizeMilliseconds")) {
                                    c = 7;
                                    break;
                                }
                                break;
                            case 892161859:
                                if (fieldName.equals("thresholdNetwork")) {
                                    c = 1;
                                    break;
                                }
                                break;
                            case 1313145193:
                                if (fieldName.equals("isDownshiftsOnly")) {
                                    c = 4;
                                    break;
                                }
                                break;
                            case 1407872979:
                                if (fieldName.equals("cooldownPeriodSeconds")) {
                                    c = 2;
                                    break;
                                }
                                break;
                        }
                        // Same index dispatch as the tree path. A repeated field name in the
                        // stream overwrites the earlier value, so the last occurrence wins.
                        switch (c) {
                            case 0:
                                builder.triggerCriteria = valueToken == JsonToken.VALUE_NULL ? null : this.mTriggerCriteriaParser.parse(parser);
                                break;
                            case 1:
                                builder.thresholdNetwork = valueToken == JsonToken.VALUE_NULL ? null : this.mdoubleParser.parse(parser);
                                break;
                            case 2:
                                builder.cooldownPeriodSeconds = valueToken == JsonToken.VALUE_NULL ? null : this.mintegerParser.parse(parser);
                                break;
                            case 3:
                                builder.isActive = valueToken == JsonToken.VALUE_NULL ? null : this.mbooleanParser.parse(parser);
                                break;
                            case 4:
                                builder.isDownshiftsOnly = valueToken == JsonToken.VALUE_NULL ? null : this.mbooleanParser.parse(parser);
                                break;
                            case 5:
                                builder.id = valueToken == JsonToken.VALUE_NULL ? null : this.mtriggerConditionTypeParser.parse(parser);
                                break;
                            case 6:
                                builder.triggerTimeoutMs = valueToken == JsonToken.VALUE_NULL ? null : this.mlongParser.parse(parser);
                                break;
                            case 7:
                                builder.windowSizeMilliseconds = valueToken == JsonToken.VALUE_NULL ? null : this.mintegerParser.parse(parser);
                                break;
                            case 8:
                                builder.sessionStartToTriggerDelaySeconds = valueToken == JsonToken.VALUE_NULL ? null : this.mlongParser.parse(parser);
                                break;
                            default:
                                // An unknown field's value must be consumed, or the inner tokens
                                // of an object or array value would be read as this object's
                                // fields. skipChildren skips a whole nested value and does nothing
                                // for a scalar, which the next nextToken call then passes.
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        // Logged and swallowed as in the tree path, so one bad value does not
                        // abort the whole object.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DashBitrateFluctuationTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same required-field checks as the tree path, applied once the whole object has been
            // read.
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            JsonParsingUtils.checkNotNull(builder.thresholdNetwork, this, "thresholdNetwork");
            JsonParsingUtils.checkNotNull(builder.cooldownPeriodSeconds, this, "cooldownPeriodSeconds");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.isDownshiftsOnly, this, "isDownshiftsOnly");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.windowSizeMilliseconds, this, "windowSizeMilliseconds");
            return builder.build();
        }
    }
}
