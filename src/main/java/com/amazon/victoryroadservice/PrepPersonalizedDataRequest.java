/*
 * Represents a request that carries a required features string and an optional map of string
 * parameters, and reads it from JSON. Parser reads either a JsonNode tree or a streaming
 * JsonParser, filling a Builder and then calling build. features is checked twice: each parse
 * route calls JsonParsingUtils.checkNotNull before building, and the constructor applies
 * Preconditions, which throws NullPointerException for a Builder filled by hand without it.
 */
package com.amazon.victoryroadservice;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PrepPersonalizedDataRequest {
    
    /**
     * Never null in a built instance; only nullness is checked, not content.
     */
    public final String features;

    /**
     * Absent when the field is missing, JSON null, or failed to parse; otherwise a
     * string-to-string map.
     */
    public final Optional<ImmutableMap<String, String>> parameters;

    private PrepPersonalizedDataRequest(@Nonnull final Builder builder) {
        // Fails at once with NullPointerException carrying this message instead of building an
        // instance that lacks its required field.
        features = Preconditions.checkNotNull(builder.features, "Unexpected null field: features");
        parameters = Optional.fromNullable(builder.parameters);
    }


    @Override
    public boolean equals(final Object instance) {
        if (instance == this) {
            return true;
        }
        if (!(instance instanceof PrepPersonalizedDataRequest)) {
            return false;
        }
        final PrepPersonalizedDataRequest that = (PrepPersonalizedDataRequest)instance;


        // {"features":"a"} and {"features":"a","parameters":null} give equal objects, since both
        // have the same features and absent parameters.
        return Objects.equal(features, that.features) &&
               Objects.equal(parameters, that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
               features,
               parameters);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("features", features)
                          .add("parameters", parameters)
                          .toString();
    }

    /**
     * Mutable staging area whose fields start null. Setting features is required before build, or
     * the constructor throws.
     */
    public static class Builder {

        public String features;
        public ImmutableMap<String, String> parameters;

        public PrepPersonalizedDataRequest build() {
            return new PrepPersonalizedDataRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PrepPersonalizedDataRequest> {

        private final MapParser<String, String> mMapOfStringsParser;

        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper pMapper) {
            super(pMapper);
            // One shared string parser instance serves the map's keys and values as well as
            // features.
            mMapOfStringsParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public PrepPersonalizedDataRequest parse(@Nonnull final JsonNode pNode)
                throws IOException, JsonContractException {
            // The trace is ended in finally so it is closed even when parseInternal throws.
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object context = tracer.beginTrace("PrepPersonalizedDataRequest:ParseTree");
            try {
                return this.parseInternal(pNode);
            } finally {
                tracer.endTrace(context);
            }
        }
        @Nonnull
        @Override
        public PrepPersonalizedDataRequest parse(@Nonnull final JsonParser pParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object context = tracer.beginTrace("PrepPersonalizedDataRequest:Parse");
            try {
                return this.parseInternal(pParser);
            } finally {
                tracer.endTrace(context);
            }
        }

        @Nonnull
        private PrepPersonalizedDataRequest parseInternal(@Nonnull final JsonNode pNode)
                throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read.
            JsonParsingUtils.throwIfNotObject(pNode, "PrepPersonalizedDataRequest");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = pNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = pNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "features":
                            // A JSON null, or a features value that fails to parse and is caught
                            // below, leaves builder.features null, and the check after the loop
                            // then rejects the request.
                            builder.features = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "parameters":
                            builder.parameters = fieldValue.isNull() ? null : mMapOfStringsParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught. The field stays unset and the loop
                    // continues, while IOException still ends the parse.
                    final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
                    tracer.exception(ex, fieldName + " failed to parse when parsing PrepPersonalizedDataRequest so we may drop this from " +
                        "the response (if field was required). Will try to continue parsing.");
                }
            }
            // Checked here so a missing features field is reported through JsonParsingUtils with
            // this parser and the field name, rather than surfacing as the constructor's
            // NullPointerException.
            JsonParsingUtils.checkNotNull(builder.features, this, "features");
            return builder.build();
        }

        @Nonnull
        private PrepPersonalizedDataRequest parseInternal(@Nonnull final JsonParser pParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must start on START_OBJECT; the first nextToken reaches the first field
            // name, or END_OBJECT for {}.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, pParser.getCurrentToken(), pParser);
            JsonToken token = pParser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = pParser.getCurrentName();
                    // Moves onto the value so the null test and the sub-parsers see the value's
                    // first token.
                    token = pParser.nextToken();
                    try {
                        switch (fieldName) {
                            case "features":
                                builder.features = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(pParser);
                                break;
                            case "parameters":
                                builder.parameters = token == JsonToken.VALUE_NULL ? null : mMapOfStringsParser.parse(pParser);
                                break;
                            default:
                                // Skips an unknown object or array as a whole so its inner tokens
                                // are not taken as this object's field names.
                                pParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException ex) {
                        // Moves past an object or array value if the current token opens one, so
                        // parsing resumes at this object's level.
                        pParser.skipChildren();
                        final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
                        tracer.exception(ex, fieldName + " failed to parse when parsing PrepPersonalizedDataRequest so we may drop this from " +
                            "the response (if field was required). Will try to continue parsing.");
                    }
                }
                // Leaves the token on the next field name or on the closing brace that ends the
                // loop.
                token = pParser.nextToken();
            }
            // Same required-field check as the tree route, applied once the closing brace has been
            // reached.
            JsonParsingUtils.checkNotNull(builder.features, this, "features");
            return builder.build();
        }

    }

}
