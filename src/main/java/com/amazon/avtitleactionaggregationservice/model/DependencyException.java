/*
 * Holds an error description with an optional message and builds it from JSON. Builder collects
 * the raw, nullable message, and build() wraps it in a Guava Optional. Parser fills a Builder from
 * either a Jackson JsonNode tree or a streaming JsonParser. Each public parse call opens a trace
 * scope through ServiceTypesProxy and closes it in a finally block. A field that breaks its JSON
 * contract is reported and skipped rather than failing the whole object.
 */
package com.amazon.avtitleactionaggregationservice.model;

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
import javax.annotation.Nullable;

public class DependencyException {
    
    
    /**
     * Absent when the builder's message was null, which covers both a missing "message" field and
     * an explicit JSON null.
     */
    @Nonnull
    public final Optional<String> message;
    
    
    /**
     * Private, so instances come only from Builder.build(); the message reference is read here
     * once, and later changes to the builder do not reach this object.
     */
    private DependencyException(@Nonnull final Builder builder) {
        message = Optional.fromNullable(builder.message);
    }
    
    /**
     * Returns {@code true} if {@code this} object is "equal" to the given object.
     * Two {@link DependencyException} objects are equal if their attributes are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof DependencyException)) {
            return false;
        }
        
        final DependencyException other = (DependencyException) obj;
        
        // Guava Optional equality treats two absent values as equal and compares the strings when
        // both are present.
        return Objects.equal(message, other.message);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same Optional that equals compares, so equal objects get equal hash codes.
        return Objects.hashCode(message);
    }
    
    @Override
    public String toString() {
        final MoreObjects.ToStringHelper stringValues = MoreObjects.toStringHelper(this);
        // Prints the Optional wrapper rather than the bare string, so an absent message still
        // shows up in the output.
        stringValues.add("message", message);
        return stringValues.toString();
    }
    
    
    
    /**
     * A builder for {@link DependencyException} objects.
     */
    public static class Builder {
        
        /**
         * Stays null unless set; build() can be called repeatedly, and each call returns a new
         * object.
         */
        @Nullable
        public String message;
        
        /**
         * Builds a {@link DependencyException} using the current state of this {@link Builder}.
         * @return {@link DependencyException} built from all the elements within this {@link Builder}.
         */
        public DependencyException build() {
            return new DependencyException(this);
        }
    }
    
    
    
    
    
    
    
    /**
     * Parser for obtaining a {@link DependencyException} object from an input JSON object.
     */
    public static class Parser extends JacksonJsonParserBase<DependencyException> {
        
        
        
        /**
         * Constructor that takes in a mapper.
         * @param om
         */
        public Parser(@Nonnull final ObjectMapper om) {
            super(om);
        }
        
        /**
         * Parses a JsonNode into a {@link DependencyException} object.
         * @param jn JsonNode to parse.
         * @return {@link DependencyException} object created from the JsonNode.
         * @throws IOException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public DependencyException parse(@Nonnull final JsonNode jn) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace name ends in ":ParseTree" for the JsonNode path; endTrace runs in the
            // finally block, so the scope is closed even when parsing throws.
            final Object scope = proxy.beginTrace("DependencyException" + ":ParseTree");
            try {
                return parseInternal(jn);
            } finally {
                proxy.endTrace(scope);
            }
        }
        
        
        
        /*
         * Begin JsonParser parsing support
         */
        
        /**
         * Will parse a json string into a {@link DependencyException} using JsonParser
         * @param jp JsonParser object containing contents to parse
         * @return {@link DependencyException} object created from the input
         * @throws IOException
         * @throws JsonParseException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public DependencyException parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The streaming path is traced as "DependencyException:Parse", with the same
            // finally-block cleanup as the tree path.
            final Object scope = proxy.beginTrace("DependencyException" + ":Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(scope);
            }
        }
        
        
        
        
        /*
         * Parser implementation
         */
        
        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonNode jn) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read.
            JsonParsingUtils.throwIfNotObject(jn, "DependencyException");
            final Builder builder = new Builder();
            
            // Fields other than "message" are ignored, so extra keys in the input do not cause a
            // failure.
            final Iterator<String> fitr = jn.fieldNames();
            while(fitr.hasNext()) {
                final String fieldName = fitr.next();
                final JsonNode fieldData = jn.get(fieldName);
                try {
                    switch(fieldName) {
                        case "message":
                            // A JSON null leaves the message null, which becomes an absent
                            // Optional; any other value goes to the shared string parser.
                            builder.message = (fieldData.isNull()) ? null : mStringParser.parse(fieldData);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException exception) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(exception, fieldName + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
        
        
        
        
        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must already have advanced the parser to the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            
            // Each pass advances one token and stops once the token no longer lies inside this
            // object.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves from the field name to its value so that data can tell a JSON null
                    // from a real value.
                    jp.nextToken();
                    final JsonToken data = jp.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "message":
                                builder.message = (data == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                                break;
                            default:
                                // Jackson's skipChildren passes over a nested object or array, so
                                // its inner field names are not read as this object's fields; for
                                // a scalar value it does nothing.
                                jp.skipChildren();
                                break;
                        }
                    } catch (JsonContractException exception) {
                        final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        proxy.exception(exception, fieldName + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return builder.build();
        }
        
        
        /**
         * Although declared after the methods, it is initialized when the Parser is constructed,
         * and both parse paths use this one shared instance.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

    }
    

    
    
}
