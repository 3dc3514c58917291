/*
 * Holds a title ID and its list of schedule entries, and reads them from JSON. Parser keeps a list
 * parser built around a TitleScheduleEntry.Parser, so reading schedule descends into each entry
 * and, through it, into that entry's time and channel. Values are collected in the public Builder
 * fields, and build wraps them in Optional.fromNullable, so a missing, null or unparsable key
 * becomes absent. A JsonContractException on one key is reported through ServiceTypesProxy and
 * parsing continues with the next key; other exceptions abort the parse.
 */
package com.amazon.atv.schedule;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
 * Schedule information for title
 */
public class TitleSchedule {


    /**
     * Schedules entries for a specific title
     */
    @Nonnull
    public final Optional<ImmutableList<TitleScheduleEntry>> schedule;

    /**
     * Title ID for an item in the schedule
     */
    @Nonnull
    public final Optional<String> titleId;


    /* Private constructor used by the builder. */
    private TitleSchedule(@Nonnull final Builder builder) {
        // A null list from the builder becomes Optional.absent(), which is not equal to a present
        // empty list.
        schedule = Optional.fromNullable(builder.schedule);
        titleId = Optional.fromNullable(builder.titleId);
    }



    /**
     * Compares the schedule list and titleId; present lists match only when their entries are
     * equal in the same order, which relies on TitleScheduleEntry.equals.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TitleSchedule)) {
            return false;
        }

        final TitleSchedule that = (TitleSchedule) other;

        return Objects.equal(this.schedule, that.schedule) &&
               Objects.equal(this.titleId, that.titleId);
    }



    @Override
    public int hashCode() {
        return Objects.hashCode(schedule, titleId);
    }



    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("schedule", schedule)
                .add("titleId", titleId)
                .toString();
    }

    /**
     * JSON parser for TitleSchedule instances.
    */
    public static class Parser extends JacksonJsonParserBase<TitleSchedule> {



        /**
         * Created in the constructor with the same ObjectMapper, so every entry in the schedule
         * array is read by one shared TitleScheduleEntry.Parser.
         */
        private final ListParser<TitleScheduleEntry> mTitleScheduleEntryListParser;

        private final SimpleParsers.StringParser mStringParser;






        /**
         * Builds the whole parser chain once, because TitleScheduleEntry.Parser in turn creates
         * its own ScheduleTime and Channel parsers; creating a new Parser therefore creates all of
         * them again.
         */
        public Parser (@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mTitleScheduleEntryListParser = ListParser.newParser(new TitleScheduleEntry.Parser(mapper));

            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }



        /**
         * The trace is ended in finally, so an exception thrown while parsing still closes it.
         */
        @Override
        @Nonnull
        public TitleSchedule parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy sp = ServiceTypesProxy.getInstance();
            final Object trace = sp.beginTrace("TitleSchedule:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                sp.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public TitleSchedule parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy sp = ServiceTypesProxy.getInstance();
            final Object trace = sp.beginTrace("TitleSchedule:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                sp.endTrace(trace);
            }
        }



        @Nonnull
        private TitleSchedule parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A node that is not an object fails this call outright, before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "TitleSchedule");
            final TitleSchedule.Builder resultBuilder = new TitleSchedule.Builder();

            // Keys missing from the node leave their builder fields null; a tree object holds one
            // value per key, so each key is handled at most once.
            for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "schedule":
                            // A JSON null schedule stores null, so the result holds an absent list
                            // rather than an empty one; an empty array is handed to the list
                            // parser like any other array.
                            resultBuilder.schedule =
                                  !fieldValue.isNull() ?
                                  mTitleScheduleEntryListParser.parse(fieldValue) :
                                  null;
                            break;
                        case "titleId":
                            resultBuilder.titleId =
                                  !fieldValue.isNull() ? mStringParser.parse(fieldValue) : null;
                            break;
                        default:
                    }
                } catch (JsonContractException jc) {
                    // Only JsonContractException is caught here: the failing key keeps its earlier
                    // value and the loop moves on, so a bad schedule can still leave titleId set.
                    ServiceTypesProxy.getInstance().exception(jc,
                            fieldName + " failed to parse when parsing TitleSchedule so we may " +
                            "drop this from the response (if field was required). Will try to " +
                            "continue parsing.");
                }
            }
            return resultBuilder.build();
        }

        @Nonnull
        private TitleSchedule parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final TitleSchedule.Builder resultBuilder = new TitleSchedule.Builder();
            // The parser must sit on this object's START_OBJECT token; the loop reads tokens until
            // JsonValidator.isInsideObject reports the end of the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String fieldName = parser.getCurrentName();
                    // Move to the field value
                    parser.nextToken();
                    // Remembered so that VALUE_NULL stores null without calling a sub-parser; the
                    // loop's next nextToken then moves past the null.
                    final JsonToken fieldValueToken = parser.getCurrentToken();
                    try {
                        // A key repeated in the stream is read each time; a later successful value
                        // wins, and a later failure keeps the earlier one.
                        switch (fieldName) {
                            case "schedule":
                                resultBuilder.schedule =
                                      fieldValueToken != JsonToken.VALUE_NULL ?
                                      mTitleScheduleEntryListParser.parse(parser) :
                                      null;
                                break;
                            case "titleId":
                                resultBuilder.titleId =
                                      fieldValueToken != JsonToken.VALUE_NULL ? mStringParser.parse(parser) : null;
                                break;
                            default:
                                // Skips a nested object or array under an unknown key and does
                                // nothing for a scalar. Example: {"extra":[1,2],"titleId":null}
                                // skips past the array, then stores null for titleId, so both
                                // fields end absent.
                                parser.skipChildren();
                        }
                    } catch (JsonContractException jc) {
                        ServiceTypesProxy.getInstance().exception(jc,
                                fieldName + " failed to parse when parsing TitleSchedule so we " +
                                "may drop this from the response (if field was required). Will " +
                                "try to continue parsing.");
                    }
                }
            }
            return resultBuilder.build();
        }

    }

    /**
     * Builder utility for creating new TitleSchedule instances.
     */
    public static class Builder {


        /**
         * Schedules entries for a specific title
         */
        public ImmutableList<TitleScheduleEntry> schedule;

        /**
         * Title ID for an item in the schedule
         */
        public String titleId;



        /**
         * Construct an instance with the current contents of the builder.
         */
        @Nonnull
        public TitleSchedule build() {
            // Fields are read when build runs, so the builder can be reassigned and built again.
            return new TitleSchedule(this);
        }
    }
}
