/*
 * Models download metadata as three optional values: a VideoQuality, a VideoMaterialType and a
 * bookmark update time held as a Date. A nested Parser reads them from a JSON object given as a
 * Jackson tree node or a streaming JsonParser. Each path runs in its own named trace, matches
 * field names to an enum parser or the shared date parser, and fills a mutable Builder that
 * build() turns into Optionals. Unknown fields are ignored and explicit nulls become absent. A
 * field whose value breaks its contract is reported and left unset, so the rest of the object
 * still parses.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.download;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.VideoMaterialType;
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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * {@link DownloadMetadata} has the metadata for downloads
 */
public class DownloadMetadata {
    public final Optional<VideoQuality> videoQuality;
    public final Optional<VideoMaterialType> videoMaterialType;
    /**
     * Absent when the field was missing or null, or when the date parser rejected it.
     */
    public final Optional<Date> bookmarkUpdateTime;

    /**
     * Each null builder field becomes Optional.absent(): a builder with only videoQuality set
     * yields absent videoMaterialType and bookmarkUpdateTime.
     */
    private DownloadMetadata(final Builder builder) {
        this.videoQuality = Optional.fromNullable(builder.videoQuality);
        this.videoMaterialType = Optional.fromNullable(builder.videoMaterialType);
        this.bookmarkUpdateTime = Optional.fromNullable(builder.bookmarkUpdateTime);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DownloadMetadata)) {
            return false;
        }
        DownloadMetadata metadata = (DownloadMetadata) other;
        // Compares the three Optionals field by field; hashCode uses the same fields, so equal
        // instances hash alike.
        return Objects.equal(videoQuality, metadata.videoQuality)
                && Objects.equal(videoMaterialType, metadata.videoMaterialType)
                && Objects.equal(bookmarkUpdateTime, metadata.bookmarkUpdateTime);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(videoQuality, videoMaterialType, bookmarkUpdateTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("videoQuality", videoQuality)
                .add("videoMaterialType", videoMaterialType).add("bookmarkUpdateTime", bookmarkUpdateTime).toString();
    }

    public static class Parser extends JacksonJsonParserBase<DownloadMetadata> {
        /**
         * Unlike the child parsers in Download, these do not use the ObjectMapper: each Parser
         * makes its own enum parsers from the enum classes, and the date parser is a shared
         * INSTANCE.
         */
        private final EnumParser<VideoMaterialType> mVideoMaterialTypeParser = EnumParser.newParser(VideoMaterialType.class);
        private final SimpleParsers.DateParser mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
        private final EnumParser<VideoQuality> mVideoQualityParser = EnumParser.newParser(VideoQuality.class);

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public DownloadMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy myServiceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace is handed back in finally, so the trace always ends, even
            // when parseInternal throws.
            final Object token = myServiceTypesProxy.beginTrace("DownloadMetadata:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                myServiceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public DownloadMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy myServiceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = myServiceTypesProxy.beginTrace("DownloadMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                myServiceTypesProxy.endTrace(token);
            }
        }


        @Nonnull
        private DownloadMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is an object before iterating its field names.
            JsonParsingUtils.throwIfNotObject(node, "DownloadMetadata");
            Builder builder = new Builder();
            Iterator<String> nodeIter = node.fieldNames();
            while (nodeIter.hasNext()) {
                String fieldName = nodeIter.next();
                JsonNode value = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "videoQuality":
                            // A null value bypasses the enum parser and stores null, which becomes
                            // absent; a value the enum parser rejects with JsonContractException
                            // is caught below.
                            builder.videoQuality = value.isNull() ? null : mVideoQualityParser.parse(value);
                            break;
                        case "videoMaterialType":
                            builder.videoMaterialType = value.isNull() ? null : mVideoMaterialTypeParser.parse(value);
                            break;
                        case "bookmarkUpdateTime":
                            // The same date parser serves both parse paths, taking the tree node
                            // here and the streaming parser in the other path.
                            builder.bookmarkUpdateTime = value.isNull() ? null : mDateTimeParser.parse(value);
                            break;
                        default:
                            break;
                    }
                } catch(JsonContractException jce) {
                    // Logs the failed field name and keeps going. A tree node holds each field
                    // name once, so a field that fails here ends absent.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing DownloadMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private DownloadMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            DownloadMetadata.Builder builder = new DownloadMetadata.Builder();

            // The streaming parser must already sit on this object's START_OBJECT, because the
            // check runs before any token is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                JsonToken token = parser.nextToken();
                // The object is finished once the token is no longer reported as inside it.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Advances to the value token so that the null check and each sub-parser start on
                // the value itself.
                token = parser.nextToken();
                try {
                    switch(fieldName) {
                        case "videoQuality":
                            builder.videoQuality = token == JsonToken.VALUE_NULL ? null : mVideoQualityParser.parse(parser);
                            break;
                        case "videoMaterialType":
                            builder.videoMaterialType = token == JsonToken.VALUE_NULL ? null : mVideoMaterialTypeParser.parse(parser);
                            break;
                        case "bookmarkUpdateTime":
                            // A repeated bookmarkUpdateTime field is parsed again and the later
                            // value wins, and a later null clears the earlier one.
                            builder.bookmarkUpdateTime = token == JsonToken.VALUE_NULL ? null : mDateTimeParser.parse(parser);
                            break;
                        default:
                            // Skips the nested content of unrecognised fields so their inner names
                            // are not matched as metadata fields.
                            parser.skipChildren();
                            break;
                    }
                } catch(JsonContractException jce) {
                    // Contract failures in the streaming path are handled as in the tree path: the
                    // failure is reported and the loop reads the next token.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing DownloadMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    /**
     * A builder responsible for creating {@link DownloadMetadata} by declarative fashion.
     */
    public static class Builder {
        /**
         * The parsers fill these fields directly, and any field left null becomes absent in the
         * built DownloadMetadata.
         */
        public VideoQuality videoQuality;
        public VideoMaterialType videoMaterialType;
        public Date bookmarkUpdateTime;

        /**
         * Builds an immutable {@link DownloadMetadata}.
         *
         * @return an instance of {@link DownloadMetadata}
         */
        public DownloadMetadata build() {
            // Builds a new instance on each call from the current field values.
            return new DownloadMetadata(this);
        }
    }
}
