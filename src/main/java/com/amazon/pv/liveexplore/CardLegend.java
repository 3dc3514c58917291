package com.amazon.pv.liveexplore;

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
import javax.annotation.Nullable;

/**
 * Immutable value for a card legend. Both fields are optional: a field that is missing from the
 * JSON, JSON null, or failed to parse ends up as Optional.absent(), never as null.
 */
public class CardLegend {
    public final Optional<String> contentGroupId;

    /**
     * The outer list holds the columns and each inner list holds the LegendLine entries of one
     * column.
     */
    public final Optional<ImmutableList<ImmutableList<LegendLine>>> legendColumns;

    private CardLegend(@Nonnull final Builder builder) {
        // Optional.fromNullable turns a builder field left null into Optional.absent(), so an
        // empty Builder still builds.
        contentGroupId = Optional.fromNullable(builder.contentGroupId);
        legendColumns = Optional.fromNullable(builder.legendColumns);
    }

    @Override
    public boolean equals(@Nullable final Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof CardLegend)) {
            return false;
        }

        final CardLegend other = (CardLegend)object;
        // Two absent Optionals compare equal, so legends missing the same fields are equal.
        // hashCode uses the same two fields to stay consistent with this.
        return Objects.equal(contentGroupId, other.contentGroupId)
            && Objects.equal(legendColumns, other.legendColumns);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(contentGroupId, legendColumns);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("contentGroupId", contentGroupId)
            .add("legendColumns", legendColumns)
                .toString();
    }

    /**
     * Typed builder class for instances of this class.
     */
    public static class Builder {
        /**
         * Null means "not set" and becomes absent on build().
         */
        public String contentGroupId;
        public ImmutableList<ImmutableList<LegendLine>> legendColumns;

        public CardLegend build() {
            return new CardLegend(this);
        }
    }

    /**
     * Parser class for parsing instances of this class from JSON parsers or nodes.
     */
    public static class Parser extends JacksonJsonParserBase<CardLegend> {
        // Parses legendColumns as a list of lists of LegendLine
        private final ListParser<ImmutableList<LegendLine>> mCardLegendLegendColumnsListParser;

        // String-primitive parser, which is a cached singleton instance
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // The nested list parsers give legendColumns its list-of-lists shape. The LegendLine
            // parser shares this mapper.
            mCardLegendLegendColumnsListParser = ListParser.newParser(ListParser.newParser(new LegendLine.Parser(mapper)));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parse CardLegend instance from JSON-based node
         *
         * @param node Node containing JSON input from reader
         * @return Parsed CardLegend object
         */
        @Override
        @Nonnull
        public CardLegend parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace is closed even when parsing throws.
            final Object token = serviceTypesProxy.beginTrace("CardLegend:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Parse CardLegend instance from given JSON-based {@link JsonParser}
         *
         * @param parser Parser created from InputStream or Reader
         * @return Parsed CardLegend object
         * @throws IOException (or a subclass) if there is an error while reading data
         * @throws JsonParseException Input is malformed w.r.t. underlying format (JSON)
         * @throws JsonContractException Input does not match the contract expected for CardLegend
         */
        @Override
        @Nonnull
        public CardLegend parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("CardLegend:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Parse CardLegend instance from JSON-based node input parser and allow unknown properties.
         *
         * @param node Node containing input JSON
         * @return Parsed CardLegend object
         * @throws IOException (or a subclass) if there is an error while reading data
         * @throws JsonContractException Input does not match the contract expected for the object
         */
        @Nonnull
        private CardLegend parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final Builder builder = new Builder();
            JsonParsingUtils.throwIfNotObject(node, "CardLegend");
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode valueNode = node.get(fieldName);
                try {
                    // There is no default branch, so unknown field names fall through and are
                    // ignored.
                    switch(fieldName) {
                        case "contentGroupId":
                            // JSON null is stored as null rather than handed to the string parser,
                            // so it reads back as absent.
                            builder.contentGroupId =  valueNode.isNull() ? null : mStringParser.parse(valueNode);
                            break;
                        case "legendColumns":
                            builder.legendColumns =  valueNode.isNull() ? null : mCardLegendLegendColumnsListParser.parse(valueNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing CardLegend so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Parse CardLegend instance from JSON-based input parser and allow for unknown properties.
         *
         * @param parser Parser created from InputStream or Reader
         * @return Parsed CardLegend object
         * @throws IOException (or a subclass) if there is an error while reading data
         * @throws JsonParseException Input is malformed w.r.t. underlying format (JSON)
         * @throws JsonContractException Input does not match the contract expected for the object
         */
        @Nonnull
        private CardLegend parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on START_OBJECT. This method does not advance to
            // it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken token = parser.getCurrentToken();
                // Tokens other than field names are passed over, because each value is consumed
                // right after its name.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                } else {
                    final String fieldName = parser.getCurrentName();
                    // Step onto the value so its token can be tested for null before a parser
                    // reads it.
                    parser.nextToken();
                    final JsonToken valueToken = parser.getCurrentToken();

                    // Unknown fields are skipped along with their children
                    try {
                        // For a repeated key, the last value that parses wins. A failed later
                        // value leaves the earlier one in place.
                        switch(fieldName) {
                            case "contentGroupId":
                                builder.contentGroupId =  valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "legendColumns":
                                builder.legendColumns =  valueToken == JsonToken.VALUE_NULL ? null : mCardLegendLegendColumnsListParser.parse(parser);
                                break;
                            default:
                                // skipChildren steps over a nested object or array whole, so its
                                // inner names are not read as fields of this object. For a scalar
                                // value it does nothing.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing CardLegend so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }
}
