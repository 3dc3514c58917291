/*
 * Reads a JSON object into a DetailPageFeatures made of four optional enum lists: client
 * capabilities, video qualities, form factors and offer flags. Its Parser accepts either a
 * JsonNode tree or a streaming JsonParser, times each call with a trace, and hands each recognised
 * key's value to a list parser that wraps an enum parser for that key's type. Parsed values go
 * into a Builder, and the private constructor turns its null fields into absent Optionals. A key
 * whose list fails to parse is reported and left out, and the keys after it are still read.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avtitleactionaggregationservice.model.VideoQuality;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

@SuppressWarnings("checkstyle:MissingJavadocMethod")
public class DetailPageFeatures {
    public final Optional<ImmutableList<ClientCapability>> clientCapabilities;
    /**
     * Deprecated but still read by both parse paths and still used in equals, hashCode and
     * toString, so inputs that differ only in this list do not compare equal.
     */
    @Deprecated
    public final Optional<ImmutableList<VideoQuality>> videoQualities;
    public final Optional<ImmutableList<FormFactor>> formFactor;
    public final Optional<ImmutableList<OfferFlag>> offerFlags;

    /**
     * A null builder list becomes Optional.absent(), while a parsed empty list stays present, so
     * [] and a missing key give unequal results.
     */
    private DetailPageFeatures(final Builder builder) {
        clientCapabilities = Optional.fromNullable(builder.clientCapabilities);
        videoQualities = Optional.fromNullable(builder.videoQualities);
        formFactor = Optional.fromNullable(builder.formFactor);
        offerFlags = Optional.fromNullable(builder.offerFlags);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DetailPageFeatures)) {
            return false;
        }

        final DetailPageFeatures features = (DetailPageFeatures) o;

        // Equality depends on the four Optionals alone, and hashCode uses the same four fields.
        return Objects.equal(this.clientCapabilities, features.clientCapabilities)
                && Objects.equal(this.videoQualities, features.videoQualities)
                && Objects.equal(this.formFactor, features.formFactor)
                && Objects.equal(this.offerFlags, features.offerFlags);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(clientCapabilities, videoQualities, formFactor, offerFlags);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("clientCapabilities", clientCapabilities)
                .add("videoQualities", videoQualities)
                .add("formFactor", formFactor)
                .add("offerFlags", offerFlags)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<DetailPageFeatures> {
        /**
         * These list parsers are built in field initialisers and take no mapper, so they exist
         * before the constructor body runs and every call on this Parser shares them.
         */
        private final ListParser<ClientCapability> mClientCapabilitiesListParser = ListParser.newParser(EnumParser.newParser(ClientCapability.class));
        private final ListParser<VideoQuality> mVideoQualityListParser = ListParser.newParser(EnumParser.newParser(VideoQuality.class));
        private final ListParser<FormFactor> mFormFactorListParser = ListParser.newParser(EnumParser.newParser(FormFactor.class));
        private final ListParser<OfferFlag> mOfferFlagsListParser = ListParser.newParser(EnumParser.newParser(OfferFlag.class));

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }


        @Nonnull
        @Override
        public DetailPageFeatures parse(@Nonnull JsonNode parser) throws IOException, JsonContractException {
            // Each parse overload ends its trace in finally, and the tree and stream paths use
            // different trace names, so they are timed separately.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object metricsToken = proxy.beginTrace("DetailPageFeatures:ParseTree");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(metricsToken);
            }
        }

        @Nonnull
        @Override
        public DetailPageFeatures parse(@Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object metricsToken = proxy.beginTrace("DetailPageFeatures:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(metricsToken);
            }
        }

        @Nonnull
        private DetailPageFeatures parseInternal(@Nonnull JsonNode parser) throws IOException, JsonContractException {
            // A node that is not an object throws here, outside the per-field catch, so the caller
            // sees the failure instead of an empty result.
            JsonParsingUtils.throwIfNotObject(parser, "DetailPageFeatures");
            final Builder builderObj = new Builder();

            Iterator<String> iterator = parser.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                JsonNode node = parser.get(fieldName);
                try {
                    // With no default case, unrecognised keys are left alone and never fail the
                    // parse.
                    switch (fieldName) {
                        case "clientCapabilities": {
                             // A JSON null skips the list parser, so {"formFactor": null} gives
                             // formFactor == Optional.absent() without calling
                             // mFormFactorListParser.
                             ImmutableList<ClientCapability> tempValue = node.isNull() ? null : mClientCapabilitiesListParser.parse(node);
                             builderObj.clientCapabilities = tempValue; break;
                        }
                        case "videoQualities": {
                             ImmutableList<VideoQuality> tempValue = node.isNull() ? null : mVideoQualityListParser.parse(node);
                             builderObj.videoQualities = tempValue; break;
                        }
                        case "formFactor": {
                             ImmutableList<FormFactor> tempValue = node.isNull() ? null : mFormFactorListParser.parse(node);
                             builderObj.formFactor = tempValue; break;
                        }
                        case "offerFlags": {
                             ImmutableList<OfferFlag> tempValue = node.isNull() ? null : mOfferFlagsListParser.parse(node);
                             builderObj.offerFlags = tempValue; break;
                        }
                    }
                } catch (JsonContractException jsonEx) {
                    // Logs the contract failure with the key name and moves on; the field stays
                    // null unless an earlier assignment set it, and an IOException is not caught.
                    ServiceTypesProxy.getInstance().exception(jsonEx, fieldName
                            + " failed to parse when parsing DetailPageFeatures so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builderObj.build();
        }

        @Nonnull
        private DetailPageFeatures parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final Builder builderObj = new Builder();

            // The stream must already sit on START_OBJECT, because the caller makes the first
            // advance, not this method.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken tokenType;
            // The loop runs while isInsideObject accepts the token just read; any token that is
            // not a FIELD_NAME is passed over.
            while (JsonValidator.isInsideObject(tokenType = parser.nextToken())) {
                if (tokenType != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();

                // Steps from the key onto its value, so the VALUE_NULL check sees the value's own
                // token.
                parser.nextToken();
                tokenType = parser.getCurrentToken();

                try {
                    // Known fields are consumed by their parser; unknown ones are skipped below
                    switch (fieldName) {
                        case "clientCapabilities": {
                             // Using continue bypasses the skipChildren below, so the list parser
                             // must consume the whole array and stop on its closing token; a key
                             // that appears twice keeps the later value.
                             ImmutableList<ClientCapability> tempValue = tokenType == JsonToken.VALUE_NULL ? null : mClientCapabilitiesListParser.parse(parser);
                             builderObj.clientCapabilities = tempValue; continue;
                        }
                        case "videoQualities": {
                             ImmutableList<VideoQuality> tempValue = tokenType == JsonToken.VALUE_NULL ? null : mVideoQualityListParser.parse(parser);
                             builderObj.videoQualities = tempValue; continue;
                        }
                        case "formFactor": {
                             ImmutableList<FormFactor> tempValue = tokenType == JsonToken.VALUE_NULL ? null : mFormFactorListParser.parse(parser);
                             builderObj.formFactor = tempValue; continue;
                        }
                        case "offerFlags": {
                              ImmutableList<OfferFlag> tempValue = tokenType == JsonToken.VALUE_NULL ? null : mOfferFlagsListParser.parse(parser);
                             builderObj.offerFlags = tempValue; continue;
                        }
                    }

                    // Only unknown keys get here: skipChildren passes over a nested array or
                    // object and leaves a scalar where it is, and the next nextToken steps past
                    // it.
                    parser.skipChildren();
                } catch (JsonContractException jsonEx) {
                    ServiceTypesProxy.getInstance().exception(jsonEx, fieldName
                            + " failed to parse when parsing DetailPageFeatures so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // Move past the rejected value so the next nextToken lands on a field name.
                    parser.skipChildren();
                }
            }
            return builderObj.build();
        }
    }

    /**
     * Public mutable fields let callers set the lists directly; each build() copies the current
     * references into a new DetailPageFeatures, so later edits to the builder do not reach objects
     * already built.
     */
    public static class Builder {
        public ImmutableList<ClientCapability> clientCapabilities;
        @Deprecated
        public ImmutableList<VideoQuality> videoQualities;
        public ImmutableList<FormFactor> formFactor;
        public ImmutableList<OfferFlag> offerFlags;

        public DetailPageFeatures build() {
            return new DetailPageFeatures(this);
        }
    }
}
