package com.amazon.atv.parentalcontrols;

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
 * Contains information about how to obfuscate a title, in order to enforce parental controls
 */
public class TitleObfuscation {

    /**
     * Absent when the JSON has no artwork, its value is null, or it failed to parse.
     */
    public final Optional<ArtworkObfuscation> artwork;

    /**
     * Reads false when synopsisHidden was missing, null or unparseable, since false is the
     * builder's default.
     */
    public final boolean synopsisHidden;

    /**
     * Falls back to false in the same cases as synopsisHidden.
     */
    public final boolean sharingPrevented;

    /**
     * The booleans are copied directly and can never be absent; only artwork gets an Optional.
     */
    private TitleObfuscation(Builder builder) {
        artwork = Optional.fromNullable(builder.artwork);
        synopsisHidden = builder.synopsisHidden;
        sharingPrevented = builder.sharingPrevented;
    }

    @Override
    public boolean equals(Object thatObj) {
        if (thatObj == this) {
            return true;
        }
        if (!(thatObj instanceof TitleObfuscation)) {
            return false;
        }
        final TitleObfuscation that = (TitleObfuscation)thatObj;
        // Objects.equal boxes the two booleans and compares them by value, alongside the artwork
        // Optional.
        return Objects.equal(this.artwork, that.artwork)
                && Objects.equal(this.synopsisHidden, that.synopsisHidden)
                && Objects.equal(this.sharingPrevented, that.sharingPrevented);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(artwork, synopsisHidden, sharingPrevented);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("artwork", artwork)
                .add("synopsisHidden", synopsisHidden)
                .add("sharingPrevented", sharingPrevented)
                .toString();
    }

    public static class Builder {

        public ArtworkObfuscation artwork;

        /**
         * A Java boolean field defaults to false, so both flags read false until the parser or a
         * caller sets them.
         */
        public boolean synopsisHidden;

        public boolean sharingPrevented;

        public TitleObfuscation build() {
            return new TitleObfuscation(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<TitleObfuscation> {

        private final ArtworkObfuscation.Parser mArtworkObfuscationParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mArtworkObfuscationParser = new ArtworkObfuscation.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public TitleObfuscation parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace ends in finally, so it closes whether or not parsing throws.
            final Object metricsHandle = serviceTypes.beginTrace("TitleObfuscation:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(metricsHandle);
            }
        }

        @Override
        @Nonnull
        public TitleObfuscation parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Uses the same trace handling as the tree overload, under the Parse label.
            final Object metricsHandle = serviceTypes.beginTrace("TitleObfuscation:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(metricsHandle);
            }
        }

        @Nonnull
        private TitleObfuscation parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is an object before its fields are walked.
            JsonParsingUtils.throwIfNotObject(node, "TitleObfuscation");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "artwork":
                            // A JSON null artwork is kept as null and becomes an absent Optional.
                            builder.artwork = (fieldValue.isNull()) ? null : mArtworkObfuscationParser.parse(fieldValue);
                            break;
                        case "synopsisHidden":
                            // A primitive cannot hold null, so a JSON null becomes a
                            // JsonContractException, which the catch below logs. For example,
                            // {"synopsisHidden": null} logs one exception and builds with
                            // synopsisHidden still false, unless an earlier value was set.
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field synopsisHidden can't be null");
                            }
                            builder.synopsisHidden = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                            break;
                        case "sharingPrevented":
                            // The same null rejection as synopsisHidden applies to
                            // sharingPrevented.
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field sharingPrevented can't be null");
                            }
                            builder.sharingPrevented = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TitleObfuscation so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Both flags are primitives passed in boxed, so they reach these checks as Boolean
            // values, false when missing, and never as null.
            JsonParsingUtils.checkNotNull(builder.synopsisHidden, this, "synopsisHidden");
            JsonParsingUtils.checkNotNull(builder.sharingPrevented, this, "sharingPrevented");
            return builder.build();
        }

        @Nonnull
        private TitleObfuscation parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on this object's START_OBJECT token before the loop
            // starts.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                // The loop ends when JsonValidator reports the token is outside the object; tokens
                // other than field names are passed over.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Moves onto the value, so the null test and the field parsers both see the
                // value's first token.
                parser.nextToken();
                JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "artwork":
                            builder.artwork = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mArtworkObfuscationParser.parse(parser);
                            break;
                        case "synopsisHidden":
                            // The streaming path uses the same rule: a JSON null flag is rejected,
                            // then caught and logged below.
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field synopsisHidden can't be null");
                            }
                            // parsePrimitiveBoolean reads from the parser while it is positioned
                            // on the value token.
                            builder.synopsisHidden = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        case "sharingPrevented":
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field sharingPrevented can't be null");
                            }
                            builder.sharingPrevented = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        default:
                            // skipChildren steps over an unknown nested object or array and leaves
                            // a scalar value as it is.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TitleObfuscation so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Uses the same boxed flag checks as the tree path before building.
            JsonParsingUtils.checkNotNull(builder.synopsisHidden, this, "synopsisHidden");
            JsonParsingUtils.checkNotNull(builder.sharingPrevented, this, "sharingPrevented");
            return builder.build();
        }
    }

}
