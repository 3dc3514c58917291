/*
 * Holds an optional station id and optional start and end dates, and reads them from a JSON object
 * either as an already-built tree (JsonNode) or as a token stream (JsonParser). Both Parser paths
 * walk the object's fields and send the three known names to a shared string or date parser. They
 * store the results in a mutable Builder and finish with build(), which wraps each value in an
 * Optional. A field whose value fails with JsonContractException is reported and left unset rather
 * than failing the whole object, and unknown fields are passed over. Each public parse call opens
 * a trace and closes it in a finally block.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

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

public class LinearData {
    /**
     * Absent when the JSON lacked the field, held an explicit null, or held a value that failed to
     * parse; callers cannot tell these cases apart.
     */
    public final Optional<String> stationId;

    public final Optional<Date> linearStartTime;

    public final Optional<Date> linearEndTime;


    /**
     * Reads each Builder field once at construction, turning null into an absent Optional;
     * assigning a Builder field afterwards does not change this instance.
     */
    private LinearData(@Nonnull final Builder builder) {
        stationId = Optional.fromNullable(builder.stationId);
        linearStartTime = Optional.fromNullable(builder.linearStartTime);
        linearEndTime = Optional.fromNullable(builder.linearEndTime);
    }


    /**
     * Default implementation of equals() function.
     */
    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof LinearData)) {
            return false;
        }

        LinearData obj = (LinearData) object;
        // Compares the Optionals, so two instances whose fields are all absent are equal, and
        // dates match when Date.equals does, that is on the same millisecond value.
        return Objects.equal(stationId, obj.stationId)
               && Objects.equal(linearStartTime, obj.linearStartTime)
               && Objects.equal(linearEndTime, obj.linearEndTime);
    }

    /**
     * Default implementation of hashCode() function.
     */
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps equal instances on equal
        // hash codes.
        return Objects.hashCode(stationId, linearStartTime, linearEndTime);
    }

    /**
     * Default implementation of toString() function.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("stationId", stationId)
                .add("linearStartTime", linearStartTime)
                .add("linearEndTime", linearEndTime)
                .toString();
    }

    /**
     * Parser for LinearData.
     */
    public static class Parser extends JacksonJsonParserBase<LinearData> {
        /**
         * DateParser instance.
         */
        private final SimpleParsers.DateParser mDateTimeParser = SimpleParsers.DateParser.INSTANCE;

        /**
         * StringParser instance.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Constructor that takes an {@link ObjectMapper}.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Parses a {@link LinearData}; performs basic parsing on every child object.
         */
        @Override
        @Nonnull
        public LinearData parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends this trace whether parseInternal returns or throws
            // IOException or JsonContractException.
            final Object traceObj = serviceTypesProxy.beginTrace("LinearData:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceObj);
            }
        }

        /**
         * Parses a {@link LinearData}; performs basic parsing on every child object.
         */
        @Override
        @Nonnull
        public LinearData parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObj = serviceTypesProxy.beginTrace("LinearData:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceObj);
            }
        }

        /**
         * Parses a {@link LinearData} from a JsonNode.
         */
        @Nonnull
        private LinearData parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // This check runs outside the per-field try, so a non-object node throws to the caller
            // instead of being logged and skipped.
            JsonParsingUtils.throwIfNotObject(jsonNode, "LinearData");
            final Builder instance = new Builder();

            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String currentName = fieldNames.next();
                final JsonNode node = jsonNode.get(currentName);
                try {
                    switch (currentName) {
                        case "stationId":
                            // An explicit JSON null assigns null, giving an absent Optional just
                            // like a missing field; the string parser is only called on non-null
                            // nodes.
                            instance.stationId = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "linearStartTime":
                            instance.linearStartTime = node.isNull() ? null : mDateTimeParser.parse(node);
                            break;
                        case "linearEndTime":
                            instance.linearEndTime = node.isNull() ? null : mDateTimeParser.parse(node);
                            break;
                        default:
                            // Ignore unknown fields - nothing to do.
                            break;
                    }
                } catch (final JsonContractException e) {
                    // After logging, the loop moves on to the next field; the failed field keeps
                    // its earlier Builder value, which is null for a fresh Builder, so it ends up
                    // absent. IOException is not caught and aborts the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing LinearData so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Returns an instance even when no known field was present or every one failed, in
            // which case all three Optionals are absent.
            return instance.build();
        }

        /**
         * Parses a {@link LinearData} from a JsonParser.
         */
        @Nonnull
        private LinearData parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder instance = new Builder();
            // Precondition: the caller must already have advanced the parser onto the object's
            // START_OBJECT token; this path starts from a token, not a node.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                // Only FIELD_NAME tokens start work; any other token seen here is passed over by
                // the loop's next nextToken call.
                if (JsonToken.FIELD_NAME == jsonParser.getCurrentToken()) {
                    final String currentName = jsonParser.getCurrentName();
                    // Moves from the name to the first token of its value, which both the
                    // VALUE_NULL check and the child parsers read.
                    jsonParser.nextToken();
                    final JsonToken currentToken = jsonParser.getCurrentToken();
                    try {
                        switch (currentName) {
                            case "stationId":
                                // If a name repeats in the stream, each successful parse
                                // overwrites the last, so the final good occurrence wins; a later
                                // occurrence that fails leaves the earlier value in place.
                                instance.stationId = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                                break;
                            case "linearStartTime":
                                instance.linearStartTime = (currentToken == JsonToken.VALUE_NULL) ? null : mDateTimeParser.parse(jsonParser);
                                break;
                            case "linearEndTime":
                                instance.linearEndTime = (currentToken == JsonToken.VALUE_NULL) ? null : mDateTimeParser.parse(jsonParser);
                                break;
                            default:
                                // Ignore unknown fields
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Skipping before logging keeps the stream aligned: if the parser still
                        // sits on the opening token of an object or array value, it moves to the
                        // matching end so the loop resumes at the next field.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing LinearData so we may drop this from the "
                                + "response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return instance.build();
        }
    }

    /**
     * Static Builder to construct a new {@link LinearData}.
     */
    public static class Builder {
        /**
         * Optional instance of String.
         */
        public String stationId;

        /**
         * Optional instance of Date.
         */
        public Date linearStartTime;

        /**
         * Optional instance of Date.
         */
        public Date linearEndTime;

        /**
         * Public constructor. No-op.
         */
        public Builder() {
            // No-op, public default constructor.
        }

        /**
         * Builds and returns a new {@link LinearData}.
         */
        @Nonnull
        public LinearData build() {
            // Can be called more than once; each call makes a new instance from the Builder's
            // fields as they are at that moment.
            return new LinearData(this);
        }
    }
}
