/*
 * Models an age-band response and parses it from JSON: on top of what AgeBandResponse carries, it
 * adds an optional list of available age bands and an optional list of client parental-controls
 * settings. Either parse entry opens a trace, reads the JSON object key by key into a mutable
 * Builder, and calls build(), which wraps each list with Optional.fromNullable. The tree path and
 * the streaming path accept the same three keys, and activeAgeBand goes into the field inherited
 * from AgeBandResponse.Builder. A key whose value fails with JsonContractException is reported
 * through ServiceTypesProxy and left unset, so a partly bad payload still yields a response.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Response class for GetAgeBandResponse
 */
public class GetAgeBandResponse extends AgeBandResponse {

    /**
     * Lists available age bands
     */
    public final Optional<ImmutableList<AgeBandWithLocalisedMetadata>> availableAgeBands;


    /**
     * List of client parental controls settings
     */
    public final Optional<ImmutableList<IntlClientParentalControlsSettings>> clientSettings;

    /**
     * Construct a new instance from a builder.
     * @param builder The builder containing optional parameters for this result.
     */
    private GetAgeBandResponse(final Builder builder) {
        super(builder);
        // A null builder list becomes Optional.absent(), whether the key was absent, was JSON null
        // or failed to parse; a non-null list is held inside Optional.of.
        this.availableAgeBands = Optional.fromNullable(builder.availableAgeBands);
        this.clientSettings = Optional.fromNullable(builder.clientSettings);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) { return true; }
        if (!(object instanceof GetAgeBandResponse)) { return false; }
        final GetAgeBandResponse other = (GetAgeBandResponse) object;
        // Both the base-class comparison and both Optionals must match; two absent Optionals
        // compare equal, so a response without lists equals another without lists when the base
        // parts agree.
        return super.equals(object)
            && Objects.equal(availableAgeBands, other.availableAgeBands)
            && Objects.equal(clientSettings, other.clientSettings);
    }

    @Override
    public int hashCode() {
        // Mixes the base hash with the same two fields that equals compares, so equal objects hash
        // alike.
        return Objects.hashCode(super.hashCode(), availableAgeBands, clientSettings);
    }

    @Override
    public String toString() {
        // Only the two fields declared in this class are printed.
        return MoreObjects.toStringHelper(this)
            .add("availableAgeBands", availableAgeBands)
            .add("clientSettings", clientSettings)
            .toString();
    }

    /**
     * A builder for creating different variants of the base {@link GetAgeBandResponse} class.
     */
    public static class Builder extends AgeBandResponse.Builder {

        /**
         * Public and mutable; a null left here becomes absent. build() reads the current values on
         * each call, so one Builder can produce several responses.
         */
        public ImmutableList<AgeBandWithLocalisedMetadata> availableAgeBands;

        public ImmutableList<IntlClientParentalControlsSettings> clientSettings;

        /**
         * Builds the actual {@link GetAgeBandResponse} class.
         * @return The build instance.
         */
        public GetAgeBandResponse build() {
            return new GetAgeBandResponse(this);
        }
    }

    /**
     * Parser for GetAgeBandResponse
     */
    public static class Parser extends JacksonJsonParserBase<GetAgeBandResponse> {
        private final ListParser<AgeBandWithLocalisedMetadata> mavailableAgeBandsParser;
        private final ListParser<IntlClientParentalControlsSettings> mIntlParentalControlsClientSettingsListParser;
        /**
         * Parses the activeAgeBand string, which is stored in the builder field inherited from
         * AgeBandResponse.Builder.
         */
        private final SimpleParsers.StringParser mageBandIdentifierParser;

        /**
         * Construct a new instance. After creating an instance, you should call one of the parse methods, such as {@link #parse(com.fasterxml.jackson.core.JsonParser)} to parse input such as a {@link com.fasterxml.jackson.core.JsonParser} or a {@link com.fasterxml.jackson.databind.JsonNode}.
         *
         * @param objectMapper object mapper
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // ListParser wraps each element parser so that a JSON array maps to an ImmutableList;
            // both element parsers share the given ObjectMapper.
            mavailableAgeBandsParser = ListParser.newParser(new AgeBandWithLocalisedMetadata.Parser(objectMapper));
            mIntlParentalControlsClientSettingsListParser = ListParser.newParser(new IntlClientParentalControlsSettings.Parser(objectMapper));
            mageBandIdentifierParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public GetAgeBandResponse parse(@Nonnull final JsonNode jsonTree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // beginTrace returns a handle that endTrace needs; the finally block closes the trace
            // whether parsing returns or throws.
            final Object trace = proxy.beginTrace("GetAgeBandResponse:ParseTree");
            try {
                    return parseInternal(jsonTree);
                } finally {
                    proxy.endTrace(trace);
                }
        }

        @Override
        @Nonnull
        public GetAgeBandResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetAgeBandResponse:Parse");
            try {
                    return parseInternal(jsonParser);
                } finally {
                    proxy.endTrace(trace);
                }
        }

        @Nonnull
        private GetAgeBandResponse parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {

            // A root that is not an object fails here, before any key is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetAgeBandResponse");
            final Builder builder = new Builder();

            // A tree object holds each key once, so every key is visited a single time.
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "availableAgeBands":
                            // JSON null is tested before the list parser runs, so null maps
                            // straight to an absent list and never reaches the element parser.
                            builder.availableAgeBands = fieldNode.isNull()
                                    ? null
                                    : mavailableAgeBandsParser.parse(fieldNode);
                            break;
                        case "activeAgeBand":
                            builder.activeAgeBand = fieldNode.isNull()
                                    ? null
                                    : mageBandIdentifierParser.parse(fieldNode);
                            break;
                        case "clientSettings":
                            builder.clientSettings = fieldNode.isNull()
                                    ? null
                                    : mIntlParentalControlsClientSettingsListParser.parse(fieldNode);
                            break;
                        // Unknown keys are ignored; the tree already holds their values, so
                        // nothing has to be skipped.
                        default:
                    }
                }
                catch (final JsonContractException e) {
                    // Only JsonContractException is caught: the field keeps its earlier value,
                    // which is null here, and the loop moves on to the next key, while an
                    // IOException still aborts the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAgeBandResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No required-field check runs here; keys never seen leave their builder fields null.
            return builder.build();
        }

        @Nonnull
        private GetAgeBandResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            // The caller must already have moved the parser onto the object's START_OBJECT; the
            // loop's first nextToken then steps into the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Tokens other than FIELD_NAME are passed over, because each value is consumed in
                // the same iteration that reads its name.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value, so both the null test and the sub-parser start at the
                // value's first token.
                parser.nextToken();
                final JsonToken fieldValue = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "availableAgeBands":
                            // A repeated key is parsed again, and the later value replaces the
                            // earlier one.
                            builder.availableAgeBands = fieldValue == JsonToken.VALUE_NULL
                                    ? null
                                    : mavailableAgeBandsParser.parse(parser);
                            break;
                        case "activeAgeBand":
                            builder.activeAgeBand = fieldValue == JsonToken.VALUE_NULL
                                    ? null
                                    : mageBandIdentifierParser.parse(parser);
                            break;
                        case "clientSettings":
                            builder.clientSettings = fieldValue == JsonToken.VALUE_NULL
                                    ? null
                                    : mIntlParentalControlsClientSettingsListParser.parse(parser);
                            break;
                        default:
                            // skipChildren jumps to the matching end of an unknown object or array
                            // and does nothing for a scalar, so the loop's next nextToken lands
                            // after that value.
                            parser.skipChildren();
                    }
                }
                catch (final JsonContractException e) {
                    // If the parser still sits on an object or array start, the failed value is
                    // skipped whole before the error is reported; the field keeps any value that
                    // an earlier repeat of the key set.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAgeBandResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
