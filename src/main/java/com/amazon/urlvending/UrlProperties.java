/*
 * Holds an optional URL name and bit rate and reads them from JSON, either from a Jackson tree
 * node or from a Jackson token stream. Both public parse methods open a ServiceTypesProxy trace,
 * delegate to the matching parseInternal, and close the trace in a finally block. Each
 * parseInternal writes recognised fields into a fresh Builder and calls build, which turns every
 * null field into an absent Optional. A field whose value breaks its contract is reported through
 * ServiceTypesProxy and left unset while the other fields are still read.
 */
package com.amazon.urlvending;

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

public class UrlProperties {

    /**
     * Mutable staging object the parsers write into; a field still null at build time becomes
     * absent, and writing a field twice keeps only the last value.
     */
    public static class Builder {
        public String urlName;
        public Integer bitRate;

        public UrlProperties build() {
            return new UrlProperties(this);
        }
    }

    public final Optional<String> urlName;
    public final Optional<Integer> bitRate;

    private UrlProperties(Builder builder) {
        this.urlName = Optional.fromNullable(builder.urlName);
        this.bitRate = Optional.fromNullable(builder.bitRate);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UrlProperties)) {
            return false;
        }
        final UrlProperties other = (UrlProperties)obj;
        // Absent compares equal to absent, so an instance parsed from an empty JSON object equals
        // one built from an empty Builder.
        return Objects.equal(this.urlName, other.urlName) &&
                Objects.equal(this.bitRate, other.bitRate);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.urlName, this.bitRate);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("urlName", urlName)
            .add("bitRate", bitRate)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<UrlProperties> {

        /**
         * Shared singletons reused for every field and every call; all per-call state lives in the
         * local Builder, so one Parser can read many documents in turn.
         */
        private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public UrlProperties parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The label suffix :ParseTree here versus :Parse on the streaming path tells the two
            // entry points apart, and the finally makes endTrace run even when parseInternal
            // throws.
            final Object traceToken = serviceTypesProxy.beginTrace(UrlProperties.class.getSimpleName() + ":ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public UrlProperties parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace(UrlProperties.class.getSimpleName() + ":Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private UrlProperties parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Checks that the node is a JSON object before its field names are iterated.
            JsonParsingUtils.throwIfNotObject(jsonNode, UrlProperties.class.getSimpleName());

            final Builder builderResult = new Builder();

            final Iterator<String> iter = jsonNode.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode fieldJsonNode = jsonNode.get(fieldName);

                try {
                    // Keys other than urlName and bitRate match no case and are ignored. A JSON
                    // null is detected before the sub-parser runs and stored as null, so
                    // "bitRate": null yields an absent bitRate rather than a reported failure.
                    switch (fieldName) {
                        case "urlName":
                            builderResult.urlName = fieldJsonNode.isNull() ? null : mStringParser.parse(fieldJsonNode);
                            break;
                        case "bitRate":
                            builderResult.bitRate = fieldJsonNode.isNull() ? null : mIntegerParser.parse(fieldJsonNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // We failed to parse a field, but we can recover by continuing to parse the rest of the fields
                    ServiceTypesProxy
                            .getInstance()
                            .exception(e, (fieldName + " failed to parse when parsing " + UrlProperties.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            return builderResult.build();
        }

        @Nonnull
        private UrlProperties parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builderResult = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token; each loop turn
            // then advances by one token until isInsideObject returns false.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                switch (token) {
                    case FIELD_NAME:
                        final String currentFieldName = parser.getCurrentName();
                        // Steps from the FIELD_NAME onto its value, which both the null check and
                        // the sub-parser read.
                        parser.nextToken();
                        final JsonToken currentToken = parser.getCurrentToken();
                        try {
                            switch (currentFieldName) {
                                case "urlName":
                                    builderResult.urlName = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                    break;
                                case "bitRate":
                                    builderResult.bitRate = currentToken == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(parser);
                                    break;
                                default:
                                    // Unknown field: for an object or array value this jumps to
                                    // the matching end token so inner keys are not read as keys of
                                    // this object; for a scalar it does nothing.
                                    parser.skipChildren();
                            }
                        } catch (final JsonContractException e) {
                            // If the cursor still sits on the start of an object or array, this
                            // moves past it so the loop resumes at the next field of this object.
                            parser.skipChildren();
                            // We failed to parse a field, but we can recover by continuing to parse the rest of the fields
                            ServiceTypesProxy
                                    .getInstance()
                                    .exception(e, (currentFieldName + " failed to parse when parsing " + UrlProperties.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing."));
                        }
                        break;
                }
            }
            return builderResult.build();
        }
    }
}
