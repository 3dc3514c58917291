/*
 * Represents a title as an optional version plus nine optional fragments: reviews, playback, imdb,
 * acquisition, computed, catalog, family, images and accessibility. The nested Parser owns one
 * sub-parser per fragment and one string parser for the version. Both parseInternal variants route
 * each known JSON key to its sub-parser and store the result in a mutable Builder. JSON null
 * clears a slot, unknown keys are ignored, and a contract error in one fragment is logged without
 * stopping the rest. The constructor then wraps each builder slot in an Optional, so any fragment
 * that was absent, null or failed shows up as Optional.absent().
 */
package com.amazon.atv.title.v1;

import com.amazon.atv.title.Title;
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
 * POJO for TitleV1
 */
public class TitleV1 extends Title {


    /**
     * Each of the nine fragment fields is absent when its key was missing, null or failed to
     * parse, and present only when its sub-parser returned a value.
     */
    public final Optional<ReviewsFragment> reviews;


    public final Optional<PlaybackFragment> playback;


    public final Optional<ImdbFragment> imdb;


    public final Optional<AcquisitionFragment> acquisition;


    public final Optional<ComputedFragment> computed;


    public final Optional<CatalogFragment> catalog;


    public final Optional<FamilyFragment> family;


    public final Optional<ImagesFragment> images;


    public final Optional<AccessibilityFragment> accessibility;

