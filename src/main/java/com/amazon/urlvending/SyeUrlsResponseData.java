/*
 * Pairs an optional fulfillment string with an optional nested SyeUrls and reads both from JSON.
 * Its Parser follows the same pattern as SyeUrls.Parser: a tree path and a streaming path each
 * fill a Builder and build it. It hands the syeUrls value to a SyeUrls.Parser made from the same
 * ObjectMapper. Failures inside the nested object are handled there field by field. A
 * JsonContractException that escapes it is logged here and leaves syeUrls absent; in the tree
 * path, one example is a syeUrls value that is not an object.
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
import javax.annotation.Nullable;

/**
 * Both fields are Optionals that are never null themselves; absent means missing, null, or failed
 * to parse.
 */
public class SyeUrlsResponseData {
    @Nonnull
    public final Optional<String> syeFulfillment;
    @Nonnull
    public final Optional<SyeUrls> syeUrls;

    /**
     * Null Builder fields become absent Optionals, so new Builder().build() gives an instance with
     * both fields absent.
     */
    private SyeUrlsResponseData(@Nonnull final SyeUrlsResponseData.Builder builder) {
        this.syeFulfillment = Optional.fromNullable(builder.syeFulfillment);
        this.syeUrls = Optional.fromNullable(builder.syeUrls);
    }
       
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SyeUrlsResponseData)) {
            return false;
        }
        final SyeUrlsResponseData other = (SyeUrlsResponseData)obj;
        // Equality covers both fields. The nested SyeUrls is compared with its own equals, which
        // checks all six of its fields.
        return Objects.equal(syeFulfillment, other.syeFulfillment) && Objects.equal(syeUrls, other.syeUrls);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(syeFulfillment, syeUrls);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("syeFulfillment", syeFulfillment).add("syeUrls", syeUrls).toString();
    }
    
    /**
     * Mutable holder written directly by the Parser; each build call makes a new instance from the
     * current field values.
     */
    public static class Builder
    {
        @Nullable
        public String syeFulfillment;
        @Nullable
        public SyeUrls syeUrls;
        
        public SyeUrlsResponseData build() {
            return new SyeUrlsResponseData(this);
        }
    }

    /**
     * Holds a string parser and a nested SyeUrls.Parser, both created once and reused across parse
     * calls.
     */
    public static class Parser extends JacksonJsonParserBase<SyeUrlsResponseData> {
        @Nonnull
        private final SimpleParsers.StringParser mStringParser;
        @Nonnull
        private final SyeUrls.Parser mSyeUrlsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            // Sharing the ObjectMapper keeps the nested object parsed with the same Jackson
            // configuration as this one.
            this.mSyeUrlsParser = new SyeUrls.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public SyeUrlsResponseData parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final String parseTreeTraceKey = "SyeUrlsResponseData:ParseTree";
            // Opens a trace around the tree parse; the finally block below ends it even if parsing
            // throws.
            final Object traceToken = serviceTypesProxy.beginTrace(parseTreeTraceKey);
            try {
                return this.parseInternal(jsonNode);
            }
            finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }
        
        @Override
        @Nonnull
        public SyeUrlsResponseData parse(@Nonnull final JsonParser syeUrlsResponseDataParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final String parseTraceKey = "SyeUrlsResponseData:Parse";
            final Object traceToken = serviceTypesProxy.beginTrace(parseTraceKey);
            try {
                return this.parseInternal(syeUrlsResponseDataParser);
            }
            finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }
        
        @Nonnull
        private SyeUrlsResponseData parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A non-object node is rejected outside the per-field try, so the caller receives the
            // exception rather than a logged warning.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SyeUrlsResponseData");
            final Builder builder = new Builder();
            final Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                final String entityName = iterator.next();
                final JsonNode json = jsonNode.get(entityName);
                try {
                    final String s = entityName;
                    // Hash dispatch confirmed by equals. Names other than the two known ones are
                    // ignored on this tree path.
                    switch (s.hashCode()) {
                        case -1751210941: {
                            if (!s.equals("syeUrls")) {
                                break;
                            }
                            // The nested object is parsed recursively from its subtree. A JSON
                            // null skips the nested parser and leaves syeUrls absent.
                            builder.syeUrls = (json.isNull() ? null : mSyeUrlsParser.parse(json));
                            break;
                        }
                        case -113975905: {
                            if (!s.equals("syeFulfillment")) {
                                break;
                            }
                            builder.syeFulfillment = (json.isNull() ? null : mStringParser.parse(json));
                            break;
                        }
                    }
                }
                catch (JsonContractException jce) {
                    // Only the failing field is lost. For example, a bad syeFulfillment value
                    // leaves it absent while a valid syeUrls in the same object is still kept.
                    ServiceTypesProxy.getInstance().exception(jce, entityName +" failed to parse when parsing SyeUrlsResponseData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Always returns an instance, with both fields absent when nothing parsed.
            return builder.build();
        }

        @Nonnull
        private SyeUrlsResponseData parseInternal(@Nonnull final JsonParser syeUrlsResponseDataParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Enforces that the stream sits on START_OBJECT before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, syeUrlsResponseDataParser.getCurrentToken(),
                    syeUrlsResponseDataParser);
            // Each pass moves one token forward, staying within this object as judged by
            // JsonValidator.isInsideObject.
            while (JsonValidator.isInsideObject(syeUrlsResponseDataParser.nextToken())) {
                if (syeUrlsResponseDataParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String entityName = syeUrlsResponseDataParser.getCurrentName();
                // Moves to the value token, so the nested SyeUrls parser starts on the
                // START_OBJECT its own check requires.
                syeUrlsResponseDataParser.nextToken();
                final JsonToken valueToken = syeUrlsResponseDataParser.getCurrentToken();
                try {
                    final String s = entityName;
                    switch (s.hashCode()) {
                        case -1751210941: {
                            if (!s.equals("syeUrls")) {
                                break;
                            }
                            // The nested parser consumes the whole syeUrls object, up to its
                            // closing token. That is why this case continues past skipChildren.
                            builder.syeUrls = ((valueToken == JsonToken.VALUE_NULL) ? null : mSyeUrlsParser.parse(syeUrlsResponseDataParser));
                            continue;
                        }
                        case -113975905: {
                            if (!s.equals("syeFulfillment")) {
                                break;
                            }
                            builder.syeFulfillment = ((valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(syeUrlsResponseDataParser));
                            continue;
                        }
                        // Unmatched names fall through to skipChildren, which skips a nested
                        // object or array value and does nothing for a scalar.
                        default: {
                            break;
                        }
                    }
                    // Unknown field: skip its value
                    syeUrlsResponseDataParser.skipChildren();
                }
                catch (JsonContractException jce) {
                    // The failing field is logged and stays as the Builder had it; parsing goes on
                    // with the next token.
                    ServiceTypesProxy.getInstance().exception(jce, entityName +" failed to parse when parsing SyeUrlsResponseData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns after the loop reaches the end of this object, with absent fields for
            // anything missing or failed.
            return builder.build();
        }
    }
}
