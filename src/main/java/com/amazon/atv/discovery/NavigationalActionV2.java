/*
 * Holds a navigational action with a required link type and an optional non-supported text, cache
 * key, prefetch policy, api name and string parameter map, together with its JSON parser and
 * generator. Parsing has two paths, one over a tree node and one over a streaming parser. Both
 * fill a Builder's public fields, log and skip any field that fails, then check linkType, type and
 * version before build(). The constructor wraps each optional builder value in an Optional and
 * rejects a null linkType. Generator writes only the fields declared in this class.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapGenerator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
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

/**
 * Instances come only from Builder.build(), since the constructor is private, and all fields are
 * final once built.
 */
public class NavigationalActionV2 extends NavigationalActionBase {
    /**
     * Each optional field is absent when its JSON value was missing or explicitly null; the parser
     * treats both the same.
     */
    @Nonnull
    public final Optional<String> nonSupportedText;

    @Nonnull
    public final Optional<String> cacheKey;

    /**
     * Never null: the constructor rejects a null builder value, so unlike its neighbours this
     * field needs no Optional.
     */
    @Nonnull
    public final LinkType linkType;

    @Nonnull
    public final Optional<PrefetchPolicy> prefetchPolicy;

    @Nonnull
    public final Optional<String> api;

    @Nonnull
    public final Optional<ImmutableMap<String, String>> parameters;


    /**
     * linkType is the only field required at construction; a null linkType throws
     * NullPointerException. Every other null builder field becomes Optional.absent().
     */
    private NavigationalActionV2(@Nonnull final Builder builder) {
        // The builder's inherited fields go up through super; only the six fields declared in this
        // class are read below.
        super(builder);

        this.nonSupportedText = Optional.fromNullable(builder.nonSupportedText);
        this.cacheKey = Optional.fromNullable(builder.cacheKey);
        this.linkType = Preconditions.checkNotNull(builder.linkType, "Unexpected null field: linkType");
        this.prefetchPolicy = Optional.fromNullable(builder.prefetchPolicy);
        this.api = Optional.fromNullable(builder.api);
        this.parameters = Optional.fromNullable(builder.parameters);
    }



