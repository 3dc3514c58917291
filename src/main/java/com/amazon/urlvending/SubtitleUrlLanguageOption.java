/*
 * Holds one subtitle option as ten optional string fields and builds it from JSON. Its Parser
 * reads either a Jackson tree node or a streaming JsonParser. Each public parse method wraps its
 * work in a ServiceTypesProxy trace and hands off to a matching parseInternal, which fills a fresh
 * Builder field by field and then calls build. The constructor wraps each builder value with
 * Optional.fromNullable, so a JSON null and a missing key both become Optional.absent(). A field
 * that fails the string parser is reported through ServiceTypesProxy and left unset, and the rest
 * of the object keeps parsing.
 */
package com.amazon.urlvending;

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

public class SubtitleUrlLanguageOption {
    public final Optional<String> languageCode;

    public final Optional<String> format;

    public final Optional<String> subtype;

    public final Optional<String> trackGroupId;

    public final Optional<String> displayName;

    public final Optional<String> timedTextTrackId;

    public final Optional<String> type;

    public final Optional<String> url;

    public final Optional<String> videoMaterialType;

    public final Optional<String> index;

    /**
     * Takes the builder's values at call time; later changes to the builder do not reach this
     * instance, because each field is an immutable String wrapped in a new Optional.
     */
    private SubtitleUrlLanguageOption(final Builder builder) {
        this.languageCode = Optional.fromNullable(builder.languageCode);
        this.format = Optional.fromNullable(builder.format);
        this.subtype = Optional.fromNullable(builder.subtype);
        this.trackGroupId = Optional.fromNullable(builder.trackGroupId);
        this.displayName = Optional.fromNullable(builder.displayName);
        this.timedTextTrackId = Optional.fromNullable(builder.timedTextTrackId);
        this.type = Optional.fromNullable(builder.type);
        this.url = Optional.fromNullable(builder.url);
        this.videoMaterialType = Optional.fromNullable(builder.videoMaterialType);
        this.index = Optional.fromNullable(builder.index);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SubtitleUrlLanguageOption)) {
            return false;
        }
        final SubtitleUrlLanguageOption target = (SubtitleUrlLanguageOption)o;
        // Compares all ten Optionals, and two absent values are equal, so an option parsed from
        // {"url":null} equals one parsed from {}.
        return Objects.equal(languageCode, target.languageCode) &&
            Objects.equal(format, target.format) &&
            Objects.equal(subtype, target.subtype) &&
            Objects.equal(trackGroupId, target.trackGroupId) &&
            Objects.equal(displayName, target.displayName) &&
            Objects.equal(timedTextTrackId, target.timedTextTrackId) &&
            Objects.equal(type, target.type) &&
            Objects.equal(url, target.url) &&
            Objects.equal(videoMaterialType, target.videoMaterialType) &&
            Objects.equal(index, target.index);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hashCode(languageCode, format, subtype, trackGroupId, displayName, timedTextTrackId, type, url, videoMaterialType, index);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("languageCode", languageCode)
            .add("format", format)
            .add("subtype", subtype)
            .add("trackGroupId", trackGroupId)
            .add("displayName", displayName)
            .add("timedTextTrackId", timedTextTrackId)
            .add("type", type)
            .add("url", url)
            .add("videoMaterialType", videoMaterialType)
            .add("index", index)
            .toString();
    }

    /**
     * Mutable holder whose public fields the parsers assign directly; any field left null becomes
     * absent in build. build may be called more than once, and each call makes a separate instance
     * from the current values.
     */
    public static class Builder {
        public String languageCode;

        public String format;

        public String subtype;

        public String trackGroupId;

        public String displayName;

        public String timedTextTrackId;

        public String type;

        public String url;

        public String videoMaterialType;

        public String index;

        public SubtitleUrlLanguageOption build() {
            return new SubtitleUrlLanguageOption(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SubtitleUrlLanguageOption> {
        /**
         * The shared StringParser instance, used for every one of the ten fields.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
           super(mapper);
        }

        @Override
        @Nonnull
        public SubtitleUrlLanguageOption parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesProxy.beginTrace("SubtitleUrlLanguageOption:ParseTree");
            // endTrace sits in finally, so the trace begun above is closed even when parseInternal
            // throws.
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public SubtitleUrlLanguageOption parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesProxy.beginTrace("SubtitleUrlLanguageOption:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        private SubtitleUrlLanguageOption parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A node that is not an object fails here before any field is read; this exception is
            // outside the per-field catch below and reaches the caller.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SubtitleUrlLanguageOption");
            final Builder builder = new Builder();
            // Walks the keys in the node's order; keys not named in the switch fall to default and
            // are ignored, and their nested values need no skipping because the tree is already
            // built.
            for (Iterator<String> iter = jsonNode.fieldNames(); iter.hasNext(); ) {
                final String fieldName = iter.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "languageCode":
                            // JSON null is checked first so it becomes null in the builder and
                            // never reaches the string parser; for example
                            // {"languageCode":"en","url":null} gives languageCode
                            // Optional.of("en") and url absent.
                            builder.languageCode = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "format":
                            builder.format = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "subtype":
                            builder.subtype = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "trackGroupId":
                            builder.trackGroupId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "displayName":
                            builder.displayName = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "timedTextTrackId":
                            builder.timedTextTrackId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "type":
                            builder.type = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "url":
                            builder.url = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "videoMaterialType":
                            builder.videoMaterialType = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "index":
                            builder.index = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only a JsonContractException from one field is caught here; that field keeps
                    // whatever the builder already held (null unless set earlier) and the loop
                    // moves on to the next key, while IOException still propagates.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing SubtitleUrlLanguageOption so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Any key that never appeared leaves its builder field null, so the result holds
            // absent for it.
            return builder.build();
        }

        @Nonnull
        private SubtitleUrlLanguageOption parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // The caller must already have moved the parser onto this object's START_OBJECT;
            // checkEqual below checks that current token.
            final Builder builder = new Builder();
            // Sanity check: verify that we got "Json Object":
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                // Each pass reads one token; the loop stops once isInsideObject rejects it,
                // leaving the parser on that token for the caller.
                JsonToken jsonToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }
                // Tokens that are not field names are passed over without action.
                if (jsonToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves from the field name onto its value, so the value parsers and
                    // skipChildren start at the value token rather than the name.
                    jsonParser.nextToken();
                    jsonToken = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "languageCode":
                                // The builder is assigned only after parse returns, so with
                                // duplicate keys the last value that parses wins;
                                // {"languageCode":"en","languageCode":"fr"} yields "fr".
                                builder.languageCode = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            case "format":
                                builder.format = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            case "subtype":
                                builder.subtype = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            case "trackGroupId":
                                builder.trackGroupId = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            case "displayName":
                                builder.displayName = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            case "timedTextTrackId":
                                builder.timedTextTrackId = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            case "type":
                                builder.type = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            case "url":
                                builder.url = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            case "videoMaterialType":
                                builder.videoMaterialType = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            case "index":
                                builder.index = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            default:
                                // Unknown fields must be skipped whole: for an object or array
                                // value, skipChildren moves to its matching end token so its inner
                                // FIELD_NAME tokens are not read as fields of this object; for a
                                // scalar it does nothing.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        // As in the tree path, the failing field is reported and left as it was,
                        // and the loop goes on to the next token.
                        final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                        serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing SubtitleUrlLanguageOption so we may drop this " +
                            "from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Fields never seen keep their null builder values and come out absent.
            return builder.build();
        }
    }
}
