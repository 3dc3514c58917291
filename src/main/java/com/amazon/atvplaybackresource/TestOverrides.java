/*
 * Holds one optional boolean override read from a JSON object, with value equality, hashing and a
 * readable string. Callers set the public field of the mutable Builder and call build, which wraps
 * the value in a Guava Optional, so a missing or JSON null value becomes absent. The Parser reads
 * the same shape either from a Jackson tree node or from a streaming JsonParser. Each public parse
 * runs its private parseInternal inside a trace opened and closed through
 * ServiceTypesProxy.getInstance(). A field that fails with JsonContractException is logged and
 * skipped instead of failing the whole object.
 */
package com.amazon.atvplaybackresource;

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

public class TestOverrides {

    /**
     * Whether concurrency checks are skipped.
     */
    @Nonnull
    public final Optional<Boolean> skipConcurrency;

    
    /**
     * Private, so Builder.build is the only way to get an instance. The builder's value is wrapped
     * once here, so changing the builder afterwards does not alter an object already built.
     */
    private TestOverrides(@Nonnull final TestOverrides.Builder builder) {
        this.skipConcurrency = Optional.fromNullable(builder.skipConcurrency);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TestOverrides)) {
            return false;
        }
        
        final TestOverrides other = (TestOverrides) obj;
        // Guava Optional compares contents: two absent values are equal, and Optional.of(true)
        // matches only another Optional.of(true), not Optional.of(false) or absent.
        return Objects.equal(this.skipConcurrency, other.skipConcurrency);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(this.skipConcurrency);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("skipConcurrency", this.skipConcurrency)
                .toString();
    }
    
    public static class Builder {
        public Boolean skipConcurrency;

        public Builder() {
        }

        /**
         * 
         * @return an immutable {@link TestOverrides} object.
         */
        @Nonnull
        public TestOverrides build() {
            return new TestOverrides(this);
        }

        
    }
    
    public static class Parser extends JacksonJsonParserBase<TestOverrides> {
        /**
         * Points at the shared BooleanParser.INSTANCE, which reads the skipConcurrency value in
         * both parse paths.
         */
        private final SimpleParsers.BooleanParser booleanParser;

        public Parser( @Nonnull ObjectMapper mapper) {
            super(mapper);
            booleanParser = SimpleParsers.BooleanParser.INSTANCE;
        }


        @Nonnull
        @Override
        public TestOverrides parse(
                @Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("TestOverrides:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        @Override
        public TestOverrides parse(
                @Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("TestOverrides:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        private TestOverrides parseInternal(
                @Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Called outside the per-field try below, so anything it throws reaches the caller
            // instead of being logged.
            JsonParsingUtils.throwIfNotObject(node, "TestOverrides");
            final Builder builder = new TestOverrides.Builder();
            
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                    // For {"skipConcurrency":true} the builder gets true and the result holds
                    // Optional.of(true). For {"skipConcurrency":null} or {} the builder stays null
                    // and the result is absent. Other keys fall to default and are ignored.
                    case "skipConcurrency":
                        builder.skipConcurrency = childNode.isNull() ? null
                                : this.booleanParser.parse(childNode);
                        break;
                        
                     default:
                        // do nothing
                     }
                 } catch(JsonContractException e) {
                     // The exception is reported through the proxy and swallowed, leaving the
                     // builder field unchanged, so the loop goes on with the next key. IOException
                     // is not caught and ends the parse.
                     ServiceTypesProxy.getInstance().exception(e, "" + fieldName + " failed to parse when parsing TestOverrides so we may drop this from the response (if field was required). Will try to continue parsing.");
                 }
            }
            
            return builder.build();
        }
        
        @Nonnull
        private TestOverrides parseInternal(
                @Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new TestOverrides.Builder();
            // Precondition: the caller must leave the parser on this object's START_OBJECT as the
            // current token. The loop below advances with nextToken from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            
            
            while (true) {
                final JsonToken token = parser.nextToken();
                // The loop stops at the first token for which isInsideObject returns false. Tokens
                // that pass but are not field names are skipped by the next check.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                parser.nextToken();
                
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "skipConcurrency":
                        builder.skipConcurrency = valueToken == JsonToken.VALUE_NULL ? null : this.booleanParser.parse(parser);
                        break;
                    default:
                        // skipChildren consumes the whole nested object or array of an unknown
                        // key, so its inner field names are not taken as fields of this object. On
                        // a scalar value it does nothing.
                        parser.skipChildren();
                     }
                 } catch(JsonContractException e) {
                     ServiceTypesProxy.getInstance().exception(e, "" + fieldName + " failed to parse when parsing TestOverrides so we may drop this from the response (if field was required). Will try to continue parsing.");
                 }
            }
            
            return builder.build();
        }
        
        
        
        
        
    }
    
    
}
