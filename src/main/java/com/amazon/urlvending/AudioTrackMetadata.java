/*
 * Turns one JSON object describing an audio track into an immutable AudioTrackMetadata whose six
 * string properties are each wrapped in a Guava Optional. Callers can set the public fields of
 * Builder and call build, or they can hand Parser a JsonNode tree or a streaming JsonParser. In
 * both parsing modes Parser fills a Builder field by field in the same way. Each public parse
 * method runs its work inside a trace that is opened and closed through ServiceTypesProxy. A field
 * that fails to parse is logged as an exception metric and left unset, so parsing carries on and
 * returns a partly filled object instead of losing the whole track.
 */
package com.amazon.urlvending;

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
 * AudioTrackMetadata Model
 */
public class AudioTrackMetadata {
    /**
     * The audio language code.
     */
    public final Optional<String> languageCode;

    /**
     * The id of the group this track belongs to.
     */
    public final Optional<String> trackGroupId;

    /**
     * The display name of this track.
     */
    public final Optional<String> displayName;

    /**
     * The audio subtype of this track.
     */
    public final Optional<String> audioSubtype;

    /**
     * Index of the audio track.
     */
    public final Optional<String> index;

    /**
     * An identifier for this audio track.
     */
    public final Optional<String> audioTrackId;

    /**
     * Private constructor to ensure this class is built.
     * @param builder build instance of type AudioTrackMetadata.Builder
     *
     */
    private AudioTrackMetadata(final Builder builder) {
        // A builder field left null becomes Optional.absent(), whether it was never set or was set
        // from an explicit JSON null, so readers never see a null field. For example, a missing
        // "index" and "index": null produce equal objects.
        this.languageCode = Optional.fromNullable(builder.languageCode);
        this.trackGroupId = Optional.fromNullable(builder.trackGroupId);
        this.displayName = Optional.fromNullable(builder.displayName);
        this.audioSubtype = Optional.fromNullable(builder.audioSubtype);
        this.index = Optional.fromNullable(builder.index);
        this.audioTrackId = Optional.fromNullable(builder.audioTrackId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AudioTrackMetadata)) {
            return false;
        }
        final AudioTrackMetadata that = (AudioTrackMetadata) o;
        // Guava Optional compares by content, so two absent values are equal and two present
        // values match only when their strings are equal. All six properties must match, and a new
        // property has to be added here, in hashCode and in toString together.
        return Objects.equal(this.languageCode, that.languageCode)
            && Objects.equal(this.trackGroupId, that.trackGroupId)
            && Objects.equal(this.displayName, that.displayName)
            && Objects.equal(this.audioSubtype, that.audioSubtype)
            && Objects.equal(this.index, that.index)
            && Objects.equal(this.audioTrackId, that.audioTrackId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.languageCode,
            this.trackGroupId,
            this.displayName,
            this.audioSubtype,
            this.index,
            this.audioTrackId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("languageCode", this.languageCode)
            .add("trackGroupId", this.trackGroupId)
            .add("displayName", this.displayName)
            .add("audioSubtype", this.audioSubtype)
            .add("index", this.index)
            .add("audioTrackId", this.audioTrackId)
            .toString();
    }

    /**
     * Builder object which is then used to build a AudioTrackMetadata object.
     */
    public static class Builder {
        /**
         * These are plain mutable holders with no validation, and any of them may stay null. build
         * copies their current values, so later writes to the builder do not change an instance
         * that was already built.
         */
        public String languageCode;
        public String trackGroupId;
        public String displayName;
        public String audioSubtype;
        public String index;
        public String audioTrackId;

        /**
         * Build the instance from the provided in properties.
         * @return AudioTrackMetadata instance
         */
        public AudioTrackMetadata build() {
            return new AudioTrackMetadata(this);
        }
    }

    /**
     * An implementation of Parser which can parse a
     * AudioTrackMetadata.
     */
    public static class Parser extends JacksonJsonParserBase<AudioTrackMetadata> {
        /**
         * The same stateless singleton is reused for every property, because all six properties
         * are strings.
         */
        private final SimpleParsers.StringParser mStringParser;

