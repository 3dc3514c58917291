/*
 * Carries a time window as two longs, startTime and endTime, plus an int count of upcoming
 * airings, and builds that request from JSON. Parser has a tree path over JsonNode and a streaming
 * path over JsonParser, each run inside a ServiceTypesProxy trace, and both fill a Builder whose
 * build() calls the private constructor. All three fields are primitives, so a missing key leaves
 * the Java default 0. An explicit JSON null is rejected with a JsonContractException that is
 * reported and skipped, so it also leaves 0.
 */
package com.amazon.atv.schedule.distribution;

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

public class AiringsRequest {

    /**
     * Copied as given; no ordering between startTime and endTime is checked anywhere in this
     * class.
     */
    public final long startTime;
    
    public final long endTime;

    public final int numberOfUpcomingAirings;

    /**
     * Private, so the only way in is Builder.build(), which copies the three primitives.
     */
    private AiringsRequest(@Nonnull final Builder builder) {
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.numberOfUpcomingAirings = builder.numberOfUpcomingAirings;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AiringsRequest)) {
            return false;
        }

        final AiringsRequest other = (AiringsRequest)obj;
        // Objects.equal boxes each primitive and compares the boxed values, so this is plain value
        // equality on all three fields.
        return Objects.equal(startTime, other.startTime) &&
            Objects.equal(endTime, other.endTime) &&
            Objects.equal(numberOfUpcomingAirings, other.numberOfUpcomingAirings);
    }

    @Override
    public int hashCode() {
        // Boxes the three values into an array and hashes it, so requests that are equal also hash
        // alike.
        return Objects.hashCode(startTime, endTime, numberOfUpcomingAirings);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("startTime", startTime)
            .add("endTime", endTime)
            .add("numberOfUpcomingAirings", numberOfUpcomingAirings)
            .toString();
    }

    
    /**
     * Holds no per-field parsers; the primitives are read through static SimpleParsers helpers.
     */
    public static class Parser extends JacksonJsonParserBase<AiringsRequest> {

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public AiringsRequest parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Ended in finally, so the trace closes on both normal return and exception.
            final Object token = proxy.beginTrace("AiringsRequest:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public AiringsRequest parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("AiringsRequest:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private AiringsRequest parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before anything is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "AiringsRequest");

            final Builder builder = new Builder();

            final Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                final String field = iterator.next();
                final JsonNode fieldToParse = jsonNode.get(field);

                try {
                    switch(field) {
                        case "startTime":
                            // A primitive can't hold null, so an explicit JSON null throws; the
                            // catch below reports it, and startTime keeps its default of 0.
                            if (fieldToParse.isNull()) {
                                throw new JsonContractException("primitive field startTime can't be null");
                            }
                            builder.startTime = SimpleParsers.parsePrimitiveLong(fieldToParse);
                            break;

                        case "endTime":
                            if (fieldToParse.isNull()) {
                                throw new JsonContractException("primitive field endTime can't be null");
                            }
                            builder.endTime = SimpleParsers.parsePrimitiveLong(fieldToParse);
                            break;

                        case "numberOfUpcomingAirings":
                            // Example: {"startTime": 5, "endTime": null} gives startTime 5,
                            // endTime 0 after the reported null, and numberOfUpcomingAirings 0
                            // because the key is missing.
                            if (fieldToParse.isNull()) {
                                throw new JsonContractException("primitive field numberOfUpcomingAirings can't be null");
                            }
                            builder.numberOfUpcomingAirings = SimpleParsers.parsePrimitiveInt(fieldToParse);
                            break;

                        default:
                            break;
                    }
                } catch (JsonContractException jsonExcept) {
                    ServiceTypesProxy.getInstance().exception(jsonExcept, field + " failed to parse when parsing AiringsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");
            JsonParsingUtils.checkNotNull(builder.endTime, this, "endTime");

            return builder.build();
        }

        @Nonnull
        private AiringsRequest parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonToken currentToken = jsonParser.getCurrentToken();
            // Precondition: the current token must be START_OBJECT; the loop then reads until the
            // object ends.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, currentToken, jsonParser);
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())) {
                // Tokens other than field names are passed over, so only a name starts a field.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                // Moves onto the value token, so the null test and the parsers below see the value
                // itself.
                currentToken = jsonParser.nextToken();

                try {
                    switch(fieldName) {
                        case "startTime":
                            // Same rule as the tree path: JSON null throws, the failure is
                            // reported, and the field stays at 0 or at its earlier value.
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field startTime can't be null");
                            }
                            builder.startTime = SimpleParsers.parsePrimitiveLong(jsonParser);
                            break;

                        case "endTime":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field endTime can't be null");
                            }
                            // With a repeated key, each occurrence overwrites the last, so the
                            // final one wins.
                            builder.endTime = SimpleParsers.parsePrimitiveLong(jsonParser);
                            break;

                        case "numberOfUpcomingAirings":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field numberOfUpcomingAirings can't be null");
                            }
                            builder.numberOfUpcomingAirings = SimpleParsers.parsePrimitiveInt(jsonParser);
                            break;

                        default:
                            // Skips an unknown key's nested object or array in full so its inner
                            // keys are not matched here; a scalar value is left as is.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException jsonExcept) {
                    ServiceTypesProxy.getInstance().exception(jsonExcept, fieldName + " failed to parse when parsing AiringsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");
            JsonParsingUtils.checkNotNull(builder.endTime, this, "endTime");

            return builder.build();
        }
    }

    public static class Builder {
        /**
         * Each field is 0 until set, and that is the value build() keeps for any key the JSON
         * lacks or rejects.
         */
        public long endTime;
        public int numberOfUpcomingAirings;
        public long startTime;

        public AiringsRequest build() {
            return new AiringsRequest(this);
        }
    }
    
}
