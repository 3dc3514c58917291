/*
 * Represents a request for title restrictions: the customer and client context inherited from
 * CustomerClientRequest plus a required list of asins. The nested Parser reads it from either a
 * JsonNode tree or a streaming JsonParser. Each public parse method wraps its parseInternal twin
 * in a trace. Both paths fill one Builder whose base-class fields (client, identityContext,
 * customerId, marketplaceId) sit beside asins. Fields that break the JSON contract are logged and
 * skipped. After the whole object is read, marketplaceId, client and asins are checked as
 * required, so build() only runs once those have values.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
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

public class GetTitleRestrictionsRequest extends CustomerClientRequest {
        /**
         * Never null on a built instance; the constructor rejects a null list. An empty list is
         * accepted.
         */
        public final ImmutableList<String> asins;

    private GetTitleRestrictionsRequest(@Nonnull Builder builder) {
        // The base constructor reads the inherited context fields from the same builder before
        // asins is checked.
        super(builder);
            // Guava's checkNotNull throws NullPointerException with this message, so building
            // directly from a Builder whose asins was never set fails here.
            asins = Preconditions.checkNotNull(builder.asins, "Unexpected null field: asins");

    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetTitleRestrictionsRequest)) {
            return false;
        }

        final GetTitleRestrictionsRequest other = (GetTitleRestrictionsRequest) obj;

        // Delegates the inherited fields to the base class's equals, then compares asins; hashCode
        // below mixes the base hash with asins the same way, so equal requests hash alike.
        return super.equals(obj)
                && Objects.equal(asins, other.asins)
        ;
    }

    @Override
    public int hashCode() {
            return Objects.hashCode(super.hashCode(), asins);
    }

    @Nonnull
    @Override
    public String toString() {
            // Only asins is printed; the inherited context fields do not appear in this output.
            return MoreObjects.toStringHelper(this)
                    .add("asins", asins)
                    .toString();
    }

    /**
     * Extends the base builder so the parser can set client, identityContext, customerId and
     * marketplaceId on the same object as asins.
     */
    public static class Builder extends CustomerClientRequest.Builder {
            public ImmutableList<String> asins;

        @Nonnull
        public GetTitleRestrictionsRequest build() {
                return new GetTitleRestrictionsRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetTitleRestrictionsRequest> {

        private final Client.Parser mClientParser;
        /**
         * The three string parsers below all hold the same shared StringParser.INSTANCE; they are
         * kept as separate fields, one per JSON key.
         */
        private final SimpleParsers.StringParser midentityContextParser;
        private final SimpleParsers.StringParser mlegacyCustomerIdParser;
        private final SimpleParsers.StringParser mmarketplaceIdParser;
        private final ListParser<String> masinListParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // Wraps the shared string parser so that each asins element is read as a string.
            masinListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
                mClientParser = new Client.Parser(mapper);
                midentityContextParser = SimpleParsers.StringParser.INSTANCE;
                mlegacyCustomerIdParser = SimpleParsers.StringParser.INSTANCE;
                mmarketplaceIdParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public GetTitleRestrictionsRequest parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final com.amazon.avod.servicetypes.ServiceTypesProxy atvTrace = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            Object token = atvTrace.beginTrace("GetTitleRestrictionsRequest:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                atvTrace.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public GetTitleRestrictionsRequest parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final com.amazon.avod.servicetypes.ServiceTypesProxy atvTrace = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            Object token = atvTrace.beginTrace("GetTitleRestrictionsRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                atvTrace.endTrace(token);
            }
        }

        @Nonnull
        private GetTitleRestrictionsRequest parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {

            JsonParsingUtils.throwIfNotObject(tree, "GetTitleRestrictionsRequest");

            final Builder builder = new Builder();

            Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode child = tree.get(fieldName);
                try {

                    switch (fieldName) {

                        case ("client"): {
                            builder.client = child.isNull() ? null : mClientParser.parse(child);
                            break;
                        }

                        case ("identityContext"): {
                            builder.identityContext = child.isNull() ? null : midentityContextParser.parse(child);
                            break;
                        }

                        case ("customerId"): {
                            // The JSON key "customerId" is read by mlegacyCustomerIdParser and
                            // lands in builder.customerId.
                            builder.customerId = child.isNull() ? null : mlegacyCustomerIdParser.parse(child);
                            break;
                        }

                        case ("marketplaceId"): {
                            builder.marketplaceId = child.isNull() ? null : mmarketplaceIdParser.parse(child);
                            break;
                        }

                        case ("asins"): {
                            // JSON null leaves asins null, which the required-field check after
                            // the loop then rejects.
                            builder.asins = child.isNull() ? null : masinListParser.parse(child);
                            break;
                        }

                        default: {
                            // unknown fields are ignored
                        }
                    }

                } catch (JsonContractException exception) {
                    // A field that breaks the contract is logged and skipped; if it is required it
                    // stays null and fails the check below instead of here.
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(
                            exception,
                            fieldName + " failed to parse when parsing GetTitleRestrictionsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");


                }
            }

            // validate required fields
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            // These checks run only after every field has been read, so a required field that was
            // missing, JSON null, or logged as failed all reach this point as null. For example,
            // {"client": {...}, "marketplaceId": "m"} with no asins key gets past marketplaceId
            // and client but fails on asins.
            JsonParsingUtils.checkNotNull(builder.client, this, "client");
            JsonParsingUtils.checkNotNull(builder.asins, this, "asins");
            return builder.build();
        }

        @Nonnull
        private GetTitleRestrictionsRequest parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The caller must have positioned the stream on the object's opening token; reading
            // starts with the next token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {

                JsonToken token = parser.nextToken();

                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    String keyName = parser.getCurrentName();

                    // Steps onto the value so the sub-parsers see it as the current token.
                    parser.nextToken();

                    JsonToken value = parser.getCurrentToken();

                    try {
                        switch (keyName) {

                            case ("client"): {
                                builder.client = value == JsonToken.VALUE_NULL ? null : mClientParser.parse(parser);
                                break;
                            }

                            case ("identityContext"): {
                                builder.identityContext = value == JsonToken.VALUE_NULL ? null : midentityContextParser.parse(parser);
                                break;
                            }

                            case ("customerId"): {
                                builder.customerId = value == JsonToken.VALUE_NULL ? null : mlegacyCustomerIdParser.parse(parser);
                                break;
                            }

                            case ("marketplaceId"): {
                                builder.marketplaceId = value == JsonToken.VALUE_NULL ? null : mmarketplaceIdParser.parse(parser);
                                break;
                            }

                            case ("asins"): {
                                builder.asins = value == JsonToken.VALUE_NULL ? null : masinListParser.parse(parser);
                                break;
                            }

                            default: {
                                // unknown fields are skipped
                                parser.skipChildren();
                                break;
                            }
                        }
                    } catch (JsonContractException exception) {
                        // Only contract exceptions are caught here; IOException and
                        // JsonParseException from the stream still propagate.
                        com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(
                                exception,
                                keyName + " failed to parse when parsing GetTitleRestrictionsRequest so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }
            // validate required fields
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            // These required checks mirror the tree path above, so both input forms accept and
            // reject the same objects.
            JsonParsingUtils.checkNotNull(builder.client, this, "client");
            JsonParsingUtils.checkNotNull(builder.asins, this, "asins");
            return builder.build();
        }
    }
}
