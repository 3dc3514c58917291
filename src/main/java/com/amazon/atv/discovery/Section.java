/*
 * Holds a section: one page of collections, the size of the initial page and the total collection
 * count. These sit on top of the fields SectionBase.Builder carries (cache, analytics, version,
 * text, subtext). The nested Parser reads a section from either a Jackson tree or a streaming
 * JsonParser and fills a mutable Builder field by field. It logs and skips any field that breaks
 * the JSON contract, then checks required fields and calls build(). The private constructor copies
 * the two counts as they are and rejects a null collections with NullPointerException.
 */
package com.amazon.atv.discovery;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A collection of collections.
 */
public class Section extends SectionBase {

    /**
     * Number of collections to show in the initial page
     */
    public final int initialPageSize;

    /**
     * Collections to show in the current page
     */
    public final Collections collections;

    /**
     * Total number of Collections in this section
     */
    public final int totalCollections;

    /**
     * The two counts are copied without a range check, so any int read from JSON is kept,
     * including 0. Only collections must be non-null here.
     */
    private Section(@Nonnull Builder builder) {
        super(builder);

        this.initialPageSize = builder.initialPageSize;
        this.collections = Preconditions.checkNotNull(builder.collections, "Unexpected null field: collections");
        this.totalCollections = builder.totalCollections;
    }

    /**
     * Compares the SectionBase part first via super.equals, then the three fields here.
     * Objects.equal boxes the int fields and compares them by value.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Section)) {
            return false;
        }
        Section that = (Section) obj;
        return super.equals(obj)
                && Objects.equal(this.initialPageSize, that.initialPageSize)
                && Objects.equal(this.collections, that.collections)
                && Objects.equal(this.totalCollections, that.totalCollections);
    }

    /**
     * Hashes the superclass hash together with the same three fields equals uses, so equal
     * sections hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), initialPageSize, collections, totalCollections);
    }

    /**
     * Prints only the three fields declared here, not those of SectionBase.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("initialPageSize", initialPageSize)
                .add("collections", collections)
                .add("totalCollections", totalCollections)
                .toString();
    }

    /**
     * Builder for {@link Section}
     */
    public static class Builder extends SectionBase.Builder {

        /**
         * Number of collections to show in the initial page
         */
        public int initialPageSize;
        /**
         * Collections to show in the current page
         */
        public Collections collections;
        /**
         * Total number of Collections in this section
         */
        public int totalCollections;

        /**
         * initialPageSize and totalCollections default to 0 when never set, so a Builder missing
         * them still builds. Only a null collections makes build() throw NullPointerException.
         */
        @Nonnull
        public Section build() {
            return new Section(this);
        }
    }

    /**
     * Parser for {@link Section} instances
     */
    public static class Parser extends JacksonJsonParserBase<Section> {

        /**
         * Sub-parsers are built once from the same ObjectMapper and reused for every section.
         * mStringParser is the shared StringParser instance used for text and subtext.
         */
        private final CacheControlPolicy.Parser mCacheControlPolicyParser;

        private final Analytics.Parser mAnalyticsParser;

        private final Collections.Parser mCollectionsParser;

        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);

            mCacheControlPolicyParser = new CacheControlPolicy.Parser(mapper);

            mAnalyticsParser = new Analytics.Parser(mapper);

            mCollectionsParser = new Collections.Parser(mapper);

