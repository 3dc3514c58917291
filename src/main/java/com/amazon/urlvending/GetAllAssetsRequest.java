/*
 * Holds a batch asset-URL request made of an optional nested GetAssetsRequest and an optional
 * tenant id, and builds it from JSON. Parser accepts either a Jackson tree node or a streaming
 * JsonParser. Both paths fill a mutable Builder one field at a time and then call build, which
 * wraps each value with Optional.fromNullable, so a missing field and a JSON null both end up
 * absent. A field that fails its contract check is reported and left unset rather than failing the
 * whole object, and each public parse call is bracketed by a trace.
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
 * Class representing a request for batch processing when resolving URLs for assets.
 */
public class GetAllAssetsRequest {

    /**
     * Never null: the only constructor wraps the builder values, so an unset or null field becomes
     * Optional.absent().
     */
    public final Optional<GetAssetsRequest> getAssetsRequest;
    public final Optional<String> tenantId;

    /**
     * Takes the builder's current values by reference without copying, so reassigning builder
     * fields afterwards does not change an instance already built.
     */
    private GetAllAssetsRequest(@Nonnull final Builder builder) {
        
        getAssetsRequest = Optional.fromNullable(builder.getAssetsRequest);
        tenantId = Optional.fromNullable(builder.tenantId);
        
    }

    /**
     * Equality compares the two Optionals, so absent matches absent and present values are
     * compared with their own equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
          return true;
        }

        if (!(o instanceof GetAllAssetsRequest)) {
            return false;
        }

        final GetAllAssetsRequest obj = (GetAllAssetsRequest)o;
        return (Objects.equal(getAssetsRequest, obj.getAssetsRequest)
			&& Objects.equal(tenantId, obj.tenantId));

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getAssetsRequest, tenantId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("getAssetsRequest", getAssetsRequest)
        		.add("tenantId", tenantId)
                .toString();
    }

    /**
     * Mutable holder whose public fields the parsers assign directly; a field left null yields
     * absent, and build may be called more than once, each call making a new instance from the
     * current field values.
     */
    public static class Builder {
        
        public GetAssetsRequest getAssetsRequest;
        public String tenantId;

        public GetAllAssetsRequest build() {
            return new GetAllAssetsRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetAllAssetsRequest> {
        /**
         * Both sub-parsers are created once per Parser and reused for every field of every call.
         */
        private final com.amazon.urlvending.GetAssetsRequest.Parser mGetAssetsRequestParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            mGetAssetsRequestParser = new com.amazon.urlvending.GetAssetsRequest.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public GetAllAssetsRequest parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // beginTrace and endTrace are paired through finally, so the trace is closed even when
            // parseInternal throws.
            Object traceToken = proxy.beginTrace("GetAllAssetsRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public GetAllAssetsRequest parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceToken = proxy.beginTrace("GetAllAssetsRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private GetAllAssetsRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read or any builder value is set.
            JsonParsingUtils.throwIfNotObject(node, "GetAllAssetsRequest");
            GetAllAssetsRequest.Builder typeBuilder = new GetAllAssetsRequest.Builder();

            // A tree object holds one value per field name; names with no matching case fall
            // through the switch, which has no default, and are ignored.
            for(Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String propName = it.next();
                final JsonNode propNode = node.get(propName);

                // Only JsonContractException is caught here: the failing field stays null and
                // therefore absent, the loop moves on to the next name, and IOException still
                // propagates to the caller.
                try {
                    switch(propName) {
                        case "getAssetsRequest": 
                            // JSON null is stored as null instead of being passed to the
                            // sub-parser, and build turns it into absent.
                            final GetAssetsRequest getAssetsRequestVal = (propNode.isNull() ? null : mGetAssetsRequestParser.parse(propNode));
                            typeBuilder.getAssetsRequest = getAssetsRequestVal;
                            break;
                        case "tenantId": 
                            final String tenantIdVal = (propNode.isNull() ? null : mStringParser.parse(propNode));
                            typeBuilder.tenantId = tenantIdVal;
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(
                            e,
                            propName +
                            " failed to parse when parsing GetAllAssetsRequest so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            return typeBuilder.build();
        }

        @Nonnull
        private GetAllAssetsRequest parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            GetAllAssetsRequest.Builder typeBuilder = new GetAllAssetsRequest.Builder();
            // Precondition: the parser must already sit on the object's START_OBJECT token, as
            // checked against the current token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // One token per pass; the loop runs while JsonValidator.isInsideObject accepts the
            // token, and it ends with the parser on the token that stopped it.
            for(JsonToken jsonToken = parser.nextToken(); JsonValidator.isInsideObject(jsonToken); jsonToken = parser.nextToken()) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    final String propName = parser.getCurrentName();
                    // Moves from the field name to its value, so both the null check and the
                    // sub-parser see the value's first token.
                    parser.nextToken();

                    final JsonToken propertyValue = parser.getCurrentToken();
                    try {
                        switch(propName) {
                            case "getAssetsRequest": 
                                final GetAssetsRequest getAssetsRequestVal = (propertyValue == JsonToken.VALUE_NULL ? null : mGetAssetsRequestParser.parse(parser));
                                // A repeated field name overwrites the earlier value, so the last
                                // occurrence wins.
                                typeBuilder.getAssetsRequest = getAssetsRequestVal;
                                break;
                            case "tenantId": 
                                final String tenantIdVal = (propertyValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                typeBuilder.tenantId = tenantIdVal;
                                break;
                            // Unknown fields are skipped whole: for {"x":{"a":1},"tenantId":null},
                            // skipChildren jumps from the START_OBJECT of x to its END_OBJECT,
                            // tenantId is then stored as null, and getAssetsRequest, never seen,
                            // stays absent.
                            default:
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // Jackson's skipChildren moves only if the parser still sits on a
                        // START_OBJECT or START_ARRAY, jumping to the matching end so the loop
                        // resumes at the next field; on any other token it does nothing.
                        parser.skipChildren();
                        ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        proxy.exception(
                                e,
                                propName +
                                " failed to parse when parsing GetAllAssetsRequest so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }
            return typeBuilder.build();
        }
    }
}
