/*
 * Models one header row of a standings table as four optional values, and builds it from JSON
 * through two paths that share one Builder: a tree path over a JsonNode and a streaming path over
 * a JsonParser. Each public parse runs its private parseInternal inside a trace that is ended in
 * finally. Each parseInternal fills the Builder one key at a time; when a value throws
 * JsonContractException, that field is logged and skipped and parsing goes on. A JSON null and a
 * missing key both leave a null Builder field, which the constructor turns into Optional.absent().
 * Instances are immutable and compare by value over all four fields.
 */
package com.amazon.pv.liveexplore;

import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;
import static com.amazon.avod.util.json.JsonValidator.isInsideObject;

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
 * A StandingsHeaderLine is a header row within the StandingsPlugin
 */
public class StandingsHeaderLine {

    /**
     * detailDataLabels
     *
     * List of strings where each string is a label for the list of detailData for the actor
     */
    @Nonnull
    public final Optional<ImmutableList<String>> detailDataLabels;

    /**
     * rankLabel
     *
     * String that acts as a title for the section of actors' rank
     */
    @Nonnull
    public final Optional<String> rankLabel;

    /**
     * contentGroupId
     *
     * The group id of the content.
     */
    @Nonnull
    public final Optional<String> contentGroupId;

    /**
     * mainLabel
     *
     * String that acts as a title for the section of actors' names
     */
    @Nonnull
    public final Optional<String> mainLabel;

    /**
     * Wraps each Builder field with Optional.fromNullable, so no field of the result is ever null.
     * For example, a Builder with only mainLabel set to "Points" yields mainLabel
     * Optional.of("Points") and absent for the other three. Reassigning Builder fields afterwards
     * does not reach this instance, because it holds the values read at construction.
     */
    private StandingsHeaderLine(final Builder builder) {
        detailDataLabels = Optional.fromNullable(builder.detailDataLabels);
        rankLabel = Optional.fromNullable(builder.rankLabel);
        contentGroupId = Optional.fromNullable(builder.contentGroupId);
        mainLabel = Optional.fromNullable(builder.mainLabel);
    }

    /**
     * Two rows are equal when all four Optionals are equal, and Optional equality compares
     * contents. So rows built from equal Builder values are equal even though they are distinct
     * objects.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof StandingsHeaderLine)) {
            return false;
        }

        StandingsHeaderLine other = (StandingsHeaderLine)obj;

        return Objects.equal(detailDataLabels, other.detailDataLabels) &&
                Objects.equal(rankLabel, other.rankLabel) &&
                Objects.equal(contentGroupId, other.contentGroupId) &&
                Objects.equal(mainLabel, other.mainLabel);
    }

    /**
     * Hashes the same four fields that equals compares, so equal rows always have equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(detailDataLabels, rankLabel, contentGroupId, mainLabel);
    }

    /**
     * Prints each field as its Optional, so a missing value shows as absent rather than as null.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("detailDataLabels", detailDataLabels)
            .add("rankLabel", rankLabel)
            .add("contentGroupId", contentGroupId)
            .add("mainLabel", mainLabel)
            .toString();
    }

    /**
     * Reads a StandingsHeaderLine from either a JsonNode tree or a streaming JsonParser. Both
     * paths recognize the same four keys and leave the Builder fields of missing keys null.
     */
    public static class Parser extends JacksonJsonParserBase<StandingsHeaderLine> {

        /**
         * Wraps the shared string parser so that detailDataLabels is read as a list whose elements
         * are each parsed as strings.
         */
        private final ListParser<String> mStandingsHeaderLineDetailDataLabelsListParser = ListParser
            .newParser(SimpleParsers.StringParser.INSTANCE);
        /**
         * One shared string parser instance serves rankLabel, contentGroupId and mainLabel.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;


        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

        }

        /**
         * The trace starts before parsing and ends in finally, so it is closed whether
         * parseInternal returns or throws. The ParseTree name separates this path from the
         * streaming one.
         */
        @Nonnull
        @Override
        public StandingsHeaderLine parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("StandingsHeaderLine:ParseTree");
            try {
                return parseInternal(json);
            } finally {
              serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Same tracing as the tree overload, under the Parse name, wrapped around the streaming
         * path.
         */
        @Nonnull
        @Override
        public StandingsHeaderLine parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("StandingsHeaderLine:Parse");
            try {
                return parseInternal(parser);
            } finally {
              serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private StandingsHeaderLine parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Rejects a non-object node before the loop, because the loop needs an object's field
            // names.
            JsonParsingUtils.throwIfNotObject(json, "StandingsHeaderLine");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = json.fieldNames();
            while(fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                final JsonNode data = json.get(fieldName);
                try {
                    // Keys other than the four known ones match no case and are ignored; a tree
                    // needs no skipping, unlike the streaming path.
                    switch (fieldName) {
                        case "detailDataLabels":
                            // A JSON null stores null without calling the sub-parser, so the field
                            // ends up absent exactly as if the key were missing.
                            builder.detailDataLabels = data.isNull() ? null : mStandingsHeaderLineDetailDataLabelsListParser.parse(data);
                            break;
                        case "rankLabel":
                            builder.rankLabel = data.isNull() ? null : mStringParser.parse(data);
                            break;
                        case "contentGroupId":
                            builder.contentGroupId = data.isNull() ? null : mStringParser.parse(data);
                            break;
                        case "mainLabel":
                            builder.mainLabel = data.isNull() ? null : mStringParser.parse(data);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // We catch any parsing issues to ensure we can still parse fields that did not fail.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing StandingsHeaderLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Builds even when every key was missing or failed; the result then has all four
            // Optionals absent.
            return builder.build();
        }
        @Nonnull
        private StandingsHeaderLine parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already be on the object's opening START_OBJECT token; the loop
            // advances from there.
            JsonValidator.checkEqual(START_OBJECT, parser.getCurrentToken(), parser);

            // Walks tokens while isInsideObject accepts them and acts only on field names. For
            // each key, the switch either hands the value to a sub-parser or skips it.
            for (JsonToken token = parser.nextToken(); isInsideObject(token); token = parser.nextToken()) {
                if (JsonToken.FIELD_NAME != token) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Moves from the key onto the first token of its value, which both the VALUE_NULL
                // test and the sub-parsers read.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "detailDataLabels":
                            // A repeated key overwrites the Builder field, so on this path the
                            // last occurrence wins.
                            builder.detailDataLabels = currentToken == VALUE_NULL ? null : mStandingsHeaderLineDetailDataLabelsListParser.parse(parser);
                            break;
                        case "rankLabel":
                            builder.rankLabel = currentToken == VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "contentGroupId":
                            builder.contentGroupId = currentToken == VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "mainLabel":
                            builder.mainLabel = currentToken == VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        // skipChildren passes over a whole nested object or array and leaves a
                        // scalar where it is, so the loop resumes at the next key.
                        default:
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // We catch any parsing issues to ensure we can still parse fields that did not fail.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing StandingsHeaderLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder filled by the parsers. Every field starts null, which means absent, and each
     * call to build produces a new immutable row.
     */
    public static class Builder {
        public String contentGroupId;
        public String mainLabel;
        public String rankLabel;
        public ImmutableList<String> detailDataLabels;

        public StandingsHeaderLine build() {
            return new StandingsHeaderLine(this);
        }
    }
}
