/*
 * Holds two optional identifiers read from a JSON object, a payment method id and an
 * authentication source id, each kept as a Guava Optional. Parser fills a Builder from either a
 * JsonNode tree or a streaming JsonParser and then builds, wrapping each path in a
 * ServiceTypesProxy trace. Neither field is required, so an empty object {} parses to an instance
 * with both values absent.
 */
package com.amazon.atv.purchase;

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

public class InBand {
    public final Optional<String> paymentMethodId;
    public final Optional<String> authenticationSourceId;

    private InBand(final InBand.Builder builder) {
        // A null builder field becomes Optional.absent(); it is null when the key was missing, was
        // JSON null, or failed to parse.
        this.paymentMethodId = Optional.fromNullable(builder.paymentMethodId);
        this.authenticationSourceId = Optional.fromNullable(builder.authenticationSourceId);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof InBand)) {
            return false;
        }
        final InBand that = (InBand) other;
        // Equality and hashCode both use exactly the two Optionals, so instances with the same
        // present or absent values compare equal.
        return Objects.equal(paymentMethodId, that.paymentMethodId)
                && Objects.equal(authenticationSourceId, that.authenticationSourceId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(paymentMethodId, authenticationSourceId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("paymentMethodId", paymentMethodId)
                .add("authenticationSourceId", authenticationSourceId)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<InBand> {
        private final SimpleParsers.StringParser mpaymentMethodIdParser;
        private final SimpleParsers.StringParser mauthenticationSourceIdParser;

        public Parser(@Nonnull final ObjectMapper om) {
            super(om);
            // Both fields use the same StringParser singleton.
            mpaymentMethodIdParser = SimpleParsers.StringParser.INSTANCE;
            mauthenticationSourceIdParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public InBand parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("InBand:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // The trace is closed in finally, so it still ends when the parse throws.
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public InBand parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("InBand:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private InBand parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object node is rejected up front; after that, keys are handled in the order
            // the node yields them.
            JsonParsingUtils.throwIfNotObject(node, "InBand");
            final InBand.Builder builder = new InBand.Builder();
            final Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "paymentMethodId":
                            // For {"paymentMethodId": "p1", "authenticationSourceId": null}, the
                            // first key goes through the StringParser and the second becomes null
                            // without reaching it, so the result has an absent
                            // authenticationSourceId.
                            builder.paymentMethodId = fieldValue.isNull() ? null : mpaymentMethodIdParser.parse(fieldValue);
                            break;
                        case "authenticationSourceId":
                            builder.authenticationSourceId = fieldValue.isNull() ? null : mauthenticationSourceIdParser.parse(fieldValue);
                            break;
                        // Unknown keys need no action in a tree, because their values are already
                        // parsed into the node.
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    // A field that breaks its contract is reported and left unset, and the
                    // remaining keys are still read; no field here is required, so an instance is
                    // still built.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing InBand so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private InBand parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final InBand.Builder builder = new InBand.Builder();
            // The parser must already be on this object's START_OBJECT token when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token != JsonToken.FIELD_NAME) {
                    continue; // NOPMD
                }

                final String fieldName = parser.getCurrentName();
                // Steps from the name to the value, so the null test and the StringParser see the
                // value token, not the name.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "paymentMethodId":
                            builder.paymentMethodId = fieldToken == JsonToken.VALUE_NULL ? null : mpaymentMethodIdParser.parse(parser);
                            break;
                        case "authenticationSourceId":
                            builder.authenticationSourceId = fieldToken == JsonToken.VALUE_NULL ? null : mauthenticationSourceIdParser.parse(parser);
                            break;
                        default:
                            // Unknown values are consumed whole: for {"x": {"paymentMethodId":
                            // "q"}} the nested object is skipped, so its inner paymentMethodId
                            // does not overwrite this object's field.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing InBand so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Reached once the token leaves the object; with no required fields, there is no check
            // before build.
            return builder.build();
        }
    }

    public static class Builder {
        /**
         * Parser writes these public fields directly; build reads whatever they hold at the moment
         * it is called.
         */
        public String paymentMethodId;
        public String authenticationSourceId;

        public InBand build() {
            return new InBand(this);
        }
    }
}
