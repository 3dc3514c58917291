/*
 * Models one row of a standings table: a required actor name plus an optional rank, group id,
 * three images and a list of detail strings. It is built from JSON through a tree path and a
 * streaming path that share a Builder. String values go to a shared string parser, list values to
 * a list parser over it, and image values to Image.Parser. A JsonContractException on one field is
 * logged and the loop continues, but after the loop actorName is checked, and the constructor
 * throws NullPointerException if it is still null. Each public parse runs inside a trace closed in
 * finally.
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A StandingsLine is a row of actors in the StandingsPlugin matrix
 */
public class StandingsLine {

    /**
     * actorName
     *
     * Name of the actor represented in this line
     */
    @Nonnull
    public final String actorName;

    /**
     * actorStatusIndicator
     *
     * Status image for the actor
     */
    @Nonnull
    public final Optional<Image> actorStatusIndicator;

    /**
     * contentGroupId
     *
     * The group id of the content.
     */
    @Nonnull
    public final Optional<String> contentGroupId;

    /**
     * rank
     *
     * Rank that the actor holds
     */
    @Nonnull
    public final Optional<String> rank;

    /**
     * actorRightIcon
     *
     * Icon shown to the right of the actor
     */
    @Nonnull
    public final Optional<Image> actorRightIcon;

    /**
     * actorImage
     *
     * Image of the actor
     */
    @Nonnull
    public final Optional<Image> actorImage;

    /**
     * detailData
     *
     * A list of detail strings for the actor
     */
    @Nonnull
    public final Optional<ImmutableList<String>> detailData;

    /**
     * actorName is the only required field: Preconditions.checkNotNull throws NullPointerException
     * with the given message when the Builder holds null. The other six fields go through
     * Optional.fromNullable. For example, a Builder with actorName "A" and rank "1" gives rank
     * Optional.of("1") and absent for the other five.
     */
    private StandingsLine(final Builder builder) {
        actorName = Preconditions.checkNotNull(builder.actorName, "Unexpected null field: actorName");
        actorStatusIndicator = Optional.fromNullable(builder.actorStatusIndicator);
        contentGroupId = Optional.fromNullable(builder.contentGroupId);
        rank = Optional.fromNullable(builder.rank);
        actorRightIcon = Optional.fromNullable(builder.actorRightIcon);
        actorImage = Optional.fromNullable(builder.actorImage);
        detailData = Optional.fromNullable(builder.detailData);
    }

    /**
     * Compares all seven fields, actorName directly and the rest as Optionals, so an absent image
     * equals only another absent image.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof StandingsLine)) {
            return false;
        }

        StandingsLine other = (StandingsLine)obj;

        return Objects.equal(actorName, other.actorName) &&
                Objects.equal(actorStatusIndicator, other.actorStatusIndicator) &&
                Objects.equal(contentGroupId, other.contentGroupId) &&
                Objects.equal(rank, other.rank) &&
                Objects.equal(actorRightIcon, other.actorRightIcon) &&
                Objects.equal(actorImage, other.actorImage) &&
                Objects.equal(detailData, other.detailData);
    }

    /**
     * Hashes the same seven fields that equals uses, so equal rows share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(actorName, actorStatusIndicator, contentGroupId, rank, actorRightIcon, actorImage, detailData);
    }

    @Override
    public String toString() {
        // actorName is printed as a plain string, while the other fields print as Optionals.
        return MoreObjects.toStringHelper(this)
            .add("actorName", actorName)
            .add("actorStatusIndicator", actorStatusIndicator)
            .add("contentGroupId", contentGroupId)
            .add("rank", rank)
            .add("actorRightIcon", actorRightIcon)
            .add("actorImage", actorImage)
            .add("detailData", detailData)
            .toString();
    }

    /**
     * Parses a StandingsLine from a JsonNode or a streaming JsonParser, reading seven keys and
     * requiring actorName.
     */
    public static class Parser extends JacksonJsonParserBase<StandingsLine> {

        /**
         * List parser built over the shared string parser, used for detailData so each element is
         * read as a string.
         */
        private final ListParser<String> mStandingsLineDetailDataListParser = ListParser
            .newParser(SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * Created in the constructor from the same ObjectMapper and reused for all three image
         * fields.
         */
        private final Image.Parser mImageParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mImageParser = new Image.Parser(objectMapper);
        }

