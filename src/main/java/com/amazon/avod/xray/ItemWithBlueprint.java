/*
 * Builds immutable ItemWithBlueprint values from JSON, where each value is an Item subtype that
 * also carries a required id and Blueprint. Both public parse entry points wrap a private
 * parseInternal in a trace span. The tree version walks a JsonNode's field names and the streaming
 * version walks JsonParser tokens, and each fills a Builder one field at a time. A field that
 * fails contract validation is reported and skipped so parsing continues. Required fields are
 * checked only once the whole object has been read, and Builder.build then hands the builder to
 * the constructor, which null-checks id and blueprint again.
 */
package com.amazon.avod.xray;

import com.amazon.atv.discovery.Analytics;
import com.amazon.atv.discovery.Blueprint;
import com.amazon.atv.discovery.Item;
import com.amazon.atv.discovery.ItemType;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represents an Item that contains a Blueprint.
 */
public class ItemWithBlueprint extends Item {
    
    /**
     * Required: the constructor rejects null, so every built instance has a non-null id.
     */
    public final String id;
    
    // Blueprint field
    public final Blueprint blueprint;

    /**
     * The superclass takes its fields from the builder first, then id and blueprint are copied.
     * Guava's checkNotNull throws NullPointerException with the given message if either is null,
     * so a builder missing them cannot produce an instance.
     */
    protected ItemWithBlueprint(Builder builder) {
        super(builder);

        
        
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        
        
        
        this.blueprint = Preconditions.checkNotNull(builder.blueprint, "Unexpected null field: blueprint");
    }

    /**
     * Equal only to another ItemWithBlueprint whose Item state (via super.equals), id and
     * blueprint all match. The check uses instanceof, so an instance of a subclass can also
     * compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ItemWithBlueprint)) {
            return false;
        }
        final ItemWithBlueprint item = (ItemWithBlueprint) o;
        return super.equals(o)
            && Objects.equal(this.id, item.id)
                  && Objects.equal(this.blueprint, item.blueprint);
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with id and blueprint, so objects that are equal under equals
        // share a hash code.
        return Objects.hashCode(super.hashCode(), this.id, this.blueprint);
    }

    @Override
    public String toString() {
        // Lists only id and blueprint; fields held by Item do not appear in this text.
        return MoreObjects.toStringHelper(this)
                .add("id", this.id)
                .add("blueprint", this.blueprint)
                .toString();
    }

    /**
     * Pass this Builder into the {@code ItemWithBlueprint} constructor to create {@code ItemWithBlueprint} instances.
     */
    public static class Builder extends Item.Builder {

        /**
         * Both fields start null and must be set before build, or the constructor throws
         * NullPointerException.
         */
        public String id;
        public Blueprint blueprint;
        
        /**
         * Build a {@code ItemWithBlueprint} from this builder.
         */
        public ItemWithBlueprint build() {
            return new ItemWithBlueprint(this);
        }
    }

    /**
     * Contains methods for parsing {@code ItemWithBlueprint} objects from JSON..
     */
    public static class Parser extends JacksonJsonParserBase<ItemWithBlueprint> {

        /**
         * Parser for primitive types.
         */
        private final SimpleParsers.StringParser mStringParser;
        
        /**
         * Parser for nested object type: Analytics.
         */
        private final Analytics.Parser mAnalyticsParser;
        
        /**
         * Parser for enum type: ItemType.
         */
        private final EnumParser<ItemType> mItemTypeParser = EnumParser.newParser(ItemType.class);

        /**
         * Parser for map type: Map<String, String>.
         */
        private final MapParser<String, String> mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
        
        
        /**
         * Parser for nested object type: Blueprint.
         */
        private final Blueprint.Parser mBlueprintParser;
        
        

        /**
         * Create a Parser on an {@code ObjectMapper}.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            // The nested Analytics and Blueprint parsers are built on the same mapper, while the
            // string parser is the shared singleton instance.
            super(mapper);
            this.mAnalyticsParser = new Analytics.Parser(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mBlueprintParser = new Blueprint.Parser(mapper);
            
        }

        @Override
        @Nonnull
        public ItemWithBlueprint parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace opens before parsing and is closed in finally, so it ends even when
            // parseInternal throws.
            final Object handle = proxy.beginTrace("ItemWithBlueprint:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public ItemWithBlueprint parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Mirrors the tree entry point but uses the Parse label, so streaming and tree parsing
            // appear as separate traces.
            final Object handle = proxy.beginTrace("ItemWithBlueprint:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(handle);
            }
        }

        /**
         * Helper method - Implementation (JsonNode version) of ItemWithBlueprint making class.
         * @param jsonNode json representation of ItemWithBlueprint.
         * @return parsed ItemWithBlueprint object instance.
         * @throws IOException Generic IO exception.
         * @throws JsonContractException Failed validating JsonContract.
         */
        @Nonnull
        private ItemWithBlueprint parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Validates that the node is a JSON object before any of its fields are read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ItemWithBlueprint");

