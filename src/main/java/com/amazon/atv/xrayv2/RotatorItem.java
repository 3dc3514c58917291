/*
 * Holds one rotator entry read from JSON, together with its Builder and the Parser that produces
 * it. Parser has two entry points: a tree form that takes a JsonNode and a streaming form that
 * takes a JsonParser. Each entry point wraps a private parseInternal in a trace span. Both fill a
 * Builder field by field and log and skip any field whose value breaks the contract. They then
 * check the required fields and call build(). That runs the private constructor, which does the
 * superclass checks first and then the null checks declared here. Images, analytics, the enum type
 * and the string map go to sub-parsers that each Parser builds once and reuses.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;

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
 * Item for rotator.
 */
public class RotatorItem extends Item {

    /**
     * Primary image for the rotator
     */
    public final Image backgroundImage;

    /**
     * Playback intent URI.
     */
    public final String intentURI;

    /**
     * Trailer URL for the rotator item, if any.
     */
    public final Optional<String> trailerURL;

    /**
     * Alternate text for the rotator item.
     */
    public final String alternateText;

    /**
     * Clickstream ID identifying this rotator item
     */
    public final String clickstreamId;

    /**
     * Logo image for the rotator, if applicable.
     */
    public final Optional<Image> logoImage;

    /**
     * Runs the superclass constructor first, so its checks happen before these. backgroundImage,
     * intentURI, alternateText and clickstreamId must be non-null or a NullPointerException names
     * the field. trailerURL and logoImage may be null and become Optional.absent().
     */
    private RotatorItem(@Nonnull Builder builder) {
        // The Item fields and the fields here come from the same Builder instance, so one Builder
        // carries both levels of state.
        super(builder);

        this.backgroundImage = Preconditions
                .checkNotNull(builder.backgroundImage, "Unexpected null field: backgroundImage");
        this.intentURI = Preconditions.checkNotNull(builder.intentURI, "Unexpected null field: intentURI");
        // fromNullable turns a missing trailer into absent instead of failing. This matches the
        // parser, which also leaves trailerURL out of its required list.
        this.trailerURL = Optional.fromNullable(builder.trailerURL);
        this.alternateText = Preconditions.checkNotNull(builder.alternateText, "Unexpected null field: alternateText");
        this.clickstreamId = Preconditions.checkNotNull(builder.clickstreamId, "Unexpected null field: clickstreamId");
        // logoImage follows the same rule as trailerURL: a null builder value becomes
        // Optional.absent().
        this.logoImage = Optional.fromNullable(builder.logoImage);
    }

    /**
     * Two items are equal only when the superclass fields and all six fields here match. Optional
     * fields compare by content, so two absent trailers are equal.
     */
    @Override
    public boolean equals(Object obj) {
        // The identity shortcut skips every field comparison when an item is compared with itself.
        if (obj == this) {
            return true;
        }
        // instanceof is also false for null, so equals(null) returns false without a
        // NullPointerException.
        if (!(obj instanceof RotatorItem)) {
            return false;
        }
        RotatorItem that = (RotatorItem) obj;
        // super.equals runs first, and && stops at the first false, so a mismatch in the Item
        // fields ends the check before any field here is compared.
        return super.equals(obj)
                && Objects.equal(this.backgroundImage, that.backgroundImage)
                && Objects.equal(this.intentURI, that.intentURI)
                && Objects.equal(this.trailerURL, that.trailerURL)
                && Objects.equal(this.alternateText, that.alternateText)
                && Objects.equal(this.clickstreamId, that.clickstreamId)
                && Objects.equal(this.logoImage, that.logoImage);
    }

    /**
     * Folds in super.hashCode() so it stays consistent with equals, which also defers to the
     * superclass.
     */
    @Override
    public int hashCode() {
        // Objects.hashCode hashes its arguments as Arrays.hashCode does, so the superclass hash is
        // one element among seven. Every input is also compared in equals, so equal items get
        // equal hashes.
        return Objects.hashCode(super.hashCode(), backgroundImage, intentURI, trailerURL, alternateText, clickstreamId,
                logoImage);
    }

    /**
     * Lists only the fields declared in this class. Superclass fields are not printed.
     */
    @Override
    public String toString() {
        // The Optional fields print in their Optional form, for example Optional.absent() for a
        // missing logo.
        return MoreObjects.toStringHelper(this)
                .add("backgroundImage", backgroundImage)
                .add("intentURI", intentURI)
                .add("trailerURL", trailerURL)
                .add("alternateText", alternateText)
                .add("clickstreamId", clickstreamId)
                .add("logoImage", logoImage)
                .toString();
    }

