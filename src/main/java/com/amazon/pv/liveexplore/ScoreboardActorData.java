/*
 * Turns a JSON object into an immutable value with four optional parts: actorImage, subtitle,
 * actorIndicatorIcon and actorDashes. A nested Parser reads either a Jackson tree node or a
 * streaming parser, and each entry point wraps a matching parseInternal in a ServiceTypesProxy
 * trace that finally ends. parseInternal fills a Builder key by key using the Image, String and
 * DashIndicator sub-parsers. No null checks run before build, so a missing, null or unparseable
 * field simply ends up absent.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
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
 * Optional.fromNullable turns each null builder field into Optional.absent, so an empty object {}
 * yields all four fields absent.
 */
public class ScoreboardActorData {
    public final Optional<Image> actorImage;
    public final Optional<String> subtitle;
    public final Optional<Image> actorIndicatorIcon;
    public final Optional<DashIndicator> actorDashes;

    private ScoreboardActorData(Builder builder) {
        this.actorImage = Optional.fromNullable(builder.actorImage);
        this.subtitle = Optional.fromNullable(builder.subtitle);
        this.actorIndicatorIcon = Optional.fromNullable(builder.actorIndicatorIcon);
        this.actorDashes = Optional.fromNullable(builder.actorDashes);
    }

    /**
     * Compares the Optional wrappers field by field: a field matches when it is absent on both
     * sides or present with equal contents. hashCode covers the same four fields.
     */
    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        if (!(that instanceof ScoreboardActorData)) {
            return false;
        }
        ScoreboardActorData o = ((ScoreboardActorData) that);
        return Objects.equal(this.actorImage, o.actorImage)
                && Objects.equal(this.subtitle, o.subtitle)
                && Objects.equal(this.actorIndicatorIcon, o.actorIndicatorIcon)
                && Objects.equal(this.actorDashes, o.actorDashes)
        ;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.actorImage, this.subtitle, this.actorIndicatorIcon, this.actorDashes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("actorImage", this.actorImage)
                .add("subtitle", this.subtitle)
                .add("actorIndicatorIcon", this.actorIndicatorIcon)
                .add("actorDashes", this.actorDashes)
                .toString();
    }

    /**
     * A field left null here becomes absent in the built value; build may be called with any or
     * all of them unset.
     */
    public static class Builder {
        public Image actorImage;
        public String subtitle;
        public Image actorIndicatorIcon;
        public DashIndicator actorDashes;

        public ScoreboardActorData build() {
            return new ScoreboardActorData(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ScoreboardActorData> {

        private final SimpleParsers.StringParser mStringParser;
        private final DashIndicator.Parser mDashIndicatorParser;
        /**
         * One Image parser serves both actorImage and actorIndicatorIcon, and all nested parsers
         * share this parser's ObjectMapper.
         */
        private final Image.Parser mImageParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mDashIndicatorParser = new DashIndicator.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageParser = new Image.Parser(objectMapper);
        }

        /**
         * The finally block ends the ParseTree trace even when parsing throws.
         */
        @Override
        @Nonnull
        public ScoreboardActorData parse(@Nonnull final JsonNode jsonNode) throws java.io.IOException, com.amazon.avod.util.json.JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("ScoreboardActorData:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public ScoreboardActorData parse(@Nonnull final com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException, com.fasterxml.jackson.core.JsonParseException, com.amazon.avod.util.json.JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("ScoreboardActorData:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        @Nonnull
        private ScoreboardActorData parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, com.amazon.avod.util.json.JsonContractException {
            // Only a JSON object is accepted; an array or a scalar is rejected before any key is
            // read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ScoreboardActorData");
            final ScoreboardActorData.Builder __builder__ = new ScoreboardActorData.Builder();
            // Keys other than the four known names reach the empty default branch and are ignored.
            final Iterator<String> _fieldNames = jsonNode.fieldNames();
            while (_fieldNames.hasNext()) {
                final String fieldName = _fieldNames.next();
                final JsonNode value = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                    case "actorImage": {
                        // A JSON null yields null here, which the constructor turns into an absent
                        // Optional.
                        __builder__.actorImage = value.isNull() ? null : this.mImageParser.parse(value);
                        break;
                    }
                    case "subtitle": {
                        __builder__.subtitle = value.isNull() ? null : this.mStringParser.parse(value);
                        break;
                    }
                    case "actorIndicatorIcon": {
                        __builder__.actorIndicatorIcon = value.isNull() ? null : this.mImageParser.parse(value);
                        break;
                    }
                    case "actorDashes": {
                        __builder__.actorDashes = value.isNull() ? null : this.mDashIndicatorParser.parse(value);
                        break;
                    }
                    default:
                    }
                } catch (JsonContractException e) {
                    // The failing field keeps its previous builder value, usually null, while the
                    // other fields still parse. A malformed actorDashes therefore gives an
                    // instance with actorDashes absent.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ScoreboardActorData so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }
            // There are no required-field checks, so build is reached for any object and cannot
            // fail on nulls.
            return __builder__.build();
        }

        @Nonnull
        private ScoreboardActorData parseInternal(@Nonnull final com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException, com.fasterxml.jackson.core.JsonParseException, com.amazon.avod.util.json.JsonContractException {
            final ScoreboardActorData.Builder __builder__ = new ScoreboardActorData.Builder();
            // The caller must already have moved the parser onto START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    jsonParser.nextToken();
                    // After this nextToken the parser rests on the value's first token, which is
                    // tested for VALUE_NULL and read by the sub-parsers.
                    final JsonToken value = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "actorImage": {
                            // If a key repeats in the stream, each occurrence is assigned in turn
                            // and the last one wins; a later null clears an earlier image.
                            __builder__.actorImage = value == JsonToken.VALUE_NULL ? null : this.mImageParser.parse(jsonParser);
                            break;
                        }
                        case "subtitle": {
                            __builder__.subtitle = value == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                            break;
                        }
                        case "actorIndicatorIcon": {
                            __builder__.actorIndicatorIcon = value == JsonToken.VALUE_NULL ? null : this.mImageParser.parse(jsonParser);
                            break;
                        }
                        case "actorDashes": {
                            __builder__.actorDashes = value == JsonToken.VALUE_NULL ? null : this.mDashIndicatorParser.parse(jsonParser);
                            break;
                        }
                        default:
                            // skipChildren moves past a nested object or array of an unknown
                            // field, so the loop's next nextToken reaches the following field
                            // name.
                            jsonParser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ScoreboardActorData so we may drop this from the response (if field was required). "
                                        + "Will try to continue parsing.");
                    }
                }
            }
            // The stream result always builds; any field never seen in the stream stays absent.
            return __builder__.build();
        }
    }
}
