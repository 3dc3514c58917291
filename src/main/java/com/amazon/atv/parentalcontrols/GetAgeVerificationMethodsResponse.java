/*
 * Holds an age-verification-methods response made of two optional strings, territory and
 * localisedMessage, and parses it from JSON. Parser.parse takes either a JsonNode tree or a
 * streaming JsonParser, fills a mutable Builder key by key, and calls build(). The constructor
 * then wraps each string with Optional.fromNullable. Neither field is required, so an empty object
 * {} yields a response with both values absent. A failure on a single key is reported through
 * ServiceTypesProxy and that field is left unset.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Response class for GetAgeVerificationMethodsResponse
 */
public class GetAgeVerificationMethodsResponse {

    /**
     * Territory
     */
    public final Optional<String> territory;

    /**
     * Localised message
     */
    public final Optional<String> localisedMessage;

    /**
     * Constructor for GetAgeVerificationMethodsResponse from a builder.
     *
     * @param builder The builder to be used to initialize the various fields of
     *     this instance.
     */
    private GetAgeVerificationMethodsResponse(final Builder builder) {
        // A null builder value becomes Optional.absent(), whether the key was missing, was JSON
        // null or failed to parse.
        this.territory = Optional.fromNullable(builder.territory);
        this.localisedMessage = Optional.fromNullable(builder.localisedMessage);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) { return true; }
        if (!(object instanceof GetAgeVerificationMethodsResponse)) { return false; }
        final GetAgeVerificationMethodsResponse other = (GetAgeVerificationMethodsResponse) object;
        // Optional equality compares the contents, and two absent values are equal, so responses
        // built from {} and from {"territory": null} match.
        return Objects.equal(territory, other.territory) 
            && Objects.equal(localisedMessage, other.localisedMessage);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hashCode(territory, localisedMessage);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("territory", territory)
            .add("localisedMessage", localisedMessage)
            .toString();
    }

    /**
     * A builder for creating different variants of the base {@link GetAgeVerificationMethodsResponse} class.
     */
    public static class Builder {

        /**
         * Public and mutable; build() reads the current values, so one Builder can produce several
         * responses.
         */
        public String localisedMessage;

        public String territory;

        /**
         * Builds the actual {@link GetAgeVerificationMethodsResponse} class.
         * @return The build instance.
         */
        public GetAgeVerificationMethodsResponse build() {
            return new GetAgeVerificationMethodsResponse(this);
        }
    }

    /**
     * Parser for GetAgeVerificationMethodsResponse
     */
    public static class Parser extends JacksonJsonParserBase<GetAgeVerificationMethodsResponse> {
        private final SimpleParsers.StringParser mterritoryParser;
        private final SimpleParsers.StringParser mlocalisedMessageParser;

        /**
         * Construct a new instance. After creating an instance, you should call one of the parse methods, such as {@link #parse(com.fasterxml.jackson.core.JsonParser)} to parse input such as a {@link com.fasterxml.jackson.core.JsonParser} or a {@link com.fasterxml.jackson.databind.JsonNode}.
         *
         * @param objectMapper object mapper
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Both fields share the single StringParser instance.
            mterritoryParser = SimpleParsers.StringParser.INSTANCE;
            mlocalisedMessageParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public GetAgeVerificationMethodsResponse parse(@Nonnull final JsonNode jsonTree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The handle from beginTrace is closed in finally, so the trace ends even when parsing
            // throws.
            final Object trace = proxy.beginTrace("GetAgeVerificationMethodsResponse:ParseTree");
            try {
                    return parseInternal(jsonTree);
                } finally {
                    proxy.endTrace(trace);
                }
        }

        @Override
        @Nonnull
        public GetAgeVerificationMethodsResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetAgeVerificationMethodsResponse:Parse");
            try {
                    return parseInternal(jsonParser);
                } finally {
                    proxy.endTrace(trace);
                }
        }

        @Nonnull
        private GetAgeVerificationMethodsResponse parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {

            // A root that is not an object is rejected before any key is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetAgeVerificationMethodsResponse");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "territory":
                            // JSON null becomes null without calling the string parser.
                            builder.territory = fieldNode.isNull()
                                    ? null
                                    : mterritoryParser.parse(fieldNode);
                            break;
                        case "localisedMessage":
                            builder.localisedMessage = fieldNode.isNull()
                                    ? null
                                    : mlocalisedMessageParser.parse(fieldNode);
                            break;
                        // Other keys are ignored.
                        default:
                    }
                }
                catch (final JsonContractException e) {
                    // Only JsonContractException is caught: the field is left unset and later keys
                    // are still read, while an IOException ends the parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAgeVerificationMethodsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private GetAgeVerificationMethodsResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            // The parser must already sit on START_OBJECT; the first nextToken in the loop moves
            // into the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Only a FIELD_NAME token starts a field; its value is consumed within the same
                // iteration.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value so that the null test and the string parser both see its
                // first token.
                parser.nextToken();
                final JsonToken fieldValue = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "territory":
                            // A repeated key is parsed each time, and the last value that parses
                            // successfully wins.
                            builder.territory = fieldValue == JsonToken.VALUE_NULL
                                    ? null
                                    : mterritoryParser.parse(parser);
                            break;
                        case "localisedMessage":
                            builder.localisedMessage = fieldValue == JsonToken.VALUE_NULL
                                    ? null
                                    : mlocalisedMessageParser.parse(parser);
                            break;
                        default:
                            // Skips a whole unknown object or array so that the next nextToken
                            // lands after it; for a scalar this does nothing.
                            parser.skipChildren();
                    }
                }
                catch (final JsonContractException e) {
                    // If the parser still sits on an object or array start, the failed value is
                    // skipped whole before the error is reported.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAgeVerificationMethodsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No field is checked here, so a response is built from whatever was read, even from
            // an empty object.
            return builder.build();
        }
    }
}
