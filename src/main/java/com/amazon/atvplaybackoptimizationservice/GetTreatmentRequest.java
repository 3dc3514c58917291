/*
 * Holds an immutable request whose only field is a required name, and builds it from JSON. The
 * nested Parser reads either a Jackson tree or a Jackson streaming parser. It wraps each call in a
 * ServiceTypesProxy trace ended in finally, collects the name into a Builder, null-checks it, and
 * builds. Unknown keys are ignored, and a name that is JSON null, missing or fails to parse stays
 * null until that check.
 */
package com.amazon.atvplaybackoptimizationservice;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * GetTreatmentRequest - Request from client.
 */
public class GetTreatmentRequest {

    /**
     * Never null on a constructed instance.
     */
    public final String name;

    private GetTreatmentRequest(Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with this message when build() is
        // called without a name.
        name = Preconditions.checkNotNull(builder.name, "Unexpected null field: name");
    }

    /**
     * Requests are equal exactly when their names are equal strings.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GetTreatmentRequest)) {
            return false;
        }

        GetTreatmentRequest other = (GetTreatmentRequest) object;
        return Objects.equal(name, other.name);
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, consistent with equals.
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("name", name)
            .toString();
    }

    /**
     * Public mutable holder; nothing is checked until build().
     */
    public static class Builder {

        public String name;

        public GetTreatmentRequest build() {
            return new GetTreatmentRequest(this);
        }
    }

    /**
     * Parser - Parser for GetTreatmentRequest.
     */
    public static class Parser extends JacksonJsonParserBase<GetTreatmentRequest> {

        /**
         * Shared string parser instance, set once and reused for every call.
         */
        private final SimpleParsers.StringParser stringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            stringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point. Ending the trace in finally keeps it closed even when parseInternal
         * throws.
         */
        @Nonnull
        @Override
        public GetTreatmentRequest parse(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetTreatmentRequest:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point. The parser has to be on the object's START_OBJECT token, which is
         * checked first.
         */
        @Nonnull
        @Override
        public GetTreatmentRequest parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetTreatmentRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Reads only the "name" key of the object. For example, {"name":"t1","x":[1]} gives "t1",
         * and x is never looked at.
         */
        @Nonnull
        private GetTreatmentRequest parseInternal(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final Builder builder = new Builder();
            // A non-object top-level value is rejected before the loop.
            JsonParsingUtils.throwIfNotObject(tree, "GetTreatmentRequest");
            final Iterator<String> fields = tree.fieldNames();
            while (fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode sub = tree.get(fieldName);
                try {
                    switch(fieldName) {
                    case "name":
                    	// JSON null bypasses the string parser, so {"name": null} is treated like
                    	// a missing name.
                    	builder.name = sub.isNull() ? null : stringParser.parse(sub);
                        break;
                    default:
                        break;
                    }
                } catch (JsonContractException e) {
                    // Logs the failure and keeps looping. Since name is required, a failed parse
                    // shows up again at the null check below.
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing GetTreatmentRequest " +
                            "so we may drop this from the response (if field was required). Will try to continue " +
                            "parsing.");
                }
            }

            // Check that name was successfully parsed
            JsonParsingUtils.checkNotNull(builder.name, this, "name");

            return builder.build();
        }

        @Nonnull
        private GetTreatmentRequest parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            // Streaming version of the same rules, using a fresh Builder.
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // One token per pass; the loop ends when JsonValidator.isInsideObject rejects the
            // token.
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken jsonToken = parser.getCurrentToken();
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the key to its value before the switch reads it.
                parser.nextToken();
                final JsonToken token = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                    case "name":
                    	// A repeated name key overwrites the earlier value, so the last one wins.
                    	builder.name = token == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;
                    default:
                        // Skips an unknown key's whole value, including nested structures, so the
                        // loop does not read their inner keys as keys of this request.
                        parser.skipChildren();
                        break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing GetTreatmentRequest " +
                            "so we may drop this from the response (if field was required). Will try to continue " +
                            "parsing.");
                }
            }

            // Check that name was successfully parsed
            JsonParsingUtils.checkNotNull(builder.name, this, "name");

            // The constructor checks the name for null again before returning.
            return builder.build();
        }
    }
}
