/*
 * Holds an immutable policy response with an optional name and payload, both strings, and builds
 * it from JSON. The nested Parser reads a Jackson tree or a streaming parser, fills a Builder and
 * builds, inside a ServiceTypesProxy trace that is ended in finally. Unlike the request types,
 * this one has no required fields. No null check runs after the parse loop, and the constructor
 * wraps both values in Optional, so {} parses to a response with both absent. Fields that are JSON
 * null or fail to parse also end up absent.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * GetPolicyResponse - Object containing a policy name and payload.
 */
public class GetPolicyResponse {

    /**
     * Both fields are absent rather than null when unset, and equality and hashing compare these
     * Optional wrappers.
     */
    public final Optional<String> name;
    public final Optional<String> payload;

    /**
     * Optional.fromNullable maps null to absent, so this constructor never throws for missing
     * values, and a bare new Builder().build() is valid.
     */
    private GetPolicyResponse(Builder builder) {
        name = Optional.fromNullable(builder.name);
        payload = Optional.fromNullable(builder.payload);
    }

    /**
     * Equal when both names and both payloads match, with absent equal only to absent.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GetPolicyResponse)) {
            return false;
        }

        GetPolicyResponse other = (GetPolicyResponse) object;
        return Objects.equal(name, other.name)
            && Objects.equal(payload, other.payload);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hashCode(name, payload);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("name", name)
            .add("payload", payload)
            .toString();
    }

    /**
     * Mutable holder; either field may be left null.
     */
    public static class Builder {

        public String name;
        public String payload;

        public GetPolicyResponse build() {
            return new GetPolicyResponse(this);
        }
    }

    /**
     * Parser - Parser for GetPolicyResponse.
     */
    public static class Parser extends JacksonJsonParserBase<GetPolicyResponse> {

        /**
         * Both keys are read by this one string parser.
         */
        private final SimpleParsers.StringParser stringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            stringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point. The trace ends in finally, so it closes even when parsing throws.
         */
        @Nonnull
        @Override
        public GetPolicyResponse parse(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetPolicyResponse:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point. The parser must be on the object's START_OBJECT token.
         */
        @Nonnull
        @Override
        public GetPolicyResponse parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetPolicyResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Walks the keys and reads only name and payload. For example, {"name":"p","payload":"x"}
         * gives Optional.of("p") and Optional.of("x"), and any other key is ignored.
         */
        @Nonnull
        private GetPolicyResponse parseInternal(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final Builder builder = new Builder();
            // Rejects a top-level value that is not an object.
            JsonParsingUtils.throwIfNotObject(tree, "GetPolicyResponse");
            final Iterator<String> fields = tree.fieldNames();
            while (fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode sub = tree.get(fieldName);
                try {
                    switch(fieldName) {
                    case "name":
                    	// JSON null skips the string parser and leaves the field null, which
                    	// becomes absent after build().
                    	builder.name = sub.isNull() ? null : stringParser.parse(sub);
                    	break;
                    case "payload":
                        builder.payload = sub.isNull() ? null : stringParser.parse(sub);
                        break;
                    default:
                        break;
                    }
                } catch (JsonContractException e) {
                    // The failing field stays null and so becomes absent; the other field is still
                    // parsed.
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing GetPolicyResponse " +
                            "so we may drop this from the response (if field was required). Will try to continue " +
                            "parsing.");
                }
            }

            // There are no required-field checks, so any JSON object builds, including an empty
            // one.
            return builder.build();
        }

        @Nonnull
        private GetPolicyResponse parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the current token to be START_OBJECT before the loop reads any keys.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken jsonToken = parser.getCurrentToken();
                // Only key tokens start an entry; any other token is passed over.
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the key onto its value, whose token type decides the null case below.
                parser.nextToken();
                final JsonToken token = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                    case "name":
                        builder.name = token == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;
                    case "payload":
                        // A repeated payload key overwrites the earlier value.
                        builder.payload = token == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;
                    default:
                        // An unknown key's value, including a nested object or array, is skipped
                        // so that the next pass reads the next key of this object.
                        parser.skipChildren();
                        break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing GetPolicyResponse " +
                            "so we may drop this from the response (if field was required). Will try to continue " +
                            "parsing.");
                }
            }

            // Builds without checks, so the result matches the tree path for the same JSON.
            return builder.build();
        }
    }
}
