/*
 * Models a hero title item read from JSON as an immutable value that adds a title id, a hero
 * image, a gradient flag and an optional text, title id type, decorated title and image size to
 * what it inherits from Item. The nested Parser fills a mutable Builder from either a Jackson tree
 * or a streaming JsonParser. It logs and skips any field that breaks its contract, then runs
 * required-field checks and calls build. The private constructor wraps optional values in Optional
 * and rejects a null titleId or heroImage. Both parse entry points wrap the work in a
 * ServiceTypesProxy trace span.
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

public class HeroTitle extends Item {
    /**
     * Absent when the JSON omitted alternateText or gave it as null; text, titleIdType,
     * decoratedTitle and imageSize follow the same rule.
     */
    @Nonnull
    public final Optional<String> alternateText;
    @Nonnull
    public final String titleId;
    @Nonnull
    public final String heroImage;
    /**
     * Primitive, so it is false whenever the input has no gradientRequired field or its value
     * failed to parse; e.g. {"titleId":"t","heroImage":"h"} yields false here and an absent text.
     */
    public final boolean gradientRequired;
    @Nonnull
    public final Optional<String> text;
    @Nonnull
    public final Optional<String> titleIdType;
    @Nonnull
    public final Optional<Title> decoratedTitle;
    @Nonnull
    public final Optional<ImageSize> imageSize;

    /**
     * Private: instances come only from Builder.build. Item's constructor takes the inherited
     * builder fields first. Null-tolerant fields then become Optional.absent, and the two required
     * strings throw NullPointerException with the quoted message if they are still null.
     */
    private HeroTitle(@Nonnull final HeroTitle.Builder builder) {
        super(builder);
        this.alternateText = Optional.fromNullable(builder.alternateText);
        this.titleId = Preconditions.checkNotNull(builder.titleId, "Unexpected null field: titleId");
        this.heroImage = Preconditions.checkNotNull(builder.heroImage, "Unexpected null field: heroImage");
        this.gradientRequired = builder.gradientRequired;
        this.text = Optional.fromNullable(builder.text);
        this.titleIdType = Optional.fromNullable(builder.titleIdType);
        this.decoratedTitle = Optional.fromNullable(builder.decoratedTitle);
        this.imageSize = Optional.fromNullable(builder.imageSize);
    }

    /**
     * Equal only to another HeroTitle whose Item part and every field listed here match; Optional
     * fields compare by presence and contained value, so two absent texts are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof HeroTitle)) {
            return false;
        }

        final HeroTitle that = (HeroTitle) obj;
        return super.equals(obj) &&
                Objects.equal(this.alternateText, that.alternateText) &&
                Objects.equal(this.titleId, that.titleId) &&
                Objects.equal(this.heroImage, that.heroImage) &&
                Objects.equal(this.gradientRequired, that.gradientRequired) &&
                Objects.equal(this.text, that.text) &&
                Objects.equal(this.titleIdType, that.titleIdType) &&
                Objects.equal(this.decoratedTitle, that.decoratedTitle) &&
                Objects.equal(this.imageSize, that.imageSize);
    }

    /**
     * Hashes the same fields that equals compares, including the Item hash, so equal objects get
     * equal hashes; gradientRequired is boxed to Boolean for the varargs call.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                super.hashCode(),
                this.alternateText,
                this.titleId,
                this.heroImage,
                this.gradientRequired,
                this.text,
                this.titleIdType,
                this.decoratedTitle,
                this.imageSize);
    }

    /**
     * Lists only the fields declared in this class; nothing from Item appears in the output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("alternateText", this.alternateText)
                .add("titleId", this.titleId)
                .add("heroImage", this.heroImage)
                .add("gradientRequired", this.gradientRequired)
                .add("text", this.text)
                .add("titleIdType", this.titleIdType)
                .add("decoratedTitle", this.decoratedTitle)
                .add("imageSize", this.imageSize)
                .toString();
    }

    /**
     * Turns JSON into HeroTitle, holding one parser per nested field type; each is created once in
     * the constructor and reused for every parse call.
     */
    public static class Parser extends JacksonJsonParserBase<HeroTitle> {
        @Nonnull
        private final Analytics.Parser mAnalyticsParser;
        @Nonnull
        private final EnumParser<ItemType> mItemTypeParser;
        @Nonnull
        private final MapParser<String, String> mStringMapParser;
        @Nonnull
        private final Title.Parser mTitleParser;
        @Nonnull
        private final SimpleParsers.StringParser mStringParser;
        @Nonnull
        private final ImageSize.Parser mImageSizeParser;

        /**
         * The ObjectMapper goes to the base class and to the nested Analytics, Title and ImageSize
         * parsers; string values share the StringParser singleton, which also parses both keys and
         * values of the metadata map.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mItemTypeParser = EnumParser.newParser(ItemType.class);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mTitleParser = new Title.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mImageSizeParser = new ImageSize.Parser(objectMapper);
        }

        /**
         * Tree entry point: delegates to the tree parseInternal inside a trace and ends the trace
         * in finally, so the span closes even when parsing throws.
         */
        @Override
        @Nonnull
        public HeroTitle parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timerHandle = proxy.beginTrace("HeroTitle:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(timerHandle);
            }
        }

        /**
         * Streaming counterpart of the tree entry point with its own trace label; the parser must
         * already sit on the object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public HeroTitle parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timerHandle = proxy.beginTrace("HeroTitle:Parse");
            try {
                return parseInternal(p);
            } finally {
                proxy.endTrace(timerHandle);
            }
        }

        /**
         * Walks every field of the object node once, assigning recognised names to the builder and
         * ignoring the rest. An explicit JSON null clears an object field just as omission does,
         * while null for a primitive raises a contract error. A failure on one field is logged and
         * the loop moves on, so the builder keeps that field's default or any earlier value.
         */
        @Nonnull
        private HeroTitle parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // The object check runs before any field is read and names HeroTitle for the error.
            JsonParsingUtils.throwIfNotObject(tree, "HeroTitle");

            final HeroTitle.Builder builder = new HeroTitle.Builder();

            for (final Iterator<String> it = tree.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode value = tree.get(fieldName);
                try {
                    String stringCase = fieldName;
                    // Dispatches on the name's hashCode, then confirms with equals because
                    // distinct names can share a hash; a name that matches no case, or that
                    // collides without being equal, is left unread.
                    switch (stringCase.hashCode()) {
                        case -1307249261:
                            if (stringCase.equals("titleId")) {
                                builder.titleId = value.isNull() ? null : mStringParser.parse(value);
                            }

                            break;
                        case 351608024:
                            if (stringCase.equals("version")) {
                                // version lands in a primitive, so null cannot be stored. The
                                // thrown JsonContractException is caught below and logged, and the
                                // builder keeps whatever version it had. Example: {"version":
                                // null} logs "version failed to parse..." and parsing continues
                                // with the next field.
                                if (value.isNull()) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(value);
                            }

                            break;
                        case 1948695969:
                            if (stringCase.equals("decoratedTitle")) {
                                builder.decoratedTitle = value.isNull() ? null : mTitleParser.parse(value);
                            }

                            break;
                        case -1693017210:
                            if (stringCase.equals("analytics")) {
                                builder.analytics = value.isNull() ? null : mAnalyticsParser.parse(value);
                            }

                            break;
                        case 2125551343:
                            if (stringCase.equals("gradientRequired")) {
                                if (value.isNull()) {
                                    throw new JsonContractException("primitive field gradientRequired can't be null");
                                }
                                builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(value);
                            }

                            break;
                        case 3575610:
                            if (stringCase.equals("type")) {
                                builder.type = value.isNull() ? null : mItemTypeParser.parse(value);
                            }

                            break;
                        case 215086957:
                            if (stringCase.equals("titleIdType")) {
                                builder.titleIdType = value.isNull() ? null : mStringParser.parse(value);
                            }

                            break;
                        case -878192644:
                            if (stringCase.equals("imageSize")) {
                                builder.imageSize = value.isNull() ? null : mImageSizeParser.parse(value);
                            }

                            break;
                        case -2016684671:
                            if (stringCase.equals("heroImage")) {
                                builder.heroImage = value.isNull() ? null : mStringParser.parse(value);
                            }

                            break;
                        case -145609529:
                            if (stringCase.equals("alternateText")) {
                                builder.alternateText = value.isNull() ? null : mStringParser.parse(value);
                            }

                            break;
                        case 2140311562:
                            if (stringCase.equals("debugAttributes")) {
                                builder.debugAttributes = value.isNull() ? null : mStringParser.parse(value);
                            }

                            break;
                        case 3556653:
                            if (stringCase.equals("text")) {
                                builder.text = value.isNull() ? null : mStringParser.parse(value);
                            }

                            break;
                        case -450004177:
                            if (stringCase.equals("metadata")) {
                                // metadata is read as a map whose keys and values both go through
                                // StringParser.
                                builder.metadata = value.isNull() ? null : mStringMapParser.parse(value);
                            }

                            break;
                    }
                } catch (JsonContractException ex) {
                    // Catches only contract errors for this one field; an IOException from a
                    // nested parser still aborts the whole parse. The message starts with the
                    // field name, e.g. heroImage, so the log shows which value was dropped.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing HeroTitle so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after the loop, so field order in the JSON does not matter; titleId
            // and heroImage must be non-null here in any case, because the constructor called by
            // build rejects null for both.
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId");
            JsonParsingUtils.checkNotNull(builder.heroImage, this, "heroImage");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        /**
         * Streaming form of the same mapping; on return, the current token is the first one for
         * which JsonValidator.isInsideObject returned false.
         */
        @Nonnull
        private HeroTitle parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final HeroTitle.Builder builder = new HeroTitle.Builder();

            // Fails at once unless the current token is START_OBJECT, so a caller that has already
            // stepped past it is refused.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);

            // Each pass advances one token, and the loop ends at the first token that
            // JsonValidator reports as outside the object.
            while (JsonValidator.isInsideObject(p.nextToken())) {
                // Only field names start a new entry; values are consumed inside the switch, so
                // any other token reaching here is passed over.
                if (JsonToken.FIELD_NAME != p.getCurrentToken()) {
                    continue;
                }

                final String fieldName = p.getCurrentName();

                // Moves onto the value so that valueToken can be tested for VALUE_NULL before any
                // sub-parser reads it; a null needs no further consumption because it is a single
                // scalar token.
                p.nextToken();
                final JsonToken valueToken = p.getCurrentToken();
                try {
                    String stringCase = fieldName;
                    // Each recognised field parses its value and uses continue to bypass
                    // skipChildren; a name that appears twice in the object overwrites the earlier
                    // builder value.
                    switch (stringCase.hashCode()) {
                        case -1307249261:
                            if (stringCase.equals("titleId")) {
                                builder.titleId = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(p);
                                continue;
                            }

                            break;
                        case 351608024:
                            if (stringCase.equals("version")) {
                                // Same null rule as the tree path; the throw happens while the
                                // parser is on the null token, so after logging, the next
                                // nextToken still reaches the following field name.
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(p);
                                continue;
                            }

                            break;
                        case 1948695969:
                            if (stringCase.equals("decoratedTitle")) {
                                builder.decoratedTitle = valueToken == JsonToken.VALUE_NULL ? null : mTitleParser.parse(p);
                                continue;
                            }

                            break;
                        case -1693017210:
                            if (stringCase.equals("analytics")) {
                                builder.analytics = valueToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(p);
                                continue;
                            }

                            break;
                        case 2125551343:
                            if (stringCase.equals("gradientRequired")) {
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field gradientRequired can't be null");
                                }
                                builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(p);
                                continue;
                            }

                            break;
                        case 3575610:
                            if (stringCase.equals("type")) {
                                builder.type = valueToken == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(p);
                                continue;
                            }

                            break;
                        case 215086957:
                            if (stringCase.equals("titleIdType")) {
                                builder.titleIdType = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(p);
                                continue;
                            }

                            break;
                        case -878192644:
                            if (stringCase.equals("imageSize")) {
                                builder.imageSize = valueToken == JsonToken.VALUE_NULL ? null : mImageSizeParser.parse(p);
                                continue;
                            }

                            break;
                        case -2016684671:
                            if (stringCase.equals("heroImage")) {
                                builder.heroImage = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(p);
                                continue;
                            }

                            break;
                        case -145609529:
                            if (stringCase.equals("alternateText")) {
                                builder.alternateText = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(p);
                                continue;
                            }

                            break;
                        case 2140311562:
                            if (stringCase.equals("debugAttributes")) {
                                builder.debugAttributes = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(p);
                                continue;
                            }

                            break;
                        case 3556653:
                            if (stringCase.equals("text")) {
                                builder.text = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(p);
                                continue;
                            }

                            break;
                        case -450004177:
                            if (stringCase.equals("metadata")) {
                                builder.metadata = valueToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(p);
                                continue;
                            }

                            break;
                        // Names with no matching case, and hash matches whose equals fails, fall
                        // out of the switch to skipChildren. It skips a nested object or array
                        // whole and leaves a scalar in place, so the next nextToken lands on the
                        // following field name.
                        default:
                            break;
                    }
                    // Unknown field: skip its value
                    p.skipChildren();
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing HeroTitle so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Same required-field checks as the tree path, applied to whatever the stream
            // supplied.
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId");
            JsonParsingUtils.checkNotNull(builder.heroImage, this, "heroImage");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }
    }

    /**
     * Mutable holder that the Parser fills field by field; type, version, analytics,
     * debugAttributes and metadata come from Item.Builder, and nothing is validated until build.
     */
    public static class Builder extends Item.Builder {
        public String alternateText;
        public String titleId;
        public String heroImage;
        public boolean gradientRequired;
        public String text;
        public String titleIdType;
        public Title decoratedTitle;
        public ImageSize imageSize;

        /**
         * Each call creates a new HeroTitle from the builder's current field values and throws
         * NullPointerException if titleId or heroImage is null.
         */
        public HeroTitle build() {
            return new HeroTitle(this);
        }
    }
}
