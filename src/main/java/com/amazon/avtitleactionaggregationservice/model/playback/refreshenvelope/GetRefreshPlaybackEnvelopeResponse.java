/*
 * Models a refresh-playback-envelope response made of an optional map from identifier string to
 * RefreshPlaybackEnvelopeResponse and an optional diagnostics string, with value equality and a
 * readable toString. It can be parsed from a JsonNode tree or from a streaming JsonParser. Each
 * public parse wraps its parseInternal in a ServiceTypesProxy trace that is closed in finally.
 * Both paths copy the recognised keys into a Builder, turn JSON nulls into null, log and skip
 * fields that break the contract, and leave build() to wrap each field in an Optional. Map values
 * go to the nested RefreshPlaybackEnvelopeResponse parser, which is built with the same mapper.
 */
package com.amazon.avtitleactionaggregationservice.model.playback.refreshenvelope;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetRefreshPlaybackEnvelopeResponse {
    /**
     * Keyed by the field names of the JSON object under "response"; absent when that key was
     * missing, was null, or failed to parse.
     */
    public final Optional<ImmutableMap<String, RefreshPlaybackEnvelopeResponse>> response;
    /**
     * Absent under the same three conditions as response: the key was missing, was JSON null, or
     * failed to parse.
     */
    public final Optional<String> diagnostics;

    private GetRefreshPlaybackEnvelopeResponse(final Builder builder) {
        // Both fields go through Optional.fromNullable, so neither is required and build()
        // succeeds on an untouched builder.
        this.response = Optional.fromNullable(builder.response);
        this.diagnostics = Optional.fromNullable(builder.diagnostics);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof GetRefreshPlaybackEnvelopeResponse)) {
            return false;
        }

        final GetRefreshPlaybackEnvelopeResponse that = (GetRefreshPlaybackEnvelopeResponse)o;
        // Both fields must match; absent equals absent, so two responses parsed from {} are equal.
        return Objects.equal(this.response, that.response) && Objects.equal(this.diagnostics, that.diagnostics);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, which keeps the equals and hashCode
        // contract.
        return Objects.hashCode(this.response, this.diagnostics);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("response", this.response)
                .add("diagnostics", this.diagnostics)
                .toString();
    }

    /**
     * The public mutable fields let the parsers assign values directly; nothing is checked at
     * build(), which accepts null for both fields.
     */
    public static class Builder {
        public ImmutableMap<String, RefreshPlaybackEnvelopeResponse> response;
        public String diagnostics;

        public GetRefreshPlaybackEnvelopeResponse build() {
            return new GetRefreshPlaybackEnvelopeResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase< GetRefreshPlaybackEnvelopeResponse > {

        /**
         * Keys go through StringParser and values through RefreshPlaybackEnvelopeResponse.Parser;
         * it is built once per Parser and reused on every call.
         */
        private final MapParser<String, RefreshPlaybackEnvelopeResponse> mIdentifierToRefreshPlaybackEnvelopeResponseMapParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);

            mIdentifierToRefreshPlaybackEnvelopeResponseMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new RefreshPlaybackEnvelopeResponse.Parser(mapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public GetRefreshPlaybackEnvelopeResponse parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The tree path traces under "ParseTree" and the stream path under "Parse", so the two
            // show up under separate names; finally ends the trace on success or on an exception.
            final Object traceId = serviceTypesProxy.beginTrace("GetRefreshPlaybackEnvelopeResponse:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public GetRefreshPlaybackEnvelopeResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesProxy.beginTrace("GetRefreshPlaybackEnvelopeResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        private GetRefreshPlaybackEnvelopeResponse parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // Runs before any key is read; everything below relies on the tree being a JSON
            // object.
            JsonParsingUtils.throwIfNotObject(tree, "GetRefreshPlaybackEnvelopeResponse");

            final GetRefreshPlaybackEnvelopeResponse.Builder resultBuilder = new GetRefreshPlaybackEnvelopeResponse.Builder();
            JsonNode currentChild;
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                currentChild = tree.get(fieldName);
                // DON'T MODIFY CODE BEFORE THIS LINE
                try {
                    // There is no default branch: unrecognised keys are ignored, which needs no
                    // skipping on a tree.
                    switch (fieldName) {
                        case "response":
                            // For {"response": null} the ternary stores null and never calls the
                            // map parser, so response ends up absent.
                            resultBuilder.response = currentChild.isNull() ? null : mIdentifierToRefreshPlaybackEnvelopeResponseMapParser.parse(currentChild);
                            break;
                        case "diagnostics":
                            resultBuilder.diagnostics = currentChild.isNull() ? null : mStringParser.parse(currentChild);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName
                                    + " failed to parse when parsing GetRefreshPlaybackEnvelopeResponse"
                                    + " so we may drop this from the response (if field was required)."
                                    + " Will try to continue parsing.");
                }
            }
            return resultBuilder.build();
        }

        /**
         * The caller must put the parser on START_OBJECT first, because checkEqual reads the
         * current token without advancing.
         */
        @Nonnull
        private GetRefreshPlaybackEnvelopeResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final GetRefreshPlaybackEnvelopeResponse.Builder resultBuilder = new GetRefreshPlaybackEnvelopeResponse.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken currentToken;
            // Reads one token per pass; only FIELD_NAME tokens are acted on, and the nextToken
            // call below moves onto that field's value.
            while (JsonValidator.isInsideObject(currentToken = parser.nextToken())) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    currentToken = parser.getCurrentToken();
                    // DON'T MODIFY CODE BEFORE THIS LINE
                    try {
                        switch (fieldName) {
                            case "response":
                                // If "response" appears twice, the later value replaces the
                                // earlier one, but only when it parses; a failing repeat leaves
                                // the first map in place.
                                resultBuilder.response = currentToken == JsonToken.VALUE_NULL ? null : mIdentifierToRefreshPlaybackEnvelopeResponseMapParser.parse(parser);
                                break;
                            case "diagnostics":
                                resultBuilder.diagnostics = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            // Unknown values are passed over: skipChildren skips a nested object
                            // or array, and a scalar is left for the next nextToken to step past.
                            default:
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // skipChildren only moves past the value while the parser is still on its
                        // opening token; the failure is then logged, and the loop continues with
                        // the next token.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e,
                                fieldName
                                        + " failed to parse when parsing GetRefreshPlaybackEnvelopeResponse"
                                        + " so we may drop this from the response (if field was required)."
                                        + " Will try to continue parsing.");
                    }
                }
            }

            return resultBuilder.build();
        }
    }

}