            final Builder builder = new Builder();

            // Fields are handled in whatever order the node yields them. An explicit JSON null
            // leaves the matching builder field null.
            Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                String fieldName = iterator.next();

                final JsonNode fieldValue = jsonNode.get(fieldName);
                // The try wraps one field at a time, so a JsonContractException from one field is
                // reported and the loop moves on to the next field instead of abandoning the whole
                // item.
                try {
                    switch (fieldName) {
                    
                    
                    
                        
                    case "id":
                        builder.id = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    
                    
                    
                    case "blueprint":
                        builder.blueprint = fieldValue.isNull() ? null : mBlueprintParser.parse(fieldValue);
                        break;
                    
                    
                    case "analytics":
                        builder.analytics = fieldValue.isNull() ? null : mAnalyticsParser.parse(fieldValue);
                        break;
                    
                    
                    case "debugAttributes":
                        builder.debugAttributes = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    

                    // Unlike the other fields, version rejects an explicit null by throwing. The
                    // catch below reports it and builder.version keeps whatever it held before,
                    // which the check after the loop then examines. Example: {"version": null}
                    // never reaches parsePrimitiveInt.
                    case "version":
                        // Primitive field - Disallows "null" for "version"
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                        break;

                    case "type":
                        builder.type = fieldValue.isNull() ? null : mItemTypeParser.parse(fieldValue);
                        break;

                    case "metadata":
                        builder.metadata = fieldValue.isNull() ? null : mStringMapParser.parse(fieldValue);
                        break;

                    // Unknown field names are ignored. In the tree form nothing needs skipping,
                    // because the node has already been fully read.
                    default:
                        break;
                    }
                    
                } catch (JsonContractException e) {
                    // Reports the failure through the proxy and swallows it. A required field that
                    // failed this way is left for the checks after the loop.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ItemWithBlueprint so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required-field checks run only after every field has been seen, since JSON field
            // order is arbitrary. Here type and version are checked as well, and this class's
            // constructor does not check them.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            
            
            
            
            
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            
            
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            
            
            return builder.build();
        }

        /**
         * Helper method - Implementation (JsonParser version) of ItemWithBlueprint making class.
         * @param jsonParser json parser that hold ItemWithBlueprint.
         * @return parsed ItemWithBlueprint object instance.
         * @throws IOException Generic IO exception.
         * @throws JsonContractException Failed validating JsonContract.
         */
        @Nonnull
        private ItemWithBlueprint parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // check if we are currently pointing at the expected value
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Steps past START_OBJECT. The loop then reads tokens for as long as
            // JsonValidator.isInsideObject reports the object has not ended.
            JsonToken token = jsonParser.nextToken();

            while (JsonValidator.isInsideObject(token)) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = jsonParser.getCurrentName();
                        jsonParser.nextToken(); // move to value, or "[" or "{"
                        // This is only the value's first token (a scalar, VALUE_NULL, START_ARRAY
                        // or START_OBJECT). The value parsers then read the full value from
                        // jsonParser itself.
                        final JsonToken fieldValue = jsonParser.getCurrentToken();
                        try {
                            switch(fieldName) {
                            
                                
                            
                            case "id":
                                builder.id = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            
                            
                            
                            case "blueprint":
                                builder.blueprint = fieldValue == JsonToken.VALUE_NULL ? null : mBlueprintParser.parse(jsonParser);
                                break;
                            
                            case "analytics":
                                builder.analytics = fieldValue == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jsonParser);
                                break;
                            
                            case "debugAttributes":
                                builder.debugAttributes = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            

                            // Same rule as the tree version: an explicit null for version is
                            // reported, not stored.
                            case "version":
                                // Primitive field - Disallows "null" for "version"
                                if (fieldValue == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                                break;

                            case "type":
                                builder.type = fieldValue == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(jsonParser);
                                break;

                            case "metadata":
                                builder.metadata = fieldValue == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jsonParser);
                                break;

                                // Jackson's skipChildren moves past a whole nested object or array
                                // and does nothing for a scalar. That way the nextToken after the
                                // switch lands on the next field name rather than inside the
                                // skipped value.
                                default:
                                    // skip all nested structures
                                    jsonParser.skipChildren();
                                    break;
                            }
                            
                        } catch (JsonContractException e) {
                            // Swallowed as in the tree version; the token advance below still
                            // runs, so the loop resumes with the next token.
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ItemWithBlueprint so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        // move on to the next field
                        token = jsonParser.nextToken();
                        break;
                    // Tokens other than FIELD_NAME are stepped over without being inspected.
                    default:
                        token = jsonParser.nextToken();
                        break;
                }
            }
            // Same required-field checks, in the same order, as the tree version.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            
            
            
            
            
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            
            
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            
            
            return builder.build();
        }
    }
}
