/*
 * Holds the two required strings of an age-verification-methods request, geoToken and
 * identityContext, and parses them from JSON. The Parser reads either a JsonNode tree or a
 * streaming JsonParser into a mutable Builder. After all keys have been read, it checks both
 * fields and then calls build(). The private constructor checks again with Preconditions, so no
 * instance is ever built with a null field. A JsonContractException on a single key is reported
 * through ServiceTypesProxy and parsing continues, which leaves that field null for the checks
 * that follow.
 */
package com.amazon.atv.parentalcontrols;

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
 * Request class for GetAgeVerificationMethodsRequest
 */
public class GetAgeVerificationMethodsRequest {

    /**
     * Geo token; required.
     */
    @Nonnull
    public final String geoToken;

    /**
     * Identity context; required.
     */
    @Nonnull
    public final String identityContext;

    /**
     * Constructor for GetAgeVerificationMethodsRequest from a builder whose required fields are set.
     *
     * @param builder The builder to be used to initialize the various fields of
     *     this instance.
     */
    private GetAgeVerificationMethodsRequest(final Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with the given message, so
        // build() on an incomplete Builder fails instead of yielding a partial request.
        this.geoToken = Preconditions.checkNotNull(builder.geoToken, "Unexpected null field: geoToken");
        this.identityContext = Preconditions.checkNotNull(builder.identityContext, "Unexpected null field: identityContext");
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) { return true; }
        if (!(object instanceof GetAgeVerificationMethodsRequest)) { return false; }
        final GetAgeVerificationMethodsRequest other = (GetAgeVerificationMethodsRequest) object;
        // Both fields are non-null once constructed, so this is a plain value comparison;
        // instanceof also accepts objects of any subclass.
        return Objects.equal(geoToken, other.geoToken) 
            && Objects.equal(identityContext, other.identityContext);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(geoToken, identityContext);
    }

    @Override
    public String toString() {
        // Both strings appear in full in the output.
        return MoreObjects.toStringHelper(this)
            .add("geoToken", geoToken)
            .add("identityContext", identityContext)
            .toString();
    }

    /**
     * A builder for creating different variants of the base {@link GetAgeVerificationMethodsRequest} class.
     */
    public static class Builder {

        /**
         * Public mutable fields read at build() time; a Builder can be reused, and each call makes
         * a new request from the values current at that moment.
         */
        public String geoToken;

        public String identityContext;

        /**
         * Builds the actual {@link GetAgeVerificationMethodsRequest} class.
         * @return The build instance.
         */
        public GetAgeVerificationMethodsRequest build() {
            return new GetAgeVerificationMethodsRequest(this);
        }
    }

    /**
     * Parser for GetAgeVerificationMethodsRequest
     */
    public static class Parser extends JacksonJsonParserBase<GetAgeVerificationMethodsRequest> {
        private final SimpleParsers.StringParser mgeoTokenParser;
        private final SimpleParsers.StringParser midentityContextParser;

        /**
         * Construct a new instance. After creating an instance, you should call one of the parse methods, such as {@link #parse(com.fasterxml.jackson.core.JsonParser)} to parse input such as a {@link com.fasterxml.jackson.core.JsonParser} or a {@link com.fasterxml.jackson.databind.JsonNode}.
         *
         * @param objectMapper object mapper
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Both fields share the single StringParser instance.
            mgeoTokenParser = SimpleParsers.StringParser.INSTANCE;
            midentityContextParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public GetAgeVerificationMethodsRequest parse(@Nonnull final JsonNode jsonTree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The tree entry and the streaming entry use different trace names; endTrace runs in
            // finally on success and failure alike.
            final Object trace = proxy.beginTrace("GetAgeVerificationMethodsRequest:ParseTree");
            try {
                    return parseInternal(jsonTree);
                } finally {
                    proxy.endTrace(trace);
                }
        }

        @Override
        @Nonnull
        public GetAgeVerificationMethodsRequest parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetAgeVerificationMethodsRequest:Parse");
            try {
                    return parseInternal(jsonParser);
                } finally {
                    proxy.endTrace(trace);
                }
        }

        @Nonnull
        private GetAgeVerificationMethodsRequest parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {

            // A root that is not an object is rejected up front.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetAgeVerificationMethodsRequest");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "geoToken":
                            // JSON null leaves the field null, so the checks after the loop treat
                            // it the same as an absent key.
                            builder.geoToken = fieldNode.isNull()
                                    ? null
                                    : mgeoTokenParser.parse(fieldNode);
                            break;
                        case "identityContext":
                            builder.identityContext = fieldNode.isNull()
                                    ? null
                                    : midentityContextParser.parse(fieldNode);
                            break;
                        // Unknown keys are ignored.
                        default:
                    }
                }
                catch (final JsonContractException e) {
                    // The field stays null and the remaining keys are still read; the required
                    // checks below then decide the outcome, while an IOException ends the parse at
                    // once.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAgeVerificationMethodsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These run after the loop so that keys may arrive in any order; an absent, null or
            // failed field is still null at this point. Without these checks, the Preconditions in
            // the constructor would still stop the null, with a NullPointerException.
            JsonParsingUtils.checkNotNull(builder.geoToken, this, "geoToken");
            JsonParsingUtils.checkNotNull(builder.identityContext, this, "identityContext");

            return builder.build();
        }

        @Nonnull
        private GetAgeVerificationMethodsRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            // The caller must place the parser on START_OBJECT before this call.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value before the null test; each value is consumed in the same
                // iteration that read its name.
                parser.nextToken();
                final JsonToken fieldValue = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "geoToken":
                            // A repeated key overwrites the earlier value, unless the later one
                            // fails to parse, in which case the earlier value stays.
                            builder.geoToken = fieldValue == JsonToken.VALUE_NULL
                                    ? null
                                    : mgeoTokenParser.parse(parser);
                            break;
                        case "identityContext":
                            builder.identityContext = fieldValue == JsonToken.VALUE_NULL
                                    ? null
                                    : midentityContextParser.parse(parser);
                            break;
                        default:
                            // Skips a whole unknown object or array; for a scalar this does
                            // nothing, and the loop simply advances.
                            parser.skipChildren();
                    }
                }
                catch (final JsonContractException e) {
                    // If the parser still sits on an object or array start, the bad value is
                    // skipped whole, so the loop can resume at the next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAgeVerificationMethodsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // This is the same required-field check as on the tree path, so both kinds of input
            // are held to the same rule before build().
            JsonParsingUtils.checkNotNull(builder.geoToken, this, "geoToken");
            JsonParsingUtils.checkNotNull(builder.identityContext, this, "identityContext");

            return builder.build();
        }
    }
}
