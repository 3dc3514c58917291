/*
 * Parses the GetSyeAssetsV3Ads JSON object, an optional advertisingId string and an
 * optOutAdTracking flag, into an immutable value. As in the other response types, Parser has a
 * tree entry point and a streaming entry point, each traced and delegating to a parseInternal that
 * fills a Builder. The flag is a primitive boolean, so it defaults to false when absent, and a
 * JSON null for it is rejected by a JsonContractException. That exception is logged by the
 * per-field handler, so the flag stays false. For example, {"advertisingId": null,
 * "optOutAdTracking": true} gives an absent advertisingId and true.
 */
package com.amazon.urlvending;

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
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Java object representation of the Json GetSyeAssetsV3Ads object
 */
public class GetSyeAssetsV3Ads {
    /**
     * Absent when advertisingId is missing, null or failed to parse.
     */
    @Nonnull
    public final Optional<String> advertisingId;

    /**
     * As a primitive it cannot record absence: a missing or null flag reads as false, the same as
     * an explicit false.
     */
    public final boolean optOutAdTracking;

    private GetSyeAssetsV3Ads(Builder builder) {
        // Only advertisingId is wrapped; the boolean is copied as is.
        this.advertisingId = Optional.fromNullable(builder.advertisingId);
        this.optOutAdTracking = builder.optOutAdTracking;
    }

    @Override
    public boolean equals(Object another) {
        if (another == this) {
            return true;
        }
        if (!(another instanceof GetSyeAssetsV3Ads)) {
            return false;
        }
        GetSyeAssetsV3Ads that = (GetSyeAssetsV3Ads)another;
        // Objects.equal boxes the boolean, and Boolean equality gives the same answer as == on the
        // primitives.
        return Objects.equal(advertisingId, that.advertisingId) &&
                Objects.equal(optOutAdTracking, that.optOutAdTracking);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; the boolean is boxed before hashing.
        return Objects.hashCode(advertisingId, optOutAdTracking);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("advertisingId", advertisingId)
                .add("optOutAdTracking", optOutAdTracking)
                .toString();
    }

    /**
     * Builder class used to safely create a {@link GetSyeAssetsV3Ads}
     */
    public static class Builder {
        public String advertisingId;
        /**
         * Java's default of false is the value built when the field never arrives or its null
         * check throws.
         */
        public boolean optOutAdTracking;

        public GetSyeAssetsV3Ads build() {
            return new GetSyeAssetsV3Ads(this);
        }
    }

    /**
     * Parser class used to deserialize the json {@link String} into a {@link GetSyeAssetsV3Ads}
     */
    public static class Parser extends JacksonJsonParserBase<GetSyeAssetsV3Ads>{
        /**
         * The shared string parser instance, used for advertisingId on both parsing paths.
         */
        @Nonnull private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
       
        public Parser(@Nonnull final ObjectMapper objectMapper){
            super(objectMapper);
        }

        @Override
        @Nonnull
        public GetSyeAssetsV3Ads parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException{
            ServiceTypesProxy serviceTypesCounter = ServiceTypesProxy.getInstance();
            // The trace session is closed in finally, so it ends whether parseInternal returns or
            // throws.
            Object session = serviceTypesCounter.beginTrace("GetSyeAssetsV3Ads:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesCounter.endTrace(session);
            }
         }

        @Override
        @Nonnull
        public GetSyeAssetsV3Ads parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            ServiceTypesProxy serviceTypesCounter = ServiceTypesProxy.getInstance();
            // Same wrapping for the streaming path, under its own trace name.
            Object session = serviceTypesCounter.beginTrace("GetSyeAssetsV3Ads:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesCounter.endTrace(session);
            }
        }

        @Nonnull
        private GetSyeAssetsV3Ads parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Checks that the node is an object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetSyeAssetsV3Ads");
            final Builder mBuilder = new Builder();

            // Each field is handled on its own; names other than the two known ones are ignored.
            for (Iterator<String> fieldNames = jsonNode.fieldNames(); fieldNames.hasNext();) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonValue = jsonNode.get(fieldName);

                try{
                    switch (fieldName) {
                        case "advertisingId":
                            mBuilder.advertisingId = jsonValue.isNull() ? null : mStringParser.parse(jsonValue);
                            break;
                        case "optOutAdTracking":
                            // The null check comes before parsePrimitiveBoolean because a
                            // primitive cannot hold null. The JsonContractException thrown here is
                            // caught just below, so {"optOutAdTracking": null} logs an error and
                            // the flag stays false.
                            if (jsonValue.isNull()){
                                throw new JsonContractException("primitive field optOutAdTracking can't be null");
                            }
                            mBuilder.optOutAdTracking = SimpleParsers.parsePrimitiveBoolean(jsonValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // The catch covers one field only; the loop continues with the next name, and
                    // other exception types still propagate.
                    final String errorMessage = fieldName + " failed to parse when parsing GetSyeAssetsV3Ads so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMessage);
                }
            }

            // Always returns a value, even if no known field was read.
            return mBuilder.build();
        }

        @Nonnull
        private GetSyeAssetsV3Ads parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException{
            final Builder mBuilder = new Builder();

            // The parser must already sit on START_OBJECT; reading starts with the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            loop: while(true) {
                final JsonToken jsonToken = jsonParser.nextToken();
                // Either this check or the END_OBJECT case ends the loop.
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }

                switch (jsonToken) {
                    case FIELD_NAME:
                        final String fieldName = jsonParser.getCurrentName();
                        // Moves onto the field's value so the null check and the boolean and
                        // string parsers read the value token.
                        jsonParser.nextToken();
                        final JsonToken jsonValueToken = jsonParser.getCurrentToken();
                        try{
                            switch (fieldName) {
                                case "advertisingId":
                                    mBuilder.advertisingId = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                                    break;
                                case "optOutAdTracking":
                                // Same null guard on the streaming path. The parser already sits
                                // on the VALUE_NULL token and nothing more is consumed, so the
                                // loop's next nextToken moves on to the following field.
                                if (jsonValueToken == JsonToken.VALUE_NULL){
                                    throw new JsonContractException("primitive field optOutAdTracking can't be null");
                                }
                                // parsePrimitiveBoolean reads the current value token that the
                                // earlier nextToken positioned.
                                mBuilder.optOutAdTracking = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                                break;
                                default: {
                                    // Skips an unknown field's value, including any nested object
                                    // or array, so the loop stays aligned on field names.
                                    jsonParser.skipChildren();
                                    break;
                                }
                            }
                        } catch (JsonContractException e) {
                            final String errorMessage = fieldName + " failed to parse when parsing GetSyeAssetsV3Ads so we may drop this from the response (if field was required). Will try to continue parsing.";
                            ServiceTypesProxy.getInstance().exception(e, errorMessage);
                        }
                        break;
                    case END_OBJECT:
                        break loop;
                    default:
                        break;
                }
            }

            // If a field repeats in the stream, the last successfully parsed value is the one
            // built.
            return mBuilder.build();
        }
    }
}
