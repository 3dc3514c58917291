/*
 * Holds the aggregated title action data as up to seven independent optional sections and builds
 * it from a JSON object. A nested Parser hands each known field to a per-section sub-parser and
 * stores the result in a mutable Builder. `build()` then wraps every Builder field in an Optional,
 * so a missing key, a JSON null or a failed section all end up absent. There are two entry points:
 * one for an already-read JsonNode tree and one for a streaming JsonParser. Both trace their work
 * and keep going past a section that fails its contract.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avtitleactionaggregationservice.model.acquisitions.Acquisition;
import com.amazon.avtitleactionaggregationservice.model.availabilitychanges.AvailabilityChanges;
import com.amazon.avtitleactionaggregationservice.model.consumptions.Consumption;
import com.amazon.avtitleactionaggregationservice.model.detailpage.playback.PlaybackExperience;
import com.amazon.avtitleactionaggregationservice.model.download.Download;
import com.amazon.avtitleactionaggregationservice.model.metadata.TitleMetadata;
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

/**
 * Deserializes a title actions data JSON payload to a corresponding Java object.
 */
public class TitleActionsDataResponse {

    /**
     * A section is absent when its key was missing, its value was JSON null, or its sub-parser
     * threw a JsonContractException. Callers must check `isPresent()` before reading.
     */
    public final Optional<Download> download;
    public final Optional<TitleMetadata> titleMetadata;
    public final Optional<Consumption> consumption;
    public final Optional<Acquisition> acquisition;
    public final Optional<AvailabilityChanges> availabilityChanges;
    /**
     * Parsed from a JSON array, element by element, through a ListParser. An empty array gives a
     * present but empty list, which is different from absent.
     */
    public final Optional<ImmutableList<TitleActionAggregationException>> exceptions;
    public final Optional<PlaybackExperience> playbackExperience;

