/*
 * Maps one JSON object describing a subtitle track onto an immutable value with ten optional
 * fields: one ContentType enum and nine strings. The nested Parser reads either a JsonNode tree or
 * a streaming JsonParser, and each path is wrapped in a ServiceTypesProxy trace that is closed in
 * a finally block. Both paths walk the object's keys, copy recognised values into a mutable
 * Builder, and finish with build(), which turns every null field into Optional.absent(). A
 * JsonContractException on any single key is reported and parsing continues with the next key, so
 * a partially valid object still produces a result.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.ContentType;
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
 * Immutable value; because the constructor is private and takes a Builder, Builder.build() is the
 * only way to create one.
 */
public class SubtitleUrl {
    /**
     * Wraps each of the ten builder fields with Optional.fromNullable, so a key missing from the
     * JSON or given as null becomes absent and never a null reference.
     */
    private SubtitleUrl(final Builder builder) {
        url = Optional.fromNullable(builder.url);
        displayName = Optional.fromNullable(builder.displayName);
        contentType = Optional.fromNullable(builder.contentType);
        format = Optional.fromNullable(builder.format);
        timedTextTrackId = Optional.fromNullable(builder.timedTextTrackId);
        subtype = Optional.fromNullable(builder.subtype);
        trackGroupId = Optional.fromNullable(builder.trackGroupId);
        languageCode = Optional.fromNullable(builder.languageCode);
        type = Optional.fromNullable(builder.type);
        index = Optional.fromNullable(builder.index);
    }

    /**
     * Equality covers all ten fields; for example, two objects that differ only in languageCode,
     * one present and one absent, are not equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SubtitleUrl)) {
            return false;
        }

        SubtitleUrl other = (SubtitleUrl) obj;
        return Objects.equal(url, other.url) &&
            Objects.equal(displayName, other.displayName) &&
            Objects.equal(contentType, other.contentType) &&
            Objects.equal(format, other.format) &&
            Objects.equal(timedTextTrackId, other.timedTextTrackId) &&
            Objects.equal(subtype, other.subtype) &&
            Objects.equal(trackGroupId, other.trackGroupId) &&
            Objects.equal(languageCode, other.languageCode) &&
            Objects.equal(type, other.type) &&
            Objects.equal(index, other.index);
    }

    /**
     * Hashes exactly the fields that equals compares; both lists must change together when a field
     * is added, or equal objects could hash differently.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            url,
            displayName,
            contentType,
            format,
            timedTextTrackId,
            subtype,
            trackGroupId,
            languageCode,
            type,
            index
        );
    }

    /**
     * Prints every field, absent ones included, which helps show whether a key was missing or came
     * as null when logging a parse result.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("url", url)
            .add("displayName", displayName)
            .add("contentType", contentType)
            .add("format", format)
            .add("timedTextTrackId", timedTextTrackId)
            .add("subtype", subtype)
            .add("trackGroupId", trackGroupId)
            .add("languageCode", languageCode)
            .add("type", type)
            .add("index", index)
            .toString();
    }


    public final Optional<String> url;

    public final Optional<String> displayName;

    /**
     * The only enum-typed field; the rest, index included, are kept as text by this class and not
     * converted to numbers.
     */
    public final Optional<ContentType> contentType;

    public final Optional<String> format;

    public final Optional<String> timedTextTrackId;

    public final Optional<String> subtype;

    public final Optional<String> trackGroupId;

    public final Optional<String> languageCode;

    public final Optional<String> type;

    public final Optional<String> index;

