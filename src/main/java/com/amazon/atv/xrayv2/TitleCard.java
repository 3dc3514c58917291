/*
 * Defines an immutable title card item and its JSON parser. The card carries a required title id,
 * optional image preference, id type, explanations, decorated title and title actions, on top of
 * Item's type, version, analytics, metadata and debug attributes. Parser builds one reusable
 * sub-parser per nested type in its constructor: enum, list, map, Title, Analytics and
 * TitleActions. It uses these from two parse paths, one for a JsonNode tree and one for a
 * streaming JsonParser, and each path opens a ServiceTypesProxy trace. Both paths fill a Builder
 * field by field, log and skip a field that breaks its contract, and check type, titleId and
 * version only after the object is fully read. Builder.build() then calls the private constructor,
 * which wraps optional fields and rejects a null titleId.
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
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Built only through Builder.build(); each field is final and each optional one is an Optional
 * rather than null.
 */
public class TitleCard extends Item {
    /**
     * Absent when preferredImage was missing, null, or failed to parse.
     */
    public final Optional<com.amazon.atv.featureconfig.ImageType> preferredImage;
    public final Optional<String> titleIdType;
    /**
     * The whole list is optional: a missing or null explanations key gives Optional.absent(), not
     * an empty list.
     */
    public final Optional<ImmutableList<Explanation>> explanations;
    public final Optional<Title> decoratedTitle;
    /**
     * Required. The constructor throws NullPointerException for null, so a built card always has a
     * titleId.
     */
    public final String titleId;
    /**
     * Declared as the base TitleActions type and filled by TitleActions.Parser.
     */
    public final Optional<TitleActions> titleActions;

