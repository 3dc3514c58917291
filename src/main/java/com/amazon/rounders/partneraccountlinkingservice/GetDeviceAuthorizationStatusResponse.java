/*
 * An immutable reply with two required fields, pollingRateS and a DeviceAuthorizationStatus, plus
 * a Parser that reads it from either a Jackson JsonNode tree or a streaming JsonParser. Both
 * public parse methods open a ServiceTypesProxy trace, delegate to a matching parseInternal, and
 * close the trace in a finally block. Each parseInternal fills a mutable Builder one field at a
 * time and logs and skips any value that fails to parse. It then checks that both fields were set
 * and calls build(), whose private constructor rejects nulls again with Guava's Preconditions.
 * Equality, hashing and toString all use both fields.
 */
package com.amazon.rounders.partneraccountlinkingservice;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetDeviceAuthorizationStatusResponse {


    /**
     * Required field; the constructor guarantees it is never null on a built instance.
     */
    public final Integer pollingRateS;
    public final DeviceAuthorizationStatus status;

    /**
     * Reachable only through Builder.build(); Preconditions.checkNotNull throws
     * NullPointerException naming the field if either builder value is null, so both must be set
     * before build() is called.
     */
    private GetDeviceAuthorizationStatusResponse(Builder builder) {
        pollingRateS = Preconditions.checkNotNull(builder.pollingRateS, "Unexpected null field: pollingRateS");
        status = Preconditions.checkNotNull(builder.status, "Unexpected null field: status");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetDeviceAuthorizationStatusResponse)) {
            return false;
        }
        final GetDeviceAuthorizationStatusResponse other = (GetDeviceAuthorizationStatusResponse) o;
        return Objects.equal(pollingRateS, other.pollingRateS)
                && Objects.equal(status, other.status);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances always produce equal
        // hash codes.
        return Objects.hashCode(pollingRateS, status);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pollingRateS", pollingRateS)
                .add("status", status)
                .toString();
    }

    /**
     * Mutable holder with public fields that the Parser assigns directly; it does no checking
     * itself, so an unset field only surfaces when build() runs the constructor's null checks.
     */
    public static class Builder {
        public Integer pollingRateS;
        public DeviceAuthorizationStatus status;

        public GetDeviceAuthorizationStatusResponse build() {
            return new GetDeviceAuthorizationStatusResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetDeviceAuthorizationStatusResponse> {
        /**
         * Created once per Parser instance and reused by every parse call on it to turn the status
         * value into a DeviceAuthorizationStatus constant.
         */
        private final EnumParser<DeviceAuthorizationStatus> mDeviceAuthorizationStatusParser = EnumParser.newParser(DeviceAuthorizationStatus.class);
        private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public GetDeviceAuthorizationStatusResponse parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The returned token must be handed back to endTrace; the finally block does that
            // whether parsing returns or throws.
            final Object traceToken = serviceTypesProxy.beginTrace("GetDeviceAuthorizationStatusResponse:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.
                        endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public GetDeviceAuthorizationStatusResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("GetDeviceAuthorizationStatusResponse:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.
                        endTrace(traceToken);
            }
        }

        @Nonnull
        private GetDeviceAuthorizationStatusResponse parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Check jsonNode is an Object.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(jsonNode, "GetDeviceAuthorizationStatusResponse");
            Builder builder = new Builder();

            JsonNode child;
            // Walks the object's own field names; names without a case fall to the default branch
            // and are ignored, so extra keys in the payload cause no error.
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                child = jsonNode.get(fieldName);
                try {
                    switch(fieldName) {
                        case "pollingRateS":
                            // An explicit JSON null stores null, which the required-field checks
                            // after the loop then report the same way as a missing key.
                            builder.pollingRateS = child.isNull() ? null  : mIntegerParser.parse(child);
                            break;
                        case "status":
                            builder.status = child.isNull() ? null  : mDeviceAuthorizationStatusParser.parse(child);
                            break;
                        default :
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetDeviceAuthorizationStatusResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after every key has been read, so absence, an explicit null and a failed parse
            // all end here as null; both fields must be present for the object to be built.
            JsonParsingUtils.checkNotNull(builder.pollingRateS, this, "pollingRateS");
            JsonParsingUtils.checkNotNull(builder.status, this, "status");

            return builder.build();

        }

        @Nonnull
        private GetDeviceAuthorizationStatusResponse parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            GetDeviceAuthorizationStatusResponse.Builder builder = new GetDeviceAuthorizationStatusResponse.Builder();
            // The caller must already have positioned the parser on this object's START_OBJECT
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken jsonToken;
            // Each pass reads one token, and the loop ends once JsonValidator reports the token is
            // no longer inside this object; tokens that are not field names are passed over.
            while (JsonValidator.isInsideObject(jsonToken = jsonParser.nextToken())) {
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Moves from the field name onto its value, so the value parsers and skipChildren
                // start at the value token.
                jsonParser.nextToken();
                jsonToken = jsonParser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "pollingRateS":
                            // If a key appears twice, the later value overwrites the earlier one,
                            // so the last occurrence wins.
                            builder.pollingRateS = (jsonToken == JsonToken.VALUE_NULL) ? null  : mIntegerParser.parse(jsonParser);
                            break;
                        case "status":
                            builder.status = (jsonToken == JsonToken.VALUE_NULL) ? null  : mDeviceAuthorizationStatusParser.parse(jsonParser);
                            break;
                        default :
                            // skipChildren jumps past the nested object or array of an unknown
                            // field, so the next nextToken lands on the following field; on a
                            // scalar value it does nothing.
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetDeviceAuthorizationStatusResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.pollingRateS, this, "pollingRateS");
            JsonParsingUtils.checkNotNull(builder.status, this, "status");

            return builder.build();
        }

    }
}
