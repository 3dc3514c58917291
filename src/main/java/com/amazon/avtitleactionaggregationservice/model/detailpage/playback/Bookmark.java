/*
 * Holds a bookmark's four optional values, two longs and two dates, and builds it from JSON,
 * either from a Jackson tree or from a streaming parser. Each public parse opens a
 * ServiceTypesProxy trace around a private parseInternal. That method fills a mutable Builder key
 * by key, and build() then wraps every value in an Optional. A null or missing key leaves its
 * field absent, and unknown keys are ignored. A key whose value throws JsonContractException is
 * reported and skipped, so the rest of the object still parses.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Represents a Bookmark associated with an AV title. */
public class Bookmark {

    /**
     * A field is absent when its key was missing, was null or failed to parse, so absence does not
     * mean zero.
     */
    @Nonnull public final Optional<Long> totalLength;
    @Nonnull public final Optional<Date> startPosEpoch;
    @Nonnull public final Optional<Long> startPos;
    @Nonnull public final Optional<Date> updateTime;

    /**
     * Reads the builder once and wraps each possibly null field with Optional.fromNullable, so
     * later writes to the same builder do not change this instance.
     */
    private Bookmark(final Builder builder) {
        this.totalLength = Optional.fromNullable(builder.totalLength);
        this.startPosEpoch = Optional.fromNullable(builder.startPosEpoch);
        this.startPos = Optional.fromNullable(builder.startPos);
        this.updateTime = Optional.fromNullable(builder.updateTime);
    }

    /**
     * All four Optionals must match, so absent equals only absent: two bookmarks parsed from {}
     * are equal, while startPos 0 differs from no startPos.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Bookmark)) {
            return false;
        }
        final Bookmark rhs = (Bookmark) o;
        return Objects.equal(totalLength, rhs.totalLength) &&
                Objects.equal(startPosEpoch, rhs.startPosEpoch) &&
                Objects.equal(startPos, rhs.startPos) &&
                Objects.equal(updateTime, rhs.updateTime);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            totalLength,
            startPosEpoch,
            startPos,
            updateTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("totalLength", totalLength)
            .add("startPosEpoch", startPosEpoch)
            .add("startPos", startPos)
            .add("updateTime", updateTime)
            .toString();
    }

    /**
     * The parsers assign these public fields directly, and any field left null becomes an absent
     * Optional in build().
     */
    public static class Builder {
        @Nullable public Long totalLength;
        @Nullable public Date startPosEpoch;
        @Nullable public Long startPos;
        @Nullable public Date updateTime;

        public Bookmark build() {
            return new Bookmark(this);
        }
    }

    /** A parser for {@link Bookmark} model objects. */
    public static class Parser extends JacksonJsonParserBase<Bookmark> {

        /**
         * Single shared instances: the date parser reads startPosEpoch and updateTime, and the
         * long parser reads totalLength and startPos.
         */
        private final SimpleParsers.DateParser mDateTimeParser;
        private final SimpleParsers.LongParser mTimeSecondsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTimeSecondsParser = SimpleParsers.LongParser.INSTANCE;
            mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
        }

        /**
         * Tree entry point; ending the trace in finally closes it even when parseInternal throws.
         */
        @Override
        @Nonnull
        public Bookmark parse(@Nonnull final JsonNode rootNode) throws
                IOException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("Bookmark:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point; the parser must already sit on the object's START_OBJECT token,
         * or the check in parseInternal fails.
         */
        @Override
        @Nonnull
        public Bookmark parse(@Nonnull final JsonParser jsonParser) throws
                IOException,
                JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("Bookmark:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private Bookmark parseInternal(@Nonnull final JsonNode rootNode) throws
                IOException,
                JsonContractException {
            // A root that is an array or a scalar throws here instead of producing an empty
            // bookmark.
            JsonParsingUtils.throwIfNotObject(rootNode, "Bookmark");
            final Builder builder = new Builder();

            // Keys other than the four known names match no case, and with no default they are
            // silently ignored.
            final Iterator<String> iterator = rootNode.fieldNames();
            while (iterator.hasNext()) {
                final String name = iterator.next();
                final JsonNode value = rootNode.get(name);
                try {
                    switch (name) {
                        case "totalLength":
                            // Null is tested before parsing, so a JSON null gives an absent value
                            // rather than a parse failure.
                            builder.totalLength =
                                    value.isNull() ? null : mTimeSecondsParser.parse(value);
                            break;
                        case "startPosEpoch":
                            builder.startPosEpoch =
                                    value.isNull() ? null : mDateTimeParser.parse(value);
                            break;
                        case "startPos":
                            builder.startPos =
                                    value.isNull() ? null : mTimeSecondsParser.parse(value);
                            break;
                        case "updateTime":
                            builder.updateTime =
                                    value.isNull() ? null : mDateTimeParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught here: the field keeps whatever the
                    // builder already held, the error is reported, and the loop goes on to the
                    // next key.
                    final String message = name + " failed to parse when parsing Bookmark so we " +
                            "may drop this from the response (if field was required). Will try " +
                            "to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(ex, message);
                }
            }
            return builder.build();
        }

        @Nonnull
        private Bookmark parseInternal(@Nonnull final JsonParser jsonParser) throws
                IOException,
                JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();

            JsonToken token = jsonParser.getCurrentToken();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, token, jsonParser);
            // The loop advances one token per turn and ends once the helper reports the token is
            // no longer inside the object. Tokens that are not field names are skipped.
            while (JsonValidator.isInsideObject(token = jsonParser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Steps from the name onto its value, so each typed parser reads the value token.
                jsonParser.nextToken(); //move on to value
                final JsonToken fieldValueToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "totalLength":
                            // A repeated key overwrites the earlier value, unless the later value
                            // fails to parse, in which case the earlier one stays.
                            builder.totalLength = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mTimeSecondsParser.parse(jsonParser);
                            break;
                        case "startPosEpoch":
                            builder.startPosEpoch = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mDateTimeParser.parse(jsonParser);
                            break;
                        case "startPos":
                            builder.startPos = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mTimeSecondsParser.parse(jsonParser);
                            break;
                        case "updateTime":
                            builder.updateTime = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mDateTimeParser.parse(jsonParser);
                            break;
                        // skipChildren jumps past a nested object or array, so its inner names are
                        // not read as this object's fields. For a scalar it does nothing.
                        default:
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Skips what is left of a failed container value, so the next turn starts at a
                    // sibling field.
                    jsonParser.skipChildren();
                    final String message = fieldName + " failed to parse when parsing Bookmark " +
                            "so we may drop this from the response (if field was required). Will " +
                            "try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(ex, message);
                }
            }
            return builder.build();
        }
    }
}
