/*
 * Holds the data for a scoreboard table card and reads it from JSON, either from a Jackson tree
 * node or straight from a streaming parser. Both parse paths fill a mutable Builder field by
 * field. They dispatch on the JSON field name to a string, integer or nested-object parser, then
 * check the four required fields and call build. Its constructor wraps the six other fields in
 * Guava Optional. A field that breaks its own contract is reported through ServiceTypesProxy and
 * left unset rather than stopping the whole object, so the required-field checks at the end decide
 * whether a card comes out.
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

public class ScoreboardTableCardData {

    /**
     * Optional fields are never null themselves: an unset or JSON-null value becomes
     * Optional.absent(). The constructor applies this to rightTitle, rightActorData, cta,
     * accessibility, leftActorData and leftTitle.
     */
    public final Optional<String> rightTitle;
    public final Optional<ScoreboardActorData> rightActorData;
    public final Optional<CtaObject> cta;
    public final Optional<CardAccessibility> accessibility;
    /**
     * Required field: the constructor rejects null with a NullPointerException naming the field,
     * as it does for titleDelimiter, tableRowCount and callToAction.
     */
    public final String subtitle;
    public final Optional<ScoreboardActorData> leftActorData;
    public final Optional<String> leftTitle;
    public final String titleDelimiter;
    public final Integer tableRowCount;
    /**
     * Though deprecated, callToAction is still required. Both parse paths check it and the
     * constructor rejects null, so input that omits it yields no card.
     */
    @Deprecated
    public final String callToAction;

    /**
     * Only Builder.build calls this, so every instance passes these checks. The builder's fields
     * are read once here, so reassigning them afterwards does not change this object.
     */
    private ScoreboardTableCardData(Builder builder) {
        this.rightTitle = Optional.fromNullable(builder.rightTitle);
        this.rightActorData = Optional.fromNullable(builder.rightActorData);
        this.cta = Optional.fromNullable(builder.cta);
        this.accessibility = Optional.fromNullable(builder.accessibility);
        this.subtitle = Preconditions.checkNotNull(builder.subtitle, "Unexpected null field: subtitle");
        this.leftActorData = Optional.fromNullable(builder.leftActorData);
        this.leftTitle = Optional.fromNullable(builder.leftTitle);
        this.titleDelimiter = Preconditions.checkNotNull(builder.titleDelimiter, "Unexpected null field: titleDelimiter");
        this.tableRowCount = Preconditions.checkNotNull(builder.tableRowCount, "Unexpected null field: tableRowCount");
        this.callToAction = Preconditions.checkNotNull(builder.callToAction, "Unexpected null field: callToAction");
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ScoreboardTableCardData)) {
            return false;
        }
        
        ScoreboardTableCardData that = (ScoreboardTableCardData)object;
        
        // Optional fields are compared as Optional wrappers, so two absent values match and absent
        // never matches present. All ten fields take part, the same set hashCode uses.
        return Objects.equal(this.rightTitle, that.rightTitle)
            && Objects.equal(this.rightActorData, that.rightActorData)
            && Objects.equal(this.cta, that.cta)
            && Objects.equal(this.accessibility, that.accessibility)
            && Objects.equal(this.subtitle, that.subtitle)
            && Objects.equal(this.leftActorData, that.leftActorData)
            && Objects.equal(this.leftTitle, that.leftTitle)
            && Objects.equal(this.titleDelimiter, that.titleDelimiter)
            && Objects.equal(this.tableRowCount, that.tableRowCount)
            && Objects.equal(this.callToAction, that.callToAction);
    }

    /**
     * Returns a hash code value for the object.
     */
    @Override
    public int hashCode() {
        // Hashes the same ten fields equals compares, so equal cards give equal hash codes.
        return Objects.hashCode(
            this.rightTitle,
            this.rightActorData,
            this.cta,
            this.accessibility,
            this.subtitle,
            this.leftActorData,
            this.leftTitle,
            this.titleDelimiter,
            this.tableRowCount,
            this.callToAction);
    }

    /**
     * Returns a string representation of the object.
     */
    @Override
    public String toString() {
        // Optional fields print in wrapper form, so a missing leftTitle shows as Optional.absent()
        // rather than null.
        return MoreObjects.toStringHelper(this)
            .add("rightTitle", this.rightTitle)
            .add("rightActorData", this.rightActorData)
            .add("cta", this.cta)
            .add("accessibility", this.accessibility)
            .add("subtitle", this.subtitle)
            .add("leftActorData", this.leftActorData)
            .add("leftTitle", this.leftTitle)
            .add("titleDelimiter", this.titleDelimiter)
            .add("tableRowCount", this.tableRowCount)
            .add("callToAction", this.callToAction)
            .toString();
    }

    /**
     * Builder whose unset optional fields become absent values.
     */
    public static class Builder {
        /**
         * Plain public slots that the parsers assign directly. A field left null becomes absent or
         * is rejected by the constructor, depending on whether it is optional or required.
         */
        public String rightTitle;
        public ScoreboardActorData rightActorData;
        public CtaObject cta;
        public CardAccessibility accessibility;
        public String subtitle;
        public ScoreboardActorData leftActorData;
        public String leftTitle;
        public String titleDelimiter;
        public Integer tableRowCount;
        @Deprecated
        public String callToAction;

        /**
         * Builds a new card on each call and throws NullPointerException if subtitle,
         * titleDelimiter, tableRowCount or callToAction is still null.
         */
        public ScoreboardTableCardData build() {
            return new ScoreboardTableCardData(this);
        }

    }

    /**
     * The nested parsers are created once per Parser and reused for every card it parses.
     */
    public static class Parser extends JacksonJsonParserBase<ScoreboardTableCardData> {

        private final ScoreboardActorData.Parser mScoreboardActorDataParser;
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;
        private final CtaObject.Parser mCtaObjectParser;
        /**
         * Shared IntegerParser singleton, used only for tableRowCount.
         */
        private final SimpleParsers.IntegerParser mScoreboardTableCardDataTableRowCountIntegerParser = SimpleParsers.IntegerParser.INSTANCE;

        /**
         * Each nested object parser gets the same ObjectMapper, so the card and its actor,
         * accessibility and call-to-action objects are read with one configuration.
         */
        public Parser(@Nonnull final ObjectMapper jackson) {
            super(jackson);
            mScoreboardActorDataParser = new ScoreboardActorData.Parser(jackson);
            mCardAccessibilityParser = new CardAccessibility.Parser(jackson);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mCtaObjectParser = new CtaObject.Parser(jackson);
        }

        /**
         * Parse the object structure from a previously created JsonNode tree.
         */
        @Nonnull
        @Override
        public ScoreboardTableCardData parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace opened here is closed in the finally block, so it ends even when
            // parseInternal throws.
            ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            Object traceObj = typesProxy.beginTrace("ScoreboardTableCardData:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                typesProxy.endTrace(traceObj);
            }
        }

        /**
         * Parse directly from a stream with the given parser.
         */
        @Nonnull
        @Override
        public ScoreboardTableCardData parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree overload under its own label, so tree and streaming parses
            // are traced under separate names.
            ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            Object traceObj = typesProxy.beginTrace("ScoreboardTableCardData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                typesProxy.endTrace(traceObj);
            }
        }

        @Nonnull
        private ScoreboardTableCardData parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read, so arrays and
            // scalars never reach the field loop.
            JsonParsingUtils.throwIfNotObject(node, "ScoreboardTableCardData");
            Builder builder = new Builder();

            // Fields are visited in the node's own order. Names the switch does not list fall to
            // default and are ignored.
            Iterator<String> fieldNameIter = node.fieldNames();
            while (fieldNameIter.hasNext()) {
                String fieldName = fieldNameIter.next();
                JsonNode nextNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "rightTitle": {
                            // An explicit JSON null stores null, which for this optional field
                            // ends up absent, the same as leaving the field out.
                            builder.rightTitle = nextNode.isNull()? null : mStringParser.parse(nextNode);
                            break;
                        }
                        case "rightActorData": {
                            builder.rightActorData = nextNode.isNull()? null : mScoreboardActorDataParser.parse(nextNode);
                            break;
                        }
                        case "cta": {
                            builder.cta = nextNode.isNull()? null : mCtaObjectParser.parse(nextNode);
                            break;
                        }
                        case "accessibility": {
                            builder.accessibility = nextNode.isNull()? null : mCardAccessibilityParser.parse(nextNode);
                            break;
                        }
                        case "subtitle": {
                            // For a required field, JSON null leaves null in the builder, and the
                            // checks after the loop catch it.
                            builder.subtitle = nextNode.isNull()? null : mStringParser.parse(nextNode);
                            break;
                        }
                        case "leftActorData": {
                            builder.leftActorData = nextNode.isNull()? null : mScoreboardActorDataParser.parse(nextNode);
                            break;
                        }
                        case "leftTitle": {
                            builder.leftTitle = nextNode.isNull()? null : mStringParser.parse(nextNode);
                            break;
                        }
                        case "titleDelimiter": {
                            builder.titleDelimiter = nextNode.isNull()? null : mStringParser.parse(nextNode);
                            break;
                        }
                        case "tableRowCount": {
                            builder.tableRowCount = nextNode.isNull()? null : mScoreboardTableCardDataTableRowCountIntegerParser.parse(nextNode);
                            break;
                        }
                        case "callToAction": {
                            builder.callToAction = nextNode.isNull()? null : mStringParser.parse(nextNode);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // A contract failure in one field is reported and swallowed so the loop goes
                    // on. The field keeps whatever the builder already held, null unless an
                    // earlier duplicate set it. For example, a subtitle the string parser rejects,
                    // with every other field valid, still stops at the subtitle check below.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ScoreboardTableCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs before build, in this order, so a missing required field goes through
            // JsonParsingUtils before the constructor's own null checks. When several are missing,
            // subtitle is checked first.
            JsonParsingUtils.checkNotNull(builder.subtitle, this, "subtitle");
            JsonParsingUtils.checkNotNull(builder.titleDelimiter, this, "titleDelimiter");
            JsonParsingUtils.checkNotNull(builder.tableRowCount, this, "tableRowCount");
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");

            return builder.build();
        }

        @Nonnull
        private ScoreboardTableCardData parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();

            // The parser must already sit on this object's START_OBJECT token. The caller is
            // expected to have advanced it there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken curToken;
            // Reads tokens until this object ends. Tokens other than field names are passed over,
            // so only a FIELD_NAME starts a field.
            while (JsonValidator.isInsideObject(curToken = parser.nextToken())) {
                if (curToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();

                // Steps from the field name onto its value, so both the null test and the value
                // parser see the value token.
                parser.nextToken();

                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "rightTitle": {
                            // A repeated field name overwrites the earlier value, so the last
                            // occurrence wins. A later null also clears an earlier value.
                            builder.rightTitle = (nextToken == JsonToken.VALUE_NULL)? null : mStringParser.parse(parser);
                            break;
                        }
                        case "rightActorData": {
                            builder.rightActorData = (nextToken == JsonToken.VALUE_NULL)? null : mScoreboardActorDataParser.parse(parser);
                            break;
                        }
                        case "cta": {
                            builder.cta = (nextToken == JsonToken.VALUE_NULL)? null : mCtaObjectParser.parse(parser);
                            break;
                        }
                        case "accessibility": {
                            builder.accessibility = (nextToken == JsonToken.VALUE_NULL)? null : mCardAccessibilityParser.parse(parser);
                            break;
                        }
                        case "subtitle": {
                            builder.subtitle = (nextToken == JsonToken.VALUE_NULL)? null : mStringParser.parse(parser);
                            break;
                        }
                        case "leftActorData": {
                            builder.leftActorData = (nextToken == JsonToken.VALUE_NULL)? null : mScoreboardActorDataParser.parse(parser);
                            break;
                        }
                        case "leftTitle": {
                            builder.leftTitle = (nextToken == JsonToken.VALUE_NULL)? null : mStringParser.parse(parser);
                            break;
                        }
                        case "titleDelimiter": {
                            builder.titleDelimiter = (nextToken == JsonToken.VALUE_NULL)? null : mStringParser.parse(parser);
                            break;
                        }
                        case "tableRowCount": {
                            builder.tableRowCount = (nextToken == JsonToken.VALUE_NULL)? null : mScoreboardTableCardDataTableRowCountIntegerParser.parse(parser);
                            break;
                        }
                        case "callToAction": {
                            builder.callToAction = (nextToken == JsonToken.VALUE_NULL)? null : mStringParser.parse(parser);
                            break;
                        }
                        default: {
                            // Unknown fields are skipped with skipChildren, which jumps past a
                            // whole nested object or array and leaves a scalar where it is. The
                            // inner tokens of an unknown object are therefore never read as this
                            // card's fields.
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // As in the tree path, the failed field is reported and reading moves on to
                    // the next token.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ScoreboardTableCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The same four required-field checks as the tree path, applied after every field of
            // the stream has been read.
            JsonParsingUtils.checkNotNull(builder.subtitle, this, "subtitle");
            JsonParsingUtils.checkNotNull(builder.titleDelimiter, this, "titleDelimiter");
            JsonParsingUtils.checkNotNull(builder.tableRowCount, this, "tableRowCount");
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");

            return builder.build();
        }
    }
}
