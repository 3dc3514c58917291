/*
 * Defines the immutable LiveExploreFragment, an XRayFragmentBase subtype with three fields: an
 * optional CDN name preference list, an optional two-level string map and a required string map of
 * client feature flags. A Generator writes these fields to JSON and a Parser reads them back.
 * Parsing fills a Builder from either a JsonNode tree or a streaming JsonParser, reports and skips
 * fields that break the contract, and checks the required clientFeatureFlags and version
 * afterwards before building. The constructor turns null optional values into Optional.absent(),
 * so an explicit JSON null and a missing field yield the same object.
 */
package com.amazon.avod.xray;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListGenerator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Fragment for live eXplore information.
 */
public class LiveExploreFragment extends XRayFragmentBase {
    
    /**
     * Absent when the builder's list was null, whether the JSON omitted the field or set it to
     * null.
     */
    public final Optional<ImmutableList<XRayCdnName>> cdnNamePreferenceList;
    
    /**
     * Outer string keys map to inner string-to-string maps; this field is absent under the same
     * rule as cdnNamePreferenceList.
     */
    public final Optional<ImmutableMap<String, ImmutableMap<String, String>>> liveFragmentMap;
    
    /**
     * Required: the constructor guarantees it is non-null on every built instance.
     */
    public final ImmutableMap<String, String> clientFeatureFlags;

