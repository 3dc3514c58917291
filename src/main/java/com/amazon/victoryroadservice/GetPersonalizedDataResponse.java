/*
 * Wraps the personalized data response, whose one optional member is a Features object, and parses
 * it from JSON either as a tree or as a stream. Each public parse opens a trace, delegates to a
 * parseInternal that fills a Builder, and closes the trace in finally. The "features" value goes
 * to a Features.Parser, which uses its own betting parser, so one call here parses the whole
 * nested response. No field is required: a features value that is missing, null or breaks its
 * contract gives an absent Optional rather than an error.
 */
package com.amazon.victoryroadservice;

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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetPersonalizedDataResponse {
    /** 
     * Personalized Features Data.
     */
    public final Optional<Features> features;

    private GetPersonalizedDataResponse(@Nonnull Builder builder) {
        // A null in the builder becomes Optional.absent(); nothing else is checked, so an empty
        // Builder builds an empty response.
        features = Optional.fromNullable(builder.features);
    }

    @java.lang.Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof GetPersonalizedDataResponse)) {
            return false;
        } else {
            final GetPersonalizedDataResponse that = (GetPersonalizedDataResponse)obj;
            // Compares the Optionals, so equality goes down into Features and then into its
            // betting data.
            return Objects.equal(this.features, that.features);
        }
    }

    @java.lang.Override
    public int hashCode() {
        return Objects.hashCode(features);
    }

    @java.lang.Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("features", features)
            .toString();
    }

    /**
     * Mutable holder whose one field, features, may be left null.
     */
    public static class Builder {
        public Features features;

        public Builder() {
        }

        public GetPersonalizedDataResponse build() {
            return new GetPersonalizedDataResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetPersonalizedDataResponse> {
        /**
         * Built with the same mapper and reused for every features value.
         */
        private final Features.Parser mFeaturesParser;
    
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mFeaturesParser = new Features.Parser(mapper);
        }
    
        /**
         * Parses the supplied JsonNode into the java object
         *
         * @param node the json object to parse
         * @return lower object structure as java type
         * @throws JsonContractException if there's an error in the structure of the passed in json
         */
        @Override
        public @Nonnull GetPersonalizedDataResponse parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally; the nested Features parse opens and closes its own
            // trace inside this one.
            final Object traceToken = proxy.beginTrace("GetPersonalizedDataResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }
    
        /**
         * Parses the supplied JsonParser into the java object parsing
         * @param parser the json object to parse
         * @return lower object structure as java type
         * @throws JsonContractException if there's an error in the structure of the passed in json
         */
        @Override
        public @Nonnull GetPersonalizedDataResponse parse(final @Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("GetPersonalizedDataResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }
    
        @Nonnull
        private GetPersonalizedDataResponse parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // Checks that the input node is a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "GetPersonalizedDataResponse");
    
            final Builder builder = new Builder();
    
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String name = it.next();
                final JsonNode field = node.get(name);
                try {
                    // Only "features" is read and any other key is ignored; for example,
                    // {"features":null,"x":1} gives an absent features Optional.
                    switch (name) {
                        case "features":
                            builder.features = field.isNull() ? null : mFeaturesParser.parse(field);
                            break;
                    }
                } catch (JsonContractException ex) {
                    // A failure reaches this handler only if Features.Parser throws it, for
                    // example when features is not an object; contract failures in the fields
                    // inside Features are logged there and do not surface here.
                    ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing GetPersonalizedDataResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
    
            return builder.build();
        }
    
        @Nonnull
        private GetPersonalizedDataResponse parseInternal(final @Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
    
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Advances onto the value so VALUE_NULL can be tested and the nested parser starts
                // on that value's first token.
                parser.nextToken();
                final JsonToken fieldValue = parser.getCurrentToken();
                
                try {
                    switch (fieldName) {
                        case "features":
                            builder.features = fieldValue == JsonToken.VALUE_NULL
                                ? null
                                : mFeaturesParser.parse(parser);
                            break;
                        default:
                            // Skips an unknown value together with its children, so the loop's
                            // next token is the next field name or the closing brace.
                            parser.skipChildren();
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetPersonalizedDataResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
    
            return builder.build();
        }
    
    }    
}