    /**
     * Builder for {@link RotatorItem}
     */
    public static class Builder extends Item.Builder {

        /**
         * Primary image for the rotator
         */
        public Image backgroundImage;
        /**
         * Playback intent URI.
         */
        public String intentURI;
        /**
         * Trailer URL for the rotator item, if any.
         */
        public String trailerURL;
        /**
         * Alternate text for the rotator item.
         */
        public String alternateText;
        /**
         * Clickstream ID identifying this rotator item
         */
        public String clickstreamId;
        /**
         * Logo image for the rotator, if applicable.
         */
        public Image logoImage;

        /**
         * Fails with NullPointerException if any of the four required fields is still null.
         */
        @Nonnull
        public RotatorItem build() {
            // Each call makes a new item that keeps the references the builder holds at that
            // moment. Later assignments to the builder do not change items already built.
            return new RotatorItem(this);
        }
    }

    /**
     * Parser for {@link RotatorItem} instances
     */
    public static class Parser extends JacksonJsonParserBase<RotatorItem> {

        /**
         * Reads the analytics value that is stored on the Item part of the builder. It is built in
         * the constructor from the caller's mapper.
         */
        private final Analytics.Parser mAnalyticsParser;

        /**
         * One image parser serves both backgroundImage and logoImage.
         */
        private final Image.Parser mImageParser;

        /**
         * Holds the shared StringParser instance, used for intentURI, trailerURL, alternateText,
         * clickstreamId and debugAttributes.
         */
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Maps the type value onto ItemType. It is created at field initialization, which runs
         * before the constructor body.
         */
        private final EnumParser<ItemType> mItemTypeParser = EnumParser.newParser(ItemType.class);

        /**
         * Metadata keys and values are both read with the string parser.
         */
        private final MapParser<String, String> mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                SimpleParsers.StringParser.INSTANCE);

