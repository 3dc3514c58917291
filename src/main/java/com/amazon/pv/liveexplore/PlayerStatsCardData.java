/*
 * Holds a player-stats card with two actor images, a title, call-to-action text, a detail column
 * count, and an optional subtitle and accessibility data, and reads it from JSON. Parser fills a
 * mutable Builder either from a JsonNode tree or from a streaming JsonParser. Each path maps known
 * field names onto Builder fields, and it logs and carries on past any field whose sub-parser
 * throws JsonContractException. It then passes the five required fields to
 * JsonParsingUtils.checkNotNull before calling build(). The private constructor is the only way to
 * create an instance, so every built card has non-null required fields and present-or-absent
 * Optionals for the other two.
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

public class PlayerStatsCardData {
    public final Image leftActorImage;
    public final String title;
    public final Image rightActorImage;
    /**
     * Absent when the builder's subtitle was null, which covers a missing key, a literal JSON
     * null, and a value whose parse failed.
     */
    public final Optional<String> subtitle;
    public final Optional<CardAccessibility> accessibility;
    public final String callToAction;
    /**
     * Boxed but never null once built, and never range-checked, so zero or negative counts pass
     * through unchanged.
     */
    public final Integer detailColumnCount;

    /**
     * Rejects a null required field with Preconditions' NullPointerException naming that field,
     * while nulls in subtitle and accessibility become Optional.absent(); this is what guards
     * callers who fill a Builder directly instead of going through Parser.
     */
    private PlayerStatsCardData(@Nonnull final Builder builder) {
        this.leftActorImage = Preconditions.checkNotNull(builder.leftActorImage, "Unexpected null field: leftActorImage");
        this.title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        this.rightActorImage = Preconditions.checkNotNull(builder.rightActorImage, "Unexpected null field: rightActorImage");
        this.subtitle = Optional.fromNullable(builder.subtitle);
        this.accessibility = Optional.fromNullable(builder.accessibility);
        this.callToAction = Preconditions.checkNotNull(builder.callToAction, "Unexpected null field: callToAction");
        this.detailColumnCount = Preconditions.checkNotNull(builder.detailColumnCount, "Unexpected null field: detailColumnCount");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // The instanceof test also returns false for a null argument.
        if (!(obj instanceof PlayerStatsCardData)) {
            return false;
        }
        final PlayerStatsCardData target = (PlayerStatsCardData) obj;
        // Compares all seven fields with Objects.equal, so two cards that both have absent
        // subtitles match, and detailColumnCount compares by Integer value rather than identity.
        return Objects.equal(this.leftActorImage, target.leftActorImage)
                && Objects.equal(this.title, target.title)
                && Objects.equal(this.rightActorImage, target.rightActorImage)
                && Objects.equal(this.subtitle, target.subtitle)
                && Objects.equal(this.accessibility, target.accessibility)
                && Objects.equal(this.callToAction, target.callToAction)
                && Objects.equal(this.detailColumnCount, target.detailColumnCount);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the seven fields that equals compares, so equal cards always share a hash
        // code.
        return Objects.hashCode(this.leftActorImage, this.title, this.rightActorImage, this.subtitle,
                this.accessibility, this.callToAction, this.detailColumnCount);
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("leftActorImage", this.leftActorImage)
                .add("title", this.title)
                .add("rightActorImage", this.rightActorImage)
                .add("subtitle", this.subtitle)
                .add("accessibility", this.accessibility)
                .add("callToAction", this.callToAction)
                .add("detailColumnCount", this.detailColumnCount)
                .toString();
    }

    /**
     * Unchecked holder whose fields may be set in any order and left null until build(), which
     * then throws if any required field is still null.
     */
    public static class Builder {
        public Image leftActorImage;
        public String title;
        public Image rightActorImage;
        public String subtitle;
        public CardAccessibility accessibility;
        public String callToAction;
        public Integer detailColumnCount;

        @Nonnull
        public PlayerStatsCardData build() {
            return new PlayerStatsCardData(this);
        }
    }

    /**
     * Keeps one sub-parser per value type: the image and accessibility parsers are built from the
     * given ObjectMapper, while the string and integer parsers are shared singletons.
     */
    public static class Parser extends JacksonJsonParserBase<PlayerStatsCardData> {
        private final SimpleParsers.IntegerParser mPlayerStatsCardDataDetailColumnCountIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Image.Parser mImageParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mImageParser = new Image.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public PlayerStatsCardData parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block so it closes even when parsing throws.
            final Object handle = serviceTypes.beginTrace("PlayerStatsCardData:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public PlayerStatsCardData parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object handle = serviceTypes.beginTrace("PlayerStatsCardData:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypes.endTrace(handle);
            }
        }

        @Nonnull
        private PlayerStatsCardData parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Non-object input is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "PlayerStatsCardData");
            final Builder builder = new Builder();
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode jsonField = node.get(fieldName);
                try {
                    // Dispatches on the name's hash code, and the equals test inside each case
                    // keeps a different name with the same hash from being taken as a known field;
                    // unknown names fall out of the switch untouched, which is enough here because
                    // the tree is already fully read.
                    switch (fieldName.hashCode()) {
                        case 291790797:
                            if (fieldName.equals("leftActorImage")) {
                                // A JSON null skips the image parser and leaves the field null, so
                                // for a required field it is caught by the checks after the loop.
                                builder.leftActorImage = jsonField.isNull() ? null : mImageParser.parse(jsonField);
                                break;
                            } else {
                                break;
                            }
                        case 110371416:
                            if (fieldName.equals("title")) {
                                builder.title = jsonField.isNull() ? null : mStringParser.parse(jsonField);
                                break;
                            } else {
                                break;
                            }
                        case 1542040482:
                            if (fieldName.equals("rightActorImage")) {
                                builder.rightActorImage = jsonField.isNull() ? null : mImageParser.parse(jsonField);
                                break;
                            } else {
                                break;
                            }
                        case 2055213327:
                            if (fieldName.equals("callToAction")) {
                                builder.callToAction = jsonField.isNull() ? null : mStringParser.parse(jsonField);
                                break;
                            } else {
                                break;
                            }
                        case 271062600:
                            if (fieldName.equals("detailColumnCount")) {
                                builder.detailColumnCount = jsonField.isNull() ? null : mPlayerStatsCardDataDetailColumnCountIntegerParser.parse(jsonField);
                                break;
                            } else {
                                break;
                            }
                        case -213139122:
                            if (fieldName.equals("accessibility")) {
                                builder.accessibility = jsonField.isNull() ? null : mCardAccessibilityParser.parse(jsonField);
                                break;
                            } else {
                                break;
                            }
                        case -2060497896:
                            if (fieldName.equals("subtitle")) {
                                builder.subtitle = jsonField.isNull() ? null : mStringParser.parse(jsonField);
                                break;
                            } else {
                                break;
                            }
                    }
                } catch (JsonContractException e) {
                    // A contract failure on one field is logged and the loop goes on to the next
                    // name; the builder keeps whatever it held for that field, so a bad optional
                    // field ends up absent and a bad required field reaches the checks below as
                    // null.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing PlayerStatsCardData"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }
            // Only these five fields are checked, and subtitle and accessibility may stay null;
            // for example, an object with both images, "title":"T", "callToAction":"C" and
            // "detailColumnCount":2 but no subtitle key builds a card whose subtitle is
            // Optional.absent().
            JsonParsingUtils.checkNotNull(builder.leftActorImage, this, "leftActorImage");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.rightActorImage, this, "rightActorImage");
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");
            JsonParsingUtils.checkNotNull(builder.detailColumnCount, this, "detailColumnCount");
            return builder.build();
        }

        @Nonnull
        private PlayerStatsCardData parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on the object's START_OBJECT token, because this method
            // reads the next token first and never advances to the object itself.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken token = jsonParser.nextToken();
                // The loop ends at the first token JsonValidator.isInsideObject rejects, and
                // tokens it accepts that are not field names are passed over.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if (token == JsonToken.FIELD_NAME) {
                    String fieldName = jsonParser.getCurrentName();
                    // Steps from the field name onto its value, so the null test, the sub-parsers
                    // and skipChildren all start on the value's first token.
                    jsonParser.nextToken();
                    JsonToken subToken = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName.hashCode()) {
                            case 291790797:
                                if (fieldName.equals("leftActorImage")) {
                                    // A repeated key overwrites the earlier value, so the last
                                    // occurrence wins, even when it is null.
                                    builder.leftActorImage = subToken == JsonToken.VALUE_NULL ? null : mImageParser.parse(jsonParser);
                                    break;
                                }
                                // A name that shares a known hash but not its spelling still has
                                // to have its value consumed, otherwise the next nextToken would
                                // land inside that value.
                                jsonParser.skipChildren();
                                break;
                            case 110371416:
                                if (fieldName.equals("title")) {
                                    builder.title = subToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    break;
                                }
                                jsonParser.skipChildren();
                                break;
                            case 1542040482:
                                if (fieldName.equals("rightActorImage")) {
                                    builder.rightActorImage = subToken == JsonToken.VALUE_NULL ? null : mImageParser.parse(jsonParser);
                                    break;
                                }
                                jsonParser.skipChildren();
                                break;
                            case 2055213327:
                                if (fieldName.equals("callToAction")) {
                                    builder.callToAction = subToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    break;
                                }
                                jsonParser.skipChildren();
                                break;
                            case 271062600:
                                if (fieldName.equals("detailColumnCount")) {
                                    builder.detailColumnCount = subToken == JsonToken.VALUE_NULL ? null : mPlayerStatsCardDataDetailColumnCountIntegerParser.parse(jsonParser);
                                    break;
                                }
                                jsonParser.skipChildren();
                                break;
                            case -213139122:
                                if (fieldName.equals("accessibility")) {
                                    builder.accessibility = subToken == JsonToken.VALUE_NULL ? null : mCardAccessibilityParser.parse(jsonParser);
                                    break;
                                }
                                jsonParser.skipChildren();
                                break;
                            case -2060497896:
                                if (fieldName.equals("subtitle")) {
                                    builder.subtitle = subToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    break;
                                }
                                jsonParser.skipChildren();
                                break;
                            default:
                                // Unknown fields are skipped whole: skipChildren jumps to the end
                                // of a nested object or array and leaves a scalar in place, so the
                                // next nextToken reaches the following field name.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        // Same log-and-continue handling as in the tree path.
                        ServiceTypesProxy.getInstance().exception(e, fieldName
                                + " failed to parse when parsing PlayerStatsCardData"
                                + " so we may drop this from the response (if field was required)."
                                + " Will try to continue parsing.");
                    }
                }
            }
            // Same required-field checks as the tree path, run once the loop has left the object.
            JsonParsingUtils.checkNotNull(builder.leftActorImage, this, "leftActorImage");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.rightActorImage, this, "rightActorImage");
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");
            JsonParsingUtils.checkNotNull(builder.detailColumnCount, this, "detailColumnCount");
            return builder.build();
        }
    }
}
