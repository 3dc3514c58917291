/*
 * Holds an optional message and token read from a JSON object, and turns such an object into an
 * immutable instance in one of two ways: from a Jackson tree that is already built, or by
 * streaming tokens from a JsonParser. Both paths fill the mutable Builder field by field and then
 * call build(), which wraps each value in an Optional, so a missing key and a JSON null both end
 * up absent. A field whose value fails its string parser is reported through ServiceTypesProxy and
 * left unset, and parsing goes on with the remaining keys. Each public parse call runs inside a
 * trace that is closed in a finally block.
 */
package com.amazon.atvplaybackresource;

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

public class FlashAccessToken {
    /**
     * Absent when the key was missing, was explicitly null, or failed to parse; otherwise holds
     * the string the parser returned.
     */
    public final Optional<String> message;
    public final Optional<String> token;

    /**
     * Only Builder.build() can reach this constructor. Each nullable builder value goes through
     * Optional.fromNullable, so a builder token of "abc" becomes Optional.of("abc") and null
     * becomes Optional.absent().
     */
    private FlashAccessToken(@Nonnull Builder builder) {
        this.message = Optional.fromNullable(builder.message);
        this.token = Optional.fromNullable(builder.token);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof FlashAccessToken)) {
            return false;
        }
        FlashAccessToken other = (FlashAccessToken)obj;

        // Compares the Optional wrappers. Two instances with both fields absent are equal, and an
        // absent message never equals a present one, even when the present string is empty.
        return (Objects.equal(this.message, other.message) &&
                Objects.equal(this.token, other.token));
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, so equal instances always hash
        // alike.
        return Objects.hashCode(this.message, this.token);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                   .add("message", this.message)
                   .add("token", this.token)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<FlashAccessToken> {
        /**
         * Both field parsers refer to the same shared StringParser instance; there is one field
         * per JSON key, not one distinct parser per key.
         */
        private final SimpleParsers.StringParser mmessageParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mtokenParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public FlashAccessToken parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parsing throws, so every beginTrace is
            // paired with an endTrace.
            Object traceToken = proxy.beginTrace("FlashAccessToken:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public FlashAccessToken parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceToken = proxy.beginTrace("FlashAccessToken:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private FlashAccessToken parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Anything other than a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "FlashAccessToken");

            final FlashAccessToken.Builder result = new FlashAccessToken.Builder();
            final Iterator<String> fieldNames = rootNode.fieldNames();
            // Unknown keys fall into the default branch and are ignored. A key appears at most
            // once in a tree node, so each builder field is assigned at most once on this path.
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            // A JSON null stores null, which build() turns into absent, the same
                            // result as a missing key. For example, {"message":null,"token":"abc"}
                            // yields an absent message and a token of "abc".
                            result.message = !childNode.isNull()
                                                ? mmessageParser.parse(childNode)
                                                : null;
                            break;
                        case "token":
                            result.token = !childNode.isNull()
                                                ? mtokenParser.parse(childNode)
                                                : null;
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing FlashAccessToken so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }
            return result.build();
        }

        @Nonnull
        private FlashAccessToken parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final FlashAccessToken.Builder result = new FlashAccessToken.Builder();

            // The parser must already sit on START_OBJECT, so the caller has to position it there
            // before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only field-name tokens start a field; any other token reached here is passed
                // over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances onto the value, so that currentToken and the field parser both see the
                // value rather than the name.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "message":
                            // In the stream every occurrence of a key is assigned in order, so a
                            // later duplicate key overwrites an earlier value.
                            result.message = currentToken != JsonToken.VALUE_NULL
                                                ? mmessageParser.parse(parser)
                                                : null;
                            break;
                        case "token":
                            result.token = currentToken != JsonToken.VALUE_NULL
                                                ? mtokenParser.parse(parser)
                                                : null;
                            break;
                        default:
                            // Skips the value of an unknown field. For an object or array,
                            // skipChildren advances to the matching end token; for a scalar there
                            // is nothing more to consume, so the next loop step lands on the
                            // following field name.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing FlashAccessToken so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }
            return result.build();
        }
    }

    public static class Builder {
        /**
         * Public mutable fields that both parsers write directly; null means "not set" and becomes
         * absent after build().
         */
        public String message;
        public String token;

        public FlashAccessToken build() {
            return new FlashAccessToken(this);
        }
    }
}
