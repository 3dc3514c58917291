/*
 * Holds the partner metadata list returned for a partner-status request and builds it from JSON. A
 * caller either sets the public Builder field and calls build, or gives a Parser a Jackson tree
 * node or a streaming JsonParser. Both parse paths fill a fresh Builder, hand each list element to
 * PartnerMetadata.Parser through a ListParser, check partnerMetadata after the field loop, and
 * then build. The constructor rejects a null list, so every built instance carries a non-null
 * list, though that list may be empty.
 */
package com.amazon.rounders.partneraccountlinkingservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetPartnerStatusesWithMetadataResponse {
    public final ImmutableList<PartnerMetadata> partnerMetadata;

    private GetPartnerStatusesWithMetadataResponse(Builder builder) {
        // Guava's checkNotNull throws NullPointerException with this message when the builder's
        // list is unset or null, so build fails instead of producing a half-filled response.
        partnerMetadata = Preconditions.checkNotNull(builder.partnerMetadata, "Unexpected null field: partnerMetadata");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetPartnerStatusesWithMetadataResponse)) {
            return false;
        }
        final GetPartnerStatusesWithMetadataResponse that = (GetPartnerStatusesWithMetadataResponse)obj;
        // Equality is by list contents: ImmutableList compares entries one by one in order, so the
        // same entries in a different order are not equal.
        return Objects.equal(partnerMetadata, that.partnerMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(partnerMetadata);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("partnerMetadata", partnerMetadata)
                .toString();
    }

    /**
     * A builder to construct the response object.
     */
    public static class Builder {
        public ImmutableList<PartnerMetadata> partnerMetadata;

        /**
         * Each call creates a new response from the current field value, so a builder can be
         * reused after its list is replaced.
         */
        public GetPartnerStatusesWithMetadataResponse build() {
            return new GetPartnerStatusesWithMetadataResponse(this);
        }
    }

    /**
     * Parser for the response body.
     */
    public static class Parser extends JacksonJsonParserBase<GetPartnerStatusesWithMetadataResponse> {
        private final ListParser<PartnerMetadata> mPartnerMetadataListParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            // Created once per Parser and shared by both parse paths; list elements are parsed by
            // a PartnerMetadata.Parser that uses the same ObjectMapper.
            mPartnerMetadataListParser = ListParser.newParser(new PartnerMetadata.Parser(objectMapper));
        }

        @Override
        public @Nonnull
        GetPartnerStatusesWithMetadataResponse parse(final @Nonnull JsonNode jLeaf) throws IOException,
                JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // endTrace sits in finally so the trace is closed whether parseInternal returns or
            // throws.
            final Object trace = serviceTypes.beginTrace("GetPartnerStatusesWithMetadataResponse:ParseTree");
            try {
                return parseInternal(jLeaf);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        @Override
        public @Nonnull GetPartnerStatusesWithMetadataResponse parse(final @Nonnull JsonParser jParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypes.beginTrace("GetPartnerStatusesWithMetadataResponse:Parse");
            try {
                return parseInternal(jParser);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        private @Nonnull
        GetPartnerStatusesWithMetadataResponse parseInternal(final @Nonnull JsonNode jLeaf) throws IOException,
                JsonContractException {
            JsonParsingUtils.throwIfNotObject(jLeaf, "GetPartnerStatusesWithMetadataResponse");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jLeaf.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jField = jLeaf.get(fieldName);
                // A JsonContractException from one field is reported through ServiceTypesProxy and
                // swallowed, so the remaining fields are still read; the check after the loop then
                // looks at what was collected.
                try {
                    switch (fieldName) {
                        case "partnerMetadata":
                            // An explicit JSON null stores null, which the check after the loop
                            // treats like a missing field; any other field name falls through the
                            // switch and is ignored.
                            builder.partnerMetadata = jField.isNull() ? null
                                    : mPartnerMetadataListParser.parse(jField);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "GetPartnerStatusesWithMetadataResponse so we may drop this from the response (if field was" +
                            " required). Will try to continue parsing.");
                }
            }

            // Runs only after every field has been tried, so a missing, null or failed
            // partnerMetadata all reach this one check before build.
            JsonParsingUtils.checkNotNull(builder.partnerMetadata, this, "partnerMetadata");

            return builder.build();
        }

        private @Nonnull
        GetPartnerStatusesWithMetadataResponse parseInternal(final @Nonnull JsonParser jParser) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The streaming path needs the parser already positioned on the object's START_OBJECT
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jParser.getCurrentToken(), jParser);

            for (JsonToken jToken = jParser.nextToken(); JsonValidator.isInsideObject(jToken);
                 jToken = jParser.nextToken()) {
                if (jToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jParser.getCurrentName();
                jParser.nextToken();
                final JsonToken jField = jParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "partnerMetadata":
                            // The list parser reads from the current value token; if the field
                            // appears twice, the later list replaces the earlier one.
                            builder.partnerMetadata = jField == JsonToken.VALUE_NULL ? null
                                    : mPartnerMetadataListParser.parse(jParser);
                            break;
                        default:
                            // Unknown fields are stepped over: skipChildren passes a nested object
                            // or array whole and leaves a scalar alone, so the next nextToken
                            // reaches the following field.
                            jParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips the rest of the failed value when the parser is still on its opening
                    // token; then the error is reported and the loop continues.
                    jParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "GetPartnerStatusesWithMetadataResponse so we may drop this from the response (if field was" +
                            " required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.partnerMetadata, this, "partnerMetadata");

            return builder.build();
        }
    }
}
