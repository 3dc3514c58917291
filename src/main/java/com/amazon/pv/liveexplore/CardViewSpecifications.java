package com.amazon.pv.liveexplore;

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
import javax.annotation.Nullable;

/**
 * Immutable holder for one optional view setting. An empty Builder builds an instance whose field
 * is absent.
 */
public class CardViewSpecifications {
    /**
     * Kept as text exactly as received. Nothing here converts it to a number or checks a unit.
     */
    public final Optional<String> fullViewHeight;

    private CardViewSpecifications(@Nonnull final Builder builder) {
        // A null left in the builder becomes Optional.absent().
        fullViewHeight = Optional.fromNullable(builder.fullViewHeight);
    }

    @Override
    public boolean equals(@Nullable final Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof CardViewSpecifications)) {
            return false;
        }

        final CardViewSpecifications other = (CardViewSpecifications)object;
        // Equality and hashCode rest on this single field, so two instances that both lack it are
        // equal.
        return Objects.equal(fullViewHeight, other.fullViewHeight);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fullViewHeight);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("fullViewHeight", fullViewHeight)
                .toString();
    }

    /**
     * Typed builder class for instances of this class.
     */
    public static class Builder {
        public String fullViewHeight;

        public CardViewSpecifications build() {
            return new CardViewSpecifications(this);
        }
    }

    /**
     * Parser class for parsing instances of this class from JSON parsers or nodes.
     */
    public static class Parser extends JacksonJsonParserBase<CardViewSpecifications> {
        // String-primitive parser, which is a cached singleton instance
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // The string parser is a shared singleton, so every Parser instance reuses the same
            // one.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parse CardViewSpecifications instance from JSON-based node
         *
         * @param node Node containing JSON input from reader
         * @return Parsed CardViewSpecifications object
         */
        @Override
        @Nonnull
        public CardViewSpecifications parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace is closed even if parsing throws.
            final Object token = serviceTypesProxy.beginTrace("CardViewSpecifications:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Parse CardViewSpecifications instance from given JSON-based {@link JsonParser}
         *
         * @param parser Parser created from InputStream or Reader
         * @return Parsed CardViewSpecifications object
         * @throws IOException (or a subclass) if there is an error while reading data
         * @throws JsonParseException Input is malformed w.r.t. underlying format (JSON)
         * @throws JsonContractException Input does not match the contract expected for CardViewSpecifications
         */
        @Override
        @Nonnull
        public CardViewSpecifications parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("CardViewSpecifications:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Parse CardViewSpecifications instance from JSON-based node input parser and allow unknown properties.
         *
         * @param node Node containing input JSON
         * @return Parsed CardViewSpecifications object
         * @throws IOException (or a subclass) if there is an error while reading data
         * @throws JsonContractException Input does not match the contract expected for the object
         */
        @Nonnull
        private CardViewSpecifications parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final Builder builder = new Builder();
            // Input that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "CardViewSpecifications");
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode valueNode = node.get(fieldName);
                try {
                    // Field names other than fullViewHeight are ignored.
                    switch(fieldName) {
                        case "fullViewHeight":
                            // JSON null stays null and so reads back as absent.
                            builder.fullViewHeight =  valueNode.isNull() ? null : mStringParser.parse(valueNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing CardViewSpecifications so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Parse CardViewSpecifications instance from JSON-based input parser and allow for unknown properties.
         *
         * @param parser Parser created from InputStream or Reader
         * @return Parsed CardViewSpecifications object
         * @throws IOException (or a subclass) if there is an error while reading data
         * @throws JsonParseException Input is malformed w.r.t. underlying format (JSON)
         * @throws JsonContractException Input does not match the contract expected for the object
         */
        @Nonnull
        private CardViewSpecifications parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on START_OBJECT. This method does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken token = parser.getCurrentToken();
                // Only field names start work here, because each value is read right after its
                // name.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                } else {
                    final String fieldName = parser.getCurrentName();
                    // Step onto the value so a JSON null can be recognised before the string
                    // parser sees it.
                    parser.nextToken();
                    final JsonToken valueToken = parser.getCurrentToken();

                    // Unknown fields are skipped along with their children
                    try {
                        switch(fieldName) {
                            case "fullViewHeight":
                                builder.fullViewHeight =  valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            default:
                                // skipChildren steps over a nested object or array so its inner
                                // names are not taken as fields here. It does nothing for scalars.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing CardViewSpecifications so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }
}
