/*
 * Turns a JSON object into a DetailPageActionsResponse with up to five optional sections:
 * acquisition, playback and download actions, a list of exceptions, and title metadata. The nested
 * Parser takes either a parsed JsonNode tree or a streaming JsonParser and wraps each call in a
 * trace. It fills a Builder one field at a time, handing each known key to a sub-parser made once
 * in its constructor. A Builder field stays null when its key is missing, holds JSON null or fails
 * to parse, and it becomes an absent Optional when build() runs the private constructor. A field
 * that throws JsonContractException is reported and dropped, and the rest of the object is still
 * read.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avtitleactionaggregationservice.model.TitleActionAggregationException;
import com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition.AcquisitionActions;
import com.amazon.avtitleactionaggregationservice.model.detailpage.download.DownloadActions;
import com.amazon.avtitleactionaggregationservice.model.detailpage.metadata.TitleMetadata;
import com.amazon.avtitleactionaggregationservice.model.detailpage.playback.PlaybackActions;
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
public class DetailPageActionsResponse {
    /**
     * Each section is Optional.absent() when its builder field was null, so a present but empty
     * exceptions list is not equal to an absent one.
     */
    public final Optional<AcquisitionActions> acquisitionActions;
    public final Optional<PlaybackActions> playbackActions;
    public final Optional<DownloadActions> downloadActions;
    public final Optional<ImmutableList<TitleActionAggregationException>> exceptions;
    public final Optional<TitleMetadata> titleMetadata;

    /**
     * Wraps each builder field as it is at this moment, so reassigning a Builder field later does
     * not change a response already built, though the response holds the same object references.
     */
    private DetailPageActionsResponse(final Builder builder) {
        acquisitionActions = Optional.fromNullable(builder.acquisitionActions);
        playbackActions = Optional.fromNullable(builder.playbackActions);
        downloadActions = Optional.fromNullable(builder.downloadActions);
        exceptions = Optional.fromNullable(builder.exceptions);
        titleMetadata = Optional.fromNullable(builder.titleMetadata);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DetailPageActionsResponse)) {
            return false;
        }

        final DetailPageActionsResponse response = (DetailPageActionsResponse) o;

        // Compares the five Optional wrappers, so two responses are equal only when each section
        // is absent in both or present and equal in both; hashCode uses the same five fields to
        // stay consistent with this.
        return Objects.equal(this.acquisitionActions, response.acquisitionActions)
                && Objects.equal(this.playbackActions, response.playbackActions)
                && Objects.equal(this.downloadActions, response.downloadActions)
                && Objects.equal(this.exceptions, response.exceptions)
                && Objects.equal(this.titleMetadata, response.titleMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(acquisitionActions, playbackActions, downloadActions, exceptions, titleMetadata);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("acquisitionActions", acquisitionActions)
                .add("playbackActions", playbackActions)
                .add("downloadActions", downloadActions)
                .add("exceptions", exceptions)
                .add("titleMetadata", titleMetadata)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<DetailPageActionsResponse> {
        private final DownloadActions.Parser mDownloadActionsParser;
        private final ListParser<TitleActionAggregationException> mExceptionListParser;
        private final TitleMetadata.Parser mTitleMetadataParser;
        private final AcquisitionActions.Parser mAcquisitionActionsParser;
        private final PlaybackActions.Parser mPlaybackActionsParser;

        /**
         * Creates every sub-parser once from the same mapper, so a parse call builds no
         * sub-parsers of its own.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mDownloadActionsParser = new DownloadActions.Parser(mapper);
            mExceptionListParser = ListParser.newParser(new TitleActionAggregationException.Parser(mapper));
            mTitleMetadataParser = new TitleMetadata.Parser(mapper);
            mAcquisitionActionsParser = new AcquisitionActions.Parser(mapper);
            mPlaybackActionsParser = new PlaybackActions.Parser(mapper);
        }


        @Nonnull
        @Override
        public DetailPageActionsResponse parse(@Nonnull JsonNode parser) throws IOException, JsonContractException {
            // The token from beginTrace is closed in finally, so the trace ends even when parsing
            // throws IOException or JsonContractException.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object metricsToken = proxy.beginTrace("DetailPageActionsResponse:ParseTree");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(metricsToken);
            }
        }

        @Nonnull
        @Override
        public DetailPageActionsResponse parse(@Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            // Works like the tree overload but records under its own trace name, so tree and
            // stream parsing are timed apart.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object metricsToken = proxy.beginTrace("DetailPageActionsResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(metricsToken);
            }
        }

        @Nonnull
        private DetailPageActionsResponse parseInternal(@Nonnull JsonNode parser) throws IOException, JsonContractException {
            // Rejects a node that is not an object before any field is read; that failure is
            // outside the per-field catch, so it reaches the caller.
            JsonParsingUtils.throwIfNotObject(parser, "DetailPageActionsResponse");
            final Builder builderObj = new Builder();

            // Keys that match no case are ignored, so extra properties never fail the parse.
            Iterator<String> iterator = parser.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                JsonNode node = parser.get(fieldName);
                try {
                    switch (fieldName) {
                        case "acquisitionActions": {
                             // A JSON null is stored as null without calling the sub-parser; for
                             // example {"acquisitionActions": null} gives acquisitionActions ==
                             // Optional.absent().
                             AcquisitionActions tempValue = node.isNull() ? null : mAcquisitionActionsParser.parse(node);
                             builderObj.acquisitionActions = tempValue; break;
                        }
                        case "playbackActions": {
                             PlaybackActions tempValue = node.isNull() ? null : mPlaybackActionsParser.parse(node);
                             builderObj.playbackActions = tempValue; break;
                        }
                        case "downloadActions": {
                             DownloadActions tempValue = node.isNull() ? null : mDownloadActionsParser.parse(node);
                             builderObj.downloadActions = tempValue; break;
                        }
                        case "exceptions": {
                             ImmutableList<TitleActionAggregationException> tempValue = node.isNull() ? null : mExceptionListParser.parse(node);
                             builderObj.exceptions = tempValue; break;
                        }
                        case "titleMetadata": {
                             TitleMetadata tempValue = node.isNull() ? null : mTitleMetadataParser.parse(node);
                             builderObj.titleMetadata = tempValue; break;
                        }
                    }
                } catch (JsonContractException jsonEx) {
                    // Only JsonContractException is caught here; the builder field keeps whatever
                    // it held before (null unless set earlier), while an IOException still ends
                    // the whole parse.
                    ServiceTypesProxy.getInstance().exception(jsonEx, fieldName
                            + " failed to parse when parsing DetailPageActionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builderObj.build();
        }

        @Nonnull
        private DetailPageActionsResponse parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final Builder builderObj = new Builder();

            // The caller must already have placed the stream on this object's START_OBJECT token,
            // because this method reads the token without advancing to it first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken tokenType;
            // Each pass reads one token and runs only while isInsideObject accepts it; any token
            // other than FIELD_NAME is passed over.
            while (JsonValidator.isInsideObject(tokenType = parser.nextToken())) {
                if (tokenType != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();

                // Moves from the key onto its value, so both the VALUE_NULL check and the
                // sub-parser start on the value's first token.
                parser.nextToken();
                tokenType = parser.getCurrentToken();

                try {
                    // Known fields are consumed by their parser; unknown ones are skipped below
                    switch (fieldName) {
                        case "acquisitionActions": {
                             // Using continue skips the skipChildren call below, so each
                             // sub-parser must leave the stream on the last token of its own
                             // value, or the next pass would start inside that value; a key seen
                             // twice keeps the later value, even a null.
                             AcquisitionActions tempValue = tokenType == JsonToken.VALUE_NULL ? null : mAcquisitionActionsParser.parse(parser);
                             builderObj.acquisitionActions = tempValue; continue;
                        }
                        case "playbackActions": {
                             PlaybackActions tempValue = tokenType == JsonToken.VALUE_NULL ? null : mPlaybackActionsParser.parse(parser);
                             builderObj.playbackActions = tempValue; continue;
                        }
                        case "downloadActions": {
                             DownloadActions tempValue = tokenType == JsonToken.VALUE_NULL ? null : mDownloadActionsParser.parse(parser);
                             builderObj.downloadActions = tempValue; continue;
                        }
                        case "exceptions": {
                             ImmutableList<TitleActionAggregationException> tempValue = tokenType == JsonToken.VALUE_NULL ? null : mExceptionListParser.parse(parser);
                             builderObj.exceptions = tempValue; continue;
                        }
                        case "titleMetadata": {
                              TitleMetadata tempValue = tokenType == JsonToken.VALUE_NULL ? null : mTitleMetadataParser.parse(parser);
                             builderObj.titleMetadata = tempValue; continue;
                        }
                    }

                    // Reached only for unknown keys: skipChildren jumps over a nested object or
                    // array and does nothing on a scalar, so the next nextToken lands on the
                    // following key or the closing brace.
                    parser.skipChildren();
                } catch (JsonContractException jsonEx) {
                    // The failing field is dropped. A nested value the stream is still on is
                    // skipped so the loop resumes at the following field.
                    ServiceTypesProxy.getInstance().exception(jsonEx, fieldName
                            + " failed to parse when parsing DetailPageActionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    parser.skipChildren();
                }
            }
            return builderObj.build();
        }
    }

    /**
     * Mutable holder filled by the parser or by callers; build() may be called more than once, and
     * each call makes a new response from the field values at that moment.
     */
    public static class Builder {
        public AcquisitionActions acquisitionActions;
        public PlaybackActions playbackActions;
        public DownloadActions downloadActions;
        public ImmutableList<TitleActionAggregationException> exceptions;
        public TitleMetadata titleMetadata;

        public DetailPageActionsResponse build() {
            return new DetailPageActionsResponse(this);
        }
    }
}
