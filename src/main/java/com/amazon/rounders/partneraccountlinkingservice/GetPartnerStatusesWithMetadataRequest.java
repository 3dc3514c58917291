/*
 * An immutable request carrying one required profileId string, plus a Parser that reads it from a
 * JsonNode tree or a streaming JsonParser. Each public parse method brackets a parseInternal call
 * with ServiceTypesProxy beginTrace and endTrace, running endTrace in a finally block.
 * parseInternal copies profileId into a Builder, ignores all other keys, and logs and continues
 * past a value that fails to parse. It then checks that profileId is present before build(). The
 * private constructor also applies Preconditions.checkNotNull, so no instance can exist with a
 * null profileId.
 */
package com.amazon.rounders.partneraccountlinkingservice;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetPartnerStatusesWithMetadataRequest {


    /**
     * Required field; equals, hashCode and toString all depend on this single value.
     */
    public final String profileId;

    private GetPartnerStatusesWithMetadataRequest(Builder builder) {
        // Throws NullPointerException naming the field if build() is called before profileId is
        // set.
        profileId = Preconditions.checkNotNull(builder.profileId, "Unexpected null field: profileId");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetPartnerStatusesWithMetadataRequest)) {
            return false;
        }
        final GetPartnerStatusesWithMetadataRequest other = (GetPartnerStatusesWithMetadataRequest) o;
        return Objects.equal(profileId, other.profileId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(profileId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("profileId", profileId)
                .toString();
    }

    public static class Builder  {
        /**
         * Stays null until assigned; only null is rejected later, so an empty string passes the
         * checks.
         */
        public String profileId;

        public GetPartnerStatusesWithMetadataRequest build() {
            return new GetPartnerStatusesWithMetadataRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetPartnerStatusesWithMetadataRequest> {
        /**
         * A shared singleton string parser, reused for every parse call.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public GetPartnerStatusesWithMetadataRequest parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("GetPartnerStatusesWithMetadataRequest:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.
                        endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public GetPartnerStatusesWithMetadataRequest parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("GetPartnerStatusesWithMetadataRequest:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.
                        endTrace(traceToken);
            }
        }

        @Nonnull
        private GetPartnerStatusesWithMetadataRequest parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Check jsonNode is an Object.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(jsonNode, "GetPartnerStatusesWithMetadataRequest");
            Builder builder = new Builder();

            JsonNode child;
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                child = jsonNode.get(fieldName);
                try {
                    switch(fieldName) {
                        case "profileId":
                            // For {"profileId": null} the field stays null and the check after the
                            // loop reports it; for {"profileId": "p1"} the string is parsed and
                            // stored.
                            builder.profileId = child.isNull() ? null  : mStringParser.parse(child);
                            break;
                        default :
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetPartnerStatusesWithMetadataRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after all keys are read, so an object with profileId missing, null or failed to
            // parse ends here with null.
            JsonParsingUtils.checkNotNull(builder.profileId, this, "profileId");

            return builder.build();

        }

        @Nonnull
        private GetPartnerStatusesWithMetadataRequest parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            GetPartnerStatusesWithMetadataRequest.Builder builder = new GetPartnerStatusesWithMetadataRequest.Builder();
            // The caller must already have advanced the parser to this object's START_OBJECT
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken jsonToken;
            // Reads tokens until JsonValidator reports the end of this object, passing over any
            // token that is not a field name.
            while (JsonValidator.isInsideObject(jsonToken = jsonParser.nextToken())) {
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                jsonParser.nextToken();
                jsonToken = jsonParser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "profileId":
                            // If profileId appears twice, the later value replaces the earlier
                            // one.
                            builder.profileId = (jsonToken == JsonToken.VALUE_NULL) ? null  : mStringParser.parse(jsonParser);
                            break;
                        default :
                            // Skipping an unknown value, including any nested object or array,
                            // keeps the next token on the next field name.
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetPartnerStatusesWithMetadataRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.profileId, this, "profileId");

            return builder.build();
        }

    }
}
