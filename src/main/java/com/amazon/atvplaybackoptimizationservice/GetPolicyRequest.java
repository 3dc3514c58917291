/*
 * Holds an immutable request that carries one required name, and builds it from JSON. The nested
 * Parser accepts either a Jackson tree or a streaming parser, wraps the work in a
 * ServiceTypesProxy trace, fills a Builder and builds the request. Both paths ignore unknown keys
 * and leave the name null when it is JSON null, missing or fails to parse. The name is then
 * null-checked before build().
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
 * GetPolicyRequest - Request from client.
 */
public class GetPolicyRequest {

    /**
     * Never null on a constructed instance, because the constructor rejects a null builder value.
     */
    public final String name;

    /**
     * Preconditions.checkNotNull throws NullPointerException carrying the message, so calling
     * build() on a fresh Builder fails here.
     */
    private GetPolicyRequest(Builder builder) {
        name = Preconditions.checkNotNull(builder.name, "Unexpected null field: name");
    }

    /**
     * Two requests are equal exactly when their names are equal strings.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GetPolicyRequest)) {
            return false;
        }

        GetPolicyRequest other = (GetPolicyRequest) object;
        return Objects.equal(name, other.name);
    }

    @Override
    public int hashCode() {
        // Hashes only the name, matching equals.
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("name", name)
            .toString();
    }

    /**
     * Public mutable field that is not validated until build(). One Builder can build several
     * requests.
     */
    public static class Builder {

        public String name;

        public GetPolicyRequest build() {
            return new GetPolicyRequest(this);
        }
    }

    /**
     * Parser - Parser for GetPolicyRequest.
     */
    public static class Parser extends JacksonJsonParserBase<GetPolicyRequest> {

        /**
         * Shared string parser instance. The Parser's own fields are final and set once in the
         * constructor.
         */
        private final SimpleParsers.StringParser stringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            stringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Starts the tree-path trace and ends it in finally, so the trace is closed whether
         * parseInternal returns or throws.
         */
        @Nonnull
        @Override
        public GetPolicyRequest parse(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetPolicyRequest:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Expects the parser to be on the object's START_OBJECT token; parseInternal checks this
         * first.
         */
        @Nonnull
        @Override
        public GetPolicyRequest parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetPolicyRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Visits every key of the object but reads only "name". For example,
         * {"name":"p1","extra":5} gives name "p1" and ignores extra.
         */
        @Nonnull
        private GetPolicyRequest parseInternal(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final Builder builder = new Builder();
            // A top-level value that is not an object is rejected before any key is read.
            JsonParsingUtils.throwIfNotObject(tree, "GetPolicyRequest");
            final Iterator<String> fields = tree.fieldNames();
            while (fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode sub = tree.get(fieldName);
                try {
                    switch(fieldName) {
                    case "name":
                    	// {"name": null} leaves the builder field null. It then fails the required
                    	// check after the loop, just like a missing key.
                    	builder.name = sub.isNull() ? null : stringParser.parse(sub);
                        break;
                    default:
                        break;
                    }
                } catch (JsonContractException e) {
                    // The failure is logged and the loop continues instead of aborting. Because
                    // the only field read here is required, the failure shows up again at the null
                    // check below.
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing GetPolicyRequest " +
                            "so we may drop this from the response (if field was required). Will try to continue " +
                            "parsing.");
                }
            }

            // Check that name was successfully parsed
            JsonParsingUtils.checkNotNull(builder.name, this, "name");

            return builder.build();
        }

        @Nonnull
        private GetPolicyRequest parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            // Streaming form of the same rules, starting from a fresh Builder.
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Advances one token per pass and stops once JsonValidator.isInsideObject rejects the
            // token.
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken jsonToken = parser.getCurrentToken();
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the key token onto its value before dispatching.
                parser.nextToken();
                final JsonToken token = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                    case "name":
                    	// If the key repeats, the later value overwrites the earlier one.
                    	builder.name = token == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;
                    default:
                        // Skips the whole value of an unknown key, including any nested object or
                        // array, so the next pass lands on a key of this object.
                        parser.skipChildren();
                        break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing GetPolicyRequest " +
                            "so we may drop this from the response (if field was required). Will try to continue " +
                            "parsing.");
                }
            }

            // Check that name was successfully parsed
            JsonParsingUtils.checkNotNull(builder.name, this, "name");

            // build() repeats the null check on name through the constructor.
            return builder.build();
        }
    }
}
