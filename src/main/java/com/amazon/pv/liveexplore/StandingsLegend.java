/*
 * Models a standings legend as an optional list of LegendLine values, built from JSON through a
 * tree path and a streaming path that both fill one Builder. Only the legendLines key is read, and
 * its value goes to a list parser that delegates each element to LegendLine.Parser. Other keys are
 * ignored on the tree path and skipped on the streaming path. A JSON null or a missing key leaves
 * the list absent, while a JsonContractException is logged and leaves the field as it was. Each
 * public parse runs inside a trace that is closed in finally.
 */
package com.amazon.pv.liveexplore;

import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;
import static com.amazon.avod.util.json.JsonValidator.isInsideObject;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

/**
 * A Legend tells the customer what each symbol means in the StandingsPlugin
 */
public class StandingsLegend {

    /**
     * legendLines
     *
     * The lines of the legend.
     */
    @Nonnull
    public final Optional<ImmutableList<LegendLine>> legendLines;

    /**
     * Optional.fromNullable turns a null Builder list into Optional.absent(), so callers test for
     * presence instead of checking for null.
     */
    private StandingsLegend(final Builder builder) {
        legendLines = Optional.fromNullable(builder.legendLines);
    }

    /**
     * Equality depends only on legendLines, so two legends with equal line lists are equal, and
     * two legends with no list are also equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof StandingsLegend)) {
            return false;
        }

        StandingsLegend other = (StandingsLegend)obj;

        return Objects.equal(legendLines, other.legendLines);
    }

    /**
     * Hashes the single field that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(legendLines);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("legendLines", legendLines)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<StandingsLegend> {

        /**
         * Assigned in the constructor rather than inline because the LegendLine element parser
         * needs the ObjectMapper.
         */
        private final ListParser<LegendLine> mLegendLinesListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mLegendLinesListParser = ListParser.newParser(new LegendLine.Parser(objectMapper));

        }

        /**
         * The trace ends in finally, so it is closed even when parsing throws. The ParseTree name
         * separates this path from the streaming overload.
         */
        @Nonnull
        @Override
        public StandingsLegend parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("StandingsLegend:ParseTree");
            try {
                return parseInternal(json);
            } finally {
              serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Same tracing as the tree overload, under the Parse name, around the streaming path.
         */
        @Nonnull
        @Override
        public StandingsLegend parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("StandingsLegend:Parse");
            try {
                return parseInternal(parser);
            } finally {
              serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private StandingsLegend parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // A non-object node is rejected before the loop, since legendLines can only be read
            // from an object's fields.
            JsonParsingUtils.throwIfNotObject(json, "StandingsLegend");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = json.fieldNames();
            while(fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                final JsonNode data = json.get(fieldName);
                try {
                    // Only legendLines has a case; any other key falls through and is ignored.
                    switch (fieldName) {
                        case "legendLines":
                            // A JSON null yields null without touching the list parser. Any other
                            // value is handed to the list parser, which applies LegendLine.Parser
                            // to its elements; for example, an array of two legend objects gives a
                            // list of two LegendLine values.
                            builder.legendLines = data.isNull() ? null : mLegendLinesListParser.parse(data);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // We catch any parsing issues to ensure we can still parse fields that did not fail.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing StandingsLegend so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Builds even with no usable legendLines, giving a legend whose list is absent.
            return builder.build();
        }
        @Nonnull
        private StandingsLegend parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Requires the parser to be on START_OBJECT before the first nextToken.
            JsonValidator.checkEqual(START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); isInsideObject(token); token = parser.nextToken()) {
                if (JsonToken.FIELD_NAME != token) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Advances from the key to its value, so the VALUE_NULL test and the list parser
                // both see the value's first token.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "legendLines":
                            builder.legendLines = currentToken == VALUE_NULL ? null : mLegendLinesListParser.parse(parser);
                            break;
                        // Skips the whole value of an unrecognized key, nested content included,
                        // so the loop stays on key boundaries.
                        default:
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // We catch any parsing issues to ensure we can still parse fields that did not fail.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing StandingsLegend so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Its only field starts null, so a legend built straight from a new Builder has an absent
     * list.
     */
    public static class Builder {
        public ImmutableList<LegendLine> legendLines;

        public StandingsLegend build() {
            return new StandingsLegend(this);
        }
    }
}
