/*
 * Holds one replay card read from JSON: thirteen immutable fields, of which callToAction,
 * sourceTimeStart, title, analytics and sourceTimeEnd are required and the rest are wrapped in
 * Guava Optional. Callers either fill the public fields of Builder and call build, or hand a JSON
 * tree or a streaming JsonParser to Parser. Both parse paths send each JSON field to a
 * processField switch that writes into one shared Builder. That switch delegates nested values to
 * the Image, ImageWithText, ReplayAnalytics, CardAccessibility, string and long parsers. The
 * required fields are then checked and the card is built, while a field that fails its own parse
 * is reported and skipped rather than ending the whole parse.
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

/**
 * Instances cannot be changed once built: every field is final and is set only by the private
 * constructor from a Builder.
 */
public class ReplayCardData {
    @Nonnull
    public final Optional<Image> introImage;
    @Nonnull
    public final Optional<Image> actorImage;
    @Nonnull
    public final Optional<String> subtitle;
    /**
     * Although deprecated, this field is still read by both parsers and still takes part in
     * equals, hashCode and toString, so two cards that differ only here are unequal.
     */
    @Deprecated
    @Nonnull
    public final Optional<String> goLiveButton;
    @Nonnull
    public final Optional<ImageWithText> overline;
    @Nonnull
    public final Optional<Image> subtitleImage;
    @Nonnull
    public final String callToAction;
    /**
     * Kept as a boxed Long rather than an Optional so the constructor can reject a missing value,
     * unlike the optional fields above it.
     */
    @Nonnull
    public final Long sourceTimeStart;
    @Nonnull
    public final String title;
    @Nonnull
    public final ReplayAnalytics analytics;
    @Nonnull
    public final Long sourceTimeEnd;
    @Nonnull
    public final Optional<CardAccessibility> accessibility;
    @Nonnull
    public final Optional<Image> outroImage;

