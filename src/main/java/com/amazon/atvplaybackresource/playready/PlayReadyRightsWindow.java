/*
 * Holds the start and end of a PlayReady license's rights window as two optional strings, and
 * parses them from a JsonNode tree or a streaming JsonParser. Both paths read only "startTime" and
 * "endTime" and pass each through the same StringParser. They then build an object in which a
 * missing, null or rejected bound is absent. The times are kept as raw text. Nothing here checks
 * the ISO 8601 format or that the start comes before the end, so a window with one bound, or with
 * reversed bounds, is built as given.
 */
package com.amazon.atvplaybackresource.playready;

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
 * An object containing the rights window for a PlayReady license
 */
public class PlayReadyRightsWindow {
    /** The end time of the license rights as an ISO 8601 timestamp. */
    public final Optional<String> endTime;
    /** The start time of the license rights as an ISO 8601 timestamp. */
    public final Optional<String> startTime;

    /**
     * Called only from Builder.build. Each null bound becomes Optional.absent(); for example,
     * {"endTime": "..."} leaves startTime absent and endTime present.
     */
    private PlayReadyRightsWindow(final Builder builder) {
        this.endTime = Optional.fromNullable(builder.endTime);
        this.startTime = Optional.fromNullable(builder.startTime);
    }

    /**
     * Equal when both bounds match as Optionals. The strings are compared exactly, so two texts
     * that name the same instant in different notation are not equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof PlayReadyRightsWindow)) {
            return false;
        }

        PlayReadyRightsWindow rhs = (PlayReadyRightsWindow) object;
        return Objects.equal(endTime, rhs.endTime) &&
                Objects.equal(startTime, rhs.startTime);
    }

    /**
     * Hashes the same two fields that equals compares, keeping hashing consistent with equality.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            endTime,
            startTime
        );
    }

    /**
     * Debug text that shows both bounds inside their Optional wrappers.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("endTime", endTime)
            .add("startTime", startTime)
            .toString();
    }

    /**
     * Staging fields filled by the parsers; a bound left null becomes absent after build().
     */
    public static class Builder {
        public String endTime;
        public String startTime;

        public PlayReadyRightsWindow build() {
            return new PlayReadyRightsWindow(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PlayReadyRightsWindow> {
        /**
         * Shared StringParser instance; the timestamp name is only a label, and this class does no
         * ISO 8601 parsing.
         */
        private final SimpleParsers.StringParser mIso8601TimestampParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mIso8601TimestampParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point, traced as "PlayReadyRightsWindow:ParseTree". The finally block ends
         * the trace on both return and exception.
         */
        @Override
        public @Nonnull PlayReadyRightsWindow parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTreeStopwatch = proxy.beginTrace("PlayReadyRightsWindow:ParseTree");
            try {
                final PlayReadyRightsWindow parsedEntity = parseInternal(node);
                return parsedEntity;
            } finally {
                proxy.endTrace(parseTreeStopwatch);
            }
        }

        /**
         * Streaming entry point, traced as "PlayReadyRightsWindow:Parse". jp must already be on
         * the window's START_OBJECT token.
         */
        @Override
        public @Nonnull PlayReadyRightsWindow parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseStopwatch = proxy.beginTrace("PlayReadyRightsWindow:Parse");
            try {
                final PlayReadyRightsWindow parsedEntity = parseInternal(jp);
                return parsedEntity;
            } finally {
                proxy.endTrace(parseStopwatch);
            }
        }

        private @Nonnull PlayReadyRightsWindow parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A non-object node fails the whole window before any bound is read.
            JsonParsingUtils.throwIfNotObject(node, "PlayReadyRightsWindow");
            final Builder builder = new Builder();

            final Iterator<String> nodeIterator = node.fieldNames();
            while (nodeIterator.hasNext()) {
                final String fieldName = nodeIterator.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "endTime":
                            // A JSON null is stored as null and so becomes absent, the same as a
                            // missing bound.
                            builder.endTime = fieldNode.isNull() ? null : this.mIso8601TimestampParser.parse(fieldNode);
                            break;
                        case "startTime":
                            builder.startTime = fieldNode.isNull() ? null : this.mIso8601TimestampParser.parse(fieldNode);
                            break;
                        // Any other field name is ignored.
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // A contract failure on one bound is logged and parsing continues, so the
                    // other bound can still be set.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PlayReadyRightsWindow so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        private @Nonnull PlayReadyRightsWindow parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Fails unless the parser is already on START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Advances from the field name to its value, so the next line captures that
                // value's first token.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "endTime":
                            // If endTime appears twice, the later value overwrites the earlier
                            // one.
                            builder.endTime = fieldToken == JsonToken.VALUE_NULL ? null : this.mIso8601TimestampParser.parse(jp);
                            break;
                        case "startTime":
                            builder.startTime = fieldToken == JsonToken.VALUE_NULL ? null : this.mIso8601TimestampParser.parse(jp);
                            break;
                        default:
                            // Skips a nested unknown value entirely, so its inner field names
                            // cannot be mistaken for startTime or endTime.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Moves past the rest of a failed object or array value if the parser still
                    // sits on its opening token; otherwise it has no effect.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PlayReadyRightsWindow so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
