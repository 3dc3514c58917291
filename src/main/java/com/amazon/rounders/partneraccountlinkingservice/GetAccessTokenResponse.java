/*
 * Models a response that carries a single access token string, and builds it from JSON. Parser
 * reads either a Jackson tree node or a streaming JsonParser that sits on the object's opening
 * brace. Each public parse call wraps a private parseInternal in a ServiceTypesProxy trace that is
 * always ended. Both paths collect the token into a mutable Builder, ignore other fields, and
 * report a value that fails to parse without stopping. They then require the token to be non-null
 * before calling build.
 */
package com.amazon.rounders.partneraccountlinkingservice;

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

public class GetAccessTokenResponse {
    public final String accessToken;

    /**
     * Reachable only through Builder.build. Preconditions.checkNotNull throws NullPointerException
     * if the token is null, so every instance holds a non-null accessToken.
     */
    private GetAccessTokenResponse(final Builder builder) {
        this.accessToken = Preconditions.checkNotNull(builder.accessToken, "Unexpected null "
                + "field: accessToken");
    }

    /**
     * Equality depends only on accessToken and uses an instanceof test, so an instance of a
     * subclass with the same token also compares equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof GetAccessTokenResponse)) {
            return false;
        }

        final GetAccessTokenResponse that = (GetAccessTokenResponse) other;
        return Objects.equal(this.accessToken, that.accessToken);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        return Objects.hashCode(accessToken);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("accessToken", accessToken)
                .toString();
    }

    /**
     * Mutable holder whose field the parsers set directly. It is unchecked until build, and each
     * build call produces a new instance from the current value.
     */
    public static class Builder {
        public String accessToken;

        public GetAccessTokenResponse build() {
            return new GetAccessTokenResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetAccessTokenResponse> {

        /**
         * Singleton string parser used by both parseInternal overloads for the token value.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper jsonObjectMapper) {
            super(jsonObjectMapper);
        }

        /**
         * Tree entry point. The finally block ends the trace whether parseInternal returns
         * normally or throws.
         */
        @Nonnull
        @Override
        public GetAccessTokenResponse parse(@Nonnull final JsonNode rootJsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceUnit = serviceTypes.beginTrace("GetAccessTokenResponse:ParseTree");
            try {
                return parseInternal(rootJsonNode);

            } finally {
                serviceTypes.endTrace(traceUnit);
            }
        }

        /**
         * Streaming entry point. The caller must position the parser on the object's START_OBJECT
         * token before calling it.
         */
        @Nonnull
        @Override
        public GetAccessTokenResponse parse(@Nonnull final JsonParser rootJsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceUnit = serviceTypes.beginTrace("GetAccessTokenResponse:Parse");
            try {
                return parseInternal(rootJsonParser);

            } finally {
                serviceTypes.endTrace(traceUnit);
            }
        }

        @Nonnull
        private GetAccessTokenResponse parseInternal(@Nonnull final JsonNode rootJsonNode)
                throws IOException, JsonContractException {
            // Fails at once unless the root node is a JSON object.
            JsonParsingUtils.throwIfNotObject(rootJsonNode, "GetAccessTokenResponse");

            final Builder builder = new Builder();
            final Iterator<String> fieldNameIter = rootJsonNode.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String nextFieldName = fieldNameIter.next();
                // Only accessToken is read and every other name is ignored. For example,
                // {"accessToken":"t","extra":[1,2]} yields a response holding "t".
                // {"accessToken":null} leaves the builder field null and fails the check after the
                // loop.
                final JsonNode fieldJsonNode = rootJsonNode.get(nextFieldName);
                try {
                    switch (nextFieldName) {
                        case "accessToken":
                            builder.accessToken = (fieldJsonNode.isNull())
                                    ? null
                                    : mStringParser.parse(fieldJsonNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException contractEx) {
                    ServiceTypesProxy.getInstance().exception(contractEx, nextFieldName
                            + " failed to parse when parsing GetAccessTokenResponse so we may "
                            + "drop this from the response (if field was required). Will try to "
                            + "continue parsing.");
                }
            }
            // The required field is checked only once the whole object has been read. If a null
            // got past this check, the constructor's Preconditions check would still throw.
            JsonParsingUtils.checkNotNull(builder.accessToken, this, "accessToken");
            return builder.build();
        }

        @Nonnull
        private GetAccessTokenResponse parseInternal(@Nonnull final JsonParser rootJsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the current token must be START_OBJECT. Tokens are then read until
            // JsonValidator says they fall outside this object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT,
                        rootJsonParser.getCurrentToken(), rootJsonParser);
            while (true) {
                final JsonToken nextToken = rootJsonParser.nextToken();
                if (!JsonValidator.isInsideObject(nextToken)) {
                    break;
                } else if (nextToken != JsonToken.FIELD_NAME) {
                    // Ignore the value.
                    continue;
                }
                final String nextFieldName = rootJsonParser.getCurrentName();
                // Steps from the field name onto its value. Each switch branch must consume or
                // skip that value, so the next read starts at a field name or at the closing
                // brace.
                rootJsonParser.nextToken();
                final JsonToken fieldToken = rootJsonParser.getCurrentToken();
                try {
                    switch (nextFieldName) {
                        case "accessToken":
                            // A JSON null is kept as null without parsing. Any other value is read
                            // by mStringParser from the current position.
                            builder.accessToken = (fieldToken == JsonToken.VALUE_NULL)
                                    ? null
                                    : mStringParser.parse(rootJsonParser);
                            break;
                        default:
                            // Fields other than accessToken are passed over with skipChildren.
                            // This skips a whole nested object or array and does nothing for a
                            // scalar.
                            rootJsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException contractEx) {
                    // Passes over the rest of the failed value when the parser is still on the
                    // start of an object or array, so the loop resumes at the next field.
                    rootJsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(contractEx, nextFieldName
                            + " failed to parse when parsing GetAccessTokenResponse so we may "
                            + "drop this from the response (if field was required). Will try to "
                            + "continue parsing.");
                }
            }
            // Applies the same rule as the tree path. If accessToken appears more than once, the
            // last value read wins.
            JsonParsingUtils.checkNotNull(builder.accessToken, this, "accessToken");
            return builder.build();
        }
    }
}
