/*
 * Holds a page made of a required map from SectionType to SectionBase, with optional navigations,
 * filters and sorts on top of the fields PageBase supplies, and reads it from JSON. The Parser
 * builds one child parser per nested type in its constructor and reuses them. Each parse call
 * opens a trace and fills a fresh Builder from either a JsonNode tree or a streaming JsonParser.
 * Fields that break their contract are reported to ServiceTypesProxy and reading carries on. Only
 * then are sections and cache demanded before build(). Navigations are read through
 * NavigationsBase.Parser, so the page holds whichever concrete subclass that parser yields.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is the version 1.0 of the Page schema: the same section based control with caching
 * policy described per section.
 */
public class Page extends PageBase{
    
    /**
     * Absent when the JSON omitted navigations or sent null; otherwise an instance of some
     * concrete NavigationsBase subclass.
     */
    public final Optional<NavigationsBase> navigations;
    
    /**
     * Keys are SectionType constants, so each section type appears at most once per page.
     */
    @Nonnull
    public final ImmutableMap<SectionType, SectionBase> sections;
    
    /**
     * Absent when filters was omitted or null in the JSON.
     */
    public final Optional<FiltersBase> filters;
    
    /**
     * Absent when sorts was omitted or null in the JSON.
     */
    public final Optional<SortsBase> sorts;
    
