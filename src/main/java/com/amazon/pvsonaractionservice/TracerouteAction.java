/*
 * Holds one traceroute action as nine required, immutable fields and builds it from JSON. Parser
 * reads either a Jackson tree or a streaming JsonParser. Both paths fill a mutable Builder key by
 * key, log and skip any value that fails with JsonContractException, pass all nine fields through
 * JsonParsingUtils.checkNotNull, and then call Builder.build. The private constructor rejects any
 * null still left with a NullPointerException from Preconditions.checkNotNull. Unknown keys are
 * ignored, so JSON with extra keys still parses. equals, hashCode and toString each cover the same
 * nine fields.
 */
package com.amazon.pvsonaractionservice;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances come only from Builder.build, because the constructor is private, so every public
 * field is non-null for the whole life of an object.
 */
public class TracerouteAction {
    
    public final String id;
    
    public final actionType actionType;
    
    /**
     * 
     *           How many times to retry for this specific action.
     *          
     */
    public final Integer retries;
    
    /**
     * 
     *           Value must be valid DNS or IP address.
     *          
     */
    public final String host;
    
    public final tracerouteIpVersions ipVersionPreference;
    
    public final tracerouteProtocols protocol;
    
    public final Long globalTimeoutMs;
    
    public final Integer maximumHop;
    
    public final Long hopTimeoutMs;
    
    /**
     * The checks run in field order, so when several fields are null the NullPointerException
     * names the first one in this order. Boxed values are stored as given, so a zero retries or
     * maximumHop passes here.
     */
    private TracerouteAction(final Builder builder) {
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.actionType = Preconditions.checkNotNull(builder.actionType, "Unexpected null field: actionType");
        this.retries = Preconditions.checkNotNull(builder.retries, "Unexpected null field: retries");
        this.host = Preconditions.checkNotNull(builder.host, "Unexpected null field: host");
        this.ipVersionPreference = Preconditions.checkNotNull(builder.ipVersionPreference, "Unexpected null field: ipVersionPreference");
        this.protocol = Preconditions.checkNotNull(builder.protocol, "Unexpected null field: protocol");
        this.globalTimeoutMs = Preconditions.checkNotNull(builder.globalTimeoutMs, "Unexpected null field: globalTimeoutMs");
        this.maximumHop = Preconditions.checkNotNull(builder.maximumHop, "Unexpected null field: maximumHop");
        this.hopTimeoutMs = Preconditions.checkNotNull(builder.hopTimeoutMs, "Unexpected null field: hopTimeoutMs");
    }
    
    
    /**
     * Builder for TracerouteAction. Note, this class is not thread safe.
     */
    public static class Builder {
        /**
         * Every field starts as null and is assigned directly, either by Parser or by a caller. A
         * field that is never assigned makes build fail.
         */
        public String id;
        
        public actionType actionType;
        
        public Integer retries;
        
        public String host;
        
        public tracerouteIpVersions ipVersionPreference;
        
        public tracerouteProtocols protocol;
        
        public Long globalTimeoutMs;
        
        public Integer maximumHop;
        
        public Long hopTimeoutMs;
        
        
        /**
         * Build pattern: constructs an instance from builder if all required fields are filled,
         * otherwise throws a NullPointerException.
         */
        public TracerouteAction build() {
            // Each call makes a new instance from the builder's current values. Because the
            // constructor copies the references, reassigning a builder field afterwards does not
            // change an instance that was already built.
            return new TracerouteAction(this);
        }
        
    }
    
    /**
     * The element parsers are created once and kept in final fields. The only state each parse
     * call makes is a local Builder, so every call starts from empty fields.
     */
    public static class Parser extends JacksonJsonParserBase<TracerouteAction> {
        private final EnumParser<tracerouteProtocols> mtracerouteProtocolsParser;
        
        private final EnumParser<tracerouteIpVersions> mtracerouteIpVersionsParser;
        
        private final SimpleParsers.IntegerParser mintegerParser;
        
        private final SimpleParsers.StringParser mstringParser;
        
        private final EnumParser<actionType> mactionTypeParser;
        
        private final SimpleParsers.LongParser mlongParser;
        
        
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            // One EnumParser is built per enum type at construction time. The Integer, String and
            // Long parsers are shared INSTANCE singletons.
            mtracerouteProtocolsParser = EnumParser.newParser(tracerouteProtocols.class);
            mtracerouteIpVersionsParser = EnumParser.newParser(tracerouteIpVersions.class);
            mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mstringParser = SimpleParsers.StringParser.INSTANCE;
            mactionTypeParser = EnumParser.newParser(actionType.class);
            mlongParser = SimpleParsers.LongParser.INSTANCE;
        }
        
