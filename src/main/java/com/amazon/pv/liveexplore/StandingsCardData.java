/*
 * Models a standings card with four required values (title, detail column count, image and call to
 * action) and three optional ones (subtitle, accessibility data and a concurrent-games flag), and
 * parses it from either a JSON tree or a streaming parser. Both public parse methods open a trace
 * segment and call a matching parseInternal. That method sends each key to a string, boolean,
 * integer, CardAccessibility or Image parser and stores the result in a Builder. Once every key
 * has been read, each required field is checked with JsonParsingUtils. build then copies the
 * values, wrapping the optional ones in Guava Optional and rejecting any null required one through
 * Preconditions. A failure in one field is reported and skipped rather than ending the loop.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represents the {@code StandingsCardData} type.
 *
 *
 */
public class StandingsCardData {

    /**
     * Absent when the key is missing, is JSON null, or fails to parse.
     */
    public final Optional<String> subtitle;

    public final Optional<CardAccessibility> accessibility;

    /**
     * Boxed, so a missing or null flag stays distinct from false and becomes Optional.absent()
     * instead.
     */
    public final Optional<Boolean> hasTeamsWithConcurrentGames;

    /**
     * Required: the constructor throws NullPointerException if the builder still holds null here.
     */
    public final String title;

    /**
     * Required, and stored as a boxed Integer; no range check is applied to the parsed value here.
     */
    public final Integer detailColumnCount;

    /**
     * Required nested value, produced by Image.Parser.
     */
    public final Image image;

    public final String callToAction;

    /**
     * Mutable public fields that all start as null; any required field still null makes build
     * throw.
     */
    public static class Builder {

        public String subtitle;

        public CardAccessibility accessibility;

        public Boolean hasTeamsWithConcurrentGames;

        public String title;

        public Integer detailColumnCount;

        public Image image;

        public String callToAction;

        public Builder() {
        }

        public StandingsCardData build() {
            return new StandingsCardData(this);
        }
    }

    /**
     * Optional fields are wrapped first, then each required field is checked in declaration order.
     * For example, with both title and image null, the NullPointerException message names title.
     */
    private StandingsCardData(final Builder builder) {

        subtitle = Optional.fromNullable(builder.subtitle);
        accessibility = Optional.fromNullable(builder.accessibility);
        hasTeamsWithConcurrentGames = Optional.fromNullable(builder.hasTeamsWithConcurrentGames);
        title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        detailColumnCount = Preconditions.checkNotNull(builder.detailColumnCount, "Unexpected null field: detailColumnCount");
        image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
        callToAction = Preconditions.checkNotNull(builder.callToAction, "Unexpected null field: callToAction");
    }

