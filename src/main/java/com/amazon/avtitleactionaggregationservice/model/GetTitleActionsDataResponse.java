/*
 * Holds the result of a title-actions lookup: an optional map from string keys to
 * TitleActionsDataResponse values and an optional diagnostics string. Parser reads either a
 * JsonNode tree or a Jackson token stream into the public Builder fields, and build then wraps
 * each field in an Optional. Neither field is required, so any object, even {}, yields a response,
 * and a field that is absent, null or fails to parse ends up as Optional.absent(). Map values are
 * read by a TitleActionsDataResponse.Parser built from the same ObjectMapper.
 */
package com.amazon.avtitleactionaggregationservice.model;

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

/**
 * GetTitleActionsDataResponse model class
 */
public class GetTitleActionsDataResponse {

    /**
     * Both fields are non-null Optionals; callers test isPresent rather than comparing to null.
     */
    public final Optional<ImmutableMap<String, TitleActionsDataResponse>> response;
    public final Optional<String> diagnostics;

    /**
     * fromNullable turns a null builder field into Optional.absent(), so a field that was missing,
     * JSON null or failed to parse all look the same afterwards.
     */
    private GetTitleActionsDataResponse(Builder builder) {
        this.response = Optional.fromNullable(builder.response);
        this.diagnostics = Optional.fromNullable(builder.diagnostics);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetTitleActionsDataResponse)) {
            return false;
        }

        GetTitleActionsDataResponse other = (GetTitleActionsDataResponse) obj;

        // Compares the Optionals, so two absent responses are equal, while a present empty map
        // differs from an absent one.
        return Objects.equal(this.response, other.response) && Objects.equal(diagnostics, other.diagnostics);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike.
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
     * Model builder class for GetTitleActionsDataResponse
     */
    public static class Builder {
        /**
         * Mutable public fields filled by Parser; both may stay null, and each build call makes a
         * new instance from the values held at that moment.
         */
        public ImmutableMap<String, TitleActionsDataResponse> response;
        public String diagnostics;

        public GetTitleActionsDataResponse build() {
            return new GetTitleActionsDataResponse(this);
        }
    }

    /**
     * {@link JacksonJsonParserBase Parser} implementation for GetTitleActionsDataResponse
     */
    public static class Parser extends JacksonJsonParserBase<GetTitleActionsDataResponse> {

        /**
         * Keys are read as strings and each value by a nested TitleActionsDataResponse parser
         * sharing this ObjectMapper.
         */
        private final MapParser<String, TitleActionsDataResponse> mIdentifierToTitleActionsResponseMapParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mIdentifierToTitleActionsResponseMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new TitleActionsDataResponse.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public GetTitleActionsDataResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace closes whether parsing succeeds or throws;
            // the streaming overload below works the same way.
            final Object token = proxy.beginTrace("GetTitleActionsDataResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public GetTitleActionsDataResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("GetTitleActionsDataResponse:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private GetTitleActionsDataResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object node is rejected; an empty object gives a response with both fields
            // absent.
            JsonParsingUtils.throwIfNotObject(node, "GetTitleActionsDataResponse");

            final Builder builder = new Builder();
            final Iterator<String> it = node.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode fieldNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "response": {
                            // JSON null is stored as null and later becomes Optional.absent().
                            builder.response = (fieldNode.isNull() ? null : mIdentifierToTitleActionsResponseMapParser.parse(fieldNode));
                            break;
                        }
                        case "diagnostics": {
                            builder.diagnostics = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // A contract failure in response or diagnostics is reported and leaves that
                    // builder field as it was, so the field turns out absent instead of failing
                    // the whole parse.
                    ServiceTypesProxy.getInstance().exception(
                            e, fieldName + " failed to parse when parsing GetTitleActionsDataResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No field is required, so build runs whichever fields were read.
            return builder.build();
        }


        @Nonnull
        private GetTitleActionsDataResponse parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already sit on START_OBJECT before this call.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken fieldNameToken = jsonParser.getCurrentToken();
                if (fieldNameToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                final JsonToken valueToken = jsonParser.nextToken();
                try {
                    switch (fieldName) {
                        case "response": {
                            builder.response = valueToken == JsonToken.VALUE_NULL ? null : mIdentifierToTitleActionsResponseMapParser.parse(jsonParser);
                            break;
                        }
                        case "diagnostics": {
                            builder.diagnostics = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        }
                        default: {
                            // Steps over an unknown field's nested object or array, so its inner
                            // names are not mistaken for response or diagnostics.
                            jsonParser.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // Same per-field recovery as the tree path; the loop goes on to the next
                    // token.
                    ServiceTypesProxy.getInstance().exception(
                            e, fieldName + " failed to parse when parsing GetTitleActionsDataResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
