/*
 * Reads a single optional text title from a JSON object into an immutable value. The Parser
 * accepts either a Jackson tree or a streaming JsonParser and fills the one Builder field before
 * calling build(), which wraps it in an Optional. Any other key is ignored. A title that fails to
 * parse is reported through ServiceTypesProxy instead of aborting, and the result then has no
 * title. Both public parse calls are wrapped in a trace ended in finally.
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

public class LegacyMetadata {
    /**
     * Absent when textTitle was missing, null or failed to parse.
     */
    public final Optional<String> textTitle;

    private LegacyMetadata(@Nonnull Builder builder) {
        // Optional.fromNullable makes a null builder title absent; a title of "Pilot" becomes
        // Optional.of("Pilot").
        this.textTitle = Optional.fromNullable(builder.textTitle);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof LegacyMetadata)) {
            return false;
        }
        LegacyMetadata other = (LegacyMetadata)obj;

        // Equality depends only on the title, so two instances without a title are equal.
        return (Objects.equal(this.textTitle, other.textTitle));
    }

    @Override
    public int hashCode() {
        // Derived from the one field that equals compares.
        return Objects.hashCode(this.textTitle);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                   .add("textTitle", this.textTitle)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<LegacyMetadata> {
        /**
         * A single shared string parser converts the title value.
         */
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public LegacyMetadata parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace ends in finally, so it is closed whether parseInternal returns or throws.
            Object traceToken = proxy.beginTrace("LegacyMetadata:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public LegacyMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceToken = proxy.beginTrace("LegacyMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private LegacyMetadata parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Non-object roots are rejected up front, before a Builder is created.
            JsonParsingUtils.throwIfNotObject(rootNode, "LegacyMetadata");

            final LegacyMetadata.Builder result = new LegacyMetadata.Builder();
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Fetching by the iterated key gives this field's value node; a JSON null is a
                // null node, not a Java null.
                final JsonNode childNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "textTitle":
                            // The condition is written in reverse order compared with the other
                            // parsers, but the effect is the same: JSON null gives null, and any
                            // other value goes to the string parser. For example,
                            // {"textTitle":null} produces an absent title.
                            result.textTitle = childNode.isNull()
                                                ? null
                                                : mstringTargetParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Swallowing JsonContractException lets parsing finish with an absent title;
                    // IOException is not caught and still reaches the caller.
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing LegacyMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }
            return result.build();
        }

        @Nonnull
        private LegacyMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final LegacyMetadata.Builder result = new LegacyMetadata.Builder();

            // The parser must already be positioned on START_OBJECT when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Tokens other than field names are skipped so that only keys drive the switch.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Steps onto the value, so the null check and the string parser both read the
                // value token.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "textTitle":
                            // If the key repeats in the stream, the last occurrence wins, since
                            // each one overwrites the builder field.
                            result.textTitle = currentToken == JsonToken.VALUE_NULL
                                                ? null
                                                : mstringTargetParser.parse(parser);
                            break;
                        default:
                            // Skips the full value of unrelated keys, including nested structures,
                            // so the loop resumes at the next key.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing LegacyMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }
            return result.build();
        }
    }

    public static class Builder {
        /**
         * Public and mutable so both parse paths can assign it directly; it is only read once, by
         * build().
         */
        public String textTitle;

        public LegacyMetadata build() {
            return new LegacyMetadata(this);
        }
    }
}