    /**
     * Private, so instances come only from Builder.build. The optional fields are wrapped with
     * fromNullable, while clientFeatureFlags goes through Guava's checkNotNull, which throws
     * NullPointerException with the given message when the builder left it null.
     */
    private LiveExploreFragment(Builder builder) {
        super(builder);

        
        this.cdnNamePreferenceList = Optional.fromNullable(builder.cdnNamePreferenceList);
        
        
        this.liveFragmentMap = Optional.fromNullable(builder.liveFragmentMap);
        
        
        this.clientFeatureFlags = Preconditions.checkNotNull(builder.clientFeatureFlags, "Unexpected null field: clientFeatureFlags");
        
        
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LiveExploreFragment)) {
            return false;
        }
        final LiveExploreFragment fragment = (LiveExploreFragment) o;
        // Two fragments are equal when their base-class state and all three fields match; Guava's
        // Optional treats two absent values as equal.
        return super.equals(o)
            && Objects.equal(this.cdnNamePreferenceList, fragment.cdnNamePreferenceList)
            && Objects.equal(this.liveFragmentMap, fragment.liveFragmentMap)
            && Objects.equal(this.clientFeatureFlags, fragment.clientFeatureFlags);
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with all three fields, keeping hashCode consistent with
        // equals.
        return Objects.hashCode(super.hashCode(), this.cdnNamePreferenceList, this.liveFragmentMap, this.clientFeatureFlags);
    }

    @Override
    public String toString() {
        // Prints the Optional wrappers as they are, so an absent field shows as Optional.absent()
        // rather than null.
        return MoreObjects.toStringHelper(this)
                .add("cdnNamePreferenceList", this.cdnNamePreferenceList)
                .add("liveFragmentMap", this.liveFragmentMap)
                .add("clientFeatureFlags", this.clientFeatureFlags)
                .toString();
    }

    /**
     * Pass this Builder into the {@code LiveExploreFragment} constructor to create {@code LiveExploreFragment} instances.
     */
    public static class Builder extends XRayFragmentBase.Builder {
        
        /**
         * May stay null; the constructor then records Optional.absent().
         */
        public ImmutableList<XRayCdnName> cdnNamePreferenceList;
        
        public ImmutableMap<String, ImmutableMap<String, String>> liveFragmentMap;
        
        /**
         * Must be set before build, which otherwise throws NullPointerException.
         */
        public ImmutableMap<String, String> clientFeatureFlags;
        
        /**
         * Build a {@code LiveExploreFragment} from this builder.
         */
        public LiveExploreFragment build() {
            return new LiveExploreFragment(this);
        }
    }

    /**
     * Contains methods for serializing {@code LiveExploreFragment} objects to JSON..
     */
    public static class Generator extends XRayFragmentBase.Generator {
        
        /**
         * An enum generator wrapped in a list generator, matching the list's XRayCdnName element
         * type.
         */
        private final ListGenerator<XRayCdnName> mCdnNamePreferenceListGenerator = ListGenerator.newGenerator(EnumGenerator.newGenerator(XRayCdnName.class));
        
        /**
         * A map generator whose values are themselves string maps, mirroring the two-level type
         * the parser produces.
         */
        private final MapGenerator<String, ImmutableMap<String, String>> mLiveFragmentMapGenerator = MapGenerator.newGenerator(String.class, MapGenerator.newGenerator(String.class, SimpleGenerators.StringGenerator.INSTANCE));
        
        private final MapGenerator<String, String> mSimpleStringMapGenerator = MapGenerator.newGenerator(String.class, SimpleGenerators.StringGenerator.INSTANCE);
        
        
        /**
         * Writes only this class's fields as name/value pairs, so it must be called while the
         * JsonGenerator is inside an open object, where Jackson allows writeFieldName. Example:
         * with the preference list present, liveFragmentMap absent and flags {a: b}, it writes
         * cdnNamePreferenceList and then clientFeatureFlags, and omits liveFragmentMap entirely
         * rather than writing null.
         */
        public void writeFields(final LiveExploreFragment fragment, final JsonGenerator jsonGenerator) throws IOException {
        
            // An optional field is written only when present, so a round trip through the parser
            // turns it back into Optional.absent().
            if (fragment.cdnNamePreferenceList.isPresent()) {
                jsonGenerator.writeFieldName("cdnNamePreferenceList");
                mCdnNamePreferenceListGenerator.generate(fragment.cdnNamePreferenceList.get(), jsonGenerator);
            }
            
            
            
            if (fragment.liveFragmentMap.isPresent()) {
                jsonGenerator.writeFieldName("liveFragmentMap");
                mLiveFragmentMapGenerator.generate(fragment.liveFragmentMap.get(), jsonGenerator);
            }
            
            
            // Written unconditionally, even when empty, because the constructor guarantees the map
            // is non-null.
            jsonGenerator.writeFieldName("clientFeatureFlags");
            mSimpleStringMapGenerator.generate(fragment.clientFeatureFlags, jsonGenerator);
            
            
            
        }
    }

    /**
     * Contains methods for parsing {@code LiveExploreFragment} objects from JSON..
     */
    public static class Parser extends JacksonJsonParserBase<LiveExploreFragment> {

        
        /**
         * Parser for list type: ImmutableList<XRayCdnName>.
         */
        private final ListParser<XRayCdnName> mCdnNamePreferenceListParser = ListParser.newParser(EnumParser.newParser(XRayCdnName.class));
        
        /**
         * Parser for map type: ImmutableMap<String, ImmutableMap<String, String>>.
         */
        private final MapParser<String, ImmutableMap<String, String>> mLiveFragmentMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE));
        
        /**
         * Parser for map type: ImmutableMap<String, String>.
         */
        private final MapParser<String, String> mSimpleStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
        
        /**
         * Parser for enum type: FragmentVersion.
         */
        private final EnumParser<FragmentVersion> mFragmentVersionParser = EnumParser.newParser(FragmentVersion.class);
        

        /**
         * Create a Parser on an {@code ObjectMapper}.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            // Every value parser is created where its field is declared, so the constructor only
            // passes the mapper on to the base class.
            super(mapper);
            
        }

        @Override
        @Nonnull
        public LiveExploreFragment parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally so it ends even if parsing throws.
            final Object handle = proxy.beginTrace("LiveExploreFragment:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public LiveExploreFragment parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Mirrors the tree entry point with a separate Parse label for streaming input.
            final Object handle = proxy.beginTrace("LiveExploreFragment:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(handle);
            }
        }

        /**
         * Helper method - Implementation (JsonNode version) of LiveExploreFragment making class.
         * @param jsonNode json representation of LiveExploreFragment.
         * @return parsed LiveExploreFragment object instance.
         * @throws IOException Generic IO exception.
         * @throws JsonContractException Failed validating JsonContract.
         */
        @Nonnull
        private LiveExploreFragment parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Validates that the node is a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "LiveExploreFragment");

            final Builder builder = new Builder();

            // Field order does not matter. An explicit JSON null leaves the builder field null,
            // which for the two optional fields becomes Optional.absent() at build.
            Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                String fieldName = iterator.next();

                final JsonNode fieldValue = jsonNode.get(fieldName);
                // The try wraps one field at a time, so a JsonContractException from one field is
                // reported and the loop continues with the rest.
                try {
                    switch (fieldName) {
                    
                    
                    
                        
                    case "cdnNamePreferenceList":
                        builder.cdnNamePreferenceList = fieldValue.isNull() ? null : mCdnNamePreferenceListParser.parse(fieldValue);
                        break;
                    
                    
                    
                    case "liveFragmentMap":
                        builder.liveFragmentMap = fieldValue.isNull() ? null : mLiveFragmentMapParser.parse(fieldValue);
                        break;
                    
                    
                    
                    case "clientFeatureFlags":
                        builder.clientFeatureFlags = fieldValue.isNull() ? null : mSimpleStringMapParser.parse(fieldValue);
                        break;
                    

                    // Here version is parsed as a FragmentVersion enum, and an explicit null is
                    // accepted at this point. That leaves builder.version null for the required
                    // check after the loop.
                    case "version":
                        builder.version = fieldValue.isNull() ? null : mFragmentVersionParser.parse(fieldValue);
                        break;

                    // Unknown field names are ignored; a tree needs no skipping.
                    default:
                        break;
                    }
                    
                } catch (JsonContractException e) {
                    // Reports and swallows the failure; a required field that failed is left for
                    // the checks after the loop.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing LiveExploreFragment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            
            
            
            // Only clientFeatureFlags and version are checked; the two optional fields may stay
            // null.
            JsonParsingUtils.checkNotNull(builder.clientFeatureFlags, this, "clientFeatureFlags");
            
            
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            
            return builder.build();
        }

        /**
         * Helper method - Implementation (JsonParser version) of LiveExploreFragment making class.
         * @param jsonParser json parser that hold LiveExploreFragment.
         * @return parsed LiveExploreFragment object instance.
         * @throws IOException Generic IO exception.
         * @throws JsonContractException Failed validating JsonContract.
         */
        @Nonnull
        private LiveExploreFragment parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // check if we are currently pointing at the expected value
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Steps past the START_OBJECT that checkEqual has just confirmed, then loops until
            // JsonValidator.isInsideObject reports the object has ended.
            JsonToken token = jsonParser.nextToken();

            while (JsonValidator.isInsideObject(token)) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = jsonParser.getCurrentName();
                        jsonParser.nextToken(); // move to value, or "[" or "{"
                        // Only the value's first token; the value parsers read the full value from
                        // jsonParser.
                        final JsonToken fieldValue = jsonParser.getCurrentToken();
                        try {
                            switch(fieldName) {
                            
                                
                            
                            case "cdnNamePreferenceList":
                                builder.cdnNamePreferenceList = fieldValue == JsonToken.VALUE_NULL ? null : mCdnNamePreferenceListParser.parse(jsonParser);
                                break;
                            
                            
                            
                            case "liveFragmentMap":
                                builder.liveFragmentMap = fieldValue == JsonToken.VALUE_NULL ? null : mLiveFragmentMapParser.parse(jsonParser);
                                break;
                            
                            
                            
                            case "clientFeatureFlags":
                                builder.clientFeatureFlags = fieldValue == JsonToken.VALUE_NULL ? null : mSimpleStringMapParser.parse(jsonParser);
                                break;
                            

                            // As in the tree version, an explicit null leaves version null here
                            // for the check after the loop.
                            case "version":
                                builder.version = fieldValue == JsonToken.VALUE_NULL ? null : mFragmentVersionParser.parse(jsonParser);
                                break;

                                // Jackson's skipChildren jumps over a whole nested object or array
                                // so that the following nextToken lands on the next field name;
                                // for a scalar it does nothing.
                                default:
                                    // skip all nested structures
                                    jsonParser.skipChildren();
                                    break;
                            }
                            
                        } catch (JsonContractException e) {
                            // Swallowed as in the tree version; the token advance below still
                            // runs.
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing LiveExploreFragment so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        // move on to the next field
                        token = jsonParser.nextToken();
                        break;
                    // Tokens other than FIELD_NAME are stepped over without inspection.
                    default:
                        token = jsonParser.nextToken();
                        break;
                }
            }
            
            
            
            // Same required-field checks, in the same order, as the tree version.
            JsonParsingUtils.checkNotNull(builder.clientFeatureFlags, this, "clientFeatureFlags");
            
            
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            
            return builder.build();
        }
    }
}
