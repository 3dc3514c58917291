/*
 * Describes a cuepoint asset through four independent optional fields, card type, duration,
 * content id and playhead, and reads it from JSON. Parser offers a tree path over a JsonNode and a
 * streaming path over a JsonParser. Both feed the same Builder and return builder.build(), which
 * wraps each field in a Guava Optional. Fields are parsed one at a time: a bad value is reported
 * via ServiceTypesProxy and left absent while the others still fill in, so any mix of present and
 * absent fields can result.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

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
 * Describes info about the cuepoint asset.
 * Not all fields have to be set.
 */
public class CuepointAsset {

    /**
     * Card type.
     */
    @Nonnull
    public final Optional<String> cardType;

    /**
     * Duration of the asset.
     */
    @Nonnull
    public final Optional<Long> duration;

    /**
     * contentId of the cuepoint asset.
     */
    @Nonnull
    public final Optional<String> contentId;

    /**
     * Playhead time.
     */
    @Nonnull
    public final Optional<Integer> playhead;

    /**
     * Creates an instance from a Builder
     */
    private CuepointAsset(@Nonnull final Builder builder) {

        // Each builder field is wrapped on its own. A builder with nothing set yields an asset
        // whose four Optionals are all absent.
        this.cardType = Optional.fromNullable(builder.cardType);
        this.duration = Optional.fromNullable(builder.duration);
        this.contentId = Optional.fromNullable(builder.contentId);
        this.playhead = Optional.fromNullable(builder.playhead);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof CuepointAsset)) {
            return false;
        }
        final CuepointAsset other = (CuepointAsset) obj;
        // All four Optionals must match, so two assets with the same contentId but different
        // playheads are not equal. hashCode uses the same four fields, which keeps it consistent
        // with this.
        return Objects.equal(cardType, other.cardType) 
            && Objects.equal(duration, other.duration) 
            && Objects.equal(contentId, other.contentId) 
            && Objects.equal(playhead, other.playhead);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(cardType, duration, contentId, playhead);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("cardType", cardType)
            .add("duration", duration)
            .add("contentId", contentId)
            .add("playhead", playhead)
            .toString();
    }

    /**
     * Creates instances of CuepointAsset 
     */
    public static class Parser extends JacksonJsonParserBase<CuepointAsset> {

        /**
         * Each value parser is a shared INSTANCE, and the single String parser serves both
         * cardType and contentId.
         */
        private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.LongParser mLongParser = SimpleParsers.LongParser.INSTANCE;

        /**
         * Creates a new parser using an object mapper
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
    
        @Override
        @Nonnull
        public CuepointAsset parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy forwarder = ServiceTypesProxy.getInstance();
            // Only the label differs between the tree and streaming entry points. Ending the trace
            // in finally covers both a normal return and an exception.
            final Object trace1 = forwarder.beginTrace("CuepointAsset:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                forwarder.endTrace(trace1);
            }
        }

        @Override
        @Nonnull
        public CuepointAsset parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy forwarder = ServiceTypesProxy.getInstance();
            final Object trace1 = forwarder.beginTrace("CuepointAsset:Parse");
            try {
                return parseInternal(parser);
            } finally {
                forwarder.endTrace(trace1);
            }
        }

        @Nonnull
        private CuepointAsset parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Guards the field loop against a node that is not a JSON object.
            JsonParsingUtils.throwIfNotObject(node, "CuepointAsset");
            final Builder builder = new Builder();
            final Iterator<String> nodeFieldNameIterator = node.fieldNames();
            while(nodeFieldNameIterator.hasNext()) {
                final String fieldName = nodeFieldNameIterator.next();
                final JsonNode child = node.get(fieldName);
                try {
                    // The four names must match exactly. Any other field is ignored here, because
                    // the tree already holds its value and nothing needs skipping.
                    switch (fieldName) {
                        case "cardType": {
                        /* String */ 
                            final String parsed = child.isNull() ? null : mStringParser.parse(child);
                            builder.cardType = parsed;
                            break;
                        }
                        // duration goes through the Long parser and playhead through the Integer
                        // parser, so each numeric field is checked by its own typed parser.
                        case "duration": {
                        /* Long */ 
                            final Long parsed = child.isNull() ? null : mLongParser.parse(child);
                            builder.duration = parsed;
                            break;
                        }
                        case "contentId": {
                        /* String */ 
                            final String parsed = child.isNull() ? null : mStringParser.parse(child);
                            builder.contentId = parsed;
                            break;
                        }
                        case "playhead": {
                        /* Integer */ 
                            final Integer parsed = child.isNull() ? null : mIntegerParser.parse(child);
                            builder.playhead = parsed;
                            break;
                        }
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A contract failure drops only its own field. For
                    // {"cardType":"x","duration":"abc"}, if the Long parser throws
                    // JsonContractException, cardType is still kept and duration stays absent.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CuepointAsset so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private CuepointAsset parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already sit on this object's START_OBJECT token when
            // parseInternal is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token = parser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                // Tokens other than FIELD_NAME are passed over by the nextToken at the bottom of
                // the loop.
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // After this call the parser sits on the value token, the position each typed
                    // parser is handed.
                    parser.nextToken();
                    final JsonToken fieldValue = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "cardType": {
                            /* String */ 
                                final String parsed = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                builder.cardType = parsed;
                                break;
                            }
                            case "duration": {
                            /* Long */ 
                                final Long parsed = fieldValue == JsonToken.VALUE_NULL ? null : mLongParser.parse(parser);
                                // If the stream repeats a key, the later value overwrites the
                                // earlier one, including a later explicit null.
                                builder.duration = parsed;
                                break;
                            }
                            case "contentId": {
                            /* String */ 
                                final String parsed = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                builder.contentId = parsed;
                                break;
                            }
                            case "playhead": {
                            /* Integer */ 
                                final Integer parsed = fieldValue == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(parser);
                                builder.playhead = parsed;
                                break;
                            }
                            default:
                                // An unknown object or array value is skipped to its matching end
                                // token, so inner field names are not mistaken for this asset's
                                // fields.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Without this skip, a failed object or array value would leave its inner
                        // tokens to be read as if they belonged to this asset.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CuepointAsset so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                token = parser.nextToken();
            }
            return builder.build();
        }
    }

    /**
     * Builder to build CuepointAsset
     */
    public static class Builder {

        /**
         * Card type.
         */
        public String cardType;

        /**
         * Duration of the asset.
         */
        public Long duration;

        /**
         * contentId of the cuepoint asset.
         */
        public String contentId;

        /**
         * Playhead time.
         */
        public Integer playhead;

        /**
         * Each call creates a new CuepointAsset from the builder's current fields, so the builder
         * can be changed and built again without altering earlier results.
         */
        public CuepointAsset build() {
            return new CuepointAsset(this);
        }
    }

}
