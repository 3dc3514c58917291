/*
 * Parses JSON into an immutable window holding an optional end date, an optional start date and an
 * optional VideoQuality. Each Optional is absent when its key is missing, null or fails to parse.
 * The nested Parser has a JsonNode tree path and a streaming JsonParser path, both feeding a
 * mutable Builder. Both date keys go through one shared date parser and videoQuality goes through
 * an enum parser. A JsonContractException on one key is reported through ServiceTypesProxy and
 * skipped, so one bad value still leaves the other two fields filled. The two dates are parsed
 * independently, and nothing here compares one with the other.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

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

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

/**
 * Availability window of a benefit, with optional start and end dates and video quality.
 */
public class BenefitAvailabilityWindow {
    /**
     * The window end date.
     */
    @Nonnull
    public final Optional<Date> windowEnd;

    /**
     * The min video quality that is available for the customers.
     */
    @Nonnull
    public final Optional<VideoQuality> videoQuality;

    /**
     * The window start date.
     */
    @Nonnull
    public final Optional<Date> windowStart;

    /**
     * Turns each builder field into an Optional, so a null reference becomes Optional.absent()
     * rather than a null field.
     */
    private BenefitAvailabilityWindow(@Nonnull final Builder builder) {
        windowEnd = Optional.fromNullable(builder.windowEnd);
        videoQuality = Optional.fromNullable(builder.videoQuality);
        windowStart = Optional.fromNullable(builder.windowStart);
    }

    /**
     * Equality covers all three Optionals, so two windows with the same dates but different video
     * qualities are not equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if(!(obj instanceof BenefitAvailabilityWindow)) {
            return false;
        }

        @Nonnull final BenefitAvailabilityWindow o = (BenefitAvailabilityWindow) obj;

        return Objects.equal(windowEnd, o.windowEnd) &&
               Objects.equal(videoQuality, o.videoQuality) &&
               Objects.equal(windowStart, o.windowStart);
    }

    /**
     * Uses the same three fields as equals, which keeps equal windows on equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(windowEnd, videoQuality, windowStart);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("windowEnd", windowEnd)
            .add("videoQuality", videoQuality)
            .add("windowStart", windowStart)
            .toString();
    }

    /**
     * Mutator for constructing immutable instances.
     */
    public static class Builder {
        /**
         * The window's Optional holds the same Date object that is assigned here, since
         * Optional.fromNullable wraps the reference without copying it.
         */
        public Date windowEnd;
        public VideoQuality videoQuality;
        public Date windowStart;

        /**
         * Each call returns a new window built from the fields as they stand at that moment.
         */
        public BenefitAvailabilityWindow build() {
            return new BenefitAvailabilityWindow(this);
        }
    }

    /**
     * Parser for {@link com.amazon.avtitleactionaggregationservice.model.acquisitions.BenefitAvailabilityWindow} instances.
     */
    public static class Parser extends JacksonJsonParserBase<BenefitAvailabilityWindow> {
        /**
         * One shared DateParser instance reads both windowEnd and windowStart, so both dates
         * follow the same parsing rules.
         */
        @Nonnull
        private final SimpleParsers.DateParser mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
        /**
         * Built once per Parser for the VideoQuality enum; any JsonContractException it raises on
         * a value is caught per field below.
         */
        @Nonnull
        private final EnumParser<VideoQuality> mVideoQualityParser = EnumParser.newParser(VideoQuality.class);

        /**
         * The ObjectMapper only goes to the base class, because both field parsers are set up in
         * their field initialisers and do not take it.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * The trace BenefitAvailabilityWindow:ParseTree is closed in finally, so it ends even when
         * parsing throws.
         */
        @Nonnull
        @Override
        public BenefitAvailabilityWindow parse(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("BenefitAvailabilityWindow:ParseTree");
            try {
                return parseInternal(input);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Streaming overload, traced under its own name so it is kept apart from the tree path.
         */
        @Nonnull
        @Override
        public BenefitAvailabilityWindow parse(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("BenefitAvailabilityWindow:Parse");
            try {
                return parseInternal(input);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private BenefitAvailabilityWindow parseInternal(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            // Called before the try, so anything it throws leaves the method instead of being
            // logged as a single field failure.
            JsonParsingUtils.throwIfNotObject(input, "BenefitAvailabilityWindow");
            final Builder builder = new Builder();

            // For {"windowStart":null,"other":5} both dates and the quality end up absent, because
            // the null start is stored as null and the unknown key has no case.
            for (final Iterator<String> it = input.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode field = input.get(fieldName);

                try {
                    switch (fieldName) {
                        case "windowEnd":
                            // A JSON null skips the date parser entirely and leaves the field
                            // absent.
                            builder.windowEnd = field.isNull() ? null : mDateTimeParser.parse(field);
                            break;
                        case "videoQuality":
                            builder.videoQuality = field.isNull() ? null : mVideoQualityParser.parse(field);
                            break;
                        case "windowStart":
                            builder.windowStart = field.isNull() ? null : mDateTimeParser.parse(field);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only this field is lost; the builder keeps its earlier values and the loop
                    // goes on to the remaining keys.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing BenefitAvailabilityWindow so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private BenefitAvailabilityWindow parseInternal(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already be on START_OBJECT, since the loop's first nextToken moves
            // to the first field name.
            JsonValidator.checkEqual(START_OBJECT, input.getCurrentToken(), input);

            // Keeps reading while JsonValidator.isInsideObject accepts the new token; tokens that
            // are not field names are passed over below.
            while(JsonValidator.isInsideObject(input.nextToken())) {
                if (input.getCurrentToken() != FIELD_NAME) {
                    continue;
                }

                final String fieldName = input.getCurrentName();
                // Steps from the field name onto its value, which is the token each field parser
                // starts reading from.
                input.nextToken();
                final JsonToken nextToken = input.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "windowEnd":
                            // If the key appears twice, the later value replaces the earlier one,
                            // and a later null clears it.
                            builder.windowEnd = nextToken == VALUE_NULL ? null : mDateTimeParser.parse(input);
                            break;
                        case "videoQuality":
                            builder.videoQuality = nextToken == VALUE_NULL ? null : mVideoQualityParser.parse(input);
                            break;
                        case "windowStart":
                            builder.windowStart = nextToken == VALUE_NULL ? null : mDateTimeParser.parse(input);
                            break;
                        default:
                            // Unknown keys may hold nested objects or arrays; skipChildren passes
                            // over them whole, so the loop next reaches the following field.
                            input.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Moves past the value if the parser is still on its opening token, so the
                    // next field is read from the right place.
                    input.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing BenefitAvailabilityWindow so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
