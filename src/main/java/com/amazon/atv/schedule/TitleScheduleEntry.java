/*
 * Holds one schedule entry for a title (its time, its channel and a channel ID, each optional) and
 * reads them from JSON. Parser hands the time value to a ScheduleTime.Parser, the channel value to
 * a Channel.Parser and channelId to the shared string parser. The results are collected in the
 * public Builder fields, which build wraps with Optional.fromNullable. TitleSchedule's list parser
 * produces these entries one by one. A JsonContractException on one key is reported through
 * ServiceTypesProxy, and the remaining keys are still read.
 */
package com.amazon.atv.schedule;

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

/**
 * Defines metadata for a scheduled title including channel and time information.
 */
public class TitleScheduleEntry {


    /**
     * Absent when the time key is missing, null or fails as a whole; a nested ScheduleTime can be
     * present with all of its own fields absent.
     */
    @Nonnull
    public final Optional<ScheduleTime> time;

    @Nonnull
    public final Optional<Channel> channel;

    /**
     * Kept separately from channel; the parser fills the two from different keys and never checks
     * that they agree.
     */
    @Nonnull
    public final Optional<String> channelId;


    /* Private constructor used by the builder. */
    private TitleScheduleEntry(@Nonnull final Builder builder) {
        time = Optional.fromNullable(builder.time);
        channel = Optional.fromNullable(builder.channel);
        channelId = Optional.fromNullable(builder.channelId);
    }



    /**
     * Equality covers time, channel and channelId, so it depends on ScheduleTime.equals and
     * Channel.equals for the nested values.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TitleScheduleEntry)) {
            return false;
        }

        final TitleScheduleEntry that = (TitleScheduleEntry) other;

        return Objects.equal(this.time, that.time) &&
               Objects.equal(this.channel, that.channel) &&
               Objects.equal(this.channelId, that.channelId);
    }



    @Override
    public int hashCode() {
        return Objects.hashCode(time, channel, channelId);
    }



    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("time", time)
                .add("channel", channel)
                .add("channelId", channelId)
                .toString();
    }

    /**
     * JSON parser for TitleScheduleEntry instances.
    */
    public static class Parser extends JacksonJsonParserBase<TitleScheduleEntry> {



        private final ScheduleTime.Parser mScheduleTimeParser;

        private final SimpleParsers.StringParser mStringParser;

        private final com.amazon.atv.schedule.Channel.Parser mChannelParser;






        /**
         * Creates one ScheduleTime.Parser and one Channel.Parser for the life of this Parser, so
         * every entry of a list read through it shares them.
         */
        public Parser (@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mScheduleTimeParser = new ScheduleTime.Parser(mapper);

            mStringParser = SimpleParsers.StringParser.INSTANCE;

            mChannelParser = new com.amazon.atv.schedule.Channel.Parser(mapper);
        }



        /**
         * The finally block ends the trace even when parsing throws.
         */
        @Override
        @Nonnull
        public TitleScheduleEntry parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy sp = ServiceTypesProxy.getInstance();
            final Object trace = sp.beginTrace("TitleScheduleEntry:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                sp.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public TitleScheduleEntry parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy sp = ServiceTypesProxy.getInstance();
            final Object trace = sp.beginTrace("TitleScheduleEntry:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                sp.endTrace(trace);
            }
        }



        @Nonnull
        private TitleScheduleEntry parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A node that is not an object fails this call before any key is read.
            JsonParsingUtils.throwIfNotObject(node, "TitleScheduleEntry");
            final TitleScheduleEntry.Builder resultBuilder = new TitleScheduleEntry.Builder();

            // Keys absent from the object leave their builder fields null; a tree object yields
            // each key once.
            for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "time":
                            // The nested time object goes through ScheduleTime's own tree parser,
                            // which reports and skips its own bad fields, so only a failure of the
                            // time value as a whole reaches the catch below.
                            resultBuilder.time =
                                  !fieldValue.isNull() ? mScheduleTimeParser.parse(fieldValue) : null;
                            break;
                        case "channelId":
                            resultBuilder.channelId =
                                  !fieldValue.isNull() ? mStringParser.parse(fieldValue) : null;
                            break;
                        case "channel":
                            resultBuilder.channel =
                                  !fieldValue.isNull() ? mChannelParser.parse(fieldValue) : null;
                            break;
                        default:
                    }
                } catch (JsonContractException jc) {
                    // A caught failure leaves that key at its previous value, normally null, and
                    // the loop continues, so a bad channel still lets time and channelId be set.
                    ServiceTypesProxy.getInstance().exception(jc,
                            fieldName + " failed to parse when parsing TitleScheduleEntry so we " +
                            "may drop this from the response (if field was required). Will try " +
                            "to continue parsing.");
                }
            }
            return resultBuilder.build();
        }

        @Nonnull
        private TitleScheduleEntry parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final TitleScheduleEntry.Builder resultBuilder = new TitleScheduleEntry.Builder();
            // The parser must sit on this entry's START_OBJECT token; tokens are then read until
            // JsonValidator.isInsideObject reports that the object has closed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String fieldName = parser.getCurrentName();
                    // Move to the field value
                    parser.nextToken();
                    // Read after advancing so that VALUE_NULL can bypass the sub-parser; the
                    // ScheduleTime and Channel parsers are only handed non-null values.
                    final JsonToken fieldValueToken = parser.getCurrentToken();
                    try {
                        // A key repeated in the stream is read again, so a later good value wins
                        // and a later failing one leaves the earlier value.
                        switch (fieldName) {
                            case "time":
                                // The parser is now on the time value's first token, which for an
                                // object is the START_OBJECT that ScheduleTime's streaming parser
                                // checks for.
                                resultBuilder.time =
                                      fieldValueToken != JsonToken.VALUE_NULL ?
                                      mScheduleTimeParser.parse(parser) :
                                      null;
                                break;
                            case "channelId":
                                resultBuilder.channelId =
                                      fieldValueToken != JsonToken.VALUE_NULL ? mStringParser.parse(parser) : null;
                                break;
                            case "channel":
                                resultBuilder.channel =
                                      fieldValueToken != JsonToken.VALUE_NULL ? mChannelParser.parse(parser) : null;
                                break;
                            default:
                                // Unknown keys are skipped whole. For
                                // {"note":{"a":1},"channelId":null,"time":{}}, the note object is
                                // jumped over, channelId ends absent, and time is present with all
                                // of its fields absent.
                                parser.skipChildren();
                        }
                    } catch (JsonContractException jc) {
                        ServiceTypesProxy.getInstance().exception(jc,
                                fieldName + " failed to parse when parsing TitleScheduleEntry so" +
                                " we may drop this from the response (if field was required). " +
                                "Will try to continue parsing.");
                    }
                }
            }
            return resultBuilder.build();
        }

    }

    /**
     * Builder utility for creating new TitleScheduleEntry instances.
     */
    public static class Builder {


        public ScheduleTime time;

        public Channel channel;

        public String channelId;



        /**
         * Construct an instance with the current contents of the builder.
         */
        @Nonnull
        public TitleScheduleEntry build() {
            // Reads the builder's fields at call time, so a reused builder can produce further
            // entries.
            return new TitleScheduleEntry(this);
        }
    }
}
