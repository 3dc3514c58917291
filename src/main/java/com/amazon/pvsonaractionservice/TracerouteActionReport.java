/*
 * Pairs a traceroute request and its response under an id, and converts the pair to and from JSON.
 * Generator writes the three fields in a fixed order, passing each value to the TracerouteRequest
 * generator, the TracerouteResponse generator or the shared string generator. Parser reads either
 * a tree or a token stream into a Builder, and hands the nested objects to
 * TracerouteRequest.Parser and TracerouteResponse.Parser built with the same ObjectMapper. All
 * three fields are required: a field whose value fails is logged and skipped, each field is
 * checked for null, and then the constructor throws NullPointerException on any null left.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Report of a traceroute action: the request that was run and the response it produced.
 */
public class TracerouteActionReport {
    
    public final TracerouteRequest tracerouteRequest;
    
    public final String id;
    
    public final TracerouteResponse tracerouteResponse;
    
    /**
     * Checks run in the order tracerouteRequest, id, tracerouteResponse, so the
     * NullPointerException names the first null field in that order.
     */
    private TracerouteActionReport(final Builder builder) {
        this.tracerouteRequest = Preconditions.checkNotNull(builder.tracerouteRequest, "Unexpected null field: tracerouteRequest");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.tracerouteResponse = Preconditions.checkNotNull(builder.tracerouteResponse, "Unexpected null field: tracerouteResponse");
    }
    
    
    /**
     * Builder for TracerouteActionReport. Note, this class is not thread safe.
     */
    public static class Builder {
        public TracerouteRequest tracerouteRequest;
        
        public String id;
        
        public TracerouteResponse tracerouteResponse;
        
        
        /**
         * Build pattern: constructs an instance from builder if all required fields are filled,
         * otherwise throws a NullPointerException.
         */
        public TracerouteActionReport build() {
            // Each call makes a new instance from the builder's current references.
            return new TracerouteActionReport(this);
        }
        
    }
    
    /**
     * The nested generators are created once per Generator and reused for every value it writes.
     */
    public static class Generator implements JacksonJsonGenerator<TracerouteActionReport>{
        private final TracerouteRequest.Generator mTracerouteRequestGenerator;
        
        private final TracerouteResponse.Generator mTracerouteResponseGenerator;
        
        private final SimpleGenerators.StringGenerator mstringGenerator;
        