    /**
     * Inherited fields go to the Item constructor. Here each nullable builder field becomes an
     * Optional, and only titleId is null-checked.
     */
    private TitleCard(Builder builder) {
        super(builder);
        this.preferredImage = Optional.fromNullable(builder.preferredImage);
        this.titleIdType = Optional.fromNullable(builder.titleIdType);
        this.explanations = Optional.fromNullable(builder.explanations);
        this.decoratedTitle = Optional.fromNullable(builder.decoratedTitle);
        this.titleId = Preconditions.checkNotNull(builder.titleId, "Unexpected null field: titleId");
        this.titleActions = Optional.fromNullable(builder.titleActions);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TitleCard)) {
            return false;
        }

        TitleCard rhs = (TitleCard)obj;

        // super.equals compares the Item-level state; the six fields here must also match, with
        // Optionals equal only when both are absent or hold equal values.
        return super.equals(obj)
            && Objects.equal(this.preferredImage, rhs.preferredImage)
            && Objects.equal(this.titleIdType, rhs.titleIdType)
            && Objects.equal(this.explanations, rhs.explanations)
            && Objects.equal(this.decoratedTitle, rhs.decoratedTitle)
            && Objects.equal(this.titleId, rhs.titleId)
            && Objects.equal(this.titleActions, rhs.titleActions);
    }

    @Override
    public int hashCode() {
        // Covers exactly the fields equals compares, plus the parent's hash, keeping equal cards
        // equal in hash.
        return Objects.hashCode(
            super.hashCode(),
            this.preferredImage,
            this.titleIdType,
            this.explanations,
            this.decoratedTitle,
            this.titleId,
            this.titleActions);
    }

    @Override
    public String toString() {
        // Prints only the six TitleCard fields; inherited Item fields are not shown.
        return MoreObjects.toStringHelper(this)
            .add("preferredImage", this.preferredImage)
            .add("titleIdType", this.titleIdType)
            .add("explanations", this.explanations)
            .add("decoratedTitle", this.decoratedTitle)
            .add("titleId", this.titleId)
            .add("titleActions", this.titleActions)
            .toString();
    }


    /**
     * The returned Parser is responsible for creating TitleCard from JSON.
     */
    public static class Parser extends JacksonJsonParserBase<TitleCard> {
        /**
         * Each sub-parser is built once per Parser and reused for every card this Parser reads.
         */
        private final EnumParser<ItemType> mItemTypeParser;
        /**
         * Wraps Explanation.Parser so a JSON array becomes an ImmutableList of Explanation.
         */
        private final ListParser<Explanation> mExplanationListParser;
        private final Analytics.Parser mAnalyticsParser;
        /**
         * Parses metadata as a string-to-string map, using the shared string parser for both keys
         * and values.
         */
        private final MapParser<String,String> mStringMapParser;
        private final EnumParser<com.amazon.atv.featureconfig.ImageType> mImageTypeParser;
        private final Title.Parser mTitleParser;
        private final SimpleParsers.StringParser mStringParser;
        private final TitleActions.Parser mTitleActionsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mItemTypeParser = EnumParser.newParser(ItemType.class);
            // Nested parsers get the same ObjectMapper this Parser was given.
            this.mExplanationListParser = ListParser.newParser(new Explanation.Parser(objectMapper));
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mStringMapParser = MapParser.newParser(
                    SimpleParsers.StringParser.INSTANCE,
                    SimpleParsers.StringParser.INSTANCE);
            this.mImageTypeParser = EnumParser.newParser(com.amazon.atv.featureconfig.ImageType.class);
            this.mTitleParser = new Title.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            // Parses titleActions through the base TitleActions parser, so the card's field holds
            // whatever that parser returns.
            this.mTitleActionsParser = new TitleActions.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public TitleCard parse(@Nonnull final JsonNode node) throws IOException,
                                                                         JsonContractException {
            // The trace is closed in finally, so it ends even when a nested parse throws
            // IOException.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tempTrace = serviceTypesProxy.beginTrace("TitleCard:ParseTree");
            try {
                return parseInternal(node);
            }
            finally {
                serviceTypesProxy.endTrace(tempTrace);
            }
        }

        @Override
        @Nonnull
        public TitleCard parse(@Nonnull final JsonParser jp) throws IOException,
                                                                         JsonParseException,
                                                                         JsonContractException {
            // Streaming counterpart of the tree entry point, traced under its own name.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tempTrace = serviceTypesProxy.beginTrace("TitleCard:Parse");
            try {
                return parseInternal(jp);
            }
            finally {
                serviceTypesProxy.endTrace(tempTrace);
            }
        }

        @Nonnull
        private TitleCard parseInternal(@Nonnull final JsonNode node) throws IOException,
                                                                                  JsonContractException {

            // Anything but a JSON object is rejected before a builder exists.
            JsonParsingUtils.throwIfNotObject(node, "TitleCard");
            final Builder builder = new Builder();

            final Iterator<String> iter = node.fieldNames();
            // Visits fields in node order; unknown names hit default and are dropped without
            // error.
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode fieldValue = node.get(fieldName);

                try {
                    switch (fieldName) {
                    case "preferredImage":
                        // A null JSON value leaves the builder field null, so the card gets
                        // Optional.absent() and not a parse error.
                        builder.preferredImage = fieldValue.isNull() ? null : mImageTypeParser.parse(fieldValue);
                        break;
                    // analytics, type, metadata and debugAttributes are fields inherited from
                    // Item.Builder, set here alongside the card's own fields.
                    case "analytics":
                        builder.analytics = fieldValue.isNull() ? null : mAnalyticsParser.parse(fieldValue);
                        break;
                    case "type":
                        builder.type = fieldValue.isNull() ? null : mItemTypeParser.parse(fieldValue);
                        break;
                    case "titleIdType":
                        builder.titleIdType = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    case "explanations":
                        // A contract error inside any list element surfaces here and is caught
                        // below, so the whole explanations field stays unset.
                        builder.explanations = fieldValue.isNull() ? null : mExplanationListParser.parse(fieldValue);
                        break;
                    case "decoratedTitle":
                        // Nested objects are parsed fully by their own parser; a contract error
                        // they raise is logged for this field only.
                        builder.decoratedTitle = fieldValue.isNull() ? null : mTitleParser.parse(fieldValue);
                        break;
                    case "titleId":
                        // A null titleId is stored as null here, and the required check after the
                        // loop reports it.
                        builder.titleId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    case "version":
                        // version is read as a primitive int, so null is refused explicitly and
                        // logged, leaving version unset.
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                        break;
                    case "titleActions":
                        builder.titleActions = fieldValue.isNull() ? null : mTitleActionsParser.parse(fieldValue);
                        break;
                    case "metadata":
                        builder.metadata = fieldValue.isNull() ? null : mStringMapParser.parse(fieldValue);
                        break;
                    case "debugAttributes":
                        builder.debugAttributes = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    default:
                        // Ignore unknown properties
                        break;
                    }
                } catch (JsonContractException ex) {
                    // Logs the failing field and keeps going, so one malformed nested value does
                    // not discard the rest of the card.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing TitleCard so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after all fields are read. For example
            // {"type":..,"version":1,"titleId":null} stores a null titleId, and the check here
            // reports it.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            // Reached only once the required checks pass; the constructor still guards titleId
            // itself.
            return builder.build();
        }

        @Nonnull
        private TitleCard parseInternal(@Nonnull final JsonParser jp) throws IOException,
                                                                                    JsonParseException,
                                                                                    JsonContractException {

            final Builder builder = new Builder();

            // Precondition: the caller must have the parser on this card's START_OBJECT before
            // calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken token;
            // Runs until JsonValidator reports the end of this object; non-field tokens are
            // skipped by the continue.
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Steps onto the value, so each sub-parser below starts on its value token, such
                // as START_OBJECT for decoratedTitle or START_ARRAY for explanations.
                jp.nextToken();
                final JsonToken fieldValueToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "preferredImage":
                        builder.preferredImage = fieldValueToken == JsonToken.VALUE_NULL ? null : mImageTypeParser.parse(jp);
                        break;
                    case "analytics":
                        // Sub-parsers consume their whole value from the stream, so the loop's
                        // next nextToken reads the following field name.
                        builder.analytics = fieldValueToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jp);
                        break;
                    case "type":
                        builder.type = fieldValueToken == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(jp);
                        break;
                    case "titleIdType":
                        builder.titleIdType = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                        break;
                    case "explanations":
                        builder.explanations = fieldValueToken == JsonToken.VALUE_NULL ? null : mExplanationListParser.parse(jp);
                        break;
                    case "decoratedTitle":
                        builder.decoratedTitle = fieldValueToken == JsonToken.VALUE_NULL ? null : mTitleParser.parse(jp);
                        break;
                    case "titleId":
                        builder.titleId = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                        break;
                    case "version":
                        if (fieldValueToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        // Same null rule as the tree path: a null version raises a contract error
                        // that is caught and logged.
                        builder.version = SimpleParsers.parsePrimitiveInt(jp);
                        break;
                    case "titleActions":
                        builder.titleActions = fieldValueToken == JsonToken.VALUE_NULL ? null : mTitleActionsParser.parse(jp);
                        break;
                    case "metadata":
                        builder.metadata = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jp);
                        break;
                    case "debugAttributes":
                        builder.debugAttributes = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                        break;
                    default:
                        // Ignore unknown properties
                        jp.skipChildren();
                        break;
                    }

                } catch (JsonContractException ex) {
                    // Same handling as the tree path: log, leave the field as it was, and continue
                    // with the next field name.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing TitleCard so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Same three required checks as the tree path, so both inputs give the same result.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }

    /**
     * A builder for creating TitleCard without having to pass all the required TitleCard fields
     * through the constructor.  Set the public fields and then call build() to create the
     * TitleCard.
     */
    public static class Builder extends Item.Builder {
        /**
         * Fields left null here become Optional.absent() on the built card.
         */
        public com.amazon.atv.featureconfig.ImageType preferredImage;
        public String titleIdType;
        public ImmutableList<Explanation> explanations;
        public Title decoratedTitle;
        /**
         * Must be set before build(), or the constructor throws NullPointerException.
         */
        public String titleId;
        public TitleActions titleActions;

        /**
         * Each call creates a new TitleCard from the builder's current values.
         */
        public TitleCard build() {
            return new TitleCard(this);
        }
    }
}
