/*
 * Represents a request to link an account with an authorization code and builds it from JSON. The
 * request carries the code, a partner id and a redirect URI, all required strings. Each Parser
 * path fills a fresh Builder field by field with one shared string parser, reports and skips any
 * field that fails, and checks all three fields after the loop before building. The constructor
 * also rejects null for each field, so no instance is built with a missing value, whether it comes
 * from parsing or from a caller filling the Builder directly.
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

/**
 * Object properties:
 *   authorizationCode: [mandatory]
 *   partnerId: [mandatory]
 *   redirectUri: [mandatory]
 */
public class LinkAccountWithAuthorizationCodeEdgeRequest {
    public final String authorizationCode;

    public final String partnerId;

    public final String redirectUri;

    private LinkAccountWithAuthorizationCodeEdgeRequest(Builder builder) {
        // The checks run in field order, so when several fields are null the NullPointerException
        // names authorizationCode first, then partnerId.
        authorizationCode = Preconditions.checkNotNull(
                builder.authorizationCode, "Unexpected null field: authorizationCode");
        partnerId = Preconditions.checkNotNull(
                builder.partnerId, "Unexpected null field: partnerId");
        redirectUri = Preconditions.checkNotNull(
                builder.redirectUri, "Unexpected null field: redirectUri");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkAccountWithAuthorizationCodeEdgeRequest)) {
            return false;
        }
        final LinkAccountWithAuthorizationCodeEdgeRequest that = (LinkAccountWithAuthorizationCodeEdgeRequest)obj;
        // All three strings must match. hashCode below hashes the same three fields, so equal
        // requests get equal hash codes.
        return Objects.equal(authorizationCode, that.authorizationCode) &&
               Objects.equal(partnerId, that.partnerId) && 
               Objects.equal(redirectUri, that.redirectUri);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                authorizationCode, partnerId, redirectUri);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("authorizationCode", authorizationCode)
                .add("partnerId", partnerId)
                .add("redirectUri", redirectUri)
                .toString();
    }

    /**
     * A builder to construct the request object.
     */
    public static class Builder {
        /**
         * Builder fields are public and start null; build throws NullPointerException unless all
         * three hold non-null strings.
         */
        public String authorizationCode;
        public String partnerId;
        public String redirectUri;

        /**
         * Reusable: each call copies the current field values into a new request.
         */
        public LinkAccountWithAuthorizationCodeEdgeRequest build() {
            return new LinkAccountWithAuthorizationCodeEdgeRequest(this);
        }
    }

    /**
     * Parser for the request body.
     */
    public static class Parser extends JacksonJsonParserBase<LinkAccountWithAuthorizationCodeEdgeRequest> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        public @Nonnull LinkAccountWithAuthorizationCodeEdgeRequest parse(final @Nonnull JsonNode jLeaf) throws IOException,
                JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even if parseInternal throws.
            final Object trace = serviceTypes.beginTrace("LinkAccountWithAuthorizationCodeEdgeRequest:ParseTree");
            try {
                return parseInternal(jLeaf);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        @Override
        public @Nonnull LinkAccountWithAuthorizationCodeEdgeRequest parse(final @Nonnull JsonParser jParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypes.beginTrace("LinkAccountWithAuthorizationCodeEdgeRequest:Parse");
            try {
                return parseInternal(jParser);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        private @Nonnull LinkAccountWithAuthorizationCodeEdgeRequest parseInternal(final @Nonnull JsonNode jLeaf)
                throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jLeaf, "LinkAccountWithAuthorizationCodeEdgeRequest");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jLeaf.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jField = jLeaf.get(fieldName);
                try {
                    // Names are matched exactly and case-sensitively by String equals; in the tree
                    // path any other name, such as "PartnerId", is ignored.
                    switch (fieldName) {
                    case "authorizationCode":
                        // An explicit null clears the field, so {"partnerId": null} ends the same
                        // way as leaving partnerId out.
                        builder.authorizationCode = jField.isNull() ? null :
                                mStringParser.parse(jField);
                        break;
                    case "partnerId":
                        builder.partnerId = jField.isNull() ? null :
                                mStringParser.parse(jField);
                        break;
                    case "redirectUri":
                        builder.redirectUri = jField.isNull() ? null :
                                mStringParser.parse(jField);
                        break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "LinkAccountWithAuthorizationCodeEdgeRequest so we may drop this from the response (if " +
                            "field was required). Will try to continue parsing.");
                }
            }

            // These checks run only after every field has been seen, so the field order in the
            // JSON does not matter; they follow the same order as the constructor's checks.
            JsonParsingUtils.checkNotNull(builder.authorizationCode, this, "authorizationCode");
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            JsonParsingUtils.checkNotNull(builder.redirectUri, this, "redirectUri");

            return builder.build();
        }

        private @Nonnull LinkAccountWithAuthorizationCodeEdgeRequest parseInternal(final @Nonnull JsonParser jParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already be positioned on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jParser.getCurrentToken(), jParser);

            // Reads token by token for as long as JsonValidator.isInsideObject accepts the current
            // token.
            for (JsonToken jToken = jParser.nextToken(); JsonValidator.isInsideObject(jToken);
                    jToken = jParser.nextToken()) {
                // Only FIELD_NAME tokens start a field; any other token is passed over.
                if (jToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jParser.getCurrentName();
                // Advances from the field name to its value so the parsers below start on the
                // value.
                jParser.nextToken();
                final JsonToken jField = jParser.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "authorizationCode":
                        // If a field appears twice, the later value replaces the earlier one in
                        // the builder.
                        builder.authorizationCode = jField == JsonToken.VALUE_NULL ? null :
                                mStringParser.parse(jParser);
                        break;
                    case "partnerId":
                        builder.partnerId = jField == JsonToken.VALUE_NULL ? null :
                                mStringParser.parse(jParser);
                        break;
                    case "redirectUri":
                        builder.redirectUri = jField == JsonToken.VALUE_NULL ? null :
                                mStringParser.parse(jParser);
                        break;
                    default:
                        // Unknown fields are skipped whole, so nested objects or arrays under them
                        // are not read as fields of this request.
                        jParser.skipChildren();
                        break;
                    }
                } catch (final JsonContractException e) {
                    // Skips the rest of the failed value when the parser is still on its opening
                    // token, then reports the error and continues the loop.
                    jParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "LinkAccountWithAuthorizationCodeEdgeRequest so we may drop this from the response (if " +
                            "field was required). Will try to continue parsing.");
                }
            }

            // These mirror the tree path's required-field checks and run only after the whole
            // object has been read.
            JsonParsingUtils.checkNotNull(builder.authorizationCode, this, "authorizationCode");
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            JsonParsingUtils.checkNotNull(builder.redirectUri, this, "redirectUri");

            return builder.build();
        }
    }
}
