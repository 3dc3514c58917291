/*
 * Parses the metadata of one TVOD offer (a price, a video quality and a family) into an immutable
 * value of three Optionals. Price is handed to Price.Parser, while video quality and family go to
 * EnumParser instances; all three are created once per Parser and reused. The tree and streaming
 * paths mirror each other: read each key, map JSON null to null, fill a Builder, and report any
 * JsonContractException for that field through ServiceTypesProxy before moving on. build then
 * wraps each field with Optional.fromNullable. Unknown keys are ignored, and each public parse
 * call is traced.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avtitleactionaggregationservice.model.VideoQuality;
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
 * Built only through Builder.build; each field is absent when its key was missing, held JSON null,
 * or failed to parse.
 */
public class TvodOfferMetadata {

    @Nonnull
    public final Optional<Price> price;

    @Nonnull
    public final Optional<VideoQuality> videoQuality;

    @Nonnull
    public final Optional<Family> family;

    /**
     * Copies the builder's references at build time, so later changes to the builder leave this
     * instance unchanged.
     */
    private TvodOfferMetadata(final Builder builder) {
        price = Optional.fromNullable(builder.price);
        videoQuality = Optional.fromNullable(builder.videoQuality);
        family = Optional.fromNullable(builder.family);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TvodOfferMetadata)) {
            return false;
        }
        final TvodOfferMetadata other = (TvodOfferMetadata) o;
        // Compares all three Optionals by contents; two instances with the same fields absent
        // compare equal.
        return Objects.equal(price, other.price)
                && Objects.equal(videoQuality, other.videoQuality)
                && Objects.equal(family, other.family);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, keeping hashCode consistent with it.
        return Objects.hashCode(price, videoQuality, family);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("price", price)
                .add("videoQuality", videoQuality)
                .add("family", family)
                .toString();
    }

    /**
     * Builder for {@link TvodOfferMetadata}.
     */
    public static class Builder {
        /**
         * Builder fields left null become absent; each build call returns a new instance from the
         * current values.
         */
        public Price price;
        public VideoQuality videoQuality;
        public Family family;

        public TvodOfferMetadata build() {
            return new TvodOfferMetadata(this);
        }
    }

    /**
     * Parser for {@link TvodOfferMetadata}.
     */
    public static class Parser extends JacksonJsonParserBase<TvodOfferMetadata> {
        // Available parsers
        private final Price.Parser mPriceParser;
        /**
         * Both enum parsers need no mapper and are built once in the constructor alongside the
         * price parser.
         */
        private final EnumParser<Family> mFamilyParser;
        private final EnumParser<VideoQuality> mVideoQualityParser;

        /**
         * Creates a new {@link com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition.TvodOfferMetadata.Parser}
         * instance.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mPriceParser = new Price.Parser(mapper);
            mFamilyParser = EnumParser.newParser(Family.class);
            mVideoQualityParser = EnumParser.newParser(VideoQuality.class);
        }

        @Nonnull
        @Override
        public TvodOfferMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace whether parseInternal returns or throws.
            final Object trace = proxy.beginTrace("TvodOfferMetadata:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public TvodOfferMetadata parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The caller must position the parser on this object's START_OBJECT token before
            // calling.
            final Object trace = proxy.beginTrace("TvodOfferMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private TvodOfferMetadata parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Outside the per-field try, so a non-object node reaches the caller rather than being
            // logged.
            JsonParsingUtils.throwIfNotObject(node, "TvodOfferMetadata");
            final Builder builder = new Builder();
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = node.get(fieldName);
                try {
                    // Keys are matched by name, so their order in the JSON does not matter.
                    switch (fieldName) {
                        case "price": {
                            // Example: {"price": null, "family": "X"} leaves price absent and
                            // sends only the family value to its enum parser.
                            builder.price = value.isNull() ? null : mPriceParser.parse(value);
                            break;
                        }
                        case "family": {
                            builder.family = value.isNull() ? null : mFamilyParser.parse(value);
                            break;
                        }
                        case "videoQuality": {
                            builder.videoQuality = value.isNull() ? null : mVideoQualityParser.parse(value);
                            break;
                        }
                        // Unknown keys are ignored; no skipping is needed on an already-built
                        // tree.
                        default: {
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing TvodOfferMetadata so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private TvodOfferMetadata parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the current token to be START_OBJECT before reading fields.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each branch must leave the parser on its value's last token, so the next nextToken
            // yields the next field name or ends the loop at the end of the object.
            for (JsonToken token = parser.nextToken();
                 JsonValidator.isInsideObject(token);
                 token = parser.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Moves from the field name to the value's first token, which is what the
                        // null checks below inspect.
                        parser.nextToken();
                        final JsonToken currentToken = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "price": {
                                    builder.price = currentToken == JsonToken.VALUE_NULL ? null : mPriceParser.parse(parser);
                                    break;
                                }
                                case "family": {
                                    builder.family = currentToken == JsonToken.VALUE_NULL ? null : mFamilyParser.parse(parser);
                                    break;
                                }
                                case "videoQuality": {
                                    builder.videoQuality = currentToken == JsonToken.VALUE_NULL ? null : mVideoQualityParser.parse(parser);
                                    break;
                                }
                                default: {
                                    // Skips an unknown nested object or array whole; a scalar
                                    // needs no skipping.
                                    parser.skipChildren();
                                    break;
                                }
                            }
                        } catch (final JsonContractException e) {
                            // skipChildren moves only when the current token opens an object or
                            // array; afterwards the failure is reported and the next field is
                            // read.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e, fieldName
                                    + " failed to parse when parsing TvodOfferMetadata so we may drop this from "
                                    + "the response (if field was required). Will try to continue parsing.");
                        }
                        // Tokens other than FIELD_NAME are ignored by the outer switch.
                        break;
                }
            }
            return builder.build();
        }
    }
}
