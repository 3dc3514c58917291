/*
 * Holds one title's autoplay settings as an immutable value and reads them from JSON. Parser
 * accepts either a Jackson tree or a streaming JsonParser. Each entry point opens a trace, hands
 * off to the matching parseInternal, and then ends the trace. Both parseInternal overloads fill a
 * mutable Builder field by field, log and skip any field whose value breaks its contract, and then
 * call build. build copies the Builder into final fields and wraps the two nullable ones in
 * Optional. equals, hashCode and toString cover the superclass state plus all six fields.
 */
package com.amazon.atv.featureconfig.fedrecs;

import com.amazon.atv.featureconfig.Config;
import com.amazon.atv.featureconfig.ImageType;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
 * A config bean representing the autoplay configuration for an autoplayable title.
 */
public class AutoPlayConfig extends Config {

    /**
     * Like the other boolean fields, this is false when the JSON omits the key or its value is
     * rejected, because the Builder's primitive default carries through to here.
     */
    public final boolean continuousPlaybackEnabled;
    
    public final boolean showAutoplayCard;

    public final boolean autoplayEnabled;

    /**
     * Absent when no preferred image was given.
     */
    public final Optional<ImageType> autoplayCardPreferredImage;

    /**
     * Absent when no card text was given.
     */
    public final Optional<String> autoplayCardText;

    /**
     * Read with parsePrimitiveInt. It stays 0 when the key is missing, or when its value is null
     * or fails to parse.
     */
    public final int numTitlesToAutoplay;

