/*
 * Holds the trickplay data for one title as an optional immutable list of TrickplayUrlsCdnSet
 * entries, and builds it from JSON. Parser offers a tree entry point and a streaming entry point,
 * each traced through ServiceTypesProxy. Both send the "trickplayUrlsCdnSets" array to a
 * ListParser built around TrickplayUrlsCdnSet.Parser, which in turn uses TrickplayUrlInfo.Parser
 * for each inner entry. The parsed list goes into a Builder, and the private constructor wraps it
 * in an Optional.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * This contains the Trickplay info for a single title. It contains a list of
 * cdn sets, one for each cdn that will vend a Trickplay url.
 */
public class TrickplayUrls {
    public static class Parser extends JacksonJsonParserBase<TrickplayUrls> {
    
        /**
         * Built once per Parser from the same ObjectMapper and reused for every parse. Each array
         * element is read by TrickplayUrlsCdnSet.Parser.
         */
        private final ListParser<TrickplayUrlsCdnSet> mTrickplayUrlsCdnSetsParser;
    
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTrickplayUrlsCdnSetsParser = ListParser.newParser(new TrickplayUrlsCdnSet.Parser(objectMapper));
        }
    
        @Nonnull
        @Override
        public TrickplayUrls parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it even when parseInternal throws.
            final Object parserTrace = serviceProxy.beginTrace("TrickplayUrls:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceProxy.endTrace(parserTrace);
            }
        }
    
        @Nonnull
        @Override
        public TrickplayUrls parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException,
                                                                    JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            final Object parserTrace = serviceProxy.beginTrace("TrickplayUrls:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceProxy.endTrace(parserTrace);
            }
        }
        
        /**
         * Only the "trickplayUrlsCdnSets" key is read, and every other key is ignored. A JSON null
         * leaves the list null, so the result holds Optional.absent rather than an empty list.
         */
        @Nonnull
        private TrickplayUrls parseInternal(@Nonnull final JsonNode tree) throws IOException,
                                                                                JsonContractException {
            // A non-object node fails here, before any field is examined.
            JsonParsingUtils.throwIfNotObject(tree, "TrickplayUrls");
    
            final Builder builder = new Builder();
    
            for (final Iterator<String> fieldIter = tree.fieldNames(); fieldIter.hasNext(); ) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldValue = tree.get(fieldName);
    
                try {
                    switch (fieldName) {
                        case "trickplayUrlsCdnSets":
                            builder.trickplayUrlsCdnSets = fieldValue.isNull() ? null
                                    : mTrickplayUrlsCdnSetsParser.parse(fieldValue);
                            break;
                        default: break;
                    }
                }
                catch (final JsonContractException exception) {
                    ServiceTypesProxy.getInstance().exception(
                            exception, fieldName + " failed to parse when parsing TrickplayUrls so we may" +
                                    " drop this from the response (if field was required). Will try to" +
                                    " continue parsing.");
                }
            }
    
            return builder.build();
        }
    
    
        /**
         * The parser must be positioned on this object's START_OBJECT, which checkEqual verifies.
         * The loop then reads field names and their values until JsonValidator.isInsideObject
         * stops accepting tokens.
         */
        @Nonnull
        private TrickplayUrls parseInternal(@Nonnull final JsonParser jp) throws IOException,
                                                                                JsonParseException,
                                                                                JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
    
            for (JsonToken jsonToken = jp.nextToken(); JsonValidator.isInsideObject(jsonToken);
                    jsonToken = jp.nextToken()) {
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Steps from the field name to its value, so the null test and the list parser
                // both start on the value token.
                jp.nextToken();
                final JsonToken currentToken = jp.getCurrentToken();
    
                try {
                    switch (fieldName) {
                        case "trickplayUrlsCdnSets":
                            builder.trickplayUrlsCdnSets = currentToken == JsonToken.VALUE_NULL ? null
                                    : mTrickplayUrlsCdnSetsParser.parse(jp);
                            break;
                        default:
                                // skipChildren passes over an unknown nested object or array so
                                // its inner keys are not mistaken for fields here; for a scalar it
                                // does nothing.
                                jp.skipChildren();
                            break;
                    }
                }
                catch (final JsonContractException exception) {
                    // Skips any nested structure at the current token, so the loop can resume at
                    // the next field instead of reading inside the failed value.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(
                            exception, fieldName + " failed to parse when parsing TrickplayUrls so we may" +
                                    " drop this from the response (if field was required). Will try to" +
                                    " continue parsing.");
                }
            }
    
            return builder.build();
        }
    }
    
    /**
     * A mutable holder the parsers fill directly; build can be called repeatedly, and each call
     * creates a new TrickplayUrls.
     */
    public static class Builder {
        public ImmutableList<TrickplayUrlsCdnSet> trickplayUrlsCdnSets;
    
        public TrickplayUrls build() {
            return new TrickplayUrls(this);
        }
    }
    
    /**
     * This is a list of Trickplay sets, one per CDN.
     */
    public final Optional<ImmutableList<TrickplayUrlsCdnSet>> trickplayUrlsCdnSets;
    
    /**
     * A null list becomes Optional.absent, so callers test presence instead of checking for null.
     */
    private TrickplayUrls(final Builder builder)
    {
        trickplayUrlsCdnSets = Optional.fromNullable(builder.trickplayUrlsCdnSets);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TrickplayUrls)) {
            return false;
        }
        
        final TrickplayUrls that = (TrickplayUrls)o;
        
        // Equality goes through Optional to ImmutableList equality, so it depends on element order
        // and on TrickplayUrlsCdnSet.equals for each element.
        return Objects.equal(this.trickplayUrlsCdnSets, that.trickplayUrlsCdnSets);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, keeping the two consistent.
        return Objects.hashCode(trickplayUrlsCdnSets);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("trickplayUrlsCdnSets", trickplayUrlsCdnSets)
            .toString();
    }
}
