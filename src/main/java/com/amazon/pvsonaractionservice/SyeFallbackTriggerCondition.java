/*
 * Models one fallback trigger condition read from JSON, with three required values (id, isActive,
 * triggerCriteria) and three optional ones (eventName, sessionStartToTriggerDelaySeconds,
 * triggerTimeoutMs). The nested Parser reads either a Jackson tree node or a streaming JsonParser
 * into a mutable Builder one field at a time. It then checks the required fields and calls
 * build(), whose private constructor wraps optional values in Optional and rejects nulls in
 * required ones. A value that fails to parse is logged and skipped, so the rest of the object is
 * still read. Finished instances are immutable and compare by all six fields.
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

public class SyeFallbackTriggerCondition {
    /**
     * Absent when the JSON omitted eventName or gave it as null; sessionStartToTriggerDelaySeconds
     * and triggerTimeoutMs follow the same rule.
     */
    public final Optional<String> eventName;
    public final Optional<Long> sessionStartToTriggerDelaySeconds;
    public final Optional<Long> triggerTimeoutMs;
    /**
     * Required: construction fails if the builder still holds null here, and the same applies to
     * isActive and triggerCriteria.
     */
    public final triggerConditionType id;
    public final Boolean isActive;
    public final TriggerCriteria triggerCriteria;

    /**
     * Reachable only through Builder.build(). Null optional fields become Optional.absent(). Each
     * required field goes through Guava's checkNotNull, which throws NullPointerException with the
     * given message, so no instance can hold a null id, isActive or triggerCriteria.
     */
    private SyeFallbackTriggerCondition(Builder builder) {
        this.eventName = Optional.fromNullable(builder.eventName);
        this.sessionStartToTriggerDelaySeconds = Optional.fromNullable(builder.sessionStartToTriggerDelaySeconds);
        this.triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.isActive = Preconditions.checkNotNull(builder.isActive, "Unexpected null field: isActive");
        this.triggerCriteria = Preconditions.checkNotNull(builder.triggerCriteria, "Unexpected null field: triggerCriteria");
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SyeFallbackTriggerCondition)) {
            return false;
        }
        SyeFallbackTriggerCondition that = (SyeFallbackTriggerCondition) other;
        // Guava's Optional compares by its contained value. Two conditions that both lack
        // triggerTimeoutMs match on that field, and so do two that both hold 500L.
        return Objects.equal(this.eventName, that.eventName) && Objects.equal(this.sessionStartToTriggerDelaySeconds, that.sessionStartToTriggerDelaySeconds) && Objects.equal(this.triggerTimeoutMs, that.triggerTimeoutMs) && Objects.equal(this.id, that.id) && Objects.equal(this.isActive, that.isActive) && Objects.equal(this.triggerCriteria, that.triggerCriteria);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects always get equal hash
        // codes.
        return Objects.hashCode(this.eventName, this.sessionStartToTriggerDelaySeconds, this.triggerTimeoutMs, this.id, this.isActive, this.triggerCriteria);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("eventName", this.eventName).add("sessionStartToTriggerDelaySeconds", this.sessionStartToTriggerDelaySeconds).add("triggerTimeoutMs", this.triggerTimeoutMs).add("id", this.id).add("isActive", this.isActive).add("triggerCriteria", this.triggerCriteria).toString();
    }

    /**
     * The public fields are assigned directly by the Parser, or by any caller. Nothing is
     * validated until build() runs, so a half-filled builder is allowed in the meantime.
     */
    public static class Builder {
        public String eventName;
        public Long sessionStartToTriggerDelaySeconds;
        public Long triggerTimeoutMs;
        public triggerConditionType id;
        public Boolean isActive;
        public TriggerCriteria triggerCriteria;

        /**
         * Throws NullPointerException if id, isActive or triggerCriteria is still null; optional
         * fields may be left unset.
         */
        public SyeFallbackTriggerCondition build() {
            return new SyeFallbackTriggerCondition(this);
        }
    }

    /**
     * Turns one JSON object into a SyeFallbackTriggerCondition. The two public parse methods only
     * wrap the matching private parseInternal overload in a trace.
     */
    public static class Parser extends JacksonJsonParserBase<SyeFallbackTriggerCondition> {
        /**
         * Enum parsers are built once per Parser instance for the two enum-typed fields; the
         * string, long and boolean parsers are shared singletons.
         */
        private final EnumParser<triggerConditionType> mtriggerConditionTypeParser = EnumParser.newParser(triggerConditionType.class);
        private final SimpleParsers.BooleanParser mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        private final EnumParser<TriggerCriteria> mTriggerCriteriaParser = EnumParser.newParser(TriggerCriteria.class);

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public SyeFallbackTriggerCondition parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // The trace is ended in finally, so it is closed even when parseInternal throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceElement = proxy.beginTrace("SyeFallbackTriggerCondition:ParseTree");
            try {
                SyeFallbackTriggerCondition parseInternal = parseInternal(node);
                return parseInternal;
            } finally {
                proxy.endTrace(traceElement);
            }
        }

        @Override
        @Nonnull
        public SyeFallbackTriggerCondition parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Streaming input gets its own trace label, distinct from the tree path's label, so
            // the two entry points can be told apart.
            Object traceElement = proxy.beginTrace("SyeFallbackTriggerCondition:Parse");
            try {
                SyeFallbackTriggerCondition parseInternal = parseInternal(jp);
                return parseInternal;
            } finally {
                proxy.endTrace(traceElement);
            }
        }

        @Nonnull
        private SyeFallbackTriggerCondition parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Non-object input is rejected before any field is read. Each name is then routed by a
            // switch on its hash code and confirmed with equals, so another name that shares the
            // hash matches no field. Names with no case are ignored.
            JsonParsingUtils.throwIfNotObject(node, "SyeFallbackTriggerCondition");
            Builder builder = new Builder();
            Iterator<String> names = node.fieldNames();
            while (names.hasNext()) {
                String name = names.next();
                JsonNode value = node.get(name);
                try {
                    switch (name.hashCode()) {
                        case -854476083:
                            if (name.equals("sessionStartToTriggerDelaySeconds")) {
                                // An explicit JSON null leaves the builder field null, which ends
                                // up the same as omitting the field.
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
                    // Only this one field is lost. The loop goes on to the next name, and the
                    // builder field keeps whatever it held before, normally null.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing SyeFallbackTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked only after every name has been seen, because JSON fields
            // can come in any order. A required field that was missing, explicitly null or failed
            // to parse is caught here, before build() runs.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            return builder.build();
        }

        @Nonnull
        private SyeFallbackTriggerCondition parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The caller must leave the parser positioned on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (true) {
                // Advances one token per pass and leaves the loop once isInsideObject rejects the
                // token, that is, at the end of this object.
                JsonToken token = jp.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Only a FIELD_NAME token starts a field; any other token inside the object is
                // passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String name = jp.getCurrentName();
                // Steps onto the field's value. token2 is the value's first token, so a VALUE_NULL
                // can be recognized without calling the typed parser.
                jp.nextToken();
                JsonToken token2 = jp.getCurrentToken();
                try {
                    switch (name.hashCode()) {
                        case -854476083:
                            if (name.equals("sessionStartToTriggerDelaySeconds")) {
                                // If a name appears twice in the stream, the later value
                                // overwrites the earlier one in the builder.
                                builder.sessionStartToTriggerDelaySeconds = token2 == JsonToken.VALUE_NULL ? null : this.mlongParser.parse(jp);
                                // This continue applies to the outer while loop, so skipChildren
                                // is bypassed: the typed parser has already consumed the value.
                                continue;
                            }
                            // A name with this hash but different text breaks out of the switch to
                            // the skip below, the same as any unknown name.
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
                    // After logging, the loop resumes with the next token, and the required-field
                    // checks below still apply.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing SyeFallbackTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // As in the tree path, required values are checked only once the whole object has been
            // consumed.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            return builder.build();
        }
    }
}
