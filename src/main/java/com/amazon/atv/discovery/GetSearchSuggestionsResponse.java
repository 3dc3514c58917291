/*
 * Wraps the search-suggestions widget returned for a query and builds it from a JSON object. The
 * Parser takes either a Jackson tree node or a streaming JsonParser. Each path reads only the
 * searchSuggestions field, hands it to Widget.Parser, stores the result in a Builder and calls
 * build. A JsonContractException on that field is reported to ServiceTypesProxy, parsing
 * continues, and the final required-field check then fails because the widget is missing.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

public class GetSearchSuggestionsResponse {
    /**
     * Required and never null after construction; the only field, so it alone decides equals and
     * hashCode.
     */
    @Nonnull
    public final com.amazon.atv.discovery.Widget searchSuggestions;

    /**
     * A null builder value throws NullPointerException with a message naming the field.
     */
    private GetSearchSuggestionsResponse(@Nonnull final Builder builder) {
        this.searchSuggestions = Preconditions.checkNotNull(
            builder.searchSuggestions,
            "Unexpected null field: searchSuggestions"
        );
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetSearchSuggestionsResponse)) {
            return false;
        }
        final GetSearchSuggestionsResponse that = (GetSearchSuggestionsResponse) obj;
        return Objects.equal(this.searchSuggestions, that.searchSuggestions);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.searchSuggestions
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("searchSuggestions", this.searchSuggestions)
            .toString();
    }

    /**
     * Public mutable builder; each build call makes a new response from the value set at that
     * moment.
     */
    public static class Builder {
        public com.amazon.atv.discovery.Widget searchSuggestions;

        @Nonnull
        public GetSearchSuggestionsResponse build() {
            return new GetSearchSuggestionsResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetSearchSuggestionsResponse> {
        /**
         * Built once in the constructor with the shared ObjectMapper and reused for every parse.
         */
        private final com.amazon.atv.discovery.Widget.Parser mWidgetParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mWidgetParser = new com.amazon.atv.discovery.Widget.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public GetSearchSuggestionsResponse parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace is opened before parsing and ended in finally, so it closes even when
            // parsing throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetSearchSuggestionsResponse:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public GetSearchSuggestionsResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetSearchSuggestionsResponse:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetSearchSuggestionsResponse parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A top-level value that is not an object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetSearchSuggestionsResponse");
            final Builder builder = new GetSearchSuggestionsResponse.Builder();
            for (final Iterator<String> fieldNameIter = jsonNode.fieldNames(); fieldNameIter.hasNext();) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "searchSuggestions":
                            // An explicit JSON null leaves the field unset rather than calling the
                            // widget parser; any other field name is ignored.
                            builder.searchSuggestions = fieldNode.isNull() ? null : mWidgetParser.parse(fieldNode);
                            break;
                        default:
                            // Skipping unknown field
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught; the failure is logged and the loop
                    // moves on, while IOException propagates to the caller.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetSearchSuggestionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after the loop, so an absent, null or failed searchSuggestions field is caught
            // here; for example {"other": 1} leaves the field null.
            JsonParsingUtils.checkNotNull(builder.searchSuggestions, this, "searchSuggestions");
            return builder.build();
        }

        @Nonnull
        private GetSearchSuggestionsResponse parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new GetSearchSuggestionsResponse.Builder();
            // The parser must already be on the object's START_OBJECT token when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Reads tokens until JsonValidator.isInsideObject reports the object has ended; tokens
            // other than field names are passed over.
            for (JsonToken currentToken = jp.nextToken(); JsonValidator.isInsideObject(currentToken); currentToken = jp.nextToken()) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Steps from the field name onto its value so the null test and Widget.Parser see
                // the value token.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "searchSuggestions":
                            // If the field appears twice in the stream, the later value replaces
                            // the earlier one.
                            builder.searchSuggestions = fieldToken == JsonToken.VALUE_NULL ? null : mWidgetParser.parse(jp);
                            break;
                        // For an unknown field, skipChildren passes over a nested object or array,
                        // and does nothing for a scalar, so the next token read is the following
                        // field name.
                        default:
                            // Skipping unknown field
                            jp.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // skipChildren acts on whatever token the failed widget parse stopped on,
                    // passing over a container's remaining contents when that token opens one,
                    // before the loop reads the next field.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetSearchSuggestionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.searchSuggestions, this, "searchSuggestions");
            return builder.build();
        }
    }
}