    /**
     * sections is required, and a null value throws a NullPointerException. An empty map is
     * accepted. navigations, filters and sorts become Optional.absent() when null.
     */
    private Page(@Nonnull final Page.Builder builder) {
        super(builder);
        this.navigations = Optional.fromNullable(builder.navigations);
        this.sections = Preconditions.checkNotNull(builder.sections, "Unexpected null field: sections");
        this.filters = Optional.fromNullable(builder.filters);
        this.sorts = Optional.fromNullable(builder.sorts);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Page)) {
            return false;
        }
        final Page that = (Page)obj;
        // super.equals is included, so pages that differ only in PageBase fields are unequal. Keep
        // hashCode in step with any field added here.
        return 
            super.equals(obj) && 
            Objects.equal(this.navigations, that.navigations) && 
            Objects.equal(this.sections, that.sections) && 
            Objects.equal(this.filters, that.filters) && 
            Objects.equal(this.sorts, that.sorts);
    }

    @Override
    public int hashCode() {
        // Hashes the parent hash with the same four fields that equals compares; two absent
        // Optionals are equal and hash alike, so pages lacking the same optional parts still
        // match.
        return Objects.hashCode(
            super.hashCode(),
            navigations,
            sections,
            filters,
            sorts);
    }

    @Override
    public String toString() {
        // This lists only the fields declared in this class. PageBase fields such as version and
        // cache do not appear.
        return MoreObjects.toStringHelper(this)
            .add("navigations", navigations)
            .add("sections", sections)
            .add("filters", filters)
            .add("sorts", sorts)
            .toString();
    }

    /**
     * The parser also sets text, subtext, analytics, version and cache, which are inherited from
     * PageBase.Builder.
     */
    public static class Builder extends PageBase.Builder {
                
        /**
         * Typed as the abstract base, so it takes whatever subclass NavigationsBase.Parser
         * returned.
         */
        public NavigationsBase navigations;
                
        /**
         * The parser sets this only from a non-null sections value; left null, build() fails.
         */
        public ImmutableMap<SectionType, SectionBase> sections;
                
        /**
         * filters and sorts may stay null; the page then holds Optional.absent().
         */
        public FiltersBase filters;
                
        public SortsBase sorts;
                
        @Nonnull
        public Page build() {
            // Each call makes a new Page from the builder's current field values.
            return new Page(this);
        }
    }
    
    /**
     * Reads the same fields under the same rules from either a JsonNode tree or a streaming
     * JsonParser. A field added to one form must be added to the other.
     */
    public static class Parser extends JacksonJsonParserBase<Page> {

        /**
         * One shared StringParser instance reads both text and subtext.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        
        private final Analytics.Parser mAnalyticsParser;
        
        private final CacheControlPolicy.Parser mCacheControlPolicyParser;
        
        private final MapParser<SectionType, SectionBase> mSectionMapBaseParser;
        
        /**
         * Navigations go through the polymorphic parser, which picks the concrete subclass by its
         * type map.
         */
        private final NavigationsBase.Parser mNavigationsBaseParser;
        
        private final FiltersBase.Parser mFiltersBaseParser;
        
        private final SortsBase.Parser mSortsBaseParser;
    
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mAnalyticsParser = new Analytics.Parser(mapper);
            // cache is parsed by CacheControlPolicy.Parser and is one of the two fields required
            // after the loop.
            this.mCacheControlPolicyParser = new CacheControlPolicy.Parser(mapper);
            // Section keys are read as SectionType constants through EnumParser, and each value is
            // read by SectionBase.Parser.
            this.mSectionMapBaseParser = MapParser.newParser(EnumParser.newParser(SectionType.class),
                                                             new SectionBase.Parser(mapper));
            this.mNavigationsBaseParser = new NavigationsBase.Parser(mapper);
            // filters and sorts each use the parser nested in their own base type.
            this.mFiltersBaseParser = new FiltersBase.Parser(mapper);
            this.mSortsBaseParser = new SortsBase.Parser(mapper);
        }
                        
        @Nonnull
        @Override
        public Page parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // endTrace runs in finally, so the trace is closed even when parsing throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token returned here is the value endTrace needs to close this same trace.
            Object ttoken = proxy.beginTrace("Page:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(ttoken);
            }
        }

        @Nonnull
        @Override
        public Page parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object ttoken = proxy.beginTrace("Page:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(ttoken);
            }
        }

       /**
        * Unknown fields are ignored. A field that fails with a JsonContractException is reported
        * and skipped, and reading continues. IOException is not caught and aborts the parse.
        */
       @Nonnull
       private Page parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // A tree that is not a JSON object is refused here before any builder field is
            // touched.
            JsonParsingUtils.throwIfNotObject(tree, "Page");
            final Page.Builder builder = new Page.Builder();
            final Iterator<String> fields = tree.fieldNames();
            // Each name in a tree object is unique, so every case runs at most once per parse.
            while (fields.hasNext()) {
               final String fieldName = fields.next();
               final JsonNode node = tree.get(fieldName);
               try {
                   switch (fieldName) {
                        case "text":
                            // An explicit JSON null stores null, which is the same outcome as
                            // leaving text out.
                            builder.text = node.isNull() ?
                                null : mStringParser.parse(node);
                            break;
                        case "subtext":
                            builder.subtext = node.isNull() ?
                                null : mStringParser.parse(node);
                            break;
                        case "analytics":
                            // The whole analytics object is handed to Analytics.Parser; a contract
                            // failure inside it is reported by the catch below and analytics stays
                            // null.
                            builder.analytics = node.isNull() ?
                                null : mAnalyticsParser.parse(node);
                            break;
                        case "version":
                            // version is stored as a primitive int, so it cannot hold null. A null
                            // value raises a contract failure, which the catch below reports, and
                            // the builder's version then keeps its default value.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            // Reached only for a non-null node, so parsePrimitiveInt never sees a
                            // JSON null here.
                            builder.version = SimpleParsers.parsePrimitiveInt(node);
                            break;
                        case "cache":
                            // Trace: {"sections":{},"cache":null} sets cache to null here and
                            // sections to an empty map, so the cache check after the loop is the
                            // one that trips.
                            builder.cache = node.isNull() ?
                                null : mCacheControlPolicyParser.parse(node);
                            break;
                        case "sections":
                            // A null sections value leaves the field unset, and the check after
                            // the loop rejects it.
                            builder.sections = node.isNull() ?
                                null : mSectionMapBaseParser.parse(node);
                            break;
                        case "navigations":
                            // A contract failure in the navigations object is reported below and
                            // the page still builds, with navigations absent.
                            builder.navigations = node.isNull() ?
                                null : mNavigationsBaseParser.parse(node);
                            break;
                        case "filters":
                            builder.filters = node.isNull() ?
                                null : mFiltersBaseParser.parse(node);
                            break;
                        case "sorts":
                            builder.sorts = node.isNull() ?
                                null : mSortsBaseParser.parse(node);
                            break;
                        // Unknown names need no skipping here, since the tree path only reads the
                        // node under a known name.
                        default:
                            break;
                   }
               } catch(JsonContractException jcException) {
                   // The report carries the original exception together with the failing field's
                   // name, and the loop then moves to the next field.
                   final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                   final String message = fieldName + " failed to parse when parsing Page so we may drop this from the response (if field was required). Will try to continue parsing.";
                   proxy.exception(jcException, message);
               }
           }
           // sections and cache are checked only after the loop, because the loop swallows their
           // individual parse failures. version has no check here, so a page with a missing or
           // null version still builds.
           JsonParsingUtils.checkNotNull(builder.sections, this, "sections");
           // cache is required here even though the field is declared on PageBase.Builder.
           JsonParsingUtils.checkNotNull(builder.cache, this, "cache");
           // build() checks sections once more with Preconditions.
           return builder.build();
       }
    
       /**
        * The parser must already be on the object's START_OBJECT token. The loop consumes tokens
        * up to the matching end of the object.
        */
       @Nonnull
       private Page parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
           final Page.Builder builder = new Page.Builder();
           JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
           JsonToken jsonToken;
           // The assignment inside the condition advances the parser once per pass, so each pass
           // starts on the token after the previous value.
           while (JsonValidator.isInsideObject(jsonToken = parser.nextToken())) {
                // Tokens other than field names fall through and are passed over on the next pass.
                if (jsonToken == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Sub-parsers expect to start on the value token, not on the field name.
                    parser.nextToken(); // move to field value
                    // The value token is captured now because the child parsers move the stream.
                    final JsonToken currentToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                             case "text":
                                 // A VALUE_NULL token is never handed to the string parser; null
                                 // is stored instead.
                                 builder.text = currentToken != JsonToken.VALUE_NULL ?
                                     mStringParser.parse(parser) : null;
                                 break;
                             case "subtext":
                                 builder.subtext = currentToken != JsonToken.VALUE_NULL ?
                                     mStringParser.parse(parser) : null;
                                 break;
                             case "analytics":
                                 builder.analytics = currentToken != JsonToken.VALUE_NULL ?
                                     mAnalyticsParser.parse(parser) : null;
                                 break;
                             case "version":
                                 // This mirrors the tree form: a null version is reported as a
                                 // contract failure and the page keeps the builder's default
                                 // version.
                                 if (currentToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                 }
                                 // Runs only on a non-null token, so version is set from a real
                                 // value or left at the builder's default.
                                 builder.version = SimpleParsers.parsePrimitiveInt(parser);
                                 break;
                             case "cache":
                                 // A null cache here gives the same failure after the loop as on
                                 // the tree path.
                                 builder.cache = currentToken != JsonToken.VALUE_NULL ?
                                     mCacheControlPolicyParser.parse(parser) : null;
                                 break;
                             case "sections":
                                 // If a field repeats in the stream, the later value replaces the
                                 // earlier one. The whole sections map is replaced, not merged.
                                 builder.sections = currentToken != JsonToken.VALUE_NULL ?
                                     mSectionMapBaseParser.parse(parser) : null;
                                 break;
                             case "navigations":
                                 // As on the tree path, a contract failure reported for
                                 // navigations leaves the page with navigations absent.
                                 builder.navigations = currentToken != JsonToken.VALUE_NULL ?
                                     mNavigationsBaseParser.parse(parser) : null;
                                 break;
                             case "filters":
                                 builder.filters = currentToken != JsonToken.VALUE_NULL ?
                                     mFiltersBaseParser.parse(parser) : null;
                                 break;
                             case "sorts":
                                 // A repeated sorts key replaces the earlier value, as with every
                                 // field on this path.
                                 builder.sorts = currentToken != JsonToken.VALUE_NULL ?
                                     mSortsBaseParser.parse(parser) : null;
                                 break;
                             default:
                                 // Skips a nested object or array under an unknown name, so its
                                 // inner fields are not read as fields of this page.
                                 parser.skipChildren();
                                 break;
                        }
                    } catch(JsonContractException jcException) {
                        // The failing field is reported with its name, and the loop reads on from
                        // the parser's current position.
                        final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        final String message = fieldName + " failed to parse when parsing Page so we may drop this from the response (if field was required). Will try to continue parsing.";
                        proxy.exception(jcException, message);
                    }
               }
           }
           // This is the same post-loop required check as in the tree form.
           JsonParsingUtils.checkNotNull(builder.sections, this, "sections");
           JsonParsingUtils.checkNotNull(builder.cache, this, "cache");
           // Optional fields not seen in the stream stay null in the builder and come out absent.
           return builder.build();
       }
    }
}
