/*
 * Holds the fields of a scoreboard card and builds them from JSON, either a parsed JsonNode tree
 * or a streaming JsonParser. Both parse paths fill a mutable Builder field by field, log and skip
 * any field whose sub-parser throws JsonContractException, then check the three required strings
 * and call build(). The private constructor wraps each optional builder field in a Guava Optional
 * and rejects a null subtitle, titleDelimiter or callToAction, so a built object holds no null
 * fields. Nested values go to the DashIndicator, Image and CardAccessibility parsers, which share
 * the ObjectMapper given to this Parser.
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
import javax.annotation.Nullable;

public class ScoreboardCardData {

    /**
     * Mutable holder that the parsers fill. Any field may be null until build(), which is the only
     * place the required fields are enforced.
     */
    public static class Builder {
        @Nullable
        public CardAccessibility accessibility;
        @Nullable
        public DashIndicator leftActorDashes;
        @Nullable
        public DashIndicator rightActorDashes;
        @Nullable
        public Image leftActorImage;
        @Nullable
        public Image rightActorImage;
        @Nullable
        public String leftTitle;
        @Nullable
        public String rightTitle;
        @Nullable
        public String subtitle;
        @Nullable
        public String titleDelimiter;
        @Nullable
        public String callToAction;
        @Nullable
        public String wrapString;

        /**
         * @return the data class represented by this object.
         */
        public ScoreboardCardData build() {
            // Delegates to the private constructor, which is the only way to create an instance.
            return new ScoreboardCardData(this);
        }
    }

    /**
     * Optional fields hold Optional.absent() when the builder value was null, whether the JSON key
     * was missing or was set to null.
     */
    public final Optional<DashIndicator> leftActorDashes;
    public final Optional<DashIndicator> rightActorDashes;
    public final Optional<Image> leftActorImage;
    public final Optional<Image> rightActorImage;
    public final Optional<String> leftTitle;
    public final Optional<String> rightTitle;
    /**
     * Required fields are never null in a built object, because the constructor rejects a null
     * builder value.
     */
    public final String subtitle;
    public final String titleDelimiter;
    public final Optional<CardAccessibility> accessibility;
    public final String callToAction;
    public final Optional<String> wrapString;

    /**
     * Each builder field is read once, so reassigning a Builder field afterwards does not change
     * this object. A null titleDelimiter, subtitle or callToAction makes
     * Preconditions.checkNotNull throw NullPointerException with the given message. They are
     * checked in that order, so the first missing one is the one reported.
     */
    private ScoreboardCardData(final Builder builder) {
        leftActorDashes = Optional.fromNullable(builder.leftActorDashes);
        rightActorDashes = Optional.fromNullable(builder.rightActorDashes);
        leftActorImage = Optional.fromNullable(builder.leftActorImage);
        rightActorImage = Optional.fromNullable(builder.rightActorImage);
        leftTitle = Optional.fromNullable(builder.leftTitle);
        rightTitle = Optional.fromNullable(builder.rightTitle);
        titleDelimiter = Preconditions.checkNotNull(builder.titleDelimiter, "Unexpected null field: titleDelimiter");
        subtitle = Preconditions.checkNotNull(builder.subtitle, "Unexpected null field: subtitle");
        accessibility = Optional.fromNullable(builder.accessibility);
        callToAction = Preconditions.checkNotNull(builder.callToAction, "Unexpected null field: callToAction");
        wrapString = Optional.fromNullable(builder.wrapString);
    }

    /**
     * Compares all eleven fields. Two absent Optionals are equal, so a card parsed with a field
     * set to null equals one where that field was left out.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ScoreboardCardData)) {
            return false;
        }
        final ScoreboardCardData that = (ScoreboardCardData) obj;
        return Objects.equal(this.leftActorDashes, that.leftActorDashes)
                && Objects.equal(this.rightActorDashes, that.rightActorDashes)
                && Objects.equal(this.leftActorImage, that.leftActorImage)
                && Objects.equal(this.rightActorImage, that.rightActorImage)
                && Objects.equal(this.leftTitle, that.leftTitle)
                && Objects.equal(this.rightTitle, that.rightTitle)
                && Objects.equal(this.subtitle, that.subtitle)
                && Objects.equal(this.titleDelimiter, that.titleDelimiter)
                && Objects.equal(this.accessibility, that.accessibility)
                && Objects.equal(this.callToAction, that.callToAction)
                && Objects.equal(this.wrapString, that.wrapString);
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, only in a different order, so equal
        // objects get equal hash codes.
        return Objects.hashCode(leftActorDashes, rightActorDashes, rightTitle, rightActorImage, accessibility,
                titleDelimiter, leftActorImage, subtitle, leftTitle, callToAction, wrapString);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("leftActorDashes", leftActorDashes)
                .add("rightActorDashes", rightActorDashes)
                .add("rightTitle", rightTitle)
                .add("rightActorImage", rightActorImage)
                .add("accessibility", accessibility)
                .add("titleDelimiter", titleDelimiter)
                .add("leftActorImage", leftActorImage)
                .add("subtitle", subtitle)
                .add("leftTitle", leftTitle)
                .add("callToAction", callToAction)
                .add("wrapString", wrapString)
                .toString();
    }

    /**
     * Turns JSON into ScoreboardCardData. The nested parsers are built once in the constructor and
     * reused for every field and every call.
     */
    public static class Parser extends JacksonJsonParserBase<ScoreboardCardData> {
        private final DashIndicator.Parser mDashIndicatorParser;
        private final Image.Parser mImageParser;
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mDashIndicatorParser = new DashIndicator.Parser(objectMapper);
            mImageParser = new Image.Parser(objectMapper);
            mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public ScoreboardCardData parse(@Nonnull final JsonNode treeRoot)
                throws IOException, JsonContractException {
            // Wraps the tree parse in a trace span. The finally block ends the span whether
            // parseInternal returns or throws.
            final ServiceTypesProxy serviceTypeLogger = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypeLogger.beginTrace("ScoreboardCardData:ParseTree");
            try {
	        return parseInternal(treeRoot);
            } finally {
                serviceTypeLogger.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public ScoreboardCardData parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypeLogger = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypeLogger.beginTrace("ScoreboardCardData:Parse");
            try {
	        return parseInternal(parser);
            } finally {
                serviceTypeLogger.endTrace(trace);
            }
        }

        @Nonnull
        private ScoreboardCardData parseInternal(@Nonnull final JsonNode treeRoot)
                throws IOException, JsonContractException {
            // Rejects a non-object root before any field is read.
            JsonParsingUtils.throwIfNotObject(treeRoot, "ScoreboardCardData");
            final ScoreboardCardData.Builder resultBuilder = new ScoreboardCardData.Builder();

            // Walks the keys present in the node. Keys with no matching case fall through the
            // switch and are ignored, so unknown fields need no skipping on this path.
            final Iterator<String> fieldNameItr = treeRoot.fieldNames();
            while (fieldNameItr.hasNext()) {
                final String fieldName = fieldNameItr.next();
                final JsonNode jsonValue = treeRoot.get(fieldName);
                try {
                    switch (fieldName) {
                        case "accessibility":
                            // A JSON null stores null without calling the sub-parser, so the field
                            // ends up absent. For example, {"accessibility": null} leaves
                            // accessibility as Optional.absent().
                            resultBuilder.accessibility = 
                                (jsonValue.isNull()) ? null : mCardAccessibilityParser.parse(jsonValue);
                            break;
                        case "leftActorDashes":
                            resultBuilder.leftActorDashes = 
                                (jsonValue.isNull()) ? null : mDashIndicatorParser.parse(jsonValue);
                            break;
                        case "rightActorDashes":
                            resultBuilder.rightActorDashes =
                                (jsonValue.isNull()) ? null : mDashIndicatorParser.parse(jsonValue);
                            break;
                        case "leftActorImage":
                            resultBuilder.leftActorImage = 
                                (jsonValue.isNull()) ? null : mImageParser.parse(jsonValue);
                            break;
                        case "rightActorImage":
                            resultBuilder.rightActorImage =
                                (jsonValue.isNull()) ? null : mImageParser.parse(jsonValue);
                            break;
                        case "leftTitle":
                            resultBuilder.leftTitle = (jsonValue.isNull()) ? null : mStringParser.parse(jsonValue);
                            break;
                        case "rightTitle":
                            resultBuilder.rightTitle = (jsonValue.isNull()) ? null : mStringParser.parse(jsonValue);
                            break;
                        case "subtitle":
                            resultBuilder.subtitle = (jsonValue.isNull()) ? null : mStringParser.parse(jsonValue);
                            break;
                        case "titleDelimiter":
                            resultBuilder.titleDelimiter = 
                                (jsonValue.isNull()) ? null : mStringParser.parse(jsonValue);
                            break;
                        case "callToAction":
                            resultBuilder.callToAction = (jsonValue.isNull()) ? null : mStringParser.parse(jsonValue);
                            break;
                        case "wrapString":
                            resultBuilder.wrapString = (jsonValue.isNull()) ? null : mStringParser.parse(jsonValue);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A field that breaks its contract is logged, and the builder keeps whatever
                    // it already held for that field, null unless set earlier. The loop then moves
                    // on. An optional field simply ends up absent, while a required one is caught
                    // by the checks below.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing "
                            + "ScoreboardCardData so we may drop this from the response (if field was required). Will try "
                            + "to continue parsing.");
                }
            }
            // Checks the three required strings only after every key is read, so their position in
            // the JSON does not matter. For example, {"subtitle":"Q3","titleDelimiter":"-"} passes
            // the first two checks and reaches the callToAction check with null. These checks run
            // before build(), whose Preconditions checks would otherwise be the first to see the
            // null.
            JsonParsingUtils.checkNotNull(resultBuilder.titleDelimiter, this, "titleDelimiter");
            JsonParsingUtils.checkNotNull(resultBuilder.subtitle, this, "subtitle");
            JsonParsingUtils.checkNotNull(resultBuilder.callToAction, this, "callToAction");

            return resultBuilder.build();
        }

        @Nonnull
        private ScoreboardCardData parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Streaming form of the same field mapping. The parser must already be positioned on
            // the object's START_OBJECT token, which the next line compares against.
            final ScoreboardCardData.Builder resultBuilder = new ScoreboardCardData.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each nextToken() call advances one token. The loop continues while isInsideObject
            // accepts the token, and the if below passes over any token other than FIELD_NAME.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves from the field name onto its value, so jsonToken is the value's first
                    // token and each sub-parser starts on it. If a key appears twice, the later
                    // value overwrites the earlier one in the builder.
                    parser.nextToken();
                    final JsonToken jsonToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "accessibility":
                                resultBuilder.accessibility = (jsonToken == JsonToken.VALUE_NULL) 
                                    ? null : mCardAccessibilityParser.parse(parser);
                                break;
                            case "leftActorDashes":
                                resultBuilder.leftActorDashes = (jsonToken == JsonToken.VALUE_NULL) 
                                    ? null : mDashIndicatorParser.parse(parser);
                                break;
                            case "rightActorDashes":
                                resultBuilder.rightActorDashes = (jsonToken == JsonToken.VALUE_NULL) 
                                    ? null : mDashIndicatorParser.parse(parser);
                                break;
                            case "leftActorImage":
                                resultBuilder.leftActorImage = (jsonToken == JsonToken.VALUE_NULL) 
                                    ? null : mImageParser.parse(parser);
                                break;
                            case "rightActorImage":
                                resultBuilder.rightActorImage = (jsonToken == JsonToken.VALUE_NULL) 
                                    ? null : mImageParser.parse(parser);
                                break;
                            case "leftTitle":
                                resultBuilder.leftTitle = (jsonToken == JsonToken.VALUE_NULL)
                                    ? null : mStringParser.parse(parser);
                                break;
                            case "rightTitle":
                                resultBuilder.rightTitle = (jsonToken == JsonToken.VALUE_NULL) 
                                    ? null : mStringParser.parse(parser);
                                break;
                            case "subtitle":
                                resultBuilder.subtitle = (jsonToken == JsonToken.VALUE_NULL) 
                                    ? null : mStringParser.parse(parser);
                                break;
                            case "titleDelimiter":
                                resultBuilder.titleDelimiter = (jsonToken == JsonToken.VALUE_NULL) 
                                    ? null : mStringParser.parse(parser);
                                break;
                            case "callToAction":
                                resultBuilder.callToAction = (jsonToken == JsonToken.VALUE_NULL)
                                    ? null : mStringParser.parse(parser);
                                break;
                            case "wrapString":
                                resultBuilder.wrapString = (jsonToken == JsonToken.VALUE_NULL)
                                    ? null : mStringParser.parse(parser);
                                break;
                            default:
                                // Unknown field, ignore object and its children.
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // skipChildren moves past the rest of the value only when the parser is
                        // still on its START_OBJECT or START_ARRAY token, and does nothing on a
                        // scalar. This keeps the next nextToken() call from reading into the
                        // failed object or array.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing "
                                + "ScoreboardCardData so we may drop this from the response (if field was required). Will try "
                                + "to continue parsing.");
                    }
                }
            }
            // Same three required-field checks as the tree path, run once the object's closing
            // token ends the loop.
            JsonParsingUtils.checkNotNull(resultBuilder.titleDelimiter, this, "titleDelimiter");
            JsonParsingUtils.checkNotNull(resultBuilder.subtitle, this, "subtitle");
            JsonParsingUtils.checkNotNull(resultBuilder.callToAction, this, "callToAction");
            
            return resultBuilder.build();
        }
   }
}
