/*
 * Models an ads title card and reads it from JSON, either as a Jackson tree or as a token stream.
 * Both public parse methods open a trace, hand off to the matching private parseInternal, and
 * close the trace. Each parseInternal fills a fresh AdsTitleCard.Builder one key at a time. A
 * field whose sub-parser throws JsonContractException is logged and skipped. The required fields
 * are checked next, and build() runs last. The private constructor wraps the optional builder
 * fields in Optional and rejects a missing titleId or text, so every built card holds both
 * strings.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;

import com.amazon.atv.title.Title;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * An ads title card item.
 */
public class AdsTitleCard extends Item {

    /**
     * Absent when the JSON had no decoratedTitle key or had an explicit null. Otherwise it holds
     * the Title that Title.Parser produced from the nested object.
     */
    public final Optional<Title> decoratedTitle;

    /**
     * Any subtext.
     */
    public final Optional<String> subtext;

    /**
     * Present only when a non-null link value was read by NavigationalAction.Parser. A missing key
     * and a JSON null both end up as Optional.absent().
     */
    public final Optional<NavigationalAction> link;

    /**
     * The title id.
     */
    public final String titleId;

    /**
     * The main text.
     */
    public final String text;

    /**
     * Absent optional fields become Optional.absent(). titleId and text are checked again here, so
     * a Builder used directly without them fails with a NullPointerException instead of producing
     * a card.
     */
    private AdsTitleCard(final AdsTitleCard.Builder builder) {
        // The inherited fields the parser sets, such as analytics, metadata, type and version, are
        // declared on Item.Builder, and this call hands the whole builder to Item.
        super(builder);
        // fromNullable cannot tell a key that was left out from a key sent as JSON null, so both
        // inputs produce identical, equal cards.
        this.decoratedTitle = Optional.fromNullable(builder.decoratedTitle);
        this.subtext = Optional.fromNullable(builder.subtext);
        this.link = Optional.fromNullable(builder.link);
        this.titleId = Preconditions.checkNotNull(builder.titleId, "Unexpected null field: titleId");
        this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        // The instanceof test lets a subclass instance compare equal. super.equals also has to
        // agree, so inherited Item fields take part as well.
        if (!(other instanceof AdsTitleCard)) {
            return false;
        }
        final AdsTitleCard obj = (AdsTitleCard) other;
        // Example: two cards with the same titleId and text, one with subtext "x" and one with no
        // subtext, compare unequal. Optional.of("x") does not equal Optional.absent().
        return super.equals(other)
            && Objects.equal(this.decoratedTitle, obj.decoratedTitle)
            && Objects.equal(this.subtext, obj.subtext)
            && Objects.equal(this.link, obj.link)
            && Objects.equal(this.titleId, obj.titleId)
            && Objects.equal(this.text, obj.text);
    }

    @Override
    public int hashCode() {
        // The hash includes super.hashCode() and the same fields as equals, so equal cards always
        // hash alike.
        return Objects.hashCode(super.hashCode(),
                                this.decoratedTitle,
                                this.subtext,
                                this.link,
                                this.titleId,
                                this.text);
    }

    @Override
    public String toString() {
        // Only the fields declared in this class are listed. Inherited Item fields such as type
        // and version do not appear in the string.
        return MoreObjects.toStringHelper(this)
            .add("decoratedTitle", this.decoratedTitle)
            .add("subtext", this.subtext)
            .add("link", this.link)
            .add("titleId", this.titleId)
            .add("text", this.text)
            .toString();
    }

    /**
     * Mutable holder filled by the parser. Its fields start as null, and if titleId or text is
     * still null, build() throws through the constructor's checks.
     */
    public static class Builder extends Item.Builder {

        public Title decoratedTitle;

        public String subtext;

        public NavigationalAction link;

        public String titleId;

        public String text;

        /**
         * Each call builds a new card from the builder's current values. The same builder can be
         * changed and built again without affecting earlier cards.
         */
        public AdsTitleCard build() {
            return new AdsTitleCard(this);
        }
    }

