/*
 * Holds an optional linear start time and end time and builds them from JSON, either from an
 * already-built tree node or from a streaming token parser. Both Parser entry points open a trace,
 * hand off to the matching parseInternal, and close the trace in a finally block even when parsing
 * throws. Each parseInternal fills a mutable Builder one field at a time and ends with build(),
 * which wraps the Builder's nullable dates in Optional values. A date that fails its contract
 * check is reported and left unset, and parsing goes on with the next field.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * This data structure contains linear data
 */
public class LinearData {

    /**
     * Absent when the JSON had no linearStartTime, held null, or failed to parse; the field itself
     * is never null because the constructor always goes through fromNullable.
     */
    public final Optional<Date> linearStartTime;

    public final Optional<Date> linearEndTime;

    /**
     * {@link Builder} it is recommended that you use a builder. If the builder is inconvenient for your use case, consider adding a convenience constructor or factory method that suits your use case.
     */
    private LinearData(final Builder builder) {
        // fromNullable turns a null Builder field into absent, so equals, hashCode and toString
        // only ever see Optional values.
        linearStartTime = Optional.fromNullable(builder.linearStartTime);
        linearEndTime = Optional.fromNullable(builder.linearEndTime);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinearData)) {
            return false;
        }
        final LinearData cast = (LinearData) obj;
        // Guava Optional compares by contained value, so two instances holding equal dates, or
        // both absent, are equal.
        return Objects.equal(linearStartTime, cast.linearStartTime) && Objects.equal(linearEndTime, cast.linearEndTime);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(linearStartTime, linearEndTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("linearStartTime", linearStartTime).add("linearEndTime", linearEndTime).toString();
    }

    public static class Parser extends JacksonJsonParserBase<LinearData> {

        /**
         * Both date fields, on the tree path and the streaming path alike, go through this one
         * DateParser instance.
         */
        private final SimpleParsers.DateParser mDateTimeParser = SimpleParsers.DateParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public LinearData parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace opened here is closed in the finally block, so an IOException or
            // JsonContractException from parseInternal still ends it before propagating to the
            // caller.
            final ServiceTypesProxy requestContext = ServiceTypesProxy.getInstance();
            final Object memento = requestContext.beginTrace("LinearData:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                requestContext.endTrace(memento);
            }
        }

        @Nonnull
        @Override
        public LinearData parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy requestContext = ServiceTypesProxy.getInstance();
            final Object memento = requestContext.beginTrace("LinearData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                requestContext.endTrace(memento);
            }
        }

        @Nonnull
        private LinearData parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The node is checked before the Builder is made, so no field is read from a node that
            // fails the object check.
            JsonParsingUtils.throwIfNotObject(node, "LinearData");
            final Builder builder = new Builder();
            final Iterator<String> fieldsIter = node.fieldNames();
            while (fieldsIter.hasNext()) {
                final String fieldName = fieldsIter.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "linearStartTime":
                            // An explicit JSON null sets the field to null, which build() turns
                            // into absent; any other value must satisfy the DateParser, otherwise
                            // the catch below reports it.
                            builder.linearStartTime = !fieldValue.isNull() ? mDateTimeParser.parse(fieldValue) : null;
                            break;
                        case "linearEndTime":
                            builder.linearEndTime = !fieldValue.isNull() ? mDateTimeParser.parse(fieldValue) : null;
                            break;
                        default:
                            // ignore unknown field
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught per field; the field keeps its earlier
                    // value, which is null on a fresh Builder, and the loop moves on to the next
                    // name, while an IOException still aborts the whole parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing LinearData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private LinearData parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already be on START_OBJECT when called; the loop then advances one
            // token at a time for as long as the validator reports the token is still inside the
            // object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken currentToken = parser.getCurrentToken();
                // Only FIELD_NAME tokens are acted on; any other token seen at this level falls
                // through the switch.
                switch (currentToken) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Steps from the name to its value, so fieldValue is the value's first
                        // token, and a nested value starts with START_OBJECT or START_ARRAY.
                        parser.nextToken();
                        final JsonToken fieldValue = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "linearStartTime":
                                    // If a key repeats in the stream, each occurrence is parsed in
                                    // turn and the last one overwrites the earlier ones.
                                    builder.linearStartTime = (fieldValue != JsonToken.VALUE_NULL) ? mDateTimeParser.parse(parser) : null;
                                    break;
                                case "linearEndTime":
                                    builder.linearEndTime = (fieldValue != JsonToken.VALUE_NULL) ? mDateTimeParser.parse(parser) : null;
                                    break;
                                default:
                                    // ignore unknown field
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException ex) {
                            // Jackson's skipChildren jumps past the rest of an object or array
                            // value and does nothing on a scalar token, which keeps the next
                            // nextToken call on track for the following field name after a failed
                            // value.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing LinearData so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder whose public fields are written directly by both parseInternal methods;
     * either date may be left null.
     */
    public static class Builder {

        public Date linearStartTime;

        public Date linearEndTime;

        /**
         * build() may be called more than once, and each call reads the fields as they stand at
         * that moment.
         */
        public LinearData build() {
            return new LinearData(this);
        }
    }
}
