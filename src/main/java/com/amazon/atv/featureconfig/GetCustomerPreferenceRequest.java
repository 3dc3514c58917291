/*
 * Represents a request for the values of several preference keys for one client and feature, with
 * an optional Scope, and builds it from JSON. Four fields are required and scope is optional. The
 * constructor enforces this with Preconditions, and both parseInternal methods call
 * JsonParsingUtils.checkNotNull on the same four fields after reading the object. Parser has a
 * tree-node entry and a streaming entry, each traced through ServiceTypesProxy. Both fill a
 * Builder field by field, report per-field contract failures and continue, then run the
 * required-field checks and build(). A bad value in a required field therefore reaches those
 * checks as null, while a bad scope just leaves scope absent.
 */
package com.amazon.atv.featureconfig;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Request for the preferences of a list of preference keys, for a client, a feature and an
 * optional scope.
 */
public class GetCustomerPreferenceRequest {
    /**
     * Request identifier.
     */
    public final String requestId;

    /**
     * Identifier of the calling client.
     */
    public final String clientId;

    /**
     * Optional scope of the preferences.
     */
    public final Optional<Scope> scope;

    /**
     * List of preference keys to be queried.
     */
    public final ImmutableList<String> preferenceKeyList;

    /**
     * The feature to be queried.
     */
    public final String featureName;

    /**
     * Required fields are checked in declaration order; the first null among requestId, clientId,
     * preferenceKeyList and featureName throws NullPointerException naming that field, and no
     * instance is created.
     */
    private GetCustomerPreferenceRequest(final Builder builder) {
        requestId = Preconditions.checkNotNull(builder.requestId, "Unexpected null field: requestId");
        clientId = Preconditions.checkNotNull(builder.clientId, "Unexpected null field: clientId");
        // Only scope may be missing; null becomes Optional.absent().
        scope = Optional.fromNullable(builder.scope);
        preferenceKeyList = Preconditions.checkNotNull(builder.preferenceKeyList, "Unexpected null field: preferenceKeyList");
        featureName = Preconditions.checkNotNull(builder.featureName, "Unexpected null field: featureName");

    }

    /**
     * Compares all five fields, scope included, so two requests that differ only in whether scope
     * is present are not equal.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (o == this) { return true; }
        if (! (o instanceof GetCustomerPreferenceRequest)) { return false; }
        final GetCustomerPreferenceRequest that = (GetCustomerPreferenceRequest) o;
        return Objects.equal(requestId, that.requestId)
                && Objects.equal(clientId, that.clientId)
                && Objects.equal(scope, that.scope)
                && Objects.equal(preferenceKeyList, that.preferenceKeyList)
                && Objects.equal(featureName, that.featureName);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares.
        return Objects.hashCode(requestId, clientId, scope, preferenceKeyList, featureName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("clientId", clientId)
                .add("scope", scope)
                .add("preferenceKeyList", preferenceKeyList)
                .add("featureName", featureName)
                .toString();
    }

    /**
     * Fields go unchecked until build(); calling build() while any required field is null throws
     * from the constructor.
     */
    public static class Builder {
        public String clientId;
        public Scope scope;
        public ImmutableList<String> preferenceKeyList;
        public String featureName;
        public String requestId;

        public GetCustomerPreferenceRequest build() {
            return new GetCustomerPreferenceRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetCustomerPreferenceRequest> {
        /**
         * Maps a JSON value to a Scope constant through EnumParser.
         */
        private final EnumParser<Scope> mScopeParser = EnumParser.newParser(Scope.class);

        /**
         * Reads a JSON array into an ImmutableList, parsing each element with the shared
         * StringParser.
         */
        private final ListParser<String> mpreferenceKeyListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);

        /**
         * The three string fields share the single StringParser INSTANCE.
         */
        private final SimpleParsers.StringParser mrequestIdParser = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mclientIdParser = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mfeatureNameParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * @param mapper - The object mapper used for parsing.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }


        /**
         * The trace is ended in finally, so it closes even when parsing throws.
         */
        @Override
        @Nonnull
        public GetCustomerPreferenceRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object psTraceTotal = proxy.beginTrace("GetCustomerPreferenceRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(psTraceTotal);
            }
        }

