/*
 * Holds four optional live-lookback settings, three enums and one string offset, and reads them
 * from a Jackson tree node or from a streaming JsonParser. The Parser assigns the values into a
 * mutable Builder, and build wraps each one with Optional.fromNullable, so a key that is missing
 * and a key set to JSON null both become absent. Unknown keys are ignored. A JsonContractException
 * on one key is reported through ServiceTypesProxy and parsing continues with the next key.
 * equals, hashCode and toString all use the same four fields.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
 * Class that represents metadata about live lookback
 */
public class LiveLookbackMetadata {
    /**
     * Whether the customer has restricted or unrestricted access to the live lookback roots
     */
    public final Optional<LiveLookbackControl> liveLookbackControl;

    /**
     * Live lookback root mode
     */
    public final Optional<LiveLookbackRootMode> liveLookbackRootMode;

    /**
     * Live lookback root
     */
    public final Optional<LiveLookbackRoot> liveLookbackRoot;

    /**
     * Live lookback offset
     */
    public final Optional<String> liveLookbackOffset;

    /**
     * Reads the four builder values once; later changes to the builder's fields are not seen by
     * the built instance.
     */
    private LiveLookbackMetadata(final Builder builder) {
        liveLookbackControl = Optional.fromNullable(builder.liveLookbackControl);
        liveLookbackRootMode = Optional.fromNullable(builder.liveLookbackRootMode);
        liveLookbackRoot = Optional.fromNullable(builder.liveLookbackRoot);
        liveLookbackOffset = Optional.fromNullable(builder.liveLookbackOffset);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof LiveLookbackMetadata)) {
            return false;
        }
        final LiveLookbackMetadata metadata = (LiveLookbackMetadata) other;
        // The Optionals are equal when both are absent or both hold the same constant or equal
        // string, so an instance with no offset never equals one whose offset is present.
        return Objects.equal(liveLookbackControl, metadata.liveLookbackControl)
                && Objects.equal(liveLookbackRootMode, metadata.liveLookbackRootMode)
                && Objects.equal(liveLookbackRoot, metadata.liveLookbackRoot)
                && Objects.equal(liveLookbackOffset, metadata.liveLookbackOffset);
    }

    @Override
    public int hashCode() {
        // Covers exactly the four fields compared in equals, keeping hash codes consistent with
        // equality.
        return Objects.hashCode(liveLookbackControl, liveLookbackRootMode, liveLookbackRoot, liveLookbackOffset);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("liveLookbackControl", liveLookbackControl)
                .add("liveLookbackRootMode", liveLookbackRootMode)
                .add("liveLookbackRoot", liveLookbackRoot)
                .add("liveLookbackOffset", liveLookbackOffset)
                .toString();
    }

    /** Builder for instances of {@link LiveLookbackMetadata} */
    public static class Builder {
        /**
         * Public fields left null stay unset; the Builder can be filled again and built more than
         * once, since each build reads the current values.
         */
        public LiveLookbackControl liveLookbackControl;
        public String liveLookbackOffset;
        public LiveLookbackRoot liveLookbackRoot;
        public LiveLookbackRootMode liveLookbackRootMode;

        /** Builds an immutable instance of the LiveLookbackMetadata class */
        public LiveLookbackMetadata build() {
            return new LiveLookbackMetadata(this);
        }
    }

    /** Parser of an object from a Json Parser */
    public static class Parser extends JacksonJsonParserBase<LiveLookbackMetadata> {
        /**
         * One EnumParser per enum type plus a string parser for the offset, which is kept as text
         * and not interpreted here.
         */
        private final EnumParser<LiveLookbackRootMode> mLiveLookbackRootModeParser = EnumParser.newParser(LiveLookbackRootMode.class);
        private final EnumParser<LiveLookbackRoot> mLiveLookbackRootParser = EnumParser.newParser(LiveLookbackRoot.class);
        private final EnumParser<LiveLookbackControl> mLiveLookbackControlParser = EnumParser.newParser(LiveLookbackControl.class);
        private final SimpleParsers.StringParser mLiveLookbackOffsetParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Parse an object from a JSON tree node.
         * @param node the node to parse
         * @return the parsed object
         */
        @Override
        @Nonnull
        public LiveLookbackMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Tree-input entry point; the trace started here is always ended in finally, including
            // when parsing throws.
            final ServiceTypesProxy stpProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = stpProxy.beginTrace("LiveLookbackMetadata:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stpProxy.endTrace(traceToken);
            }
        }

        /**
         * Parse an object from the parser's current token.
         * @param parser the parser to parse
         * @return the parsed object
         */
        @Override
        @Nonnull
        public LiveLookbackMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Streaming entry point with its own trace label; the trace is ended in finally
            // whether parsing returns or throws.
            final ServiceTypesProxy stpProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = stpProxy.beginTrace("LiveLookbackMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stpProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private LiveLookbackMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The node must pass the object check before any key is read. Keys absent from the
            // node are never visited, so their builder fields stay null.
            JsonParsingUtils.throwIfNotObject(node, "LiveLookbackMetadata");
            final LiveLookbackMetadata.Builder builder = new LiveLookbackMetadata.Builder();

            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                String name = fieldNames.next();
                // Each case checks isNull before calling a value parser, so a JSON null becomes an
                // absent Optional without reaching the enum or string parser.
                JsonNode next = node.get(name);
                try {
                    switch (name) {
                        case "liveLookbackControl":
                            builder.liveLookbackControl =
                                    (next.isNull())
                                            ? null
                                            : mLiveLookbackControlParser.parse(next);
                            break;
                        case "liveLookbackRootMode":
                            builder.liveLookbackRootMode =
                                    (next.isNull())
                                            ? null
                                            : mLiveLookbackRootModeParser.parse(next);
                            break;
                        case "liveLookbackRoot":
                            builder.liveLookbackRoot =
                                    (next.isNull())
                                            ? null
                                            : mLiveLookbackRootParser.parse(next);
                            break;
                        case "liveLookbackOffset":
                            builder.liveLookbackOffset =
                                    (next.isNull())
                                            ? null
                                            : mLiveLookbackOffsetParser.parse(next);
                            break;
                        // Unrecognised keys fall through here and are ignored.
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught. The key's builder field stays null
                    // because the assignment never ran, and the loop goes on to the next key; an
                    // IOException escapes to the caller.
                    ServiceTypesProxy.getInstance().exception(
                            ex, name + " failed to parse when parsing LiveLookbackMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // If no key matched or every key failed, all four Optionals come out absent.
            return builder.build();
        }

        @Nonnull
        private LiveLookbackMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final LiveLookbackMetadata.Builder builder = new LiveLookbackMetadata.Builder();
            // No nextToken happens before this check, so the parser must already be on
            // START_OBJECT when it is handed in.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Reads tokens until isInsideObject rejects one; tokens other than field names are
            // passed over by the check that follows.
            for (JsonToken currentFieldValue = parser.nextToken();
                    JsonValidator.isInsideObject(currentFieldValue);
                    currentFieldValue = parser.nextToken()) {
                if (currentFieldValue != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String name = parser.getCurrentName();
                parser.nextToken(); //Advances to the token *after* the field name, so the next parse call starts on a fresh slate
                // A VALUE_NULL token means no value parser runs and the parser stays put, so the
                // loop's own nextToken moves on to the next field.
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (name) {
                        case "liveLookbackControl":
                            builder.liveLookbackControl =
                                    (currentToken == JsonToken.VALUE_NULL)
                                            ? null
                                            : mLiveLookbackControlParser.parse(parser);
                            // continue skips the skipChildren call below. A key that repeats takes
                            // the value of its last occurrence.
                            continue;
                        case "liveLookbackRootMode":
                            builder.liveLookbackRootMode =
                                    (currentToken == JsonToken.VALUE_NULL)
                                            ? null
                                            : mLiveLookbackRootModeParser.parse(parser);
                            continue;
                        case "liveLookbackRoot":
                            builder.liveLookbackRoot =
                                    (currentToken == JsonToken.VALUE_NULL)
                                            ? null
                                            : mLiveLookbackRootParser.parse(parser);
                            continue;
                        case "liveLookbackOffset":
                            builder.liveLookbackOffset =
                                    (currentToken == JsonToken.VALUE_NULL)
                                            ? null
                                            : mLiveLookbackOffsetParser.parse(parser);
                            continue;
                        default:
                            // Only unknown keys reach skipChildren. For an object or array value
                            // it jumps to the matching end, so inner names like "liveLookbackRoot"
                            // are not mistaken for this object's fields.
                            break;
                    }

                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch (final JsonContractException ex) {
                    // skipChildren passes over the rest of the failed value when the parser is
                    // still on that value's opening token. The field keeps whatever an earlier
                    // duplicate set, or null.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(
                            ex, name + " failed to parse when parsing LiveLookbackMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Fields that were missing, null or failed all end as Optional.absent().
            return builder.build();
        }

    }

}
