/*
 * Holds one live-channel card as an immutable value and reads it from JSON. The nested Parser
 * accepts either a Jackson tree or a streaming JsonParser. Both paths fill a mutable Builder field
 * by field, handing nested objects, the item-type enum, the string map and plain strings to child
 * parsers created once in its constructor. They then check the required fields and call build().
 * The inherited fields (link, type, metadata, analytics, debugAttributes, selected, version) go
 * into the LinkItem part of the Builder. A field that breaks its contract is logged and skipped,
 * so the rest of the object still parses.
 */
package com.amazon.atv.discovery;

import com.amazon.atv.schedule.ChannelSchedule;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Class to represent a LiveChannelCard
 */
public class LiveChannelCard extends LinkItem {

    /** The ChannelSchedule object */
    public final ChannelSchedule channelSchedule;

    /** The Image object */
    public final Image image;

    /** The channelId */
    public final String channelId;

    /** The text */
    public final String text;

    /**
     * Constructor to create LiveChannelCard instance as built by {@link Builder}
     *
     * @param builder a populated Builder to read fields from
     */
    private LiveChannelCard(@Nonnull final Builder builder) {
        // Hands the same Builder to the LinkItem constructor for the inherited fields before this
        // class checks its own four.
        super(builder);
        // Each of the four card fields is required: a null left in the Builder makes Preconditions
        // throw NullPointerException with the quoted message, so build() cannot yield a card
        // missing channelSchedule, image, channelId or text. The checks run in field order, so the
        // first null field is the one named.
        this.channelSchedule = Preconditions.checkNotNull(builder.channelSchedule, "Unexpected null field: channelSchedule");
        this.image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
        this.channelId = Preconditions.checkNotNull(builder.channelId, "Unexpected null field: channelId");
        this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
    }

    /**
     * Default equality
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof LiveChannelCard)) {
            return false;
        }

        final LiveChannelCard that = (LiveChannelCard)obj;

        // Inherited fields are compared through super.equals first, then the four fields of this
        // class, each with null-tolerant Objects.equal.
        return super.equals(obj)
            && Objects.equal(this.channelSchedule, that.channelSchedule)
            && Objects.equal(this.image, that.image)
            && Objects.equal(this.channelId, that.channelId)
            && Objects.equal(this.text, that.text);
    }

    /**
     * Default hashCode
     */
    @Override
    public int hashCode() {
        // Folds the parent's hash in with the same four fields that equals compares, so equal
        // cards hash alike.
        return Objects.hashCode(super.hashCode(), channelSchedule, image, channelId, text);
    }

    /**
     * Default toString
     */
    @Override
    public String toString() {
        // Prints only the four fields declared in this class; the inherited ones do not appear.
        return MoreObjects.toStringHelper(this)
            .add("channelSchedule", channelSchedule)
            .add("image", image)
            .add("channelId", channelId)
            .add("text", text)
            .toString();
    }

    /**
     * Builder class for all required and optional arguments contained in LiveChannelCard
     */
     public static class Builder extends LinkItem.Builder {

         /**
          * Builder fields are public and mutable so the Parser can assign each one as it reads it;
          * they stay null until set, which build() rejects for these four.
          */
         public ChannelSchedule channelSchedule;

         public Image image;

         public String channelId;

         public String text;

        /**
         * Empty constructor
         */
        public Builder() {
            // Empty constructor for Builder
        }

        /**
         * Builds a fully-formed and immutable instance of {@link LiveChannelCard} based on the {@link Builder} state
         * @return fully-formed instance of {@link LiveChannelCard} based on the {@link Builder} state
         */
        public LiveChannelCard build() {
            // The card takes the Builder's field values at this moment, so later changes to the
            // Builder do not alter the returned card.
            return new LiveChannelCard(this);
        }
    }

    /**
     * Parser for {@link LiveChannelCard}
     */
    public static class Parser extends JacksonJsonParserBase<LiveChannelCard> {

        /** Cached instance of {@link ChannelSchedule.Parser}. */
        private final ChannelSchedule.Parser mChannelScheduleParser;

        /** Cached instance of {@link NavigationalAction.Parser}. */
        private final NavigationalAction.Parser mNavigationalActionParser;

        /** Cached instance of {@link EnumParser} for {@link ItemType}. */
        private final EnumParser<ItemType> mItemTypeParser;

        /** Cached instance of {@link MapParser} for String keys and values. */
        private final MapParser<String,String> mStringMapParser;

        /** Cached instance of {@link Analytics.Parser}. */
        private final Analytics.Parser mAnalyticsParser;

        /** Cached instance of {@link Image.Parser}. */
        private final Image.Parser mImageParser;

        /** Cached instance of {@link SimpleParsers.StringParser}. */
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Each child parser is built once here with the same ObjectMapper and reused for every
         * card parsed; the single string parser serves debugAttributes, channelId and text.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mChannelScheduleParser = new ChannelSchedule.Parser(objectMapper);
            this.mNavigationalActionParser = new NavigationalAction.Parser(objectMapper);
            this.mItemTypeParser = EnumParser.newParser(ItemType.class);
            this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mImageParser = new Image.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public LiveChannelCard parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Wraps the tree parse in a trace; the finally block ends the trace whether parsing
            // returns or throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("LiveChannelCard:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public LiveChannelCard parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Same trace wrapping as the tree overload, under a separate name for the streaming
            // path.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("LiveChannelCard:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private LiveChannelCard parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "LiveChannelCard");

