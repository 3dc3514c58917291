/*
 * Holds the batch result for asset URL resolution, made of an optional list of per-asset
 * GetAssetsResponseOrException entries and an optional map from string keys to lists of DebStep,
 * and parses it from JSON. Parser builds list and map sub-parsers once and feeds each matching
 * field through them, from either a Jackson tree or a streaming JsonParser. Both routes assign
 * fields on a mutable Builder and end with build, where Optional.fromNullable makes missing or
 * null fields absent. A field that breaks its contract is reported and dropped while the rest of
 * the object is still read, and each public parse is wrapped in a begin/end trace.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Class representing response for batch processing when returning a list of GetAssetsResponse for assets and their DEB info.
 */
public class GetAllAssetsResponse {

    /**
     * Never null; absent when debInfo was missing, JSON null, or failed to parse.
     */
    public final Optional<ImmutableMap<String, ImmutableList<DebStep>>> debInfo;
    /**
     * Never null; absent under the same conditions as debInfo. The list holds elements of the
     * GetAssetsResponseOrException type shown in its declaration.
     */
    public final Optional<ImmutableList<GetAssetsResponseOrException>> getAllAssetsResponseList;

    /**
     * Stores the builder's immutable collections by reference; later reassignment of builder
     * fields leaves this instance unchanged.
     */
    private GetAllAssetsResponse(@Nonnull final Builder builder) {
        
        debInfo = Optional.fromNullable(builder.debInfo);
        getAllAssetsResponseList = Optional.fromNullable(builder.getAllAssetsResponseList);
        
    }

    /**
     * Equal when both Optionals are equal, which compares the map and list contents when present.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
          return true;
        }

        if (!(o instanceof GetAllAssetsResponse)) {
            return false;
        }

        final GetAllAssetsResponse obj = (GetAllAssetsResponse)o;
        return (Objects.equal(debInfo, obj.debInfo)
			&& Objects.equal(getAllAssetsResponseList, obj.getAllAssetsResponseList));

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(debInfo, getAllAssetsResponseList);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("debInfo", debInfo)
        		.add("getAllAssetsResponseList", getAllAssetsResponseList)
                .toString();
    }

    /**
     * Parsers assign these public fields directly; any field left null becomes absent, and each
     * build call makes a fresh instance from the current values.
     */
    public static class Builder {
        
        public ImmutableMap<String, ImmutableList<DebStep>> debInfo;
        public ImmutableList<GetAssetsResponseOrException> getAllAssetsResponseList;

        public GetAllAssetsResponse build() {
            return new GetAllAssetsResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetAllAssetsResponse> {
        private final ListParser<GetAssetsResponseOrException> mGetAssetsResponseListParser;
        /**
         * Parses a JSON object whose keys go through StringParser and whose values are each parsed
         * as a list of DebStep.
         */
        private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            mGetAssetsResponseListParser = ListParser.newParser(new GetAssetsResponseOrException.Parser(objectMapper));
            // Composes the map parser from a key parser and a list-of-DebStep value parser, so a
            // nested value such as {"k":[{...},{...}]} becomes a map with key "k" mapped to a
            // two-element DebStep list.
            mDebInfoMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new DebStep.Parser(objectMapper)));
        }

        @Nonnull
        @Override
        public GetAllAssetsResponse parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace opened here is closed in finally whether parseInternal returns or throws.
            Object traceToken = proxy.beginTrace("GetAllAssetsResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public GetAllAssetsResponse parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceToken = proxy.beginTrace("GetAllAssetsResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private GetAllAssetsResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object node is rejected before the Builder is created.
            JsonParsingUtils.throwIfNotObject(node, "GetAllAssetsResponse");
            GetAllAssetsResponse.Builder typeBuilder = new GetAllAssetsResponse.Builder();

            // Each distinct field name is visited once; names other than the two handled cases
            // match no case and are ignored.
            for(Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String propName = it.next();
                final JsonNode propNode = node.get(propName);

                // A JsonContractException from either sub-parser leaves that field null, so it is
                // absent, and reports it through ServiceTypesProxy.exception before continuing;
                // IOException is not caught.
                try {
                    switch(propName) {
                        case "debInfo": 
                            // The null check keeps a JSON null from reaching the map parser; the
                            // field ends up absent, just as if it were missing.
                            final ImmutableMap<String, ImmutableList<DebStep>> debInfoVal = (propNode.isNull() ? null : mDebInfoMapParser.parse(propNode));
                            typeBuilder.debInfo = debInfoVal;
                            break;
                        case "getAllAssetsResponseList": 
                            final ImmutableList<GetAssetsResponseOrException> getAllAssetsResponseListVal = (propNode.isNull() ? null : mGetAssetsResponseListParser.parse(propNode));
                            typeBuilder.getAllAssetsResponseList = getAllAssetsResponseListVal;
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(
                            e,
                            propName +
                            " failed to parse when parsing GetAllAssetsResponse so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            return typeBuilder.build();
        }

        @Nonnull
        private GetAllAssetsResponse parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            GetAllAssetsResponse.Builder typeBuilder = new GetAllAssetsResponse.Builder();
            // The caller must position the parser on START_OBJECT before calling; checkEqual is
            // given the expected and current tokens.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Advances one token per pass while JsonValidator.isInsideObject accepts it; only
            // FIELD_NAME tokens start work, since value tokens are consumed by the sub-parsers or
            // skipped.
            for(JsonToken jsonToken = parser.nextToken(); JsonValidator.isInsideObject(jsonToken); jsonToken = parser.nextToken()) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    final String propName = parser.getCurrentName();
                    // Steps onto the value so its first token decides between storing null and
                    // calling a sub-parser.
                    parser.nextToken();

                    final JsonToken propertyValue = parser.getCurrentToken();
                    try {
                        switch(propName) {
                            case "debInfo": 
                                final ImmutableMap<String, ImmutableList<DebStep>> debInfoVal = (propertyValue == JsonToken.VALUE_NULL ? null : mDebInfoMapParser.parse(parser));
                                typeBuilder.debInfo = debInfoVal;
                                break;
                            case "getAllAssetsResponseList": 
                                // A repeated getAllAssetsResponseList replaces any list parsed
                                // earlier, so only the last one is kept.
                                final ImmutableList<GetAssetsResponseOrException> getAllAssetsResponseListVal = (propertyValue == JsonToken.VALUE_NULL ? null : mGetAssetsResponseListParser.parse(parser));
                                typeBuilder.getAllAssetsResponseList = getAllAssetsResponseListVal;
                                break;
                            // For an unrecognized field holding an object or array, skipChildren
                            // passes over the whole value; for a scalar it does nothing, and the
                            // next nextToken moves on.
                            default:
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // Jackson's skipChildren only advances if the parser still sits on a
                        // START_OBJECT or START_ARRAY, jumping to its matching end so reading
                        // resumes at the next field; on any other token it does nothing.
                        parser.skipChildren();
                        ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        proxy.exception(
                                e,
                                propName +
                                " failed to parse when parsing GetAllAssetsResponse so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }
            return typeBuilder.build();
        }
    }
}
