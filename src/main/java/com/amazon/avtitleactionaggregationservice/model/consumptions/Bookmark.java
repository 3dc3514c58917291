/*
 * Turns one JSON object into an immutable Bookmark holding two dates and two longs, each of which
 * may be absent. Either entry point, the JsonNode tree or the streaming JsonParser, fills a
 * mutable Builder whose fields start null and sets only the keys it recognises. build then wraps
 * every field in an Optional. A value that fails to parse is reported through ServiceTypesProxy
 * and left null, so one bad field never aborts the whole bookmark.
 */
package com.amazon.avtitleactionaggregationservice.model.consumptions;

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

/**
 * <b>NOTE!</b><br>
 * This class should not be directly instantiated.
 */
public class Bookmark {
    /**
     * Each field is absent both when the JSON left the key out and when it held an explicit null;
     * after parsing the two cases cannot be told apart.
     */
    public final Optional<Date>    startPosEpoch;
    public final Optional<Long>    startPos;
    public final Optional<Date>    updateTime;
    public final Optional<Long>    totalLength;

    /**
     * Private, so build is the only way to create one; fromNullable turns a null builder field
     * into Optional.absent and any other value into Optional.of.
     */
    private Bookmark(Builder builder) {
        this.startPosEpoch = Optional.fromNullable(builder.startPosEpoch);
        this.startPos = Optional.fromNullable(builder.startPos);
        this.updateTime = Optional.fromNullable(builder.updateTime);
        this.totalLength = Optional.fromNullable(builder.totalLength);
    }

    /**
     * Compares the four Optionals pairwise, so equal values give equal bookmarks whichever parse
     * path produced them; hashCode below uses the same four fields to stay consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Bookmark)) {
            return false;
        }
        Bookmark other = (Bookmark)obj;
        return Objects.equal(startPosEpoch, other.startPosEpoch) && Objects.equal(startPos, other.startPos)
                && Objects.equal(updateTime, other.updateTime) && Objects.equal(totalLength, other.totalLength);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(startPosEpoch, startPos, updateTime, totalLength);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("startPosEpoch", startPosEpoch).add("startPos", startPos)
                .add("updateTime", updateTime).add("totalLength", totalLength).toString();
    }

    /**
     * Public mutable fields with no validation; build can be called again and each call captures
     * the field values held at that moment.
     */
    public static class Builder {
        public Date    startPosEpoch;
        public Long    startPos;
        public Date    updateTime;
        public Long    totalLength;

        public Bookmark build() {
            return new Bookmark(this);
        }
    }

    /**
     * JSON parser for {@link Bookmark} objects.
     *
     */
    public static class Parser extends JacksonJsonParserBase<Bookmark> {

        /**
         * Creates a parser for {@link Bookmark} objects, configured with the specified {@link ObjectMapper}.
         *
         * @param objectMapper An instance of {@link ObjectMapper} that should be used to parse JSON into {@link Bookmark} objects.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * The finally block ends the "Bookmark:ParseTree" trace even when parseInternal throws.
         */
        @Override
        @Nonnull
        public Bookmark parse(@Nonnull final JsonNode root)
            throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("Bookmark:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        /**
         * The streaming variant is traced as "Bookmark:Parse" and needs the parser already
         * positioned on the object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public Bookmark parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("Bookmark:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private Bookmark parseInternal(@Nonnull final JsonNode root)
            throws IOException, JsonContractException {

            // Runs outside the per-field try block, so an exception from this check is not logged
            // here and reaches the caller.
            JsonParsingUtils.throwIfNotObject(root, "Bookmark");

            Builder builder = new Builder();
            Iterator<String> it = root.fieldNames();
            while (it.hasNext()) {
                String fieldname = it.next();
                final JsonNode child = root.get(fieldname);

                try {
                    switch (fieldname) {
                        case "startPosEpoch":
                            // A JSON null is stored as null without calling the date parser, so it
                            // ends as Optional.absent rather than an error. Example: {"startPos":
                            // 90, "updateTime": null} gives startPos Optional.of(90L) and the
                            // other three fields absent.
                            builder.startPosEpoch = child.isNull() ? null : mDateTimeParser.parse(child);
                                break;
                        case "startPos":
                            builder.startPos = child.isNull() ? null : mTimeSecondsParser.parse(child);
                                break;
                        case "updateTime":
                            builder.updateTime = child.isNull() ? null : mDateTimeParser.parse(child);
                                break;
                        case "totalLength":
                            builder.totalLength = child.isNull() ? null : mTimeSecondsParser.parse(child);
                                break;
                        // Unknown keys are ignored; nothing has to be skipped because the tree is
                        // already fully read.
                        default:
                                break;
                    }
                } catch (final JsonContractException jce) {
                    // Parsing moves on to the next key, and the field that failed keeps its null,
                    // so it ends up absent. An IOException is not caught and still aborts the
                    // parse.
                    ServiceTypesProxy.getInstance().exception(jce,
                        fieldname + " failed to parse when parsing Bookmark so we may drop this from the response " +
                        "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private Bookmark parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {

            Builder builder = new Builder();

        // Nothing is read before the current token is checked against START_OBJECT, so the caller
        // must leave the parser on the object's opening brace.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken curToken = parser.nextToken();
            while (JsonValidator.isInsideObject(curToken)) {
                // Only FIELD_NAME tokens start a field; any other token is stepped over.
                if (curToken != JsonToken.FIELD_NAME) {
                    curToken = parser.nextToken();
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves from the name onto its value, the token that both the VALUE_NULL check and
                // the value parsers start from.
                parser.nextToken();
                final JsonToken ct = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "startPosEpoch":
                            // If a key repeats in the stream, each occurrence is parsed again and
                            // the last value wins.
                            builder.startPosEpoch = ct == JsonToken.VALUE_NULL ? null : mDateTimeParser.parse(parser);
                                break;
                        case "startPos":
                            builder.startPos = ct == JsonToken.VALUE_NULL ? null : mTimeSecondsParser.parse(parser);
                                break;
                        case "updateTime":
                            builder.updateTime = ct == JsonToken.VALUE_NULL ? null : mDateTimeParser.parse(parser);
                                break;
                        case "totalLength":
                            builder.totalLength = ct == JsonToken.VALUE_NULL ? null : mTimeSecondsParser.parse(parser);
                                break;
                        default:
                                // skipChildren passes over a whole nested object or array and does
                                // nothing for a scalar, so the nextToken at the end of the loop
                                // lands on the next field.
                                parser.skipChildren();
                                break;
                    }
                } catch (final JsonContractException jce) {
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce,
                        fieldName + " failed to parse when parsing Bookmark so we may drop this from the response " +
                        "(if field was required). Will try to continue parsing.");
                }

                // Reads the token after the value, either the next field name or the token that
                // ends the loop.
                curToken = parser.nextToken();
            }

            return builder.build();
        }

        // parsers
        private final SimpleParsers.DateParser mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
        /**
         * Both value parsers are shared singletons held in fields, so they are already set before
         * either parse method runs.
         */
        private final SimpleParsers.LongParser    mTimeSecondsParser = SimpleParsers.LongParser.INSTANCE;
    }
}
