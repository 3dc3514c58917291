/*
 * Parses a benefit card from JSON, either from an already-built Jackson tree or straight from a
 * streaming token parser. The card class adds no state or behaviour beyond what it inherits from
 * ImageLink. Each public parse entry opens a named trace, delegates to a matching private
 * parseInternal and closes the trace in a finally block. Both paths read fields into a fresh
 * Builder, log and skip any field whose value breaks the contract, then check the required fields
 * image, link, type and version before building.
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Holds no fields of its own: every value lives in ImageLink, so a BenefitCard differs from its
 * parent only by its runtime type.
 */
public class BenefitCard extends ImageLink {

    private BenefitCard(final Builder builder) {
        super(builder);
    }

    /**
     * The builder fields that Parser writes, such as image, link and version, are all inherited
     * from ImageLink.Builder; build only narrows the result type to BenefitCard.
     */
    public static class Builder extends ImageLink.Builder {
        public Builder() {}

        @Override
        public BenefitCard build() {
            return new BenefitCard(this);
        }
    }

    /**
     * The instanceof test requires the argument to be a BenefitCard, and the real field comparison
     * is then left to ImageLink.equals.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof BenefitCard)) {
            return false;
        } else {
            final BenefitCard other = (BenefitCard)obj;
            return super.equals(obj);
        }
    }

    /**
     * Objects.hashCode over a single value gives 31 plus that value, so a parent hash of 5 becomes
     * 36; it stays equal for equal cards, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode());
    }

    /**
     * No fields are added to the helper, so the output is just the simple class name with empty
     * braces, e.g. BenefitCard{}.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }

    /**
     * The two public parse overloads share one field mapping and differ only in whether values
     * come from a JsonNode tree or a JsonParser's token stream.
     */
    public static class Parser extends JacksonJsonParserBase<BenefitCard> {

        /**
         * Child parsers are built once in the constructor and reused for every card this parser
         * reads.
         */
        private final Image.Parser mImageParser;
        private final NavigationalAction.Parser mNavigationalActionParser;
        private final EnumParser<ItemType> mItemTypeParser;
        private final Analytics.Parser mAnalyticsParser;
        private final MapParser<String, String> mStringMapParser;
        private final SimpleParsers.StringParser mStringParser;
        private final ImageSize.Parser mImageSizeParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mItemTypeParser = EnumParser.newParser(ItemType.class);
            mImageParser = new Image.Parser(mapper);
            mAnalyticsParser = new Analytics.Parser(mapper);
            // Metadata is read as a flat string-to-string map, with the same string parser used
            // for keys and for values.
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mImageSizeParser = new ImageSize.Parser(mapper);
            mNavigationalActionParser = new NavigationalAction.Parser(mapper);
        }

