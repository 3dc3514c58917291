/*
 * Holds an optional url string and an optional resolution string read from a JSON object. The
 * mutable Builder is filled by the Parser or by callers, and build wraps each string in a Guava
 * Optional, so a missing or JSON null value is absent. The Parser handles both a Jackson tree node
 * and a streaming JsonParser, wrapping each parse in a ServiceTypesProxy trace. A key whose value
 * fails with JsonContractException is logged and skipped, so the other key can still be filled.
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

public class TrickplayUrlInfo {
    @Nonnull
    public final Optional<String> url;

    @Nonnull
    public final Optional<String> resolution;

    
    private TrickplayUrlInfo(@Nonnull final TrickplayUrlInfo.Builder builder) {
        // Each string is wrapped on its own. A builder with only url set gives url present and
        // resolution absent.
        this.url = Optional.fromNullable(builder.url);
        this.resolution = Optional.fromNullable(builder.resolution);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TrickplayUrlInfo)) {
            return false;
        }
        
        final TrickplayUrlInfo other = (TrickplayUrlInfo) obj;
        // Both Optionals must match. Strings are compared by content, so two objects built from
        // equal text are equal.
        return Objects.equal(this.url, other.url) && Objects.equal(this.resolution, other.resolution);
    }
    
    @Override
    public int hashCode() {
        // Hashes exactly the two fields equals compares.
        return Objects.hashCode(this.url, this.resolution);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("url", this.url)
                .add("resolution", this.resolution)
                .toString();
    }
    
    public static class Builder {
        public String url;
        public String resolution;

        public Builder() {
        }

        /**
         * 
         * @return an immutable {@link TrickplayUrlInfo} object.
         */
        @Nonnull
        public TrickplayUrlInfo build() {
            return new TrickplayUrlInfo(this);
        }

        
    }
    
    public static class Parser extends JacksonJsonParserBase<TrickplayUrlInfo> {
        /**
         * Each key has its own field, though both are set to the same
         * SimpleParsers.StringParser.INSTANCE.
         */
        private final SimpleParsers.StringParser urlParser;
        private final SimpleParsers.StringParser resolutionParser;

        public Parser( @Nonnull ObjectMapper mapper) {
            super(mapper);
            urlParser = SimpleParsers.StringParser.INSTANCE;
            resolutionParser = SimpleParsers.StringParser.INSTANCE;
        }


        @Nonnull
        @Override
        public TrickplayUrlInfo parse(
                @Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("TrickplayUrlInfo:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Closed in finally, so an exception from parseInternal still ends the trace.
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        @Override
        public TrickplayUrlInfo parse(
                @Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("TrickplayUrlInfo:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        private TrickplayUrlInfo parseInternal(
                @Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Runs before the builder exists and outside the per-key try. Anything it throws
            // aborts the whole parse.
            JsonParsingUtils.throwIfNotObject(node, "TrickplayUrlInfo");
            final Builder builder = new TrickplayUrlInfo.Builder();
            
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                    // For {"url":"u","resolution":null,"x":1}, url becomes "u", resolution stays
                    // null and "x" hits default and is ignored. build gives url present and
                    // resolution absent.
                    case "url":
                        builder.url = childNode.isNull() ? null
                                : this.urlParser.parse(childNode);
                        break;
                    case "resolution":
                        builder.resolution = childNode.isNull() ? null
                                : this.resolutionParser.parse(childNode);
                        break;
                        
                     default:
                        // do nothing
                     }
                 } catch(JsonContractException e) {
                     // Swallowed after reporting, so the field keeps its earlier value, usually
                     // null, and the loop continues. IOException is not caught.
                     ServiceTypesProxy.getInstance().exception(e, "" + fieldName + " failed to parse when parsing TrickplayUrlInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                 }
            }
            
            return builder.build();
        }
        
        @Nonnull
        private TrickplayUrlInfo parseInternal(
                @Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new TrickplayUrlInfo.Builder();
            // Precondition: the caller must leave the parser's current token on START_OBJECT. The
            // first nextToken below then reads the first key or the end.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            
            
            while (true) {
                final JsonToken token = parser.nextToken();
                // Stops at the first token isInsideObject rejects. Tokens that pass but are not
                // field names are skipped.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // After this step, the current token is the value, which is what valueToken and
                // the string parsers read.
                parser.nextToken();
                
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "url":
                        // If url appears twice, the second assignment wins.
                        builder.url = valueToken == JsonToken.VALUE_NULL ? null : this.urlParser.parse(parser);
                        break;
                    case "resolution":
                        builder.resolution = valueToken == JsonToken.VALUE_NULL ? null : this.resolutionParser.parse(parser);
                        break;
                    default:
                        // Consumes a nested object or array under an unknown key whole, so inner
                        // keys such as a nested url are not mistaken for this object's. A scalar
                        // is left as is.
                        parser.skipChildren();
                     }
                 } catch(JsonContractException e) {
                     ServiceTypesProxy.getInstance().exception(e, "" + fieldName + " failed to parse when parsing TrickplayUrlInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                 }
            }
            
            return builder.build();
        }
        
        
        
        
        
    }
    
    
}
