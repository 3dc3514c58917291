/*
 * Holds a station's image, rating list and localized name as Guava Optionals and reads them from
 * JSON. Parser offers a JsonNode tree path and a streaming JsonParser path, each timed by a
 * ServiceTypesProxy trace. Both paths fill a Builder whose build() maps null fields to absent
 * Optionals. A contract failure in one field is reported and leaves only that field absent, and
 * unknown keys are ignored.
 */
package com.amazon.atv.schedule.distribution;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
 * 
 * LinearStation type
 * */
public class LinearStation {
    /**
     * Each Optional is absent for a missing key, a JSON null, or a value whose sub-parser threw
     * JsonContractException.
     */
    public final Optional<Image> stationImage;
    public final Optional<ImmutableList<Rating>> stationRating;
    public final Optional<LocalizedString> stationName;

    /**
     * The parser writes into these public fields directly. Whatever is still null when build()
     * runs becomes absent.
     */
    public static class Builder {
        public Image stationImage;
        public ImmutableList<Rating> stationRating;
        public LocalizedString stationName;

        public LinearStation build() {
            return new LinearStation(this);
        }
    }

    private LinearStation(final Builder builder) {
        this.stationImage = Optional.<Image>fromNullable(builder.stationImage);
        this.stationRating = Optional.<ImmutableList<Rating>>fromNullable(builder.stationRating);
        this.stationName = Optional.<LocalizedString>fromNullable(builder.stationName);
    }

    /**
     * Check whether two Objects are equal.
     *
     * @param o Object to be compared.
     *
     * @return true if the two are equal; false otherwise.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof LinearStation)) { //type includes check for null
            return false;
        }
        final LinearStation other = (LinearStation) o;
        // Guava Optional compares wrapped values, so stations with the same present values and the
        // same absent fields are equal.
        return Objects.equal(stationImage, other.stationImage) && Objects.equal(stationRating, other.stationRating) && Objects.equal(stationName, other.stationName);
    }

    /*
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal stations hash alike.
        return Objects.hashCode(stationImage, stationRating, stationName);
    }

    /*
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("stationImage", stationImage).add("stationRating", stationRating).add("stationName", stationName).toString();
    }

    /**
     * Reads an instance of LinearStation by reading json content starting from provided JSON object
     */
    public static class Parser extends JacksonJsonParserBase<LinearStation> {
        /**
         * Created once per Parser instance and reused on every call. stationRating is read as a
         * list by wrapping Rating.Parser in a ListParser.
         */
        private final ListParser<Rating> mRatingListParser;
        private final Image.Parser mImageParser;
        private final LocalizedString.Parser mLocalizedStringParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mRatingListParser = ListParser.newParser(new Rating.Parser(objectMapper));
            this.mImageParser = new Image.Parser(objectMapper);
            this.mLocalizedStringParser = new LocalizedString.Parser(objectMapper);
        }

        /**
         * Parses LinearStation instance from a {@link JsonNode}.
         *
         * @param node JsonNode representing result from JSON parsing.
         *
         * @return an instance of LinearStation. Fields that failed to parse are left absent.
         *
         * @throws IOException on any parse error
         * @throws JsonContractException if the node is not a JSON object
         */
        @Override
        public @Nonnull LinearStation parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // The finally block ends the trace whether parseInternal returns or throws.
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            Object timer = instance.beginTrace("LinearStation:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                instance.endTrace(timer);
            }
        }

        /**
         * Parses LinearStation instance from a {@link JsonParser}.
         *
         * @param parser JsonParser to read content.
         *
         * @return LinearStation instance read from the {@link JsonParser}. Fields that failed to parse are left absent.
         *
         * @throws IOException on any parse error
         * @throws JsonContractException if the parser is not positioned at a JSON object
         */
        @Override
        public @Nonnull LinearStation parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            Object timer = instance.beginTrace("LinearStation:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                instance.endTrace(timer);
            }
        }

        private @Nonnull LinearStation parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // A non-object node throws here, outside the per-field handling, so no partial
            // LinearStation is returned.
            JsonParsingUtils.throwIfNotObject(node, "LinearStation");
            final LinearStation.Builder objectBuilder = new LinearStation.Builder();
            // Only stationImage, stationRating and stationName are read. Other names hit the
            // default branch and leave the builder untouched.
            for (Iterator<String> fieldNameIter = node.fieldNames(); fieldNameIter.hasNext();) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "stationImage":
                            // {"stationImage": null} gives an absent stationImage, the same result
                            // as leaving the key out.
                            objectBuilder.stationImage = fieldNode.isNull() ? null : this.mImageParser.parse(fieldNode);
                            break;
                        case "stationRating":
                            objectBuilder.stationRating = fieldNode.isNull() ? null : this.mRatingListParser.parse(fieldNode);
                            break;
                        case "stationName":
                            objectBuilder.stationName = fieldNode.isNull() ? null : this.mLocalizedStringParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
                    instance.exception(ex, fieldName + " failed to parse when parsing LinearStation so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return objectBuilder.build();
        }

        private @Nonnull LinearStation parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final LinearStation.Builder objectBuilder = new LinearStation.Builder();
            // Requires the caller to have already advanced the parser onto START_OBJECT. This
            // check is outside the field try, so a wrong token aborts the parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                    // Reads one token per pass and leaves the loop when
                    // JsonValidator.isInsideObject says the token is outside this object. Tokens
                    // that are not field names are passed over.
                    JsonToken token = parser.nextToken();
                    if (JsonValidator.isInsideObject(token) == false) {
                        break;
                    }
                    if (token == JsonToken.FIELD_NAME) {
                        String fieldName = parser.getCurrentName();
                        // Moves onto the value, so token holds the value's first token for the
                        // null test and the sub-parser.
                        parser.nextToken();
                        token = parser.getCurrentToken();
                        try {
                            // A repeated key in the stream is parsed again and replaces the
                            // earlier value in the builder.
                            switch (fieldName) {
                                case "stationImage":
                                    objectBuilder.stationImage = token == JsonToken.VALUE_NULL ? null : this.mImageParser.parse(parser);
                                    break;
                                case "stationRating":
                                    objectBuilder.stationRating = token == JsonToken.VALUE_NULL ? null : this.mRatingListParser.parse(parser);
                                    break;
                                case "stationName":
                                    objectBuilder.stationName = token == JsonToken.VALUE_NULL ? null : this.mLocalizedStringParser.parse(parser);
                                    break;
                                default:
                                    // Skips the whole value of an unknown key when it is an object
                                    // or array, so its nested names are not read as station
                                    // fields. On a scalar this does nothing.
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException ex) {
                            // If the failed value left the parser on its opening object or array
                            // token, this skips past it. The field keeps its previous builder
                            // value, which is null unless a duplicate key set it earlier.
                            parser.skipChildren();
                            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
                            instance.exception(ex, fieldName + " failed to parse when parsing LinearStation so we may drop this from the response (if field was required). Will try to continue parsing.");    
                        }
                    }
                }
            return objectBuilder.build();
        }
    }
}
