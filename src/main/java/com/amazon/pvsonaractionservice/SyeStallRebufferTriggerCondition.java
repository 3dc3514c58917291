/*
 * Models one stall or rebuffer trigger condition parsed from JSON, with id, isActive and
 * triggerCriteria required and eventName, sessionStartToTriggerDelaySeconds and triggerTimeoutMs
 * optional. The nested Parser accepts either a Jackson tree or a streaming JsonParser and fills a
 * mutable Builder field by field. It then null-checks the required fields and calls build(). The
 * private constructor turns null optional values into absent Optionals and rejects null required
 * ones. A field whose value cannot be parsed is logged and skipped rather than aborting the
 * object.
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

public class SyeStallRebufferTriggerCondition {
    /**
     * Required, like isActive and triggerCriteria; the constructor refuses a null value for any of
     * the three.
     */
    public final triggerConditionType id;
    /**
     * Absent when the JSON gave no value or a JSON null, and likewise for the other two Optional
     * fields.
     */
    public final Optional<Long> triggerTimeoutMs;
    public final Optional<Long> sessionStartToTriggerDelaySeconds;
    public final Optional<String> eventName;
    public final Boolean isActive;
    public final TriggerCriteria triggerCriteria;

    /**
     * Called only from Builder.build(). Guava's checkNotNull throws NullPointerException with the
     * given message for a missing required field, while Optional.fromNullable maps null to absent.
     * A built instance therefore never holds null in any of its six fields.
     */
    private SyeStallRebufferTriggerCondition(Builder builder) {
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
        this.sessionStartToTriggerDelaySeconds = Optional.fromNullable(builder.sessionStartToTriggerDelaySeconds);
        this.eventName = Optional.fromNullable(builder.eventName);
        this.isActive = Preconditions.checkNotNull(builder.isActive, "Unexpected null field: isActive");
        this.triggerCriteria = Preconditions.checkNotNull(builder.triggerCriteria, "Unexpected null field: triggerCriteria");
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SyeStallRebufferTriggerCondition)) {
            return false;
        }
        SyeStallRebufferTriggerCondition that = (SyeStallRebufferTriggerCondition) other;
        // Optional fields are compared by their contents. Two conditions whose eventName is absent
        // in both match on that field, but an absent eventName never matches one that is present.
        return Objects.equal(this.id, that.id) && Objects.equal(this.triggerTimeoutMs, that.triggerTimeoutMs) && Objects.equal(this.sessionStartToTriggerDelaySeconds, that.sessionStartToTriggerDelaySeconds) && Objects.equal(this.eventName, that.eventName) && Objects.equal(this.isActive, that.isActive) && Objects.equal(this.triggerCriteria, that.triggerCriteria);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, keeping the hashCode contract.
        return Objects.hashCode(this.id, this.triggerTimeoutMs, this.sessionStartToTriggerDelaySeconds, this.eventName, this.isActive, this.triggerCriteria);
    }

    @Override
    public String toString() {
        // Fields are listed in declaration order, with id first, and optional fields show as
        // Optional values.
        return MoreObjects.toStringHelper(this).add("id", this.id).add("triggerTimeoutMs", this.triggerTimeoutMs).add("sessionStartToTriggerDelaySeconds", this.sessionStartToTriggerDelaySeconds).add("eventName", this.eventName).add("isActive", this.isActive).add("triggerCriteria", this.triggerCriteria).toString();
    }

    /**
     * Holds raw, possibly null values while parsing; the required-field rules are enforced only
     * when build() is called.
     */
    public static class Builder {
        public String eventName;
        public Long sessionStartToTriggerDelaySeconds;
        public Long triggerTimeoutMs;
        public triggerConditionType id;
        public Boolean isActive;
        public TriggerCriteria triggerCriteria;

        /**
         * Fails with NullPointerException unless id, isActive and triggerCriteria have all been
         * set.
         */
        public SyeStallRebufferTriggerCondition build() {
            return new SyeStallRebufferTriggerCondition(this);
        }
    }

    /**
     * Reads one JSON object into this type. Each public parse entry point wraps its private
     * parseInternal counterpart in a trace, and the parsers for the field types are kept as
     * fields.
     */
    public static class Parser extends JacksonJsonParserBase<SyeStallRebufferTriggerCondition> {
        private final EnumParser<triggerConditionType> mtriggerConditionTypeParser = EnumParser.newParser(triggerConditionType.class);
        private final SimpleParsers.BooleanParser mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser<TriggerCriteria> mTriggerCriteriaParser = EnumParser.newParser(TriggerCriteria.class);

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public SyeStallRebufferTriggerCondition parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // beginTrace and endTrace are paired through finally, so the trace closes whether
            // parsing returns or throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceElement = proxy.beginTrace("SyeStallRebufferTriggerCondition:ParseTree");
            try {
                SyeStallRebufferTriggerCondition parseInternal = parseInternal(node);
                return parseInternal;
            } finally {
                proxy.endTrace(traceElement);
            }
        }

        @Override
        @Nonnull
        public SyeStallRebufferTriggerCondition parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The streaming path is traced under its own label, separate from the tree path.
            Object traceElement = proxy.beginTrace("SyeStallRebufferTriggerCondition:Parse");
            try {
                SyeStallRebufferTriggerCondition parseInternal = parseInternal(jp);
                return parseInternal;
            } finally {
                proxy.endTrace(traceElement);
            }
        }

        @Nonnull
        private SyeStallRebufferTriggerCondition parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Anything other than a JSON object is refused immediately. Field names are then
            // switched on by hash and verified with equals, so a colliding name that is not one of
            // the six is treated like an unknown name and ignored.
            JsonParsingUtils.throwIfNotObject(node, "SyeStallRebufferTriggerCondition");
            Builder builder = new Builder();
            Iterator<String> names = node.fieldNames();
            while (names.hasNext()) {
                String name = names.next();
                JsonNode value = node.get(name);
                try {
                    switch (name.hashCode()) {
                        case -854476083:
                            if (name.equals("sessionStartToTriggerDelaySeconds")) {
                                // A JSON null is stored as null, so it ends up as an absent
                                // Optional or fails the required check, depending on the field.
                                builder.sessionStartToTriggerDelaySeconds = value.isNull() ? null : this.mlongParser.parse(value);
                                break;
                            } else {
                                break;
                            }
                        case -748916528:
                            if (name.equals("isActive")) {
                                builder.isActive = value.isNull() ? null : this.mbooleanParser.parse(value);
                                break;
                            } else {
                                break;
                            }
                        case -295093233:
                            if (name.equals("triggerTimeoutMs")) {
                                builder.triggerTimeoutMs = value.isNull() ? null : this.mlongParser.parse(value);
                                break;
                            } else {
                                break;
                            }
                        case 3355:
                            if (name.equals("id")) {
                                builder.id = value.isNull() ? null : this.mtriggerConditionTypeParser.parse(value);
                                break;
                            } else {
                                break;
                            }
                        case 31228997:
                            if (name.equals("eventName")) {
                                builder.eventName = value.isNull() ? null : this.mstringParser.parse(value);
                                break;
                            } else {
                                break;
                            }
                        case 1204535:
                            if (name.equals("triggerCriteria")) {
                                builder.triggerCriteria = value.isNull() ? null : this.mTriggerCriteriaParser.parse(value);
                                break;
                            } else {
                                break;
                            }
                    }
                } catch (JsonContractException e) {
                    // Logging the failure lets the loop continue with the remaining names. The
                    // affected builder field keeps its prior value, which stays null if nothing
                    // was set earlier.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing SyeStallRebufferTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run after the loop because the fields may arrive in any order. Missing,
            // null and unparseable required values are all detected here, before build() is
            // reached.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            return builder.build();
        }

        @Nonnull
        private SyeStallRebufferTriggerCondition parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Precondition: the parser's current token must be START_OBJECT for this object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (true) {
                // Reads forward token by token and exits once isInsideObject no longer accepts the
                // token, which marks the end of this object.
                JsonToken token = jp.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Tokens that are not field names do not begin a field, so they are skipped.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String name = jp.getCurrentName();
                // Moves onto the value. Checking token2 for VALUE_NULL lets an explicit null be
                // stored without invoking the typed parser.
                jp.nextToken();
                JsonToken token2 = jp.getCurrentToken();
                try {
                    switch (name.hashCode()) {
                        case -854476083:
                            if (name.equals("sessionStartToTriggerDelaySeconds")) {
                                // If a field name repeats, the last occurrence wins because each
                                // occurrence overwrites the builder field.
                                builder.sessionStartToTriggerDelaySeconds = token2 == JsonToken.VALUE_NULL ? null : this.mlongParser.parse(jp);
                                // This continue restarts the while loop and skips the skipChildren
                                // call, because the typed parser has already consumed the value
                                // tokens.
                                continue;
                            }
                            // Falling out of the switch, whether from a hash collision or from an
                            // unknown name, leads to skipChildren, which passes over the value.
                            break;
                        case -748916528:
                            if (name.equals("isActive")) {
                                builder.isActive = token2 == JsonToken.VALUE_NULL ? null : this.mbooleanParser.parse(jp);
                                continue;
                            }
                            break;
                        case -295093233:
                            if (name.equals("triggerTimeoutMs")) {
                                builder.triggerTimeoutMs = token2 == JsonToken.VALUE_NULL ? null : this.mlongParser.parse(jp);
                                continue;
                            }
                            break;
                        case 3355:
                            if (name.equals("id")) {
                                builder.id = token2 == JsonToken.VALUE_NULL ? null : this.mtriggerConditionTypeParser.parse(jp);
                                continue;
                            }
                            break;
                        case 31228997:
                            if (name.equals("eventName")) {
                                builder.eventName = token2 == JsonToken.VALUE_NULL ? null : this.mstringParser.parse(jp);
                                continue;
                            }
                            break;
                        case 1204535:
                            if (name.equals("triggerCriteria")) {
                                builder.triggerCriteria = token2 == JsonToken.VALUE_NULL ? null : this.mTriggerCriteriaParser.parse(jp);
                                continue;
                            }
                            break;
                        default:
                            break;
                    }
                    // Unknown field: skip over its value
                    jp.skipChildren();
                } catch (JsonContractException e) {
                    // Parsing goes on with the next token after the failure is logged; the
                    // required-field checks below still run.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing SyeStallRebufferTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are validated only after the closing token of the object has been
            // reached.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            return builder.build();
        }
    }
}
