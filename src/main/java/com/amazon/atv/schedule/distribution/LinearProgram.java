/*
 * Holds a program record as eight Guava Optional fields and reads it from JSON. Parser.parse
 * accepts either a JsonNode tree or a streaming JsonParser and wraps the work in a
 * ServiceTypesProxy trace. Both paths fill a mutable Builder, whose build() turns each null field
 * into an absent Optional. Each recognised key goes to a sub-parser created once in the Parser's
 * constructor. A JsonContractException from one field is reported through
 * ServiceTypesProxy.exception and leaves that field absent while parsing goes on. equals, hashCode
 * and toString all cover the same eight fields.
 */
package com.amazon.atv.schedule.distribution;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * LinearProgram data object for house keeping or as reference
 */
public class LinearProgram {
    /**
     * A field is absent when the JSON lacked the key, held an explicit null, or gave a value that
     * failed to parse, and callers cannot tell these three cases apart.
     */
    public final Optional<LocalizedString> description;
    public final Optional<ImmutableList<Rating>> ratings;
    public final Optional<ImmutableList<ParentDetails>> parentDetails;
    public final Optional<LinearProgramType> programType;
    public final Optional<String> programId;
    public final Optional<ImmutableMap<ImagePlacement, Image>> images;
    public final Optional<LocalizedString> title;
    public final Optional<ReleaseDetails> releaseDetails;

    /**
     * The parser fills this holder one field at a time. A field still null at build time becomes
     * Optional.absent(), and a later assignment to the same field replaces an earlier one.
     */
    public static class Builder {
        public LocalizedString description;
        public ImmutableList<Rating> ratings;
        public ImmutableList<ParentDetails> parentDetails;
        public LinearProgramType programType;
        public String programId;
        public ImmutableMap<ImagePlacement, Image> images;
        public LocalizedString title;
        public ReleaseDetails releaseDetails;

        /**
         * Each call returns a new instance holding the builder's current references. Reassigning a
         * builder field afterwards therefore does not change instances already built.
         */
        public LinearProgram build() {
            return new LinearProgram(this);
        }
    }