        /**
         * The trace is ended in finally, so it is closed even when parseInternal throws.
         */
        @Nonnull
        @Override
        public BenefitCard parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object timerId = serviceTypes.beginTrace("BenefitCard:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypes.endTrace(timerId);
            }
        }

        @Nonnull
        @Override
        public BenefitCard parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object timerId = serviceTypes.beginTrace("BenefitCard:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(timerId);
            }
        }

        /**
         * Unknown field names are ignored, and a field that appears with JSON null leaves its
         * builder value null.
         */
        @Nonnull
        private BenefitCard parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(tree, "BenefitCard");
            final BenefitCard.Builder builder = new BenefitCard.Builder();
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldTree = tree.get(fieldName);
                // The try wraps each field separately, so one bad field does not stop the rest of
                // the object from being read.
                try {
                    switch (fieldName) {
                        case "image":
                            // The image field is read as a plain string, unlike backgroundImage,
                            // which goes through the structured Image parser.
                            builder.image = fieldTree.isNull() ? null : mStringParser.parse(fieldTree);
                            break;
                        case "backgroundImage":
                            builder.backgroundImage = fieldTree.isNull() ? null : mImageParser.parse(fieldTree);
                            break;
                        case "link":
                            builder.link = fieldTree.isNull() ? null : mNavigationalActionParser.parse(fieldTree);
                            break;
                        case "type":
                            builder.type = fieldTree.isNull() ? null : mItemTypeParser.parse(fieldTree);
                            break;
                        case "text":
                            builder.text = fieldTree.isNull() ? null : mStringParser.parse(fieldTree);
                            break;
                        case "alternateText": {
                            builder.alternateText = fieldTree.isNull() ? null : mStringParser.parse(fieldTree);
                            break;
                        }
                        case "debugAttributes": {
                            builder.debugAttributes = fieldTree.isNull() ? null : mStringParser.parse(fieldTree);
                            break;
                        }
                        case "metadata":
                            builder.metadata = fieldTree.isNull() ? null : mStringMapParser.parse(fieldTree);
                            break;
                        case "analytics":
                            builder.analytics = fieldTree.isNull() ? null : mAnalyticsParser.parse(fieldTree);
                            break;
                        case "version":
                            // A null for an int or boolean field throws here instead of being
                            // stored; the catch below logs it and the builder keeps whatever value
                            // it already had for that field.
                            if (fieldTree.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldTree);
                            break;
                        case "selected":
                            if (fieldTree.isNull()) {
                                throw new JsonContractException("primitive field selected can't be null");
                            }
                            builder.selected = SimpleParsers.parsePrimitiveBoolean(fieldTree);
                            break;
                        case "gradientRequired":
                            if (fieldTree.isNull()) {
                                throw new JsonContractException("primitive field gradientRequired can't be null");
                            }
                            builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(fieldTree);
                            break;
                        case "imageSize":
                            builder.imageSize = fieldTree.isNull() ? null : mImageSizeParser.parse(fieldTree);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException exe) {
                    // Contract failures are only logged, never rethrown, so parsing carries on;
                    // for example {"version":null,"image":"a"} still records image. A required
                    // field left unset this way is caught by the checks after the loop.
                    ServiceTypesProxy.getInstance().exception(exe, fieldName + " failed to parse when parsing BenefitCard "
                            + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked once all fields are read, because JSON field order is
            // not fixed; this parser and the field name are passed along for reporting.
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        @Nonnull
        private BenefitCard parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final BenefitCard.Builder builder = new BenefitCard.Builder();
            // The caller must leave the parser on the object's START_OBJECT token; each nextToken
            // below then moves through that object until the loop condition reports that it has
            // left it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String fieldName = parser.getCurrentName();
                    // Moves from the field name onto its value, so each child parser starts on the
                    // value's first token.
                    parser.nextToken();
                    final JsonToken fieldTok = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "image":
                                builder.image = fieldTok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "backgroundImage":
                                builder.backgroundImage = fieldTok == JsonToken.VALUE_NULL ? null : mImageParser.parse(parser);
                                break;
                            case "link":
                                builder.link = fieldTok == JsonToken.VALUE_NULL ? null : mNavigationalActionParser.parse(parser);
                                break;
                            case "type":
                                builder.type = fieldTok == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(parser);
                                break;
                            case "text":
                                builder.text = fieldTok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "alternateText": {
                                builder.alternateText = fieldTok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            case "debugAttributes": {
                                builder.debugAttributes = fieldTok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            case "metadata":
                                builder.metadata = fieldTok == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(parser);
                                break;
                            case "analytics":
                                builder.analytics = fieldTok == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                                break;
                            case "version":
                                if (fieldTok == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            case "selected":
                                if (fieldTok == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field selected can't be null");
                                }
                                builder.selected = SimpleParsers.parsePrimitiveBoolean(parser);
                                break;
                            case "gradientRequired":
                                if (fieldTok == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field gradientRequired can't be null");
                                }
                                builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(parser);
                                break;
                            case "imageSize":
                                builder.imageSize = fieldTok == JsonToken.VALUE_NULL ? null : mImageSizeParser.parse(parser);
                                break;
                            default:
                                // skipChildren steps over a whole nested object or array and does
                                // nothing on a scalar, so the next nextToken lands on the
                                // following field name.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException exe) {
                        // If the parser still sits on the opening token of the failed value, this
                        // skips its contents; for a null primitive the current token is VALUE_NULL
                        // and nothing is skipped.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(exe, fieldName + " failed to parse when parsing BenefitCard "
                                + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // The same required-field checks as the tree path, so both inputs accept and reject
            // the same cards.
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }
}