            mStringParser = SimpleParsers.StringParser.INSTANCE;

        }

        /**
         * Tree entry point; endTrace runs in finally, so the trace closes even when parsing
         * throws.
         */
        @Override
        @Nonnull
        public Section parse(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("Section:ParseTree");
            try {
                return parseInternal(object);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * Visits each field of the object once and fills the Builder; names outside the switch are
         * ignored. A JSON null leaves object fields null. For version, initialPageSize and
         * totalCollections a null raises a contract error instead, since these are treated as
         * primitive ints. Only JsonContractException is caught per field; IOException propagates.
         */
        @Nonnull
        private Section parseInternal(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(object, "Section");
            Section.Builder builder = new Section.Builder();

            Iterator<String> fieldNameIterator = object.fieldNames();

            while (fieldNameIterator.hasNext()) {
                String fieldName = fieldNameIterator.next();
                JsonNode fieldValue = object.get(fieldName);
                try {
                    switch (fieldName) {
                    case "cache": {

                        CacheControlPolicy cache = null;
                        if (!fieldValue.isNull()) {

                            cache = mCacheControlPolicyParser.parse(fieldValue);

                        }
                        builder.cache = cache;

                        break;
                    }
                    case "analytics": {

                        Analytics analytics = null;
                        if (!fieldValue.isNull()) {

                            analytics = mAnalyticsParser.parse(fieldValue);

                        }
                        builder.analytics = analytics;

                        break;
                    }
                    case "version": {
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field version can't be null");
                        }

                        builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);

                        break;
                    }
                    case "text": {

                        String text = null;
                        if (!fieldValue.isNull()) {

                            text = mStringParser.parse(fieldValue);

                        }
                        builder.text = text;

                        break;
                    }
                    case "subtext": {

                        String subtext = null;
                        if (!fieldValue.isNull()) {

                            subtext = mStringParser.parse(fieldValue);

                        }
                        builder.subtext = subtext;

                        break;
                    }
                    // For example, {"initialPageSize": null} throws here, the catch logs it, and
                    // initialPageSize keeps its earlier value, 0 if never set.
                    case "initialPageSize": {
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field initialPageSize can't be null");
                        }

                        builder.initialPageSize = SimpleParsers.parsePrimitiveInt(fieldValue);

                        break;
                    }
                    // The whole value is handed to Collections.Parser. A JSON null leaves
                    // collections null, which the constructor later rejects.
                    case "collections": {

                        Collections collections = null;
                        if (!fieldValue.isNull()) {

                            collections = mCollectionsParser.parse(fieldValue);

                        }
                        builder.collections = collections;

                        break;
                    }
                    case "totalCollections": {
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field totalCollections can't be null");
                        }

                        builder.totalCollections = SimpleParsers.parsePrimitiveInt(fieldValue);

                        break;
                    }
                    default:
                        break;
                    }
                } catch (JsonContractException e) {
                    // Logs the failing field and continues with the next one. The Builder slot
                    // keeps whatever it held before, which is 0 for the two int fields declared in
                    // Section.Builder if they were never set.
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(
                            e,
                            fieldName
                                    + " failed to parse when parsing Section so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked once all fields are read, since JSON fields can come in
            // any order. cache is required here although this class's constructor does not check
            // it.
            JsonParsingUtils.checkNotNull(builder.initialPageSize, this, "initialPageSize");

            JsonParsingUtils.checkNotNull(builder.collections, this, "collections");

            JsonParsingUtils.checkNotNull(builder.totalCollections, this, "totalCollections");

            JsonParsingUtils.checkNotNull(builder.cache, this, "cache");

            return builder.build();
        }

        /**
         * Streaming entry point, with the same trace handling under a different label.
         */
        @Override
        @Nonnull
        public Section parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("Section:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * The caller must position the parser on START_OBJECT. The method reads name and value
         * pairs until JsonValidator.isInsideObject returns false. A repeated name overwrites the
         * earlier value: totalCollections 5 followed by 7 leaves 7.
         */
        @Nonnull
        private Section parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            Section.Builder builder = new Section.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken jsonToken;
            while (JsonValidator.isInsideObject(jsonToken = parser.nextToken())) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Moves to the value token, so the VALUE_NULL tests and the sub-parsers start
                    // on the value itself.
                    jsonToken = parser.nextToken();
                    try {
                        switch (fieldName) {
                        case "cache":

                            CacheControlPolicy cache = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                cache = mCacheControlPolicyParser.parse(parser);

                            }
                            builder.cache = cache;

                            break;
                        case "analytics":

                            Analytics analytics = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                analytics = mAnalyticsParser.parse(parser);

                            }
                            builder.analytics = analytics;

                            break;
                        case "version":
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }

                            builder.version = SimpleParsers.parsePrimitiveInt(parser);

                            break;
                        case "text":

                            String text = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                text = mStringParser.parse(parser);

                            }
                            builder.text = text;

                            break;
                        case "subtext":

                            String subtext = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                subtext = mStringParser.parse(parser);

                            }
                            builder.subtext = subtext;

                            break;
                        case "initialPageSize":
                            // A null on an int field is a contract error, caught below like any
                            // other.
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field initialPageSize can't be null");
                            }

                            builder.initialPageSize = SimpleParsers.parsePrimitiveInt(parser);

                            break;
                        case "collections":

                            Collections collections = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {

                                collections = mCollectionsParser.parse(parser);

                            }
                            builder.collections = collections;

                            break;
                        case "totalCollections":
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field totalCollections can't be null");
                            }

                            builder.totalCollections = SimpleParsers.parsePrimitiveInt(parser);

                            break;
                        default:
                            // Skips an unknown field's value, including any nested object or
                            // array, so the loop resumes at this section's next field name.
                            parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        proxy.exception(
                                e,
                                fieldName
                                        + " failed to parse when parsing Section so we may drop this from the "
                                        + "response (if field was required). Will try to continue parsing.");

                    }
                }
            }

            // Same checks as the tree path, including the one for cache.
            JsonParsingUtils.checkNotNull(builder.initialPageSize, this, "initialPageSize");

            JsonParsingUtils.checkNotNull(builder.collections, this, "collections");

            JsonParsingUtils.checkNotNull(builder.totalCollections, this, "totalCollections");

            JsonParsingUtils.checkNotNull(builder.cache, this, "cache");

            return builder.build();
        }

    }

}