    /**
     * Reads AdsTitleCard from JSON. The sub-parsers below are created once in the constructor and
     * reused by both the tree path and the streaming path for every card this Parser reads.
     */
    public static class Parser extends JacksonJsonParserBase<AdsTitleCard> {

        private final NavigationalAction.Parser mNavigationalActionParser;
        /**
         * Maps the JSON type value onto an ItemType constant.
         */
        private final EnumParser<ItemType> mItemTypeParser;
        private final MapParser<String, String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final Title.Parser mTitleParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Every object sub-parser is built with the given ObjectMapper. The string and metadata
         * parsers are built on the shared StringParser.INSTANCE.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mNavigationalActionParser = new NavigationalAction.Parser(objectMapper);
            mItemTypeParser = EnumParser.newParser(ItemType.class);
            // metadata is read as a map whose keys and values are both plain strings.
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mTitleParser = new Title.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public AdsTitleCard parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace whether parsing returns or throws.
            final Object throwAwayObject = serviceTypesProxy.beginTrace("AdsTitleCard:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(throwAwayObject);
            }
        }

        /**
         * Traced the same way as the tree overload, but under the name AdsTitleCard:Parse, so
         * traces show which input path ran.
         */
        @Override
        @Nonnull
        public AdsTitleCard parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object throwAwayObject = serviceTypesProxy.beginTrace("AdsTitleCard:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(throwAwayObject);
            }
        }

        @Nonnull
        private AdsTitleCard parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Anything other than a JSON object is rejected here, before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "AdsTitleCard");
            // A fresh builder on every call keeps values from one card out of the next when one
            // Parser reads many cards.
            final AdsTitleCard.Builder builder = new AdsTitleCard.Builder();
            // Keys are visited in the order the node stores them. Each assignment targets its own
            // builder field, so the order does not change the result.
            final Iterator<String> fieldNameIter = jsonNode.fieldNames();
            // Names without a case below are ignored. A tree needs no skipping, so this switch has
            // no default.
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                // With duplicate keys the tree holds only one value, so each field is handled
                // once.
                final JsonNode fieldValue = jsonNode.get(fieldName);
                // The try covers one key at a time, so a failing sub-parser costs only that key
                // and the loop moves on to the next name.
                try {
                    // An explicit JSON null leaves the builder field null, the same as leaving the
                    // key out.
                    switch(fieldName) {
                        case "analytics": {
                            builder.analytics = fieldValue.isNull() ? null : mAnalyticsParser.parse(fieldValue);
                            break;
                        }
                        case "link": {
                            // A non-null link object becomes the card's Optional link.
                            builder.link = fieldValue.isNull() ? null : mNavigationalActionParser.parse(fieldValue);
                            break;
                        }
                        case "metadata": {
                            builder.metadata = fieldValue.isNull() ? null : mStringMapParser.parse(fieldValue);
                            break;
                        }
                        case "type": {
                            // The enum parser turns the type value into an ItemType.
                            builder.type = fieldValue.isNull() ? null : mItemTypeParser.parse(fieldValue);
                            break;
                        }
                        case "version": {
                            // This exception is caught a few lines below, so it is logged rather
                            // than thrown. Parsing goes on, and the version check after the loop
                            // then decides.
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            // parsePrimitiveInt reads the node's numeric value into
                            // builder.version.
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                            break;
                        }
                        case "debugAttributes": {
                            builder.debugAttributes = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }
                        case "decoratedTitle": {
                            // decoratedTitle is parsed as a full Title object and later wrapped in
                            // Optional by the constructor.
                            builder.decoratedTitle = fieldValue.isNull() ? null : mTitleParser.parse(fieldValue);
                            break;
                        }
                        case "subtext": {
                            builder.subtext = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }
                        case "titleId": {
                            // titleId uses the same string parser as subtext, but it is required.
                            // If it is left null here, the constructor's checkNotNull rejects it
                            // even when nothing earlier does.
                            builder.titleId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }
                        case "text": {
                            builder.text = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // The message starts with the failing key, so a log line shows which field was
                    // dropped. Parsing then continues with the next key.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing AdsTitleCard so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are type, version, titleId and text. Link, decoratedTitle, subtext,
            // analytics, metadata and debugAttributes may be missing.
            JsonParsingUtils.checkNotNull(builder.type, this, "type" );
            JsonParsingUtils.checkNotNull(builder.version, this, "version" );
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId" );
            JsonParsingUtils.checkNotNull(builder.text, this, "text" );
            return builder.build();
        }

        @Nonnull
        private AdsTitleCard parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final AdsTitleCard.Builder builder = new AdsTitleCard.Builder();
            // The caller must leave the parser on the object's START_OBJECT. Sub-parsers are
            // likewise handed the parser on their value token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each pass reads exactly one token, and the loop keeps going only while
            // JsonValidator.isInsideObject accepts that token.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken token = jsonParser.getCurrentToken();
                // Only field names start work. Any other token the loop sees is passed over.
                if (token == JsonToken.FIELD_NAME) {
                    // The name is captured while the parser still sits on FIELD_NAME, before the
                    // next line moves it to the value.
                    final String fieldName = jsonParser.getCurrentName();
                    // This moves from the name to its value, so the null test and the sub-parser
                    // both see the value token.
                    jsonParser.nextToken();
                    // This is only the value's first token, such as START_OBJECT or VALUE_STRING,
                    // and not its contents. It is used solely for the VALUE_NULL test.
                    final JsonToken fieldValue = jsonParser.getCurrentToken();
                    try {
                        // A duplicate key is parsed again, and the later value replaces the
                        // earlier one.
                        switch(fieldName) {
                            case "analytics": {
                                // Each sub-parser is given the stream itself, sitting on the
                                // value's first token, and reads the value from there.
                                builder.analytics = fieldValue == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jsonParser);
                                break;
                            }
                            case "link": {
                                builder.link = fieldValue == JsonToken.VALUE_NULL ? null : mNavigationalActionParser.parse(jsonParser);
                                break;
                            }
                            case "metadata": {
                                builder.metadata = fieldValue == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jsonParser);
                                break;
                            }
                            case "type": {
                                // As in the tree path, the ItemType enum parser maps the value
                                // onto a constant.
                                builder.type = fieldValue == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(jsonParser);
                                break;
                            }
                            case "version": {
                                // A null is a single token, so nothing needs skipping. As in the
                                // tree path, the catch below swallows this exception.
                                if (fieldValue == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                // A null was rejected just above, so only a non-null token reaches
                                // parsePrimitiveInt, which reads it as an int.
                                builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                                break;
                            }
                            case "debugAttributes": {
                                builder.debugAttributes = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }
                            case "decoratedTitle": {
                                builder.decoratedTitle = fieldValue == JsonToken.VALUE_NULL ? null : mTitleParser.parse(jsonParser);
                                break;
                            }
                            case "subtext": {
                                builder.subtext = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }
                            case "titleId": {
                                builder.titleId = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }
                            case "text": {
                                builder.text = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }
                            default:
                                // This skips an unknown object or array in full. Without it, the
                                // next nextToken() would land inside the value and read its nested
                                // names as fields of this card.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        // The log message is the same as in the tree path, so the log alone does
                        // not show which input path failed.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing AdsTitleCard so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // These checks match the tree path, so both inputs accept and reject the same
            // documents.
            JsonParsingUtils.checkNotNull(builder.type, this, "type" );
            JsonParsingUtils.checkNotNull(builder.version, this, "version" );
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId" );
            JsonParsingUtils.checkNotNull(builder.text, this, "text" );
            // Reached only after all four required checks. build() then wraps the optional fields
            // and checks titleId and text once more.
            return builder.build();
        }
    }
}
