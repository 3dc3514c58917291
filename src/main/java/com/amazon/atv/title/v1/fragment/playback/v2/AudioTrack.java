/*
 * Turns a JSON object describing one audio track into an immutable AudioTrack value, from either a
 * Jackson tree node or a streaming JsonParser. Four string fields share one StringParser and are
 * stored as Optionals that are absent for missing or null keys. The boolean isOriginalLanguage is
 * primitive and defaults to false. Both parse paths fill a mutable Builder, log each field's
 * JsonContractException through ServiceTypesProxy and keep going, then call build once at the end.
 * Each public parse call is timed by a profiler trace that is ended in a finally block.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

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

/**
 * Immutable once constructed; equals, hashCode and toString cover the same five fields in the same
 * order.
 */
public class AudioTrack {
    /**
     * The language code for audio.
     */
    public final Optional<String> language;
    /**
     * The ID for this track.
     */
    public final Optional<String> id;
    /**
     * True if the audio is the original language of the title.
     */
    public final boolean isOriginalLanguage;
    /**
     * The type of audio track.
     */
    public final Optional<String> type;
    /**
     * A display name for the audio track.
     */
    public final Optional<String> displayName;

    /**
     * Each string is wrapped with Optional.fromNullable, so a null builder value becomes absent;
     * the boolean is copied as it is.
     */
    private AudioTrack(Builder builder) {
        this.language = Optional.fromNullable(builder.language);
        this.id = Optional.fromNullable(builder.id);
        this.isOriginalLanguage = builder.isOriginalLanguage;
        this.type = Optional.fromNullable(builder.type);
        this.displayName = Optional.fromNullable(builder.displayName);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AudioTrack)) {
            return false;
        }
        final AudioTrack other = (AudioTrack) obj;
        // isOriginalLanguage is boxed for Objects.equal, while the Optionals compare by presence
        // and contents.
        return Objects.equal(this.language, other.language)
                 && Objects.equal(this.id, other.id)
                 && Objects.equal(this.isOriginalLanguage, other.isOriginalLanguage)
                 && Objects.equal(this.type, other.type)
                 && Objects.equal(this.displayName, other.displayName)
                ;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal tracks always produce the same
        // hash code.
        return Objects.hashCode(language, id, isOriginalLanguage, type, displayName);
    }

    @Override
    public String toString() {
        // Shows absent Optionals as well as present ones, so a printed track reveals which keys
        // were missing.
        return MoreObjects.toStringHelper(this)
                .add("language", language)
                .add("id", id)
                .add("isOriginalLanguage", isOriginalLanguage)
                .add("type", type)
                .add("displayName", displayName)
                .toString();
    }

    // ================================ Builder class =====================================
    public static class Builder {
        /**
         * Public fields with no checks, null until a parser assigns them; isOriginalLanguage
         * starts as false.
         */
        public String language;
        public String id;
        public boolean isOriginalLanguage;
        public String type;
        public String displayName;

        /**
         * Reads the current builder fields, so a Builder can be changed and built again to make
         * another instance.
         */
        public AudioTrack build() {
            return new AudioTrack(this);
        }
    }

    // ================================ Parser class =====================================
    public static class Parser extends JacksonJsonParserBase<AudioTrack> {

        /**
         * One shared StringParser instance reads all four string fields.
         */
        private final SimpleParsers.StringParser mbasicStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mbasicStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        public @Nonnull AudioTrack parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy _profiler = ServiceTypesProxy.getInstance();
            // The trace token from beginTrace is passed to endTrace in the finally block, so the
            // trace closes whether parsing returns or throws.
            final Object _timerToken = _profiler.beginTrace("AudioTrack:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                _profiler.endTrace(_timerToken);
            }
        }

        @Override
        public @Nonnull AudioTrack parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy _profiler = ServiceTypesProxy.getInstance();
            // Same tracing as the tree path, under its own trace name, so streaming parses and
            // tree parses are recorded apart.
            final Object _timerToken = _profiler.beginTrace("AudioTrack:Parse");
            try {
                return parseInternal(parser);
            } finally {
                _profiler.endTrace(_timerToken);
            }
        }

        private @Nonnull AudioTrack parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not an object is rejected before the loop and outside the try block,
            // so that exception reaches the caller instead of being logged.
            JsonParsingUtils.throwIfNotObject(node, "AudioTrack");
            final Builder builder = new Builder();

            // Goes through the object's field names. A name that matches no case below is ignored,
            // because this switch has no default branch.
            for(final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldPropertyName = it.next();
                final JsonNode fieldValueNode = node.get(fieldPropertyName);
                try {
                    switch(fieldPropertyName) {
                        case "language": {
                            // A JSON null and a missing key both leave language absent. Any other
                            // value goes through the string parser, and its JsonContractException
                            // is logged below.
                            builder.language = fieldValueNode.isNull() ? null
                                        : mbasicStringParser.parse(fieldValueNode);
                            break;
                                }

                        case "id": {
                            builder.id = fieldValueNode.isNull() ? null
                                        : mbasicStringParser.parse(fieldValueNode);
                            break;
                                }

                        case "type": {
                            builder.type = fieldValueNode.isNull() ? null
                                        : mbasicStringParser.parse(fieldValueNode);
                            break;
                                }

                        case "displayName": {
                            builder.displayName = fieldValueNode.isNull() ? null
                                        : mbasicStringParser.parse(fieldValueNode);
                            break;
                                }

                        case "isOriginalLanguage":
                            // isOriginalLanguage cannot hold null, so a JSON null is turned into a
                            // contract exception. After that is logged, the field keeps false or
                            // an earlier value.
                            if (fieldValueNode.isNull()) { throw new JsonContractException("primitive field isOriginalLanguage can't be null"); }
                            builder.isOriginalLanguage = SimpleParsers.parsePrimitiveBoolean(fieldValueNode);
                            break;

                    }
                } catch(final JsonContractException ex) {
                    // Only JsonContractException is caught here, one field at a time: it is logged
                    // with the field name and parsing moves to the next field, while an
                    // IOException ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldPropertyName
                            +" failed to parse when parsing AudioTrack so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // Example: {"id": "a1", "isOriginalLanguage": null, "extra": 1} yields id present, the
            // other strings absent and isOriginalLanguage false, after one logged exception.
            return builder.build();
        }

        private @Nonnull AudioTrack parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Checks that START_OBJECT is at the current token pointed by the parser (without advancing the parser)
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Loops through the object's fields, skipping the children of unknown ones
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                // Only FIELD_NAME tokens begin a field; any other token here is passed over.
                if(parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                // Captured here because both the switch and the failure log message need it.
                final String fieldPropertyName = parser.getCurrentName();
                // Advances the parser past the field name - to the start of the field value
                parser.nextToken();
                // Read after nextToken, so the VALUE_NULL checks below test the value's token.
                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch(fieldPropertyName) {
                        case "language": {
                            // A VALUE_NULL token stores null without calling the string parser,
                            // which leaves language absent.
                            builder.language = fieldValueToken == JsonToken.VALUE_NULL ? null
                                        : mbasicStringParser.parse(parser);
                            break;
                                }

                        case "id": {
                            builder.id = fieldValueToken == JsonToken.VALUE_NULL ? null
                                        : mbasicStringParser.parse(parser);
                            break;
                                }

                        case "type": {
                            builder.type = fieldValueToken == JsonToken.VALUE_NULL ? null
                                        : mbasicStringParser.parse(parser);
                            break;
                                }

                        case "displayName": {
                            builder.displayName = fieldValueToken == JsonToken.VALUE_NULL ? null
                                        : mbasicStringParser.parse(parser);
                            break;
                                }

                        case "isOriginalLanguage":
                            // A null token throws here instead of being assigned, because the
                            // primitive cannot represent null; the catch logs it and parsing goes
                            // on.
                            if (fieldValueToken == JsonToken.VALUE_NULL) { throw new JsonContractException("primitive field isOriginalLanguage can't be null"); }
                            builder.isOriginalLanguage = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;

                        // Example: for "extra": {"a": [1]}, skipChildren moves to the closing
                        // brace, so the next nextToken reads the following field name.
                        default:
                            // For unknown properties, we skip any potential children
                            parser.skipChildren();
                            break;
                    }
                } catch(final JsonContractException ex) {
                    // Skips any children of the failed value so the loop stays on this object's level
                    parser.skipChildren();
                    // Logs the field name with the exception and carries on; an IOException from a
                    // broken stream is not caught and ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldPropertyName
                            +" failed to parse when parsing AudioTrack so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // A repeated key overwrites the earlier builder value, because each case assigns
            // without condition; missing keys keep the builder defaults.
            return builder.build();
        }
    }
}