    private LinearProgram(final Builder builder) {
        this.description = Optional.<LocalizedString>fromNullable(builder.description);
        this.ratings = Optional.<ImmutableList<Rating>>fromNullable(builder.ratings);
        this.parentDetails = Optional.<ImmutableList<ParentDetails>>fromNullable(builder.parentDetails);
        this.programType = Optional.<LinearProgramType>fromNullable(builder.programType);
        this.programId = Optional.<String>fromNullable(builder.programId);
        this.images = Optional.<ImmutableMap<ImagePlacement, Image>>fromNullable(builder.images);
        this.title = Optional.<LocalizedString>fromNullable(builder.title);
        this.releaseDetails = Optional.<ReleaseDetails>fromNullable(builder.releaseDetails);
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
        } else if (!(o instanceof LinearProgram)) { //type includes check for null
            return false;
        }
        final LinearProgram other = (LinearProgram) o;
        // Compares the eight Optionals pairwise. Guava Optional equality compares contents, so two
        // instances with the same absent fields and equal present values are equal.
        return Objects.equal(description, other.description) && Objects.equal(ratings, other.ratings) && Objects.equal(parentDetails, other.parentDetails) && Objects.equal(programType, other.programType) && Objects.equal(programId, other.programId) && Objects.equal(images, other.images) && Objects.equal(title, other.title) && Objects.equal(releaseDetails, other.releaseDetails);
    }

    /*
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal instances get equal hash codes.
        return Objects.hashCode(description, ratings, parentDetails, programType, programId, images, title, releaseDetails);
    }

    /*
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("description", description).add("ratings", ratings).add("parentDetails", parentDetails).add("programType", programType).add("programId", programId).add("images", images).add("title", title).add("releaseDetails", releaseDetails).toString();
    }

    /**
     * Reads an instance of LinearProgram by reading json content starting from provided JSON object
     */
    public static class Parser extends JacksonJsonParserBase<LinearProgram> {
        /**
         * The sub-parsers are built once per Parser and reused on every parse call.
         */
        private final ListParser<Rating> mRatingListParser;
        private final ListParser<ParentDetails> mParentDetailsListParser;
        private final MapParser<ImagePlacement, Image> mImageMapParser;
        private final EnumParser<LinearProgramType> mLinearProgramTypeParser;
        private final SimpleParsers.StringParser mStringParser;
        private final ReleaseDetails.Parser mReleaseDetailsParser;
        /**
         * Shared by description and title, which both hold a LocalizedString.
         */
        private final LocalizedString.Parser mLocalizedStringParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mRatingListParser = ListParser.newParser(new Rating.Parser(objectMapper));
            this.mParentDetailsListParser = ListParser.newParser(new ParentDetails.Parser(objectMapper));
            // Image map keys are read as ImagePlacement enum constants, and their values are read
            // by Image.Parser.
            this.mImageMapParser = MapParser.newParser(EnumParser.newParser(ImagePlacement.class), new Image.Parser(objectMapper));
            this.mLinearProgramTypeParser = EnumParser.newParser(LinearProgramType.class);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mReleaseDetailsParser = new ReleaseDetails.Parser(objectMapper);
            this.mLocalizedStringParser = new LocalizedString.Parser(objectMapper);
        }

        /**
         * Parses LinearProgram instance from a {@link JsonNode}.
         *
         * @param node JsonNode representing result from JSON parsing.
         *
         * @return an instance of LinearProgram. Fields that failed to parse are left absent.
         *
         * @throws IOException on any parse error
         * @throws JsonContractException if the node is not a JSON object
         */
        @Override
        public @Nonnull LinearProgram parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // The trace is closed in finally, so it ends even when parseInternal throws an
            // IOException or a whole-object JsonContractException.
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            Object timer = instance.beginTrace("LinearProgram:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                instance.endTrace(timer);
            }
        }

        /**
         * Parses LinearProgram instance from a {@link JsonParser}.
         *
         * @param parser JsonParser to read content.
         *
         * @return LinearProgram instance read from the {@link JsonParser}. Fields that failed to parse are left absent.
         *
         * @throws IOException on any parse error
         * @throws JsonContractException if the parser is not positioned at a JSON object
         */
        @Override
        public @Nonnull LinearProgram parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            // Uses a different trace label from the tree variant, so the two entry points are
            // timed separately.
            Object timer = instance.beginTrace("LinearProgram:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                instance.endTrace(timer);
            }
        }

        private @Nonnull LinearProgram parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // This check sits outside the per-field try, so a non-object node fails the whole
            // parse instead of producing an empty LinearProgram.
            JsonParsingUtils.throwIfNotObject(node, "LinearProgram");
            final LinearProgram.Builder objectBuilder = new LinearProgram.Builder();
            // Key order does not matter, because each recognised name fills its own builder field.
            // Unrecognised names reach the default branch and are ignored.
            for (Iterator<String> fieldNameIter = node.fieldNames(); fieldNameIter.hasNext();) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "description":
                            // A JSON null is stored as null and so ends up absent, the same as a
                            // missing key. For example, {"title": null} gives title absent.
                            objectBuilder.description = fieldNode.isNull() ? null : this.mLocalizedStringParser.parse(fieldNode);
                            break;
                        case "ratings":
                            objectBuilder.ratings = fieldNode.isNull() ? null : this.mRatingListParser.parse(fieldNode);
                            break;
                        case "parentDetails":
                            objectBuilder.parentDetails = fieldNode.isNull() ? null : this.mParentDetailsListParser.parse(fieldNode);
                            break;
                        case "programType":
                            objectBuilder.programType = fieldNode.isNull() ? null : this.mLinearProgramTypeParser.parse(fieldNode);
                            break;
                        case "programId":
                            objectBuilder.programId = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                            break;
                        case "images":
                            objectBuilder.images = fieldNode.isNull() ? null : this.mImageMapParser.parse(fieldNode);
                            break;
                        case "title":
                            objectBuilder.title = fieldNode.isNull() ? null : this.mLocalizedStringParser.parse(fieldNode);
                            break;
                        case "releaseDetails":
                            objectBuilder.releaseDetails = fieldNode.isNull() ? null : this.mReleaseDetailsParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
                    instance.exception(ex, fieldName + " failed to parse when parsing LinearProgram so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return objectBuilder.build();
        }

        private @Nonnull LinearProgram parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final LinearProgram.Builder objectBuilder = new LinearProgram.Builder();
            // The parser must already be on this object's START_OBJECT token, not before it.
            // Because this check is outside the field try, a mismatch aborts the whole parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                    // Each pass reads one token. The loop stops once JsonValidator.isInsideObject
                    // reports the token is no longer inside this object, and tokens other than
                    // FIELD_NAME are passed over.
                    JsonToken token = parser.nextToken();
                    if (JsonValidator.isInsideObject(token) == false) {
                        break;
                    }
                    if (token == JsonToken.FIELD_NAME) {
                        String fieldName = parser.getCurrentName();
                        // Moves from the name to its value, so both the null test and the
                        // sub-parser see the value's first token.
                        parser.nextToken();
                        token = parser.getCurrentToken();
                        try {
                            // If a key appears twice in the stream, the later value overwrites the
                            // earlier one in the builder.
                            switch (fieldName) {
                                case "description":
                                    objectBuilder.description = token == JsonToken.VALUE_NULL ? null : this.mLocalizedStringParser.parse(parser);
                                    break;
                                case "ratings":
                                    objectBuilder.ratings = token == JsonToken.VALUE_NULL ? null : this.mRatingListParser.parse(parser);
                                    break;
                                case "parentDetails":
                                    objectBuilder.parentDetails = token == JsonToken.VALUE_NULL ? null : this.mParentDetailsListParser.parse(parser);
                                    break;
                                case "programType":
                                    objectBuilder.programType = token == JsonToken.VALUE_NULL ? null : this.mLinearProgramTypeParser.parse(parser);
                                    break;
                                case "programId":
                                    objectBuilder.programId = token == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                    break;
                                case "images":
                                    objectBuilder.images = token == JsonToken.VALUE_NULL ? null : this.mImageMapParser.parse(parser);
                                    break;
                                case "title":
                                    objectBuilder.title = token == JsonToken.VALUE_NULL ? null : this.mLocalizedStringParser.parse(parser);
                                    break;
                                case "releaseDetails":
                                    objectBuilder.releaseDetails = token == JsonToken.VALUE_NULL ? null : this.mReleaseDetailsParser.parse(parser);
                                    break;
                                default:
                                    // For an unknown key whose value is an object or array, the
                                    // whole value is skipped, so its nested field names are not
                                    // read as fields of this object. For a scalar value
                                    // skipChildren does nothing.
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException ex) {
                            // If the failure left the parser on a START_OBJECT or START_ARRAY,
                            // this skips the rest of that value. The builder keeps what the field
                            // held before, which is null unless an earlier duplicate key set it.
                            parser.skipChildren();
                            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
                            instance.exception(ex, fieldName + " failed to parse when parsing LinearProgram so we may drop this from the response (if field was required). Will try to continue parsing.");    
                        }
                    }
                }
            return objectBuilder.build();
        }
    }
}
