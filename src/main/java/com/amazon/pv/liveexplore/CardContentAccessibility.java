/*
 * Holds the accessibility details of a card, made of one optional string of additional metadata.
 * Its Parser reads the object either from a JsonNode tree or from a streaming JsonParser, fills a
 * Builder and builds an immutable value. A field that fails to parse is logged and left absent. No
 * field is required, so an empty object {} parses to an instance whose metadata is absent.
 */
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

/**
 * CardContentAccessibility entries.
 */
public class CardContentAccessibility {

    /**
     * Absent both when the key is missing and when its value is JSON null.
     */
    public final Optional<String> additionalMetadata;

    private CardContentAccessibility(Builder builder) {
        this.additionalMetadata = Optional.fromNullable(builder.additionalMetadata);
    }


    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof CardContentAccessibility)) {
            return false;
        }

        CardContentAccessibility other = (CardContentAccessibility) object;

        // Two instances with absent metadata are equal, since absent Optionals compare equal.
        return Objects.equal(this.additionalMetadata, other.additionalMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.additionalMetadata);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("additionalMetadata", this.additionalMetadata)
            .toString();
    }

    /**
     * Parses from JSON the contents of {@link CardContentAccessibility}.
     */
    public static class Parser extends JacksonJsonParserBase<CardContentAccessibility> {
        /**
         * Shared singleton string parser, reused for every parse.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public CardContentAccessibility parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Ended in the finally block so the trace closes even if parsing throws.
            Object traceId = serviceTypesProxy.beginTrace("CardContentAccessibility:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public CardContentAccessibility parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceId = serviceTypesProxy.beginTrace("CardContentAccessibility:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        private CardContentAccessibility parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects arrays and scalar values before field names are iterated.
            JsonParsingUtils.throwIfNotObject(node, "CardContentAccessibility");

            final Builder builder = new Builder();

            // Unknown keys fall through the switch untouched; a tree is already fully read, so
            // they need no skipping.
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                String fieldName = it.next();
                final JsonNode json = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "additionalMetadata":
                            // A JSON null stores null, which becomes Optional.absent after build.
                            builder.additionalMetadata = json.isNull() ? null : mStringParser.parse(json);
                            break;
                    }
                } catch (JsonContractException e) {
                    // A contract error is logged and the field stays absent; parsing goes on with
                    // the next key, while an IOException still propagates.
                    ServiceTypesProxy
                        .getInstance()
                        .exception(
                            e,
                            fieldName + " failed to parse when parsing CardContentAccessibility so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing."
                        );
                }
            }

            // Unlike CardContent there is no required-field check, so even a failed metadata value
            // still yields an instance.
            return builder.build();
        }

        @Nonnull
        private CardContentAccessibility parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The stream must already sit on this object's opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Loops until isInsideObject reports that the object has ended; tokens other than
            // field names are passed over by the check below.
            for (JsonToken branches = parser.nextToken(); JsonValidator.isInsideObject(branches); branches = parser.nextToken()) {
                if(branches != JsonToken.FIELD_NAME) {
                    continue;
                }

                String fieldName = parser.getCurrentName();
                // Advances from the key to its value before the null test and the string parser
                // read it.
                parser.nextToken();
                JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "additionalMetadata":
                            // If the key repeats, the last value wins because the builder field is
                            // reassigned.
                            builder.additionalMetadata = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // skipChildren steps over a nested object or array under an unknown
                            // key, so its inner keys are not read as this object's; for example
                            // {"x":{"additionalMetadata":"a"}} leaves the metadata absent.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy
                        .getInstance()
                        .exception(
                            e,
                            fieldName + " failed to parse when parsing CardContentAccessibility so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing."
                        );
                }
            }

            return builder.build();
        }
    }

    /**
     * Builder for {@link CardContentAccessibility}.
     */
    public static class Builder {
        /**
         * Left null when never set, which the constructor maps to Optional.absent.
         */
        public String additionalMetadata;

        public CardContentAccessibility build() {
            return new CardContentAccessibility(this);
        }
    }
}
