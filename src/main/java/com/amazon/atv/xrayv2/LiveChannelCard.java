/*
 * Holds a card for a live channel (its schedule, image, channel id and text) on top of the link
 * fields it inherits from LinkItem, and builds that card from JSON. The Parser reads either a
 * Jackson tree (JsonNode) or a streaming JsonParser. Both paths map each field name to a slot
 * index, run the matching sub-parser, store the result in a mutable Builder, then call build(). A
 * JsonContractException on one field is reported through ServiceTypesProxy and parsing moves on.
 * The built card's constructor rejects nulls in its four own fields.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class LiveChannelCard extends LinkItem {
    public final ChannelSchedule channelSchedule;
    public final Image image;
    public final String channelId;
    public final String text;

    /**
     * LinkItem's constructor runs first with the same builder, so any checks it makes come before
     * these. Each of the four own fields must be set, or Guava's checkNotNull throws
     * NullPointerException with the field's name.
     */
    private LiveChannelCard(Builder builder) {
        super(builder);
        this.channelSchedule = Preconditions.checkNotNull(builder.channelSchedule, "Unexpected null field: channelSchedule");
        this.image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
        this.channelId = Preconditions.checkNotNull(builder.channelId, "Unexpected null field: channelId");
        this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
    }

    /**
     * Two cards are equal only if the LinkItem comparison and all four own fields match. Because
     * the test is instanceof, a subclass instance with matching fields can also compare equal.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LiveChannelCard)) {
            return false;
        }
        LiveChannelCard that = (LiveChannelCard) obj;
        return super.equals(obj) && Objects.equal(this.channelSchedule, that.channelSchedule) && Objects.equal(this.image, that.image) && Objects.equal(this.channelId, that.channelId) && Objects.equal(this.text, that.text);
    }

    public int hashCode() {
        // Folds the LinkItem hash in with the four own fields, so cards that are equal under
        // equals also hash alike.
        return Objects.hashCode(new Object[]{Integer.valueOf(super.hashCode()), this.channelSchedule, this.image, this.channelId, this.text});
    }

    /**
     * Prints only the four fields declared here; the inherited link data is not included.
     */
    public String toString() {
        return MoreObjects.toStringHelper(this).add("channelSchedule", this.channelSchedule).add("image", this.image).add("channelId", this.channelId).add("text", this.text).toString();
    }

    /**
     * The parsers fill this holder one field at a time, and build() is where missing own fields
     * are finally rejected.
     */
    public static class Builder extends LinkItem.Builder {
        public ChannelSchedule channelSchedule;
        public Image image;
        public String channelId;
        public String text;

        public LiveChannelCard build() {
            return new LiveChannelCard(this);
        }
    }

    /**
     * Each Parser creates one sub-parser per nested field type in its constructor and reuses it on
     * every parse call.
     */
    public static class Parser extends JacksonJsonParserBase<LiveChannelCard> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser<ItemType> mItemTypeParser;
        private final NavigationalAction.Parser mNavigationalActionParser;
        private final MapParser<String, String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final Image.Parser mImageParser;
        private final ChannelSchedule.Parser mChannelScheduleParser;

        /**
         * Every object-typed sub-parser shares this ObjectMapper. The map parser reads metadata as
         * string keys mapped to string values.
         */
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mChannelScheduleParser = new ChannelSchedule.Parser(objectMapper);
            this.mItemTypeParser = EnumParser.newParser(ItemType.class);
            this.mImageParser = new Image.Parser(objectMapper);
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mNavigationalActionParser = new NavigationalAction.Parser(objectMapper);
        }

        @Nonnull
        public LiveChannelCard parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // The tree walk runs inside a trace labelled ParseTree. endTrace sits in finally, so
            // the trace closes even when parsing throws.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("LiveChannelCard:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        public LiveChannelCard parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // Same pattern for the streaming path, with a Parse label so traces from the two paths
            // can be told apart.
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            Object trace = instance.beginTrace("LiveChannelCard:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                instance.endTrace(trace);
            }
        }

        @Nonnull
        private LiveChannelCard parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // A node that is not an object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "LiveChannelCard");
            Builder builder = new Builder();
            // Only names present in the node are visited, so fields absent from the JSON keep the
            // builder's defaults.
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode valueNode = jsonNode.get(fieldName);
                try {
                    // c is the slot index for the field name, and 65535 marks an unknown name. The
                    // first switch narrows by String.hashCode and equals confirms the match. For
                    // example, "text" hashes to 3556653, equals succeeds, and c becomes '\r' (13),
                    // which the second switch routes to builder.text. Likewise '\t', '\n' and '\f'
                    // are 9, 10 and 12.
                    char c = 65535;
                    switch (fieldName.hashCode()) {
                        case -1693017210:
                            if (fieldName.equals("analytics")) {
                                c = 7;
                                break;
                            }
                            break;
                        case -450004177:
                            if (fieldName.equals("metadata")) {
                                c = 8;
                                break;
                            }
                            break;
                        case -229850950:
                            if (fieldName.equals("channelSchedule")) {
                                c = '\t';
                                break;
                            }
                            break;
                        case 3321850:
                            if (fieldName.equals("link")) {
                                c = 2;
                                break;
                            }
                            break;
                        case 3556653:
                            if (fieldName.equals("text")) {
                                c = '\r';
                                break;
                            }
                            break;
                        case 3575610:
                            if (fieldName.equals("type")) {
                                c = 1;
                                break;
                            }
                            break;
                        case 100313435:
                            if (fieldName.equals("image")) {
                                c = 11;
                                break;
                            }
                            break;
                        case 351608024:
                            if (fieldName.equals("version")) {
                                c = '\f';
                                break;
                            }
                            break;
                        case 1191572123:
                            if (fieldName.equals("selected")) {
                                c = 5;
                                break;
                            }
                            break;
                        case 1461735806:
                            if (fieldName.equals("channelId")) {
                                c = '\n';
                                break;
                            }
                            break;
                        case 2140311562:
                            if (fieldName.equals("debugAttributes")) {
                                c = 0;
                                break;
                            }
                            break;
                    }
                    // There is no default case. An unknown name leaves c at 65535 and its value is
                    // ignored; the tree is already fully in memory, so nothing needs skipping.
                    switch (c) {
                        case 0:
                            // A JSON null stores null without calling the sub-parser. For a
                            // required field, that null is caught later by the checks after the
                            // loop and by build().
                            builder.debugAttributes = valueNode.isNull() ? null : this.mStringParser.parse(valueNode);
                            break;
                        case 1:
                            builder.type = valueNode.isNull() ? null : this.mItemTypeParser.parse(valueNode);
                            break;
                        case 2:
                            builder.link = valueNode.isNull() ? null : this.mNavigationalActionParser.parse(valueNode);
                            break;
                        case 5:
                            // selected and version are primitives with no null form, so a JSON
                            // null raises JsonContractException. The catch below logs it, and the
                            // builder keeps its previous value for that field.
                            if (valueNode.isNull()) {
                                throw new JsonContractException("primitive field selected can't be null");
                            }
                            builder.selected = SimpleParsers.parsePrimitiveBoolean(valueNode);
                            break;
                        case 7:
                            builder.analytics = valueNode.isNull() ? null : this.mAnalyticsParser.parse(valueNode);
                            break;
                        case 8:
                            builder.metadata = valueNode.isNull() ? null : this.mStringMapParser.parse(valueNode);
                            break;
                        case 9:
                            builder.channelSchedule = valueNode.isNull() ? null : this.mChannelScheduleParser.parse(valueNode);
                            break;
                        case 10:
                            builder.channelId = valueNode.isNull() ? null : this.mStringParser.parse(valueNode);
                            break;
                        case 11:
                            builder.image = valueNode.isNull() ? null : this.mImageParser.parse(valueNode);
                            break;
                        case 12:
                            if (valueNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(valueNode);
                            break;
                        case 13:
                            builder.text = valueNode.isNull() ? null : this.mStringParser.parse(valueNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // A failing field does not abort the object: the error is reported with the
                    // field's name and the loop continues, leaving that builder field as it was.
                    // If the field was required, the failure shows up at the checks after the
                    // loop.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing LiveChannelCard so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The required-field checks run only after every field has been read. A field still
            // null here, such as image after {"image": null}, is passed to
            // JsonParsingUtils.checkNotNull; for the four own fields, build() throws
            // NullPointerException if that check has not already stopped it.
            JsonParsingUtils.checkNotNull(builder.channelSchedule, this, "channelSchedule");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.channelId, this, "channelId");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            // version is a primitive int boxed with Integer.valueOf, so the value passed here is
            // never null and this line passes whatever version holds.
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            return builder.build();
        }

        @Nonnull
        private LiveChannelCard parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The caller must leave the parser positioned on the object's START_OBJECT token;
            // reading then starts from the next token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken nextToken = jsonParser.nextToken();
                // Tokens are read until isInsideObject reports false. That ends the object and
                // leads to the required checks in the else branch. Tokens inside the object that
                // are not FIELD_NAME are passed over.
                if (JsonValidator.isInsideObject(nextToken)) {
                    if (nextToken == JsonToken.FIELD_NAME) {
                        String currentName = jsonParser.getCurrentName();
                        // Advances from the name to its value, so each sub-parser starts on the
                        // value's first token and consumes through its end.
                        jsonParser.nextToken();
                        JsonToken currentToken = jsonParser.getCurrentToken();
                        try {
                            char c = 65535;
                            // Same name-to-slot mapping as the tree path. If a name repeats in the
                            // stream, each occurrence is parsed in turn and the last one wins.
                            switch (currentName.hashCode()) {
                                case -1693017210:
                                    if (currentName.equals("analytics")) {
                                        c = 7;
                                        break;
                                    }
                                    break;
                                case -450004177:
                                    if (currentName.equals("metadata")) {
                                        c = 8;
                                        break;
                                    }
                                    break;
                                case -229850950:
                                    if (currentName.equals("channelSchedule")) {
                                        c = '\t';
                                        break;
                                    }
                                    break;
                                case 3321850:
                                    if (currentName.equals("link")) {
                                        c = 2;
                                        break;
                                    }
                                    break;
                                case 3556653:
                                    if (currentName.equals("text")) {
                                        c = '\r';
                                        break;
                                    }
                                    break;
                                case 3575610:
                                    if (currentName.equals("type")) {
                                        c = 1;
                                        break;
                                    }
                                    break;
                                case 100313435:
                                    if (currentName.equals("image")) {
                                        c = 11;
                                        break;
                                    }
                                    break;
                                case 351608024:
                                    if (currentName.equals("version")) {
                                        c = '\f';
                                        break;
                                    }
                                    break;
                                case 1191572123:
                                    if (currentName.equals("selected")) {
                                        c = 5;
                                        break;
                                    }
                                    break;
                                case 1461735806:
                                    if (currentName.equals("channelId")) {
                                        c = '\n';
                                        break;
                                    }
                                    break;
                                case 2140311562:
                                    if (currentName.equals("debugAttributes")) {
                                        c = 0;
                                        break;
                                    }
                                    break;
                            }
                            switch (c) {
                                case 0:
                                    builder.debugAttributes = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                                    break;
                                case 1:
                                    builder.type = currentToken == JsonToken.VALUE_NULL ? null : this.mItemTypeParser.parse(jsonParser);
                                    break;
                                case 2:
                                    builder.link = currentToken == JsonToken.VALUE_NULL ? null : this.mNavigationalActionParser.parse(jsonParser);
                                    break;
                                case 5:
                                    if (currentToken == JsonToken.VALUE_NULL) {
                                        throw new JsonContractException("primitive field selected can't be null");
                                    }
                                    builder.selected = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                                    break;
                                case 7:
                                    builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : this.mAnalyticsParser.parse(jsonParser);
                                    break;
                                case 8:
                                    builder.metadata = currentToken == JsonToken.VALUE_NULL ? null : this.mStringMapParser.parse(jsonParser);
                                    break;
                                case 9:
                                    builder.channelSchedule = currentToken == JsonToken.VALUE_NULL ? null : this.mChannelScheduleParser.parse(jsonParser);
                                    break;
                                case 10:
                                    builder.channelId = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                                    break;
                                case 11:
                                    builder.image = currentToken == JsonToken.VALUE_NULL ? null : this.mImageParser.parse(jsonParser);
                                    break;
                                case 12:
                                    if (currentToken == JsonToken.VALUE_NULL) {
                                        throw new JsonContractException("primitive field version can't be null");
                                    }
                                    builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                                    break;
                                case 13:
                                    builder.text = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                                    break;
                                // The value of an unknown field is skipped, including any nested
                                // object or array, so the next nextToken lands on the following
                                // field name.
                                default:
                                    jsonParser.skipChildren();
                                    break;
                            }
                        } catch (JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing LiveChannelCard so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                    }
                } else {
                    // Reached when the object ends. The same required checks as the tree path run
                    // here before build().
                    JsonParsingUtils.checkNotNull(builder.channelSchedule, this, "channelSchedule");
                    JsonParsingUtils.checkNotNull(builder.image, this, "image");
                    JsonParsingUtils.checkNotNull(builder.link, this, "link");
                    JsonParsingUtils.checkNotNull(builder.channelId, this, "channelId");
                    JsonParsingUtils.checkNotNull(builder.type, this, "type");
                    JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
                    JsonParsingUtils.checkNotNull(builder.text, this, "text");
                    return builder.build();
                }
            }
        }
    }
}
