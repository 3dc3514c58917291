/*
 * Holds an offer's preorder flag and its optional offer type, quality and pass family, and builds
 * it from JSON. Tree and streaming parsers both walk the object's keys, fill a mutable Builder and
 * call build(). build() copies preorder as a plain boolean and wraps the three enum values in
 * Optionals. Enum values go through EnumParser instances held by the Parser, while preorder goes
 * through SimpleParsers and may not be null. A JsonContractException on any field is reported
 * through ServiceTypesProxy, and the remaining fields are still parsed.
 */
package com.amazon.atv.title.v1.fragment.acquisition.v1;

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
import javax.annotation.Nullable;

/**
 * Additional data about this offer
 */
public class Metadata {

    /**
     * Whether this offer is available for preorder or not.
     */
    public final boolean preorder;

    /**
     * The type of offer.
     */
    @Nonnull
    public final Optional<OfferType> offerType;

    /**
     * Quality of this offer
     */
    @Nonnull
    public final Optional<Quality> quality;

    /**
     * Represents the type of pass this title is used for
     */
    @Nonnull
    public final Optional<Family> family;

    /**
     * Use the {@link Metadata.Builder} to create instances of the {@link Metadata}
     */
    private Metadata(final Builder builder) {
    
        // preorder stays a primitive, so a missing key, an explicit null and a failed parse all
        // give false, which cannot be told apart from a real false.
        preorder = builder.preorder;
        offerType = Optional.fromNullable(builder.offerType);
        quality = Optional.fromNullable(builder.quality);
        family = Optional.fromNullable(builder.family);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
    
        if (!(object instanceof Metadata)) {
            return false;
        }
    
        final Metadata that = (Metadata) object;
    
        // Objects.equal boxes the two booleans here; the Optional fields compare by their
        // contents.
        return Objects.equal(this.preorder, that.preorder)
               && Objects.equal(this.offerType, that.offerType)
               && Objects.equal(this.quality, that.quality)
               && Objects.equal(this.family, that.family);
    }

    @Override
    public int hashCode() {
        // Boolean.valueOf boxes preorder for the varargs hashCode, which covers the same four
        // fields that equals compares.
        return Objects.hashCode(Boolean.valueOf(preorder), offerType, quality, family);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("preorder", preorder)
                .add("offerType", offerType)
                .add("quality", quality)
                .add("family", family)
                .toString();
    }

    /**
     * {@link Metadata} Builder for use when manually constructing a {@link Metadata}.
     */
    public static class Builder {
        @Nullable
        public OfferType offerType;
        @Nullable
        public Quality quality;
        @Nullable
        public Family family;
        /**
         * Defaults to false, which is what build() yields when preorder is never set.
         */
        public boolean preorder;

        /**
         * Each call copies the current Builder values into a new instance's final fields, so later
         * Builder changes do not affect it.
         */
        public Metadata build() {
            return new Metadata(this);
        }
    }

    /**
     * {@link Parser AcquisitionV1 Parser} for marshalling json to a {@link Metadata}
     */
    public static class Parser extends JacksonJsonParserBase<Metadata> {
        /**
         * The enum parsers are created once per Parser and reused; they need no ObjectMapper, so
         * the constructor only passes it to the base class.
         */
        private final EnumParser<OfferType> mOfferTypeParser = EnumParser.newParser(OfferType.class);
        private final EnumParser<Quality> mQualityParser = EnumParser.newParser(Quality.class);
        private final EnumParser<Family> mFamilyParser = EnumParser.newParser(Family.class);
    
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
    
        @Override
        @Nonnull
        public Metadata parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace sits in finally so the trace is closed even when parsing throws.
            final Object traceId = proxy.beginTrace("Metadata:ParseTree");
    
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(traceId);
            }
        }
    
        @Override
        @Nonnull
        public Metadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Uses a separate trace label from the tree variant, so streaming parses can be told
            // apart.
            final Object traceId = proxy.beginTrace("Metadata:Parse");
    
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        /**
         * Parse a tree model based {@link JsonNode} to build a {@link Metadata}
         */
        @Nonnull
        private Metadata parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Because fieldNames() on a non-object node yields nothing, a non-object root would
            // otherwise become a Metadata with preorder false and every Optional absent.
            JsonParsingUtils.throwIfNotObject(root, "Metadata");
    
            final Builder builder = new Builder();
            for (final Iterator<String> it = root.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = root.get(fieldName);

                // Failures are contained per field; for example, {"preorder": null, "quality":
                // ...} reports the preorder error, leaves preorder false and still parses quality.
                try {
                    switch (fieldName) {
                        case "preorder": {
                            // Unlike the enum fields, preorder does not accept null; the exception
                            // thrown here is caught below and logged rather than aborting the
                            // parse.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field preorder can't be null");
                            }
                            builder.preorder = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        }
                        case "offerType": {
                            // An explicit null maps to null without calling the enum parser,
                            // giving the same absent Optional as a missing key.
                            builder.offerType = fieldNode.isNull() ?
                                    null : mOfferTypeParser.parse(fieldNode);
                            break;
                        }
                        case "quality": {
                            builder.quality = fieldNode.isNull() ?
                                    null : mQualityParser.parse(fieldNode);
                            break;
                        }
                        case "family": {
                            builder.family = fieldNode.isNull() ?
                                    null : mFamilyParser.parse(fieldNode);
                            break;
                        }
                        // Unrecognised or differently cased keys are ignored.
                        default: break;
                    }
                }
                catch (final JsonContractException jce) {
                    // Only JsonContractException is caught; an IOException propagates and ends the
                    // whole parse.
                    ServiceTypesProxy.getInstance()
                            .exception(jce, fieldName + " failed to parse when parsing " + "Metadata" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
    
            return builder.build();
        }

        /**
         * Parse a streaming based {@link JsonParser} to build a {@link Metadata}
         */
        @Nonnull
        private Metadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the current token must be START_OBJECT; fields are then read until
            // isInsideObject rejects a token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken current = parser.nextToken(); JsonValidator.isInsideObject(current); current = parser.nextToken()) {
                if (current != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves onto the value, so the null checks and the nested parsers all see the
                // value's first token.
                current = parser.nextToken();

                try {
                    switch (fieldName) {
                        case "preorder": {
                            if (current == JsonToken.VALUE_NULL) {
                                // Throwing while the current token is VALUE_NULL leads to the
                                // catch block, where skipChildren does nothing on a scalar and the
                                // loop simply moves on to the next token.
                                throw new JsonContractException("primitive field preorder can't be null");
                            }
                            builder.preorder = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        }
                        case "offerType": {
                            builder.offerType = current == JsonToken.VALUE_NULL ?
                                    null : mOfferTypeParser.parse(parser);
                            break;
                        }
                        case "quality": {
                            builder.quality = current == JsonToken.VALUE_NULL ?
                                    null : mQualityParser.parse(parser);
                            break;
                        }
                        case "family": {
                            builder.family = current == JsonToken.VALUE_NULL ?
                                    null : mFamilyParser.parse(parser);
                            break;
                        }
                        default: {
                            // Skips a whole unknown object or array; a scalar value needs no
                            // skipping because it is already the current token.
                            parser.skipChildren();
                            break;
                        }
                    }
                }
                catch (final JsonContractException jce) {
                    // skipChildren only moves ahead when the current token opens an object or
                    // array, so a nested value left unconsumed by a failing field's parser is
                    // skipped whole before the loop continues.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance()
                            .exception(jce, fieldName + " failed to parse when parsing " + "Metadata" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Keys never seen leave preorder false and the enum Optionals absent.
            return builder.build();
        }
    }
}
