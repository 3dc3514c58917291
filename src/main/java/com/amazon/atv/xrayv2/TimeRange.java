/*
 * Reads a JSON object with startTime and endTime into an immutable TimeRange of two long values.
 * The nested Parser accepts either a Jackson JsonNode tree or a streaming JsonParser, traces each
 * call through ServiceTypesProxy, and fills a Builder whose fields default to 0. A JSON null in
 * either field throws a JsonContractException, which is logged and swallowed, so the field keeps
 * its previous value and parsing continues. The two values are stored as given, without comparing
 * one to the other.
 */
package com.amazon.atv.xrayv2;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A time range with a start and an end time.
 */
public class TimeRange {
    /**
     * Time range end
     */
    public final long endTime;

    /**
     * Time range start
     */
    public final long startTime;

    /**
     * Copies both values; primitives have nothing to null-check, so every Builder state builds.
     */
    private TimeRange(Builder builder) {
        endTime = builder.endTime;
        startTime = builder.startTime;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TimeRange)) {
            return false;
        }
        TimeRange other = (TimeRange) obj;
        // Objects.equal boxes the longs and compares their values, so two ranges are equal exactly
        // when both start and end match.
        return Objects.equal(endTime, other.endTime)
                && Objects.equal(startTime, other.startTime)
                ;
    }

    @Override
    public int hashCode() {
        // Hashes the boxed pair in field order, end first, which stays consistent with equals.
        return Objects.hashCode(
                endTime
                , startTime
                );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("endTime", endTime)
                .add("startTime", startTime)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<TimeRange> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public TimeRange parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("TimeRange:ParseTree");
            try {
                // The trace is ended in finally, so it closes even when parsing throws.
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public TimeRange parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("TimeRange:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private TimeRange parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "TimeRange");

            final TimeRange.Builder builder = new TimeRange.Builder();

            // Fields other than startTime and endTime match no case and are ignored.
            final Iterator<String> nodeFieldNames = node.fieldNames();
            while (nodeFieldNames.hasNext()) {
                final String fieldName = nodeFieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                try
                {
                    switch(fieldName) {
                        case "startTime":
                            // A null time is a contract error that the catch below logs, leaving
                            // the field at its default; for example, {"startTime": null,
                            // "endTime": 9000} yields startTime 0 and endTime 9000.
                            if(fieldValue.isNull())
                            {
                                throw new JsonContractException("primitive field " +  "startTime" + " can't be null");
                            }
                            builder.startTime = SimpleParsers.parsePrimitiveLong(fieldValue);
                            break;

                        case "endTime":
                            if(fieldValue.isNull())
                            {
                                throw new JsonContractException("primitive field " +  "endTime" + " can't be null");
                            }
                            builder.endTime = SimpleParsers.parsePrimitiveLong(fieldValue);
                            break;
                    }
                }
                catch (JsonContractException wrappable)
                {
                    // Only the failing field is dropped, and the loop goes on with the next name.
                    ServiceTypesProxy
                            .getInstance()
                            .exception(wrappable, fieldName + " failed to parse when parsing TimeRange so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after the loop; because the fields are longs, an absent field
            // arrives here as 0.
            JsonParsingUtils.checkNotNull(builder.endTime, this, "endTime");
            JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");

            return builder.build();
        }

        @Nonnull
        private TimeRange parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final TimeRange.Builder builder = new TimeRange.Builder();

            // Precondition: the caller has positioned the parser on this object's START_OBJECT
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken currentToken;
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())) {
                // Tokens other than field names are passed over, so each pass that reaches the
                // switch starts from a name.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Steps from the name onto its value, so currentToken holds the value's token for
                // the null check.
                jsonParser.nextToken();
                currentToken = jsonParser.getCurrentToken();
                try
                {
                    switch(fieldName) {

                        case "startTime":
                            if(currentToken == JsonToken.VALUE_NULL)
                            {
                                throw new JsonContractException("primitive field " +  "startTime" + " can't be null");
                            }
                            builder.startTime = SimpleParsers.parsePrimitiveLong(jsonParser);
                            break;

                        case "endTime":
                            if(currentToken == JsonToken.VALUE_NULL)
                            {
                                throw new JsonContractException("primitive field " +  "endTime" + " can't be null");
                            }
                            builder.endTime = SimpleParsers.parsePrimitiveLong(jsonParser);
                            break;

                        default:
                            // For an unknown name, skipChildren steps over a nested object or
                            // array, keeping its inner field names from being read as fields of
                            // this object.
                            jsonParser.skipChildren();
                            break;
                    }
                }
                catch (JsonContractException wrappable)
                {
                    ServiceTypesProxy
                            .getInstance()
                            .exception(wrappable, fieldName + " failed to parse when parsing TimeRange so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These are the same post-loop checks as in the tree path.
            JsonParsingUtils.checkNotNull(builder.endTime, this, "endTime");
            JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");

            return builder.build();
        }
    }

    /**
     * Both fields start at 0, so a field absent from the JSON is 0 in the built TimeRange; for
     * example, {"endTime": 500} gives startTime 0 and endTime 500.
     */
    public static class Builder {
        public long endTime;

        public long startTime;

        public Builder() {
        }

        /**
         * Each call creates a new TimeRange from the builder's current values.
         */
        public TimeRange build() {
            return new TimeRange(this);
        }
    }
}
