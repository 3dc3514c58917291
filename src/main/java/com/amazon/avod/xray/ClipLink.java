/*
 * Models a clip link as an immutable value with two longs and three optional strings, assembled in
 * a mutable Builder and produced from JSON by the nested Parser. The Parser reads either an
 * already-built JsonNode tree or a streaming JsonParser, and wraps each call in a
 * ServiceTypesProxy trace. Each recognised key is copied into a fresh Builder. A
 * JsonContractException on one field is reported to the proxy and parsing continues, then build()
 * is called. Keys missing from the JSON keep the Builder defaults: 0 for the longs, and null,
 * later Optional.absent(), for the strings.
 */
package com.amazon.avod.xray;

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
 * Represents an xray service representation of a Clip Link object
 */
public class ClipLink {
    /**
     * Both longs are primitives, so when the JSON lacks duration or timecode, or gives null for
     * them, the parser's field handling leaves 0 here.
     */
    public final long duration;
    public final long timecode;
    public final Optional<String> id;
    public final Optional<String> title;
    public final Optional<String> nextUpImageUrl;

    private ClipLink(final Builder builder) {
        this.duration = builder.duration;
        this.timecode = builder.timecode;
        // Null Builder strings become Optional.absent(), so the public Optional fields themselves
        // are never null.
        this.id = Optional.fromNullable(builder.id);
        this.title = Optional.fromNullable(builder.title);
        this.nextUpImageUrl = Optional.fromNullable(builder.nextUpImageUrl);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof ClipLink)) {
            return false;
        }

        final ClipLink other = (ClipLink)o;
        // Objects.equal boxes the two longs and compares them by value. Equality covers all five
        // fields, the same set passed to hashCode below, so equal links hash alike.
        return Objects.equal(this.duration, other.duration)
                && Objects.equal(this.timecode, other.timecode)
                && Objects.equal(this.id, other.id)
                && Objects.equal(this.title, other.title)
                && Objects.equal(this.nextUpImageUrl, other.nextUpImageUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(duration, timecode, id, title, nextUpImageUrl);
    }

    @Override
    public String toString() {
        // Guava's Optional prints as Optional.of(...) or Optional.absent(), so this output shows
        // whether each string was present.
        return MoreObjects.toStringHelper(this)
                .add("duration", duration)
                .add("timecode", timecode)
                .add("id", id)
                .add("title", title)
                .add("nextUpImageUrl", nextUpImageUrl)
                .toString();
    }

    /**
     * Builder class for constructing instances of {@link ClipLink}.
     */
    public static class Builder {
        /**
         * The Parser fills these public fields directly, and each assignment overwrites the
         * previous one, so for a repeated JSON key the last value parsed wins. Unset longs stay 0
         * and unset strings stay null.
         */
        public long duration;
        public String nextUpImageUrl;
        public long timecode;
        public String id;
        public String title;

        /**
         * Performs no validation, because the constructor turns nulls into absent Optionals; any
         * Builder state, even an untouched one, builds.
         */
        public ClipLink build() {
            return new ClipLink(this);
        }
    }

    /**
     * Parser for {@link ClipLink}
     */
    public static class Parser extends JacksonJsonParserBase<ClipLink> {
        /**
         * One shared string parser serves every string field in both parse paths.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Standard Constructor
         * @param objectMapper Object Mapper to use
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public ClipLink parse(@Nonnull final JsonNode root)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The opaque token from beginTrace must be handed back to endTrace. The finally block
            // does this even when parsing throws, so a failed parse still closes its trace.
            final Object opaque = proxy.beginTrace("ClipLink:ParseTree");

            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(opaque);
            }
        }

        @Nonnull
        @Override
        public ClipLink parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same trace pairing as the tree entry point, under a different trace name.
            final Object opaque = proxy.beginTrace("ClipLink:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(opaque);
            }
        }

        @Nonnull
        private ClipLink parseInternal(@Nonnull final JsonNode root)
                throws IOException, JsonContractException {
            // Rejects non-object input before any Builder is created.
            JsonParsingUtils.throwIfNotObject(root, "ClipLink");

            final Builder builder = new Builder();
            // Visits every key of the object; root.get then fetches that key's value node.
            final Iterator<String> fieldIterator = root.fieldNames();

            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = root.get(fieldName);
                try {
                    // Switches on the name's hash, then confirms with equals inside each case, so
                    // a different name that happens to share a hash assigns nothing. Names that
                    // match no case are ignored without error.
                    switch (fieldName.hashCode()) {
                        case 110371416:
                            if (fieldName.equals("title")) {
                                // A JSON null stores null, which becomes absent later. Any other
                                // value goes through the string parser, which may throw
                                // JsonContractException into the catch below.
                                builder.title = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                        case -2076913094:
                            if (fieldName.equals("timecode")) {
                                // A null cannot be held in a primitive long, so it is raised as a
                                // contract error. The catch logs it, and timecode keeps its
                                // earlier value, 0 if unset. Example: {"timecode": null,
                                // "duration": 9000} builds a link with timecode 0 and duration
                                // 9000.
                                if (fieldValue.isNull()) {
                                    throw new JsonContractException("primitive field timecode can't be null");
                                }
                                builder.timecode = SimpleParsers.parsePrimitiveLong(fieldValue);
                            }
                            break;
                        case -1992012396:
                            if (fieldName.equals("duration")) {
                                if (fieldValue.isNull()) {
                                    throw new JsonContractException("primitive field duration can't be null");
                                }
                                builder.duration = SimpleParsers.parsePrimitiveLong(fieldValue);
                            }
                            break;
                        case 81108258:
                            if (fieldName.equals("nextUpImageUrl")) {
                                builder.nextUpImageUrl = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                        case 3355:
                            if (fieldName.equals("id")) {
                                builder.id = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Contract failures are handled per field: the error goes to the proxy and the
                    // loop moves on to the next key, so one bad field does not abort the object.
                    // IOException is not caught here and still ends the parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "ClipLink" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs only after every key has been read, so the checks judge the final Builder state
            // rather than any single field.
            JsonParsingUtils.checkNotNull(builder.duration, this, "duration");
            JsonParsingUtils.checkNotNull(builder.timecode, this, "timecode");

            return builder.build();
        }

        @Nonnull
        private ClipLink parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token; tokens are
            // consumed from there up to the end of the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);


            // Each pass advances one token, and only FIELD_NAME tokens are acted on. The loop
            // stops once JsonValidator.isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the field's value, so nextToken below is the value token:
                    // VALUE_NULL, a scalar, or the start of a nested object or array.
                    parser.nextToken();
                    final JsonToken nextToken = parser.getCurrentToken();
                    try {
                        // Unlike the tree path, this branch matches names with a plain String
                        // switch.
                        switch (fieldName) {
                            case "title":
                                builder.title = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "timecode":
                                if (nextToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field timecode can't be null");
                                }
                                builder.timecode = SimpleParsers.parsePrimitiveLong(parser);
                                break;
                            case "duration":
                                if (nextToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field duration can't be null");
                                }
                                builder.duration = SimpleParsers.parsePrimitiveLong(parser);
                                break;
                            case "nextUpImageUrl":
                                builder.nextUpImageUrl =
                                        nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "id":
                                builder.id =
                                        nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            default:
                                // Unknown keys must still be consumed. skipChildren jumps past a
                                // nested object or array and does nothing for a scalar, which
                                // keeps the stream aligned on the next field name.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Skips any remaining nested content of the failed value before reporting,
                        // so the next pass starts at the following field rather than inside the
                        // bad value.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "ClipLink" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same post-loop checks as the tree path, so both entry points apply one set of rules.
            JsonParsingUtils.checkNotNull(builder.duration, this, "duration");
            JsonParsingUtils.checkNotNull(builder.timecode, this, "timecode");

            return builder.build();
        }
    }
}
