/*
 * Represents one trigger condition as an immutable pair: a required id enum value and an optional
 * timeout in milliseconds, assembled through a mutable Builder. Parser reads it from JSON, either
 * from a tree node or from a streaming parser, and wraps each read in a trace that
 * ServiceTypesProxy begins and ends. Fields are read one at a time. A contract failure in one
 * field is reported to the proxy and parsing goes on, while unknown fields are ignored. After all
 * fields are read, id is checked for null before build.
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
 * <p>Encapsulates the conditions necessary for a trigger</p>
 */
public class TriggerCondition {

    /**
     * Never null once constructed, because the constructor rejects a null id.
     */
    public final triggerConditionType id;
    /**
     * Absent when the builder left the timeout null, so a missing field and an explicit JSON null
     * both end up absent.
     */
    public final Optional<Long> triggerTimeoutMs;

    private TriggerCondition(final TriggerCondition.Builder builder) {
        // Throws NullPointerException with this message when the builder's id is unset.
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TriggerCondition)) {
            return false;
        }
        final TriggerCondition otherInstance = (TriggerCondition) other;
        // Both fields must match, and an absent timeout equals only another absent timeout.
        return Objects.equal(id, otherInstance.id)
            && Objects.equal(triggerTimeoutMs, otherInstance.triggerTimeoutMs);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent.
        return Objects.hashCode(id, triggerTimeoutMs);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("triggerTimeoutMs", triggerTimeoutMs)
            .toString();
    }



    /**
     * Builder for {@code TriggerCondition}.
     */
    public static class Builder {
        /**
         * Public mutable fields; build can be called repeatedly, and each call creates a new
         * instance from the current values.
         */
        public triggerConditionType id;
        public Long triggerTimeoutMs;

        public TriggerCondition build() {
                return new TriggerCondition(this);
        }
    }

    /**
     * Parser for {@code TriggerCondition}.
     */
    public static class Parser extends JacksonJsonParserBase<TriggerCondition> {

        /**
         * Created once per Parser and reused for every parse call on it.
         */
        private final EnumParser<triggerConditionType> mtriggerConditionTypeParser = EnumParser.newParser(triggerConditionType.class);
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public TriggerCondition parse(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even when parsing throws.
            final Object traceToken = proxy.beginTrace("TriggerCondition:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public TriggerCondition parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("TriggerCondition:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private TriggerCondition parseInternal(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
        // Rejects any node that is not a JSON object before reading fields.
        JsonParsingUtils.throwIfNotObject(tree, "TriggerCondition");
        final Builder builder = new Builder();

        for (final Iterator<String> it = tree.fieldNames(); it.hasNext();) {
            final String currentField = it.next();
            final JsonNode currentValue = tree.get(currentField);

            try {
usingSwitch:  switch (currentField) {
                case "id":
                    // An explicit null leaves id null, which the check after the loop then reports
                    // as a missing required field.
                    builder.id = currentValue.isNull()
                    ? null : mtriggerConditionTypeParser.parse(currentValue);
                    break usingSwitch;
                case "triggerTimeoutMs":
                    builder.triggerTimeoutMs = currentValue.isNull()
                    ? null : mlongParser.parse(currentValue);
                    break usingSwitch;
                // Unknown fields are ignored, and a tree walk needs no skipping.
                default:

            }

            } catch (JsonContractException e) {
                // Only JsonContractException is caught here, and other exceptions propagate. A
                // failed field keeps whatever value the builder already had for it, which is null
                // if it was not set earlier.
                ServiceTypesProxy.getInstance().exception(
                    e,
                    currentField
                    + " failed to parse when parsing TriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing."
                );

            }
        }

        // Runs after the loop, so a missing id and an id whose parse failed are both caught here.
        JsonParsingUtils.checkNotNull(builder.id, this, "id");

        return builder.build();
    }

        @Nonnull
        private TriggerCondition parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
        final Builder builder = new Builder();
        // The caller must leave the parser on the object's opening token, not before it.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

        for (
            JsonToken token = parser.nextToken();
            JsonValidator.isInsideObject(token);
            token = parser.nextToken()
        ) {
            // If not at top-level field, ignore
            if (token != JsonToken.FIELD_NAME) {
                continue;
            }

            final String currentField = parser.getCurrentName();
            // Moves onto the field's value so that the value parsers, and skipChildren, start at
            // the value token.
            parser.nextToken();
            final JsonToken currentValue = parser.getCurrentToken();

            try {
// If a field name repeats, the later value overwrites the earlier one in the builder.
usingSwitch:  switch (currentField) {
                case "id":
                    builder.id = currentValue == JsonToken.VALUE_NULL
                    ? null : mtriggerConditionTypeParser.parse(parser);
                    break usingSwitch;
                case "triggerTimeoutMs":
                    builder.triggerTimeoutMs = currentValue == JsonToken.VALUE_NULL
                    ? null : mlongParser.parse(parser);
                    break usingSwitch;
                default:
                    // For an object or array value, this consumes the whole nested structure so
                    // the loop resumes at the next sibling field. For a scalar value it has no
                    // effect.
                    parser.skipChildren();
                    break usingSwitch;
            }

            } catch (JsonContractException e) {
                // Same recovery as the tree path: the failure is logged and parsing continues with
                // the next field.
                ServiceTypesProxy.getInstance().exception(
                    e,
                    currentField
                    + " failed to parse when parsing TriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing."
                );

            }
        }

        // As in the tree path, id is checked once after every field has been consumed.
        JsonParsingUtils.checkNotNull(builder.id, this, "id");

        return builder.build();
    }

    }

}
