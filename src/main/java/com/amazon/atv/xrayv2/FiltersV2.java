/*
 * Represents a filter set made of two optional lists of FilterBase, primary and secondary, plus a
 * version held in the inherited builder, and parses it from JSON as a tree or as a token stream.
 * Each public parse method wraps its parseInternal in a trace. parseInternal fills a Builder,
 * sends both lists through one shared list parser and reads version as a primitive int. No field
 * is checked as required before build, so an empty JSON object gives both lists absent and leaves
 * version at the builder's default.
 */
package com.amazon.atv.xrayv2;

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

public class FiltersV2 extends FiltersBase {
    private FiltersV2(final Builder builder) {
        super(builder);
        // A missing or JSON-null list becomes Optional.absent(), which is distinct from a present
        // empty list.
        this.primary = Optional.fromNullable(builder.primary);
        this.secondary = Optional.fromNullable(builder.secondary);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof FiltersV2)) {
            return false;
        }

        final FiltersV2 other = (FiltersV2) o;
        // Requires both sides to be FiltersV2, hands the base-field comparison to
        // FiltersBase.equals, then compares the Optional-wrapped lists element by element, in
        // order.
        return super.equals(o) && Objects.equal(primary, other.primary) && Objects
                .equal(secondary, other.secondary);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), primary, secondary);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("primary", primary).add("secondary", secondary).toString();
    }

    /**
     * The lists stay null until set, and the constructor wraps them, so build() succeeds with
     * neither one set.
     */
    public static class Builder extends FiltersBase.Builder {
        public ImmutableList<FilterBase> primary;
        public ImmutableList<FilterBase> secondary;

        public FiltersV2 build() {
            return new FiltersV2(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<FiltersV2> {
        /**
         * Create a new JacksonJsonParser with the given mapper.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // One list parser, wrapping a FilterBase.Parser, serves both primary and secondary, so
            // elements in either list are parsed the same way.
            mFilterBaseListParser = ListParser.newParser(new FilterBase.Parser(mapper));
        }

        @Override
        @Nonnull
        public FiltersV2 parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace is closed in finally so it ends even when parsing throws.
            final @Nonnull ServiceTypesProxy metricsAndTracing = ServiceTypesProxy.getInstance();
            final @Nonnull Object token = metricsAndTracing.beginTrace("FiltersV2:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                metricsAndTracing.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public FiltersV2 parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final @Nonnull ServiceTypesProxy metricsAndTracing = ServiceTypesProxy.getInstance();
            final @Nonnull Object token = metricsAndTracing.beginTrace("FiltersV2:Parse");

            try {
                return parseInternal(parser);
            } finally {
                metricsAndTracing.endTrace(token);
            }
        }

        @Nonnull
        private FiltersV2 parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Only object nodes are accepted; unknown field names fall through to default and are
            // ignored.
            JsonParsingUtils.throwIfNotObject(node, "FiltersV2");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();

            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                    case "primary":
                        builder.primary = childNode.isNull() ? null : mFilterBaseListParser.parse(childNode);
                        break;
                    case "secondary":
                        builder.secondary = childNode.isNull() ? null : mFilterBaseListParser.parse(childNode);
                        break;
                    case "version":
                        // A null version throws, is caught below and logged, and leaves version at
                        // the builder's default while primary and secondary still parse.
                        if (childNode.isNull()) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(childNode);
                        break;
                    default:
                        break;
                    }
                } catch (final JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing " +
                            "FiltersV2" +
                            " so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private FiltersV2 parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The stream must sit on START_OBJECT. Each pass of the loop reads one field name,
            // steps onto its value and dispatches on the name.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) continue;
                final String fieldName = parser.getCurrentName();
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "primary":
                        builder.primary =
                                currentToken == JsonToken.VALUE_NULL ? null : mFilterBaseListParser.parse(parser);
                        break;
                    case "secondary":
                        builder.secondary =
                                currentToken == JsonToken.VALUE_NULL ? null : mFilterBaseListParser.parse(parser);
                        break;
                    case "version":
                        if (currentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(parser);
                        break;
                    default:
                        // Consumes an unknown field's object or array so the next token is the
                        // following field name.
                        parser.skipChildren();
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // Skips the rest of a failing value's structure while the parser is still on
                    // its start token, so the loop can pick up at the next field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing " +
                            "FiltersV2" +
                            " so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Shared by both list fields; built once per Parser.
         */
        private final ListParser<FilterBase> mFilterBaseListParser;
    }

    /**
     * Absent when the field was missing or JSON null.
     */
    public final Optional<ImmutableList<FilterBase>> primary;
    public final Optional<ImmutableList<FilterBase>> secondary;
}