            final LiveChannelCard.Builder builder  = new LiveChannelCard.Builder();

            // Loop over all field names
            for (Iterator<String> fieldIter = rootNode.fieldNames(); fieldIter.hasNext();) {
                // Fields are visited in the order the object holds them; names the switch does not
                // match fall to default and are ignored, so extra fields in the response do no
                // harm.
                final String currentFieldName = fieldIter.next();
                final JsonNode fieldValue = rootNode.get(currentFieldName);

                try {
                    switch(currentFieldName) {
                        case "channelSchedule":
                            // An explicit JSON null stores null, the same outcome as an absent
                            // field, leaving it to the required-field checks after the loop.
                            builder.channelSchedule = fieldValue.isNull() ? null : mChannelScheduleParser.parse(fieldValue);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "link":
                            builder.link = fieldValue.isNull() ? null : mNavigationalActionParser.parse(fieldValue);
                            break;
                        case "type":
                            builder.type = fieldValue.isNull() ? null : mItemTypeParser.parse(fieldValue);
                            break;
                        case "metadata":
                            builder.metadata = fieldValue.isNull() ? null : mStringMapParser.parse(fieldValue);
                            break;
                        case "analytics":
                            builder.analytics = fieldValue.isNull() ? null : mAnalyticsParser.parse(fieldValue);
                            break;
                        case "selected":
                            // selected and version are primitives in the Builder and cannot hold
                            // null, so a JSON null throws here instead. The catch below logs it,
                            // and the field keeps whatever value the Builder already held.
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field selected can't be null");
                            }
                            builder.selected = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                            break;
                        case "image":
                            builder.image = fieldValue.isNull() ? null : mImageParser.parse(fieldValue);
                            break;
                        case "version":
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                            break;
                        case "channelId":
                            builder.channelId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "text":
                            builder.text = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        default:
                          break;
                    }
                } catch (final JsonContractException e) {
                    // A field that fails its contract is logged and skipped rather than ending the
                    // parse. For example, "image" holding a malformed object leaves builder.image
                    // null, and the check after the loop then flags image.
                    ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse when parsing LiveChannelCard so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // continue
                }
            }

            // Required fields are checked only once the whole object has been read, so their order
            // in the JSON does not matter. debugAttributes, metadata, analytics and selected are
            // not checked and may stay unset.
            JsonParsingUtils.checkNotNull(builder.channelSchedule, this, "channelSchedule");
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
            JsonParsingUtils.checkNotNull(builder.channelId, this, "channelId");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");

            return builder.build();
        }

        @Nonnull
        private LiveChannelCard parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The parser must already sit on the object's START_OBJECT token; the check below
            // fails otherwise, before any field is read.
            final LiveChannelCard.Builder builder  = new LiveChannelCard.Builder();

            // Loop over all field names
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;

            // Each pass advances one token and continues while JsonValidator.isInsideObject
            // accepts it.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only a field name starts a field; any other token reached here is stepped over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String currentFieldName = parser.getCurrentName();
                // Moves onto the value so valueToken is its first token and the child parser
                // starts on it; for an object value that token is START_OBJECT.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch(currentFieldName) {
                        case "channelSchedule":
                            // A null token stores null without calling the child parser; otherwise
                            // the child parser consumes the value from the stream.
                            builder.channelSchedule = valueToken == JsonToken.VALUE_NULL ? null : mChannelScheduleParser.parse(parser);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "link":
                            builder.link = valueToken == JsonToken.VALUE_NULL ? null : mNavigationalActionParser.parse(parser);
                            break;
                        case "type":
                            builder.type = valueToken == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(parser);
                            break;
                        case "metadata":
                            builder.metadata = valueToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(parser);
                            break;
                        case "analytics":
                            builder.analytics = valueToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                            break;
                        case "selected":
                            // A null token cannot go into a primitive field, so it throws; the
                            // catch below turns that into a logged, skipped field.
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field selected can't be null");
                            }
                            builder.selected = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        case "image":
                            builder.image = valueToken == JsonToken.VALUE_NULL ? null : mImageParser.parse(parser);
                            break;
                        case "version":
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        case "channelId":
                            builder.channelId = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "text":
                            builder.text = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                          // An unknown field's value is skipped whole, so the inner tokens of an
                          // object or array value are not read as fields of this card.
                          parser.skipChildren();
                          break;
                    }
                } catch (final JsonContractException e) {
                    // If the parser still sits on the opening token of an object or array value,
                    // skipChildren passes over the rest of it so the loop resumes at the next
                    // field; on a scalar token it does nothing.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse when parsing LiveChannelCard so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // continue
                }
            }

            // These are the tree path's required-field checks, run here once the loop has left the
            // object.
            JsonParsingUtils.checkNotNull(builder.channelSchedule, this, "channelSchedule");
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
            JsonParsingUtils.checkNotNull(builder.channelId, this, "channelId");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");

            return builder.build();
        }
    }
}
