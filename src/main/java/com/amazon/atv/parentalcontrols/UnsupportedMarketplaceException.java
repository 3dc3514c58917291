/*
 * Models a non-retryable error that can carry a marketplace id alongside the inherited error
 * state, and builds it from JSON. Parser reads either a JsonNode tree or a streaming JsonParser
 * that sits on START_OBJECT. Both paths fill a mutable Builder one field at a time, then call
 * build, which hands the builder to the private constructor. Each public parse call runs inside a
 * ServiceTypesProxy trace that a finally block ends. A field that throws JsonContractException is
 * reported through ServiceTypesProxy and dropped, and parsing of the object continues.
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

public class UnsupportedMarketplaceException extends NonRetryableException {
    /**
     * Absent when the JSON had no marketplaceId, had it as null, or its only value failed to
     * parse; present otherwise.
     */
    @Nonnull public final Optional<String> marketplaceId;

    private UnsupportedMarketplaceException(@Nonnull final Builder builder) {
        super(builder);
        // fromNullable turns the builder's null into Optional.absent(), so callers test isPresent
        // instead of checking for null.
        this.marketplaceId = Optional.fromNullable(builder.marketplaceId);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof UnsupportedMarketplaceException)) {
            return false;
        }
        final UnsupportedMarketplaceException other = (UnsupportedMarketplaceException) obj;
        // Equal only when the inherited state, compared through super.equals, and the marketplace
        // id both match.
        return super.equals(obj)
            && Objects.equal(this.marketplaceId, other.marketplaceId);
    }

    @Override
    public int hashCode() {
        // Mixes in the parent hash because equals also compares the parent state, so equal objects
        // share a hash code.
        return Objects.hashCode(super.hashCode(), marketplaceId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("marketplaceId", marketplaceId)
            .toString();
    }

    public static class Builder extends NonRetryableException.Builder {
        /**
         * Left null until assigned; a null here becomes an absent Optional in the built exception.
         */
        public String marketplaceId;

        @Override
        public UnsupportedMarketplaceException build() {
            return new UnsupportedMarketplaceException(this);
        }
    }

    /**
     * Both parse overloads delegate to the matching parseInternal and accept the same two keys;
     * the stream path must also step over unknown values itself.
     */
    public static class Parser extends JacksonJsonParserBase<UnsupportedMarketplaceException> {
        private final SimpleParsers.StringParser marketplaceIdParser =
            SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser errorMessageParser =
            SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public UnsupportedMarketplaceException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace begins before parsing and ends in finally, so it is closed even when
            // parseInternal throws.
            final Object traceId = serviceTypes.beginTrace("UnsupportedMarketplaceException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public UnsupportedMarketplaceException parse(@Nonnull final JsonParser p) throws IOException,
        JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypes.beginTrace("UnsupportedMarketplaceException:Parse");
            try {
                return parseInternal(p);
            } finally {
                serviceTypes.endTrace(traceId);
            }
        }

        @Nonnull
        private UnsupportedMarketplaceException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "UnsupportedMarketplaceException");
            final UnsupportedMarketplaceException.Builder builder =
                    new UnsupportedMarketplaceException.Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode child = node.get(fieldName);

                try {
                    // The switch has no default, so unknown keys in the tree form are ignored.
                    switch (fieldName) {
                    case "marketplaceId":
                        // An explicit JSON null skips the string parser and stores null, which
                        // gives Optional.absent() after build.
                        builder.marketplaceId = (child.isNull() ? null : marketplaceIdParser.parse(child));
                        break;
                    case "message":
                        // Sets the message field inherited from the parent builder.
                        builder.message = (child.isNull() ? null : errorMessageParser.parse(child));
                        break;
                    }
                } catch (final JsonContractException jcex) {
                    final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
                    serviceTypes.exception(jcex, fieldName
                            + " failed to parse when parsing UnsupportedMarketplaceException so we may drop "
                            + "this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No field is required, so the empty object {} builds an exception with no marketplace
            // id and no message set.
            return builder.build();
        }

        @Nonnull
        private UnsupportedMarketplaceException parseInternal(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
            final UnsupportedMarketplaceException.Builder builder = new UnsupportedMarketplaceException.Builder();
            // The stream must already sit on START_OBJECT, so the caller has to advance the parser
            // to the object before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Loops while isInsideObject accepts the token and passes over tokens other than
            // FIELD_NAME; each value is consumed up to its last token, so the next nextToken
            // reaches the following field.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentFieldName = parser.getCurrentName();
                // Moves from the field name onto its value so the switch sees the value's first
                // token.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (currentFieldName) {

                    case "marketplaceId":
                        // Repeated keys overwrite: for {'marketplaceId':'A','marketplaceId':'B'}
                        // the builder ends with B.
                        builder.marketplaceId = (currentToken == JsonToken.VALUE_NULL
                                ? null : marketplaceIdParser.parse(parser));
                        break;

                    case "message":
                        builder.message = (currentToken == JsonToken.VALUE_NULL
                                ? null : errorMessageParser.parse(parser));
                        break;

                    default:
                        /* skip this level if there is one */
                        parser.skipChildren();
                        break;
                    }
                } catch (final JsonContractException jcex) {
                    // If the parser still sits on the start of an object or array, skipChildren
                    // moves past it so the loop resumes at the next field; the error is then
                    // reported and parsing continues.
                    parser.skipChildren();
                    final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
                    serviceTypes.exception(jcex, currentFieldName
                            + " failed to parse when parsing UnsupportedMarketplaceException so we may drop "
                            + "this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