    @Override
    public boolean equals(@Nonnull final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof NavigationalActionV2)) {
            return false;
        }

        final NavigationalActionV2 rhs = (NavigationalActionV2)obj;

        // Optional compares contents, so two absent fields are equal. hashCode below combines the
        // same six fields plus super's, so equal objects hash alike.
        return super.equals(obj) &&
                Objects.equal(this.nonSupportedText, rhs.nonSupportedText) &&
                Objects.equal(this.cacheKey, rhs.cacheKey) &&
                Objects.equal(this.linkType, rhs.linkType) &&
                Objects.equal(this.prefetchPolicy, rhs.prefetchPolicy) &&
                Objects.equal(this.api, rhs.api) &&
                Objects.equal(this.parameters, rhs.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(),
                nonSupportedText,
                cacheKey,
                linkType,
                prefetchPolicy,
                api,
                parameters);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("nonSupportedText", this.nonSupportedText)
                .add("cacheKey", this.cacheKey)
                .add("linkType", this.linkType)
                .add("prefetchPolicy", this.prefetchPolicy)
                .add("api", this.api)
                .add("parameters", this.parameters)
                .toString();
    }

    @Nonnull
    public static class Parser extends JacksonJsonParserBase<NavigationalActionV2> {

        /**
         * Each sub-parser is built once in the constructor and reused for every object this Parser
         * reads.
         */
        @Nonnull
        private final PrefetchPolicy.Parser mPrefetchPolicyParser;

        @Nonnull
        private final MapParser<String, String> mStringMapParser;

        @Nonnull
        private final Analytics.Parser mAnalyticsParser;

        @Nonnull
        private final EnumParser<ActionType> mActionTypeParser;

        @Nonnull
        private final EnumParser<LinkType> mLinkTypeParser;

        @Nonnull
        private final SimpleParsers.StringParser mStringParser;

        @Nonnull
        private final SimpleParsers.StringParser mCacheKeyStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);

            this.mPrefetchPolicyParser = new PrefetchPolicy.Parser(mapper);

            // Keys and values of the parameters map both go through the shared string parser.
            this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                    SimpleParsers.StringParser.INSTANCE);

            this.mAnalyticsParser = new Analytics.Parser(mapper);

            // ActionType is parsed here for the inherited type field, which the parse paths
            // require after their loops.
            this.mActionTypeParser = EnumParser.newParser(ActionType.class);

            this.mLinkTypeParser = EnumParser.newParser(LinkType.class);

            this.mStringParser = SimpleParsers.StringParser.INSTANCE;

            // This is currently the same shared instance as mStringParser; cacheKey goes through
            // this field on the tree and the streaming paths alike.
            this.mCacheKeyStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public NavigationalActionV2 parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes even when parsing throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The tree path traces as ParseTree and the streaming path as Parse, so the two can be
            // told apart in traces.
            Object trace = proxy.beginTrace("NavigationalActionV2:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public NavigationalActionV2 parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("NavigationalActionV2:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private NavigationalActionV2 parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // A root that is not an object fails here, before a builder is created or any field is
            // read.
            JsonParsingUtils.throwIfNotObject(rootNode, "NavigationalActionV2");

            // A new builder for every call means the Parser keeps no per-object state between
            // calls.
            NavigationalActionV2.Builder builder = new NavigationalActionV2.Builder();

            // ObjectNode keys are unique, so each field is handled at most once here. Unknown keys
            // fall to default and are ignored, so payloads with extra fields still parse.
            for (Iterator<String> iterator = rootNode.fieldNames(); iterator.hasNext(); ) {
                final String currentName = iterator.next();
                // The name came from this same node's field names, so the lookup always finds a
                // value node, possibly a JSON null.
                final JsonNode fieldNode = rootNode.get(currentName);

                try {
                    switch (currentName) {
                    
                        case "version":
                            // A primitive int cannot hold null, so an explicit null is a contract
                            // error. The catch below logs it, and version stays unset until the
                            // check after the loop.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                        
                        case "analytics":
                            // Each nullable field follows one pattern: a JSON null leaves the
                            // local null, any other value goes to that field's parser, and the
                            // result is stored even when null. For example, "api": null leaves
                            // builder.api null, which the constructor turns into
                            // Optional.absent().
                            Analytics analyticsValue = null;
                            if (!fieldNode.isNull()) {
                                analyticsValue = this.mAnalyticsParser.parse(fieldNode);
                            }
                            builder.analytics = analyticsValue;
                            break;
                        
                        // type is inherited from Action, yet this parser treats it as required
                        // after the loop.
                        case "type":
                            ActionType typeValue = null;
                            if (!fieldNode.isNull()) {
                                typeValue = this.mActionTypeParser.parse(fieldNode);
                            }
                            builder.type = typeValue;
                            break;
                        
                        case "text":
                            String textValue = null;
                            if (!fieldNode.isNull()) {
                                textValue = this.mStringParser.parse(fieldNode);
                            }
                            builder.text = textValue;
                            break;
                        
                                        case "nonSupportedText":
                                            String nonSupportedTextValue = null;
                                            if (!fieldNode.isNull()) {
                                                nonSupportedTextValue = this.mStringParser.parse(fieldNode);
                                            }
                                            builder.nonSupportedText = nonSupportedTextValue;
                                            break;
                                        
                                        case "cacheKey":
                                            String cacheKeyValue = null;
                                            if (!fieldNode.isNull()) {
                                                // cacheKey reads through its own parser field rather
                                                // than mStringParser, here and in the streaming
                                                // path.
                                                cacheKeyValue = this.mCacheKeyStringParser.parse(fieldNode);
                                            }
                                            builder.cacheKey = cacheKeyValue;
                                            break;
                                        
                                        // A null or failed linkType passes the loop unnoticed and
                                        // is rejected only by the checks after it.
                                        case "linkType":
                                            LinkType linkTypeValue = null;
                                            if (!fieldNode.isNull()) {
                                                linkTypeValue = this.mLinkTypeParser.parse(fieldNode);
                                            }
                                            builder.linkType = linkTypeValue;
                                            break;
                                        
                                        case "prefetchPolicy":
                                            PrefetchPolicy prefetchPolicyValue = null;
                                            if (!fieldNode.isNull()) {
                                                prefetchPolicyValue = this.mPrefetchPolicyParser.parse(fieldNode);
                                            }
                                            builder.prefetchPolicy = prefetchPolicyValue;
                                            break;
                                        
                                        case "api":
                                            String apiValue = null;
                                            if (!fieldNode.isNull()) {
                                                apiValue = this.mStringParser.parse(fieldNode);
                                            }
                                            builder.api = apiValue;
                                            break;
                                        
                                        // Parameters must parse as a whole map; if the map parser
                                        // throws, the catch below leaves parameters null and the
                                        // object is built without them.
                                        case "parameters":
                                            ImmutableMap<String, String> parametersValue = null;
                                            if (!fieldNode.isNull()) {
                                                parametersValue = this.mStringMapParser.parse(fieldNode);
                                            }
                                            builder.parameters = parametersValue;
                                            break;
                                        default:
                            break;
                    }
                } catch (final JsonContractException jce) {
                    // A failed field is logged and skipped instead of aborting the whole object,
                    // so its builder field keeps whatever it held before, usually null. Missing
                    // required fields are caught by the checks after the loop, not here.
                    ServiceTypesProxy.getInstance().exception(jce, currentName + " failed to parse when parsing NavigationalActionV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after the loop because per-field failures and JSON nulls are
            // swallowed above. Only these three fields are required by the parser; linkType is
            // also enforced again by the constructor.
            JsonParsingUtils.checkNotNull(builder.linkType, this, "linkType");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        @Nonnull
        private NavigationalActionV2 parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {

            // The builder is created before the token check, so a misplaced parser fails the check
            // with nothing yet read.
            NavigationalActionV2.Builder builder = new NavigationalActionV2.Builder();

            // The caller must have positioned the parser on this object's START_OBJECT before
            // calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // The loop relies on each field parser, or skipChildren, leaving the parser on the
            // last token of its value, so the next nextToken() lands on the following FIELD_NAME
            // or on this object's closing token.
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken()) {
                // Only a FIELD_NAME starts a field; any other token at this level is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // On a FIELD_NAME token this returns that field's name; it is kept before
                // nextToken() moves onto the value.
                final String currentName = jsonParser.getCurrentName();

                // Moves onto the value, so currentToken below is the value's token and each field
                // parser starts on it.
                jsonParser.nextToken();

                // Worked example: for "cacheKey": null, currentName is "cacheKey" and currentToken
                // is VALUE_NULL, so the cache key parser is never called and builder.cacheKey
                // becomes null.
                final JsonToken currentToken = jsonParser.getCurrentToken();

                try {

                    switch (currentName) {
                    
                        // Unlike the tree path, a repeated key is seen again here, and the later
                        // value overwrites the earlier one. That includes an explicit null, which
                        // clears it.
                        case "version":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            // The int is read from the value token the parser was moved onto
                            // above.
                            builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                            break;
                        
                        case "analytics":
                            Analytics analyticsValue = null;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                // The analytics value is parsed starting from its own opening
                                // token, which is the current token at this point.
                                analyticsValue = this.mAnalyticsParser.parse(jsonParser);
                            }
                            builder.analytics = analyticsValue;
                            break;
                        
                        case "type":
                            ActionType typeValue = null;
                            // Each field parser here is given the JsonParser already on the value
                            // token, matching what the tree path does with a value node.
                            if (currentToken != JsonToken.VALUE_NULL) {
                                typeValue = this.mActionTypeParser.parse(jsonParser);
                            }
                            builder.type = typeValue;
                            break;
                        
                        case "text":
                            String textValue = null;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                textValue = this.mStringParser.parse(jsonParser);
                            }
                            builder.text = textValue;
                            break;
                        
                                        case "nonSupportedText":
                                            String nonSupportedTextValue = null;
                                            if (currentToken != JsonToken.VALUE_NULL) {
                                                nonSupportedTextValue = this.mStringParser.parse(jsonParser);
                                            }
                                            builder.nonSupportedText = nonSupportedTextValue;
                                            break;
                                        
                                        case "cacheKey":
                                            String cacheKeyValue = null;
                                            if (currentToken != JsonToken.VALUE_NULL) {
                                                cacheKeyValue = this.mCacheKeyStringParser.parse(jsonParser);
                                            }
                                            builder.cacheKey = cacheKeyValue;
                                            break;
                                        
                                        case "linkType":
                                            LinkType linkTypeValue = null;
                                            if (currentToken != JsonToken.VALUE_NULL) {
                                                linkTypeValue = this.mLinkTypeParser.parse(jsonParser);
                                            }
                                            // A repeated "linkType" key overwrites the earlier
                                            // value, so a later null or failed value still leaves
                                            // the required check to reject it.
                                            builder.linkType = linkTypeValue;
                                            break;
                                        
                                        case "prefetchPolicy":
                                            PrefetchPolicy prefetchPolicyValue = null;
                                            if (currentToken != JsonToken.VALUE_NULL) {
                                                prefetchPolicyValue = this.mPrefetchPolicyParser.parse(jsonParser);
                                            }
                                            builder.prefetchPolicy = prefetchPolicyValue;
                                            break;
                                        
                                        case "api":
                                            String apiValue = null;
                                            if (currentToken != JsonToken.VALUE_NULL) {
                                                apiValue = this.mStringParser.parse(jsonParser);
                                            }
                                            builder.api = apiValue;
                                            break;
                                        
                                        case "parameters":
                                            ImmutableMap<String, String> parametersValue = null;
                                            if (currentToken != JsonToken.VALUE_NULL) {
                                                // A map value is read starting at its opening token
                                                // and must finish on its closing token for the loop
                                                // to continue correctly.
                                                parametersValue = this.mStringMapParser.parse(jsonParser);
                                            }
                                            builder.parameters = parametersValue;
                                            break;
                                        default:
                            // This skips the nested object or array of an unknown field, so the
                            // loop never reads its inner FIELD_NAME tokens as this object's own
                            // fields. For a scalar value it does nothing.
                            jsonParser.skipChildren();
                            // Jumps straight to the next token; nothing after the switch needs to
                            // run for an ignored field.
                            continue;
                    }

                } catch (final JsonContractException jce) {
                    // If the failing value's START_OBJECT or START_ARRAY is still the current
                    // token, this skips to its matching end so the loop resumes at the next field;
                    // on a scalar it does nothing. For example, "version": null throws while on
                    // VALUE_NULL, so this call is a no-op.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce, currentName + " failed to parse when parsing NavigationalActionV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The same three checks as the tree path, so both paths require the same fields
            // whatever order the keys arrive in.
            JsonParsingUtils.checkNotNull(builder.linkType, this, "linkType");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            // build() also rejects a null linkType through the constructor, though the check above
            // has already covered it.
            return builder.build();
        }
    }

    @Nonnull
    public static class Generator extends NavigationalActionBase.Generator {

        @Nonnull
        private final PrefetchPolicy.Generator mPrefetchPolicyGenerator;

        @Nonnull
        private final MapGenerator<String, String> mStringMapGenerator;

        @Nonnull
        private final EnumGenerator<LinkType> mLinkTypeGenerator;

        @Nonnull
        private final SimpleGenerators.StringGenerator mStringGenerator;

        @Nonnull
        private final SimpleGenerators.StringGenerator mCacheKeyStringGenerator;

        public Generator() {
            // The generator needs no ObjectMapper; each sub-generator is created once and reused
            // for every object written.
            this.mPrefetchPolicyGenerator = new PrefetchPolicy.Generator();

            // Keys are written from String.class and values through the shared string generator,
            // mirroring how the parser reads both as strings.
            this.mStringMapGenerator = MapGenerator.newGenerator(String.class, SimpleGenerators.StringGenerator.INSTANCE);

            this.mLinkTypeGenerator = EnumGenerator.newGenerator(LinkType.class);

            this.mStringGenerator = SimpleGenerators.StringGenerator.INSTANCE;

            // cacheKey has its own generator field that currently holds the same shared instance
            // as mStringGenerator.
            this.mCacheKeyStringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        }

        /**
         * Writes field/value pairs only, with no START_OBJECT or END_OBJECT, so the caller owns
         * the enclosing object. Absent optional fields are omitted rather than written as null,
         * which the parser reads back as absent. linkType is always written.
         */
        public void writeFields(@Nonnull final NavigationalActionV2 obj, @Nonnull final JsonGenerator generator) throws IOException {
            
                            // Fields come out in a fixed order, nonSupportedText, cacheKey,
                            // linkType, prefetchPolicy, api, parameters, whatever order the input
                            // had. An object with only linkType set writes just the linkType pair.
                            if (obj.nonSupportedText.isPresent()) {
                                generator.writeFieldName("nonSupportedText");
                                mStringGenerator.generate(obj.nonSupportedText.get(), generator);
                            }
                            if (obj.cacheKey.isPresent()) {
                                generator.writeFieldName("cacheKey");
                                mCacheKeyStringGenerator.generate(obj.cacheKey.get(), generator);
                            }
                    // Written without a presence check because the constructor guarantees linkType
                    // is non-null.
                    generator.writeFieldName("linkType");
                    mLinkTypeGenerator.generate(obj.linkType, generator);
                            if (obj.prefetchPolicy.isPresent()) {
                                generator.writeFieldName("prefetchPolicy");
                                mPrefetchPolicyGenerator.generate(obj.prefetchPolicy.get(), generator);
                            }
                            if (obj.api.isPresent()) {
                                generator.writeFieldName("api");
                                mStringGenerator.generate(obj.api.get(), generator);
                            }
                            // An empty but present map is still written; only an absent Optional
                            // omits the field.
                            if (obj.parameters.isPresent()) {
                                generator.writeFieldName("parameters");
                                mStringMapGenerator.generate(obj.parameters.get(), generator);
                            }
        }
    }

    /**
     * Fields are public and set directly by the parsers. build() can be called repeatedly; each
     * call makes a new object from the current values.
     */
    public static class Builder extends NavigationalActionBase.Builder {
        /**
         * A null in any of these builder fields means absent in the built object, except linkType,
         * where null makes build() throw.
         */
        public String nonSupportedText;
        public String cacheKey;
        /**
         * Left null, this makes build() throw NullPointerException from the constructor's check.
         */
        public LinkType linkType;
        public PrefetchPolicy prefetchPolicy;
        public String api;
        public ImmutableMap<String, String> parameters;

        @Nonnull
        public NavigationalActionV2 build() {
            // Passes the builder itself; the constructor reads its fields once, so later builder
            // changes do not reach this object's Optional or linkType fields.
            return new NavigationalActionV2(this);
        }
    }
}
