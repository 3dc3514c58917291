/*
 * Parses a JSON object into a PlaybackFragmentV5, either from an already-read JsonNode tree or by
 * streaming tokens from a JsonParser. Each public parse method wraps its private parseInternal
 * counterpart in a ServiceTypesProxy trace. Each parseInternal fills a fresh Builder from the
 * "version" and "validUntil" fields, logs and tolerates a JsonContractException on a single field,
 * and then requires version to be non-null. Only after that check does it call build, which passes
 * the Builder to the PlaybackFragment constructor.
 */
package com.amazon.atv.title.v1.fragment.playback.v5;

import com.amazon.atv.title.v1.PlaybackFragment;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * <p>
 * The V5 Fragment class for Playback which holds and parses out the playback fragment information.
 * </p>
 * <p>
 * Methods not implemented here, are available in the parent class.
 * </p>
 */
public class PlaybackFragmentV5 extends PlaybackFragment {

    /**
     * Constructor for a PlaybackFragmentV5 instance.
     * @param builder a {@link com.amazon.atv.title.v1.fragment.playback.v5.PlaybackFragmentV5.Builder}
     *                class instance that contains all the values that this class needs.
     */
    private PlaybackFragmentV5(final Builder builder) {
        // This class declares no fields of its own, so everything collected in the Builder is
        // handled by the parent constructor.
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        // A reference to the same object is equal at once; anything else must be a
        // PlaybackFragmentV5 or a subclass, and then the parent's comparison decides.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof PlaybackFragmentV5)) {
            return false;
        }
        final PlaybackFragmentV5 other = (PlaybackFragmentV5) obj;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Guava's varargs hashCode wraps the parent hash in a one-element array, giving 31 + h;
        // for example, a parent hash of 5 yields 36, so objects that are equal through
        // super.equals still hash alike.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No properties are added, so the helper prints only the simple class name with empty
        // braces, as in PlaybackFragmentV5{}.
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        return helper.toString();
    }

    /**
     * The builder class for PlaybackFragmentV5. The build method generates an instance of
     * the main class.
     */
    public static class Builder extends PlaybackFragment.Builder {

        /**
         * @return a new instance of the PlaybackFragmentV5 class.
         */
        public PlaybackFragmentV5 build() {
            // Each call creates a new instance from the builder's current values; both parsers
            // reach this only after version has passed its null check.
            return new PlaybackFragmentV5(this);
        }
    }

    /**
     * The parser class used to parse a JSON object to construct the PlaybackFragmentV5 class.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackFragmentV5> {

        /**
         * Both parser fields refer to the same StringParser.INSTANCE, so version and validUntil
         * are each read as plain strings.
         */
        private final SimpleParsers.StringParser mFragmentVersionParser = SimpleParsers.
                StringParser.INSTANCE;
        private final SimpleParsers.StringParser mValidUntilTimestampParser = SimpleParsers.
                StringParser.INSTANCE;

        /**
         * Constructor.
         * @param objectMapper the {@link ObjectMapper} instance to handle JSON parsing.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public PlaybackFragmentV5 parse(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The handle from beginTrace must be given back to endTrace, and the finally block
            // does this even when parseInternal throws.
            final Object handle = proxy.beginTrace("PlaybackFragmentV5:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public PlaybackFragmentV5 parse(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // This is the same trace bracket as the tree variant, but under a separate label so
            // that streaming parses and tree parses are recorded apart.
            final Object handle = proxy.beginTrace("PlaybackFragmentV5:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        private PlaybackFragmentV5 parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // Parsing stops here unless the node is a JSON object, before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackFragmentV5");
            final Builder builder = new Builder();
            // Only the names actually present are visited, so an absent field leaves its Builder
            // value untouched and unknown names fall to the default case without effect.
            final Iterator<String> names = node.fieldNames();
            while (names.hasNext()) {
                final String fieldName = names.next();
                final JsonNode value = node.get(fieldName);
                try {
                    switch(fieldName) {
                        // Extract version of the Playback fragment
                        case "version":
                            // An explicit JSON null is stored as null without calling the string
                            // parser; for example, {"version": null} leaves version null, and the
                            // check after the loop then rejects it.
                            builder.version = value.isNull() ? null : mFragmentVersionParser.parse(
                                    value);
                            break;
                        // Timestamp until which the fragment is valid.
                        case "validUntil":
                            builder.validUntil = value.isNull() ? null :
                                    mValidUntilTimestampParser.parse(value);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException jce) {
                    // A bad value for one field is reported and swallowed so the remaining fields
                    // still get parsed; the failed assignment never happens, so for version the
                    // final null check can still fail.
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(jce, fieldName + " failed to parse when parsing " +
                            "PlaybackFragmentV5 so we may drop this from the response (if field was" +
                            " required). Will try to continue parsing.");
                }
            }
            // Only version is mandatory, while validUntil may be absent or null; with input
            // {"validUntil":"x"} the loop sets only validUntil and this check fails.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        @Nonnull
        private PlaybackFragmentV5 parseInternal(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser positioned on START_OBJECT; nextToken is not called
            // before this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // The loop runs until this object's closing token, so each pass must consume one field
            // name and its entire value for the next nextToken to land on a name or the end.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken(); // advance to the value
                final JsonToken token = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "version":
                            // The parser now sits on the value token, and VALUE_NULL is turned
                            // into null without calling the string parser.
                            builder.version = (token == JsonToken.VALUE_NULL) ? null : mFragmentVersionParser.
                                    parse(parser);
                            break;
                        case "validUntil":
                            builder.validUntil = (token == JsonToken.VALUE_NULL) ? null :
                                    mValidUntilTimestampParser.parse(parser);
                            break;
                        default:
                            // An unknown field's value may be an object or an array; skipChildren
                            // moves past the whole nested value so the loop stays at this object's
                            // level, and for a scalar it does nothing because the value is a
                            // single token.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Failures are handled as in the tree path: the error is logged and the loop
                    // moves on to the next token.
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing " +
                            "PlaybackFragmentV5 so we may drop this from the response (if field was" +
                            " required). Will try to continue parsing.");
                }
            }
            // Check that any mandatory values have been acquired as we should have a "version".
            // "validUntil" can be null.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            // This is reached only after the closing token has been consumed and version has been
            // confirmed non-null.
            return builder.build();
        }
    }
}
