/*
 * Holds the result of a refresh-playback-envelope call as two optional values, a playback
 * experience and an unavailable reason, and reads it from JSON. Parser has two entry points. One
 * streams over a Jackson JsonParser and the other walks an already built JsonNode tree. Each opens
 * a trace and hands off to a matching parseInternal. Both fill a Builder one field at a time, and
 * build() turns each null builder field into Optional.absent(). A field whose value throws
 * JsonContractException is reported and left unset, so the rest of the object is still read.
 */
package com.amazon.avtitleactionaggregationservice.model.playback.refreshenvelope;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avtitleactionaggregationservice.model.detailpage.playback.PlaybackExperience;
import com.amazon.avtitleactionaggregationservice.model.detailpage.playback.refreshenvelope.RefreshPlaybackEnvelopeUnavailableReason;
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
 * Immutable value. Both fields are Guava Optionals, so a response may carry either value, both or
 * neither, and the code rejects no combination.
 */
public class RefreshPlaybackEnvelopeResponse {
    public final Optional<PlaybackExperience> playbackExperience;
    public final Optional<RefreshPlaybackEnvelopeUnavailableReason>
            refreshPlaybackEnvelopeUnavailableReason;

    /**
     * Only Builder.build calls this. Optional.fromNullable maps a null builder field to
     * Optional.absent(), so the public fields are never null.
     */
    private RefreshPlaybackEnvelopeResponse(@Nonnull final Builder builder) {
        this.playbackExperience = Optional.fromNullable(builder.playbackExperience);
        this.refreshPlaybackEnvelopeUnavailableReason =
                Optional.fromNullable(builder.refreshPlaybackEnvelopeUnavailableReason);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RefreshPlaybackEnvelopeResponse)) {
            return false;
        }
        RefreshPlaybackEnvelopeResponse other = (RefreshPlaybackEnvelopeResponse) obj;
        // The Optionals compare by content, so absent equals absent and two present values are
        // compared with their own equals.
        return Objects.equal(this.playbackExperience, other.playbackExperience) &&
                Objects.equal(this.refreshPlaybackEnvelopeUnavailableReason,
                        other.refreshPlaybackEnvelopeUnavailableReason);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal responses get equal hash
        // codes.
        return Objects.hashCode(this.playbackExperience, this.refreshPlaybackEnvelopeUnavailableReason);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("playbackExperience", this.playbackExperience)
                .add("refreshPlaybackEnvelopeUnavailableReason",
                        this.refreshPlaybackEnvelopeUnavailableReason).toString();
    }

    public static class Parser
        extends JacksonJsonParserBase<RefreshPlaybackEnvelopeResponse>
    {
        /**
         * Created in the constructor because it needs the ObjectMapper. It is then reused for
         * every parse call.
         */
        private final PlaybackExperience.Parser mPlaybackExperienceParser;
        /**
         * Converts the JSON value of the unavailable-reason field to a constant of that enum.
         */
        private final EnumParser<RefreshPlaybackEnvelopeUnavailableReason>
                mRefreshPlaybackEnvelopeUnavailableReasonParser = EnumParser
                .newParser(RefreshPlaybackEnvelopeUnavailableReason.class);

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mPlaybackExperienceParser = new PlaybackExperience.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public RefreshPlaybackEnvelopeResponse parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // endTrace sits in the finally block, so the trace is closed even when parsing throws.
            Object traceHandle = stp.beginTrace("RefreshPlaybackEnvelopeResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public RefreshPlaybackEnvelopeResponse parse(@Nonnull final JsonNode topNode)
                throws IOException, JsonContractException
        {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object traceHandle = stp.beginTrace("RefreshPlaybackEnvelopeResponse:ParseTree");
            try {
                return parseInternal(topNode);
            } finally {
                stp.endTrace(traceHandle);
            }
        }

        @Nonnull
        private RefreshPlaybackEnvelopeResponse parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            RefreshPlaybackEnvelopeResponse.Builder builder = new RefreshPlaybackEnvelopeResponse.Builder();
            // Precondition: the parser must already be on the object's START_OBJECT token. The
            // loop below advances from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass handles one token inside the object. The loop stops once isInsideObject
            // reports that the token is no longer inside it.
            for (JsonToken innerToken = parser.nextToken(); JsonValidator.isInsideObject(innerToken); 
                 innerToken = parser.nextToken()) {
                // Only field-name tokens start work. The field parsers or skipChildren consume
                // each value, so the next nextToken lands on the following name.
                if (innerToken == JsonToken.FIELD_NAME) {
                    String innerFieldName = parser.getCurrentName();
                    // Steps from the name onto its value, so the chosen parser starts at the
                    // value's first token.
                    parser.nextToken();
                    JsonToken innerFieldToken = parser.getCurrentToken();

                    try {
                        PlaybackExperience playbackExperience;
                        RefreshPlaybackEnvelopeUnavailableReason refreshPlaybackEnvelopeUnavailableReason;
                        switch (innerFieldName) {
                        case "playbackExperience":
                            playbackExperience = null;
                            // An explicit JSON null is not handed to the child parser. The builder
                            // field stays null, and build turns it into Optional.absent(), the
                            // same result as an omitted field.
                            if (innerFieldToken != JsonToken.VALUE_NULL) {
                                playbackExperience = mPlaybackExperienceParser.parse(parser);
                            }

                            // A repeated name overwrites the earlier value. With two
                            // playbackExperience entries, the later one wins.
                            builder.playbackExperience = playbackExperience;
                            break;
                        case "refreshPlaybackEnvelopeUnavailableReason":
                            refreshPlaybackEnvelopeUnavailableReason = null;
                            if (innerFieldToken != JsonToken.VALUE_NULL) {
                                refreshPlaybackEnvelopeUnavailableReason = mRefreshPlaybackEnvelopeUnavailableReasonParser
                                        .parse(parser);
                            }
                            builder.refreshPlaybackEnvelopeUnavailableReason = refreshPlaybackEnvelopeUnavailableReason;
                            break;
                        // For a nested object or array, skipChildren consumes everything up to the
                        // matching end token. For a scalar value it does nothing, because that
                        // single token is already current.
                        default:
                            // Unknown field: skip its value
                            parser.skipChildren();
                        }
                    }
                    catch (JsonContractException e) {
                        // The failure is reported through ServiceTypesProxy and swallowed. The
                        // builder field keeps its earlier value, which is null unless an earlier
                        // duplicate set it, and the loop moves on.
                        ServiceTypesProxy
                                .getInstance()
                                .exception(
                                        e,
                                        innerFieldName
                                                + " failed to parse when parsing RefreshPlaybackEnvelopeResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }

        @Nonnull
        private RefreshPlaybackEnvelopeResponse parseInternal(@Nonnull final JsonNode topNode)
                throws IOException, JsonContractException
        {
            // Rejects a top node that is not an object before any field is read.
            JsonParsingUtils.throwIfNotObject(topNode, "RefreshPlaybackEnvelopeResponse");
            RefreshPlaybackEnvelopeResponse.Builder builder = new RefreshPlaybackEnvelopeResponse.Builder();
            // No token bookkeeping is needed here, because each field's value is already a
            // complete node fetched by name.
            for (Iterator<String> fieldNameIter = topNode.fieldNames(); fieldNameIter.hasNext(); ) {
                String fieldName = fieldNameIter.next();
                JsonNode fieldNode = topNode.get(fieldName);

                try {
                    PlaybackExperience playbackExperience;
                    RefreshPlaybackEnvelopeUnavailableReason refreshPlaybackEnvelopeUnavailableReason;
                    // This switch has no default branch. Names other than the two cases are
                    // ignored without error, and nothing needs skipping.
                    switch (fieldName) {
                    case "playbackExperience":
                        playbackExperience = null;
                        if (!fieldNode.isNull()) {
                            playbackExperience = mPlaybackExperienceParser.parse(fieldNode);
                        }

                        builder.playbackExperience = playbackExperience;
                        break;
                    case "refreshPlaybackEnvelopeUnavailableReason":
                        refreshPlaybackEnvelopeUnavailableReason = null;
                        if (!fieldNode.isNull()) {
                            refreshPlaybackEnvelopeUnavailableReason = mRefreshPlaybackEnvelopeUnavailableReasonParser.parse(fieldNode);
                        }

                        builder.refreshPlaybackEnvelopeUnavailableReason = refreshPlaybackEnvelopeUnavailableReason;
                        break;
                    }
                }
                catch (JsonContractException e) {
                    // The failure is swallowed the same way as in the streaming path, and the
                    // field stays unset.
                    ServiceTypesProxy
                            .getInstance()
                            .exception(
                                    e,
                                    fieldName
                                            + " failed to parse when parsing RefreshPlaybackEnvelopeResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    public static class Builder {
        public PlaybackExperience playbackExperience;
        public RefreshPlaybackEnvelopeUnavailableReason refreshPlaybackEnvelopeUnavailableReason;

        /**
         * Can be called more than once. Each call makes a new response from the builder's current
         * field values.
         */
        public RefreshPlaybackEnvelopeResponse build() {
            return new RefreshPlaybackEnvelopeResponse(this);
        }
    }
}