    /*
     * Creation done through Builder
     */
    private AutoPlayConfig(Builder builder) {
        // The superclass constructor gets the same Builder, so the base Config state comes from it
        // before the subclass fields are copied.
        super(builder);
        
        this.continuousPlaybackEnabled = builder.continuousPlaybackEnabled;
        this.showAutoplayCard = builder.showAutoplayCard;
        this.autoplayEnabled = builder.autoplayEnabled;
        // A null Builder field becomes Optional.absent(), so callers never see null in these two
        // fields. A set value is wrapped as present.
        this.autoplayCardPreferredImage = Optional.fromNullable(builder.autoplayCardPreferredImage);
        this.autoplayCardText = Optional.fromNullable(builder.autoplayCardText);
        this.numTitlesToAutoplay = builder.numTitlesToAutoplay;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof AutoPlayConfig)) {
            return false;
        }

        final AutoPlayConfig other = (AutoPlayConfig) object;

        // Ask Superclass to compare fields
        return super.equals(object)
                && Objects.equal(continuousPlaybackEnabled, other.continuousPlaybackEnabled)
                && Objects.equal(showAutoplayCard, other.showAutoplayCard)
                && Objects.equal(autoplayEnabled, other.autoplayEnabled)
                && Objects.equal(autoplayCardPreferredImage, other.autoplayCardPreferredImage)
                && Objects.equal(autoplayCardText, other.autoplayCardText)
                && Objects.equal(numTitlesToAutoplay, other.numTitlesToAutoplay);

    }

    @Override
    public int hashCode() {
        // Mixing in super.hashCode() keeps hashCode in step with equals, which also defers to the
        // superclass.
        return Objects.hashCode(/* Superclass */ super.hashCode(),
                continuousPlaybackEnabled,
                showAutoplayCard,
                autoplayEnabled,
                autoplayCardPreferredImage,
                autoplayCardText,
                numTitlesToAutoplay);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("continuousPlaybackEnabled", continuousPlaybackEnabled)
                .add("showAutoplayCard", showAutoplayCard)
                .add("autoplayEnabled", autoplayEnabled)
                .add("autoplayCardPreferredImage", autoplayCardPreferredImage)
                .add("autoplayCardText", autoplayCardText)
                .add("numTitlesToAutoplay", numTitlesToAutoplay)
                .toString();
    }

    /**
     * Builds a AutoPlayConfig
     */
    public static class Builder extends Config.Builder {
        /**
         * The Parser assigns these public mutable fields directly. Unset primitives stay false or
         * 0, and unset references stay null.
         */
        public boolean continuousPlaybackEnabled;
        public boolean showAutoplayCard;
        public boolean autoplayEnabled;
        public ImageType autoplayCardPreferredImage;
        public String autoplayCardText;
        public int numTitlesToAutoplay;

        /**
         * Neither build nor this class's constructor checks values, so required-field checks are
         * done in the Parser before build is called.
         */
        public AutoPlayConfig build() {
            return new AutoPlayConfig(this);
        }
    }

    /**
     * A {@code JacksonJsonParserBase} implementation for creating AutoPlayConfig from json
     */
    public static class Parser extends JacksonJsonParserBase<AutoPlayConfig> {
        /**
         * Each Parser instance creates its own ImageType enum parser once and reuses it for every
         * autoplayCardPreferredImage value.
         */
        private final EnumParser<ImageType> mImageTypeParser = EnumParser.newParser(ImageType.class);
        private final SimpleParsers.StringParser mStringFieldParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * @param objectMapper The ObjectMapper to construct the parser from.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public AutoPlayConfig parse(@Nonnull final JsonNode jsonTree) throws IOException, JsonContractException {
            // The trace is ended in the finally block, so it closes even when parsing throws
            // IOException or JsonContractException.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("AutoPlayConfig:ParseTree");
            try {
                return parseInternal(jsonTree);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public AutoPlayConfig parse(@Nonnull final JsonParser jacksonJsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("AutoPlayConfig:Parse");
            try {
                return parseInternal(jacksonJsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @SuppressWarnings("final")
        @Nonnull
        private AutoPlayConfig parseInternal(@Nonnull final JsonNode jsonTree) throws IOException, JsonContractException {
            // A root that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonTree, "AutoPlayConfig");

            final Builder builder = new Builder();

            // Only keys present in the tree are visited. A key absent from the JSON leaves its
            // Builder field at its default.
            for (final Iterator<String> fieldNameIter = jsonTree.fieldNames(); fieldNameIter.hasNext(); ) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldNode = jsonTree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "continuousPlaybackEnabled":
                            // A JSON null cannot be stored in a primitive, so it becomes a
                            // contract failure. The catch below logs it, and the field keeps
                            // false.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field continuousPlaybackEnabled can't be null");
                            }
                            builder.continuousPlaybackEnabled = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        case "showAutoplayCard":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field showAutoplayCard can't be null");
                            }
                            builder.showAutoplayCard = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        case "autoplayEnabled":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field autoplayEnabled can't be null");
                            }
                            builder.autoplayEnabled = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        case "autoplayCardPreferredImage":
                            // The optional fields treat JSON null as unset, and build then turns
                            // that into Optional.absent().
                            builder.autoplayCardPreferredImage = fieldNode.isNull() ? null
                                    : mImageTypeParser.parse(fieldNode);
                            break;
                        case "autoplayCardText":
                            builder.autoplayCardText = fieldNode.isNull() ? null
                                    : mStringFieldParser.parse(fieldNode);
                            break;
                        case "numTitlesToAutoplay":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field numTitlesToAutoplay can't be null");
                            }
                            builder.numTitlesToAutoplay = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                        // Unknown keys are ignored. The tree already holds their whole value, so
                        // nothing needs skipping.
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Each field's failure is reported and swallowed so one bad field does not
                    // abort the object. For example, {"autoplayEnabled": null,
                    // "numTitlesToAutoplay": 3} yields autoplayEnabled false and
                    // numTitlesToAutoplay 3.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing AutoPlayConfig so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.continuousPlaybackEnabled, this, "continuousPlaybackEnabled");
            JsonParsingUtils.checkNotNull(builder.autoplayEnabled, this, "autoplayEnabled");
            JsonParsingUtils.checkNotNull(builder.numTitlesToAutoplay, this, "numTitlesToAutoplay");

            return builder.build();
        }

        @SuppressWarnings("final")
        @Nonnull
        private AutoPlayConfig parseInternal(@Nonnull final JsonParser jacksonJsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser positioned on the object's START_OBJECT token. The
            // loop then walks tokens until JsonValidator.isInsideObject stops it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jacksonJsonParser.getCurrentToken(), jacksonJsonParser);

            for (JsonToken token = jacksonJsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jacksonJsonParser.nextToken()) {

                // Look only at field names
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jacksonJsonParser.getCurrentName();
                // Moves from the field name to its value token, so the null checks and value
                // parsers below read the value rather than the name.
                jacksonJsonParser.nextToken();
                final JsonToken fieldValue = jacksonJsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "continuousPlaybackEnabled":
                            // Same rule as the tree parser: a null for a primitive is logged
                            // through the catch, and the Builder keeps its default.
                            if (fieldValue == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field continuousPlaybackEnabled can't be null");
                            }
                            builder.continuousPlaybackEnabled = SimpleParsers.parsePrimitiveBoolean(jacksonJsonParser);
                            break;
                        case "showAutoplayCard":
                            if (fieldValue == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field showAutoplayCard can't be null");
                            }
                            builder.showAutoplayCard = SimpleParsers.parsePrimitiveBoolean(jacksonJsonParser);
                            break;
                        case "autoplayEnabled":
                            if (fieldValue == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field autoplayEnabled can't be null");
                            }
                            builder.autoplayEnabled = SimpleParsers.parsePrimitiveBoolean(jacksonJsonParser);
                            break;
                        case "autoplayCardPreferredImage":
                            builder.autoplayCardPreferredImage = fieldValue == JsonToken.VALUE_NULL ? null:
                                    mImageTypeParser.parse(jacksonJsonParser);
                            break;
                        case "autoplayCardText":
                            builder.autoplayCardText = fieldValue == JsonToken.VALUE_NULL ? null :
                                    mStringFieldParser.parse(jacksonJsonParser);
                            break;
                        case "numTitlesToAutoplay":
                            if (fieldValue == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field numTitlesToAutoplay can't be null");
                            }
                            builder.numTitlesToAutoplay = SimpleParsers.parsePrimitiveInt(jacksonJsonParser);
                            break;
                        default:
                            // skipChildren moves past the nested object or array of an unknown
                            // key, so its inner field names are not taken for this object's own
                            // fields. For a scalar value it does nothing.
                            jacksonJsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    // Logging here instead of rethrowing lets the loop go on to the next field
                    // name of the same object.
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing AutoPlayConfig so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.continuousPlaybackEnabled, this, "continuousPlaybackEnabled");
            JsonParsingUtils.checkNotNull(builder.autoplayEnabled, this, "autoplayEnabled");
            JsonParsingUtils.checkNotNull(builder.numTitlesToAutoplay, this, "numTitlesToAutoplay");

            return builder.build();
        }
    }
}
