/*
 * Holds a rating as a count and a double value, and reads it from JSON either as an already built
 * Jackson tree or token by token from a streaming JsonParser. Each public parse method wraps the
 * matching parseInternal in a ServiceTypesProxy trace. Each parseInternal fills a mutable Builder
 * one field at a time and ends with Builder.build, which copies the two fields into the immutable
 * instance. A field that breaks the contract is reported to ServiceTypesProxy and skipped, so
 * parsing goes on and that field keeps its earlier value, zero unless set before.
 */
package com.amazon.atv.title.v1.fragment.reviews.v1;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Fields are final and the constructor is private, so instances come only from Builder.build and
 * never change after that.
 */
public class AmazonRating {
    public final long count;
    public final double value;
    
    private AmazonRating(Builder builder) {
        this.count = builder.count;    
        this.value = builder.value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        
        if (!(o instanceof AmazonRating)) {
            return false;
        }
        
        AmazonRating other = (AmazonRating) o;
        // Objects.equal boxes both primitives, so value is compared by Double.equals on bit
        // patterns: NaN equals NaN, while 0.0 and -0.0 differ even though 0.0 == -0.0 is true.
        return Objects.equal(this.count, other.count)
            && Objects.equal(this.value, other.value);        
    }
    
    @Override
    public int hashCode() {
        // Hashes the boxed count and value, which keeps it consistent with equals because
        // Double.hashCode also works from the bit pattern.
        return Objects.hashCode(this.count, this.value);    
    }
    
    @Override
    public String toString() {
        return MoreObjects
            .toStringHelper(this)
            .add("count", this.count)
            .add("value", this.value)
            .toString();        
    }

    public static class Parser extends JacksonJsonParserBase<AmazonRating> {
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);            
        }

        @Nonnull
        @Override
        public AmazonRating parse(@Nonnull JsonNode json) throws IOException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();                    
            Object token = stp.beginTrace("AmazonRating:ParseTree");  
            try {
                return this.parseInternal(json);
            }
            finally {
                // Runs in finally so the trace is closed even when parseInternal throws, pairing
                // each beginTrace with exactly one endTrace.
                stp.endTrace(token);
            }
        }
        
        @Nonnull
        @Override
        public AmazonRating parse(@Nonnull JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();                   
            Object token = stp.beginTrace("AmazonRating:Parse");  
            try {
                return this.parseInternal(jp);
            }
            finally {
                stp.endTrace(token);
            }
        }

        @Nonnull
        private AmazonRating parseInternal(@Nonnull JsonNode json) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(json, "AmazonRating");
            Builder builder = new Builder();
            
            Iterator<String> jn = json.fieldNames();
            while(jn.hasNext()) {
                String fieldName = jn.next();
                JsonNode fieldNode = json.get(fieldName);
                try {
                    // There is no default branch because the tree is already fully in memory, so
                    // an unknown name needs no skipping and is simply ignored.
                    switch(fieldName) {
                        case "count":
                            // A JSON null cannot go into a primitive long, so it is raised as a
                            // contract error; the catch below logs it and count keeps its earlier
                            // value.
                            if(fieldNode.isNull()) {
                                throw new JsonContractException("primitive field count can't be null");
                            }

                            builder.count = SimpleParsers.parsePrimitiveLong(fieldNode);
                            break;
                        case "value":
                            if(fieldNode.isNull()) {
                                throw new JsonContractException("primitive field value can't be null");
                            }

                            builder.value = SimpleParsers.parsePrimitiveDouble(fieldNode);
                            break;
                            
                    }
                } catch(JsonContractException exception) {
                    // Contract errors are caught per field so one bad field doesn't stop the rest;
                    // for example {"count": null, "value": 4.5} gives count 0 and value 4.5.
                    ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
                    stp.exception(exception, fieldName + 
                                    " failed to parse when parsing AmazonRating so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Fields never seen keep Java's defaults, so {} builds count 0 and value 0.0; neither
            // field is required.
            return builder.build();                        
        }
        
        @Nonnull
        private AmazonRating parseInternal(@Nonnull JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();                        
            // Precondition: the caller has already moved jp onto the object's START_OBJECT token,
            // and reading starts from the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);            

            while(JsonValidator.isInsideObject(jp.nextToken())) {
                if(jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = jp.getCurrentName();      
                    // Steps onto the field's value, so the null test and each sub-parse below
                    // start with jp on that value's first token.
                    JsonToken fieldToken = jp.nextToken();
                    try {
                        switch(fieldName) {
                            case "count":
                                if(fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field count can't be null");
                                }
                                builder.count = SimpleParsers.parsePrimitiveLong(jp);
                                break;
                            case "value":
                                if(fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field value can't be null");
                                }
                                builder.value = SimpleParsers.parsePrimitiveDouble(jp);
                                break;
                            default:
                                // Unknown field: skip its whole value
                                jp.skipChildren();
                        }
                    } catch(JsonContractException exception) {
                        ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
                        stp.exception(exception, fieldName + 
                                                " failed to parse when parsing AmazonRating so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
               
            }



            // As in the tree path, a missing field leaves its zero default in place.
            return builder.build();
        }
    }

    /**
     * Mutable holder whose public fields the parsers write directly; build copies whatever values
     * are present, including untouched defaults.
     */
    public static class Builder {
        public long count;
        public double value;
        
        public AmazonRating build() {
            return new AmazonRating(this);
        }
    }
}
