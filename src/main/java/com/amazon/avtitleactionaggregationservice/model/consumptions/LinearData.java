/*
 * Models the linear broadcast details of a consumption, a station id and broadcast start and end
 * times, and reads them from JSON. A public-field Builder collects nullable values that the
 * private constructor wraps in Guava Optionals. The Parser reads either a Jackson tree or a token
 * stream into a fresh Builder and sends both time fields through one shared date parser and the
 * station id through the string parser. It builds once at the end, reporting and skipping any
 * field that fails its contract check.
 */
package com.amazon.avtitleactionaggregationservice.model.consumptions;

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

/** Linear-specific metadata (if any). */
public class LinearData {
    /** Id of the linear station being consumed, if the consumption is linear. */
    public final Optional<String> stationId;

    /** If the consumption is linear, this is the start time for the broadcast. */
    public final Optional<java.util.Date> linearStartTime;

    /** If the consumption is linear, this is the end time for the broadcast. */
    public final Optional<java.util.Date> linearEndTime;

    /**
     * Wraps the builder's Date references without copying them, so a caller that later mutates one
     * of those Date objects also changes what this instance holds.
     */
    private LinearData(final Builder builder) {
        stationId = Optional.fromNullable(builder.stationId);
        linearStartTime = Optional.fromNullable(builder.linearStartTime);
        linearEndTime = Optional.fromNullable(builder.linearEndTime);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null || !(obj instanceof LinearData)) {
            return false;
        }

        final LinearData other = (LinearData)obj;
        // Dates compare by their millisecond value, so two instances built from separate Date
        // objects for the same instant are equal.
        return Objects.equal(stationId, other.stationId)
            && Objects.equal(linearStartTime, other.linearStartTime)
            && Objects.equal(linearEndTime, other.linearEndTime);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal instances get equal hash codes.
        return Objects.hashCode(stationId, linearStartTime, linearEndTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("stationId", stationId)
                .add("linearStartTime", linearStartTime)
                .add("linearEndTime", linearEndTime)
                .toString();
    }

    /** Builder class for this object. */
    public static class Builder {
        /** Id of the linear station being consumed, if the consumption is linear. */
        public String stationId;

        /** If the consumption is linear, this is the start time for the broadcast. */
        public java.util.Date linearStartTime;

        /** If the consumption is linear, this is the end time for the broadcast. */
        public java.util.Date linearEndTime;

        /**
         * Creates and returns a new entity of this builder's type.
         *
         * @return A new object with properties configured as specified by this builder.
         */
        public LinearData build() {
            return new LinearData(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<LinearData> {
        /**
         * Both broadcast times go through this single shared parser, so start and end accept the
         * same date format.
         */
        private final SimpleParsers.DateParser mDateTimeParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public LinearData parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace runs in the finally block with the token from beginTrace, closing the trace
            // on both a normal return and an exception.
            final Object token = proxy.beginTrace("LinearData:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public LinearData parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("LinearData:Parse");

            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private LinearData parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Only a JSON object is accepted; {} passes and gives a LinearData with all three
            // fields absent.
            JsonParsingUtils.throwIfNotObject(node, "LinearData");

            final Builder builder = new Builder();
            final Iterator<String> fieldNameIter = node.fieldNames();

            while (fieldNameIter.hasNext()) {
                final String field = fieldNameIter.next();
                final JsonNode valueNode = node.get(field);

                try {
                    switch (field) {
                        case "stationId":
                            // For {"stationId":null} the null check short-circuits, the string
                            // parser is not called and stationId stays absent.
                            builder.stationId = valueNode.isNull() ? null : mStringParser.parse(valueNode);
                            break;
                        case "linearStartTime":
                            // Start and end are parsed independently; a bad linearStartTime is
                            // reported in the catch below and does not stop linearEndTime from
                            // being read.
                            builder.linearStartTime = valueNode.isNull() ? null : mDateTimeParser.parse(valueNode);
                            break;
                        case "linearEndTime":
                            builder.linearEndTime = valueNode.isNull() ? null : mDateTimeParser.parse(valueNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is swallowed, so one bad field costs just that
                    // field; IOExceptions still reach the caller.
                    ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing LinearData" +
                            " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private LinearData parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires jp to already sit on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String field = jp.getCurrentName();
                    // Moves from the field name onto the value token, which each child parser
                    // expects as its starting position.
                    jp.nextToken();
                    final JsonToken valueToken = jp.getCurrentToken();

                    try {
                        switch (field) {
                            case "stationId":
                                builder.stationId = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            case "linearStartTime":
                                builder.linearStartTime = valueToken == JsonToken.VALUE_NULL ? null : mDateTimeParser.parse(jp);
                                break;
                            case "linearEndTime":
                                // In the stream path a duplicate key overwrites the earlier value,
                                // so a trailing "linearEndTime":null clears an end time set before
                                // it.
                                builder.linearEndTime = valueToken == JsonToken.VALUE_NULL ? null : mDateTimeParser.parse(jp);
                                break;
                            default:
                                // Unknown object or array values are skipped whole so their nested
                                // names are not taken as LinearData fields.
                                jp.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Realigns the stream after a failure when jp is still on an unfinished
                        // object or array value, then reports the field.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing LinearData" +
                                " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }
}
