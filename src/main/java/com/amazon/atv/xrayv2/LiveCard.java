/*
 * Immutable card for a live channel, built through Builder and read from JSON by Parser. Parser
 * offers a tree path (JsonNode) and a streaming path (JsonParser); each public parse wraps its
 * parseInternal in a begin/end trace. Each parseInternal fills one Builder field per recognised
 * key, reports a failing field through ServiceTypesProxy and keeps going, then checks the required
 * fields before build. Inherited fields such as version, type, analytics, debugAttributes and
 * metadata are set on Item.Builder by the same switch.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Card item for a live channel.
 */
public class LiveCard extends Item {
    /**
     * The channel identifier.
     */
    public final String channelId;
    /**
     * (Optional) Image.
     */
    public final Optional<String> image;
    /**
     * Primary title.
     */
    public final String text;
    /**
     * (Optional) Secondary title.
     */
    public final Optional<String> subtext;

    private LiveCard(@Nonnull final LiveCard.Builder builder) {
        super(builder);
        // channelId and text are required: a null here throws NullPointerException, while image
        // and subtext turn a null into Optional.absent().
        this.channelId = Preconditions.checkNotNull(builder.channelId, "Unexpected null field: channelId");
        this.image = Optional.fromNullable(builder.image);
        this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
        this.subtext = Optional.fromNullable(builder.subtext);
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof LiveCard)) { return false; }
        final LiveCard other = (LiveCard)obj;

        // Item's equality must hold first; Optional fields compare as equal only when both are
        // absent or both hold equal strings.
        return super.equals(obj) &&
                Objects.equal(this.channelId, other.channelId) &&
                Objects.equal(this.image, other.image) &&
                Objects.equal(this.text, other.text) &&
                Objects.equal(this.subtext, other.subtext);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Includes Item's hash so that equal cards, which must also pass super.equals, hash alike.
        return Objects.hashCode(super.hashCode(), channelId, image, text, subtext);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Lists only the four fields declared here, not the inherited ones.
        return MoreObjects.toStringHelper(this)
                .add("channelId", this.channelId)
                .add("image", this.image)
                .add("text", this.text)
                .add("subtext", this.subtext)
                .toString();
    }



    /** Builder for LiveCard */
    public static class Builder extends Item.Builder {
        /**
         * A null in any of these means not set; build reads them at call time, so each call yields
         * a new card from the current values.
         */
        public String channelId;
        public String image;
        public String text;
        public String subtext;

        /** Creates a new Builder */
        public Builder() { }

        /**
         * @return A new LiveCard based on this Builder.
         */
        @Nonnull
        public LiveCard build() {
            return new LiveCard(this);
        }
    }

    /** Parser for LiveCard */
    @SuppressWarnings("javadoc")
    public static class Parser extends JacksonJsonParserBase<LiveCard> {

        /**
         * Reads the inherited type field; an unknown or wrongly typed value surfaces as a
         * JsonContractException in the per-field catch.
         */
        private final EnumParser<ItemType> mItemTypeParser = EnumParser.newParser(ItemType.class);
        private final Analytics.Parser mAnalyticsParser;
        /**
         * Parses the inherited metadata field as a map whose keys and values are both read with
         * the string parser.
         */
        private final MapParser<String, String> mStringMapParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * @param objectMapper The provided with infrastructure.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Nested analytics objects go through their own parser, built from the same
            // ObjectMapper.
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses the JSON representation of a LiveCard from the provided
         * {@link JsonNode}.
         *
         * @param jsonNode JsonNode to parse from.
         * @return The parsed object.
         * @throws JsonContractException Unable to parse the provided document.
         */
        @Nonnull
        @Override
        public LiveCard parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even when parseInternal throws.
            final Object traceToken = serviceTypesProxy.beginTrace("LiveCard:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        /**
         * Parses the JSON representation of a LiveCard from the provided
         * {@link JsonParser}.
         *
         * @param jp JsonParser that is expected to be on the first token of the object.
         * @return The parsed object.
         * @throws JsonContractException Unable to parse the provided document.
         */
        @Nonnull
        @Override
        public LiveCard parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // A separate label from the tree path, so streaming and tree parses can be told apart
            // in traces.
            final Object traceToken = serviceTypesProxy.beginTrace("LiveCard:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        /**
         * Inner method to parse a JsonNode into a LiveCard object.
         *
         * @param object JsonNode to parse from.
         * @return The parsed object.
         * @throws JsonContractException Unable to parse the provided document.
         */
        @Nonnull
        private LiveCard parseInternal(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read or any builder is made.
            JsonParsingUtils.throwIfNotObject(object, "LiveCard");
            final Builder builder = new LiveCard.Builder();

            final Iterator<String> fieldIterator = object.fieldNames();
            while(fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                // Keys that match no case fall to default and are ignored; the tree needs no
                // skipping.
                final JsonNode fieldValue = object.get(fieldName);

                try {
                    switch(fieldName) {
            	            case "channelId":
                                // An explicit JSON null is stored as null, the same as an absent
                                // key, so a null channelId is caught by the required-field check
                                // after the loop.
                                builder.channelId = (fieldValue.isNull()) ? null : mStringParser.parse(fieldValue);
                                break;
                        
            	            case "image":
                                builder.image = (fieldValue.isNull()) ? null : mStringParser.parse(fieldValue);
                                break;
                        
            	            case "text":
                                builder.text = (fieldValue.isNull()) ? null : mStringParser.parse(fieldValue);
                                break;
                        
            	            case "subtext":
                                builder.subtext = (fieldValue.isNull()) ? null : mStringParser.parse(fieldValue);
                                break;
                        
            	            case "version":
                                // version cannot be null because it is parsed as a primitive int;
                                // the exception thrown here is caught below, logged, and the loop
                                // moves on.
                                if (fieldValue.isNull()) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                                break;
                        
            	            case "type":
                                builder.type = (fieldValue.isNull()) ? null : mItemTypeParser.parse(fieldValue);
                                break;
                        
            	            case "analytics":
                                builder.analytics = (fieldValue.isNull()) ? null : mAnalyticsParser.parse(fieldValue);
                                break;
                        
            	            case "debugAttributes":
                                builder.debugAttributes = (fieldValue.isNull()) ? null : mStringParser.parse(fieldValue);
                                break;
                        
            	            case "metadata":
                                builder.metadata = (fieldValue.isNull()) ? null : mStringMapParser.parse(fieldValue);
                                break;
                            default:
                                break;
                    }
                } catch (JsonContractException jce) {
                    // A field that fails keeps whatever value the builder already had. For
                    // example, if mStringParser rejects the value of text, text stays null and
                    // parsing goes on to the next key, only for the check after the loop to reject
                    // the card.
                    final String message = fieldName + " failed to parse when parsing LiveCard"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, message);
                }
            }

            // Required fields are checked only after every key has been seen, so the key order in
            // the JSON does not matter; optional ones (image, subtext, analytics, debugAttributes,
            // metadata) may stay null.
            JsonParsingUtils.checkNotNull(builder.channelId, this, "channelId");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            // build runs the constructor's own null checks on channelId and text as a second
            // guard.
            return builder.build();
        }

        /**
         * Inner method to parse a JsonParser into a LiveCard object.
         *
         * @param jp JsonParser that is expected to be on the first token of the object.
         * @return The parsed object.
         * @throws JsonContractException Unable to parse the provided document.
         */
        @Nonnull
        private LiveCard parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final LiveCard.Builder builder = new LiveCard.Builder();

            // The caller must leave the parser on the START_OBJECT token of this card; any other
            // token fails here before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken jsonToken;
            // Advances one token at a time until isInsideObject reports the object has ended;
            // tokens other than field names are skipped.
            while(JsonValidator.isInsideObject(jsonToken = jp.nextToken())) {
                // Look for field names
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();

                // Move to the field value
                jp.nextToken();
                // The token after the name is the value's first token, and the VALUE_NULL checks
                // below test only that token.
                final JsonToken fieldValueToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                	case "channelId":
                            // Each sub-parser starts on the value's current token and consumes it,
                            // so the next nextToken in the loop condition lands on the following
                            // field name or the end of the object.
                            builder.channelId = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                	case "image":
                            builder.image = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                	case "text":
                            builder.text = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                	case "subtext":
                            builder.subtext = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                	case "version":
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                // The same rule as the tree path: a null version is rejected,
                                // logged by the catch, and parsing continues.
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            break;
                	case "type":
                            builder.type = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mItemTypeParser.parse(jp);
                            break;
                	case "analytics":
                            // A nested analytics object is consumed whole by its own parser,
                            // including its closing token.
                            builder.analytics = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mAnalyticsParser.parse(jp);
                            break;
                	case "debugAttributes":
                            builder.debugAttributes = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                        	case "metadata":
                            builder.metadata = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mStringMapParser.parse(jp);
                            break;
                        default:
                            // For a key that matches no case, skipChildren moves past a nested
                            // object or array to its matching end token so its inner fields are
                            // not read as this card's fields; on a scalar it does nothing.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException jce) {
                    final String message = fieldName + " failed to parse when parsing LiveCard"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.";
                    // Logs the failure and continues with the next token rather than aborting the
                    // whole card.
                    ServiceTypesProxy.getInstance().exception(jce, message);
                }
            }

            // The same required-field checks as the tree path, run once the object's end has been
            // reached.
            JsonParsingUtils.checkNotNull(builder.channelId, this, "channelId");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }
    }

}
