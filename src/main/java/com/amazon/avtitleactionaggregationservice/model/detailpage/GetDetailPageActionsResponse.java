/*
 * Holds a map of detail page action responses keyed by a string identifier, plus an optional
 * diagnostics string, and builds it from JSON. Parser reads either a JsonNode tree or a streaming
 * JsonParser. Both routes fill a Builder one field at a time and then call build(), which wraps
 * each value in Optional so a null becomes absent. A field whose value breaks its contract is
 * reported and left unset rather than failing the whole object, while IOException and parse errors
 * still propagate to the caller.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage;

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

public class GetDetailPageActionsResponse {

    /**
     * Detail Page Actions responses keyed by identifier
     */
    @Nonnull
    public final Optional<ImmutableMap<String, DetailPageActionsResponse>> response;

    /**
     * Absent when the diagnostics key is missing, holds JSON null, or its value failed to parse,
     * so these three cases cannot be told apart here.
     */
    @Nonnull
    public final Optional<String> diagnostics;

    /**
     * Takes the builder's current references, so reassigning builder fields afterwards does not
     * change this instance.
     */
    private GetDetailPageActionsResponse(@Nonnull final Builder builder) {
        this.response = Optional.fromNullable(builder.response);
        this.diagnostics = Optional.fromNullable(builder.diagnostics);
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) return true;
        if(!(o instanceof GetDetailPageActionsResponse)) {
            return false;
        }

        // Optional equality compares the wrapped values, so two responses built from equal maps
        // and strings are equal; hashCode uses the same two fields to stay consistent with this.
        GetDetailPageActionsResponse rhs = (GetDetailPageActionsResponse) o;

        // Equality should be based off object contents rather than pointers.
        return Objects.equal(response, rhs.response) && Objects.equal(diagnostics, rhs.diagnostics);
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
     * Does no validation.
     */
    public static class Builder {
        /**
         * Public and mutable with no validation; null here becomes Optional.absent() in the built
         * object.
         */
        public ImmutableMap<String, DetailPageActionsResponse> response;
        public String diagnostics;

        @Nonnull
        public GetDetailPageActionsResponse build() {
            // Each call makes a new instance from the fields as they stand now, so one builder can
            // produce several objects.
            return new GetDetailPageActionsResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetDetailPageActionsResponse> {

        /**
         * Reads a JSON object into a map, parsing keys with the string parser and values with a
         * DetailPageActionsResponse parser that shares this ObjectMapper; it is created once and
         * reused for every parse call.
         */
        private final MapParser<String, DetailPageActionsResponse> mIdentifierToDetailPageActionsResponseMapParser;

        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mIdentifierToDetailPageActionsResponseMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                    new DetailPageActionsResponse.Parser(objectMapper));

            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public GetDetailPageActionsResponse parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // The trace opened here is closed in finally, so it ends whether parsing returns or
            // throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object cookie = proxy.beginTrace("GetDetailPageActionsResponse:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(cookie);
            }
        }

        @Override
        @Nonnull
        public GetDetailPageActionsResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object cookie = proxy.beginTrace("GetDetailPageActionsResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(cookie);
            }
        }

        @Nonnull
        private GetDetailPageActionsResponse parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // The tree must be a JSON object, and this is checked before any builder is created.
            JsonParsingUtils.throwIfNotObject(tree, "GetDetailPageActionsResponse");
            final GetDetailPageActionsResponse.Builder builder = new GetDetailPageActionsResponse.Builder();
            // Keys other than response and diagnostics match no case and are ignored. For example,
            // {"response": {"id1": {...}}, "diagnostics": null, "extra": 5} gives a one-entry map
            // under "id1", absent diagnostics, and no trace of extra.
            final Iterator<String> fieldNames = tree.fieldNames();
            while(fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "response": {
                            builder.response = fieldValue.isNull() ? null :
                                    mIdentifierToDetailPageActionsResponseMapParser.parse(fieldValue);
                            break;
                        }
                        case "diagnostics": {
                            builder.diagnostics = fieldValue.isNull() ? null :
                                    mStringParser.parse(fieldValue);
                            break;
                        }
                   }
                } catch (JsonContractException e) {
                    // A contract failure affects only this field: the builder keeps what it held
                    // (null unless set earlier), the exception is reported, and the loop goes on
                    // to the next key.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetDetailPageActionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private GetDetailPageActionsResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final GetDetailPageActionsResponse.Builder builder = new GetDetailPageActionsResponse.Builder();
            // Precondition: the caller must already have the parser on this object's START_OBJECT
            // token. The loop then reads tokens until isInsideObject rejects one, which ends the
            // object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while(true) {
                final JsonToken t = parser.nextToken();
                if (!JsonValidator.isInsideObject(t)) {
                    break;
                }
                // Only a field-name token starts a field; any other token is passed over.
                if(t != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value so that the null check and the sub-parser see the value
                // token instead of the name.
                parser.nextToken();
                JsonToken fieldValue = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "response": {
                            // If a key appears twice, the later value overwrites the earlier one,
                            // unless the later one fails to parse, in which case the earlier value
                            // stays.
                            builder.response = fieldValue == JsonToken.VALUE_NULL ? null :
                                    mIdentifierToDetailPageActionsResponseMapParser.parse(parser);
                            break;
                        }
                        case "diagnostics": {
                            builder.diagnostics = fieldValue == JsonToken.VALUE_NULL ? null :
                                    mStringParser.parse(parser);
                            break;
                        }
                        default: {
                            // An unknown key's value is skipped along with any nested object or
                            // array, so its inner field names are not read as fields of this
                            // object.
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetDetailPageActionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

}
