/*
 * Holds the version 1 catalog fragment of a title and reads it from JSON. Parser offers a tree
 * path and a streaming path that behave alike. Each path maps known keys to a dedicated field
 * parser, stores explicit nulls as unset, reports and skips a field whose value breaks its
 * contract, and finally requires version, id, title and type before calling build(). The
 * constructor then checks id, title and type again with NullPointerException, and turns unset
 * optional fields into Optional.absent().
 */
package com.amazon.atv.title.v1.fragment.catalog.v1;

import com.amazon.atv.title.v1.CatalogFragment;
import com.amazon.atv.title.v1.Timestamp;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Result type for operations related to the `catalog` fragment with version 1: the title's id, name and type, entity type, runtime, public release date, season and episode numbers, ratings and contributors.
 */
public class CatalogFragmentV1 extends CatalogFragment {
    /**
     * id, title and type are required and never null on a built instance; the other eight fields
     * are Optional and absent when their key was missing, null, or failed to parse.
     */
    public final String id;
    public final String title;
    /**
     * Read by EnumParser for TitleType. If that parser throws JsonContractException, type stays
     * unset and the parse then fails on the required check.
     */
    public final TitleType type;
    public final Optional<String> entityType;
    /**
     * Parsed as an Integer by IntegerParser; no range is checked here, so zero or negative values
     * pass through.
     */
    public final Optional<Integer> runtimeSeconds;
    /**
     * Parsed by a nested Timestamp.Parser, so its shape is whatever that parser accepts.
     */
    public final Optional<Timestamp> publicReleaseDate;
    /**
     * seasonNumber and episodeNumber are independent: either can be present without the other.
     */
    public final Optional<Integer> seasonNumber;
    public final Optional<Integer> episodeNumber;
    public final Optional<String> regulatoryRating;
    public final Optional<String> amazonMaturityRating;
    /**
     * Built by a nested Contributors.Parser that shares this parser's ObjectMapper.
     */
    public final Optional<Contributors> contributors;

