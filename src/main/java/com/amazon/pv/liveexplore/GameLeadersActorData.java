/*
 * Models one leader entry with a stat value and unit as required strings, a required image and
 * icon, and an optional name and StringWithSeparator subtitle, and parses it from JSON. The Parser
 * offers a Jackson tree path and a streaming JsonParser path that both fill a Builder key by key,
 * delegating nested values to StringWithSeparator.Parser and Image.Parser and strings to the
 * shared string parser. After every key is read, the four required fields are checked and build()
 * produces the immutable result, wrapping the two optional fields in Optional. A
 * JsonContractException on any one field is reported through ServiceTypesProxy and leaves that
 * field unset while parsing continues.
 */
package com.amazon.pv.liveexplore;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GameLeadersActorData {
    @Nonnull
    public final Optional<StringWithSeparator> subtitle;

    /**
     * Required, like stat; both are held as strings rather than numbers.
     */
    @Nonnull
    public final String statUnit;

    @Nonnull
    public final String stat;

    /**
     * Image of the player.
     */
    @Nonnull
    public final Image actorImage;

    /**
     * Required, and parsed by the same Image.Parser as actorImage.
     */
    @Nonnull
    public final Image actorIcon;

    /**
     * Name of the player the stat refers to.
     */
    @Nonnull
    public final Optional<String> actorName;

    /**
     * The four required fields go through Guava's checkNotNull, so a builder missing any of them
     * throws NullPointerException naming that field; subtitle and actorName become
     * Optional.absent() when null.
     */
    private GameLeadersActorData(@Nonnull final Builder builder) {
        this.subtitle = Optional.fromNullable(builder.subtitle);
        this.statUnit = Preconditions.checkNotNull(builder.statUnit, "Unexpected null field: statUnit");
        this.stat = Preconditions.checkNotNull(builder.stat, "Unexpected null field: stat");
        this.actorImage = Preconditions.checkNotNull(builder.actorImage, "Unexpected null field: actorImage");
        this.actorIcon = Preconditions.checkNotNull(builder.actorIcon, "Unexpected null field: actorIcon");
        this.actorName = Optional.fromNullable(builder.actorName);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GameLeadersActorData)) {
            return false;
        }
        final GameLeadersActorData that = (GameLeadersActorData)other;
        // Compares all six fields through Objects.equal; hashCode combines the same six, so equal
        // objects always get equal hash codes.
        return Objects.equal(subtitle, that.subtitle) && Objects.equal(statUnit, that.statUnit) && Objects.equal(stat, that.stat) && Objects.equal(actorImage, that.actorImage) && Objects.equal(actorIcon, that.actorIcon) && Objects.equal(actorName, that.actorName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.subtitle, this.statUnit, this.stat, this.actorImage, this.actorIcon, this.actorName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("subtitle", subtitle)
                .add("statUnit", statUnit)
                .add("stat", stat)
                .add("actorImage", actorImage)
                .add("actorIcon", actorIcon)
                .add("actorName", actorName)
                .toString();
    }

    /**
     * Public mutable fields read only when build() runs; changing a builder after build() does not
     * alter objects already built.
     */
    public static class Builder {
        public StringWithSeparator subtitle;
        public String statUnit;
        public String stat;
        public Image actorImage;
        public Image actorIcon;
        public String actorName;

        @Nonnull
        public GameLeadersActorData build() {
            return new GameLeadersActorData(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GameLeadersActorData> {
        /**
         * The two nested parsers are created once per Parser from its ObjectMapper and reused for
         * every field and call; the string parser is the shared INSTANCE.
         */
        @Nonnull
        private final StringWithSeparator.Parser mStringWithSeparatorParser;
        @Nonnull
        private final SimpleParsers.StringParser mStringParser;
        @Nonnull
        private final Image.Parser mImageParser;

        public Parser(@Nonnull final ObjectMapper jsonObjectMapper) {
            super(jsonObjectMapper);
            this.mStringWithSeparatorParser = new StringWithSeparator.Parser(jsonObjectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageParser = new Image.Parser(jsonObjectMapper);
        }

        @Nonnull
        @Override
        public GameLeadersActorData parse(@Nonnull final JsonNode gameLeadersActorDataNode) throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // endTrace sits in finally so the trace closes on both return and exception.
            final Object traceMarker = typesProxy.beginTrace("GameLeadersActorData:ParseTree");
            try {
                return parseInternal(gameLeadersActorDataNode);
            } finally {
                typesProxy.endTrace(traceMarker);
            }
        }

        @Nonnull
        @Override
        public GameLeadersActorData parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            final Object traceMarker = typesProxy.beginTrace("GameLeadersActorData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                typesProxy.endTrace(traceMarker);
            }
        }

        @Nonnull
        private GameLeadersActorData parseInternal(@Nonnull final JsonNode gameLeadersActorDataNode) throws IOException, JsonContractException {
            // A non-object node is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(gameLeadersActorDataNode, "GameLeadersActorData");

            final Builder gameLeadersActorData = new Builder();

            final Iterator<String> fieldNames = gameLeadersActorDataNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Keys outside the six known names match no case and are ignored. A JSON null
                // stores null directly, so "actorName": null yields an absent actorName.
                final JsonNode fieldValue = gameLeadersActorDataNode.get(fieldName);

                try {
                    switch(fieldName) {
                        case "subtitle":
                            gameLeadersActorData.subtitle = fieldValue.isNull() ? null : this.mStringWithSeparatorParser.parse(fieldValue);
                            break;
                        case "statUnit":
                            gameLeadersActorData.statUnit = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "stat":
                            gameLeadersActorData.stat = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "actorImage":
                            // actorImage and actorIcon share mImageParser; both are required, so a
                            // null stored here lasts only until the check after the loop.
                            gameLeadersActorData.actorImage = fieldValue.isNull() ? null : this.mImageParser.parse(fieldValue);
                            break;
                        case "actorIcon":
                            gameLeadersActorData.actorIcon = fieldValue.isNull() ? null : this.mImageParser.parse(fieldValue);
                            break;
                        case "actorName":
                            gameLeadersActorData.actorName = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GameLeadersActorData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after the loop so they see each required field's final value.
            // Example: input with statUnit "pts" and stat "31" but an actorIcon that fails to
            // parse reaches the actorIcon check with actorIcon still null.
            JsonParsingUtils.checkNotNull(gameLeadersActorData.statUnit, this, "statUnit");
            JsonParsingUtils.checkNotNull(gameLeadersActorData.stat, this, "stat");
            JsonParsingUtils.checkNotNull(gameLeadersActorData.actorImage, this, "actorImage");
            JsonParsingUtils.checkNotNull(gameLeadersActorData.actorIcon, this, "actorIcon");

            return gameLeadersActorData.build();
        }

        @Nonnull
        private GameLeadersActorData parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder gameLeadersActorData = new Builder();

            // The caller must position the parser on the object's opening brace; tokens are then
            // read one by one until JsonValidator.isInsideObject rejects one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while(true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                switch(token) {
                   case FIELD_NAME: {
                        final String fieldName = parser.getCurrentName();
                        // Steps from the key to its value so the VALUE_NULL test and the value
                        // parser both start on the value's first token. A value parser must finish
                        // on the value's last token, because the next nextToken call has to land
                        // on the following key.
                        parser.nextToken();
                        final JsonToken currentValueToken = parser.getCurrentToken();

                        try {
                            switch(fieldName) {
                                case "subtitle":
                                    gameLeadersActorData.subtitle = currentValueToken == JsonToken.VALUE_NULL ? null : this.mStringWithSeparatorParser.parse(parser);
                                    break;
                                case "statUnit":
                                    gameLeadersActorData.statUnit = currentValueToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                    break;
                                case "stat":
                                    gameLeadersActorData.stat = currentValueToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                    break;
                                case "actorImage":
                                    gameLeadersActorData.actorImage = currentValueToken == JsonToken.VALUE_NULL ? null : this.mImageParser.parse(parser);
                                    break;
                                case "actorIcon":
                                    // A repeated key overwrites the earlier value, so the last
                                    // occurrence of actorIcon wins.
                                    gameLeadersActorData.actorIcon = currentValueToken == JsonToken.VALUE_NULL ? null : this.mImageParser.parse(parser);
                                    break;
                                case "actorName":
                                    gameLeadersActorData.actorName = currentValueToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                    break;
                                    // Skips an unknown object or array as a whole; an unknown
                                    // scalar needs no skipping, since the next token is already
                                    // the following key.
                                    default: {
                                        // unknown fields are skipped over
                                        parser.skipChildren();
                                    }
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // When the failed value's opening brace or bracket is still current,
                            // skipChildren jumps to the matching close so the loop picks up at the
                            // next key; on any other token it does nothing.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GameLeadersActorData so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }

                    }
                    break;
                    // Any token other than FIELD_NAME is ignored and the loop reads on.
                    default: {}
                }
            }

            // Same four required-field checks as the tree path, applied after the whole object is
            // consumed.
            JsonParsingUtils.checkNotNull(gameLeadersActorData.statUnit, this, "statUnit");
            JsonParsingUtils.checkNotNull(gameLeadersActorData.stat, this, "stat");
            JsonParsingUtils.checkNotNull(gameLeadersActorData.actorImage, this, "actorImage");
            JsonParsingUtils.checkNotNull(gameLeadersActorData.actorIcon, this, "actorIcon");

            return gameLeadersActorData.build();
        }
    }

}
