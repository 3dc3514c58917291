/*
 * Holds an immutable HTTP action description: seven required values (id, method, timeoutMs, url,
 * responseBodyLimitKB, actionType, includeResponseBody) and two optional strings, cdnName and
 * payload. Callers set the public Builder fields and call build. The private constructor rejects
 * any null required field and wraps the optional ones in Guava Optional. The nested Parser reads
 * either a Jackson tree node or a streaming parser into a Builder, field by field. A per-field
 * JsonContractException is reported and skipped, then every required field is checked before
 * build.
 */
package com.amazon.pvsonaractionservice;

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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class HttpAction {

    public final String id;
    public final httpMethods method;
    /**
     * Nothing here checks a range, so a zero or negative timeoutMs or responseBodyLimitKB is
     * stored as given.
     */
    public final Integer timeoutMs;
    /**
     * cdnName and payload are never null themselves; they are absent when the builder held null
     * and otherwise hold the string.
     */
    public final Optional<String> cdnName;
    public final String url;
    public final Long responseBodyLimitKB;
    public final Optional<String> payload;
    public final actionType actionType;
    public final Boolean includeResponseBody;

    /**
     * Required fields are checked in declaration order, so when several are missing the
     * NullPointerException names the first: a builder lacking both url and method reports method.
     */
    private HttpAction(@Nonnull final Builder builder) {
        id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        method = Preconditions.checkNotNull(builder.method, "Unexpected null field: method");
        timeoutMs = Preconditions.checkNotNull(builder.timeoutMs, "Unexpected null field: timeoutMs");
        cdnName = Optional.fromNullable(builder.cdnName);
        url = Preconditions.checkNotNull(builder.url, "Unexpected null field: url");
        responseBodyLimitKB = Preconditions.checkNotNull(builder.responseBodyLimitKB, "Unexpected null field: responseBodyLimitKB");
        payload = Optional.fromNullable(builder.payload);
        actionType = Preconditions.checkNotNull(builder.actionType, "Unexpected null field: actionType");
        includeResponseBody = Preconditions.checkNotNull(builder.includeResponseBody, "Unexpected null field: includeResponseBody");
    }

    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        if(obj instanceof HttpAction) {
            final HttpAction that = (HttpAction)obj;
            // All nine fields take part. Two Optional values are equal when both are absent or
            // both hold equal strings. hashCode uses the same nine fields, so equal actions share
            // a hash.
            return Objects.equal(this.id, that.id)
                && Objects.equal(this.method, that.method)
                && Objects.equal(this.timeoutMs, that.timeoutMs)
                && Objects.equal(this.cdnName, that.cdnName)
                && Objects.equal(this.url, that.url)
                && Objects.equal(this.responseBodyLimitKB, that.responseBodyLimitKB)
                && Objects.equal(this.payload, that.payload)
                && Objects.equal(this.actionType, that.actionType)
                && Objects.equal(this.includeResponseBody, that.includeResponseBody);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id, method, timeoutMs, cdnName, url, responseBodyLimitKB, payload, actionType, includeResponseBody);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("method", method)
                .add("timeoutMs", timeoutMs)
                .add("cdnName", cdnName)
                .add("url", url)
                .add("responseBodyLimitKB", responseBodyLimitKB)
                .add("payload", payload)
                .add("actionType", actionType)
                .add("includeResponseBody", includeResponseBody)
                .toString();
    }

    /**
     * The fields carry no checks of their own. cdnName and payload stay plain nullable strings
     * here and become Optional only inside build, which throws NullPointerException while any
     * required field is null.
     */
    public static class Builder {
        public String id;
        public httpMethods method;
        public Integer timeoutMs;
        public String cdnName;
        public String url;
        public Long responseBodyLimitKB;
        public String payload;
        public actionType actionType;
        public Boolean includeResponseBody;

        public Builder() {
        }

        @Nonnull
        public HttpAction build() {
            return new HttpAction(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<HttpAction> {

        /**
         * The two enum parsers are created per Parser for the httpMethods and actionType types,
         * while the simple parsers are shared singletons. The one string parser serves id,
         * cdnName, url and payload.
         */
        private final EnumParser<httpMethods> mhttpMethodsParser;
        private final SimpleParsers.IntegerParser mintegerParser;
        private final SimpleParsers.BooleanParser mbooleanParser;
        private final SimpleParsers.StringParser mstringParser;
        private final SimpleParsers.LongParser mHttpActionResponseBodyLimitKBLongParser;
        private final EnumParser<actionType> mactionTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mhttpMethodsParser = EnumParser.newParser(httpMethods.class);
            mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mstringParser = SimpleParsers.StringParser.INSTANCE;
            mHttpActionResponseBodyLimitKBLongParser = SimpleParsers.LongParser.INSTANCE;
            mactionTypeParser = EnumParser.newParser(actionType.class);
        }

        @Override
        @Nonnull
        public HttpAction parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The tree overload traces under HttpAction:ParseTree and the streaming one under
            // HttpAction:Parse. The finally block ends the trace even when parseInternal throws.
            final Object httpAction___ParseTree = serviceTypesProxy.beginTrace("HttpAction:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(httpAction___ParseTree);
            }
        }

        @Override
        @Nonnull
        public HttpAction parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object httpAction___Parse = serviceTypesProxy.beginTrace("HttpAction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(httpAction___Parse);
            }
        }

        @Nonnull
        private HttpAction parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Confirms the node is an object before its field names are iterated.
            JsonParsingUtils.throwIfNotObject(node, "HttpAction");
             Builder builder = new Builder();
            
            // Parse all fields in JSON object
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                JsonNode fieldValue = node.get(fieldName);
                try {
                    // Keys not listed fall out of the switch and are ignored; since the tree is
                    // already built, nothing needs skipping.
                    switch (fieldName) {
                        case "id": {
                            // An explicit JSON null stores null without calling a parser. For
                            // cdnName and payload this later becomes an absent Optional; for the
                            // required fields it reaches the checks below as null.
                            builder.id = fieldValue.isNull() ? null : mstringParser.parse(fieldValue);
                            break;
                        }
                        case "method": {
                            builder.method = fieldValue.isNull() ? null : mhttpMethodsParser.parse(fieldValue);
                            break;
                        }
                        case "timeoutMs": {
                            builder.timeoutMs = fieldValue.isNull() ? null : mintegerParser.parse(fieldValue);
                            break;
                        }
                        case "cdnName": {
                            builder.cdnName = fieldValue.isNull() ? null : mstringParser.parse(fieldValue);
                            break;
                        }
                        case "url": {
                            builder.url = fieldValue.isNull() ? null : mstringParser.parse(fieldValue);
                            break;
                        }
                        case "responseBodyLimitKB": {
                            builder.responseBodyLimitKB = fieldValue.isNull() ? null : mHttpActionResponseBodyLimitKBLongParser.parse(fieldValue);
                            break;
                        }
                        case "payload": {
                            builder.payload = fieldValue.isNull() ? null : mstringParser.parse(fieldValue);
                            break;
                        }
                        case "actionType": {
                            builder.actionType = fieldValue.isNull() ? null : mactionTypeParser.parse(fieldValue);
                            break;
                        }
                        case "includeResponseBody": {
                            builder.includeResponseBody = fieldValue.isNull() ? null : mbooleanParser.parse(fieldValue);
                            break;
                        }
                    }
                } catch (final JsonContractException jsonContractException) {
                    // The failing field is reported and left at its previous value, normally null,
                    // and parsing continues with the next key.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    final String msg = fieldName + " failed to parse when parsing HttpAction so we may drop this from the response (if field was required). Will try to continue parsing.";
                    serviceTypesProxy.exception(jsonContractException, msg);
                }
            }
            
            // Only the seven required fields are checked; cdnName and payload may still be null.
            // For example, an object with every key but "timeoutMs": null passes the id and method
            // checks and reaches the timeoutMs check with null.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.method, this, "method");
            JsonParsingUtils.checkNotNull(builder.timeoutMs, this, "timeoutMs");
            JsonParsingUtils.checkNotNull(builder.url, this, "url");
            JsonParsingUtils.checkNotNull(builder.responseBodyLimitKB, this, "responseBodyLimitKB");
            JsonParsingUtils.checkNotNull(builder.actionType, this, "actionType");
            JsonParsingUtils.checkNotNull(builder.includeResponseBody, this, "includeResponseBody");

            return builder.build();
        }

        @Nonnull
        private HttpAction parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
             Builder builder = new Builder();
            
            JsonToken token;
            // The parser must already be positioned on this object's START_OBJECT; this overload
            // does not advance onto it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only field-name tokens start an entry; any other token the loop meets is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String currentName = parser.getCurrentName();
                parser.nextToken(); // Advancing token to field value
                // currentToken is now the value token, so the null tests below look at the value,
                // not at the name.
                JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (currentName) {
                        case "id": {
                            // The loop's next nextToken moves past a parsed scalar. If a key
                            // repeats, the later value overwrites the earlier one.
                            builder.id = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                            break;
                        }
                        case "method": {
                            builder.method = currentToken == JsonToken.VALUE_NULL ? null : mhttpMethodsParser.parse(parser);
                            break;
                        }
                        case "timeoutMs": {
                            builder.timeoutMs = currentToken == JsonToken.VALUE_NULL ? null : mintegerParser.parse(parser);
                            break;
                        }
                        case "cdnName": {
                            builder.cdnName = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                            break;
                        }
                        case "url": {
                            builder.url = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                            break;
                        }
                        case "responseBodyLimitKB": {
                            builder.responseBodyLimitKB = currentToken == JsonToken.VALUE_NULL ? null : mHttpActionResponseBodyLimitKBLongParser.parse(parser);
                            break;
                        }
                        case "payload": {
                            builder.payload = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                            break;
                        }
                        case "actionType": {
                            builder.actionType = currentToken == JsonToken.VALUE_NULL ? null : mactionTypeParser.parse(parser);
                            break;
                        }
                        case "includeResponseBody": {
                            builder.includeResponseBody = currentToken == JsonToken.VALUE_NULL ? null : mbooleanParser.parse(parser);
                            break;
                        }
                        // Unknown keys must be consumed. For {"id":"a","extra":{"id":null}},
                        // skipChildren jumps over the nested object, so id stays "a" instead of
                        // being overwritten by the inner key.
                        default: parser.skipChildren(); break;
                    }
                } catch (final JsonContractException jsonContractException) {
                    // If the failing value opens an object or array, skipChildren moves past the
                    // rest of it so the loop resumes at the next field name; for a scalar it does
                    // nothing.
                    parser.skipChildren();
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    final String msg = currentName + " failed to parse when parsing HttpAction so we may drop this from the response (if field was required). Will try to continue parsing.";
                    serviceTypesProxy.exception(jsonContractException, msg);
                }
            }
            
            // These are the same required checks as the tree path, so both kinds of input are held
            // to the same set of required fields.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.method, this, "method");
            JsonParsingUtils.checkNotNull(builder.timeoutMs, this, "timeoutMs");
            JsonParsingUtils.checkNotNull(builder.url, this, "url");
            JsonParsingUtils.checkNotNull(builder.responseBodyLimitKB, this, "responseBodyLimitKB");
            JsonParsingUtils.checkNotNull(builder.actionType, this, "actionType");
            JsonParsingUtils.checkNotNull(builder.includeResponseBody, this, "includeResponseBody");

            return builder.build();
        }
    }
}
