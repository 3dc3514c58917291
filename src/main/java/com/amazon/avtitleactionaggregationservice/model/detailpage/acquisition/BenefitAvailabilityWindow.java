/*
 * Turns a JSON object into an immutable window with an optional start date, end date and video
 * quality. Parser reads either a JsonNode tree or a streaming JsonParser, stores each recognized
 * field in a Builder, and build wraps each value in an Optional. Dates go through the shared date
 * parser and videoQuality goes through an enum parser for VideoQuality. A missing key, JSON null,
 * or a value its parser rejects with JsonContractException leaves that field absent while the
 * remaining fields still parse.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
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
 *   BenefitAvailabilityWindow.
 */
public class BenefitAvailabilityWindow {

    /**
     * <p>Date and time when the benefit availability window starts</p>
     */
    public final Optional<Date> windowStart;

    /**
     * <p>Date and time when the benefit availability window ends</p>
     */
    public final Optional<Date> windowEnd;

    /**
     * <p>video quality</p>
     */
    public final Optional<VideoQuality> videoQuality;

    public static class Parser extends JacksonJsonParserBase<BenefitAvailabilityWindow> {

        /**
         * One date parser serves both bounds, and it is the shared DateParser.INSTANCE, so every
         * Parser of this type uses the same object.
         */
        private final SimpleParsers.DateParser mDateTimeParser;
        private final EnumParser<VideoQuality> mVideoQualityParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
            // Built once here and reused for every videoQuality value this Parser reads.
            mVideoQualityParser = EnumParser.newParser(VideoQuality.class);
        }

        @Override
        @Nonnull
        public BenefitAvailabilityWindow parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // endTrace sits in finally, so the trace opened here is closed on success and on any
            // thrown exception alike.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceTicket = serviceTypesProxy.beginTrace("BenefitAvailabilityWindow:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(traceTicket);
            }
        }

        @Override
        @Nonnull
        public BenefitAvailabilityWindow parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceTicket = serviceTypesProxy.beginTrace("BenefitAvailabilityWindow:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceTicket);
            }
        }

        @Nonnull
        private BenefitAvailabilityWindow parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Checked ahead of the field loop and outside the per-field try, so a failure here is
            // not absorbed and ends the parse.
            JsonParsingUtils.throwIfNotObject(json, "BenefitAvailabilityWindow");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = json.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = json.get(fieldName);
                try {
                    switch (fieldName) {
                    case "windowStart":
                        {
                            // Worked case: for {"windowStart": null, "windowEnd": <a date value>}
                            // the start branch stores null without calling the date parser, giving
                            // an absent windowStart and, if the end parses, a present windowEnd.
                            final Date value = fieldValue.isNull() ?
                                null : mDateTimeParser.parse(fieldValue);
                            builder.windowStart = value;
                            break;
                        }
                    case "windowEnd":
                        {
                            // Start and end are parsed independently; nothing here compares them
                            // or requires both, so a window with only an end, or with an end
                            // before its start, is accepted as is.
                            final Date value = fieldValue.isNull() ?
                                null : mDateTimeParser.parse(fieldValue);
                            builder.windowEnd = value;
                            break;
                        }
                    case "videoQuality":
                        {
                            final VideoQuality value = fieldValue.isNull() ?
                                null : mVideoQualityParser.parse(fieldValue);
                            builder.videoQuality = value;
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // A JsonContractException from one field is reported and the loop moves to the
                    // next key, leaving that field at its earlier builder value; keys not listed
                    // in the switch are simply ignored.
                    ServiceTypesProxy.getInstance().exception(e, fieldName +
                            " failed to parse when parsing BenefitAvailabilityWindow so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private BenefitAvailabilityWindow parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must be on the object's START_OBJECT token when this is called; the loop
            // consumes tokens until isInsideObject returns false.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Advances from the field name to its value, so the null check and the child
                    // parser both start on the value.
                    parser.nextToken();
                    final JsonToken fieldValueToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "windowStart":
                            {
                                final Date value = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mDateTimeParser.parse(parser);
                                builder.windowStart = value;
                                break;
                            }
                        case "windowEnd":
                            {
                                final Date value = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mDateTimeParser.parse(parser);
                                builder.windowEnd = value;
                                break;
                            }
                        case "videoQuality":
                            {
                                // Later occurrences of a key overwrite earlier ones: a stream with
                                // videoQuality set to a quality string and then to null ends with
                                // videoQuality null, hence absent.
                                final VideoQuality value = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mVideoQualityParser.parse(parser);
                                builder.videoQuality = value;
                                break;
                            }
                        // skipChildren passes over an unknown object or array whole and leaves a
                        // scalar where it is, keeping the loop aligned on the next field name.
                        default:
                            {
                                // If present and unknown field, ignore its value.
                                parser.skipChildren();
                            }
                        }
                    } catch (final JsonContractException e) {
                        // Skips what remains of a failed object or array value if the parser is
                        // still on its opening token, so the next nextToken call continues with
                        // the following field.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName +
                                " failed to parse when parsing BenefitAvailabilityWindow so we may " +
                                "drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    /**
     * Each null builder field becomes Optional.absent; non-null values are wrapped as they are.
     */
    private BenefitAvailabilityWindow(@Nonnull final Builder builder) {
        this.windowStart = Optional.fromNullable(builder.windowStart);
        this.windowEnd = Optional.fromNullable(builder.windowEnd);
        this.videoQuality = Optional.fromNullable(builder.videoQuality);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BenefitAvailabilityWindow)) {
            return false;
        }

        final BenefitAvailabilityWindow o = (BenefitAvailabilityWindow) obj;
        // Date equality compares the millisecond instant, so two windows with the same instants,
        // equal qualities and matching absences are equal.
        return Objects.equal(this.windowStart, o.windowStart) &&
                Objects.equal(this.windowEnd, o.windowEnd) &&
                Objects.equal(this.videoQuality, o.videoQuality);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.windowStart, this.windowEnd, this.videoQuality);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("windowStart", this.windowStart)
                .add("windowEnd", this.windowEnd)
                .add("videoQuality", this.videoQuality).toString();
    }

    /**
     * The Date objects are wrapped without copying, so changing a Date held by the builder after
     * build also changes the built window's date.
     */
    public static class Builder {
        public Date windowStart;
        public Date windowEnd;
        public VideoQuality videoQuality;

        public BenefitAvailabilityWindow build() {
            return new BenefitAvailabilityWindow(this);
        }
    }
}