    /**
     * Reads the Builder's fields at call time. A Builder can be changed and built again, and each
     * call to `build()` gives a new instance with the values the Builder held then.
     */
    private TitleActionsDataResponse(final Builder builder) {
        this.download = Optional.fromNullable(builder.download);
        this.titleMetadata = Optional.fromNullable(builder.titleMetadata);
        this.consumption = Optional.fromNullable(builder.consumption);
        this.acquisition = Optional.fromNullable(builder.acquisition);
        this.availabilityChanges = Optional.fromNullable(builder.availabilityChanges);
        this.exceptions = Optional.fromNullable(builder.exceptions);
        this.playbackExperience = Optional.fromNullable(builder.playbackExperience);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TitleActionsDataResponse)) {
            return false;
        }
        final TitleActionsDataResponse that = (TitleActionsDataResponse) obj;
        // Guava's `Objects.equal` compares the Optionals by content. Two responses are equal when
        // each of the seven sections is absent in both or equal in both.
        return Objects.equal(this.download, that.download) && Objects.equal(this.titleMetadata, that.titleMetadata)
                && Objects.equal(this.consumption, that.consumption) && Objects.equal(this.acquisition, that.acquisition)
                && Objects.equal(this.availabilityChanges, that.availabilityChanges)
                && Objects.equal(this.exceptions, that.exceptions) && Objects.equal(this.playbackExperience, that.playbackExperience);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that `equals` compares, which keeps hashCode consistent
        // with equals.
        return Objects.hashCode(download, titleMetadata, consumption, acquisition, availabilityChanges, exceptions, playbackExperience);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("download", download)
                .add("titleMetadata", titleMetadata)
                .add("consumption", consumption)
                .add("acquisition", acquisition)
                .add("availabilityChanges", availabilityChanges)
                .add("exceptions", exceptions)
                .add("playbackExperience", playbackExperience)
                .toString();
    }

    /**
     * Its public fields are plain nulls until they are set. It does no validation, so any mix of
     * sections, including none, builds.
     */
    public static class Builder {

        public Download download;
        public TitleMetadata titleMetadata;
        public Consumption consumption;
        public Acquisition acquisition;
        public AvailabilityChanges availabilityChanges;
        public ImmutableList<TitleActionAggregationException> exceptions;
        public PlaybackExperience playbackExperience;

        public TitleActionsDataResponse build() {
            return new TitleActionsDataResponse(this);
        }

    }

    /**
     * Its only state is the final sub-parser references, one per section, all created from the
     * same ObjectMapper in the constructor.
     */
    public static class Parser extends JacksonJsonParserBase<TitleActionsDataResponse> {
        private final Download.Parser mDownloadParser;
        private final PlaybackExperience.Parser mPlaybackExperienceParser;
        private final TitleMetadata.Parser mTitleMetadataParser;
        private final Consumption.Parser mConsumptionParser;
        private final Acquisition.Parser mAcquisitionParser;
        private final ListParser<TitleActionAggregationException> mExceptionListParser;
        private final AvailabilityChanges.Parser mAvailabilityChangesParser;

        /**
         * Constructs a new {@link TitleActionsDataResponse.Parser}.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mDownloadParser = new Download.Parser(objectMapper);
            this.mPlaybackExperienceParser = new PlaybackExperience.Parser(objectMapper);
            this.mTitleMetadataParser = new TitleMetadata.Parser(objectMapper);
            this.mConsumptionParser = new Consumption.Parser(objectMapper);
            this.mAcquisitionParser = new Acquisition.Parser(objectMapper);
            // The exceptions field holds a JSON array, so the element parser is wrapped in a
            // ListParser that yields the ImmutableList stored in the Builder.
            this.mExceptionListParser = ListParser.newParser(new TitleActionAggregationException.Parser(objectMapper));
            this.mAvailabilityChangesParser = new AvailabilityChanges.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public TitleActionsDataResponse parse(@Nonnull final JsonNode nodeTree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace span is ended in `finally`, so it closes even when parsing throws. Its
            // label tells the tree path apart from the streaming path.
            final Object watch = proxy.beginTrace("TitleActionsDataResponse:ParseTree");
            try {
                return parseInternal(nodeTree);
            } finally {
                proxy.endTrace(watch);
            }
        }

        @Nonnull
        @Override
        public TitleActionsDataResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object watch = proxy.beginTrace("TitleActionsDataResponse:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(watch);
            }
        }

        @Nonnull
        private TitleActionsDataResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // This check runs outside the per-field try block, so whatever it throws for a
            // non-object node reaches the caller and aborts the whole parse.
            JsonParsingUtils.throwIfNotObject(node, "TitleActionsDataResponse");
            final Builder builder = new Builder();

            // Unknown field names fall to the default case and are ignored. Unlike the streaming
            // path, no skipping is needed because the tree is already fully read.
            for (final Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode jn = node.get(fieldName);
                // Only JsonContractException is caught per field. An IOException or any other
                // exception still escapes and ends the parse.
                try {
                    // A JSON null resets the field to null
                    switch (fieldName) {
                        case "download":
                            builder.download = jn.isNull() ? null : mDownloadParser.parse(jn);
                            break;
                        case "playbackExperience":
                            builder.playbackExperience = jn.isNull() ? null : mPlaybackExperienceParser.parse(jn);
                            break;
                        case "titleMetadata":
                            builder.titleMetadata = jn.isNull() ? null : mTitleMetadataParser.parse(jn);
                            break;
                        case "consumption":
                            builder.consumption = jn.isNull() ? null : mConsumptionParser.parse(jn);
                            break;
                        case "acquisition":
                            builder.acquisition = jn.isNull() ? null : mAcquisitionParser.parse(jn);
                            break;
                        case "availabilityChanges":
                            builder.availabilityChanges = jn.isNull() ? null : mAvailabilityChangesParser.parse(jn);
                            break;
                        case "exceptions":
                            builder.exceptions = jn.isNull() ? null : mExceptionListParser.parse(jn);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jsonContractException) {
                    // The failure is reported, and the field keeps the value it had, null on a
                    // fresh Builder. For example, with `{"download": 5, "consumption": {...}}`, if
                    // the download parser rejects 5, download is absent but consumption is still
                    // parsed.
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName +
                            " failed to parse when parsing TitleActionsDataResponse so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private TitleActionsDataResponse parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser positioned on the object's opening brace. Each
            // later `nextToken()` call moves forward from that point.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                final JsonToken token = jsonParser.nextToken();
                // Once `isInsideObject` reports the token no longer belongs to this object,
                // whatever has been collected so far is built and returned.
                if (!JsonValidator.isInsideObject(token)) {
                    return builder.build();
                }
                // Only field names start a field. Any other token at this level is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // The parser moves onto the value, so each sub-parser starts on the value's first
                // token, for example START_OBJECT for a section.
                jsonParser.nextToken();
                final JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    // A JSON null resets the field to null
                    switch (fieldName) {
                        case "download":
                            // VALUE_NULL is a single token, so nothing has to be skipped. The next
                            // `nextToken()` moves straight on to the following field.
                            builder.download = valueToken == JsonToken.VALUE_NULL ? null : mDownloadParser.parse(jsonParser);
                            break;
                        case "playbackExperience":
                            builder.playbackExperience = valueToken == JsonToken.VALUE_NULL ? null : mPlaybackExperienceParser.parse(jsonParser);
                            break;
                        case "titleMetadata":
                            builder.titleMetadata = valueToken == JsonToken.VALUE_NULL ? null : mTitleMetadataParser.parse(jsonParser);
                            break;
                        case "consumption":
                            builder.consumption = valueToken == JsonToken.VALUE_NULL ? null : mConsumptionParser.parse(jsonParser);
                            break;
                        case "acquisition":
                            builder.acquisition = valueToken == JsonToken.VALUE_NULL ? null : mAcquisitionParser.parse(jsonParser);
                            break;
                        case "availabilityChanges":
                            builder.availabilityChanges = valueToken == JsonToken.VALUE_NULL ? null : mAvailabilityChangesParser.parse(jsonParser);
                            break;
                        case "exceptions":
                            // The list parser consumes the whole array from the current token. The
                            // resulting ImmutableList replaces any earlier value.
                            builder.exceptions = valueToken == JsonToken.VALUE_NULL ? null : mExceptionListParser.parse(jsonParser);
                            break;
                        default:
                            // For an object or array value, `skipChildren()` moves to its matching
                            // end token, so the nested field names inside an unknown field are not
                            // read as top-level fields. On a scalar value it does nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException jsonContractException) {
                    // `skipChildren()` only skips when the parser is still on the value's opening
                    // token. On a scalar or any other token it has no effect, and the loop goes on
                    // from wherever the failed sub-parser stopped.
                    jsonParser.skipChildren();
                    // The same report as on the tree path is logged here. The field keeps its
                    // previous value and parsing goes on with the next token.
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName +
                            " failed to parse when parsing TitleActionsDataResponse so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }
        }
    }
}
