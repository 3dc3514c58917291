/*
 * Holds the one required account-linking status returned by a call and builds it from JSON, either
 * from an already parsed JsonNode tree or from a streaming JsonParser. Both Parser paths fill a
 * mutable Builder, report and skip any field whose value fails to parse, and require status to be
 * set before build(). The private constructor then enforces the same rule with Guava
 * Preconditions. Each public parse runs its worker inside a ServiceTypesProxy trace that is closed
 * in finally. equals, hashCode and toString all depend on status alone.
 */
package com.amazon.rounders.partneraccountlinkingservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

/** This class is a POJO that represents the data fields of the GetAccountLinkingStatusResponse */
public class GetAccountLinkingStatusResponse {

    /**
     * Never null once built, because the constructor rejects null.
     */
    public final AccountLinkingStatus status;

    private GetAccountLinkingStatusResponse(@Nonnull final GetAccountLinkingStatusResponse.Builder builder) {
        // Only Builder.build() calls this. A null status throws NullPointerException carrying this
        // message.
        status = Preconditions.checkNotNull(builder.status, "Unexpected null field: status");
    }

    public static class Parser extends JacksonJsonParserBase<GetAccountLinkingStatusResponse> {

        /**
         * Created once per Parser and reused to map each JSON value to an AccountLinkingStatus
         * constant.
         */
        private final EnumParser<AccountLinkingStatus> mAccountLinkingStatusParser = EnumParser.newParser(AccountLinkingStatus.class);

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Tree-based entry point. The ParseTree trace is closed in finally even if parseInternal
         * throws.
         */
        @Nonnull
        @Override
        public GetAccountLinkingStatusResponse parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetAccountLinkingStatusResponse:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public GetAccountLinkingStatusResponse parse(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException,
        JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetAccountLinkingStatusResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetAccountLinkingStatusResponse parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that isn't a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "GetAccountLinkingStatusResponse");
            final GetAccountLinkingStatusResponse.Builder builder = new GetAccountLinkingStatusResponse.Builder();
            Iterator<String> iterator = root.fieldNames();

            JsonNode inner;
            String fieldName;
            while (iterator.hasNext()) {
                fieldName = iterator.next();
                inner = root.get(fieldName);

                try {
                    // Matching first on hash code and then on equals is how this switch finds a
                    // field name. The equals test keeps a different name with the same hash from
                    // being read as status.
                    switch (fieldName.hashCode()) {
                        case -892481550:
                            if (fieldName.equals("status")) {
                                // JSON null stores null without calling the enum parser. Then, for
                                // {"status":null} just as for {}, the check after the loop sees no
                                // status.
                                builder.status = inner.isNull() ? null : mAccountLinkingStatusParser.parse(inner);
                                break;
                            }
                    }
                } catch (JsonContractException e) {
                    // The error is reported and parsing continues with the next field. status
                    // keeps its earlier value, normally null.
                    ServiceTypesProxy.getInstance()
                    .exception(e, fieldName + " failed to parse when parsing " +
                    "GetAccountLinkingStatusResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after the loop, so a status that is absent, null or failed to parse is caught
            // here, before build().
            JsonParsingUtils.checkNotNull(builder.status, this, "status");
            return builder.build();
        }

        /** Builds the object directly from the given JsonParser. */
        @Nonnull
        private GetAccountLinkingStatusResponse parseInternal(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException,
        JsonContractException {
            final GetAccountLinkingStatusResponse.Builder builder = new GetAccountLinkingStatusResponse.Builder();

            // The caller must leave the parser on START_OBJECT. The loop then runs until
            // isInsideObject reports the object's end.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                } else {
                    boolean parsed = false;
                    final String currentField = parser.getCurrentName();

                    // Advances from the name to its value, so both the enum parser and
                    // skipChildren start at the value token.
                    parser.nextToken();
                    final JsonToken value = parser.getCurrentToken();

                    try {
                        // There is no break after the status case, so control always reaches
                        // default, where the parsed flag decides whether the value must be
                        // skipped.
                        switch (currentField.hashCode()) {
                            case -892481550:
                                if (currentField.equals("status")) {
                                    builder.status = (value == JsonToken.VALUE_NULL) ? null : mAccountLinkingStatusParser.parse(parser);
                                    parsed = true;
                                }
                            default:
                                if (!parsed) {
                                    // Consumes a nested object or array under an unknown name, so
                                    // its inner field names aren't taken as top-level fields. For
                                    // a scalar value the parser stays put.
                                    parser.skipChildren();
                                }
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance()
                        .exception(e, currentField + " failed to parse when parsing " +
                        "GetAccountLinkingStatusResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                        continue;
                    }
                }
            }
            // Same required check as in the tree path.
            JsonParsingUtils.checkNotNull(builder.status, this, "status");
            return builder.build();
        }
    }

    /**
     * Mutable holder filled by the parsers. It isn't validated until build().
     */
    public static class Builder {

        public AccountLinkingStatus status;

        /** Creates an instance of GetAccountLinkingStatusResponse that contains all of the provided data. */
        public GetAccountLinkingStatusResponse build() {
            // Each call creates a new instance from the builder's current status, so a builder can
            // be reused.
            return new GetAccountLinkingStatusResponse(this);
        }

    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAccountLinkingStatusResponse)) {
            return false;
        }

        final GetAccountLinkingStatusResponse other = (GetAccountLinkingStatusResponse) obj;
        // Null-safe comparison of status through Guava. It is the only field compared.
        return Objects.equal(status, other.status);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(status);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("status", status).toString();
    }

}