    /**
     * Wraps every builder slot with Optional.fromNullable, so each field is absent for a null slot
     * and present otherwise. No field of the built object is ever null itself.
     */
    private TitleV1(@Nonnull final TitleV1.Builder builder) {
        // Title.Builder state, including version, is handled by the superclass constructor before
        // the fragment fields are set here.
        super(builder);

        reviews = Optional.fromNullable(builder.reviews);
        playback = Optional.fromNullable(builder.playback);
        imdb = Optional.fromNullable(builder.imdb);
        acquisition = Optional.fromNullable(builder.acquisition);
        computed = Optional.fromNullable(builder.computed);
        catalog = Optional.fromNullable(builder.catalog);
        family = Optional.fromNullable(builder.family);
        images = Optional.fromNullable(builder.images);
        accessibility = Optional.fromNullable(builder.accessibility);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TitleV1)) {
            return false;
        }
        final TitleV1 that = (TitleV1)other;
        // Equality requires the superclass state to match and all nine Optionals to match. For
        // example, two titles that differ only in whether imdb is absent or present are not equal.
        return super.equals(other) && Objects.equal(this.reviews, that.reviews) && Objects.equal(this.playback, that.playback) && Objects.equal(this.imdb, that.imdb) && Objects.equal(this.acquisition, that.acquisition) && Objects.equal(this.computed, that.computed) && Objects.equal(this.catalog, that.catalog) && Objects.equal(this.family, that.family) && Objects.equal(this.images, that.images) && Objects.equal(this.accessibility, that.accessibility);
    }

    @Override
    public int hashCode() {
        // Feeds the inherited hash in with the nine Optionals, so every field that equals compares
        // also affects the hash.
        return Objects.hashCode(super.hashCode(), reviews, playback, imdb, acquisition, computed, catalog, family, images, accessibility);
    }
    @Override
    public String toString() {
        // Lists only the nine fragment fields; the inherited state, such as version, does not
        // appear in this string.
        return MoreObjects.toStringHelper(this)
                .add("reviews", reviews)
                .add("playback", playback)
                .add("imdb", imdb)
                .add("acquisition", acquisition)
                .add("computed", computed)
                .add("catalog", catalog)
                .add("family", family)
                .add("images", images)
                .add("accessibility", accessibility)
                .toString();
    }

    /**
     * Holds its sub-parsers as final fields built once in the constructor, so a single Parser
     * instance reuses them across every parse call.
     */
    public static class Parser extends JacksonJsonParserBase<TitleV1>
    {
        private final ReviewsFragment.Parser mReviewsFragmentParser;
        private final AcquisitionFragment.Parser mAcquisitionFragmentParser;
        private final ComputedFragment.Parser mComputedFragmentParser;
        private final PlaybackFragment.Parser mPlaybackFragmentParser;
        private final ImagesFragment.Parser mImagesFragmentParser;
        private final ImdbFragment.Parser mImdbFragmentParser;
        private final AccessibilityFragment.Parser mAccessibilityFragmentParser;
        private final CatalogFragment.Parser mCatalogFragmentParser;
        private final FamilyFragment.Parser mFamilyFragmentParser;
        private final SimpleParsers.StringParser mTitleVersionParser;

        /**
         * Every fragment sub-parser receives the same ObjectMapper that this parser was given.
         */
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
            mReviewsFragmentParser = new ReviewsFragment.Parser(mapper);
            mAcquisitionFragmentParser = new AcquisitionFragment.Parser(mapper);
            mComputedFragmentParser = new ComputedFragment.Parser(mapper);
            mPlaybackFragmentParser = new PlaybackFragment.Parser(mapper);
            mImagesFragmentParser = new ImagesFragment.Parser(mapper);
            mImdbFragmentParser = new ImdbFragment.Parser(mapper);
            mAccessibilityFragmentParser = new AccessibilityFragment.Parser(mapper);
            mCatalogFragmentParser = new CatalogFragment.Parser(mapper);
            mFamilyFragmentParser = new FamilyFragment.Parser(mapper);
            // The version parser is a shared singleton and is not built per instance like the
            // fragment parsers.
            mTitleVersionParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public TitleV1 parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Tracing wraps parseInternal in a try/finally, so the trace is closed even when
            // parsing throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceIdentifier = serviceTypesProxy.beginTrace("TitleV1:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceIdentifier);
            }
        }

        @Override
        @Nonnull
        public TitleV1 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
	            JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceIdentifier = serviceTypesProxy.beginTrace("TitleV1:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceIdentifier);
            }
        }


        @Nonnull
        private TitleV1 parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Fails right away if the node is not a JSON object; no field-level recovery happens
            // in that case.
            JsonParsingUtils.throwIfNotObject(node, "TitleV1");
            final TitleV1.Builder builder = new TitleV1.Builder();
            final Iterator<String> jsonFields = node.fieldNames();
            while (jsonFields.hasNext()) {
                final String fieldName = jsonFields.next();
                // node.fieldNames only yields keys that exist, so node.get returns a node here; a
                // JSON null arrives as a NullNode, which isNull then detects.
                final JsonNode jsonField = node.get(fieldName);
                try {
                // Unlike Timestamp's primitive, every slot here is a reference, so JSON null is
                // stored as null instead of being treated as an error.
                final boolean isJsonFieldEmpty = jsonField.isNull();
                    switch (fieldName) {
                        // version is a field inherited from Title.Builder; it is filled by the
                        // same null-or-parse pattern as the fragments.
                        case "version":
                            if (!isJsonFieldEmpty) {
                                builder.version = mTitleVersionParser.parse(jsonField);
                            } else {
                                builder.version = null;
                            }
                            break;
                        case "reviews":
                            if (!isJsonFieldEmpty) {
                                // Fragment sub-parsers receive the nested node itself. A
                                // JsonContractException raised inside them is caught below and
                                // leaves the reviews slot unset.
                                builder.reviews = mReviewsFragmentParser.parse(jsonField);
                            } else {
                                builder.reviews = null;
                            }
                            break;
                        case "acquisition":
                            if (!isJsonFieldEmpty) {
                                builder.acquisition = mAcquisitionFragmentParser.parse(jsonField);
                            } else {
                                builder.acquisition = null;
                            }
                            break;
                        case "computed":
                            if (!isJsonFieldEmpty) {
                                builder.computed = mComputedFragmentParser.parse(jsonField);
                            } else {
                                builder.computed = null;
                            }
                            break;
                        case "playback":
                            if (!isJsonFieldEmpty) {
                                builder.playback = mPlaybackFragmentParser.parse(jsonField);
                            } else {
                                builder.playback = null;
                            }
                            break;
                        case "images":
                            if (!isJsonFieldEmpty) {
                                builder.images = mImagesFragmentParser.parse(jsonField);
                            } else {
                                builder.images = null;
                            }
                            break;
                        case "imdb":
                            if (!isJsonFieldEmpty) {
                                builder.imdb = mImdbFragmentParser.parse(jsonField);
                            } else {
                                builder.imdb = null;
                            }
                            break;
                        case "accessibility":
                            if (!isJsonFieldEmpty) {
                                builder.accessibility = mAccessibilityFragmentParser.parse(jsonField);
                            } else {
                                builder.accessibility = null;
                            }
                            break;
                        case "catalog":
                            if (!isJsonFieldEmpty) {
                                builder.catalog = mCatalogFragmentParser.parse(jsonField);
                            } else {
                                builder.catalog = null;
                            }
                            break;
                        case "family":
                            if (!isJsonFieldEmpty) {
                                builder.family = mFamilyFragmentParser.parse(jsonField);
                            } else {
                                builder.family = null;
                            }
                            break;
                        // Keys other than the ten handled above are dropped without any logging.
                        default:
                            // Unknown field -- ignore
                            break;
                    }
                } catch (JsonContractException e) {
                    // Logs the failing key and continues with the next one. That fragment's slot
                    // keeps whatever it held before, which is null if this was its first
                    // occurrence.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing TitleV1 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Always produces a TitleV1, even from {}; in that case every fragment Optional is
            // absent.
            return builder.build();
        }
        
        @Nonnull
        private TitleV1 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
	            JsonContractException {
            final TitleV1.Builder builder = new TitleV1.Builder();
            // The caller must leave the parser on the START_OBJECT token of the title; otherwise
            // this check fails before the builder is touched.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                final JsonToken nextToken = parser.nextToken();
                // Reading stops at the first token that isInsideObject rejects, which is the end
                // of this title's object. Any non-field-name tokens seen before that are ignored.
                if (JsonValidator.isInsideObject(nextToken)) {
                    if (nextToken == JsonToken.FIELD_NAME) {
                        final String currentFieldName = parser.getCurrentName();

                        // Advances onto the field's value so that the null test and the sub-parser
                        // both start from the value token, for example the START_OBJECT of a
                        // nested fragment.
                        parser.nextToken();
                        final JsonToken currentFieldToken = parser.getCurrentToken();
                        try {
                            switch (currentFieldName) {
                            case "version":
                                    // In the streaming path a repeated key is handled in order.
                                    // For example, "version":"a" followed later by "version":null
                                    // leaves version null, because the last occurrence wins.
                                    final boolean isTitleVersionEmpty = currentFieldToken == JsonToken.VALUE_NULL;
                                    if (!isTitleVersionEmpty) {
                                        builder.version = mTitleVersionParser.parse(parser);
                                    } else {
                                        builder.version = null;
                                    }
                                    break;
                            case "reviews":
                                    final boolean isReviewsEmpty = currentFieldToken == JsonToken.VALUE_NULL;
                                    if (!isReviewsEmpty) {
                                        // The sub-parser is expected to consume the fragment's
                                        // whole value, so that the next nextToken call lands on
                                        // the following field name of this object.
                                        builder.reviews = mReviewsFragmentParser.parse(parser);
                                    } else {
                                        builder.reviews = null;
                                    }
                                    break;
                            case "acquisition":
                                    final boolean isAcquisitionEmpty = currentFieldToken == JsonToken.VALUE_NULL;
                                    if (!isAcquisitionEmpty) {
                                        builder.acquisition = mAcquisitionFragmentParser.parse(parser);
                                    } else {
                                        builder.acquisition = null;
                                    }
                                    break;
                            case "computed":
                                    final boolean isComputedEmpty = currentFieldToken == JsonToken.VALUE_NULL;
                                    if (!isComputedEmpty) {
                                        builder.computed = mComputedFragmentParser.parse(parser);
                                    } else {
                                        builder.computed = null;
                                    }
                                    break;
                            case "playback":
                                    final boolean isPlaybackEmpty = currentFieldToken == JsonToken.VALUE_NULL;
                                    if (!isPlaybackEmpty) {
                                        builder.playback = mPlaybackFragmentParser.parse(parser);
                                    } else {
                                        builder.playback = null;
                                    }
                                    break;
                            case "images":
                                    final boolean isImagesEmpty = currentFieldToken == JsonToken.VALUE_NULL;
                                    if (!isImagesEmpty) {
                                        builder.images = mImagesFragmentParser.parse(parser);
                                    } else {
                                        builder.images = null;
                                    }
                                    break;
                            case "imdb":
                                    final boolean isImdbEmpty = currentFieldToken == JsonToken.VALUE_NULL;
                                    if (!isImdbEmpty) {
                                        builder.imdb = mImdbFragmentParser.parse(parser);
                                    } else {
                                        builder.imdb = null;
                                    }
                                    break;
                            case "accessibility":
                                    final boolean isAccessibilityEmpty = currentFieldToken == JsonToken.VALUE_NULL;
                                    if (!isAccessibilityEmpty) {
                                        builder.accessibility = mAccessibilityFragmentParser.parse(parser);
                                    } else {
                                        builder.accessibility = null;
                                    }
                                    break;
                            case "catalog":
                                    final boolean isCatalogEmpty = currentFieldToken == JsonToken.VALUE_NULL;
                                    if (!isCatalogEmpty) {
                                        builder.catalog = mCatalogFragmentParser.parse(parser);
                                    } else {
                                        builder.catalog = null;
                                    }
                                    break;
                            case "family":
                                    final boolean isFamilyEmpty = currentFieldToken == JsonToken.VALUE_NULL;
                                    if (!isFamilyEmpty) {
                                        builder.family = mFamilyFragmentParser.parse(parser);
                                    } else {
                                        builder.family = null;
                                    }
                                    break;
                                // skipChildren consumes an unknown nested object or array whole,
                                // so its inner field names are never mistaken for fields of the
                                // title.
                                default:
                                    // Unknown field -- ignore
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (JsonContractException e) {
                            // Logs per field just as the tree path does; IOException and
                            // JsonParseException are not caught and stop the parse.
                            ServiceTypesProxy.getInstance().exception(e, currentFieldName
                                    + " failed to parse when parsing TitleV1 so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                    }
                } else {
                    // Leaving the loop means the object's closing token has been read; the parser
                    // stays on that token when the method returns.
                    break;
                }
            }
            return builder.build();
        }
    }

    /**
     * Public, mutable slots that both parseInternal variants write directly. Any slot left null
     * becomes Optional.absent() in the built TitleV1.
     */
    public static class Builder extends Title.Builder {

        public ReviewsFragment reviews;

        public PlaybackFragment playback;

        public ImdbFragment imdb;

        public AcquisitionFragment acquisition;

        public ComputedFragment computed;

        public CatalogFragment catalog;

        public FamilyFragment family;

        public ImagesFragment images;

        public AccessibilityFragment accessibility;

        public Builder() {
        }

        /**
         * Each call creates a new TitleV1 from the current slot values, so the builder can be
         * changed and built again without affecting objects already built.
         */
        @Nonnull
        public TitleV1 build() {
            return new TitleV1(this);
        }
    }
}