    /**
     * Builds its two child parsers once; the single string parser is shared by all nine string
     * keys, and each parse call uses its own fresh Builder.
     */
    public static class Parser extends JacksonJsonParserBase<SubtitleUrl> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // Parsers for sub types
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mContentTypeParser = EnumParser.newParser(ContentType.class);
        }

        @Nonnull
        @Override
        public SubtitleUrl parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy summary = ServiceTypesProxy.getInstance();
            final Object traceHandle = summary.beginTrace("SubtitleUrl:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                summary.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public SubtitleUrl parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy summary = ServiceTypesProxy.getInstance();
            final Object traceHandle = summary.beginTrace("SubtitleUrl:Parse");
            try {
                return parseInternal(parser);
            } finally {
                summary.endTrace(traceHandle);
            }
        }

        @Nonnull
        private SubtitleUrl parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "SubtitleUrl");

            final Builder objectBuilder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Reads each value by name from the tree; every named key has a value, so
                // fieldValue is a real node, and a JSON null shows up as a null node.
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "url":
                            // A JSON null is skipped and the builder keeps null, so {"url": null,
                            // "displayName": "x"} yields url absent and displayName present.
                            if (!fieldValue.isNull()) {
                                objectBuilder.url = mStringParser.parse(fieldValue);
                            }
                            break;
                        case "displayName":
                            if (!fieldValue.isNull()) {
                                objectBuilder.displayName = mStringParser.parse(fieldValue);
                            }
                            break;
                        case "contentType":
                            if (!fieldValue.isNull()) {
                                // The enum is parsed by EnumParser; a failure here is a
                                // JsonContractException that the catch below turns into a report,
                                // leaving contentType absent.
                                objectBuilder.contentType = mContentTypeParser.parse(fieldValue);
                            }
                            break;
                        case "format":
                            if (!fieldValue.isNull()) {
                                objectBuilder.format = mStringParser.parse(fieldValue);
                            }
                            break;
                        case "timedTextTrackId":
                            if (!fieldValue.isNull()) {
                                objectBuilder.timedTextTrackId = mStringParser.parse(fieldValue);
                            }
                            break;
                        case "subtype":
                            if (!fieldValue.isNull()) {
                                objectBuilder.subtype = mStringParser.parse(fieldValue);
                            }
                            break;
                        case "trackGroupId":
                            if (!fieldValue.isNull()) {
                                objectBuilder.trackGroupId = mStringParser.parse(fieldValue);
                            }
                            break;
                        case "languageCode":
                            if (!fieldValue.isNull()) {
                                objectBuilder.languageCode = mStringParser.parse(fieldValue);
                            }
                            break;
                        case "type":
                            if (!fieldValue.isNull()) {
                                objectBuilder.type = mStringParser.parse(fieldValue);
                            }
                            break;
                        case "index":
                            if (!fieldValue.isNull()) {
                                objectBuilder.index = mStringParser.parse(fieldValue);
                            }
                            break;
                        // Unknown keys are ignored in the tree path; the tree already holds their
                        // values, so nothing needs to be skipped.
                        default:
                            // no op
                    }
                } catch (JsonContractException e) {
                    // Only contract errors are tolerated per key; an IOException still ends the
                    // whole parse and reaches the caller.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SubtitleUrl so we may drop " +
                        "this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return objectBuilder.build();
        }

        @Nonnull
        private SubtitleUrl parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder objectBuilder = new Builder();

            // Fails fast unless the current token is START_OBJECT; a caller that has already
            // called nextToken past it will be rejected.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken subToken;
            // Advances one token per pass and stops when JsonValidator.isInsideObject says the
            // token has left this object.
            while (JsonValidator.isInsideObject(subToken = parser.nextToken())) {
                // Only field names start a key; other tokens met at this level are skipped.
                if (subToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Steps from the name onto its value, because the string and enum parsers read the
                // value the parser currently sits on.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "url":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.url = mStringParser.parse(parser);
                            } else {
                                // Sets null explicitly, so for a repeated key the last occurrence
                                // wins: {"format": "a", "format": null} builds with format absent.
                                objectBuilder.url = null;
                            }
                            break;
                        case "displayName":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.displayName = mStringParser.parse(parser);
                            } else {
                                objectBuilder.displayName = null;
                            }
                            break;
                        case "contentType":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.contentType = mContentTypeParser.parse(parser);
                            } else {
                                objectBuilder.contentType = null;
                            }
                            break;
                        case "format":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.format = mStringParser.parse(parser);
                            } else {
                                objectBuilder.format = null;
                            }
                            break;
                        case "timedTextTrackId":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.timedTextTrackId = mStringParser.parse(parser);
                            } else {
                                objectBuilder.timedTextTrackId = null;
                            }
                            break;
                        case "subtype":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.subtype = mStringParser.parse(parser);
                            } else {
                                objectBuilder.subtype = null;
                            }
                            break;
                        case "trackGroupId":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.trackGroupId = mStringParser.parse(parser);
                            } else {
                                objectBuilder.trackGroupId = null;
                            }
                            break;
                        case "languageCode":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.languageCode = mStringParser.parse(parser);
                            } else {
                                objectBuilder.languageCode = null;
                            }
                            break;
                        case "type":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.type = mStringParser.parse(parser);
                            } else {
                                objectBuilder.type = null;
                            }
                            break;
                        case "index":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.index = mStringParser.parse(parser);
                            } else {
                                objectBuilder.index = null;
                            }
                            break;
                        default:
                            // Moves past an unknown key's nested object or array to its closing
                            // token, keeping the loop at this object's depth; a scalar value needs
                            // no move.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // Reports and carries on; the failed key keeps its earlier builder value,
                    // which is null unless the key appeared before in the same object.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SubtitleUrl so we may drop " +
                        "this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return objectBuilder.build();
        }

        private final SimpleParsers.StringParser mStringParser;

        private final EnumParser<ContentType> mContentTypeParser;
    }

    /**
     * Public mutable fields where null means absent; each build() reads the current values, so
     * changing a field afterwards does not alter objects already built.
     */
    public static class Builder {
        public SubtitleUrl build() {
            return new SubtitleUrl(this);
        }


        public String url;

        public String displayName;

        public ContentType contentType;

        public String format;

        public String timedTextTrackId;

        public String subtype;

        public String trackGroupId;

        public String languageCode;

        public String type;

        public String index;
    }
}