        @Nonnull
        @Override
        public TracerouteAction parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // Both public parse methods wrap parseInternal between beginTrace and endTrace. The
            // finally block returns the same token even when parsing throws, so every trace that
            // was begun is also ended. The labels ParseTree and Parse tell the tree path and the
            // streaming path apart.
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object token = stProxy.beginTrace("TracerouteAction:ParseTree");
            
            try {
                return parseInternal(jsonNode);
            } finally {
                stProxy.endTrace(token);
            }
        }
        
        @Nonnull
        @Override
        public TracerouteAction parse(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object token = stProxy.beginTrace("TracerouteAction:Parse");
            
            try {
                return parseInternal(jsonParser);
            } finally {
                stProxy.endTrace(token);
            }
        }
        
        @Nonnull
        private TracerouteAction parseInternal(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // A root that is not an object is rejected before any field work, so an array or a
            // scalar never reaches the loop.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TracerouteAction");
            final Builder builder = new Builder();
            
            // Only keys present in the tree are visited. An absent key leaves its builder field
            // null, and the checks after the loop catch that.
            final Iterator<String> fieldNameIterator = jsonNode.fieldNames();
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode childTree = jsonNode.get(fieldName);
                
                try {
                    switch (fieldName) {
                        case "id": 
                            // An explicit JSON null stores null without calling the element
                            // parser. For example, {"id": null} is handled like a missing id and
                            // fails the required check below.
                            builder.id = childTree.isNull() ? null : mstringParser.parse(childTree);
                            break;
                        case "actionType": 
                            builder.actionType = childTree.isNull() ? null : mactionTypeParser.parse(childTree);
                            break;
                        case "retries": 
                            builder.retries = childTree.isNull() ? null : mintegerParser.parse(childTree);
                            break;
                        case "host": 
                            builder.host = childTree.isNull() ? null : mstringParser.parse(childTree);
                            break;
                        case "ipVersionPreference": 
                            builder.ipVersionPreference = childTree.isNull() ? null : mtracerouteIpVersionsParser.parse(childTree);
                            break;
                        case "protocol": 
                            builder.protocol = childTree.isNull() ? null : mtracerouteProtocolsParser.parse(childTree);
                            break;
                        case "globalTimeoutMs": 
                            builder.globalTimeoutMs = childTree.isNull() ? null : mlongParser.parse(childTree);
                            break;
                        case "maximumHop": 
                            builder.maximumHop = childTree.isNull() ? null : mintegerParser.parse(childTree);
                            break;
                        case "hopTimeoutMs": 
                            builder.hopTimeoutMs = childTree.isNull() ? null : mlongParser.parse(childTree);
                            break;
                        // Unknown keys are ignored. The tree has already been read in full, so
                        // nothing has to be skipped here.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TracerouteAction " +
                            "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // Every required field is checked by name before build. The Preconditions checks in
            // the constructor are a second guard that fires only if a null gets past this step.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.actionType, this, "actionType");
            JsonParsingUtils.checkNotNull(builder.retries, this, "retries");
            JsonParsingUtils.checkNotNull(builder.host, this, "host");
            JsonParsingUtils.checkNotNull(builder.ipVersionPreference, this, "ipVersionPreference");
            JsonParsingUtils.checkNotNull(builder.protocol, this, "protocol");
            JsonParsingUtils.checkNotNull(builder.globalTimeoutMs, this, "globalTimeoutMs");
            JsonParsingUtils.checkNotNull(builder.maximumHop, this, "maximumHop");
            JsonParsingUtils.checkNotNull(builder.hopTimeoutMs, this, "hopTimeoutMs");
            return builder.build();
        }
    
        @Nonnull
        private TracerouteAction parseInternal(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // Streaming path: it reads the tokens of one object directly, without building a tree
            // first.
            final Builder builder = new Builder();
            
            // The caller must already have the parser positioned on the object's START_OBJECT
            // token. From there this method reads forward with nextToken.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken jsonToken;
            // Trace for {"id":"a","x":{"y":1}}: FIELD_NAME id, then VALUE_STRING parsed;
            // FIELD_NAME x, then START_OBJECT, which is skipped by skipChildren up to its
            // END_OBJECT; next comes the outer END_OBJECT. The loop keeps going only while
            // JsonValidator.isInsideObject accepts the token.
            while (JsonValidator.isInsideObject(jsonToken = jsonParser.nextToken())) {
                // Only FIELD_NAME tokens start a field; any other token is passed over.
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // This moves onto the value token. Each element parser below then starts at the
                // value, and jsonToken shows whether the value is VALUE_NULL.
                jsonToken = jsonParser.nextToken();
    
                try {
                    switch (fieldName) {
                        case "id": 
                            // If a key appears twice, the later value overwrites the earlier one
                            // in the builder.
                            builder.id = jsonToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;
                        case "actionType": 
                            builder.actionType = jsonToken == JsonToken.VALUE_NULL ? null : mactionTypeParser.parse(jsonParser);
                            break;
                        case "retries": 
                            builder.retries = jsonToken == JsonToken.VALUE_NULL ? null : mintegerParser.parse(jsonParser);
                            break;
                        case "host": 
                            builder.host = jsonToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;
                        case "ipVersionPreference": 
                            builder.ipVersionPreference = jsonToken == JsonToken.VALUE_NULL ? null : mtracerouteIpVersionsParser.parse(jsonParser);
                            break;
                        case "protocol": 
                            builder.protocol = jsonToken == JsonToken.VALUE_NULL ? null : mtracerouteProtocolsParser.parse(jsonParser);
                            break;
                        case "globalTimeoutMs": 
                            builder.globalTimeoutMs = jsonToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(jsonParser);
                            break;
                        case "maximumHop": 
                            builder.maximumHop = jsonToken == JsonToken.VALUE_NULL ? null : mintegerParser.parse(jsonParser);
                            break;
                        case "hopTimeoutMs": 
                            builder.hopTimeoutMs = jsonToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(jsonParser);
                            break;
                        default:
                            // The value of an unknown key may be a whole object or array.
                            // skipChildren moves past that subtree, so the next nextToken lands on
                            // the following key. On a scalar value Jackson's skipChildren does
                            // nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TracerouteAction " +
                            "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // These are the same required checks as on the tree path, so both paths accept and
            // reject the same set of fields.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.actionType, this, "actionType");
            JsonParsingUtils.checkNotNull(builder.retries, this, "retries");
            JsonParsingUtils.checkNotNull(builder.host, this, "host");
            JsonParsingUtils.checkNotNull(builder.ipVersionPreference, this, "ipVersionPreference");
            JsonParsingUtils.checkNotNull(builder.protocol, this, "protocol");
            JsonParsingUtils.checkNotNull(builder.globalTimeoutMs, this, "globalTimeoutMs");
            JsonParsingUtils.checkNotNull(builder.maximumHop, this, "maximumHop");
            JsonParsingUtils.checkNotNull(builder.hopTimeoutMs, this, "hopTimeoutMs");
            return builder.build();
        }
    
    }
    
    /**
     * All nine fields are compared with Objects.equal, which also accepts nulls, even though the
     * constructor never lets one through.
     */
    @Override 
    public boolean equals(final Object o) {
        if (o == this) { return true; }
        if (!(o instanceof TracerouteAction)) {
            return false;
        }
        
        final TracerouteAction other = (TracerouteAction) o;
        return 
                Objects.equal(id, other.id) 
                && Objects.equal(actionType, other.actionType) 
                && Objects.equal(retries, other.retries) 
                && Objects.equal(host, other.host) 
                && Objects.equal(ipVersionPreference, other.ipVersionPreference) 
                && Objects.equal(protocol, other.protocol) 
                && Objects.equal(globalTimeoutMs, other.globalTimeoutMs) 
                && Objects.equal(maximumHop, other.maximumHop) 
                && Objects.equal(hopTimeoutMs, other.hopTimeoutMs)
        ;
    }
    
    @Override 
    public int hashCode() {
        // The same nine fields are hashed that equals compares, so equal instances always get
        // equal hash codes.
        return Objects.hashCode(id, actionType, retries, host, ipVersionPreference, protocol, globalTimeoutMs, maximumHop, hopTimeoutMs);
    }
    
    @Override
    public String toString() {
        // The output lists all nine fields, including host, in declaration order.
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("actionType", actionType)
            .add("retries", retries)
            .add("host", host)
            .add("ipVersionPreference", ipVersionPreference)
            .add("protocol", protocol)
            .add("globalTimeoutMs", globalTimeoutMs)
            .add("maximumHop", maximumHop)
            .add("hopTimeoutMs", hopTimeoutMs)
        .toString();
    }
}