    /**
     * Optional fields become Optional.absent() when the Builder holds null, and required fields go
     * through Preconditions.checkNotNull, which throws NullPointerException with the quoted
     * message. The Builder's references are copied here, so assigning new values to the Builder
     * afterwards does not change this instance.
     */
    private ReplayCardData(@Nonnull final Builder builder) {
        this.introImage = Optional.fromNullable(builder.introImage);
        this.actorImage = Optional.fromNullable(builder.actorImage);
        this.subtitle = Optional.fromNullable(builder.subtitle);
        this.goLiveButton = Optional.fromNullable(builder.goLiveButton);
        this.overline = Optional.fromNullable(builder.overline);
        this.subtitleImage = Optional.fromNullable(builder.subtitleImage);
        // Required fields are checked in this order, so a Builder with title set but both
        // callToAction and sourceTimeEnd left null fails here, naming callToAction.
        this.callToAction = Preconditions.checkNotNull(builder.callToAction, "Unexpected null field: callToAction");
        this.sourceTimeStart = Preconditions.checkNotNull(builder.sourceTimeStart, "Unexpected null field: sourceTimeStart");
        this.title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        this.analytics = Preconditions.checkNotNull(builder.analytics, "Unexpected null field: analytics");
        this.sourceTimeEnd = Preconditions.checkNotNull(builder.sourceTimeEnd, "Unexpected null field: sourceTimeEnd");
        this.accessibility = Optional.fromNullable(builder.accessibility);
        this.outroImage = Optional.fromNullable(builder.outroImage);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ReplayCardData)) {
            return false;
        }
        ReplayCardData that = (ReplayCardData)obj;
        // Compares all thirteen fields with Objects.equal: two absent Optionals count as equal and
        // present ones are compared by their contents. The instanceof test also admits subclasses.
        return Objects.equal(this.introImage, that.introImage)
                && Objects.equal(this.actorImage, that.actorImage)
                && Objects.equal(this.subtitle, that.subtitle)
                && Objects.equal(this.goLiveButton, that.goLiveButton)
                && Objects.equal(this.overline, that.overline)
                && Objects.equal(this.subtitleImage, that.subtitleImage)
                && Objects.equal(this.callToAction, that.callToAction)
                && Objects.equal(this.sourceTimeStart, that.sourceTimeStart)
                && Objects.equal(this.title, that.title)
                && Objects.equal(this.analytics, that.analytics)
                && Objects.equal(this.sourceTimeEnd, that.sourceTimeEnd)
                && Objects.equal(this.accessibility, that.accessibility)
                && Objects.equal(this.outroImage, that.outroImage);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps equal cards at equal hash
        // codes; adding a field means updating equals, hashCode and toString together.
        return Objects.hashCode(this.introImage, this.actorImage, this.subtitle, this.goLiveButton, this.overline, this.subtitleImage, this.callToAction, this.sourceTimeStart, this.title, this.analytics, this.sourceTimeEnd, this.accessibility, this.outroImage);
    }

    @Override
    public String toString() {
        // Optional fields print in their Guava wrapper form, for example Optional.absent() for a
        // card with no subtitle.
        return MoreObjects.toStringHelper(this)
                .add("introImage", this.introImage)
                .add("actorImage", this.actorImage)
                .add("subtitle", this.subtitle)
                .add("goLiveButton", this.goLiveButton)
                .add("overline", this.overline)
                .add("subtitleImage", this.subtitleImage)
                .add("callToAction", this.callToAction)
                .add("sourceTimeStart", this.sourceTimeStart)
                .add("title", this.title)
                .add("analytics", this.analytics)
                .add("sourceTimeEnd", this.sourceTimeEnd)
                .add("accessibility", this.accessibility)
                .add("outroImage", this.outroImage)
                .toString();
    }

    /**
     * Mutable staging area whose fields all start null and may be set in any order. Only build
     * enforces the required fields, and it may be called more than once, each call producing a new
     * card from the current values.
     */
    public static class Builder {
        @Nullable
        public Image introImage;
        @Nullable
        public Image actorImage;
        @Nullable
        public String subtitle;
        @Deprecated
        @Nullable
        public String goLiveButton;
        @Nullable
        public ImageWithText overline;
        @Nullable
        public Image subtitleImage;
        @Nullable
        public String callToAction;
        @Nullable
        public Long sourceTimeStart;
        @Nullable
        public String title;
        @Nullable
        public ReplayAnalytics analytics;
        @Nullable
        public Long sourceTimeEnd;
        @Nullable
        public CardAccessibility accessibility;
        @Nullable
        public Image outroImage;

        public Builder() {
        }

        @Nonnull
        public ReplayCardData build() {
            return new ReplayCardData(this);
        }
    }

    /**
     * Child parsers are created once per Parser and reused for every card it parses; the string
     * and long parsers come from their INSTANCE constants.
     */
    public static class Parser extends JacksonJsonParserBase<ReplayCardData> {
        private final ImageWithText.Parser mImageWithTextParser;
        private final ReplayAnalytics.Parser mReplayAnalyticsParser;
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;
        private final SimpleParsers.LongParser mLongParser;
        private final Image.Parser mImageParser;

        /**
         * <p>Creates a parser for a JSON object of a ReplayCardData instance.</p>
         *
         * @param mapper A Jackson ObjectMapper object
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mImageWithTextParser = new ImageWithText.Parser(mapper);
            this.mReplayAnalyticsParser = new ReplayAnalytics.Parser(mapper);
            this.mCardAccessibilityParser = new CardAccessibility.Parser(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mLongParser = SimpleParsers.LongParser.INSTANCE;
            this.mImageParser = new Image.Parser(mapper);
        }

        @Override
        @Nonnull
        public ReplayCardData parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is opened before parsing and closed in finally, so it ends whether
            // parseInternal returns or throws.
            Object trace = serviceTypesProxy.beginTrace("ReplayCardData:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public ReplayCardData parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Same tracing as the tree overload, under its own trace name so tree and streaming
            // parses can be told apart.
            Object trace = serviceTypesProxy.beginTrace("ReplayCardData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private ReplayCardData parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read. After that, fields are visited
            // in the node's own field order and each one overwrites its Builder slot.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ReplayCardData");
            Builder builder = new Builder();
            for (final Iterator<String> iter = jsonNode.fieldNames(); iter.hasNext(); ) {
                final String fieldName = iter.next();
                final JsonNode hostNode = jsonNode.get(fieldName);
                try {
                    processField(builder, fieldName, hostNode);
                } catch (JsonContractException nse) {
                    ServiceTypesProxy.getInstance().exception(nse, fieldName + " failed to parse when parsing ReplayCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run only after every field has been tried, so a required field whose
            // parse failed above reaches them as null. For example, an object with title,
            // callToAction, analytics and sourceTimeEnd but no sourceTimeStart reaches the
            // sourceTimeStart check with null.
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");
            JsonParsingUtils.checkNotNull(builder.sourceTimeStart, this, "sourceTimeStart");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.analytics, this, "analytics");
            JsonParsingUtils.checkNotNull(builder.sourceTimeEnd, this, "sourceTimeEnd");
            return builder.build();
        }

        @Nonnull
        private ReplayCardData parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Precondition: the caller has already moved the parser onto the object's START_OBJECT
            // token, and this method reads onward from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass advances one token and ignores anything that is not a field name. The loop
            // relies on every value parser, and on skipChildren, leaving the parser on the last
            // token of the value it consumed, so the next nextToken lands on the following field
            // name or the end of the object.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken(); // move to the value-part of the field name token
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    processField(builder, fieldName, currentToken, parser);
                } catch (JsonContractException nse) {
                    ServiceTypesProxy.getInstance().exception(nse, fieldName + " failed to parse when parsing ReplayCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field checks in the same order as the tree path, so both paths look
            // for the same missing fields.
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");
            JsonParsingUtils.checkNotNull(builder.sourceTimeStart, this, "sourceTimeStart");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.analytics, this, "analytics");
            JsonParsingUtils.checkNotNull(builder.sourceTimeEnd, this, "sourceTimeEnd");
            return builder.build();
        }

        /**
         * Maps one JSON field onto its Builder slot. An explicit JSON null clears the slot, which
         * for an optional field later becomes Optional.absent(). Names not listed fall through the
         * switch and are ignored, since a tree needs no skipping.
         */
        private void processField(@Nonnull final Builder builder, @Nonnull final String fieldName, @Nonnull final JsonNode hostNode) throws IOException, JsonContractException {
            switch (fieldName) {
                case "introImage": {
                    builder.introImage = hostNode.isNull() ? null : this.mImageParser.parse(hostNode);
                    break;
                }
                case "actorImage": {
                    builder.actorImage = hostNode.isNull() ? null : this.mImageParser.parse(hostNode);
                    break;
                }
                case "subtitle": {
                    builder.subtitle = hostNode.isNull() ? null : this.mStringParser.parse(hostNode);
                    break;
                }
                case "goLiveButton": {
                    builder.goLiveButton = hostNode.isNull() ? null : this.mStringParser.parse(hostNode);
                    break;
                }
                case "overline": {
                    builder.overline = hostNode.isNull() ? null : this.mImageWithTextParser.parse(hostNode);
                    break;
                }
                case "subtitleImage": {
                    builder.subtitleImage = hostNode.isNull() ? null : this.mImageParser.parse(hostNode);
                    break;
                }
                case "callToAction": {
                    builder.callToAction = hostNode.isNull() ? null : this.mStringParser.parse(hostNode);
                    break;
                }
                case "sourceTimeStart": {
                    builder.sourceTimeStart = hostNode.isNull() ? null : this.mLongParser.parse(hostNode);
                    break;
                }
                case "title": {
                    builder.title = hostNode.isNull() ? null : this.mStringParser.parse(hostNode);
                    break;
                }
                case "analytics": {
                    builder.analytics = hostNode.isNull() ? null : this.mReplayAnalyticsParser.parse(hostNode);
                    break;
                }
                case "sourceTimeEnd": {
                    builder.sourceTimeEnd = hostNode.isNull() ? null : this.mLongParser.parse(hostNode);
                    break;
                }
                case "accessibility": {
                    builder.accessibility = hostNode.isNull() ? null : this.mCardAccessibilityParser.parse(hostNode);
                    break;
                }
                case "outroImage": {
                    builder.outroImage = hostNode.isNull() ? null : this.mImageParser.parse(hostNode);
                    break;
                }
            }
        }

        /**
         * Same mapping as the tree overload, but it reads from the live parser, which is
         * positioned on the field's value token. A null value is a single VALUE_NULL token, so it
         * is recognised from currentToken without consuming anything further.
         */
        private void processField(@Nonnull final Builder builder, @Nonnull final String fieldName, @Nonnull final JsonToken currentToken, @Nonnull final JsonParser parser) throws IOException, JsonContractException {
            switch (fieldName) {
                case "introImage": {
                    builder.introImage = currentToken == JsonToken.VALUE_NULL ? null : this.mImageParser.parse(parser);
                    break;
                }
                case "actorImage": {
                    builder.actorImage = currentToken == JsonToken.VALUE_NULL ? null : this.mImageParser.parse(parser);
                    break;
                }
                case "subtitle": {
                    builder.subtitle = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                    break;
                }
                case "goLiveButton": {
                    builder.goLiveButton = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                    break;
                }
                case "overline": {
                    builder.overline = currentToken == JsonToken.VALUE_NULL ? null : this.mImageWithTextParser.parse(parser);
                    break;
                }
                case "subtitleImage": {
                    builder.subtitleImage = currentToken == JsonToken.VALUE_NULL ? null : this.mImageParser.parse(parser);
                    break;
                }
                case "callToAction": {
                    builder.callToAction = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                    break;
                }
                case "sourceTimeStart": {
                    builder.sourceTimeStart = currentToken == JsonToken.VALUE_NULL ? null : this.mLongParser.parse(parser);
                    break;
                }
                case "title": {
                    builder.title = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                    break;
                }
                case "analytics": {
                    builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : this.mReplayAnalyticsParser.parse(parser);
                    break;
                }
                case "sourceTimeEnd": {
                    builder.sourceTimeEnd = currentToken == JsonToken.VALUE_NULL ? null : this.mLongParser.parse(parser);
                    break;
                }
                case "accessibility": {
                    builder.accessibility = currentToken == JsonToken.VALUE_NULL ? null : this.mCardAccessibilityParser.parse(parser);
                    break;
                }
                case "outroImage": {
                    builder.outroImage = currentToken == JsonToken.VALUE_NULL ? null : this.mImageParser.parse(parser);
                    break;
                }
                // Unknown field names must still be consumed: skipChildren jumps over a nested
                // object or array to its closing token, and does nothing for a scalar because that
                // value is already the current token.
                default: {
                    parser.skipChildren();
                }
            }
        }
    }
}
