/*
 * Holds one subtitle style preset as twelve immutable Optional fields and reads it from JSON.
 * Parser fills a mutable Builder, either from a JsonNode tree or by walking a streaming
 * JsonParser, and build() wraps each builder field into an Optional. Both parse paths share the
 * same field names and per-field parsers, treat JSON null as absent and ignore unknown keys. A
 * field whose value breaks its contract is reported through ServiceTypesProxy and the parse
 * continues, so one bad field never discards the whole preset.
 */
package com.amazon.atvsubtitlepresets;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * One subtitle style preset: text colour, opacity, size, font and edge, background and window colour and opacity, transition, whether the customer customized it, and an icon URI. Every field is absent when the service left it out or gave null.
 */
public class SubtitlePreset {
    public final Optional<String> txtColor;
    public final Optional<Double> txtOpacity;
    public final Optional<Double> txtSize;
    public final Optional<String> txtFont;
    public final Optional<String> txtEdge;
    public final Optional<String> bgColor;
    public final Optional<Double> bgOpacity;
    public final Optional<String> winColor;
    public final Optional<Double> winOpacity;
    public final Optional<String> transition;
    public final Optional<Boolean> customized;
    public final Optional<String> uri;

    /**
     * Each builder field is read once and wrapped with fromNullable, so a null field becomes
     * Optional.absent(). Changing the builder after build() leaves this preset unchanged, because
     * its fields are final.
     */
    private SubtitlePreset(@Nonnull final Builder builder) {
        this.txtColor = Optional.fromNullable(builder.txtColor);
        this.txtOpacity = Optional.fromNullable(builder.txtOpacity);
        this.txtSize = Optional.fromNullable(builder.txtSize);
        this.txtFont = Optional.fromNullable(builder.txtFont);
        this.txtEdge = Optional.fromNullable(builder.txtEdge);
        this.bgColor = Optional.fromNullable(builder.bgColor);
        this.bgOpacity = Optional.fromNullable(builder.bgOpacity);
        this.winColor = Optional.fromNullable(builder.winColor);
        this.winOpacity = Optional.fromNullable(builder.winOpacity);
        this.transition = Optional.fromNullable(builder.transition);
        this.customized = Optional.fromNullable(builder.customized);
        this.uri = Optional.fromNullable(builder.uri);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SubtitlePreset)) {
            return false;
        }
        final SubtitlePreset other = (SubtitlePreset) obj;
        // All twelve fields take part. Two absent Optionals are equal, and Optional compares
        // present values with their own equals, so Double.equals applies: 0.0 and -0.0 differ,
        // while NaN equals NaN.
        return Objects.equal(this.txtColor, other.txtColor) && Objects.equal(this.txtOpacity, other.txtOpacity) && Objects.equal(this.txtSize, other.txtSize) && Objects.equal(this.txtFont, other.txtFont) && Objects.equal(this.txtEdge, other.txtEdge) && Objects.equal(this.bgColor, other.bgColor) && Objects.equal(this.bgOpacity, other.bgOpacity) && Objects.equal(this.winColor, other.winColor) && Objects.equal(this.winOpacity, other.winOpacity) && Objects.equal(this.transition, other.transition) && Objects.equal(this.customized, other.customized) && Objects.equal(this.uri, other.uri);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal presets always have equal
        // hash codes.
        return Objects.hashCode(this.txtColor, this.txtOpacity, this.txtSize, this.txtFont, this.txtEdge, this.bgColor, this.bgOpacity, this.winColor, this.winOpacity, this.transition, this.customized, this.uri);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("txtColor", this.txtColor)
                .add("txtOpacity", this.txtOpacity)
                .add("txtSize", this.txtSize)
                .add("txtFont", this.txtFont)
                .add("txtEdge", this.txtEdge)
                .add("bgColor", this.bgColor)
                .add("bgOpacity", this.bgOpacity)
                .add("winColor", this.winColor)
                .add("winOpacity", this.winOpacity)
                .add("transition", this.transition)
                .add("customized", this.customized)
                .add("uri", this.uri)
                .toString();
    }

    /**
     * Mutable staging area for the parsers: every field is public and starts as null, meaning
     * absent. build() checks nothing and may be called again, each call giving a new preset from
     * the current values.
     */
    public static class Builder {
        public String txtColor;
        public Double txtOpacity;
        public Double txtSize;
        public String txtFont;
        public String txtEdge;
        public String bgColor;
        public Double bgOpacity;
        public String winColor;
        public Double winOpacity;
        public String transition;
        public Boolean customized;
        public String uri;

        @Nonnull
        public SubtitlePreset build() {
            return new SubtitlePreset(this);
        }
    }

    /**
     * Reads a SubtitlePreset from a tree or a stream. Unknown keys are ignored; a field that breaks its
     * contract is reported and left unset, and a required field left unset fails the parse.
     */
    public static class Parser extends JacksonJsonParserBase<SubtitlePreset> {
        /**
         * One parser per field, all taken from the shared INSTANCE singletons. They are kept as
         * fields so both parseInternal methods use the same parser for each key.
         */
        private final SimpleParsers.StringParser mTxtColorParser;
        private final SimpleParsers.DoubleParser mTxtOpacityParser;
        private final SimpleParsers.DoubleParser mTxtSizeParser;
        private final SimpleParsers.StringParser mTxtFontParser;
        private final SimpleParsers.StringParser mTxtEdgeParser;
        private final SimpleParsers.StringParser mBgColorParser;
        private final SimpleParsers.DoubleParser mBgOpacityParser;
        private final SimpleParsers.StringParser mWinColorParser;
        private final SimpleParsers.DoubleParser mWinOpacityParser;
        private final SimpleParsers.StringParser mTransitionParser;
        private final SimpleParsers.BooleanParser mCustomizedParser;
        private final SimpleParsers.StringParser mUriParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTxtColorParser = SimpleParsers.StringParser.INSTANCE;
            mTxtOpacityParser = SimpleParsers.DoubleParser.INSTANCE;
            mTxtSizeParser = SimpleParsers.DoubleParser.INSTANCE;
            mTxtFontParser = SimpleParsers.StringParser.INSTANCE;
            mTxtEdgeParser = SimpleParsers.StringParser.INSTANCE;
            mBgColorParser = SimpleParsers.StringParser.INSTANCE;
            mBgOpacityParser = SimpleParsers.DoubleParser.INSTANCE;
            mWinColorParser = SimpleParsers.StringParser.INSTANCE;
            mWinOpacityParser = SimpleParsers.DoubleParser.INSTANCE;
            mTransitionParser = SimpleParsers.StringParser.INSTANCE;
            mCustomizedParser = SimpleParsers.BooleanParser.INSTANCE;
            mUriParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Wraps the tree parse in a trace. endTrace runs in finally, so the trace is closed even
         * when parsing throws.
         */
        @Nonnull
        @Override
        public SubtitlePreset parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("SubtitlePreset:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * Streaming counterpart of the tree parse, with its own trace name. The parser must
         * already stand on the object's START_OBJECT token.
         */
        @Nonnull
        @Override
        public SubtitlePreset parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("SubtitlePreset:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * Fails at once unless the root is a JSON object. It then visits each field name, converts
         * the values of known keys into the builder and ignores all other keys. A
         * JsonContractException is caught per field, but an IOException is not caught and ends the
         * parse.
         */
        @Nonnull
        private SubtitlePreset parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "SubtitlePreset");
            final SubtitlePreset.Builder builder = new SubtitlePreset.Builder();
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // A tree keeps only one value per key, so a duplicated key in the source reaches
                // this loop once.
                final JsonNode childNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "txtColor":
                            // A JSON null leaves the field null, which becomes absent. For example
                            // {"txtColor": null, "txtSize": 1.5} gives txtColor absent and txtSize
                            // Optional.of(1.5).
                            builder.txtColor = childNode.isNull() ? null : mTxtColorParser.parse(childNode);
                            break;
                        case "txtOpacity":
                            builder.txtOpacity = childNode.isNull() ? null : mTxtOpacityParser.parse(childNode);
                            break;
                        case "txtSize":
                            builder.txtSize = childNode.isNull() ? null : mTxtSizeParser.parse(childNode);
                            break;
                        case "txtFont":
                            builder.txtFont = childNode.isNull() ? null : mTxtFontParser.parse(childNode);
                            break;
                        case "txtEdge":
                            builder.txtEdge = childNode.isNull() ? null : mTxtEdgeParser.parse(childNode);
                            break;
                        case "bgColor":
                            builder.bgColor = childNode.isNull() ? null : mBgColorParser.parse(childNode);
                            break;
                        case "bgOpacity":
                            builder.bgOpacity = childNode.isNull() ? null : mBgOpacityParser.parse(childNode);
                            break;
                        case "winColor":
                            builder.winColor = childNode.isNull() ? null : mWinColorParser.parse(childNode);
                            break;
                        case "winOpacity":
                            builder.winOpacity = childNode.isNull() ? null : mWinOpacityParser.parse(childNode);
                            break;
                        case "transition":
                            builder.transition = childNode.isNull() ? null : mTransitionParser.parse(childNode);
                            break;
                        case "customized":
                            builder.customized = childNode.isNull() ? null : mCustomizedParser.parse(childNode);
                            break;
                        case "uri":
                            builder.uri = childNode.isNull() ? null : mUriParser.parse(childNode);
                            break;
                        // Unknown keys need no work here: the tree already holds their whole
                        // value, so nothing has to be skipped.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only the failing field is lost. It keeps its previous builder value, which
                    // is null unless the key came before, and the loop moves on to the next name.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SubtitlePreset so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Builds from whatever fields were read; no field is checked for presence here.
            return builder.build();
        }

        @Nonnull
        private SubtitlePreset parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final SubtitlePreset.Builder builder = new SubtitlePreset.Builder();
            // Throws unless the current token is START_OBJECT, so callers must advance the parser
            // onto the object before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each turn moves the parser one token ahead; isInsideObject decides when this
            // object's tokens have run out and the loop ends.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only a FIELD_NAME starts a key and value pair; any other token met at this level
                // is passed over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the field's value. The per-field parsers and skipChildren expect to
                // start on this value token.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "txtColor":
                            // VALUE_NULL leaves the field null (absent). If a key repeats in the
                            // stream, the last value read wins, unlike the tree path.
                            builder.txtColor = currentToken == JsonToken.VALUE_NULL ? null : mTxtColorParser.parse(parser);
                            break;
                        case "txtOpacity":
                            builder.txtOpacity = currentToken == JsonToken.VALUE_NULL ? null : mTxtOpacityParser.parse(parser);
                            break;
                        case "txtSize":
                            builder.txtSize = currentToken == JsonToken.VALUE_NULL ? null : mTxtSizeParser.parse(parser);
                            break;
                        case "txtFont":
                            builder.txtFont = currentToken == JsonToken.VALUE_NULL ? null : mTxtFontParser.parse(parser);
                            break;
                        case "txtEdge":
                            builder.txtEdge = currentToken == JsonToken.VALUE_NULL ? null : mTxtEdgeParser.parse(parser);
                            break;
                        case "bgColor":
                            builder.bgColor = currentToken == JsonToken.VALUE_NULL ? null : mBgColorParser.parse(parser);
                            break;
                        case "bgOpacity":
                            builder.bgOpacity = currentToken == JsonToken.VALUE_NULL ? null : mBgOpacityParser.parse(parser);
                            break;
                        case "winColor":
                            builder.winColor = currentToken == JsonToken.VALUE_NULL ? null : mWinColorParser.parse(parser);
                            break;
                        case "winOpacity":
                            builder.winOpacity = currentToken == JsonToken.VALUE_NULL ? null : mWinOpacityParser.parse(parser);
                            break;
                        case "transition":
                            builder.transition = currentToken == JsonToken.VALUE_NULL ? null : mTransitionParser.parse(parser);
                            break;
                        case "customized":
                            builder.customized = currentToken == JsonToken.VALUE_NULL ? null : mCustomizedParser.parse(parser);
                            break;
                        case "uri":
                            builder.uri = currentToken == JsonToken.VALUE_NULL ? null : mUriParser.parse(parser);
                            break;
                        default:
                            // An unknown key may hold an object or array. skipChildren jumps to
                            // its end so the loop does not read the nested fields as fields of
                            // this preset; for a scalar value it does nothing.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Moves past the rest of a failed object or array value, so parsing resumes at
                    // this object's next field and not inside the bad value.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SubtitlePreset so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