        /**
         * The nested parsers are built once per Parser, share the caller's ObjectMapper, and are
         * reused for every item parsed.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);

            // The sub-parsers are created after super(mapper), so they use the same mapper that
            // was passed to the base parser.
            mAnalyticsParser = new Analytics.Parser(mapper);

            mImageParser = new Image.Parser(mapper);

            mStringParser = SimpleParsers.StringParser.INSTANCE;

        }

        /**
         * Parses from an already built tree inside a trace span. The finally block closes the span
         * even when parsing throws.
         */
        @Override
        @Nonnull
        public RotatorItem parse(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            // The proxy is fetched once per call, and the same instance opens and closes the span.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The returned token must be handed back to endTrace to close this span.
            final Object token = proxy.beginTrace("RotatorItem:ParseTree");
            try {
                return parseInternal(object);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * Fields are handled in whatever order the object holds them, and unknown names are
         * ignored. A JsonContractException from one field is logged and the loop moves on, leaving
         * that field at its builder value. Required fields are checked only after every field has
         * been read.
         */
        @Nonnull
        private RotatorItem parseInternal(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            // Rejects a non-object node before a Builder is made, so fieldNames below always walks
            // an object's keys.
            JsonParsingUtils.throwIfNotObject(object, "RotatorItem");
            RotatorItem.Builder builder = new RotatorItem.Builder();

            // Keys are visited in the node's own order. No case reads another case's result, so
            // the order does not change which fields get set.
            Iterator<String> fieldNameIterator = object.fieldNames();

            while (fieldNameIterator.hasNext()) {
                String fieldName = fieldNameIterator.next();
                // The name comes from this node's own field list, so get never returns null here.
                // A JSON null arrives as a null node and each case handles it.
                JsonNode fieldValue = object.get(fieldName);
                try {
                    switch (fieldName) {
                    case "type": {

                        // A JSON null leaves type unset, and the required check after the loop
                        // then rejects the item.
                        ItemType type = null;
                        if (!fieldValue.isNull()) {

                            type = mItemTypeParser.parse(fieldValue);

                        }
                        builder.type = type;

                        break;
                    }
                    // Every object or string field below follows one pattern. A JSON null stores
                    // null in the builder, and any other value goes to the matching sub-parser.
                    case "analytics": {

                        Analytics analytics = null;
                        if (!fieldValue.isNull()) {

                            analytics = mAnalyticsParser.parse(fieldValue);

                        }
                        builder.analytics = analytics;

                        break;
                    }
                    case "metadata": {

                        ImmutableMap<String, String> metadata = null;
                        if (!fieldValue.isNull()) {

                            // The parsed result is an ImmutableMap, so metadata cannot be changed
                            // after parsing.
                            metadata = mStringMapParser.parse(fieldValue);

                        }
                        builder.metadata = metadata;

                        break;
                    }
                    case "version": {
                        // Throwing here only routes into the catch below. The error is logged and
                        // version keeps whatever the builder already held.
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field version can't be null");
                        }

                        // Reached only for non-null values, because the check above throws first.
                        // parsePrimitiveInt therefore never sees a null node from here.
                        builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);

                        break;
                    }
                    case "debugAttributes": {

                        String debugAttributes = null;
                        if (!fieldValue.isNull()) {

                            debugAttributes = mStringParser.parse(fieldValue);

                        }
                        builder.debugAttributes = debugAttributes;

                        break;
                    }
                    // backgroundImage and logoImage share mImageParser, but only backgroundImage
                    // is required after the loop.
                    case "backgroundImage": {

                        Image backgroundImage = null;
                        if (!fieldValue.isNull()) {

                            backgroundImage = mImageParser.parse(fieldValue);

                        }
                        builder.backgroundImage = backgroundImage;

                        break;
                    }
                    case "intentURI": {

                        String intentURI = null;
                        if (!fieldValue.isNull()) {

                            intentURI = mStringParser.parse(fieldValue);

                        }
                        builder.intentURI = intentURI;

                        break;
                    }
                    // trailerURL may stay null. The constructor then turns it into
                    // Optional.absent().
                    case "trailerURL": {

                        String trailerURL = null;
                        if (!fieldValue.isNull()) {

                            trailerURL = mStringParser.parse(fieldValue);

                        }
                        builder.trailerURL = trailerURL;

                        break;
                    }
                    case "alternateText": {

                        String alternateText = null;
                        if (!fieldValue.isNull()) {

                            alternateText = mStringParser.parse(fieldValue);

                        }
                        builder.alternateText = alternateText;

                        break;
                    }
                    case "clickstreamId": {

                        String clickstreamId = null;
                        if (!fieldValue.isNull()) {

                            clickstreamId = mStringParser.parse(fieldValue);

                        }
                        builder.clickstreamId = clickstreamId;

                        break;
                    }
                    // logoImage is optional and is not among the fields checked after the loop.
                    case "logoImage": {

                        Image logoImage = null;
                        if (!fieldValue.isNull()) {

                            logoImage = mImageParser.parse(fieldValue);

                        }
                        builder.logoImage = logoImage;

                        break;
                    }
                    // Unknown fields are ignored. The tree is already fully read, so nothing needs
                    // skipping.
                    default:
                        break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught here. IOException and runtime errors
                    // still end the whole parse.
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    // The message includes the key name, so the log shows which field was dropped.
                    // The loop then goes on to the next key.
                    proxy.exception(
                            e,
                            fieldName + " failed to parse when parsing RotatorItem so we may drop this from the "
                                    + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Required: backgroundImage, intentURI, type, version, alternateText and
            // clickstreamId. trailerURL, logoImage, analytics, metadata and debugAttributes are
            // not checked and may stay null.
            JsonParsingUtils.checkNotNull(builder.backgroundImage, this, "backgroundImage");

            JsonParsingUtils.checkNotNull(builder.intentURI, this, "intentURI");

            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            JsonParsingUtils.checkNotNull(builder.alternateText, this, "alternateText");

            JsonParsingUtils.checkNotNull(builder.clickstreamId, this, "clickstreamId");

            // build applies the constructor's own null checks. All four fields the constructor
            // requires are also in the list above.
            return builder.build();
        }

        /**
         * Streaming variant. It uses its own trace name so it can be told apart from the tree
         * path.
         */
        @Override
        @Nonnull
        public RotatorItem parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            // Same span handling as the tree path: the token from beginTrace is always passed to
            // endTrace in the finally block.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("RotatorItem:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * The parser must already sit on this object's START_OBJECT token. Each value parser below
         * is entered with the parser on the value's first token.
         */
        @Nonnull
        private RotatorItem parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            RotatorItem.Builder builder = new RotatorItem.Builder();
            // Fails when the caller has not yet advanced onto START_OBJECT, for example while the
            // parser still sits on the field name that holds this item.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken jsonToken;
            // nextToken runs in the loop condition, so each pass reads one token. The loop stops
            // when isInsideObject returns false for the token just read.
            while (JsonValidator.isInsideObject(jsonToken = parser.nextToken())) {
                // Each case must leave the parser on the last token of its value. The next
                // nextToken then reads the following field name or the end of the object.
                if (jsonToken == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Moves from the field name to its value, which every case expects as the
                    // current token.
                    jsonToken = parser.nextToken();
                    try {
                        switch (fieldName) {
                        case "type":

                            ItemType type = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                type = mItemTypeParser.parse(parser);

                            }
                            builder.type = type;

                            break;
                        case "analytics":

                            // The parser itself is passed, not a copy of the value, so the
                            // sub-parser consumes the whole nested value.
                            Analytics analytics = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                analytics = mAnalyticsParser.parse(parser);

                            }
                            builder.analytics = analytics;

                            break;
                        case "metadata":

                            ImmutableMap<String, String> metadata = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                // Keys and values are both read by the string parser given in the
                                // field initializer.
                                metadata = mStringMapParser.parse(parser);

                            }
                            builder.metadata = metadata;

                            break;
                        case "version":
                            // A null is a single scalar token, so throwing here leaves the parser
                            // positioned for the next field name.
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }

                            // The null case never reaches parsePrimitiveInt, because the check
                            // above throws first.
                            builder.version = SimpleParsers.parsePrimitiveInt(parser);

                            break;
                        case "debugAttributes":

                            String debugAttributes = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                debugAttributes = mStringParser.parse(parser);

                            }
                            builder.debugAttributes = debugAttributes;

                            break;
                        case "backgroundImage":

                            Image backgroundImage = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                // Same rule as the tree path: a null image is stored as null and
                                // left for the required check below.
                                backgroundImage = mImageParser.parse(parser);

                            }
                            builder.backgroundImage = backgroundImage;

                            break;
                        case "intentURI":

                            String intentURI = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                intentURI = mStringParser.parse(parser);

                            }
                            builder.intentURI = intentURI;

                            break;
                        case "trailerURL":

                            // trailerURL may stay null and becomes Optional.absent() in the
                            // constructor.
                            String trailerURL = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                trailerURL = mStringParser.parse(parser);

                            }
                            builder.trailerURL = trailerURL;

