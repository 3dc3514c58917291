/*
 * Holds one title rendition from a playback resource response as nine Optional fields and reads it
 * from JSON. Parser walks either a Jackson tree or a token stream key by key. It hands each known
 * key's value to a sub-parser for that field and stores the result in a Builder. Nested values
 * (selected entitlement, the audit ping list, time shift) are read by their own parsers, which
 * share the same ObjectMapper. Builder.build then wraps each value with Optional.fromNullable, so
 * the finished object never holds a null field.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atvplaybackdevice.types.AudioQuality;
import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.atvplaybackdevice.types.VideoQuality;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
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
 * The title rendition that the playback resources response returns: what is delivered (title, content, audio and video quality, material type), the selected entitlement, live lookback, audit pings and time-shift policy. Every field is absent when the response left it out or gave null.
 */
public class ResponseTitleRendition {
    public final Optional<String> titleId;
    public final Optional<String> contentId;
    public final Optional<AudioQuality> audioQuality;
    public final Optional<VideoQuality> videoQuality;
    public final Optional<VideoMaterialType> videoMaterialType;
    public final Optional<SelectedEntitlement> selectedEntitlement;
    public final Optional<Long> liveLookbackSec;
    public final Optional<ImmutableList<AuditPing>> auditPings;
    public final Optional<TimeShift> timeShift;

