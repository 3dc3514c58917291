/*
 * Describes one playback restart trigger condition as an immutable value. Three fields are
 * optional and held as Guava Optional (triggerTimeoutMs, eventName,
 * sessionStartToTriggerDelaySeconds), and three are required (triggerCriteria, id, isActive).
 * Parser turns either a Jackson tree or a streaming JsonParser into the mutable Builder, reading
 * triggerCriteria and id with EnumParser and the rest with simple parsers. Each field that fails
 * to parse is reported through ServiceTypesProxy and skipped, and the required fields are checked
 * only after the whole object has been read. build() then passes the Builder to the private
 * constructor, which wraps the optional values and rejects null required ones.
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
 * trigger conditions for playback restart
 */
public class PlaybackRestartTriggerCondition {
    /**
     * A missing key and an explicit JSON null both end up as Optional.absent(), so the two cannot
     * be told apart after parsing.
     */
    public final Optional<Long> triggerTimeoutMs;
    public final Optional<String> eventName;
    public final TriggerCriteria triggerCriteria;
    public final Optional<Long> sessionStartToTriggerDelaySeconds;
    public final triggerConditionType id;
    public final Boolean isActive;

    /**
     * Optional fields are wrapped with fromNullable and never throw. Required fields go through
     * Guava checkNotNull in the order triggerCriteria, id, isActive, so the first null among them
     * decides which message the NullPointerException carries.
     */
    private PlaybackRestartTriggerCondition(Builder builder) {
        triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
        eventName = Optional.fromNullable(builder.eventName);
        triggerCriteria = Preconditions.checkNotNull(builder.triggerCriteria, "Unexpected null field: triggerCriteria");
        sessionStartToTriggerDelaySeconds = Optional.fromNullable(builder.sessionStartToTriggerDelaySeconds);
        id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        isActive = Preconditions.checkNotNull(builder.isActive, "Unexpected null field: isActive");
    }