                            break;
                        case "alternateText":

                            String alternateText = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                alternateText = mStringParser.parse(parser);

                            }
                            builder.alternateText = alternateText;

                            break;
                        case "clickstreamId":

                            String clickstreamId = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                // clickstreamId is required, so a null stored here is rejected
                                // after the loop.
                                clickstreamId = mStringParser.parse(parser);

                            }
                            builder.clickstreamId = clickstreamId;

                            break;
                        case "logoImage":

                            Image logoImage = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                logoImage = mImageParser.parse(parser);

                            }
                            builder.logoImage = logoImage;

                            break;
                        default:
                            // Skips a nested object or array under an unknown name so the loop
                            // stays aligned on the next field name. For a scalar value Jackson's
                            // skipChildren does nothing, and the next nextToken moves past it.
                            parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        // Only JsonContractException is logged and skipped. IOException and
                        // JsonParseException still propagate and end the parse.
                        ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        // After logging, the loop resumes from wherever the failed parse left the
                        // parser and reads the next token.
                        proxy.exception(
                                e,
                                fieldName
                                        + " failed to parse when parsing RotatorItem so we may drop this from the "
                                        + "response (if field was required). Will try to continue parsing.");

                    }
                }
            }

            // Same required set as the tree path, so both entry points accept and reject the same
            // input.
            JsonParsingUtils.checkNotNull(builder.backgroundImage, this, "backgroundImage");

            JsonParsingUtils.checkNotNull(builder.intentURI, this, "intentURI");

            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            JsonParsingUtils.checkNotNull(builder.alternateText, this, "alternateText");

            JsonParsingUtils.checkNotNull(builder.clickstreamId, this, "clickstreamId");

            // build runs the constructor's checks after the parser's own required-field checks
            // have passed.
            return builder.build();
        }

    }

}
