/*
 * Models the trickplay URLs served by one CDN: an optional rank string, an optional CDN name and
 * an optional list of TrickplayUrlInfo entries, and builds it from JSON. Its Parser is the middle
 * level of the chain. TrickplayUrls.Parser calls it for each CDN set, and it hands each element of
 * "trickplayUrlInfoList" to TrickplayUrlInfo.Parser through a ListParser. Both the tree path and
 * the streaming path fill a Builder, whose build passes it to the private constructor for Optional
 * wrapping. A field that fails to parse is reported and left unset while the other fields still
 * parse.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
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
 * This represents the Trickplay urls vended by a single CDN.
 */
public class TrickplayUrlsCdnSet {
    public static class Parser extends JacksonJsonParserBase<TrickplayUrlsCdnSet> {
    
        private final ListParser<TrickplayUrlInfo> mTrickplayUrlInfoListParser;
        private final SimpleParsers.StringParser mStringParser;
        /**
         * Refers to the same StringParser instance as mStringParser; the two differ only in which
         * field uses them.
         */
        private final SimpleParsers.StringParser mCdnParser;
    
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The list parser is built once per Parser and reused for every CDN set parsed with
            // it.
            mTrickplayUrlInfoListParser = ListParser.newParser(new TrickplayUrlInfo.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mCdnParser = SimpleParsers.StringParser.INSTANCE;
        }
    
        @Nonnull
        @Override
        public TrickplayUrlsCdnSet parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            // The trace handle is ended in finally, so it is closed even when parsing throws.
            final Object parserTrace = serviceProxy.beginTrace("TrickplayUrlsCdnSet:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceProxy.endTrace(parserTrace);
            }
        }
    