    /**
     * super(builder) runs before the checks below, so the parent's own checks come first. Then id,
     * title and type are checked in that order, and the first null throws with its field name; a
     * builder missing both title and type fails naming title.
     */
    private CatalogFragmentV1(@Nonnull final Builder builder) {
        super(builder);
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        this.type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        this.entityType = Optional.fromNullable(builder.entityType);
        this.runtimeSeconds = Optional.fromNullable(builder.runtimeSeconds);
        this.publicReleaseDate = Optional.fromNullable(builder.publicReleaseDate);
        this.seasonNumber = Optional.fromNullable(builder.seasonNumber);
        this.episodeNumber = Optional.fromNullable(builder.episodeNumber);
        this.regulatoryRating = Optional.fromNullable(builder.regulatoryRating);
        this.amazonMaturityRating = Optional.fromNullable(builder.amazonMaturityRating);
        this.contributors = Optional.fromNullable(builder.contributors);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CatalogFragmentV1)) {
            return false;
        }
        final CatalogFragmentV1 other = (CatalogFragmentV1) obj;
        // super.equals is evaluated first, so the inherited fields must match before any of the
        // eleven fields here is compared; Optional fields match when both are absent or both hold
        // equal values.
        return super.equals(obj) && Objects.equal(this.id, other.id) && Objects.equal(this.title, other.title) && Objects.equal(this.type, other.type) && Objects.equal(this.entityType, other.entityType) && Objects.equal(this.runtimeSeconds, other.runtimeSeconds) && Objects.equal(this.publicReleaseDate, other.publicReleaseDate) && Objects.equal(this.seasonNumber, other.seasonNumber) && Objects.equal(this.episodeNumber, other.episodeNumber) && Objects.equal(this.regulatoryRating, other.regulatoryRating) && Objects.equal(this.amazonMaturityRating, other.amazonMaturityRating) && Objects.equal(this.contributors, other.contributors);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, with the parent's hash first, so equal
        // fragments hash alike.
        return Objects.hashCode(super.hashCode(), this.id, this.title, this.type, this.entityType, this.runtimeSeconds, this.publicReleaseDate, this.seasonNumber, this.episodeNumber, this.regulatoryRating, this.amazonMaturityRating, this.contributors);
    }

    @Override
    public String toString() {
        // Prints the eleven fields declared here; inherited fields are not added.
        return MoreObjects.toStringHelper(this)
                .add("id", this.id)
                .add("title", this.title)
                .add("type", this.type)
                .add("entityType", this.entityType)
                .add("runtimeSeconds", this.runtimeSeconds)
                .add("publicReleaseDate", this.publicReleaseDate)
                .add("seasonNumber", this.seasonNumber)
                .add("episodeNumber", this.episodeNumber)
                .add("regulatoryRating", this.regulatoryRating)
                .add("amazonMaturityRating", this.amazonMaturityRating)
                .add("contributors", this.contributors)
                .toString();
    }

    /**
     * Extends CatalogFragment.Builder so the parser can set version on the same object; fields
     * stay public and unchecked until build().
     */
    public static class Builder extends CatalogFragment.Builder {
        public String id;
        public String title;
        public TitleType type;
        public String entityType;
        public Integer runtimeSeconds;
        public Timestamp publicReleaseDate;
        public Integer seasonNumber;
        public Integer episodeNumber;
        public String regulatoryRating;
        public String amazonMaturityRating;
        public Contributors contributors;

        /**
         * Each call builds a new instance from the fields as they are at that moment; the builder
         * is not reset.
         */
        @Nonnull
        public CatalogFragmentV1 build() {
            return new CatalogFragmentV1(this);
        }
    }

    /**
     * Reads a CatalogFragmentV1 from a tree or a stream. Unknown keys are ignored; a field that breaks its
     * contract is reported and left unset, and a required field left unset fails the parse.
     */
    public static class Parser extends JacksonJsonParserBase<CatalogFragmentV1> {
        /**
         * Unlike the others, this one is set at declaration; all the string and integer parsers
         * are shared INSTANCE objects.
         */
        private final SimpleParsers.StringParser mFragmentVersionParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mIdParser;
        private final SimpleParsers.StringParser mTitleParser;
        private final EnumParser<TitleType> mTypeParser;
        private final SimpleParsers.StringParser mEntityTypeParser;
        private final SimpleParsers.IntegerParser mRuntimeSecondsParser;
        private final Timestamp.Parser mPublicReleaseDateParser;
        private final SimpleParsers.IntegerParser mSeasonNumberParser;
        private final SimpleParsers.IntegerParser mEpisodeNumberParser;
        private final SimpleParsers.StringParser mRegulatoryRatingParser;
        private final SimpleParsers.StringParser mAmazonMaturityRatingParser;
        private final Contributors.Parser mContributorsParser;

        /**
         * Creates the enum parser and the two nested parsers once, with the same ObjectMapper, so
         * they are reused across every parse call on this instance.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mIdParser = SimpleParsers.StringParser.INSTANCE;
            mTitleParser = SimpleParsers.StringParser.INSTANCE;
            mTypeParser = EnumParser.newParser(TitleType.class);
            mEntityTypeParser = SimpleParsers.StringParser.INSTANCE;
            mRuntimeSecondsParser = SimpleParsers.IntegerParser.INSTANCE;
            mPublicReleaseDateParser = new Timestamp.Parser(objectMapper);
            mSeasonNumberParser = SimpleParsers.IntegerParser.INSTANCE;
            mEpisodeNumberParser = SimpleParsers.IntegerParser.INSTANCE;
            mRegulatoryRatingParser = SimpleParsers.StringParser.INSTANCE;
            mAmazonMaturityRatingParser = SimpleParsers.StringParser.INSTANCE;
            mContributorsParser = new Contributors.Parser(objectMapper);
        }

        /**
         * Opens a trace named for the tree path; the finally block closes it whether parsing
         * returns or throws.
         */
        @Nonnull
        @Override
        public CatalogFragmentV1 parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("CatalogFragmentV1:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * Same as the tree entry point, but traced under a separate name so that stream and tree
         * parses can be told apart.
         */
        @Nonnull
        @Override
        public CatalogFragmentV1 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("CatalogFragmentV1:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private CatalogFragmentV1 parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // A root that is not a JSON object is rejected before any key is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "CatalogFragmentV1");
            final CatalogFragmentV1.Builder builder = new CatalogFragmentV1.Builder();
            // Walks the object's own keys. Every child is a complete node, so an unknown key needs
            // no skipping and one bad value cannot disturb the next key.
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "version":
                            // An explicit null leaves the field unset, so {"version":null} is
                            // treated the same as a missing version and fails the required check
                            // below.
                            builder.version = childNode.isNull() ? null : mFragmentVersionParser.parse(childNode);
                            break;
                        case "id":
                            builder.id = childNode.isNull() ? null : mIdParser.parse(childNode);
                            break;
                        case "title":
                            builder.title = childNode.isNull() ? null : mTitleParser.parse(childNode);
                            break;
                        case "type":
                            builder.type = childNode.isNull() ? null : mTypeParser.parse(childNode);
                            break;
                        case "entityType":
                            builder.entityType = childNode.isNull() ? null : mEntityTypeParser.parse(childNode);
                            break;
                        case "runtimeSeconds":
                            // If the integer parser throws JsonContractException, runtimeSeconds
                            // stays absent while the other keys keep parsing.
                            builder.runtimeSeconds = childNode.isNull() ? null : mRuntimeSecondsParser.parse(childNode);
                            break;
                        case "publicReleaseDate":
                            builder.publicReleaseDate = childNode.isNull() ? null : mPublicReleaseDateParser.parse(childNode);
                            break;
                        case "seasonNumber":
                            builder.seasonNumber = childNode.isNull() ? null : mSeasonNumberParser.parse(childNode);
                            break;
                        case "episodeNumber":
                            builder.episodeNumber = childNode.isNull() ? null : mEpisodeNumberParser.parse(childNode);
                            break;
                        case "regulatoryRating":
                            builder.regulatoryRating = childNode.isNull() ? null : mRegulatoryRatingParser.parse(childNode);
                            break;
                        case "amazonMaturityRating":
                            builder.amazonMaturityRating = childNode.isNull() ? null : mAmazonMaturityRatingParser.parse(childNode);
                            break;
                        case "contributors":
                            builder.contributors = childNode.isNull() ? null : mContributorsParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Reported instead of thrown, so a bad optional field only leaves that field
                    // absent, and a bad required field fails later at the checks below. Only
                    // JsonContractException is caught; an IOException still ends the parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CatalogFragmentV1 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Checked in this order, so the failure names the first unset field among version, id,
            // title and type; an object with only id and title set fails naming version.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

        /**
         * The caller must leave the stream on this object's START_OBJECT token. Reading then goes
         * token by token until isInsideObject returns false for the next token.
         */
        @Nonnull
        private CatalogFragmentV1 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final CatalogFragmentV1.Builder builder = new CatalogFragmentV1.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only a FIELD_NAME starts a key and value pair; other tokens are passed over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value. Its token is captured so that the null test is made before
                // a field parser moves the stream.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "version":
                            // A key that appears twice keeps the later value, and a later null
                            // clears it: version "1.0" followed by version null leaves version
                            // unset.
                            builder.version = currentToken == JsonToken.VALUE_NULL ? null : mFragmentVersionParser.parse(parser);
                            break;
                        case "id":
                            builder.id = currentToken == JsonToken.VALUE_NULL ? null : mIdParser.parse(parser);
                            break;
                        case "title":
                            builder.title = currentToken == JsonToken.VALUE_NULL ? null : mTitleParser.parse(parser);
                            break;
                        case "type":
                            builder.type = currentToken == JsonToken.VALUE_NULL ? null : mTypeParser.parse(parser);
                            break;
                        case "entityType":
                            builder.entityType = currentToken == JsonToken.VALUE_NULL ? null : mEntityTypeParser.parse(parser);
                            break;
                        case "runtimeSeconds":
                            builder.runtimeSeconds = currentToken == JsonToken.VALUE_NULL ? null : mRuntimeSecondsParser.parse(parser);
                            break;
                        case "publicReleaseDate":
                            builder.publicReleaseDate = currentToken == JsonToken.VALUE_NULL ? null : mPublicReleaseDateParser.parse(parser);
                            break;
                        case "seasonNumber":
                            builder.seasonNumber = currentToken == JsonToken.VALUE_NULL ? null : mSeasonNumberParser.parse(parser);
                            break;
                        case "episodeNumber":
                            builder.episodeNumber = currentToken == JsonToken.VALUE_NULL ? null : mEpisodeNumberParser.parse(parser);
                            break;
                        case "regulatoryRating":
                            builder.regulatoryRating = currentToken == JsonToken.VALUE_NULL ? null : mRegulatoryRatingParser.parse(parser);
                            break;
                        case "amazonMaturityRating":
                            builder.amazonMaturityRating = currentToken == JsonToken.VALUE_NULL ? null : mAmazonMaturityRatingParser.parse(parser);
                            break;
                        case "contributors":
                            builder.contributors = currentToken == JsonToken.VALUE_NULL ? null : mContributorsParser.parse(parser);
                            break;
                        default:
                            // Skips a whole object or array value in one step. For
                            // {"id":"a","extra":{"id":"b"}} the inner id is passed over, so id
                            // stays a. A scalar value needs no skipping, and skipChildren then
                            // does nothing.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Passes over any container the failing parser left unread, so its inner
                    // tokens are not taken as keys of this object, then reports the failure and
                    // continues.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CatalogFragmentV1 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required checks and order as the tree path, so both inputs fail on the same
            // field.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }
}
