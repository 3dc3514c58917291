/*
 * Holds an optional start time, end time and time zone for a schedule and reads them from JSON.
 * Parser fills the public Builder fields one key at a time, either from a Jackson tree node or
 * from a streaming JsonParser, and Builder.build then wraps each field with Optional.fromNullable.
 * As a result, a key that is missing, explicitly null or fails with a JsonContractException ends
 * as an absent Optional. That exception is reported through ServiceTypesProxy and parsing goes on,
 * while an IOException aborts the parse. Keys other than timezone, endTime and startTime are
 * ignored.
 */
package com.amazon.atv.schedule;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Time schedule
 */
public class ScheduleTime {


    /**
     * Timestamp the schedule ends.
     */
    @Nonnull
    public final Optional<Date> endTime;

    /**
     * Timezone corresponding to the schedule.
     */
    @Nonnull
    public final Optional<TimeZone> timezone;

    /**
     * Timestamp the schedule starts.
     */
    @Nonnull
    public final Optional<Date> startTime;


    /* Private constructor used by the builder. */
    private ScheduleTime(@Nonnull final Builder builder) {
        // Optional.fromNullable maps a null builder field to Optional.absent(), so the public
        // fields are never null even when nothing was parsed.
        timezone = Optional.fromNullable(builder.timezone);
        endTime = Optional.fromNullable(builder.endTime);
        startTime = Optional.fromNullable(builder.startTime);
    }



    /**
     * Two instances are equal when all three Optionals are equal: two absent values match, present
     * Dates compare with Date.equals, and an absent value never equals a present one.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ScheduleTime)) {
            return false;
        }

        final ScheduleTime that = (ScheduleTime) other;

        return Objects.equal(this.timezone, that.timezone) &&
               Objects.equal(this.endTime, that.endTime) &&
               Objects.equal(this.startTime, that.startTime);
    }



    @Override
    public int hashCode() {
        return Objects.hashCode(timezone, endTime, startTime);
    }



    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timezone", timezone)
                .add("endTime", endTime)
                .add("startTime", startTime)
                .toString();
    }

    /**
     * JSON parser for ScheduleTime instances.
    */
    public static class Parser extends JacksonJsonParserBase<ScheduleTime> {



        private final EnumParser<TimeZone> mTimeZoneParser = EnumParser.newParser(TimeZone.class);

        /**
         * One shared date parser serves both endTime and startTime, so the two fields accept the
         * same format.
         */
        private final SimpleParsers.DateParser mTimestampParser = SimpleParsers.DateParser.INSTANCE;


        public Parser (@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }



        /**
         * The trace is ended in finally, so it is closed even when parseInternal throws; the tree
         * and streaming overloads record different trace names.
         */
        @Override
        @Nonnull
        public ScheduleTime parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy sp = ServiceTypesProxy.getInstance();
            final Object trace = sp.beginTrace("ScheduleTime:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                sp.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public ScheduleTime parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy sp = ServiceTypesProxy.getInstance();
            final Object trace = sp.beginTrace("ScheduleTime:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                sp.endTrace(trace);
            }
        }



        @Nonnull
        private ScheduleTime parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A node that is not an object fails this call as a whole, before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "ScheduleTime");
            final ScheduleTime.Builder resultBuilder = new ScheduleTime.Builder();

            // A key absent from the JSON leaves its builder field null. A tree object keeps one
            // value per key, so a name repeated in the source text is seen only once here.
            for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "timezone":
                            // An explicit JSON null stores null, which build turns into the same
                            // absent Optional as a missing key.
                            resultBuilder.timezone =
                                  !fieldValue.isNull() ? mTimeZoneParser.parse(fieldValue) : null;
                            break;
                        case "endTime":
                            resultBuilder.endTime =
                                  !fieldValue.isNull() ? mTimestampParser.parse(fieldValue) : null;
                            break;
                        case "startTime":
                            resultBuilder.startTime =
                                  !fieldValue.isNull() ? mTimestampParser.parse(fieldValue) : null;
                            break;
                        default:
                    }
                } catch (JsonContractException jc) {
                    // The failing field keeps whatever it held before, normally null, and the loop
                    // continues with the next key instead of failing the whole object.
                    ServiceTypesProxy.getInstance().exception(jc,
                            fieldName + " failed to parse when parsing ScheduleTime so we may " +
                            "drop this from the response (if field was required). Will try to " +
                            "continue parsing.");
                }
            }
            return resultBuilder.build();
        }

        @Nonnull
        private ScheduleTime parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ScheduleTime.Builder resultBuilder = new ScheduleTime.Builder();
            // The caller must leave the parser on this object's START_OBJECT token; the loop then
            // reads tokens until JsonValidator.isInsideObject reports that the object has closed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String fieldName = parser.getCurrentName();
                    // Move to the field value
                    parser.nextToken();
                    // When the token is VALUE_NULL, no sub-parser is called and the field is set
                    // to null; the null token itself is passed over by the loop's next nextToken
                    // call.
                    final JsonToken fieldValueToken = parser.getCurrentToken();
                    try {
                        // A key repeated in the stream is read each time: a later valid value
                        // overwrites the earlier one, and a later failing value leaves the earlier
                        // one in place.
                        switch (fieldName) {
                            case "timezone":
                                resultBuilder.timezone =
                                      fieldValueToken != JsonToken.VALUE_NULL ?
                                      mTimeZoneParser.parse(parser) :
                                      null;
                                break;
                            case "endTime":
                                resultBuilder.endTime =
                                      fieldValueToken != JsonToken.VALUE_NULL ?
                                      mTimestampParser.parse(parser) :
                                      null;
                                break;
                            case "startTime":
                                resultBuilder.startTime =
                                      fieldValueToken != JsonToken.VALUE_NULL ?
                                      mTimestampParser.parse(parser) :
                                      null;
                                break;
                            default:
                                // skipChildren jumps to the end of a nested object or array and
                                // does nothing for a scalar; without it, the nested tokens of an
                                // unknown key would be read as fields of this object. Example:
                                // {"x":{"a":1},"endTime":null} skips x's object, sets endTime to
                                // null and never touches the other two fields, so all three end
                                // absent.
                                parser.skipChildren();
                        }
                    } catch (JsonContractException jc) {
                        ServiceTypesProxy.getInstance().exception(jc,
                                fieldName + " failed to parse when parsing ScheduleTime so we " +
                                "may drop this from the response (if field was required). Will " +
                                "try to continue parsing.");
                    }
                }
            }
            return resultBuilder.build();
        }

    }

    /**
     * Builder utility for creating new ScheduleTime instances.
     */
    public static class Builder {


        /**
         * Timestamp the schedule ends.
         */
        public Date endTime;

        /**
         * Timezone corresponding to the schedule.
         */
        public TimeZone timezone;

        /**
         * Timestamp the schedule starts.
         */
        public Date startTime;



        /**
         * Construct an instance with the current contents of the builder.
         */
        @Nonnull
        public ScheduleTime build() {
            return new ScheduleTime(this);
        }
    }
}