        /**
         * The trace ends in finally, so it is closed whether parseInternal returns or throws.
         */
        @Nonnull
        @Override
        public StandingsLine parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("StandingsLine:ParseTree");
            try {
                return parseInternal(json);
            } finally {
              serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Same tracing as the tree overload, under the Parse name, around the streaming path.
         */
        @Nonnull
        @Override
        public StandingsLine parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("StandingsLine:Parse");
            try {
                return parseInternal(parser);
            } finally {
              serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private StandingsLine parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Rejects a non-object node up front, since fields can only be read from an object.
            JsonParsingUtils.throwIfNotObject(json, "StandingsLine");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = json.fieldNames();
            while(fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                final JsonNode data = json.get(fieldName);
                try {
                    // Unrecognized keys match no case and are ignored on this tree path.
                    switch (fieldName) {
                        case "detailData":
                            builder.detailData = data.isNull() ? null : mStandingsLineDetailDataListParser.parse(data);
                            break;
                        case "actorName":
                            // A JSON null for actorName is stored as null here; it is caught by
                            // the required check after the loop, not inside it.
                            builder.actorName = data.isNull() ? null : mStringParser.parse(data);
                            break;
                        case "contentGroupId":
                            builder.contentGroupId = data.isNull() ? null : mStringParser.parse(data);
                            break;
                        case "rank":
                            builder.rank = data.isNull() ? null : mStringParser.parse(data);
                            break;
                        case "actorRightIcon":
                            // The three image keys share one Image.Parser. A failure in one is
                            // logged and does not affect the other two.
                            builder.actorRightIcon = data.isNull() ? null : mImageParser.parse(data);
                            break;
                        case "actorImage":
                            builder.actorImage = data.isNull() ? null : mImageParser.parse(data);
                            break;
                        case "actorStatusIndicator":
                            builder.actorStatusIndicator = data.isNull() ? null : mImageParser.parse(data);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // We catch any parsing issues to ensure we can still parse fields that did not fail.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing StandingsLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Checks the required name only after every key has been seen, because the loop merely
            // logs a failed actorName and leaves it null. For example, input holding only
            // "rank":"3" reaches this check with actorName null.
            JsonParsingUtils.checkNotNull(builder.actorName, this, "actorName");
            return builder.build();
        }
        @Nonnull
        private StandingsLine parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must start on the row's opening START_OBJECT token.
            JsonValidator.checkEqual(START_OBJECT, parser.getCurrentToken(), parser);

            // Acts only on FIELD_NAME tokens. For each key, the switch hands the value to a
            // sub-parser or skips it before the next key is read.
            for (JsonToken token = parser.nextToken(); isInsideObject(token); token = parser.nextToken()) {
                if (JsonToken.FIELD_NAME != token) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Steps from the key onto its value, which the VALUE_NULL test and the sub-parsers
                // read.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "detailData":
                            builder.detailData = currentToken == VALUE_NULL ? null : mStandingsLineDetailDataListParser.parse(parser);
                            break;
                        case "actorName":
                            // A repeated actorName overwrites the earlier one, and a later null
                            // resets it to null, which then fails the check after the loop.
                            builder.actorName = currentToken == VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "contentGroupId":
                            builder.contentGroupId = currentToken == VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "rank":
                            builder.rank = currentToken == VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "actorRightIcon":
                            builder.actorRightIcon = currentToken == VALUE_NULL ? null : mImageParser.parse(parser);
                            break;
                        case "actorImage":
                            builder.actorImage = currentToken == VALUE_NULL ? null : mImageParser.parse(parser);
                            break;
                        case "actorStatusIndicator":
                            builder.actorStatusIndicator = currentToken == VALUE_NULL ? null : mImageParser.parse(parser);
                            break;
                        // skipChildren passes over the entire value of an unknown key, nested
                        // objects and arrays included, keeping the loop aligned on keys.
                        default:
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // We catch any parsing issues to ensure we can still parse fields that did not fail.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing StandingsLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-name check as the tree path, made after all keys are read and before
            // build.
            JsonParsingUtils.checkNotNull(builder.actorName, this, "actorName");
            return builder.build();
        }
    }

    /**
     * Public fields start null. Only actorName must be set before build, or the constructor throws
     * NullPointerException.
     */
    public static class Builder {
        public String actorName;
        public Image actorStatusIndicator;
        public String contentGroupId;
        public String rank;
        public Image actorRightIcon;
        public Image actorImage;
        public ImmutableList<String> detailData;

        public StandingsLine build() {
            return new StandingsLine(this);
        }
    }
}