        public Generator() {
            mTracerouteRequestGenerator = new TracerouteRequest.Generator();
            mTracerouteResponseGenerator = new TracerouteResponse.Generator();
            mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        }
        @Override
        public void generate(TracerouteActionReport value, JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(value, generator);
            generator.writeEndObject();
        }
        /**
         * Fields are written with no null checks; an instance can never hold null because the
         * constructor rejects it. The output order is fixed, for example
         * {"tracerouteRequest":{...},"id":"a1","tracerouteResponse":{...}}.
         */
        public void writeFields(TracerouteActionReport value, JsonGenerator generator) throws IOException {
            generator.writeFieldName("tracerouteRequest");
            mTracerouteRequestGenerator.generate(value.tracerouteRequest, generator);
            generator.writeFieldName("id");
            mstringGenerator.generate(value.id, generator);
            generator.writeFieldName("tracerouteResponse");
            mTracerouteResponseGenerator.generate(value.tracerouteResponse, generator);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<TracerouteActionReport> {
        private final TracerouteRequest.Parser mTracerouteRequestParser;
        
        private final TracerouteResponse.Parser mTracerouteResponseParser;
        
        private final SimpleParsers.StringParser mstringParser;
        
        
        /**
         * Both nested parsers get the same ObjectMapper and are created once, so each report parse
         * reuses them.
         */
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            mTracerouteRequestParser = new TracerouteRequest.Parser(objectMapper);
            mTracerouteResponseParser = new TracerouteResponse.Parser(objectMapper);
            mstringParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        @Nonnull
        @Override
        public TracerouteActionReport parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // beginTrace and endTrace bracket the parse, and endTrace runs in finally so it
            // happens even when parsing throws.
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object token = stProxy.beginTrace("TracerouteActionReport:ParseTree");
            
            try {
                return parseInternal(jsonNode);
            } finally {
                stProxy.endTrace(token);
            }
        }
        
        @Nonnull
        @Override
        public TracerouteActionReport parse(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object token = stProxy.beginTrace("TracerouteActionReport:Parse");
            
            try {
                return parseInternal(jsonParser);
            } finally {
                stProxy.endTrace(token);
            }
        }
        
        @Nonnull
        private TracerouteActionReport parseInternal(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // The root must be an object, otherwise the method fails before the Builder is used.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TracerouteActionReport");
            final Builder builder = new Builder();
            
            final Iterator<String> fieldNameIterator = jsonNode.fieldNames();
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode childTree = jsonNode.get(fieldName);
                
                try {
                    switch (fieldName) {
                        case "tracerouteRequest": 
                            // The nested object is parsed by TracerouteRequest.Parser. Any
                            // JsonContractException it throws is caught by this loop, so
                            // tracerouteRequest stays null and the report then fails its own
                            // required check.
                            builder.tracerouteRequest = childTree.isNull() ? null : mTracerouteRequestParser.parse(childTree);
                            break;
                        case "id": 
                            builder.id = childTree.isNull() ? null : mstringParser.parse(childTree);
                            break;
                        case "tracerouteResponse": 
                            builder.tracerouteResponse = childTree.isNull() ? null : mTracerouteResponseParser.parse(childTree);
                            break;
                        // Unknown keys are ignored; nothing has to be skipped in an already-built
                        // tree.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TracerouteActionReport " +
                            "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // All three fields are required and are checked by name before build.
            JsonParsingUtils.checkNotNull(builder.tracerouteRequest, this, "tracerouteRequest");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.tracerouteResponse, this, "tracerouteResponse");
            return builder.build();
        }
    
        @Nonnull
        private TracerouteActionReport parseInternal(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            
            // The stream must already sit on START_OBJECT; the loop then reads forward token by
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken jsonToken;
            while (JsonValidator.isInsideObject(jsonToken = jsonParser.nextToken())) {
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // This advances from the key to its value, so the nested parsers are handed the
                // stream at the value's first token, which for an object is its START_OBJECT.
                jsonToken = jsonParser.nextToken();
    
                try {
                    switch (fieldName) {
                        case "tracerouteRequest": 
                            builder.tracerouteRequest = jsonToken == JsonToken.VALUE_NULL ? null : mTracerouteRequestParser.parse(jsonParser);
                            break;
                        case "id": 
                            builder.id = jsonToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;
                        case "tracerouteResponse": 
                            // A repeated key overwrites the earlier value, and a JSON null sets
                            // the field back to null.
                            builder.tracerouteResponse = jsonToken == JsonToken.VALUE_NULL ? null : mTracerouteResponseParser.parse(jsonParser);
                            break;
                        default:
                            // skipChildren steps over the whole object or array of an unknown key,
                            // so the loop resumes at the next key. On a scalar value it does
                            // nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // If a nested parser fails partway through a value, the failure is logged and
                    // the loop carries on from the stream's current position.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TracerouteActionReport " +
                            "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // These are the same checks as on the tree path, so a missing or failed field is
            // rejected on both paths.
            JsonParsingUtils.checkNotNull(builder.tracerouteRequest, this, "tracerouteRequest");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.tracerouteResponse, this, "tracerouteResponse");
            return builder.build();
        }
    
    }
    
    @Override 
    public boolean equals(final Object o) {
        if (o == this) { return true; }
        if (!(o instanceof TracerouteActionReport)) {
            return false;
        }
        
        final TracerouteActionReport other = (TracerouteActionReport) o;
        // The comparison covers the nested request and response with their own equals, plus the
        // id.
        return 
                Objects.equal(tracerouteRequest, other.tracerouteRequest) 
                && Objects.equal(id, other.id) 
                && Objects.equal(tracerouteResponse, other.tracerouteResponse)
        ;
    }
    
    @Override 
    public int hashCode() {
        // The same three fields are hashed that equals compares, so equal reports always have
        // equal hash codes.
        return Objects.hashCode(tracerouteRequest, id, tracerouteResponse);
    }
    
    @Override
    public String toString() {
        // The nested objects appear through their own toString methods.
        return MoreObjects.toStringHelper(this)
            .add("tracerouteRequest", tracerouteRequest)
            .add("id", id)
            .add("tracerouteResponse", tracerouteResponse)
        .toString();
    }
}
