/*
 * Carries three optional strings describing a media file (its type, its url and its bitrate) and
 * parses them from JSON. Parser accepts either a JsonNode tree or a streaming JsonParser. Both
 * fill a mutable Builder key by key, and Builder.build hands it to the private constructor, which
 * turns each null into Optional.absent(). A single field that fails is logged through
 * ServiceTypesProxy and parsing continues, so the result can lack fields that the input had.
 * bitrate is read as a string like the other two, with no numeric conversion.
 */
package com.amazon.atv.cuepoint;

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

/* Contract for the MediaFileMetadata type. */
public class MediaFileMetadata {
    
    /**
     * Absent when the key is missing, holds JSON null, or is rejected by the string parser.
     */
    public final Optional<String> type;
    
    public final Optional<String> url;
    
    /**
     * Kept as the string the string parser returns; no number is derived from it here.
     */
    public final Optional<String> bitrate;

    
    /* Private constructor. */
    private MediaFileMetadata(@Nonnull final Builder builder) {
        // Each null builder field becomes absent, so none of the three public fields is ever null.
        this.type = Optional.fromNullable(builder.type);
        this.url = Optional.fromNullable(builder.url);
        this.bitrate = Optional.fromNullable(builder.bitrate);
    }

    
    /* Checks for deep equality between this object and the object passed in. */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof MediaFileMetadata)) {
            return false;
        }

        final MediaFileMetadata o = (MediaFileMetadata)other;
        // All three Optionals must match; since absent equals absent, two objects parsed from
        // empty JSON objects are equal.
        return Objects.equal(this.type, o.type) && 
            Objects.equal(this.url, o.url) && 
            Objects.equal(this.bitrate, o.bitrate);
    }

    /* Generates a hash for this object. */
    @Override
    public int hashCode() {
        // Uses the same three fields as equals, in the same order, so equal objects share a hash.
        return Objects.hashCode(this.type, this.url, this.bitrate);
    }

    /* Convenience string representation of this object useful for debugging. */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", this.type)
                .add("url", this.url)
                .add("bitrate", this.bitrate)
                .toString();
    }

    
    public static class Parser extends JacksonJsonParserBase<MediaFileMetadata> {
        /**
         * The shared string parser comes from the INSTANCE field; since each call builds its own
         * Builder, one Parser can be reused.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        
        @Override
        @Nonnull
        public MediaFileMetadata parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it even when parsing throws.
            final Object traceEvent = proxy.beginTrace("MediaFileMetadata:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(traceEvent);
            }
        }

        @Override
        @Nonnull
        public MediaFileMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceEvent = proxy.beginTrace("MediaFileMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceEvent);
            }
        }

        
        @Nonnull
        private MediaFileMetadata parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read; this throw is outside the
            // per-field catch below, so it reaches the caller.
            JsonParsingUtils.throwIfNotObject(tree, "MediaFileMetadata");
            final Builder builder = new Builder();
            final Iterator<String> keyIterator = tree.fieldNames();
            while (keyIterator.hasNext()) {
                final String key = keyIterator.next();
                final JsonNode childNode = tree.get(key);
                try {
                    // Keys that match no case fall through the switch with no effect.
                    switch(key) {
                        /* If a field fails to parse, we catch the exception here, log it as an exception,
                         * and continue parsing. */
                        
                        case "type":
                            // For {"type":null,"url":"u"}, type stays null and so absent, url
                            // becomes "u", and bitrate stays absent because its key is missing.
                            builder.type = childNode.isNull() ? null :
                                mStringParser.parse(childNode);
                            break;
                    
                        case "url":
                            builder.url = childNode.isNull() ? null :
                                mStringParser.parse(childNode);
                            break;
                    
                        case "bitrate":
                            builder.bitrate = childNode.isNull() ? null :
                                mStringParser.parse(childNode);
                            break;
                        
                    }
                } catch (JsonContractException e) {
                    // The message names the key; that builder field keeps its previous value,
                    // which is null unless the same key was set earlier.
                    final String msg = key + " failed to parse when parsing MediaFileMetadata so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, msg);
                }
            }
            return builder.build();
        }

        @Nonnull
        private MediaFileMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller must have the parser positioned on this object's
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken jsonToken = parser.nextToken();
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }
                if (JsonToken.FIELD_NAME == jsonToken) {
                    final String key = parser.getCurrentName();
                    // Advances from the field name to its value; both the null test and the string
                    // parser read from this token.
                    parser.nextToken();
                    final JsonToken nextToken = parser.getCurrentToken();
                    try {
                        switch(key) {
                            /* If a field fails to parse, we catch the exception here, log it as an exception,
                             * and continue parsing. */
                            
                            case "type":
                                // Testing VALUE_NULL first keeps a JSON null from reaching the
                                // string parser.
                                builder.type = nextToken == JsonToken.VALUE_NULL ? null :
                                    mStringParser.parse(parser);
                                break;
                            
                            case "url":
                                builder.url = nextToken == JsonToken.VALUE_NULL ? null :
                                    mStringParser.parse(parser);
                                break;
                            
                            case "bitrate":
                                builder.bitrate = nextToken == JsonToken.VALUE_NULL ? null :
                                    mStringParser.parse(parser);
                                break;
                            
                            // Unknown keys must still be consumed, or their nested tokens would be
                            // read as fields of this object; skipChildren moves past an array or
                            // object, and a scalar needs no skipping.
                            default: {
                                // skip unknown sub tree of potentially any type (array, object, value)
                                parser.skipChildren();
                            }
                        }
                    } catch (JsonContractException e) {
                        final String msg = key + " failed to parse when parsing MediaFileMetadata so we may drop this from the response (if field was required). Will try to continue parsing.";
                        ServiceTypesProxy.getInstance().exception(e, msg);
                    }
                }
            }
            return builder.build();
        }
    }

    /**
     * Fields may be set in any order and any number of times before build; only the values present
     * when build is called are kept.
     */
    public static class Builder {
        public String type;
        public String url;
        public String bitrate;
        

        /* Builds the object. */
        @Nonnull
        public MediaFileMetadata build() {
            return new MediaFileMetadata(this);
        }
    }
}