    /**
     * Compares all six fields with Objects.equal; Optional fields compare by presence and
     * contained value, so absent equals absent.
     */
    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        if (!(that instanceof PlaybackRestartTriggerCondition)) {
            return false;
        }
        final PlaybackRestartTriggerCondition thatObj = (PlaybackRestartTriggerCondition) that;
        return Objects.equal(this.triggerTimeoutMs, thatObj.triggerTimeoutMs) &&
               Objects.equal(this.eventName, thatObj.eventName) &&
               Objects.equal(this.triggerCriteria, thatObj.triggerCriteria) &&
               Objects.equal(this.sessionStartToTriggerDelaySeconds, thatObj.sessionStartToTriggerDelaySeconds) &&
               Objects.equal(this.id, thatObj.id) &&
               Objects.equal(this.isActive, thatObj.isActive);
    }

    /**
     * Hashes the same six fields that equals compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.triggerTimeoutMs,
                this.eventName,
                this.triggerCriteria,
                this.sessionStartToTriggerDelaySeconds,
                this.id,
                this.isActive);
    }

    /**
     * Optional fields print through Optional's own toString, so an absent value appears as
     * Optional.absent() rather than null.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("triggerTimeoutMs", triggerTimeoutMs)
                .add("eventName", eventName)
                .add("triggerCriteria", triggerCriteria)
                .add("sessionStartToTriggerDelaySeconds", sessionStartToTriggerDelaySeconds)
                .add("id", id)
                .add("isActive", isActive)
                .toString();
    }

    /**
     * Holds one parser per field type. The two EnumParser instances are built once per Parser from
     * the given classes and reused on every parse call.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackRestartTriggerCondition> {
        private final EnumParser<triggerConditionType> mtriggerConditionTypeParser = EnumParser.newParser(triggerConditionType.class);
        private final SimpleParsers.BooleanParser mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser<TriggerCriteria> mTriggerCriteriaParser = EnumParser.newParser(TriggerCriteria.class);
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        @Override
        @Nonnull
        public PlaybackRestartTriggerCondition parse(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // The trace opened here is closed in finally, so it ends whether parseInternal returns
            // or throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("PlaybackRestartTriggerCondition:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }
        @Override
        @Nonnull
        public PlaybackRestartTriggerCondition parse(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {
            // Uses the same trace pairing as the tree overload, under its own label.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("PlaybackRestartTriggerCondition:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }
        @Nonnull
        private PlaybackRestartTriggerCondition parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // Checks that the node is an object before the builder is created or any field is
            // read.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackRestartTriggerCondition");
            final Builder builder = new Builder();
            final Iterator<String> fields = node.fieldNames();
            while (fields.hasNext()) {
                final String name = fields.next();
                final JsonNode value = node.get(name);
                try {
                    // This first switch only filters names: each of the six known names breaks
                    // through to the assignment switch, and any other name hits continue, which
                    // applies to the enclosing while loop and skips straight to the next field.
                    switch(name) {
                        case "triggerTimeoutMs":
                            {
                                break;
                            }
                        case "eventName":
                            {
                                break;
                            }
                        case "triggerCriteria":
                            {
                                break;
                            }
                        case "sessionStartToTriggerDelaySeconds":
                            {
                                break;
                            }
                        case "id":
                            {
                                break;
                            }
                        case "isActive":
                            {
                                break;
                            }
                        default:
                            {
                                continue;
                            }
                    }
                    switch(name) {
                        case "triggerTimeoutMs":
                            // triggerTimeoutMs and sessionStartToTriggerDelaySeconds share one
                            // LongParser. A JSON null stays null here and becomes
                            // Optional.absent() in the constructor.
                            builder.triggerTimeoutMs = ((value.isNull()) ? null : (mlongParser.parse(value)));
                            break;
                        case "eventName":
                            builder.eventName = ((value.isNull()) ? null : (mstringParser.parse(value)));
                            break;
                        case "triggerCriteria":
                            // triggerCriteria and id go through EnumParser. A value it rejects
                            // with JsonContractException is reported by the catch below and leaves
                            // the field unset for the required check after the loop.
                            builder.triggerCriteria = ((value.isNull()) ? null : (mTriggerCriteriaParser.parse(value)));
                            break;
                        case "sessionStartToTriggerDelaySeconds":
                            builder.sessionStartToTriggerDelaySeconds = ((value.isNull()) ? null : (mlongParser.parse(value)));
                            break;
                        case "id":
                            builder.id = ((value.isNull()) ? null : (mtriggerConditionTypeParser.parse(value)));
                            break;
                        case "isActive":
                            builder.isActive = ((value.isNull()) ? null : (mbooleanParser.parse(value)));
                            break;
                    }
                } catch (JsonContractException e) {
                    // The failure is reported rather than thrown, so one bad optional field does
                    // not stop the other fields from being read.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing PlaybackRestartTriggerCondition so we "
                            + "may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // For example,
            // {"id":<valid>,"triggerCriteria":<valid>,"isActive":false,"eventName":null} passes
            // these checks and builds with eventName, triggerTimeoutMs and
            // sessionStartToTriggerDelaySeconds all absent. If isActive is dropped from that
            // input, it stays null when this check runs.
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            return builder.build();
        }
        @Nonnull
        private PlaybackRestartTriggerCondition parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on this object's START_OBJECT token; each loop step then
            // reads the next token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves from the FIELD_NAME token onto its value, so both the null test and
                    // the field parsers see the value token.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "triggerTimeoutMs":
                                // A name that appears more than once is assigned each time, so the
                                // last occurrence wins.
                                builder.triggerTimeoutMs = ((currentToken != JsonToken.VALUE_NULL) ? (mlongParser.parse(jp)) : null);
                                break;
                            case "eventName":
                                builder.eventName = ((currentToken != JsonToken.VALUE_NULL) ? (mstringParser.parse(jp)) : null);
                                break;
                            case "triggerCriteria":
                                // A VALUE_NULL token is stored as null without calling the parser,
                                // which for a required field like this one leaves it null for the
                                // check after the loop.
                                builder.triggerCriteria = ((currentToken != JsonToken.VALUE_NULL) ? (mTriggerCriteriaParser.parse(jp)) : null);
                                break;
                            case "sessionStartToTriggerDelaySeconds":
                                builder.sessionStartToTriggerDelaySeconds = ((currentToken != JsonToken.VALUE_NULL) ? (mlongParser.parse(jp)) : null);
                                break;
                            case "id":
                                builder.id = ((currentToken != JsonToken.VALUE_NULL) ? (mtriggerConditionTypeParser.parse(jp)) : null);
                                break;
                            case "isActive":
                                builder.isActive = ((currentToken != JsonToken.VALUE_NULL) ? (mbooleanParser.parse(jp)) : null);
                                break;
                            default:
                                // Skips a nested object or array under an unknown name so its
                                // inner tokens are not read as this object's fields; for a scalar
                                // value skipChildren does nothing.
                                jp.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        // The failing field keeps whatever value the builder already held, and the
                        // loop continues with the next token.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PlaybackRestartTriggerCondition so we "
                                + "may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same required-field check as the tree path, run only after the loop, so field order
            // in the stream does not matter.
            JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
            return builder.build();
        }
    }

    /**
     * Mutable holder that the parsers fill field by field. Optional fields may stay null here, but
     * build() throws if triggerCriteria, id or isActive is null.
     */
    public static class Builder {
        public Long triggerTimeoutMs;
        public String eventName;
        public TriggerCriteria triggerCriteria;
        public Long sessionStartToTriggerDelaySeconds;
        public triggerConditionType id;
        public Boolean isActive;

        public PlaybackRestartTriggerCondition build() {
            return new PlaybackRestartTriggerCondition(this);
        }
    }
}
