/*
 * Describes a set of playback URLs: a urls object, a failover configuration map with string keys,
 * and a set id, all read from one JSON object. The nested Parser accepts a JsonNode tree or a
 * streaming JsonParser, fills a Builder per recognised key and then calls build, which turns each
 * null field into Optional.absent. Both entry points run inside a named trace that is ended in
 * finally. A field that breaks the JSON contract is reported and left unset while parsing
 * continues, and unknown keys are ignored.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

// Set of playback URLs with failover configuration
public class PlaybackUrlSet {
	
	/* Points to location of actual manifest(s) */
	public final Optional<Urls> urls;
	
	/* URL configuration for providing failover content */
	public final Optional<ImmutableMap<String, Failover>> failover;
	
	/* Unique Identifier of the PlaybackUrl Set */
	public final Optional<String> urlSetId;
	
    /**
     * Each builder reference is read once, so reassigning builder fields after build leaves this
     * instance unchanged.
     */
    private PlaybackUrlSet(final Builder builder) {
        urls = Optional.fromNullable(builder.urls);
        failover = Optional.fromNullable(builder.failover);
        urlSetId = Optional.fromNullable(builder.urlSetId);
    }
    
    @Override
	public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PlaybackUrlSet)) {
            return false;
        }

        final PlaybackUrlSet that = (PlaybackUrlSet)obj;
        // Field-by-field Optional comparison: absent equals absent, and a present failover map is
        // compared by the map's own equals.
        return Objects.equal(this.urls, that.urls) && 
        		Objects.equal(this.failover, that.failover) &&
            Objects.equal(this.urlSetId, that.urlSetId);
    }
    
    @Override
	public int hashCode() {
        // Uses the same three fields as equals, so equal instances always produce the same hash.
        return Objects.hashCode(urls, failover, urlSetId);
    }

    @Override
	public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("urls", urls)
            .add("failover", failover)
            .add("urlSetId", urlSetId)
            .toString();
    }
    
    /** Parser for PlaybackUrlSet **/
    public static class Parser extends JacksonJsonParserBase<PlaybackUrlSet> {

        /**
         * Turns a JSON value into an ImmutableMap, reading keys with the string parser and values
         * with Failover.Parser.
         */
        private final MapParser<String, Failover> mFailoverMapParser;
        
        private final Urls.Parser mUrlsParser;

        private final SimpleParsers.StringParser mStringParser;

        /**
         * Constructs a PlaybackUrlSet.Parser.
         * @param objectMapper The ObjectMapper used in constructing the sub-parsers.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Sub-parsers are built once per Parser from the caller's ObjectMapper and reused for
            // every call, so a Parser instance can parse many payloads.
            mFailoverMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Failover.Parser(objectMapper));
            mUrlsParser = new Urls.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a JsonNode into the corresponding {@link PlaybackUrlSet} instance.
         * @param nodeTree JsonNode to be parsed.
         * @return The corresponding instance of the nodeTree.
         * @throws IOException Exception thrown if the fields in nodeTree are invalid.
         * @throws JsonContractException Exception thrown if the json object is not a valid format.
         */
        @Nonnull
        @Override
        public PlaybackUrlSet parse(@Nonnull final JsonNode nodeTree) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The ParseTree label separates tree parsing from the streaming Parse trace. The
            // finally block ends the trace even on an exception.
            final Object traceToken = stp.beginTrace("PlaybackUrlSet:ParseTree");
            try {
                return parseInternal(nodeTree);
            } finally {
                stp.endTrace(traceToken);
            }
        }

        /**
         * Parses JsonParser into the corresponding {@link PlaybackUrlSet} instance.
         * @param parser JsonParser to be parsed.
         * @return the corresponding {@link PlaybackUrlSet} instance of the parser.
         * @throws IOException Exception thrown if the fields in nodeTree are invalid.
         * @throws JsonParseException Exception thrown if an error occurs while parsing the JsonParser.
         * @throws JsonContractException JsonContractException Exception thrown if the json object is not a valid format.
         */
        @Nonnull
        @Override
        public PlaybackUrlSet parse(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object traceToken = stp.beginTrace("PlaybackUrlSet:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(traceToken);
            }
        }

        @Nonnull
        private PlaybackUrlSet parseInternal(@Nonnull final JsonNode nodeTree) throws IOException, JsonContractException {
            // Non-object input fails here, before a builder exists, so no partial result is
            // produced.
            JsonParsingUtils.throwIfNotObject(nodeTree, "PlaybackUrlSet");
            final Builder builder = new Builder();
            for (final Iterator<String> it = nodeTree.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                // The value is looked up by the name just iterated, so it is never null here.
                final JsonNode fieldNode = nodeTree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "urls":
                            // JSON null maps to null and then to absent. Otherwise the nested
                            // object is handed whole to Urls.Parser.
                            builder.urls = fieldNode.isNull() ? null : mUrlsParser.parse(fieldNode);
                            break;
                        case "failover":
                            // The whole failover value goes to the map parser. If it throws
                            // JsonContractException, failover stays absent, but urls and urlSetId
                            // are still read.
                            builder.failover = fieldNode.isNull() ? null : mFailoverMapParser.parse(fieldNode);
                            break;
                        case "urlSetId":
                            builder.urlSetId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        // Unknown keys are ignored. The tree is already in memory, so nothing has
                        // to be consumed.
                        default:
                            break;
                    }
                } catch (JsonContractException jce) {
                    // The contract error is reported with the field name and swallowed; only
                    // IOException propagates out of the loop.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName
                            + " failed to parse when parsing PlaybackUrlSet so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private PlaybackUrlSet parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
        JsonContractException {
            final Builder builder = new Builder();
            // The parser has to be on START_OBJECT already. Any other token fails the check before
            // reading begins.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                // The loop stops once the validator says the token has left this object.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Advances from the field name to its value, so tok holds the value token
                        // that the null check and the sub-parsers rely on.
                        parser.nextToken(); //move to values
                        final JsonToken tok = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                            case "urls":
                                builder.urls = tok == JsonToken.VALUE_NULL ? null : mUrlsParser.parse(parser);
                                break;
                            case "failover":
                                // Given {"urlSetId": null, "failover": {...}}, urlSetId ends up
                                // absent and failover is parsed into a map. A repeated key
                                // overwrites the earlier value.
                                builder.failover = tok == JsonToken.VALUE_NULL ? null : mFailoverMapParser.parse(parser);
                                break;
                            case "urlSetId":
                                builder.urlSetId = tok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            default:
                                // For an unknown key holding an object or array, skipChildren
                                // consumes the nested tokens so the next loop step reads the
                                // following field name. Scalars need no skipping.
                                parser.skipChildren();
                                break;
                            }
                        } catch (JsonContractException jce) {
                            ServiceTypesProxy.getInstance().exception(jce, fieldName
                                    + " failed to parse when parsing PlaybackUrlSet so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;
                    // Tokens that are not field names are passed over.
                    default: break;
                }
            }
            return builder.build();
        }
    }
    
    /**
     * Mutable holder with public fields, filled by the parser. Every field starts null, and build
     * converts each null to absent.
     */
    public static class Builder {
    	
    	public Urls urls;
    	
    	public ImmutableMap<String, Failover> failover;
    	
    	public String urlSetId;
    	/**
         * Constructor
         */
        public Builder() { }
        
        /** @return a new instance of {@link PlaybackUrlSet} with fields set as the builder. */
        public PlaybackUrlSet build() {
          return new PlaybackUrlSet(this);
        }
    }
}