        @Override
        @Nonnull
        public GetCustomerPreferenceRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object psTraceTotal = proxy.beginTrace("GetCustomerPreferenceRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(psTraceTotal);
            }
        }

        @Nonnull
        private GetCustomerPreferenceRequest parseInternal(@Nonnull final JsonNode node) throws IOException,  JsonContractException {
            // Checked first, so the field loop below only runs over an object node.
            JsonParsingUtils.throwIfNotObject(node, "GetCustomerPreferenceRequest");
            final Builder builder = new Builder();
            final Iterator<String> fieldIterator = node.fieldNames();
            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {

                        case "requestId":
                            builder.requestId = fieldValue.isNull() ? null : mrequestIdParser.parse(fieldValue); 
                            break;

                        case "clientId":
                            builder.clientId = fieldValue.isNull() ? null : mclientIdParser.parse(fieldValue); 
                            break;

                        case "scope":
                            // A JSON null leaves scope null, which becomes absent in the built
                            // request.
                            builder.scope = fieldValue.isNull() ? null : mScopeParser.parse(fieldValue); 
                            break;

                        case "preferenceKeyList":
                            // A null preferenceKeyList is recorded here and caught by the
                            // required-field check after the loop.
                            builder.preferenceKeyList = fieldValue.isNull() ? null : mpreferenceKeyListParser.parse(fieldValue); 
                            break;

                        case "featureName":
                            builder.featureName = fieldValue.isNull() ? null : mfeatureNameParser.parse(fieldValue); 
                            break;

                        default:
                            break;
                    }
                } catch (JsonContractException exception) {
                    // The failure is reported and swallowed, leaving the field null; for a
                    // required field, that null then fails the checks below.
                    ServiceTypesProxy.getInstance().exception(exception, fieldName 
                            + " failed to parse when parsing GetCustomerPreferenceRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after the loop so fields may arrive in any order. Example:
            // {"requestId":"r","clientId":"c","featureName":"f"} sets three fields but leaves
            // preferenceKeyList null, which the third check flags; scope is not checked because it
            // is optional.
            JsonParsingUtils.checkNotNull(builder.requestId, this, "requestId");
            JsonParsingUtils.checkNotNull(builder.clientId, this, "clientId");
            JsonParsingUtils.checkNotNull(builder.preferenceKeyList, this, "preferenceKeyList");
            JsonParsingUtils.checkNotNull(builder.featureName, this, "featureName");
            return builder.build();
        }

        @Nonnull
        private GetCustomerPreferenceRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the field name onto its value, so the null test and the parsers read
                // the value.
                parser.nextToken();
                final JsonToken fieldValue = parser.getCurrentToken();
                try {
                    switch (fieldName) {

                        case "requestId":
                            builder.requestId = fieldValue == JsonToken.VALUE_NULL ? null : mrequestIdParser.parse(parser); 
                            break;

                        case "clientId":
                            builder.clientId = fieldValue == JsonToken.VALUE_NULL ? null : mclientIdParser.parse(parser); 
                            break;

                        case "scope":
                            // If a field repeats in the stream, the later value overwrites the
                            // earlier one.
                            builder.scope = fieldValue == JsonToken.VALUE_NULL ? null : mScopeParser.parse(parser); 
                            break;

                        case "preferenceKeyList":
                            builder.preferenceKeyList = fieldValue == JsonToken.VALUE_NULL ? null : mpreferenceKeyListParser.parse(parser); 
                            break;

                        case "featureName":
                            builder.featureName = fieldValue == JsonToken.VALUE_NULL ? null : mfeatureNameParser.parse(parser); 
                            break;

                        default:
                            // skipChildren consumes the nested content of unknown fields, so inner
                            // field names are not read as this object's fields.
                            parser.skipChildren();
                    }
                } catch (JsonContractException exception) {
                    ServiceTypesProxy.getInstance().exception(exception, fieldName 
                            + " failed to parse when parsing GetCustomerPreferenceRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The same required checks as the tree path, so both entry points reject the same
            // missing fields.
            JsonParsingUtils.checkNotNull(builder.requestId, this, "requestId");
            JsonParsingUtils.checkNotNull(builder.clientId, this, "clientId");
            JsonParsingUtils.checkNotNull(builder.preferenceKeyList, this, "preferenceKeyList");
            JsonParsingUtils.checkNotNull(builder.featureName, this, "featureName");
            return builder.build();
        }

    }

}
