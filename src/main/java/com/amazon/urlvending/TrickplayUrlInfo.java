/*
 * Models one trickplay entry as an optional resolution string and an optional URL string, and
 * builds it from JSON. The nested Parser has two entry points, a JsonNode tree and a streaming
 * JsonParser. Each is wrapped in a ServiceTypesProxy trace and hands off to a matching
 * parseInternal. Both paths fill the public fields of a Builder one field at a time, and build
 * passes the Builder to the private constructor, which wraps each value in an Optional. A field
 * that fails to parse is reported and left unset, so one bad value does not fail the whole entry.
 */
package com.amazon.urlvending;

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

/**
 * this represents a single Trickplay Url for a specific resolution.
 */
public class TrickplayUrlInfo {
    /**
     * TrickplayUrlsCdnSet.Parser wraps this parser in a ListParser to read each element of its
     * trickplayUrlInfoList array.
     */
    public static class Parser extends JacksonJsonParserBase<TrickplayUrlInfo> {
    
        /**
         * A single shared string parser instance reads both the resolution and url values.
         */
        private final SimpleParsers.StringParser mStringParser;
    
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }
    
        @Nonnull
        @Override
        public TrickplayUrlInfo parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it is closed whether parseInternal
            // returns or throws.
            final Object parserTrace = serviceProxy.beginTrace("TrickplayUrlInfo:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceProxy.endTrace(parserTrace);
            }
        }
    
        @Nonnull
        @Override
        public TrickplayUrlInfo parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException,
                                                                    JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            final Object parserTrace = serviceProxy.beginTrace("TrickplayUrlInfo:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceProxy.endTrace(parserTrace);
            }
        }
        
        /**
         * Only the "resolution" and "url" keys are read, and any other key is ignored without
         * error. An explicit JSON null leaves the builder field null, which is the same result as
         * a missing key: {"resolution":null,"url":"u"} yields resolution absent and url
         * Optional.of("u").
         */
        @Nonnull
        private TrickplayUrlInfo parseInternal(@Nonnull final JsonNode tree) throws IOException,
                                                                                JsonContractException {
            // Fails before any builder is created when the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(tree, "TrickplayUrlInfo");
    
            final Builder builder = new Builder();
    
            for (final Iterator<String> fieldIter = tree.fieldNames(); fieldIter.hasNext(); ) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldValue = tree.get(fieldName);
    
                try {
                    switch (fieldName) {
                        case "resolution":
                            builder.resolution = fieldValue.isNull() ? null
                                    : mStringParser.parse(fieldValue);
                            break;
                        case "url":
                            builder.url = fieldValue.isNull() ? null
                                    : mStringParser.parse(fieldValue);
                            break;
                        default: break;
                    }
                }
                catch (final JsonContractException exception) {
                    ServiceTypesProxy.getInstance().exception(
                            exception, fieldName + " failed to parse when parsing TrickplayUrlInfo so we may" +
                                    " drop this from the response (if field was required). Will try to" +
                                    " continue parsing.");
                }
            }
    
            return builder.build();
        }
    
    
        /**
         * This streaming variant requires the parser to already sit on the START_OBJECT of this
         * entry. It reads tokens for as long as JsonValidator.isInsideObject accepts them.
         */
        @Nonnull
        private TrickplayUrlInfo parseInternal(@Nonnull final JsonParser jp) throws IOException,
                                                                                JsonParseException,
                                                                                JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
    
            for (JsonToken jsonToken = jp.nextToken(); JsonValidator.isInsideObject(jsonToken);
                    jsonToken = jp.nextToken()) {
                // Only a field-name token starts a field, and any other token is passed over.
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Moves onto the value token, so the null check and the string parser see the
                // value rather than the name.
                jp.nextToken();
                final JsonToken currentToken = jp.getCurrentToken();
    
                try {
                    switch (fieldName) {
                        // If a key appears twice in the stream, the later value overwrites the
                        // earlier one in the builder.
                        case "resolution":
                            builder.resolution = currentToken == JsonToken.VALUE_NULL ? null
                                    : mStringParser.parse(jp);
                            break;
                        case "url":
                            builder.url = currentToken == JsonToken.VALUE_NULL ? null
                                    : mStringParser.parse(jp);
                            break;
                        default:
                                // An unknown value may be an object or an array. skipChildren
                                // moves past all of its nested tokens so they are not read as
                                // fields of this entry, and it does nothing for a scalar.
                                jp.skipChildren();
                            break;
                    }
                }
                catch (final JsonContractException exception) {
                    // Skips any nested structure at the current token, so the loop resumes at the
                    // next field of this object.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(
                            exception, fieldName + " failed to parse when parsing TrickplayUrlInfo so we may" +
                                    " drop this from the response (if field was required). Will try to" +
                                    " continue parsing.");
                }
            }
    
            return builder.build();
        }
    }
    
    /**
     * A mutable holder filled by the parsers. Each call to build makes a new instance from the
     * field values at that moment.
     */
    public static class Builder {
        public String resolution;
        public String url;
    
        public TrickplayUrlInfo build() {
            return new TrickplayUrlInfo(this);
        }
    }
    
    /**
     * Resolution of this particular file
     */
    public final Optional<String> resolution;
    /**
     * The base URL string for the Trickplay Image for the title.
     */
    public final Optional<String> url;
    
    /**
     * Optional.fromNullable turns a null builder value into absent, so the public fields
     * themselves are never null.
     */
    private TrickplayUrlInfo(final Builder builder)
    {
        resolution = Optional.fromNullable(builder.resolution);
        url = Optional.fromNullable(builder.url);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TrickplayUrlInfo)) {
            return false;
        }
        
        final TrickplayUrlInfo that = (TrickplayUrlInfo)o;
        
        // Optional equality compares contents, so two absent values match, and two present values
        // match when their strings are equal.
        return Objects.equal(this.resolution, that.resolution) &&
            Objects.equal(this.url, that.url);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(resolution, url);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("resolution", resolution)
            .add("url", url)
            .toString();
    }
}