        @Nonnull
        @Override
        public TrickplayUrlsCdnSet parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException,
                                                                    JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            final Object parserTrace = serviceProxy.beginTrace("TrickplayUrlsCdnSet:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceProxy.endTrace(parserTrace);
            }
        }
        
        /**
         * Reads "cdnWeightsRank" and "cdn" as strings and "trickplayUrlInfoList" as a list, and
         * ignores any other key. Each key is handled on its own:
         * {"cdn":"a","trickplayUrlInfoList":null} yields cdn Optional.of("a") with the rank and
         * the list both absent.
         */
        @Nonnull
        private TrickplayUrlsCdnSet parseInternal(@Nonnull final JsonNode tree) throws IOException,
                                                                                JsonContractException {
            // A node that is not a JSON object fails here, before any builder exists.
            JsonParsingUtils.throwIfNotObject(tree, "TrickplayUrlsCdnSet");
    
            final Builder builder = new Builder();
    
            for (final Iterator<String> fieldIter = tree.fieldNames(); fieldIter.hasNext(); ) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldValue = tree.get(fieldName);
    
                try {
                    switch (fieldName) {
                        // The rank is kept as the string the string parser returns; no numeric
                        // conversion happens in this class.
                        case "cdnWeightsRank":
                            builder.cdnWeightsRank = fieldValue.isNull() ? null
                                    : mStringParser.parse(fieldValue);
                            break;
                        case "cdn":
                            builder.cdn = fieldValue.isNull() ? null
                                    : mCdnParser.parse(fieldValue);
                            break;
                        case "trickplayUrlInfoList":
                            builder.trickplayUrlInfoList = fieldValue.isNull() ? null
                                    : mTrickplayUrlInfoListParser.parse(fieldValue);
                            break;
                        default: break;
                    }
                }
                catch (final JsonContractException exception) {
                    ServiceTypesProxy.getInstance().exception(
                            exception, fieldName + " failed to parse when parsing TrickplayUrlsCdnSet so we may" +
                                    " drop this from the response (if field was required). Will try to" +
                                    " continue parsing.");
                }
            }
    
            return builder.build();
        }
    
    
        /**
         * Streaming variant that needs the parser already on this object's START_OBJECT, which
         * checkEqual verifies. It then consumes field names and their values until
         * JsonValidator.isInsideObject rejects a token.
         */
        @Nonnull
        private TrickplayUrlsCdnSet parseInternal(@Nonnull final JsonParser jp) throws IOException,
                                                                                JsonParseException,
                                                                                JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
    
            for (JsonToken jsonToken = jp.nextToken(); JsonValidator.isInsideObject(jsonToken);
                    jsonToken = jp.nextToken()) {
                // Tokens other than field names do not start a field and are passed over.
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Advances from the name to the value, so the null check and each value parser see
                // the value token itself.
                jp.nextToken();
                final JsonToken currentToken = jp.getCurrentToken();
    
                try {
                    switch (fieldName) {
                        case "cdnWeightsRank":
                            builder.cdnWeightsRank = currentToken == JsonToken.VALUE_NULL ? null
                                    : mStringParser.parse(jp);
                            break;
                        case "cdn":
                            builder.cdn = currentToken == JsonToken.VALUE_NULL ? null
                                    : mCdnParser.parse(jp);
                            break;
                        case "trickplayUrlInfoList":
                            builder.trickplayUrlInfoList = currentToken == JsonToken.VALUE_NULL ? null
                                    : mTrickplayUrlInfoListParser.parse(jp);
                            break;
                        default:
                                // Skips every nested token of an unknown object or array so none
                                // of them is read as a field of this CDN set; for a scalar,
                                // skipChildren does nothing.
                                jp.skipChildren();
                            break;
                    }
                }
                catch (final JsonContractException exception) {
                    // Skipping the current structure after a failure keeps the stream aligned, so
                    // the next loop step reaches the next field of this object.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(
                            exception, fieldName + " failed to parse when parsing TrickplayUrlsCdnSet so we may" +
                                    " drop this from the response (if field was required). Will try to" +
                                    " continue parsing.");
                }
            }
    
            return builder.build();
        }
    }
    
    /**
     * A mutable holder the parsers write directly; each build call creates a new instance from the
     * current field values.
     */
    public static class Builder {
        public String cdnWeightsRank;
        public String cdn;
        public ImmutableList<TrickplayUrlInfo> trickplayUrlInfoList;
    
        public TrickplayUrlsCdnSet build() {
            return new TrickplayUrlsCdnSet(this);
        }
    }
    
    /**
     * The rank of the CDN for this set is called cdnWeightsRank.
     */
    public final Optional<String> cdnWeightsRank;
    /**
     * The name for the Content Delivery Network for this set is called cdn.
     */
    public final Optional<String> cdn;
    /**
     * This is a list of Trickplay Url information.
     */
    public final Optional<ImmutableList<TrickplayUrlInfo>> trickplayUrlInfoList;
    
    /**
     * Each nullable builder value becomes an Optional, with null mapped to absent, so none of the
     * three public fields is null.
     */
    private TrickplayUrlsCdnSet(final Builder builder)
    {
        cdnWeightsRank = Optional.fromNullable(builder.cdnWeightsRank);
        cdn = Optional.fromNullable(builder.cdn);
        trickplayUrlInfoList = Optional.fromNullable(builder.trickplayUrlInfoList);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TrickplayUrlsCdnSet)) {
            return false;
        }
        
        final TrickplayUrlsCdnSet that = (TrickplayUrlsCdnSet)o;
        
        // Equality requires all three fields to match. The list comparison is order-sensitive and
        // uses TrickplayUrlInfo.equals for each element.
        return Objects.equal(this.cdnWeightsRank, that.cdnWeightsRank) &&
            Objects.equal(this.cdn, that.cdn) &&
            Objects.equal(this.trickplayUrlInfoList, that.trickplayUrlInfoList);
    }
    
    @Override
    public int hashCode() {
        // Hashes exactly the three fields that equals compares, so equal sets get equal hash
        // codes.
        return Objects.hashCode(cdnWeightsRank, cdn, trickplayUrlInfoList);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("cdnWeightsRank", cdnWeightsRank)
            .add("cdn", cdn)
            .add("trickplayUrlInfoList", trickplayUrlInfoList)
            .toString();
    }
}
