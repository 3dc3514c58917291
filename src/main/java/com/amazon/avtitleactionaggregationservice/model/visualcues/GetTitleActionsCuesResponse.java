/*
 * Holds a parsed reply with two optional parts, a map from string identifiers to
 * TitleActionsCuesResponse objects and a diagnostics string, and builds it from JSON. The nested
 * Parser reads either a Jackson tree or a streaming JsonParser, fills a mutable Builder one field
 * at a time, and then calls build, which wraps each Builder value with Optional.fromNullable. A
 * field stays absent when it is missing, is JSON null, or fails its contract check. A contract
 * failure is reported through ServiceTypesProxy, and parsing carries on with the next field, while
 * unknown fields are ignored.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues;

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

public class GetTitleActionsCuesResponse {
    /** Unique identifiers to their corresponding response. */
    public final Optional<ImmutableMap<String, TitleActionsCuesResponse>> response;

    /** If there were any errors, report diagnostic information. */
    public final Optional<String> diagnostics;

    /**
     * Reads the builder once, and a Builder field left null becomes Optional.absent(), so callers
     * test isPresent instead of checking for null. Reassigning builder fields later does not
     * change this object, though the same map instance is held.
     */
    private GetTitleActionsCuesResponse(@Nonnull Builder builder) {
        this.response = Optional.fromNullable(builder.response);
        this.diagnostics = Optional.fromNullable(builder.diagnostics);
    }


    /**
     * Builder class for the GetTitleActionsCuesResponse
     */
    public static class Builder {
        /**
         * Public and mutable so the parser can assign each field as it reads it; a field left null
         * means absent in the built object.
         */
        public ImmutableMap<String, TitleActionsCuesResponse> response;
        public String diagnostics;

        /**
         * Can be called more than once, and each call makes a new response from the current field
         * values. For example, build, then set diagnostics, then build again gives two objects
         * that differ only in diagnostics.
         */
        public GetTitleActionsCuesResponse build() {
            return new GetTitleActionsCuesResponse(this);
        }
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GetTitleActionsCuesResponse)) {
            return false;
        }
        final GetTitleActionsCuesResponse other = (GetTitleActionsCuesResponse) object;
        // Compares the two Optionals, so two responses with absent diagnostics and equal maps are
        // equal; hashCode uses the same two fields to stay consistent with this.
        return Objects.equal(response, other.response) && Objects.equal(diagnostics, other.diagnostics);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(response, diagnostics);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("response", response)
                .add("diagnostics", diagnostics)
                .toString();
    }

    /**
     * Parses a fully constructed GetTitleActionsCuesResponse
     */
    public static class Parser extends JacksonJsonParserBase<GetTitleActionsCuesResponse> {
        /**
         * Built once per Parser and reused for every parse. Keys go through the string parser and
         * each value through a TitleActionsCuesResponse.Parser that shares the same ObjectMapper.
         */
        private final MapParser<String, TitleActionsCuesResponse> mIdentifierToTitleActionsCuesResponseMapParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mIdentifierToTitleActionsCuesResponseMapParser = MapParser.newParser(
                    SimpleParsers.StringParser.INSTANCE, new TitleActionsCuesResponse.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public GetTitleActionsCuesResponse parse(@Nonnull final JsonNode root)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it is closed whether parseInternal
            // returns or throws.
            Object trace = serviceTypesProxy.beginTrace("GetTitleActionsCuesResponse:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public GetTitleActionsCuesResponse parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("GetTitleActionsCuesResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetTitleActionsCuesResponse parseInternal(@Nonnull final JsonNode root)
                throws IOException, JsonContractException {
            // Rejects a non-object root before any builder is made, so a top-level array or scalar
            // fails the whole parse rather than a single field.
            JsonParsingUtils.throwIfNotObject(root, "GetTitleActionsCuesResponse");

            final Builder mBuilder = new Builder();
            final Iterator<String> fieldIterator = root.fieldNames();

            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldNode = root.get(fieldName);
                try {
                    switch (fieldName) {
                        case "response":
                            // A JSON null is kept as null instead of being passed to the map
                            // parser, so {"response": null} yields an absent response, just like a
                            // missing key.
                            mBuilder.response = fieldNode.isNull() ? null :
                                    mIdentifierToTitleActionsCuesResponseMapParser.parse(fieldNode);
                            break;
                        case "diagnostics":
                            mBuilder.diagnostics = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        default:
                            // Currently ignoring any fields not listed
                            break;
                    }

                } catch (JsonContractException je) {
                    // Only JsonContractException is caught here, and the failing field stays null
                    // in the builder, so it comes out absent. IOException is not caught and still
                    // reaches the caller.
                    ServiceTypesProxy.getInstance().exception(je, fieldName +
                            " failed to parse when parsing GetTitleActionsCuesResponse so we may drop this from " +
                            "the response (if field was required). Will try to continue parsing.");
                }
            }

            return mBuilder.build();
        }

        @Nonnull
        private GetTitleActionsCuesResponse parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder mBuilder = new Builder();
            // The caller must already have the parser positioned on this object's START_OBJECT
            // token; checkEqual is given the expected token, the actual one and the parser.
            final JsonToken rootToken = parser.getCurrentToken();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, rootToken, parser);
            while (true) {
                // Each pass advances one token, and the loop runs until
                // JsonValidator.isInsideObject rejects the token just read; tokens that pass but
                // are not field names fall through the check below.
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves from the field name to the first token of its value, which is where
                    // the value parsers and skipChildren expect to start.
                    parser.nextToken();
                    JsonToken currentToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "response":
                                // VALUE_NULL is a single token, so nothing needs skipping before
                                // the next loop step reads the following field.
                                mBuilder.response =
                                        currentToken == JsonToken.VALUE_NULL ? null :
                                                mIdentifierToTitleActionsCuesResponseMapParser.parse(parser);
                                break;
                            case "diagnostics":
                                mBuilder.diagnostics =
                                        currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            default:
                                // Currently ignoring any fields not listed
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException je) {
                        // A repeated key is handled in stream order: a later successful value
                        // overwrites an earlier one, while a later failing one leaves the earlier
                        // parsed value in place.
                        ServiceTypesProxy.getInstance().exception(je, fieldName +
                                " failed to parse when parsing GetTitleActionsCuesResponse so we may drop this from " +
                                "the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return mBuilder.build();
        }
    }
}