        /**
         * @param objectMapper Jackson object mapper
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public AudioTrackMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes even when parseInternal
            // throws, for example when the node is not an object.
            final Object childTrace = metrics.beginTrace("AudioTrackMetadata:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                metrics.endTrace(childTrace);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public AudioTrackMetadata parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            final Object childTrace = metrics.beginTrace("AudioTrackMetadata:Parse");

            try {
                return parseInternal(parser);
            } finally {
                metrics.endTrace(childTrace);
            }
        }

        @Nonnull
        private AudioTrackMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Any node that is not a JSON object fails the whole parse here, and this failure is
            // not caught the way per-field errors are.
            JsonParsingUtils.throwIfNotObject(node, "AudioTrackMetadata");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = node.get(fieldName);

                // Each field is parsed in its own try block, so a bad value drops only that
                // property. For example, {"languageCode":"en","index":null,"foo":1} gives
                // languageCode "en", an absent index, and "foo" ignored.
                try {
                    // Unknown fields are ignored
                    switch (fieldName) {
                        case "languageCode":
                            // An explicit JSON null is checked before the string parser is called,
                            // and the builder property is set to null.
                            builder.languageCode = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        case "trackGroupId":
                            builder.trackGroupId = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        case "index":
                            builder.index = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        case "audioSubtype":
                            builder.audioSubtype = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        case "audioTrackId":
                            builder.audioTrackId = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        case "displayName":
                            builder.displayName = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
                    // Only JsonContractException is caught here, so an IOException still aborts
                    // the whole parse. The builder keeps whatever value it held for this field
                    // before the failure, which is null unless the field appeared earlier.
                    metrics.exception(e, fieldName + " failed to parse when parsing AudioTrackMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // Continue parsing this object and use fields that were parsed successfully.
                }
            }
            return builder.build();
        }

        @Nonnull
        // A switch statement is actually more readable here
        private AudioTrackMetadata parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            final JsonToken token = parser.getCurrentToken();
            // The parser must already be positioned on the object's START_OBJECT token, as a
            // caller such as a list parser leaves it. This method does not advance to that token
            // itself.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, token, parser);
            while (true) {
                final JsonToken contentToken = parser.nextToken();
                // Each iteration reads one token. The loop stops at the first token the validator
                // reports as outside the object, and it passes over any token inside the object
                // that is not a field name.
                if (JsonValidator.isInsideObject(contentToken)) {
                    if (JsonToken.FIELD_NAME == contentToken) {
                        final String fieldName = parser.getCurrentName();
                        // This moves from the field name onto its value, so both the null check
                        // and the string parser see the value token.
                        parser.nextToken();
                        final JsonToken subToken = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "languageCode":
                                    // If a field appears more than once, each occurrence
                                    // overwrites the builder field, so the last one wins.
                                    builder.languageCode = JsonToken.VALUE_NULL == subToken ? null : mStringParser.parse(parser);
                                    break;
                                case "trackGroupId":
                                    builder.trackGroupId = JsonToken.VALUE_NULL == subToken ? null : mStringParser.parse(parser);
                                    break;
                                case "index":
                                    builder.index = JsonToken.VALUE_NULL == subToken ? null : mStringParser.parse(parser);
                                    break;
                                case "audioSubtype":
                                    builder.audioSubtype = JsonToken.VALUE_NULL == subToken ? null : mStringParser.parse(parser);
                                    break;
                                case "audioTrackId":
                                    builder.audioTrackId = JsonToken.VALUE_NULL == subToken ? null : mStringParser.parse(parser);
                                    break;
                                case "displayName":
                                    builder.displayName = JsonToken.VALUE_NULL == subToken ? null : mStringParser.parse(parser);
                                    break;
                                // Jackson's skipChildren passes over a whole nested object or
                                // array and does nothing for a scalar. Either way the parser ends
                                // on the value's last token, so the next nextToken call lands on
                                // the following field name.
                                default:
                                    // Skip the value of an unknown field
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // If the failed parse left the parser on an opening object or array
                            // token, this consumes the rest of that value, so the loop resumes at
                            // the next field name instead of reading inside the bad value.
                            parser.skipChildren();
                            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
                            metrics.exception(e, fieldName + " failed to parse when parsing AudioTrackMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                            // Continue parsing this object and use fields that were parsed successfully.
                        }
                    }
                } else {
                    break;
                }
            }

            // Only fields that parsed successfully are present in the result, and all others are
            // absent.
            return builder.build();
        }
    }
}
