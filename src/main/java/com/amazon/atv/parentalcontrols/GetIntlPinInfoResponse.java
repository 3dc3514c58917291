/*
 * Holds a response made of two optional parts, customer PIN info and its metadata, and reads it
 * from JSON as a tree or as a stream of tokens. The Parser keeps one sub-parser per field, each
 * made with the same codec, and hands each known key's value to it while filling a Builder;
 * build() then turns nulls into absent Optionals. Because neither field is required, build() does
 * not fail on missing data. A field that breaks its contract is logged through ServiceTypesProxy
 * and left absent while the other field is still read. Each public parse call runs inside a trace
 * that is closed in a finally block.
 */
package com.amazon.atv.parentalcontrols;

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
import javax.annotation.Nullable;

/**
 * Response object for the GetIntlPinInfo API.
 */
public class GetIntlPinInfoResponse {

    /**
     * Absent when the key was missing, was JSON null, or failed to parse.
     */
    public final Optional<IntlCustomerPinInfo> customerPinInfo;

    public final Optional<IntlPinInfoMetadata> metadata;

    /**
     * Neither field is checked for null, so an empty JSON object {} builds a response with both
     * Optionals absent.
     */
    private GetIntlPinInfoResponse(@Nonnull final Builder builder) {
        this.customerPinInfo = Optional.fromNullable(builder.customerPinInfo);
        this.metadata = Optional.fromNullable(builder.metadata);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetIntlPinInfoResponse)) {
            return false;
        }
        final GetIntlPinInfoResponse otherTyped = (GetIntlPinInfoResponse) other;
        // Two absent Optionals compare equal, so responses parsed from {} and from {"metadata":
        // null} are equal.
        return Objects.equal(this.customerPinInfo, otherTyped.customerPinInfo)
                && Objects.equal(this.metadata, otherTyped.metadata);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(customerPinInfo, metadata);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("customerPinInfo", customerPinInfo)
                .add("metadata", metadata)
                .toString();
    }

    /**
     * Builder for GetIntlPinInfoResponse.
     */
    public static class Builder {
        public IntlCustomerPinInfo customerPinInfo;

        public IntlPinInfoMetadata metadata;

        /**
         * @return a newly constructed GetIntlPinInfoResponse object
         */
        @Nonnull
        public GetIntlPinInfoResponse build() {
            return new GetIntlPinInfoResponse(this);
        }
    }

    /**
     * Parser for GetIntlPinInfoResponse.
     */
    public static class Parser extends JacksonJsonParserBase<GetIntlPinInfoResponse> {

        /**
         * Both sub-parsers are created once in the constructor and reused for every parse done by
         * this Parser instance.
         */
        private final IntlCustomerPinInfo.Parser mIntlCustomerPinInfoParser;

        private final IntlPinInfoMetadata.Parser mIntlPinInfoMetadataParser;

        /**
         * Constructs a new instance of the Parser for {@link GetIntlPinInfoResponse} objects.
         *
         * @param codec
         */
        public Parser(@Nonnull final ObjectMapper codec) {
            super(codec);
            this.mIntlCustomerPinInfoParser = new IntlCustomerPinInfo.Parser(codec);
            this.mIntlPinInfoMetadataParser = new IntlPinInfoMetadata.Parser(codec);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public GetIntlPinInfoResponse parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace name differs between the tree path ("ParseTree") and the streaming path
            // ("Parse"), so the two show up separately; endTrace runs even if parsing throws.
            final Object trace = proxy.beginTrace("GetIntlPinInfoResponse:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * @param parser
         * @return a concrete instance of the parsed object
         * @throws JsonContractException
         * @throws JsonParseException
         */
        @Nonnull
        @Override
        public GetIntlPinInfoResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetIntlPinInfoResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * @param root
         * @return a concrete instance of the parsed object
         * @throws JsonContractException
         */
        @Nonnull
        private GetIntlPinInfoResponse parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(root, "GetIntlPinInfoResponse");
            final GetIntlPinInfoResponse.Builder builder = new GetIntlPinInfoResponse.Builder();
            // Keys are visited in the object's own order, and unknown keys match no case and are
            // dropped without a log entry.
            Iterator<String> fieldNameIterator = root.fieldNames();
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode child = root.get(fieldName);
                try {
                    switch (fieldName) {
                        case "customerPinInfo":
                            // An explicit JSON null sets the field to null instead of calling the
                            // sub-parser, giving the same absent result as a missing key.
                            builder.customerPinInfo = child.isNull() ? null : mIntlCustomerPinInfoParser.parse(child);
                            break;
                        case "metadata":
                            builder.metadata = child.isNull() ? null : mIntlPinInfoMetadataParser.parse(child);
                            break;
                        }
                    } catch (final JsonContractException ex) {
                        // Logging instead of rethrowing keeps one bad field from losing the other.
                        // For a malformed customerPinInfo next to a valid metadata,
                        // customerPinInfo stays null and metadata is still parsed.
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetIntlPinInfoResponse so we may " +
                                "drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                return builder.build();
            }

            /**
             * @param parser
             * @return a concrete instance of the parsed object
             * @throws JsonContractException
             * @throws JsonParseException
             */
            @Nonnull
            private GetIntlPinInfoResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
                final GetIntlPinInfoResponse.Builder builder = new GetIntlPinInfoResponse.Builder();
                // The parser must already sit on START_OBJECT, unlike the tree path, which checks
                // the node instead.
                JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
                while (JsonValidator.isInsideObject(parser.nextToken())) {
                    if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                        continue;
                    }
                    final String fieldName = parser.getCurrentName();
                    // Steps from the key to its value, because both sub-parsers and skipChildren
                    // expect to start on the value token.
                    parser.nextToken();
                    try {
                        switch (fieldName) {
                            case "customerPinInfo":
                                // A non-null value goes to the sub-parser, which reads from the
                                // current token onward.
                                builder.customerPinInfo = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mIntlCustomerPinInfoParser.parse(parser);
                                break;
                            case "metadata":
                                builder.metadata = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mIntlPinInfoMetadataParser.parse(parser);
                                break;
                            default:
                                // Skipping the whole value of an unknown key keeps the loop on key
                                // tokens; without it, the keys inside a nested object would be
                                // read as this object's own keys.
                                parser.skipChildren();
                                }
                            } catch (final JsonContractException ex) {
                                ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetIntlPinInfoResponse so we may " +
                                        "drop this from the response (if field was required). Will try to continue parsing.");
                            }
                        }
                        // Reached after the loop ends; build() does not throw here, since both
                        // fields are optional.
                        return builder.build();
                    }
                }
            }