    @Override
    public boolean equals(final Object obj) {

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StandingsCardData)) {
            return false;
        }

        final StandingsCardData other = (StandingsCardData)obj;
        // All seven fields take part, and the optional ones are compared as Optional wrappers, so
        // absent equals absent.
        return Objects.equal(subtitle, other.subtitle)
            && Objects.equal(accessibility, other.accessibility)
            && Objects.equal(hasTeamsWithConcurrentGames, other.hasTeamsWithConcurrentGames)
            && Objects.equal(title, other.title)
            && Objects.equal(detailColumnCount, other.detailColumnCount)
            && Objects.equal(image, other.image)
            && Objects.equal(callToAction, other.callToAction);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, which keeps the two methods
        // consistent.
        return Objects.hashCode(subtitle, accessibility, hasTeamsWithConcurrentGames, title, detailColumnCount, image, callToAction);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("subtitle", subtitle)
                .add("accessibility", accessibility)
                .add("hasTeamsWithConcurrentGames", hasTeamsWithConcurrentGames)
                .add("title", title)
                .add("detailColumnCount", detailColumnCount)
                .add("image", image)
                .add("callToAction", callToAction)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<StandingsCardData> {

        /* private constants representing the fields contained in this schema type */
        private static final String SUBTITLE_FIELD = "subtitle";
        private static final String ACCESSIBILITY_FIELD = "accessibility";
        private static final String HAS_TEAMS_WITH_CONCURRENT_GAMES_FIELD = "hasTeamsWithConcurrentGames";
        private static final String TITLE_FIELD = "title";
        private static final String DETAIL_COLUMN_COUNT_FIELD = "detailColumnCount";
        private static final String IMAGE_FIELD = "image";
        private static final String CALL_TO_ACTION_FIELD = "callToAction";

        private final SimpleParsers.BooleanParser mBooleanParser;
        private final CardAccessibility.Parser mCardAccessibilityParser;
        /**
         * Has its own field name, but holds the same shared IntegerParser singleton as any other
         * integer field would.
         */
        private final SimpleParsers.IntegerParser mStandingsCardDataDetailColumnCountIntegerParser;
        private final Image.Parser mImageParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            // The nested parsers get the same ObjectMapper; they are built once per Parser and
            // reused on every parse call.
            mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            mStandingsCardDataDetailColumnCountIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mImageParser = new Image.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses the given {@code JsonNode} into a {@code StandingsCardData} instance.
         *
         * @param rootNode The node to parse.
         * @return An instance corresponding to the parsed node.
         * @throws IOException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public StandingsCardData parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {

            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Ended in the finally block, so the segment closes whether parsing succeeds or
            // throws.
            final Object segment = serviceTypesProxy.beginTrace("StandingsCardData:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypesProxy.endTrace(segment);
            }
        }

        /**
         * Parses the given {@code JsonParser} into a {@code StandingsCardData} instance.
         *
         * @param jp The parser to read from.
         * @return An instance corresponding to the parsed JSON stream.
         * @throws IOException
         * @throws JsonParseException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public StandingsCardData parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object segment = serviceTypesProxy.beginTrace("StandingsCardData:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(segment);
            }
        }

        @SuppressWarnings("null")
        @Nonnull
        private StandingsCardData parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Rejects a root that is not an object before any builder work is done.
            JsonParsingUtils.throwIfNotObject(rootNode, "StandingsCardData");
            final Builder builder = new Builder();
            Iterator<String> jsonNodeIterator = rootNode.fieldNames();
            while (jsonNodeIterator.hasNext()) {
                final String fieldName = jsonNodeIterator.next();
                final JsonNode fieldValue = rootNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case SUBTITLE_FIELD:
                            // Every case maps a JSON null to a null builder field. For an optional
                            // field that becomes absent; for a required field it is caught by the
                            // checks after the loop.
                            builder.subtitle = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;
                        case ACCESSIBILITY_FIELD:
                            // A JsonContractException thrown inside the nested accessibility
                            // parser is caught below, like any other field failure.
                            builder.accessibility = (fieldValue.isNull() ? null : mCardAccessibilityParser.parse(fieldValue));
                            break;
                        case HAS_TEAMS_WITH_CONCURRENT_GAMES_FIELD:
                            builder.hasTeamsWithConcurrentGames = (fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue));
                            break;
                        case TITLE_FIELD:
                            builder.title = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;
                        case DETAIL_COLUMN_COUNT_FIELD:
                            // Example: {"detailColumnCount": 3} stores 3, while a value the
                            // IntegerParser rejects with JsonContractException leaves the field
                            // null for the check after the loop to report.
                            builder.detailColumnCount = (fieldValue.isNull() ? null : mStandingsCardDataDetailColumnCountIntegerParser.parse(fieldValue));
                            break;
                        case IMAGE_FIELD:
                            builder.image = (fieldValue.isNull() ? null : mImageParser.parse(fieldValue));
                            break;
                        case CALL_TO_ACTION_FIELD:
                            builder.callToAction = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Reporting instead of rethrowing lets the remaining keys still be read, and a
                    // failed required field then falls through to the null checks below.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing StandingsCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run only after the whole object has been read, so a required key may
            // appear in any position; they follow the constructor's order.
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.detailColumnCount, this, "detailColumnCount");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");
            // The constructor's Preconditions repeat the required checks, so a null required field
            // can never reach a built instance.
            return builder.build();
        }

        @SuppressWarnings("null")
        @Nonnull
        private StandingsCardData parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Callers must put the parser on START_OBJECT before calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken currentToken;
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                // Tokens other than field names at this level are skipped.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Advances to the value, so a JSON null can be detected before any value parser is
                // called.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                        case SUBTITLE_FIELD:
                            builder.subtitle = (fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;
                        case ACCESSIBILITY_FIELD:
                            // The nested parser receives the stream positioned on the first token
                            // of the value.
                            builder.accessibility = (fieldToken == JsonToken.VALUE_NULL ? null : mCardAccessibilityParser.parse(jp));
                            break;
                        case HAS_TEAMS_WITH_CONCURRENT_GAMES_FIELD:
                            // A later duplicate key replaces the earlier value, because each
                            // occurrence is assigned as it is read.
                            builder.hasTeamsWithConcurrentGames = (fieldToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jp));
                            break;
                        case TITLE_FIELD:
                            builder.title = (fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;
                        case DETAIL_COLUMN_COUNT_FIELD:
                            builder.detailColumnCount = (fieldToken == JsonToken.VALUE_NULL ? null : mStandingsCardDataDetailColumnCountIntegerParser.parse(jp));
                            break;
                        case IMAGE_FIELD:
                            builder.image = (fieldToken == JsonToken.VALUE_NULL ? null : mImageParser.parse(jp));
                            break;
                        case CALL_TO_ACTION_FIELD:
                            builder.callToAction = (fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;
                        default:
                            // Unknown keys whose values are objects or arrays are skipped whole,
                            // so the field names inside them are never mistaken for fields of this
                            // card.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing StandingsCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field checks as the tree path, so both kinds of input enforce the same
            // contract.
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.detailColumnCount, this, "detailColumnCount");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");
            return builder.build();
        }
    }
}