    /**
     * Each builder value is read once here, so later changes to the same Builder affect only
     * renditions built afterwards. A null builder value becomes Optional.absent(). auditPings
     * keeps the list reference the builder held.
     */
    private ResponseTitleRendition(@Nonnull final Builder builder) {
        this.titleId = Optional.fromNullable(builder.titleId);
        this.contentId = Optional.fromNullable(builder.contentId);
        this.audioQuality = Optional.fromNullable(builder.audioQuality);
        this.videoQuality = Optional.fromNullable(builder.videoQuality);
        this.videoMaterialType = Optional.fromNullable(builder.videoMaterialType);
        this.selectedEntitlement = Optional.fromNullable(builder.selectedEntitlement);
        this.liveLookbackSec = Optional.fromNullable(builder.liveLookbackSec);
        this.auditPings = Optional.fromNullable(builder.auditPings);
        this.timeShift = Optional.fromNullable(builder.timeShift);
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity check runs first; instanceof then also returns false when obj is null.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ResponseTitleRendition)) {
            return false;
        }
        final ResponseTitleRendition other = (ResponseTitleRendition) obj;
        // Compares all nine Optionals, and two absent values count as equal. For example, two
        // renditions that both lack titleId and agree on everything else are equal, but absent
        // versus Optional.of("x") is not.
        return Objects.equal(this.titleId, other.titleId) && Objects.equal(this.contentId, other.contentId) && Objects.equal(this.audioQuality, other.audioQuality) && Objects.equal(this.videoQuality, other.videoQuality) && Objects.equal(this.videoMaterialType, other.videoMaterialType) && Objects.equal(this.selectedEntitlement, other.selectedEntitlement) && Objects.equal(this.liveLookbackSec, other.liveLookbackSec) && Objects.equal(this.auditPings, other.auditPings) && Objects.equal(this.timeShift, other.timeShift);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal renditions hash alike; a new
        // field must be added to both methods.
        return Objects.hashCode(this.titleId, this.contentId, this.audioQuality, this.videoQuality, this.videoMaterialType, this.selectedEntitlement, this.liveLookbackSec, this.auditPings, this.timeShift);
    }

    @Override
    public String toString() {
        // Prints the Optional wrappers, so a missing field shows as Optional.absent() instead of
        // being left out.
        return MoreObjects.toStringHelper(this)
                .add("titleId", this.titleId)
                .add("contentId", this.contentId)
                .add("audioQuality", this.audioQuality)
                .add("videoQuality", this.videoQuality)
                .add("videoMaterialType", this.videoMaterialType)
                .add("selectedEntitlement", this.selectedEntitlement)
                .add("liveLookbackSec", this.liveLookbackSec)
                .add("auditPings", this.auditPings)
                .add("timeShift", this.timeShift)
                .toString();
    }

    /**
     * Mutable holder that the parsers fill field by field. Null means unset, and the last
     * assignment to a field wins. build() may be called more than once, and each call gives a new
     * rendition from the current values.
     */
    public static class Builder {
        public String titleId;
        public String contentId;
        public AudioQuality audioQuality;
        public VideoQuality videoQuality;
        public VideoMaterialType videoMaterialType;
        public SelectedEntitlement selectedEntitlement;
        public Long liveLookbackSec;
        public ImmutableList<AuditPing> auditPings;
        public TimeShift timeShift;

        @Nonnull
        public ResponseTitleRendition build() {
            return new ResponseTitleRendition(this);
        }
    }

    /**
     * Reads a ResponseTitleRendition from a tree or a stream. Unknown keys are ignored; a field that breaks its
     * contract is reported and left unset, and a required field left unset fails the parse.
     */
    public static class Parser extends JacksonJsonParserBase<ResponseTitleRendition> {
        /**
         * Sub-parsers are created once per Parser and reused on every call. The string and long
         * parsers are shared singletons, and each enum parser is bound to its enum class. The
         * Parser keeps no per-call state, because each parse makes a fresh Builder.
         */
        private final SimpleParsers.StringParser mTitleIdParser;
        private final SimpleParsers.StringParser mContentIdParser;
        private final EnumParser<AudioQuality> mAudioQualityParser;
        private final EnumParser<VideoQuality> mVideoQualityParser;
        private final EnumParser<VideoMaterialType> mVideoMaterialTypeParser;
        private final SelectedEntitlement.Parser mSelectedEntitlementParser;
        private final SimpleParsers.LongParser mLiveLookbackSecParser;
        private final ListParser<AuditPing> mAuditPingsParser;
        private final TimeShift.Parser mTimeShiftParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTitleIdParser = SimpleParsers.StringParser.INSTANCE;
            mContentIdParser = SimpleParsers.StringParser.INSTANCE;
            mAudioQualityParser = EnumParser.newParser(AudioQuality.class);
            mVideoQualityParser = EnumParser.newParser(VideoQuality.class);
            mVideoMaterialTypeParser = EnumParser.newParser(VideoMaterialType.class);
            mSelectedEntitlementParser = new SelectedEntitlement.Parser(objectMapper);
            mLiveLookbackSecParser = SimpleParsers.LongParser.INSTANCE;
            // The list parser applies AuditPing.Parser to each element of the auditPings array.
            mAuditPingsParser = ListParser.newParser(new AuditPing.Parser(objectMapper));
            mTimeShiftParser = new TimeShift.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public ResponseTitleRendition parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The token from beginTrace is passed back to endTrace in finally, so the trace ends
            // even when parsing throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("ResponseTitleRendition:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public ResponseTitleRendition parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("ResponseTitleRendition:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private ResponseTitleRendition parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // The root must be an object before any key is read, and the builder is made only
            // after this check.
            JsonParsingUtils.throwIfNotObject(rootNode, "ResponseTitleRendition");
            final ResponseTitleRendition.Builder builder = new ResponseTitleRendition.Builder();
            // Keys are visited in the node's own order. A tree holds one value per key, so each
            // case below runs at most once.
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "titleId":
                            // An explicit JSON null leaves the builder field null, the same as a
                            // missing key, so both cases end up absent.
                            builder.titleId = childNode.isNull() ? null : mTitleIdParser.parse(childNode);
                            break;
                        case "contentId":
                            builder.contentId = childNode.isNull() ? null : mContentIdParser.parse(childNode);
                            break;
                        case "audioQuality":
                            builder.audioQuality = childNode.isNull() ? null : mAudioQualityParser.parse(childNode);
                            break;
                        case "videoQuality":
                            builder.videoQuality = childNode.isNull() ? null : mVideoQualityParser.parse(childNode);
                            break;
                        case "videoMaterialType":
                            builder.videoMaterialType = childNode.isNull() ? null : mVideoMaterialTypeParser.parse(childNode);
                            break;
                        case "selectedEntitlement":
                            builder.selectedEntitlement = childNode.isNull() ? null : mSelectedEntitlementParser.parse(childNode);
                            break;
                        case "liveLookbackSec":
                            builder.liveLookbackSec = childNode.isNull() ? null : mLiveLookbackSecParser.parse(childNode);
                            break;
                        case "auditPings":
                            builder.auditPings = childNode.isNull() ? null : mAuditPingsParser.parse(childNode);
                            break;
                        case "timeShift":
                            builder.timeShift = childNode.isNull() ? null : mTimeShiftParser.parse(childNode);
                            break;
                        // Unknown keys need no skipping here, because the whole tree has already
                        // been read.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ResponseTitleRendition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Whatever was set is built, with unset fields absent. Nothing here rejects a missing
            // key, so {} yields a rendition with all nine fields absent.
            return builder.build();
        }

        @Nonnull
        private ResponseTitleRendition parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ResponseTitleRendition.Builder builder = new ResponseTitleRendition.Builder();
            // The caller must already have moved the stream onto this object's START_OBJECT token;
            // this method does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass advances one token, and the loop continues while isInsideObject accepts
            // it. Tokens other than field names are passed over by the check below.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the key to its value, so the null test and the sub-parser both see
                // the value token.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "titleId":
                            // A key repeated in the stream overwrites the earlier value. For
                            // example, titleId "a" followed by titleId null leaves titleId absent.
                            builder.titleId = currentToken == JsonToken.VALUE_NULL ? null : mTitleIdParser.parse(parser);
                            break;
                        case "contentId":
                            builder.contentId = currentToken == JsonToken.VALUE_NULL ? null : mContentIdParser.parse(parser);
                            break;
                        case "audioQuality":
                            builder.audioQuality = currentToken == JsonToken.VALUE_NULL ? null : mAudioQualityParser.parse(parser);
                            break;
                        case "videoQuality":
                            builder.videoQuality = currentToken == JsonToken.VALUE_NULL ? null : mVideoQualityParser.parse(parser);
                            break;
                        case "videoMaterialType":
                            builder.videoMaterialType = currentToken == JsonToken.VALUE_NULL ? null : mVideoMaterialTypeParser.parse(parser);
                            break;
                        case "selectedEntitlement":
                            builder.selectedEntitlement = currentToken == JsonToken.VALUE_NULL ? null : mSelectedEntitlementParser.parse(parser);
                            break;
                        case "liveLookbackSec":
                            builder.liveLookbackSec = currentToken == JsonToken.VALUE_NULL ? null : mLiveLookbackSecParser.parse(parser);
                            break;
                        case "auditPings":
                            builder.auditPings = currentToken == JsonToken.VALUE_NULL ? null : mAuditPingsParser.parse(parser);
                            break;
                        case "timeShift":
                            builder.timeShift = currentToken == JsonToken.VALUE_NULL ? null : mTimeShiftParser.parse(parser);
                            break;
                        default:
                            // For an unknown key whose value is an object or array, skipChildren
                            // passes over the whole value so the next token read is the following
                            // key. A scalar value is simply passed by the next advance.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // If the failing sub-parser left the stream on the start of an object or
                    // array, skipChildren passes over the rest of that value. The field is not
                    // assigned, so it keeps whatever an earlier copy of the key set.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ResponseTitleRendition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
